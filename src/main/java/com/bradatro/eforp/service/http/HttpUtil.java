/*
 * Wraps Volley for the app's network traffic: a lazily built, shared request queue backed by a
 * pooled HTTP client, an image loader with an in-memory bitmap cache, and helpers that send string
 * or multipart requests. Results reach callers either through a ResponseListener callback or as
 * messages to a Handler whose what value is one of the TAG constants. Session state is a cookie:
 * get() reads and writes it in the "eforp_prefs" preferences, while requestHttp, getRequest and
 * upload use PreferenceUtils. Call init (or getRequestQueue and getImageLoader) before the image
 * and request helpers that use the static fields directly.
 */
package com.bradatro.eforp.service.http;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Handler;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.MultiPartStack;
import com.android.volley.toolbox.MultiPartStringRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.activity.BaseActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 网络访问
 * 
 * 
 */
public class HttpUtil {

	/** 服务器地址 */
	public static String HOST = "";

	/** 网络访问错误返回标记 */
	private static int TAG_NETFAIL = 0;

	/** 网络访问成功返回标记 */
	private static int TAG_NETSUCCESS = 1;
	/**
	 * Handler message codes: 0 network failure, 1 success with the response body as obj, 2 no
	 * stored cookie, 3 exception or invalid request.
	 */
	private static int TAG_NOCOOKIE = 2;
	private static int TAG_EXCEPTION = 3;

	/**
	 * Created together with requestQueue and shared by all its requests through a thread-safe
	 * connection manager, since Volley runs several network threads.
	 */
	private static HttpClient httpClient;

	/**
	 * Shared queue for string and image requests; the helpers add to it directly, so it must exist
	 * before they run.
	 */
	public static RequestQueue requestQueue;
	/** 文件上传的队列 (multipart), made once like requestQueue */
	private static RequestQueue uploadQueue;
	private static ImageLoader mImageLoader;

	/**
	 * 获得队列,以单例模式获得
	 * 
	 * @param context
	 * @return
	 */
	public static RequestQueue getRequestQueue(Context context) {
		// Built only on the first call; later calls return the same queue regardless of the
		// context passed.
		if (requestQueue == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpProtocolParams.setUseExpectContinue(params, true);
			// Pool of up to 100 connections, HTTP/1.1, UTF-8 bodies, and 3-second connect and read
			// timeouts at the client level.
			ConnManagerParams.setMaxTotalConnections(params, 100);
			HttpConnectionParams.setConnectionTimeout(params, 3000);
			HttpConnectionParams.setSoTimeout(params, 3000);
			SchemeRegistry schReg = new SchemeRegistry();
			// Registers plain HTTP on port 80 and HTTPS on port 443 so both URL schemes can be
			// served by the same client.
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			httpClient = new DefaultHttpClient(conMgr, params);
			requestQueue = Volley.newRequestQueue(context, new HttpClientStack(
					httpClient));
		}
		return requestQueue;
	}

