/*
 * Adds display-group switching on top of KeyMapEntity: a list of group ids, a default group and
 * the group currently shown. setGroups must come first, because setCurrentDisplayGroup returns
 * false and getNextGroup returns 0 while the array is null. getNextGroup only reads state, so
 * stepping through groups means passing its result to setCurrentDisplayGroup.
 */
package com.calberio.autoconfig.entity;

public class SwitchMapEntity extends KeyMapEntity {
	/**所有组*/
	private int groups[] = null;
	/**默认显示的组*/
	private int defaultDisplayGroup = 0;
	/**当前显示的组*/
	private int currentDisplayGroup = 0;
	
	public SwitchMapEntity() {
		
	}


	public int getDefaultDisplayGroup() {
		return defaultDisplayGroup;
	}
	/**
	 * Stored without checking it against groups.
	 */
	public void setDefaultDiaplayGroup(int group) {
		defaultDisplayGroup = group;
	}
	public int getCurrentDisplayGroup() {
		return currentDisplayGroup;
	}
	
	/**
	 * A group absent from groups leaves the current one unchanged and returns false.
	 */
	public boolean setCurrentDisplayGroup(int group) {
		boolean bFlag = false;
		if (groups != null) {			
				for (int tempgroup : groups) {
					if (group == tempgroup) {
						bFlag = true;
						this.currentDisplayGroup = group;
						break;
					}		
				}
		}
		
		return bFlag;
	}
	public void setGroups(int[] groups) {
		this.groups = groups;
	}
	public boolean isContainGroups(int group) {
		boolean bContain = false;
		if (groups != null) {
			for(int tempgroup : groups) {
				if (tempgroup == group) {
					bContain = true;
					break;
				}
			}
		}
		return bContain;
	}
	
	/**
	 * 返回下一组，如果已经超过了最后一组，那么返回第一组，如果还是找不到那么返回0
	 */
	public int getNextGroup() {
		int nextGroup = 0;
		if ( groups != null) {
			int index = -1;
			for (int i = 0; i < groups.length; i++) {
				if (currentDisplayGroup == groups[i]) {
					index = i;
					break;
				}
			}
			// With groups {3,5,7}, current 5 gives 7 and current 7 wraps to 3; a current group not
			// in the array gives 0.
			if (-1 != index) {
				if (index >= (groups.length - 1)) {
					nextGroup = groups[0];
				} else {
					nextGroup = groups[index + 1];
				}	
			}
		} 
		return nextGroup;
	}
	@Override
	public String toString() {
		StringBuffer groupBuffer = new StringBuffer();
		groupBuffer.append("groups:[");
		// The text reads groups:[current,default,each group] followed by KeyMapEntity's own text.
		groupBuffer.append(currentDisplayGroup);
		groupBuffer.append(",");
		groupBuffer.append(defaultDisplayGroup);
		if (groups != null) {			
			for (int i = 0; i < groups.length; i++) {
				groupBuffer.append("," + groups[i]);
			}
		}
		groupBuffer.append("]");
		
		return groupBuffer.toString() + super.toString();
	}
	
}
