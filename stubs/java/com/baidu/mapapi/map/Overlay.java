package com.baidu.mapapi.map;

import android.graphics.Canvas;

/**
 * Stand-in for the Baidu map SDK's overlay (the vendor jar is served by no registry): something
 * MapView draws over the map.
 */
public abstract class Overlay {
	abstract void draw(Canvas canvas, MapView view);
}
