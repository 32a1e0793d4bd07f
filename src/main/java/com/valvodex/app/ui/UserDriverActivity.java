/*
 * Shows one driver's details, taken from a serialized ObjInfo in the "obj" extra, with a
 * pull-to-refresh list of that driver's reviews and buttons to call the driver or a fixed number.
 * init fills the header and detail views and sets jobNumber before initEvaluateList builds the
 * list, so every reviews URL uses that job number, or an empty one when the extra is absent. The
 * first load and every pull-to-refresh both go through getResponseHandler. That handler parses the
 * JSON reply, passes the items to mAdapter and uses mLoadLayout as the status or error line.
 * Calling the driver first sends an order record through sendOrdered, then starts the dial intent
 * without waiting for the reply.
 */
package com.valvodex.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.valvodex.app.adapter.ListAdapter;
import com.valvodex.app.entity.ObjInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("SimpleDateFormat")
public class UserDriverActivity extends MyActivity implements View.OnClickListener {
	/**
	 * Base URL for the order request; it ends with a separator because sendOrdered appends its
	 * query string starting directly with "jobNumber=".
	 */
	private static final String HTTP_URL = "http://api.service.example:55555/api/PreorderHandler.ashx?opt=add&";
	private TextView headerBack,headerTitle;
	public TextView mLoadLayout;
	private Button servicing,mButtonSend,mButtonPhone,mButtonEvaluation;
	private List<ObjInfo> list;
	/**
	 * Starts as an empty string so the reviews URL can still be built when no ObjInfo extra
	 * arrives.
	 */
	private String jobNumber="";
	private PullToRefreshListView mPullRefreshListView;
	private ListAdapter mAdapter;
	/**
	 * Built in onCreate before init runs, because init passes these options to displayImage.
	 */
	DisplayImageOptions options;
	
	public TextView mItemName,mItemStatus,mItemDlicense,mItemDriverCount,mItemDriverYear,mItemCensus,mItemGradeNum,mItemIdCard;  
	public ImageView mItemIcon;
	public RatingBar mItemGradeBar;

