/*
 * Loads the bound phone's order history over HTTP and shows it in a ListView through OrderAdapter,
 * or shows the nodata text instead. getData runs at creation and on every onRestart; the
 * AsyncHttpResponseHandler parses the body as a JSON array and forwards the result to mHandler as
 * HTTP_SUCCESS or HTTP_FAILED. mHandler always closes the progress dialog, then on success turns
 * the "data" array inside the array's second element into OrderBean items and installs a fresh
 * adapter.
 */
package com.valvodex.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valvodex.app.util.OrderAdapter;
import com.valvodex.app.util.OrderBean;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MYOrderActivity extends MyActivity {

	private ListView order_list; // listVIew
	private ArrayList<OrderBean> daArrayList; // 代驾信息
	private OrderAdapter orderAdapter; // 代驾适配器
	private TextView nodata;

	private TextView headerTitle,headerBack, headerAdd;

	/**
	 * The phone number from getPhone is appended as-is as the clientTel query value.
	 */
	private static final String HTTP_URL = "http://www.driver-app.example:55555/API/OrderListHandler.ashx?clientTel=";
	private static final int HTTP_SUCCESS = 1, HTTP_FAILED = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u_order);
		findViews();
	}

	@SuppressLint("CutPasteId")
	private void findViews() {
		headerBack = (TextView) findViewById(R.id.xmlHeaderLogo);
		headerAdd=(TextView) findViewById(R.id.xmlHeaderRightUser);
		headerTitle = (TextView) findViewById(R.id.xmlHeaderTitle);
		headerTitle.setText("历史订单");
		headerTitle.setVisibility(View.VISIBLE);
		headerBack.setVisibility(View.GONE);
		headerAdd.setVisibility(View.GONE);
		nodata = (TextView) findViewById(R.id.nodata);
		order_list = (ListView) findViewById(R.id.list_order);
		getData();
	}

	private void getData() {
		// When isBinded is false only a toast appears; the list and nodata views keep their state.
		if (isBinded()) {
			if (isNetworkAvailable(this)) {
				// The progress dialog opened here is closed by dismisPd in mHandler; every success
				// and failure path below sends a message, so it is always closed.
				showPd("正在加载数据...");
				getAsyncHttpClient().get(MYOrderActivity.this,HTTP_URL + getPhone(), null, null, getResponseHandler());
			} else {
				show("网络不给力!");
				order_list.setVisibility(View.GONE);
				nodata.setVisibility(View.VISIBLE);
				Log.v("网络不可用", "网络不可用");
				nodata.setText("网络不可用\n\n请稍后再试!");
			}
		} else {
			show("请先绑定手机!");
		}
	}
	
	private AsyncHttpResponseHandler getResponseHandler(){
		return new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				mHandler.sendEmptyMessage(HTTP_FAILED);
				Log.v("send", "failed");
				System.out.println("failed");
			}

			public void onStart() {
				super.onStart();
				Log.v("send", "onStart");
				System.out.println("onStart");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				Log.v("send", "success" + new String(responseBody));
				System.out.println(new String(responseBody));
				// Only status 200 is parsed; any other status goes to HTTP_FAILED.
				if (statusCode == 200) {// 成功
					Log.v("send", "success" + new String(responseBody));
					JSONArray dataArray = null;
					try {
						dataArray = new JSONArray(new String(responseBody));
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(HTTP_FAILED);
					}
					if (dataArray != null) {
						int flag = dataArray.length();
						// Success needs at least two elements because mHandler reads index 1. An
						// array of exactly one element counts as failure, and an empty array
						// passes here, but getJSONObject(1) then throws, which also ends in
						// HTTP_FAILED.
						if (flag == 1) {
							mHandler.sendEmptyMessage(HTTP_FAILED);
						} else {
							Message ms = new Message();
							ms.what = HTTP_SUCCESS;
							ms.obj = dataArray;
							mHandler.sendMessage(ms);
						}
					} else {
						mHandler.sendEmptyMessage(HTTP_FAILED);
					}
				} else {// 失败
					Log.v("send", "failed");
					mHandler.sendEmptyMessage(HTTP_FAILED);
				}
			}
		};
	}

	/**
	 * Created without an explicit Looper during activity construction, so messages run on that
	 * thread, where the views may be touched.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			dismisPd();
			switch (msg.what) {
			case HTTP_FAILED:
				order_list.setVisibility(View.GONE);
				nodata.setVisibility(View.VISIBLE);
				break;
			case HTTP_SUCCESS:
				try {
					JSONArray array = (JSONArray) msg.obj;
					JSONObject daJsonObject = array.getJSONObject(1);
					fillData(daJsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
					// A bad structure re-posts HTTP_FAILED to this same handler, which calls
					// dismisPd again and shows nodata.
					mHandler.sendEmptyMessage(HTTP_FAILED);
				}
				break;
			}
			return false;
		}

		private void fillData(JSONObject daJsonObject) {
			try {
				JSONArray daArray = daJsonObject.getJSONArray("data");
				daArrayList = new ArrayList<OrderBean>();
				// Every key must exist with a matching type, with isComment, grade and oID read as
				// ints; one bad order throws, and the whole list gives way to nodata.
				for (int i = 0; i < daArray.length(); i++) {
					JSONObject te = daArray.getJSONObject(i);
					OrderBean temBean = new OrderBean(te.getString("dName"),
							te.getString("drivingYears"),
							te.getString("drivingCount"), te.getString("Census"),
							te.getString("headImg"), te.getInt("isComment"),
							te.getInt("grade"), te.getInt("oID"),
							te.getString("jobNumber"),
							te.getString("startPoint"),
							te.getString("endPoint"), 
							te.getString("cost"),
							te.getString("mileage"), 
							te.getString("startTime"),
							te.getString("discount"));
					daArrayList.add(temBean);
				}
				// A new list and adapter are built on each load, so a reload replaces the earlier
				// orders instead of appending to them.
				orderAdapter = new OrderAdapter(daArrayList, MYOrderActivity.this, order_list);
				order_list.setAdapter(orderAdapter);
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(HTTP_FAILED);
			}
		}
	});

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onRestart() {
		// Reloads whenever the activity comes back from being stopped; getData runs before
		// super.onRestart.
		getData();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
