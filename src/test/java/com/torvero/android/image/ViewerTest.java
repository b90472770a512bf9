/*
 * Tests LookPhotoInAlbumDialog, the photo viewer, opened three ways: from a picture link on the
 * home page, from a bundle with from=9, and from the chat screen with from=7 and a start position.
 * Each test builds the viewer from the intent the caller started. It then checks the page
 * subtitle, the zoomable image, saving, the load-failure toasts and where back leads. The served
 * helper uploads a file as a chat picture and is reused by the other image tests to get a download
 * address.
 */
package com.torvero.android.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.torvero.android.ApiServerRule;
import com.torvero.android.HomeActivity;
import com.torvero.android.HomePages;
import com.torvero.android.Inbox;
import com.torvero.android.MediaProvider;
import com.torvero.android.R;
import com.torvero.android.Views;
import com.torvero.android.chat.ListMSG;
import com.torvero.android.data.GOTO;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType.CLASS_NAME;
import com.torvero.android.data.ModeType.GOTO_TYPE;
import com.torvero.android.data.PhotoItem;
import com.torvero.android.md5.MD5Unti;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
	@Rule
	public ApiServerRule server = new ApiServerRule();

	private final JSession session = JSession.getInstance();

	@Before
	public void freshImageLoader() {
		// UIL 是进程里的单例，前一个测试的配置（已删的缓存目录）会留下
		if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited())
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
	}

	/** 把文件作为聊天图片传给替身服务器，返回它的地址 */
	static String served(File f) throws Exception {
		// Blocks on the message the uploader posts and returns the rUrl field of its URL JSON,
		// whereas ImageUploaderTest reads mUrl.
		Inbox inbox = new Inbox();
		new ImageUploader(1, JSession.getInstance().getCookie(), inbox, 1, f.getPath(), CLASS_NAME.LISTMSG).execute();
		return new JSONObject(inbox.await(1).getData().getString("URL")).getString("rUrl");
	}

	private ImageView shown(LookPhotoInAlbumDialog viewer, int page) {
		// Draining the main looper lets the ViewPager create its pages before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		// Pages carry the tag p plus their index, so page 1 is found under p1. A page not yet
		// created gives null, and the wait below then fails with an exception.
		ImageView photo = (ImageView) viewer.findViewById(R.id.viewpager).findViewWithTag("p" + page);
		Inbox.until(() -> photo.getScaleType() == ImageView.ScaleType.MATRIX); // PhotoViewAttacher 已挂上
		return photo;
	}

	@Test
	public void aPictureTappedOnTheHomePageShowsZoomableAndBackGoesHome() throws Exception {
		String url = served(MediaProvider.jpeg(new File(session.getDir(5), "a.jpg"), 64, 48));
		HomeActivity home = HomePages.start();
		// Calls the home page's clickOnLockPhoto with the address through Views.ssg, as a tap on
		// the picture in the page would.
		Views.ssg(HomePages.page(home, 0), "clickOnLockPhoto", url);

		LookPhotoInAlbumDialog viewer = Robolectric.buildActivity(LookPhotoInAlbumDialog.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("1/1", viewer.getSupportActionBar().getSubtitle());
		// An intrinsic width of 64 matches the 64×48 upload, so the real picture, not a
		// placeholder, is shown.
		assertEquals(64, shown(viewer, 0).getDrawable().getIntrinsicWidth());

		viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(HomeActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
		assertTrue(viewer.isFinishing());
		// Back in the home-page case also empties the shared album list.
		assertTrue(session.getAlbumTemp().isEmpty());
	}

	@Test
	public void backLeavesTheViewerOpenedFromAPush() throws Exception {
		// The album list is filled by hand because no link starts this viewer; from=9 in the info
		// bundle selects the push case.
		session.getAlbumTemp().add(new PhotoItem(1, "http://kf.photoservice.example/public/msgimages/1.jpg"));
		Bundle b = new Bundle();
		b.putInt("from", 9);
		LookPhotoInAlbumDialog viewer = Robolectric.buildActivity(LookPhotoInAlbumDialog.class,
				new Intent(session, LookPhotoInAlbumDialog.class).putExtra("info", b)).setup().get();
		// Here back only has to finish the viewer; no activity start is checked.
		viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(viewer.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // 旧的图形替身把任何字节都“解”成图
	public void chatPhotosSwipeWithTheirNumberAndNoticesAndBackGoesToTheChat() throws Exception {
		File bad = new File(session.getDir(5), "bad.jpg");
		Files.write(bad.toPath(), new byte[] { 1, 2, 3 });
		List<PhotoItem> album = session.getAlbumTemp();
		// These three bytes are served but cannot be decoded, which gives the open-failure toast
		// on page 0.
		album.add(new PhotoItem(1, served(bad)));
		album.add(new PhotoItem(2, served(MediaProvider.jpeg(new File(session.getDir(5), "b.jpg"), 40, 30))));
		album.add(new PhotoItem(3, "http://kf.photoservice.example:81/public/msgimages/3.jpg")); // 连不上
		// 聊天页点第二张图（ChatMsgView 经 GOTO 带 position、from=7）
		ListMSG chat = Robolectric.buildActivity(ListMSG.class).setup().get();
		Bundle b = new Bundle();
		// Position 1 opens the second photo, shown as 2/3: the position plus one over the album
		// size.
		b.putInt("position", 1);
		b.putInt("from", 7);
		new GOTO(chat, CLASS_NAME.LISTMSG, CLASS_NAME.LOOKPHOTOINALBUM, GOTO_TYPE.IN, b).go();
		LookPhotoInAlbumDialog viewer = Robolectric.buildActivity(LookPhotoInAlbumDialog.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewpager);

		assertEquals("2/3", viewer.getSupportActionBar().getSubtitle());
		assertEquals(40, shown(viewer, 1).getDrawable().getIntrinsicWidth());
		// 保存：存的是显示着的第二张（发送目录里按 MD5(地址) 存着的那份）
		String second = album.get(1).getrUrl();
		// A one-byte file at the send directory plus the MD5 of the address is enough, because the
		// save only has to find it and copy it into directory 5 with .jpg added.
		Files.write(new File(session.getDir(2) + MD5Unti.MD5Util.MD5(second)).toPath(), new byte[] { 7 });
		viewer.findViewById(R.id.btnSave).performClick();
		assertTrue(new File(session.getDir(5) + MD5Unti.MD5Util.MD5(second) + ".jpg").exists());
		pager.setCurrentItem(2);
		assertEquals("3/3", viewer.getSupportActionBar().getSubtitle());
		// The load finishes after the page change, so the toast is waited for rather than asserted
		// at once.
		Inbox.until(() -> viewer.getString(R.string.photo_notexist_del).equals(ShadowToast.getTextOfLatestToast()));
		pager.setCurrentItem(0);
		assertEquals("1/3", viewer.getSupportActionBar().getSubtitle());
		Inbox.until(() -> viewer.getString(R.string.photo_openfail).equals(ShadowToast.getTextOfLatestToast()));

		viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ListMSG.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
		assertTrue(viewer.isFinishing());
	}
}
