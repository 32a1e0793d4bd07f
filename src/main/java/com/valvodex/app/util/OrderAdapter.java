/*
 * Lists orders, one row per OrderBean, showing cost, start time, start and end points, a 1-based
 * row number and whether the order has been evaluated. The constructor installs a click listener
 * on the given ListView. Clicking a row puts that OrderBean into the application's curentBean
 * field and only then opens OrderDatailActivit.
 */
package com.valvodex.app.util;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvodex.app.ui.MapApplication;
import com.valvodex.app.ui.OrderDatailActivit;
import com.valvodex.app.ui.R;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter {
	private ArrayList<OrderBean> data;
	
	/**
	 * This field is an Activity rather than a plain Context because the click handler calls
	 * getApplication.
	 */
	private Activity context;
	private ListView menu_list;

	public OrderAdapter(ArrayList<OrderBean> data, Activity context,ListView menu_list) {
		this.data = data;
		this.context = context;
		this.menu_list = menu_list;
		
		init();
	}
 private void init() {
	 menu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			((MapApplication) (context.getApplication())).curentBean = (OrderBean) getItem(position);
			context.startActivity(new Intent(context, OrderDatailActivit.class));	
			
		}
	});
} 
	@Override
	public int getCount() {
		// data must be non-null, since getCount and getItem use it directly.
		return  data.size();
	}

	@Override
	public Object getItem(int position) {
		return  data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderBean temBean = data.get(position);
		ItemViewHolder viewHolder = null;
		// A row view is inflated once and its TextViews are cached in an ItemViewHolder tag.
		// Recycled rows reuse that tag and skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_item, null);
			viewHolder = new ItemViewHolder();
			viewHolder.isEnvaluated = (TextView) convertView
					.findViewById(R.id.order_item_status);
			viewHolder.menu_item_textview = (TextView) convertView
					.findViewById(R.id.order_item_name);
			viewHolder.time_textview=(TextView) convertView
					.findViewById(R.id.order_item_time);
			viewHolder.sp_textview=(TextView) convertView
					.findViewById(R.id.tv_start);
			viewHolder.ep_textview=(TextView) convertView
					.findViewById(R.id.tv_end);
			viewHolder.num_textview=(TextView) convertView
					.findViewById(R.id.user_item_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ItemViewHolder) convertView.getTag();
		}
	
		String status = "";
		// An evaluation count of zero gives the not-evaluated label; any other count, negatives
		// included, gives the evaluated label.
		if(temBean.getEnvaluationCount()	== 0)		
			status = "未评价";
		else
			status = "已评价";
		 viewHolder.menu_item_textview.setText("消费"+ temBean.getCost() + "元");
		 viewHolder.time_textview.setText(temBean.getStartTime()); 
		 viewHolder.sp_textview.setText(temBean.getStartPoint());
		 viewHolder.ep_textview.setText(temBean.getEndPoint());
		 // The row number is 1-based, so position 0 shows "1".
		 viewHolder.num_textview.setText(""+(position+1));

		viewHolder.isEnvaluated.setText("" + status);

		return convertView;
	}

	

	class ItemViewHolder {
		public TextView isEnvaluated;
		public TextView menu_item_textview;
		public TextView time_textview;
		public TextView ep_textview;
		public TextView sp_textview;
		public TextView num_textview;
		public TextView del_textview;
		
	}

	
}
