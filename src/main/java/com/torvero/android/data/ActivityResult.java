/*
 * Turns an image returned by the camera or the album into the next screen. After a RESULT_OK it
 * packs the directory, a numeric from code and, for cropping, scale and aspect values into a
 * Bundle, then hands that Bundle to GOTO to open either the photo screen or the crop screen. The
 * screen and the values depend on the class given to the constructor, and for HOMEACTIVITY also on
 * the popup button type, which only the four-argument constructor sets. Construct it with the
 * context, class and directory, then pass execResult the request code, result code and intent.
 */
package com.torvero.android.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;

import com.torvero.android.data.ModeType.CLASS_NAME;
import com.torvero.android.data.ModeType.GOTO_TYPE;
import com.torvero.android.data.ModeType.POPMENU_BUTTON_TYPE;

/*
 * 接受activity得返回结果，做出相应的公共逻辑处理
 * */
public class ActivityResult {
	private static final String TAG = "dfy_pic";
	private Context mContext;
	private CLASS_NAME mClassName,mFromClassName;
	private String mDir=null;
	private Bundle B=null;
	private POPMENU_BUTTON_TYPE popType;
	private ToastNotice notice;
	private GOTO_TYPE mType;
	/**
	 * These are the only request codes execResult acts on; any other code is ignored.
	 */
	public final static int GET_IMAGE_VIA_ALBUM=99;
	public final static int GET_IMAGE_VIA_CAMERA=100;
	/**
	 * Defaults to an empty bundle. The Bundle constructor keeps the caller's object itself, so the
	 * LISTGALLERY branches write from, Dir and File into the caller's bundle.
	 */
	private Bundle extraInfo=new Bundle();
	public ActivityResult(){
		
	}

	public ActivityResult(Context ctx,CLASS_NAME classname,String dir)
	{
		mContext=ctx;
		mClassName=classname;
		mDir=dir;
		
	}
	public ActivityResult(Context ctx,CLASS_NAME classname,String dir,Bundle extraInfo )
	{
		mContext=ctx;
		mClassName=classname;
		mDir=dir;
		this.extraInfo=extraInfo;
	}
	public ActivityResult(Context ctx,CLASS_NAME classname,String dir, POPMENU_BUTTON_TYPE type )
	{
		mContext=ctx;
		mClassName=classname;
		mDir=dir;	
		popType=type;
		
	}
	
	


