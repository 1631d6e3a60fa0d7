package com.bradatro.eforp.service;

import android.os.Environment;

import com.bradatro.eforp.utils.PreferenceUtils;

/**
 * 服务器地址与接口路径
 */
public class Config {

	/** 服务器地址: the saved server setting; the paths below are appended to it. */
	public static String URL_API_SERVER = PreferenceUtils.getServerURL();

	/** 登录 */
	public static final String URL_LOGIN = "/MobileApi/Login";

	/** 服务器地址验证(登录背景) */
	public static final String URL_GET_LOGIN_BG = "/MobileApi/LoginBg";

	/** 业务接口: ?p={token,function}&b={...} */
	public static final String URL_GET_RELEASE = "/MobileApi/Release";

	/** 底部菜单未读条数 */
	public static final String URL_GET_MESSAGE_INFO = "/MobileApi/MessageInfo";

	/** 本地版本, compared with the server's appversion at login. */
	public static final String APP_VERSION = "1.0";

	/** 下载临时目录 */
	public static final String PATH_TEMP = Environment.getExternalStorageDirectory().getPath() + "/eforp/temp/";
}
