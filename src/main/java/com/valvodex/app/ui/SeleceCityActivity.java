/*
 * Lets the user pick a city from a list loaded from the server and returns it to the caller. The
 * activity starts with an empty list, then on a successful reply rebuilds the adapter from each
 * entry's "city" field. A tap puts the chosen name into the "selected_city" extra of the result
 * and finishes, which is the key PriceActivity.onActivityResult() reads; the "currentCity" extra
 * only labels the screen.
 */
package com.valvodex.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SeleceCityActivity extends MyActivity {

	private ListView citylist;
	private ArrayAdapter<String> adapter;
	private TextView title, currentcity;
	private String selected_city, currentdata;
	private static String OpenCityurl = "http://www.app-server.example:55555/API/GetServerTimeHandler.ashx?action=getOpenCityList";
	private ArrayList<String> dArrayList;
	private String[] daStrings;
	
	private Handler mhandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		// Sent by PriceActivity as the current button label.
		currentdata = getIntent().getStringExtra("currentCity");

		findViews();
		getValidCitys();

		setListener();
	}
	private void setListener() {
		citylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads from the list's current adapter, so it sees the one built after the reply
				// rather than the empty one.
				selected_city = (String) parent.getAdapter().getItem(position);
				// PriceActivity reads only the extra, so neither the 404 code nor the target class
				// affects which city is used.
				SeleceCityActivity.this.setResult(404, new Intent(
						SeleceCityActivity.this, PriceActivity.class)
						.putExtra("selected_city", selected_city));
				SeleceCityActivity.this.finish();
			}
		});
	}

	private void getValidCitys() {
		dArrayList = new ArrayList<String>();
		// The list shows nothing until the reply arrives.
		daStrings = new String[]{};
		adapter = new ArrayAdapter<String>(SeleceCityActivity.this,
				android.R.layout.simple_list_item_1, daStrings);
		citylist.setAdapter(adapter);
		// Uses the shared client held by MapApplication.
		MapApplication.mAsyncHttpClient.get(getApplicationContext(),
				 OpenCityurl, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						super.onFailure(statusCode, headers, errorResponse, e);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// The library calls onFinish after both success and failure, so the
						// progress shown in onStart is always dismissed.
						dismisPd() ;
					}

					@Override
					public void onStart() {
						super.onStart();
						showPd("正在努力加载。。。");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// json解析
							JSONTokener jsonParser = new JSONTokener(new String(
									response));
							JSONObject person = (JSONObject) jsonParser
									.nextValue();

							boolean code = person.getBoolean("succ");
							if (code) {

								JSONArray array = person.getJSONArray("msg");
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonObj = (JSONObject) array
											.opt(i);
									dArrayList.add(jsonObj.getString("city"));
								}
								// An ArrayAdapter built on an array is backed by a fixed-size list
								// that cannot be added to, so a new adapter is built from the
								// finished list instead.
								daStrings = dArrayList.toArray(new String[dArrayList
										.size()]);
								adapter = new ArrayAdapter<String>(
										SeleceCityActivity.this,
										android.R.layout.simple_list_item_1,
										daStrings);
								citylist.setAdapter(adapter);
							} else {
								// 数据解析错误
								show(person.getString("msg")+"");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}		 
				});
	}

	private void findViews() {
		title = (TextView) findViewById(R.id.xmlHeaderTitle);
		title.setText("选择城市");
		// The title field is reused for the current-city label; the header keeps "选择城市" because it
		// was set before this reassignment.
		title = (TextView) findViewById(R.id.select_city_tv);
		title.setText(currentdata);
		citylist = (ListView) findViewById(R.id.listView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
