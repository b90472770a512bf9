/*
 * Holds one chat message and drives its delivery. sendMsg or resendMsg choose a sender by type (1
 * text runnable, 2 image uploader, 3 ogg uploader, 4 position runnable, 5 status runnable) and
 * hand it mHandler. A success result rewrites the database row found by the message's previous
 * time, and a failure stores a fresh row with sStatus 119 and clears sendING so resendMsg can try
 * again. Voice playback goes through the session-wide isplayVoice flag, so a new playback starts
 * only while that flag is false. Items are passed on as Parcels of twelve values, rebuilt through
 * the eleven-argument constructor.
 */
package com.torvero.android.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.util.Log;

import com.torvero.android.audio.OggDownloader;
import com.torvero.android.audio.OggUploader;
import com.torvero.android.audio.SpeexPlay;
import com.torvero.android.database.DatabaseHelper;
import com.torvero.android.emotion.HtmlEmote;
import com.torvero.android.image.ImageUploader;
import com.torvero.android.threads.SendMSGRunnable;
import com.torvero.android.threads.SendPositionRunnable;
import com.torvero.android.threads.SendStatusRunnable;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat message with its send and playback state. Its own mHandler receives results from send,
 * upload and playback tasks, writes outcomes to the "zalradex" database, and forwards them to
 * activityHandler and viewHandler.
 */
public class MsgItem implements Parcelable {

	private static final String TAG = "MsgItem";

	private int S;
	private String userName = "";
	private int msgId;
	private String content = "";
	/**
	 * Counted in seconds, as saveFailMsgToDB sets it from currentTimeMillis / 1000. The success
	 * branches pass the value held before an update to overrideMsg, so it also picks out this
	 * message's stored row.
	 */
	private int time = 0;// 消息更新时间
	private int type;
	private int localId;		//客户端存消息的id
	private int gender;
	private int photoId = 0;
	private int blogId;
	private String goods_id;
	private String goods_url;
	private String goods_time;
	private String goods_pic_url;
	private double goods_price;

	private int status = 0;
	private int sStatus = 2;// 发送状态(0准备发送，1发送中，2发送成功,119:发送失败)
	private SpannableString sContent = null;
	private String rUrl;
	private String mUrl;
	private String thumbUrl;
	private String fileUrl;
	private String userId = "";
	/**
	 * Set by sendMsg and resendMsg before any work starts and cleared only in saveFailMsgToDB, so
	 * after a success both send methods do nothing for this object.
	 */
	private boolean sendING = false;
	/**
	 * Per-item flag: isplayVoice in the session says whether any item is playing, and this one
	 * says which.
	 */
	private boolean voicePlaying = false;

	/**
	 * Created on each playSpeexVoice start and stopped by playEndSound; null until the first
	 * playback.
	 */
	private SpeexPlay splay = null;

	public MsgItem(String userName, int msgId, int time, String userId,
			String content, int status, int type, int blogid) {
		// mHandler has no initializer, so it is still null here and this constructor always builds
		// a Handler; new Handler() binds to the calling thread's Looper, so the constructor must
		// run on a thread that has one.
		if (mHandler == null) {
			this.initHandler();
		}
		this.userName = userName;
		this.content = content;
		this.time = time;
		this.msgId = msgId;
		this.userId = userId;
		this.type = type;
		this.blogId = blogid;
		this.status = status;
		// A caller's status 0 becomes status 1 with sStatus 0, status 1 gives sStatus 2, and any
		// other value keeps the default sStatus of 2.
		if (status == 0) {
			this.status = 1;
			this.sStatus = 0;
		} else if (status == 1) {
			this.sStatus = 2;
		}

		// makeSpanContent reads this.content rather than its argument.
		if (type == 1 && content != null) {
			this.makeSpanContent(this.content);
		}
	}

