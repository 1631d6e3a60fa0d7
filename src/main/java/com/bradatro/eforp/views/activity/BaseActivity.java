package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.xunjian.R;

/**
 * 界面基类: MainActivity and UserListActivity build their screens in onMainCreate.
 */
public abstract class BaseActivity extends Activity {

	/** The last created screen. */
	public static Activity mActivity;

	/** 登录用户的姓名 */
	public static String name;

	private static ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		onMainCreate(savedInstanceState);
	}

	protected abstract void onMainCreate(Bundle savedInstanceState);

	/**
	 * 标题栏: the back image closes this screen, the right image is hidden.
	 */
	protected void initTitle(String title) {
		ImageView title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);
		title_Image_life.setImageResource(R.drawable.iv_back_bg);
		title_Image_life.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.Title_Image_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.Title_Text_content)).setText(title);
	}

	/**
	 * 显示进度框, replacing one already shown.
	 */
	@SuppressWarnings("deprecation")
	public static void showProgressDialog(Activity activity, String message) {
		hideProgressDialog();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(message);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * 关闭进度框
	 */
	public static void hideProgressDialog() {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				// its screen is already gone
			}
			progressDialog = null;
		}
	}

	public static void showToastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public void showToastMessage(String message) {
		showToastMessage(this, message);
	}

	/**
	 * 隐藏软键盘
	 */
	public static void ycrjp(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 提示框 with a single 确定 button.
	 */
	public void showAlertDialog(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	/**
	 * 提示框 with two buttons; a null listener just closes the dialog.
	 */
	public void showAlertDialog(String title, String message, String positiveText, String negativeText,
			DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener).show();
	}

	/**
	 * 退出应用: closes this screen and ends the process.
	 */
	public void exitApp() {
		finish();
		Process.killProcess(Process.myPid());
	}
}
