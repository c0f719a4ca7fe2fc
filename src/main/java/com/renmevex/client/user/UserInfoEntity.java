package com.renmevex.client.user;

/**
 * A user's profile as the account service keeps it. A field left null (and a sex of -1) is not
 * sent by LoginManager.asynRequestModifyUserInfo, so a new entity changes nothing by itself.
 * The password and the type are read only by the sign-up call, which no screen makes.
 */
public class UserInfoEntity {
	private String openId;
	private String headImgUrl;
	private String userName;
	private String userKey;
	private String userSecret;
	private String account;
	private int sex = -1;
	private String email;
	private String birthday;
	private String address;
	private String post;
	private String phone;
	private String fromKey;
	private int isDefaultPwd;
	private String addName;
	private String addPhone;
	private String addressProvince;
	private String addressCity;
	private String street;
	private String constellation;
	private String resume;
	private String password;
	private String type;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public String getUserSecret() {
		return userSecret;
	}

	public void setUserSecret(String userSecret) {
		this.userSecret = userSecret;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFromKey() {
		return fromKey;
	}

	public void setFromKey(String fromKey) {
		this.fromKey = fromKey;
	}

	public int getIsDefaultPwd() {
		return isDefaultPwd;
	}

	public void setIsDefaultPwd(int isDefaultPwd) {
		this.isDefaultPwd = isDefaultPwd;
	}

	public String getAddName() {
		return addName;
	}

	public void setAddName(String addName) {
		this.addName = addName;
	}

	public String getAddPhone() {
		return addPhone;
	}

	public void setAddPhone(String addPhone) {
		this.addPhone = addPhone;
	}

	public String getAddressProvince() {
		return addressProvince;
	}

	public void setAddressProvince(String addressProvince) {
		this.addressProvince = addressProvince;
	}

	public String getAddressCity() {
		return addressCity;
	}

	public void setAddressCity(String addressCity) {
		this.addressCity = addressCity;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getResume() {
		return resume;
	}

	public void setResume(String resume) {
		this.resume = resume;
	}

	public String getPassword() {
		return password;
	}

	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		return "UserInfoEntity [openId=" + openId
				+ ", headImgUrl=" + headImgUrl
				+ ", userName=" + userName
				+ ", userKey=" + userKey
				+ ", userSecret=" + userSecret
				+ ", account=" + account
				+ ", sex=" + sex
				+ ", email=" + email
				+ ", birthday=" + birthday
				+ ", address=" + address
				+ ", post=" + post
				+ ", phone=" + phone
				+ ", fromKey=" + fromKey
				+ ", isDefaultPwd=" + isDefaultPwd
				+ ", addName=" + addName
				+ ", addPhone=" + addPhone
				+ ", addressProvince=" + addressProvince
				+ ", addressCity=" + addressCity
				+ ", street=" + street
				+ ", constellation=" + constellation
				+ ", resume=" + resume + "]";
	}
}
