/*
 * Plain mutable holder for one lottery draw outcome: whether an award was won, its id, a type
 * number, a code and a security code. The strings start empty and the flag false, so an unset
 * result reads as no award rather than null.
 */
package com.calberio.client.award;

public class LotteryDrawResultEntity {
	private boolean mIsAward = false;
	private String mAwardId = "";
	private String mSecurityCode = "";
	private int mType = 0;
	private String mCode = "";

	public boolean isAward() {
		return mIsAward;
	}

	public void setAward(boolean mIsAward) {
		this.mIsAward = mIsAward;
	}

	public String getAwardId() {
		return mAwardId;
	}

	public void setAwardId(String mAwardId) {
		this.mAwardId = mAwardId;
	}

	public String getSecurityCode() {
		return mSecurityCode;
	}

	public void setSecurityCode(String mSecurityCode) {
		this.mSecurityCode = mSecurityCode;
	}

	public int getType() {
		return mType;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

	public String getCode() {
		return mCode;
	}

	public void setCode(String code) {
		this.mCode = code;
	}

	@Override
	public String toString() {
		return "isAward:" + mIsAward + ", awardId:" + mAwardId + ", type:"
				+ mType + ", code:" + mCode + ", securityCode:" + mSecurityCode;
	}
}
