/*
 * Starts one of a fixed set of screens from an Activity context, then applies a slide transition
 * and may finish the calling Activity. A GOTO is set up once through a constructor with the
 * target, an optional source screen, the transition type and an optional Bundle. go() then runs
 * three steps in order: build and start the Intent, override the pending transition, and decide
 * from target and source whether to finish the caller. A target with no mapped Activity class
 * makes go() return before any of these effects, and some finishes run after a one-second delay on
 * a new thread.
 */
package com.torvero.android.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.torvero.android.HomeActivity;
import com.torvero.android.R;
import com.torvero.android.chat.ListMSG;
import com.torvero.android.image.GetPhoto;
import com.torvero.android.image.LookPhotoInAlbumDialog;
import com.torvero.android.image.cropper.CropImage;
import com.torvero.android.map.GetPosition;
import com.torvero.android.map.LookPosition;

public class GOTO {

	private static final String TAG = "dfy_pic";
	/**
	 * Used to start the Intent and, cast to Activity, for transitions and finish, so it must be an
	 * Activity.
	 */
	private Context mContext;
	private ModeType.CLASS_NAME mClassName;
	/**
	 * Null when built by the three-argument constructor, which makes every == source check in go()
	 * false.
	 */
	private ModeType.CLASS_NAME mFromClassName;

	/**
	 * Attached to the Intent under the key info for some targets; when null, nothing is attached.
	 */
	private Bundle B = null;
	private ModeType.GOTO_TYPE mType;

	/**
	 * Leaves every field null; calling go() on such an object throws NullPointerException at the
	 * switch on the target.
	 */
	public GOTO() {

	}

	public GOTO(Context ctx,
				ModeType.CLASS_NAME fromclassname,
			    ModeType.CLASS_NAME toclassname, ModeType.GOTO_TYPE type) {
		mContext = ctx;
		mFromClassName = fromclassname;
		mClassName = toclassname;
		mType = type;
	}
	
	public GOTO(Context ctx,
			ModeType.CLASS_NAME fromclassname,
		    ModeType.CLASS_NAME toclassname, ModeType.GOTO_TYPE type,
		    Bundle b) {
	mContext = ctx;
	mFromClassName = fromclassname;
	mClassName = toclassname;
	mType = type;
	
	// B ends up referring to the caller's bundle b, which may be null.
	B = new Bundle();
	B = b;
	}

	/**
	 * With no source, go() plays the slide for IN and OUT, and finishes that depend on the source
	 * do not happen.
	 */
	public GOTO(Context ctx, ModeType.CLASS_NAME classname, ModeType.GOTO_TYPE type) {
		mContext = ctx;
		mClassName = classname;
		mType = type;
	}

	public void clear() {

	}

