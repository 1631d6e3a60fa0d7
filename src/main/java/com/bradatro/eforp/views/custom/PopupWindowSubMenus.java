/*
 * A popup listing submenu titles, shown directly above the anchor view. Tapping a title loads its
 * URL in the MainActivity WebView and dismisses the popup, so the activity passed in must be a
 * MainActivity or the cast fails.
 */
package com.bradatro.eforp.views.custom;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradatro.eforp.models.Menu;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.xunjian.R;

import java.util.List;

/**
 * 底部菜单的子菜单弹窗: 显示在菜单项上方, 点击子菜单在网页中打开.
 */
public class PopupWindowSubMenus {

	private Activity activity;
	private List<Menu> subMenus;
	private View anchor;

	public PopupWindowSubMenus(Activity activity, List<Menu> subMenus, View anchor) {
		this.activity = activity;
		this.subMenus = subMenus;
		this.anchor = anchor;
	}

	public void showing() {
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		// At least 200 px wide, or the anchor's width when that is larger. The last argument makes
		// the popup focusable.
		final PopupWindow popup = new PopupWindow(content, Math.max(anchor.getWidth(), 200),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		for (final Menu m : subMenus) {
			TextView tv = new TextView(activity);
			tv.setText(m.getTitle());
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(10, 20, 10, 20);
			tv.setTextColor(activity.getResources().getColor(R.color.black));
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity) activity).getWebView().loadUrl(m.getUrl());
					popup.dismiss();
				}
			});
			content.addView(tv);
		}
		// On older Android versions, a PopupWindow with no background drawable ignores outside
		// touches, so the background comes before setOutsideTouchable.
		popup.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.white)));
		popup.setOutsideTouchable(true);
		// The content is measured before showing so its height is known for the offset below.
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// With the anchor at y 1800 and the content 300 px tall, the popup is drawn from y 1500,
		// with its bottom edge on the anchor's top.
		popup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - content.getMeasuredHeight());
	}
}
