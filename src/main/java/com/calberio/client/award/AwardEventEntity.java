package com.calberio.client.award;

import android.graphics.drawable.BitmapDrawable;

import java.io.Serializable;

/**
 * An event: a lottery (type 0) or an H5 page (type 1). The list gives the summary fields; the
 * event detail adds the rule, the score a draw spends and the prizes it can win.
 */
public class AwardEventEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * One prize a draw of the event can win: its id, name, card picture and win picture. The
	 * card picture, once loaded, is kept in cardPositiveDrawable (not serialized).
	 */
	public static class AwardItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public String awardId;
		public String itemName;
		public String itemUrl;
		public String winUrl;
		public transient BitmapDrawable cardPositiveDrawable;
	}

	private String mId = "";
	private String mName = "";
	private String mPlaybillUrl = "";
	private String mDescription = "";
	private String mRule = "";
	private String mStartTime = "";
	private String mEndTime = "";
	private String mWebsite = "";
	private String mBrief = "";
	private String mUrl = "";
	private String mIconUrl = "";
	private String mCardBgUrl = "";
	private int mSpendScore = 0;
	private int mLimit = 0;
	private int mType = 0;
	private AwardItem[] mAwardItem;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getPlaybillUrl() {
		return mPlaybillUrl;
	}

	public void setPlaybillUrl(String playbillUrl) {
		this.mPlaybillUrl = playbillUrl;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public String getRule() {
		return mRule;
	}

	public void setRule(String rule) {
		this.mRule = rule;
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

	public void setWebsite(String website) {
		this.mWebsite = website;
	}

	public String getBrief() {
		return mBrief;
	}

	public void setBrief(String brief) {
		this.mBrief = brief;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public void setIconUrl(String iconUrl) {
		this.mIconUrl = iconUrl;
	}

	public String getCardBgUrl() {
		return mCardBgUrl;
	}

	public void setCardBgUrl(String cardBgUrl) {
		this.mCardBgUrl = cardBgUrl;
	}

	public int getSpendScore() {
		return mSpendScore;
	}

	public void setSpendScore(int spendScore) {
		this.mSpendScore = spendScore;
	}

	public void setLimit(int limit) {
		this.mLimit = limit;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public AwardItem[] getAwardItem() {
		return mAwardItem;
	}

	public void setAwardItem(AwardItem[] awardItem) {
		this.mAwardItem = awardItem;
	}
}
