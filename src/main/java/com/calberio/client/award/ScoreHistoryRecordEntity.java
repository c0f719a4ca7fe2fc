package com.calberio.client.award;

/**
 * One line of the points history: the points gained (or spent, when negative), what for, when,
 * and the event name that caused it.
 */
public class ScoreHistoryRecordEntity {
	private int mScore = 0;
	private String mDescription = "";
	private String mTime = "";
	private String mType = "";

	public int getScore() {
		return mScore;
	}

	public void setScore(int score) {
		this.mScore = score;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public String getTime() {
		return mTime;
	}

	public void setTime(String time) {
		this.mTime = time;
	}

	public void setType(String type) {
		this.mType = type;
	}
}
