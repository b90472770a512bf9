/*
 * Keeps three pieces of view state: rotation, scale and pan. updateMatrix combines them into one
 * image matrix. Touch events go first to the pinch detector and the fling detector, then to manual
 * single-finger panning. A fling runs as a self-reposting animation frame callback that adds to
 * the pan. Any change to rotation, drawable or view size resets or recomputes the matrix.
 */
package com.torvero.android.image.gesture;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * 可旋转、双指缩放、单指拖动的ImageView。图片按setRotationValue给的角度转过后居中适应控件，
 * 缩放在适应大小的1~4倍之间，放大后才能拖动，快速一甩松手后接着滑。
 */
public class GestureImageView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private int rotation = 0;	//旋转角度 0/90/180/270
	private float scale = 1f;	//在适应大小之上的缩放
	private float panX = 0, panY = 0;	//拖动的偏移
	private float lastX, lastY;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector flingDetector;
	private Runnable flinging;	//正在跑的甩动，按下或复位时停

	public GestureImageView(Context context) {
		this(context, null);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX scale type is required, or setImageMatrix in updateMatrix would have no effect.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the running product. At 3.5 with factor 1.3 it gives 4.55, which becomes
				// 4; pinching below fit size stops at 1.
				scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				// Back at fit size the pan is cleared, so the image re-centers instead of staying
				// shifted.
				if (scale == 1f)
					panX = panY = 0;
				updateMatrix();
				return true;
			}
		});
		flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// 放大后快速一甩，松手后图片接着滑
				if (scale > 1f)
					fling(velocityX, velocityY);
				return true;
			}
		});
	}

	/**
	 * 设置图片显示时旋转的角度。
	 */
	public void setRotationValue(int degrees) {
		rotation = degrees;
		// Changing rotation starts again at fit size with no pan.
		resetZoom();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetZoom();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Fit size depends on the view size, so the matrix is rebuilt whenever the view is
		// resized.
		updateMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Both detectors see every event before the switch, so pinch and fling tracking never miss
		// the first or last event.
		scaleDetector.onTouchEvent(ev);
		flingDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running fling, so the image stays under the finger.
			removeCallbacks(flinging);
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 单指且已放大时拖动
			if (ev.getPointerCount() == 1 && !scaleDetector.isInProgress() && scale > 1f) {
				panX += ev.getX() - lastX;
				panY += ev.getY() - lastY;
				updateMatrix();
			}
			// The last position is updated even when no pan happens, so a pan that starts later
			// does not jump.
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 剩下的手指接着拖，避免跳动
			int up = ev.getActionIndex() == 0 ? 1 : 0;
			lastX = ev.getX(up);
			lastY = ev.getY(up);
			break;
		}
		// Returning true keeps the whole gesture coming to this view.
		return true;
	}

	/**
	 * 每帧跑一次FlingAnimation的update，直到它返回false；每帧的位移加到拖动的偏移上。
	 */
	private void fling(float velocityX, float velocityY) {
		final FlingAnimation animation = new FlingAnimation();
		animation.setVelocityX(velocityX);
		animation.setVelocityY(velocityY);
		animation.setListener(new FlingAnimationListener() {
			public void onMove(float deltaX, float deltaY) {
				panX += deltaX;
				panY += deltaY;
				updateMatrix();
			}

			public void onComplete() {// 停在最后一帧的位置，无事可做
			}
		});
		postOnAnimation(flinging = new Runnable() {
			// Starts at posting time, so the first frame's delta measures from when the fling
			// began.
			private long last = AnimationUtils.currentAnimationTimeMillis();

			public void run() {
				long now = AnimationUtils.currentAnimationTimeMillis();
				// FlingAnimation gets the view and the elapsed milliseconds, and reposting
				// continues only while update returns true.
				if (animation.update(GestureImageView.this, now - last)) {
					last = now;
					postOnAnimation(this);
				}
			}
		});
	}

	private void resetZoom() {
		// Also cancels a running fling, so the pan it adds cannot move the image after the reset.
		removeCallbacks(flinging);
		scale = 1f;
		panX = panY = 0;
		updateMatrix();
	}

	/**
	 * 以图片中心为原点旋转，再缩放到适应控件，移到控件中心。
	 */
	private void updateMatrix() {
		Drawable d = getDrawable();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		// 构造时父类可能先调setImageDrawable，那时字段还没初始化
		if (d == null || vw <= 0 || vh <= 0 || scaleDetector == null)
			return;
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0)
			return;
		// A 90 or 270 turn swaps the drawable's width and height when computing fit. For a
		// 1080x1920 view and a 4000x3000 image at 90: min(1080/3000, 1920/4000) = 0.36.
		boolean quarter = rotation % 180 != 0;
		float fit = Math.min(vw / (float) (quarter ? dh : dw), vh / (float) (quarter ? dw : dh));
		Matrix m = new Matrix();
		// The order matters: move the image center to the origin, rotate about it, scale, then
		// move it to the view center plus the pan.
		m.postTranslate(-dw / 2f, -dh / 2f);
		m.postRotate(rotation);
		m.postScale(fit * scale, fit * scale);
		m.postTranslate(vw / 2f + panX, vh / 2f + panY);
		setImageMatrix(m);
	}
}
