/*
 * Shows a searchable list of users, departments, groups or customers fetched from the API server,
 * and either hands the chosen entry back to the calling screen or forwards a record to it. The
 * "type" extra picks the list kind, and `requestUser` fetches rows for that kind and rebuilds the
 * adapter. Taps on rows return a single pick, except for users, which are multi-select and
 * confirmed with the title button. When the "key" extra is "zhuanfa", picks are sent to the server
 * through `zhuanfa` instead of being returned. Picks are returned as "id|*|&%name" strings under
 * the "result" extra, with result codes 1004, 1005 or 1006.
 */
package com.bradatro.eforp.views.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.adapter.UserListAdapter;
import com.bradatro.xunjian.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListActivity extends BaseActivity{
	
	private ArrayList<String> arrayList;
	private ListView userList_ListView;
	private EditText userList_Edit_Search;
	private ImageView title_Image_life,title_Image_rightView,userList_Button_Search;
	private UserListAdapter userListAdapter;
	private String type;
	private TextView title_Text_content,userList_Text_type;
	private Button title_Button_right;
	/**
	 * Checked users, keyed by list position as a string, each holding "Id|*|&%Name"; cleared
	 * whenever a response arrives.
	 */
	private Map<String, String> map;
	/**
	 * Count of checked user rows, kept in step with `map` and reset to 0 on every response.
	 */
	private int checkNum;
	/**
	 * Order matters: the type dialog maps index 0 to groupList and index 1 to deptList.
	 */
	private String user_type_list[] = {"群组","部门"};
	
	/**
	 * From the "key" extra and may be null, so it is always compared as
	 * "zhuanfa".equals(activityType); "zhuanfa" makes picks forward the record given by the
	 * "dynUid" extra.
	 */
	public String activityType = "";
	@Override
	protected void onMainCreate(Bundle savedInstanceState){
		setContentView(R.layout.activity_userlist);
		init();
		// The caller must supply "type"; a null value throws on the first equals below.
		type = getIntent().getStringExtra("type");
		try {
			activityType = getIntent().getStringExtra("key");
			Utils.print("--------"+activityType);
		} catch (Exception e) {
		}
		map = new HashMap<String, String>();
		arrayList = new ArrayList<String>();
		if (type.equals("userList")) {
			userList_Text_type.setVisibility(View.GONE);
			userList_Edit_Search.setPadding(0, 0,130, 0);
			userList_Text_type.setText(" 全部");
			title_Text_content.setText("用户列表");
		}
		// An incoming groupList is rewritten to deptList, so the first load shows departments; the
		// type dialog can switch to groups later.
		if (type.equals("groupList")) {
			type = "deptList";
			userList_Text_type.setText(" 部门");
			title_Button_right.setVisibility(View.GONE);
			title_Text_content.setText("部门列表");
		}
		if (type.equals("customerList")) {
			userList_Text_type.setVisibility(View.GONE);
			title_Button_right.setVisibility(View.GONE);
			userList_Edit_Search.setPadding(0, 0,130, 0);
			title_Text_content.setText("客户列表");
		}
		// The first load uses an empty name filter.
		requestUser(type, "");
		
		/**
		 * ListView子项单击监听器
		 * 
		 * */
		userList_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Utils.print("------2-----------"+activityType + type);
				// The row's ViewHolder carries the JSON object for that row, which supplies the id
				// and name read below.
				UserListAdapter.ViewHolder tag = (UserListAdapter.ViewHolder) view.getTag();
				if (type.equals("deptList")) {
					if ("zhuanfa".equals(activityType)) {
						String dynUid = getIntent().getStringExtra("dynUid");
						// Department rows read the id key "ID", while group and user rows read
						// "Id"; departments are forwarded with receive type "3".
						zhuanfa(dynUid, tag.json.optString("ID"), "3");
					} else {
						Intent intent = new Intent();
						intent.putExtra("listType", "dept");
						// Example: a row with ID 12 and Name Sales returns "12|*|&%Sales" with
						// listType "dept" and result code 1005.
						intent.putExtra("result", tag.json.optString("ID") + "|*|&%"+tag.json.optString("Name"));
						setResult(1005, intent);
						mActivity.finish();
					}
				}
				// Only reachable after the type dialog set type to groupList; groups forward with
				// receive type "2".
				if (type.equals("groupList")) {
					Utils.print("------11-----------");
					if ("zhuanfa".equals(activityType)) {
						Utils.print("------22-----------");
						String dynUid = getIntent().getStringExtra("dynUid");
						zhuanfa(dynUid, tag.json.optString("Id"), "2");
					} else {
						Utils.print("------33-----------");
						Intent intent = new Intent();
						intent.putExtra("listType", "group");
						intent.putExtra("result", tag.json.optString("Id") + "|*|&%"+tag.json.optString("Name"));
						setResult(1005, intent);
						mActivity.finish();
					}
				}
				if (type.equals("customerList")) {
					Intent intent = new Intent();
					// A customer result carries no id part, only the name between hashes, e.g.
					// "|*|&%#Acme#".
					intent.putExtra("result", "|*|&%#"+tag.json.optString("Name")+"#");
					setResult(1005, intent);
					mActivity.finish();
				}
				
				if(type.equals("userList")){
					// The checkbox state is also stored in the adapter's selection map by
					// position, so the row keeps its tick when redrawn; tapping the same row again
					// unchecks it and removes its entry.
					tag.cb.toggle(); 
					UserListAdapter.getIsSelected().put(position, tag.cb.isChecked());
           		 	if (tag.cb.isChecked() == true) {
           		 		checkNum++; 
           		 		map.put(String.valueOf(position), tag.json.optString("Id") + "|*|&%"+tag.json.optString("Name"));
           		 	} else {
           		 		checkNum--; 
           		 		map.remove(String.valueOf(position));
           		 	}
				}
			}
		});
	}
	/**
	 * 数据更新
	 * */ 
	private void dataChanged() {
		userListAdapter.notifyDataSetChanged();
		Toast.makeText(mActivity, String.valueOf(checkNum), Toast.LENGTH_SHORT).show();
	}
	/**
	 * 联网请求 搜索用户或群组
	 * */ 
	private void requestUser(String function, String name) {
		// The request is a GET where p is the URL-encoded JSON {token, function} and b is the
		// URL-encoded JSON {Name, pagesize, pageindex}.
		String releaseURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		String httpGetURL = "";
		try {
			jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
			jsonObject.putOpt("function", function);

			jsonObject2.putOpt("Name", name);
			// Only page 1 of up to 1000 rows is ever requested.
			jsonObject2.putOpt("pagesize", 1000);
			jsonObject2.putOpt("pageindex", 1);
			
			String jsonParam = jsonObject.toString();
			String jsonParam2 = jsonObject2.toString();
			Utils.print("获取用户/群组列表URL===" + releaseURL + "&b="+jsonParam2);
			httpGetURL = releaseURL + URLEncoder.encode(jsonParam, "UTF-8") + "&b=" +URLEncoder.encode(jsonParam2,"UTF-8");
		} catch (Exception e) {
			// If building the URL fails, no request is made and the list stays as it was.
			return;
		}		
		HttpUtil.get(UserListActivity.this, httpGetURL, new HttpUtil.ResponseListener() {
			@SuppressLint("NewApi")
			@Override
			public void responseListener(String result) {
				Utils.print("用户列表/群组返回=="+result);
				hideProgressDialog();
				if (!Utils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						// Selections are keyed by position, so they are cleared here; once the
						// rows are replaced, those positions would point at different entries.
						userList_Edit_Search.setText("");
						map.clear();
						checkNum = 0;
						// ret is compared with the String "1", so the server must send it as a
						// JSON string for this branch to run.
						if (json.get("ret").equals("1")) {
							arrayList.clear();
							JSONObject jsonResult = new JSONObject(json.get("businessdata").toString());
							JSONArray jsonArray = new JSONArray(jsonResult.get("Datas").toString());
							// An empty Datas array still reaches the adapter below, with an empty
							// list.
							if (jsonArray.length() == 0) {
								showToastMessage("暂无数据");
								arrayList.clear();
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								// Each element is stored as its JSON text.
								arrayList.add(jsonArray.getString(i));
							}
							userListAdapter = new UserListAdapter(arrayList, mActivity, type);
							userList_ListView.setAdapter(userListAdapter);
						}else{
							showAlertDialog("提示",json.get("msg").toString());
							// On an error reply the adapter gets a null list, which replaces
							// whatever was shown.
							userListAdapter = new UserListAdapter(null, mActivity, type);
							userList_ListView.setAdapter(userListAdapter);
						}
						// The labels are refreshed here because the type dialog can change type
						// between requests.
						if (type.equals("groupList")) {
							userList_Text_type.setText(" 群组");
							title_Text_content.setText("群组列表");
						}
						if (type.equals("deptList")) {
							userList_Text_type.setText(" 部门");
							title_Text_content.setText("部门列表");
						}
					} catch (JSONException e) {
						showToastMessage("服务器返回数据错误");
						e.printStackTrace();
					}
				} else {
					showToastMessage(mActivity, getString(R.string.networ_anomalies));
				}
			}
		},true);
	}
	/**
	 * 初始化控件
	 * */
	private void init() {
		userList_Edit_Search = (EditText) findViewById(R.id.UserList_Edit_Search);
		userList_ListView = (ListView) findViewById(R.id.UserList_ListView);
		title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);
		title_Image_rightView = (ImageView) findViewById(R.id.Title_Image_right);
		title_Button_right = (Button) findViewById(R.id.Title_Button_right);
		title_Text_content = (TextView) findViewById(R.id.Title_Text_content);
		userList_Button_Search = (ImageView) findViewById(R.id.UserList_Button_Search);
		userList_Text_type = (TextView) findViewById(R.id.UserList_Text_type);
		
		title_Image_life.setImageResource(R.drawable.iv_back_bg);
		title_Image_life.setOnClickListener(onClickListener);
		title_Image_rightView.setVisibility(View.GONE);
		title_Button_right.setVisibility(View.VISIBLE);
		title_Button_right.setOnClickListener(onClickListener);
		title_Button_right.setText("确定");
		title_Image_rightView.setOnClickListener(onClickListener);
		userList_Button_Search.setOnClickListener(onClickListener);
		userList_Text_type.setOnClickListener(onClickListener);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		// This intent and buffer belong to the listener and are reused on every click; the buffer
		// is emptied on each confirm, and each put replaces the previous "result" extra.
		Intent intent = new Intent();
		StringBuffer stringBuffer = new StringBuffer();
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.Title_Image_life:
				mActivity.finish();
				break;
			case R.id.Title_Button_right:
				stringBuffer.setLength(0);
				// Picks are joined with the 12-character separator, e.g.
				// "5|*|&%Ann--=-=-=-=--=9|*|&%Bo"; HashMap gives no fixed order, so the order of
				// picks is not set.
				if (map.size() > 0) {
					Iterator iter = map.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						Object val = entry.getValue();
						stringBuffer.append(String.valueOf(val)).append("--=-=-=-=--=");
					}
					// Drops the separator left after the last entry, which is 12 characters long.
					intent.putExtra("result", stringBuffer.substring(0, stringBuffer.length() - 12));
				} else {
					// With nothing picked, the literal string "null" is returned.
					intent.putExtra("result", "null");
				}
				if (type.equals("userList")) {
					Utils.print("----userList----"+activityType);
					// Forwarding needs at least one pick; the break leaves the switch without
					// setting a result or finishing.
					if ("zhuanfa".equals(activityType)) {
						if (map.size() == 0) {
							showToastMessage("请选择转发对象");
							break;
						}
						try {
							String dynUid = getIntent().getStringExtra("dynUid");
							StringBuffer receiveBuffer = new StringBuffer();
							// Example: "5|*|&%Ann--=-=-=-=--=9|*|&%Bo" splits into two entries,
							// and the part before the escaped "|*|&%" gives the receiver list
							// "5,9", sent with receive type "4".
							String[] split = stringBuffer.substring(0, stringBuffer.length() - 12).split("--=-=-=-=--=");
							for (int i = 0; i < split.length; i++) {
								String string = split[i];
								String[] split2 = string.split("\\|\\*\\|&%");
								receiveBuffer.append(split2[0]).append(",");
							}
							String receiveID = receiveBuffer.substring(0, receiveBuffer.length() - 1);
							zhuanfa(dynUid, receiveID, "4");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// User picks return code 1004, group picks 1005 and customer picks 1006.
						setResult(1004, intent);
						mActivity.finish();
					}
				}
				if (type.equals("groupList")) {
					setResult(1005, intent);
					mActivity.finish();
				}
				if (type.equals("customerList")) {
					setResult(1006, intent);
					mActivity.finish();
				}
				break;
			case R.id.UserList_Text_type:
				// The type chooser only applies to department and group lists.
				if(type.equals("groupList") || type.equals("deptList")){
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setTitle("请选择类型!");
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setItems(user_type_list, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == 0){type = "groupList";}
							if(which == 1){type = "deptList";}
							// Reloads the list for the chosen type; the response handler then
							// updates the labels to match.
							requestUser(type, "");
							dialog.dismiss();
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
				break;
			case R.id.UserList_Button_Search:	// 搜索用户和群组
				String keyword = userList_Edit_Search.getText().toString();
				// An empty keyword is rejected; a successful search clears the box when the
				// response arrives.
				if (!keyword.isEmpty()) {
					requestUser(type, keyword);
				} else {
					showToastMessage("请输入查询内容");
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 转发
	 * */
	private void zhuanfa(String dynUid,String receiveID, String receiveType) {
		// The progress dialog is shown before the request and hidden in the response callback.
		showProgressDialog(UserListActivity.mActivity, "请稍等...");
		String releaseURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		String httpGetURL = "";
		try {
			jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
			jsonObject.putOpt("function", "forwarddyn");

			// Location fields are sent as empty strings.
			jsonObject2.putOpt("DynUid", dynUid);
			jsonObject2.putOpt("ReceiveID", receiveID);
			jsonObject2.putOpt("Longitude", "");
			jsonObject2.putOpt("Latitude", "");
			jsonObject2.putOpt("Location", "");
			jsonObject2.putOpt("ReceiveType", receiveType);

			String jsonParam = jsonObject.toString();
			String jsonParam2 = jsonObject2.toString();
			Utils.print("releaseURL===" + releaseURL + "&b=" + jsonParam2);
			httpGetURL = releaseURL + URLEncoder.encode(jsonParam, "UTF-8") + "&b=" +URLEncoder.encode(jsonParam2,"UTF-8");
		} catch (Exception e) {
			return;
		}		
		HttpUtil.get(UserListActivity.mActivity, httpGetURL, new HttpUtil.ResponseListener() {
			@SuppressLint("NewApi")
			@Override
			public void responseListener(String result) {
				Utils.print("result==" + result);
				hideProgressDialog();
				if (!Utils.isEmpty(result)) {
					try {
						JSONObject resultObject = new JSONObject(result);
						JSONObject businessData = new JSONObject(resultObject.optString("businessdata"));
						// optString turns a numeric 1 into "1", so success may arrive as a string
						// or a number; on success the screen closes without setting a result.
						if ("1".equals(businessData.optString("success"))) {
							showToastMessage(UserListActivity.mActivity, "转发成功");
							UserListActivity.mActivity.finish();
						} else {
							showToastMessage(UserListActivity.mActivity, "转发失败");
						}
					} catch (Exception e) {
						showToastMessage(UserListActivity.mActivity, "服务器返回数据错误,请稍后重试.");
						e.printStackTrace();
					}
				} else {
					showToastMessage(UserListActivity.mActivity, UserListActivity.mActivity.getString(R.string.networ_anomalies));
				}
			}
		},true);
	}
}
