/*
 * Drives a search from the home screen's action bar to the results screen and checks the address
 * the results page loads. It then checks a second query delivered as a new intent and a tap on a
 * result link. The Config annotation installs ShadowSearchables, which gives the SearchView real
 * SearchableInfo so that submitting a query starts the results activity. One WebView serves both
 * queries, and the session cookie is set before the link is handed to the page's WebViewClient.
 */
package com.torvero.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.SearchView;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.torvero.android.data.JSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchGoodsTest.ShadowSearchables.class)
public class SearchGoodsTest {
	@Rule
	public ApiServerRule server = new ApiServerRule();

	/** Robolectric 的 SearchManager 总给 null；这里像系统一样读活动的 android.app.searchable 元数据 */
	@Implements(SearchManager.class)
	public static class ShadowSearchables {
		@Implementation
		protected SearchableInfo getSearchableInfo(ComponentName name) throws Exception {
			Context app = RuntimeEnvironment.getApplication();
			// GET_META_DATA is needed here; without it the returned ActivityInfo carries no
			// metadata bundle and loadXmlMetaData has nothing to read.
			ActivityInfo info = app.getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA);
			XmlPullParser xml = info.loadXmlMetaData(app.getPackageManager(), "android.app.searchable");
			// A null parser means the activity declares no searchable resource, so null is
			// returned. getActivityMetaData is not public API, so it is reached by reflection with
			// each argument's type given explicitly.
			return xml == null ? null : ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
					from(Context.class, app), from(XmlPullParser.class, xml), from(ComponentName.class, name));
		}
	}

	@Test
	public void aQueryFromTheActionBarOpensTheResults() {
		HomeActivity home = HomePages.start();
		SearchView search = Views.find(home.getWindow().getDecorView(), SearchView.class);
		search.setIconified(false);
		// Passing true submits at once, so the SearchView fires its search intent without a key
		// press.
		search.setQuery("童装 裙", true);

		Intent query = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchGoods.class.getName(), query.getComponent().getClassName());
		ActivityController<SearchGoods> results = Robolectric.buildActivity(SearchGoods.class, query).setup();
		WebView web = Views.find(results.get().findViewById(R.id.web_container), WebView.class);
		// The query is percent-encoded as UTF-8, and the space becomes %20 rather than a plus
		// sign.
		assertEquals("http://shop.example/search.php?keyword=%E7%AB%A5%E8%A3%85%20%E8%A3%99", web.getUrl());

		// newIntent reuses the same activity and WebView, so the later assertion reads the
		// reloaded page's address on the same web object.
		results.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "帽子"));
		assertEquals("http://shop.example/search.php?keyword=%E5%B8%BD%E5%AD%90", web.getUrl());

		// 点结果里的商品：请求发出前会话 cookie 已在这个地址上
		JSession.getInstance().setCookie("PHPSESSID=abc");
		// Calling the client directly stands for a link tap. The cookie check right after shows
		// the session cookie was already in CookieManager for that address when the call returned.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/detail.php?id=3");
		assertEquals("PHPSESSID=abc", CookieManager.getInstance().getCookie("http://shop.example/detail.php?id=3"));
		assertEquals("http://shop.example/detail.php?id=3", web.getUrl());
	}
}
