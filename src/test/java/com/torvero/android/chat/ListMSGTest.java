/*
 * Exercises the chat screen against the test server. It covers showing stored messages and
 * fetching newer and older ones with pulls, sending text with an emoticon, resending a failed
 * message, copying and deleting, sending pictures and a position from the more panel, and the back
 * key. open follows the real UI path from HomeActivity to a ListMSG started by tapping a shop. It
 * keeps the ActivityController in a static field so tests can deliver new intents to that chat.
 * row and layout bind list rows without draining the main looper, so a message's sending state can
 * be seen before the server reply is handled.
 */
package com.torvero.android.chat;

import static com.torvero.android.Inbox.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvero.android.ApiServerRule;
import com.torvero.android.HomeActivity;
import com.torvero.android.Inbox;
import com.torvero.android.MediaProvider;
import com.torvero.android.R;
import com.torvero.android.data.DateFormat;
import com.torvero.android.data.JDialog;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType;
import com.torvero.android.data.MsgItem;
import com.torvero.android.database.DatabaseHelper;
import com.torvero.android.image.GetPhoto;
import com.torvero.android.jpush.Push;
import com.torvero.android.map.GetPosition;
import com.torvero.android.pulltorefresh.PullToRefreshListView;
import com.torvero.android.threads.SendMSGRunnable;
import com.torvero.android.threads.UpdateMSGRunnable;
import com.torvero.stubserver.ApiServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.zalradex.picker.AlbumPicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListMSGTest {

	@Rule
	public ApiServerRule server = new ApiServerRule();

	/**
	 * Assigned only in open and overwritten by the next call, so newIntent goes to the most
	 * recently opened chat.
	 */
	static ActivityController<ListMSG> controller;

	/** 像用户一样：从首页进联系页，点一个门店，把启动的聊天页建起来 */
	static ListMSG open() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Idling the main looper lets the work posted by the click fill the shop list before a row
		// is read from it.
		home.findViewById(R.id.btnCall).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView shops = ((PullToRefreshListView) home.findViewById(R.id.listview)).getRefreshableView();
		shops.performItemClick(shops.getChildAt(1), 1, 1);
		// The intent the shop tap started builds the chat screen; setup takes it through create,
		// start and resume until visible.
		controller = Robolectric.buildActivity(ListMSG.class, shadowOf(home).getNextStartedActivity()).setup();
		return controller.get();
	}

	/** 聊天列表里各行的内容 */
	static List<String> texts(ListMSG chat) {
		// Reads content from the adapter's items rather than on-screen views, so rows scrolled out
		// of sight still count.
		ListAdapter a = ((ListView) chat.findViewById(android.R.id.list)).getAdapter();
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++)
			l.add(((MsgItem) a.getItem(i)).getContent());
		return l;
	}

	/** 一边跑主线程一边等（最多 15 秒） */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Null when no toast has been shown; otherwise the text of the toast's custom toastText
		// view.
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.toastText)).getText().toString();
	}

	/** 滚到那一端，手指在列表上拖 dy（正为下拉）后松开 */
	static void pull(ListMSG chat, float dy) {
		ListView lv = (ListView) chat.findViewById(android.R.id.list);
		// Scrolls to the first item for a downward pull and to the last for an upward one, then
		// idles so the scroll settles before touching.
		lv.setSelection(dy > 0 ? 0 : lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View v = chat.findViewById(R.id.listmsg_list);
		long t = SystemClock.uptimeMillis();
		// Down at y 400, two moves to half the distance and then the full distance, then up, each
		// 1 ms apart. For dy 500 the finger goes 400, 650, 900, 900.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_MOVE, 100, 400 + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2, MotionEvent.ACTION_MOVE, 100, 400 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 3, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
	}

	/** 客服在0号房间说 m1…mn */
	public static void kefuSays(int n) {
		JSession session = JSession.getInstance();
		// The user id is kf22 only while these sends run and is cleared to empty afterwards.
		// Messages are numbered from 1, so n = 4 sends m1 to m4 in order.
		session.setDeviceId("token-1");
		session.setuserId("kf22");
		Inbox inbox = new Inbox();
		for (int i = 1; i <= n; i++)
			inbox.run(new SendMSGRunnable(1, 0, "m" + i, inbox));
		session.setuserId("");
	}

	@Test
	@SuppressWarnings("unchecked")
	public void opensWithStoredMessagesThenFetchesNewerAndOlder() throws Exception {
		kefuSays(4);
		Inbox inbox = new Inbox();
		// The first element of msgData is the fetched message list. After kefuSays(4) it holds m1
		// to m4 in that order, which is why subList(2, 3) below is m3.
		List<MsgItem> all = new ArrayList<MsgItem>((List<MsgItem>) inbox.run(new UpdateMSGRunnable(JSession.getInstance().getCookie(), 0, 0, 0, inbox,
				ModeType.PULL_POSITION.BOTTOM)).getData().getParcelableArrayList("msgData").get(0));
		// 先前推送来的 m3 已存在本机
		DatabaseHelper db = new DatabaseHelper(JSession.getInstance(), "zalradex");
		// Stores m3 alone, as if it had been pushed earlier.
		db.prepareMsgInfo(all.subList(2, 3));
		db.close();

		ListMSG chat = open();
		// 存着的 m3，再取比它新的
		until(() -> texts(chat).size() == 2);
		assertEquals(Arrays.asList("m3", "m4"), texts(chat));
		// A downward pull adds the older m1 and m2 above them. A second pull finds nothing older
		// and shows the no-older toast, and an upward pull shows the no-newer one.
		pull(chat, 500);
		until(() -> texts(chat).size() == 4);
		assertEquals(Arrays.asList("m1", "m2", "m3", "m4"), texts(chat));
		String older = chat.getString(R.string.msg_nomsgolder), newer = chat.getString(R.string.msg_nomsgnewer);
		pull(chat, 500);
		until(() -> older.equals(toast()));
		pull(chat, -500);
		until(() -> newer.equals(toast()));
	}

	@Test
	public void firstOpenWithNothingStoredShowsTheNewestPage() throws Exception {
		kefuSays(25);
		ListMSG chat = open();
		// With 25 messages and nothing stored, the first page is the newest 20: m6 at the top to
		// m25 at the bottom. One pull brings the remaining five, so m1 becomes the top row.
		until(() -> texts(chat).size() == 20);
		assertEquals(Arrays.asList("m6", "m25"), Arrays.asList(texts(chat).get(0), texts(chat).get(19)));
		pull(chat, 500);
		until(() -> texts(chat).size() == 25);
		assertEquals("m1", texts(chat).get(0));
	}

	/** 第 i 行在屏上的视图（不在屏上时先滚过去） */
	static View row(ListMSG chat, int i) {
		ListView lv = (ListView) chat.findViewById(android.R.id.list);
		// A row outside the visible range has no view, so the list is scrolled to it and laid out
		// again before its child is taken.
		if (i < lv.getFirstVisiblePosition() || i > lv.getLastVisiblePosition()) {
			lv.setSelection(i); // 先滚到它
			layout(chat);
		}
		// Child indexes count from the first visible position; for example, row 7 with first
		// visible 5 is child 2.
		return lv.getChildAt(i - lv.getFirstVisiblePosition());
	}

	/** 不跑主线程的消息，只把列表重新排一次（行在这时绑定、开始发送） */
	static void layout(ListMSG chat) {
		ListView lv = (ListView) chat.findViewById(android.R.id.list);
		// Exact specs at the current width and height keep the list's size, so only its children
		// are rebuilt and bound.
		lv.measure(MeasureSpec.makeMeasureSpec(lv.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(lv.getHeight(), MeasureSpec.EXACTLY));
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
	}

	static MsgItem item(ListMSG chat, int i) {
		return (MsgItem) ((ListView) chat.findViewById(android.R.id.list)).getAdapter().getItem(i);
	}

	static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void sendsATextWithAFaceAtTheCursor() throws Exception {
		ListMSG chat = open();
		chat.findViewById(R.id.btnAddFace).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(chat.findViewById(R.id.addEmotePanel).isShown());
		ViewPager faces = (ViewPager) chat.findViewById(R.id.EmoteViewPager);
		// The emoticon pager has two pages.
		assertEquals(2, faces.getAdapter().getCount());
		EditText edit = (EditText) chat.findViewById(R.id.editMsg);
		edit.setText("ab");
		// The cursor sits between a and b, so the emoticon goes there.
		edit.setSelection(1);
		((GridView) faces.getChildAt(0)).performItemClick(null, 1, 1);
		// Position 1 on page 0 maps to entry 1 of default_emotion_texts. The box holds that text,
		// drawn through exactly one ImageSpan.
		String face = chat.getResources().getStringArray(R.array.default_emotion_texts)[1];
		assertEquals("a" + face + "b", edit.getText().toString());
		assertEquals(1, edit.getText().getSpans(0, edit.length(), ImageSpan.class).length);

		chat.findViewById(R.id.btnSend).performClick();
		// Both sends fall in the same second. The stored check at the end expects one row for
		// each, so same-second messages must not overwrite each other.
		edit.setText("c"); // 同一秒里再发一条
		chat.findViewById(R.id.btnSend).performClick();
		// Laying out without idling binds row 0 while its send is still in progress.
		layout(chat); // 回答还在主线程的队列里
		assertTrue(shown(row(chat, 0), R.id.progress_sending));
		MsgItem sent = item(chat, 0);
		// Status 2 is the sent state these tests wait for. Both messages must reach it before the
		// spinner is checked again.
		until(() -> sent.getsStatus() == 2 && item(chat, 1).getsStatus() == 2);
		assertFalse(shown(row(chat, 0), R.id.progress_sending));
		// Once sent, the time label shows the message's own date through getStandardDate.
		assertEquals(DateFormat.getStandardDate(sent.getDate()), ((TextView) row(chat, 0).findViewById(R.id.time)).getText().toString());
		assertEquals(Arrays.asList(1, 1), Arrays.asList(stored("a" + face + "b"), stored("c")));
	}

	/** 最近弹出的对话框上的一个按钮 */
	static void press(ModeType.DIALOG_BUTTON_TYPE button) {
		((JDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
	}

	/** 本机存着几行这条文字 */
	static int stored(String content) {
		DatabaseHelper db = new DatabaseHelper(JSession.getInstance(), "zalradex");
		// Counts rows in the msgs table whose content column equals the text exactly.
		int n = db.getCount("msgs", "content", content, "=");
		db.close();
		return n;
	}

	/** 下一个启动的界面的类名 */
	static String started(Activity screen) {
		// Each call consumes one started intent, so successive calls see successive starts.
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void failedTextIsResentThenCopiedAndDeleted() throws Exception {
		JSession session = JSession.getInstance();
		session.setuserId("15"); // 已登录
		ListMSG chat = open();
		// The device id is cleared after the chat is open, so the following send fails and ends in
		// status 119.
		session.setDeviceId(null); // 推送没注册上
		((EditText) chat.findViewById(R.id.editMsg)).setText("hi");
		chat.findViewById(R.id.btnSend).performClick();
		layout(chat);
		until(() -> item(chat, 0).getsStatus() == 119);
		assertTrue(shown(row(chat, 0), R.id.status_notice));

		// The token is restored before the notice is tapped, so the resend goes through.
		session.setDeviceId("token-1");
		row(chat, 0).findViewById(R.id.status_notice).performClick();
		press(ModeType.DIALOG_BUTTON_TYPE.RE_SEND);
		((EditText) chat.findViewById(R.id.editMsg)).setText("yo"); // 重发时再发一条
		chat.findViewById(R.id.btnSend).performClick();
		layout(chat);
		until(() -> item(chat, 0).getsStatus() == 2 && item(chat, 1).getsStatus() == 2);
		assertFalse(shown(row(chat, 0), R.id.status_notice));
		// The resent hi and the new yo are each stored exactly once.
		assertEquals(Arrays.asList(1, 1), Arrays.asList(stored("hi"), stored("yo")));

		row(chat, 0).findViewById(R.id.title).performLongClick();
		// BTNONE in the long-press dialog copies the text; BTNTWO leads to a delete confirmation.
		press(ModeType.DIALOG_BUTTON_TYPE.BTNONE);
		assertEquals("hi", chat.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
		ApiServer.stop(); // 删不掉时说一声，行还在
		row(chat, 0).findViewById(R.id.title).performLongClick();
		press(ModeType.DIALOG_BUTTON_TYPE.BTNTWO);
		press(ModeType.DIALOG_BUTTON_TYPE.DEL_CONFIRM);
		until(() -> chat.getString(R.string.netconnect_error).equals(toast()));
		assertEquals(Arrays.asList("hi", "yo"), texts(chat));
		// The server is restarted on port 80, so the same delete now succeeds, removing hi from
		// the list and from the local table.
		ApiServer.start(80);
		row(chat, 0).findViewById(R.id.title).performLongClick();
		press(ModeType.DIALOG_BUTTON_TYPE.BTNTWO);
		press(ModeType.DIALOG_BUTTON_TYPE.DEL_CONFIRM);
		until(() -> texts(chat).size() == 1);
		assertEquals(0, stored("hi"));
	}

	/** 打开 "+" 面板，点第 i 格 */
	static void tapMore(ListMSG chat, int i) {
		chat.findViewById(R.id.btnAddMore).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) chat.findViewById(R.id.addMorePanel);
		// The button is inside each grid cell. Idling before the tap lets the panel lay out its
		// cells, and idling after lets the click's work run.
		grid.getChildAt(i).findViewById(R.id.imgbutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void morePanelSendsAPictureAndAPosition() throws Exception {
		MediaProvider.install();
		ListMSG chat = open();
		String dir = JSession.getInstance().getDir(2);
		tapMore(chat, 0);
		assertEquals(View.GONE, ((GridView) chat.findViewById(R.id.addMorePanel)).getChildAt(3).getVisibility()); // 状态格藏着
		IntentForResult album = shadowOf(chat).getNextStartedActivityForResult();
		// The album picker is started with request code 99 and the camera with 100.
		assertEquals(99, album.requestCode);
		assertEquals(AlbumPicker.class.getName(), album.intent.getComponent().getClassName());
		// Returning a picked file goes on to GetPhoto rather than sending straight away.
		shadowOf(chat).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("source", "/sdcard/a.jpg"));
		assertEquals(GetPhoto.class.getName(), started(chat));
		tapMore(chat, 1);
		IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(100, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		tapMore(chat, 2);
		assertEquals(GetPosition.class.getName(), started(chat));

		// GetPhoto 写好的大图和缩略图，带回聊天页；同一秒里两张图和一个位置
		Bundle photo = new Bundle();
		photo.putBoolean("fromGetPhoto", true);
		photo.putString("filePath", dir + "current.jpg");
		photo.putString("thumbPath", dir + "current_thumb.jpg");
		for (int i = 0; i < 2; i++) {
			// The file is rewritten before each delivery, so each picture has its own file to
			// upload; the distinct-content check later expects two separate pictures.
			Files.write(new File(dir + "current.jpg").toPath(), new byte[] { 1, 2, 3 });
			// Delivers GetPhoto's result the way ListMSG receives it when brought back to the
			// front.
			controller.newIntent(new Intent(chat, ListMSG.class).putExtra("info", photo));
			layout(chat); // 回到聊天页，这张开始发送
		}
		Bundle position = new Bundle();
		position.putBoolean("fromGetPosition", true);
		position.putString("positionString", ChatRowsTest.POS);
		controller.newIntent(new Intent(chat, ListMSG.class).putExtra("info", position));
		// Rows 0 and 1 are the pictures and row 2 is the position; all three must reach status 2.
		until(() -> item(chat, 0).getsStatus() == 2 && item(chat, 1).getsStatus() == 2 && item(chat, 2).getsStatus() == 2);
		assertTrue(item(chat, 0).getmUrl().startsWith("http://kf.photoservice.example/public/msgimages/"));
		assertEquals(4, item(chat, 2).getType());
		// Snapshot of the stored rows, compared again after the chat is reopened.
		List<String> rows = Push.rows("select type, content from msgs order by id");
		assertEquals(Arrays.asList("2", "2", "4"), Push.rows("select type from msgs order by id"));
		assertEquals(3, Push.rows("select distinct content from msgs").size()); // 两张图各是一张
		// 再进聊天：什么也不再发
		ListMSG again = open();
		// Laying out binds every row again. Statuses stay 2 and the table is unchanged, so binding
		// already sent rows starts no new send.
		layout(again);
		for (int i = 0; i < 3; i++)
			assertEquals(2, item(again, i).getsStatus());
		assertEquals(rows, Push.rows("select type, content from msgs order by id"));
	}

	@Test
	public void sessionListFollowsTheChatAndBackGoesHome() throws Exception {
		// A peer text at time 1000, far in the past, so it comes before the message sent below.
		ChatRowsTest.store(9, "kf22", 1, 1000);
		ListMSG chat = open();
		((EditText) chat.findViewById(R.id.editMsg)).setText("hi");
		chat.findViewById(R.id.btnSend).performClick();
		// The sent message is already in the list right after the click, before any reply is
		// handled.
		assertEquals(Arrays.asList("你好", "hi"), texts(chat));
		// The session's message list holds an equal item at the same index.
		assertEquals(item(chat, 1), JSession.getInstance().getlistMsgarr().get(1));

		chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back starts HomeActivity and finishes the chat.
		assertEquals(HomeActivity.class.getName(), started(chat));
		assertTrue(chat.isFinishing());
	}
}
