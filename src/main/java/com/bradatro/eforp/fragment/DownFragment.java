/*
 * Shows the SDK's update records, one per city that is downloading or downloaded, through
 * DownCityAdapter. OfflineMap calls setData on each progress callback and after a download is
 * started, and each call reloads the list from the shared MainActivity.mOffline. A null result
 * from getAllUpdateInfo is replaced with an empty list, so the adapter's getCount can always read
 * a size.
 */
package com.bradatro.eforp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.eforp.views.adapter.DownCityAdapter;
import com.bradatro.xunjian.R;

import java.util.ArrayList;

/**
 * 下载列表
 * 
 *
 */
public class DownFragment extends Fragment implements MKOfflineMapListener {
	
	private View downlayout;
	//正在下载的地图数据集合
	private ArrayList<MKOLUpdateElement> downlist;
	//适配器
	private DownCityAdapter downadapter;
	//列表视图
	private ListView down_city_list;
	public static MKOfflineMap mOffline = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		downlayout = inflater.inflate(R.layout.city_map_list, null);
		initview();
		return downlayout;
	}
	private void initview() {
		down_city_list = (ListView) downlayout.findViewById(R.id.map_city_list);
		downlist = MainActivity.mOffline.getAllUpdateInfo();
		if (downlist == null) {
			downlist = new ArrayList<MKOLUpdateElement>();
		}
		downadapter = new DownCityAdapter(getActivity(), downlist);
		down_city_list.setAdapter(downadapter);
	}
	@Override
	public void onGetOfflineMapState(int arg0, int arg1) {
	}
	/**
	 * 更新视图
	 */
	public void updateView(){
		downlist = MainActivity.mOffline.getAllUpdateInfo();
		if (downlist == null) {
			downlist = new ArrayList<MKOLUpdateElement>();
		}
		// Before onCreateView has run, the adapter is still null, so only the field is refreshed;
		// initview fetches the list again when the view is built.
		if (downadapter != null) {
			downadapter.setList(downlist);
			downadapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	/**
	 * 供外部调用的更新列表的公共方法
	 */
	public void setData() {
		updateView();
	}
	
}
