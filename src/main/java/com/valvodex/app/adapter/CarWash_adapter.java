/*
 * Shows a list of CarWashBean rows. getCount and getItem read the held list. getView inflates
 * food_list_item once per row view and caches its child views in a ViewHolder tag. It then fills
 * the name, tuan/ding visibility, rating, distance, CaiXi, RenJunXF and address, and hands the
 * image URL to the shared ImageLoader. Tapping a row opens WebActivity with that bean's net URL.
 * The list is the only shared state: the constructor keeps the caller's list, and addItems swaps
 * in a fresh copy and notifies the list view so it rebuilds its rows.
 */
package com.valvodex.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.valvodex.app.entity.CarWashBean;
import com.valvodex.app.ui.MapActivity;
import com.valvodex.app.ui.R;
import com.valvodex.app.ui.WebActivity;

import java.util.ArrayList;
import java.util.List;

public class CarWash_adapter extends BaseAdapter{
	private List<CarWashBean> list;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * One listener instance, created with the adapter, is passed to every row's displayImage call.
	 */
	private ImageLoadingListener animateFirstListener = new MapActivity.AnimateFirstDisplayListener();
	public CarWash_adapter(List<CarWashBean> list, Context context,
			DisplayImageOptions options, ImageLoader imageLoader) {
		super();

		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.options = options;
		this.imageLoader = imageLoader;
	}


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so the same id can name a different bean after addItems
		// replaces the list.
		return position;
	}

	public final class ViewHolder {
		public TextView itemName;
		public TextView itemRenJun;
		public RatingBar itemGradeBar;
		public TextView itemAddress, itemCaiXi, itemDlicense;
		public TextView itemtuan, itemding;
		public ImageView itemIcon;
	}
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means the list has no row to recycle, so a row is inflated and its
		// views are looked up once; recycled rows reuse the ViewHolder stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.food_list_item, null);
			holder.itemName = (TextView) convertView
					.findViewById(R.id.food_list_item_name);
			holder.itemtuan = (TextView) convertView
					.findViewById(R.id.food_list_item_tuan);
			holder.itemGradeBar = (RatingBar) convertView
					.findViewById(R.id.food_list_item_grade_bar);
			holder.itemRenJun = (TextView) convertView
					.findViewById(R.id.food_list_item_dlicense);
			holder.itemAddress = (TextView) convertView
					.findViewById(R.id.food_list_item_drivingcount);
			holder.itemCaiXi = (TextView) convertView
					.findViewById(R.id.food_list_item_drivingyears);
			holder.itemDlicense = (TextView) convertView
					.findViewById(R.id.food_list_item_census_map);
			holder.itemIcon = (ImageView) convertView
					.findViewById(R.id.food_list_item_image);
			holder.itemding = (TextView) convertView
					.findViewById(R.id.food_list_item_ding);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.itemName.setText(list.get(position).getName());
		int tem = list.get(position).getTuan_or_ding();
		// Both views are set in every branch because a recycled row keeps the visibility its
		// previous bean left. For example, 1 shows only tuan, 2 only ding, 3 both, and 0 or any
		// other value hides both.
		if (tem == 1) {
			holder.itemding.setVisibility(View.GONE);
			holder.itemtuan.setVisibility(View.VISIBLE);
		} else if (tem == 2) {
			holder.itemding.setVisibility(View.VISIBLE);
			holder.itemtuan.setVisibility(View.GONE);
		} else if (tem == 3) {
			holder.itemding.setVisibility(View.VISIBLE);
			holder.itemtuan.setVisibility(View.VISIBLE);
		} else {
			holder.itemding.setVisibility(View.GONE);
			holder.itemtuan.setVisibility(View.GONE);
		}
		holder.itemGradeBar.setRating(Float.valueOf(list.get(position)
				.getStarum()));
		// A distance of 350 is shown as "350m".
		holder.itemDlicense.setText(list.get(position).getDistance() + "m");
		holder.itemCaiXi.setText(list.get(position).getCaiXi());
		holder.itemRenJun.setText(list.get(position).getRenJunXF() + "/人");
		holder.itemAddress.setText(list.get(position).getAddress());
		imageLoader.displayImage(list.get(position).getImgUrl(),
				holder.itemIcon, options, animateFirstListener);

		// The listener is replaced on each bind, so a recycled row never keeps an earlier
		// position's click. The list is read when the tap happens, so after addItems the tap
		// resolves against the new list.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent e = new Intent(context, WebActivity.class);
					e.putExtra("url", list.get(position).getNetUrl());
					e.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(e);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		return convertView;
	}

	public void addItems(List<CarWashBean> list) {
		// A new ArrayList is built instead of keeping the argument, so later edits to the caller's
		// list do not change what the adapter reports. A null argument makes addAll throw before
		// any notification.
		this.list = new ArrayList<CarWashBean>();
		this.list.addAll(list); // 全量更新
		this.notifyDataSetChanged();
	}
}
