/*
 * Stand-in for the location SDK's client. The location comes from the device: Android's own
 * LocationManager last known fix (GPS, else network). start() (when not started yet) and
 * requestLocation() hand that fix to each registered listener on the main thread while the client
 * is started; no fix, no call.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		if (!started) {
			started = true;
			deliver();
		}
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		if (!started) {
			return 6;
		}
		return deliver() ? 0 : 1;
	}

	private boolean deliver() {
		final BDLocation fix = lastFix();
		if (fix == null) {
			return false;
		}
		for (final BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			main.post(new Runnable() {
				@Override
				public void run() {
					if (started) {
						listener.onReceiveLocation(fix);
					}
				}
			});
		}
		return true;
	}

	private BDLocation lastFix() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location location = null;
		try {
			location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			return null;
		}
		return location == null ? null
				: new BDLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());
	}
}
