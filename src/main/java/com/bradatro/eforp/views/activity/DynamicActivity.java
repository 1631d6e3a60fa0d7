/*
 * A publish screen for a dynamic post, with a content box, a receiver picker and a customer
 * picker. All three pickers open UserListActivity for a result, and onActivityResult either
 * inserts a customer tag at the cursor or replaces the stored receiver IDs, type and label.
 * publish() wraps the content and receivers into the "p" and "b" JSON parameters and POSTs them
 * through HttpUtil. The reply comes back on handler, which sets RESULT_OK and closes the screen
 * only when the server answers ret "1".
 */
package com.bradatro.eforp.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.xunjian.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 发布动态: 内容, 接收人(用户/群组或部门), 可插入#客户#.
 */
public class DynamicActivity extends BaseActivity {

	/**
	 * Request codes tell onActivityResult which picker answered, so the same "result" extra can be
	 * parsed in a different way for each.
	 */
	private static final int REQUEST_USER = 1004;
	private static final int REQUEST_GROUP = 1005;
	private static final int REQUEST_CUSTOMER = 1006;
	/**
	 * Goes between selected entries in the picker's result. split() reads it as a regular
	 * expression.
	 */
	private static final String SEPARATOR = "--=-=-=-=--=";
	/**
	 * Regular expression that splits one entry into ID and name, which is why the pipe and star
	 * are escaped.
	 */
	private static final String ID_NAME = "\\|\\*\\|&%";

