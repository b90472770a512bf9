package com.torvero.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvero.android.ApiServerRule;
import com.torvero.android.Inbox;
import com.torvero.android.database.DatabaseHelper;
import com.torvero.android.jpush.Push;
import com.torvero.android.threads.SendMSGRunnable;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 发送、重发后：行的handler收到成功码，msgs表里这条消息只有一行
 */
@RunWith(RobolectricTestRunner.class)
public class MsgItemTest {

	@Rule
	public ApiServerRule server = new ApiServerRule();

	private final JSession session = JSession.getInstance();
	private final DatabaseHelper db = new DatabaseHelper(session, "zalradex");
	private final Inbox row = new Inbox();
	private final int now = (int) (System.currentTimeMillis() / 1000);

	@After
	public void close() {
		db.close();
	}

	/** 像聊天页一样：先存一行待发的，再发送 */
	private void send(MsgItem item) {
		db.insertMsgInfo(item);
		item.setViewHandler(row);
		item.sendMsg();
	}

	/** msgs 表里这种类型的行：每行 "msgid|send_status|content" */
	private static List<String> rows(int type) {
		return Push.rows("select msgid, send_status, content from msgs where type = " + type);
	}

	@Test
	public void textFailsWithoutPushTokenThenTheStoredRowIsResent() {
		send(new MsgItem("me", 101, now, session.getGuestId(), "hello", 0, 1, 0));
		assertEquals(119, row.await(1).what);
		assertEquals(Arrays.asList("101|119|hello"), rows(1));

		// 重新打开聊天页时从数据库读出失败的消息，点重发
		session.setDeviceId("token-1");
		List<MsgItem> stored = db.selectMsgInfo("msgs", "msgid", new String[] { "101" }, "1");
		MsgItem failed = stored.get(0);
		assertEquals(119, failed.getsStatus());
		failed.setViewHandler(row);
		failed.resendMsg();
		assertEquals(1101, row.await(2).what);
		assertEquals(Arrays.asList("101|2|hello"), rows(1));
	}

	@Test
	public void pictureIsRenamedUploadedAndStoredOnce() throws Exception {
		String dir = session.getDir(2);
		Files.write(new File(dir + "current.jpg").toPath(), new byte[] { 1, 2, 3 });
		Files.write(new File(dir + "current_thumb.jpg").toPath(), new byte[] { 1 });
		MsgItem item = new MsgItem("me", 102, session.getGuestId(), dir + "current_thumb.jpg", dir + "current.jpg", 0, 2, 0);
		item.setDate(now - 100);
		send(item);
		assertEquals(1108, row.await(1).what);
		assertTrue(new File(dir + "102.jpg").exists());
		List<String> rows = rows(2);
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("102|2|"));
		assertEquals(item.getmUrl(), new JSONObject(rows.get(0).split("\\|", 3)[2]).getString("mUrl"));
	}

	@Test
	public void positionIsSentAndStoredOnce() {
		String pos = "{\"baidu\":{\"lat\":30.25,\"lng\":120.5,\"addr\":\"西湖\"}}";
		send(new MsgItem("me", 103, now - 100, session.getGuestId(), pos, 0, 4, 0));
		assertEquals(1109, row.await(1).what);
		// 服务器不回消息id，位置成功后以0存
		assertEquals(Arrays.asList("0|2|" + pos), rows(4));
	}

	@Test
	public void statusIsSentAndStoredOnceUnderTheServersTime() {
		session.setDeviceId("token-1");
		Inbox inbox = new Inbox();
		inbox.run(new SendMSGRunnable(7, 0, "hi", inbox)); // 状态发到本会话的房间
		send(new MsgItem("me", 104, now - 100, session.getGuestId(), "1||忙", 0, 5, 0));
		assertEquals(1110, row.await(1).what);
		List<String> rows = Push.rows("select send_status, content, create_time > " + (now - 100) + " from msgs where type = 5");
		assertEquals(Arrays.asList("2|1||忙|1"), rows); // 已发，服务器的时间
	}
}
