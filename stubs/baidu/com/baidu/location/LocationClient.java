// Stand-in for the Baidu location SDK (not the real SDK): hands out the fix given by the
// system property "baidu.location" ("latitude,longitude[,address]"); without it no fix comes.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	/** Reads the setting, hands its fix to the listeners and repeats every scan span (1 s or more). */
	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			String setting = System.getProperty("baidu.location");
			if (setting != null) {
				String[] parts = setting.split(",", 3);
				BDLocation location = new BDLocation(Double.parseDouble(parts[0].trim()),
						Double.parseDouble(parts[1].trim()),
						option.isNeedAddress && parts.length > 2 ? parts[2].trim() : null);
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	public boolean isStarted() {
		return started;
	}
}
