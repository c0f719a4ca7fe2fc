package com.calberio.client.level;

import java.io.Serializable;
import java.util.List;

/**
 * A group of tasks (the new-user tasks, the daily tasks) with its title and its tasks.
 */
public class TaskListEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String icon;
	private int id;
	private int sort;
	private String title;
	private List<TaskInfoEntity> taskList;

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<TaskInfoEntity> getTaskList() {
		return taskList;
	}

	public void setTaskList(List<TaskInfoEntity> taskList) {
		this.taskList = taskList;
	}
}
