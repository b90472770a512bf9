/*
 * Wraps one JDialog per instance, built in the constructor from the DIALOG_TYPE. show() and
 * dismiss() forward to it, and show() also schedules the self-closing of REFRESH_TOP dialogs. The
 * OPTION_TYPE constructor picks a "deleting" text for the delete options and a "loading" text for
 * every other option.
 */
package com.torvero.android.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;

import com.torvero.android.R;
import com.torvero.android.data.ModeType.CLASS_NAME;
import com.torvero.android.data.ModeType.DIALOG_BUTTON_TYPE;
import com.torvero.android.data.ModeType.DIALOG_TYPE;
import com.torvero.android.data.ModeType.OPTION_TYPE;

import java.io.File;

/**
 * 常用对话框：
 * TAKE_PHOTO 选头像：拍照（请求码100，照片写到 getDir(4)+"current.jpg"）或从相册选（请求码99，
 * 相册选择页返回 "source"/"thumb"），结果回到ctx这个Activity的onActivityResult；
 * 其余为等待框（转圈加文字），REFRESH_TOP 在顶部显示片刻后自行消失。
 */
public class ShowDialog {

	// 与ActivityResult的GET_IMAGE_VIA_ALBUM/CAMERA相同
	private static final int GET_IMAGE_VIA_ALBUM = 99;
	/**
	 * Camera request code; the album request code is 99.
	 */
	private static final int GET_IMAGE_VIA_CAMERA = 100;
	/** 应用内的相册选择页 */
	public static final String PICKER_CLASS = "cn.zalradex.picker.AlbumPicker";
	/**
	 * Time in milliseconds that a REFRESH_TOP dialog stays on screen before show() closes it.
	 */
	private static final long REFRESH_SHOW_TIME = 1500;

	private Context mContext;
	private JDialog dialog;
	private DIALOG_TYPE mType;

	public ShowDialog(Context ctx, DIALOG_TYPE type, CLASS_NAME from) {
		mContext = ctx;
		mType = type;
		if (type == DIALOG_TYPE.TAKE_PHOTO) {
			initTakePhoto();
		} else {
			// Every non-photo type becomes a waiting dialog with the loading text and an empty
			// title.
			dialog = new JDialog(ctx, "", ctx.getString(R.string.ui_loading), 0, type);
		}
	}

	public ShowDialog(Context ctx, DIALOG_TYPE type, OPTION_TYPE option) {
		mContext = ctx;
		mType = type;
		int text;
		// Only the six delete options get R.string.ui_deleting; any other option, including new
		// ones, falls to the loading text.
		switch (option) {
		case DEL_MSG:
		case DEL_DIARY:
		case DEL_NOTE:
		case DEL_PHOTO:
		case DEL_ALBUM:
		case DEL_ALBUM_HAVEPHOTO:
			text = R.string.ui_deleting;
			break;
		default:
			text = R.string.ui_loading;
			break;
		}
		dialog = new JDialog(ctx, "", ctx.getString(text), 0, type);
	}

	private void initTakePhoto() {
		dialog = new JDialog(mContext, mContext.getString(R.string.ui_choose_photo), "", 1, DIALOG_TYPE.TAKE_PHOTO);
		dialog.getButton(DIALOG_BUTTON_TYPE.BTNFROM_CAMERA).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The dialog is closed before the next Activity starts, so it is not left showing
				// when the user comes back.
				dialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera write the full-size photo to this file, and the
				// result handler reads the photo from that path.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(JSession.getInstance().getDir(4) + "current.jpg")));
				((Activity) mContext).startActivityForResult(intent, GET_IMAGE_VIA_CAMERA);
			}
		});
		dialog.getButton(DIALOG_BUTTON_TYPE.BTNFROM_ALBUM).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// The picker is started by class name inside this app, so it has to be declared in
				// this package's manifest.
				Intent intent = new Intent().setClassName(mContext, PICKER_CLASS);
				((Activity) mContext).startActivityForResult(intent, GET_IMAGE_VIA_ALBUM);
			}
		});
		dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void show() {
		dialog.show();
		if (mType == DIALOG_TYPE.REFRESH_TOP) {
			// 调用者不会关它，显示片刻后自己关掉；页面已销毁就不再动它
			dialog.getWindow().getDecorView().postDelayed(new Runnable() {
				public void run() {
					if (!(mContext instanceof Activity) || !((Activity) mContext).isDestroyed())
						dialog.dismiss();
				}
			}, REFRESH_SHOW_TIME);
		}
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
