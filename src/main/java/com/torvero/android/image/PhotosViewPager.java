/*
 * A ViewPager whose paging can be switched off: while setTouchIntercept(true) is in effect, both
 * touch methods return false without calling ViewPager, which leaves gestures to page content such
 * as a zoomed photo. An IllegalArgumentException from ViewPager's touch handling is logged, and
 * the event is reported as unhandled.
 */
package com.torvero.android.image;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class PhotosViewPager extends ViewPager{

	private boolean willIntercept = false;
	
	public PhotosViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (willIntercept) {
            return false;
        }

        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

        return false;
    }
	
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (willIntercept) {
            return false;
        }

        // super has to be called in the try statement, since it could throw
        // an exception, and that's Ok, we want to ignore that event.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

        return false;
    }
	
	/**
	 * Set through LookPhotoInAlbumDialog's handler messages 99991 and 99992 or its
	 * setTouchIntercept.
	 */
	public void setTouchIntercept(boolean value)
	{
		willIntercept = value;
	}
	
	@Override
	public void setLayoutParams (ViewGroup.LayoutParams params)
	{
		super.setLayoutParams( params );
	}
}
