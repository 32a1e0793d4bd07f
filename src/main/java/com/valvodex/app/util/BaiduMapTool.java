/*
 * A single static helper that moves a BaiduMap camera to a point and zoom level by applying two
 * status updates in turn: the center first, then the zoom.
 */
package com.valvodex.app.util;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;

public class BaiduMapTool {
	/**
	 * 以该点为中心、按给定级别显示地图
	 */
	public static void showLocation(BaiduMap baiduMap, LatLng latLng, int zoom) {
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
		baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
	}
}
