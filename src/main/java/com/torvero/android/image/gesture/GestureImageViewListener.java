package com.torvero.android.image.gesture;

/**
 * Interface that listens to changes int the {@link GestureImageView}.
 * 
 * 
 */
public interface GestureImageViewListener {

	/**
	 * Fired when position of the view is changed not only from touch events but
	 * from zoom and position set as well.
	 * 
	 * @param positionX
	 *            current normalized x position
	 * @param positionY
	 *            current normalized y position
	 */
	void onPosition(float positionX, float positionY);

	/**
	 * Fired when zoom of the view is changed.
	 * 
	 * @param zoom
	 *            current zoom
	 */
	void onScale(float zoom);

	/**
	 * Fired when users makes pointer down touch event on the view.
	 * 
	 * @param pointX
	 *            x point of the touch
	 * @param pointY
	 *            y point of the touch
	 */
	void onTouch(float pointX, float pointY);
}
