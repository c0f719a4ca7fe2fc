/*
 * Turns a stream of three-axis sensor samples into golf swing events for a
 * LocalSensorEventListener, using two alternative state machines over the same fields.
 * handleSensorEvent waits for a ready pose, then an aim pose, then a rounded vector magnitude of
 * at least 25, and reports prepare, start and send. handleSensorEventSecond skips the aim pose and
 * grades the swing into one of four levels by the magnitude bands the samples pass through. Both
 * handlers share starttime, set on the ready pose, and endtime, set on a send. These drive a
 * timeout reset with a cancel event and a freeze after each send. Callers feed events to one
 * handler and should set the listener first, since a swing is only sent while a listener is
 * present.
 */
package com.calberio.autoconfig.tg;

import android.hardware.SensorEvent;

import com.calberio.autoconfig.utility.TL;

public class GolfSecondManager {
	
	/**
	 * Receives every event code; while it is null no swing is ever sent, so endtime and the freeze
	 * never start.
	 */
	GolfSomatosensory.LocalSensorEventListener mLocalSensorEventListener;
	
	private boolean isReady = false; // 是否准备发球
    private boolean isCanHit = false; // 是否可以发球
    private boolean isSend = false; // 是否发球
    private static final int VALUE_SENSOR_LEVEL_1 = 24;// 传感器发球值1
    private static final int VALUE_SENSOR_LEVEL_2 = 27;// 传感器发球值2
    private static final int VALUE_SENSOR_LEVEL_3 = 30;// 传感器发球值3
    private static final int VALUE_SENSOR_LEVEL_4 = 33;//传感器发球值4
    /**
     * One flag per magnitude band, index 0 for at least 24 up to index 3 for at least 33;
     * handleSensorEventSecond sets them as samples land in a band, and only its timeout reset
     * clears them.
     */
    private boolean[] levelReady = {false,false,false,false};//是否准备好发不同等级的球
    
    private static final float threshold_ready_value = 0.2f;//认为传感器姿态OK的阀值
    /**
     * Used as the aim-pose tolerance in handleSensorEvent, so ax between 1.5 and 2.5 rad and ay
     * between 0.7 and 1.7 rad qualify.
     */
    private static final float threshold_hit_value = 0.5f;//摆动阀值
	
    public void setLocalSensorEventListener(GolfSomatosensory.LocalSensorEventListener localSensorEventListener) {
        mLocalSensorEventListener = localSensorEventListener;
    }
	
    /**
     * 传感器数据处理
     * */
    public void handleSensorEvent(SensorEvent event) {
        // 处理冻结时间点
        if ((event.timestamp - endtime) * GolfSomatosensory.NS2S < 1.8f) {
            return;
        }

        //获取xyz分别受到了 重力加速度的作用
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        TL.d("autoconfig debug", "x:" + x + ", y:" + y + ", z:" + z);

        //根据xyz合力的大小算出总的重力
        double a = Math.sqrt(Math.pow(x, 2.0) + Math.pow(y, 2.0)
                + Math.pow(z, 2.0));
        //算出x轴和总的重力加速度的角度弧度
        double ax = Math.acos(x / a);
        double ay = Math.acos(y / a);
        double az = Math.acos(z / a);
        TL.d("autoconfig debug", "ax:" + ax + ", ay:" + ay + ", az:" + az);
        
        // 处理如果跳过步骤2，
        if (isReady && (event.timestamp - starttime) * GolfSomatosensory.NS2S > 4) {
            isReady = false; // 是否准备发球
            isCanHit = false;
            AXCount = 0;
            lastAX = Math.PI;
            if (mLocalSensorEventListener != null) {
                mLocalSensorEventListener.onLocalSensorEvent(GolfSomatosensory.LocalSensorEventListener.EVENT_CANCEL);
            }
            return;
        }

        // 步骤1：
        if (x < 0 && y < 0 && Math.abs(ax - 2.5) < threshold_ready_value && Math.abs(ay - 2.3) < threshold_ready_value && !isReady) {
        	TL.e("autoconfig debug", "ax:" + ax + ", ay:" + ay + ", az:" + az);
            if (mLocalSensorEventListener != null) {
                mLocalSensorEventListener.onLocalSensorEvent(GolfSomatosensory.LocalSensorEventListener.EVENT_PREPARE);
            }
            isReady = true;
            starttime = event.timestamp;
        }

        // 步骤2：
        if (isReady && !isCanHit && Math.abs(ax - 2.00) < threshold_hit_value && Math.abs(ay - 1.20f) < threshold_hit_value)
        {
            if (mLocalSensorEventListener != null) {
                mLocalSensorEventListener.onLocalSensorEvent(GolfSomatosensory.LocalSensorEventListener.EVENT_START);//传感器开始瞄准点
            }
            isCanHit = true;
        }

        // 步骤3：判断挥杆加速
        if (isCanHit) {
            // 判断加速度是否超过阀值
            double acceleration = Math.round(Math.sqrt(Math.pow(x, 2.0) + Math.pow(y, 2.0) + Math.pow(z, 2.0)));
            // A send clears the pose flags and starts the 1.8 s freeze; starttime stays, but the
            // timeout above no longer applies because isReady is false.
            if (acceleration >= 25 && mLocalSensorEventListener != null) {
                mLocalSensorEventListener.onLocalSensorEvent(GolfSomatosensory.LocalSensorEventListener.EVENT_SEND);//传感器开始挥杆
                //挥杆结束，各参数复位
                isReady = false; 
                isCanHit = false;
                endtime = event.timestamp;
            }
        }

    }
    
