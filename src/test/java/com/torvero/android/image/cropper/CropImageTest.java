package com.torvero.android.image.cropper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.torvero.android.ApiServerRule;
import com.torvero.android.HomeActivity;
import com.torvero.android.Inbox;
import com.torvero.android.MediaProvider;
import com.torvero.android.R;
import com.torvero.android.Views;
import com.torvero.android.data.JDialog;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType.DIALOG_BUTTON_TYPE;
import com.torvero.android.homefragment.LoginFragment;
import com.torvero.android.threads.LoginRunnable;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;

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
		home.findViewById(R.id.btnMe).performClick();
		Object ssg = shadowOf(me(home)).getJavascriptInterface("ssg");
		Method m = ssg.getClass().getDeclaredMethod("onClickAvatarUpload");
		m.setAccessible(true);
		m.invoke(ssg);
		shadowOf(Looper.getMainLooper()).idle();
		return (JDialog) ShadowDialog.getLatestDialog();
	}

	private static WebView me(HomeActivity home) {
		for (Fragment f : home.getSupportFragmentManager().getFragments())
			if (f instanceof LoginFragment)
				return Views.find(f.getView(), WebView.class);
		return null;
	}

	@Test
	public void headFromTheCameraIsCroppedSquareUploadedAndTheMePageReloads() throws Exception {
		MediaProvider.install();
		Inbox inbox = new Inbox();
		assertEquals(1, inbox.run(new LoginRunnable("test", "123456", null, inbox)).what);
		ActivityController<HomeActivity> hc = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = hc.get();
		chooser(home).getButton(DIALOG_BUTTON_TYPE.BTNFROM_CAMERA).performClick();

		// 相机：请求码 100，照片写到 EXTRA_OUTPUT 在媒体库里记的文件（头像目录的 current.jpg），不回 Intent
		IntentForResult cam = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		assertEquals(100, cam.requestCode);
		Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ContentResolver cr = home.getContentResolver();
		Cursor c = cr.query(out, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		String hDir = JSession.getInstance().getDir(4);
		assertEquals(hDir + "current.jpg", c.getString(0));
		MediaProvider.jpeg(new File(c.getString(0)), 400, 300);
		shadowOf(home).receiveResult(cam.intent, Activity.RESULT_OK, null);

		Intent crop = shadowOf(home).getNextStartedActivity();
		Bundle info = crop.getBundleExtra("info");
		assertEquals(hDir + "current.jpg", info.getString("image-path"));
		assertEquals(3, info.getInt("from"));
		CropImage ci = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		ci.findViewById(R.id.crop_save).performClick();
		Inbox.until(() -> ci.isFinishing());

		// 存的是 300×300 的 JPEG，服务器上的新头像就是它，会话记下新头像地址
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(hDir + "crop.jpg", o);
		assertEquals(300, o.outWidth);
		assertEquals(300, o.outHeight);
		try (InputStream in = new URL(JSession.getInstance().getSelfHead()).openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(hDir + "crop.jpg").toPath()), in.readAllBytes());
		}
		// 回到首页（singleTask 收到 onNewIntent），“我的”页重新载入
		Intent back = shadowOf(ci).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
		int reloads = shadowOf(me(home)).getReloadInvocations();
		hc.newIntent(back);
		assertTrue(shadowOf(me(home)).getReloadInvocations() > reloads);
	}
}
