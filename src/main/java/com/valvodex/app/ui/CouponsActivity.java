/*
 * Submits a coupon number together with a phone number to a remote service and reports the result.
 * Tapping the header's right button checks the network and that both fields are non-empty. It then
 * builds a URL-encoded query into tempUrl, shows a loading dialog and sends an asynchronous GET.
 * The response handler expects a JSON object, shows its outcome, and closes the dialog through
 * closeDialog on each path. When a phone is already bound, init fills and locks the phone field,
 * and that value is kept after a successful submission.
 */
package com.valvodex.app.ui;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valvodex.app.util.CustDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CouponsActivity extends MyActivity implements View.OnClickListener {

	private TextView headerBack;
	private TextView headerAdd;
	private TextView headerTitle;

	private static final String HTTP_URL = "http://www.service.example:3000/coupon?";
	private ProgressDialog mDialog;
	private EditText mEditCoupon, mEditPhone;

	private static final String NEWHTTP_URL = "http://www.service.example:3000/newCoupon?";
	private String tempUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u_coupons);
		init();
	}

	void init() {
		headerBack = (TextView) findViewById(R.id.xmlHeaderLogo);
		headerAdd = (TextView) findViewById(R.id.xmlHeaderRightUser);
		headerTitle = (TextView) findViewById(R.id.xmlHeaderTitle);
		headerTitle.setText("优惠券");
		headerBack.setVisibility(View.VISIBLE);
		headerAdd.setText("提交");
		headerAdd.setVisibility(View.VISIBLE);
		headerBack.setOnClickListener(this);
		headerAdd.setOnClickListener(this);
		mEditCoupon = (EditText) findViewById(R.id.coupon_num);
		mEditPhone = (EditText) findViewById(R.id.coupon_phone);
		// For a bound account the phone comes from getPhone and the field cannot be edited or
		// focused.
		if (isBinded()) {
			mEditPhone.setText(getPhone());
			mEditPhone.setEnabled(false);
			mEditPhone.setFocusable(false);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xmlHeaderLogo:
			finish();
			break;
		case R.id.xmlHeaderRightUser:
			if (!isNetworkAvailable(CouponsActivity.this)) {
				show("请连接网络!");
				
			} else {
				if (mEditCoupon.getText().toString().length() == 0) {
					show("优惠券号码不能为空!");
				} else if (mEditPhone.getText().toString().length() == 0) {
					show("手机号码不能为空!");
				} else {
					// Both values go through Uri.encode, so spaces, ampersands or non-ASCII text
					// cannot break the query. A coupon "A 1" with phone "139" gives
					// "jobNumber=A%201&phone=139".
					tempUrl = "jobNumber=" + Uri.encode(mEditCoupon.getText().toString())
					+ "&phone=" + Uri.encode(mEditPhone.getText().toString());
					mDialog = CustDialog.showLoadMsgDialog(this);
					getAsyncHttpClient().get(CouponsActivity.this,
							HTTP_URL + tempUrl, null, null,
							getResponseHandler());
				}
			}
			break;
		}
	}

	public AsyncHttpResponseHandler getResponseHandler() {
		return new AsyncHttpResponseHandler() {
			public void onStart() {
				
				System.out.println("开始。。。。");
			};

			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
						System.out.println("debugStatusCode=" + statusCode);
						System.out.println("debugResponse=" + new String(response));
						try {
							JSONTokener jsonParser = new JSONTokener(new String(response));
							// nextValue yields a JSONObject only when the body starts with an
							// object; any other body makes the cast fail, which is caught below.
							JSONObject person = (JSONObject) jsonParser.nextValue();
							// Expects a JSON object whose "code" is "ok" on success, otherwise its
							// "msg" is shown. On success the fields are cleared for the next
							// coupon; a bound phone stays.
							if (person.getString("code").equals("ok")) {
								show("优惠券绑定成功!");
								mEditCoupon.setText("");
								if (!isBinded()) {
									mEditPhone.setText("");
								}
							} else {
								show(person.getString("msg") + "!");
							}
							closeDialog();
						} catch (JSONException | ClassCastException e) {
							e.printStackTrace();
							closeDialog();
						}
						
					}

			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
						System.out.println("debugStatusCode=" + statusCode);
						System.out.println("debugThrowable=" + e);
						// The loading dialog opened in onClick is closed here too, after the
						// failure message is shown.
						show("网络原因,绑定失败!");
						closeDialog();
						if (errorResponse != null)
							System.out.println("debugResponse=" + new String(errorResponse));
					};
		};
	}

	/**
	 * mDialog stays null until the first submission, so the check avoids dismissing a dialog that
	 * was never created.
	 */
	void closeDialog() {
		if (mDialog != null)
			mDialog.dismiss();
	}
}
