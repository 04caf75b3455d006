package com.ixlador.Lyra.entity;

/**
 * 会员实体类
 * 
 *
 */
public class MemberEntity {

	private String loginName;

	private String mobile;

	private String token;

	private String nickName;

	private int gender;

	private String birthday;

	private String occupation;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	@Override
	public String toString() {
		return "MemberEntity [loginName=" + loginName
				+ ", mobile=" + mobile
				+ ", token=" + token
				+ ", nickName=" + nickName
				+ ", gender=" + gender
				+ ", birthday=" + birthday
				+ ", occupation=" + occupation + "]";
	}

}