	public MsgItem(String userName, int msgId, String userId, String content,
			double price, String goods_time, String goods_url,
			String goods_id, String goods_pic_url, int status, int type,
			int blogid, int time,String goodstype) {
		if (mHandler == null) {
			this.initHandler();
		}
		this.userName = userName;
		this.msgId = msgId;
		this.userId = userId;
		this.type = type;
		this.blogId = blogid;
		this.status = status;
		this.time = time;
		this.goods_pic_url = goods_pic_url;
		this.goods_price = price;
		this.goods_id = goods_id;
		this.goods_url = goods_url;
		this.content = content;
		
		// The goods type follows a "||" separator, so content "shoe" with goodstype "x" is stored
		// as "shoe||x".
		this.content += "||"+goodstype;
		this.goods_time = goods_time;
		if (status == 0) {
			this.status = 1;
			this.sStatus = 0;
		} else if (status == 1) {
			this.sStatus = 2;
		}

		// The span is built from this.content, which already ends with "||" and the goods type.
		if (type == 1 && content != null) {
			this.makeSpanContent(this.content);
		}
	}

	// 语音消息
	public MsgItem(int sendTime, String userName, int msgId, String vPath,
			String userId, int s, int status, int type, int blogid) {
		if (mHandler == null) {
			this.initHandler();
		}
		this.userName = userName;
		this.msgId = msgId;
		this.S = s;
		this.userId = userId;
		this.type = type;
		this.blogId = blogid;
		this.status = status;
		// For voice, content holds the local audio path that sendMsg later renames and uploads.
		this.content = vPath;
		this.time = sendTime;
		if (status == 0) {
			this.status = 1;
			this.sStatus = 0;
		} else if (status == 1) {
			this.sStatus = 2;
		}
	}

	// 地址消息
	public MsgItem(String userName, String userId, String content, int msgId,
			int s, int type, int createTime, int status, int blogid) {
		// This constructor creates no handler; resendMsg, downloadOgg and playSpeexVoice create
		// one when needed.
		this.userName = userName;
		this.content = content;
		this.time = createTime;
		this.msgId = msgId;
		this.userId = userId;
		this.type = type;
		this.S = s;
		// Here status is stored as given and sStatus keeps its default 2; saveFailMsgToDB sets 119
		// on the result afterwards.
		this.status = status;
		this.blogId = blogid;
		if (type == 1 && content != null) {
			this.makeSpanContent(this.content);
		}
	}

	// 图片消息
	public MsgItem(String userName, int msgId, String userId, String tumbUrl,
			String fileUrl, int status, int type, int blogid) {
		if (mHandler == null) {
			this.initHandler();
		}
		this.userName = userName;
		this.msgId = msgId;
		this.setThumbUrl(tumbUrl);
		this.setFileUrl(fileUrl);
		this.fileUrl = fileUrl;
		this.userId = userId;
		this.type = type;
		this.blogId = blogid;
		this.status = status;
		if (status == 0) {
			this.status = 1;
			this.sStatus = 0;
		} else if (status == 1) {
			this.sStatus = 2;
		}
	}

