/*
 * Renders one chat-message row as a RelativeLayout: init() chooses and inflates a layout from the
 * message's sender and raw type, then setContent() finds the child views, fills them, attaches
 * click and long-press actions, and starts sending the user's own unsent messages. getType() turns
 * the raw type 1–7 into a display code, adding 10 for the user's own messages, so "msgType > 10"
 * marks an own message throughout. A per-row Handler is handed to the MsgItem; send, playback and
 * delete results come back through it, and delete results and failures are passed on to the list
 * activity's handler. init() must run before setContent(), because the views that setContent()
 * looks up exist only after inflation.
 */
package com.torvero.android.chat;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.torvero.android.R;
import com.torvero.android.audio.SpeexPlay;
import com.torvero.android.data.DateFormat;
import com.torvero.android.data.Del;
import com.torvero.android.data.GOTO;
import com.torvero.android.data.JDialog;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType;
import com.torvero.android.data.MsgItem;
import com.torvero.android.data.PhotoItem;
import com.torvero.android.data.RunnableCode;
import com.torvero.android.data.ShowDialog;
import com.torvero.android.emotion.HtmlEmote;
import com.torvero.android.map.LookPosition;
import com.torvero.android.webview.gotoItem;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天记录item类
 */

public class ChatMsgView extends RelativeLayout {
	private static final String TAG = "ChatMsgView";
	/**
	 * Display-type codes come in pairs: the others' code is the raw message type, and the own code
	 * is that plus 10 (addrMsg 4 and addrMsg_self 14, and so on). Checks such as msgType < 10 rely
	 * on this gap.
	 */
	private static final int addrMsg = 4;
	private static final int addrMsg_self = 14;
	private static final int goodsMsg = 5;
	private static final int goodsMsg_self = 15;
	private static final int imageMsg = 2;
	private static final int imageMsg_self = 12;
	private static final int statusMsg = 6;
	private static final int statusMsg_self = 16;
	private static final int textMsg = 1;
	private static final int textMsg_self = 11;
	private static final int voiceMsg = 3;
	private static final int voiceMsg_self = 13;
	static SpeexPlay splay = null;
	private TextView text;
	private ImageView photo;
	private int msgStatus;
	private ImageLoader mImageLoader;
	private ImageView avatar;
	private ImageView status_notice;
	/**
	 * Handler passed in by init() from the hosting list; it receives delete outcomes and delete
	 * failures relayed from mHandler.
	 */
	private Handler mListMsgActivityHandler;
	/**
	 * Per-row handler built in initHandler(); it is registered on the MsgItem so that send and
	 * playback results reach this view on the UI thread.
	 */
	private Handler mHandler;
	private ImageView progress_sending;
	private MsgItem msg;
	private ImageView voice;
	private ImageView addr;
	private TextView addr_text;
	private ImageView voice_anim;
	private ImageView status;
	private TextView status_text;
	private AnimationDrawable frameAnim;
	private TextView time;
	private TextView voice_long;
	private int position;
	private boolean sendING = false;

	private int msgType; // 此消息的真实类型
	private String userId = "";
	private String guestId = "";
	private String headUrl;

	private JDialog dialog;
	private ShowDialog sdialog;

	private Context mContext;

	public ChatMsgView(Context context) {
		super(context);
		this.mContext = context;
	}

	public ChatMsgView(Context context, AttributeSet attr) {
		super(context, attr);
		this.mContext = context;
	}

	public ChatMsgView(Context context, MsgItem msg) {
		super(context);
		this.mContext = context;

	}