	/**
	 * mClassName and mType must be non-null, since switching on a null enum throws
	 * NullPointerException.
	 */
	public void go() {
		Intent intent = new Intent();
		
		switch (mClassName) {
		case LISTMSG:
			// The bundle reaches ListMSG only when coming back from the photo or position screens,
			// for example source GETPHOTO with a non-null B; from any other source it is dropped.
			if ((mFromClassName == ModeType.CLASS_NAME.GETPHOTO ||
					mFromClassName == ModeType.CLASS_NAME.LOOKPHOTO ||
					mFromClassName == ModeType.CLASS_NAME.GETPOSITION ||
					mFromClassName == ModeType.CLASS_NAME.LOOKPOSITION) && 
					B != null) {
				intent.putExtra("info", B);
			} 
			intent.setClass(mContext, ListMSG.class);
			break;
		case GETPHOTO:
			if (B != null) {
				intent.putExtra("info", B);
			}
			intent.setClass(mContext, GetPhoto.class);
			break;
		case HOMEACTIVITY:
			intent.setClass(mContext, HomeActivity.class);
			break;
		case GETPOSITION:
			intent.setClass(mContext, GetPosition.class);
			break;
		case LOOKPOSITION:
			intent.setClass(mContext, LookPosition.class);
			break;
		case LOOKPHOTOINALBUM:
			if (B != null) {
				intent.putExtra("info", B);
			}
			intent.setClass(mContext, LookPhotoInAlbumDialog.class);
			break;
		// Crop input is forwarded only from the setting, background and home screens.
		case CROPIMAGE:
			if ((mFromClassName == ModeType.CLASS_NAME.SETTING ||
				 mFromClassName == ModeType.CLASS_NAME.MODIFYAPPBG ||
				 mFromClassName == ModeType.CLASS_NAME.HOMEACTIVITY) &&
				B != null) { 
				intent.putExtra("info", B);
			}
			intent.setClass(mContext, CropImage.class);
			break;
		default:
			// no screen for this target in the app: an intent without a class cannot be started
			return;
		}
		
		// 1. 执行跳转
		Log.i(TAG, "到这里来了1-GOTO---" + mClassName);
		// Step 2 must follow this call, because overridePendingTransition applies to the Activity
		// change just requested.
		mContext.startActivity(intent);
		Log.i(TAG, "到这里来了2-GOTO----" + mClassName);
		// 2. 执行转场动画
		switch (mType) {
		case IN:
			// no transition when coming from the album dialog
			if (mFromClassName != ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG) {
				((Activity) mContext).overridePendingTransition(R.anim.push_leftin, R.anim.push_leftout);
			}
			break;
		case OUT:
			// From the album dialog, only a LISTCOMMUNITY target gets the right slide; from any
			// other source, including none, it always plays.
			if (mFromClassName == ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG) {
				switch (mClassName) {
				case LISTCOMMUNITY:
					((Activity) mContext).overridePendingTransition(R.anim.push_rightin, R.anim.push_rightout);
					break;
				default:
					break;
				}
			} else {
				((Activity) mContext).overridePendingTransition(R.anim.push_rightin, R.anim.push_rightout);
			}
			break;
		default:
			break;
		}
		// 3.执行关闭当前Activity()走的流程
		switch (mClassName) {
		// Step 3 picks per target whether the caller finishes; targets not listed leave it
		// running. Opening the home screen always finishes the caller.
		case HOMEACTIVITY:
			((Activity)mContext).finish();
			break;
		case ADDBBS:
			if (mFromClassName == ModeType.CLASS_NAME.GETPHOTO) { 
			((Activity)mContext).finish(); }
			break;
		case ACCEPT_INVITE:
			((Activity)mContext).finish();
			break;
			
		case ACTIVE:
			if (mFromClassName == ModeType.CLASS_NAME.REGISTER) {
			((Activity)mContext).finish(); }
			break;
		
		case ADDALBUM:
			((Activity)mContext).finish();
			break;
		case ADDDIARY:
			if (mFromClassName == ModeType.CLASS_NAME.GETPHOTO ||
				mFromClassName == ModeType.CLASS_NAME.LISTDIARY) {
				((Activity)mContext).finish();
			}
			break;
		case BLOGPRIVACY:
			((Activity)mContext).finish();
			break;
		// No source finishes the caller for this target.
		case CROPIMAGE:
			if (mFromClassName == ModeType.CLASS_NAME.HOMEACTIVITY) {
			} else {
			}
			break;
		case GETPHOTO:
			if (mFromClassName == ModeType.CLASS_NAME.LISTMSG ||
				mFromClassName == ModeType.CLASS_NAME.LISTDIARY ||
				mFromClassName == ModeType.CLASS_NAME.ADDDIARY ||
				mFromClassName == ModeType.CLASS_NAME.ADDBBS ||
				mFromClassName == ModeType.CLASS_NAME.JOINHUODONG) {
			}
			// Of the sources checked for this target, only LISTGALLERY finishes the caller.
			if (mFromClassName == ModeType.CLASS_NAME.LISTGALLERY) {
				((Activity)mContext).finish();
			}
			break;
			
		case IMAGEGRIDPICKER:
			break;
		case INVITE_TA:
			((Activity)mContext).finish();
			break;
		case LISTALBUM:
			if (mFromClassName == ModeType.CLASS_NAME.HOMEACTIVITY ||
				mFromClassName == ModeType.CLASS_NAME.LISTDIARY ||
				mFromClassName == ModeType.CLASS_NAME.LISTCOMMUNITY || 
				mFromClassName == ModeType.CLASS_NAME.LISTNOTE ||
				mFromClassName == ModeType.CLASS_NAME.LISTGALLERY ||
				mFromClassName == ModeType.CLASS_NAME.ADDALBUM) {
				((Activity)mContext).finish();
			}
			break;
		case LISTCOMMENT:
			// Coming from READQ keeps the caller open; every other source, including none,
			// finishes it.
			if (mFromClassName == ModeType.CLASS_NAME.READQ) {
				
			} else {
				((Activity)mContext).finish();
			}
			
			break;
		case LISTCOMMUNITY:
			if (mFromClassName == ModeType.CLASS_NAME.ADDQ ||
				mFromClassName == ModeType.CLASS_NAME.ADDBBS ||
				mFromClassName == ModeType.CLASS_NAME.JOINHUODONG ||
				mFromClassName == ModeType.CLASS_NAME.HOMEACTIVITY ||
				mFromClassName == ModeType.CLASS_NAME.LISTMSG ||
				mFromClassName == ModeType.CLASS_NAME.LISTDIARY ||
				mFromClassName == ModeType.CLASS_NAME.LISTALBUM ||
				mFromClassName == ModeType.CLASS_NAME.LISTNOTE) {
				// The caller finishes one second later on a new thread, after the new screen was
				// started; if the sleep is interrupted, the caller is not finished.
				new Thread() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							((Activity)mContext).finish();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();
			} 
			
			// READQ and READEVENT sources finish at once rather than after the delay.
			if (mFromClassName == ModeType.CLASS_NAME.READQ || mFromClassName == ModeType.CLASS_NAME.READEVENT) {
				((Activity)mContext).finish();
			}
			
			
			break;
		case LISTDIARY:
			// Same delayed finish as for LISTCOMMUNITY, here for the home, community, note,
			// add-diary and read-diary sources.
			if (mFromClassName == ModeType.CLASS_NAME.HOMEACTIVITY ||
				mFromClassName == ModeType.CLASS_NAME.LISTCOMMUNITY ||
				mFromClassName == ModeType.CLASS_NAME.LISTNOTE ||
				mFromClassName == ModeType.CLASS_NAME.ADDDIARY ||
				mFromClassName == ModeType.CLASS_NAME.HOMEACTIVITY || 
				mFromClassName == ModeType.CLASS_NAME.READDIARY) {
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							((Activity)mContext).finish();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
			break;
		case LISTGALLERY:
			if (mFromClassName == ModeType.CLASS_NAME.GETPHOTO ||
				mFromClassName == ModeType.CLASS_NAME.LISTALBUM) {
				((Activity)mContext).finish();
			}
			break;
		case LISTMSG:
			// Returning to messages from a list, photo or position screen finishes the source
			// screen.
			if (mFromClassName == ModeType.CLASS_NAME.LISTDIARY ||
				mFromClassName == ModeType.CLASS_NAME.LISTCOMMUNITY || 
				mFromClassName == ModeType.CLASS_NAME.LISTNOTE ||
				mFromClassName == ModeType.CLASS_NAME.GETPHOTO ||
				mFromClassName == ModeType.CLASS_NAME.LOOKPHOTO || 
				mFromClassName == ModeType.CLASS_NAME.LOOKPOSITION ||
				mFromClassName == ModeType.CLASS_NAME.GETPOSITION) {
				((Activity)mContext).finish();
			}
			break;
		case LISTNOTE:
			// Finishes the caller after one second whatever the source, including none.
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
						((Activity)mContext).finish();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			}.start();
			break;
		case LOCALALBUM:
			// Only the image-grid picker closes when the local album opens.
			if (mFromClassName == ModeType.CLASS_NAME.IMAGEGRIDPICKER) {
				
			((Activity)mContext).finish(); 
			}
			break;
		case LOCKSCREEN:
			((Activity)mContext).finish();
			break;
		case LOGIN:
			((Activity)mContext).finish();
			break;
		case LOOKPHOTOINALBUM:
			// The album viewer closes the caller only when opened from the comment list.
			if (mFromClassName == ModeType.CLASS_NAME.LISTCOMMENT) {
				
			((Activity)mContext).finish(); 
			}
			break;
		case MODIFYAPPBG:
			((Activity)mContext).finish();
			break;
		case MODIFYDOMAIN:
			((Activity)mContext).finish();
			break;
		case MODIFYNICK:
			((Activity)mContext).finish();
			break;
		case MODIFYPASSWORD:
			((Activity)mContext).finish();
			break;
		case MYFEEDBACK:
			// Feedback opened from ADDQ or SETTING finishes the caller; other sources stay open.
			if (mFromClassName == ModeType.CLASS_NAME.ADDQ || 
				mFromClassName == ModeType.CLASS_NAME.SETTING) {
				((Activity)mContext).finish();
			}
			break;
		case READBAIKE:
			if (mFromClassName == ModeType.CLASS_NAME.LISTCOMMENT) {
				((Activity)mContext).finish();
			}
			break;
		case READDIARY:
			if (mFromClassName == ModeType.CLASS_NAME.LISTCOMMENT) {
				((Activity)mContext).finish();
			}
			break;
		case READQ:
			if (mFromClassName == ModeType.CLASS_NAME.LISTCOMMENT) {
				((Activity)mContext).finish();
			}
			break;
		case REGISTER:
			// Register finishes the caller only when coming from the login or home screen.
			if (mFromClassName == ModeType.CLASS_NAME.LOGIN || 
				mFromClassName == ModeType.CLASS_NAME.HOMEACTIVITY) {
				((Activity)mContext).finish();
			}
			break;
		case RESETPASSWORD:
			if (mFromClassName == ModeType.CLASS_NAME.LOGIN) {
				((Activity)mContext).finish();
			}
			break;
		case RESETPASSWORD_EMAIL:
			((Activity)mContext).finish();
			break;
		// SETNOTICE, SETTING and START always finish the caller, whatever the source.
		case SETNOTICE:
			((Activity)mContext).finish();
			break;
		case SETTING:
			((Activity)mContext).finish();
			break;
		case START:
			((Activity)mContext).finish();
			break;
		default:
			break;
		}
	}
	
}
