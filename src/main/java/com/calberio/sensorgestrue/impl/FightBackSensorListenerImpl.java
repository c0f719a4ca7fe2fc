/*
 * Converts gyroscope gesture codes into synthetic swipe touches sent through RemoteCommandManager.
 * LocalSensorManager reports each gesture to GestrueEvent, which only queues it. A dispatcher
 * thread started by startTgFightBack takes the codes one at a time. For each of the eight
 * GestrueEvent directions it sends a press at (960, 480), fifteen move messages with growing
 * offsets, and a release at the end point. stopTgFightBack needs the sensor manager set by a
 * successful initTgFightBack.
 */
package com.calberio.sensorgestrue.impl;

import android.content.Context;
import android.hardware.Sensor;
import android.os.Process;
import android.util.Log;

import com.calberio.autoconfig.network.RemoteCommandManager;
import com.calberio.sensorgestrue.LocalSensorManager;
import com.calberio.sensorgestrue.listener.OnGyroscopeGestureEventListener;

import java.util.ArrayList;

public class FightBackSensorListenerImpl implements OnGyroscopeGestureEventListener {

    private Context m_Context;
    private LocalSensorManager m_LocalSensorManager;
    /**
     * Null before startTgFightBack and after stopTgFightBack; GestrueEvent drops codes while it is
     * null.
     */
    private GestrueEventInputListener m_GestrueEventInputListener;
    private GestrueInputDispatcher m_GestrueInputDispatcher;
    
    public FightBackSensorListenerImpl(Context context) {
        m_Context = context;
    }

    /**
     * Returns false without starting the dispatcher thread when the gyroscope cannot be
     * initialised.
     */
    public boolean start() {
        boolean isSuccess = false;
        isSuccess = initTgFightBack(m_Context);
        if (!isSuccess)
            return false;
        startTgFightBack();    
        return true;
    }

    public void stop() {
        stopTgFightBack();
    }
    
    public boolean initTgFightBack(Context context) {
        boolean isSuccess = false;;
        m_LocalSensorManager = LocalSensorManager.getInstance(context);
        // Only the gyroscope is needed here; gesture recognition is left to LocalSensorManager,
        // which reports finished codes.
        isSuccess = m_LocalSensorManager.initSensor(Sensor.TYPE_GYROSCOPE);
        if (!isSuccess)
            return false;
        m_LocalSensorManager.setOnGyroscopeGestureEventListener(this);
        return true;
    }

    public void startTgFightBack() {
        // The queue exists before the dispatcher and the sensor start, so no early gesture is
        // dropped.
        m_GestrueEventInputListener = new GestrueEventInputListener();
        m_GestrueInputDispatcher = new GestrueInputDispatcher(m_GestrueEventInputListener);
        m_GestrueInputDispatcher.start();
        
        if (m_LocalSensorManager != null) {
            m_LocalSensorManager.startSensorChangedListener(Sensor.TYPE_GYROSCOPE, 
                    1);
        }
    }

    public void stopTgFightBack() {
        // exit does not wait for the thread. A swipe already in progress runs to its release
        // message before the loop sees the flag.
        if (m_GestrueInputDispatcher != null) {
            m_GestrueInputDispatcher.exit();
            m_GestrueEventInputListener = null;
            m_GestrueEventInputListener = null;
        }
        // Requires m_LocalSensorManager to be non-null, that is, a successful init since the last
        // stop.
        m_LocalSensorManager.stopSensorChangedListener();
        m_LocalSensorManager = null;
    }

    /**
     * Only enqueues, so the caller is not held for the roughly 160 ms of sleeps that each swipe
     * takes on the dispatcher thread.
     */
    @Override
    public void GestrueEvent(int gestureEvent) {
        if (m_GestrueEventInputListener != null) {
            m_GestrueEventInputListener.putInputEvent(gestureEvent);
        }
    }
    
