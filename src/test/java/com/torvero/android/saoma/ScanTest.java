/*
 * Walks the scan flow: the home screen's scan menu item starts saomiao_erweima. The scanner view's
 * shadow delivers a decoded link as if a QR code had been read. The scanner's outgoing intent is
 * handed back to the home activity, whose first page must then load that link.
 */
package com.torvero.android.saoma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torvero.android.ApiServerRule;
import com.torvero.android.HomeActivity;
import com.torvero.android.HomePages;
import com.torvero.android.R;
import com.torvero.android.Views;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowZBarScannerView.class)
public class ScanTest {
	@Rule
	public ApiServerRule server = new ApiServerRule();

	@Test
	public void aScannedUrlOpensInTheIndexPage() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// Calls the menu handler directly with the scan item, as a tap on it would.
		home.get().onOptionsItemSelected(HomePages.menuItem(home.get(), R.id.sao_ma));
		Intent open = shadowOf(home.get()).getNextStartedActivity();
		saomiao_erweima scanner = Robolectric.buildActivity(saomiao_erweima.class, open).setup().get();

		// Looks up the scanner view by type anywhere in the window's view tree.
		ZBarScannerView view = Views.find(scanner.getWindow().getDecorView(), ZBarScannerView.class);
		((ShadowZBarScannerView) Shadow.extract(view)).decode("http://tzm.shop-one.example/detail.php?id=12");
		assertTrue(scanner.isFinishing());
		// The intent the scanner started is delivered to the home activity through onNewIntent.
		home.newIntent(shadowOf(scanner).getNextStartedActivity());
		// Page 0 of the home pages must now hold the scanned link.
		assertEquals("http://tzm.shop-one.example/detail.php?id=12", HomePages.page(home.get(), 0).getUrl());
	}
}
