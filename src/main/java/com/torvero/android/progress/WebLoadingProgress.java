package com.torvero.android.progress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * 网页加载时顶部的细进度条。进度范围0~10000（WebView的0~100乘以100）。
 * progressStart显示并慢慢前进，progressEnd走满后隐藏。
 */
public class WebLoadingProgress extends View {

	public static final int MAX = 10000;
	private static final int CREEP_TO = 9000;	//没有真实进度时最多走到90%
	private int progress = 0;
	private Paint paint;
	private ValueAnimator animator;
	private Runnable hide = new Runnable() {
		public void run() {
			setVisibility(View.GONE);
		}
	};

	public WebLoadingProgress(Context context) {
		this(context, null);
	}

	public WebLoadingProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setColor(0xFFFF6A00);
	}

	public void progressStart() {
		removeCallbacks(hide);
		stopAnim();
		progress = 0;
		setVisibility(View.VISIBLE);
		animator = ValueAnimator.ofInt(0, CREEP_TO);
		animator.setDuration(4000);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				// 只前进不后退，真实进度已超过时不覆盖
				int v = (Integer) animation.getAnimatedValue();
				if (v > progress) {
					progress = v;
					invalidate();
				}
			}
		});
		animator.start();
	}

	public void progressEnd() {
		stopAnim();
		setProgress(MAX);
		removeCallbacks(hide);
		postDelayed(hide, 200);
	}

	public void setProgress(int p) {
		progress = Math.max(0, Math.min(MAX, p));
		invalidate();
	}

	private void stopAnim() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnim();
		removeCallbacks(hide);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content时高3dp
		int h = (int) (3 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, (float) getWidth() * progress / MAX, getHeight(), paint);
	}
}
