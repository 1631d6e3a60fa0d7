/*
 * A list adapter whose rows are JSON strings, each showing the "Name" field. Only the "userList"
 * type shows checkboxes, and their states come from a static position-to-Boolean map. Other code
 * reaches that map through getIsSelected.
 */
package com.bradatro.eforp.views.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bradatro.xunjian.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户/群组/部门/客户列表适配器, 每项为一条JSON; 用户列表可多选.
 */
public class UserListAdapter extends BaseAdapter {

	/**
	 * This map is static, and every constructor replaces it, so it always holds the state of the
	 * most recently built adapter.
	 */
	private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private ArrayList<String> list;
	private Activity activity;
	private String type;

	public UserListAdapter(ArrayList<String> list, Activity activity, String type) {
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		this.list = list == null ? new ArrayList<String>() : list;
		this.activity = activity;
		this.type = type;
		isSelected = new HashMap<Integer, Boolean>();
		// Each position starts unchecked.
		for (int i = 0; i < this.list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	/**
	 * Returns the live map, not a copy. Changes made by callers show up the next time a row is
	 * bound.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public JSONObject json;
		public CheckBox cb;
		TextView name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_userlist, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.UserList_Item_name);
			holder.cb = (CheckBox) convertView.findViewById(R.id.UserList_Item_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// The string is parsed on every bind. Text that isn't valid JSON becomes an empty
			// object, and the row shows an empty name.
			holder.json = new JSONObject(list.get(position));
		} catch (JSONException e) {
			holder.json = new JSONObject();
		}
		holder.name.setText(holder.json.optString("Name"));
		holder.cb.setVisibility("userList".equals(type) ? View.VISIBLE : View.GONE);
		// Boolean.TRUE.equals treats a missing key as unchecked, for example a position added
		// after the adapter was built.
		holder.cb.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		return convertView;
	}
}