    /**
     * 传感器数据处理
     * */
    public void handleSensorEventSecond(SensorEvent event) {
        // 处理冻结时间点
        if ((event.timestamp - endtime) * GolfSomatosensory.NS2S < 1.8f) {
            return;
        }

        //获取xyz分别受到了 重力加速度的作用
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        TL.d("autoconfig debug", "x:" + x + ", y:" + y + ", z:" + z);

        //根据xyz合力的大小算出总的重力
        double a = Math.sqrt(Math.pow(x, 2.0) + Math.pow(y, 2.0)
                + Math.pow(z, 2.0));
        //算出x轴和总的重力加速度的角度弧度
        double ax = Math.acos(x / a);
        double ay = Math.acos(y / a);
        double az = Math.acos(z / a);
        TL.d("autoconfig debug", "ax:" + ax + ", ay:" + ay + ", az:" + az);
        
        // 超时则复位
        if ((isReady || isSend) && (event.timestamp - starttime) * GolfSomatosensory.NS2S > 5) {
            isReady = false; // 是否准备发球
            isCanHit = false;
            isSend = false;
            AXCount = 0;
            lastAX = Math.PI;
            for (int i = 0; i < levelReady.length; ++i) {
            	levelReady[i] = false;
            }
            if (mLocalSensorEventListener != null) {
                mLocalSensorEventListener.onLocalSensorEvent(GolfSomatosensory.LocalSensorEventListener.EVENT_CANCEL);
            }
            return;
        }

        // 步骤1：
        if (x < 0 && y < 0 && Math.abs(ax - 2.5) < threshold_ready_value && Math.abs(ay - 2.3) < threshold_ready_value && !isReady && !isSend) {
        	TL.e("autoconfig debug", "ax:" + ax + ", ay:" + ay + ", az:" + az);
            if (mLocalSensorEventListener != null) {
                mLocalSensorEventListener.onLocalSensorEvent(GolfSomatosensory.LocalSensorEventListener.EVENT_PREPARE);
            }
            isReady = true;
            starttime = event.timestamp;
        }

        // 步骤2：向下摆
        if (isReady && !isSend) {
            // 判断加速度是否超过阀值
            double acceleration = Math.round(Math.sqrt(Math.pow(x, 2.0) + Math.pow(y, 2.0) + Math.pow(z, 2.0)));
            TL.d("autoconfig debug", "acceleration:" + acceleration);
            // The top band only arms index 3 and never sends by itself.
            if (acceleration >= VALUE_SENSOR_LEVEL_4) {
            	levelReady[3] = true;
            } else if (acceleration >= VALUE_SENSOR_LEVEL_3) {
            	levelReady[2] = true;
            	if(mLocalSensorEventListener != null && levelReady[3]){
                	mLocalSensorEventListener.onLocalSensorEvent(GolfSomatosensory.LocalSensorEventListener.EVENT_SEND_LEVEL_4);//传感器开始挥杆
                	//挥杆结束，各参数复位
                    isReady = false; 
                    isCanHit = false;
                    isSend = true;
                    endtime = event.timestamp;
                }
            } else if (acceleration >= VALUE_SENSOR_LEVEL_2) {
            	levelReady[1] = true;
            	if(mLocalSensorEventListener != null && levelReady[2]){
                	mLocalSensorEventListener.onLocalSensorEvent(GolfSomatosensory.LocalSensorEventListener.EVENT_SEND_LEVEL_3);//传感器开始挥杆
                	//挥杆结束，各参数复位
                    isReady = false; 
                    isCanHit = false;
                    isSend = true;
                    endtime = event.timestamp;
                }
            } else if (acceleration >= VALUE_SENSOR_LEVEL_1) {
            	levelReady[0] = true;
            	if(mLocalSensorEventListener != null && levelReady[1]){
                	mLocalSensorEventListener.onLocalSensorEvent(GolfSomatosensory.LocalSensorEventListener.EVENT_SEND_LEVEL_2);//传感器开始挥杆
                	//挥杆结束，各参数复位
                    isReady = false; 
                    isCanHit = false;
                    isSend = true;
                    endtime = event.timestamp;
                }
            } else {
            	if(mLocalSensorEventListener != null && levelReady[0]){
                	mLocalSensorEventListener.onLocalSensorEvent(GolfSomatosensory.LocalSensorEventListener.EVENT_SEND_LEVEL_1);//传感器开始挥杆
                	//挥杆结束，各参数复位
                    isReady = false; 
                    isCanHit = false;
                    isSend = true;
                    endtime = event.timestamp;
                }
            }
        }
    }

    /**
     * Timestamp of the last ready pose, in event nanoseconds; the timeout tests in both handlers
     * measure from it.
     */
    long starttime = 0;
    /**
     * Timestamp of the last send, starting at 0; both handlers ignore samples within 1.8 s after
     * it.
     */
    long endtime = 0;

    private double lastAX = Math.PI;
    private int AXCount = 0;

}
