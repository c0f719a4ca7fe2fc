/*
 * Holder for three point counts, each 0 until set; toString joins them into one line for logging.
 */
package com.calberio.client.award;

/**
 * The user's points: usable now, earned in all and earned today.
 */
public class ScoreRequestResultEntity {
	private int mTotalScore = 0;
	private int mCurrentScore = 0;
	private int mTodayScore = 0;

	public int getTotalScore() {
		return mTotalScore;
	}

	public void setTotalScore(int totalScore) {
		this.mTotalScore = totalScore;
	}

	public int getCurrentScore() {
		return mCurrentScore;
	}

	public void setCurrentScore(int currentScore) {
		this.mCurrentScore = currentScore;
	}

	public int getTodayScore() {
		return mTodayScore;
	}

	public void setTodayScore(int todayScore) {
		this.mTodayScore = todayScore;
	}

	@Override
	public String toString() {
		// Example: totals of 500, 120 and 20 give "totalScore:500, currentScore:120,
		// todayScore:20".
		return "totalScore:" + mTotalScore + ", currentScore:" + mCurrentScore + ", todayScore:" + mTodayScore;
	}
}
