/*
 * Holds one movement configuration: an integer move type plus SensorEvent entries stored in a
 * SparseArray under integer keys. Callers fill it through addSensorEvent and read entries back
 * with getSensorEvent. The nested SensorEvent only carries a key, an action, x/y coordinates and
 * an event type.
 */
package com.calberio.autoconfig.entity;

import android.util.SparseArray;

public class SensorConfigEntity {
    private int moveType = 0;//移动类型
    /**
     * Indexed by the int passed to addSensorEvent, which is never checked against the
     * SensorEvent's own key field.
     */
    private SparseArray<SensorEvent> sensorEventSA = new SparseArray<SensorEvent>();//移动事件
    public SensorConfigEntity() {

    }
    public int getMoveType() {
        return moveType;
    }

    public void setMoveType(int moveType) {
        this.moveType = moveType;
    }
    public void addSensorEvent(int key,SensorEvent item){
        // SparseArray.put replaces any event already stored under the same key, so the last add
        // for a key wins.
        sensorEventSA.put(key, item);
    }
    public SensorEvent getSensorEvent(int item){
        // Returns null when no event was added under this key.
        return sensorEventSA.get(item);
    }
    @Override
    public String toString() {
        return "SensorConfigEntity [moveType=" + moveType + ", sensorEventSA="
                + sensorEventSA.toString() + ",size:" + sensorEventSA.size() + "]";
    }
    public static class SensorEvent {
        private int key = 0;
        /**
         * Stays -1 unless the three-int constructor or setEventAction supplies an action; the
         * other constructors leave it at -1.
         */
        private int eventAction = -1;
        private float x = 0;
        private float y = 0;
        private int eventType = 0;
        public SensorEvent(){}
        /**
         * Leaves eventAction at -1.
         */
        public SensorEvent(int key, float x, float y, int eventType) {
            this.key = key;
            this.x = x;
            this.y = y;
            this.eventType = eventType;
        }
        public SensorEvent(int key, int eventType) {
            this.key = key;
            this.eventType = eventType;
        }
        public SensorEvent(int key, int eventAction, int eventType) {
            this.key = key;
            this.eventAction = eventAction;
            this.eventType = eventType;
        }
        public int getEventType() {
            return eventType;
        }
        public void setEventType(int eventType) {
            this.eventType = eventType;
        }
        public int getKey() {
            return key;
        }
        public void setKey(int key) {
            this.key = key;
        }
        public int getEventAction() {
            return eventAction;
        }
        public void setEventAction(int eventAction) {
            this.eventAction = eventAction;
        }

        public float getX() {
            return x;
        }
        public void setX(float x) {
            this.x = x;
        }
        public float getY() {
            return y;
        }
        public void setY(float y) {
            this.y = y;
        }
        @Override
        public String toString() {
            return "SensorEvent [key=" + key + ", eventAction=" + eventAction + ", x=" + x + ", y=" + y
                    + ", eventType=" + eventType + "]";
        }
    }

}
