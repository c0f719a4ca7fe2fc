/*
 * Extends MapEntity with a target area: its width, height and X/Y offsets, all 0 until set.
 */
package com.calberio.autoconfig.entity;

public class EreaMapEntity extends MapEntity{
	private int targetWidth = 0;
	private int targetHeight = 0;
	private int targetOffsetX = 0;
	private int targetOffsetY = 0;
	
	public int getTargetWidth() {
		return targetWidth;
	}
	
	public void setTargetWidth(int targetWidth) {
		this.targetWidth = targetWidth;
	}
	
	public int getTargetHeight() {
		return targetHeight;
	}
	
	public void setTargetHeight(int targetHeight) {
		this.targetHeight = targetHeight;
	}
	
	public int getTargetOffsetX() {
		return targetOffsetX;
	}
	
	public void setTargetOffsetX(int targetOffsetX) {
		this.targetOffsetX = targetOffsetX;
	}
	
	public int getTargetOffsetY() {
		return targetOffsetY;
	}
	
	public void setTargetOffsetY(int targetOffsetY) {
		this.targetOffsetY = targetOffsetY;
	}
	
	/**
	 * The offsets are printed under the labels targetCenterX and targetCenterY, appended after
	 * MapEntity's own text and " erea Map: ".
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("targetWidth: ");
		sb.append(targetWidth);
		sb.append("    ");
		
		sb.append("targetHeight: ");
		sb.append(targetHeight);
		sb.append("    ");
		
		sb.append("targetCenterX: ");
		sb.append(targetOffsetX);
		sb.append("    ");
		
		sb.append("targetCenterY: ");
		sb.append(targetOffsetY);
		sb.append("    ");
		return super.toString() + " erea Map: " + sb.toString();
	}
}
