/*
 * Collects a feedback text and a contact phone and posts them as the form fields "feedbackInfo"
 * and "phone" to HTTP_URL. Both the header submit text and the bottom button call submitfeedback,
 * which validates the input, opens a loading dialog held in mDialog, and sends the request with a
 * handler from getResponseHandler. The handler dismisses that dialog on every outcome. It then
 * either finishes the activity when the code is "ok" or shows a failure message and leaves the
 * form for another try.
 */
package com.valvodex.app.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valvodex.app.util.CustDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FeedbackActivity extends MyActivity implements View.OnClickListener {
	private static final String HTTP_URL = "http://service.example:3000/feedback";
	private Button comitButton;
	private EditText mEditTitle, mEditPhone;
	private TextView headerBack, headerAdd, headerTitle;
	/**
	 * Replaced on each submission; the handler dismisses whichever dialog was opened last.
	 */
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u_feedback);
		init();
	}

	void init() {
		comitButton = (Button) findViewById(R.id.button_comi);
		headerBack = (TextView) findViewById(R.id.xmlHeaderLogo);
		headerAdd = (TextView) findViewById(R.id.xmlHeaderRightUser);
		headerTitle = (TextView) findViewById(R.id.xmlHeaderTitle);
		headerTitle.setText("意见反馈");
		headerBack.setVisibility(View.VISIBLE);
		headerAdd.setText("提交");
		headerAdd.setVisibility(View.VISIBLE);
		headerBack.setOnClickListener(this);
		headerAdd.setOnClickListener(this);
		comitButton.setOnClickListener(this);

		mEditTitle = (EditText) findViewById(R.id.feedback_title);
		mEditPhone = (EditText) findViewById(R.id.feedback_phone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xmlHeaderRightUser:
			// 发送反馈给公司
			submitfeedback();
			break;
		case R.id.xmlHeaderLogo:
			this.finish();
			break;
		case R.id.button_comi:
			submitfeedback();
			break;
		}
	}

	private void submitfeedback() {
		// Checks run in order and only the first failure is shown; lengths are not trimmed, so a
		// field holding one space (length 1) passes.
		if (!isNetworkAvailable(this)) {
			show("请连接网络！");
		} else if (mEditTitle.getText().toString().length() == 0) {
			show("意见或建议不能为空！");
		} else if (mEditPhone.getText().toString().length() == 0) {
			show("联系方式不能为空！");
		} else {
			mDialog = CustDialog.showLoadMsgDialog(this);
			RequestParams params = new RequestParams();
			params.add("feedbackInfo", mEditTitle.getText().toString());
			params.add("phone", mEditPhone.getText().toString());
			getAsyncHttpClient().post(this, HTTP_URL, params, getResponseHandler());
		}
	}

	// 获取数据的监听
	public AsyncHttpResponseHandler getResponseHandler() {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				System.out.println("开始。。。。");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				if (statusCode == 200) {
					try {
						String jsonString = new String(response);
						JSONTokener jsonParser = new JSONTokener(jsonString);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						String code = person.getString("code");
						// Dismissed as soon as the code is read; a later failure, such as a
						// missing "msg" key in the rejection branch, still reaches the catch,
						// which dismisses again.
						if (mDialog != null)
							mDialog.dismiss();
						if (code.equals("ok")) {
							show("提交成功！一经采纳，公司会给予一定奖励！");
							FeedbackActivity.this.finish();
						} else {
							// A rejection shows the server's msg text, and the form stays filled
							// so the user can resubmit.
							show("提交失败！异常:" + person.getString("msg"));
						}
					} catch (JSONException | ClassCastException e) {
						// Also covers parse failures that happen before the dismissal above.
						if (mDialog != null)
							mDialog.dismiss();
						e.printStackTrace();
						show("提交失败！");
					}
				} else {
					if (mDialog != null)
						mDialog.dismiss();
					show("提交失败！");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				// Any transport error or error status ends with the same generic failure message.
				System.out.println("debugStatusCode=" + statusCode);
				System.out.println("debugThrowable=" + e);
				if (mDialog != null)
					mDialog.dismiss();
				show("提交失败！");
				if (errorResponse != null)
					System.out.println("debugResponse=" + new String(errorResponse));
			}
		};
	}
}
