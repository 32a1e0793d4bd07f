/* Stand-in for the map SDK's view: no tiles are drawn; it holds the BaiduMap that keeps the state. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** Nothing is drawn, so there is nothing to pause or resume. */
	public void onPause() {
	}

	public void onResume() {
	}

	/**
	 * Clears only the markers; the real view releases the whole map.
	 */
	public void onDestroy() {
		map.clear();
	}
}
