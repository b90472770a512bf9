package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's MyLocationOverlay (the vendor jar is served by no registry):
 * a blue dot at the location data's point.
 */
public class MyLocationOverlay extends Overlay {
	private LocationData data;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLocationOverlay(MapView mapView) {
		paint.setColor(0xFF3388FF);
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	@Override
	void draw(Canvas canvas, MapView view) {
		if (data == null)
			return;
		GeoPoint pt = new GeoPoint((int) (data.latitude * 1E6), (int) (data.longitude * 1E6));
		Point p = view.getProjection().toPixels(pt, null);
		canvas.drawCircle(p.x, p.y, 8 * view.getResources().getDisplayMetrics().density, paint);
	}
}
