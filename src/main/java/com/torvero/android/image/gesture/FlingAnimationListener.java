package com.torvero.android.image.gesture;

/**
 * Defines generic animation's listener.
 * 
 * 
 */
public interface FlingAnimationListener {

	/**
	 * Fired when animation is moving.
	 * 
	 * @param deltaX
	 *            delta x size
	 * @param deltaY
	 *            delta y size
	 */
	void onMove(float deltaX, float deltaY);

	/**
	 * Fired when animation is completed.
	 */
	void onComplete();
}