	/**
	 * 初始化view
	 * 
	 * @param msg
	 * @param position
	 * @param handler
	 */
	public void init(MsgItem msg, int position, Handler handler) {
		// Stores the activity handler and message first, because getType() reads this.msg and the
		// session ids. An unknown raw type gives code 0, which hits the default branch, so nothing
		// is inflated and later lookups return null.
		this.mListMsgActivityHandler = handler;
		this.msg = msg;
		userId = JSession.getInstance().getuserId();
		guestId = JSession.getInstance().getGuestId();
		msgType = getType(msg.getType());
		switch (msgType) {
		case textMsg:
			LayoutInflater.from(mContext).inflate(R.layout.item_listmsg, this);
			break;
		case imageMsg:
			LayoutInflater.from(mContext).inflate(R.layout.item_listmsg_img,
					this);
			break;
		case voiceMsg:
			LayoutInflater.from(mContext).inflate(R.layout.item_listmsg_voc,
					this);
			break;
		case addrMsg:
			LayoutInflater.from(mContext).inflate(R.layout.item_listmsg_addr,
					this);
			break;
		case goodsMsg:
			LayoutInflater.from(mContext).inflate(R.layout.item_list_goods,
					this);
			break;
		case statusMsg:
			LayoutInflater.from(mContext).inflate(R.layout.item_listmsg_status,
					this);
			break;
		case textMsg_self:
			LayoutInflater.from(mContext).inflate(R.layout.item_listmsg_self,
					this);
			break;
		case imageMsg_self:
			LayoutInflater.from(mContext).inflate(
					R.layout.item_listmsg_self_img, this);
			break;
		case voiceMsg_self:
			LayoutInflater.from(mContext).inflate(
					R.layout.item_listmsg_self_voc, this);
			break;
		case addrMsg_self:
			LayoutInflater.from(mContext).inflate(
					R.layout.item_listmsg_self_addr, this);
			break;
		case goodsMsg_self:
			LayoutInflater.from(mContext).inflate(R.layout.item_list_goods,
					this);
			break;
		case statusMsg_self:
			LayoutInflater.from(mContext).inflate(
					R.layout.item_listmsg_self_status, this);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置内容
	 * 
	 * @param msg
	 * @param position
	 */
	public void setContent(MsgItem msg, int position) {
		// Binding order matters: initView() must find the views before setView() fills them and
		// initClickListenner() attaches to them. Those three switch on the raw type 1–6, not on
		// msgType, so own and others' messages share the same cases. guestId is not refreshed here
		// and keeps the value that init() set.
		mImageLoader = ImageLoader.getInstance();
		this.position = position;
		userId = JSession.getInstance().getuserId();
		this.msg = msg;
		msgType = getType(msg.getType());
		String selfHead = JSession.getInstance().getSelfHead();
		// Others' messages (code < 10, including the unknown code 0) get the marker "tzm", which
		// loadHead() turns into the shop logo. Own messages load the user's own avatar URL.
		headUrl = (msgType < 10) ? "tzm" : selfHead;
		msgStatus = msg.getStatus();

		initView(msg.getType());
		setView(msg.getType());
		initClickListenner(msg.getType());

		initHandler();

		// The handler is registered before any send starts, so the result of the send below is
		// delivered to this row.
		msg.setViewHandler(mHandler);
		msg.setActivityHandler(mListMsgActivityHandler);

		System.out.println(msg.getsStatus() + " ----|||||--" + msgType);

		// A send starts only for own messages (code > 10) whose sStatus is 0. Rebinding a row that
		// is already sent or failed only stops the spinner.
		if (msg.getsStatus() == 0
				&& !sendING && msgType > 10) {
			sendAnimationStart();

			// Compares the raw type against 3: voice messages are sent 1000 ms later through
			// SEND_MSG_VOICE_DELAY, which the handler turns into sendMsg(). Every other type is
			// sent at once.
			if (msg.getType() == voiceMsg) {
				Message msgDelay = new Message();
				msgDelay.what = RunnableCode.SEND_MSG_VOICE_DELAY;
				mHandler.sendMessageDelayed(msgDelay, 1000L);
			} else {
				sendMsg();
			}
		} else {
			sendAnimtionStop();
		}
	}

	private void sendMsg() {
		msg.sendMsg();
	}

	/**
	 * 重新发送消息
	 */
	private void reSendMsg() {
		// Registers the handlers on the message again before resending, since the row may have
		// been rebound since the first attempt. It then shows the spinner and hides the failure
		// marker.
		msg.setViewHandler(mHandler);
		msg.setActivityHandler(mListMsgActivityHandler);
		msg.resendMsg();
		sendAnimationStart();
		if (status_notice != null) {
			status_notice.setVisibility(View.GONE);
		}
	}

	/**
	 * 为每一条消息绑定Handler，接受MsgItem传递过来的消息
	 */
	private void initHandler() {
		// 此处为UI线程的实现方法，用于接收消息线程的返回数据
		mHandler = new Handler() {
			// Every incoming message first closes the wait dialog opened by showDeleteConfirm(),
			// whatever its code.
			public void handleMessage(Message msgs) {
				if (sdialog != null) {
					sdialog.dismiss();
				}
				switch (msgs.what) {
				case RunnableCode.NETWORK_ERR:
					sendAnimtionStop();
					// The sStatus value 119 is the failed state that shows the resend marker;
					// setView() uses the same value to enable tapping it.
					if (msg.getsStatus() == 119) {
						msg.setsStatus(119);
						status_notice.setVisibility(View.VISIBLE);
					}
					// 当arg1=1122时，将状态发送至ListMsgActivity处理
					if (msgs.arg1 == RunnableCode.DEL_MSG_FAILURE) {
						Message msgf = new Message();
						msgf.what = RunnableCode.NETWORK_ERR;
						msgf.arg1 = RunnableCode.DEL_MSG_FAILURE;
						if (mListMsgActivityHandler != null) {
							mListMsgActivityHandler.sendMessage(msgf);
						}
					}
					break;
				case RunnableCode.PLAY_MSG_VOICE:// 显示播放动画
					startVoiceAnimation();
					break;
				case RunnableCode.STOP_MSG_VOICE:// 播放完毕
					stopVoiceAnimation();
					break;
				case RunnableCode.SEND_MSG_TEXT_SUCCESS:
					// On each send-success code, arg1 carries a time that is formatted into the
					// time label, replacing the creation time set by setView().
					String timeF = DateFormat.getStandardDate(msgs.arg1);
					if (time != null) {
						time.setText(timeF);
					}
					sendAnimtionStop();
					break;
				case RunnableCode.SEND_MSG_VOICE_SUCCESS:
					String timeV = DateFormat.getStandardDate(msgs.arg1);
					if (time != null) {
						time.setText(timeV);
					}
					sendAnimtionStop();
					break;
				case RunnableCode.SEND_MSG_PHOTO_SUCCESS:
					String timeTI = DateFormat.getStandardDate(msgs.arg1);
					if (time != null) {
						time.setText(timeTI);
					}
					sendAnimtionStop();
					break;
				case RunnableCode.SEND_MSG_ADDRESS_SUCCESS:
					String timeVE = DateFormat.getStandardDate(msgs.arg1);
					if (time != null) {
						time.setText(timeVE);
					}
					sendAnimtionStop();
					break;
				case RunnableCode.SEND_MSG_STATUS_SUCCESS:
					sendAnimtionStop();
					break;
				case RunnableCode.SEND_MSG_VOICE_DELAY:
					if (msg != null) {
						sendMsg();
					}

					break;
				// 转发给ListMsgActivity处理
				case RunnableCode.DEL_SUCCESS:
					// A new Message is built rather than the received one being forwarded, because
					// a Message being dispatched cannot be sent again. arg2 is copied through
					// unchanged.
					Message msgd = new Message();
					msgd.what = RunnableCode.DEL_SUCCESS;
					msgd.arg1 = RunnableCode.DEL_MSG_SUCCESS;
					msgd.arg2 = msgs.arg2;
					if (mListMsgActivityHandler != null) {
						mListMsgActivityHandler.sendMessage(msgd);
					}
					break;
				default:
					break;
				}
			}
		};

	}

	/**
	 * 初始化监听器
	 * 
	 * @param type
	 */
	private void initClickListenner(int type) {
		// Attaches tap and long-press actions per raw type. Each long-press listener returns
		// false, which leaves the event unconsumed, so a tap listener on the same view can still
		// fire once the finger lifts.
		final JSession jsession = JSession.getInstance();
		switch (type) {
		case textMsg:
			text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			text.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showLongPressDialog();
					return false;
				}
			});
			break;
		case imageMsg:
			photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty cached message list is rebuilt through the context, which requires
					// the row to live inside a ListMSG; any other context throws
					// ClassCastException here.
					if (JSession.getInstance().getlistMsgarr().size() == 0) {
						((ListMSG) mContext).setListMsgCache();
					}
					// Builds a temporary album from the cached messages and finds this photo's
					// index by photoId. It opens the viewer at that index only when sStatus > 1
					// and the album is non-empty.
					int photoId = msg.getPhotoId();
					if (msg.getType() == imageMsg) {
						PhotoItem pi = new PhotoItem(jsession
								.getlistMsgarr());
						pi.doTempAlbum(ModeType.CLASS_NAME.LISTMSG);
						int cPosition = pi.findPosition(photoId);
						if (msg.getsStatus() > 1) {
							if ((jsession.getAlbumTemp() != null)
									&& (jsession.getAlbumTemp().size() > 0)) {
								Bundle b = new Bundle();
								b.putInt("position", cPosition);
								b.putInt("from", 7);
								GOTO g = new GOTO(
										mContext,
										ModeType.CLASS_NAME.LISTMSG,
										ModeType.CLASS_NAME.LOOKPHOTOINALBUM,
										ModeType.GOTO_TYPE.IN, b);
								g.go();
							}
						}
					}

				}
			});
			photo.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});

			break;
		case voiceMsg:
			voice.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With sStatus 2 and a positive length, the clip is cached as getDir(3) + date
					// + ".ogg". It plays if that file exists; otherwise it is downloaded with the
					// flag true. With sStatus 119 the content itself is played as a path.
					int s = msg.getS();
					if (msg.getsStatus() == 2) {
						if (s > 0) {
							String vDir = JSession.getInstance()
									.getDir(3);
							String ourl = msg.getContent();
							String oggfile = vDir + msg.getDate()
									+ ".ogg";
							File ofile = new File(oggfile);
							if (ofile.exists()) {
								msg.playSpeexVoice(oggfile);
							} else {
								msg.downloadOgg(ourl, msg.getDate(), true);
							}
						}

					} else if (msg.getsStatus() == 119) {
						msg.playSpeexVoice(msg.getContent());
					}

				}
			});
			voice.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showLongPressDialog();
					return false;
				}
			});
			break;
		case addrMsg:
			addr.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The content must be JSON shaped as {"baidu":{"lat","lng","addr"}}. The
					// coordinates travel as one string, for example lat "31.2" and lng "121.4"
					// become "31.2---121.4". A missing key throws JSONException, which is printed,
					// and nothing is opened.
					String content = msg.getContent();
					if (content != null) {
						try {
							JSONObject jsonObject = new JSONObject(content);
							String lat = jsonObject.getJSONObject("baidu")
									.getString("lat");
							String lng = jsonObject.getJSONObject("baidu")
									.getString("lng");
							String addr_str_text = jsonObject.getJSONObject(
									"baidu").getString("addr");
							Intent intentLookPosition = new Intent();
							intentLookPosition.putExtra("PositionXY", lat
									+ "---" + lng);
							intentLookPosition.putExtra("Addr", addr_str_text);
							intentLookPosition.setClass(mContext,
									LookPosition.class);
							mContext.startActivity(intentLookPosition);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
			addr.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
			break;
		case goodsMsg:
			// Five views of a goods card all open the same goods URL, so a tap anywhere on the
			// card behaves the same.
			photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoItem(msg.getGoods_url());
				}
			});
			price.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoItem(msg.getGoods_url());
				}
			});
			text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoItem(msg.getGoods_url());
				}
			});
			sendTime.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoItem(msg.getGoods_url());
				}
			});
			bg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoItem(msg.getGoods_url());
				}
			});
			break;
		case statusMsg:
			status.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showLongPressDialog();
					return false;
				}
			});
			status_text.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showLongPressDialog();
					return false;
				}
			});
			break;
		default:
			break;
		}

	}

	private TextView price;
	private TextView sendTime;

	/**
	 * Opens the goods page and passes the session cookie along with the URL in the intent extras.
	 */
	public void gotoItem(String url) {
		Intent i = new Intent(mContext,
				gotoItem.class);
		i.putExtra("url", url);
		i.putExtra("cookies", JSession.getInstance().getCookie());
		mContext.startActivity(i);
	}

	private ImageView bg;

	public void sendAnimationStart() {
		// Spins the sending indicator around its centre: one turn every 400 ms, linear and
		// endless. It is made visible first if it is hidden.
		RotateAnimation rotate = new RotateAnimation(0.0F,
				360.0F, Animation.RELATIVE_TO_SELF,
				0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		rotate.setDuration(400L);
		rotate.setRepeatCount(Animation.INFINITE);
		LinearInterpolator lir = new LinearInterpolator();
		rotate.setInterpolator(lir);
		if ((progress_sending != null) && (!progress_sending.isShown())) {
			progress_sending.setVisibility(View.VISIBLE);
		}
		progress_sending.startAnimation(rotate);
	}

	/**
	 * Clears the rotation before hiding the view. This does nothing on others' rows, where
	 * progress_sending is never looked up.
	 */
	public void sendAnimtionStop() {
		if (progress_sending != null) {
			progress_sending.clearAnimation();
			if (progress_sending.isShown()) {
				progress_sending.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 开始播放语音动画效果
	 * 
	 */
	public void startVoiceAnimation() {
		// Loads a fresh frame animation each time, because stopVoiceAnimation() drops the previous
		// one.
		setAnimationBackground();
		if (frameAnim != null) {
			frameAnim.start();
		}
	}

	/**
	 * 停止播放语音动画效果
	 */
	public void stopVoiceAnimation() {
		// Puts the static speaker image back and clears frameAnim, so a second stop, or a stop
		// when no playback ran, does nothing.
		if (frameAnim != null) {
			frameAnim.stop();
			setVoiceStopBackground();
			frameAnim = null;
		}
	}

	/**
	 * 长按消息显示框
	 */
	private void showLongPressDialog() {
		// Copy is shown only for raw text messages. Delete is shown only when the sender equals
		// userId; guestId does not count here, unlike in getType(). When neither applies, meaning
		// another user's non-text message, no dialog is shown at all.
		dialog = new JDialog(mContext, mContext.getString(R.string.notice_option_TITLE ), "",
				1,ModeType.DIALOG_TYPE.OPTION_CUSTOM_THREEBUTTON);
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setText(mContext.getString(R.string.copy));
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Below API 11 the older android.text.ClipboardManager is used, because ClipData
				// and android.content.ClipboardManager arrived in API 11.
				int sdk = Build.VERSION.SDK_INT;
				String CopyText = msg.getContent();
				if (sdk < 11) {
					ClipboardManager clipboard = (ClipboardManager) mContext
							.getSystemService(Context.CLIPBOARD_SERVICE); 
					clipboard.setText(CopyText);

				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("内容", CopyText);
					clipboard.setPrimaryClip(clip);
				}
				dialog.dismiss();
			}
		});
		if (!msg.getUserId().equals(userId)) {
			dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNTWO).setVisibility(View.GONE);
		} else {
			dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNTWO).setText(mContext.getString(R.string.del));
			dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNTWO).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					showDeleteConfirm(msg.getMsgId(), position);
				}
			});
		}
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		int itype = msg.getType();
		if (itype != textMsg) {
			dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setVisibility(View.GONE);
		}

		if ((itype == textMsg) || (msg.getUserId().equals(userId))) {
			dialog.show();
		}
	}

	/**
	 * 删除确认框
	 * 
	 * @param deleteId
	 * @param position
	 */
	public void showDeleteConfirm(final int deleteId, final int position) {
		// Confirming starts a Del with this row's handler and shows a wait dialog. DEL_SUCCESS or
		// NETWORK_ERR then closes that dialog through the handler and is forwarded to the list.
		dialog = new JDialog(mContext, mContext
				.getString(R.string.del_confirm_title), mContext
				.getString(R.string.del_confirm_content), 0,
				ModeType.DIALOG_TYPE.OPTION_WARNING);
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.DEL_CONFIRM).setText(mContext.getString(R.string.confirm)
				+ mContext.getString(R.string.del));
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.DEL_CONFIRM).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Del del = new Del(1,
								deleteId, mHandler, position);
						del.Do();
						dialog.dismiss();
						sdialog = new ShowDialog(mContext,
								ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT,
								ModeType.OPTION_TYPE.DEL_MSG);
						sdialog.show();
					}
				});
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * 重新消息发送
	 */
	public void showReSendDialog() {
		// Confirming closes this dialog and calls reSendMsg(), which shows the spinner again and
		// hides the failure marker.
		dialog = new JDialog(mContext,
				mContext.getString(R.string.resend_confirm_title), "",
				0, ModeType.DIALOG_TYPE.OPTION_RESEND_MSG);
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.RE_SEND).setText(mContext.getString(R.string.confirm));
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.RE_SEND).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						reSendMsg();
					}
				});
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Closes any dialog this row opened when the row leaves its window, so none is left showing
	 * for a view that no longer exists.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if (dialog != null) {
			dialog.dismiss();
		}

		if (sdialog != null) {
			sdialog.dismiss();
		}
	}

	/**
	 * 初始化view
	 * 
	 * @param type
	 */
	public void initView(int type) {
		// Looks up only the views the raw type's layout contains. progress_sending and
		// status_notice are looked up only for own rows. avatar and time are always looked up, and
		// they may be null if a layout lacks them, which is why later code checks for null.
		switch (type) {
		case textMsg:
			text = (TextView) findViewById(R.id.title);
			break;
		case imageMsg:
			photo = (ImageView) findViewById(R.id.imgContent);
			break;
		case voiceMsg:
			voice = (ImageView) findViewById(R.id.imgVoc);
			voice_anim = (ImageView) findViewById(R.id.play_anim);
			voice_long = (TextView) findViewById(R.id.vocTime);
			// The voice view starts with the idle speaker image, chosen by sender.
			setVoiceStopBackground();
			break;
		case addrMsg:
			addr = (ImageView) findViewById(R.id.addrContent);
			addr_text = (TextView) findViewById(R.id.addrText);
			break;
		case goodsMsg:
			text = (TextView) findViewById(R.id.title);
			photo = (ImageView) findViewById(R.id.goods_img);
			price = (TextView) findViewById(R.id.goods_price);
			sendTime = (TextView) findViewById(R.id.goods_send_time);
			bg = (ImageView) findViewById(R.id.bg);
			break;
		case statusMsg:
			status = (ImageView) findViewById(R.id.imgContent);
			status_text = (TextView) findViewById(R.id.statusDescription);
			break;
		default:
			break;
		}

		if (msgType > 10) {
			progress_sending = (ImageView) findViewById(R.id.progress_sending);
			status_notice = (ImageView) findViewById(R.id.status_notice);
		}
		avatar = (ImageView) findViewById(R.id.imgHead);
		time = (TextView) findViewById(R.id.time);

	}

	/**
	 * 设置语音播放动画
	 * 
	 */
	public void setAnimationBackground() {
		// The frame animation is chosen by sender: "voice_play" for others and "voice_play_self"
		// for own messages.
		if (msgType < 10) {
			frameAnim = (AnimationDrawable) getResources().getDrawable(
					R.anim.voice_play);
		} else {
			frameAnim = (AnimationDrawable) getResources().getDrawable(
					R.anim.voice_play_self);
		}

		// setBackground() exists only from API 16, so older versions use the older
		// setBackgroundDrawable().
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion < 16) {
			voice_anim.setBackgroundDrawable(frameAnim);
		} else {
			voice_anim.setBackground(frameAnim);
		}
	}

	/**
	 * 设置语音话框显示图片
	 * 
	 */
	public void setVoiceStopBackground() {
		Drawable voiceDrawable;
		if (msgType < 10) {
			voiceDrawable = getResources().getDrawable(
					R.drawable.chatfrom_voice_playing);
		} else {
			voiceDrawable = getResources().getDrawable(
					R.drawable.chatto_voice_playing);
		}
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion < 16) {
			voice_anim.setBackgroundDrawable(voiceDrawable);
		} else {
			voice_anim.setBackground(voiceDrawable);
		}
	}

	/**
	 * 设置消息内容
	 * 
	 * @param type
	 */
	private void setView(int type) {
		// Sets the avatar and creation time first, then the resend marker for own rows, then the
		// type-specific content keyed by raw type.
		new HtmlEmote();
		String pDir = JSession.getInstance().getDir(1);

		loadHead(avatar);
		String timeF = DateFormat.getStandardDate(msg.getDate());
		Log.i(TAG, "开始更新时间：" + timeF);
		if (time != null) {
			time.setText(timeF);
		}

		// For own rows, only sStatus 119 shows the marker, and tapping it opens the resend
		// confirmation. Any other status hides it.
		if ((msgType > 10) && (status_notice != null)) {
			if (msg.getsStatus() == 119) {
				status_notice.setVisibility(View.VISIBLE);
				status_notice.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showReSendDialog();
					}
				});
			} else {
				status_notice.setVisibility(View.GONE);
			}
		}
		switch (type) {
		case textMsg:
			text.setText(msg.getsContent());
			break;
		case imageMsg:
			// The condition reduces to a thumbnail path that is non-null and not the literal
			// "null". When that path points to an existing file it is decoded and shown; otherwise
			// the placeholder is shown. With sStatus 2 the remote image loads into getDir(1);
			// other statuses leave the image unset.
			if ((msg.getsStatus() < 2) || (msg.getsStatus() == 119)) {// 未发送成功的消息
				if ((msg.getThumbUrl() != null)
						&& (msg.getThumbUrl() == null
								|| !msg.getThumbUrl().equals("null") || !msg
								.getThumbUrl().equals("null"))) {
					File tFile = new File(msg.getThumbUrl());
					if (tFile.exists()) {
						try {
							Bitmap bm = BitmapFactory.decodeFile(msg
									.getThumbUrl());
							photo.setImageBitmap(bm);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					} else {
						Bitmap bm = BitmapFactory.decodeResource(getResources(),
								R.drawable.nophoto_zfx);
						photo.setImageBitmap(bm);
					}
				} else {
					Bitmap bm = BitmapFactory.decodeResource(getResources(),
							R.drawable.nophoto_zfx);
					photo.setImageBitmap(bm);
				}

			} else if (msg.getsStatus() == 2) { // 发送成功的消息
				try {
					loadImageU(msg.getmUrl(), pDir, photo);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			break;
		case voiceMsg:
			setVoicePadding();
			break;
		case addrMsg:
			Log.i(TAG, "开始设置地址：" + msg.getContent());
			String content = msg.getContent();
			try {
				JSONObject jsonObject = new JSONObject(content);
				String addr = jsonObject.getJSONObject("baidu").getString(
						"addr");
				if (!addr.isEmpty()) {
					addr_text.setText(addr);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case goodsMsg:
			// The content is "name||category", and only the name is shown. For example,
			// "Apple||fruit" shows "Apple". Null content shows a fixed default label.
			text.setText((msg.getContent() != null) ? msg.getContent().split("\\|\\|")[0] : "没有名字");// 名字后带着 "||" 商品类别
			String url = msg.getGoods_pic_url();
			Log.i(TAG, "图片地址：" + url);
			Log.i(TAG, "内容：" + msg.getContent());
			if ((url != null)
					&& (url == null || !url.equals("null") || !url
							.equals("null"))) {
				loadImageU(url, pDir, photo);
			} else {
				Bitmap bm = BitmapFactory.decodeResource(getResources(),
						R.drawable.nophoto_zfx);
				photo.setImageBitmap(bm);
			}
			sendTime.setText("预计" + msg.getGoods_time() + "送达");
			price.setText(msg.getGoods_price() + "元");
			break;
		case statusMsg:
			// The content is "code||description". For example, "3||shipped" shows "shipped" and
			// passes 3 to setStatus(). With no "||" the description is empty. A first segment that
			// is not an integer makes parseInt throw NumberFormatException.
			String[] statustrings = msg.getContent().split("\\|\\|");
			String description;
			if (statustrings.length == 2) {
				description = statustrings[1];
			} else {
				description = "";
			}

			status_text.setText(description);
			setStatus(Integer.parseInt(statustrings[0]), status);

			break;
		default:
			break;
		}
	}

	private void setStatus(int s, ImageView status) {

	}

	/**
	 * 设置语音控件填充大小
	 */
	private void setVoicePadding() {
		// Widens the voice bubble on the side away from the avatar: the left side for own messages
		// and the right side for others. The width is 60 dp converted to pixels and rounded, plus
		// the clip length in raw pixels. For example, density 2 and length 5 give (int)(120 + 0.5)
		// + 5 = 125 px. The label then reads 5".
		int Right = 0, Left = 0;
		int more = msg.getS();
		final JSession jsession = JSession.getInstance();
		float density = jsession.getDensity();
		if (msgType == voiceMsg_self) {
			Right = voice.getPaddingRight();
			Left = (int) (60.0F * density + 0.5f) + more;
		} else if (msgType == voiceMsg) {
			Right = (int) (60.0F * density + 0.5f) + more;
			Left = voice.getPaddingLeft();
		}
		int Bottom = voice.getPaddingBottom();
		int Top = voice.getPaddingTop();
		voice.setPadding(Left, Top, Right, Bottom);
		voice_long.setText(more + "\"");
	}

	/**
	 * 加载头像
	 * 
	 * @param avatar
	 */
	private void loadHead(ImageView avatar) {
		// A null headUrl shows the default head. The marker "tzm" shows the shop logo. Any other
		// value is loaded as a URL into the cache directory getDir(4).
		if ((headUrl != null) && (avatar != null)) {
			String hDir = JSession.getInstance().getDir(4);

			if (headUrl.equals("tzm")) {
				if (avatar != null) {
					avatar.setImageResource(R.drawable.shoplogo);
				}
			} else {
				loadImageU(headUrl, hDir, avatar);
			}
		} else {
			if (avatar != null) {
				avatar.setImageResource(R.drawable.head_default);
			}
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param url
	 * @param dir
	 * @param img
	 */
	private void loadImageU(String url, String dir, final ImageView img) {
		// Returns without touching the view when the URL is null or empty, so the view keeps its
		// previous image. Failed loads show "nophoto" through both showImageOnFail and the
		// listener. Rounded corners use a 7-pixel radius, and RGB_565 halves the memory per pixel
		// compared with ARGB_8888.
		if ((url == null) || (url.length() <= 0))
			return;

		JSession.getInstance().initImageLoader(mContext, dir);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.nophoto).resetViewBeforeLoading(
						true).cacheOnDisk(true).imageScaleType(
						ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).displayer(
						new RoundedBitmapDisplayer(7)).build();
		try {
			// An OutOfMemoryError thrown during the displayImage call is caught and printed, so
			// the row keeps its reset or failure image instead of crashing.
			mImageLoader.displayImage(url, img, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							((ImageView) view).setImageResource(R.drawable.nophoto);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}
					});
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取当前消息的显示类型
	 * 
	 * @return
	 */
	public int getType(int t) {
		// A message counts as own when its sender equals either the logged-in userId or the
		// guestId. The sender must be non-null: the null checks only print, and equals() is then
		// called on it. For others' messages, raw type 7 is shown as an address. An unmatched type
		// returns 0.
		int type = 0;
		String u = msg.getUserId();
		if (u == null) {
			System.out.println("u = null");
		}
		if (userId == null) {
			System.out.println("userId = null");
		}
		if (guestId == null) {
			System.out.println("guestId = null");
		}
		if (u.equals(userId) || u.equals(guestId)) {
			switch (t) {
			case 1:
				type = textMsg_self;
				break;
			case 2:
				type = imageMsg_self;
				break;
			case 3:
				type = voiceMsg_self;
				break;
			case 4:
				type = addrMsg_self;
				break;
			case 5:
				type = goodsMsg_self;
				break;
			case 6:
				type = statusMsg_self;
				break;
			default:
				break;
			}
		} else {
			switch (t) {
			case 1:
				type = textMsg;
				break;
			case 2:
				type = imageMsg;
				break;
			case 3:
				type = voiceMsg;
				break;
			case 5:
				type = goodsMsg;
				break;
			case 6:
				type = statusMsg;
				break;
			case 4:
			case 7:
				type = addrMsg;
				break;
			default:
				break;
			}
		}
		return type;
	}

}
