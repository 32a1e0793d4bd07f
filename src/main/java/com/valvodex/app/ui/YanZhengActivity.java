/*
 * Screen for binding a phone number with a verification code. It shows the number from the
 * "client_phone" extra and lets the user submit a 4-character code or ask for a new one, but
 * resending becomes possible only after a 60-second countdown. Both requests hit one endpoint with
 * type=bind or type=send, and their handlers only post message codes to mHandler. mHandler updates
 * the views on the main thread and closes the progress dialog; on a successful bind it saves the
 * number through SharePreferenceUtil and finishes. The countdown runs on Mythread, which is
 * stopped and replaced after each successful resend because a Thread cannot be started twice.
 */
package com.valvodex.app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valvodex.app.util.SharePreferenceUtil;

import org.apache.http.Header;

public class YanZhengActivity extends MyActivity implements View.OnClickListener{
	/**
	 * Result codes posted by the HTTP handlers; they stay clear of 1 and 2, which the countdown
	 * thread posts to the same handler.
	 */
	private static final int SUCCESS_BIND = 3;
	private static final int FAILED_BIND = 4;
	private static final int HTTP_FAILED = 5;
	private static final int HTTP_SUCCESS = 6;
	private TextView mTextView,jTextView,dTextView;
	private TextView headerBack;
	private TextView headerAdd;
	private TextView headerTitle;
	private View layout;
	private EditText verifyEditText;
	private String verifyString;
	private Button noverify;
	private Button finishbind;
	/**
	 * Stays false until the first onPause, so onResume starts timeThread only on the first resume;
	 * starting the same Thread again would throw IllegalThreadStateException.
	 */
	private Boolean go_message=false;
	private TextView secondnumTextView,phone_text;
	private final static String HTTP_URL="http://api.service.example:55555/API/VerifyCodeHandler.ashx?clientTel=";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u_yanzheng);
		findviews();
	}
	
	private void findviews(){
		mTextView=(TextView) findViewById(R.id.textView3);
		// jTextView and secondnumTextView refer to the same textView8, so the countdown number and
		// its reset to "" land on one view.
		jTextView=(TextView) findViewById(R.id.textView8);
		dTextView=(TextView) findViewById(R.id.textView9);
		headerBack = (TextView) findViewById(R.id.xmlHeaderLogo);
		headerAdd = (TextView) findViewById(R.id.xmlHeaderRightUser);
		headerTitle = (TextView) findViewById(R.id.xmlHeaderTitle);
		headerTitle.setText("填写验证码");
		headerTitle.setVisibility(View.VISIBLE);
		headerBack.setVisibility(View.GONE);
		headerAdd.setVisibility(View.GONE);
		layout=(LinearLayout) findViewById(R.id.textlayout);
		phone_text=(TextView) findViewById(R.id.textView2);
		secondnumTextView=(TextView) findViewById(R.id.textView8);
		verifyEditText=(EditText) findViewById(R.id.verify_phone);
		noverify=(Button) findViewById(R.id.button2);
		finishbind=(Button) findViewById(R.id.button1);
		noverify.setOnClickListener(this);
		finishbind.setOnClickListener(this);
		setdata();
		
	}
	
	private void setdata() {
		Intent intent=getIntent();
		if (intent != null) {
			// When the extra is missing, the view shows nothing and both requests then carry an
			// empty clientTel.
			phone_text.setText(intent.getStringExtra("client_phone"));
		}
	
		verifyEditText.addTextChangedListener(new TextWatcher() {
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
			@TargetApi(16)
			public void afterTextChanged(Editable s) {
			}
		});
	}

	

	@Override
	protected void onDestroy() {
		// Only raises the stop flag; the thread ends after its current sleep, so one more tick may
		// still be posted.
		timeThread.stopmy();
		super.onDestroy();
	}
 
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		System.out.println("onNewIntent");
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (!go_message) {
			timeThread.start();
		}
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause(); 
		go_message=true;
		
	}

	/**
	 * For an SMS_RECEIVED broadcast, decodes every PDU in the "pdus" extra and prints each sender
	 * and body; the code field is not filled from it.
	 */
	public class SMS_Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("收到短信");
			if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
				Object[] pdus =(Object[]) intent.getExtras().get("pdus");
				SmsMessage[] message =new SmsMessage[pdus.length];
				StringBuilder sb =new StringBuilder();
				System.out.println("pdus长度"+pdus.length);
				for (int i = 0; i < pdus.length; i++) {
					message[i] =SmsMessage.createFromPdu((byte[])pdus[i]);
					sb.append("接收到短信来自:\n");
					sb.append(message[i].getDisplayOriginatingAddress()+"\n");
					sb.append("内容:"+message[i].getDisplayMessageBody());
				}
				
				System.out.println(sb.toString());							
			}			
		}
			
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			String tem=verifyEditText.getText().toString().trim();
			// After toString the text is never null; only an input of exactly 4 characters after
			// trimming is submitted.
			if (tem !=null&&tem.length()==4) {
				requestbind(tem);
			}else{
				show("验证码有误！");
		      }
			break;
		case R.id.button2:
			regetYanzhengma();
			break;
		default:
			break;
		}
		
	}
	
	private void regetYanzhengma() {
		if (!isNetworkAvailable(this)) {
			show("请连接网络!");
		}else{
			showPd("正在处理...");
			// The phone number is read back from the displayed text, so it matches what the user
			// sees.
			getAsyncHttpClient().get(this, HTTP_URL+phone_text.getText().toString().trim()+"&type="+"send", null,null,getSendResponseHandler());
		  }
	}

	private void requestbind(String tem) {
		if (!isNetworkAvailable(this)) {
			show("请连接网络!");
		}else{
			showPd("正在绑定，请稍候...");
			getAsyncHttpClient().get(this, HTTP_URL+phone_text.getText().toString().trim()+"&type="+"bind"+"&clientCode="+tem, null,null,getResponseHandler());
		}
	}
	/**
	 * 处理重新获取验证码请求的响应
	 * */
	private AsyncHttpResponseHandler getSendResponseHandler() {
		return new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				super.onFailure(statusCode, headers, errorResponse, e);
				mHandler.sendEmptyMessage(HTTP_FAILED);
				Log.v("bind", "failed");
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				super.onSuccess(statusCode, headers, response);
				if (statusCode==200) {
					Log.v("send", "success");
					// The body must be a plain integer: 0 posts HTTP_SUCCESS and any other number
					// posts HTTP_FAILED.
					int flag = Integer.valueOf(new String(response));
					if (flag==0) {
						mHandler.sendEmptyMessage(HTTP_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(HTTP_FAILED);
					}
				} else {
					Log.v("send", "failed");
					mHandler.sendEmptyMessage(HTTP_FAILED);
				}
			}};
	}

	private AsyncHttpResponseHandler getResponseHandler() {
		return new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				super.onFailure(statusCode, headers, errorResponse, e);
				mHandler.sendEmptyMessage(FAILED_BIND);
				Log.v("bind", "failed");
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				super.onSuccess(statusCode, headers, response);
				if (statusCode==200) {
					Log.v("bind", "success");
					// Unlike the send reply, the bind reply counts as success only when it is 1.
					int flag = Integer.valueOf(new String(response));
					Log.v("bind", "success"+flag);
					if (flag==1) {
						mHandler.sendEmptyMessage(SUCCESS_BIND);
					} else {
						mHandler.sendEmptyMessage(FAILED_BIND);
					}
				} else {
					Log.v("bind", "failed");
					mHandler.sendEmptyMessage(FAILED_BIND);
				}
			}};
	}

	/**
	 * Created during field initialisation on the main thread, so every message, including those
	 * from the worker thread and the HTTP callbacks, is handled there.
	 */
	private Handler mHandler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// the countdown's own messages (1, 2) leave a pending request's dialog open
			if (msg.what != 1 && msg.what != 2) {
				dismisPd();
			}
			switch(msg.what){
			case 1:
				secondnumTextView.setText(msg.obj.toString());
				break;
			case 2:
				mTextView.setText("如未收到验证码,您可以重新获取!");
				dTextView.setText("");
				jTextView.setText("");
				noverify.setVisibility(View.VISIBLE);
				break;
			case SUCCESS_BIND:
				SharePreferenceUtil sPreferenceUtil =new SharePreferenceUtil(YanZhengActivity.this);
				// The bound number becomes the stored user id.
				sPreferenceUtil.setUserId(phone_text.getText().toString().trim());
				show("绑定成功！");
				finish();
				break;
			case FAILED_BIND:
				show("验证码与手机号不匹配,绑定失败!");
				break;
			case HTTP_FAILED:
				show("网络原因发送验证码失败!");
				break;
			case HTTP_SUCCESS:
				show("请稍候...");
				// a new code was sent: count down again before the next resend
				mTextView.setText("验证码已发送，");
				dTextView.setText("秒后可重新获取");
				noverify.setVisibility(View.GONE);
				// The old thread is stopped first so it can't keep posting ticks alongside the new
				// countdown.
				timeThread.stopmy();
				timeThread = new Mythread();
				timeThread.start();
				break;
			}
			return false;
		}
	});

	
	
	/**
	 * Declared after mHandler, so the handler already exists when this thread is created and later
	 * posts to it.
	 */
	private Mythread timeThread=new Mythread();
	private class Mythread extends Thread{
		private volatile Boolean stop_flag=false;
		@Override
		public synchronized void start() {
			super.start();
			if (stop_flag) {
				
			}
			
		}

		@Override
		public void run() {
			super.run();
			// With a post-decrement the test sees 60 down to 1, so the posted values run 59 to 0:
			// sixty ticks about one second apart.
			int second=60;
			 while (second-->0&&!stop_flag) {
				Message m=new Message();
				m.what=1;
				m.obj=second;
				mHandler.sendMessage(m);
				// Checked again after posting so that a stop during the tick skips the one-second
				// sleep.
				if (stop_flag) {
					break;
				}
					try {
						// An interrupt only logs and the loop continues; only stop_flag ends the
						// countdown early.
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				   
			}
			 // 倒计时结束，允许重新获取验证码
			 if (!stop_flag) {
				mHandler.sendEmptyMessage(2); 
			}
		}

		public void stopmy(){
			// stop_flag is volatile, so this write from the main thread is seen by the running
			// loop on its next check.
			this.stop_flag=true;
			
		}
	}


	
}
