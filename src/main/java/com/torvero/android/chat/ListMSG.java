/*
 * Drives the support chat page. It keeps one list of MsgItem, shown by ListMSGItemAdapter, and
 * fills it first from the local msgs table, then from pages that UpdateMSGRunnable fetches on
 * background threads, and finally with outgoing items. Results come back as messages to mHandler
 * on the main thread, which merges pages, shows toasts and redraws. Each change to the list's
 * contents is copied into the session list by setListMsgCache. The own messages that are not yet
 * sent are kept on a create_time that no other row shares, through freeTime and keepUnsentApart.
 */
package com.torvero.android.chat;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torvero.android.R;
import com.torvero.android.data.ActivityResult;
import com.torvero.android.data.GOTO;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType;
import com.torvero.android.data.MsgItem;
import com.torvero.android.data.RunnableCode;
import com.torvero.android.data.ToastNotice;
import com.torvero.android.database.DatabaseHelper;
import com.torvero.android.emotion.AddMoreMsgAdapter;
import com.torvero.android.emotion.EmoteViewPagerAdapter;
import com.torvero.android.emotion.MyStatusAdapter;
import com.torvero.android.indicator.CircleIndicator;
import com.torvero.android.indicator.ViewPagerIndicatorSet;
import com.torvero.android.pulltorefresh.PullToRefreshBase;
import com.torvero.android.pulltorefresh.PullToRefreshListView;
import com.torvero.android.threads.UpdateMSGRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.zalradex.picker.AlbumPicker;

/**
 * 客服聊天页：先显示本地存的消息，再取更新的；下拉取更早的，上拉取更新的。
 * 发出的消息先存库、加入列表，由 ChatMsgView 绑定时发送。
 */
public class ListMSG extends Activity {

	/**
	 * 本地消息编号：当前秒数起，每条递增，不与服务器的编号相撞。
	 */
	private static int localMsgId = 0;