	/**
	 * Rebuilds a message with an explicit sStatus; CREATOR and the photo success and failure paths
	 * use it, and for type 2 it restores the image locations from content.
	 */
	public MsgItem(String userName, String userId, String content,
			int createTime, int msgId, int gender, int photoId, int type,
			int status, int blogid, int sstatus) {
		this.userName = userName;
		this.content = content;
		this.time = createTime;
		this.msgId = msgId;
		this.photoId = photoId;
		this.gender = gender;
		this.userId = userId;
		this.type = type;
		this.status = status;
		this.blogId = blogid;
		this.sStatus = sstatus;
		this.setDate(createTime);
		if (type == 2) {
			if (this.getsStatus() == 2) {
				try {
					// A sent image's content is JSON with rUrl and mUrl; a parse failure is only
					// printed, which leaves both fields null.
					JSONObject jurl = new JSONObject(content);
					rUrl = jurl.getString("rUrl");
					mUrl = jurl.getString("mUrl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (this.getsStatus() == 119) {
				// 缩略图路径与原图路径以 "||" 分隔
				String[] array = content.split("\\|\\|");
				// Undoes the thumbUrl + "||" + fileUrl written by saveFailMsgToDB:
				// "a_thumb.jpg||a.jpg" gives thumbUrl "a_thumb.jpg" and fileUrl "a.jpg", and with
				// no separator fileUrl is null.
				thumbUrl = array[0];
				fileUrl = array.length > 1 ? array[1] : null;
			}
		}
	}

	// handlers
	private Handler mHandler;

	/**
	 * Builds the handler that every sender, uploader, downloader and player in this class reports
	 * to. Each success branch saves the old time, writes the server's version over that row, and
	 * then notifies activityHandler with only the code and viewHandler, mostly with the new time
	 * in arg1.
	 */
	public void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				Message msgsuccess;
				Message msgsuccess_v;
				int oldMsgTime;
				DatabaseHelper db;
				switch (msg.what) {
				// Both codes carry the specific failure code in arg1, which saveFailMsgToDB uses
				// to choose how to rebuild the row.
				case 118:
					saveFailMsgToDB(msg.arg1);
					break;
				case RunnableCode.NETWORK_ERR:
					saveFailMsgToDB(msg.arg1);
					
					break;
				case RunnableCode.SEND_MSG_ADDRESS_SUCCESS:// 发送位置成功后
					Bundle msgAddrs = msg.getData();
					final int msgIdPos = msgAddrs.getInt("msgId");
					msgAddrs.getInt("msgGender");
					final String msgContent = msgAddrs.getString("msgContent");
					Log.i(TAG, "位置发送成功后（待保存）："+msgContent);
					msgAddrs.getString("msgTime");
					final String sendtime = msgAddrs.getString("sendtime");
					// Must be read before time is overwritten below, because overrideMsg uses it
					// to find the existing row.
					oldMsgTime = getDate() + 0; // 原来的消息时间
					// 创建发送类
					time = Integer.valueOf(sendtime);
					// The replacement is a type 4 row with status 1, and that constructor leaves
					// its sStatus at 2.
					MsgItem itemAddrs = new MsgItem(userName, userId,msgContent, msgIdPos, 0,
							4, time, 1, blogId);
					itemAddrs.setDate(time);
					// 重新设置显示及部数据存入数据库
					setsStatus(2);
					setMsgId(itemAddrs.msgId);
					DatabaseHelper dbposition = new DatabaseHelper(JSession.getInstance(), "zalradex");
					dbposition.overrideMsg(itemAddrs, oldMsgTime);
					dbposition.close();

					Message msgAddrsuccess = new Message();
					msgAddrsuccess.what = RunnableCode.SEND_MSG_ADDRESS_SUCCESS;
					if (activityHandler != null) {
						activityHandler.sendMessage(msgAddrsuccess);
					}

					Message msgAddrsuccess_v = new Message();
					msgAddrsuccess_v.what = RunnableCode.SEND_MSG_ADDRESS_SUCCESS;
					// arg1 carries the server's send time, not the old one.
					msgAddrsuccess_v.arg1 = itemAddrs.getDate();
					if (viewHandler != null) {
						viewHandler.sendMessage(msgAddrsuccess_v);
					}
					break;
				case RunnableCode.SEND_MSG_TEXT_SUCCESS:// 发送文本后
					Bundle msgText = msg.getData();
					ArrayList mContentqiao = new ArrayList();
					// The list arrives through Parcels, so item was rebuilt by CREATOR through the
					// eleven-argument constructor and has no handler of its own.
					mContentqiao = msgText.getParcelableArrayList("msgData");
					MsgItem item = (MsgItem) mContentqiao.get(0);
					setsStatus(2);
					// Read after setsStatus but before setDate below, which replaces time with the
					// server's value.
					oldMsgTime = getDate() + 0; // 原来的消息时间
					setMsgId(item.msgId);
					setDate(item.time);
					// 重新设置显示及部数据存入数据库
					db = new DatabaseHelper(JSession.getInstance(), "zalradex");
					Log.i(TAG, "文本 存数据库之前：" + item.getType());
					db.overrideMsg(item, oldMsgTime);
					db.close();

					msgsuccess = new Message();
					msgsuccess.what = RunnableCode.SEND_MSG_TEXT_SUCCESS;
					if (activityHandler != null) {
						activityHandler.sendMessage(msgsuccess);
					}

					msgsuccess_v = new Message();
					msgsuccess_v.what = RunnableCode.SEND_MSG_TEXT_SUCCESS;
					Log.i(TAG, "发送文本后的时间："+item.getDate());
					msgsuccess_v.arg1 = item.getDate();
					if (viewHandler != null) {
						viewHandler.sendMessage(msgsuccess_v);
					}
					break;
				case RunnableCode.SEND_MSG_VOICE_SUCCESS:// 发送语音后
					Bundle msgVOICE = msg.getData();
					ArrayList mVocqiao = new ArrayList();
					mVocqiao = msgVOICE.getParcelableArrayList("msgVoc");
					MsgItem itemVoc = (MsgItem) mVocqiao.get(0);
					setsStatus(2);
					oldMsgTime = getDate() + 0; // 原来的消息时间
					// Only content is copied back: this object's msgId and time keep their old
					// values while the stored row takes itemVoc's. setContent also rebuilds the
					// span.
					setContent(itemVoc.getContent());
					// 重新设置显示及部数据存入数据库
					DatabaseHelper dbvoc = new DatabaseHelper(JSession.getInstance(), "zalradex");
					dbvoc.overrideMsg(itemVoc, oldMsgTime);
					dbvoc.close();

					Message msgVoicesuccess = new Message();
					msgVoicesuccess.what = RunnableCode.SEND_MSG_VOICE_SUCCESS;
					if (activityHandler != null) {
						activityHandler.sendMessage(msgVoicesuccess);
					}

					Message msgVoicesuccess_v = new Message();
					msgVoicesuccess_v.what = RunnableCode.SEND_MSG_VOICE_SUCCESS;
					msgVoicesuccess_v.arg1 = itemVoc.getDate();
					if (viewHandler != null) {
						viewHandler.sendMessage(msgVoicesuccess_v);
					}
					break;
				case RunnableCode.DOWNLOAD_VOICE_SUCCESS:// 接收语音后播放
					String filePath = msg.getData().getString("filePath");
					playSpeexVoice(filePath);
					break;
				case RunnableCode.STOP_MSG_VOICE:// 播放完毕
					playEndSound();
					break;
				case RunnableCode.SEND_MSG_PHOTO_SUCCESS:// 发送图片后
					Bundle msgPhoto = msg.getData();
					final int msgid = msgPhoto.getInt("msgId");
					final int pgender = msgPhoto.getInt("gender");
					// photoId, time, type and status of this object are all replaced from the
					// bundle before the replacement row is built.
					photoId = msgPhoto.getInt("photoId");
					final String content = msgPhoto.getString("URL");
					final String createTime = msgPhoto.getString("CreateTime");
					oldMsgTime = getDate() + 0; // 原来的消息时间
					time = Integer.valueOf(createTime);
					type = msgPhoto.getInt("Type");
					status = msgPhoto.getInt("Status");

					// Passing sStatus 2 makes the constructor parse content as rUrl/mUrl JSON; the
					// parse below repeats it for this object's own fields.
					MsgItem itemPhoto = new MsgItem(userName, getUserId(),
							content, time, msgid, pgender, photoId, type,
							status, getBlogId(), 2);
					setsStatus(2);
					setMsgId(itemPhoto.msgId);

					// 保存url地址
					try {
						JSONObject jurl;
						jurl = new JSONObject(content);
						rUrl = jurl.getString("rUrl");
						mUrl = jurl.getString("mUrl");
						Log.i(TAG, "图片链接-----" + rUrl + "----" + mUrl);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					DatabaseHelper dbpic = new DatabaseHelper(JSession.getInstance(), "zalradex");
					dbpic.overrideMsg(itemPhoto, oldMsgTime);
					dbpic.close();

					Message msgPhotosuccess = new Message();
					msgPhotosuccess.what = RunnableCode.SEND_MSG_PHOTO_SUCCESS;
					if (activityHandler != null) {
						activityHandler.sendMessage(msgPhotosuccess);
					}

					Message msgPhotosuccess_v = new Message();
					msgPhotosuccess_v.what = RunnableCode.SEND_MSG_PHOTO_SUCCESS;
					msgPhotosuccess_v.arg1 = itemPhoto.getDate();
					if (viewHandler != null) {
						viewHandler.sendMessage(msgPhotosuccess_v);
					}
					break;
				case RunnableCode.SEND_MSG_STATUS_SUCCESS:
					Bundle msgStatus = msg.getData();
					// Rebuilt as type 5 with a null user name; like the other address-constructor
					// rows it keeps sStatus 2.
					MsgItem itemStatus = new MsgItem(null, userId, msgStatus.getString("msgContent"), msgStatus.getInt("msgId"), 0,
																	  5, Integer.valueOf(msgStatus.getString("msgTime")), msgStatus.getInt("msgStatus"), blogId);
					setsStatus(2);
					oldMsgTime = getDate() + 0;
					setMsgId(itemStatus.msgId);
					DatabaseHelper dbs = new DatabaseHelper(JSession.getInstance(), "zalradex");
					dbs.overrideMsg(itemStatus, oldMsgTime);
					dbs.close();
					
					Message msgStatussuccess = new Message();
					msgStatussuccess.what = RunnableCode.SEND_MSG_STATUS_SUCCESS;
					if (activityHandler != null) {
						activityHandler.sendMessage(msgStatussuccess);
					}
					
					// Unlike the other success branches, the view message carries no time in arg1.
					Message msgStatussuccess_v = new Message();
					msgStatussuccess_v.what = RunnableCode.SEND_MSG_STATUS_SUCCESS;
					if (viewHandler != null) {
						viewHandler.sendMessage(msgStatussuccess_v);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	public String getGoods_url() {
		// Falls back to content when no goods URL was set, which is the case after every
		// constructor except the goods one.
		return goods_url == null ? content : goods_url;
	}

	public String getGoods_time() {
		return goods_time;
	}

	public String getGoods_pic_url() {
		return goods_pic_url;
	}

	public double getGoods_price() {
		return goods_price;
	}

	// 发送失败存入数据库
	private void saveFailMsgToDB(int errcode){
		// Clearing sendING lets resendMsg start again; sStatus 119 marks this item as failed even
		// when errcode matches no case below.
		this.sendING = false;
		this.setsStatus(119);
		int mgender = 0;
		MsgItem item = null ;
		DatabaseHelper db ;
		switch (errcode) {
		case RunnableCode.SEND_MSG_TEXT_FAILURE:
			// Status 0 maps to sStatus 0 in that constructor, which the setsStatus(119) below
			// overrides.
			item = new MsgItem(userName, msgId, time, userId,
					content, 0, 1, blogId);
			break;
		case RunnableCode.SEND_MSG_VOICE_FAILURE:
			// Voice failures reuse the address constructor with type 3 and keep S.
			item = new MsgItem(null, userId, getContent(), msgId,
					getS(), 3, time,
					status, blogId);
			break;
		case RunnableCode.SEND_MSG_PHOTO_FAILURE:
			// Both paths go into content so that the eleven-argument constructor, given sStatus
			// 119, can split them apart again.
			this.setContent(this.thumbUrl+ "||" +this.fileUrl);
			item = new MsgItem(userName, getUserId(),
					content, time, msgId, mgender,
					0, type, status, getBlogId(),
					119);
			break;
		case RunnableCode.SEND_MSG_ADDRESS_FAILURE:
			item = new MsgItem(userName, userId,
					content, msgId, 0,
					type, time, status, blogId);
			break;

		case RunnableCode.SEND_MSG_STATUS_FAILURE:
			item = new MsgItem(null, userId, getContent(),
					msgId, 0, type, time,
					status, blogId);
			break;
		}
		// An unrecognized errcode leaves item null, so nothing is written, but both handlers are
		// still notified.
		if (item != null) {
			item.setsStatus(119);
			// The failed row gets the current time in seconds; for example 1234567 ms gives 1234.
			item.setDate((int) (System.currentTimeMillis() / 1000));
			time = item.getDate(); // 重发成功后按这个时间找回这一行
			db = new DatabaseHelper(JSession.getInstance(), "zalradex");
			// insertMsgInfo adds a row instead of overriding one, and time now equals that row's
			// time, so a later success can override it.
			db.insertMsgInfo(item);
			db.close();
		}
		Message msg = new Message();
		msg.what = RunnableCode.NETWORK_ERR;
		// The view gets only NETWORK_ERR, while the activity also gets the failure code in arg1.
		if (viewHandler != null) {
			viewHandler.sendMessage(msg);
		}
		Message msg2 = new Message();
		msg2.what = RunnableCode.NETWORK_ERR;
		msg2.arg1 = errcode;
		if (activityHandler != null) {
			activityHandler.sendMessage(msg2);
		}
	}
	
	public void downloadOgg(String url, int msgtime, boolean toplay) {
		// The same directory that sendMsg uses for renamed .ogg files.
		String vDir = JSession.getInstance().getDir(3);
		if (mHandler == null) {// 下载完由它播放
			this.initHandler();
		}
		// When mHandler later receives DOWNLOAD_VOICE_SUCCESS, it plays the file named by
		// "filePath" in the bundle.
		OggDownloader oggdown = new OggDownloader(url, msgtime, vDir, toplay,
				mHandler);
		oggdown.execute();
	}

	public void playSpeexVoice(String filePath) {
		if (!JSession.getInstance().isplayVoice) {
			JSession.getInstance().isplayVoice = true;
			voicePlaying = true;
			// 初始化
			if (mHandler == null) {
				this.initHandler();
			}
			// mHandler's STOP_MSG_VOICE case calls playEndSound for this item.
			splay = new SpeexPlay(filePath, mHandler);
			splay.startPlay();
			// 开始播放时就发消息，更新界面
			Message msg = new Message();
			msg.what = RunnableCode.PLAY_MSG_VOICE;
			msg.arg1 = msgId;
			if (viewHandler != null) {
				viewHandler.sendMessage(msg);
			}
		} else {
			// A second call on the playing item stops it. A call on another item only stops
			// whichever item has voicePlaying set, so starting this one takes a further call.
			if (voicePlaying) {
				playEndSound();
			} else {
				int count = JSession.getInstance().getlistMsgarr().size();
				for (int i = 0; i < count; i++) {
					MsgItem item = JSession.getInstance().getlistMsgarr()
							.get(i);
					if (item.voicePlaying) {
						item.playEndSound();
					}
				}
			}
		}
	}

	// 停止播放
	public void playEndSound() {
		// splay is null if this item never played; the flag and view notice still go out, so
		// calling this on an idle item clears isplayVoice for every item.
		if (splay != null) {
			splay.stopPlay();
		}
		JSession.getInstance().isplayVoice = false;
		Message msg = new Message();
		msg.what = RunnableCode.STOP_MSG_VOICE;
		msg.arg1 = msgId;
		if (viewHandler != null) {
			viewHandler.sendMessage(msg);
		}
		voicePlaying = false;
	}

	public void sendMsg() {

		// Unlike resendMsg, this does not create mHandler and uses whatever the constructor built.
		if (!sendING) {
			this.sendING = true;
			this.sStatus = 1;
			String Cookies = JSession.getInstance().getCookie();
			// An unlisted type still sets sendING and sStatus 1 but starts nothing.
			switch (this.getType()) {
			case 1:
				SendMSGRunnable sentMsgs = new SendMSGRunnable(msgId, blogId,
						this.getContent(), mHandler);
				new Thread(sentMsgs).start();
				break;
			case 2:
				// 如果current.jpg 则改名，避免被覆盖
				String fPath = this.getFileUrl();
				String newfPath = null;
				// With a positive msgId and an existing file, current.jpg moves to spDir + msgId +
				// ".jpg", so msgId 57 gives spDir + "57.jpg". If the file is missing or msgId is
				// not positive, fileUrl becomes null.
				if (containsAny(fPath, "current.jpg")) {
					File f = new File(fPath);
					String spDir = JSession.getInstance().getDir(2);
					if (f.exists() && msgId > 0) {
						String newFilePath = spDir + msgId + ".jpg";
						File newfile = new File(newFilePath);
						if (f.exists()) {
							if (newfile.exists()) {
								// An older file with the target name is deleted first so the
								// rename can take its place.
								newfile.delete();
							}
							f.renameTo(newfile);
						}
						newfPath = newFilePath;
					}
					this.fileUrl = newfPath;
				}

				String tPath = getThumbUrl();
				String newtPath = null;
				// The thumbnail follows the same rule and ends in msgId + "_thumb.jpg".
				if (containsAny(tPath, "current_thumb.jpg")) {
					File f = new File(tPath);
					String spDir = JSession.getInstance().getDir(2);
					if (f.exists() && msgId > 0) {
						String newFilePath = spDir + msgId + "_thumb.jpg";
						File newfile = new File(newFilePath);
						if (f.exists()) {
							if (newfile.exists()) {
								newfile.delete();
							}
							f.renameTo(newfile);
						}
						newtPath = newFilePath;
					}
					this.thumbUrl = newtPath;
				}

				// Only fileUrl is uploaded; the renamed thumbnail stays local.
				ImageUploader imageupload = new ImageUploader(msgId, Cookies,
						mHandler, gender, this.fileUrl,
						ModeType.CLASS_NAME.LISTMSG);
				imageupload.execute();
				break;
			case 3:
				String vPath = this.getContent();
				String newPath = null;
				if (containsAny(vPath, "current.ogg")) {
					File f = new File(vPath);
					String vDir = JSession.getInstance().getDir(3);
					if (f.exists() && msgId > 0) {
						String newFilePath = vDir + msgId + ".ogg";
						File newfile = new File(newFilePath);
						if (f.exists()) {
							if (newfile.exists()) {
								newfile.delete();
							}
							f.renameTo(newfile);
						}
						newPath = newFilePath;
					}
				}
				// content is replaced in every case, so a path without current.ogg, or a missing
				// file, leaves content null and starts no upload.
				this.content = newPath;
				if (newPath != null) {
					OggUploader oggUploadtask = new OggUploader(userId, blogId,
							Cookies, mHandler, newPath, this.getS());
					oggUploadtask.execute();
				}
				break;
			case 4:
				System.out.println("------send position-----" + this.getContent());
				SendPositionRunnable sentPosition = new SendPositionRunnable( Cookies,blogId,this.getContent(),userId,mHandler);
				new Thread(sentPosition).start();
				break;
			case 5:
				SendStatusRunnable mSendStatusRunnable = new SendStatusRunnable(Cookies, this.getContent(), userId, blogId, mHandler);
				new Thread(mSendStatusRunnable).start();
				break;
			}
		}
	}

	// 重发消息
	public void resendMsg() {
		// Covers items built without a handler, such as those from the address constructor or
		// CREATOR.
		if (mHandler == null) {
			this.initHandler();
		}
		if (!sendING) {
			this.sendING = true;
			this.setsStatus(1);
			String Cookies = JSession.getInstance().getCookie();
			switch (this.getType()) {
			case 1:
				SendMSGRunnable sentMsgs = new SendMSGRunnable(msgId, blogId, this.getContent(), mHandler);
				new Thread(sentMsgs).start();
				break;
			case 2:
				// Resending skips sendMsg's renaming and uploads the stored paths as they are.
				ImageUploader imageupload = new ImageUploader(msgId, Cookies,mHandler, gender, this.fileUrl, ModeType.CLASS_NAME.LISTMSG);
				imageupload.execute();
				break;
			case 3:
				OggUploader oggUploadtask = new OggUploader(userId, blogId,Cookies, mHandler, this.getContent(), this.getS());
				oggUploadtask.execute();
				break;
			case 4:
				System.out.println(this.getContent() + "-------");
				SendPositionRunnable sentPosition = new SendPositionRunnable(Cookies,blogId, this.getContent(), userId, mHandler);
				new Thread(sentPosition).start();
				break;
			case 5:
				SendStatusRunnable mSendStatusRunnable = new SendStatusRunnable(Cookies, this.getContent(), userId, blogId, mHandler);
				new Thread(mSendStatusRunnable).start();
				break;
			}
		}
	}

	public void setViewHandler(Handler viewHandler) {
		this.viewHandler = viewHandler;
	}

	private Handler viewHandler;
	private Handler activityHandler;

	public void setActivityHandler(Handler activityHandler) {
		this.activityHandler = activityHandler;
	}

	public void makeSpanContent(String content) {
		HtmlEmote htmle = new HtmlEmote();
		// The argument is not used; the span always comes from this.content.
		sContent = htmle.ContentsEmote(this.content, JSession.getInstance());
	}

	public int getS() {
		return S;
	}

	public void setS(int s) {
		S = s;
	}

	public String getUserName() {
		return userName;
	}

	public String getrUrl() {
		return rUrl;
	}

	public String getmUrl() {
		return mUrl;
	}

	public void setrUrl(String rurl) {
		rUrl = rurl;
	}

	public void setmUrl(String murl) {
		mUrl = murl;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
		// Each content change rebuilds the emote span, whatever the message type.
		this.makeSpanContent(content);
	}

	public SpannableString getsContent() {
		return sContent;
	}

	public int getDate() {
		return time;
	}

	public void setDate(int date) {
		this.time = date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setBlogId(int blogid) {
		this.blogId = blogid;
	}

	public int getBlogId() {
		return blogId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setsStatus(int sstatus) {
		this.sStatus = sstatus;
	}

	public int getsStatus() {
		return sStatus;
	}

	public int getPhotoId() {
		return photoId;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setLocalId(int localId) {
		this.localId = localId;
	}

	public int getLocalId() {
		return localId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String toString() {
		return "PostId: " + this.msgId + ", Content: " + this.content
				+ ", UserId: " + this.userId + ", gender: " + this.gender;
	}

	public void setThumbUrl(String turl) {
		this.thumbUrl = turl;
	}

	public void setFileUrl(String fileurl) {
		this.fileUrl = fileurl;
	}

	public String getThumbUrl() {
		return this.thumbUrl;
	}

	public String getFileUrl() {
		return this.fileUrl;
	}

	public boolean containsAny(String str, String searchChars) {
		// searchChars is used as a regular expression, so "." matches any character. A shorter
		// string after removing all matches means at least one match, and a null str throws
		// NullPointerException.
		return str.length() != str.replaceAll(searchChars, "").length();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// The write order must match the reads in CREATOR, which feed the eleven-argument
		// constructor in the same order. Goods fields, rUrl, mUrl, thumbUrl, fileUrl, localId and
		// the handlers are not written.
		out.writeString(userName);
		out.writeString(userId);
		out.writeString(content);
		out.writeInt(time);
		out.writeInt(msgId);
		out.writeInt(gender);
		out.writeInt(photoId);
		out.writeInt(type);
		out.writeInt(status);
		out.writeInt(blogId);
		out.writeInt(sStatus);
		out.writeInt(S);
	}

	public static final Parcelable.Creator<MsgItem> CREATOR = new Parcelable.Creator<MsgItem>() {
		public MsgItem createFromParcel(Parcel in) {
			// Java evaluates these arguments left to right, so each read lines up with its write.
			// S is read last, after the constructor.
			MsgItem item = new MsgItem(in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt(),
					in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
			item.setS(in.readInt());
			return item;
		}

		public MsgItem[] newArray(int size) {
			return new MsgItem[size];
		}
	};
}
