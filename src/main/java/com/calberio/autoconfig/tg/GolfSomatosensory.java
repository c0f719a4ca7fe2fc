/*
 * Detects a golf swing from accelerometer samples by walking a listener through prepare, start and
 * send events on a timeline. The ready pose (y below -7 with z strictly between -1 and 1) reports
 * prepare and starts a 1.5 s settle period. After it, z falling to startValue records the start,
 * and x above 3 with z above endValue reports the send and starts a 1.5 s freeze. A start not
 * completed within 4 s is cancelled and the sequence restarts from the ready pose. setAccelerValue
 * moves the two z thresholds; GolfSecondManager also uses NS2S.
 */
package com.calberio.autoconfig.tg;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.util.Log;

/**
 * 高尔夫球体感处理。
 * <p>
 * 该类通过对传感器的处理，判断用户是否做出高尔夫体感动作，并且进行时间轴方面的逻辑处理。
 * 当用户只有完成了 EVENT_PREPARE、EVENT_START、EVENT_SEND 三个Event 时，才会判定为完成了
 * 一部完整的高尔夫体感动作。
 * 
 * 用户需要调用，{@link #setLocalSensorEventListener(LocalSensorEventListener)} 设置
 * {@link LocalSensorEventListener} 类型的事件回调方法监听。
 * {@link #handleSensorEvent(SensorEvent)} 进行传感器事件方面的处理。
 * */
public class GolfSomatosensory {

    /**
     * Factor from event timestamps in nanoseconds to seconds, e.g. 1.5e9 ns times NS2S gives 1.5
     * s.
     */
    public static final float NS2S = 1.0f / 1000000000.0f;
    LocalSensorEventListener mLocalSensorEventListener;
    boolean start = false, modlestart = false;
    long modlestarttime = 0;
    long starttime = 0;
    long endtime = 0;
    float startz = 0;
    /**
     * startValue and endValue are the z thresholds for the start and end of the swing, by default
     * -2 and 5.
     */
    int startValue = -2, endValue = 5, minAcceleration = 10, maxAcceleration = 40;
    float oldx = 0, oldy = 0, oldz = 0, oldtime = 0;

    /**
     * 传感器数据处理
     * */
    public void handleSensorEvent(SensorEvent event) {
        // Events from any other sensor type leave all state unchanged.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // 处理冻结时间点
            if ((event.timestamp - endtime) * NS2S < 1.5f) {
                return;
            }

            // 处理如果跳过步骤2，
            if (start && (event.timestamp - starttime) * NS2S > 4) {
                modlestart = false;
                start = false;
                if (mLocalSensorEventListener != null) {
                    mLocalSensorEventListener.onLocalSensorEvent(LocalSensorEventListener.EVENT_CANCEL);
                }
                return;
            }

            // 步骤1：
            if (y < -7 && z > -1 && z < 1 && !modlestart) {
                if (mLocalSensorEventListener != null) {
                    mLocalSensorEventListener.onLocalSensorEvent(LocalSensorEventListener.EVENT_PREPARE);
                }
                modlestarttime = event.timestamp;
                modlestart = true;
            }

            // Waits 1.5 s after the ready pose before looking for the swing start; without a ready
            // pose nothing below runs.
            if ((event.timestamp - modlestarttime) * NS2S < 1.5f || !modlestart) {
                return;
            }

            // 步骤2：
            if (z <= startValue) {

                // Only the first sample at or below startValue records the start; later ones keep
                // the original starttime and startz.
                if (start) {
                    return;
                }

                // 起始位置
                starttime = event.timestamp;
                start = true;
                startz = z;
                if (mLocalSensorEventListener != null) {
                    mLocalSensorEventListener.onLocalSensorEvent(LocalSensorEventListener.EVENT_CANCEL);
                    mLocalSensorEventListener.onLocalSensorEvent(LocalSensorEventListener.EVENT_START);
                }

            } else if (!(x > 3 && z > endValue) || !start) {// 结束需要 x>3 && z>endValue
                return;
            } else { // 步骤3：到达结束位置，计算速度

                if (start) {

                    start = false;
                    modlestart = false;

                    // Average rate of change of z from start to end, truncated to int and only
                    // logged; e.g. z from -3 to 6 over 0.5 s gives 9 / 0.5 = 18.
                    int acceleration = (int) (Math.abs(z - startz) / (NS2S * (event.timestamp - starttime)));
                    Log.v("anzi", "   acceleration " + acceleration);
                        if(mLocalSensorEventListener !=null){
                        mLocalSensorEventListener.onLocalSensorEvent(LocalSensorEventListener.EVENT_SEND);
                        }
                        // Unlike GolfSecondManager, the freeze starts even when no listener is
                        // set.
                        endtime = event.timestamp;
                }
            }
        }
    }

    /**
     * 设置传感器处理事件监听器
     * */
    public void setLocalSensorEventListener(LocalSensorEventListener localSensorEventListener) {
        mLocalSensorEventListener = localSensorEventListener;
    }

    /**
     * 设置传感器数据 开始/结束 触发值
     * @param start 开始触发值
     * @param end 结束触发值
     * */
    public void setAccelerValue(int start, int end) {
        startValue = start;
        endValue = end;
    }

    public void setAcceleration(int minA, int maxA) {
        minAcceleration = minA;
        maxAcceleration = maxA;
    }
    
    
    
    /*--------------------------------------------------------------------------------------------*/
    
    /**
     * 传感器处理事件监听器
     * */
    public interface LocalSensorEventListener {
    	
        /**
         * Codes passed to onLocalSensorEvent: 0 to 2 form the three-step swing, 5 to 8 are the
         * graded sends of GolfSecondManager.handleSensorEventSecond, and -1 cancels whatever is in
         * progress.
         */
        int EVENT_PREPARE = 0; // 应用层进入准备发球状态
        int EVENT_START = 1; // 应用层进入挥杆起始状态
        int EVENT_SEND = 2; // 应用层发送挥杆事件
        
        int EVENT_SEND_LEVEL_1 = 5; // 应用层发送挥杆事件
        int EVENT_SEND_LEVEL_2 = 6; // 应用层发送挥杆事件
        int EVENT_SEND_LEVEL_3 = 7; // 应用层发送挥杆事件
        int EVENT_SEND_LEVEL_4 = 8;//应用层发送挥杆事件

        int EVENT_CANCEL = -1; // 取消事件

        void onLocalSensorEvent(int eventType);
    }
}
