/*
 * Hosts a Cordova-capable web view that loads the page given in the "serverUrl" extra. The
 * activity implements `CordovaInterface`, so plugins can start activities for results and run work
 * on its thread pool. Links whose URL contains "__type" go to a download helper instead of loading
 * in the view. The static `backToLogin` can switch the stored API server address and move to the
 * login screen. It uses the static `myActivity` reference, which `onCreate` sets.
 */
package com.bradatro.eforp.views.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.eforp.utils.DownloadUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.ProgressWebView;
import com.bradatro.xunjian.R;

import java.util.concurrent.ExecutorService;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

public class WebRegisterActivity extends Activity implements CordovaInterface {
	/**
	 * Set in onCreate and used by the static backToLogin to start and finish screens; it holds the
	 * most recently created instance.
	 */
	private static Activity myActivity;
	private TextView title_Text_content;
	private ImageView title_Image_life, title_Image_right;
	private CordovaPlugin activityResultCallback;
	private Object activityResultKeepRunning,keepRunning;
	private ProgressWebView progressWebView;
	private String type;

	public CordovaWebView getWebView() {return progressWebView;}
	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webregister);
		myActivity=this;
		// init must run first, because logic uses the web view that init looks up.
		init();
		logic();
		
	}
	@SuppressLint("SetJavaScriptEnabled") 
	private void logic() {
		title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);// 返回
		title_Image_life.setImageResource(R.drawable.iv_back_bg);
		type = getIntent().getStringExtra("type");
		title_Image_life.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// The "type" extra must be present; only "login" and "Welcome" set a target screen
				// for the back button.
				if (type.equals("login")) {
					intent.setClass(myActivity,LoginActivity.class);
				}
				if (type.equals("Welcome")) {
					intent.setClass(myActivity,WelcomeActivity.class);
				}
				intent.putExtra("type", "WebRegisterActivity");
				startActivity(intent);
				myActivity.finish();
			}
		});
		title_Image_right = (ImageView) findViewById(R.id.Title_Image_right);
		title_Image_right.setVisibility(View.GONE);
		title_Text_content = (TextView) findViewById(R.id.Title_Text_content);// 控件标题
		title_Text_content.setVisibility(View.GONE);
		Utils.print("===========");
		String serverUrl = getIntent().getStringExtra("serverUrl");  
		// 启用支持javascript  
		WebSettings webSettings = progressWebView.getSettings();  
		webSettings.setJavaScriptEnabled(true); 
		// 设置可以支持缩放   
		webSettings.setSupportZoom(true);  
		// 设置出现缩放工具   
		webSettings.setBuiltInZoomControls(true);  
		progressWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A URL containing "__type" is passed to the download helper, and returning true
				// stops the web view from loading it; any other URL returns false and loads as
				// usual.
				if(url.indexOf("__type") > -1){
					System.out.println("url===" + url);
					DownloadUtil.downloadAppendix(url, myActivity, "附件", "网络附件");
					return true;
				}
				return false;
			}
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
		
		progressWebView.bindButton(true);//调用后退键
        progressWebView.bindButton(KeyEvent.KEYCODE_BACK, true,true);//返回键
		// Cordova's configuration is initialized before the first page loads.
		Config.init(this);
		progressWebView.loadUrl(serverUrl);
	}
	 
	private void init() {
		progressWebView=(ProgressWebView)findViewById(R.id.webview_cordova);
	}
	/**
	 * Only a non-empty "serverurl" changes the API server, updates the in-memory Config value and
	 * persists it along with setTY(false); either way, the method then opens the login screen and
	 * finishes this one. Malformed JSON throws before navigation, so the page stays open.
	 */
	public static void backToLogin(String json){
		try {
			if(!Utils.isEmpty(json)){
				Utils.print("=接收1=="+json);
				JSONObject jsonObject=new JSONObject(json);
				Utils.print("=接收2=="+jsonObject.toString());
				String serverurl=jsonObject.optString("serverurl");
				if(!Utils.isEmpty(serverurl)){
					com.bradatro.eforp.service.Config.URL_API_SERVER=serverurl;
					PreferenceUtils.setTY(false);
					PreferenceUtils.setServerURL(com.bradatro.eforp.service.Config.URL_API_SERVER);
				}
			}
			Intent intent=new Intent();
			intent.setClass(myActivity, LoginActivity.class);
			intent.putExtra("type", "WebRegisterActivity");
			myActivity.startActivity(intent);
			myActivity.finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
			// The plugin is remembered so onActivityResult can route the result back to it;
			// keepRunning is turned off whenever a plugin is given.
			activityResultCallback = command;
			activityResultKeepRunning = keepRunning;
	
			// If multitasking turned on, then disable it for activities that return results
			if (command != null) {
				keepRunning = false;
			}
	
			// Start activity
			super.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		this.activityResultCallback = plugin;
	}
	@Override
	public Activity getActivity() {
		return this;
	}
	/**
	 * A cached pool handed to plugins through getThreadPool.
	 */
	private final ExecutorService threadPool = java.util.concurrent.Executors.newCachedThreadPool();
	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}
	/**
	 * Called when an activity you launched exits, giving you the requestCode you started it with,
	 * the resultCode it returned, and any additional data from it.
	 *
	 * @param requestCode		The request code originally supplied to startActivityForResult(),
	 *							allowing you to identify who this result came from.
	 * @param resultCode		The integer result code returned by the child activity through its setResult().
	 * @param intent			An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The result goes to the waiting plugin before the normal Activity handling.
		CordovaPlugin callback = activityResultCallback;
		if (callback != null) {
			callback.onActivityResult(requestCode, resultCode, intent);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public Object onMessage(String id, Object data) {
		// Only the "exit" message has an effect, which is to close the activity; every call
		// returns null.
		if ("exit".equals(id)) {
			super.finish();
		}
		return null;
	}
	// 按键监听(后退事件)
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back closes this screen directly, and the key event is still passed to the
			// superclass.
			if ((keyCode == KeyEvent.KEYCODE_BACK)) {
				myActivity.finish();
			}
			return super.onKeyDown(keyCode, event);

		}
}
