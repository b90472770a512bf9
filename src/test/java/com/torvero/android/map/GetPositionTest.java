/*
 * Robolectric tests for the screen that picks a location from the chat "+" panel, each starting it
 * through open(). open() opens it from the chat screen. fix() feeds the device a GPS fix and lets
 * one scan run. back() checks the return trip to the chat and hands over the result bundle. The
 * tests read the outcome from the JSession singleton, the map's projection and overlays, and the
 * intent sent back.
 */
package com.torvero.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.torvero.android.ApiServerRule;
import com.torvero.android.R;
import com.torvero.android.chat.ListMSG;
import com.torvero.android.data.JSession;
import com.torvero.android.data.MsgItem;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GetPositionTest {
	@Rule
	public ApiServerRule server = new ApiServerRule();

	/**
	 * One session object shared with both screens: the tests read the last shown point and the
	 * chat's message list from it.
	 */
	private final JSession session = JSession.getInstance();
	private ActivityController<ListMSG> chat;
	private ActivityController<GetPosition> position;
	private GetPosition screen;
	private MapView map;

	/** 聊天页 "+" 面板的第三格（位置）打开 GetPosition；Geocoder 给出带逗号和空格的地址 */
	private void open() {
		// LocationClient catches SecurityException for each provider and skips it, so without
		// these grants no fix would ever reach the screen.
		shadowOf(session).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		chat = Robolectric.buildActivity(ListMSG.class).setup();
		GridView more = (GridView) chat.get().findViewById(R.id.addMorePanel);
		// Index 2 is the third cell of the panel; a fresh cell view is built and its image button
		// clicked as a user would.
		more.getAdapter().getView(2, null, more).findViewById(R.id.imgbutton).performClick();
		// Runs whatever the click posted to the main looper before the started activity is read.
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(chat.get()).getNextStartedActivity();
		// Built from the captured intent, so GetPosition receives exactly the extras the chat
		// sent.
		position = Robolectric.buildActivity(GetPosition.class, started).setup();
		screen = position.get();
		map = (MapView) screen.findViewById(R.id.bmapsView);
		// The Geocoder is the one held by the screen's mLocClient, reached by reflection;
		// LocationClient asks it for an address only when the option's addrType is "all".
		Geocoder geocoder = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "mLocClient"), "geocoder");
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, "No. 5, Long Road");
		shadowOf(geocoder).setFromLocation(Arrays.asList(a));
	}

	/** 设备给出一个新位置，过一个扫描周期（5 秒） */
	private void fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		// The fix becomes the GPS provider's last known location; the current time makes it the
		// newest one, since LocationClient keeps the fix with the largest getTime across
		// providers.
		shadowOf((LocationManager) session.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Advancing the clock runs LocationClient's scan, which reposts itself every scan span and
		// hands the fix to the screen's listener.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
	}

	private GeoPoint centre() {
		return map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2);
	}

	/** 地图宽度所跨的经度（微度） */
	static int span(MapView map) {
		// Longitude in E6 between the right and left edge of the top pixel row; zooming in one
		// level halves it.
		return map.getProjection().fromPixels(map.getWidth(), 0).getLongitudeE6()
				- map.getProjection().fromPixels(0, 0).getLongitudeE6();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private Bundle back() {
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(ListMSG.class.getName(), sent.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		// Delivers the sent intent to the chat through onNewIntent, so the chat handles the
		// returned bundle before the test reads the session.
		chat.newIntent(sent);
		Bundle info = sent.getBundleExtra("info");
		assertTrue(info.getBoolean("fromGetPosition"));
		return info;
	}

	@Test
	public void aFixIsShownRememberedAndSentToTheChat() throws Exception {
		// Seeds the last point so the map opens centred on 30° latitude (30000000 E6).
		session.setLastlatlng(new GeoPoint(30000000, 120000000));
		open();
		assertEquals(30000000, centre().getLatitudeE6(), 10);
		// The point shown and stored is shifted from the raw fix: 31.2 becomes 31206000 E6 (+6000)
		// and 121.5 becomes 121506500 E6 (+6500).
		fix(31.2, 121.5);

		assertEquals("No. 5, Long Road", text(R.id.positionText));
		GeoPoint shown = session.getLastlatlng();
		assertEquals(31206000, shown.getLatitudeE6(), 1);
		assertEquals(121506500, shown.getLongitudeE6(), 1);
		assertEquals(shown.getLatitudeE6(), centre().getLatitudeE6(), 10);
		assertTrue(map.getOverlays().get(0) instanceof ItemizedOverlay);

		screen.findViewById(R.id.positionSendDingwei).performClick();
		String position = back().getString("positionString");
		// The sent positionString keeps the raw fix (31.2, 121.5), not the shifted point shown on
		// the map.
		JSONObject baidu = new JSONObject(position).getJSONObject("baidu");
		assertEquals(31.2, baidu.getDouble("lat"), 1e-9);
		assertEquals(121.5, baidu.getDouble("lng"), 1e-9);
		assertEquals("No. 5, Long Road", baidu.getString("addr"));
		List<MsgItem> msgs = session.getlistMsgarr();
		// The chat appended the same string as its last message, with type 4, the type ThreadsTest
		// also sees for position messages.
		assertEquals(position, msgs.get(msgs.size() - 1).getContent());
		assertEquals(4, msgs.get(msgs.size() - 1).getType());
	}

	@Test
	public void aTapPicksThePointZoomStepsStartStopsAndBackSendsNothing() throws Exception {
		open();
		fix(31.2, 121.5);
		// 放大一级：地图宽度只跨一半的经度；缩小一级回来
		int span = span(map);
		screen.findViewById(R.id.position_ZoomA).performClick();
		// A tolerance of 2 E6 absorbs integer rounding in the projection.
		assertEquals(span / 2.0, span(map), 2);
		screen.findViewById(R.id.position_ZoomR).performClick();
		assertEquals(span, span(map), 2);

		// 停止定位：新位置不再收到；再点则开始，马上收到
		screen.findViewById(R.id.positionStart).performClick();
		assertEquals(screen.getString(R.string.startGetPosition), text(R.id.positionStart));
		fix(20.0, 100.0);
		// Stopped: the 20.0 fix is not taken, so the stored latitude is still 31206000.
		assertEquals(31206000, session.getLastlatlng().getLatitudeE6(), 1);
		screen.findViewById(R.id.positionStart).performClick();
		assertEquals(screen.getString(R.string.stopGetPosition), text(R.id.positionStart));
		// LocationClient.start posts a scan with no delay, so idling without moving the clock is
		// enough to deliver the waiting 20.0 fix.
		ShadowLooper.idleMainLooper();
		assertEquals(20006000, session.getLastlatlng().getLatitudeE6(), 1);
		// GPSpositionX holds the raw latitude 20.0 while the stored point is 20006000.
		assertEquals(20.0, screen.GPSpositionX, 1e-9); // 要发的是新位置

		// 点地图右边缘正中：选中该点，停止定位
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() - 1, map.getHeight() / 2, 0));
		// Read before ACTION_UP, so this is the point under the finger before the tap is handled.
		GeoPoint picked = map.getProjection().fromPixels(map.getWidth() - 1, map.getHeight() / 2);
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, map.getWidth() - 1, map.getHeight() / 2, 0));
		ShadowLooper.idleMainLooper();
		GeoPoint before = session.getLastlatlng();
		fix(10.0, 100.0);
		// assertSame holds only if no new point was stored, i.e. the tap stopped locating and the
		// 10.0 fix was ignored.
		assertSame(before, session.getLastlatlng());
		// GPSpositionY is the tapped longitude with the +6500 E6 shift taken off; for example a
		// tap at 121600000 gives 121.5935.
		assertEquals((picked.getLongitudeE6() - 6500) / 1E6, screen.GPSpositionY, 1e-9);
		// 点选后按钮显示“开始定位”，一按就重新定位
		assertEquals(screen.getString(R.string.startGetPosition), text(R.id.positionStart));
		screen.findViewById(R.id.positionStart).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(10006000, session.getLastlatlng().getLatitudeE6(), 1);

		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Leaving with the back key still returns fromGetPosition, but without a positionString.
		assertNull(back().getString("positionString"));
	}

	@Test
	public void aScreenTheSystemDestroysLocatesNoMore() {
		open();
		position.destroy();
		fix(31.2, 121.5);
		// A null last point shows that no fix reached the session after destroy.
		assertNull(session.getLastlatlng());
	}
}
