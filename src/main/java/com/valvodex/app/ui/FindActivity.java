/*
 * Shows nearby merchants in four categories (food, KTV, bar, car wash) in one pull-to-refresh
 * list, with a Baidu map view beside it. onCreate centres the map, builds one bean list and
 * adapter per category, creates the four response handlers, then getData sends one GET per
 * category with the location and cuisine in the query. Each handler parses a JSON reply of the
 * form {"succ", "msg"} into beans and passes them to its adapter through addItems. Picking a
 * category tab swaps the adapter on the shared list and sets currentstate, which pull-to-refresh
 * uses to reload only that category. Clicking the food tab opens a cuisine picker whose choice is
 * kept in cookstyle and reloads the food list.
 */
package com.valvodex.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.valvodex.app.adapter.CarWash_adapter;
import com.valvodex.app.adapter.Club_adapter;
import com.valvodex.app.adapter.Food_adapter;
import com.valvodex.app.adapter.Ktv_adpter;
import com.valvodex.app.entity.CarWashBean;
import com.valvodex.app.entity.ClubBean;
import com.valvodex.app.entity.FoodBean;
import com.valvodex.app.entity.KtvBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The category RadioGroup and the food tab's click are both routed to this activity through the
 * two listener interfaces.
 */
public class FindActivity extends MyActivity implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener {
	/**
	 * The base ends with "?", so each category URL adds "type=..." first, and every later
	 * parameter is appended with a leading "&".
	 */
	private static final String BASE_URL = "http://www.shop-finder.example:55555/API/GetShangHuHandler.ashx?";
	private static final String FOOD_URL = BASE_URL + "type=美食";
	private static final String KTV_URL = BASE_URL + "type=KTV";
	private static final String CLUB_URL = BASE_URL + "type=酒吧";
	private static final String CARWASHING_URL = BASE_URL + "type=洗车";
	/**
	 * Category codes are matched by the switches in swichLayout and the refresh listener; mode_map
	 * and mode_list reuse the values 1 and 2, so they are compared only with currentMode and never
	 * with currentstate.
	 */
	private static final int food = 0x01;
	private static final int ktv = 0x02;
	private static final int carwashing = 0x03;
	private static final int club = 0x04;
	private static final int mode_map = 0x01;
	private static final int mode_list = 0x02;
	/** 列表－地图切换RadioGroup **/
	private RadioGroup mode_bars;
	/** 列表地图切换 **/
	private RadioButton mode_list_button;
	/** 美食 KTV 酒吧 洗车切换 **/
	private RadioGroup rgGroup;
	/**
	 * Kept per instance, so a screen opened again, which shows the food list, refreshes food. It
	 * starts at food, so a pull-to-refresh before any tab is picked reloads the food list.
	 */
	private int currentstate = food;
	/**
	 * Static, so one value is shared by every instance of this activity and outlives a recreated
	 * screen; it starts in list mode, which matches the list tab being checked in initViews.
	 */
	private static int currentMode = mode_list;
	/** 头部标签 **/
	private TextView headerTitle;

	private View header_layout;

	/** 切换 **/
	private RadioButton erweimaButton;
	private TextView network_unavaliable;

	/** 数据未找到 或 数据加载失败 **/
	private TextView nodataTextView;

	/** 美食图层 ktv图层 洗车图层 酒吧图层 **/
	private View food_layout, ktv_layout, carwashing_layout, club_layou;

	/** 美食 ktv 洗车 酒吧list **/
	private PullToRefreshListView food_list, ktv_list, carwashing_list,
			club_list;

	/**
	 * All four are null until initHandlers runs at the end of initViews, so getData must not be
	 * called before initViews.
	 */
	private AsyncHttpResponseHandler food_handler, ktv_handler, club_handler,
			carwashing_Handler;
	/** 美食bean 洗车 ktv bean **/
	private List<FoodBean> foodBean_list;
	/**
	 * Each list is reassigned to a fresh ArrayList on every successful reply and then handed to
	 * its adapter through addItems.
	 */
	private List<KtvBean> ktvBean_list;
	private List<CarWashBean> carwashBean_list;
	private List<ClubBean> clubBean_list;

