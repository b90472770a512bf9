package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * Stand-in for the Baidu map SDK's map view listener (the vendor jar is served by no registry).
 */
public interface MKMapViewListener {
	void onMapMoveFinish();

	void onClickMapPoi(MapPoi poi);

	void onGetCurrentMap(Bitmap map);

	void onMapAnimationFinish();

	void onMapLoadFinish();
}
