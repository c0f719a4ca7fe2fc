package com.calberio.autoconfig.control;

import android.hardware.SensorEvent;

/**
 * 用于发送重力感应数据
 * 
 */
public interface OnSendAccelerometerMessageCallback {
	/**
	 * 发送加速度数据
	 */
	public void sendAccelerometerMessage(float x, float y, float z);
	
	/**
	 * 发送原始数据
	 */
	public void sendOrginData(float x, float y, float z);
	
	/**
	 *接受Sensor的更新
	 */
	public void onSensorChanged(SensorEvent event);
}
