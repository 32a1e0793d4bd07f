/*
 * Shows a four-row list (hotline call, feedback, version update, service agreement) and runs an
 * in-app update from it. Tapping the update row checks the network, then a worker thread calls
 * update(), which compares the server version from DownloadBiz with the installed one and posts a
 * code to mHandler. On the main thread the handler shows a toast or the notice dialog. Accepting
 * the dialog opens the download dialog, which starts downloadApkThread. That thread streams the
 * file to external storage and posts progress and completion codes back, and completion hands
 * mHashMap and mSavePath to DownloadBiz.installApk.
 */
package com.valvodex.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvodex.app.entity.ObjInfo;
import com.valvodex.app.util.DownloadBiz;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MoreActivity extends MyActivity {
	public static final String PHONE = "4001234567";
	private TextView headerTitle;
	private ListView listView;
	private List<ObjInfo> list;
	private ListAdaper mAdapter;
	/**
	 * Server update info filled by update(); the code reads its "version", "url" and "name"
	 * entries, and both the download thread and the installer use it, so it must be set before the
	 * notice dialog appears.
	 */
	HashMap<String, String> mHashMap;
	/* 下载保存路径 */
	private String mSavePath;
	/* 记录进度条数量 */
	private int progress;
	/* 是否取消更新 */
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private TextView mBarNum;
	private Dialog mDownloadDialog;
	/**
	 * Runs on the main thread and turns codes from worker threads into UI work: 131 redraws
	 * progress, 132 installs, 100 asks to update, 99 reports the newest version, 98 reports a
	 * server failure.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 正在下载
			case 131:
				mProgress.setProgress(progress);
				// The percent is read back from the bar: with progress 50 and a max of 100 the
				// label reads 50%, so the label follows whatever max the layout gives the bar.
				float num = (float) mProgress.getProgress()
						/ mProgress.getMax();
				int result = (int) (num * 100);
				mBarNum.setText(result + "%");
				break;
			// 下载完成
			case 132:
				// 安装文件
				DownloadBiz.installApk(MoreActivity.this, mHashMap, mSavePath);

				break;
			case 100:
				showNoticeDialog();
				break;
			// 版本一致
			case 99:
				show("当前版本已是最新！");
				break;
			// 获取数据失败
			case 98:
				show("获取服务器数据失败！");
			// Case 98 has no break and falls into default, which only breaks.
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u_more);
		init();
	}

	void init() {
		headerTitle = (TextView) findViewById(R.id.xmlHeaderTitle);
		headerTitle.setText("更多");
		listView = (ListView) findViewById(R.id.main_listview);
		list = new LinkedList<ObjInfo>();
		list.add(new ObjInfo("客服热线", MoreActivity.PHONE));
		list.add(new ObjInfo("意见反馈", ""));
		list.add(new ObjInfo("版本更新", ""));
		list.add(new ObjInfo("委托代驾服务协议", ""));
		mAdapter = new ListAdaper(list, MoreActivity.this);
		listView.setAdapter(mAdapter);
	}

	// ===========更新============
	private void update() throws IOException {
		// Blocking server query, so it is run on a worker thread and reaches the UI only through
		// mHandler; a null map means the query failed and posts 98.
		mHashMap = DownloadBiz.isUpdate(MoreActivity.this);
		if (mHashMap == null) {
			mHandler.sendEmptyMessage(98);
		} else {
			boolean hasNewVersion = false;
			if (mHashMap != null) {
				int versionCode = DownloadBiz.getVersionCode(MoreActivity.this);
				// Server version parsed as an int; e.g. server 5 against installed 4 posts 100 to
				// offer the update, while 4 or lower posts 99.
				int serviceCode = Integer.valueOf(mHashMap.get("version"));
				// 版本判断
				if (serviceCode > versionCode) {
					hasNewVersion = true;
				}
			}
			if (hasNewVersion) {
				// 显示提示对话框
				mHandler.sendEmptyMessage(100);
			} else {
				mHandler.sendEmptyMessage(99);
			}
		}
	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("软件更新");
		builder.setMessage("检测到新版本，立即更新吗？");
		// 更新
		builder.setNeutralButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 显示下载对话框
				showDownloadDialog();
			}
		});
		// 稍后更新
		builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		// 构造软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("正在更新");
		// 给下载对话框增加进度条
		View v = LayoutInflater.from(this).inflate(
				R.layout.u_softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mBarNum = (TextView) v.findViewById(R.id.public_msg_txt_loadnum);
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only sets the flag; the download thread sees it after writing its current chunk
				// and leaves the loop.
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		// The cancel flag is cleared after the dialog shows and before the thread starts, so a
		// cancel from an earlier download does not stop this one after its first chunk.
		mDownloadDialog.show();
		// 重置上一次的取消状态
		cancelUpdate = false;
		// 下载文件
		downloadApk();
	}

	/**
	 * 下载apk文件
	 */
	private void downloadApk() {
		// 启动新线程下载软件
		new downloadApkThread(mHashMap).start();
	}

	/**
	 * 下载文件线程
	 */
	private class downloadApkThread extends Thread {
		HashMap<String, String> map;

		public downloadApkThread(HashMap<String, String> mHashMap) {
			this.map = mHashMap;
		}

		@Override
		public void run() {
			try {
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					// The path is also kept in mSavePath for the installer run on message 132;
					// when storage is not mounted nothing is downloaded and the dialog is just
					// dismissed.
					mSavePath = sdpath + "download";
					URL url = new URL(map.get("url"));
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					try (InputStream is = conn.getInputStream()) {
						File file = new File(mSavePath);
						// 判断文件目录是否存在
						if (!file.exists()) {
							file.mkdir();
						}
						File apkFile = new File(mSavePath,
								mHashMap.get("name"));
						try (FileOutputStream fos = new FileOutputStream(apkFile)) {
							int count = 0;
							// 缓存
							byte buf[] = new byte[1024];
							// 写入到文件中
							do {
								// Each pass reads up to 1024 bytes and posts 131; progress is
								// count over length in percent, e.g. 512 of 2048 bytes gives 25.
								int numread = is.read(buf);
								// read returns -1 at end of stream, so max keeps that from
								// lowering the running byte total.
								count += Math.max(numread, 0);
								// 计算进度条位置
								progress = (int) (((float) count / length) * 100);
								// 更新进度
								mHandler.sendEmptyMessage(131);
								// End of stream, not a byte total, finishes the download: it posts
								// 132 to install and leaves; a cancel exits through the while test
								// instead and never posts 132.
								if (numread <= 0) {
									// 下载完成
									mHandler.sendEmptyMessage(132);
									break;
								}
								// 写入文件
								fos.write(buf, 0, numread);
							} while (!cancelUpdate);// 点击取消就停止下载.
						}
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// An I/O failure reports 98, while a bad URL only prints the trace; either way the
				// dialog is dismissed below.
				e.printStackTrace();
				mHandler.sendEmptyMessage(98);
			}
			// 取消下载对话框显示
			mDownloadDialog.dismiss();
		}
	};

	/**
	 * Binds each ObjInfo row, title from getStr1 and right text from getStr2, and picks the click
	 * action by position, so row order in init() decides what each tap does.
	 */
	public class ListAdaper extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ObjInfo> list;

		public ListAdaper(List<ObjInfo> list, Context context) {
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.u_more_listview_item,
						null);
				holder.itemTitle = (TextView) convertView
						.findViewById(R.id.xmlNotifyTitle);
				holder.itemRight = (TextView) convertView
						.findViewById(R.id.more_item_right);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.itemTitle.setText(list.get(position).getStr1());
			holder.itemRight.setText(list.get(position).getStr2());
			// The listener is replaced on every bind, so a recycled row always acts for its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (position) {
					// Places the call straight away with the row's number as a tel: URI, using
					// ACTION_CALL rather than opening the dialer.
					case 0:
						// 直接拨打电话
						MoreActivity.this
								.startActivity(new Intent(
										Intent.ACTION_CALL, Uri
												.parse("tel:"
														+ list.get(position)
																.getStr2())));
						break;
					case 1:
						startActivity(new Intent(MoreActivity.this, FeedbackActivity.class));
						break;
					case 2:
						// 判断是否连接网络
						if (isNetworkAvailable(MoreActivity.this)) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										update();
									} catch (IOException e) {
										// 获取数据失败
										mHandler.sendEmptyMessage(98);
										e.printStackTrace();
									}
								}
							}).start();
						}else{
							show("请连接网络！");
						}
						break;
					case 3:
						startActivity(new Intent(MoreActivity.this,
								ProtocolActivity.class));
						break;
					default:
						break;
					}
				}
			});
			return convertView;
		}

		public final class ViewHolder {
			public TextView itemTitle;
			public TextView itemRight;
		}
	}
}
