/*
 * Unlike the SDK's MapView, which pauses and resumes its map engine with the activity, onPause and
 * onResume do nothing here and destroy only clears the overlays. setBuiltInZoomControls ignores
 * its argument, where the SDK shows or hides its own zoom buttons.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MapView (the vendor jar is served by no registry). No map
 * tiles are drawn: a plain view that draws its overlays at their points, projected (Projection)
 * around the centre at the zoom level. A drag pans the centre; a tap goes to the item overlays.
 */
public class MapView extends View {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private float downX, downY, lastX, lastY;
	private boolean dragged;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 页面自带缩放按钮，这里不画内置的 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
	}

	public void onSaveInstanceState(Bundle state) {
		state.putInt("mapview_lat", center.getLatitudeE6());
		state.putInt("mapview_lng", center.getLongitudeE6());
		state.putInt("mapview_zoom", zoom);
	}

	public void onRestoreInstanceState(Bundle state) {
		if (state.containsKey("mapview_zoom")) {
			center = new GeoPoint(state.getInt("mapview_lat"), state.getInt("mapview_lng"));
			zoom = state.getInt("mapview_zoom");
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(x - downX) > slop || Math.abs(y - downY) > slop)
				dragged = true;
			if (dragged) {
				center = projection.fromPixels(Math.round(getWidth() / 2f - (x - lastX)), Math.round(getHeight() / 2f - (y - lastY)));
				lastX = x;
				lastY = y;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				GeoPoint pt = projection.fromPixels((int) x, (int) y);
				for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
					if (overlay instanceof ItemizedOverlay && ((ItemizedOverlay<?>) overlay).onTap(pt, this))
						break;
				}
			}
			break;
		}
		return true;
	}
}
