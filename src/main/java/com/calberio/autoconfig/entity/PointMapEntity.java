/*
 * Extends MapEntity with one or more points stored as parallel offset arrays, where index i of the
 * X and Y arrays forms one point. Both arrays start with one element holding 0, and the setters
 * keep the given arrays rather than copies.
 */
package com.calberio.autoconfig.entity;

public class PointMapEntity extends MapEntity{
	private int[] targetOffsetXArray = new int[1];
	private int[] targetOffsetYArray = new int[1];
	private boolean isBelongJoystick = false;
	
	public boolean isBelongJoystick() {
		return isBelongJoystick;
	}

	public void setBelongJoystick(boolean isBelongJoystick) {
		this.isBelongJoystick = isBelongJoystick;
	}

	public int[] getTargetOffsetXArray() {
		return targetOffsetXArray;
	}
	
	public void setTargetOffsetXArray(int[] targetOffsetXArray) {
		this.targetOffsetXArray = targetOffsetXArray;
	}
	
	public int[] getTargetOffsetYArray() {
		return targetOffsetYArray;
	}
	
	public void setTargetOffsetYArray(int[] targetOffsetYArray) {
		this.targetOffsetYArray = targetOffsetYArray;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Only indices present in both arrays are printed: X {1,2,3} with Y {4,5} gives "(1,4)
		// (2,5)  ".
		int count = targetOffsetXArray.length < targetOffsetYArray.length ? targetOffsetXArray.length : targetOffsetYArray.length;
		for (int i = 0; i < count; i++) {
			sb.append("(");
			sb.append(targetOffsetXArray[i]);
			sb.append(",");
			sb.append(targetOffsetYArray[i]);
			sb.append(")  ");
		}
		
		return super.toString() + "targetCenterPoint: " + sb.toString();
	}
}
