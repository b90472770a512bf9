package com.torvero.android.image.gesture;

/**
 * Defines animation move listener.
 * 
 * 
 */
public interface MoveAnimationListener {

	/**
	 * Fired when animation moves.
	 * 
	 * @param deltaX
	 *            x move delat
	 * @param deltaY
	 *            y move delta
	 */
	public void onMove(float deltaX, float deltaY);
}
