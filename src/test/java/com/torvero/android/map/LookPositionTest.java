/*
 * Opens LookPosition with the intent a position row in the chat sends, carrying "PositionXY" as
 * latitude and longitude joined by "---" plus the address. The test checks that the map is centred
 * on the shifted point with one marker, that zoom works, and that back returns to the chat.
 */
package com.torvero.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.torvero.android.R;
import com.torvero.android.chat.ListMSG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LookPositionTest {

	@Test
	public void showsThePointOfAPositionRowZoomsAndGoesBack() {
		// 位置消息一行被点时 ChatMsgView 发出的 intent
		Intent row = new Intent(RuntimeEnvironment.getApplication(), LookPosition.class)
				.putExtra("PositionXY", "31.2---121.5").putExtra("Addr", "No. 5, Long Road");
		// The address extra is shown unchanged in positionText.
		ActivityController<LookPosition> look = Robolectric.buildActivity(LookPosition.class, row).setup();
		LookPosition screen = look.get();
		MapView map = (MapView) screen.findViewById(R.id.bmapsView);

		assertEquals("No. 5, Long Road", ((TextView) screen.findViewById(R.id.positionText)).getText().toString());
		GeoPoint centre = map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2);
		// Centred with the same shift GetPosition applies: 31.2 becomes 31206000 E6 and 121.5
		// becomes 121506500 E6, within a 10 E6 tolerance.
		assertEquals(31206000, centre.getLatitudeE6(), 10);
		assertEquals(121506500, centre.getLongitudeE6(), 10);
		// Exactly one overlay, the marker for the point.
		assertEquals(1, map.getOverlays().size());
		assertTrue(map.getOverlays().get(0) instanceof ItemizedOverlay);

		int span = GetPositionTest.span(map);
		screen.findViewById(R.id.position_ZoomA).performClick();
		// Zooming in one level halves the longitude span, the same rule as in GetPositionTest.
		assertEquals(span / 2.0, GetPositionTest.span(map), 2);

		screen.findViewById(R.id.btnBack).performClick();
		Intent back = shadowOf(screen).getNextStartedActivity();
		assertEquals(ListMSG.class.getName(), back.getComponent().getClassName());
		// Back returns to ListMSG with fromLookPosition set in the "info" bundle, and the screen
		// finishes.
		assertTrue(back.getBundleExtra("info").getBoolean("fromLookPosition"));
		assertTrue(screen.isFinishing());
		look.destroy();
		// Destroying the activity must release the map, which leaves its overlay list empty.
		assertTrue("地图已释放", map.getOverlays().isEmpty());
	}
}
