/*
 * Runs each network runnable through Inbox, which returns the Message the runnable sent, against
 * ApiServer. Together the tests cover sending text, paging the message list both ways, sending a
 * position, status and online calls, and login. The state they share is the JSession singleton,
 * whose device id, cookie and guest id the runnables read and update.
 */
package com.torvero.android.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.torvero.android.ApiServerRule;
import com.torvero.android.Inbox;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType;
import com.torvero.android.data.MsgItem;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadsTest {

	@Rule
	public ApiServerRule server = new ApiServerRule();

	private final Inbox inbox = new Inbox();
	private final JSession session = JSession.getInstance();

	private MsgItem sendText(String text) {
		// A successful text send answers 1101 and returns the stored item as element 0 of
		// "msgData".
		Message m = inbox.run(new SendMSGRunnable(7, 0, text, inbox));
		assertEquals(1101, m.what);
		return (MsgItem) m.getData().getParcelableArrayList("msgData").get(0);
	}

	@SuppressWarnings("unchecked")
	private List<MsgItem> list(int chatId, ModeType.PULL_POSITION pos, int what, int arg2) {
		// what 1 carries a list; other codes carry no list, and the caller gets null.
		Message m = inbox.run(new UpdateMSGRunnable(session.getCookie(), chatId, 0, 1, inbox, pos));
		assertEquals(what, m.what);
		assertEquals(arg2, m.arg2);
		// For what 1, element 0 of "msgData" is itself the whole list of items.
		return what == 1 ? (List<MsgItem>) m.getData().getParcelableArrayList("msgData").get(0) : null;
	}

	@Test
	public void textNeedsThePushTokenAndKeepsTheServersCookie() {
		// With no device id set, a send answers 118.
		assertEquals(118, inbox.run(new SendMSGRunnable(7, 0, "hi", inbox)).what);

		session.setDeviceId("token-1");
		session.setCookie("shop=1");
		MsgItem sent = sendText("你好 \"1\"");
		assertEquals("你好 \"1\"", sent.getContent());
		assertEquals(7, sent.getMsgId());
		assertTrue(sent.getDate() > 0);
		// The server's PHPSESSID is appended to the cookie already set, not put in its place.
		assertTrue(session.getCookie(), session.getCookie().matches("shop=1; PHPSESSID=\\w+"));
	}

	@Test
	public void messageListGoesBothWaysAndSaysNoMoreOrLoginTimeout() {
		// Without a device id the list request also answers 118; arg2 is 80 for BOTTOM requests
		// and 48 for TOP ones.
		list(0, ModeType.PULL_POSITION.BOTTOM, 118, 80);

		session.setDeviceId("token-1");
		for (String t : new String[] { "a", "b", "c" }) {
			sendText(t);
		}
		// BOTTOM from id 0 returns all three sent messages in send order.
		List<MsgItem> newer = list(0, ModeType.PULL_POSITION.BOTTOM, 1, 80);
		assertEquals(3, newer.size());
		assertEquals("a", newer.get(0).getContent());
		assertEquals(session.getGuestId(), newer.get(0).getUserId());
		// Text messages have type 1 and carry the session's guest id as their user.
		assertEquals(1, newer.get(0).getType());
		assertTrue(newer.get(0).getDate() > 0);

		int newest = newer.get(2).getMsgId();
		// TOP from the newest id returns the two messages before it.
		List<MsgItem> older = list(newest, ModeType.PULL_POSITION.TOP, 1, 48);
		assertEquals(2, older.size());
		// TOP from the oldest id and BOTTOM from the newest both answer 110, as nothing lies
		// beyond them.
		list(older.get(0).getMsgId(), ModeType.PULL_POSITION.TOP, 110, 48);
		list(newest, ModeType.PULL_POSITION.BOTTOM, 110, 80);
	}

	@Test
	public void positionIsListedAsABaiduPoint() throws Exception {
		String pos = "{\"baidu\":{\"lat\":30.25,\"lng\":120.5,\"addr\":\"西湖\"}}";
		Message m = inbox.run(new SendPositionRunnable(session.getCookie(), 0, pos, "", inbox));
		// A position send answers 1109 and echoes the content, with sendtime as a positive number
		// string.
		assertEquals(1109, m.what);
		assertEquals(pos, m.getData().getString("msgContent"));
		assertTrue(Integer.valueOf(m.getData().getString("sendtime")) > 0);

		MsgItem listed = list(0, ModeType.PULL_POSITION.BOTTOM, 1, 80).get(0);
		// Position messages come back with type 4, and their JSON content is unchanged.
		assertEquals(4, listed.getType());
		JSONObject baidu = new JSONObject(listed.getContent()).getJSONObject("baidu");
		assertEquals(30.25, baidu.getDouble("lat"), 0);
		assertEquals(120.5, baidu.getDouble("lng"), 0);
	}

	@Test
	public void statusAndOnlineAnswerForTheSession() {
		session.setDeviceId("token-1");
		// A text send is made first, so the session already holds a device id and a cookie from
		// the server.
		sendText("hi");
		assertEquals(1110, inbox.run(new SendStatusRunnable(session.getCookie(), "1||忙", "", 0, inbox)).what);
		// Status answers 1110 and the online call answers 17.
		assertEquals(17, inbox.run(new SetOnlineRunnable(session.getCookie(), "", session.getGuestId(), "MIUI,v20", inbox)).what);
	}

	@Test
	public void loginGivesTheUserOrAWrongPasswordAnswer() {
		Message m = inbox.run(new LoginRunnable("test", "123456", null, inbox));
		assertEquals(1, m.what);
		assertEquals(15, m.getData().getInt("user_id"));
		assertTrue(session.getCookie().contains("PHPSESSID="));
		// A wrong password answers 4 rather than 1.
		assertEquals(4, inbox.run(new LoginRunnable("test", "wrong", null, inbox)).what);
	}
}
