package com.torvero.android.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import com.torvero.android.Inbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 替身服务器没有起来时（它一旦在本 JVM 里起来就不会停，那时跳过）。
 */
@RunWith(RobolectricTestRunner.class)
public class ServerDownTest {

	@Test
	public void loginWithTheServerDownGives119() {
		assumeTrue(System.getProperties().get("com.torvero.stubserver.ApiServer.reset") == null);
		Inbox inbox = new Inbox();
		assertEquals(119, inbox.run(new LoginRunnable("test", "123456", null, inbox)).what);
	}
}
