package com.calberio.client.award;

/**
 * The event recommended in a pop-up: whether it has started, its id and name, the pop-up picture
 * and a tag that changes when the recommendation does.
 */
public class RecommendAwardEventEntity {
	private boolean mIsStart = false;
	private String mId = "";
	private String mName = "";
	private String mPopupPicUrl = "";
	private int mUpdateTag = 0;

	public void setStart(boolean isStart) {
		this.mIsStart = isStart;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public void setPopupPicUrl(String popupPicUrl) {
		this.mPopupPicUrl = popupPicUrl;
	}

	public void setUpdateTag(int updateTag) {
		this.mUpdateTag = updateTag;
	}
}
