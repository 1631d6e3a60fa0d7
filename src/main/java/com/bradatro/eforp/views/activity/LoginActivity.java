/*
 * Runs the login screen: it restores the stored user, logs in over HTTP, and lets the user set or
 * scan the server address. onCreate builds the views, then checkLogout either only fills the form
 * or, through checkRemeberPassword, logs in at once when the remember flag is stored. login sends
 * a JSON query to Config.URL_API_SERVER and, on ret == 1, saves the user and token, records update
 * info and opens either the password-change screen or the main screen. The server base address is
 * static state in Config shared with the rest of the app. Scanned addresses and the demo buttons
 * rewrite that address, and failed demo logins restore it from preferences.
 */
package com.bradatro.eforp.views.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.models.User;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.service.http.HttpUtil.ResponseListener;
import com.bradatro.eforp.system.Eforp;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.AES;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.custom.ServerURLDialog;
import com.bradatro.eforp.views.custom.ServerURLDialog.ILoginbg;
import com.bradatro.xunjian.R;
import com.zl.android.utils.LogUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ILoginbg so the server check in getLoginbg can be reached through that interface, and
 * OnClickListener so the password-recovery button and the choose-user dialog buttons share one
 * switch in onClick.
 */
public class LoginActivity extends Activity implements ILoginbg,OnClickListener {
	/** The username edit text. */
	private EditText usernameEditText;
	/** The password edit text. */
	private EditText passwordEditText;
	/** The rememeber check box. */
	private CheckBox rememberCheckBox;
	/** The login button. */
	private Button loginButton;
	/** The scan button. */
	private Button scanButton;
	
	
	private Button btn_psd;
	/** The log_ delete button. */
	private ImageView log_Del;
	
	/**
	 * Holds this activity, set first in onCreate, so the anonymous listeners below can use it as a
	 * Context and finish it.
	 */
	private Activity myActivity;
	
	/** The screen width. */
	int screenWidth = 0;
	/** The screen height. */
	int screenHeight = 0;
	private TextView log_Name_title,log_Psd_title;
	
