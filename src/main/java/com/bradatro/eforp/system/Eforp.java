package com.bradatro.eforp.system;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 应用级状态与操作
 */
public class Eforp {

	/** 服务器版本与本地不同: set at login, read by MainActivity to offer the update. */
	public static boolean isUpdateApp = false;

	/**
	 * 安装 apk: hands the file to the system's package installer.
	 */
	public static void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		EforpApplication.getInstance().startActivity(intent);
	}
}
