package com.bradatro.eforp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表容器.
 */
public class PullDownView extends LinearLayout {

	public interface OnPullDownListener {
		void onRefresh();
		void onMore();
	}

	private ScrollOverListView listView;
	private TextView footView;

	public PullDownView(Context context) {
		this(context, null);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		listView = new ScrollOverListView(context);
		addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		footView = new TextView(context);
		footView.setText("加载更多");
		footView.setGravity(Gravity.CENTER);
		footView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(int) (40 * context.getResources().getDisplayMetrics().density)));
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		listView.listener = listener;
	}

	public ScrollOverListView getListView() {
		return listView;
	}

	/** 刷新结束, 收起头部 */
	public void RefreshComplete() {
		listView.setState(ScrollOverListView.DONE);
		listView.changeHeaderViewByState();
	}

	/** 加载更多结束, 可再次加载 */
	public void notifyDidMore() {
		listView.fetchingMore = false;
	}

	public void addFootView() {
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footView, null, false);
		}
	}

	public void removeFootView() {
		listView.removeFooterView(footView);
	}

	/** enable时滚动到倒数第index项即调用onMore */
	public void enableAutoFetchMore(boolean enable, int index) {
		listView.autoFetchMore = enable;
		listView.bottomPosition = index;
	}
}