	private JSession jsession;
	private List<MsgItem> list = new ArrayList<MsgItem>();
	private ListMSGItemAdapter adapter;
	private PullToRefreshListView pullListView;
	private ListView mListView;
	private EditText editMsg;
	private RelativeLayout addEmotePanel;
	private GridView addMorePanel;
	private ViewPager statusPager;
	/**
	 * Runs on the main looper, so its cases may touch views and the list. It is given to the
	 * session in onResume and cleared in onDestroy.
	 */
	private Handler mHandler;
	/**
	 * Either this id or the guest id marks a message as the user's own (see isSelf).
	 */
	private String userId;
	private String userName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listmsg);
		jsession = JSession.getInstance();
		userId = jsession.getuserId();
		// 未登录时以访客身份发送
		if (userId == null || userId.length() == 0) {
			userId = jsession.getGuestId();
		}
		userName = jsession.getSelfName();
		// Must run before initView, because the adapters built there capture mHandler.
		initHandler();
		initView();
		// Loads stored rows first, so getMsg below can take the newest other-party id from them as
		// its bound.
		loadFromDB();
		// Runs after loadFromDB, so an item brought back from another page is appended after the
		// stored ones.
		readInfo(getIntent());
		getMsg(ModeType.PULL_POSITION.BOTTOM);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, a later getIntent would still return the first intent.
		setIntent(intent);
		readInfo(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		jsession.setMsgHandler(mHandler);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 离开时停掉正在播放的语音：isplayVoice 为真时 playSpeexVoice 只停不播
		if (jsession.isplayVoice && list.size() > 0) {
			// The size check only guards get(0); the existing comment says the call only stops
			// playback here.
			list.get(0).playSpeexVoice(null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		jsession.setMsgHandler(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dir 2 is also where the camera request in addMore writes current.jpg.
		new ActivityResult(this, ModeType.CLASS_NAME.LISTMSG, jsession.getDir(2))
				.execResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// Returning true consumes the key, so back always goes through goBack.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		new GOTO(this, ModeType.CLASS_NAME.LISTMSG, ModeType.CLASS_NAME.HOMEACTIVITY,
				ModeType.GOTO_TYPE.OUT).go();
	}

	/**
	 * 会话里的消息列表与本页列表保持一致（看大图、语音播放都读它）
	 */
	public void setListMsgCache() {
		// The session's list object is cleared and refilled in place, not replaced, so anything
		// holding it sees the new contents.
		List<MsgItem> cache = jsession.getlistMsgarr();
		cache.clear();
		cache.addAll(list);
	}

	private void initView() {
		Button back = (Button) findViewById(R.id.titlebar_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});

		pullListView = (PullToRefreshListView) findViewById(R.id.listmsg_list);
		mListView = pullListView.getRefreshableView();
		adapter = new ListMSGItemAdapter(this, list, jsession.getSelfHead(), null,
				jsession.getDensity(), jsession.getDir(1), jsession.getDir(4), mHandler);
		mListView.setAdapter(adapter);
		// Pulling down fetches older messages, pulling up fetches newer ones.
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getMsg(ModeType.PULL_POSITION.TOP);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getMsg(ModeType.PULL_POSITION.BOTTOM);
			}
		});

		editMsg = (EditText) findViewById(R.id.editMsg);
		addEmotePanel = (RelativeLayout) findViewById(R.id.addEmotePanel);
		addMorePanel = (GridView) findViewById(R.id.addMorePanel);
		statusPager = (ViewPager) findViewById(R.id.statusViewPager);

		// 表情面板：两页，每页 28 个，圆点指示
		ViewPager emotions = (ViewPager) addEmotePanel.findViewById(R.id.EmoteViewPager);
		emotions.setAdapter(new EmoteViewPagerAdapter(this, editMsg));
		new ViewPagerIndicatorSet(emotions).addIndicator(
				(CircleIndicator) addEmotePanel.findViewById(R.id.circleindicator_emote));
		addMorePanel.setAdapter(new AddMoreMsgAdapter(this, mHandler));
		statusPager.setAdapter(new MyStatusAdapter(this, mHandler));

		findViewById(R.id.btnAddFace).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPanel(addEmotePanel);
			}
		});
		findViewById(R.id.btnAddMore).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPanel(addMorePanel);
			}
		});
		editMsg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPanel(null);
			}
		});
		findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String content = editMsg.getText().toString();
				// Input that is only whitespace is ignored; otherwise the untrimmed text is sent.
				if (content.trim().length() == 0) {
					return;
				}
				editMsg.setText("");
				// The date passed here is replaced by freeTime inside addSendItem.
				addSendItem(new MsgItem(userName, newMsgId(), now(), userId, content, 0, 1,
						jsession.getRoomUserId()));
			}
		});
	}

	/**
	 * 打开一个面板（再点一次收起），其余收起；打开时隐藏键盘。null 收起全部。
	 */
	private void showPanel(View panel) {
		View[] panels = { addEmotePanel, addMorePanel, statusPager };
		for (View p : panels) {
			// Example: tapping the face button while the emote panel is visible hides it again,
			// because the condition needs it to be not visible yet. Any panel that was not tapped
			// is always set to GONE.
			p.setVisibility(p == panel && p.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
		}
		if (panel != null) {
			jsession.hideInput(editMsg);
		}
	}

	private void initHandler() {
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:// 取到一页消息
					// Element 0 of the parcelable list is the page itself.
					ArrayList data = msg.getData().getParcelableArrayList("msgData");
					// UpdateMSGRunnable 的列表是静态的，下次取时会清空，先复制
					addPage(new ArrayList<MsgItem>((List<MsgItem>) data.get(0)), msg.arg2 == 48);
					// Each fetch outcome ends the pull spinner; the delete and send branches do
					// not start one.
					pullListView.onRefreshComplete();
					break;
				case 110:// 没有更早/更新的消息，arg2 为提示的位置
					new ToastNotice(ListMSG.this, msg.arg2,
							msg.arg2 == 48 ? ModeType.TOASTNOTICE_TYPE.NO_MSG_OLDER
									: ModeType.TOASTNOTICE_TYPE.NO_MSG_NEWER).Show();
					pullListView.onRefreshComplete();
					break;
				case 118:
					new ToastNotice(ListMSG.this, Gravity.CENTER, ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT).Show();
					pullListView.onRefreshComplete();
					break;
				case RunnableCode.NETWORK_ERR:
					if (msg.arg1 == 0) {// 取消息时网络错误
						new ToastNotice(ListMSG.this, Gravity.CENTER, ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR).Show();
						pullListView.onRefreshComplete();
					} else if (msg.arg1 == RunnableCode.DEL_MSG_FAILURE) {// 删除失败，行还在
						new ToastNotice(ListMSG.this, Gravity.CENTER, ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR).Show();
					} else {// 1114-1118 发送失败，重绘以挂上重发
						new ToastNotice(ListMSG.this, Gravity.CENTER, ModeType.TOASTNOTICE_TYPE.FAILED_SENDMSG).Show();
						// The failed row stores the second it failed in, which can collide with an
						// unsent message, so times are separated before the redraw.
						keepUnsentApart();
						adapter.notifyDataSetChanged();
					}
					break;
				case RunnableCode.SEND_MSG_TEXT_SUCCESS:
				case RunnableCode.SEND_MSG_VOICE_SUCCESS:
				case RunnableCode.SEND_MSG_PHOTO_SUCCESS:
				case RunnableCode.SEND_MSG_ADDRESS_SUCCESS:
				case RunnableCode.SEND_MSG_STATUS_SUCCESS:// 发送成功
					keepUnsentApart();
					setListMsgCache();
					adapter.notifyDataSetChanged();
					break;
				case RunnableCode.DEL_SUCCESS:// 删除成功，arg2 为行号
					// arg2 is the position that Del was given when the delete started.
					list.remove(msg.arg2);
					setListMsgCache();
					adapter.notifyDataSetChanged();
					break;
				case RunnableCode.RECIEVE_MSG_PUSH:// 推送来的消息已存库（位置不存库）：加上库里的，再取服务器上更新的
					// The pushed rows join the list through loadFromDB; isShown drops any already
					// there.
					getMsg(ModeType.PULL_POSITION.BOTTOM);
					loadFromDB();
					break;
				case 100100:// "+" 面板
					// Closes the "+" panel first; choice 4 then opens the status pager on its own.
					showPanel(null);
					addMore(msg.arg1);
					break;
				default:
					break;
				}
			}
		};
	}

	private void addMore(int which) {
		switch (which) {
		case 1:// 相册
			startActivityForResult(new Intent(this, AlbumPicker.class),
					ActivityResult.GET_IMAGE_VIA_ALBUM);
			break;
		case 2:// 拍照
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(jsession.getDir(2) + "current.jpg")));
			startActivityForResult(camera, ActivityResult.GET_IMAGE_VIA_CAMERA);
			break;
		case 3:// 位置
			new GOTO(this, ModeType.CLASS_NAME.LISTMSG, ModeType.CLASS_NAME.GETPOSITION,
					ModeType.GOTO_TYPE.IN).go();
			break;
		case 4:// 状态
			showPanel(statusPager);
			break;
		default:
			break;
		}
	}

	/**
	 * 从 GetPhoto / GetPosition / LookPosition 回来时带的 "info"
	 */
	private void readInfo(Intent intent) {
		Bundle b = intent.getBundleExtra("info");
		if (b == null) {
			return;
		}
		int roomId = jsession.getRoomUserId();
		// A photo needs filePath; thumbPath may be absent.
		if (b.getBoolean("fromGetPhoto") && b.getString("filePath") != null) {
			addSendItem(new MsgItem(userName, newMsgId(), userId, b.getString("thumbPath"),
					b.getString("filePath"), 0, 2, roomId));
		} else if (b.getBoolean("fromGetPosition") && b.getString("positionString") != null) {
			addSendItem(new MsgItem(userName, newMsgId(), now(), userId,
					b.getString("positionString"), 0, 4, roomId));
		}
	}

	/**
	 * 待发的消息先存库再加入列表；ChatMsgView 绑定时见 sStatus 0 即发送
	 */
	private void addSendItem(MsgItem item) {
		DatabaseHelper db = new DatabaseHelper(jsession, "zalradex");
		// freeTime runs before the insert, so the new row's create_time is unused in the table.
		item.setDate(freeTime(db));
		db.insertMsgInfo(item);
		db.close();
		list.add(item);
		setListMsgCache();
		adapter.notifyDataSetChanged();
		mListView.setSelection(mListView.getCount() - 1);
	}

	/**
	 * 本房间库里的消息，列表里原先没有的按时间顺序加到末尾（库里的每行是一条：只按编号比）
	 */
	private void loadFromDB() {
		DatabaseHelper db = new DatabaseHelper(jsession, "zalradex");
		// Selects every row whose blog_id equals the current room id.
		List<MsgItem> stored = db.selectMsgInfo("msgs", new String[] { "blog_id" },
				new String[] { String.valueOf(jsession.getRoomUserId()) }, null,
				new String[] { "=" });
		db.close();
		List<MsgItem> fresh = new ArrayList<MsgItem>();
		for (MsgItem item : stored) {
			// With fetched false, only the message id is compared.
			if (!isShown(item, false)) {
				fresh.add(item);
			}
		}
		list.addAll(fresh);
		keepUnsentApart();
		setListMsgCache();
		adapter.notifyDataSetChanged();
		mListView.setSelection(mListView.getCount() - 1);
	}

	/**
	 * 取到的一页（从旧到新）里列表没有的存库；TOP 插到前面，BOTTOM 接到后面
	 */
	private void addPage(List<MsgItem> page, boolean top) {
		List<MsgItem> fresh = new ArrayList<MsgItem>();
		for (MsgItem item : page) {
			// Null entries in the page are skipped.
			if (item != null && !isShown(item, true)) {
				fresh.add(item);
			}
		}
		DatabaseHelper db = new DatabaseHelper(jsession, "zalradex");
		db.prepareMsgInfo(fresh);
		db.close();
		if (top) {
			list.addAll(0, fresh);
		} else {
			list.addAll(fresh);
		}
		keepUnsentApart();
		setListMsgCache();
		adapter.notifyDataSetChanged();
		// At the top, selecting fresh.size() keeps the row that was first before the insert in
		// view. Example: 5 older rows are added, so old row 0 is now row 5.
		mListView.setSelection(top ? fresh.size() : mListView.getCount() - 1);
	}

	/**
	 * 列表里已有这条：同一编号；或取到的是自己发的同类型同发送时间的一条
	 * （自己发的在列表里用本地编号，服务器列表里回来的是同一条）
	 */
	private boolean isShown(MsgItem m, boolean fetched) {
		for (MsgItem item : list) {
			// && binds tighter than ||, so an equal id alone matches. Otherwise, for fetched
			// items, both must be own messages with the same type and date. Example: a local own
			// message dated 1000 and its server copy dated 1000 match, so the copy is not added
			// twice.
			if (item.getMsgId() == m.getMsgId() || fetched && isSelf(item) && isSelf(m)
					&& item.getType() == m.getType() && item.getDate() == m.getDate()) {
				return true;
			}
		}
		return false;
	}

	private boolean isSelf(MsgItem m) {
		return userId.equals(m.getUserId()) || jsession.getGuestId().equals(m.getUserId());
	}

	/**
	 * TOP 以最早、BOTTOM 以最新一条对方消息的编号为界取消息。
	 * 自己发的消息用的是本地编号，不作界限；还没有对方的消息时取最新的一页。
	 */
	private void getMsg(ModeType.PULL_POSITION position) {
		int refId = 0;
		boolean top = position == ModeType.PULL_POSITION.TOP;
		for (int i = 0; i < list.size(); i++) {
			// TOP scans from the oldest row, BOTTOM from the newest; the first other-party message
			// sets the bound.
			MsgItem item = list.get(top ? i : list.size() - 1 - i);
			if (!isSelf(item)) {
				refId = item.getMsgId();
				break;
			}
		}
		// With no other-party message there is no bound, so the fetch goes from the top with
		// MAX_VALUE.
		if (refId == 0) {
			position = ModeType.PULL_POSITION.TOP;
			refId = Integer.MAX_VALUE;
		}
		new Thread(new UpdateMSGRunnable(jsession.getCookie(), refId, jsession.getRoomUserId(),
				jsession.getuserGender(), mHandler, position)).start();
	}

	/**
	 * 发送成功时 overrideMsg 按原时间找回库里的那一行，所以没发成的自己的消息的时间须是库里只此一行的。
	 * 取库里没有的一秒，早于现在和正在发送的各条：服务器给发成的消息的时间、失败的行记下的时间都不早于发出时，撞不上它。
	 */
	private int freeTime(DatabaseHelper db) {
		// Example: now is 1000 and unsent own messages sit at 990 and 995, so t starts at 990. The
		// loop then tries 989, 988 and so on until it finds a second with no row.
		int t = now();
		for (MsgItem m : list) {
			if (isSelf(m) && m.getsStatus() < 2) {
				t = Math.min(t, m.getDate());
			}
		}
		// A do-while always steps back at least once, so the result is strictly below now and
		// below every pending time.
		do {
			t--;
		} while (db.getCount("msgs", "create_time", String.valueOf(t), "=") > 0);
		return t;
	}

	/**
	 * 失败的行（记的是失败那秒）、发成的、推送来的或取到的消息与一条没发成的自己的消息同一秒时，
	 * 把那条（按它的本地编号）挪到 freeTime 的一秒
	 */
	private void keepUnsentApart() {
		DatabaseHelper db = new DatabaseHelper(jsession, "zalradex");
		for (MsgItem m : list) {
			if (isSelf(m) && m.getsStatus() != 2
					&& db.getCount("msgs", "create_time", String.valueOf(m.getDate()), "=") > 1) {
				m.setDate(freeTime(db));
				ContentValues cv = new ContentValues();
				cv.put("create_time", m.getDate());
				// Matched by msgid, which for own unsent messages is the local id.
				db.update(cv, "msgs", "msgid", m.getMsgId());
			}
		}
		db.close();
	}

	private static int now() {
		// Seconds since the epoch, cast to int.
		return (int) (System.currentTimeMillis() / 1000);
	}

	private static synchronized int newMsgId() {
		// Example: the last id was 1000 and now is 1000, so the result is 1001; if now is 1005
		// later, it is 1005. synchronized because the counter is static and shared.
		localMsgId = Math.max(now(), localMsgId + 1);
		return localMsgId;
	}
}