    /**
     * Consumer thread that replays each queued gesture code as a timed sequence of touch messages.
     */
    class GestrueInputDispatcher extends Thread {
        public GestrueEventInputListener m_GestrueEventInputListener = null;
        public volatile boolean m_GestrueInputDispatcherExit = false;
        private boolean lock = true;
        /**
         * These values are written into columns 0 and 4 of each touch row.
         */
        private static final int DOWN = 1;
        private static final int UP = 0;
        private static final int MOVE = 2;
        public GestrueInputDispatcher(GestrueEventInputListener gestrueEventInputListener) {
            this.m_GestrueEventInputListener = gestrueEventInputListener;
        }
        
        @Override
        public void run() {
            // Raises this thread's Android scheduling priority to keep the 10 ms spacing between
            // touch messages tight.
            Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
            if (m_GestrueEventInputListener != null) {
                while(!m_GestrueInputDispatcherExit) {
                    if (lock) {
                        // A new zero-filled 1×5 row for each pass. Column 0 holds the action,
                        // column 1 x and column 2 y. Column 3 is never written and stays 0.
                        float touchRow[][] = new float[1][5];
                        lock = false;
                        // -1 means the queue was empty on this pass.
                        int gestrueEvent = m_GestrueEventInputListener.getInputEventBuffer();
                        try {
                            if (gestrueEvent != -1) {
                                Log.i("devuser", "gestureEvent读取:" + gestrueEvent);
                                // The start point is reset for every gesture, so each swipe begins
                                // at (960, 480) whatever the previous one did.
                                int x0 = 960;
                                int y0 = 480;
                                switch (gestrueEvent) {
                                // Sends a press, sleeps 10 ms, sends 15 moves each followed by 10
                                // ms, then sends a release. That is 17 messages and at least 160
                                // ms of sleep per swipe. The other seven cases follow the same
                                // pattern.
                                case GestrueEvent.TYPE_DOWN: //press the (960,480) then down slide
                                    touchRow[0][0] = DOWN;
                                    touchRow[0][1] = x0;
                                    touchRow[0][2] = y0;
                                    touchRow[0][4] = UP;
                                    RemoteCommandManager.getInstance().sendTouchMessage(touchRow);
                                    Thread.sleep(10);
                                    // Offsets accumulate: step i adds 2·i, so y runs 480, 482,
                                    // 486, 492 and so on. After 15 steps the total is 2·(0+1+…+14)
                                    // = 210, ending at 690. The first move repeats 480 because i =
                                    // 0 adds nothing.
                                    for (int i = 0; i < 15; i++) {
                                        y0 += i * 2;
                                        touchRow[0][0] = MOVE;
                                        touchRow[0][2] = y0;
                                        touchRow[0][4] = MOVE;
                                        RemoteCommandManager.getInstance().sendTouchMessage(touchRow);
                                        Thread.sleep(10);
                                    }
                                    // The release keeps the last x and y, so the touch lifts at
                                    // the swipe's end point; column 4 is set to DOWN here after UP
                                    // on the press and MOVE on the moves.
                                    touchRow[0][0] = UP;
                                    touchRow[0][4] = DOWN;
                                    RemoteCommandManager.getInstance().sendTouchMessage(touchRow);
                                    break;
                                // Only x moves here, by the same cumulative 210, so the swipe ends
                                // at (1170, 480).
                                case GestrueEvent.TYPE_RIGHT://press the (960,480) then right slide
                                    touchRow[0][0] = DOWN;
                                    touchRow[0][1] = x0;
                                    touchRow[0][2] = y0;
                                    touchRow[0][4] = UP;
                                    RemoteCommandManager.getInstance().sendTouchMessage(touchRow);
                                    Thread.sleep(10);
                                    for (int i = 0; i < 15; i++) {
                                        x0 += i * 2;
                                        touchRow[0][0] = MOVE;
                                        touchRow[0][1] = x0;
                                        touchRow[0][4] = MOVE;
                                        RemoteCommandManager.getInstance().sendTouchMessage(touchRow);
                                        Thread.sleep(10);
                                    }
                                    touchRow[0][0] = UP;
                                    touchRow[0][4] = DOWN;
                                    RemoteCommandManager.getInstance().sendTouchMessage(touchRow);
                                    break;
                                // y decreases by a total of 210, so the swipe ends at (960, 270).
                                case GestrueEvent.TYPE_UP: //press the (960,480) then up slide
                                    Log.i("devuser", "TYPE_UP");
                                    touchRow[0][0] = DOWN;
                                    touchRow[0][1] = x0;
                                    touchRow[0][2] = y0;
                                    touchRow[0][4] = UP;
                                    RemoteCommandManager.getInstance().sendTouchMessage(touchRow);
                                    Thread.sleep(10);
                                    for (int i = 0; i < 15; i++) {
                                        y0 -= i * 2;
                                        touchRow[0][0] = MOVE;
                                        touchRow[0][2] = y0;
                                        touchRow[0][4] = MOVE;
                                        RemoteCommandManager.getInstance().sendTouchMessage(touchRow);
                                        Thread.sleep(10);
                                    }
                                    touchRow[0][0] = UP;
                                    touchRow[0][4] = DOWN;
                                    RemoteCommandManager.getInstance().sendTouchMessage(touchRow);
                                    break;
                                // x decreases by a total of 210, so the swipe ends at (750, 480).
                                case GestrueEvent.TYPE_LEFT: //press the (960,480) then left slide
                                    touchRow[0][0] = DOWN;
                                    touchRow[0][1] = x0;
                                    touchRow[0][2] = y0;
                                    touchRow[0][4] = UP;
                                    RemoteCommandManager.getInstance().sendTouchMessage(touchRow);
                                    Thread.sleep(10);
                                    for (int i = 0; i < 15; i++) {
                                        x0 -= i * 2;
                                        touchRow[0][0] = MOVE;
                                        touchRow[0][1] = x0;
                                        touchRow[0][4] = MOVE;
                                        RemoteCommandManager.getInstance().sendTouchMessage(touchRow);
                                        Thread.sleep(10);
                                    }
                                    touchRow[0][0] = UP;
                                    touchRow[0][4] = DOWN;
                                    RemoteCommandManager.getInstance().sendTouchMessage(touchRow);
                                    break;
                                // Both axes grow by 2·i per step, so the swipe ends at (1170,
                                // 690).
                                case GestrueEvent.TYPE_BOTTOM_RIGHT://press the (960,480) then bottom right slide
                                    touchRow[0][0] = DOWN;
                                    touchRow[0][1] = x0;
                                    touchRow[0][2] = y0;
                                    touchRow[0][4] = UP;
                                    RemoteCommandManager.getInstance().sendTouchMessage(touchRow);
                                    Thread.sleep(10);
                                    for (int i = 0; i < 15; i++) {
                                        x0 += i * 2;
                                        y0 += i * 2;
                                        touchRow[0][0] = MOVE;
                                        touchRow[0][1] = x0;
                                        touchRow[0][2] = y0;
                                        touchRow[0][4] = MOVE;
                                        RemoteCommandManager.getInstance().sendTouchMessage(touchRow);
                                        Thread.sleep(10);
                                    }
                                    touchRow[0][0] = UP;
                                    touchRow[0][4] = DOWN;
                                    RemoteCommandManager.getInstance().sendTouchMessage(touchRow);
                                    break;
                                // x shrinks while y grows, so the swipe ends at (750, 690).
                                case GestrueEvent.TYPE_BOTTOM_LEFT: //press the (960,480) then bottom left slide
                                    touchRow[0][0] = DOWN;
                                    touchRow[0][1] = x0;
                                    touchRow[0][2] = y0;
                                    touchRow[0][4] = UP;
                                    RemoteCommandManager.getInstance().sendTouchMessage(touchRow);
                                    Thread.sleep(10);
                                    for (int i = 0; i < 15; i++) {
                                        x0 -= i * 2;
                                        y0 += i * 2;
                                        touchRow[0][0] = MOVE;
                                        touchRow[0][1] = x0;
                                        touchRow[0][2] = y0;
                                        touchRow[0][4] = MOVE;
                                        RemoteCommandManager.getInstance().sendTouchMessage(touchRow);
                                        Thread.sleep(10);
                                    }
                                    touchRow[0][0] = UP;
                                    touchRow[0][4] = DOWN;
                                    RemoteCommandManager.getInstance().sendTouchMessage(touchRow);
                                    break;
                                // x grows while y shrinks, so the swipe ends at (1170, 270).
                                case GestrueEvent.TYPE_TOP_RIGHT: //press the (960,480) then top right slide
                                    touchRow[0][0] = DOWN;
                                    touchRow[0][1] = x0;
                                    touchRow[0][2] = y0;
                                    touchRow[0][4] = UP;
                                    RemoteCommandManager.getInstance().sendTouchMessage(touchRow);
                                    Thread.sleep(10);
                                    for (int i = 0; i < 15; i++) {
                                        x0 += i * 2;
                                        y0 -= i * 2;
                                        touchRow[0][0] = MOVE;
                                        touchRow[0][1] = x0;
                                        touchRow[0][2] = y0;
                                        touchRow[0][4] = MOVE;
                                        RemoteCommandManager.getInstance().sendTouchMessage(touchRow);
                                        Thread.sleep(10);
                                    }
                                    touchRow[0][0] = UP;
                                    touchRow[0][4] = DOWN;
                                    RemoteCommandManager.getInstance().sendTouchMessage(touchRow);
                                    break;
                                // Both axes shrink, so the swipe ends at (750, 270).
                                case GestrueEvent.TYPE_TOP_LEFT: //press the (960,480) then top left slide
                                    touchRow[0][0] = DOWN;
                                    touchRow[0][1] = x0;
                                    touchRow[0][2] = y0;
                                    touchRow[0][4] = UP;
                                    RemoteCommandManager.getInstance().sendTouchMessage(touchRow);
                                    Thread.sleep(10);
                                    for (int i = 0; i < 15; i++) {
                                        x0 -= i * 2;
                                        y0 -= i * 2;
                                        touchRow[0][0] = MOVE;
                                        touchRow[0][1] = x0;
                                        touchRow[0][2] = y0;
                                        touchRow[0][4] = MOVE;
                                        RemoteCommandManager.getInstance().sendTouchMessage(touchRow);
                                        Thread.sleep(10);
                                    }
                                    touchRow[0][0] = UP;
                                    touchRow[0][4] = DOWN;
                                    RemoteCommandManager.getInstance().sendTouchMessage(touchRow);
                                    break;
                                // An unknown code sends nothing and skips the sleep, so the loop
                                // moves straight on to the next queued event.
                                default:
                                    break;
                                }
                            } else {
                                // On an empty queue the thread sleeps 10 ms instead of spinning.
                                sleep(10);
                            }
                        } catch (InterruptedException e) {
                            // An interrupt during a swipe skips that swipe's remaining messages,
                            // including its release, and the loop then carries on with the next
                            // event.
                            e.printStackTrace();
                        }
                        lock = true;
                    }
                }
            }
            // A Thread cannot be started twice, so startTgFightBack builds a new dispatcher rather
            // than reusing this one after these resets.
            m_GestrueInputDispatcherExit = false;
            lock = true;
        }
        public void exit(){
            m_GestrueInputDispatcherExit = true;
        }
    }
    /**
     * FIFO queue between GestrueEvent, the producer, and the dispatcher thread, the consumer.
     */
    class GestrueEventInputListener {
        ArrayList<Integer> inputEventList;
        boolean eventStatus = true;
        
        public GestrueEventInputListener() {
            inputEventList = new ArrayList<Integer>(50);
        }
        
        /**
         * Removes and returns the oldest code, or -1 when empty; gesture codes 1 to 8 never clash
         * with that value.
         */
        public synchronized int getInputEventBuffer() {
            int gestureEvent = -1;           
            if (inputEventList.size() > 0) {
                //get the first input event
                gestureEvent = inputEventList.get(0);
                //remove the event
                inputEventList.remove(0);   
            }
            return gestureEvent;
        }
        
        /**
         * Synchronized together with getInputEventBuffer because the producer and the dispatcher
         * thread share the list.
         */
        public synchronized void putInputEvent(int gestrueEvent) {
            //add the new input event to inputEventList
            inputEventList.add(gestrueEvent);
        }
        
        public boolean getEventStatus() {
            return eventStatus;
        }
        
        public void setEventStatus(boolean status) {
            eventStatus = status;
        }
        
    }
}
