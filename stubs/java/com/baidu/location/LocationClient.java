package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (the vendor jar is served by no registry).
 * While started it keeps Android's location providers running and, every scan span, hands the
 * newest fix they have (getLastKnownLocation) to the listeners as a BDLocation, with the address
 * from Android's Geocoder when it answers. No fix yet: nothing is handed on.
 */
public class LocationClient {
	private final LocationManager manager;
	private final Geocoder geocoder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	// 只为让定位源保持工作，定位结果由 getLastKnownLocation 读取
	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
		}
	};

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			Location fix = newestFix();
			if (fix != null) {
				BDLocation location = new BDLocation(fix, address(fix));
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
					l.onReceiveLocation(location);
			}
			if (started && option.scanSpan > 0)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context);
	}

	/** No key is checked. */
	public void setAK(String key) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
		if (started)
			listen();
	}

	public void start() {
		if (started)
			return;
		started = true;
		listen();
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
		manager.removeUpdates(updates);
	}

	private void listen() {
		manager.removeUpdates(updates);
		for (String provider : providers()) {
			try {
				manager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
			} catch (SecurityException e) {
				// 没有定位权限
			}
		}
	}

	private List<String> providers() {
		List<String> list = new ArrayList<String>(manager.getProviders(true));
		if (!option.openGps)
			list.remove(LocationManager.GPS_PROVIDER);
		return list;
	}

	private Location newestFix() {
		Location newest = null;
		for (String provider : providers()) {
			try {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (newest == null || fix.getTime() > newest.getTime()))
					newest = fix;
			} catch (SecurityException e) {
				// 没有定位权限
			}
		}
		return newest;
	}

	/** 地址类型为 "all" 时向 Geocoder 要地址，没有回答则为 null */
	private String address(Location fix) {
		if (!"all".equals(option.addrType) || !Geocoder.isPresent())
			return null;
		try {
			List<Address> found = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (found != null && !found.isEmpty())
				return found.get(0).getAddressLine(0);
		} catch (IOException e) {
			// 没有回答
		}
		return null;
	}
}
