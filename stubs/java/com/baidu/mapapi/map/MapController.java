package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's MapController (the vendor jar is served by no registry): sets
 * the stand-in MapView's centre and zoom level.
 */
public class MapController {
	private final MapView view;

	MapController(MapView view) {
		this.view = view;
	}

	public void setZoom(int zoom) {
		view.zoom = zoom;
		view.invalidate();
	}

	public void setCenter(GeoPoint center) {
		view.center = center;
		view.invalidate();
	}

	/** 没有动画，直接移到该点 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/** The SDK's clickable map POIs; the stand-in draws none, so there is nothing to enable. */
	public void enableClick(boolean enable) {
	}
}
