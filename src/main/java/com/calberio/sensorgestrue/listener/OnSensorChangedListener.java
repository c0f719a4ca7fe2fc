/*
 * Three callbacks, each taking x, y and z float readings: one each for acceleration, angle and
 * angular speed.
 */
package com.calberio.sensorgestrue.listener;

public interface OnSensorChangedListener {

	void onAccelerationChanged(float acceleration_x, float acceleration_y, float acceleration_z);

	void onAngleChanged(float angle_x, float angle_y, float angle_z);

	void onAngularSpeedChanged(float angularSpeed_x, float angularSpeed_y, float angularSpeed_z);
}
