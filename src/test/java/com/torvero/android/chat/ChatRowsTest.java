/*
 * Checks that each chat message type gets its own row on either side of the conversation, with the
 * right content, and then taps voice, photo, position and goods rows. store writes messages
 * straight into the local database with content taken from CONTENT by type, and ListMSGTest.open
 * then brings up the chat screen. The second test uploads a real Speex recording so the voice rows
 * have a playable address. It holds playback on a latch through an AudioTrack listener, which lets
 * it watch one voice stop another.
 */
package com.torvero.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.torvero.android.Inbox.until;
import static com.torvero.android.chat.ListMSGTest.row;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.android.ApiServerRule;
import com.torvero.android.Inbox;
import com.torvero.android.R;
import com.torvero.android.audio.OggUploader;
import com.torvero.android.audio.SpeexPlayTest;
import com.torvero.android.data.DateFormat;
import com.torvero.android.data.JSession;
import com.torvero.android.data.MsgItem;
import com.torvero.android.database.DatabaseHelper;
import com.torvero.android.image.LookPhotoInAlbumDialog;
import com.torvero.android.map.LookPosition;
import com.torvero.android.webview.gotoItem;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class ChatRowsTest {

	@Rule
	public ApiServerRule server = new ApiServerRule();

	static final String PIC = "http://kf.photoservice.example/public/msgimages/1.jpg";
	static final String POS = "{\"baidu\":{\"lat\":30.25,\"lng\":120.5,\"addr\":\"西湖\"}}";
	// 每种类型的内容，下标为类型
	static final String[] CONTENT = { null, "你好", "{\"rUrl\":\"" + PIC + "\",\"mUrl\":\"" + PIC + "\"}", "", POS,
			"{\"brief\":\"b\",\"price\":12.5,\"img\":\"g.jpg\",\"name\":\"大米\",\"sendtime\":\"明天\",\"gid\":9,\"t\":\"own\"}", "1||忙" };

	/** 存一条已收/已发的消息，像推送和取列表时那样 */
	static void store(int msgId, String userId, int type, int time) {
		DatabaseHelper db = new DatabaseHelper(JSession.getInstance(), "zalradex");
		// Voice messages get 4, which rows show as 4". Pictures use their message id as photo id,
		// so the picture tapped in the second test has photo id 2.
		db.insertMsgInfo(msgId, userId, null, 1, CONTENT[type], type == 3 ? 4 : 0, type == 2 ? msgId : 0, time, type, 1, 0, 2);
		db.close();
	}

	/** 图片加载器正给这个视图取的地址（去掉尺寸后缀） */
	static String loading(View v) {
		// Strips a trailing size suffix such as _100x100 from the loader's key, leaving the bare
		// address to compare.
		return ImageLoader.getInstance().getLoadingUriForView((ImageView) v).replaceAll("_\\d+x\\d+$", "");
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void eachTypeHasItsRowOnEitherSide() {
		JSession session = JSession.getInstance();
		session.setSelfHead("http://www.photoservice.example/public/head/me.jpg");
		// Times are 100 seconds in the past. Peer messages use t + type and own ones t + 10 +
		// type, so the six peer rows (0–5) come before the own rows (6–10).
		int t = (int) (System.currentTimeMillis() / 1000) - 100;
		for (int type = 1; type <= 6; type++) {
			store(type, "kf22", type, t + type);
			// Goods (type 5) is stored only on the peer side, giving 6 peer rows and 5 own rows,
			// 11 in all.
			if (type != 5)
				store(10 + type, session.getGuestId(), type, t + 10 + type);
		}
		ListMSG chat = ListMSGTest.open();
		// 对方：文字、图片、语音、位置、商品、状态；自己：文字、图片、语音、位置、状态
		for (int i = 0; i < 11; i++)
			assertEquals(i > 5, row(chat, i).findViewById(R.id.progress_sending) != null);
		// Row 6 is the first own message and shows the session's self head image; peer row 0 shows
		// the built-in shop logo instead.
		assertEquals(session.getSelfHead(), loading(row(chat, 6).findViewById(R.id.imgHead)));
		assertEquals(R.drawable.shoplogo, shadowOf(((ImageView) row(chat, 0).findViewById(R.id.imgHead)).getDrawable()).getCreatedFromResId());
		// 行号、视图、该显示的字
		Object[][] shows = { { 0, R.id.title, "你好" }, { 6, R.id.title, "你好" }, { 2, R.id.vocTime, "4\"" }, { 8, R.id.vocTime, "4\"" },
				{ 3, R.id.addrText, "西湖" }, { 9, R.id.addrText, "西湖" }, { 4, R.id.title, "大米" }, { 4, R.id.goods_price, "12.5元" },
				{ 5, R.id.statusDescription, "忙" }, { 10, R.id.statusDescription, "忙" } };
		// Voice length, address, goods name and price come from the column value or the JSON. The
		// status text is the part after || in "1||忙", checked on peer row 5 and own row 10.
		for (Object[] s : shows)
			assertEquals(s[2], text(row(chat, (Integer) s[0]), (Integer) s[1]));
		assertEquals(PIC, loading(row(chat, 1).findViewById(R.id.imgContent)));
		assertEquals(PIC, loading(row(chat, 7).findViewById(R.id.imgContent)));
		// Only row 0's time label is checked, formatted from its stored time t + 1.
		assertEquals(DateFormat.getStandardDate(t + 1), text(row(chat, 0), R.id.time));
	}

	// 放语音时每写一帧都等着 gate 打开
	private volatile CountDownLatch gate;
	/**
	 * Runs on the playback thread for each write. Blocking on gate keeps a voice playing until the
	 * test counts the latch down. gate is volatile because the test swaps in a new latch while
	 * that thread reads it.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener hold = (track, data, format) -> {
		try {
			gate.await();
		} catch (InterruptedException e) {
		}
	};

	@After
	public void unhold() {
		ShadowAudioTrack.removeAudioDataListener(hold);
	}

	static boolean animating(View row) {
		// A playing row's animation view has an AnimationDrawable background; a stopped row has
		// some other background.
		return row.findViewById(R.id.play_anim).getBackground() instanceof AnimationDrawable;
	}

	@Test
	public void tapsOpenThePhotoThePositionTheGoodsAndPlayOneVoiceAtATime() throws Exception {
		JSession session = JSession.getInstance();
		// 客服的一段语音在服务器上
		Inbox inbox = new Inbox();
		new OggUploader("", 0, "", inbox, SpeexPlayTest.record(), 1).execute();
		// Replaces the empty voice content with the uploaded address, so both voice rows stored
		// below point at a file the server holds.
		CONTENT[3] = ((MsgItem) inbox.await(1).getData().getParcelableArrayList("msgVoc").get(0)).getContent();
		int t = (int) (System.currentTimeMillis() / 1000) - 100;
		// Voices at t+1 and t+2 become rows 0 and 1. Picture, position and goods at t+3, t+5 and
		// t+6 become rows 2, 3 and 4.
		store(7, "kf22", 3, t + 1);
		store(8, "kf22", 3, t + 2);
		for (int type = 2; type <= 5; type++)
			if (type != 3)
				store(type, "kf22", type, t + 1 + type);
		ListMSG chat = ListMSGTest.open();

		gate = new CountDownLatch(1);
		ShadowAudioTrack.addAudioDataListener(hold);
		View first = row(chat, 0), second = row(chat, 1);
		first.findViewById(R.id.imgVoc).performClick();
		until(() -> animating(first));
		// gate is still closed, so the first voice is blocked mid-write when the second voice is
		// tapped.
		second.findViewById(R.id.imgVoc).performClick(); // 另一条：停下第一条，不放
		until(() -> !session.isplayVoice && !animating(first));
		assertFalse(animating(second));
		// Opening the old latch releases the stopped voice's blocked write. A fresh latch then
		// holds the second voice while its animation is checked.
		gate.countDown();
		gate = new CountDownLatch(1);
		second.findViewById(R.id.imgVoc).performClick();
		until(() -> animating(second));
		gate.countDown();
		until(() -> !animating(second)); // 放完自己停

		row(chat, 2).findViewById(R.id.imgContent).performClick();
		Intent photo = shadowOf(chat).getNextStartedActivity();
		assertEquals(LookPhotoInAlbumDialog.class.getName(), photo.getComponent().getClassName());
		assertEquals(7, photo.getBundleExtra("info").getInt("from"));
		assertEquals(2, session.getAlbumTemp().get(0).getPhotoId());
		row(chat, 3).findViewById(R.id.addrContent).performClick();
		Intent map = shadowOf(chat).getNextStartedActivity();
		assertEquals(LookPosition.class.getName(), map.getComponent().getClassName());
		// Latitude and longitude from the baidu object in POS, joined by three dashes.
		assertEquals("30.25---120.5", map.getStringExtra("PositionXY"));
		row(chat, 4).findViewById(R.id.bg).performClick();
		Intent goods = shadowOf(chat).getNextStartedActivity();
		assertEquals(gotoItem.class.getName(), goods.getComponent().getClassName());
		// The address is built from gid 9 in the goods JSON.
		assertEquals("http://m.shop.example/detail.php?id=9", goods.getStringExtra("url"));
	}
}
