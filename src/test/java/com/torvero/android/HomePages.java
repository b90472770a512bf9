package com.torvero.android;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.Robolectric;

/** 测试用：起首页，取某一页的 WebView、动作条菜单（AppCompat 放在 Toolbar 里）的一项。 */
public class HomePages {
	public static HomeActivity start() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** 第 i 页的 WebView；那一页还没建时为 null */
	public static WebView page(HomeActivity home, int i) {
		View v = ((FragmentPagerAdapter) home.mPager.getAdapter()).getItem(i).getView();
		return v == null ? null : Views.find(v, WebView.class);
	}

	public static MenuItem menuItem(Activity a, int id) {
		return Views.find(a.getWindow().getDecorView(), Toolbar.class).getMenu().findItem(id);
	}
}
