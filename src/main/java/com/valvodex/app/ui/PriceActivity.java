/*
 * Fetches a price table for the current city from a server and shows it as a list under a fixed
 * header row. The city name is restored from SharePreferenceUtil on start, shown on the header
 * button, and replaced when SeleceCityActivity returns a "selected_city" extra. getData() sends
 * the request, getResponseHandler() picks one of two reply formats by its selector and fills the
 * adapter, and mHandler switches between the list view and the network error view. changtex() sets
 * a note text that depends only on the city name, not on the reply format.
 */
package com.valvodex.app.ui;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valvodex.app.entity.ObjInfo;
import com.valvodex.app.entity.Virginia;
import com.valvodex.app.util.CustDialog;
import com.valvodex.app.util.SharePreferenceUtil;
import com.valvodex.app.util.Utility;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PriceActivity extends MyActivity implements View.OnClickListener {

	private LinearLayout layout;

	private ProgressDialog mDialog;
	/**
	 * Used only by the hidden network_loc_button, and its reply is parsed with the shenzhen
	 * format.
	 */
	private static final String HTTP_URL = "http://www.app-server.example:3000/priceLevels";

	private Button mLoadButtonMap;
	private Button mLoadButtonPhone;
	private TextView headerTitle;
	/**
	 * Selector values for getResponseHandler() and changtex(); they are not the message codes sent
	 * to mHandler.
	 */
	private static final int other = 1;
	private static final int shenzhen = 2;
	private Button city;
	private String cur_city = "深圳";
	private static final int NETWORT_AVILIABLE = 46;
	private static final int NETWORT_INAVILIABLE = 45;
	private View mViewLoading;
	private View mViewScrollView;
	private ScrollView mScrollView;
	private TextView mTextView;
	private ListView listView;
	/**
	 * Replaced by a new ArrayList on each successful reply; the adapter keeps its own copy, so
	 * reassigning this field alone does not change what is shown.
	 */
	private List<ObjInfo> list;
	private ListAdaper mAdapter;
	private ObjectAnimator close;
	private ObjectAnimator open;
	private int width;
	private TextView textView;
	private SharePreferenceUtil SPUtil;

	/**
	 * The current city name is appended as the value of the city query parameter.
	 */
	private static final String city_URL = "http://www.app-server.example:55555/API/GetServerTimeHandler.ashx?action=gettimeandcostbycity&city=";

	private void getData() {
		// The progress shown here is dismissed only by mHandler's message 1 or 2; without a
		// network no request is sent and the error view is shown at once.
		if (isNetworkAvailable(this)) {
			showPd("正在加载数据...");
			getAsyncHttpClient().get(this, city_URL + cur_city, null, null,
					getResponseHandler(other));
		} else {
			mViewLoading.setVisibility(View.VISIBLE);
			mViewScrollView.setVisibility(View.GONE);
		}
	}

	// 1: data loaded, show the price list; 2: show the network error view
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dismisPd();
				mViewLoading.setVisibility(View.GONE);
				mViewScrollView.setVisibility(View.VISIBLE);
				break;
			case 2:
				dismisPd();
				mViewLoading.setVisibility(View.VISIBLE);
				mViewScrollView.setVisibility(View.GONE);
				break;
			}
			// Returning false lets the Handler's own handleMessage run afterwards as well.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u_price);
		SPUtil =new SharePreferenceUtil(getApplicationContext()) ;
		// Must run before init(), which uses cur_city for the button label, the request and the
		// note text.
		cur_city =SPUtil.getCurCity() ;
		init();
	}

	void init() {
		Log.v("maina", (Virginia.mainActivity == null) + "");
		WindowManager manage = getWindowManager();
		Display display = manage.getDefaultDisplay();
		width = display.getWidth();
		layout = (LinearLayout) findViewById(R.id.price_layoutt);
		mTextView = (TextView) findViewById(R.id.price_textview);
		headerTitle = (TextView) findViewById(R.id.xmlHeaderTitle);
		textView = (TextView) findViewById(R.id.mytext);
		headerTitle.setText("价格表");
		city = (Button) findViewById(R.id.xmlHeaderRightUser);
		city.setText(cur_city);
		city.setVisibility(View.VISIBLE);
		city.setOnClickListener(this);
		mViewScrollView = findViewById(R.id.price_layout);
		mViewLoading = findViewById(R.id.network_layout);

		mLoadButtonPhone = (Button) findViewById(R.id.network_button);
		mLoadButtonPhone.setOnClickListener(this);
		mLoadButtonMap = (Button) findViewById(R.id.network_loc_button);
		mLoadButtonMap.setVisibility(View.GONE);
		mLoadButtonMap.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.price_listview);
		list = new LinkedList<ObjInfo>();

		mAdapter = new ListAdaper(list, this);
		listView.setAdapter(mAdapter);
		// Slides the layout in from 80% of the screen width to the left, for example from -864 px
		// to 0 on a 1080 px display, over 150 ms; width must be read first.
		close = ObjectAnimator.ofFloat(layout, "translationX", -width * 0.8f, 0)
				.setDuration(150);
		close.setRepeatCount(0);
		close.setInterpolator(new DecelerateInterpolator());
		getData();
		initListener();
		// 东莞, 南宁 and 厦门 get the other note text and every other city the shenzhen text, while
		// getData() always parses with the other format.
		if (!(cur_city.equals("东莞") || cur_city.equals("南宁") || cur_city
				.equals("厦门"))) {
			changtex(shenzhen);
		} else {
			changtex(other);
		}
	}

	private void initListener() {
		mTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the text only forwards to the main activity's animation while the
				// application's menuShowing flag is set.
				if (((MapApplication) getApplication()).menuShowing) {
					Virginia.mainActivity.doAnimation();
				}

				Log.v("mTextView", "onClick");
			}
		});
	}

	/**
	 * Replays the slide-in built in init(), so init() must have run.
	 */
	protected void doclose() {
		close.start();
	}

	/**
	 * The argument selects the reply format (other or shenzhen), not a city.
	 */
	public AsyncHttpResponseHandler getResponseHandler(final int city) {
		return new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				System.out.println("开始。。。。");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				System.out.println("debugStatusCode=" + statusCode);
				System.out.println("debugResponse=" + new String(response));
				switch (city) {

				case other:

					try {

						// json解析
						JSONTokener jsonParser = new JSONTokener(new String(response));
						JSONObject person = (JSONObject) jsonParser.nextValue();

						// A missing "succ" key or a top-level value that is not an object throws,
						// and the catch below shows the error view.
						boolean code = person.getBoolean("succ");

						if (code) {
							// Message 1 is sent as soon as succ is true, before the rows are
							// parsed; if parsing then throws, message 2 follows and the error view
							// comes back.
							mHandler.sendEmptyMessage(1);
							// The header row goes first so that it lands at adapter position 0,
							// which getView() inflates with its own layout.
							list = new ArrayList<ObjInfo>();
							list.add(new ObjInfo("时间段", "10公里起步价"));

							JSONArray array = person.getJSONArray("msg");
							// For 东莞 and 南宁 only the first two entries are read, or fewer if the
							// reply holds fewer.
							if (cur_city.equals("东莞")
									|| cur_city.equals("南宁")) {
								for (int i = 0; i < 2 && i < array.length(); i++) {
									JSONObject jsonObj = (JSONObject) array.opt(i);
									list.add(new ObjInfo(jsonObj
											.getString("startTime")
											+ "-"
											+ jsonObj.getString("endTime"),
											jsonObj.getString("cost") + "元"));
								}
							} else {
								// Other cities keep every entry except a placeholder whose
								// startTime, endTime and cost are all "0".
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonObj = (JSONObject) array.opt(i);
									String start = jsonObj.getString("startTime");
									String end = jsonObj.getString("endTime");
									String cos = jsonObj.getString("cost");
									if (start.equals("0") && end.equals("0")
											&& cos.equals("0")) {
									} else {
										list.add(new ObjInfo(start + "-" + end,
												cos + "元"));
									}
								}
							}

							// addItems() copies the rows into the adapter's own list, so
							// notifyDataSetChanged() must follow for the ListView to redraw.
							mAdapter.addItems(list);
							mAdapter.notifyDataSetChanged();
							Utility.setListViewHeightBasedOnChildren(listView);
						} else {
							// 数据解析错误
							mHandler.sendEmptyMessage(2);
						}
					} catch (JSONException | ClassCastException e) {
						mHandler.sendEmptyMessage(2);
						e.printStackTrace();
					}
					break;

				case shenzhen:
					try {

						// json解析
						JSONTokener jsonParser = new JSONTokener(new String(response));
						JSONObject person = (JSONObject) jsonParser.nextValue();

						String code = person.getString("code");
						// This format signals success with code "ok" and sends integer hours and
						// an integer price.
						if (code.equals("ok")) {
							mHandler.sendEmptyMessage(1);
							list = new ArrayList<ObjInfo>();
							list.add(new ObjInfo("时间段", "10公里起步价"));
							JSONArray array = person.getJSONArray("msg");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObj = (JSONObject) array.opt(i);
								// The end hour is shown as the last minute before it; for example
								// startTime 7, endTime 10 and price 39 give "07:00-09:59" and
								// "39元".
								list.add(new ObjInfo(format(jsonObj
										.getInt("startTime"))
										+ ":00-"
										+ format(jsonObj.getInt("endTime") - 1)
										+ ":59", jsonObj.getInt("price") + "元"));
							}
							mAdapter.addItems(list);
							mAdapter.notifyDataSetChanged();
							Utility.setListViewHeightBasedOnChildren(listView);
						} else {
							// 数据解析错误
							mHandler.sendEmptyMessage(2);
						}
					} catch (JSONException | ClassCastException e) {
						mHandler.sendEmptyMessage(2);
						e.printStackTrace();
					}
					break;

				// Any other selector ignores the reply and sends no message, so the progress
				// dialog is not dismissed.
				default:
					break;
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				System.out.println("debugStatusCode=" + statusCode);
				System.out.println("debugThrowable=" + e);
				// Covers both transport failures and HTTP error codes; errorResponse can be null,
				// hence the check below.
				mHandler.sendEmptyMessage(2);
				if (errorResponse != null)
					System.out.println("debugResponse=" + new String(errorResponse));
			}
		};
	}

	/**
	 * Pads to two digits only when num is at most 9: 9 gives "09" and 12 gives "12", while -1
	 * gives "0-1".
	 */
	private String format(int num) {
		return num <= 9 ? "0" + num : num + "";
	}

	/**
	 * Adapter over ObjInfo rows whose item id is simply the position.
	 */
	public class ListAdaper extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ObjInfo> list;

		public ListAdaper(List<ObjInfo> list, Context con) {

			this.list = list;
			inflater = LayoutInflater.from(con);

		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		// row 0, the column header, has its own layout, so it is recycled apart from the rows
		public int getViewTypeCount() {
			return 2;
		}

		public int getItemViewType(int position) {
			return position == 0 ? 0 : 1;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Both row layouts must contain price_item_name and price_item_time, or the setText
			// calls below fail on a null view.
			if (convertView == null) {

				holder = new ViewHolder();

				if (position == 0) {
					convertView = inflater.inflate(R.layout.new_layout_item,
							null);
				} else {
					convertView = inflater.inflate(
							R.layout.u_price_listview_item, null);
				}
				holder.itemName = (TextView) convertView
						.findViewById(R.id.price_item_name);

				holder.itemTime = (TextView) convertView
						.findViewById(R.id.price_item_time);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// 给控件赋值
			holder.itemName.setText(list.get(position).getStr2());
			holder.itemTime.setText(list.get(position).getStr1());
			return convertView;
		}

		public final class ViewHolder {
			public TextView itemName;
			public TextView itemTime;

		}

		/**
		 * Copies the given rows into a fresh list, so later changes to the caller's list do not
		 * reach the adapter; the caller must notify the adapter afterwards.
		 */
		void addItems(List<ObjInfo> items) {
			list = new ArrayList<ObjInfo>();
			list.addAll(items);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("pri ac onResume");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		
		// Reloads the table for cur_city each time a new intent reaches this activity.
		getData();
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result that carries data is handled, whatever its request or result code;
		// SeleceCityActivity returns code 404 with the selected_city extra.
		if (data != null) {
			// The extra must be present, because selectedCity is dereferenced by equals() below.
			String selectedCity = data.getStringExtra("selected_city");
			cur_city=selectedCity ;
			city.setText(selectedCity);
			// Stored so that the next onCreate() restores this city.
			SPUtil.setCurCity(selectedCity);
			// Unlike getData(), this request skips the network check and the progress dialog.
			getAsyncHttpClient().get(this,
					city_URL + selectedCity, null, null,
					getResponseHandler(other));
			if (!(selectedCity.equals("东莞") || selectedCity.equals("南宁") || selectedCity
					.equals("厦门"))) {
				changtex(shenzhen);
			} else {
				changtex(other);
			}
		}

	}

	/**
	 * Selector values other than other and shenzhen leave the note text unchanged.
	 */
	private void changtex(int i) {
		switch (i) {
		case other:
			textView.setText(R.string.mytextxiamen);
			break;
		case shenzhen:
			textView.setText(R.string.mytextshenzhen);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.xmlHeaderRightUser:
			// The picker shows the current label; its result arrives in onActivityResult().
			Intent i = new Intent(this, SeleceCityActivity.class);
			i.putExtra("currentCity", city.getText().toString());
			startActivityForResult(i, 404);
			break;

		case R.id.network_button:
			// ACTION_CALL dials directly without user confirmation and needs the CALL_PHONE
			// permission.
			startActivity(new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:4000000000")));
			break;
		case R.id.network_loc_button:
			if (!isNetworkAvailable(this)) {
				show("请连接网络");
			} else {
				// This button is hidden in init(); when tapped with a network, it shows the list
				// view before the reply arrives.
				mViewLoading.setVisibility(View.GONE);
				mViewScrollView.setVisibility(View.VISIBLE);
				mDialog = CustDialog.showLoadMsgDialog(this);
				getAsyncHttpClient().get(this, HTTP_URL, null, null,
						getResponseHandler(shenzhen));
			}
			break;
		}

	}
}
