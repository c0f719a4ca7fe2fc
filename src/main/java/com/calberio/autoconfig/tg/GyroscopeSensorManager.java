/*
 * Turns gyroscope readings into a clamped pointer position on a 1920 by 1080 area, relative moves
 * and four directional flick codes, all delivered through IGravitySensorCallBack. getInstance
 * keeps one shared instance and swaps its callback on each call. registerListener and
 * unregisterListener attach it to the sensor service and reset the pointer through initData. A
 * calibration mode, bracketed by startCorrect and stopCorrect, averages runs of steady readings
 * into offsets that then replace per-model constants. While it runs, position and relative-move
 * callbacks are withheld and progress goes to a CorrectListener. onSensorChanged also maps
 * accelerometer and gravity events in simpler ways.
 */
package com.calberio.autoconfig.tg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.calberio.autoconfig.utility.TL;

/**
 * 陀螺仪传感器（角度传感器）
 * */
public class GyroscopeSensorManager implements SensorEventListener {
    private IGravitySensorCallBack gravitySensorCallBack;
    private SensorManager sensorManager;
    private Sensor gyroscopeSensor;
    private static GyroscopeSensorManager instance = null;

    private static final float NS2S = 1.0f / 1000000000.0f;
    /**
     * Integer division gives 960 and 540, the centre of the 1920 by 1080 area that positions are
     * clamped to.
     */
    private static final float defaultX = 1920 / 2; // 坐标默认初始点
    private static final float defaultY = 1080 / 2;
    private float x, y;
    private float lastLocationX = defaultX, lastLocationY = defaultY;// 初始化坐标位置
    /**
     * oldX holds the previous z-axis angle used by point; differenceX is the scaled change between
     * two such angles.
     */
    private double differenceX, oldX;// 实现低通滤波器的中间变量
    private float[] angle = new float[3];
    private long lastTimestamp, lastSendTimestamp;
    private float lastPointX, lastPointY;
    /**
     * Integrated angles 0 and 2 are clamped to plus or minus π / ANGLE_PART, about 0.785 rad.
     */
    private static final int ANGLE_PART = 4;
    /**
     * A calibration sample counts as steady only if its x reading differs from the previous one by
     * less than this.
     */
    private static final float CORRECT_DEVIATION_VALUE = 0.05f;
    private boolean isChecking = false;
    /**
     * Once startCorrect sets it, nothing here clears it, so calibrated offsets replace the
     * per-model constants for the life of the instance, even before stopCorrect has averaged
     * anything.
     */
    private boolean isChecked = false;
    private int count = 0;
    /**
     * totalValue and count hold the current run of steady samples; correctValue holds the averaged
     * offsets. lastValue keeps the last sample seen while calibrating, zeros at first, so the
     * first sample of a new run is compared with it.
     */
    private float[] totalValue = new float[3];
    private float[] correctValue = new float[3];
    private float[] dValue = new float[3];
    private float[] lastValue = new float[3];

	private CorrectListener mCorrectListener;
	
	
    @SuppressLint("InlinedApi")
    private GyroscopeSensorManager(Context argContext, IGravitySensorCallBack argIGravitySensorCallBack) {
        gravitySensorCallBack = argIGravitySensorCallBack;
        // 初始化陀螺仪传感器
        sensorManager = (SensorManager) argContext.getSystemService(Context.SENSOR_SERVICE);
        gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    }

    public IGravitySensorCallBack getGravitySensorCallBack() {
        return gravitySensorCallBack;
    }

    public void setGravitySensorCallBack(IGravitySensorCallBack gravitySensorCallBack) {
        this.gravitySensorCallBack = gravitySensorCallBack;
    }
    
	public void setCorrectListener(CorrectListener listener) {
		mCorrectListener = listener;
	}

    /**
     * Only the first call uses the context; later calls return the same instance and just replace
     * its callback.
     */
    public static GyroscopeSensorManager getInstance(Context argContext, IGravitySensorCallBack argIGravitySensorCallBack) {
        if (instance == null) {
            instance = new GyroscopeSensorManager(argContext, argIGravitySensorCallBack);
        } else {
            instance.setGravitySensorCallBack(argIGravitySensorCallBack);
        }
        return instance;
    }

