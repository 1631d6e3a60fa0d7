/*
 * Sets the text colour of the three RadioButtons gsdt, tddt and kqqd in the activity's layout to
 * log_edit_bg. It must be built after setContentView, or findViewById returns null.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.widget.RadioButton;

import com.bradatro.xunjian.R;

/**
 * 切换tab标签: 动态部分的三个标签在选中前都显示未选中的颜色.
 */
public class DynamicView {

	public DynamicView(Activity activity) {
		int color = activity.getResources().getColor(R.color.log_edit_bg);
		((RadioButton) activity.findViewById(R.id.gsdt)).setTextColor(color);
		((RadioButton) activity.findViewById(R.id.tddt)).setTextColor(color);
		((RadioButton) activity.findViewById(R.id.kqqd)).setTextColor(color);
	}
}
