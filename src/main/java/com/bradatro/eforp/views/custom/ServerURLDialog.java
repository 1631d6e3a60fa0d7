/*
 * A dialog for the server address, pre-filled with the saved one. On confirm, a non-empty trimmed
 * address goes into Config and preferences, then the dialog closes and the host activity's
 * getLoginbg() is called. The host must implement ILoginbg, or the cast throws.
 */
package com.bradatro.eforp.views.custom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.activity.BaseActivity;
import com.bradatro.xunjian.R;

/**
 * 输入服务器地址的对话框
 */
public class ServerURLDialog extends Dialog {
	/** 验证服务器地址的回调，由打开对话框的Activity实现 */
	public interface ILoginbg {
		/**
		 * Called only after the new address has been stored in Config.URL_API_SERVER and in
		 * preferences.
		 */
		void getLoginbg();
	}

	private Activity activity;
	private EditText serverUrlEditText;

	public ServerURLDialog(Activity activity) {
		super(activity, R.style.add_dialog);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_server_url);
		serverUrlEditText = (EditText) findViewById(R.id.et_server_url);
		serverUrlEditText.setText(PreferenceUtils.getServerURL());
		Button confirmButton = (Button) findViewById(R.id.btn_server_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String addr = serverUrlEditText.getText().toString().trim();
				if (Utils.isEmpty(addr)) {
					// An empty address marks the field with an error and keeps the dialog open.
					serverUrlEditText.setError("请输入服务器地址");
					return;
				}
				// This dialog opens the progress dialog but never closes it.
				BaseActivity.showProgressDialog(activity, "服务器地址验证中");
				// The address is set before the callback, so any request the activity sends from
				// getLoginbg goes to the new server.
				Config.URL_API_SERVER = addr;
				PreferenceUtils.setServerURL(addr);
				dismiss();
				((ILoginbg) activity).getLoginbg();
			}
		});
	}
}
