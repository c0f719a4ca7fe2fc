/*
 * Receives pointer positions, relative moves and flick codes from GyroscopeSensorManager.
 */
package com.calberio.autoconfig.tg;

public interface IGravitySensorCallBack {
	void getXY(float x, float y);	//根据传感器得到的坐标
	void onXY(float x, float y);//根据传感器得到的相对位移
	void onSendEvent(int mode);
}
