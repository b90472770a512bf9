/*
 * Checks that Del removes a message on the server and in the local msgs table only while JSession
 * holds a cookie. The test sends a message, pulls it back from the server and stores it locally.
 * It then runs Del with an empty cookie and again with the real one. Each outcome is read from the
 * Inbox handler, and the local row count shows whether the stored copy survived.
 */
package com.torvero.android.data;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import com.torvero.android.ApiServerRule;
import com.torvero.android.Inbox;
import com.torvero.android.database.DatabaseHelper;
import com.torvero.android.threads.SendMSGRunnable;
import com.torvero.android.threads.UpdateMSGRunnable;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DelTest {

	@Rule
	public ApiServerRule server = new ApiServerRule();

	private final Inbox inbox = new Inbox();

	/**
	 * Opens a fresh helper and closes it after counting, so each call reads the msgs table as it
	 * is at that moment.
	 */
	private int rows(int msgId) {
		DatabaseHelper db = new DatabaseHelper(JSession.getInstance(), "zalradex");
		int c = db.getCount("msgs", "msgid", msgId, "=");
		db.close();
		return c;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void deletesOwnMessageOnServerAndLocallyButNotWithoutASession() {
		JSession session = JSession.getInstance();
		session.setDeviceId("token-1");
		inbox.run(new SendMSGRunnable(1, 0, "bye", inbox));
		Message m = inbox.run(new UpdateMSGRunnable(session.getCookie(), 0, 0, 1, inbox, ModeType.PULL_POSITION.BOTTOM));
		// The pulled messages arrive as the first entry of the msgData parcelable list, which is
		// why the unchecked cast is needed. prepareMsgInfo then stores them so Del has a local row
		// to remove.
		List<MsgItem> list = (List<MsgItem>) m.getData().getParcelableArrayList("msgData").get(0);
		DatabaseHelper db = new DatabaseHelper(session, "zalradex");
		db.prepareMsgInfo(list);
		db.close();
		int id = list.get(0).getMsgId();

		String cookie = session.getCookie();
		// With the cookie blanked, the first Del fails: the handler gets what 119 and arg1 1122,
		// and the row stays.
		session.setCookie("");
		new Del(1, id, inbox, 3).Do();
		Message fail = inbox.await(3);
		assertEquals(119, fail.what);
		assertEquals(1122, fail.arg1);
		assertEquals(1, rows(id));

		session.setCookie(cookie);
		new Del(1, id, inbox, 3).Do();
		Message ok = inbox.await(4);
		assertEquals(9999, ok.what);
		assertEquals(3, ok.arg2);
		assertEquals(0, rows(id));
		// After the delete, a new pull from the server answers with what 110.
		assertEquals(110, inbox.run(new UpdateMSGRunnable(cookie, 0, 0, 1, inbox, ModeType.PULL_POSITION.BOTTOM)).what);
	}
}
