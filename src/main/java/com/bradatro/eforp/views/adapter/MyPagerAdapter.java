/*
 * A FragmentPagerAdapter that serves the given fragments by list position. The constructor also
 * attaches it to the ViewPager.
 */
package com.bradatro.eforp.views.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

/**
 * 离线地图页面的适配器：按列表顺序显示碎片，并把自己设置给ViewPager
 *
 */
public class MyPagerAdapter extends FragmentPagerAdapter {
	private final ArrayList<Fragment> list;

	public MyPagerAdapter(FragmentManager manager, ViewPager viewpager,
			ArrayList<Fragment> list) {
		super(manager);
		this.list = list;
		// This is called last, once list is assigned, because the pager can ask getCount during
		// setAdapter.
		viewpager.setAdapter(this);
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