	/** 图层适配器 **/
	private BaseAdapter food_adapter, ktv_adapter, club_adapter,
			carwash_adapter;

	/** ListView－Map View布局**/
	private View list_layout, map_layout;

	private LayoutInflater inflater;
	private View view;
	/** 列表框 **/
	private ListView listview;
	/** 菜系标签的值 **/
	private String cookstyle = "全部菜系";
	/** 菜系弹框 **/
	private Dialog dialog;
	/** 菜系标签提供值 **/
	private ArrayAdapter<String> spinerAdapter1;
	/** 菜系标签资源文件 **/
	private String[] spinerData1;
	private BaiduMap mBaiduMap;
	private SupportMapFragment map1;
	private MapView mapView;
	/** 地图初始中心（北京） **/
	private static final LatLng GEO_BEIJING = new LatLng(39.945, 116.404);
	private MapStatusUpdate u1;
	public static MapActivity mapActivity = null;
	private MapApplication app;
	/**
	 * Built in initViews and shared by all four adapters.
	 */
	private DisplayImageOptions options;

	/**
	 * initMap must come first because onResume and onPause use mapView, and initViews must come
	 * before getData because it creates the response handlers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u_find);
		initMap();
		initViews();
		checkNet();
		getData();

	}

	/**
	 * Centres the map on GEO_BEIJING at start-up, whatever the device location.
	 */
	private void initMap() {
		u1 = MapStatusUpdateFactory.newLatLng(GEO_BEIJING);
		mapView = (MapView) findViewById(R.id.mMapView);
		mBaiduMap = mapView.getMap();
		// 设置地图中心
		mBaiduMap.setMapStatus(u1);
	}

	/**
	 * 查询网络状态
	 */
	private void checkNet() {
		// Only shows a prompt when offline; it returns nothing, so the code that follows each call
		// keeps running either way.
		if (!isNetworkAvailable(FindActivity.this)) {
			show("请连接网络!");
			return;
		}
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// Unlike checkNet, this check stops all four requests when there is no network.
		if (!isNetworkAvailable(FindActivity.this)) {
			show("请连接网络!");
			return;
		}
		Log.v("getData", "getData");
		String temString;
		// Builds the query suffix. For example, a location of 30.5, 114.3 with the default cuisine
		// gives "&lat=30.5&lng=114.3&cookstyle=全部菜系"; without a location, fixed coordinates are
		// sent instead.
		if (MapApplication.currentLocation != null) {
			temString = "&lat=" + MapApplication.currentLocation.latitude
					+ "&lng=" + MapApplication.currentLocation.longitude
					+ "&cookstyle=" + cookstyle;
			Log.v("temString", "temString");
		} else {
			Log.v("currentLocation", "currentLocation = null");
			temString = "&lat=22.616099&lng=114.047668" + "&cookstyle="
					+ cookstyle;
		}
		// Four independent requests whose replies can arrive in any order; only food_handler shows
		// and dismisses the progress dialog.
		getAsyncHttpClient().get(this, FOOD_URL + temString, food_handler);
		getAsyncHttpClient().get(this, CLUB_URL + temString, club_handler);
		getAsyncHttpClient().get(this, KTV_URL + temString, ktv_handler);
		getAsyncHttpClient().get(this, CARWASHING_URL + temString,
				carwashing_Handler);
	}

	/**
	 * 初始化View
	 */

