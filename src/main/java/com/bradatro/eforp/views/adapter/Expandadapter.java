/*
 * Adapts one Map record and its child city records into a two-level expandable list with a single
 * group. The constructor copies each MKOLSearchRecord's id and name into a new Map and stores that
 * list as the only entry of childlist, which getChild, getChildrenCount and getChildView index by
 * group position. The group row shows the parent's city name. Each child row shows a city name and
 * a start icon whose click starts that city's offline download through MainActivity.mOffline and
 * posts an UpdateEvent on the default EventBus.
 */
package com.bradatro.eforp.views.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.bradatro.eforp.models.Map;
import com.bradatro.eforp.models.UpdateEvent;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.xunjian.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class Expandadapter extends BaseExpandableListAdapter {
	private boolean tag;
	/**
	 * 二级列表数据
	 */
	private ArrayList<ArrayList<Map>> childlist = new ArrayList<ArrayList<Map>>();
	private ArrayList<Map> childs;
	private Map cityEntry;
	private LayoutInflater minflater;
	private Map map;
	private ArrayList<Map> list;
	/**
	 * 二级城市数据
	 */
	private ArrayList<MKOLSearchRecord> child;

	private Activity offLineMap;
	static class ExpandHolder {
		TextView group;
		TextView cityName;
		ImageView start;
	}

	public Expandadapter(Activity activity,Map map) {
		this.offLineMap = activity;
		this.map = map;
		// The parent map must return a non-null list here, since size() is read next; an empty
		// list gives a group with zero children.
		child = map.getChildcities();
		childs = new ArrayList<Map>();
		for (int i = 0; i < child.size(); i++) {
			// A new Map is made for each record, so every list entry holds its own city rather
			// than all pointing at the last one.
			cityEntry = new Map();
			// The numeric id is kept as a string, and the click handler parses it back to an int.
			cityEntry.setCityId(String.valueOf(child.get(i).cityID));
			cityEntry.setCityName(child.get(i).cityName);
			childs.add(cityEntry);
		}
		// The one group's children, read at index 0 because getGroupCount returns 1.
		childlist.add(childs);
		minflater = LayoutInflater.from(activity);

	}

	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childlist.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ExpandHolder holder;
		if (convertView == null) {
			convertView = minflater.inflate(R.layout.child_download,null);
			holder = new ExpandHolder();
			holder.cityName = (TextView) convertView.findViewById(R.id.cityname);
			holder.start = (ImageView) convertView.findViewById(R.id.start);
			// Keeping the holder as the view tag lets a recycled row skip the findViewById
			// lookups.
			convertView.setTag(holder);
		}else {
			holder = (ExpandHolder) convertView.getTag();
		}
		holder.cityName.setText(childlist.get(groupPosition).get(childPosition).getCityName());
		// The listener is replaced on every bind, so a recycled row's icon acts on the city it now
		// shows, not the one it first displayed.
		holder.start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The id must be an integer string, as the constructor builds it, or parseInt
				// throws.
				int cityid = Integer.parseInt(childlist.get(groupPosition).get(childPosition).getCityId());
				MainActivity.mOffline.start(cityid);
				Log.i("eeeeeeeeeee", cityid+"");
				// The event carries the same city id, as a string, so subscribers know which
				// city's download was started.
				UpdateEvent event = new UpdateEvent();
				event.setCityid(childlist.get(groupPosition).get(childPosition).getCityId());
				EventBus.getDefault().post(event);
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Log.i("eee",childlist.get(groupPosition).size()+"uu");
		return childlist.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return map;
	}

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * 一级列表父布局
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ExpandHolder holder;
	 if (convertView == null) {
		// 载入一级列表的布局配置
		convertView = minflater.inflate(R.layout.group, null);
		holder = new ExpandHolder();
		holder.group = (TextView) convertView.findViewById(R.id.fenzu_city);
		convertView.setTag(holder);
	} else {
		holder = (ExpandHolder) convertView.getTag();
	}
		holder.group.setText(this.map.getCityName());
	return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which stay tied to the same items because the lists are never
		// changed after construction.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
