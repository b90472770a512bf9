package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's ItemizedOverlay (the vendor jar is served by no registry):
 * draws each item's marker (or the default one) with its bottom centre on the item's point, and
 * hands a tap on a marker to onTap(index).
 */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	protected boolean onTap(int index) {
		return false;
	}

	/** 点击地图：落在某个标记上时交给 onTap(index)，上层的先 */
	public boolean onTap(GeoPoint pt, MapView mapView) {
		Point p = mapView.getProjection().toPixels(pt, null);
		for (int i = items.size() - 1; i >= 0; i--) {
			if (bounds(items.get(i), mapView).contains(p.x, p.y))
				return onTap(i);
		}
		return false;
	}

	@Override
	void draw(Canvas canvas, MapView view) {
		for (Item item : items) {
			Drawable marker = item.marker != null ? item.marker : defaultMarker;
			marker.setBounds(bounds(item, view));
			marker.draw(canvas);
		}
	}

	private Rect bounds(Item item, MapView view) {
		Drawable marker = item.marker != null ? item.marker : defaultMarker;
		Point p = view.getProjection().toPixels(item.point, null);
		int w = marker.getIntrinsicWidth();
		return new Rect(p.x - w / 2, p.y - marker.getIntrinsicHeight(), p.x - w / 2 + w, p.y);
	}
}
