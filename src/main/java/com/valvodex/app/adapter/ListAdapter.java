/*
 * Binds a list of ObjInfo records to rows of the u_person_listview_item layout, one row per
 * record: str1 fills the name text, str2 the phone, the first ten characters of str3 the time, and
 * double1 the rating bar. The ListView pulls rows through getCount and getView. addItems swaps in
 * a new list and calls notifyDataSetChanged, which makes the ListView ask for rows again.
 */
package com.valvodex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valvodex.app.entity.ObjInfo;
import com.valvodex.app.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 司机的回访评价列表：内容、电话、日期与星级。
 */
public class ListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Held by reference from the constructor, so getCount and getView see the caller's list until
	 * addItems replaces it with a copy this adapter owns.
	 */
	private List<ObjInfo> list;
	
	public ListAdapter(List<ObjInfo> list,Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		// Ids are positions, so they do not identify an item across refreshes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a reused convertView carries its ViewHolder in its tag, so the
		// findViewById lookups run once per inflated row.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the layout params declared on the row's root view
			// are not applied.
			convertView = inflater.inflate(R.layout.u_person_listview_item, null);
			holder.itemBar = (RatingBar) convertView.findViewById(R.id.xmlUserItemBar);
			holder.itemName = (TextView) convertView.findViewById(R.id.xmlUserItemName);
			holder.itemPhone = (TextView) convertView.findViewById(R.id.xmlUserItemPhone);
			holder.itemTime = (TextView) convertView.findViewById(R.id.xmlUserItemTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.itemName.setText(list.get(position).getStr1());
		// Keeps characters 0 to 9 of the time string, so a 19-character timestamp shows only
		// its first 10; a string shorter than 10 throws StringIndexOutOfBoundsException.
		holder.itemTime.setText(list.get(position).getStr3().substring(0, 10));
		holder.itemPhone.setText(list.get(position).getStr2());
		// RatingBar takes a float, so double1 is narrowed; a score of 4.5 becomes 4.5f.
		holder.itemBar.setRating((float) (list.get(position).getDouble1()));
		return convertView;
	}
	
	/**
	 * Replaces rather than appends, so each successful load shows only the latest response;
	 * items is copied, so the caller may reassign its own list.
	 */
	public void addItems(List<ObjInfo> items) {
		list= new ArrayList<ObjInfo>();
		list.addAll(items);
		notifyDataSetChanged();
	}
	/**
	 * One holder per inflated row, stored in the row's tag. Its fields are set once, when the row
	 * is inflated, and only their contents change when the row is reused.
	 */
	public final class ViewHolder {
		public TextView itemName;
		public TextView itemPhone;
		public TextView itemTime;
		public RatingBar itemBar;
	}
}
