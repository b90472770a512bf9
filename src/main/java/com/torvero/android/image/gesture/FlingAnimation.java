package com.torvero.android.image.gesture;

/**
 * Defines fling animation that is released after flick gesture. Animation is
 * performed with defined x and y velocities in pixels per second and can be
 * scaled with friction factor.
 * 
 * 
 */
public class FlingAnimation implements Animation {

	/** Velocity at X axis. */
	private float velocityX;

	/** Velocity at Y axis. */
	private float velocityY;

	/** Velocity friction factor. */
	private float factor = 0.95f;

	/** Velocity threshold when we consider animation to be completed. */
	private float threshold = 10f;

	/** Fling listener. */
	private FlingAnimationListener listener;

	/**
	 * Returns true to keep the animation running. It stops once both axes have fallen to the
	 * threshold.
	 */
	@Override
	public boolean update(GestureImageView view, long deltaTime) {

		// scale velocity to time
		float time = deltaTime / 1000f;
		// Displacement uses the velocity before friction. For example, 1000 px/s over 16 ms moves
		// 16 px.
		float deltaX = velocityX * time;
		float deltaY = velocityY * time;

		// decrease velocity for that time
		velocityX *= factor;
		velocityY *= factor;

		// true while either velocity is still above the threshold
		boolean running = Math.abs(velocityX) > threshold
				|| Math.abs(velocityY) > threshold;

		// Without a listener nothing moves. onComplete fires on the same update that returns
		// false.
		if (listener != null) {
			listener.onMove(deltaX, deltaY);
			if (!running) {
				listener.onComplete();
			}
		}

		return running;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
}
