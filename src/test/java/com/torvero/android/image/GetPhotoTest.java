/*
 * Tests the path from the chat screen's add-more panel into GetPhoto and back. Choosing the album
 * or the camera returns a result to ListMSG, which then starts GetPhoto with the chosen picture.
 * GetPhoto shows the picture in a GestureImageView. On save it writes the picture and a thumbnail
 * into the chat directory and starts ListMSG with an info bundle. MediaProvider supplies the jpeg
 * files and resolves the camera's output path. The tests cover EXIF rotation and the saved files,
 * a missing picture with its notice and the back key, and flick momentum on a zoomed image.
 */
package com.torvero.android.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GetPhotoTest {
	@Rule
	public ApiServerRule server = new ApiServerRule();

	/**
	 * The chat picture directory. The paths below are built by appending file names directly to
	 * it.
	 */
	private final String spDir = JSession.getInstance().getDir(2);

	/** 聊天页“+”面板的第 n 格（0 相册，1 拍照），返回它启动的页面 */
	private IntentForResult cell(ListMSG chat, int n) {
		GridView more = (GridView) chat.findViewById(R.id.addMorePanel);
		// The cell view is taken straight from the adapter and clicked. Idling lets the click's
		// posted work start the activity.
		more.getAdapter().getView(n, null, more).findViewById(R.id.imgbutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(chat).getNextStartedActivityForResult();
	}

	/** 聊天页“+”面板选相册，相册带回 path：打开的 GetPhoto */
	private GetPhoto picked(String path) {
		ListMSG chat = Robolectric.buildActivity(ListMSG.class).setup().get();
		// The album result carries the chosen path under source. ListMSG then starts GetPhoto,
		// which is built here from that intent.
		shadowOf(chat).receiveResult(cell(chat, 0).intent, Activity.RESULT_OK, new Intent().putExtra("source", path));
		return Robolectric.buildActivity(GetPhoto.class, shadowOf(chat).getNextStartedActivity()).setup().get();
	}

	/** t 时在 v 上发一个触摸事件，xy 是各指的位置 */
	private static void touch(View v, long t, int action, float... xy) {
		// xy holds x,y pairs, so the pointer count is half its length, and pointer ids run from 0
		// in order.
		MotionEvent.PointerProperties[] ps = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] cs = new MotionEvent.PointerCoords[ps.length];
		for (int i = 0; i < ps.length; i++) {
			ps[i] = new MotionEvent.PointerProperties();
			ps[i].id = i;
			cs[i] = new MotionEvent.PointerCoords();
			cs[i].x = xy[2 * i];
			cs[i].y = xy[2 * i + 1];
		}
		// Down time equals event time, and one fixed set of the remaining obtain arguments is used
		// for every event.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, ps.length, ps, cs, 0, 0, 1, 1, 0, 0, 0, 0));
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
		// The camera intent's output path is written as a 160 by 120 jpeg, and it must be
		// current.jpg in the chat directory.
		File shot = MediaProvider.jpeg(MediaProvider.shot(cam), 160, 120);
		assertEquals(spDir + "current.jpg", shot.getPath());
		ExifInterface exif = new ExifInterface(shot.getPath());
		// With the EXIF orientation set to 90 degrees, an upright display of the landscape shot is
		// taller than it is wide.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		shadowOf(chat).receiveResult(cam.intent, Activity.RESULT_OK, null);

		GetPhoto get = Robolectric.buildActivity(GetPhoto.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		GestureImageView view = (GestureImageView) get.findViewById(R.id.image_view);
		view.layout(0, 0, 300, 400);
		RectF shown = new RectF(0, 0, 160, 120);
		// Mapping the picture's 160 by 120 bounds through the view's matrix gives the shape shown
		// on screen, which must be taller than wide once the rotation is applied.
		view.getImageMatrix().mapRect(shown);
		assertTrue("upright: " + shown, shown.height() > shown.width());

		get.findViewById(R.id.picSave).performClick();
		Intent back = shadowOf(get).getNextStartedActivity();
		assertEquals(ListMSG.class.getName(), back.getComponent().getClassName());
		// The info bundle tells ListMSG that it came from GetPhoto and gives the picture path and
		// the thumbnail path. The thumbnail is decoded to check its 150 px width.
		Bundle info = back.getBundleExtra("info");
		assertTrue(info.getBoolean("fromGetPhoto"));
		assertEquals(spDir + "current.jpg", info.getString("filePath"));
		assertEquals(spDir + "current_thumb.jpg", info.getString("thumbPath"));
		assertEquals(150, BitmapFactory.decodeFile(info.getString("thumbPath")).getWidth());
		assertTrue(new File(info.getString("filePath")).length() > 0);
		assertTrue(get.isFinishing());
		// GetPhoto is finishing, but the view still draws this bitmap, so it must not be recycled
		// yet.
		assertFalse("还显示着的图", ((BitmapDrawable) view.getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void aMissingPictureShowsTheNoticeAndBackReturnsToTheChatWithNothing() throws Exception {
		// gone.jpg is never written, so GetPhoto shows the not-exist notice.
		GetPhoto get = picked(spDir + "gone.jpg");

		TextView notice = (TextView) get.findViewById(R.id.photo_notice);
		assertEquals(View.VISIBLE, notice.getVisibility());
		assertEquals(get.getString(R.string.photo_notexist), notice.getText().toString());
		// 点保存：等待框关掉，按钮还能再点
		get.findViewById(R.id.picSave).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertFalse(wait.isShowing());
		get.findViewById(R.id.picSave).performClick();
		assertNotSame(wait, ShadowDialog.getLatestDialog());
		// Back returns to the chat with fromGetPhoto set and no file path, and current.jpg is
		// never created.
		get.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Bundle info = shadowOf(get).getNextStartedActivity().getBundleExtra("info");
		assertTrue(info.getBoolean("fromGetPhoto"));
		assertNull(info.getString("filePath"));
		assertFalse(new File(spDir + "current.jpg").exists());
	}

	@Test
	public void aFlickOnTheZoomedPictureCarriesItOnAfterTheFingerLeaves() throws Exception {
		GetPhoto get = picked(MediaProvider.jpeg(new File(spDir + "a.jpg"), 160, 120).getPath());
		GestureImageView view = (GestureImageView) get.findViewById(R.id.image_view);
		view.layout(0, 0, 300, 400);
		long t = SystemClock.uptimeMillis();
		// Shifting index 1 into the action marks the second finger's down and up events.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// 一指按住、一指拉开：放大
		touch(view, t, MotionEvent.ACTION_DOWN, 20, 200);
		// The first finger stays at x 20 while the second moves from 200 to 290, so the gap grows
		// from 180 to 270 px and the image zooms in.
		touch(view, t, MotionEvent.ACTION_POINTER_DOWN | second, 20, 200, 200, 200);
		touch(view, t + 30, MotionEvent.ACTION_MOVE, 20, 200, 240, 200);
		touch(view, t + 50, MotionEvent.ACTION_MOVE, 20, 200, 290, 200);
		touch(view, t + 60, MotionEvent.ACTION_POINTER_UP | second, 20, 200, 290, 200);
		touch(view, t + 70, MotionEvent.ACTION_UP, 20, 200);
		// 向右一甩：手指走 40 px 就离开
		touch(view, t + 100, MotionEvent.ACTION_DOWN, 150, 200);
		touch(view, t + 110, MotionEvent.ACTION_MOVE, 170, 200);
		touch(view, t + 120, MotionEvent.ACTION_MOVE, 190, 200);
		touch(view, t + 120, MotionEvent.ACTION_UP, 190, 200);
		float[] m = new float[9];
		view.getImageMatrix().getValues(m);
		// The translation is taken at lift, and after three seconds of main-looper time it must
		// have grown by more than the 40 px the finger travelled.
		float left = m[Matrix.MTRANS_X];
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		view.getImageMatrix().getValues(m);
		assertTrue("moved on: " + (m[Matrix.MTRANS_X] - left), m[Matrix.MTRANS_X] - left > 40);
	}
}
