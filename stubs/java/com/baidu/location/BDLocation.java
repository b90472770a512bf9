package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

/**
 * Stand-in for the Baidu location SDK's BDLocation (the vendor jar is served by no registry): one
 * fix from Android's location service, in its own (WGS-84) coordinates, with the address the
 * Geocoder gave for it or null.
 */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final double latitude;
	private final double longitude;
	private final float radius;
	private final float direction;
	private final String addr;
	private final int locType;

	BDLocation(Location fix, String addr) {
		latitude = fix.getLatitude();
		longitude = fix.getLongitude();
		radius = fix.getAccuracy();
		direction = fix.getBearing();
		this.addr = addr;
		locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	/** 方向（度） */
	public float getDerect() {
		return direction;
	}

	public String getAddrStr() {
		return addr;
	}

	public int getLocType() {
		return locType;
	}

	/** No POI search is rebuilt. */
	public boolean hasPoi() {
		return false;
	}
}
