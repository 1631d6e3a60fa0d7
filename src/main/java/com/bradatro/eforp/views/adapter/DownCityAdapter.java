/*
 * Lists the SDK's MKOLUpdateElement records for DownFragment, setting each row's text, colours and
 * buttons from its status and ratio. Each row has a view button that opens MainActivity at the
 * map's coordinates once ratio reaches 100, a remove button that deletes the city's data, and a
 * reset button that starts or pauses the download. After a start or pause, updateView reloads the
 * whole list from the shared MainActivity.mOffline. DownFragment can also swap in a fresh list
 * through setList. The local status constants are compared with element.status, and FINISHED comes
 * from the SDK class.
 */
package com.bradatro.eforp.views.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.xunjian.R;

import java.util.ArrayList;

/**
 * 城市地图下载列表适配器
 * 
 *
 */
public class DownCityAdapter extends BaseAdapter {
	private Activity activity;
	// 布局加载器
	private LayoutInflater minflater;
	// 定义正在下载地图数据的集合
	private ArrayList<MKOLUpdateElement> downlist;
	private static final int DOWNLOADING = 1;// 表示正在下载
	private static final int WAITING = 2;// 表示等待下载
	private static final int SUSPENDED = 3;// 表示暂停下载
	private static final int eOLDSNetError = 6;// 表示网络中断
	private boolean flag;

	/**
	 * @param activity传入的activity
	 * @param downlist下载数据的地图集合
	 */
	public DownCityAdapter(Activity activity,
			ArrayList<MKOLUpdateElement> downlist) {
		this.activity = activity;
		this.downlist = downlist;
		minflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// The list must not be null; DownFragment and updateView both replace a null SDK result
		// with an empty list.
		return downlist.size();
	}

