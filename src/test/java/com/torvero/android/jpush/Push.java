/*
 * Test helpers that deliver a push to the app and read back its effects. send broadcasts to the
 * app's own package and drains the main looper, so the receivers have run by the time it returns.
 * payload and chat build the JSON a push carries, and toast, notifications and rows read the
 * results. start and onTop set which activity the receiver sees on top. sounds must be called
 * before any push whose players it should collect.
 */
package com.torvero.android.jpush;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.torvero.android.HomeActivity;
import com.torvero.android.R;
import com.torvero.android.data.JSession;
import com.torvero.android.data.SettingKeyValue;
import com.torvero.android.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * 测试用：推送照替身 SDK 的样子到达启动了的 app——带 SDK 的 action 和 extras 的广播，主线程跑完。
 */
public final class Push {

	/** 从启动器起 HomeActivity，它在任务顶上 */
	static HomeActivity start() {
		SettingKeyValue.NoticeSet = null; // 像新起的进程一样，提醒设置从本测试的存储读
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		onTop(HomeActivity.class);
		return home;
	}

	/** 之后用 MediaPlayer 放的声音（提示音 raw/notice_msg 可放） */
	static List<ShadowMediaPlayer> sounds() {
		// Registers the notice tone's resource URI so the shadow player accepts it, then returns a
		// list that grows as players are created later.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.notice_msg),
				new ShadowMediaPlayer.MediaInfo());
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		return players;
	}

	static JSession app() {
		return JSession.getInstance();
	}

	/** 广播给本包，跑完主线程 */
	static void send(Intent push) {
		// setPackage keeps delivery to this app's own receivers.
		app().sendBroadcast(push.setPackage(app().getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 正在运行的任务顶上是 top（接收器用 getRunningTasks 看聊天界面在不在前） */
	static void onTop(Class<? extends Activity> top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app(), top);
		// Only one task is listed, with top as its top activity.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** 推送的 JSON：msg_type 加 data（data 是装着 JSON 的字符串，和服务器发的一样） */
	static String payload(int msgType, String data) throws JSONException {
		return new JSONObject().put("msg_type", msgType).put("data", data).toString();
	}

	/** 1201 聊天消息的 data：客服 22 发的，extra 是按类型多出的字段 */
	static String chat(int type, int id, String extra) throws JSONException {
		// For example, chat(1, 501, {Content: 你好}) yields data with Type 1, GetId 501, SendUserId
		// 22 and SendTime 1700000501. These puts overwrite any keys of the same name in extra.
		JSONObject data = new JSONObject(extra).put("Type", type).put("GetId", id).put("SendUserId", "22").put("SendTime", 1700000000 + id);
		return payload(1201, data.toString());
	}

	static String toast() {
		// Reads the toastText view of the custom toast layout; this throws if no toast has been
		// shown.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString();
	}

	static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** 库里一张表的几列，每行用 | 连起来 */
	public static List<String> rows(String sql) {
		DatabaseHelper db = new DatabaseHelper(app(), "zalradex");
		Cursor c = db.getReadableDatabase().rawQuery(sql, null);
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder();
			// Columns are joined with | and no leading separator, so 601, 1, 你好 becomes 601|1|你好.
			// A null column appears as the text null.
			for (int i = 0; i < c.getColumnCount(); i++)
				row.append(i == 0 ? "" : "|").append(c.getString(i));
			rows.add(row.toString());
		}
		c.close();
		db.close();
		return rows;
	}
}
