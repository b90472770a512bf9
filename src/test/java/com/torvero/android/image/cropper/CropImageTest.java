/*
 * Drives the avatar change end to end. It logs in, opens the Me page and calls its avatar upload
 * hook, then takes the camera or album choice, saves in CropImage and fetches the new head from
 * the server. The camera test checks the crop's size, that the uploaded bytes equal crop.jpg, and
 * that returning home reloads page 4. The album test drags the crop frame past the left edge and
 * checks which part of the picture became the head.
 */
package com.torvero.android.image.cropper;

import static com.torvero.android.HomePages.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.torvero.android.ApiServerRule;
import com.torvero.android.HomeActivity;
import com.torvero.android.Inbox;
import com.torvero.android.MediaProvider;
import com.torvero.android.R;
import com.torvero.android.Views;
import com.torvero.android.data.JDialog;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType.DIALOG_BUTTON_TYPE;
import com.torvero.android.threads.LoginRunnable;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {
	@Rule
	public ApiServerRule server = new ApiServerRule();

	/** 首页 → “我的”页网页点头像（ssg.onClickAvatarUpload）→ 弹出的拍照/相册对话框 */
	public static JDialog chooser(HomeActivity home) throws Exception {
		// Clicking btnMe first brings up page 4, whose web hook is called next. The dialog is
		// taken as the latest one shown, so no other dialog may appear in between.
		home.findViewById(R.id.btnMe).performClick();
		Views.ssg(page(home, 4), "onClickAvatarUpload");
		return (JDialog) ShadowDialog.getLatestDialog();
	}

	/** 以 test 登录，再从启动打开首页 */
	private static ActivityController<HomeActivity> loggedIn() {
		// Login must report what 1 before HomeActivity is built, so the home starts as a logged-in
		// user.
		Inbox inbox = new Inbox();
		assertEquals(1, inbox.run(new LoginRunnable("test", "123456", null, inbox)).what);
		return Robolectric.buildActivity(HomeActivity.class).setup();
	}

	@Test
	public void headFromTheCameraIsCroppedSquareUploadedAndTheMePageReloads() throws Exception {
		MediaProvider.install();
		ActivityController<HomeActivity> hc = loggedIn();
		HomeActivity home = hc.get();
		chooser(home).getButton(DIALOG_BUTTON_TYPE.BTNFROM_CAMERA).performClick();

		// 相机把照片写到头像目录的 current.jpg，像系统相机那样不回 Intent
		String hDir = JSession.getInstance().getDir(4);
		IntentForResult cam = shadowOf(home).getNextStartedActivityForResult();
		// shot gives the file the camera intent asks for. Writing a 400×300 JPEG there and
		// matching its path proves the camera was pointed at current.jpg in the head directory.
		assertEquals(hDir + "current.jpg", MediaProvider.jpeg(MediaProvider.shot(cam), 400, 300).getPath());
		shadowOf(home).receiveResult(cam.intent, Activity.RESULT_OK, null);

		Intent crop = shadowOf(home).getNextStartedActivity();
		// CropImage receives the path under image-path inside the info bundle.
		assertEquals(hDir + "current.jpg", crop.getBundleExtra("info").getString("image-path"));
		CropImage ci = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		ci.findViewById(R.id.crop_save).performClick();
		// Saving and uploading finish later, so the test waits until the crop activity is
		// finishing.
		Inbox.until(() -> ci.isFinishing());

		// 存的是 300×300 的 JPEG，服务器上的新头像就是它
		Bitmap saved = BitmapFactory.decodeFile(hDir + "crop.jpg");
		assertEquals(300, saved.getWidth());
		assertEquals(300, saved.getHeight());
		// The self head URL now serves exactly the bytes of crop.jpg, so the file was uploaded
		// unchanged.
		try (InputStream in = new URL(JSession.getInstance().getSelfHead()).openStream()) {
			assertArrayEquals(Files.readAllBytes(Paths.get(hDir + "crop.jpg")), in.readAllBytes());
		}
		// 回到首页（singleTask，onNewIntent），“我的”页重新载入
		Intent back = shadowOf(ci).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
		// Reload calls are counted before newIntent so that only reloads caused by the return are
		// seen.
		int reloads = shadowOf(page(home, 4)).getReloadInvocations();
		hc.newIntent(back);
		assertTrue(shadowOf(page(home, 4)).getReloadInvocations() > reloads);
	}

	@Test
	public void theFrameDraggedToTheFarLeftMakesTheLeftOfTheAlbumPictureTheHead() throws Exception {
		// 600×200 的图：红 | 绿 | 蓝
		File rgb = MediaProvider.jpeg(new File(JSession.getInstance().getDir(5), "rgb.jpg"), 600, 200, Color.RED,
				Color.GREEN, Color.BLUE);
		HomeActivity home = loggedIn().get();
		chooser(home).getButton(DIALOG_BUTTON_TYPE.BTNFROM_ALBUM).performClick();
		Intent picked = new Intent().putExtra("source", rgb.getPath());
		// The album result carries the picked path in the source extra.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		CropImage ci = Robolectric.buildActivity(CropImage.class, shadowOf(home).getNextStartedActivity()).setup().get();

		// 手指把框拖到最左（拖过头也不出图片），保存
		View image = ci.findViewById(R.id.crop_image);
		long t = SystemClock.uptimeMillis();
		// A touch down at x 250 followed by a move to x 0 drags the frame 250 pixels left, while y
		// stays at 100.
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 0, 100, 0));
		ci.findViewById(R.id.crop_save).performClick();
		Inbox.until(() -> ci.isFinishing());
		try (InputStream in = new URL(JSession.getInstance().getSelfHead()).openStream()) {
			Bitmap head = BitmapFactory.decodeStream(in);
			// The test samples near both sides of the head at y 100. Both points must be strongly
			// red and the left one low in green, so the crop sits on the red left end of the
			// picture.
			int left = head.getPixel(5, 100), right = head.getPixel(195, 100);
			assertTrue(Color.red(left) > 200 && Color.green(left) < 50 && Color.red(right) > 200);
		}
	}
}
