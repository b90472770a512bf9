package com.torvero.android.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.torvero.android.ApiServerRule;
import com.torvero.android.MediaProvider;
import com.torvero.android.R;
import com.torvero.android.chat.ListMSG;
import com.torvero.android.data.JSession;
import com.torvero.android.image.gesture.GestureImageView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GetPhotoTest {
	@Rule
	public ApiServerRule server = new ApiServerRule();

	private final String spDir = JSession.getInstance().getDir(2);

	/** 聊天页“+”面板的第 n 格（0 相册，1 拍照），返回它启动的页面 */
	private IntentForResult cell(ListMSG chat, int n) {
		GridView more = (GridView) chat.findViewById(R.id.addMorePanel);
		more.getAdapter().getView(n, null, more).findViewById(R.id.imgbutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(chat).getNextStartedActivityForResult();
	}

	@Test
	public void aCameraShotFromTheChatShowsUprightAndIsSavedForSending() throws Exception {
		MediaProvider.install();
		// 媒体库里先有一张旧图：相机的替身要答拍照地址那一行
		RuntimeEnvironment.getApplication().getContentResolver().call(MediaStore.AUTHORITY, "scan_file",
				spDir + "old.jpg", null);
		ListMSG chat = Robolectric.buildActivity(ListMSG.class).setup().get();
		// 相机写聊天目录的 current.jpg（手机竖拿，EXIF 记着转 90 度）
		IntentForResult cam = cell(chat, 1);
		File shot = MediaProvider.jpeg(MediaProvider.shot(cam), 160, 120);
		assertEquals(spDir + "current.jpg", shot.getPath());
		ExifInterface exif = new ExifInterface(shot.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		shadowOf(chat).receiveResult(cam.intent, Activity.RESULT_OK, null);

		GetPhoto get = Robolectric.buildActivity(GetPhoto.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		GestureImageView view = (GestureImageView) get.findViewById(R.id.image_view);
		view.layout(0, 0, 300, 400);
		RectF shown = new RectF(0, 0, 160, 120);
		view.getImageMatrix().mapRect(shown);
		assertTrue("upright: " + shown, shown.height() > shown.width());

		get.findViewById(R.id.picSave).performClick();
		Intent back = shadowOf(get).getNextStartedActivity();
		assertEquals(ListMSG.class.getName(), back.getComponent().getClassName());
		Bundle info = back.getBundleExtra("info");
		assertTrue(info.getBoolean("fromGetPhoto"));
		assertEquals(spDir + "current.jpg", info.getString("filePath"));
		assertEquals(spDir + "current_thumb.jpg", info.getString("thumbPath"));
		assertEquals(150, BitmapFactory.decodeFile(info.getString("thumbPath")).getWidth());
		assertTrue(new File(info.getString("filePath")).length() > 0);
		assertTrue(get.isFinishing());
	}

	@Test
	public void aMissingPictureShowsTheNoticeAndBackReturnsToTheChatWithNothing() throws Exception {
		ListMSG chat = Robolectric.buildActivity(ListMSG.class).setup().get();
		Intent picked = new Intent().putExtra("source", spDir + "gone.jpg");
		shadowOf(chat).receiveResult(cell(chat, 0).intent, Activity.RESULT_OK, picked);
		GetPhoto get = Robolectric.buildActivity(GetPhoto.class, shadowOf(chat).getNextStartedActivity()).setup().get();

		TextView notice = (TextView) get.findViewById(R.id.photo_notice);
		assertEquals(View.VISIBLE, notice.getVisibility());
		assertEquals(get.getString(R.string.photo_notexist), notice.getText().toString());
		get.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Bundle info = shadowOf(get).getNextStartedActivity().getBundleExtra("info");
		assertTrue(info.getBoolean("fromGetPhoto"));
		assertNull(info.getString("filePath"));
		assertFalse(new File(spDir + "current.jpg").exists());
	}
}
