/*
 * Stand-in for the map SDK's map: keeps what it is given (centre and zoom, my location, the
 * markers, the marker listener). A marker tap is the renderer's to deliver, so the listener is
 * kept where a caller can reach it.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMarkerClickListener markerClickListener;
	private MyLocationData myLocationData;
	private LatLng center;
	private float zoom;

	/** My location is kept whenever it is set; nothing is drawn. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public MyLocationData getMyLocationData() {
		return myLocationData;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			center = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
	}

	/**
	 * The real map animates the move over time; here the new centre and zoom apply at once.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public LatLng getCenter() {
		return center;
	}

	public float getZoom() {
		return zoom;
	}

	public void clear() {
		markers.clear();
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker marker = options.create();
		markers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return markerClickListener;
	}
}
