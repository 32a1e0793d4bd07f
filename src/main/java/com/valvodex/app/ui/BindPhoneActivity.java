/*
 * Collects a phone number, checks its format locally, and asks a remote service to send a
 * verification code to it. The button listener validates the number and checks the network before
 * calling dorequest, which sends an asynchronous GET. The response handler turns the reply into
 * HTTP_SUCCESS or HTTP_FAILED messages posted to mHandler. mHandler hides the progress dialog and,
 * on success, opens YanZhengActivity with the number under the "client_phone" extra and closes
 * this screen. The phone_numString field carries the number from the click to both the request URL
 * and that handoff.
 */
package com.valvodex.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class BindPhoneActivity extends MyActivity {
	/**
	 * The phone number and "&type=send" are appended directly to this prefix, so it must end with
	 * the query parameter that takes the number.
	 */
	private static final String HTTP_URL = "http://www.service.example:55555/API/VerifyCodeHandler.ashx?clientTel=";

	private static final int HTTP_SUCCESS = 1;
	private static final int HTTP_FAILED = 2;
	private Button nextButton;
	private EditText editText;
	private TextView headerBack;
	private TextView headerAdd;
	private TextView headerTitle;
	private Toast toast;
	/**
	 * Set on each button press, then read later by dorequest and by the success branch of
	 * mHandler.
	 */
	private String phone_numString = "";

	/**
	 * Every path through the response handler ends in one of these messages, so the progress
	 * dialog shown on click is dismissed here in every case. Returning false lets the Handler's
	 * own handleMessage run as well.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			dismisPd();
			switch (msg.what) {
			case HTTP_SUCCESS:
				Intent intent = new Intent(BindPhoneActivity.this,
						YanZhengActivity.class);
				intent.putExtra("client_phone", phone_numString);
				startActivity(intent);
				finish();
				break;
			case HTTP_FAILED:
				show("网络原因，绑定失败！");
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u_bindphone);
		init();
	}

	private void init() {
		nextButton = (Button) findViewById(R.id.button1);
		editText = (EditText) findViewById(R.id.editText_phone);
		headerBack = (TextView) findViewById(R.id.xmlHeaderLogo);
		headerAdd = (TextView) findViewById(R.id.xmlHeaderRightUser);
		headerTitle = (TextView) findViewById(R.id.xmlHeaderTitle);
		headerTitle.setText("绑定手机");
		headerTitle.setVisibility(View.VISIBLE);
		headerBack.setVisibility(View.GONE);
		headerAdd.setVisibility(View.GONE);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showPd("正在处理。。。");
				// The progress dialog is already showing before validation, so each early exit
				// below must dismiss it itself.
				phone_numString = editText.getText().toString().trim();
				System.out.println(phone_numString);
				if (!isPhone(phone_numString)) {
					dismisPd();
					show("手机号码有误！");
				} else {
					if (isNetworkAvailable(getApplicationContext())) {
						dorequest(phone_numString);
					} else {
						dismisPd();
						show("网络不给力！");
					}
				}

			}
		});

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@SuppressLint("NewApi")
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	protected void dorequest(String phoneNum) {
		getAsyncHttpClient().get(BindPhoneActivity.this,
				HTTP_URL + phone_numString + "&type=send", null,
				null, getResponseHandler());
	}

	private AsyncHttpResponseHandler getResponseHandler() {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				super.onFailure(statusCode, headers, errorResponse, e);
				mHandler.sendEmptyMessage(HTTP_FAILED);
				Log.v("send", "failed");
			}

			@Override
			public void onStart() {
				super.onStart();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				super.onSuccess(statusCode, headers, response);
				// Only a 200 status whose body parses to the number 0 counts as the code being
				// sent; any other number or status is a failure.
				if (statusCode == 200) {
					Log.v("send", "success");
					int flag=Integer.valueOf(new String(response));
					if (flag==0) {
						mHandler.sendEmptyMessage(HTTP_SUCCESS);
					}else {
						mHandler.sendEmptyMessage(HTTP_FAILED);
					}
				} else {
					Log.v("send", "failed");
					mHandler.sendEmptyMessage(HTTP_FAILED);
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		dismisPd();
		super.onDestroy();
	}

	
	/*
	 * 验证是否为正确的手机号码的正则表达式
	 */
	public static boolean isPhone(String strPhone) {
		// Accepts 13x, 14x, 15x or 18x, an optional hyphen, five digits, then three digits or
		// three asterisks. For example, "13812345678" splits as 138, 12345, 678, and
		// "138-12345***" also matches. The anchors and matches() require the whole string to fit.
		String strPattern = "^((?:13\\d|14[\\d]|15[\\d]|18[\\d])-?\\d{5}(\\d{3}|\\*{3}))$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strPhone);
		return m.matches();
	}

}
