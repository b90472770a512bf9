package com.torvero.android.image.gesture;

/**
 * Defines zoom animation's listener.
 * 
 * 
 */
public interface ZoomAnimationListener {

	/**
	 * Fired when animation is performed.
	 * 
	 * @param zoom
	 *            current zoom
	 */
	void onZoom(float zoom, float pivotX, float pivotY);

	/**
	 * Fired when animation is completed.
	 */
	void onComplete();
}
