package com.torvero.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSessionTest {

	@Test
	public void guestIdAndPushTokenSurviveARestart() {
		JSession session = JSession.getInstance();
		String guest = session.getGuestId();
		assertTrue(guest, guest.matches("[a-z]{2}\\d+"));
		assertNull(session.getDeviceId_2());
		session.setDeviceId("token-123");

		session.onCreate(); // 再次启动，从存储读回
		assertEquals(guest, session.getGuestId());
		assertEquals("token-123", session.getDeviceId_2());
	}

	@Test
	public void pushWorkPutsXgOnline() {
		JSession.getInstance().startPushWork();
		assertTrue(JSession.getInstance().xgPushOnline);
	}

	@Test
	public void cookieAndUserIdAreNeverNull() {
		JSession session = JSession.getInstance();
		assertEquals("", session.getuserId());
		session.setCookie("a=1");
		session.setCookie(null);
		assertEquals("", session.getCookie());
	}

	@Test
	public void dirsAreFiveExistingFoldersEndingInSlash() {
		Set<String> dirs = new HashSet<String>();
		for (int i = 1; i <= 5; i++) {
			String dir = JSession.getInstance().getDir(i);
			assertTrue(dir, dir.endsWith("/") && new File(dir).isDirectory());
			dirs.add(dir);
		}
		assertEquals(5, dirs.size());
	}
}
