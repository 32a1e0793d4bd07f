/*
 * Shows the evaluations stored for one job number in a pull-to-refresh list. init reads the job
 * number from the launching intent, wires the back button and refresh listener, and attaches an
 * adapter over an empty list. It then sends a GET to HTTP_URL plus that number, unless the network
 * check fails. Each load, first or by pull, gets its own handler from getResponseHandler, which
 * turns the JSON reply into ObjInfo rows or shows a message in mLoadLayout, and ends the refresh
 * animation on every path.
 */
package com.valvodex.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valvodex.app.adapter.ListAdapter;
import com.valvodex.app.entity.ObjInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EvaluationActivity extends MyActivity implements View.OnClickListener {
	public final static String HTTP_URL = "http://service.example:3000/returnVisits/";
	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_DISABLE_SCROLL = 1;
	static final int MENU_SET_MODE = 2;
	static final int MENU_DEMO = 3;
	private PullToRefreshListView mPullRefreshListView;
	private TextView headerBack,headerTitle;
	/**
	 * Status text shown for network, empty or bad-data errors, and hidden once rows arrive.
	 */
	private TextView mLoadLayout;
	private List<ObjInfo> list;
	private ListAdapter mAdapter ;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u_user_evaluation);
		init();
	}

	void init() {
		headerBack = (TextView) findViewById(R.id.xmlHeaderLogo);
		headerTitle = (TextView) findViewById(R.id.xmlHeaderTitle);
		headerTitle.setText("个人评价");
		headerBack.setVisibility(View.VISIBLE);

		headerBack.setOnClickListener(this);

		mLoadLayout = (TextView) findViewById(R.id.user_notnull);

		// 取得上一个界面传递过来的值
		Intent intent = this.getIntent();
		// The launching intent must carry extras with a "jobNumber" string; it is final so the
		// refresh listener can capture it for every later request.
		final String jobNumber = intent.getExtras().getString("jobNumber");


		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The label records when this pull started; the request below repeats the initial
				// load for the same job number with a fresh handler.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Do work to refresh the list here.
				getAsyncHttpClient().get(EvaluationActivity.this, EvaluationActivity.HTTP_URL + jobNumber, null, null,
						getResponseHandler());
			}
		});

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		// Need to use the Actual ListView when registering for Context Menu

		registerForContextMenu(actualListView);

		// 构造数据
		list = new ArrayList<ObjInfo>();
		// The adapter starts with this empty list; rows from responses are handed over later
		// through addItems.
		mAdapter = new ListAdapter(list,this);
		actualListView.setAdapter(mAdapter);

		// Without a network only the error text appears and no request is sent; a later pull still
		// calls onRefresh, which sends one.
		if (!isNetworkAvailable(this)) {
			mLoadLayout.setText(R.string.error_network);
			mLoadLayout.setVisibility(View.VISIBLE);
		}else{
			// 获取搜索数据
			getAsyncHttpClient().get(this, HTTP_URL + jobNumber, null, null, getResponseHandler());
		}
	}

	// 获取数据的监听
	public AsyncHttpResponseHandler getResponseHandler() {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				System.out.println("开始。。。。");
				// Checked again because this handler also serves pull-to-refresh; it shows the
				// message and stops the spinner but does not cancel the request.
				if (!isNetworkAvailable(EvaluationActivity.this)) {
					show("请连接网络！");
					mLoadLayout.setText(R.string.error_network);
					mLoadLayout.setVisibility(View.VISIBLE);
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				if (statusCode == 200) {
					try {

						String jsonString = new String(response);
						JSONTokener jsonParser = new JSONTokener(jsonString);
						// The body must be a JSON object; any other top-level value fails this
						// cast with ClassCastException, caught below like a JSONException.
						JSONObject person = (JSONObject) jsonParser.nextValue();
						// Expected body has the shape {"code":"ok","msg":[{...}]}; any code other
						// than "ok" is shown as no data.
						if (person.getString("code").equals("ok")) {
							list = new ArrayList<ObjInfo>();
							JSONArray array = person.getJSONArray("msg");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObj = (JSONObject) array.opt(i);
								// Each entry needs content, phone and time strings and a numeric
								// starLevel; one missing key throws JSONException, so the whole
								// reply is reported as bad data and none of its rows reach the
								// adapter.
								list.add(new ObjInfo(jsonObj.getString("content"), jsonObj.getDouble("starLevel"),
										jsonObj.getString("phone"), jsonObj.getString("time")));
							}
							// An empty array, as in {"code":"ok","msg":[]}, skips this block, so
							// the adapter and the status text keep their previous state.
							if (list != null && list.size() > 0) {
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
					// A success callback with a status other than 200 is treated like unreadable
					// data.
					mLoadLayout.setText(R.string.error_data);
					mLoadLayout.setVisibility(View.VISIBLE);
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				// Transport errors and error statuses share the bad-data message rather than the
				// network one.
				mLoadLayout.setText(R.string.error_data);
				mLoadLayout.setVisibility(View.VISIBLE);
				mPullRefreshListView.onRefreshComplete();
				if (errorResponse != null)
					System.out.println("debugResponse=" + new String(errorResponse));
			}
		};
	}

	// 创建的一个接口实现类，并实现onClick方法。
	@Override
	public void onClick(View v) {
		// Only the header back button is handled; it closes the screen.
		switch (v.getId()) {
		case R.id.xmlHeaderLogo:
			finish();
			break;
		}
	}
}
