package com.torvero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		assertTrue(home.findViewById(R.id.btnHome).isSelected());
		WebView index = Views.find(pager.getChildAt(0), WebView.class);
		assertEquals("http://tzm.shop-one.example/", shadowOf(index).getLastLoadedUrl());
	}
}
