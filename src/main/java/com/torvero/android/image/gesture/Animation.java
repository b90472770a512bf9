package com.torvero.android.image.gesture;

/**
 * Defines generic interface for animation.
 * 
 * 
 */
public interface Animation {

	/**
	 * Updates position and scroll on image view. Called after every move
	 * change.
	 * 
	 * @param imageView
	 *            image view to perform updates on
	 * @param deltaTime
	 *            time passed from the last update
	 */
	public boolean update(GestureImageView imageView, long deltaTime);
}
