package com.bradatro.eforp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradatro.eforp.models.User;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.system.EforpApplication;

/**
 * 应用设置: the application's preferences file "eforp_prefs"; the cookie is read and written through
 * HttpUtil, which keeps it in the same file.
 */
public class PreferenceUtils {

	private static final String PREFS_NAME = "eforp_prefs";

	private static final String KEY_USER_NAME = "userName";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_REMEBER_PASSWORD = "remeberPassword";
	private static final String KEY_SERVER_URL = "serverURL";
	private static final String KEY_TY = "TY";
	private static final String KEY_VERSION = "version";
	private static final String KEY_APP_DOWNLOAD_URL = "appDownloadURL";

	private static SharedPreferences getPreferences() {
		return EforpApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存的用户; never null, its fields are empty when nothing is saved.
	 */
	public static User getUser() {
		SharedPreferences preferences = getPreferences();
		User user = new User();
		user.setUserName(preferences.getString(KEY_USER_NAME, ""));
		user.setPassword(preferences.getString(KEY_PASSWORD, ""));
		user.setToken(preferences.getString(KEY_TOKEN, ""));
		user.setRemeberPassword(preferences.getBoolean(KEY_REMEBER_PASSWORD, false));
		return user;
	}

	/**
	 * Replaces the saved user: a field left null is removed.
	 */
	public static void setUser(User user) {
		getPreferences().edit()
				.putString(KEY_USER_NAME, user.getUserName())
				.putString(KEY_PASSWORD, user.getPassword())
				.putString(KEY_TOKEN, user.getToken())
				.putBoolean(KEY_REMEBER_PASSWORD, user.isRemeberPassword())
				.commit();
	}

	public static String getServerURL() {
		return getPreferences().getString(KEY_SERVER_URL, "");
	}

	public static void setServerURL(String serverURL) {
		getPreferences().edit().putString(KEY_SERVER_URL, serverURL).commit();
	}

	/** 体验模式 */
	public static boolean getTY() {
		return getPreferences().getBoolean(KEY_TY, false);
	}

	public static void setTY(boolean ty) {
		getPreferences().edit().putBoolean(KEY_TY, ty).commit();
	}

	/** 服务器上的版本 */
	public static String getVersion() {
		return getPreferences().getString(KEY_VERSION, "");
	}

	public static void setVersion(String version) {
		getPreferences().edit().putString(KEY_VERSION, version).commit();
	}

	/** 新版本下载地址 */
	public static String getAppDownloadURL() {
		return getPreferences().getString(KEY_APP_DOWNLOAD_URL, "");
	}

	public static void setAppDownloadURL(String appDownloadURL) {
		getPreferences().edit().putString(KEY_APP_DOWNLOAD_URL, appDownloadURL).commit();
	}

	/**
	 * 判断参数名称是否存在 (HttpUtil keeps the cookie in this file)
	 */
	public static boolean isExist(String key) {
		return HttpUtil.isExist(EforpApplication.getInstance(), key);
	}

	public static String getCookie() {
		return HttpUtil.getCookie(EforpApplication.getInstance());
	}

	public static void setCookie(String cookie) {
		HttpUtil.setCookie(EforpApplication.getInstance(), cookie);
	}
}
