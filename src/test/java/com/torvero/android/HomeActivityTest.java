package com.torvero.android;

import static com.torvero.android.HomePages.menuItem;
import static com.torvero.android.HomePages.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.torvero.android.data.JSession;
import com.torvero.android.homefragment.WebCartFragment;
import com.torvero.android.homefragment.WebIndexFragment;
import com.umeng.fb.ConversationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	@Rule
	public ApiServerRule server = new ApiServerRule();

	@Test
	@SuppressWarnings("unchecked")
	public void startsFromTheLauncherOnTheIndexPage() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		Activity home = Robolectric.buildActivity((Class<Activity>) Class.forName(launcher.activityInfo.name), launch).setup().get();

		assertTrue(home instanceof HomeActivity);
		ViewPager pager = (ViewPager) home.findViewById(R.id.vPager);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tab_indicator)).getChildAt(0);
		assertEquals(5, tabs.getChildCount());
		for (int i = 0; i < 5; i++)
			assertEquals(pager.getAdapter().getPageTitle(i), ((TextView) tabs.getChildAt(i)).getText());
		assertEquals("首页", lit(home));
		WebView index = Views.find(pager.getChildAt(0), WebView.class);
		assertEquals("http://tzm.shop-one.example/", shadowOf(index).getLastLoadedUrl());
		// 动作条上的应用图标（只有 showHome 时才有）
		assertNotNull(Views.find(home.getWindow().getDecorView(), Toolbar.class).getLogo());
	}

	@Test
	public void bottomButtonsAndTabsSwitchPages() {
		HomeActivity home = HomePages.start();
		WebView index = page(home, 0);
		shadowOf(index).getWebViewClient().shouldOverrideUrlLoading(index, "http://tzm.shop-one.example/list.php");
		home.findViewById(R.id.btnHome).performClick();
		assertEquals(WebIndexFragment.homeUrl, index.getUrl());

		home.findViewById(R.id.btnQiang).performClick();
		assertEquals(1, home.mPager.getCurrentItem());
		assertEquals("抢购", lit(home));
		assertEquals(1, shadowOf(page(home, 1)).getReloadInvocations());
		home.findViewById(R.id.btnCart).performClick();
		assertEquals(1, shadowOf(page(home, 3)).getReloadInvocations());
		assertEquals(WebCartFragment.homeUrl, page(home, 3).getUrl());
		home.findViewById(R.id.btnMe).performClick();
		assertEquals("我的", lit(home));
		assertEquals(1, shadowOf(page(home, 4)).getReloadInvocations());

		ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tab_indicator)).getChildAt(0);
		tabs.getChildAt(2).performClick();
		assertEquals(2, home.mPager.getCurrentItem());
		assertEquals("客服", lit(home));
	}

	@Test
	public void actionBarMenu() {
		HomeActivity home = HomePages.start();
		home.onOptionsItemSelected(menuItem(home, R.id.refresh_susugou));
		assertTrue(shadowOf(page(home, 0)).wasClearCacheCalled());
		assertEquals(1, shadowOf(page(home, 0)).getReloadInvocations());

		home.onOptionsItemSelected(menuItem(home, R.id.contact_susugou));
		assertEquals("客服", lit(home));
		home.onOptionsItemSelected(menuItem(home, R.id.home_susugou));
		assertEquals("首页", lit(home));
		home.onOptionsItemSelected(menuItem(home, R.id.login_susugou));
		assertEquals("我的", lit(home));

		home.onOptionsItemSelected(menuItem(home, R.id.home_susugou));
		JSession.getInstance().setCookie("PHPSESSID=abc");
		home.onOptionsItemSelected(menuItem(home, R.id.logout_susugou));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, home.mPager.getCurrentItem());
		assertEquals("", JSession.getInstance().getCookie());
		assertEquals("http://tzm.memoapp.example/i/", page(home, 4).getUrl());

		home.onOptionsItemSelected(menuItem(home, R.id.feedback));
		assertEquals(ConversationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backGoesBackThenAsksThenLeaves() {
		HomeActivity home = HomePages.start();
		WebView index = page(home, 0);
		shadowOf(index).pushEntryToHistory(WebIndexFragment.homeUrl);
		shadowOf(index).getWebViewClient().shouldOverrideUrlLoading(index, "http://tzm.shop-one.example/list.php");
		shadowOf(index).pushEntryToHistory("http://tzm.shop-one.example/list.php");

		back(home);
		assertEquals(WebIndexFragment.homeUrl, index.getUrl());
		assertNull(ShadowToast.getLatestToast());
		back(home);
		assertEquals("再按一次返回键即可退出童装购", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		back(home);
		assertTrue(home.isFinishing());
	}

	@Test
	public void fileInputOnTheMePageGetsTheChosenFile() {
		HomeActivity home = HomePages.start();
		home.findViewById(R.id.btnMe).performClick();
		WebView me = page(home, 4);
		final Uri[][] got = new Uri[1][];
		shadowOf(me).getWebChromeClient().onShowFileChooser(me, v -> got[0] = v, null);

		IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		Uri file = Uri.parse("content://media/external/images/media/7");
		shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
		assertArrayEquals(new Uri[] { file }, got[0]);

		// 取消时相册不回 Intent，网页也要得到回答（null），否则再也打不开选择框
		final boolean[] answered = { false };
		shadowOf(me).getWebChromeClient().onShowFileChooser(me, v -> answered[0] = v == null, null);
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(answered[0]);
	}

	private static void back(HomeActivity home) {
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** 底部亮着的按钮的字 */
	private static String lit(Activity home) {
		String s = "";
		for (int id : new int[] { R.id.btnHome, R.id.btnQiang, R.id.btnCall, R.id.btnCart, R.id.btnMe })
			if (home.findViewById(id).isSelected())
				s += ((Button) home.findViewById(id)).getText();
		return s;
	}
}
