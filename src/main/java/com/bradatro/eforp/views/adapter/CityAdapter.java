/*
 * Draws the flat list of Map rows built by CityFragment as one of three row kinds, chosen by the
 * cityType string. "3" is a label, "1" is a province shown as a nested ExpandableListView through
 * Expandadapter, and "0" or "2" is a plain city row with a start icon. Tapping start begins the
 * download through the shared MainActivity.mOffline and posts an UpdateEvent, so OfflineMap
 * refreshes and shows the download page. Each row kind has its own holder class, and
 * getViewTypeCount with getItemViewType makes sure a recycled view always matches the holder that
 * is cast from its tag.
 */
package com.bradatro.eforp.views.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.eforp.models.Map;
import com.bradatro.eforp.models.UpdateEvent;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.xunjian.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 城市地图列表适配器
 * 
 *
 */
public class CityAdapter extends BaseAdapter {
	// 布局加载器
	private LayoutInflater minflater;
	/**
	 * Kept so that each province row can build its Expandadapter.
	 */
	private Activity activity;
	// 定义ListView要显示的数据集
	private final ArrayList<Map> list;
	// 设置缓存机制，共3中值，分别是0、1、2
	private static final int TYPE_CITY = 0;
	private static final int TYPE_PROVINCE = 1;
	private static final int TYPE_LABEL = 2;
	private Expandadapter expandadapter;
	/**
	 * @param activity传入的acticity
	 * @param list数据集
	 */
	public CityAdapter(Activity activity, ArrayList<Map> list) {
		this.activity = activity;
		this.list = list;
		minflater = LayoutInflater.from(activity);
	}
	/**
	 * 获取视图缓存的个数
	 */
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values that getItemViewType can return.
		return 3;
	}
	/**
	 * 获取当前item的类型
	 */
	@Override
	public int getItemViewType(int position) {
		// A null cityType would throw here; every row CityFragment builds sets one.
		String cityType = list.get(position).getCityType();
		// Any unrecognised type string falls back to a plain city row.
		int type = TYPE_CITY;
		if (cityType.equals("0") || cityType.equals("2")) {
			type = TYPE_CITY;
		} else if (cityType.equals("3")) {
			type = TYPE_LABEL;
		} else if (cityType.equals("1")) {
			type = TYPE_PROVINCE;
		}
		return type;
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
	/**
	 * 重写getview方法并处理缓存机制
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ProvinceHolder provinceHolder = null;
		LabelHolder labelHolder = null;
		CityHolder cityHolder = null;
		int type = getItemViewType(position);
		final Map map = list.get(position);
		// ListView only passes back a recycled view of the same type, so the tag cast in the else
		// branch matches the layout that was inflated here.
		if (convertView == null) {
			switch (type) {
			case TYPE_CITY:// 普通布局
				convertView = minflater.inflate(R.layout.download, null);
				cityHolder = new CityHolder();
				cityHolder.cityName = (TextView) convertView
						.findViewById(R.id.cityname);
				cityHolder.start = (ImageView) convertView
						.findViewById(R.id.start);
				convertView.setTag(cityHolder);
				break;
			case TYPE_PROVINCE:// 全国或者省市布局
				convertView = minflater.inflate(R.layout.expand, null);
				provinceHolder = new ProvinceHolder();
				provinceHolder.expandlist = (ExpandableListView) convertView
						.findViewById(R.id.expandlist);
				convertView.setTag(provinceHolder);
				break;
			case TYPE_LABEL:// 分组标签
				convertView = minflater.inflate(R.layout.fenzu, null);
				labelHolder = new LabelHolder();
				labelHolder.group = (TextView) convertView
						.findViewById(R.id.fenzutext);
				convertView.setTag(labelHolder);
				break;

			default:
				break;
			}
		} else {
			switch (type) {
			case TYPE_CITY:
				cityHolder = (CityHolder) convertView.getTag();
				break;
			case TYPE_PROVINCE:
				provinceHolder = (ProvinceHolder) convertView.getTag();
				break;
			case TYPE_LABEL:
				labelHolder = (LabelHolder) convertView.getTag();
				break;

			default:
				break;
			}
		}
		switch (type) {
		case TYPE_CITY:
			cityHolder.cityName.setText(list.get(position).getCityName());
			// The listener is replaced on every bind, so a recycled row always starts the city at
			// its current position.
			cityHolder.start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The id must be numeric text or parseInt throws; city rows from CityFragment
					// carry String.valueOf(cityID).
					int cityid = Integer.parseInt(list.get(position)
							.getCityId());
					MainActivity.mOffline.start(cityid);
					UpdateEvent event = new UpdateEvent();
					event.setCityid(list.get(position).getCityId());
					// OfflineMap receives this event, reloads the download list and switches to
					// the download page.
					EventBus.getDefault().post(event);
				}
			});
			break;
		case TYPE_PROVINCE:
			// A new Expandadapter is built on each bind from that row's Map; the field only keeps
			// the latest one.
			expandadapter = new Expandadapter(activity, list.get(position));
			provinceHolder.expandlist.setAdapter(expandadapter);
			break;
		case TYPE_LABEL:
			Log.i("eeee", "热门城市");
			labelHolder.group.setText(list.get(position).getCityName());
			break;

		default:
			break;
		}
		return convertView;
	}
	static class ProvinceHolder {
		ExpandableListView expandlist;
	}

	static class CityHolder {
		TextView cityName;
		ImageView start;
	}

	static class LabelHolder {
		TextView group;
	}
}
