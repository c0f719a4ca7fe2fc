/*
 * Returns true if any sensor the device lists has the given Sensor type constant, scanning all of
 * them; with no SensorManager it returns false.
 */
package com.calberio.client.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.List;

public class SensorUtil{
	
	public static boolean isSupportSensor(Context context,int type) {
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		if (manager != null) {
			List<Sensor> sensors = manager.getSensorList(Sensor.TYPE_ALL);
			for (Sensor sensor : sensors) {
				if(sensor.getType() == type){
					return true;
				}
			}
		}

		return false;
	}
}