	@Override
	public Object getItem(int position) {
		return downlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row inflates the layout once and keeps its views in a ViewHolder tag; recycled
		// rows reuse that holder.
		if (convertView == null) {
			convertView = minflater.inflate(R.layout.down_map_progress, null);
			viewHolder = new ViewHolder();
			viewHolder.city_name_size = (TextView) convertView
					.findViewById(R.id.city_name_size);
			viewHolder.update_progress = (TextView) convertView
					.findViewById(R.id.down_progeress);
			viewHolder.look_map = (Button) convertView
					.findViewById(R.id.look_map);
			viewHolder.remove_map = (Button) convertView
					.findViewById(R.id.remove_map);
			viewHolder.reset_map = (Button) convertView
					.findViewById(R.id.reset_map);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.city_name_size.setText(downlist.get(position).cityName);
		Log.i("ssss", downlist.get(position).status + "");
		// Captured when the row is bound, so click handlers act on that status until the list is
		// reloaded and the row is bound again.
		final int status = downlist.get(position).status;
		final MKOLUpdateElement map = downlist.get(position);
		final int cityid = map.cityID;
		// The view button opens MainActivity with the latitude in "x" and the longitude in "y".
		if (map.ratio == 100) {
			viewHolder.look_map.setOnClickListener(new View.OnClickListener() {
				private Intent intent;
				@Override
				public void onClick(View arg0) {
					intent = new Intent();
					intent.putExtra("x", map.geoPt.latitude);
					intent.putExtra("y", map.geoPt.longitude);
					intent.setClass(activity, MainActivity.class);
					activity.startActivity(intent);
				}
			});
		}
		// When the download is finished, the reset button is hidden and the view button is shown
		// in black and made clickable.
		if (status == MKOLUpdateElement.FINISHED) {// 状况为下载完成
			viewHolder.update_progress.setText("已下载");
			viewHolder.reset_map.setVisibility(View.GONE);
			viewHolder.look_map.setTextColor(viewHolder.reset_map
					.getResources().getColor(R.color.black));
			viewHolder.update_progress.setTextColor(viewHolder.update_progress
					.getResources().getColor(R.color.black));
			viewHolder.look_map.setClickable(true);
		} else if (status == DOWNLOADING) {// 状况为正在下载或已下载
			Log.i("ssss", "1111");
			if (map.ratio == 100) {
				viewHolder.update_progress.setText("已下载");
				viewHolder.reset_map.setVisibility(View.GONE);
				viewHolder.look_map.setTextColor(viewHolder.reset_map
						.getResources().getColor(R.color.black));
				viewHolder.look_map.setClickable(true);
				viewHolder.update_progress.setTextColor(viewHolder.update_progress
						.getResources().getColor(R.color.black));
			} else {
				viewHolder.update_progress.setText("正在下载" + map.ratio + "%");
				viewHolder.update_progress
						.setTextColor(viewHolder.update_progress
								.getResources().getColor(R.color.down_city));
				viewHolder.reset_map.setText("暂停下载");
				viewHolder.reset_map.setVisibility(View.VISIBLE);
				viewHolder.look_map.setTextColor(viewHolder.reset_map
						.getResources().getColor(R.color.gray));
				viewHolder.look_map.setClickable(false);
			}
		} else if (status == eOLDSNetError) {// 状况为网络异常
			// A network-error row keeps its progress percentage in red and offers a start button.
			viewHolder.update_progress.setText("网络异常" + map.ratio + "%");
			viewHolder.update_progress.setTextColor(viewHolder.update_progress
					.getResources().getColor(R.color.red));
			viewHolder.look_map.setTextColor(viewHolder.reset_map.getResources()
					.getColor(R.color.gray));
			viewHolder.look_map.setClickable(false);
			viewHolder.reset_map.setVisibility(View.VISIBLE);
			viewHolder.reset_map.setText("开始下载");
		} else if (status == WAITING) {// 状态为等待下载
			viewHolder.update_progress.setText("等待下载");
			viewHolder.update_progress
					.setTextColor(viewHolder.update_progress.getResources()
							.getColor(R.color.down_city));
			viewHolder.reset_map.setText("暂停下载");
			viewHolder.reset_map.setVisibility(View.VISIBLE);
			viewHolder.look_map.setTextColor(viewHolder.reset_map.getResources()
					.getColor(R.color.gray));
			viewHolder.look_map.setClickable(false);
			viewHolder.reset_map.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainActivity.mOffline.pause(cityid);
					updateView();
				}
			});
		} else if (status == SUSPENDED) {
			Log.i("ssss", "2222");
			// A paused row shows its percentage in red and offers a start button.
			viewHolder.update_progress.setText("已暂停" + map.ratio + "%");
			viewHolder.update_progress.setTextColor(viewHolder.update_progress
					.getResources().getColor(R.color.red));
			viewHolder.reset_map.setText("开始下载");
			viewHolder.reset_map.setVisibility(View.VISIBLE);
			viewHolder.look_map.setTextColor(viewHolder.reset_map.getResources()
					.getColor(R.color.gray));
			viewHolder.look_map.setClickable(false);
		}
		viewHolder.remove_map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the city's offline data through the SDK, then drops the bound row from
				// the local list and redraws without reloading from the SDK.
				MainActivity.mOffline.remove(cityid);
				downlist.remove(position);
				notifyDataSetChanged();
			}
		});
		// Acts on the status captured at bind. Suspended and network-error rows start again, and
		// downloading and waiting rows pause; other statuses do nothing here. After a start or pause, the list
		// is reloaded from the SDK.
		viewHolder.reset_map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (status == SUSPENDED) {
					MainActivity.mOffline.start(cityid);
					updateView();
				} else if (status == DOWNLOADING || status == WAITING) {
					MainActivity.mOffline.pause(cityid);
					updateView();
				} else if (status == eOLDSNetError) {
					MainActivity.mOffline.start(cityid);
					updateView();
				}
			}
		});
		return convertView;
	}

	/**
	 * Refetches every update record from the SDK so rows show the status that follows a start or
	 * pause; DownFragment.updateView does the same from outside.
	 */
	protected void updateView() {
		downlist = MainActivity.mOffline.getAllUpdateInfo();
		if (downlist == null) {
			downlist = new ArrayList<MKOLUpdateElement>();
		}
		setList(downlist);
		notifyDataSetChanged();
	}

	/**
	 * 给外部调用的设置数据集的方法
	 * 
	 * @param downlist
	 */
	public void setList(ArrayList<MKOLUpdateElement> downlist) {
		this.downlist = downlist;
	}

	/**
	 * Holds one row's views; it is stored as the row's tag and reused when ListView recycles the
	 * row.
	 */
	static class ViewHolder {
		TextView city_name_size;
		TextView update_progress;
		Button look_map;
		Button remove_map;
		Button reset_map;

	}

}
