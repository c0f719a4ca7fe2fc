/*
 * Lists the calls a controller uses to send mouse, touch, sensor, key, cursor, rocker and command
 * messages to the address set by setIpAddress. In RemoteCommandManager, isTheEndPointerUp decides
 * whether touch points go out at once or are buffered until pushLastTouchMessageToTVImmediately,
 * and resetTouchMessage empties that buffer.
 */
package com.calberio.autoconfig.network;

public interface ICommandManager {
	public void sendMouseMessage(int eventType, int flag, float x, float y);
	
	public void sendTMouseMessage(int argOpreateType, int argTouchType, float argTouchState, float argX, float argY);

	public void sendTouchMessage(float[][] values);
	
	public boolean isTheEndPointerUp();
	
	public void setTheEndPointerUp(boolean isTheEndPointerUp);

	public void pushLastTouchMessageToTVImmediately();

	public void resetTouchMessage();

	public void sendCommand(int operateCode);

	public void sendSensorMessage(float argX, float argY, float argZ, int type);

	public void sendKeyPressed(int keyType, String keyCode);

	public void sendKeyPressed(int keyType, String keyCode, int keyAction);

	public void sendKeyExt(int type, int value);

	public void sendShotMessage(boolean isShot);

	public void sendCursor(float argX, float argY);

	public void setIpAddress(String ipAddress);

	public String getIpAddress();

	public void sendRockerMessage(float[][] values);
	
	public void sendMergetTouchMessage(String id,float[][] values);
}
