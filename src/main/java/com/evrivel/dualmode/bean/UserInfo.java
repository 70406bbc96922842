/*
 * Holds the current user's state in one process-wide instance that getInstance creates on its
 * first call. Every caller reads and writes the same fields, and nothing here clears them, so
 * logging out must reset each field explicitly.
 */
package com.evrivel.dualmode.bean;

import android.graphics.Bitmap;

/**
 * 当前用户(单例)，gender："0"保密 "1"男 "2"女
 */
public class UserInfo {

	private static UserInfo mInstance;

	private boolean login;
	private String userName;
	private String password;
	private String userId;
	/**
	 * Held in memory for as long as the static instance lives, together with the rest of the
	 * state.
	 */
	private Bitmap userHeadBmp;
	private String phone_mob;
	private String real_name;
	private String email;
	private String gender;

	/**
	 * Synchronized so that two threads making the first call at the same time cannot create two
	 * instances; later calls just return the stored one.
	 */
	public static synchronized UserInfo getInstance() {
		if (mInstance == null) {
			mInstance = new UserInfo();
		}
		return mInstance;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Bitmap getUserHeadBmp() {
		return userHeadBmp;
	}

	public void setUserHeadBmp(Bitmap userHeadBmp) {
		this.userHeadBmp = userHeadBmp;
	}

	public String getPhone_mob() {
		return phone_mob;
	}

	public void setPhone_mob(String phone_mob) {
		this.phone_mob = phone_mob;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
