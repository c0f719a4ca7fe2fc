/*
 * Holds the signed-in user's session state in one process-wide instance: open id, name, key and
 * secret, profile entity, avatar URL, level, and the relogin and fast-login values. Callers get it
 * through getInstance, fill it with the chained setters after login, and read it back, while
 * clearInfo wipes the identity fields on logout. isLogined judges the session only by key and
 * secret, and the body-scanning helpers and buildUserInfoJSON work on plain strings without
 * touching stored state.
 */
package com.calberio.client.utils;

import com.renmevex.client.user.UserInfoEntity;
import com.calberio.autoconfig.utility.StringUtil;
import com.umeng.socialize.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UserHelper {
	private String openId = "";
	private String userName = "";
	private String userKey = "";
	private String userSecret = "";
	private UserInfoEntity userinfo = null;
	private boolean    shouldRelogin=false;
	private boolean shouldClearInputEditInfo=false;

	private String fastAccount;
	private String fastPassword;

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		Log.d("ddp", "UserHelper--setHeadImgUrl--"+headImgUrl);
		this.headImgUrl = headImgUrl;
	}

	private String headImgUrl="";

	
	/**
	 * Volatile so that the double-checked locking in getInstance never hands another thread a
	 * partly built instance.
	 */
	private static volatile UserHelper instance = null;
	private UserHelper(){
		
	}
	
	public static UserHelper getInstance(){
		if(instance == null){
			synchronized(UserHelper.class) {
				// Checked again inside the lock because another thread may have created the
				// instance while this one waited.
				if (instance == null) {
					instance = new UserHelper();
				}	
			}
		}
		return instance;
	}
	public boolean isShouldRelogin() {
		return shouldRelogin;
	}

	public void setShouldRelogin(boolean shouldRelogin) {
		this.shouldRelogin = shouldRelogin;
	}
	public boolean isShouldClearInputEditInfo() {
		return shouldClearInputEditInfo;
	}

	public void setShouldClearInputEditInfo(boolean shouldClearInputEditInfo) {
		this.shouldClearInputEditInfo = shouldClearInputEditInfo;
	}

    public String getFastPassword() {
        return fastPassword;
    }

    public UserHelper setFastPassword(String fastPassword) {
        this.fastPassword = fastPassword;
        return this;
    }

    public String getFastAccount() {
        return fastAccount;
    }

    public UserHelper setFastAccount(String fastAccount) {
        this.fastAccount = fastAccount;
        return this;
    }
    
    public String getOpenId() {
		// Returns an empty string instead of the null that clearInfo leaves behind; getUserName
		// does the same, but the key and secret getters return null after clearing.
		return openId==null ? "" : openId;
	}

	public UserHelper setOpenId(String openId) {
		Log.d("ddp", "setOpenId-----"+openId);
		this.openId = openId;
		return this;
	}

	public String getUserName() {
		return userName==null ? "" : userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserKey() {
		return userKey;
	}

	public UserHelper setUserKey(String userKey) {
		this.userKey = userKey;
		return this;
	}

	public String getUserSecret() {
		return userSecret;
	}

	public UserHelper setUserSecret(String userSecret) {
		this.userSecret = userSecret;
		return this;
	}

	public UserInfoEntity getUserinfo() {
		return userinfo;
	}
	public String getPhoneNo(){
		return userinfo==null ? "" : userinfo.getPhone();
	}

	public UserHelper setUserinfo(UserInfoEntity userinfo) {
		this.userinfo = userinfo;
		return this;
	}

	public boolean isLogined(){
		// Only the key and secret count here; an open id or user name alone does not make the user
		// logged in.
		return StringUtil.isNotEmpty(userKey) && StringUtil.isNotEmpty(userSecret);
	}
	public boolean isNeedPhone(String body){
		if(body == null){
			return false;
		}
		return body.contains("phoneNo");
	}
	public boolean shouldLogin(String body){
		if(body == null){
			return false;
		}
		// Plain substring test: a body mentioning any of the three field names anywhere, as key or
		// as value, returns true.
		return body.contains("phoneNo")
				|| body.contains("openId")
				|| body.contains("userName");
	}
	/**
	 * Null becomes an empty string, so null yields {"openId":""} and "abc" yields
	 * {"openId":"abc"}.
	 */
	public  static  String buildUserInfoJSON(String openId){
		JSONObject jo = new JSONObject();
		if(openId==null)
			openId="";
		try {
			jo.put("openId",openId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}
	/**
	 * Nulls the identity fields and resets level to 0, but leaves both flags and the fast account
	 * and password untouched.
	 */
	public void clearInfo(){
		this.openId = null;
		this.userName = null;
		this.userKey = null;
		this.userSecret = null;
		this.userinfo = null;
		this.headImgUrl = null;
		this.level = 0;
	}
	
	
	private int level = 0;

	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
}