	private ImageView title_Image_life;//标题左侧图片
	private ImageView title_Image_right;//标题右侧图片
	private TextView title_Text_content;//标题中间文字内容
	/**
	 * Created lazily by choseUser and reused; the demo and cancel branches of onClick dismiss it,
	 * so they rely on choseUser having run first.
	 */
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myActivity = this;
		setContentView(R.layout.activity_login);
		// initComponent must run before checkLogout, because checkLogout writes into the username
		// field, password field and checkbox that initComponent looks up.
		initComponent();
		checkLogout();
	}

	private void initComponent() {
		title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);
		title_Image_life.setImageResource(R.drawable.iv_back_bg);
		title_Image_life.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(myActivity, WelcomeActivity.class);
				intent.putExtra("type", "login");
				startActivity(intent);
				myActivity.finish();
			}
		});	
		title_Image_right = (ImageView) findViewById(R.id.Title_Image_right);
		title_Image_right.setVisibility(View.GONE);
		title_Text_content= (TextView) findViewById(R.id.Title_Text_content);
		title_Text_content.setText("登录巡店助手");
		rememberCheckBox = (CheckBox) findViewById(R.id.cb_remember_password);
		
		// Writes the remember flag only when a user with both a name and a password is stored and
		// the flag actually changes. Toggling before any successful login therefore stores
		// nothing. The setChecked calls in checkLogout also fire this listener, but the new value
		// equals the stored flag, so nothing is written.
		rememberCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				User user = PreferenceUtils.getUser();
				if (isChecked) {
					if (!Utils.isEmpty(user.getUserName()) && !Utils.isEmpty(user.getPassword()) && !user.isRemeberPassword()) {
						user.setRemeberPassword(isChecked);
						PreferenceUtils.setUser(user);
					}
				} else {
					if (!Utils.isEmpty(user.getUserName()) && !Utils.isEmpty(user.getPassword()) && user.isRemeberPassword()) {
						user.setRemeberPassword(isChecked);
						PreferenceUtils.setUser(user);
					}
				}
			}
		});
		log_Del = (ImageView) findViewById(R.id.Log_Del);
		// The handler reads usernameEditText, which is assigned a few lines later; this works
		// because a click can only arrive after initComponent has finished.
		log_Del.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				usernameEditText.setText("");
			}
		});
		usernameEditText = (EditText) findViewById(R.id.et_username);
		passwordEditText = (EditText) findViewById(R.id.et_password);
		
		// Shows the clear icon while the username has at least one character and hides it when the
		// field becomes empty.
		usernameEditText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            	String content = usernameEditText.getText().toString();
            	if (content.length()>0) {
            		log_Del.setVisibility(View.VISIBLE);
				}else {
					log_Del.setVisibility(View.GONE);
				}
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
		log_Name_title=(TextView)findViewById(R.id.Log_Name_title);
		// Floating label: on focus it is shown in the highlight colour. On losing focus it is
		// hidden if the field is empty, otherwise it stays visible in grey.
		usernameEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Resources resource = getBaseContext().getResources();
				if (hasFocus) {
					log_Name_title.setVisibility(View.VISIBLE);
					
					ColorStateList csl=resource.getColorStateList(R.color.log_edit_bg);
					log_Name_title.setTextColor(csl);
				}else {
					if (usernameEditText.getText().toString().length()==0) {
						log_Name_title.setVisibility(View.GONE);
					}else {
						ColorStateList csl=resource.getColorStateList(R.color.name_hui);
						log_Name_title.setTextColor(csl);
					}
				}
			}
		});
		log_Psd_title=(TextView)findViewById(R.id.Log_Psd_title);
		passwordEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Resources resource = getBaseContext().getResources();
				if (hasFocus) {
					ColorStateList csl=resource.getColorStateList(R.color.log_edit_bg);
					log_Psd_title.setVisibility(View.VISIBLE);
					log_Psd_title.setTextColor(csl);

				}else {
					if (passwordEditText.getText().toString().length()==0) {
						log_Psd_title.setVisibility(View.GONE);
					}else {
						ColorStateList csl=resource.getColorStateList(R.color.name_hui);
						//通过Resource获得ColorStateList  
						log_Psd_title.setTextColor(csl);
					}
				}
			}
		});
		loginButton = (Button) findViewById(R.id.btn_login);
		loginButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BaseActivity.ycrjp(myActivity, v);
				// With no stored server address, the login is replaced by a prompt and the server
				// address dialog. Only the password is checked for emptiness here; an empty
				// username is sent as is.
				if (Utils.isEmpty(PreferenceUtils.getServerURL())) {
					Toast.makeText(LoginActivity.this, "请输入服务器地址", Toast.LENGTH_LONG).show();
					new ServerURLDialog(LoginActivity.this).show();
				} else {
					String username = usernameEditText.getText().toString();
					String password = passwordEditText.getText().toString();
					if (password.isEmpty()) {
						BaseActivity.showToastMessage(myActivity, "密码不能为空");
					} else {
						login(username,password);
					}
				}
			}
		});
		scanButton = (Button) findViewById(R.id.btn_scan);
		scanButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new ServerURLDialog(LoginActivity.this).show();
			}
		});
		btn_psd = (Button) findViewById(R.id.btn_psd);
		btn_psd.setOnClickListener(this);
	}
	
	@SuppressLint("InflateParams")
	public void choseUser(View view) {
		if (dialog == null)
			dialog = new Dialog(this, R.style.add_dialog);
		// The layout is inflated again on every call and set into the reused dialog. Its four
		// buttons all route to this activity's onClick, and the isShowing check keeps the dialog
		// from being shown twice.
		View v = getLayoutInflater().inflate(R.layout.chose_user_layout, null);
		v.findViewById(R.id.zjlty).setOnClickListener(this);
		v.findViewById(R.id.xsryty).setOnClickListener(this);
		v.findViewById(R.id.nqryty).setOnClickListener(this);
		v.findViewById(R.id.qx).setOnClickListener(this);
		v.setPadding(10, 0, 10, 0);
		dialog.setContentView(v);
		if(!dialog.isShowing()){
			dialog.show();
		}
	}

	/**
	 * 应用帮助
	 * @param view
	 */
	public void yyzn(View view){
		Intent intent= new Intent(this,YYZNActivity.class);
		// With no stored server address the help page comes from a fixed demo host; otherwise it
		// is the help path under the current server base.
		if(Utils.isEmpty(PreferenceUtils.getServerURL())){
			intent.putExtra("url", "http://demo.vendor.example/xundian/Help/QuQi.htm");
		}else{
			intent.putExtra("url", Config.URL_API_SERVER+"/Help/QuQi.htm");
		}
		
		startActivity(intent);
	}
	
	/**
	 * Login action.
	 * @param userName the user name
	 * @param password the pass word
	 */
	private void login(final String userName, final String password) {
		// Without a network connection no request is made and only a toast appears.
		if (!Utils.haveInternet(myActivity)) {
			BaseActivity.showToastMessage(myActivity, getString(R.string.networ_anomalies));
		}else {
			
			BaseActivity.showProgressDialog(myActivity, "登录中，请稍候...");
			// The whole request travels as the query parameter p. At the encode step the JSON is
			// URL-encoded in UTF-8, so for example the braces become %7B and %7D and a space
			// becomes +.
			String loginURL = Config.URL_API_SERVER+ Config.URL_LOGIN + "?p=";
			
			JSONObject jsonObject = new JSONObject();
			try {
				
				// Any exception from reading the device id, encrypting the password or encoding
				// the URL lands in the outer catch, which hides the progress dialog and shows a
				// toast.
				TelephonyManager TelephonyMgr = (TelephonyManager) EforpApplication.getInstance().getSystemService(TELEPHONY_SERVICE);
				String szImei = TelephonyMgr.getDeviceId(); 
								
				jsonObject.putOpt("account", userName);
				jsonObject.putOpt("IMEI", szImei);
				jsonObject.putOpt("pwd", password);
				// The password is sent twice, once in plain form as pwd and once passed through
				// AES.Encrypt as spwd.
				jsonObject.putOpt("spwd",AES.Encrypt(password));
				jsonObject.putOpt("ver",Utils.getVersionCode(myActivity)+"");
				jsonObject.putOpt("sys", "android");
				String jsonParam = jsonObject.toString();
				Utils.print("login url: " + loginURL);
				loginURL += URLEncoder.encode(jsonParam, "UTF-8");
				HttpUtil.get(this, loginURL ,new ResponseListener() {
					@Override
					public void responseListener(String result) {
						Utils.print("result=="+result);
						BaseActivity.hideProgressDialog();
						// An empty response body is reported the same way as having no network.
						if (result.isEmpty()) {
							BaseActivity.showToastMessage(myActivity, getString(R.string.networ_anomalies));
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.optInt("ret") == 1) {
									String neededitpwd=jsonObject.optString("neededitpwd");
									String token=jsonObject.optString("token");
									String editpwdnote=jsonObject.optString("editpwdnote");
									// A fresh User replaces the stored one, taking the remember
									// flag from the checkbox state at the moment the response
									// arrives.
									User user = new User();
									user.setUserName(userName);
									user.setPassword(password);
									user.setToken(token);
									user.setRemeberPassword(rememberCheckBox.isChecked());
									PreferenceUtils.setUser(user);
									String serverVersion = jsonObject.optString("appversion");
									// An update is flagged on any string difference, not on
									// version order. For example, a current "2.0" and a server
									// "2.0" give false. A missing appversion gives "" from
									// optString, which differs, so the flag is true and "" is
									// stored as the version.
									Eforp.isUpdateApp = checkAppUpdate(serverVersion);
									if (Eforp.isUpdateApp) {
										PreferenceUtils.setVersion(serverVersion);
									}
									PreferenceUtils.setAppDownloadURL(jsonObject.optString("appurl"));
									// The flag is compared as the string "true". In this branch
									// the activity is not finished, so going back from the
									// password screen returns here.
									if(neededitpwd.equals("true")){
										Intent intent = new Intent(LoginActivity.this, UpdataPassActivity.class);
										intent.putExtra("token", token);
										intent.putExtra("editpwdnote",editpwdnote);
										startActivity(intent);
									}else{
										BaseActivity.showToastMessage(myActivity, "登录成功");
										// The User field holds a nested JSON string that is parsed
										// again. If it cannot be parsed, the catch below shows the
										// data-error toast even though the user was already saved.
										BaseActivity.name = new JSONObject(jsonObject.optString("User")).optString("Name");
										String indexUrl = jsonObject.optString("indexurl");
										String menusver = jsonObject.optString("menusver");
										
										Intent intent = new Intent(LoginActivity.this, MainActivity.class);
										intent.putExtra("indexurl", indexUrl);
										intent.putExtra("menusver", menusver);
										startActivity(intent);
										finish();
									}
								} else {
									// The TY flag is set only by the demo buttons. On a failed
									// demo login it is cleared and the base address is reset to
									// the stored server address, so the demo host does not remain
									// active. On success the flag stays set.
									if (PreferenceUtils.getTY()) {
										PreferenceUtils.setTY(false);
										Config.URL_API_SERVER=PreferenceUtils.getServerURL();
									}
									BaseActivity.showToastMessage(myActivity, jsonObject.optString("msg"));
								}
							} catch (JSONException e) {
								if (PreferenceUtils.getTY()) {
									PreferenceUtils.setTY(false);
									Config.URL_API_SERVER=PreferenceUtils.getServerURL();
								}
								BaseActivity.showToastMessage(myActivity, "服务器返回数据错误");
							}
						}
					}
				}, true);
			} catch (Exception e) {
				Utils.print("错误＝＝"+e);
				Toast.makeText(LoginActivity.this, "无法连接服务器，请检查网络", Toast.LENGTH_SHORT).show();
				BaseActivity.hideProgressDialog();
			}
		}
	}
	
	private void checkLogout() {
		Intent intent = getIntent();
		// After a logout only the username and checkbox are restored; the password stays empty and
		// no automatic login happens.
		if (intent != null && intent.getBooleanExtra("logout", false)) {
			User user = PreferenceUtils.getUser();
			usernameEditText.setText(user.getUserName());
			rememberCheckBox.setChecked(user.isRemeberPassword());
		} else {
			checkRemeberPassword();
		}
	}

	/**
	 * Check remeber password.
	 */
	private void checkRemeberPassword() {
		User user = PreferenceUtils.getUser();
		usernameEditText.setText(user.getUserName());
		rememberCheckBox.setChecked(user.isRemeberPassword());
		// A stored remember flag fills the password and starts a login as soon as the screen is
		// created.
		if (user.isRemeberPassword()) {
			passwordEditText.setText(user.getPassword());
			login(user.getUserName(), user.getPassword());
		}
	}

	private boolean checkAppUpdate(String serverVersion) {
		String currentVersion = Config.APP_VERSION;
		return !currentVersion.equals(serverVersion);
	}

	/* (non-Javadoc)
	 * @see com.bradatro.eforp.views.custom.ServerURLDialog.ILoginbg#getLoginbg()
	 */
	@Override
	public void getLoginbg() {

		try {
			// Every failure path hides the progress dialog and reopens the server address dialog.
			// The only failure that does not reopen it is a missing network, which shows a toast
			// instead.
			if (!Utils.haveInternet(myActivity)) {
				BaseActivity.hideProgressDialog();
				BaseActivity.showToastMessage(myActivity, getString(R.string.networ_anomalies));
			}else {
				Utils.print("服务器验证＝＝＝"+Config.URL_API_SERVER+ Config.URL_GET_LOGIN_BG);
				HttpUtil.get(this, Config.URL_API_SERVER + Config.URL_GET_LOGIN_BG, new ResponseListener() {
					@Override
					public void responseListener(String result) {
						Utils.print("返回数据＝＝＝"+result);
						if (result.isEmpty()) {
							Toast.makeText(LoginActivity.this, "服务器地址不正确", Toast.LENGTH_SHORT).show();
							new ServerURLDialog(myActivity).show();
							BaseActivity.hideProgressDialog();
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// Only ret is read from the response; ret == 1 means the address
								// answered correctly, and nothing else in the body is used.
								if (jsonObject.optInt("ret") == 1) {
									Toast.makeText(LoginActivity.this, "服务器验证成功", Toast.LENGTH_SHORT).show();
								} else {
									String errorMessage = jsonObject.optString("msg");
									// The server's own message is shown only when it is non-empty,
									// and the generic wrong-address toast follows it either way.
									if (!TextUtils.isEmpty(errorMessage)) {
										Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
									}
									new ServerURLDialog(myActivity).show();
									Toast.makeText(LoginActivity.this, "服务器地址不正确", Toast.LENGTH_SHORT).show();
								}
								BaseActivity.hideProgressDialog();
							} catch (JSONException e) {
								//远程数据解析异常
								Toast.makeText(LoginActivity.this, "服务器地址不正确", Toast.LENGTH_SHORT).show();
								new ServerURLDialog(myActivity).show();
								BaseActivity.hideProgressDialog();
							}
						}
					}
				}, true);
			}
		} catch (Exception e) {
			LogUtil.error("get login bg image an error", e);
			Toast.makeText(LoginActivity.this, "服务器地址不正确", Toast.LENGTH_SHORT).show();
			new ServerURLDialog(myActivity).show();
			BaseActivity.hideProgressDialog();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 1 is the QR scan result. The scanned base address is written to Config and
		// preferences before getLoginbg checks it, so an address that fails the check stays stored
		// until the user enters another one.
		case 1: //扫描二维码返回
			if (data != null) {
				String result = data.getStringExtra("result_qrcode");
				if (!TextUtils.isEmpty(result)) {
					BaseActivity.showProgressDialog(myActivity, "服务器地址验证中");
					Config.URL_API_SERVER = result;
					PreferenceUtils.setServerURL(result);
					getLoginbg();
				}
			}
			break;
		default:
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_psd:
			// Opens the password recovery web page with type "login" and finishes this activity.
			Intent intent2= new Intent(myActivity,WebRegisterActivity.class);
			intent2.putExtra("type", "login");
			intent2.putExtra("serverUrl", "http://www.vendor.example/Prepage/AppPrePage/FindPasswordOne?appId=2");
			startActivity(intent2);
			myActivity.finish();
			break;
		// Each of the three demo buttons switches the base address to the fixed demo server, sets
		// the TY flag and logs in with its own fixed account. The dialog is dismissed after login
		// has started its request.
		case R.id.zjlty:
			Config.URL_API_SERVER="http://demo.vendor.example/xundian";
			PreferenceUtils.setTY(true);
			this.login("demouser1", "1");
			dialog.dismiss();
			break;
		case R.id.xsryty:
			Config.URL_API_SERVER="http://demo.vendor.example/xundian";
			PreferenceUtils.setTY(true);
			this.login("demouser2", "1");
			dialog.dismiss();
			break;
		case R.id.nqryty:
			Config.URL_API_SERVER="http://demo.vendor.example/xundian";
			PreferenceUtils.setTY(true);
			this.login("demouser3", "1");
			dialog.dismiss();
			break;
		// Cancel only closes the choose-user dialog.
		case R.id.qx:
			dialog.dismiss();
			break;
		}
		
	}
}
