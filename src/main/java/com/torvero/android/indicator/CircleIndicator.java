/*
 * Draws view-pager indicator marks as circles: the background hook outlines a gray ring and the
 * indicator hook fills a dark gray disc, each centred in the bounds it is given.
 */
package com.torvero.android.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class CircleIndicator extends AbsViewPagerIndicator {
	
	private static final String TAG = "CircleIndicator";
	private float strokeW =2;
	private Paint paint;
	private Paint paintStroke;

	public CircleIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public CircleIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CircleIndicator(Context context) {
		this(context, null);
	}
	
	/**
	 * Runs from the three-argument constructor, which the other two chain to, so both paints exist
	 * before any draw call.
	 */
	private void init(){
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.DKGRAY);
		
		paintStroke = new Paint();
		paintStroke.setAntiAlias(true);
		paintStroke.setColor(Color.GRAY);
		paintStroke.setStyle(Paint.Style.STROKE);
		paintStroke.setStrokeWidth(strokeW);
	}

	@Override
	protected void drawBackground(Canvas canvas, float left, float top,
			float right, float bottom, int count) {
		float w = (right-left)/2;
		float h = (bottom-top)/2;
		// Uses half the shorter side so the circle fits, e.g. bounds 20 wide and 12 tall give
		// centre offset (10, 6) and radius 6. The 2-pixel stroke is centred on that edge, so it
		// reaches 1 pixel past the bounds.
		float r = Math.min(w,h);
		canvas.drawCircle(left+w, top+h, r, paintStroke);
	}

	@Override
	protected void drawIndicator(Canvas canvas, float left, float top,
			float right, float bottom, int count) {
		float w = (right-left)/2;
		float h = (bottom-top)/2;
		// Same centring and radius as the background, so the filled disc sits exactly inside the
		// ring.
		float r = Math.min(w,h);
		canvas.drawCircle(left+w, top+h, r,paint);
	}
	
}
