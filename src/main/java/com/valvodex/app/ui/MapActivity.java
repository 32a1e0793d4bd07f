/*
 * Shows nearby drivers for the user's current position, on a map and in a pull-to-refresh list,
 * and checks for and downloads an app update. Each location fix from the LocationClient is posted
 * to mHandler as a "longitude,latitude" string. The handler requests nearby drivers, and
 * getResponseHandler parses the reply and hands the driver array back to the handler. filldata
 * then fills `list`, adds one map marker per listed driver to the parallel lists makerList and
 * mViewList, and refreshes ListAdaper. mHandler runs on the main thread, so the update-check
 * thread and download thread report only through it. The shared flags isRequest, callLatest and
 * cancelUpdate steer what the next callback does.
 */
package com.valvodex.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.valvodex.app.entity.ObjInfo;
import com.valvodex.app.entity.Virginia;
import com.valvodex.app.util.BaiduMapTool;
import com.valvodex.app.util.DownloadBiz;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * 
 * @function 首页地图定位
 */
@SuppressLint("SimpleDateFormat")
public class MapActivity extends MyActivity implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener {

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	/**
	 * Started in init and stopped in onPause; onResume re-registers myListener and
	 * manumotive_locate restarts it.
	 */
	private LocationClient mLocClient;
	public NotifyLister mNotifyer;
	public MyLocationListenner myListener = null;
	private DisplayImageOptions options;
	private String driver_phone;
	/**
	 * When true, the next driver list parsed by filldata dials the first driver whose status is
	 * not 2; it is reset after that call and on every onResume.
	 */
	private Boolean callLatest = false;

	private RadioGroup headerTabGroup;
	private RadioButton headerTabLeft;
	private TextView headerRightUser;
	private TextView headerTitle;
	private View mViewLoadMapLayout;
	private TextView mViewLoadMapText;

	private View mViewMapViewLayout;
	private View mViewMapListLayout;

	private View mViewLoading;
	private Button mLoadButtonPhone;
	private Button mLoadButtonMap;
	private TextView mViewLoadDataText;
	private PullToRefreshListView pullRefreshList;

	private ImageView mImageLoc;
	private BitmapDescriptor bdA;
	private OverlayOptions ooA;
	/**
	 * Display width in pixels from initWith; onTouchEvent compares touch x against 78% of it.
	 */
	private double screen_width;

	public static FindActivity findActivity = null;
	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_DISABLE_SCROLL = 1;
	static final int MENU_SET_MODE = 2;
	static final int MENU_DEMO = 3;
	/**
	 * Message code carrying a "longitude,latitude" string from the location listener; it triggers
	 * the nearby-driver request.
	 */
	private static final int BD_FIRST = 10000;
	private static final String HTTP_ORDER = "http://www.taxi-service.example:55555/api/PreorderHandler.ashx?opt=add&";
	private static final String HTTP_URL = "http://www.taxi-service.example:3000/nearDrivers?position=";

	private ListAdaper mAdapter;
	/**
	 * SJ_LIST carries the parsed JSONArray of drivers to filldata; SJ_CALL carries a phone number
	 * to dial.
	 */
	private static final int SJ_LIST = 10001;
	private static final int SJ_CALL = 10002;
	/**
	 * Drivers with status above 0 from the latest reply. Index i matches makerList index i,
	 * because both are appended together in filldata/addPopLayout. The response handler replaces
	 * it with a new list before each fill.
	 */
	private List<ObjInfo> list = new ArrayList<ObjInfo>();

	/**
	 * Created while the activity is constructed on the main thread, so every message runs on the
	 * UI thread, including those sent from the update and download threads. Returning false leaves
	 * the message to no other handler.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// msg.obj is the "longitude,latitude" string built in onReceiveLocation, appended
			// directly to the position query.
			case BD_FIRST:
				mViewLoadMapText.setText("正在获取数据中...");
				getAsyncHttpClient().get(MapActivity.this,
						HTTP_URL + msg.obj + "&from=u_driver", null, null,
						getResponseHandler());
				break;
			// A JSONException from a driver entry stops filldata partway, so entries after the bad
			// one are neither listed nor marked.
			case SJ_LIST:
				try {
					filldata((JSONArray) msg.obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Dials the number with ACTION_CALL, then clears callLatest so later lists do not call
			// again.
			case SJ_CALL:

				Intent intent_sd = new Intent();
				intent_sd.setAction("android.intent.action.CALL");
				intent_sd.setData(Uri.parse("tel:" + msg.obj.toString()));
				startActivity(intent_sd);
				callLatest = false;
				break;
			// progress is a percentage written by the download thread. For example, progress 50 on
			// a bar whose max is 100 gives num 0.5 and shows "50%".
			case mUpdateProgress:
				// 设置进度条
				mProgress.setProgress(progress);
				float num = (float) mProgress.getProgress()
						/ (float) mProgress.getMax();
				int result2 = (int) (100 * num);
				mBarNum.setText(result2 + "%");
				break;
			// Sent by the download thread once the stream reaches its end, not after a cancel;
			// mHashMap and mSavePath must already be set by then.
			case mDownLoadApk:
				// 安装文件
				DownloadBiz.installApk(MapActivity.this, mHashMap, mSavePath);
				break;
			// Sent by update() when the server version code is greater than the installed one.
			case mCheckTextViewShow:
				showNoticeDialog();
				break;
			/**
			 * 从服务器获取数据失败时，展示提示
			 */
			case getDataServiceError:
				show(MapActivity.this, "获取服务器数据失败！");
				break;

