/*
 * Hosts a tabbed screen whose content view slides sideways to reveal a side menu, and downloads an
 * update package on request. onCreate finds the views, builds the tabs, the slide animations and
 * the menu list. doAnimation toggles the slide and keeps the shared menuShowing flag on
 * MapApplication in step, and taps, touches and the back key all go through it. A Handler created
 * as a field receives update messages: one builds the progress dialog and starts a worker thread,
 * which streams the file to the download folder and reports progress, completion or failure back
 * through that Handler. On resume, a phone-binding prompt appears once when no valid stored user
 * id exists.
 */
package com.valvodex.app.ui;

import android.animation.ObjectAnimator;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.valvodex.app.entity.BottomMenuLayout;
import com.valvodex.app.entity.CommunicationStub;
import com.valvodex.app.entity.MYLayout;
import com.valvodex.app.entity.MyDialog;
import com.valvodex.app.entity.Virginia;
import com.valvodex.app.util.DownloadBiz;
import com.valvodex.app.util.MyAdapter;
import com.valvodex.app.util.MyEnty;
import com.valvodex.app.util.SharePreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends ActivityGroup implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener {
	
	private BottomMenuLayout mlayout;
	private TabHost mHost;
	private TextView bottom,map,test;
	private Intent mIntentMap, mIntentPrice,
			mIntentMore, mIntentInvitation;
	private FrameLayout viwFrameLayout;
	/**
	 * True once a stored 11-character user id is found or an intent carries the showuser extra;
	 * the title click uses it to choose PayActivity or BindPhoneActivity.
	 */
	private Boolean showUserBoolean = false;
	/**
	 * Starts true and is cleared after the first bind prompt is posted, so onResume shows that
	 * prompt at most once per activity instance.
	 */
	private Boolean showBindBoolean = true;
	/**
	 * Built in initAnimations; both move view along translationX between 0 and 80% of the screen
	 * width to the left.
	 */
	private ObjectAnimator open, close;
	private float screenWidth;
	private MYLayout view;
	private ListView menuList;
	private MyAdapter listaAdapter;
	private TextView tView;
	/**
	 * Static, so the pending-exit state belongs to the class; the first back press sets it and a
	 * timer resets it after 2000 ms.
	 */
	private static Boolean isExit = false;

	/******************** 更新APK变量 ****************/
	HashMap<String, String> mHashMap;
	private Dialog mDownloadDialog;
	/* 下载保存路径 */
	private String mSavePath;
	/* 记录进度条数量 */
	private int progress;
	/* 是否取消更新 */
	private boolean cancelUpdate = false;
	/**
	 * Bound in showNoticeDialog; message 131 reads it, so progress messages only work after that
	 * dialog has been built.
	 */
	private ProgressBar mProgress;// 进度条
	private TextView mBarNum;// 进度百分比

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u_main);
		// Measured first because initAnimations and showBind scale by it.
		screenWidth = getDisplayWidth();
		// Must run before initAnimations and initListMenu, which use test, view and menuList found
		// here.
		initViews();
		// Calls setup with the local activity manager, which intent-backed tabs need, and creates
		// the intents that setupIntent then adds as tabs.
		initTabs();
		setupIntent();
		ShareSDK.initSDK(this);
		initAnimations();
		// mHandler is a field initialiser, so it already exists when it is passed to the adapter
		// here.
		initListMenu();
		setData();
		// 将MainActivity对象传递给Virginia
		Virginia.mainActivity = this;
	}

	private void initViews() {
		test=(TextView)findViewById(R.id.test);
		bottom = (TextView) findViewById(R.id.tv_bottom);
		mlayout = (BottomMenuLayout) findViewById(R.id.bottom_menu);
		bottom.setOnClickListener(this);
		view = (MYLayout) findViewById(R.id.tobhost112);
		// The stub lets MYLayout trigger the same open/close toggle as the other controls.
		view.setmStub(new CommunicationStub() {

			@Override
			public void dometh() {
				doAnimation();
			}
		});

		viwFrameLayout = (FrameLayout) view
				.findViewById(android.R.id.tabcontent);
		// Taps on the tab content reach onClick, which closes an open menu.
		viwFrameLayout.setOnClickListener(this);
		tView = (TextView) findViewById(R.id.tv_title);
		map=(TextView)findViewById(R.id.xmlMainTabMap);
		map.setSelected(true);
		menuList = (ListView) findViewById(R.id.menu_list);
		tView.setOnClickListener(this);
		// Title and menu list start inert and are enabled only while the menu is open; doAnimation
		// flips these states together.
		tView.setActivated(false);
		tView.setEnabled(false);
		tView.setFocusable(false);
		menuList.setActivated(false);
		menuList.setEnabled(false);
		menuList.setFocusable(false);
		mlayout.setOnCheckedChangeListener(
				new BottomMenuLayout.OnCheckedChangeListener() {

					@Override
					public void OnCheckedClick(View checkview) {
					}

					@Override
					public void OnCheckedChange(View checkview) {
						switch (checkview.getId()) {
						case R.id.xmlMainTabMap:
							// Tags match the tabs added in setupIntent: aa map, cc price, dd
							// invitation, ee more.
							mHost.setCurrentTabByTag("aa");
							break;
						case R.id.xmlMainTabPrice:
							mHost.setCurrentTabByTag("cc");
							// Only the price tab's content gets a click listener, and it can only
							// close an open menu.
							mHost.getCurrentView().setOnClickListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											if (((MapApplication) getApplication()).menuShowing) {
												doAnimation();
											}
										}
									});
							break;
						case R.id.xmlMainTabInvitation:
							mHost.addTab(buildTabSpec("dd", "d",
									R.drawable.ic_launcher, mIntentInvitation));
							mHost.setCurrentTabByTag("dd");
							break;
						case R.id.test:
							mHost.setCurrentTabByTag("ee");
							doAnimation();
						default:
							break;
						}
					}

				});
	}

	// 设置缓存数据
	private void setData() {
		SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(this);
		String phoneString = sharePreferenceUtil.getUserId();
		// The account line is shown only when the stored id has 11 characters after trimming;
		// otherwise the title keeps its layout text and showUserBoolean keeps its value.
		if (!(phoneString == "") && !(phoneString.trim().length() != 11)) {
			tView.setText("我的账户:\n" + phoneString);
			showUserBoolean = true;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.v("mainactivity", "onPause");
	}

	/**
	 * Same 11-character rule as setData; any other stored id counts as unbound.
	 */
	protected Boolean isBinded() {
		SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(this);
		String phoneString = sharePreferenceUtil.getUserId();
		if (phoneString == "" || phoneString.trim().length() != 11) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so an id saved while another screen was showing appears once
		// the user returns.
		setData();
		if (!isBinded() && showBindBoolean) {
			// Posted rather than shown directly, so the dialog is created after onResume has
			// returned.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showBind();
				}
			});
			showBindBoolean = false;
		}
	}

	private void showBind() {
		// Not cancelable, so it closes only through its OK or cancel buttons; OK also opens
		// BindPhoneActivity.
		final MyDialog dialog = new MyDialog(this, R.style.MyDialog);
		final Window window = dialog.getWindow();
		dialog.setCancelable(false);
		dialog.setOkListener(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				startActivity(new Intent(MainActivity.this,
						BindPhoneActivity.class));
			}
		});
		dialog.setCancelListener(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();

			}
		});
		dialog.show();
		// Width is 80% of the screen, e.g. 864 px on a 1080 px display; height wraps the content.
		window.setLayout((int) (screenWidth * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	protected void quit() {
		// Finishes, then kills the whole process, so the hosted tab activities and any running
		// download thread end too.
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	private void initListMenu() {
		ArrayList<MyEnty> data = new ArrayList<MyEnty>();
		// Item order sets the list positions MyAdapter receives, together with mHandler and
		// menuList.
		data.add(new MyEnty("呼叫客服", R.drawable.head_icon));
		data.add(new MyEnty("意见反馈", R.drawable.menu_feedback_icon));
		data.add(new MyEnty("版本更新", R.drawable.menu_about_icon));
		data.add(new MyEnty("代驾协议", R.drawable.cut_icon));
		data.add(new MyEnty("历史订单", R.drawable.price_icon));
		listaAdapter = new MyAdapter(data, this, mHandler, menuList);
		menuList.setAdapter(listaAdapter);
	}

	private float getDisplayWidth() {
		WindowManager manage = getWindowManager();
		Display display = manage.getDefaultDisplay();
		return display.getWidth();
	}

	private void initAnimations() {
		// Opening shifts view left by 80% of the screen width, e.g. from 0 to -864 on a 1080 px
		// screen, exposing the menu underneath; close runs the reverse over the same 350 ms.
		open = ObjectAnimator.ofFloat(view, "translationX",
				new float[] { 0.0f, -screenWidth * 0.8f });
		open.setDuration(350);
		open.setRepeatCount(0);
		open.setInterpolator(new DecelerateInterpolator());
		close = ObjectAnimator.ofFloat(view, "translationX", new float[] {
				-screenWidth * 0.8f, 0.0f });
		close.setDuration(350);
		close.setRepeatCount(0);
		close.setInterpolator(new DecelerateInterpolator());
		test.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				doAnimation();
			}});
	}

	private void initTabs() {
		mHost = (TabHost) findViewById(R.id.xmlMainTab);
		mHost.setup(getLocalActivityManager());
		mIntentMap = new Intent(this, MapActivity.class);
		mIntentPrice = new Intent(this, PriceActivity.class);
		mIntentMore = new Intent(this, MoreActivity.class);
		mIntentInvitation = new Intent(this, InvitationActivity.class);
	}

	private void setupIntent() {
		mHost.addTab(buildTabSpec("aa", "a", R.drawable.about_icon, mIntentMap));
		mHost.addTab(buildTabSpec("cc", "c", R.drawable.ic_launcher,
				mIntentPrice));
		mHost.addTab(buildTabSpec("dd", "d", R.drawable.ic_launcher,
				mIntentInvitation));
		mHost.addTab(buildTabSpec("ee", "e", R.drawable.ic_launcher,
				mIntentMore));

	}

	private TabHost.TabSpec buildTabSpec(String tag, String resLabel, int resIcon,
			final Intent content) {
		// Each tab shows an Activity started from the given Intent inside this ActivityGroup.
		return mHost.newTabSpec(tag)
				.setIndicator(resLabel, getResources().getDrawable(resIcon))
				.setContent(content);
	}

	@Override
	protected void onDestroy() {
		// Stops the ShareSDK session started in onCreate before the activity is torn down.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked events are ignored, so only the newly selected button switches tabs.
		if (isChecked)
			switch (buttonView.getId()) {
			case R.id.xmlMainTabService:
				mHost.setCurrentTabByTag("bb");
				break;
			case R.id.xmlMainTabMap:
				mHost.setCurrentTabByTag("aa");
				break;
			case R.id.xmlMainTabPrice:
				mHost.setCurrentTabByTag("cc");
				mHost.getCurrentView().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (((MapApplication) getApplication()).menuShowing) {
							doAnimation();
						}
					}
				});
				break;
			case R.id.xmlMainTabInvitation:
				mHost.setCurrentTabByTag("dd");
				break;
			case R.id.xmlMainTabMore:
				mHost.setCurrentTabByTag("ee");
				break;
			}
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		this.setIntent(intent);
		// Only the exact extra value showuser sets the flag; nothing here clears it.
		if (intent.getStringExtra("showuser") != null
				&& intent.getStringExtra("showuser").equals("showuser")) {
			showUserBoolean = true;
		}
	}

	public void doAnimation() {
		// Clears any view animation so the property animator starts from a plain state.
		view.clearAnimation();
		// The MapApplication flag decides the direction; it is flipped together with MYLayout's
		// own flag so both agree on the menu state.
		if (!((MapApplication) getApplication()).menuShowing) {
			open.start();
			menuList.setActivated(true);
			menuList.setFocusable(true);
			menuList.setEnabled(true);
			tView.setActivated(true);
			tView.setFocusable(true);
			tView.setEnabled(true);
			((MapApplication) getApplication()).menuShowing = true;
			view.setMenu_isshowing(true);
		} else {
			close.start();
			menuList.setActivated(false);
			menuList.setEnabled(false);
			menuList.setFocusable(false);
			tView.setActivated(false);
			tView.setFocusable(false);
			tView.setEnabled(false);
			((MapApplication) getApplication()).menuShowing = false;
			view.setMenu_isshowing(false);
		}
	}

	/**
	 * 监听Back按键的事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean rsl = false;
		// Acts only on the release of back, so one press is handled once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if (!((MapApplication) getApplication()).menuShowing) {
				exitBy2Click();
			} else {
				doAnimation();

			}
			
			// Consumed in both branches, so the default back handling never finishes the activity
			// directly.
			rsl = true;
		} else {
			rsl = super.dispatchKeyEvent(event);
		}
		return rsl;
	}

	private void exitBy2Click() {
		Timer tExit = null;
		// Example: a first press at t=0 sets isExit and shows the toast; a second press before
		// t=2000 ms calls quit; a press after the reset starts a new cycle.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒后重置退出状态

		} else {
			// 执行Application销毁退出
			quit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (((MapApplication) getApplication()).menuShowing) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Taps on the content or the tab host close an open menu and never open it.
		case android.R.id.tabcontent:
			if (((MapApplication) getApplication()).menuShowing)
				doAnimation();
			break;
		case R.id.xmlMainTab:
			if (((MapApplication) getApplication()).menuShowing)
				doAnimation();
			break;
		case R.id.tv_title:
			// Bound users go to PayActivity with CLEAR_TOP; everyone else is sent to bind a phone.
			if (showUserBoolean) {
				startActivity(new Intent(MainActivity.this, PayActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			} else {
				startActivity(new Intent(MainActivity.this,
						BindPhoneActivity.class));
			}
			break;
		case R.id.tv_bottom:
			if (((MapApplication) getApplication()).menuShowing) {
				doAnimation();
			}
		}
	}

	/***************** 更新APK下面的方法 ********************/
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Codes 131 and 132 come from downloadApkThread and 98 from its IO failure; 100
			// carries the update info map that the download later reads by url and name.
			switch (msg.what) {
			case 100:// 获取服务器版本信息
				mHashMap = (HashMap<String, String>) msg.obj;
				showNoticeDialog();
				break;
			case 99:// 当前版本是最新版本
				show(MainActivity.this, "当前版本已是最新！");
				break;
			case 131:// 更新进度条
				mProgress.setProgress(progress);
				// Ratio of bar position to bar max, e.g. progress 50 on a bar with max 100 shows
				// 50%.
				float num = (float) mProgress.getProgress()
						/ (float) mProgress.getMax();
				int result = (int) (num * 100);
				mBarNum.setText(result + "%");
				break;
			case 132:// 安装APK
				// Uses mSavePath, which the download thread sets before it sends 132.
				DownloadBiz.installApk(MainActivity.this, mHashMap, mSavePath);
				break;
			case 98:// 获取服务器数据失败
				show(MainActivity.this, "获取服务器数据失败！");
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	/**
	 * 显示软件更新对话框
	 */
	protected void showNoticeDialog() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("正在更新");
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.u_softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mBarNum = (TextView) v.findViewById(R.id.public_msg_txt_loadnum);
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The download loop checks cancelUpdate after each write and stops once it is set.
				dialog.dismiss();
				// 设置取消状态
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// 重置上一次的取消状态
		cancelUpdate = false;
		// 执行下载任务
		downloadApk();
	}

	private void downloadApk() {
		// 开启线程下载apk
		if (mHashMap != null) {
			// Runs off the UI thread; nothing starts when no update info was received.
			new downloadApkThread(mHashMap).start();
		}
	}

	private class downloadApkThread extends Thread {

		HashMap<String, String> map;

		public downloadApkThread(HashMap<String, String> map) {
			this.map = map;
		}

		@Override
		public void run() {
			// Nothing is downloaded when external storage is not mounted, but the dialog is still
			// dismissed at the end.
			try {

				// 判断SD卡是否已挂载
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					// Written here and read on the UI thread when message 132 arrives.
					mSavePath = sdpath + "download";

					URL url = new URL(map.get("url"));
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// Total size used to scale the progress value.
					int length = conn.getContentLength();
					try (InputStream is = conn.getInputStream()) {
						File file = new File(mSavePath);
						if (!file.exists()) {
							file.mkdir();// 创建文件夹
						}
						// The name comes from the server map, so the resolved path is checked to
						// stay inside the download folder before anything is written.
						File apkFile = new File(mSavePath, mHashMap.get("name"));
						if (!isInsideFolder(file, apkFile)) {
							throw new IOException("Invalid file name");
						}
						try (FileOutputStream fos = new FileOutputStream(apkFile)) {
							int count = 0;
							byte buf[] = new byte[1024];
							// Each pass reads up to 1024 bytes, updates progress and posts 131; a
							// read of zero or less posts 132 and stops. Example: after 512000 of
							// 1024000 bytes, progress is 50.
							do {
								int numread = is.read(buf);
								// Math.max keeps the -1 end-of-stream result from lowering the
								// count.
								count += Math.max(numread, 0);
								// 获取进度条进度
								progress = (int) (((float) count / length) * 100);
								mHandler.sendEmptyMessage(131);
								if (numread <= 0) {
									// 下载完成
									mHandler.sendEmptyMessage(132);
									break;
								}
								fos.write(buf, 0, numread); // 先写出去
							} while (!cancelUpdate);
						}
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// Only IO failures notify the user through message 98; a malformed URL is only
				// logged.
				mHandler.sendEmptyMessage(98);
			}
			// Reached after success, cancel, missing storage or a caught exception, so the dialog
			// closes in each of those cases.
			mDownloadDialog.dismiss();
		}
	}

	private static boolean isInsideFolder(File folder, File target)
			throws IOException {
		// Canonical paths resolve dot-dot segments; the added separator keeps a sibling such as
		// download2 from matching download. A name like ../x.apk resolves outside, the thread
		// throws IOException, and the user sees message 98.
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return target.getCanonicalPath().startsWith(base);
	}

	// 提示信息
	public void show(Context c, String msg) {
		Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.v("MainACTION_DOWN","ACTION_DOWN"+event.getAction());
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			float x1 = event.getX();
			Log.v("MainACTION_DOWN","ACTION_DOWN"+x1);
			if( x1<screenWidth*0.78){
				
			    if(((MapApplication) getApplication()).menuShowing){
			    } 
		    }
		}
			
		// Releasing a touch left of 78% of the screen width closes an open menu, e.g. below 842.4
		// px on a 1080 px screen; the event is still passed to the superclass.
		if(event.getAction()==MotionEvent.ACTION_UP){
			
			float x2 = event.getX();
			Log.v("MainACTION_UP","ACTION_UP"+x2);
			if (x2 < screenWidth*0.78) {
				if(((MapApplication) getApplication()).menuShowing)
					doAnimation();
				}
		}
	    return super.onTouchEvent(event);
		}
}