    /**
     * initData puts the pointer back at the centre, so each registration starts from there.
     */
    public void registerListener() {
        if (sensorManager != null) {
            sensorManager.registerListener(this, gyroscopeSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        initData();
    }

    public void unregisterListener() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        initData();
    }
    
	/**
	 * 强制开始矫正。
	 */
	public void startCorrect() {
		count = 0;
		totalValue[0] = 0f;
		totalValue[1] = 0f;
        totalValue[2] = 0f;
		// While isChecking is true, onSensorChanged gathers samples and withholds onXY and getXY.
		isChecking = true;
		isChecked = true;
	}
	
	/**
	 * 强制停止矫正。
	 */
	public void stopCorrect() {
		if (isChecking) {
			isChecking = false;
			// Averages the current run of steady samples. A jump in x resets both totals and
			// count, and with count 0 the previous averages stay. Example: 10 steady samples with x summing to 0.3
			// give 0.03. The averages are kept and used even when the result reported is false.
			if (count > 0) {
				correctValue[0] = totalValue[0] / count;
				correctValue[1] = totalValue[1] / count;
				correctValue[2] = totalValue[2] / count;
			}
			if (null != mCorrectListener) {
				// Success needs more than 7 steady samples in a row at the moment of stopping.
				if (count > 7) {
					// The listener receives the internal correctValue array itself, so a later
					// calibration overwrites what it holds.
					mCorrectListener.onCorrectResult(true, correctValue);
				} else {
					mCorrectListener.onCorrectResult(false, correctValue);
				}
			}
			TL.d("autoconfig debug", "[stopCorrect] count:" + count + ", tx:" + totalValue[0] + ", ty:" + totalValue[1] + ", tz:" + totalValue[2]);
			TL.d("autoconfig debug", "[stopCorrect] x:" + correctValue[0] + ", y:" + correctValue[1] + ", z:" + correctValue[2]);
		}
	}

    public void initData() {
        // x and y are the pointer used by point, reset to 960 and 270; nothing else in this class
        // changes y.
        x = 1920 / 2;
        y = 1080 / 4;
        oldX = 0;
        lastLocationX = defaultX;// 初始化坐标位置
        lastLocationY = 1080 / 2; // 初始化坐标位置
        lastPointX = 0;
        lastPointY = 0;
        // With lastTimestamp at 0, the next gyroscope interval spans the whole event timestamp,
        // and the clamp below bounds angles 0 and 2 after it; lastSendTimestamp is not reset here.
        lastTimestamp = 0;
        angle[0] = 0;
        angle[1] = 0;
        angle[2] = 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    	TL.d("autoconfig debug", "[onSensorChanged] x:" + event.values[0] + ", y:" + event.values[1] + ", z:" + event.values[2]);
    	// Calibration runs on every event before the type dispatch: a change in x under 0.05
    	// extends the run, and a larger one discards it. Example: after 0.010, a reading of 0.012
    	// adds to the run, then 0.090 differs by 0.078 and resets count to 0.
    	if (isChecking) {
    		dValue[0] = event.values[0] - lastValue[0];
    		dValue[1] = event.values[1] - lastValue[1];
    		dValue[2] = event.values[2] - lastValue[2];
    		lastValue[0] = event.values[0];
    		lastValue[1] = event.values[1];
    		lastValue[2] = event.values[2];
    		TL.d("autoconfig debug", "[correct]  dx:" + dValue[0] + ", dy:" + dValue[1] + ", dz:" + dValue[2]);
    		if (Math.abs(dValue[0]) < CORRECT_DEVIATION_VALUE) {
				totalValue[0] += event.values[0];
				totalValue[1] += event.values[1];
				totalValue[2] += event.values[2];
				count++;
			} else {
				totalValue[0] = 0f;
				totalValue[1] = 0f;
		        totalValue[2] = 0f;
				count = 0;
			}
    		
    		if (null != mCorrectListener) {
    			// Passes the internal lastValue and dValue arrays, which the next sample
    			// overwrites.
    			mCorrectListener.onCorrectProcess(count, lastValue, dValue);
    		}
    		
			TL.d("autoconfig debug", "[correct] count:" + count + ", x:" + event.values[0] + ", y:" + event.values[1] + ", z:" + event.values[2]);
		}
    	

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            float z = event.values[2];
            // aZ is the angle in radians between the z axis and the full vector; point uses it to
            // move the pointer horizontally.
            double aZ = Math.acos(z
                    / Math.sqrt(Math.pow(event.values[0], 2.0) + Math.pow(event.values[1], 2.0) + Math.pow(event.values[2], 2.0)));
            this.point(aZ);
        } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {

            // 得到两次检测到手机旋转的时间差（纳秒），并将其转化为秒
            float dT = (event.timestamp - lastTimestamp) * NS2S;
            lastTimestamp = event.timestamp;
            // 将手机的角速度按时间积分为角度（弧度）
            angle[0] += event.values[0] * dT;
            angle[1] += event.values[1] * dT;
            angle[2] += event.values[2] * dT;
            // Only angles 0 and 2 are clamped, and angle 1 can grow without limit; the pointer
            // below is driven by the rates, not by these angles.
            if (Math.abs(angle[0]) > Math.PI / ANGLE_PART) {
                if (angle[0] > 0) {
                    angle[0] = (float) (Math.PI / ANGLE_PART);
                } else {
                    angle[0] = (float) (-Math.PI / ANGLE_PART);
                }
            }
            if (Math.abs(angle[2]) > Math.PI / ANGLE_PART) {
                if (angle[2] > 0) {
                    angle[2] = (float) (Math.PI / ANGLE_PART);
                } else {
                    angle[2] = (float) (-Math.PI / ANGLE_PART);
                }
            }
            TL.d("autoconfig debug", "[angle] ax:" + angle[0] + ", ay:" + angle[1] + ", az:" + angle[2]);
            angle[1] += getXCorrectedAngle();
            angle[2] += getYCorrectedAngle();
            // Pointer motion uses the current rates about x and z, each shifted by the calibrated
            // or per-model offset and scaled by 25. Example: a corrected x rate of 0.4 gives dx =
            // 10, reported as onXY(-10, dy), and moves lastLocationX 20 to the left.
            float correctedXValue = getXCorrectedValue() + event.values[0];
            float correctedYValue = getYCorrectedValue() + event.values[2];// 俯仰
            float dx = correctedXValue * 25;
            float dy = correctedYValue * 25;
            if (gravitySensorCallBack != null && !isChecking) {
                gravitySensorCallBack.onXY(-dx, dy);
            }
            float ratio = 2;
            lastLocationX -= dx * ratio;
            lastLocationY += dy * ratio;
            // Clamping the absolute position means pushing past an edge builds up no offset that
            // would have to be undone later.
            if (lastLocationX < 0) {
                lastLocationX = 0;
            } else if (lastLocationX > 1920) {
                lastLocationX = 1920;
            }
            if (lastLocationY < 0) {
                lastLocationY = 0;
            } else if (lastLocationY > 1080) {
                lastLocationY = 1080;
            }
            float pointX = lastLocationX;
            float pointY = lastLocationY;
            
            // Flicks are limited to one per 0.4 s from the last flick: code 2 or 1 for x above 6
            // or below -6, else 3 or 4 for y above 8 or below -8. The x test comes first, and
            // unlike onXY and getXY, flicks are sent during calibration too.
            float dTime = (event.timestamp - lastSendTimestamp) * NS2S;
            TL.d("autoconfig debug", "dTime:" + dTime
            		+ ", lastTimestamp:" + lastTimestamp
            		+ ", lastSendTimestamp:" + lastSendTimestamp);
            if (dTime > 0.4f && gravitySensorCallBack != null) {
            	if (correctedXValue > 6f) {
	        		lastSendTimestamp = lastTimestamp;
	        		gravitySensorCallBack.onSendEvent(2);
	        	} else if (correctedXValue < -6f) {
	        		lastSendTimestamp = lastTimestamp;
	        		gravitySensorCallBack.onSendEvent(1);
	        	} else if (correctedYValue > 8f) {
	        		lastSendTimestamp = lastTimestamp;
	        		gravitySensorCallBack.onSendEvent(3);
	        	} else if (correctedYValue < -8f) {
	        		lastSendTimestamp = lastTimestamp;
	        		gravitySensorCallBack.onSendEvent(4);
	        	}
            } 
            // getXY fires only when the point moved by at least 1 on either axis; the last point
            // is updated even while calibration withholds the callback.
            if (Math.abs(this.lastPointX - pointX) < 1 && Math.abs(this.lastPointY - pointY) < 1) {
            	TL.d("autoconfig debug", "[ignore] pointX:" + pointX + ", pointY:" + pointY);
            } else {
            	if (gravitySensorCallBack != null && !isChecking) {
            		gravitySensorCallBack.getXY(pointX, pointY); // 绘图坐标事件回调
            	}
            	this.lastPointX = pointX;
            	this.lastPointY = pointY;
            }
        } else if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            // Maps the absolute z and y gravity components, as fractions of 9.87, onto the area: z
            // of 4.935 gives x 960, and y of 0 gives y 1080.
            float pointX = 1920 * Math.abs(event.values[2]) / 9.87f;
            float pointY = 1080 - 1080 * Math.abs(event.values[1]) / 9.87f;
            if (gravitySensorCallBack != null) {
                gravitySensorCallBack.getXY(pointX, pointY);
            }
        }

    }

    /**
     * Offset added to the x rate: the negated calibrated average once calibration has started,
     * otherwise a fixed constant for a few Build.MODEL values, and 0 for any other device.
     */
    private float getXCorrectedValue() {
    	float value  = 0f;
    	if (isChecked) {
    		value = -correctValue[0];
    	} else if (Build.MODEL.equals("8681-M02")) {
            value = -0.0094f;
        } else if (Build.MODEL.equals("M571C")) {
        	value =  0f - 0f;
        } else if (Build.MODEL.equals("2013022")) {
        	value =  1.5f - 1.5f + 0.02f;
        } else if (Build.MODEL.equals("HUAWEI MT7-TL10")) {
        	value =  0.0025f;
        } else if (Build.MODEL.equals("Coolpad 8675")) {
        	value =  0.004f + 0f;
        } else if (Build.MODEL.equals("HM 2A")) {
        	value =  -0.019f + 0f;
        } else if (Build.MODEL.equals("Lenovo K30-T")) {
        	value =  -0.006f;
        }
    	return value;
    }
    
    /**
     * Same choice for the rate about z, using the third calibrated average.
     */
    private float getYCorrectedValue() {
    	float value  = 0f;
    	if (isChecked) {
    		value = -correctValue[2];
    	} else if (Build.MODEL.equals("8681-M02")) {
    		value = -0.035f;
        } else if (Build.MODEL.equals("M571C")) {
        	value =  0.025f;
        } else if (Build.MODEL.equals("2013022")) {
        	value =  0.05f - 0.05f - 0.018f;
        } else if (Build.MODEL.equals("HUAWEI MT7-TL10")) {
        	value =  0.0001f;
        } else if (Build.MODEL.equals("Coolpad 8675")) {
        	value =  0.027f;
        } else if (Build.MODEL.equals("HM 2A")) {
        	value =  -0.007f;
        } else if (Build.MODEL.equals("Lenovo K30-T")) {
        	value =  0.034f;
        }
    	return value;
    }
    
    /**
     * Per-model constant added to angle 2 on every gyroscope event; it is 0 on every model except
     * one.
     */
    private float getYCorrectedAngle() {
    	float value  = 0f;
    	if (Build.MODEL.equals("8681-M02")) {
    		value = -0.00055f;
        } 
    	return value;
    }
    
    /**
     * Added to angle 1 on every gyroscope event; it is non-zero for a single model only.
     */
    private float getXCorrectedAngle() {
    	float value  = 0f;
    	if (Build.MODEL.equals("8681-M02")) {
    		value = -0.002f;
        }
    	return value;
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Maps each axis angle linearly from 0 to π onto the area, e.g. ax of π/2 gives x 960, and
     * reports it through getXY.
     */
    private void handleScreenMap(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double a = Math.sqrt(Math.pow(x, 2.0) + Math.pow(y, 2.0) + Math.pow(z, 2.0));
        double ax = Math.acos(x / a);
        double ay = Math.acos(y / a);
        double az = Math.acos(z / a);
        TL.d("autoconfig debug", "[onSensorChanged] ax:" + ax + ", ay:" + ay + ", az:" + az);
        float pointX = (float) (1920 * ax / Math.PI);
        float pointY = (float) (1080 * ay / Math.PI);
        if (gravitySensorCallBack != null) {
            gravitySensorCallBack.getXY(pointX, pointY);
        }
    }

    /**
     * The new x is 0.2·x + 0.8·(x + differenceX), that is x + 0.8·differenceX. Example: an angle
     * that falls by 0.01 rad gives differenceX 3 and moves x by 2.4; x is not clamped.
     */
    private void point(double event_z) {
        differenceX = (oldX - event_z) * (300);
        oldX = event_z;
        double location_x = x + differenceX;
        this.x = (float) (x * 0.2f + location_x * 0.8);
        if (gravitySensorCallBack != null) {
            gravitySensorCallBack.getXY(x, y);
        }

    }
    
    /**
     * 定义角度矫正监听器
     * */
    public interface CorrectListener {
    	/**
    	 * isFinish is true when more than 7 steady samples ended the run; value is the internal
    	 * offset array.
    	 */
    	void onCorrectResult(boolean isFinish, float[] value);
    	/**
    	 * Called for every calibration sample with the current run length and the live raw and
    	 * delta arrays.
    	 */
    	void onCorrectProcess(int count, float[] aValue, float[] dValue);
    }
}
