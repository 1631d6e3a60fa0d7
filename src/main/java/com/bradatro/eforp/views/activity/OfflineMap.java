/*
 * Hosts a two-page ViewPager for offline maps: page 0 is the download list (DownFragment) and page
 * 1 is the city list (CityFragment). The two top buttons drive the page, and the page listener
 * keeps button selection and text colours in step. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy. When CityAdapter posts an UpdateEvent after starting a
 * download, onEventMainThread refreshes the download list and switches to page 0. As the
 * offline-map listener, it also refreshes the download list on every progress update.
 */
package com.bradatro.eforp.views.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.bradatro.eforp.fragment.CityFragment;
import com.bradatro.eforp.fragment.DownFragment;
import com.bradatro.eforp.models.UpdateEvent;
import com.bradatro.eforp.views.adapter.MyPagerAdapter;
import com.bradatro.xunjian.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 离线地图的下载主显示页面
 * 
 *
 */
public class OfflineMap extends FragmentActivity implements View.OnClickListener,
		MKOfflineMapListener {
	private Button download, citylist;//顶部导航条的两个Button
	private ViewPager viewpager;//内容显示试图
	private ArrayList<Fragment> list;//显示略去得碎片集合
	private MyPagerAdapter pagerAdapter;//适配器
	private ImageView offline_back;//返回键
	private DownFragment downfrag;//下载列表碎片
	private CityFragment cityfrag;//城市地图列表碎片
	public static MKOfflineMap mOffline = null;//百度离线地图的实例化对象
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline);
		// EventBus finds onEventMainThread by its name and calls it for each posted UpdateEvent
		// while this activity is registered.
		EventBus.getDefault().register(this);
		// The offline map object is shared through MainActivity with the fragments and adapters.
		// It is created once and then initialised with this activity as the listener, so progress
		// calls reach onGetOfflineMapState here until onDestroy lets it go.
		if (MainActivity.mOffline == null) {
			MainActivity.mOffline = new MKOfflineMap();
		}
		MainActivity.mOffline.init(this);
		initview();
	}
	private void initview() {
		// The buttons must be found before setFragment runs, because it sets their selection and
		// colours.
		viewpager = (ViewPager) findViewById(R.id.offline_map);
		download = (Button) findViewById(R.id.load);
		citylist = (Button) findViewById(R.id.city);
		offline_back = (ImageView) findViewById(R.id.offline_back);
		offline_back.setOnClickListener(this);
		download.setOnClickListener(this);
		citylist.setOnClickListener(this);
		setFragment();
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// The page index follows the order of the fragment list in setFragment: 0 is
				// downloads and 1 is cities.
				switch (arg0) {
				case 0:
					download.setSelected(true);
					viewpager.setCurrentItem(0);
					citylist.setSelected(false);
					highlightDownload();
					break;
				case 1:
					citylist.setSelected(true);
					download.setSelected(false);
					viewpager.setCurrentItem(1);
					highlightCityList();
					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}
	/**
	 * 设置碎片
	 */
	private void setFragment() {
		// Page 0 is shown first, so the download button starts selected and highlighted.
		download.setSelected(true);
		highlightDownload();
		FragmentManager manager = getSupportFragmentManager();
		list = new ArrayList<Fragment>();
		downfrag = new DownFragment();
		cityfrag = new CityFragment();
		list.add(downfrag);
		list.add(cityfrag);
		// The order in which fragments are added fixes each page's index, which onPageSelected and
		// onClick rely on.
		pagerAdapter = new MyPagerAdapter(manager, viewpager, list);
	}
	/**
	 * The button for the current page gets the log_edit_bg colour and the other button gets white.
	 */
	protected void highlightCityList() {
		citylist.setTextColor(download.getResources().getColor(
				R.color.log_edit_bg));
		download.setTextColor(citylist.getResources().getColor(R.color.white));
	}
	protected void highlightDownload() {
		download.setTextColor(download.getResources().getColor(
				R.color.log_edit_bg));
		citylist.setTextColor(citylist.getResources().getColor(R.color.white));
	}
	/**
	 * eventbus 更新downpage数据的更新方法
	 */
	public void onEventMainThread(UpdateEvent event) {
		String msg = "onEventMainThread收到了消息：" + event.getCityid();
		Log.i("dddd", msg);
		downfrag.setData();
		viewpager.setCurrentItem(0);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.offline_back:
			finish();
			break;
		case R.id.load:
			download.setSelected(true);
			viewpager.setCurrentItem(0);
			citylist.setSelected(false);
			break;
		case R.id.city:
			citylist.setSelected(true);
			download.setSelected(false);
			viewpager.setCurrentItem(1);
			break;
		default:
			break;
		}

	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		switch (type) {
		case MKOfflineMap.TYPE_DOWNLOAD_UPDATE:// 下载进度更新
			MKOLUpdateElement update = MainActivity.mOffline
					.getUpdateInfo(state);
			if (update != null) {
				downfrag.setData();
				Log.i("ssss", update.ratio + "");
			}
			break;
		default:
			break;
		}

	}

	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Clearing the listener stops the shared offline map from calling back into this destroyed
		// activity.
		MainActivity.mOffline.init(null);
	}

}
