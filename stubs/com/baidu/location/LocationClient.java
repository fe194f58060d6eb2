/*
 * Plain stand-in written for this project for the Baidu location SDK (not served by any package
 * registry; no GPS or location service here). Once started, requestLocation() hands each
 * registered listener one fix on the main thread: a network fix at the system properties
 * tcsm.location.lat and tcsm.location.lng when both are set (decimal degrees), else a failed fix
 * (TypeServerError, no coordinates). Nothing is delivered after stop().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = readFix();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private static BDLocation readFix() {
		String lat = System.getProperty("tcsm.location.lat");
		String lng = System.getProperty("tcsm.location.lng");
		if (lat != null && lng != null) {
			try {
				return new BDLocation(BDLocation.TypeNetWorkLocation,
						Double.parseDouble(lat), Double.parseDouble(lng));
			} catch (NumberFormatException e) {
				// Unreadable settings give the failed fix below.
			}
		}
		return new BDLocation(BDLocation.TypeServerError, 0, 0);
	}
}
