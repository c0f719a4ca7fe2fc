/*
 * Adds a gyroscope and an accelerometer to the shadow SensorManager, opens the library's
 * MainActivity and feeds sensor events into it. The drive gesture then sends touch input to the
 * TvBox, which the test reads back with awaitInput as comma-separated values.
 */
package com.calberio.sensorgestrue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.calberio.autoconfig.network.RemoteCommandManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import standin.tvbox.TvBox;

/** The drive gesture of the sensor-gesture library becomes touches on the box. */
@RunWith(RobolectricTestRunner.class)
public class SensorGestureTest {
	@Test
	public void tiltingLeftPressesAndReleasesTheLeftPointOnTheBox() throws Exception {
		TvBox box = TvBox.start();
		box.reset();
		// RemoteCommandManager is pointed at the box's address so the gesture's commands reach it.
		RemoteCommandManager.getInstance().setIpAddress(box.ip);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(gyroscope);
		shadowOf(sensors).addSensor(accelerometer);

		// The activity is built after the sensors are added, so it can find them when it starts.
		Robolectric.buildActivity(MainActivity.class).setup();
		// Phone tilted to the left (y -3), then turned past 40 degrees one way and back.
		shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(accelerometer, 3, 0, new float[] { 0, -3, 9 }));
		// The gyroscope timestamps are 20,000,000 ns = 20 ms apart.
		shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(gyroscope, 3, 1000000000L, new float[] { 0, 0, 0 }));
		shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(gyroscope, 3, 1020000000L, new float[] { 0, 0, 1 }));
		assertEquals("1.0,193.0,816.0,0.0,0.0", box.awaitInput(5053, 5000));
		shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(gyroscope, 3, 1040000000L, new float[] { 0, 0, -1 }));
		// The release string differs from the press only in its first and last fields; the point
		// 193.0, 816.0 is the same in both.
		assertEquals("0.0,193.0,816.0,0.0,1.0", box.awaitInput(5053, 5000));
		GameSensorManager.getInstance().stopUnluckyBear();
	}
}
