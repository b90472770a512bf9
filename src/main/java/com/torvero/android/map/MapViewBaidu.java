/*
 * Extends the Baidu MapView to turn a tap into a geographic point. Each touch is classified as a
 * tap or a drag; for a tap, the pixel is projected to latitude and longitude and sent to the
 * hosting GetPosition activity's handler. Every touch still reaches MapView, so panning and
 * zooming keep working.
 */
package com.torvero.android.map;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapViewBaidu extends MapView {
	//触摸变量
	private String mode = null;
	private PointF start = new PointF();
	public Context ctx;
	public boolean FromLook=false;

	public MapViewBaidu(Context context, AttributeSet attr) {
		super(context, attr);
		
		ctx = context;
		
	}
	public MapViewBaidu(Context context){
		super(context);
		ctx=context;
	}
	public MapViewBaidu(Context context, AttributeSet attr,int defStyle){
		super(context, attr,defStyle);
		ctx=context;
	}


	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
	        	if (mode=="MOVE"){
	        		mode=null;
	        	}
	        	start.set(event.getX(), event.getY());
	        	break;
	        case MotionEvent.ACTION_MOVE:
		    	// A move of more than 20 pixels on either axis from the down point marks a drag.
		    	// For example, down at (100,100) and up at (115,110) still counts as a tap.
		    	if ((Math.abs(start.x-event.getX())>20) || (Math.abs(start.y-event.getY())>20))
		    		mode = "MOVE";
	        	break;

	        case MotionEvent.ACTION_UP:
	        	if (mode != "MOVE")
	        	{
			        int x = (int) event.getX();
			        int y = (int) event.getY();
			        GeoPoint pt = this.getProjection().fromPixels(x, y);
			        
			    	// 通过handler把点击位置发送给GetPosition
			        Message msg = new Message();
			        Bundle b = new Bundle();
			        // The message has what 0 and carries the E6 latitude and longitude; if the
			        // projection returns null, the bundle stays empty. The context is cast to
			        // GetPosition, so a tap inside any other activity throws.
			        msg.what = 0;
			        if (pt != null)
				    {
			        	b.putInt("lat", pt.getLatitudeE6());
			        	b.putInt("lng", pt.getLongitudeE6());
				    }
			        msg.setData(b);
					((GetPosition) ctx).getHandler().sendMessage(msg);
			        break;
	        	}
	    }
		return super.onTouchEvent(event);
	}

	public void destroy(){
		super.destroy();
	}
}
