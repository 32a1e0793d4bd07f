/*
 * Backs a menu list in which each MyEnty row is drawn as a label with a left icon. The
 * four-argument constructor also attaches a click listener that acts on the row position. Position
 * 2 runs update on a new thread, which reports only through the supplied Handler with the codes
 * 98, 99 and 100. The Handler's owner reacts to those codes on its own thread.
 */
package com.valvodex.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvodex.app.ui.BindPhoneActivity;
import com.valvodex.app.ui.FeedbackActivity;
import com.valvodex.app.ui.MYOrderActivity;
import com.valvodex.app.ui.MainActivity;
import com.valvodex.app.ui.MyActivity;
import com.valvodex.app.ui.ProtocolActivity;
import com.valvodex.app.ui.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MyAdapter extends BaseAdapter {
	private ArrayList<MyEnty> data;
	private Context context;
	
	private ListView menu_list;
	private Drawable temDrawable;
	private Handler mHandler;
	HashMap<String, String> mHashMap;
	/**
	 * This constructor leaves mHandler and menu_list null and attaches no click listener, so
	 * update needs an adapter built with the other constructor.
	 */
	public MyAdapter(ArrayList<MyEnty> data, Context context) {
		this.data = data;
		this.context = context;
	}

	public MyAdapter(ArrayList<MyEnty> data, Context context,Handler mHandler,ListView menu_list){
		this.data = data;
		this.context = context;
		this.mHandler = mHandler;
		this.menu_list = menu_list;
		// init must run after menu_list is assigned, since it sets the listener on that list.
		init();
	}
	private void init() {
		//为菜单列表加监听器
		menu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("ShowToast") 
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the clicked row position, and positions outside 0 to 4 do nothing.
				switch (arg2) {
				case 0:
					context.startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:400-555-0100")));
					break;
				case 1:
					context.startActivity(new Intent(context, FeedbackActivity.class));
					break;
					
				case 2:
					// The offline branch casts context to MainActivity, so it assumes the adapter
					// was created by that activity.
					if (!MyActivity.isNetworkAvailable(context)) {
						((MainActivity) context).show(context, "请连接网络！");
					} else {

						// The version check does I/O, so it runs off the UI thread; an IOException
						// sends 98, the same code as a null result.
						new Thread(new Runnable() {

						
							public void run() {
								try {
									update();
								} catch (IOException e) {
									mHandler.sendEmptyMessage(98);
									e.printStackTrace();
								}
							}

						}).start();
					}
					break;
				case 3:
					context.startActivity(new Intent(context, ProtocolActivity.class));
					break;	
				case 4:
					SharePreferenceUtil sharePreferenceUtil=new SharePreferenceUtil(context);
						String  phoneString=sharePreferenceUtil.getUserId();
					// The stored user id counts as a bound phone only if it is exactly 11
					// characters after trimming. Otherwise the user is sent to BindPhoneActivity
					// and the order screen is not opened.
					if (phoneString == ""||phoneString.trim().length()!=11) {	
						MyActivity.showt(context, "查看订单前务必先绑定手机!");
						context.startActivity(new Intent(context, BindPhoneActivity.class));
						break;
					}		
					context.startActivity(new Intent(context, MYOrderActivity.class));
					break;	
			
				}
			}
		});
	}

	@Override
	public int getCount() {
		return data == null ? -1 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? -1 : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listmenu_item_layout, null);
			viewHolder = new ItemViewHolder();
			viewHolder.menu_item_textview = (TextView) convertView.findViewById(R.id.tv_item);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ItemViewHolder) convertView.getTag();
		}
		
		// Text and icon are set on every call because a recycled row still shows the previous
		// entry's values.
		viewHolder.menu_item_textview.setText(data.get(position).string);
		temDrawable=context.getResources().getDrawable(data.get(position).rource);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its minimum size.
		temDrawable.setBounds(0, 0, temDrawable.getMinimumWidth(),temDrawable.getMinimumHeight());
		viewHolder.menu_item_textview.setCompoundDrawables(temDrawable, null, null, null);
		
		return convertView;
	}
	class ItemViewHolder{
		public TextView menu_item_textview;
	}
	
	
	/**
	 * 检查更新
	 * @throws IOException
	 */
	public  void update() throws IOException {
		// A null map from isUpdate is reported as code 98.
		mHashMap = DownloadBiz.isUpdate(context);
		if (null == mHashMap) {
			mHandler.sendEmptyMessage(98);
			return;
		}
		int versionCode = DownloadBiz.getVersionCode(context);
		// The map's version string is parsed as an int and compared with the installed version
		// code. For example, server 5 against installed 4 sends message 100 carrying the map,
		// while 4 against 4 sends 99.
		int serviceCode = Integer.valueOf(mHashMap.get("version"));

		if (serviceCode > versionCode) {
			Message message = new Message();
			message.what = 100;
			message.obj = mHashMap;
			mHandler.sendMessage(message);
		} else {
			mHandler.sendEmptyMessage(99);
		}
	}
	
	
}
