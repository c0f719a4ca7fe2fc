/*
 * A single callback that receives a gyroscope gesture as an integer code.
 */
package com.calberio.sensorgestrue.listener;

/**
 * 陀螺仪手势事件
 * 
 */
public interface OnGyroscopeGestureEventListener {

	void GestrueEvent(int gestureEvent);
}
