package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's Projection (the vendor jar is served by no registry): Web
 * Mercator with a world 256 * 2^zoom pixels wide, the map's centre at the view's centre.
 */
public class Projection {
	private final MapView view;

	Projection(MapView view) {
		this.view = view;
	}

	public GeoPoint fromPixels(int x, int y) {
		double size = size();
		double wx = worldX(view.center, size) + x - view.getWidth() / 2.0;
		double wy = worldY(view.center, size) + y - view.getHeight() / 2.0;
		double lng = wx / size * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		double size = size();
		out.x = (int) Math.round(worldX(in, size) - worldX(view.center, size) + view.getWidth() / 2.0);
		out.y = (int) Math.round(worldY(in, size) - worldY(view.center, size) + view.getHeight() / 2.0);
		return out;
	}

	private double size() {
		return 256 * Math.pow(2, view.zoom);
	}

	private static double worldX(GeoPoint p, double size) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360 * size;
	}

	private static double worldY(GeoPoint p, double size) {
		double s = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size;
	}
}