	/**
	 * Kept after init because onClick reads it again for sendOrdered and for the driver's number
	 * in str7.
	 */
	private ObjInfo objInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u_user_driver);
		// The same placeholder drawable covers loading, an empty URI and a failed load; images are
		// cached in memory and on disk and drawn with a corner radius of 20.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.u_image_photo)
				.showImageForEmptyUri(R.drawable.u_image_photo)
				.showImageOnFail(R.drawable.u_image_photo).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		
		init();
	}
	void init(){
		headerBack = (TextView) findViewById(R.id.xmlHeaderLogo);
		headerTitle = (TextView) findViewById(R.id.xmlHeaderTitle);
		headerTitle.setText("司机详情");
		headerBack.setVisibility(View.VISIBLE);
		headerBack.setOnClickListener(this);
		
		servicing = (Button) findViewById(R.id.user_driver_btn_servicing);
		
		
		mButtonSend = (Button) findViewById(R.id.btnCode);
		mButtonSend.setOnClickListener(this);
		
		mButtonPhone = (Button) findViewById(R.id.user_driver_btn_phone);
		mButtonPhone.setOnClickListener(this);
		
		mItemName = (TextView) findViewById(R.id.user_item_name);
		mItemStatus = (TextView) findViewById(R.id.user_item_status);
		mItemGradeBar = (RatingBar) findViewById(R.id.user_item_grade_bar);
		mItemDlicense = (TextView) findViewById(R.id.user_item_distance);
		mItemDriverCount = (TextView) findViewById(R.id.user_item_drivingcount);
		mItemDriverYear = (TextView) findViewById(R.id.user_item_drivingyears);
		mItemCensus = (TextView) findViewById(R.id.user_item_census);
		mItemIcon = (ImageView) findViewById(R.id.user_item_image);
		
		
		
		// getSerializableExtra returns null when the extra is missing; the views then keep their
		// layout defaults and jobNumber stays empty.
		objInfo=(ObjInfo)this.getIntent().getSerializableExtra("obj");
		// Any exception from the getters or view setters is only printed, so initEvaluateList
		// still runs after a malformed extra.
		try {
			if (objInfo !=null) {
				jobNumber=objInfo.getStr1();
		
				mItemName.setText(objInfo.getStr4());
				mItemStatus.setText(objInfo.getStr2());
				// num1 selects the state: 2 turns the status text red, 1 shows the call button,
				// and any other value shows the servicing button and hides the call button.
				if (objInfo.getNum1()==2) {
					mItemStatus.setTextColor(Color.parseColor("#FF0000"));
				}
				// RatingBar takes a float, so double3 is narrowed here.
				mItemGradeBar.setRating((float) objInfo.getDouble3());
				mItemDlicense.setText("距离:"+objInfo.getStr3());
				mItemDriverCount.setText("代驾:"+objInfo.getNum3()+"次");
				mItemDriverYear.setText("驾龄:"+objInfo.getNum4()+"年");
				mItemCensus.setText("籍贯:"+objInfo.getStr6());
	
				// A new listener is made per call, but its displayedImages list is static, so the
				// fade-in still happens only once per URI for the whole process.
				ImageLoadingListener animateFirstListener =new AnimateFirstDisplayListener();
				
				// str8 is used as the photo URI; when it is empty or fails to load, the
				// placeholder from options is shown instead.
				imageLoader.displayImage(objInfo.getStr8(), mItemIcon, options, animateFirstListener);
				if (objInfo.getNum1()==1) {
					mButtonSend.setVisibility(View.VISIBLE);
				}else{
					servicing.setVisibility(View.VISIBLE);
					mButtonSend.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//评价
		initEvaluateList();
	}
	

	/**
	 * 获取网络上的请求
	 * */
	private void initEvaluateList() {
		mLoadLayout = (TextView) findViewById(R.id.user_notnull);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// A refresh stamps the current date and time as the last-updated label, then re-requests
		// the same reviews URL with a fresh handler.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// 最后更新
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						getAsyncHttpClient().get(UserDriverActivity.this,
								"http://api.service.example:3000" + "/"
										+ "returnVisits" + "/" + jobNumber,
								null, null, getResponseHandler());
					}
				});

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		// This local list only seeds the adapter empty; the field of the same name is filled later
		// in onSuccess.
		List<ObjInfo> list=new ArrayList<ObjInfo>();
		mAdapter = new ListAdapter(list,this);
		actualListView.setAdapter(mAdapter);
		// When offline, no request is sent and only the status text is shown; a later
		// pull-to-refresh still sends one, and its onStart checks the network again.
		if (!isNetworkAvailable(UserDriverActivity.this)) {
			mLoadLayout.setText(R.string.error_network);
			mLoadLayout.setVisibility(View.VISIBLE);
		} else {
			getAsyncHttpClient().get(this,
					"http://api.service.example:3000" + "/" + "returnVisits" + "/"
							+ jobNumber, null, null, getResponseHandler());
		}
	}
	
	// 下单请求的响应
	public AsyncHttpResponseHandler getSOResponseHandler() {

		// The order response is only logged; the call proceeds whatever the result.
		return new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				System.out.println("send order   start");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				System.out.println("send order   success" + new String(response));

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				System.out.println("send order  exception");
				System.out.println("send order  exception" + e);

			}

		};
	}

	// 评价列表请求的响应
	public AsyncHttpResponseHandler getResponseHandler() {

		// Shared by the initial load and every refresh; each path that ends the request calls
		// onRefreshComplete so the pull spinner stops.
		return new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				System.out.println("开始。。。。");
				if (!isNetworkAvailable(UserDriverActivity.this)) {
					show("请连接网络！");
					mLoadLayout.setText(R.string.error_network);
					mLoadLayout.setVisibility(View.VISIBLE);
					mPullRefreshListView.onRefreshComplete();
				}

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				if (statusCode == 200) {
					try {
						JSONTokener jsonParser = new JSONTokener(new String(
								response));
						// The reply must be a JSON object. For example
						// {"code":"ok","msg":[{"content":"..","starLevel":4.5,"phone":"..","time":".."}]}
						// yields one ObjInfo. An array at the top level fails the cast and is
						// reported as a data error.
						JSONObject person = (JSONObject) jsonParser.nextValue();
						// Any code other than "ok" shows the no-data message instead of touching
						// the list.
						if (person.getString("code").equals("ok")) {
							list = new ArrayList<ObjInfo>();
							JSONArray array = person.getJSONArray("msg");

							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObj = (JSONObject) array.opt(i);
								list.add(new ObjInfo(jsonObj.getString("content"),jsonObj.getDouble("starLevel"),jsonObj.getString("phone"),jsonObj.getString("time")));
							}
							// An empty msg array leaves both the adapter and the current status
							// text unchanged.
							if (null != list && list.size() > 0) {
								mAdapter.addItems(list);
								mAdapter.notifyDataSetChanged();
								mLoadLayout.setVisibility(View.GONE);
							}
						} else {
							mLoadLayout.setText(R.string.error_notdata);
							mLoadLayout.setVisibility(View.VISIBLE);
						}
						mPullRefreshListView.onRefreshComplete();

					} catch (JSONException | ClassCastException e) {
						e.printStackTrace();
						mLoadLayout.setText(R.string.error_data);
						mLoadLayout.setVisibility(View.VISIBLE);
						mPullRefreshListView.onRefreshComplete();
					}
				} else {
					mLoadLayout.setText(R.string.error_data);
					mLoadLayout.setVisibility(View.VISIBLE);
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				// Network errors and non-2xx replies show the same data-error text as a bad JSON
				// body.
				mLoadLayout.setText(R.string.error_data);
				mLoadLayout.setVisibility(View.VISIBLE);
				mPullRefreshListView.onRefreshComplete();
				if (errorResponse != null) {
					System.out.println("debugResponse="
							+ (new String(errorResponse)));
				}

			}

		};
	}

	

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.xmlHeaderLogo:
			finish();
			break;
		case R.id.btnCode:
			 System.out.println("isBinded"+isBinded());
			// When a phone is bound, the order record is sent asynchronously and the driver's str7
			// number is dialled at once with ACTION_CALL. Otherwise the user is sent to
			// BindPhoneActivity and no call is made.
			if (isBinded()) {
				sendOrdered(this,objInfo);
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+objInfo.getStr7()));
				startActivity(intent);
			}else{
				show("呼叫司机前务必先绑定手机!");
				startActivity(new Intent(this,BindPhoneActivity.class));
			}
			break;
		
		case R.id.user_driver_btn_phone:
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
			startActivity(intent);
			break;
		}
	}

	@SuppressLint("SimpleDateFormat") 
	private void sendOrdered(Context context,ObjInfo objInfo) {
		// When offline, the order is skipped silently; onClick still places the call.
		if (!isNetworkAvailable(context)) {
			System.out.println("Network   inAvailable");
		} else {
			
			String jobnumber = objInfo.getStr1();
			String clientTel =getPhone();
			// The client name is sent empty, and callTime and appointmentTime both take the
			// current time in "yyyy-MM-dd HH:mm:ss" form.
			String clientName ="";
			String callTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date());
			String appointmentTime =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date());
			
				// orderSource is always 2 and from is always "android"; the phone comes from
				// getPhone.
				String param = "jobNumber="+ jobnumber + "&clientName="+ clientName + 
						"&clientTel="+ clientTel + "&callTime="+ callTime +
						"&appointmentTime="+appointmentTime+"&orderSource="+2+"&from="+"android";
				System.out.println(HTTP_URL + param);
				getAsyncHttpClient().get(this, HTTP_URL + param, null, null,
						getSOResponseHandler());
		}
	}
	
	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading; later loads of the
	 * same URI show it without animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized so all listener instances and loader threads share one record;
		 * entries are never removed.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
