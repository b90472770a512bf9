/*
 * Sends broadcasts shaped like the MiPush SDK's into the started app through Push and checks what
 * the app does. Registration must hand the server the same id that getDeviceId_2 returns. A 1501
 * message shows the no-service toast. A 1201 text is stored, notified with the notice tone and
 * vibration, and its notice opens ListMSG.
 */
package com.torvero.android.jpush;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.torvero.android.ApiServerRule;
import com.torvero.android.Inbox;
import com.torvero.android.R;
import com.torvero.android.chat.ListMSG;
import com.torvero.android.data.JSession;
import com.torvero.stubserver.ApiServer;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MiPushTest {
	@Rule
	public ApiServerRule server = new ApiServerRule();

	/**
	 * Package-visible so that XgPushTest can mix MiPush messages with its own.
	 */
	static void push(String content) {
		Push.send(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).putExtra(PushMessageReceiver.EXTRA_CONTENT, content));
	}

	@Test
	public void registrationAtStartTellsTheServerTheDeviceIsOnline() {
		Push.start();
		String regId = null;
		// The id is the first argument of the register command the app broadcast; if no such
		// command was sent, it stays null.
		for (Intent sent : shadowOf(Push.app()).getBroadcastIntents())
			if (MiPushClient.COMMAND_REGISTER.equals(sent.getStringExtra(PushMessageReceiver.EXTRA_COMMAND)))
				regId = sent.getStringArrayListExtra(PushMessageReceiver.EXTRA_COMMAND_ARGUMENTS).get(0);
		assertEquals(regId, JSession.getInstance().getDeviceId_2());
		String id = regId;
		// The server learns of the device some time after start, hence the wait.
		Inbox.until(() -> ApiServer.isOnline(id));
	}

	@Test
	public void noServiceOnlineIsSaid() throws JSONException {
		Push.start();
		push(Push.payload(1501, ""));
		assertEquals(Push.app().getString(R.string.no_kefu_online), Push.toast());
	}

	@Test
	public void aTextIsStoredAndNotifiedAndItsNoticeOpensTheChat() throws JSONException {
		Push.start();
		List<ShadowMediaPlayer> sounds = Push.sounds();
		push(Push.chat(1, 601, "{\"Content\":\"你好\"}"));
		assertEquals(Push.app().getString(R.string.recive_AMSG), Push.toast());
		assertEquals(Arrays.asList("601|1|你好"), Push.rows("select msgid, type, content from msgs"));
		Notification n = Push.notifications().get(0);
		assertEquals(R.layout.customer_notitfication_layout_one, n.contentView.getLayoutId());
		assertEquals(R.raw.notice_msg, sounds.get(0).getSourceResId());
		Vibrator vibrator = (Vibrator) Push.app().getSystemService(Context.VIBRATOR_SERVICE);
		// A two-entry pattern is expected here, where the XG text test expects four entries.
		assertArrayEquals(new long[] { 500, 1000 }, shadowOf(vibrator).getPattern());
		assertEquals(ListMSG.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