	public  void execResult(int requestCode, int resultCode, Intent data){
		// Any other result code does nothing.
		if (resultCode == Activity.RESULT_OK) {// 如果返回成功了，
			Bundle b = new Bundle();
			GOTO g=new GOTO();
    	 	// A camera result for LISTMSG is handled only in this switch, because the second
    	 	// camera switch has no LISTMSG case. Each listed class therefore triggers exactly one
    	 	// GOTO.
    	 	if(requestCode==GET_IMAGE_VIA_CAMERA)
    	 		switch(mClassName){
    	 		
    	 		case LISTMSG:
    				b.putString("Dir",mDir);
    				b.putInt("from",1);
    				// Unlike the album path, no File entry is put here and the thumbnail is null.
    				b.putString("thumbFile", null);
    				Log.i(TAG,"从照相机获取---开始跑去getPhoto-"+mDir);
    				g=new GOTO(mContext,CLASS_NAME.LISTMSG,CLASS_NAME.GETPHOTO,GOTO_TYPE.IN,b);
    				g.go();
    				break;
    	 		default:break;
    	 	}
    	 	
    	 	if(requestCode==GET_IMAGE_VIA_CAMERA){
        	 		//从照相界面得到图片
        	 		switch(mClassName){
        	 		case HOMEACTIVITY:
        	 			b.putBoolean("scale", true);
        	 			b.putInt("aspectX", 1);
        	 			b.putInt("aspectY", 1);
        				// The camera image is expected at mDir plus current.jpg, so mDir needs a
        				// trailing separator. For example, photos/ gives photos/current.jpg.
        				b.putString("image-path",mDir+"current.jpg");
        				b.putString("Dir",mDir);
        				// Gives from 3 for a user head change and 2 for anything else, including a
        				// blog head change.
        				switch(popType){
        				case CHANGE_USERHEAD:
        					b.putInt("from",3);
        					break;
        				case CHANGE_BLOGHEAD:
        					b.putInt("from",2);
        					break;
    					default:b.putInt("from",2);
        				}
						g=new GOTO(mContext,CLASS_NAME.HOMEACTIVITY,CLASS_NAME.CROPIMAGE,GOTO_TYPE.IN,b);
	        			g.go();
    	    			break;
        	 		
        	 		case LISTGALLERY:
        	 			// Uses extraInfo rather than b, so any keys the caller put in travel along
        	 			// with Dir and from.
        	 			extraInfo.putInt("from",2);
        	 			extraInfo.putString("Dir",mDir);
				 		g=new GOTO(mContext,CLASS_NAME.LISTGALLERY,CLASS_NAME.GETPHOTO,GOTO_TYPE.IN,extraInfo);
				 		g.go();
        	 			break;
      
        	 		case ADDDIARY:
        	 			b.putString("Dir",mDir);
        	 			b.putInt("from",3);
				 		g=new GOTO(mContext,CLASS_NAME.ADDDIARY,CLASS_NAME.GETPHOTO,GOTO_TYPE.IN,b);
				 		g.go();
        	 			break;
        	 		case ADDBBS:
        	 			b.putString("Dir",mDir);
        	 			b.putInt("from",4);
				 		g=new GOTO(mContext,CLASS_NAME.ADDBBS,CLASS_NAME.GETPHOTO,GOTO_TYPE.IN,b);
				 		g.go();
        	 			break;  
        	 			
        	 		case EDITDIARY:
        	 			b.putString("Dir",mDir);
        	 			b.putInt("from",7);
				 		g=new GOTO(mContext,CLASS_NAME.EDITDIARY,CLASS_NAME.GETPHOTO,GOTO_TYPE.IN,b);
				 		g.go();
        	 			break;  
        	 			
        	 		case JOINHUODONG:
        	 			b.putString("Dir",mDir);
        	 			b.putInt("from",6);
				 		g=new GOTO(mContext,CLASS_NAME.JOINHUODONG,CLASS_NAME.GETPHOTO,GOTO_TYPE.IN,b);
				 		g.go();
        	 			break;   
        	 			
        	 			
  
        	 		
        	 		case MODIFYAPPBG:
				// The background crop uses a 4:3 aspect, where the head crop above uses 1:1.
				b.putInt("from",5);
        	 			b.putString("Dir",mDir);
        	 			b.putBoolean("scale", true);
        	 			b.putInt("aspectX", 4);
        	 			b.putInt("aspectY", 3);
        	 			b.putString("image-path",mDir+"current.jpg");
        	 			b.putString("Dir",mDir);
						 g=new GOTO(mContext,CLASS_NAME.MODIFYAPPBG,CLASS_NAME.CROPIMAGE,GOTO_TYPE.IN,b);
						 g.go();
    		break;
        	 			
        	 		case SETTING:
        	 			b.putInt("from",1);
        	 			b.putBoolean("scale", true);
        	 			b.putInt("aspectX", 4);
        	 			b.putInt("aspectY", 3);
        	 			b.putString("image-path",mDir+"current.jpg");
        	 			b.putString("Dir",mDir);
						 g=new GOTO(mContext,CLASS_NAME.SETTING,CLASS_NAME.CROPIMAGE,GOTO_TYPE.IN,b);
						 g.go();
        	 			break;	 	 		
        	 		default:
        	 			break;
        	 		}
    	 	}
    	 	
    	 	
    	 	if(requestCode==GET_IMAGE_VIA_ALBUM)
    	 	 {// 相册
			// 处理相册中选中的照片
	 			String imgpath = data.getStringExtra("source");
	 			String tumbpath = data.getStringExtra("thumb");
	 			System.out.println(imgpath+"---");
	 			if (imgpath != null) {
	 				switch(mClassName){
    	 		
    	 			case LISTMSG:
	    				b.putString("Dir",mDir);
	    				b.putInt("from",1);
	    				b.putString("File",imgpath);
	    				b.putString("thumbFile", tumbpath);
						g=new GOTO(mContext,CLASS_NAME.LISTMSG,CLASS_NAME.GETPHOTO,GOTO_TYPE.IN,b);
						g.go();
						break;
    	 		case HOMEACTIVITY:
    	 			switch(popType){
    				case CHANGE_USERHEAD:
    					b.putInt("from",3);
    					break;
    				case CHANGE_BLOGHEAD:
    					b.putInt("from",2);
    					break;
					default:b.putInt("from",2);
    				}
    	 			b.putBoolean("scale", true);
        	 			b.putInt("aspectX", 1);
        	 			b.putInt("aspectY", 1);
				 	// Crop screens receive the album path directly as image-path, while the camera
				 	// path passes mDir plus current.jpg.
				 	b.putString("image-path",imgpath);
				 	b.putString("Dir",mDir);
					 g=new GOTO(mContext,CLASS_NAME.HOMEACTIVITY,CLASS_NAME.CROPIMAGE,GOTO_TYPE.IN,b);
					 g.go();
						
	    			break;
				 case LISTGALLERY:
					 // Same shared-bundle path as the camera branch, plus the picked File.
					 extraInfo.putInt("from",2);
					 extraInfo.putString("Dir",mDir);
					 extraInfo.putString("File",imgpath);
					 g=new GOTO(mContext,CLASS_NAME.LISTGALLERY,CLASS_NAME.GETPHOTO,GOTO_TYPE.IN,extraInfo);
		 				g.go();
		 			break;
		 			
		 		case ADDDIARY:
   	 			b.putString("Dir",mDir);
   	 			b.putInt("from",3);
   	 			b.putString("File",imgpath);
		 		g=new GOTO(mContext,CLASS_NAME.ADDDIARY,CLASS_NAME.GETPHOTO,GOTO_TYPE.IN,b);
		 		g.go();
		 			
   	 			break;
   	 		case ADDBBS:
   	 			b.putString("Dir",mDir);
   	 			b.putInt("from",4);
   	 			b.putString("File",imgpath);
		 		g=new GOTO(mContext,CLASS_NAME.ADDBBS,CLASS_NAME.GETPHOTO,GOTO_TYPE.IN,b);
		 		g.go();
   	 			break;	   
   	 			
   	 		case EDITDIARY:
	 			b.putString("Dir",mDir);
	 			b.putInt("from",7);
	 			b.putString("File",imgpath);
			 	g=new GOTO(mContext,CLASS_NAME.EDITDIARY,CLASS_NAME.GETPHOTO,GOTO_TYPE.IN,b);
			 	g.go();
	 			break;	  
	 			
	 		case JOINHUODONG:
	 			b.putString("Dir",mDir);
	 			b.putInt("from",6);
	 			b.putString("File",imgpath);
			 g=new GOTO(mContext,CLASS_NAME.JOINHUODONG,CLASS_NAME.GETPHOTO,GOTO_TYPE.IN,b);
			 g.go();
	 			break;	   
   	 		case SETTING:
	 			// SETTING crops 1:1 on this path and 4:3 on the camera path.
	 			b.putInt("from",1);
	 			b.putBoolean("scale", true);
	 			b.putInt("aspectX", 1);
	 			b.putInt("aspectY", 1);
				 	b.putString("image-path",imgpath);
				 	b.putString("Dir",mDir);
					 g=new GOTO(mContext,CLASS_NAME.SETTING,CLASS_NAME.CROPIMAGE,GOTO_TYPE.IN,b);
					 g.go();
		 			break;	 
    	 		
   	 		case MODIFYAPPBG:
	 			b.putInt("from",5);
	 			b.putBoolean("scale", true);
	 	 			b.putString("image-path",imgpath);
		 			b.putInt("aspectX", 4);
		 			b.putInt("aspectY", 3);
	 			b.putString("Dir",mDir);
			 	g=new GOTO(mContext,CLASS_NAME.MODIFYAPPBG,CLASS_NAME.CROPIMAGE,GOTO_TYPE.IN,b);
			 	g.go();
	 			break;	   
	 				default:
	 					break;
    	 		}
			
	 				
				} else {
					// A null source path shows the photo-choice error toast and opens no screen.
					notice = new ToastNotice(mContext,Gravity.CENTER, ModeType.TOASTNOTICE_TYPE.PHOTO_CHOSE_ERROR);
					notice.Show();
				}
    	 	}
		}
	}
}
