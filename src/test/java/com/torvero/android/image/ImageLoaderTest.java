/*
 * Checks ImageLoader against pictures uploaded to the test API server. The first test follows a
 * head picture through four stages: the placeholder, the download, the copy saved as the directory
 * plus the MD5 of the URL, and a later load from that file once the server is reset. It then
 * checks that loadBitmap keeps the decoded Bitmap in memory. The second test covers bundled
 * pictures picked by short keys, the blank placeholder for a null address, and a memory cache that
 * still returns an entry after 30 newer ones.
 */
package com.torvero.android.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.torvero.android.ApiServerRule;
import com.torvero.android.HomeActivity;
import com.torvero.android.Inbox;
import com.torvero.android.MediaProvider;
import com.torvero.android.R;
import com.torvero.android.data.JSession;
import com.torvero.android.md5.MD5Unti;
import com.torvero.stubserver.ApiServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // 圆角要看真的像素
public class ImageLoaderTest {
	@Rule
	public ApiServerRule server = new ApiServerRule();

	private final JSession session = JSession.getInstance();
	private HomeActivity home;
	private ImageLoader loader;

	@Before
	public void contactPageLoader() { // 联系人页的适配器用页面建 ImageLoader
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		loader = new ImageLoader(home);
	}

	/**
	 * Throws ClassCastException while the view still holds a resource drawable such as the
	 * placeholder, which is why the waits check instanceof before calling it.
	 */
	private static Bitmap bitmap(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	@Test
	public void aMissIsDownloadedSavedUnderItsMd5AndThenReadFromTheFileOrMemory() throws Exception {
		File pic = MediaProvider.jpeg(new File(session.getDir(5), "h.jpg"), 40, 40);
		String url = ViewerTest.served(pic);
		String hDir = session.getDir(4);
		// The expected copy is the head directory string joined directly with the MD5 of the URL,
		// with no extension.
		File saved = new File(hDir + MD5Unti.MD5Util.MD5(url));

		// 头像：先是占位图，Volley 下完存成 dir+MD5(url)，显示成圆角
		ImageView head = new ImageView(home);
		loader.loadImage(url, head, hDir);
		assertEquals(R.drawable.blankimg, shadowOf(head.getDrawable()).getCreatedFromResId());
		// The width check tells the 40×40 download apart from any other bitmap the view might
		// hold.
		Inbox.until(() -> head.getDrawable() instanceof BitmapDrawable && bitmap(head).getWidth() == 40);
		assertArrayEquals(Files.readAllBytes(pic.toPath()), Files.readAllBytes(saved.toPath()));
		// Shifting the ARGB pixel right by 24 leaves only its alpha: 0 at the corner (0,0) and
		// 0xff at the centre (20,20) show the corners were cut round.
		assertEquals(0, bitmap(head).getPixel(0, 0) >>> 24);
		assertEquals(0xff, bitmap(head).getPixel(20, 20) >>> 24);
		// 服务器上没了，再取就从文件读，照样圆角
		ApiServer.reset();
		ImageView again = new ImageView(home);
		// There is no wait here: with the server emptied, an immediate rounded result can only
		// come from the saved file.
		loader.loadImage(url, again, hDir);
		assertEquals(0, bitmap(again).getPixel(0, 0) >>> 24);

		// 另一条路：AsyncImageLoader 用 SimpleImageLoader 下载存文件，之后从内存取
		String photo = ViewerTest.served(pic);
		String spDir = session.getDir(2);
		ImageView v = new ImageView(home);
		// loadBitmap is given a freshly served URL, since the reset removed the earlier upload.
		loader.loadBitmap(photo, v, spDir);
		Inbox.until(() -> new File(spDir + MD5Unti.MD5Util.MD5(photo)).exists() && v.getDrawable() instanceof BitmapDrawable
				&& bitmap(v).getWidth() == 40);
		// Deleting the saved file leaves memory as the only source for the next load.
		new File(spDir + MD5Unti.MD5Util.MD5(photo)).delete();
		ImageView w = new ImageView(home);
		loader.loadBitmap(photo, w, spDir);
		// assertSame needs the very same Bitmap object, not just an equal one.
		assertSame(bitmap(v), bitmap(w));
	}

	@Test
	public void bundledHeadsAndTheTwoMemoryLevels() {
		String hDir = session.getDir(4), pDir = session.getDir(1);
		ImageView v = new ImageView(home);
		// Short keys such as C, girl and tzm pick bundled pictures instead of downloads: C sets a
		// drawable resource, girl returns a 64-wide bitmap, and tzm comes out rounded like a
		// downloaded head.
		loader.loadImage("C", v, hDir);
		assertEquals(R.drawable.head_cym, shadowOf(v.getDrawable()).getCreatedFromResId());
		assertEquals(64, loader.loadImage("girl", hDir, false).getWidth());
		loader.loadBitmap("tzm", v, hDir);
		assertEquals(0, bitmap(v).getPixel(0, 0) >>> 24); // 店标，圆角
		// 没有头像地址：空白占位图
		loader.loadImage(null, v, hDir);
		assertEquals(R.drawable.blankimg, shadowOf(v.getDrawable()).getCreatedFromResId());
		// The Bitmap-returning form also gives a non-null result for a null address.
		assertNotNull(loader.loadImage(null, hDir, false));

		// 内存：超过 30 张时最久没用的移进软引用，仍取得到
		Bitmap first = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// Entry 0 followed by entries 1 through 30 makes 31 puts, so entry 0 is the least recently
		// used when the count passes 30. Getting the same instance back shows it is still
		// reachable.
		loader.addImage2Cache("http://photo.example/0.jpg", first);
		for (int i = 1; i <= 30; i++)
			loader.addImage2Cache("http://photo.example/" + i + ".jpg", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		assertSame(first, loader.loadImage("http://photo.example/0.jpg", pDir, false));
	}
}
