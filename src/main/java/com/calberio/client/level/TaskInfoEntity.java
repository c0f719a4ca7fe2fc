/*
 * Serializable holder for one task's fields as set from a task list; experience, finish and title
 * can be read back, while icon, id and status are only set.
 */
package com.calberio.client.level;

import java.io.Serializable;

/**
 * One task: its title, the experience it gives and whether the user has finished it.
 */
public class TaskInfoEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private int experience;
	/**
	 * Defaults to false, so a task whose flag is never set counts as unfinished.
	 */
	private boolean finish;
	private String icon;
	private int id;
	private String title;
	private int status;

	public int getExperience() {
		return experience;
	}

	public void setExperience(int experience) {
		this.experience = experience;
	}

	public boolean isFinish() {
		return finish;
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
