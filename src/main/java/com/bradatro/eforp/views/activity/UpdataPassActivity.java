/*
 * A password-change screen that takes the token and a note from its intent. It checks that the two
 * fields match and sends the new password to the release API as an "editpwd" GET request. On ret 1
 * it stores the password in the saved user and sends the user back to LoginActivity.
 */
package com.bradatro.eforp.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bradatro.eforp.models.User;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.xunjian.R;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码（服务器要求修改初始密码时打开）
 */
public class UpdataPassActivity extends BaseActivity {
	private EditText newPwdEditText, confirmPwdEditText;
	/**
	 * The token comes from the launching intent, not from the saved user, and only editPwd uses
	 * it.
	 */
	private String token;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_updatapass);
		token = getIntent().getStringExtra("token");
		initTitle("修改密码");
		((TextView) findViewById(R.id.updatapass_note)).setText(getIntent().getStringExtra("editpwdnote"));
		newPwdEditText = (EditText) findViewById(R.id.et_new_password);
		confirmPwdEditText = (EditText) findViewById(R.id.et_confirm_password);
		Button submitButton = (Button) findViewById(R.id.btn_updatapass);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ycrjp(UpdataPassActivity.this, v);
				String pwd = newPwdEditText.getText().toString();
				// The empty check runs before the match check, so two empty fields report an empty
				// password rather than a mismatch.
				if (Utils.isEmpty(pwd)) {
					showToastMessage("新密码不能为空");
				} else if (!pwd.equals(confirmPwdEditText.getText().toString())) {
					showToastMessage("两次输入的密码不一致");
				} else {
					editPwd(pwd);
				}
			}
		});
	}

	/**
	 * 把新密码发给服务器
	 */
	private void editPwd(final String pwd) {
		String httpGetURL;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.putOpt("token", token);
			jsonObject.putOpt("function", "editpwd");
			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.putOpt("NewPwd", pwd);
			// The JSON holds quotes and braces, so p and b are URL-encoded as UTF-8 before they go
			// into the query string.
			httpGetURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p="
					+ URLEncoder.encode(jsonObject.toString(), "UTF-8") + "&b="
					+ URLEncoder.encode(jsonObject2.toString(), "UTF-8");
		} catch (Exception e) {
			// If building the URL fails, the method returns silently and no request or message
			// follows.
			return;
		}
		HttpUtil.get(this, httpGetURL, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				Utils.print("修改密码返回==" + result);
				hideProgressDialog();
				// An empty result is treated as a network failure, and nothing is parsed.
				if (Utils.isEmpty(result)) {
					showToastMessage(getString(R.string.networ_anomalies));
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					// optInt also reads a string "1" as 1, so either reply form counts as success.
					if (jsonObject.optInt("ret") == 1) {
						User user = PreferenceUtils.getUser();
						// The saved user gets the new password so that stored credentials match
						// the server before the next login.
						user.setPassword(pwd);
						PreferenceUtils.setUser(user);
						showToastMessage("密码修改成功，请重新登录");
						// LoginActivity is started and this screen is finished, so Back cannot
						// return to the password form.
						startActivity(new Intent(UpdataPassActivity.this, LoginActivity.class));
						finish();
					} else {
						showToastMessage(jsonObject.optString("msg"));
					}
				} catch (JSONException e) {
					showToastMessage(getString(R.string.networ_anomalies));
				}
			}
		}, true);
	}
}
