/*
 * An adapter that binds DynamicMessage items to item_dynamic rows and caches each row's views in a
 * Holder kept in the view tag. Each bind resets the recycled widgets, then fills in the author,
 * date, content and location. It reuses a growing pool of ImageViews for the pictures and rebuilds
 * the attachment links. The forward button opens UserListActivity with the item's dynUid.
 */
package com.bradatro.eforp.views.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.eforp.models.DynamicMessage;
import com.bradatro.eforp.models.Files;
import com.bradatro.eforp.models.Images;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.DownloadUtil;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.activity.UserListActivity;
import com.bradatro.xunjian.R;

import java.util.ArrayList;

/**
 * 动态列表适配器
 */
public class DynicAdapter extends BaseAdapter {

	private ArrayList<DynamicMessage> datas;
	private Activity activity;

	public DynicAdapter(ArrayList<DynamicMessage> datas, Activity activity) {
		this.datas = datas;
		this.activity = activity;
	}

	/**
	 * Replaces the list reference instead of copying it, then redraws the list.
	 */
	public void updateDatas(ArrayList<DynamicMessage> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class Holder {
		public ViewGroup gridLayout;   //图片
		ImageView photo;
		TextView name, date, content, location, zhuanfa;
		LinearLayout files;           //附件
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Views are inflated and looked up only when the list has no row to recycle.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_dynamic, parent, false);
			holder = new Holder();
			holder.photo = (ImageView) convertView.findViewById(R.id.Dyn_Image_photo);
			holder.name = (TextView) convertView.findViewById(R.id.Dyn_Text_name);
			holder.date = (TextView) convertView.findViewById(R.id.Dyn_Text_date);
			holder.content = (TextView) convertView.findViewById(R.id.Dyn_Text_content);
			holder.gridLayout = (ViewGroup) convertView.findViewById(R.id.Dyn_Grid_images);
			holder.files = (LinearLayout) convertView.findViewById(R.id.Dyn_Lin_files);
			holder.location = (TextView) convertView.findViewById(R.id.Dyn_Text_location);
			holder.zhuanfa = (TextView) convertView.findViewById(R.id.Dyn_Text_zhuanfa);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final DynamicMessage dm = datas.get(position);

		// The default photo is set first because a recycled row may still show another author's
		// photo. It stays when the author has no photo URL.
		holder.photo.setImageResource(R.drawable.dyn_photo);
		if (dm.getCreateUser() != null) {
			holder.name.setText(dm.getCreateUser().getName());
			if (!Utils.isEmpty(dm.getCreateUser().getPhoto())) {
				HttpUtil.cacheImageRequest(holder.photo, dm.getCreateUser().getPhoto(),
						R.drawable.dyn_photo, R.drawable.dyn_photo);
			}
		} else {
			// Cleared so a recycled row doesn't keep an earlier author's name.
			holder.name.setText("");
		}
		holder.date.setText(dm.getCreateDate());
		holder.content.setText(dm.getContent());
		holder.location.setText(dm.getLocation());
		// The location line takes no space when it is empty.
		holder.location.setVisibility(Utils.isEmpty(dm.getLocation()) ? View.GONE : View.VISIBLE);

		// 图片: 只显示已有的, 不够时补ImageView
		ArrayList<Images> images = dm.getImages() == null ? new ArrayList<Images>() : dm.getImages();
		// 80dp in pixels; at density 2.0 that is 160 px per image.
		int size = (int) (80 * activity.getResources().getDisplayMetrics().density);
		// The grid only grows: ImageViews are added until there are as many as images, and none
		// are ever removed.
		while (holder.gridLayout.getChildCount() < images.size()) {
			ImageView iv = new ImageView(activity);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setPadding(4, 4, 4, 4);
			holder.gridLayout.addView(iv, new ViewGroup.LayoutParams(size, size));
		}
		for (int i = 0; i < holder.gridLayout.getChildCount(); i++) {
			ImageView iv = (ImageView) holder.gridLayout.getChildAt(i);
			// A recycled row with 5 children and an item with 2 images shows 2 of them and hides
			// and clears the other 3.
			if (i < images.size()) {
				iv.setVisibility(View.VISIBLE);
				HttpUtil.cacheImageRequest(iv, images.get(i).getUrl(), R.drawable.dyn_image, R.drawable.dyn_image);
			} else {
				// Dropping the bitmap keeps a hidden view from holding a previous item's image.
				iv.setImageBitmap(null);
				iv.setVisibility(View.GONE);
			}
		}
		// The grid is hidden when there are no images, which also covers a null image list.
		holder.gridLayout.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);

		// 附件: 点击下载
		holder.files.removeAllViews();
		if (dm.getFiles() != null) {
			for (final Files f : dm.getFiles()) {
				TextView tv = new TextView(activity);
				tv.setText("附件: " + f.getName());
				tv.setTextColor(activity.getResources().getColor(R.color.log_edit_bg));
				tv.setPadding(0, 6, 0, 6);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping an attachment starts a download of its URL under its own name.
						DownloadUtil.downloadAppendix(f.getUrl(), activity, f.getName(), "网络附件");
					}
				});
				holder.files.addView(tv);
			}
		}

		// The listener is set again on every bind so it captures this position's dm and not the
		// one the recycled row last showed.
		holder.zhuanfa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, UserListActivity.class);
				intent.putExtra("type", "userList");
				intent.putExtra("key", "zhuanfa");
				intent.putExtra("dynUid", dm.getDynUid());
				activity.startActivity(intent);
			}
		});
		return convertView;
	}
}
