/*
 * Shows the user's stored phone number and a balance fetched from the server, then lets them pick
 * an amount in a dialog and turns the server's payment token into a QR code image. onCreate binds
 * the views, flags a missing network and requests the balance. pay opens the amount dialog only
 * once the balance text is non-empty. The dialog's radio buttons and free-text field all write the
 * shared money field, and the confirm button checks money against the displayed balance before
 * asking the server for a token.
 */
package com.valvodex.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valvodex.app.util.SharePreferenceUtil;
import com.valvodex.app.util.ZXingUtil;

import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PayActivity extends MyActivity implements View.OnClickListener {


	private TextView network_unavailible;
	private TextView phonenum, wallet_balance_tv;
	private EditText other_money_et;
	private RadioButton oldRb;
	private TextView title;
	/**
	 * Selected amount kept as text. It defaults to "10" to match radio0, is reset by pay, becomes
	 * empty when the custom field is tapped, and is overwritten by every edit of that field.
	 */
	private String money = "10";
	private Button pay_button;
	private ImageView imageView;
	private Dialog dialog;
	/**
	 * Both base URLs end with "&" so one more query parameter can be appended directly.
	 */
	private static String YuE_url = "http://pay.barcode.example:55555/API/BarcodePayHandler.ashx?action=Balance&";
	private static String pay_url = "http://pay.barcode.example:55555/API/BarcodePayHandler.ashx?action=payCode&";

	/**
	 * Filled from SharePreferenceUtil.getUserId in initViews and only displayed; the requests use
	 * getPhone() instead.
	 */
	private String userPhone = "";

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u_payactivity);
		// initViews must run first, because check_net and getYuE use the views it looks up.
		initViews();
		check_net();
		getYuE();
	}

	private void check_net() {
		if (!isNetworkAvailable(getApplicationContext())) {
			network_unavailible.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The progress dialog opens in onStart and closes in onFinish, which runs after both success
	 * and failure. A failed or unsuccessful lookup leaves wallet_balance_tv empty, so pay later
	 * refuses to open the amount dialog.
	 */
	private void getYuE() {

		if (!isNetworkAvailable(getApplicationContext())) {
			show("请连接网络,然后重试！");
		} else {

			getAsyncHttpClient()
					.get(YuE_url+"clientTel="+getPhone(),
							new AsyncHttpResponseHandler() {
								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									super.onFailure(statusCode, headers, responseBody, error);
								}

								@Override
								public void onFinish() {
									super.onFinish();
									dismisPd();
								}

								@Override
								public void onStart() {
									super.onStart();
									showPd("请稍后...");
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] response) {
									super.onSuccess(statusCode, headers, response);
									// If the body's top-level value is not a JSON object, the cast
									// throws ClassCastException, which is caught, and person stays
									// null.
									JSONTokener jsonParser = new JSONTokener(new String(response));
									JSONObject person = null;
									try {
										person = (JSONObject) jsonParser.nextValue();
									} catch (JSONException | ClassCastException e) {
										e.printStackTrace();
									}
									boolean code = false;
									try {
										// an unparsable response counts as a failed lookup
										code = person != null && person.getBoolean("succ");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if (code) {
										try {
											// getInt plus "" stores a whole-number string such as
											// "25". The confirm step later reads it back with
											// Float.valueOf as 25.0.
											wallet_balance_tv.setText(person.getInt("account")+"");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									} else {
										show("获取余额失败");
									}
								}
							});
		}
	}

	private void initViews() {
		phonenum = (TextView) findViewById(R.id.phone_number_tv);
		wallet_balance_tv = (TextView) findViewById(R.id.wallet_balance_tv);// 钱包余额
		network_unavailible = (TextView) findViewById(R.id.network_unavailible);// 网络异常
		title = (TextView) findViewById(R.id.xmlHeaderTitle);
		title.setText("我的账户");
		title.setVisibility(View.VISIBLE);
		pay_button = (Button) findViewById(R.id.pay_button);
		imageView = (ImageView) findViewById(R.id.imageView);

		pay_button.setOnClickListener(this);

		SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(this);
		userPhone = sharePreferenceUtil.getUserId();

		phonenum.setText(userPhone);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.sure_btn:// 确定付款
				if (!"".equals(money)) {

					try {
						// A non-numeric balance text makes Float.valueOf throw, and a decimal
						// amount such as "12.5" makes Integer.valueOf throw. Both reach the outer
						// catch and its error message.
						float balance = Float.valueOf(wallet_balance_tv.getText().toString());
						Log.v("balance", "" + balance);
						Log.v("money", "" + money);
						// The balance check comes before the positivity check. With balance 25.0,
						// "39" gives the insufficient-balance message, while "0" passes this test
						// and then gets the greater-than-zero prompt.
						if (balance >= Integer.valueOf(money)) {
							if (Integer.valueOf(money) <= 0) {
								show("请输入大于0元的数值");
							} else {

								String teString = pay_url + "clienttel=" + getPhone() + "&payMoney="+ money;
								Log.v("teString", "" + teString);
								getAsyncHttpClient()
										.get(teString,
												new AsyncHttpResponseHandler() {
													@Override
													public void onFailure(
															int statusCode,
															Header[] headers,
															byte[] responseBody,
															Throwable error) {
														super.onFailure(statusCode, headers, responseBody, error);
														error.printStackTrace();
														Log.v("arg0", "" + statusCode);
														show("付款失败!"+statusCode);
													}

													@Override
													public void onFinish() {
														super.onFinish();
														dismisPd();

													}

													@Override
													public void onStart() {
														super.onStart();
														showPd("请稍等...");

													}

													@Override
													public void onSuccess(int statusCode, Header[] headers, byte[] response) {
														super.onSuccess(statusCode, headers, response);
														System.out.println("debugStatusCode=" + statusCode);
														System.out.println("debugResponse=" + new String(response));
														try {
															JSONTokener jsonParser = new JSONTokener(new String(response));
															JSONObject person = (JSONObject) jsonParser.nextValue();
															boolean code = person.getBoolean("succ");
															if (code) {
																String token = person.getString("token");
																// Joins seven parts with "#": the token, 6 UUID
																// characters, the amount, phone characters 6 to 10,
																// 5 UUID characters, phone characters 0 to 5, and 11
																// UUID characters. For phone "12345678901" the two
																// phone parts are "78901" and then "123456".
																// getPhone() must return at least 11 characters for
																// these substrings.
																String tatalStr = token
																		+ "#"+ UUID.randomUUID().toString().substring(0, 6)
																		+ "#" + money
																		+ "#"+ getPhone().substring(6, 11)
																		+ "#"+ UUID.randomUUID().toString().substring(0, 5)
																		+ "#"+ getPhone().substring(0, 6)
																		+ "#"+ UUID.randomUUID().toString().substring(0, 11);
																try {
																	// With Base64.DEFAULT the encoded text is wrapped
																	// and ends with a newline, and that exact text is
																	// what the QR code carries.
																	imageView.setImageBitmap(ZXingUtil.Create2DCode(Base64.encodeToString((tatalStr.getBytes()), Base64.DEFAULT)));
																} catch (WriterException e) {
																	e.printStackTrace();
																}
															} else {
																show("付款失败!");
															}
														} catch (JSONException | ClassCastException e) {
															e.printStackTrace();
															show("服务端返回数据有误！");
														}
													}
												});
							}

						} else {
							show("余额不足，请充值！");
						}
					} catch (Exception e) {
						e.printStackTrace();
						show("服务端返回数据有误！");
					}
				} else {
					show("请选择或输入金额！");
				}
				// Runs whatever the validation outcome, so the dialog closes even when an error
				// message is shown. The payment response arrives later through the handler.
				dialog.cancel();
				break;
			case R.id.cancel_btn:

				dialog.cancel();

				break;
			case R.id.pay_button:// 付款
				pay();
				break;
			default:
				break;
		}
	}

	/**
	 * Opens the amount dialog only when a balance has been displayed. An empty balance text means
	 * the lookup did not succeed.
	 */
	private void pay() {


		if (wallet_balance_tv.getText().toString().equals("")) {
			show("抱歉，暂时无法获取您的账户余额，请稍后重试！");
		} else {
			// Resetting to "10" makes each new dialog start at the radio0 amount, matching oldRb,
			// which is set to radio0 below.
			money = "10";

			LinearLayout ll = (LinearLayout) LayoutInflater.from(PayActivity.this)
					.inflate(R.layout.dialog_select_money, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_select_money, null);
			builder.setView(view);
			dialog = builder.show();

			// The dialog's content is replaced by ll. All listeners and lookups below are bound on
			// ll, so ll is the layout the user actually interacts with.
			dialog.setContentView(ll);

			oldRb = (RadioButton) ll.findViewById(R.id.radio0);
			oldRb.setOnClickListener(myChangeListener);
			ll.findViewById(R.id.radio1).setOnClickListener(myChangeListener);
			ll.findViewById(R.id.radio2).setOnClickListener(myChangeListener);
			ll.findViewById(R.id.radio3).setOnClickListener(myChangeListener);
			ll.findViewById(R.id.radio4).setOnClickListener(myChangeListener);
			ll.findViewById(R.id.other_money_et).setOnClickListener(
					myChangeListener);

			other_money_et = (EditText) ll.findViewById(R.id.other_money_et);

			ll.findViewById(R.id.sure_btn).setOnClickListener(this);
			ll.findViewById(R.id.cancel_btn).setOnClickListener(this);

			other_money_et.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
					// Each edit copies the raw field text into money, so typing "50" gives "50".
					// Clearing the field gives "", which the confirm step rejects.
					money = other_money_et.getText().toString();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

		}
	}


	/**
	 * Acts as a manual radio group. oldRb always holds the last chosen button, so only that one
	 * needs unchecking when another is picked.
	 */
	View.OnClickListener myChangeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if ((v == oldRb) || (v == other_money_et)) {
				if (v == other_money_et) {
					// Tapping the field clears money until the text changes. A tap followed
					// straight away by confirm therefore asks for an amount, even if the field
					// already holds text.
					money = "";
					oldRb.setChecked(false);

				} else if (v == oldRb) {
					oldRb.setChecked(true);
				}
			} else {

				oldRb.setChecked(false);
				// The tapped button becomes the tracked one. Tapping radio2, for example, unchecks
				// the previous button and sets money to "59".
				oldRb = (RadioButton) v;

				switch (v.getId()) {
					case R.id.radio0:
						money = "10";
						break;
					case R.id.radio1:
						money = "39";
						break;
					case R.id.radio2:
						money = "59";
						break;
					case R.id.radio3:
						money = "79";
						break;
					case R.id.radio4:
						money = "99";
						break;
				}
			}
		}
	};

}
