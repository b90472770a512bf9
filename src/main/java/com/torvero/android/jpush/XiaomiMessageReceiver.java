/*
 * Receives push messages from the MiPush SDK and turns chat payloads into saved messages, status
 * bar notifications and in-app toasts. A pass-through payload goes from
 * onReceivePassThroughMessage to ReceiveMsg, which reads msg_type and data. A normal chat message
 * then continues through gotoListMSG to getMSGItem, which stores it in the local database and
 * calls ShowNotification. Sound and vibration for a notification follow the user's notice
 * settings, read by checkSound and checkVibrator. The fields mContext, jsession, roomId and
 * msgType are set in ReceiveMsg and read by the later steps, so those steps depend on ReceiveMsg
 * having run for the current message.
 */
package com.torvero.android.jpush;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.torvero.android.R;
import com.torvero.android.chat.ListMSG;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType;
import com.torvero.android.data.MsgItem;
import com.torvero.android.data.RunnableCode;
import com.torvero.android.data.SettingKeyValue;
import com.torvero.android.data.ToastNotice;
import com.torvero.android.database.DatabaseHelper;
import com.torvero.android.emotion.HtmlEmote;
import com.torvero.android.threads.SetOnlineRunnable;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiMessageReceiver extends PushMessageReceiver {
	public static final String TAG = "MIUI_PushReceiver";

	private String mTopic;
	private String mAlias;
	private String mAccount;
	private String mStartTime;
	private String mEndTime;
	private String mMessage;

	private String mCommand;

	private String mReason;
	private String mRegId;	// 设备的token
	
	private int blogId = 0;
	private int notifyid = 0;
	/**
	 * Room user id copied from the session at the start of each ReceiveMsg; it is stored with
	 * every MsgItem and database row that getMSGItem builds.
	 */
	private int roomId = 0;
	private long mResultCode = -1L;

	/**
	 * Handles one raw payload: a JSON object whose int msg_type picks the branch and whose string
	 * data carries that branch's own JSON. A null payload does nothing. A malformed payload or a
	 * missing key ends the method in the JSONException catch, after any toast already shown.
	 * msg_type values other than the three handled here are ignored.
	 */
	@SuppressWarnings("static-access")
	public void ReceiveMsg(Context context, String rMessage) {
		// These fields must be set before any branch runs, because getMSGItem, ShowNotification
		// and getActiveName read mContext, jsession and roomId instead of taking them as
		// arguments.
		mContext = context;
		jsession = jsession.getInstance();
		roomId = jsession.getRoomUserId();
		blogId = jsession.getblogId();
		String message = rMessage;
		if (message != null) {
			Log.i(TAG, "小米收到消息: " + message);
		}
	
		try {
			if (message != null) {
				JSONObject jmsg = new JSONObject(message);
				// msgType stays in the field after parsing, and ShowNotification later uses it as
				// the notification id. Messages with the same msg_type therefore replace one
				// another in the status bar.
				msgType = jmsg.getInt("msg_type");
				message = jmsg.getString("data");
				Log.i(TAG, "ReceiveMsg方法----msgType----" + msgType + "-----message-----" + message);
				switch (msgType) {
				// Shows a top toast of type MSG_NO_KEFU_ONLINE and stores nothing.
				case MSG_NO_SERV:
					// 服务器敬请期待!
					notice = new ToastNotice(context, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.MSG_NO_KEFU_ONLINE);
					notice.Show();
					break;
				case MSG_OK_LOGIN_CONNECT:
					// An empty data string skips the session update but still shows the connected
					// toast.
					if (message != null && message.length() > 0) {
						JSONObject j = new JSONObject(message);
						// Only the session is updated; the roomId field keeps the value read at the
						// top of ReceiveMsg.
						int roomUserId = j.getInt("roomuserid");
						jsession.setRoomUserId(roomUserId);
					}
					notice = new ToastNotice(context, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.MSG_OK_KF_CONNECT);
					notice.Show();
					break;
				case MSG_NOR:
					// The Type field of the chat payload only decides the toast here: types 1 and
					// 5 show the new message toast and other types show none. Every type then goes
					// to gotoListMSG, which also handles types 2 to 4.
					if (message != null && message.length() > 0) {
						int kfMessageType = new JSONObject(message).getInt("Type");
						Log.i(TAG, " 客服消息类型：" + kfMessageType);
						switch (kfMessageType) {
						case 1:
							notice = new ToastNotice(mContext, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWMSG);
							notice.Show();
							Log.i(TAG, "要显示ToastNotice的啊");
							break;
						case 5:
							notice = new ToastNotice(context, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWMSG);
							notice.Show();

							break;
						}

						gotoListMSG(message);
					}
					break;
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The pass-through message carries the payload in its content string, which is handed to
	 * ReceiveMsg unchanged.
	 */
	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		Log.i(TAG, "透传模式---" + message.toString());
		String msgContent = message.getContent();
		ReceiveMsg(context, msgContent);
	}

	/**
	 * Notification-bar messages are only logged by this callback and the next one; neither reaches
	 * ReceiveMsg.
	 */
	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		Log.i(TAG, "onNotificationMessageClicked is called. " + message.toString());
		
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		Log.i(TAG, "onNotificationMessageArrived-通知栏模式" + message.toString());

	}

	@SuppressWarnings("unused")
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Log.v(TAG, "onCommandResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
	}

	/**
	 * Parses one chat payload, stores it and raises its notification. Returns true when Type is 1
	 * to 5 and an item was built, and false for any other Type. SendUserId, Type, GetId and
	 * SendTime are read for every type, so a payload missing one of them throws JSONException to
	 * gotoListMSG.
	 */
	public boolean getMSGItem(String msgj)throws JSONException {
		JSONObject j = new JSONObject(msgj);
		MsgItem msgreceived=null;
		DatabaseHelper db = new DatabaseHelper(mContext, "zalradex");
		String userId = j.getString("SendUserId");
		int gender = db.selectGender("user", new String[] { userId });
		int type = j.getInt("Type");
		int msgId = j.getInt("GetId");
		int createTime = j.getInt("SendTime");
		// The stored gender is the opposite of the looked-up one: a looked-up 1 becomes 2, and any
		// other value, such as 2 or 0, becomes 1.
		if (gender == 1) {
			gender = 2;
		} else {
			gender = 1;
		}
		switch (type) {
		// A text message gets a sender name made of kefu plus the id, so id 42 gives kefu42. The
		// raw content goes to ShowNotification as TEXT, which renders its emoticon markup.
		case 1:// 文本

			String content = j.getString("Content");

			String kefuName = "kefu" + userId;
			msgreceived = new MsgItem(kefuName, userId, content, msgId, 0, 1,
					createTime, 1, roomId);
			db.insertMsgInfo(msgId, userId, kefuName, gender, content, 0, 0,
					createTime, 1, 1, roomId, 2);
			mItem = msgreceived;
			ShowNotification(mContext, mContext.getResources().getString(
					R.string.recive_ATEXTMSG), content,
					ModeType.NOTIFICATION_TYPE.TEXT);
			break;
		// The picture URL and PhotoId are stored, and the item is also saved to the photo table.
		// The notification uses the GOODS type, so it vibrates, sounds and opens ListMSG in the
		// same way as a product message.
		case 2:// 图片

			String url = j.getString("URL");
			int photoId = j.getInt("PhotoId");
			msgreceived = new MsgItem(null, userId, url, createTime, msgId,
					gender, photoId, 2, 1, roomId, 2);
			db.insertMsgInfo(msgId, userId, null, gender, url, 0, photoId,
					createTime, 2, 1, roomId, 2);
			db.saveToPhotosDB(msgreceived);
			mItem = msgreceived;
			ShowNotification(mContext,
					mContext.getResources().getString(R.string.app_name),
					mContext.getResources().getString(R.string.recive_APICMSG),
					ModeType.NOTIFICATION_TYPE.GOODS);
			break;
		// S holds the voice length, stored in both the item and the database row. In
		// ShowNotification the VOICE type gets no sound or vibration and an intent with no target
		// class.
		case 3:// 声音

			int seconds = j.getInt("S");
			String urlv = j.getString("URL");
			msgreceived = new MsgItem(null, userId, urlv, msgId, seconds, 3,
					createTime, 1, roomId);
			db.insertMsgInfo(msgId, userId, null, gender, urlv, seconds, 0,
					createTime, 3, 1, roomId, 2);
			mItem = msgreceived;
			ShowNotification(mContext,
					mContext.getResources().getString(R.string.app_name),
					mContext.getResources()
							.getString(R.string.recive_AVOICEMSG),
					ModeType.NOTIFICATION_TYPE.VOICE);
			break;
		// The Content string is kept as the location text of the item.
		case 4:// 位置

			String position = j.getString("Content");
			msgreceived = new MsgItem(null, userId, position, msgId,
					0, 4, createTime, 1, roomId);
			mItem = msgreceived;
			ShowNotification(mContext,
					mContext.getResources().getString(R.string.app_name),
					mContext.getResources().getString(
							R.string.recive_APOSITIONMSG),
					ModeType.NOTIFICATION_TYPE.POSITION);
			break;

		case 5:// 商品
			// Content is a JSON string whose quotes arrive escaped. The regex matches one
			// backslash and replaceAll removes every backslash, so the text can be parsed; this
			// cleaned text is also what gets stored.
			String infos = j.getString("Content");
			infos = infos.replaceAll("\\\\", "");
			JSONObject info = new JSONObject(infos);

			// These re-read the same keys that were read at the top of the method, so the values
			// do not change.
			msgId = j.getInt("GetId");
			userId = j.getString("SendUserId");
			createTime = j.getInt("SendTime");

			String brief = info.getString("brief");
			double price = info.getDouble("price");
			String img = info.getString("img");
			String name = info.getString("name");
			String arrivetime = info.getString("sendtime");
			int gid = info.getInt("gid");
			String goodUrl = null;
			// The image and detail addresses are built by appending img and gid to fixed prefixes.
			// A t of own gives the plain detail page, net adds a c=net parameter, and any other t
			// leaves goodUrl null.
			String imgUrl = "http://www.shop.example/public/" + img;
			String goodType = info.getString("t");
			if (goodType.equals("own")) {
				goodUrl = "http://m.shop.example/detail.php?id=" + gid;
			} else if (goodType.equals("net")) {
				goodUrl = "http://m.shop.example/detail.php?id=" + gid + "&c=net";
			}

			String goodId = String.valueOf(gid);
			msgreceived = new MsgItem("", msgId, userId, name, price,
					arrivetime, goodUrl, goodId, imgUrl, 1, 5, roomId,createTime,goodType);
			db.insertMsgInfo(msgId, userId, null, gender, infos, 0, 0,
					createTime, 5, 1, roomId, 2);
			mItem = msgreceived;
			ShowNotification(mContext,
					mContext.getResources().getString(R.string.app_name),
					mContext.getResources().getString(
							R.string.recive_AMSG),
					ModeType.NOTIFICATION_TYPE.GOODS);
			break;

		}

		db.close();
		// A Type outside 1 to 5 leaves msgreceived null, so gotoListMSG skips the screen refresh.
		if (msgreceived == null)
			return false;
		return true;
	}

	/**
	 * Stores the message through getMSGItem. Only when the chat list screen is the top activity
	 * does it post RECIEVE_MSG_PUSH to the session's message handler, so that screen can refresh.
	 * When another screen is on top, the status bar notification from getMSGItem is the only
	 * signal. Parse errors are printed and dropped.
	 */
	private void gotoListMSG(String json) {

		boolean hasItem;
		try {
			hasItem = getMSGItem(json);

			if (hasItem) {
				if (getActiveName().equals("com.torvero.android.chat.ListMSG")) {
					Log.i(TAG, "当前打开的 就是ListMSG界面 则需要更新adpater");
					Message msg = new Message();
					msg.what = RunnableCode.RECIEVE_MSG_PUSH;
					Handler h = JSession.getInstance().getMsgHandler();
					// With no handler registered in the session, nothing is sent and the open
					// screen is not told to refresh.
					if (h != null) {
						Log.i(TAG, "这个handler的定义呢？" + h.getClass().getName());
						h.sendMessage(msg);
					}
				} else {
					return;
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a notification with a custom layout from the given title and content. TEXT and GOODS
	 * get an intent to ListMSG that clears the existing task, plus vibration and sound as the
	 * settings allow. Other types get neither and an empty intent. The entry is posted under id
	 * msgType, except that TEXT and GOODS post nothing when ListMSG is already the top activity.
	 */
	public void ShowNotification(Context context, String mTitle,
			String mContent, ModeType.NOTIFICATION_TYPE type) {// 弹出消息管理栏
		Notification notification = new Notification();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		RemoteViews notificationView = new RemoteViews(
				context.getPackageName(),
				R.layout.customer_notitfication_layout_one);
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = context.getResources().getString(
				R.string.recive_GETAMESSAGE);
		notification.contentView = notificationView;
		notificationView.setTextViewText(R.id.jnotitification_title, mTitle);
		if (type == ModeType.NOTIFICATION_TYPE.TEXT) {
			// Only TEXT content goes through HtmlEmote, which turns it into a SpannableString for
			// the remote view; other types show the plain string.
			HtmlEmote mHtmlEmote = new HtmlEmote();
			SpannableString contentemote = mHtmlEmote.ContentsEmote(mContent,
					context);
			notificationView.setTextViewText(R.id.jnotitification_text,
					contentemote);
		} else {
			notificationView.setTextViewText(R.id.jnotitification_text,
					mContent);// 通知的内容content
		}

		// Auto-cancel removes the entry from the status bar once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		pb.putBoolean("fromPush", true);
		Intent intent = new Intent();

		String className = getActiveName();

		switch (type) {
		case TEXT:
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setClass(context, ListMSG.class);
			doVibrator(ModeType.SET_TYPE.NOTICE_PUSHMSG);
			doSound(ModeType.SET_TYPE.NOTICE_PUSHMSG, notification, context);
			break;
		case GOODS:
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setClass(context, ListMSG.class);
			doVibrator(ModeType.SET_TYPE.NOTICE_PUSHMSG);
			doSound(ModeType.SET_TYPE.NOTICE_PUSHMSG, notification, context);
			break;
		default:
			break;
		}

		PendingIntent pendingIntent = null;
		// Because the request code is always 0, notifications with matching intents share one
		// PendingIntent, and FLAG_UPDATE_CURRENT gives it the extras of the newest one.
		pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notification.contentIntent = pendingIntent;
		notifyid = jsession.getNotifyid();
		// When the chat screen is already on top, TEXT and GOODS messages only play the sound
		// doSound above played (when the sound setting allows it) and post no status bar entry.
		if (className.equals("com.torvero.android.chat.ListMSG")
				&& (type == ModeType.NOTIFICATION_TYPE.GOODS || type == ModeType.NOTIFICATION_TYPE.TEXT)) {
			// 聊天界面已打开时只播放提示音（上面的 doSound 已按设置放过）
		} else {
			notificationManager.notify(msgType, notification);
		}
		jsession.setNotifyid(notifyid);
	}

	/**
	 * Returns the class name of the top activity of the most recent task. Callers compare it with
	 * the ListMSG class name to tell whether the chat screen is showing.
	 */
	private String getActiveName() {// 获取当前运行的页面的类名
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// With no running task (only the background process) no screen is in front.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks.isEmpty()) {
			return "";
		}
		ActivityManager.RunningTaskInfo info = tasks.get(0);
		return info.topActivity.getClassName();
	}

	/**
	 * Plays the notice sound without checking any setting. The player releases itself once
	 * playback completes.
	 */
	public void doSound() {// 声音提示
		MediaPlayer mp = MediaPlayer.create(mContext, R.raw.notice_msg);
		mp.start();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
	}

	/**
	 * Plays the same sound as doSound(), but only when checkSound allows the given type. The sound
	 * plays through mContext.
	 */
	public void doSound(ModeType.SET_TYPE type, Notification notification, Context context) {// 声音提示
		if (checkSound(type)) {
			MediaPlayer mp = MediaPlayer.create(mContext, R.raw.notice_msg);
			mp.start();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
		}
	}

	/**
	 * The pattern waits 500 ms and then vibrates for 1000 ms. A repeat index of -1 makes it play
	 * once.
	 */
	public void doVibrator(ModeType.SET_TYPE type) {// 震动提示
		if (checkVibrator(type)) {
			mVibrator = (Vibrator) mContext.getApplicationContext()
					.getSystemService(Context.VIBRATOR_SERVICE);
			mVibrator.vibrate(new long[] { 500, 1000 }, -1);
		}
	}

	/**
	 * Returns true only when the master NOTICE_OPENSOUND switch is on and the switch for the given
	 * type is on. Types without a key of their own count as on once the master switch is on. The
	 * settings are loaded on first use while NoticeSet is still null. A NullPointerException, for
	 * example when NoticeSet is still null after loading, is printed and the method returns false.
	 */
	public boolean checkSound(ModeType.SET_TYPE type) {// 判断开关
		boolean openPush = false;
		try {
			if (SettingKeyValue.NoticeSet == null) {
				SettingKeyValue.getInstance();
				SettingKeyValue.getInstance().getNoticeSet(mContext);
			}

			if (SettingKeyValue.NoticeSet.getBoolean("NOTICE_OPENSOUND")) {
				switch (type) {

				case NOTICE_PUSHDIARYNEW:
					openPush = SettingKeyValue.NoticeSet
							.getBoolean("NOTICE_PUSHDIARYNEW");
					break;
				case NOTICE_PUSHDIARYCOMMENT:
					openPush = SettingKeyValue.NoticeSet
							.getBoolean("NOTICE_PUSHDIARYCOMMENT");
					break;
				case NOTICE_PUSHPHOTONEW:
					openPush = SettingKeyValue.NoticeSet
							.getBoolean("NOTICE_PUSHPHOTONEW");
					break;
				case NOTICE_PUSHPHOTOCOMMENT:
					openPush = SettingKeyValue.NoticeSet
							.getBoolean("NOTICE_PUSHPHOTOCOMMENT");
					break;
				case NOTICE_PUSHALBUMNEW:
					openPush = SettingKeyValue.NoticeSet
							.getBoolean("NOTICE_PUSHALBUMNEW");
					break;
				case NOTICE_PUSHMSG:
					openPush = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHMSG");
					break;
				case NOTICE_PUSHQREPLY:
					openPush = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHQREPLY");
					break;
				case NOTICE_PUSHQCOMMENT:
					openPush = SettingKeyValue.NoticeSet
							.getBoolean("NOTICE_PUSHQCOMMENT");
					break;
				default:
					openPush = true;
					break;

				}
			} else {
				openPush = false;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return openPush;
	}

	/**
	 * Follows the same rule as checkSound, with NOTICE_OPENSHAKE as the master switch. There is no
	 * NullPointerException catch here, so a NoticeSet still null after loading throws to the
	 * caller of doVibrator.
	 */
	public boolean checkVibrator(ModeType.SET_TYPE type) {// 判断开关
		boolean openPush = false;
		if (SettingKeyValue.NoticeSet == null) {
			SettingKeyValue.getInstance();
			SettingKeyValue.getInstance().getNoticeSet(mContext);
		}

		if (SettingKeyValue.NoticeSet.getBoolean("NOTICE_OPENSHAKE")) {
			switch (type) {
			case NOTICE_PUSHDIARYNEW:
				openPush = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHDIARYNEW");
				break;
			case NOTICE_PUSHDIARYCOMMENT:
				openPush = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHDIARYCOMMENT");
				break;
			case NOTICE_PUSHPHOTONEW:
				openPush = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHPHOTONEW");
				;
				break;
			case NOTICE_PUSHPHOTOCOMMENT:
				openPush = SettingKeyValue.NoticeSet
						.getBoolean("NOTICE_PUSHPHOTOCOMMENT");
				;
				break;

			case NOTICE_PUSHALBUMNEW:
				openPush = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHALBUMNEW");
				break;

			case NOTICE_PUSHMSG:
				openPush = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHMSG");
				break;

			case NOTICE_PUSHQREPLY:
				openPush = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHQREPLY");
				break;

			case NOTICE_PUSHQCOMMENT:
				openPush = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHQCOMMENT");
				break;

			default:
				openPush = true;
				break;

			}
		} else {
			openPush = false;
		}
		return openPush;
	}

	private Context mContext;
	private MsgItem mItem;
	private Handler mHandler;
	private JSession jsession;
	private ToastNotice notice;
	private Vibrator mVibrator;
	private static final int NEWDIARY = 311;
	private static final int NEWPHOTO = 312;
	private static final int NEWALBUM = 313;
	private static final int NEWCOMMENT_DIARY = 314;
	private static final int NEWCOMMENT_PHOTO = 315;
	private static final int MODIFY_BLOG_LOGO = 305;
	private static final int MODIFY_HEAD = 317;
	private static final int NEWREPLY = 451;
	private static final int NEWAGREE_BBS = 453;
	private static final int NEWCOMMENT_BBS = 452;
	private static final int NEWANSWER = 401;
	private static final int NEWCOMMENT_Q = 402;
	private static final int NEWAGREE_Q = 403;
	private int noticeDiaryId = 0;
	private int noticeMsgId = 0;
	private Bundle pb = new Bundle();
	private int msgType = 0;
	/**
	 * The msg_type values that ReceiveMsg switches on.
	 */
	private static final int MSG_NOR = 1201;// 正常的聊天消息
	private static final int MSG_NO_SERV = 1501;// 服务器敬请期待！
	private static final int MSG_OK_LOGIN_CONNECT = 1101;// 发起连接请求，成功后返回
	private static final int NEWMSG_TEXT = 201;
	private static final int NEWMSG_PIC = 202;
	private static final int NEWMSG_VOICE = 203;
	private static final int NEWMSG_POSITION = 204;
	private static final int NEWMSG_STATUS = 205;
	private static final int NEWMSG_EMOTION_GIF = 206;
	private static final int RECIVE_ACCEPT_INVITE = 302;
	private static final int RECIVE_INVITE = 306;
	/**
	 * hh is the 12-hour field and the format has no AM/PM marker, so a time of 14:05:09 formats as
	 * 02:05:09 after the month and day.
	 */
	public static String getSimpleDate() {
		@SuppressLint("SimpleDateFormat") 
		SimpleDateFormat df = new SimpleDateFormat("MM-dd hh:mm:ss");
		return df.format(new java.util.Date());
	}
	  /**
	   * Shows a String in m.obj as a long toast; a null or empty string is ignored.
	   */
	  public static class ToastHandler extends Handler {  
	        private Context context;  
	        public ToastHandler(Context c) {  
	            context = c;  
	        }  
	        @Override  
	        public void handleMessage(Message m) {  
	            String text = (String) m.obj;  
	            if (!TextUtils.isEmpty(text)) {  
	                Toast.makeText(context, text, Toast.LENGTH_LONG).show();  
	            }  
	        }  
	 }
	
	/**
	 * For a register command with result code 0, the first argument is the registration id. It is
	 * saved as the session's device id only when it is longer than 7 characters. The online-report
	 * thread starts with it either way, using the session cookie and an empty third argument.
	 * Other commands and nonzero result codes start nothing.
	 */
	@Override  
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {  
        Log.v(TAG,  
                "onReceiveRegisterResult is called. ---" + message.toString());  
        String command = message.getCommand();  
        List<String> arguments = message.getCommandArguments();  
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);  
        if ("register".equals(command)) {  
            if (message.getResultCode() == 0) {  
                mRegId = cmdArg1; 
        		Log.i(TAG,"我的设备token-"+mRegId);
                if (null != mRegId && mRegId.length() > 7) {  
                	JSession.getInstance().setDeviceId(mRegId);
                } 
                SetOnlineRunnable setonline;
    			setonline = new SetOnlineRunnable(mHandler, JSession
    					.getInstance().getCookie(), "", mRegId);
    			new Thread(setonline).start();
            }  
        } else {  
          String reason=message.getReason();
          
        }  
    }  

}
