/*
 * Base activity for the app's screens, giving them centred long toasts, a single cancellable
 * progress dialog, a shared AsyncHttpClient and ImageLoader, binding checks from stored
 * preferences, and a connectivity test. Subclasses call these helpers directly, and showPd and
 * dismisPd share the pDialog field.
 */
package com.valvodex.app.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvodex.app.util.SharePreferenceUtil;

public class MyActivity extends FragmentActivity {
	protected ProgressDialog pDialog;
	public String url = null;
	/**
	 * Shared image loader instance that subclasses such as OrderDatailActivit use to show remote
	 * images.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	@SuppressLint("ShowToast")
	protected void show(String string) {
		// Centred long toast; showt does the same for callers without an activity, while
		// show(Context, String) gives a short, uncentred one.
		Toast toast = Toast.makeText(getApplicationContext(), string, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);

		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	@SuppressLint("ShowToast")
	public static void showt(Context context, String string) {
		Toast toast = Toast.makeText(context.getApplicationContext(), string,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);

		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
	public void show(Context c,String msg){
		Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
	}
	protected AsyncHttpClient getAsyncHttpClient() {
		return asyncHttpClient;
	}

	protected void dismisPd() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void showPd(String s) {
		// Closes any showing dialog first so only one progress dialog exists; a back press cancels
		// it and shows a toast.
		dismisPd();
		pDialog = ProgressDialog.show(this, "", s);// 这个方法是设定传入的字符串在加载框里显示
		pDialog.setCancelable(true);
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				show("您已取消了操作！");
			}
		});
	}

	// 判断是否绑定过了
	protected Boolean isBinded() {
		SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(this);
		String phoneString = sharePreferenceUtil.getUserId();
		// Bound means the stored user id has 11 characters after trimming; e.g. an 11-digit phone
		// number passes, while 10 digits or blank fail.
		if (phoneString != ""&&phoneString.trim().length()==11) {
			return true;
		} else {
			return false;
		}
	}

	// 返回手机号
	protected String getPhone() {
		SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(this);
		String phoneString = sharePreferenceUtil.getUserId();
		return phoneString;
	}

	// 判断手机是否联网
	public static boolean isNetworkAvailable(Context context) {
		boolean bisConnFlag = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conManager == null) {
			Log.i("NetWorkState", "Unavailabel");
			return false;
		} else {
			// Scans every network and returns true at the first CONNECTED one; no manager or no
			// network list returns false.
			NetworkInfo[] networkinfo = conManager.getAllNetworkInfo();
			if (networkinfo != null) {
				for (int i = 0; i < networkinfo.length; i++) {
					if (networkinfo[i].getState() == NetworkInfo.State.CONNECTED) {
						Log.i("NetWorkState", "Availabel");
						bisConnFlag = true;
						break;
					}
				}
			} else {
				return false;
			}
		}
		return bisConnFlag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
