/*
 * Extends the area entity with joystick settings: a response distance, bollLimitDistance and the
 * boll's width and height, all 0 until set. No units or checks are applied here. toString appends
 * these values after the area text, so one line covers MapEntity, area and joystick fields in that
 * order.
 */
package com.calberio.autoconfig.entity;

public class JoystickEntity extends EreaMapEntity{
	private int responseDistance = 0;
	private int bollLimitDistance = 0;
	private int bollWidth = 0;//摇杆中球的大小
	private int bollHeight = 0;//摇杆中球的大小
	
	public int getResponseDistance() {
		return responseDistance;
	}
	
	public void setResponseDistance(int responseDistance) {
		this.responseDistance = responseDistance;
	}
	
	public int getBollLimitDistance() {
		return bollLimitDistance;
	}

	public void setBollLimitDistance(int bollLimitDistance) {
		this.bollLimitDistance = bollLimitDistance;
	}

	public int getBollWidth() {
		return bollWidth;
	}

	public void setBollWidth(int bollWidth) {
		this.bollWidth = bollWidth;
	}

	public int getBollHeight() {
		return bollHeight;
	}

	public void setBollHeight(int bollHeight) {
		this.bollHeight = bollHeight;
	}

	@Override
	public String toString() {
		return super.toString() + "joystick, " + "responseDistance: " + responseDistance +
				"    bollLimitDistance: " + bollLimitDistance +
				"    bollWidth: " + bollWidth +
				"    bollHeight: " + bollHeight +
				"    ";
	}
	
}
