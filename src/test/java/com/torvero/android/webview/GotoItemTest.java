/*
 * Opens gotoItem, the goods page, as the chat does, and checks its behaviour. The loaded URL gains
 * "&from=chat", and a share call from the page builds a chooser whose text carries the seckill
 * link. Back steps through the WebView history before finishing. Two special page URLs and the
 * return-dialog call close the page, one of them reopening HomeActivity.
 */
package com.torvero.android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.torvero.android.ApiServerRule;
import com.torvero.android.HomeActivity;
import com.torvero.android.R;
import com.torvero.android.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 商品页只 finish，从不 destroy：它的 onDestroy 会退出进程。 */
@RunWith(RobolectricTestRunner.class)
public class GotoItemTest {
	@Rule
	public ApiServerRule server = new ApiServerRule();

	/**
	 * The URL opened is the given one with "&from=chat" appended.
	 */
	private static final String FIRST = "http://shop.example/detail.php?id=5&from=chat";

	@Test
	public void theGoodsPageFromChat() throws Exception {
		gotoItem goods = open();
		WebView web = web(goods);
		assertEquals(FIRST, web.getUrl());
		Views.ssg(web, "onClickShare", "http://img.example/c.jpg", "童鞋", "5", "1");
		// The share intent is wrapped in a chooser and read back from its EXTRA_INTENT.
		Intent send = shadowOf(goods).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://shop.example/detail.php?id=5&seckill=1"));

		// Builds a two-entry history: the first page, then the cart page the client let load.
		shadowOf(web).pushEntryToHistory(FIRST);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/cart.php");
		shadowOf(web).pushEntryToHistory("http://shop.example/cart.php");
		// The first back goes to the previous entry and does not finish; the second, with no
		// earlier entry, finishes.
		back(goods);
		assertEquals(FIRST, web.getUrl());
		assertFalse(goods.isFinishing());
		back(goods);
		assertTrue(goods.isFinishing());

		goods = open();
		// A fresh page is opened for each closing path, as the previous one has already finished.
		shadowOf(web(goods)).getWebViewClient().onPageStarted(web(goods), "test::close_goodsItemView", null);
		assertTrue(goods.isFinishing());
		goods = open();
		shadowOf(web(goods)).getWebViewClient().onPageStarted(web(goods), "test::return_index", null);
		assertEquals(HomeActivity.class.getName(), shadowOf(goods).getNextStartedActivity().getComponent().getClassName());
		assertTrue(goods.isFinishing());
		goods = open();
		Views.ssg(web(goods), "onClickReturnDialog");
		assertTrue(goods.isFinishing());
	}

	/** 像聊天里点商品那样打开 */
	private static gotoItem open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), gotoItem.class)
				.putExtra("url", "http://shop.example/detail.php?id=5").putExtra("cookies", "");
		return Robolectric.buildActivity(gotoItem.class, i).setup().get();
	}

	private static WebView web(gotoItem goods) {
		// The WebView is found by type inside web_container.
		return Views.find(goods.findViewById(R.id.web_container), WebView.class);
	}

	private static void back(gotoItem goods) {
		// Both key down and key up are sent, so whichever one the page handles sees the back key.
		goods.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		goods.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
