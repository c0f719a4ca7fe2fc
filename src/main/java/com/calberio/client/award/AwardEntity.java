/*
 * Getters and setters over private fields. Every string starts as "" rather than null, state
 * starts at 0 (usable) and category at -1, so a prize built from partial data reads as usable with
 * no claim button.
 */
package com.calberio.client.award;

import java.io.Serializable;

/**
 * One prize of the user, as the prize list gives it. State is the tab it shows under (0 usable,
 * 1 used, -1 overdue); category 3 is phone data and 4 cash, and -1 (no category sent) shows no
 * claim button.
 */
public class AwardEntity implements Serializable {
	/**
	 * Kept fixed so that serialized instances can still be read back; a field change that breaks
	 * compatibility needs this raised.
	 */
	private static final long serialVersionUID = 1L;

	private String mName = "";
	private String mAwardId = "";
	private String mCashRule = "";
	private String mStartTime = "";
	private String mEndTime = "";
	private String mIconUrl = "";
	private String mWebsite = "";
	private String mCode = "";
	private String mPictureUrl = "";
	/**
	 * A plain int; the setter stores any value without checking it against 0, 1 or -1.
	 */
	private int mState = 0;
	private int mCategory = -1;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getAwardId() {
		return mAwardId;
	}

	public void setAwardId(String awardId) {
		this.mAwardId = awardId;
	}

	public String getCashRule() {
		return mCashRule;
	}

	public void setCashRule(String cashRule) {
		this.mCashRule = cashRule;
	}

	public String getStartTime() {
		return mStartTime;
	}

	public void setStartTime(String startTime) {
		this.mStartTime = startTime;
	}

	public String getEndTime() {
		return mEndTime;
	}

	public void setEndTime(String endTime) {
		this.mEndTime = endTime;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.mIconUrl = iconUrl;
	}

	public String getWebsite() {
		return mWebsite;
	}

	public void setWebsite(String website) {
		this.mWebsite = website;
	}

	public String getCode() {
		return mCode;
	}

	public void setCode(String code) {
		this.mCode = code;
	}

	public void setPictureUrl(String pictureUrl) {
		this.mPictureUrl = pictureUrl;
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		this.mState = state;
	}

	public int getCategory() {
		return mCategory;
	}

	public void setCategory(int category) {
		this.mCategory = category;
	}
}
