package com.bradatro.eforp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 城市列表里的省份行：高度随展开的子城市变化
 *
 * A list inside a ListView row is measured without a height limit, and then shows only its
 * first row. This one measures all its shown rows, so an opened province shows its cities.
 */
public class CityExpandableListView extends ExpandableListView {

	public CityExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
