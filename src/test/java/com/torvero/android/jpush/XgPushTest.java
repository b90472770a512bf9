/*
 * Sends broadcasts shaped like the XG SDK's into the app through Push, sometimes interleaved with
 * MiPush ones, and checks the results. It covers the token from registration becoming the device
 * id and the 1101 connect message. It checks chat message types 1 to 5 being stored, location
 * excepted, under one replaceable notification. It also covers the sound and shake settings, goods
 * content arriving with escaped quotes, behaviour while ListMSG is on top, and opening the chat
 * from a notification.
 */
package com.torvero.android.jpush;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.torvero.android.ApiServerRule;
import com.torvero.android.HomeActivity;
import com.torvero.android.Inbox;
import com.torvero.android.R;
import com.torvero.android.chat.ListMSG;
import com.torvero.android.chat.ListMSGTest;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType;
import com.torvero.android.data.MsgItem;
import com.torvero.android.data.SettingKeyValue;
import com.torvero.android.threads.SendMSGRunnable;
import com.torvero.android.threads.SendPositionRunnable;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class XgPushTest {
	@Rule
	public ApiServerRule server = new ApiServerRule();

	/** 商品消息的 Content（客服推来的商品） */
	private static final String GOODS = "{\"brief\":\"b\",\"price\":9.5,\"img\":\"g.jpg\",\"name\":\"茶\",\"sendtime\":\"明天\",\"gid\":8,\"t\":\"own\"}";

	/**
	 * XG delivers the push JSON as the custom content extra of a push-message broadcast.
	 */
	private static void push(String customContent) {
		Push.send(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, customContent));
	}

	@Test
	public void theTokenGivenAtStartLetsATextBeSent() {
		// Only create runs, which is enough for the token broadcast to be sent.
		Robolectric.buildActivity(HomeActivity.class).create();
		String token = null;
		for (Intent sent : shadowOf(Push.app()).getBroadcastIntents())
			if (XGPushBaseReceiver.ACTION_FEEDBACK.equals(sent.getAction()))
				token = sent.getStringExtra(XGPushBaseReceiver.EXTRA_TOKEN);
		// XG 先注册：它的回报一到，令牌就是设备号。一条一条地跑：Inbox.until 会一直跑到小米的令牌把它盖掉
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// The loop is capped at 100 tasks so it ends even if the id never appears.
		for (int i = 0; i < 100 && JSession.getInstance().getDeviceId_2() == null; i++)
			main.runOneTask();
		assertEquals(token, JSession.getInstance().getDeviceId_2());
		assertTrue(JSession.getInstance().xgPushOnline);

		Inbox inbox = new Inbox();
		// With the token in place, sending a text gets what 1101 back.
		assertEquals(1101, inbox.run(new SendMSGRunnable(7, 0, "hi", inbox)).what);
	}

	@Test
	public void connectedKeepsTheRoomAndSaysSo() throws JSONException {
		Push.start();
		push(Push.payload(1101, "{\"roomuserid\":12}"));
		// The roomuserid inside the data string becomes the session's room user id.
		assertEquals(12, JSession.getInstance().getRoomUserId());
		assertEquals(Push.app().getString(R.string.connect_kf_ok), Push.toast());
	}

	@Test
	public void chatMessagesAreStoredAndNotifiedWithSoundAndShake() throws JSONException {
		Push.start();
		push(Push.chat(1, 501, "{\"Content\":\"你好\"}"));
		List<Notification> posted = Push.notifications();
		assertEquals(1, posted.size());
		Notification n = posted.get(0);
		assertEquals(R.layout.customer_notitfication_layout_one, n.contentView.getLayoutId());
		// Inflating the remote views shows the text actually placed in the notification.
		View shown = n.contentView.apply(Push.app(), null);
		assertEquals("你好", ((TextView) shown.findViewById(R.id.jnotitification_text)).getText().toString());
		assertEquals(Uri.parse("android.resource://" + Push.app().getPackageName() + "/" + R.raw.notice_msg), n.sound);
		Vibrator vibrator = (Vibrator) Push.app().getSystemService(Context.VIBRATOR_SERVICE);
		// The sound comes through the notification's own sound URI, and the vibrator gets a
		// four-entry pattern.
		assertArrayEquals(new long[] { 500, 1000, 500, 1000 }, shadowOf(vibrator).getPattern());

		// Type 2 carries URL as a JSON string plus a PhotoId. Besides the message row, it adds
		// photo 9 with its mUrl to the photos table.
		push(Push.chat(2, 502, "{\"URL\":\"{\\\"rUrl\\\":\\\"http://kf.photoservice.example/public/msgimages/9.jpg\\\",\\\"mUrl\\\":\\\"http://kf.photoservice.example/public/msgimages/9.jpg\\\"}\",\"PhotoId\":9}"));
		assertEquals(ListMSG.class.getName(), shadowOf(Push.notifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
		// Type 3 carries a URL and S 4, which shows up in the S column; the other rows keep 0
		// there.
		push(Push.chat(3, 503, "{\"URL\":\"http://shop.example/public/msgaudio/3.ogg\",\"S\":4}"));
		push(Push.chat(4, 504, "{\"Content\":\"{\\\"baidu\\\":{\\\"lat\\\":30.1,\\\"lng\\\":120.2,\\\"addr\\\":\\\"湖滨\\\"}}\"}"));
		push(Push.chat(5, 505, "{\"Content\":\"{\\\"brief\\\":\\\"b\\\",\\\"price\\\":9.5,\\\"img\\\":\\\"g.jpg\\\",\\\"name\\\":\\\"茶\\\",\\\"sendtime\\\":\\\"明天\\\",\\\"gid\\\":8,\\\"t\\\":\\\"own\\\"}\"}"));
		// 位置不存库；通知一个顶替一个（id 都是 1201）
		assertEquals(Arrays.asList("501|1|你好|0", "502|2|{\"rUrl\":\"http://kf.photoservice.example/public/msgimages/9.jpg\",\"mUrl\":\"http://kf.photoservice.example/public/msgimages/9.jpg\"}|0",
				"503|3|http://shop.example/public/msgaudio/3.ogg|4", "505|5|{\"brief\":\"b\",\"price\":9.5,\"img\":\"g.jpg\",\"name\":\"茶\",\"sendtime\":\"明天\",\"gid\":8,\"t\":\"own\"}|0"),
				Push.rows("select msgid, type, content, S from msgs order by msgid"));
		assertEquals(Arrays.asList("9|http://kf.photoservice.example/public/msgimages/9.jpg"), Push.rows("select photo_id, murl from photos"));
		assertEquals(1, Push.notifications().size());
	}

	@Test
	public void aPushWhileNoTaskRunsIsStoredAndNotified() throws JSONException {
		// There is no start and no task is set, so the app receives the pushes with nothing on
		// top. sounds() is called only to register the tone.
		Push.sounds();
		push(Push.chat(1, 501, "{\"Content\":\"你好\"}"));
		MiPushTest.push(Push.chat(1, 502, "{\"Content\":\"在吗\"}"));
		assertEquals(Arrays.asList("501", "502"), Push.rows("select msgid from msgs order by msgid"));
		// A text from each SDK is stored, yet the two share one notification.
		assertEquals(1, Push.notifications().size());
	}

	@Test
	public void goodsWhoseContentCameWithEscapedQuotesAreStored() throws JSONException {
		Push.start();
		// Each quote in GOODS gets a backslash, and JSONObject escapes the content once more. The
		// stored row must equal GOODS with all of that escaping removed.
		push(Push.chat(5, 505, new JSONObject().put("Content", GOODS.replace("\"", "\\\"")).toString()));
		assertEquals(Arrays.asList(GOODS), Push.rows("select content from msgs where msgid = 505"));
	}

	@Test
	public void bothPushesNotifyGoodsAsAMessageThatOpensTheChat() throws JSONException {
		Push.start();
		Push.sounds();
		// 505 goes through XG and 506 through MiPush. Each time, the notification shows the
		// generic new-message string instead of the goods JSON.
		for (int id = 505; id <= 506; id++) {
			String goods = Push.chat(5, id, new JSONObject().put("Content", GOODS).toString());
			if (id == 505)
				push(goods);
			else
				MiPushTest.push(goods);
			Notification n = Push.notifications().get(0);
			View shown = n.contentView.apply(Push.app(), null);
			assertEquals(Push.app().getString(R.string.recive_AMSG), ((TextView) shown.findViewById(R.id.jnotitification_text)).getText().toString());
			assertEquals(ListMSG.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		}
	}

	@Test
	public void noShakeWhenTheSettingsSayNo() throws JSONException {
		Push.start();
		// The notice settings are loaded first, then shake is switched off: the push must not
		// vibrate but still carries a sound.
		SettingKeyValue.getInstance().getNoticeSet(Push.app());
		SettingKeyValue.getInstance().saveSetting(Push.app(), ModeType.SET_TYPE.NOTICE_OPENSHAKE, Boolean.FALSE);
		push(Push.chat(1, 501, "{\"Content\":\"你好\"}"));
		assertFalse(shadowOf((Vibrator) Push.app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertNotNull(Push.notifications().get(0).sound);
	}

	@Test
	public void onTheChatScreenOnlyTheSoundPlaysAndThePushedMessagesShow() throws JSONException {
		// Prepares a first message so the chat screen loads one row, as the wait for size 1 below
		// shows.
		ListMSGTest.kefuSays(1);
		Push.start();
		Robolectric.buildActivity(ListMSG.class).setup();
		Push.onTop(ListMSG.class);
		List<MsgItem> chat = JSession.getInstance().getlistMsgarr();
		Inbox.until(() -> chat.size() == 1);
		List<ShadowMediaPlayer> sounds = Push.sounds();
		int id = chat.get(0).getMsgId(); // 服务器上的编号
		// 客服发了一个位置（id + 1），说了一句（id + 2）；位置先推送来（推送不存库），聊天页取到这两条
		JSession.getInstance().setuserId("kf22");
		Inbox inbox = new Inbox();
		inbox.run(new SendPositionRunnable(null, 0, "{\"baidu\":{\"lat\":30.1,\"lng\":120.2}}", null, inbox));
		inbox.run(new SendMSGRunnable(3, 0, "你好", inbox));
		JSession.getInstance().setuserId("");
		// The location push is not stored, but it makes the open chat fetch from the server, which
		// brings both new messages and a total of 3 rows.
		push(Push.chat(4, id + 1, "{\"Content\":\"{}\"}"));
		Inbox.until(() -> chat.size() == 3);
		int notified = Push.notifications().size();
		push(Push.chat(1, id + 2, "{\"Content\":\"你好\"}")); // 已取到的这句不再加一行
		assertEquals(notified, Push.notifications().size());
		// Across both pushes only one player was created, and it is playing the notice tone.
		assertEquals(1, sounds.size());
		assertEquals(R.raw.notice_msg, sounds.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
		// The types are 1, 4, 1: the first message, the location and the text, with no duplicate
		// from the second push.
		assertEquals(Arrays.asList(1, 4, 1), chat.stream().map(MsgItem::getType).collect(Collectors.toList()));
		assertEquals("你好", chat.get(2).getContent());
	}

	@Test
	public void onTheChatScreenBothPushesPlayTheToneOnceAndNotWhenSoundIsOff() throws JSONException {
		Push.start();
		Push.onTop(ListMSG.class);
		List<ShadowMediaPlayer> sounds = Push.sounds();
		// On the chat screen each push plays the tone whichever SDK sends it, giving two players
		// after two pushes.
		push(Push.chat(1, 501, "{\"Content\":\"你好\"}"));
		MiPushTest.push(Push.chat(1, 502, "{\"Content\":\"在吗\"}"));
		assertEquals(2, sounds.size());
		SettingKeyValue.getInstance().saveSetting(Push.app(), ModeType.SET_TYPE.NOTICE_OPENSOUND, Boolean.FALSE);
		push(Push.chat(1, 503, "{\"Content\":\"好的\"}"));
		MiPushTest.push(Push.chat(1, 504, "{\"Content\":\"再见\"}"));
		// With sound off, no further player is created, and on the chat screen nothing is posted
		// as a notification.
		assertEquals(2, sounds.size());
		assertEquals(0, Push.notifications().size());
	}

	@Test
	public void tappingATextNotificationOpensTheChatWithIt() throws Exception {
		Push.start();
		push(Push.chat(1, 501, "{\"Content\":\"你好\"}"));
		// Firing the notification's pending intent starts ListMSG; once built from that intent,
		// the chat's last item is the pushed text.
		Push.notifications().get(0).contentIntent.send();
		Intent started = shadowOf(Push.app()).getNextStartedActivity();
		assertEquals(ListMSG.class.getName(), started.getComponent().getClassName());
		Robolectric.buildActivity(ListMSG.class, started).setup();
		List<MsgItem> chat = JSession.getInstance().getlistMsgarr();
		assertEquals("你好", chat.get(chat.size() - 1).getContent());
	}
}
