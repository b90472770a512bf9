/*
 * Draws view-pager indicator marks with drawable resources, indicator_bg for the background and
 * indicator for the current mark, each stretched to the bounds it is given. Every constructor
 * chains to the three-argument one, so snapping is always switched on.
 */
package com.torvero.android.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.torvero.android.R;

public class ImageIndicator extends AbsViewPagerIndicator {
	
	private static final String TAG = "ImageIndicator";

	public ImageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSnap(true);
	}
	
	public ImageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ImageIndicator(Context context) {
		this(context, null);
	}

	@Override
	protected void drawBackground(Canvas canvas, float left, float top,
			float right, float bottom, int count) {
		// The drawable is fetched from resources on every draw call rather than kept in a field.
		Drawable drawable = getResources().getDrawable(R.drawable.indicator_bg);
		// Casting truncates each float bound, e.g. left 3.7 and right 20.9 give a rect from 3 to
		// 20.
		Rect rect = new Rect((int)(left), (int)(top), (int)right, (int)bottom);
		drawable.setBounds(rect);
		drawable.draw(canvas);
	}

	@Override
	protected void drawIndicator(Canvas canvas, float left, float top,
			float right, float bottom, int count) {
		// Same truncated bounds as the background, using the indicator drawable instead.
		Drawable drawable = getResources().getDrawable(R.drawable.indicator);
		Rect rect = new Rect((int)(left), (int)(top), (int)right, (int)bottom);
		drawable.setBounds(rect);
		drawable.draw(canvas);
	}
	
}