	private void initViews() {
		 // Every image shows the same placeholder while loading, for an empty URI and on failure,
		 // is cached in memory and on disk, and is drawn with rounded corners of radius 20.
		 options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.u_image_photo)
			.showImageForEmptyUri(R.drawable.u_image_photo)
			.showImageOnFail(R.drawable.u_image_photo)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(20))
			.build();
		// The lists are created before the adapters because each adapter is built over its list.
		foodBean_list = new ArrayList<FoodBean>();
		ktvBean_list = new ArrayList<KtvBean>();
		carwashBean_list = new ArrayList<CarWashBean>();
		clubBean_list = new ArrayList<ClubBean>();
		food_adapter = new Food_adapter(foodBean_list, FindActivity.this, options, imageLoader);
		ktv_adapter = new Ktv_adpter(ktvBean_list, FindActivity.this, options, imageLoader);
		club_adapter = new Club_adapter(clubBean_list, FindActivity.this, options, imageLoader);
		carwash_adapter = new CarWash_adapter(carwashBean_list, FindActivity.this, options, imageLoader);
		/**
		 * 图层－list切换布局
		 */
		food_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// This one list shows all four categories; swichLayout replaces its adapter rather than
		// using four separate lists.
		food_list.setAdapter(food_adapter);
		// Refresh reloads only the category in currentstate, building the same query as getData.
		food_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.
						checkNet();
						String temString;
						if (MapApplication.currentLocation != null) {
							temString = "&lat="
									+ MapApplication.currentLocation.latitude
									+ "&lng="
									+ MapApplication.currentLocation.longitude
									+ "&cookstyle=" + cookstyle;
							Log.v("temString", "temString");
						} else {
							temString = "&lat=22.616099&lng=114.047668"
									+ "&cookstyle=" + cookstyle;
						}
						// For example, after the KTV tab is picked currentstate is ktv (2), so a
						// pull requests KTV_URL and the reply goes to ktv_handler.
						switch (currentstate) {
						case food:
							getAsyncHttpClient().get(FindActivity.this,
									FOOD_URL + temString, food_handler);
							break;

						case ktv:
							getAsyncHttpClient().get(FindActivity.this,
									KTV_URL + temString, ktv_handler);
							break;
						case carwashing:
							getAsyncHttpClient().get(FindActivity.this,
									CARWASHING_URL + temString,
									carwashing_Handler);
							break;
						case club:
							getAsyncHttpClient().get(FindActivity.this,
									CLUB_URL + temString, club_handler);
							break;
						}
					}
				});
		/**
		 * 列表－地图切换按钮
		 **/
		rgGroup = (RadioGroup) findViewById(R.id.rg);
		mode_bars = (RadioGroup) findViewById(R.id.xmlHeaderTabGroup);
		// The list/map header tabs are hidden, so this screen does not show the mode switch.
		mode_bars.setVisibility(View.GONE);
		network_unavaliable = (TextView) findViewById(R.id.network_unavailible);
		nodataTextView = (TextView) findViewById(R.id.unfind_data);

		headerTitle = (TextView) findViewById(R.id.xmlHeaderTitle);
		headerTitle.setVisibility(View.VISIBLE);
		headerTitle.setText("发现");

		header_layout = findViewById(R.id.mheader);
		/** 列表－地图切换框 **/
		list_layout = findViewById(R.id.list_layout);
		map_layout = findViewById(R.id.xmlMapViewLayout);

		food_layout = findViewById(R.id.food_layout);
		ktv_layout = findViewById(R.id.ktv_layout);
		carwashing_layout = findViewById(R.id.carwashing_layout);
		club_layou = findViewById(R.id.club_layout);

		erweimaButton = (RadioButton) findViewById(R.id.share_erweima);

		mode_list_button = (RadioButton) findViewById(R.id.xmlHeaderTabLeft);
		// Both tabs are checked before the listener is set on rgGroup, so this first check does
		// not call swichLayout; the food adapter is already set above.
		mode_list_button.setChecked(true);
		erweimaButton.setChecked(true);
		// The food tab also has a click listener, which opens the cuisine picker.
		erweimaButton.setOnClickListener(this);
		rgGroup.setOnCheckedChangeListener(this);

		// Must run last in initViews, because getData in onCreate uses the handlers this creates.
		initHandlers();
	}

	/**
	 * 数据请求不同的回调
	 */
	private void initHandlers() {
		// Of the four handlers, this is the only one that shows a progress dialog in onStart and
		// dismisses it on finish and on failure.
		food_handler = new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
				dismisPd();
				// onFinish runs after both success and failure, so the refresh indicator stops in
				// either case.
				food_list.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				dismisPd();
			}

			@Override
			public void onStart() {
				super.onStart();
				showPd("请稍后...");
			}

			@Override
			public void onSuccess(int statusCode, Header[] arg1, byte[] response) {
				super.onSuccess(statusCode, arg1, response);
				System.out.println("debugStatusCode=" + statusCode);
				System.out.println("debugResponse=" + new String(response));
				try {
					// The reply must be a JSON object. A non-object top level raises
					// ClassCastException, and a missing key raises JSONException; both are caught
					// here, and items already parsed are dropped because addItems is not reached.
					JSONObject person = (JSONObject) new JSONTokener(
							new String(response)).nextValue();
					if (person.getBoolean("succ")) {
						foodBean_list = new ArrayList<FoodBean>();
						// When succ is true, "msg" holds an array of merchant objects; when it is
						// false, "msg" holds a text message that is shown instead.
						JSONArray array = person.getJSONArray("msg");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObj = (JSONObject) array.opt(i);
							// Each item must have all nine keys. org.json's getString also turns
							// numbers into strings, while activities must be readable as an int.
							foodBean_list.add(new FoodBean(jsonObj
									.getString("shanghuurl"), jsonObj
									.getString("shimg"), jsonObj
									.getString("shname"), jsonObj
									.getString("star"), jsonObj
									.getString("personpay"), jsonObj
									.getString("shaddress"), jsonObj
									.getString("cookstyle"), jsonObj
									.getString("distance"), jsonObj
									.getInt("activities")));
						}
						((Food_adapter) food_adapter).addItems(foodBean_list);
					} else {
						show(person.getString("msg"));
					}
					// Stops the refresh indicator once a reply has been parsed or rejected.
					food_list.onRefreshComplete();
				} catch (JSONException | ClassCastException e) {
					e.printStackTrace();
				}
			}
		};
		// Has no progress dialog. It completes the refresh on food_list because that is the one
		// list shown for every category.
		ktv_handler = new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				food_list.onRefreshComplete();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] arg1, byte[] response) {
				super.onSuccess(statusCode, arg1, response);
				System.out.println("debugStatusCode=" + statusCode);
				System.out.println("debugResponse=" + new String(response));
				try {
					JSONObject person = (JSONObject) new JSONTokener(
							new String(response)).nextValue();
					if (person.getBoolean("succ")) {
						ktvBean_list = new ArrayList<KtvBean>();
						JSONArray array = person.getJSONArray("msg");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObj = (JSONObject) array.opt(i);
							// KTV items use the same nine keys as food items.
							ktvBean_list.add(new KtvBean(jsonObj
									.getString("shanghuurl"), jsonObj
									.getString("shimg"), jsonObj
									.getString("shname"), jsonObj
									.getString("star"), jsonObj
									.getString("personpay"), jsonObj
									.getString("shaddress"), jsonObj
									.getString("cookstyle"), jsonObj
									.getString("distance"), jsonObj
									.getInt("activities")));
						}
						((Ktv_adpter) ktv_adapter).addItems(ktvBean_list);
					} else {
						show(person.getString("msg"));
					}
					food_list.onRefreshComplete();
				} catch (JSONException | ClassCastException e) {
					e.printStackTrace();
					// Unlike food_handler, a parse error here also stops the refresh indicator,
					// since this handler has no onFinish override.
					food_list.onRefreshComplete();
				}
			}
		};
		// Parses like the KTV handler, but also calls notifyDataSetChanged after addItems.
		club_handler = new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				food_list.onRefreshComplete();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] arg1, byte[] response) {
				super.onSuccess(statusCode, arg1, response);
				System.out.println("debugStatusCode=" + statusCode);
				System.out.println("debugResponse=" + new String(response));
				try {
					JSONObject person = (JSONObject) new JSONTokener(
							new String(response)).nextValue();
					if (person.getBoolean("succ")) {
						clubBean_list = new ArrayList<ClubBean>();
						JSONArray array = person.getJSONArray("msg");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObj = (JSONObject) array.opt(i);
							clubBean_list.add(new ClubBean(jsonObj
									.getString("shanghuurl"), jsonObj
									.getString("shimg"), jsonObj
									.getString("shname"), jsonObj
									.getString("star"), jsonObj
									.getString("personpay"), jsonObj
									.getString("shaddress"), jsonObj
									.getString("cookstyle"), jsonObj
									.getString("distance"), jsonObj
									.getInt("activities")));
						}
						((Club_adapter) club_adapter).addItems(clubBean_list);
						club_adapter.notifyDataSetChanged();
					} else {
						show(person.getString("msg"));
					}
					food_list.onRefreshComplete();
				} catch (JSONException | ClassCastException e) {
					e.printStackTrace();
					food_list.onRefreshComplete();
				}
			}
		};
		// Parses like the club handler, including the notifyDataSetChanged call after addItems.
		carwashing_Handler = new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				food_list.onRefreshComplete();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] arg1, byte[] response) {
				super.onSuccess(statusCode, arg1, response);
				System.out.println("debugStatusCode=" + statusCode);
				System.out.println("debugResponse=" + new String(response));
				try {
					JSONObject person = (JSONObject) new JSONTokener(
							new String(response)).nextValue();
					if (person.getBoolean("succ")) {
						carwashBean_list = new ArrayList<CarWashBean>();
						JSONArray array = person.getJSONArray("msg");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObj = (JSONObject) array.opt(i);
							carwashBean_list.add(new CarWashBean(jsonObj
									.getString("shanghuurl"), jsonObj
									.getString("shimg"), jsonObj
									.getString("shname"), jsonObj
									.getString("star"), jsonObj
									.getString("personpay"), jsonObj
									.getString("shaddress"), jsonObj
									.getString("cookstyle"), jsonObj
									.getString("distance"), jsonObj
									.getInt("activities")));
						}
						((CarWash_adapter) carwash_adapter)
								.addItems(carwashBean_list);
						carwash_adapter.notifyDataSetChanged();
					} else {
						show(person.getString("msg"));
					}
					food_list.onRefreshComplete();
				} catch (JSONException | ClassCastException e) {
					e.printStackTrace();
					food_list.onRefreshComplete();
				}
			}
		};
	}

	/**
	 * 菜系选择弹框
	 */
	private void showSelectDialog() {
		// An open picker is cancelled before a new one is built, so only one shows at a time.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
			dialog = null;
		}
		inflater = LayoutInflater.from(this);
		// Inflated with no parent, so its size comes from the dialog window parameters set below.
		view = inflater.inflate(R.layout.select_list, null);
		listview = (ListView) view.findViewById(R.id.list);
		// The first entry equals the initial cookstyle, so picking it sends the same value as
		// start-up.
		spinerData1 = new String[] { "全部菜系", "粤菜", "川菜", "湘菜", "火锅", "江浙菜",
				"日本料理", "韩国料理", "徽菜", "鲁菜", "东北菜", "西北菜", "清真菜", "烧烤", "其他" };
		spinerAdapter1 = new ArrayAdapter<String>(getApplicationContext(),
				R.layout.spinner_list_item, R.id.textview, spinerData1);
		listview.setAdapter(spinerAdapter1);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The choice is kept in cookstyle, so later getData calls and refreshes of any
				// category send it too. For example, picking "川菜" sends "&cookstyle=川菜" to
				// FOOD_URL, and the reply goes to food_handler.
				dialog.cancel();
				checkNet();
				cookstyle = (String) arg0.getAdapter().getItem(arg2);
				String temString;
				if (MapApplication.currentLocation != null) {
					temString = "&lat=" + MapApplication.currentLocation.latitude
							+ "&lng=" + MapApplication.currentLocation.longitude
							+ "&cookstyle=" + cookstyle;
					Log.v("temString", "temString");
				} else {
					temString = "&lat=22.616099&lng=114.047668"
							+ "&cookstyle=" + cookstyle;
				}
				getAsyncHttpClient().get(FindActivity.this, FOOD_URL + temString,
						food_handler);
			}
		});
		// The picker is anchored at the top left, just below the header and tab row. For example,
		// a 120 px header and a 90 px tab give y = 210. It is as wide as the food tab and drawn at
		// 70% opacity.
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP|Gravity.LEFT);
		lp.x = 0;
		// The measured sizes are read on a click, after layout has run, so they are not zero here.
		lp.y = erweimaButton.getMeasuredHeight()
				+ header_layout.getMeasuredHeight();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		lp.width = erweimaButton.getMeasuredWidth();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 0.7f;
		dialogWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		// Dismissed before the activity is destroyed so its window is not left attached.
		if (dialog != null) {
			dialog.dismiss();
		}
		// Passes the destroy step on to the map view.
		mapView.onDestroy();
		super.onDestroy();
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	@Override
	protected void onPause() {
		// Hides the map view before pausing it; onResume shows it again.
		mapView.setVisibility(View.INVISIBLE);
		mapView.onPause();
		Log.v("findactivity", "onpause");
		super.onPause();
	}

	/**
	 * Repeats the map steps of onPause, but with a null check, so it is harmless before initMap
	 * has run.
	 */
	public void miss() {
		if (mapView != null) {
			mapView.setVisibility(View.INVISIBLE);
			mapView.onPause();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * This and the overrides below only pass the call on to MyActivity.
	 */
	@Override
	protected void show(String string) {
		super.show(string);
	}

	@Override
	public void show(Context c, String msg) {
		super.show(c, msg);
	}

	@Override
	protected AsyncHttpClient getAsyncHttpClient() {
		return super.getAsyncHttpClient();
	}

	@Override
	protected void dismisPd() {
		super.dismisPd();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Shows the map view again and resumes it, undoing onPause.
		mapView.setVisibility(View.VISIBLE);
		mapView.onResume();
		Log.v("findactivity", "onResume");
		super.onResume();
	}

	@Override
	protected Boolean isBinded() {
		return super.isBinded();
	}

	@Override
	protected String getPhone() {
		return super.getPhone();
	}

	/**
	 * Picks a branch by group id first, then by the checked tab. In the category group,
	 * share_erweima maps to food, share_sina to ktv, share_weixin to club and share_message to
	 * carwashing.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getId()) {
		case R.id.xmlHeaderTabGroup:
			switch (checkedId) {
			case R.id.xmlHeaderTabLeft:
				// 列表
				swichMode(mode_list);
				break;
			case R.id.xmlHeaderTabRight:
				// 地图
				swichMode(mode_map);
				break;
			}
			break;
		case R.id.rg:
			// 美食 KTV 酒吧 洗车 切换
			switch (checkedId) {
			case R.id.share_erweima:
				swichLayout(food);
				break;
			case R.id.share_sina:
				swichLayout(ktv);
				break;
			case R.id.share_weixin:
				swichLayout(club);
				break;
			case R.id.share_message:
				swichLayout(carwashing);
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 设置数据列表和地图切换
	 * 
	 * @param modeMap
	 *            要切换到的模式
	 * 
	 */
	private void swichMode(int modeMap) {
		// Stored before the layouts change, because swichLayout reads it to decide whether to swap
		// adapters.
		currentMode = modeMap;
		switch (modeMap) {
		case mode_map:
			list_layout.setVisibility(View.GONE);
			map_layout.setVisibility(View.VISIBLE);
			break;
		case mode_list:
			list_layout.setVisibility(View.VISIBLE);
			map_layout.setVisibility(View.GONE);
			break;
		}
		checkNet();
	}

	/**
	 * 设置美食 KTV 酒吧 洗车 列表切换
	 * 
	 * @param state
	 *            要切换到的类别
	 * 
	 */
	private void swichLayout(int state) {
		// Recorded even in map mode, so a later pull-to-refresh targets the new category.
		currentstate = state;
		// In map mode the list keeps its current adapter.
		switch (currentMode) {
		case mode_list:
			switch (state) {
			case food:
				food_list.setAdapter(food_adapter);
				break;
			case ktv:
				food_list.setAdapter(ktv_adapter);
				break;
			case carwashing:
				food_list.setAdapter(carwash_adapter);
				break;
			case club:
				food_list.setAdapter(club_adapter);
				break;
			}
			break;
		case mode_map:
			break;
		}
		checkNet();
	}

	/**
	 * A RadioButton is checked before its click listener runs, so isChecked is true on every click
	 * here, including the click that first switches to the food tab.
	 */
	@Override
	public void onClick(View v) {
		// 菜系切换
		switch (v.getId()) {
		case R.id.share_erweima:
			if (erweimaButton.isChecked()) {
				showSelectDialog();
			}
			break;
		}
	}

}
