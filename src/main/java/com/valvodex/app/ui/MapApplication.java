/*
 * The process-wide Application. It holds shared state that activities read and write directly, and
 * it initializes the image loader with its default configuration before any activity is created.
 */
package com.valvodex.app.ui;

import android.app.Application;

import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valvodex.app.util.OrderBean;

/**
 * 全局状态：滑动菜单是否打开、当前位置、正在查看的订单、共用的网络请求客户端。
 */
public class MapApplication extends Application {
	public boolean menuShowing = false;
	/**
	 * Static, so it is shared across the process and readable without the Application instance; it
	 * stays null until something assigns it.
	 */
	public static LatLng currentLocation;
	public OrderBean curentBean;
	/**
	 * One client reused for every request, created when the class loads.
	 */
	public static AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化图片加载器
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
