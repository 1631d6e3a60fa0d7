/*
 * Builds one flat list of rows for the city tab and hands it to CityAdapter: a "hot cities" label
 * row, one row per hot city, an "all cities" label row, then one row per city that supports
 * offline maps. Both city lists come from the shared MainActivity.mOffline, which
 * OfflineMap.onCreate creates and initialises before it builds the pager, so the view must not be
 * built before then. The cityType string on each row tells the adapter how to draw it.
 */
package com.bradatro.eforp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.bradatro.eforp.models.Map;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.eforp.views.adapter.CityAdapter;
import com.bradatro.xunjian.R;

import java.util.ArrayList;

/**
 * 城市地图列表
 *
 */
public class CityFragment extends Fragment implements MKOfflineMapListener {

	private View cityLayout;
	private ListView city_list;
	//城市地图数据列表
	private ArrayList<Map> list;
	//热门城市列表
	private ArrayList<MKOLSearchRecord> hotcity;
	//适配器
	private CityAdapter adapter;
	//全部城市列表
	private ArrayList<MKOLSearchRecord> allcitys;
	//私有的数据对象
	private Map map;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.cityLayout = inflater.inflate(R.layout.city_map_list, container, false);
		initview();
		return cityLayout;
	}
	private void initview() {
		city_list = (ListView) cityLayout.findViewById(R.id.map_city_list);
		list = new ArrayList<Map>();
		map = new Map();
		map.setCityName("热门城市");
		// "3" marks a label row; CityAdapter maps it to TYPE_LABEL and shows only the name.
		map.setCityType("3");
		list.add(map);
		//得到热门的城市列表
		hotcity = MainActivity.mOffline.getHotCityList();
		for (MKOLSearchRecord record : hotcity) {
			map = new Map();
			map.setCityName(record.cityName);
			// Hot cities are always typed "0", so they are drawn as plain downloadable rows
			// whatever type the SDK reports.
			map.setCityType("0");
			map.setCityId(String.valueOf(record.cityID));
			list.add(map);
		}
		map = new Map();
		map.setCityName("全国城市");
		map.setCityType("3");
		list.add(map);
		//得到支持离线地图的所有城市
		allcitys = MainActivity.mOffline.getOfflineCityList();
		for (MKOLSearchRecord record : allcitys) {
			map = new Map();
			map.setCityId(String.valueOf(record.cityID));
			map.setCityName(record.cityName);
			// The SDK type is kept as text: CityAdapter draws "0" and "2" as city rows and "1" as
			// an expandable province.
			map.setCityType(String.valueOf(record.cityType));
			Log.i("ssss", record.cityName);
			// Only province rows (type 1) carry child cities, which the adapter shows in a nested
			// expandable list.
			if (record.cityType == 1) {
				map.setChildcities(record.childCities);
			}
			list.add(map);
		}
		adapter = new CityAdapter(getActivity(), list);
		city_list.setAdapter(adapter);
	}
	@Override
	public void onGetOfflineMapState(int msgType, int arg1) {
		Log.i("www", "888");
	}
	
}