	public static ImageLoader getImageLoader(Context context) {
		if (mImageLoader == null) {
			int memClass = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE))
					.getMemoryClass();
			// getMemoryClass is in megabytes; for example 64 gives 67,108,864 bytes, and one
			// eighth, 8,388,608, becomes the bitmap cache size.
			int maxMemory = 1024 * 1024 * memClass;
			int maxSize = maxMemory / 8;
			// Uses the shared request queue, so it also creates that queue when it doesn't exist
			// yet.
			mImageLoader = new ImageLoader(getRequestQueue(context),
					new BitmapLruCache(maxSize));
		}
		return mImageLoader;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// Idempotent: each part is created only if still null, so calling it repeatedly is
		// harmless.
		if (requestQueue == null) {
			requestQueue = getRequestQueue(context);
		}
		if (mImageLoader == null) {
			mImageLoader = getImageLoader(context);
		}
	}

	/**
	 * 依据名字来获取cookie
	 * 
	 * @param cs
	 * @param cookieName
	 * @return
	 */
	public static Cookie getCookie(CookieStore cs, String cookieName) {
		// Returns the first cookie whose name matches exactly, or null when none does.
		Cookie ret = null;
		List<Cookie> l = cs.getCookies();
		for (Cookie c : l) {
			if (c.getName().equals(cookieName)) {
				ret = c;
				break;
			}
		}
		return ret;
	}

	/**
	 * 从缓存或者网络取图片
	 * 
	 * @param imageView
	 * @param url
	 * @param default_res_id
	 *            预设置图片
	 * @param error_res_id
	 *            错误显示图片
	 * @param loadImageResule
	 */
	public static void cacheImageRequest(final ImageView imageView, String url,
			int default_res_id, int error_res_id,
			LoadImageResule loadImageResule) {
		ImageListener listener = getImageListener(imageView, default_res_id,
				error_res_id, loadImageResule);
		// Relies on mImageLoader having been created by init or getImageLoader beforehand.
		mImageLoader.get(url, listener);
	}

	/**
	 * 从缓存或者网络取图片
	 * 
	 * @param imageView
	 * @param url
	 * @param default_res_id
	 * @param error_res_id
	 */
	public static void cacheImageRequest(ImageView imageView, String url,
			int default_res_id, int error_res_id) {
		// Uses Volley's stock listener, which only swaps the view's image and reports nothing back
		// to the caller.
		ImageListener listener = ImageLoader.getImageListener(imageView,
				default_res_id, error_res_id);
		mImageLoader.get(url, listener);
	}

	public static ImageListener getImageListener(final ImageView view,
			final int defaultImageResId, final int errorImageResId,
			final LoadImageResule loadImageResule) {
		// Volley's ImageLoader first answers a cache miss immediately with a null bitmap, so
		// loadResult can be called with null and then again with the downloaded bitmap;
		// loadImageResule must not be null.
		return new ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A resource id of 0 means no error image; the view keeps its current picture.
				if (errorImageResId != 0) {
					if (view != null) {
						view.setImageResource(errorImageResId);
					}
				}
				loadImageResule.loadResult(null);
			}

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				// A null bitmap here is the immediate cache-miss answer, so the default image is
				// shown while the download continues.
				if (response.getBitmap() != null) {
					if (view != null) {
						view.setImageBitmap(response.getBitmap());
					}
					loadImageResule.loadResult(response.getBitmap());
				} else if (defaultImageResId != 0) {
					if (view != null) {
						view.setImageResource(defaultImageResId);
					}
					loadImageResule.loadResult(null);
				} else {
					loadImageResule.loadResult(null);
				}

			}

		};
	}

	/**
	 * 获取图片,默认图片和加载失败的图片要自己处理
	 * 
	 * @param imageView
	 * @param default_image
	 * @param url
	 */
	public static void imageRequest(final ImageView imageView,
			final int default_image, final String url) {
		// An empty URL sends nothing and leaves the view unchanged.
		if (!Utils.isEmpty(url)) {
			// Max width and height of 0 keep the image at full size; RGB_565 uses two bytes per
			// pixel instead of four.
			ImageRequest imageRequest = new ImageRequest(url,
					new Response.Listener<Bitmap>() {

						@Override
						public void onResponse(Bitmap response) {
							imageView.setImageBitmap(response);
						}
					}, 0, 0, Config.RGB_565, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							imageView.setImageResource(default_image);
						}
					});
			requestQueue.add(imageRequest);
		}
	}

	/**
	 * 获取图片,默认图片和加载失败的图片要自己处理
	 * 
	 * @param imageView
	 * @param default_image
	 * @param url
	 * @param loadImageResule
	 */
	public static void imageRequest(final ImageView imageView,
			final int default_image, final String url,
			final LoadImageResule loadImageResule) {
		// The callback runs once: null for an empty URL or a failed download, otherwise the
		// decoded bitmap.
		if (Utils.isEmpty(url)) {
			loadImageResule.loadResult(null);
		} else {
			ImageRequest imageRequest = new ImageRequest(url,
					new Response.Listener<Bitmap>() {

						@Override
						public void onResponse(Bitmap response) {
							if (imageView != null) {
								imageView.setImageBitmap(response);
							}
							loadImageResule.loadResult(response);
						}
					}, 0, 0, Config.RGB_565, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (imageView != null) {
								imageView.setImageResource(default_image);
							}
							loadImageResule.loadResult(null);
						}
					});
			requestQueue.add(imageRequest);
		}
	}

	/**
	 * 加载图片返回结果 默认图片，错误显示图片由上层决定
	 * 
	 * 
	 */
	public interface LoadImageResule {
		/**
		 * 加载完成的bitmap,默认图片，错误显示图片由上层决定
		 * 
		 * @param bt
		 */
		void loadResult(Bitmap bt);
	}

	/**
	 * 判断参数名称是否存在
	 * 
	 * @param context
	 * @param name
	 * @return
	 */
	public static boolean isExist(Context context, String name) {
		// Same preferences file that setCookie and getCookie(Context) use, so this checks whether
		// a cookie was ever saved there.
		SharedPreferences preferences = context.getSharedPreferences(
				"eforp_prefs", Context.MODE_PRIVATE);
		System.out.println("get_cookie"+(preferences.contains(name)));
		return preferences.contains(name);
	}

	/**
	 * 存储cookie
	 * 
	 * @param cActivity
	 * @param cookie
	 */
	public static void setCookie(Context cActivity, String cookie) {
		SharedPreferences preferences = cActivity.getSharedPreferences(
				"eforp_prefs", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("cookie", cookie);
		// commit writes synchronously, so the cookie is on disk before the next request reads it.
		editor.commit();
	}

	/**
	 * 获取cookie
	 * 
	 * @param context
	 * @return
	 */
	public static String getCookie(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"eforp_prefs", Context.MODE_PRIVATE);
		// Returns an empty string when no cookie has been stored.
		return preferences.getString("cookie", "");
	}

	/**
	 * Last Set-Cookie value seen by get(); kept in memory alongside the copy saved in preferences.
	 */
	public static String cookies;

	/**
	 * 设置响应回调
	 * 
	 * 
	 */
	public interface ResponseListener {
		/**
		 * 成功响应回调
		 * 
		 * @param response
		 *            响应信息
		 */
		void responseListener(String response);
	}

	/**
	 * 发送POST请求，结果通过回调返回，失败时返回空字符串
	 * 
	 * @param context
	 * @param url
	 * @param responseListener
	 * @param falg是否显示对话框
	 */
	public static void get(final Activity context, final String url,
			final ResponseListener responseListener, boolean falg) {
		// On both failure paths the listener receives "", so a caller can't tell an empty response
		// body from a failed request.
		try {
			if (falg) {
				BaseActivity.showProgressDialog(context, "请稍等...");
			}
			if (requestQueue == null) {
				requestQueue = getRequestQueue(context);
			}
			StringRequest request = new StringRequest(Method.POST, url,
					new Listener<String>() {

						@Override
						public void onResponse(String response) {
							// Exceptions thrown by the caller's handler are printed and swallowed
							// so they don't reach Volley's delivery thread.
							try {
								responseListener.responseListener(response);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							responseListener
									.responseListener("");
						}
					}) {
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					Map<String, String> headers;
					// Sends the saved cookie when the key exists; otherwise Volley's default
					// (empty) header map is used.
					if (isExist(context, "cookie")) {
						headers = new HashMap<String, String>();
						headers.put("Cookie", getCookie(context));
					} else {
						headers = super.getHeaders();
					}
					return headers;
				};

				@Override
				protected Response<String> parseNetworkResponse(
						NetworkResponse response) {
					// Saves the first header whose name contains Set-Cookie, both to preferences
					// and to the static cookies field, before the body is parsed.
					Iterator<String> iter = response.headers.keySet().iterator();
					while (iter.hasNext()) {
						String key = iter.next();
						if (key.contains("Set-Cookie")) {
							setCookie(context, response.headers.get(key));
							cookies = response.headers.get(key);
							break;
						}
					}
					return super.parseNetworkResponse(response);
				}
			};
			// 30-second timeout, zero retries and a backoff multiplier of 1.0, so a timed-out POST
			// is never resent.
			request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
					0, 1.0f));
			requestQueue.add(request);
		} catch (Exception e) {
			// Reached only if building or queueing the request throws; the listener is then told
			// synchronously with "".
			Utils.print("访问网络错误代码:" + e);
			responseListener.responseListener("");
		}
	}

	/**
	 * 请求网络
	 * 
	 * @param context
	 * @param url
	 * @param paramMap
	 * @param files
	 * @param method
	 * @param handler
	 * @param isLogin
	 */
	public static void requestHttp(final Activity context,
			String url,
			final HashMap<String, String> paramMap,
			ArrayList<HashMap<String, File>> files, int method, final Handler handler,
			boolean isLogin) {

		try {
			// Appends URL-encoded pairs; for example {a="1", b="x y"} yields "&a=1&b=x+y", and a
			// URL without '?' gets "?a=1&b=x+y" instead.
			if (method == Method.GET && paramMap != null && paramMap.size() > 0) {// get
				String temp = "";
				Iterator<String> iter = paramMap.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					temp += "&" + key + "=" + URLEncoder.encode(paramMap.get(key), "UTF-8");
				}
				// When the URL already has a query string, the leading '&' is kept so the pairs
				// extend it.
				if (url.indexOf("?") == -1) {
					temp = temp.replaceFirst("&", "?");
				}
				url += temp;
			}
			// Requests with files go through the multipart path; a GET with files is rejected as
			// TAG_EXCEPTION.
			if (files != null && files.size() > 0) {
				if (method == Method.GET) {
					handler.obtainMessage(TAG_EXCEPTION).sendToTarget();
				} else {// post 请求
					// Uploads need a stored, non-empty cookie unless this is the login call
					// itself; otherwise TAG_NOCOOKIE is sent.
					if (!isLogin && PreferenceUtils.isExist("cookie")
							&& PreferenceUtils.getCookie().length() > 0) {
						upload(context, url, files, paramMap, handler);
					} else if (isLogin) {
						upload(context, url, files, paramMap, handler);
					} else {
						handler.obtainMessage(TAG_NOCOOKIE, "no cookie")
								.sendToTarget();
					}
				}
			} else {
				// && binds tighter than ||, so this reads: login, or a stored non-empty cookie.
				if (isLogin || PreferenceUtils.isExist("cookie")
						&& PreferenceUtils.getCookie().length() > 0) {
					getRequest(handler, method, url, isLogin, paramMap);
				} else {// 没有cookie
					handler.obtainMessage(TAG_NOCOOKIE, "no cookie")
							.sendToTarget();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while building, such as a failed URL encoding, is reported as
			// TAG_EXCEPTION without text.
			handler.obtainMessage(TAG_EXCEPTION).sendToTarget();
		}
	}

	/**
	 * 按指定方法发送请求
	 * 
	 * @param handler
	 * @param method
	 * @param url
	 * @param isLogin
	 * @param paramMap
	 */
	private static void getRequest(final Handler handler, int method,
			String url, final boolean isLogin,
			final HashMap<String, String> paramMap) {
		try {
			StringRequest stringRequest = new StringRequest(method, url,
					new Listener<String>() {

						@Override
						public void onResponse(String response) {
							handler.obtainMessage(TAG_NETSUCCESS,
									response)
									.sendToTarget();
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							handler.obtainMessage(TAG_NETFAIL,
									"网络错误").sendToTarget();
						}
					}) {// 获取到网络返回信息

				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					Map<String, String> headers;
					// The login request sends no cookie; every other request sends the stored one
					// when the key exists.
					if (!isLogin && PreferenceUtils.isExist("cookie")) {
						headers = new HashMap<String, String>();
						headers.put("Cookie", PreferenceUtils.getCookie());
					} else {
						headers = super.getHeaders();
					}
					return headers;
				}

				@Override
				public Map<String, String> getParams() throws AuthFailureError {
					// Volley encodes these as a form body for methods that carry one; GET
					// parameters were already added to the URL.
					return paramMap;
				}

				@Override
				protected Response<String> parseNetworkResponse(
						NetworkResponse response) {
					// Only the login response updates the stored cookie, keeping the first
					// Set-Cookie header found.
					if (isLogin) {
						Iterator<String> iter = response.headers.keySet()
								.iterator();
						while (iter.hasNext()) {
							String key = iter.next();
							if (key.contains("Set-Cookie")) {
								PreferenceUtils.setCookie(response.headers
										.get(key));
								break;
							}
						}
					}

					return super.parseNetworkResponse(response);
				}
			};// 发送请求
			// Same policy as get(): 30 seconds, no retries.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
					0, 1.0f));
			requestQueue.add(stringRequest);
		} catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(TAG_EXCEPTION,
					"网络错误请求失败，请稍后尝试").sendToTarget();
		}
	}

	/**
	 * 文件上传
	 * 
	 * @param con
	 * @param url
	 * @param listFileMap
	 * @param params
	 * @param handler
	 */
	private static void upload(final Context con, String url,
			final ArrayList<HashMap<String, File>> listFileMap,
			final HashMap<String, String> params, final Handler handler) {
		MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(
				Method.POST, url, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						handler.obtainMessage(TAG_NETSUCCESS,
								response).sendToTarget();
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handler.obtainMessage(TAG_NETFAIL, "error")
								.sendToTarget();
						error.printStackTrace();
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers;
				// Unlike getRequest, this attaches the stored cookie even when the upload is the
				// login call.
				if (PreferenceUtils.isExist("cookie")) {
					headers = new HashMap<String, String>();
					headers.put("Cookie", PreferenceUtils.getCookie());
				} else {
					headers = super.getHeaders();
				}
				return headers;
			};

			@Override
			public Map<String, String> getStringUploads() {
				// Plain form fields sent alongside the files in the multipart body.
				return params;
			}

			@Override
			public ArrayList<HashMap<String, File>> getFileUploadList() {
				return listFileMap;
			}

		};
		multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
				0, 1.0f));
		// Multipart bodies go through MultiPartStack, so uploads have their own RequestQueue
		// instead of the shared requestQueue.
		if (uploadQueue == null) {
			// Created once from the first context passed and reused for later uploads.
			uploadQueue = Volley.newRequestQueue(con, new MultiPartStack());
		}
		uploadQueue.add(multiPartRequest);

	}

	/**
	 * 从两个字符串中间截取
	 * 
	 * @param src
	 * @param fromString
	 * @param toString
	 * @return
	 */
	public static String substring(String src, String fromString,
			String toString) {
		// Example: src "a[b]c", fromString "[", toString "]" gives fromPos 2 and toPos 3,
		// returning "b".
		int fromPos = 0;
		int toPos = 0;
		if (fromString != null && fromString.length() > 0) {
			fromPos = src.indexOf(fromString);
			// If fromString is not found, extraction starts at position 0 rather than returning
			// empty.
			fromPos = fromPos < 0 ? 0 : fromPos + fromString.length();
		}
		toPos = src.indexOf(toString, fromPos);
		// A missing end marker, searched only after fromPos, makes the result run to the end of
		// src.
		toPos = toPos < 0 ? src.length() : toPos;
		return src.substring(fromPos, toPos);
	}

}
