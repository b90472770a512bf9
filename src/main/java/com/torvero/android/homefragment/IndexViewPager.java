/*
 * Blocks swipe paging by short-circuiting both touch hooks: when touchIntercept is false, neither
 * super method runs, so pages change only through setCurrentItem.
 */
package com.torvero.android.homefragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 首页的ViewPager。setTouchIntercept(false)时不再响应滑动翻页，只能由按钮或代码切换页面。
 */
public class IndexViewPager extends ViewPager {

	private boolean touchIntercept = true;	//是否允许滑动翻页

	public IndexViewPager(Context context) {
		super(context);
	}

	public IndexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchIntercept(boolean intercept) {
		touchIntercept = intercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 关闭时不拦截，触摸事件留给子页面（WebView等）
		return touchIntercept && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false here also means the pager does not take taps made on its own area.
		return touchIntercept && super.onTouchEvent(ev);
	}
}
