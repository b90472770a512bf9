/*
 * Handles callbacks from the XG push library and turns its custom JSON payloads into toasts,
 * stored chat messages and status-bar notifications. An incoming payload has the form
 * {"msg_type":…, "data":…}. onTextMessage hands it to ReceiveMsg, which dispatches on msg_type.
 * Chat messages then go through gotoListMSG, getMSGItem (parse, store, build a MsgItem) and
 * ShowNotification (sound, vibration, notify), and an open ListMSG screen is told to refresh.
 * ReceiveMsg must run first because it sets mContext, jsession and roomId, which the later methods
 * read. Sound and vibration follow the switches in SettingKeyValue.NoticeSet.
 */
package com.torvero.android.jpush;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.widget.RemoteViews;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.torvero.android.R;
import com.torvero.android.chat.ListMSG;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType;
import com.torvero.android.data.ModeType.NOTIFICATION_TYPE;
import com.torvero.android.data.ModeType.SET_TYPE;
import com.torvero.android.data.MsgItem;
import com.torvero.android.data.RunnableCode;
import com.torvero.android.data.SettingKeyValue;
import com.torvero.android.data.ToastNotice;
import com.torvero.android.database.DatabaseHelper;
import com.torvero.android.emotion.HtmlEmote;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JxgPushReceiver extends XGPushBaseReceiver {
	
    public static final String TAG = JxgPushReceiver.class.getSimpleName();
    /**
     * Values compared against the envelope's msg_type in ReceiveMsg.
     */
    private static final int MSG_OK_LOGIN_CONNECT = 1101;
	private static final int MSG_OK_TRANS = 1102;
	private static final int MSG_NOR = 1201;
	private static final int MSG_GOODS = 1203;
	private static final int MSG_SYSTEM = 1204;
	private static final int MSG_NO_SERV = 1501;
	private static final int MSG_OFF_SERV = 1502;
	
	/**
	 * Set on every ReceiveMsg; getMSGItem, getActiveName, doVibrator and checkVibrator read it, so
	 * they need a prior ReceiveMsg call.
	 */
	private Context mContext;
    
	/**
	 * Copied from the session at the start of each push and stored with every message row; after a
	 * connect reply it still holds the old id until the next push.
	 */
	private int roomId = 0;
	private int notifyid = 0;
	/**
	 * Last envelope type; ShowNotification uses it as the notification id, so every chat message
	 * (1201) replaces the previous chat notification.
	 */
	private int msgType = 0;
	private int noticeDiaryId = 0;
	private int noticeMsgId = 0;
	private JSession jsession;
	/**
	 * Last MsgItem built by getMSGItem, overwritten per message.
	 */
	private MsgItem mItem;
	private Bundle pb = new Bundle();
	private Vibrator mVibrator;
	
	private AlertDialog.Builder builder;
	private ToastNotice notice;
	
	/**
	 * 接受服务器推送的数据
	 * @param context
	 * @param content
	 */
	 public void ReceiveMsg(Context context,String content) {

		// Capture context and session state before parsing, since the helpers called below use
		// these fields rather than parameters.
		mContext = context;
		jsession = JSession.getInstance();
		roomId = jsession.getRoomUserId();
    	String msg = content;
    	String data = "";
    	JSONObject jObject;
    	if(content != null){
    		Log.i(TAG, "onMessage: " + content);
    	}
    	// A missing key or malformed JSON at any step throws JSONException, which is printed here;
    	// toasts already shown stay shown and the message is dropped.
    	try {
			if (null != msg) {
				// 消息解析
				jObject = new JSONObject(msg);
				msgType = jObject.getInt("msg_type");
				data = jObject.getString("data");
				// 消息处理
				switch (msgType) {
				case MSG_OK_LOGIN_CONNECT: // 连接成功返回
					// Example: data {"roomuserid":42} stores 42 in the session; an empty data
					// string still shows the connected toast.
					if (data != null && data.length() > 0) {
						JSONObject jobject = new JSONObject(data);
						int userid = jobject.getInt("roomuserid");
						jsession.setRoomUserId(userid);
					}
					notice = new ToastNotice(context,  Gravity.TOP ,ModeType.TOASTNOTICE_TYPE.MSG_OK_KF_CONNECT);
					notice.Show();
					break;
				case MSG_NO_SERV:// 客服不在线
					notice = new ToastNotice(context,  Gravity.TOP ,ModeType.TOASTNOTICE_TYPE.MSG_NO_KEFU_ONLINE);
					notice.Show();
					break;
				case MSG_NOR://消息
						//收到消息是以下格式
						//Content=content，
						//Type=数字，
						//GetId=数字（消息ID），
						//SendUserId=客服的userId,
						//SendTime=数字，
						if (data != null && data.length() > 0) {
							// data is parsed here only to choose a toast, and parsed again inside
							// getMSGItem.
							JSONObject jobject = new JSONObject(data);
							int kfMessageType = jobject.getInt("Type");
							System.out.println("kfMessageType =-------- >>>>"+kfMessageType);
							// Types 1 and 5 show the same new-message toast; types 2 to 4 show
							// none but are still stored and notified below.
							switch(kfMessageType)
							{
							case 1:
								notice = new ToastNotice(context,  Gravity.TOP ,ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWMSG);
								notice.Show();
								break;
							case 5:
								notice = new ToastNotice(context,  Gravity.TOP ,ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWMSG);
								notice.Show();
								break;
							}
							
							// Runs for every Type; getMSGItem simply returns false for types it
							// does not know.
							gotoListMSG(data);
						}
						
					break;
				case MSG_GOODS:
					break;
				case MSG_SYSTEM:
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	 }
	 
		@Override
		public void onRegisterResult(Context context, int errorCode,
				XGPushRegisterResult registerResult) {
			jsession = JSession.getInstance();
			// errorCode 0 means success; only then is the token read.
			if(errorCode == 0){
				String token = registerResult.getToken();
				// Tokens of seven characters or fewer are not stored as the device id.
				if(token != null && token.length() > 7){
					JSession.getInstance().setDeviceId(token);
				}
			}else{
				System.out.print("获取错误-----");
			}
		}

		@Override
		public void onUnregisterResult(Context context, int errorCode) {
			
		}

		@Override
		public void onSetTagResult(Context context, int errorCode, String tagName) {
			
		}

		@Override
		public void onDeleteTagResult(Context context, int errorCode, String tagName) {
			
		}

		@Override
		public void onTextMessage(Context context, XGPushTextMessage textMessage) {
			String message = textMessage.getCustomContent();
			Log.i(TAG, "recive msg------------"+textMessage.getCustomContent()+" "+ message);
			// A null or empty custom content is ignored, so ReceiveMsg is not called and mContext
			// keeps its value from the previous push.
			if(message != null && message.length() != 0){
				ReceiveMsg(context,message);
			}
		}

		@Override
		public void onNotifactionClickedResult(Context context, XGPushClickedResult clickedResult) {
			System.out.println("223123123123");
		}

		@Override
		public void onNotifactionShowedResult(Context context, XGPushShowedResult showedResult) {
			
		}
		
		/**
		 * Parses the chat payload, stores it through DatabaseHelper, sets mItem and shows a
		 * notification; returns true for Types 1 to 5 and false otherwise, and throws
		 * JSONException when a required key is missing.
		 */
		public boolean getMSGItem(String pushmsg) throws JSONException{
			JSONObject jsonpushobject = new JSONObject(pushmsg);
			MsgItem msgreceived = null;
			DatabaseHelper db = new DatabaseHelper(mContext, "zalradex");
			
			String sendId = jsonpushobject.getString("SendUserId");
			int gender_sender = db.selectGender("user", new String[]{sendId});
			int msgtype_push = jsonpushobject.getInt("Type");
			int mGetId = jsonpushobject.getInt("GetId");
			int sendtime = jsonpushobject.getInt("SendTime");
			int gender_own;
			String content;
			
			// Own gender is the opposite of the sender's: sender 1 gives 2, any other value gives
			// 1.
			if(gender_sender == 1){
				 gender_own = 2;
			}else{
				 gender_own = 1;
			}
			switch(msgtype_push){
				case 1:
					content = jsonpushobject.getString("Content");
					String mNick = "kefu" + sendId;
					msgreceived = new MsgItem(mNick,sendId, content, mGetId, 0, 1,sendtime,1, roomId);
					db.insertMsgInfo(mGetId, sendId, mNick, gender_own, content, 0, 0, sendtime, 1,1,roomId,2);
					mItem = msgreceived;
					ShowNotification(mContext, mContext.getResources().getString(R.string.recive_ATEXTMSG), content, NOTIFICATION_TYPE.TEXT);
					break;
				// Pictures are also written to the photo table through saveToPhotosDB.
				case 2:	
					String url = jsonpushobject.getString("URL");
					int photoid = jsonpushobject.getInt("PhotoId");
					msgreceived = new MsgItem(null, sendId, url,sendtime,mGetId, gender_own,photoid, 2, 1, roomId,2);
					db.insertMsgInfo(mGetId, sendId, null, gender_own, url, 0,photoid, sendtime, 2,1,roomId,2);
					db.saveToPhotosDB(msgreceived);
					mItem = msgreceived;
					ShowNotification(mContext, mContext.getResources().getString(R.string.app_name), mContext.getResources().getString(R.string.recive_APICMSG), NOTIFICATION_TYPE.GOODS);
					break;
				case 3:
					int second = jsonpushobject.getInt("S");
					String vurl = jsonpushobject.getString("URL");
					msgreceived = new MsgItem(null, sendId, vurl,mGetId, second, 3,sendtime,1, roomId);
					db.insertMsgInfo(mGetId, sendId, null, gender_own, vurl, second, 0, sendtime, 3,1,roomId,2);
					mItem = msgreceived;
					ShowNotification(mContext, mContext.getResources().getString(R.string.app_name), mContext.getResources().getString(R.string.recive_AVOICEMSG), NOTIFICATION_TYPE.VOICE);
					break;
				// Position messages build an item and notify but are not written to the message
				// table.
				case 4:
					String infos = jsonpushobject.getString("Content");
					msgreceived = new MsgItem(null,sendId, infos, mGetId, 0, 4,sendtime,1, roomId);
					mItem = msgreceived;
					ShowNotification(mContext, mContext.getResources().getString(R.string.app_name), mContext.getResources().getString(R.string.recive_APOSITIONMSG), NOTIFICATION_TYPE.POSITION);
					break;
				case 5://商品消息
					infos = jsonpushobject.getString("Content");
					// Content is itself JSON with escaped quotes; stripping every backslash turns
					// {\"price\":9} into {"price":9}, but it also removes backslashes inside
					// values.
					infos = infos.replaceAll("\\\\", "");
					
					JSONObject info = new JSONObject(infos);
					int msgid = jsonpushobject.getInt("GetId");
					String senduserid  = jsonpushobject.getString("SendUserId");
					int times = jsonpushobject.getInt("SendTime");
					// The result is not kept, but a goods payload without brief still fails here
					// with JSONException.
					info.getString("brief");
					double price = info.getDouble("price");
					String img = info.getString("img");
					String shopname =info.getString("name");
					String sendtime_good = info.getString("sendtime");
					int goodId = info.getInt("gid");
					String youjiUrl = null ;
					// The relative image path is prefixed with the shop's public base.
					img ="http://shop.example/public/"+img;
					String goodtype = info.getString("t");
					Log.i(TAG, "可能会有问题的-"+img);
					// Type "own" or "net" selects the detail link; any other value leaves youjiUrl
					// null.
					if(goodtype.equals("own")) 
					{
						youjiUrl = "http://shop.example/detail.php?id="+goodId;
					}
					else if(goodtype.equals("net")) 
					{
						youjiUrl = "http://shop.example/detail.php?id="+goodId+"&c=net";
					}
					
					String gid = String.valueOf(goodId);
					msgreceived = new MsgItem("",  msgid,senduserid,shopname, price,  
			    			sendtime_good,youjiUrl,gid,img,1, 5, roomId,times,goodtype);
					// The stored row content is the backslash-stripped goods JSON, not the parsed
					// fields.
					db.insertMsgInfo(mGetId, sendId, null, gender_own, infos, 0, 0, sendtime, 5,1,roomId,2);
					mItem = msgreceived;
					ShowNotification(mContext, mContext.getResources().getString(R.string.app_name), mContext.getResources().getString(R.string.recive_AMSG), NOTIFICATION_TYPE.GOODS);
					break;
				default:
					break;
			}
			db.close();
			return msgreceived!=null;
		}
		
		/**
		 * 把json 转换为MsgItem 存入数据库 并 更新界面
		 * 
		 * @param pushmsg
		 */
		private void gotoListMSG(String pushmsg) {
			
				boolean hasItem = true;
				
				// On a parse failure nothing is stored and no refresh message is sent.
				try {
					hasItem = getMSGItem(pushmsg);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
			if(hasItem)
			{
				// Only when ListMSG is the top activity is RECIEVE_MSG_PUSH posted to the
				// session's message handler; a null handler skips it.
				if((getActiveName()).equals("com.torvero.android.chat.ListMSG"))
				{
				Log.i(TAG, "当前打开的 就是ListMSG界面 则需要更新adpater"  );
					
					Message msg = new Message();
					msg.what = RunnableCode.RECIEVE_MSG_PUSH;
					Handler hn = JSession.getInstance().getMsgHandler();
					if(hn != null)
					{
						hn.sendMessage(msg);
					}
				}
				
			}
			
		}

		/**
		 * Builds a notification with a custom RemoteViews layout, sets its click target, sound and
		 * vibration by type, then posts it or only plays a sound depending on the front screen.
		 */
		public void ShowNotification(Context context,String mTitle,String mContent ,NOTIFICATION_TYPE type ) {
			// 定义Notification的各种属性
			Notification notification = new Notification();
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			RemoteViews notificationView = new RemoteViews(context.getPackageName(),R.layout.customer_notitfication_layout_one);
			notification.icon = R.drawable.ic_launcher;  
			notification.tickerText =context.getResources().getString(R.string.recive_GETAMESSAGE);
			notification.contentView = notificationView;
			notificationView.setTextViewText(R.id.jnotitification_title, mTitle);
			// Only text content is converted to emoticon spans; other types show the plain string
			// passed in.
			if(type == NOTIFICATION_TYPE.TEXT)
			{
				HtmlEmote mHtmlEmote = new HtmlEmote();
				SpannableString contentemote = mHtmlEmote.ContentsEmote(mContent,context);
				notificationView.setTextViewText(R.id.jnotitification_text, contentemote);
			}else{
				notificationView.setTextViewText(R.id.jnotitification_text, mContent);
			}
			
			// Auto-cancel removes the notification once tapped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			pb.putBoolean("fromPush", true);
			Intent intent  = new Intent();
			String className = getActiveName();
			// Only GOODS and TEXT get ListMSG as click target, vibration and sound; POSITION and
			// VOICE keep an intent with no component and stay silent.
			switch(type){
			case GOODS:
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(context, ListMSG.class);
				// doVibrator runs before doSound and checkSound, so checkVibrator loads NoticeSet
				// first when it is still null.
				doVibrator(SET_TYPE.NOTICE_PUSHMSG);
				doSound(SET_TYPE.NOTICE_PUSHMSG, notification,context);
				break;
			case POSITION:
				break;
			case TEXT:
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(context, ListMSG.class);
				doVibrator(SET_TYPE.NOTICE_PUSHMSG);
				doSound(SET_TYPE.NOTICE_PUSHMSG, notification,context);
				break;
			case VOICE:
				break;
			default:
				break;
			}
			// Request code 0 with FLAG_UPDATE_CURRENT makes matching intents share one
			// PendingIntent, whose extras are updated in place.
			notification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);  
			// Read here and written back unchanged at the end of this method.
			notifyid = jsession.getNotifyid();
			//判断 当前是否在 ListMSG 
			if(className.equals("com.torvero.android.chat.ListMSG"))
			{
				// While ListMSG is in front, text and picture messages only play a sound (when the
				// sound setting allows it) and post nothing. Other types still post a notification.
				if(type == NOTIFICATION_TYPE.GOODS || type == NOTIFICATION_TYPE.TEXT)
				{
					// Covers MediaPlayer.create failures; a null player ends in a caught exception
					// instead of breaking the receiver.
					try
					{
						if(checkSound(SET_TYPE.NOTICE_PUSHMSG))
						{
							MediaPlayer mp = MediaPlayer.create(mContext, R.raw.notice_msg);
							mp.start();
							// Release the player after playback so each message does not leave one
							// open.
							mp.setOnCompletionListener(MediaPlayer::release);
						}
				    }catch(Exception e)
				    {
				    	e.printStackTrace();
				    }
				}
				else{
					// Uses msgType as the id, replacing any earlier notification of the same
					// envelope type.
					notificationManager.notify(msgType,notification);
				}
			}
			else{
				notificationManager.notify(msgType,notification);
			}
			jsession.setNotifyid(notifyid);
		}
		
		private String getActiveName(){
			ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
			// With no running task (only the background process) no screen is in front.
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (tasks.isEmpty()) {
				// An empty string matches no screen name, so callers treat it as "not in ListMSG".
				return "";
			}
			ActivityManager.RunningTaskInfo topTask = tasks.get(0);
			return topTask.topActivity.getClassName();
		}
		
		public void doSound(SET_TYPE type, Notification notify,Context context){
			if(checkSound(type)){
				notify.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notice_msg);
			}
		}
		public void doVibrator(SET_TYPE type){
			if(checkVibrator(type))
			{
				mVibrator = (Vibrator)mContext.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
				// Pattern: wait 500 ms, vibrate 1000 ms, pause 500 ms, vibrate 1000 ms; -1 plays
				// it once without repeating.
				mVibrator.vibrate(new long[]{500,1000,500,1000},-1);
			}
		}
		/**
		 * Returns false when the master sound switch is off; otherwise returns the switch for the
		 * given type, or true for any type not listed.
		 */
		public boolean checkSound(SET_TYPE type){
			boolean mCheck = true;
			if(!SettingKeyValue.NoticeSet.getBoolean("NOTICE_OPENSOUND")){
				return false;
			}
			
			switch(type){
			case NOTICE_PUSHDIARYNEW:
				mCheck = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHDIARYNEW");
				break;
			case NOTICE_PUSHDIARYCOMMENT:
				mCheck = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHDIARYCOMMENT");
				break;
			case NOTICE_PUSHPHOTONEW:
				mCheck = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHPHOTONEW");
				break;
			case NOTICE_PUSHPHOTOCOMMENT:
				mCheck = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHPHOTOCOMMENT");
				break;
			case NOTICE_PUSHALBUMNEW:
				mCheck = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHALBUMNEW");
				break;
			case NOTICE_PUSHMSG:
				mCheck = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHMSG");
				break;
			case NOTICE_PUSHQREPLY:
				mCheck = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHQREPLY");
				break;
			case NOTICE_PUSHQCOMMENT:
				mCheck = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHQCOMMENT");
				break;
			}
			return mCheck;
		}
			
		/**
		 * Same rule as checkSound, keyed on the NOTICE_OPENSHAKE master switch.
		 */
		public boolean checkVibrator(SET_TYPE type){
			boolean mCheck = true;
			// Loads the notice settings on first use; later callers such as checkSound rely on
			// this having run.
			if(SettingKeyValue.NoticeSet == null){
				SettingKeyValue.getInstance().getNoticeSet(mContext);
			}
			if(!SettingKeyValue.NoticeSet.getBoolean("NOTICE_OPENSHAKE")){
				return false;
			}
			
			switch(type){
			case NOTICE_PUSHDIARYNEW:
				mCheck = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHDIARYNEW");
				break;
			case NOTICE_PUSHDIARYCOMMENT:
				mCheck = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHDIARYCOMMENT");
				break;
			case NOTICE_PUSHPHOTONEW:
				mCheck = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHPHOTONEW");
				break;
			case NOTICE_PUSHPHOTOCOMMENT:
				mCheck = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHPHOTOCOMMENT");
				break;
			case NOTICE_PUSHALBUMNEW:
				mCheck = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHALBUMNEW");
				break;
			case NOTICE_PUSHMSG:
				mCheck = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHMSG");
				break;
			case NOTICE_PUSHQREPLY:
				mCheck = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHQREPLY");
				break;
			case NOTICE_PUSHQCOMMENT:
				mCheck = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHQCOMMENT");
				break;
			}
			return mCheck;

		}
}
