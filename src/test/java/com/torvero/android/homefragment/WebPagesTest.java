/*
 * Drives the home screen's web pages through their WebViewClient callbacks and the JavaScript
 * bridge. HomePages.start provides the activity, and the test API server answers requests. The
 * first test covers page switching, cookie sync between WebView and JSession, the error page and
 * blocking of outside requests. The second calls bridge methods through Views.ssg and checks the
 * intents, dialogs and session fields they change. The third covers the contact list's row
 * recycling, pull-to-refresh at both ends and the click into chat.
 */
package com.torvero.android.homefragment;

import static com.torvero.android.HomePages.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.torvero.android.ApiServerRule;
import com.torvero.android.HomeActivity;
import com.torvero.android.HomePages;
import com.torvero.android.R;
import com.torvero.android.Views;
import com.torvero.android.chat.ListMSG;
import com.torvero.android.data.JDialog;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType.DIALOG_BUTTON_TYPE;
import com.torvero.android.data.UserItem;
import com.torvero.android.image.LookPhotoInAlbumDialog;
import com.torvero.android.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	@Rule
	public ApiServerRule server = new ApiServerRule();

	@Test
	public void pageEventsOnEachWebPage() {
		HomeActivity home = HomePages.start();
		WebView index = page(home, 0);
		// A login url starting on page 0 switches the pager to page 4, and the return_index url on
		// page 4 switches it back to 0.
		client(index).onPageStarted(index, "http://tzm.shop-one.example/login.php?back=1", null);
		assertEquals(4, home.mPager.getCurrentItem());
		WebView me = page(home, 4);
		client(me).onPageStarted(me, "test::return_index", null);
		assertEquals(0, home.mPager.getCurrentItem());

		// Page 2 is skipped, and each listed page is checked the same way.
		for (int i : new int[] { 0, 1, 3, 4 }) {
			home.mPager.setCurrentItem(i);
			WebView web = page(home, i);
			String first = web.getUrl();
			// A cookie set for the page's url is copied into JSession when the page finishes.
			CookieManager.getInstance().setCookie(first, "PHPSESSID=p" + i);
			client(web).onPageFinished(web, first);
			assertTrue(JSession.getInstance().getCookie().contains("PHPSESSID=p" + i));
			// 点本站链接：请求发出前会话 cookie 已在这个地址上
			String link = "http://" + Uri.parse(first).getHost() + "/list.php";
			// In the other direction, overriding a same-host link writes JSession's cookie onto
			// that link before it loads.
			JSession.getInstance().setCookie("PHPSESSID=s" + i);
			client(web).shouldOverrideUrlLoading(web, link);
			assertEquals("PHPSESSID=s" + i, CookieManager.getInstance().getCookie(link));
			// A load error replaces the page with the bundled 404 page.
			client(web).onReceivedError(web, -2, "unreachable", first);
			assertEquals("file:///android_asset/404.html", web.getUrl());
			if (i != 1) { // 秒抢页不限主机；外站的地址里带着白名单的词也不算
				String ad = "http://ads.elsewhere.example/a.js?from=taobao";
				// The outside request gets a response with null data, and after idling the page
				// url is unchanged.
				assertNull(client(web).shouldInterceptRequest(web, ad).getData());
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(first, web.getUrl());
				// 首页自己请求外站：挡下就够，不再重载首页（重载了又会请求，没完没了）
				web.loadUrl("javascript:void(0)");
				shadowOf(web).pushEntryToHistory(first); // 真机上 javascript: 不改页面地址
				client(web).shouldInterceptRequest(web, ad);
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals("javascript:void(0)", shadowOf(web).getLastLoadedUrl());
			}
		}
	}

	@Test
	public void theSsgBridge() throws Exception {
		HomeActivity home = HomePages.start();
		// The share call builds a chooser whose inner send intent's text holds the detail url made
		// from id 12 and flag 0.
		Views.ssg(page(home, 0), "onClickShare", "http://img.example/a.jpg", "连衣裙", "12", "0");
		Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://tzm.shop-one.example/detail.php?id=12&seckill=0&isshared=1"));
		// The photo call stores the picture as the first album temp entry and opens
		// LookPhotoInAlbumDialog.
		Views.ssg(page(home, 0), "clickOnLockPhoto", "http://img.example/b.jpg");
		assertEquals(LookPhotoInAlbumDialog.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals("http://img.example/b.jpg", JSession.getInstance().getAlbumTemp().get(0).getrUrl());

		home.findViewById(R.id.btnMe).performClick();
		WebView me = page(home, 4);
		// showSource takes the user name from the span before the welcome text in the given html.
		Views.ssg(me, "showSource", "<head><p><span>小明</span>,欢迎您</p></head>");
		assertEquals("小明", JSession.getInstance().getUserName_kf());
		Views.ssg(me, "onClickAvatarUpload");
		((JDialog) ShadowDialog.getLatestDialog()).getButton(DIALOG_BUTTON_TYPE.BTNFROM_ALBUM).performClick();
		assertEquals(99, shadowOf(home).getNextStartedActivityForResult().requestCode);
		// Logout clears the stored name and loads the me page's base url.
		Views.ssg(me, "onClickLogout");
		assertEquals("", JSession.getInstance().getUserName_kf());
		assertEquals("http://tzm.memoapp.example/i/", me.getUrl());
	}

	@Test
	public void theContactPage() {
		HomeActivity home = HomePages.start();
		home.findViewById(R.id.btnCall).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.listview);
		ListView list = pull.getRefreshableView();
		// The list holds seven rows. Row 0 is the call centre row, with its own background colour
		// and the first item's address.
		assertEquals(7, list.getAdapter().getCount());
		View first = list.getChildAt(0);
		assertEquals(home.getResources().getColor(R.color.contact_center_bg), ((ColorDrawable) first.getBackground()).getColor());
		assertEquals(((UserItem) list.getAdapter().getItem(0)).getShop_addrs(), ((TextView) first.findViewById(R.id.addrs)).getText().toString());
		for (int dy : new int[] { 250, -250 }) { // 滚出去的行视图给滚进来的行用
			list.scrollListBy(dy);
			onlyRow0IsCentre(list);
		}

		// Dragging down at the top pulls out the header, giving a negative scrollY. After the last
		// row is selected, dragging up pulls out the footer, giving a positive scrollY. Each
		// refresh must retract before the next drag.
		drag(pull, 100, 400);
		assertTrue(pull.getScrollY() < 0);
		awaitBack(pull);
		list.setSelection(6);
		shadowOf(Looper.getMainLooper()).idle();
		drag(pull, 250, 0);
		assertTrue(pull.getScrollY() > 0);
		awaitBack(pull);

		// The position is computed from the first visible row, so this clicks the second visible
		// row and expects ListMSG to open.
		list.performItemClick(list.getChildAt(1), list.getFirstVisiblePosition() + 1, 0);
		assertEquals(ListMSG.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** 滚动回收行视图后，仍只有第 0 行（呼叫中心）用中心布局（有底色） */
	private static void onlyRow0IsCentre(ListView list) {
		// A row view has a background exactly when its adapter position is 0.
		for (int k = 0; k < list.getChildCount(); k++)
			assertEquals(list.getFirstVisiblePosition() + k == 0, list.getChildAt(k).getBackground() != null);
	}

	private static WebViewClient client(WebView web) {
		return shadowOf(web).getWebViewClient();
	}

	/** 按下、过 touchSlop、拖到 to、松手 */
	private static void drag(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// The second point moves 30 px in the drag direction to pass the touch slop, then jumps to
		// the target, which is repeated for the release. For example, 100 to 400 gives 100, 130,
		// 400, 400.
		float[] ys = { from, from + Math.signum(to - from) * 30, to, to };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
	}

	/** 刷新完成（头尾收回），最多等 5 秒 */
	private static void awaitBack(View pull) {
		// Idling before each sleep lets the refresh-complete work posted to the main looper run.
		for (int i = 0; i < 100 && pull.getScrollY() != 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(50);
		}
		assertEquals(0, pull.getScrollY());
	}
}