			case 2:
				mMapView.getMap().notify();
				break;
			}
			return false;
		}
	});
	private ProgressBar mProgress;
	private TextView mBarNum;
	private String mSavePath;
	private int progress;
	private Dialog mDownloadDialog;
	/**
	 * Handler message codes used by the update and download flow; getDataServiceError is also sent
	 * when the version check fails or throws.
	 */
	static final int mUpdateProgress = 131;// 正在下载提示
	static final int mDownLoadApk = 132;// 安装程序
	static final int mCheckTextViewShow = 100;// 打开提示更新对话框
	static final int getDataServiceError = 98;// 从服务器获取数据失败，展示
	private TextView call_driver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views are looked up in initView before init and initListView use them. mAdapter only
		// exists after initListView, and the response handler relies on it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u_map);
		initWith();
		initView();
		init();
		initListView();
		// Offline, only the network-error layout is shown and no update check starts; location
		// still starts in init.
		if (!isNetworkAvailable(this)) {
			mViewLoading.setVisibility(View.VISIBLE);
			mViewMapViewLayout.setVisibility(View.GONE);
			mViewMapListLayout.setVisibility(View.GONE);
		} else {
			// The version check runs off the main thread; an IOException from it becomes a
			// getDataServiceError message.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						update();
					} catch (IOException e) {
						mHandler.sendEmptyMessage(getDataServiceError);
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Sets up the pull-to-refresh list. A pull does not fetch drivers itself: it asks for a
	 * location fix, and the fix drives the request through mHandler.
	 */
	void initListView() {

		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullRefreshList.setVerticalFadingEdgeEnabled(false);
		pullRefreshList.setVerticalScrollBarEnabled(false); // 去掉滚动条
		// Set a listener to be invoked when the list should be refreshed.
		pullRefreshList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// 得到下拉时的刷新时间
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Makes the next fix recenter the map once before the driver request is
						// sent.
						isRequest = true;
						mLocClient.requestLocation();
					}
				});
		// 对listView的设置
		ListView actualListView = pullRefreshList.getRefreshableView();
		registerForContextMenu(actualListView);
		// The adapter gets the activity's current list, but addItems later gives it its own copy,
		// so it has to be called after every change to `list`.
		mAdapter = new ListAdaper(list, this);
		actualListView.setAdapter(mAdapter);
	}

	/**
	 * Looks up header, map, list and network-error views and wires their clicks to onClick; the
	 * tab group goes to mChangeListener.
	 */
	void initView() {
		mViewMapViewLayout = findViewById(R.id.xmlMapViewLayout);
		mViewMapListLayout = findViewById(R.id.xmlMapListLayout);
		mViewMapListLayout.setOnClickListener(this);
		call_driver = (TextView) findViewById(R.id.call_latest_driver);
		call_driver.setOnClickListener(this);

		headerTitle = (TextView) findViewById(R.id.xmlHeaderTitle);
		headerTitle.setVisibility(View.GONE);

		headerRightUser = (TextView) findViewById(R.id.xmlHeaderRightUser);
		headerRightUser.setText("优惠券");
		headerRightUser.setVisibility(View.VISIBLE);
		headerRightUser.setOnClickListener(this);

		headerTabGroup = (RadioGroup) findViewById(R.id.xmlHeaderTabGroup);
		headerTabLeft = (RadioButton) findViewById(R.id.xmlHeaderTabLeft);
		headerTabGroup.setVisibility(View.VISIBLE);
		headerTabGroup.setOnCheckedChangeListener(mChangeListener);

		mViewLoadMapLayout = findViewById(R.id.xmlRefreshView);
		mViewLoadMapLayout.setVisibility(View.VISIBLE);

		mViewLoadMapText = (TextView) findViewById(R.id.xmlRefreshMsg);

		mViewLoading = findViewById(R.id.network_layout);
		mViewLoadDataText = (TextView) findViewById(R.id.user_notnull);
		mLoadButtonPhone = (Button) findViewById(R.id.network_button);
		mLoadButtonPhone.setOnClickListener(this);
		mLoadButtonMap = (Button) findViewById(R.id.network_loc_button);
		mLoadButtonMap.setOnClickListener(this);

		mImageLoc = (ImageView) findViewById(R.id.map_image_loc);
		mImageLoc.setOnClickListener(this);
	}

	/**
	 * 
	 * @function 初始化条件
	 */
	private void initWith() {

		// Display.getWidth is read once here, so screen_width does not follow later rotations.
		WindowManager manage = this.getWindowManager();
		Display display = manage.getDefaultDisplay();
		screen_width = display.getWidth();
	}

	/**
	 * 
	 * @function 初始化地图
	 */
	void init() {
		// Shows a fixed default centre at zoom 16 until the first fix arrives.
		mMapView = (MapView) findViewById(R.id.xmlMapView);
		mBaiduMap = mMapView.getMap();
		// 定位初始化
		BaiduMapTool.showLocation(mBaiduMap, new LatLng(22.56, 114.064), 16);
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(getApplicationContext());
		myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true);// 打开gps
		option.setIsNeedAddress(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 300000 ms (five minutes) while the client runs, in bd09ll
		// coordinates, with GPS and address lookup on.
		option.setScanSpan(300000);
		mLocClient.setLocOption(option);

		// Fixes go to MyLocationListenner.onReceiveLocation, and each one triggers a driver
		// request.
		mLocClient.start();

		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16);
		mBaiduMap.animateMapStatus(u);

		/**
		 * 当点击覆盖物时，可响应相同的事件，方便用户使用
		 */
		BaiduMap.OnMarkerClickListener onmarkerClickListener = new BaiduMap.OnMarkerClickListener() {
			// Maps a tapped marker to its driver by position in makerList and opens
			// UserDriverActivity with that ObjInfo under the "obj" extra.
			@Override
			public boolean onMarkerClick(Marker arg0) {
				// Before any drivers are loaded, the tap is left unconsumed by returning false.
				if (list.size() < 1 || makerList.size() < 1) {
					return false;
				}
				ObjInfo objInfo = null;
				// Compares by reference, so only Marker objects kept in makerList by addPopLayout
				// can match; a tap on another overlay leaves objInfo null.
				for (int i = 0; i < makerList.size(); i++) {
					if (arg0 == makerList.get(i)) {
						objInfo = list.get(i);
					}
				}
				Intent intent = new Intent(MapActivity.this,
						UserDriverActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("obj", objInfo);
				intent.putExtras(mBundle);
				startActivity(intent);
				return true;
			}
		};
		mBaiduMap.setOnMarkerClickListener(onmarkerClickListener);
	}

	/**
	 * 地图和搜索列表时间切换
	 */
	private RadioGroup.OnCheckedChangeListener mChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The left tab shows the list; the right tab shows the map when online, otherwise the
			// network-error layout.
			switch (checkedId) {
			case R.id.xmlHeaderTabLeft:
				System.out.println("onResume4");
				showList();
				break;
			case R.id.xmlHeaderTabRight:
				System.out.println("xmlHeaderTabRight");
				if (isNetworkAvailable(MapActivity.this)) {
					mViewMapViewLayout.setVisibility(View.VISIBLE);
					mViewMapListLayout.setVisibility(View.GONE);
				} else {
					mViewLoading.setVisibility(View.VISIBLE);
					mViewMapViewLayout.setVisibility(View.GONE);
					mViewMapListLayout.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * Same tab switching as mChangeListener for a CompoundButton listener; it ignores the un-check
	 * event, so each switch acts once.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.xmlHeaderTabLeft:
				System.out.println("onResume4");
				showList();
				break;
			case R.id.xmlHeaderTabRight:
				System.out.println("xmlHeaderTabRight");
				if (isNetworkAvailable(MapActivity.this)) {
					mViewMapViewLayout.setVisibility(View.VISIBLE);
					mViewMapListLayout.setVisibility(View.GONE);
				} else {
					mViewLoading.setVisibility(View.VISIBLE);
					mViewMapViewLayout.setVisibility(View.GONE);
					mViewMapListLayout.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Stops location updates while hidden; onResume restarts them through manumotive_locate.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mMapView.setVisibility(View.INVISIBLE);
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Hides and pauses the map view without stopping location, like the first half of onPause.
	 */
	public void miss() {
		if (mMapView != null) {
			mMapView.setVisibility(View.INVISIBLE);
			mMapView.onPause();
		}
	}

	@Override
	protected void onResume() {
		// Unhides the map hidden in onPause and clears any pending call request before a new fix
		// can arrive.
		Log.v("mapactivity", "onResume" + mMapView.getVisibility());
		mMapView.setVisibility(View.VISIBLE);
		mMapView.onResume();
		callLatest = false;
		if (mLocClient != null) {
			mLocClient.registerLocationListener(myListener);
		}
		super.onResume();
		// Every resume starts a fresh fix with recentering, so returning to this screen reloads
		// nearby drivers.
		manumotive_locate();
	}

	/**
	 * 
	 * @function 主动定位请求过程
	 */
	private void manumotive_locate() {
		// Shows the network-error layout offline but still starts the location client below.
		if (!isNetworkAvailable(this)) {
			mViewLoading.setVisibility(View.VISIBLE);
			mViewMapViewLayout.setVisibility(View.GONE);
			mViewMapListLayout.setVisibility(View.GONE);
		}
		if (mLocClient != null) {
			// Sets isRequest so the fix this start produces recenters the map.
			isRequest = true;
			mViewLoadMapText.setText("正在定位中...");
			mViewLoadMapLayout.setVisibility(View.VISIBLE);
			mLocClient.start();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// The client is stopped and nulled only if it is running, so an already-stopped client
		// stays assigned.
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
			mLocClient = null;
		}
		mMapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * 保存当前Activity数据信息
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 恢复当前Activity数据信息
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 
	 * @function 网络请求回调
	 * @return
	 */
	public AsyncHttpResponseHandler getResponseHandler() {
		// Handles the nearby-driver reply. On success it clears old markers and lists and posts
		// the new array as SJ_LIST, so filldata runs later on the handler rather than inside this
		// callback.
		return new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// Only checks connectivity when the request starts; it shows the error layout and
				// ends any pull-refresh spinner.
				if (!isNetworkAvailable(MapActivity.this)) {
					mViewLoading.setVisibility(View.VISIBLE);
					mViewMapViewLayout.setVisibility(View.GONE);
					mViewMapListLayout.setVisibility(View.GONE);
					pullRefreshList.onRefreshComplete();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				// A non-200 success code is treated like a failure and shows the network-error
				// layout.
				if (statusCode == 200) {
					try {
						// nextValue returns whatever JSON value comes first; a top-level array or
						// string fails the cast and is caught as ClassCastException below.
						JSONTokener jsonParser = new JSONTokener(new String(
								response));
						// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
						JSONObject person = (JSONObject) jsonParser
								.nextValue();
						// Expects an object like {"code":"ok","msg":[...]}. Any other code shows
						// the error layout, and the old markers and list stay.
						if (person.getString("code").equals("ok")) {
							// Old markers, their inflated views and the driver list are all
							// dropped before the new data is posted, so makerList and list start
							// empty together and their indexes stay matched.
							makerList.removeAll(makerList);
							mMapView.getMap().clear();
							for (View vv : mViewList) {
								mMapView.removeView(vv);
							}
							mViewList = new ArrayList<View>();
							makerList = new ArrayList<Marker>();
							list = new ArrayList<ObjInfo>();
							JSONArray array = person.getJSONArray("msg");
							// With an empty array, the adapter gets the new empty list and the "no
							// data" text appears; nothing is posted to filldata.
							if (array.length() > 0) {
								Message message = mHandler.obtainMessage();
								if (message == null) {
									message = new Message();
								}
								message.what = SJ_LIST;
								message.obj = array;
								mHandler.sendMessage(message);
							} else {
								mAdapter.addItems(list);
								pullRefreshList.onRefreshComplete();
								mViewLoadDataText.setVisibility(View.VISIBLE);
							}
						} else {
							mViewLoading.setVisibility(View.VISIBLE);
							mViewMapViewLayout.setVisibility(View.GONE);
							mViewMapListLayout.setVisibility(View.GONE);
						}

						// Hides the "getting data" overlay whether or not the code was "ok".
						mViewLoadMapLayout.setVisibility(View.GONE);
					} catch (JSONException | ClassCastException e) {
						e.printStackTrace();
						pullRefreshList.onRefreshComplete();
					}
				} else {
					mViewLoading.setVisibility(View.VISIBLE);
					mViewMapViewLayout.setVisibility(View.GONE);
					mViewMapListLayout.setVisibility(View.GONE);
				}
			}

			// Any transport or HTTP error shows the network-error layout and ends the pull-refresh
			// spinner.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				mViewLoading.setVisibility(View.VISIBLE);
				mViewMapViewLayout.setVisibility(View.GONE);
				mViewMapListLayout.setVisibility(View.GONE);
				pullRefreshList.onRefreshComplete();
				if (errorResponse != null) {
					System.out.println("debugResponse="
							+ new String(errorResponse));
				}
			}

		};
	}

	/**
	 * Turns each driver object into an ObjInfo (status to Str2 label and Num1, jobNumber Str1,
	 * distance Str3, name Str4, grade Double3, phone Str7, image URL Str8). Drivers with status
	 * above 0 are listed and marked on the map. A missing key throws JSONException to the handler.
	 */
	protected void filldata(JSONArray array) throws JSONException {
		mViewLoadDataText.setVisibility(View.GONE);
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObj = (JSONObject) array.opt(i);
			ObjInfo info = new ObjInfo();
			// Status 0, 1 and 2 get the labels shown in the list; any other status leaves Str2
			// unset.
			if (jsonObj.getInt("status") == 0) {
				info.setStr2("下班");
			} else if (jsonObj.getInt("status") == 1) {
				info.setStr2("空闲");
			} else if (jsonObj.getInt("status") == 2) {
				info.setStr2("服务中");
			}
			info.setStr1(jsonObj.getString("jobNumber"));
			info.setNum1(jsonObj.getInt("status"));
			info.setStr3(jsonObj.getString("distance"));
			info.setStr4(jsonObj.getString("dname"));
			info.setDouble3(jsonObj.getDouble("grade"));
			info.setStr5(jsonObj.getString("dlicense"));
			info.setNum3(jsonObj.getInt("drivingCount"));
			info.setNum4(jsonObj.getInt("drivingYears"));
			info.setStr6(jsonObj.getString("Census"));
			info.setStr7(jsonObj.getString("phoneNumber"));
			info.setStr8(jsonObj.getString("headImg"));
			// Checked before the status filter below, so the first entry with status 0 or 1
			// qualifies, and callLatest is cleared at once so only one call is sent.
			if (callLatest && jsonObj.getInt("status") != 2) {
				driver_phone = jsonObj.getString("phoneNumber");
				Message message = mHandler.obtainMessage();
				if (message == null) {
					message = new Message();
				}
				message.what = SJ_CALL;
				message.obj = driver_phone;
				mHandler.sendMessage(message);
				callLatest = false;
				Log.v("driver_phone", "driver_phone" + driver_phone);
			}
			// The position array holds longitude at index 0 and latitude at index 1, matching the
			// "longitude,latitude" order sent in the request. So Double2 is latitude and is passed
			// as coord1, and Double1 as coord2. optDouble gives NaN for a missing index.
			JSONArray array2 = jsonObj.getJSONArray("position");
			info.setDouble1(array2.optDouble(0));
			info.setDouble2(array2.optDouble(1));
			// Status 0 entries are dropped, so list and makerList only hold status 1 and 2 drivers
			// at matching indexes.
			if (info.getNum1() > 0) {
				list.add(info);
				addPopLayout(info.getStr4(), info.getDouble2(),
						info.getDouble1(), info.getDouble3(), info.getNum1(),
						info);
			}
		}
		// all drivers off duty: the list empties too
		if (list != null) {
			// `list` is never null here; the adapter always gets a copy, even an empty one.
			mAdapter.addItems(list);
			mAdapter.notifyDataSetChanged();
			pullRefreshList.onRefreshComplete();
		}
	}

	/**
	 * 切换为view显示
	 */
	protected void showList() {

		// Shows the list layout when online and refreshes the adapter only if drivers are loaded.
		if (isNetworkAvailable(this)) {
			mViewMapViewLayout.setVisibility(View.GONE);
			mViewMapListLayout.setVisibility(View.VISIBLE);
			if (list != null && list.size() > 0) {
				mAdapter.addItems(list);
				mAdapter.notifyDataSetChanged();
				System.out.println("onResume3");
			}
		} else {
			mViewLoading.setVisibility(View.VISIBLE);
			mViewMapViewLayout.setVisibility(View.GONE);
			mViewMapListLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflated marker views and their Markers, kept so the next successful reply can remove them;
	 * makerList index i belongs to list index i.
	 */
	private List<View> mViewList = new ArrayList<View>();
	private List<Marker> makerList = new ArrayList<Marker>();

	/**
	 * 
	 * @function 将视图添加到地图上
	 * @param name
	 * @param coord1
	 * @param coord2
	 * @param rating
	 * @param status
	 * @param objInfo
	 */
	@SuppressLint("NewApi")
	void addPopLayout(String name, final double coord1, final double coord2,
			double rating, int status, final ObjInfo objInfo) {

		// Builds the marker icon from a layout: the name, a star rating, and a red background for
		// status 2 (busy) or green otherwise. The view is turned into a bitmap and placed at
		// (coord1 latitude, coord2 longitude).
		View tempView = super.getLayoutInflater().inflate(
				R.layout.u_cust_mappop, null);
		TextView textView = (TextView) tempView.findViewById(R.id.map_pop_title);
		textView.setText(name);
		RatingBar ratingBar = (RatingBar) tempView
				.findViewById(R.id.comment_rating);
		ratingBar.setRating((float) rating);
		View viewPop = tempView.findViewById(R.id.pop_layout_anno);
		if (status == 2) {
			viewPop.setBackgroundResource(R.drawable.red);
			viewPop.getBackground().setAlpha(255);
		} else {
			viewPop.setBackgroundResource(R.drawable.search_annotation_green);
			viewPop.getBackground().setAlpha(255);
		}
		// 定义Marker坐标点
		LatLng geoPoints = new LatLng(coord1, coord2);

		// 转化为BitmapDescriptor对象
		bdA = BitmapDescriptorFactory.fromView(tempView);
		// 为地图添加Marker覆盖物
		ooA = new MarkerOptions().position(geoPoints).icon(bdA);
		// Appending here, right after `list` got the same driver, keeps the marker-to-driver index
		// mapping used by the marker click listener.
		Marker tem = (Marker) mBaiduMap.addOverlay(ooA);

		mViewList.add(tempView);
		makerList.add(tem);
	}

	/**
	 * 地图控件点击事件
	 */
	@Override
	public void onClick(View v) {
		// Handles the header, map and error-layout buttons. Every location-refresh branch sets
		// isRequest first, so the fix both recenters the map and reloads drivers.
		switch (v.getId()) {
		case R.id.xmlMapListLayout:
			// Tapping the list area while the menu is open closes the menu through the main
			// activity's animation.
			if (((MapApplication) getApplication()).menuShowing) {
				Virginia.mainActivity.doAnimation();
			}
			break;
		case R.id.xmlHeaderRightUser:
			startActivity(new Intent(this, CouponsActivity.class));
			break;
		case R.id.xmlHeaderLogo:// 打电话
			// Asks for confirmation and then calls the first driver in `list`, whatever that
			// driver's status.
			if (list != null && list.size() > 0) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("确认呼叫吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								String clickPhone = list.get(0).getStr7();
								Intent intent_sd = new Intent();
								intent_sd.setAction("android.intent.action.CALL");
								intent_sd.setData(Uri.parse("tel:"
										+ clickPhone));
								startActivity(intent_sd);
							}
						});
				builder.setNegativeButton("取消", null);
				Dialog dialog = builder.create();
				dialog.show();
			} else {
				show("附近暂无司机!");
			}
			break;
		// The locate button asks for a fix; the reply recenters the map and refreshes drivers.
		case R.id.map_image_loc:
			if (!isNetworkAvailable(this)) {
				mViewLoading.setVisibility(View.VISIBLE);
				mViewMapViewLayout.setVisibility(View.GONE);
				mViewMapListLayout.setVisibility(View.GONE);
			} else {
				isRequest = true;
				mViewLoadMapText.setText("正在定位中...");
				mViewLoadMapLayout.setVisibility(View.VISIBLE);
				mLocClient.requestLocation();
			}
			break;
		// Calling requires a bound phone because sendOrdered puts getPhone() into the order;
		// without one the user goes to BindPhoneActivity.
		case R.id.call_latest_driver:
			if (!isBinded()) {
				show("呼叫司机前务必先绑定手机!");
				startActivity(new Intent(this, BindPhoneActivity.class));
				break;
			}
			go_callDriver();

			break;
		case R.id.network_button:
			// Dials a fixed service number from the network-error screen.
			startActivity(new Intent("android.intent.action.CALL", Uri
					.parse("tel:4001234567")));
			break;
		// Retries after a network error, restoring whichever tab is checked and asking for a new
		// fix. In list mode the cached drivers are shown again at once.
		case R.id.network_loc_button:
			if (!isNetworkAvailable(this)) {
				show("请连接网络");
			} else {
				System.out.println("headerTabLeft.isChecked()"
						+ headerTabLeft.isChecked());
				if (!headerTabLeft.isChecked()) {
					mViewLoading.setVisibility(View.GONE);
					mViewMapViewLayout.setVisibility(View.VISIBLE);
					mViewMapListLayout.setVisibility(View.GONE);
					isRequest = true;
					mViewLoadMapText.setText("正在定位中...");
					mViewLoadMapLayout.setVisibility(View.VISIBLE);
					mLocClient.requestLocation();
				} else {
					mViewLoading.setVisibility(View.GONE);
					mViewMapViewLayout.setVisibility(View.GONE);
					mViewMapListLayout.setVisibility(View.VISIBLE);
					isRequest = true;
					mViewLoadMapText.setText("正在刷新...");
					mViewLoadMapLayout.setVisibility(View.VISIBLE);
					mLocClient.requestLocation();
					if (list != null && list.size() > 0) {
						mAdapter.addItems(list);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 呼叫司机具体实现
	 */
	private void go_callDriver() {
		// Picks the first driver labelled free (status 1) in server order, records an order for it
		// with sendOrdered, then dials it. Without one, the user sees a toast-style message.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				ObjInfo info = list.get(i);
				// Relies on filldata's label; a driver whose status had no label would have a null
				// Str2 here.
				if (info.getStr2().trim().equals("空闲")) {
					sendOrdered(MapActivity.this, info);
					Intent intent = new Intent("android.intent.action.CALL",
							Uri.parse("tel:" + info.getStr7()));
					startActivity(intent);
					return;
				}
			}
			show("抱歉,您附近暂无空闲司机!");
		} else {
			show("抱歉,您附近暂无空闲司机!");
		}
	}

	/**
	 * 
	 * @function 生成预定订单
	 * @explain 1.生成司机工号 2.生成联系人电话 3.生成通话时间 4.生成预约时间
	 */
	@SuppressLint("SimpleDateFormat")
	private void sendOrdered(Context userDriverActivity, ObjInfo objInfo2) {
		// Offline, no order is sent and the call in go_callDriver still goes ahead.
		if (!isNetworkAvailable(userDriverActivity)) {
			System.out.println("Network   inAvailable");
		} else {
			// 1.生成 司机工号
			String jobnumber = objInfo2.getStr1();
			// 2.生成联系人电话
			String clientTel = getPhone();
			String clientName = "";
			// 3.生成通话时间
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			String callTime = formatter.format(curDate);
			// 4.生成预约时间
			SimpleDateFormat formatter2 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date curDate2 = new Date(System.currentTimeMillis());
			String appointmentTime = formatter2.format(curDate2);

			// callTime and appointmentTime both hold the current time as "yyyy-MM-dd HH:mm:ss",
			// clientName is empty and orderSource is 2. For example jobNumber 007 gives
			// "jobNumber=007&clientName=&clientTel=...".
			String param = "jobNumber=" + jobnumber + "&" + "clientName="
					+ clientName + "&" + "clientTel=" + clientTel + "&"
					+ "callTime=" + callTime + "&" + "appointmentTime="
					+ appointmentTime + "&" + "orderSource=2" + "&"
					+ "from=android";
			System.out.println( HTTP_ORDER+ param);
			getAsyncHttpClient().get(this,
					HTTP_ORDER + param, null, null, getSOResponseHandler());
		}
	}

	/**
	 * The order reply is only logged; success or failure does not change the screen or stop the
	 * call.
	 */
	private AsyncHttpResponseHandler getSOResponseHandler() {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				System.out.println("send order   start");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				System.out.println("send order   success"
						+ new String(response));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				System.out.println("send order  exception");
				System.out.println("send order  exception" + e);
			}

		};
	}

	/**
	 * 
	 * @function View转换为Bitmap
	 * @param view
	 * @return
	 */
	public static Bitmap getBitmapFromView(View view) {
		// Measures the view with no size limit, lays it out at its measured size and returns its
		// drawing cache, so the view needs no parent.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}

	/**
	 * 
	 * @function 图片动态加载
	 */
	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so fade-ins are remembered across all adapters and image-loader
		 * threads for the life of the process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Fades in an image over 500 ms only the first time its URI is shown; later loads
				// of the same URI appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * 自定义Adapter
	 */
	public class ListAdaper extends BaseAdapter {
		/**
		 * The adapter's own list, which can differ from MapActivity.list because addItems copies
		 * into a new list.
		 */
		private List<ObjInfo> list;// 需要展示的数据集
		private LayoutInflater inflater;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public ListAdaper(List<ObjInfo> list, Context context) {
			super();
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
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reuses the row view and its holder when convertView is given, so lookups happen only
			// when a row is inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.u_user_listview_item,
						null);
				holder.itemName = (TextView) convertView
						.findViewById(R.id.user_item_name);
				holder.itemStatus = (TextView) convertView
						.findViewById(R.id.user_item_status);
				holder.itemGradeBar = (RatingBar) convertView
						.findViewById(R.id.user_item_grade_bar);
				holder.itemDlicense = (TextView) convertView
						.findViewById(R.id.user_item_dlicense);
				holder.itemDriverCount = (TextView) convertView
						.findViewById(R.id.user_item_drivingcount);
				holder.itemDriverYear = (TextView) convertView
						.findViewById(R.id.user_item_drivingyears);
				holder.itemCensus = (TextView) convertView
						.findViewById(R.id.user_item_census_map);
				holder.itemIcon = (ImageView) convertView
						.findViewById(R.id.user_item_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.itemName.setText(list.get(position).getStr4());

			// 按司机状态分列 空闲 服务中
			if (list.get(position).getNum1() == 2) {
				// Status 2 shows the busy label and shape; any other status, which in practice is
				// 1, shows the free style with the same padding.
				holder.itemStatus.setText("服务中");
				// setBackground needs API 16; older versions use setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= 16) {
					holder.itemStatus.setBackground(getResources().getDrawable(
							R.drawable.status_shape));
				} else {
					holder.itemStatus.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.status_shape));
				}
				holder.itemStatus.setPadding(13, 3, 13, 5);
			} else {
				holder.itemStatus.setText(" 空   闲 ");
				if (Build.VERSION.SDK_INT >= 16) {
					holder.itemStatus.setBackground(getResources().getDrawable(
							R.drawable.status_free));
				} else {
					holder.itemStatus.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.status_free));
				}
				holder.itemStatus.setPadding(13, 3, 13, 5);
			}
			holder.itemGradeBar.setRating((float) list.get(position)
					.getDouble3());
			holder.itemDlicense
					.setText("距离:" + list.get(position).getStr3());
			holder.itemDriverCount.setText("代驾:" + list.get(position).getNum3()
					+ "次");
			holder.itemDriverYear.setText("驾龄:" + list.get(position).getNum4()
					+ "年");
			holder.itemCensus.setText("籍贯:" + list.get(position).getStr6());
			// Loads the driver's head image by URL, using the activity's shared imageLoader and
			// the options field.
			imageLoader.displayImage(list.get(position).getStr8(),
					holder.itemIcon, options, animateFirstListener);

			// 点击条目打开司机详情
			convertView.setOnClickListener(new View.OnClickListener() {
				// Opens the driver details for this row, passing the adapter's entry at this
				// position under "obj".
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(MapActivity.this,
								UserDriverActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("obj", list.get(position));
						intent.putExtras(mBundle);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}

		/**
		 * Replaces the data with a fresh copy of items, so later changes to the caller's list do
		 * not show until addItems is called again.
		 */
		void addItems(List<ObjInfo> items) {
			list = new ArrayList<ObjInfo>();
			list.addAll(items);
			notifyDataSetChanged();
		}

		public final class ViewHolder {
			public TextView itemName;
			public TextView itemStatus;
			public TextView itemDlicense;
			public RatingBar itemGradeBar;
			public TextView itemGradeNum;
			public TextView itemDriverCount;
			public TextView itemDriverYear;
			public TextView itemCensus;
			public ImageView itemIcon;
		}
	}

	/**
	 * Set before asking for a fix so that the next fix recenters the map once; onReceiveLocation
	 * clears it.
	 */
	boolean isRequest = false;
	/**
	 * Set by the download dialog's cancel button; the download loop stops at the next chunk and
	 * does not install.
	 */
	private boolean cancelUpdate = false;

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix updates the blue location dot and MapApplication.currentLocation. It
			// recenters only when isRequest is set, and always posts BD_FIRST, so periodic fixes
			// every five minutes also refresh the drivers.
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(0).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			MapApplication.currentLocation = new LatLng(location.getLatitude(),
					location.getLongitude());
			if (isRequest) {
				// 将地图中心移到当前位置
				LatLng arl = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(arl);
				mBaiduMap.animateMapStatus(msu);
				isRequest = false;
			}
			// The position is sent as "longitude,latitude". For example 114.06,22.56 becomes
			// "114.06,22.56".
			Message message = new Message();
			message.what = BD_FIRST;
			message.obj = locData.longitude + "," + locData.latitude;
			mHandler.sendMessage(message);
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	public class NotifyLister extends BDNotifyListener {
		@Override
		public void onNotify(BDLocation mlocation, float distance) {
		}
	}

	HashMap<String, String> mHashMap;

	/**
	 * 
	 * @function 发送http请求从服务器上获取当前版本信息
	 */
	private void update() throws IOException {
		// Expects keys "version", "url" and "name"; null means the check failed and shows the
		// server-error message.
		mHashMap = DownloadBiz.isUpdate(this);
		if (mHashMap == null) {
			mHandler.sendEmptyMessage(getDataServiceError);
		} else {
			boolean flag = false;
			if (mHashMap != null) {
				int versionCode = DownloadBiz.getVersionCode(this);
				// A version that is not an integer throws NumberFormatException from this worker
				// thread.
				int serviceCode = Integer.valueOf(mHashMap.get("version"));
				System.out.println("mHashMap" + serviceCode);
				System.out.println("mHashMap" + versionCode);
				// 版本判断
				if (serviceCode > versionCode) {
					flag = true;
				}
			}
			// For example, server 5 and installed 4 opens the update prompt; equal or lower
			// versions send 99, which has no case in the handler, so nothing is shown.
			if (flag) {
				mHandler.sendEmptyMessage(mCheckTextViewShow);
			} else {
				mHandler.sendEmptyMessage(99);
			}
		}
	}

	/**
	 * Offers the update; only "更新" moves on to the download dialog, and "稍后更新" just closes.
	 */
	private void showNoticeDialog() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("软件更新");
		builder.setMessage("检测到新版本，立即更新吗？");
		builder.setNeutralButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("稍后更新", null);
		builder.show();
	}

	/**
	 * 
	 * @function 显示进度条
	 */
	private void showDownloadDialog() {
		// mProgress and mBarNum must be assigned before the download thread starts, because its
		// progress messages update them.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("正在更新");
		View v = LayoutInflater.from(this).inflate(
				R.layout.u_softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mBarNum = (TextView) v.findViewById(R.id.public_msg_txt_loadnum);
		builder.setView(v);

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only sets the flag; the thread sees it after writing its current chunk.
				cancelUpdate = true;
			}
		});

		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// The download starts as soon as the dialog is shown, using the map from the last update()
		// check.
		downloadApk();
	}

	/**
	 * 
	 * @function 下载apk,用下载地址创建一个线程
	 */
	private void downloadApk() {
		new downloadApkThread(mHashMap).start();
	}

	/**
	 * Streams the APK from map "url" into "download" on external storage, named by mHashMap
	 * "name". It reports progress and completion through mHandler and does nothing if storage is
	 * not mounted.
	 */
	private class downloadApkThread extends Thread {
		HashMap<String, String> map;

		public downloadApkThread(HashMap<String, String> map) {
			this.map = map;
		}

		@Override
		public void run() {
			try {
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					// mSavePath is shared with the mDownLoadApk handler case, which installs from
					// this folder.
					mSavePath = sdpath + "download";
					URL url = new URL(map.get("url"));
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					try (InputStream is = conn.getInputStream()) {

						File file = new File(mSavePath);
						if (!file.exists()) {
							file.mkdir();
						}
						// A name containing "../" could point outside the folder, so the canonical
						// path is checked before any bytes are written.
						File apkFile = new File(mSavePath, mHashMap.get("name"));
						if (!isInsideFolder(file, apkFile)) {
							throw new IOException("Invalid file name: "
									+ mHashMap.get("name"));
						}
						try (FileOutputStream fos = new FileOutputStream(apkFile)) {
							int count = 0;
							byte[] buf = new byte[1024];
							while (true) {
								int numread = is.read(buf);
								// read returns -1 at end of stream; Math.max keeps that from
								// lowering the count.
								count += Math.max(numread, 0);
								// For example, length 2048 after two 1024-byte reads gives 100. A
								// server that sends no length gives -1 here and a negative
								// progress.
								progress = (int) (((float) count / length) * 100);
								// 更新进度
								mHandler.sendEmptyMessage(mUpdateProgress);
								// The end of stream is seen only after one last progress message,
								// so the bar shows the final value before installing.
								if (numread <= 0) {
									// 下载完成通知安装
									mHandler.sendEmptyMessage(mDownLoadApk);
									break;
								}
								fos.write(buf, 0, numread);
								// 取消下载
								if (cancelUpdate) {
									break;
								}
							}
						}
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs after completion, cancel, a storage-not-mounted skip or a caught error, so the
			// dialog always closes.
			mDownloadDialog.dismiss();
		}

		/**
		 * Compares canonical paths with a trailing separator. With base "/sdcard/download/", the
		 * name "app.apk" passes, "../app.apk" resolves to "/sdcard/app.apk" and fails, and
		 * "/sdcard/download2/x" fails too, where a plain prefix "/sdcard/download" would have
		 * matched.
		 */
		private boolean isInsideFolder(File folder, File target)
				throws IOException {
			String base = folder.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return target.getCanonicalPath().startsWith(base);
		}
	}

	/* 滑动菜单 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the up event acts: with the menu open, a touch released left of 78% of the screen
		// width (842.4 px on a 1080 px display) closes it.
		Log.v("MainACTION_DOWN", "ACTION_DOWN" + event.getAction());
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			Log.v("MainACTION_DOWN", "ACTION_DOWN" + x);
			if (x < screen_width * 0.78) {
				if (((MapApplication) getApplication()).menuShowing) {
				}
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float x = event.getX();
			Log.v("MainACTION_UP", "ACTION_UP" + x);
			if (x < screen_width * 0.78) {
				if (((MapApplication) getApplication()).menuShowing) {
					Virginia.mainActivity.doAnimation();
				}
			}
		}
		return super.onTouchEvent(event);
	}
}