	private EditText contentEdit;
	private TextView receiveText;
	/** 接收人ID(逗号分隔)及类型: 1 全部, 2 群组, 3 部门, 4 用户 */
	private String receiveID = "";
	/**
	 * Until a user or group pick succeeds, publish() sends an empty receiveID with type "1".
	 */
	private String receiveType = "1";

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dynamic);
		// 任何方式返回都带上 type, 发布成功时再改为 true
		setResult(RESULT_CANCELED, new Intent().putExtra("type", false));
		ImageView back = (ImageView) findViewById(R.id.Title_Image_life);
		back.setImageResource(R.drawable.iv_back_bg);
		findViewById(R.id.Title_Image_right).setVisibility(View.GONE);
		Button send = (Button) findViewById(R.id.Title_Button_right);
		send.setVisibility(View.VISIBLE);
		send.setText("发布");
		// The title is only replaced for the "fabu" caller; any other caller keeps the layout's
		// own title text.
		if ("fabu".equals(getIntent().getStringExtra("type"))) {
			((TextView) findViewById(R.id.Title_Text_content)).setText("发布动态");
		}
		contentEdit = (EditText) findViewById(R.id.Dynamic_Edit_content);
		receiveText = (TextView) findViewById(R.id.Dynamic_Text_receive);
		back.setOnClickListener(onClickListener);
		send.setOnClickListener(onClickListener);
		findViewById(R.id.Dynamic_Button_user).setOnClickListener(onClickListener);
		findViewById(R.id.Dynamic_Button_group).setOnClickListener(onClickListener);
		findViewById(R.id.Dynamic_Button_customer).setOnClickListener(onClickListener);
	}

	/**
	 * One listener serves the back image, the send button and the three picker buttons, and it
	 * dispatches on the clicked view's id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.Title_Image_life:
				finish();
				break;
			case R.id.Title_Button_right:
				publish();
				break;
			case R.id.Dynamic_Button_user:
				pick("userList", REQUEST_USER);
				break;
			case R.id.Dynamic_Button_group:
				pick("groupList", REQUEST_GROUP);
				break;
			case R.id.Dynamic_Button_customer:
				pick("customerList", REQUEST_CUSTOMER);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Every picker is the same activity; the "type" extra picks the list it shows, and requestCode
	 * routes its answer back.
	 */
	private void pick(String type, int requestCode) {
		Intent intent = new Intent(this, UserListActivity.class);
		intent.putExtra("type", type);
		startActivityForResult(intent, requestCode);
	}

	/** UserListActivity 的 result: "Id|*|&%Name" 以 SEPARATOR 连接; 客户为 "|*|&%#Name#"; 未选为 "null" */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the picker is left without a result, and "null" means nothing was
		// picked, so the current receivers stay untouched.
		String result = data == null ? null : data.getStringExtra("result");
		if (Utils.isEmpty(result) || "null".equals(result)) {
			return;
		}
		if (requestCode == REQUEST_CUSTOMER) {
			// "|*|&%#Name#" splits into ["", "#Name#"], and the last element is the tag. A result
			// without the separator is inserted whole.
			String[] idName = result.split(ID_NAME);
			// getSelectionStart() is -1 when the box has no cursor, so the tag then goes to the
			// start of the text.
			contentEdit.getText().insert(contentEdit.getSelectionStart() < 0 ? 0 : contentEdit.getSelectionStart(),
					idName[idName.length - 1]);
			return;
		}
		StringBuilder ids = new StringBuilder();
		StringBuilder names = new StringBuilder();
		// For example, "7|*|&%A--=-=-=-=--=9|*|&%B" gives ids "7,9" and names "A,B". An entry with
		// no name part adds an empty name.
		for (String entry : result.split(SEPARATOR)) {
			String[] idName = entry.split(ID_NAME);
			ids.append(ids.length() > 0 ? "," : "").append(idName[0]);
			names.append(names.length() > 0 ? "," : "").append(idName.length > 1 ? idName[1] : "");
		}
		if (requestCode == REQUEST_USER) {
			receiveType = "4";
		} else if (requestCode == REQUEST_GROUP) {
			// A group picker that reports listType "dept" returns departments (type 3); any other
			// list counts as groups (type 2).
			receiveType = "dept".equals(data.getStringExtra("listType")) ? "3" : "2";
		} else {
			// Other request codes return before any field is written, so the parsed ids are simply
			// dropped.
			return;
		}
		// A new pick replaces the earlier receivers instead of merging with them.
		receiveID = ids.toString();
		receiveText.setText("接收: " + names);
	}

	private void publish() {
		String content = contentEdit.getText().toString();
		// Whitespace-only content is rejected, but accepted content is sent untrimmed.
		if (content.trim().isEmpty()) {
			showToastMessage("请输入动态内容");
			return;
		}
		HashMap<String, String> paramMap = new HashMap<String, String>();
		try {
			JSONObject p = new JSONObject();
			p.put("token", PreferenceUtils.getUser().getToken());
			p.put("function", "publishdyn");
			JSONObject b = new JSONObject();
			b.put("Content", content);
			b.put("ReceiveID", receiveID);
			b.put("ReceiveType", receiveType);
			// The location fields are always sent as empty strings from this screen.
			b.put("Longitude", "");
			b.put("Latitude", "");
			b.put("Location", "");
			paramMap.put("p", p.toString());
			paramMap.put("b", b.toString());
		} catch (Exception e) {
			// If building either JSON object fails, no request is sent and no progress dialog is
			// shown.
			showToastMessage("发布失败");
			return;
		}
		// The dialog shown here is only hidden in handler.handleMessage, so every reply path must
		// reach that method.
		showProgressDialog(this, "正在发布...");
		HttpUtil.requestHttp(this, Config.URL_API_SERVER + Config.URL_GET_RELEASE, paramMap, null,
				Request.Method.POST, handler, false);
	}

	/** what: 1 成功(obj为返回内容), 0 网络错误, 2 没有cookie, 3 异常 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is hidden first, so the toasts and finish() below run without it,
			// whatever the outcome.
			hideProgressDialog();
			if (msg.what != 1) {
				// what 2 means there is no login cookie, so the user is asked to log in again; 0,
				// 3 and any other code share one generic message.
				showToastMessage(msg.what == 2 ? "登录已失效,请重新登录" : "发布失败,请稍后重试");
				return;
			}
			try {
				JSONObject json = new JSONObject(String.valueOf(msg.obj));
				// optString turns a numeric ret of 1 into "1" as well, so both reply forms count
				// as success.
				if ("1".equals(json.optString("ret"))) {
					showToastMessage("发布成功");
					// Replaces the RESULT_CANCELED set in onMainCreate, so the caller learns that
					// the post went through.
					setResult(RESULT_OK, new Intent().putExtra("type", true));
					finish();
				} else {
					// The server's msg is shown when present; otherwise a default failure text is
					// shown.
					showToastMessage(json.optString("msg", "发布失败"));
				}
			} catch (Exception e) {
				// Covers a reply body that is not valid JSON.
				showToastMessage("服务器返回数据错误");
			}
		}
	};
}
