package com.bradatro.eforp.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载工具
 */
public class DownloadUtil {

	/**
	 * 下载进度回调
	 */
	public interface HttpClientPostCallbackHandler {
		/**
		 * @param percent 0..100
		 */
		void onPostData(int percent);
	}

	/**
	 * Downloads url into file with a GET on the calling thread, reporting the percent done.
	 *
	 * @return the file's path
	 * @throws IOException on a network or write failure, or a reply other than 200
	 */
	public static String downloadFile(String url, File file, HttpClientPostCallbackHandler handler) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = null;
		OutputStream out = null;
		try {
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("下载失败: HTTP " + code);
			}
			long total = conn.getContentLength();
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			handler.onPostData(0);
			byte[] buffer = new byte[8192];
			long done = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				if (total > 0) {
					handler.onPostData((int) (done * 100 / total));
				}
			}
			out.flush();
			if (total <= 0) {
				handler.onPostData(100);
			}
			return file.getPath();
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			conn.disconnect();
		}
	}

	/**
	 * 附件下载: handed to the system's DownloadManager, which shows title and description in its
	 * notification.
	 */
	public static void downloadAppendix(String url, Activity activity, String title, String description) {
		DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(title);
		request.setDescription(description);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		downloadManager.enqueue(request);
	}
}
