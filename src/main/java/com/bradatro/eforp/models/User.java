package com.bradatro.eforp.models;

/**
 * 登录用户: saved by PreferenceUtils.
 */
public class User {
	private String userName;
	private String password;
	private String token;
	private boolean remeberPassword;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isRemeberPassword() {
		return remeberPassword;
	}

	public void setRemeberPassword(boolean remeberPassword) {
		this.remeberPassword = remeberPassword;
	}
}
