/*
 * Lets the user rate a finished order from one to five, tick any of four complaint boxes, add free
 * text, and send it to a remote service. The radio group keeps score current. The commit button
 * reads the current order from MapApplication's curentBean, builds content from the ticked boxes
 * plus the typed text, and sends an asynchronous GET. The response handler maps the numeric reply
 * to HTTP_SUCCESS, HTTP_HAD or HTTP_FAILED and posts it to mHandler. mHandler shows the outcome
 * and, on success, marks the order as rated and closes the screen.
 */
package com.valvodex.app.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valvodex.app.entity.MyView;
import com.valvodex.app.util.OrderBean;

import org.apache.http.Header;

public class EnvaluateActivity extends MyActivity {

	private static final int HTTP_SUCCESS = 1;
	private static final int HTTP_FAILED = 2;
	private static final int HTTP_HAD = 3;
	private TextView headerBack;
	private TextView headerAdd;
	private TextView headerTitle;
	private EditText mEditText;
	private MyView no_close, no_attitude, no_skilled, much_money;
	private RadioGroup mGroup;
	/**
	 * Starts at 5, the same value as the listener's default branch, so a group the user never
	 * touches submits a five-star rating.
	 */
	private int score = 5;
	/**
	 * Rebuilt on each submit and kept in a field so the response callbacks can log it.
	 */
	private String content = "";
	private OrderBean mBean;
	private Button commit;
	private static final String HTTP_URL = "http://www.service.example:55555/API/ClientCommentHandler.ashx?";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u_service_envaluate);
		findViews();
	}

	private void findViews() {
		mEditText = (EditText) findViewById(R.id.feedback);
		no_close = (MyView) findViewById(R.id.no_close);
		no_attitude = (MyView) findViewById(R.id.no_attitude);
		no_skilled = (MyView) findViewById(R.id.no_skilled);
		much_money = (MyView) findViewById(R.id.much_money);
		mGroup = (RadioGroup) findViewById(R.id.radiogroup);
		headerBack = (TextView) findViewById(R.id.xmlHeaderLogo);
		headerAdd = (TextView) findViewById(R.id.xmlHeaderRightUser);
		headerTitle = (TextView) findViewById(R.id.xmlHeaderTitle);
		headerTitle.setText("评价服务");
		headerTitle.setVisibility(View.VISIBLE);
		headerBack.setVisibility(View.GONE);
		headerAdd.setVisibility(View.GONE);
		commit = (Button) findViewById(R.id.commit_envaluate);
		initViews();
	}

	private void initViews() {
		// Each radio id maps to its star count, and an unknown id falls back to 5. The value is
		// sent as the MsgID query parameter.
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.five:
					score = 5;
					break;
				case R.id.four:
					score = 4;
					break;
				case R.id.three:
					score = 3;
					break;
				case R.id.two:
					score = 2;
					break;
				case R.id.one:
					score = 1;
					break;

				default:
					score = 5;
					break;
				}
			}
		});
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isNetworkAvailable(EnvaluateActivity.this)) {
					show("网络不可用，请稍后再试!");
				} else {
					mBean = ((MapApplication) getApplication()).curentBean;
					String jobnumString = mBean.getJobNumber();
					int orderID = mBean.getOrderID();
					String phonString = getPhone();
					// Reset first so a second tap does not append to the text built by an earlier
					// attempt.
					content = "";
					// Labels are joined with no separator in a fixed order: attitude, uniform,
					// driving, fee. With the attitude and fee boxes ticked and "late" typed,
					// content becomes those two labels followed by "late".
					content += no_attitude.isChecked_flag() ? "服务态度差" : "";
					content += no_close.isChecked_flag() ? "没有穿工服" : "";
					content += no_skilled.isChecked_flag() ? "驾驶技术差" : "";
					content += much_money.isChecked_flag() ? "多收代驾费" : "";
					Log.v("no_attitude.isChecked_flag()",
							no_attitude.isChecked_flag() + "");
					Log.v("no_close.isChecked_flag()",
							no_close.isChecked_flag() + "");
					Log.v("no_skilled.isChecked_flag()",
							no_skilled.isChecked_flag() + "");
					Log.v("no_money.isChecked_flag()",
							much_money.isChecked_flag() + "");
					System.out.println(content);
					Log.v("content", content + "");
					content += mEditText.getText().toString();
					// Only the typed text is measured, not the labels added above. Longer input
					// shows an error on the field and sends nothing.
					if (mEditText.getText().toString().length() > 120) {
						mEditText.setError("字数不能超过100!");
					} else {
						// content goes through Uri.encode because it holds user text and non-ASCII
						// labels.
						getAsyncHttpClient().get(
								EnvaluateActivity.this,
								HTTP_URL + "jobNumber=" + jobnumString
										+ "&clientTel=" + phonString
										+ "&MsgID=" + score + "&meta=" + Uri.encode(content)
										+ "&ID=" + orderID, null, null,
								getResponseHandler());
					}
				}

			}
		});

	}

	/**
	 * Created during construction on the activity's thread, so its callback runs on that thread's
	 * looper and may update views and finish the activity.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			dismisPd();
			switch (msg.what) {
			case HTTP_SUCCESS:
				show("评价成功，感谢您的评价!");
				// mBean was read from curentBean, so this updates the same OrderBean object that
				// MapApplication holds.
				mBean.setEnvaluationCount(1);
				finish();
				break;
			case HTTP_FAILED:
				show("提交失败，请稍后再试!");
				break;
			case HTTP_HAD:
				show("提交失败，该订单已经被评价!");
				break;
			}
			return false;
		}
	});

	private AsyncHttpResponseHandler getResponseHandler() {
		return new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				super.onFailure(statusCode, headers, errorResponse, e);
				mHandler.sendEmptyMessage(HTTP_FAILED);
				Log.v("content", content + "");
				System.out.println("failed");
			}

			@Override
			public void onStart() {
				super.onStart();
				Log.v("send", "onStart");
				Log.v("content", content + "");
				System.out.println("onStart");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				super.onSuccess(statusCode, headers, response);
				Log.v("content", content + "");
				Log.v("send", "success" + new String(response));
				// The body is parsed before the status check. A reply of 1 means the rating was
				// saved, 3 means the order was already rated, and any other number is a failure.
				int flag = Integer.valueOf(new String(response));
				System.out.println(flag + "");
				if (statusCode == 200) {
					Log.v("send", "success" + new String(response));
					if (flag == 1) {
						mHandler.sendEmptyMessage(HTTP_SUCCESS);
					} else if (flag == 3) {// 已被评价
						mHandler.sendEmptyMessage(HTTP_HAD);
					} else {
						mHandler.sendEmptyMessage(HTTP_FAILED);
					}
				} else {
					Log.v("send", "failed");
					mHandler.sendEmptyMessage(HTTP_FAILED);
				}
			}
		};
	}

}
