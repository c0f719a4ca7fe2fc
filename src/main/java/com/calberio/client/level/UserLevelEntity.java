/*
 * Serializable holder for the user's level data; level, experience and the min and max bounds can
 * be read back, while id, name and icon are only set.
 */
package com.calberio.client.level;

import java.io.Serializable;

/**
 * The user's level and experience, with the experience range of that level (min to max).
 */
public class UserLevelEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private int level;
	private int experience;
	private int id;
	private String name;
	private String icon;
	/**
	 * Nothing here keeps minExperience <= experience <= maxExperience; the three are set
	 * separately and each defaults to 0.
	 */
	private int minExperience;
	private int maxExperience;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getExperience() {
		return experience;
	}

	public void setExperience(int experience) {
		this.experience = experience;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getMinExperience() {
		return minExperience;
	}

	public void setMinExperience(int minExperience) {
		this.minExperience = minExperience;
	}

	public int getMaxExperience() {
		return maxExperience;
	}

	public void setMaxExperience(int maxExperience) {
		this.maxExperience = maxExperience;
	}
}
