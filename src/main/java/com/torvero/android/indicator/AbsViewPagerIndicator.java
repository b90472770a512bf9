package com.torvero.android.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager指示器的基类：把宽度等分成count格，每格画背景，当前页所在的格再画指示。
 * snap为false时指示随滑动偏移平移；为true时在onPageSelected时直接跳到该页。
 * 由ViewPagerIndicatorSet转发页面事件，只有加入Set后才绘制。
 */
public abstract class AbsViewPagerIndicator extends View implements ViewPager.OnPageChangeListener {

	private int mCount = 0;
	private int mCurrent = 0;
	private float mOffset = 0;	//当前页向下一页滑过的比例 0~1
	private boolean mSnap = false;
	private boolean mIndicatorSet = false;

	public AbsViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSnap(boolean snap) {
		mSnap = snap;
		mOffset = 0;
		invalidate();
	}

	public void setIndicatorSet(boolean isSet) {
		mIndicatorSet = isSet;
		invalidate();
	}

	public void setCount(int count) {
		mCount = count;
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (!mSnap) {
			mCurrent = position;
			mOffset = positionOffset;
			invalidate();
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (mSnap) {
			mCurrent = position;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content时高8dp，每格宽为高的两倍（圆点之间留一个点的空）
		int h = resolveSize((int) (8 * getResources().getDisplayMetrics().density), heightMeasureSpec);
		int w = resolveSize(mCount * h * 2, widthMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mIndicatorSet || mCount <= 0)
			return;
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float bottom = getHeight() - getPaddingBottom();
		float cell = (getWidth() - left - getPaddingRight()) / mCount;
		for (int i = 0; i < mCount; i++) {
			drawBackground(canvas, left + i * cell, top, left + (i + 1) * cell, bottom, mCount);
		}
		float x = left + (mCurrent + mOffset) * cell;
		drawIndicator(canvas, x, top, x + cell, bottom, mCount);
	}

	protected abstract void drawBackground(Canvas canvas, float left, float top,
			float right, float bottom, int count);

	protected abstract void drawIndicator(Canvas canvas, float left, float top,
			float right, float bottom, int count);
}
