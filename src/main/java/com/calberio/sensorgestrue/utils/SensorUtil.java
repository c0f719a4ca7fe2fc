/*
 * Static sensor helpers: one checks whether the device lists a sensor of a given type, and the
 * other maps X and Z gyroscope angular speeds to a GestrueEvent direction code. The gesture
 * mapping treats a zero axis as a pure direction. Otherwise it measures the vector's angle from
 * the Z axis and picks one of three sectors per quadrant, logging the chosen direction. Neither
 * helper keeps state between calls.
 */
package com.calberio.sensorgestrue.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;

import com.calberio.sensorgestrue.impl.GestrueEvent;

import java.util.List;

public class SensorUtil {
	private final static String TAG = "SensorUtil";

	/** 判断本机是否支持某个传感器 */
	public static boolean isSupportSensor(Context context, int sensorType) {

		// Stays false when no SensorManager is available or when no listed sensor matches.
		boolean result = false;
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
			for (Sensor sensor : sensors) {
				if (sensor.getType() == sensorType) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/** 通过陀螺仪在X轴和Z轴上的值得到当前的动作 */
	public static int getGestureByGyroscopeTranslation(int angularSpeedX, int angularSpeedZ) {
		// Returns a GestrueEvent TYPE_* code. 0 is never returned, and (0, 0) gives TYPE_UP.
		int gesture = 0;
		// With one axis zero, the sign of the other decides alone: positive Z is down and positive
		// X is left, while a zero or negative value gives up or right.
		if (angularSpeedX == 0) {
			if (angularSpeedZ > 0) {
				Log.i(TAG, "向下挥动");
				gesture = GestrueEvent.TYPE_DOWN;
			}
			else {
				Log.i(TAG, "向上挥动");
				gesture = GestrueEvent.TYPE_UP;
			}
		}
		else if (angularSpeedZ == 0) {
			if (angularSpeedX > 0) {
				Log.i(TAG, "向左挥动");
				gesture = GestrueEvent.TYPE_LEFT;
			}
			else {
				Log.i(TAG, "向右挥动");
				gesture = GestrueEvent.TYPE_RIGHT;
			}
		}
		else {
			// c is the vector length truncated to int. Since c is at least |X| and |Z|, the cosine
			// below lies in (0, 1], so d ends between 0 and 90 degrees.
			int c = (int) Math.sqrt(angularSpeedX * angularSpeedX + angularSpeedZ * angularSpeedZ);
			// Law of cosines for the angle opposite the X side. For example, X=1 and Z=1 give c=1,
			// a cosine of 0.5 and d=60, which selects a diagonal.
			double d = (angularSpeedZ * angularSpeedZ + c * c - angularSpeedX * angularSpeedX) / (2.0 * Math.abs(angularSpeedZ) * c);
			d = Math.acos(d);
			d = Math.toDegrees(d);

			// The signs pick the quadrant. Under 20 degrees is vertical, over 70 is horizontal,
			// and 20 to 70 inclusive is diagonal.
			if (angularSpeedX >= 0) {
				if (angularSpeedZ >= 0) {
					if (Math.abs(d) < 20) {
						Log.i(TAG, "向下挥动");
						gesture = GestrueEvent.TYPE_DOWN;
					}
					else if (Math.abs(d) > 70) {
						Log.i(TAG, "向左挥动");
						gesture = GestrueEvent.TYPE_LEFT;
					}
					else {
						Log.i(TAG, "左下45");
						gesture = GestrueEvent.TYPE_BOTTOM_LEFT;

					}
				}
				else {
					if (Math.abs(d) < 20) {
						Log.i(TAG, "向上挥动");
						gesture = GestrueEvent.TYPE_UP;
					}
					else if (Math.abs(d) > 70) {
						Log.i(TAG, "向左挥动");
						gesture = GestrueEvent.TYPE_LEFT;
					}
					else {
						Log.i(TAG, "左上45");
						gesture = GestrueEvent.TYPE_TOP_LEFT;
					}
				}
			}
			else {
				if (angularSpeedZ >= 0) {
					if (Math.abs(d) < 20) {
						Log.i(TAG, "向下挥动");
						gesture = GestrueEvent.TYPE_DOWN;
					}
					else if (Math.abs(d) > 70) {
						Log.i(TAG, "向右挥动");
						gesture = GestrueEvent.TYPE_RIGHT;
					}
					else {
						Log.i(TAG, "右下45");
						gesture = GestrueEvent.TYPE_BOTTOM_RIGHT;
					}
				}
				else {
					if (Math.abs(d) < 20) {
						Log.i(TAG, "向上挥动");
						gesture = GestrueEvent.TYPE_UP;
					}
					else if (Math.abs(d) > 70) {
						Log.i(TAG, "向右挥动");
						gesture = GestrueEvent.TYPE_RIGHT;
					}
					else {
						Log.i(TAG, "右上45");
						gesture = GestrueEvent.TYPE_TOP_RIGHT;
					}
				}
			}
		}
		return gesture;
	}
}
