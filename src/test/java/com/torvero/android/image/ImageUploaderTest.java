/*
 * Runs ImageUploader against the test API server and reads the Message it posts to an Inbox. A
 * chat picture upload reports what 1108 with the message id, user id, creation time and a URL
 * JSON. A head upload reports 118 without a login; after LoginRunnable succeeds it reports 205,
 * with arg1 set to the value passed as its last argument.
 */
package com.torvero.android.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Message;

import com.torvero.android.ApiServerRule;
import com.torvero.android.Inbox;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType.CLASS_NAME;
import com.torvero.android.threads.LoginRunnable;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUploaderTest {

	@Rule
	public ApiServerRule server = new ApiServerRule();

	private final Inbox inbox = new Inbox();
	private final JSession session = JSession.getInstance();

	/**
	 * Always writes p.jpg in the same directory, replacing any earlier content.
	 */
	private File picture(byte[] bytes) throws Exception {
		File f = new File(session.getDir(2), "p.jpg");
		Files.write(f.toPath(), bytes);
		return f;
	}

	@Test
	public void chatPictureUploadGivesItsUrl() throws Exception {
		byte[] bytes = { (byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9 };
		// A kf user name containing &, spaces and # is set before uploading, and the upload still
		// has to succeed with it.
		session.setUserName_kf("Li & Wang #2");
		new ImageUploader(9, session.getCookie(), inbox, 1, picture(bytes).getPath(), CLASS_NAME.LISTMSG).execute();
		Message m = inbox.await(1);
		assertEquals(1108, m.what);
		Bundle b = m.getData();
		assertEquals(9, b.getInt("msgId"));
		// The expected user id is the guest id with its first two characters dropped, read as an
		// int.
		assertEquals(Integer.parseInt(session.getGuestId().substring(2)), b.getInt("userId"));
		assertTrue(Integer.valueOf(b.getString("CreateTime")) > 0);
		String url = new JSONObject(b.getString("URL")).getString("mUrl");
		assertTrue(url, url.startsWith("http://kf.photoservice.example/public/msgimages/"));
	}

	@Test
	public void headUploadNeedsALogin() throws Exception {
		String file = picture(new byte[] { 1, 2 }).getPath();
		new ImageUploader(session.getCookie(), inbox, file, CLASS_NAME.HOMEACTIVITY, 3).execute();
		assertEquals(118, inbox.await(1).what);

		assertEquals(1, inbox.run(new LoginRunnable("test", "123456", null, inbox)).what);
		new ImageUploader(session.getCookie(), inbox, file, CLASS_NAME.HOMEACTIVITY, 3).execute();
		Message m = inbox.await(3);
		assertEquals(205, m.what);
		assertEquals(3, m.arg1);
		assertTrue(m.getData().getString("Head").startsWith("http://www.photoservice.example/public/head/"));
	}
}
