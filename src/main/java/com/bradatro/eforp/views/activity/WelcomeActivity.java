/*
 * Runs the welcome screen: on creation it reads the saved user and either logs in automatically,
 * sends the user to the login screen, or stays to offer login, registration and a demo choice.
 * Login builds one JSON payload, URL-encodes it into the query string of a GET request and handles
 * the reply in a callback. That callback stores the user, then opens either the password-change
 * screen or the main screen. The demo choices in a dialog point Config.URL_API_SERVER at a demo
 * server and set the TY preference before calling the same login, and a failed reply restores the
 * server URL when that flag is set. The isPsd field carries the remember-password choice from
 * logic into the stored user.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.models.User;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.system.Eforp;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.AES;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.xunjian.R;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {

	/** 本类所在的上下文的引用 */
	private Activity myActivity;
	/** 用户选择是否记得密码的类型的一个boolean值 */
	private boolean isPsd;
	/** 注册的Button对象的引用 */
	private Button welecome_Button_Zhuce;
	/** 体验的Button对象的引用 */
	private Button welecome_Button_TiYan;
	/** 登录按钮的引用 */
	private TextView welecome_Text_Login;
	/** 自定义对话框的引用 */
	private Dialog dialog;

	public WelcomeActivity() {
		// Starts false, so a demo login stores the user with remember-password off unless logic
		// has already read a saved user's choice.
		isPsd = false;
	}

	/**
	 * 本类的界面加载
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myActivity = this;
		// The layout must be set before init looks up its views, otherwise findViewById returns
		// null.
		setContentView(R.layout.activity_welcome);
		init();
		logic();
	}

	/**
	 * 本类的主要逻辑的实现
	 */
	private void logic() {
		try {
			User user = PreferenceUtils.getUser();
			String type = getIntent().getStringExtra("type");
			// Only a saved non-empty user name triggers anything; with none, the welcome screen
			// stays for its buttons.
			if (!Utils.isEmpty(user.getUserName())) {
				isPsd = user.isRemeberPassword();
				if (isPsd) {
					login(user.getUserName(), user.getPassword());
				} else {
					// Any non-null type extra keeps the welcome screen open; without one, a saved
					// user who did not choose remember-password goes straight to LoginActivity.
					if (type == null) {
						Intent intent = new Intent(myActivity,
								LoginActivity.class);
						startActivity(intent);
						myActivity.finish();
					}
				}
			}
		} catch (Exception e) {
			// Any exception here is only printed and leaves the welcome screen showing.
			e.printStackTrace();
		}
	}

	/**
	 * 本类的控件的初始化
	 */
	private void init() {
		welecome_Text_Login = (TextView) findViewById(R.id.Welecome_Text_Login);
		welecome_Button_Zhuce = (Button) findViewById(R.id.Welecome_Button_Zhuce);
		welecome_Button_TiYan = (Button) findViewById(R.id.Welecome_Button_TiYan);
		welecome_Button_TiYan.setOnClickListener(onClickListener);
		welecome_Button_Zhuce.setOnClickListener(onClickListener);
		welecome_Text_Login.setOnClickListener(onClickListener);
	}

	/**
	 * 登录方法
	 * 
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 */
	private void login(final String userName, final String password) {
		// Without network only a toast is shown and no request is made, so there is no progress
		// dialog to hide.
		if (!Utils.haveInternet(myActivity)) {
			BaseActivity.showToastMessage(myActivity,
					getString(R.string.networ_anomalies));
		} else {
			BaseActivity.showProgressDialog(myActivity, "登录中，请稍候...");
			// The whole request travels as one JSON object in the p query parameter.
			String loginURL = Config.URL_API_SERVER + Config.URL_LOGIN + "?p=";
			JSONObject jsonObject = new JSONObject();
			try {
				TelephonyManager TelephonyMgr = (TelephonyManager) EforpApplication
						.getInstance().getSystemService(
								EforpApplication.getInstance().TELEPHONY_SERVICE);
				String szImei = TelephonyMgr.getDeviceId();
				jsonObject.putOpt("account", userName);
				jsonObject.putOpt("IMEI", szImei);
				jsonObject.putOpt("pwd", password);
				// The password is sent both as given (pwd) and through AES.Encrypt (spwd).
				jsonObject.putOpt("spwd", AES.Encrypt(password));
				jsonObject.putOpt("ver",
						String.valueOf(Utils.getVersionCode(myActivity)));
				jsonObject.putOpt("sys", "android");
				String jsonParam = jsonObject.toString();
				Utils.print("login url: " + loginURL);
				// UTF-8 encoding keeps braces, quotes and non-ASCII names valid inside the query
				// string.
				String httpGetURL = loginURL
						+ URLEncoder.encode(jsonParam, "UTF-8");
				HttpUtil.get(myActivity, httpGetURL,
						new HttpUtil.ResponseListener() {
							@Override
							public void responseListener(String result) {
								Utils.print("result==" + result);
								// The progress dialog opened before the request is hidden first on
								// every reply path.
								BaseActivity.hideProgressDialog();
								if (result.isEmpty()) {
									BaseActivity
											.showToastMessage(
													myActivity,
													getString(R.string.networ_anomalies));
								} else {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										int ret = jsonObject.optInt("ret");
										// A ret of 1 means success; optInt yields 0 when ret is
										// missing, which falls to the failure branch.
										if (ret == 1) {
											String neededitpwd = jsonObject
													.optString("neededitpwd");
											String token = jsonObject
													.optString("token");
											String editpwdnote = jsonObject
													.optString("editpwdnote");
											User user = new User();
											user.setUserName(userName);
											user.setPassword(password);
											user.setToken(token);
											System.out.println("============"
													+ isPsd);
											// Storing isPsd with the user lets the next launch's
											// logic decide whether to log in automatically.
											user.setRemeberPassword(isPsd);
											PreferenceUtils.setUser(user);
											String serverVersion = jsonObject
													.optString("appversion");
											// The server's app version is saved only when
											// Eforp.isUpdateApp is set; the download URL is saved
											// either way.
											if (Eforp.isUpdateApp) {
												PreferenceUtils
														.setVersion(serverVersion);
											}
											PreferenceUtils
													.setAppDownloadURL(jsonObject
															.optString("appurl"));
											// Only the exact string true opens UpdataPassActivity
											// with the token and note, and this activity is not
											// finished on that path.
											if (neededitpwd.equals("true")) {
												Intent intent = new Intent(
														myActivity,
														UpdataPassActivity.class);
												intent.putExtra("token", token);
												intent.putExtra("editpwdnote",
														editpwdnote);
												startActivity(intent);
											} else {
												BaseActivity.showToastMessage(myActivity,
														"登录成功");
												// The User field is JSON text parsed again; if it is
												// missing, new JSONObject("") throws and the catch
												// below shows its toast after the success toast.
												JSONObject uJsonObj = new JSONObject(
														jsonObject
																.optString("User"));
												BaseActivity.name = uJsonObj
														.optString("Name");
												String indexUrl = jsonObject
														.optString("indexurl");
												String menusver = jsonObject
														.optString("menusver");
												Intent intent = new Intent(
														myActivity,
														MainActivity.class);
												intent.putExtra("indexurl",
														indexUrl);
												intent.putExtra("menusver",
														menusver);
												startActivity(intent);
												finish();
											}
										} else {
											// Clearing the TY flag and restoring the saved server
											// URL means the next login goes to the regular server
											// rather than the demo one.
											if (PreferenceUtils.getTY()) {
												PreferenceUtils.setTY(false);
												Config.URL_API_SERVER = PreferenceUtils
														.getServerURL();
											}
											BaseActivity.showToastMessage(myActivity,
													jsonObject
															.optString("msg"));
										}
									} catch (JSONException e) {
										if (PreferenceUtils.getTY()) {
											PreferenceUtils.setTY(false);
											Config.URL_API_SERVER = PreferenceUtils
													.getServerURL();
										}
										BaseActivity.showToastMessage(myActivity,
												"服务器返回数据错误");
									}

								}
							}
						}, true);
			} catch (Exception e) {
				// Failures while building or sending the request, such as encoding or encryption
				// errors, show a connection toast and close the progress dialog.
				Utils.print("错误＝＝" + e);
				Toast.makeText(myActivity, "无法连接服务器，请检查网络",
						Toast.LENGTH_SHORT).show();
				BaseActivity.hideProgressDialog();
			}
		}
	}

	/**
	 * 本类的监听触发器
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// One listener serves both the welcome controls and the dialog's choices, told apart
			// by view id.
			switch (arg0.getId()) {

			// 登录
			case R.id.Welecome_Text_Login:
				login(myActivity);
				break;

			// 注册
			case R.id.Welecome_Button_Zhuce:
				Intent intent = new Intent(myActivity, WebRegisterActivity.class);
				intent.putExtra("type", "Welcome");
				intent.putExtra("serverUrl","http://www.vendor.example/Prepage/AppPrePage/RegisterOne?appId=2");
				startActivity(intent);
				// Registration also finishes this activity, passing type Welcome and a fixed
				// register page address.
				myActivity.finish();
				break;

			// 体验
			case R.id.Welecome_Button_TiYan:
				experience(myActivity);
				break;
				
			case R.id.zjlty:
				// Each demo choice swaps the API base URL, sets the TY flag, logs in with its
				// fixed account and closes the dialog; dialog is non-null here because these ids
				// exist only in the view built by experience.
				Config.URL_API_SERVER = "http://demo.vendor.example/xundian";
				PreferenceUtils.setTY(true);
				login("demo_user1", "1");
				dialog.dismiss();
				break;
				
			case R.id.xsryty:
				Config.URL_API_SERVER = "http://demo.vendor.example/xundian";
				PreferenceUtils.setTY(true);
				login("demo_user2", "1");
				dialog.dismiss();
				break;
				
			case R.id.nqryty:
				Config.URL_API_SERVER = "http://demo.vendor.example/xundian";
				PreferenceUtils.setTY(true);
				login("demo_user3", "1");
				dialog.dismiss();
				break;
				
			case R.id.qx:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 登录的跳转方法
	 * 
	 * @param myActivity
	 *            本类所在的上下文
	 */
	private void login(Activity myActivity) {
		// The parameter shadows the field but holds the same activity when called from the
		// listener.
		Intent intent = new Intent(myActivity, LoginActivity.class);
		startActivity(intent);
		myActivity.finish();
	}

	/**
	 * 体验的跳转方法
	 * 
	 * @param myActivity
	 *            本类所在的上下文
	 */
	private void experience(Activity myActivity) {
		// The dialog is created once and reused, but a fresh view is inflated and wired on each
		// tap, replacing the previous content.
		if (dialog == null) {
			dialog = new Dialog(myActivity, R.style.add_dialog);
		}
		View view = getLayoutInflater().inflate(R.layout.chose_user_layout,
				null);
		view.findViewById(R.id.zjlty).setOnClickListener(onClickListener);
		view.findViewById(R.id.xsryty).setOnClickListener(onClickListener);
		view.findViewById(R.id.nqryty).setOnClickListener(onClickListener);
		view.findViewById(R.id.qx).setOnClickListener(onClickListener);
		view.setPadding(10, 0, 10, 0);
		dialog.setContentView(view);
		// The isShowing check avoids calling show again on a dialog that is already open.
		if (!dialog.isShowing()) {
			dialog.show();
		}

	}
}
