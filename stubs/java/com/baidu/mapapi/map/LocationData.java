package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's LocationData (the vendor jar is served by no registry): the
 * point, in degrees, that MyLocationOverlay shows.
 */
public class LocationData {
	public double latitude;
	public double longitude;
	public float direction;
	public float accuracy;
}
