/*
 * Checks that JSession keeps its generated guest id and the stored push token across a second
 * onCreate, which reloads both from storage.
 */
package com.torvero.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSessionTest {

	@Test
	public void guestIdAndPushTokenSurviveARestart() {
		JSession session = JSession.getInstance();
		String guest = session.getGuestId();
		// A guest id is two lowercase letters followed by digits. No push token exists until
		// setDeviceId is called.
		assertTrue(guest, guest.matches("[a-z]{2}\\d+"));
		assertNull(session.getDeviceId_2());
		session.setDeviceId("token-123");

		session.onCreate(); // 再次启动，从存储读回
		assertEquals(guest, session.getGuestId());
		assertEquals("token-123", session.getDeviceId_2());
	}
}
