/*
 * Checks that a login attempt answers 119 when ApiServer is not running.
 */
package com.torvero.android.threads;

import static org.junit.Assert.assertEquals;

import com.torvero.android.Inbox;
import com.torvero.stubserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 替身服务器没有起来时。
 */
@RunWith(RobolectricTestRunner.class)
public class ServerDownTest {

	@Test
	public void loginWithTheServerDownGives119() throws Exception {
		// Stopped before the login runnable runs, so its request finds no server.
		ApiServer.stop();
		Inbox inbox = new Inbox();
		assertEquals(119, inbox.run(new LoginRunnable("test", "123456", null, inbox)).what);
	}
}
