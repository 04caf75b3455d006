/*
 * Holds the logged-in member's data as read-only fields. The activities shown send getLoginName
 * and getToken with each request to identify the member.
 */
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

	public String getMobile() {
		return mobile;
	}

	public String getToken() {
		return token;
	}

	public String getNickName() {
		return nickName;
	}

	public int getGender() {
		return gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getOccupation() {
		return occupation;
	}

}
