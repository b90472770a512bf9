/*
 * Shows a one-off custom Toast whose text and layout are picked from a ModeType.TOASTNOTICE_TYPE
 * value. A constructor stores the context, position and type, creates the Toast and then runs
 * initToast. initToast inflates either layout_jtoast or layout_jtoast_push, loads the matching
 * string resource into Content, sets the Toast gravity from the position and finds the toastText
 * view. Show then writes Content into that view, attaches the inflated layout and displays it, so
 * Show relies on the constructor having run initToast. Two types also splice a caller-supplied
 * string into the message.
 */
package com.torvero.android.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torvero.android.R;

/***
 * 显示自定义toast弹窗类型
 *
 */
public class ToastNotice{
	final int RED=1;//错误
	final int YELLOW=0;//一般提示
	final int GREEN=3;//成功提示
	
	private Context mContext;
	private Toast mToast=null;
	
	private View toastlayout;
	private View Tlayout;
	private TextView Message=null;
	int LayoutPosition;
	private Button btn;
	private TextView message=null;
	
	private int Position;
	private ModeType.TOASTNOTICE_TYPE Type;
	private String Content;
	/**
	 * Read only by SAVEPIC_SUCCESS, where it is appended, and LEFTTIME_SENDCHECKCODE, where it is
	 * prepended; only the four-argument constructor sets it.
	 */
	private String tContent;//动态的
	/***
	 * 构造函数
	 * @param ctx 
	 * @param position 显示在哪个地方
	 * @param type 显示内容
	 * 
	 */
	public ToastNotice(Context ctx,int position,ModeType.TOASTNOTICE_TYPE type) {
		mContext=ctx;
		// The Toast is created here and configured by initToast, but its text is only set when
		// Show runs.
		mToast=new Toast(mContext);
		Position=position;
		Type=type;
		
		// Runs last because it switches on both Type and Position, which must already be stored.
		initToast();
	}
	
	/***
	 * 构造函数
	 * @param ctx 
	 * @param position 显示在哪个地方
	 * @param type 显示内容
	 * @param tcontent 动态内容
	 * 
	 */
	public ToastNotice(Context ctx,int position,ModeType.TOASTNOTICE_TYPE type,String tcontent) {
		mContext=ctx;
		mToast=new Toast(mContext);
		Position=position;
		Type=type;
		// Stored before initToast so the cases that concatenate it see the caller's value rather
		// than null.
		tContent=tcontent;
		initToast();
	}
	
	/***
	 * 初始化toastView
	 */
	@SuppressLint("InflateParams")
	private void initToast()
	{
		// Each case pairs a layout with a string resource: the PUSH_ types use layout_jtoast_push
		// and all others use layout_jtoast. A type with no case here leaves Tlayout null, so the
		// lookup at the end requires one of the listed types.
		switch(Type)
		{
		case MSG_OK_KF_CONNECT:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.connect_kf_ok);
		    break;
		case MSG_NO_KEFU_ONLINE:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.no_kefu_online);
		    break;
		case SUCCESS_SENDMSG:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.msg_sendsuccess);
			break;
		case SUCCESS_SENDMSG_PIC:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.msg_sendsuccess_pic);
			break;
		case FAILED_SENDMSG:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.msg_sendfaild);
			break;
		case CONNECT_KF_ERROR:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.nodevice_connect_error);
			break;
		case CONNECT_NO_DEVICE_TOKEN:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.nodevice_connect_device_no);
			break;
		case CONNECT_OK_DEVICE_TOKEN:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.nodevice_connect_device_ok);
			break;
		case NETCONNECT_ERROR:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.netconnect_error);
			break;
		case USERPASSWORD_ERROR:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.user_password_error);
			break;
		case LOGIN_SUCCESS:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.login_success);
			break;
		case NO_MSG_OLDER:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.msg_nomsgolder);
			break;
		case NO_MSG_NEWER:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.msg_nomsgnewer);
			break;
		case NO_DIARY_OLDER:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.diary_noolder);
			break;
		case NO_DIARY_NEWER:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.diary_nonewer);
			break;
		case VOICE_TIMETOOSHORT:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.voice_timetoshort);
			break;
		case LOGIN_TIMEOUT:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.login_nodeviceId);
			break;
		case NO_Q_NEWER:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.q_nonewer);
			break;
		case NO_Q_OLDER:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.q_noolder);
			break;
		case NO_BAIKE_NEWER:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.baike_nonewer);
			break;
		case NO_BAIKE_OLDER:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.baike_noolder);
			break;
		case NO_ALBUM_NEWER:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.album_nonewer);
			break;
		case PHOTO_CHOSE_ERROR://选择照片错误
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.photo_choseerror);
			break;
		case NUMBERISNOTPAIR_ERROR://注册对比手机号差别
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.number_isnotpair);
			break;
		case NOPERMISSION_SENDMSG://权限
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.nopermission_sendmsg);
			break;
		case SMS_CANNOTOPEN://短信无法打开
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.sms_cannotopen_error);
			break;
		case CHECKMSG_SENDOK://验证码发送成功
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.checkcode_sendok);
			break;
		case TELNUMBER_ISNOTEXIST://手机号不存在
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.tel_isnotexist);
			break;
		case CHECKCODE_PASSED://验证码检测通过
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.checkcode_passed);
			break;
		case PASSWORD_CHECKCODESEND_ERROR://验证码发送失败.
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.password_checkcodesendfailed);
			break;
		case EMIALSENDFAIL_ERROR://邮件发送出错.
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.email_sendfailed);
			break;
		case EMIALISNOTEXIST_ERROR://邮件不存在
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.email_isnotexsit);
			break;
		case ANSWERRPEATED_ERROR://问答重复.
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.answer_repeated);
			break;
		case SUCCESS_SENDSTATUS:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.status_sendsuccess);
			break;
		case HAVE_AGREED://已经赞过了
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.sendagree_repeated);
			break;
		case AGREE_SUCCESS://赞
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.sendagree_success);
			break;
		case PUSH_GETNEWMSG:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast_push, null);
			Content=mContext.getString(R.string.recive_AMSG);
			break;
		case PUSH_GETNEWDIARY:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast_push, null);
			Content=mContext.getString(R.string.recive_ADIARY);
			break;
		case PUSH_GETNEWALBUM:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast_push, null);
			Content=mContext.getString(R.string.recive_AALBUM);
			break;
		case PUSH_GETNEWANSWER:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast_push, null);
			Content=mContext.getString(R.string.recive_AANSWER);
			break;
		case PUSH_GETNEWREPLY:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast_push, null);
			Content=mContext.getString(R.string.recive_AREPLY);
			break;
		case PUSH_GETNEWCOMMENT_Q:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast_push, null);
			Content=mContext.getString(R.string.recive_ACOMMENT_Q);
			break;
		case PUSH_GETNEWCOMMENT_BBS:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast_push, null);
			Content=mContext.getString(R.string.recive_ACOMMENT_BBS);
			break;
		case PUSH_GETNEWCOMMENT_DIARY:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast_push, null);
			Content=mContext.getString(R.string.recive_ACOMMENT_DIARY);
			break;
		case PUSH_GETNEWCOMMENT_PHOTO:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast_push, null);
			Content=mContext.getString(R.string.recive_ACOMMENT_PHOTO);
			break;
		case PUSH_GETNEWPHOTO:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast_push, null);
			Content=mContext.getString(R.string.recive_APHOTO);
			break;
		case SETTING_ISPHONE:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.setting_isphone);
			break;
		case SETTING_ISSPEAKER:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.setting_isspeaker);
			break;
		case ONLY_UPLOAD_THREE:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.only_upolad_three);
			break;
		case SAVEPIC_SUCCESS:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			// tContent goes after the resource text; with the three-argument constructor tContent
			// is null, and Java string concatenation then adds the literal text null.
			Content=mContext.getString(R.string.savepic_success)+tContent;
			break;
		case SAVEPIC_FAILED:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.savepic_failed);
			break;
		case NO_HUODNG:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.no_huodong);
			break;
		case NO_COMMENT_NEWER:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.no_comment_newer);
			break;
		case NO_COMMENT_OLDER:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.no_comment_older);
			break;
		case LEFTTIME_SENDCHECKCODE:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			// The dynamic value comes first: with tContent "60" the message reads 60 immediately
			// followed by the sendcode_lefttime text.
			Content=tContent+mContext.getString(R.string.sendcode_lefttime);
			break;
		case NO_RIGTHPHOTO:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.no_rightphoto);
			break;
		case IMAGE_NOTCORECT:
			Tlayout=View.inflate(mContext, R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.no_correctphoto);
			break;
		}
		
		// Position is matched exactly against Gravity.TOP, CENTER and BOTTOM. Any other value,
		// including a combination such as TOP|CENTER_HORIZONTAL, matches no case and leaves the
		// Toast's default placement.
		switch(Position)
		{
		case Gravity.TOP:
			// The third argument is a vertical pixel offset, so the toast sits 10 pixels below the
			// top edge.
			mToast.setGravity(Gravity.TOP, 0, 10);
			break;
		case Gravity.CENTER:
			mToast.setGravity(Gravity.CENTER, 0, 0);
			break;
		case Gravity.BOTTOM:
			// These message-send results, NO_MSG_NEWER and the answer, reply and comment push
			// types sit 70 pixels above the bottom edge; every other type sits only 10 pixels
			// above it.
			if(Type==ModeType.TOASTNOTICE_TYPE.SUCCESS_SENDMSG||Type==ModeType.TOASTNOTICE_TYPE.FAILED_SENDMSG||Type==ModeType.TOASTNOTICE_TYPE.NO_MSG_NEWER
			||Type==ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWANSWER||Type==ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWREPLY
			||Type==ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWCOMMENT_Q||Type==ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWCOMMENT_BBS
			||Type==ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWCOMMENT_DIARY||Type==ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWCOMMENT_PHOTO)
			{
				mToast.setGravity(Gravity.BOTTOM, 0, 70);
			}
			else
			{
				mToast.setGravity(Gravity.BOTTOM, 0, 10);
			}
			break;
		}
		
		// jtoast is looked up inside the inflated layout, and toastText inside jtoast. Show writes
		// through Message, so both layouts must contain both ids.
		toastlayout=Tlayout.findViewById(R.id.jtoast);
		Message=(TextView) toastlayout.findViewById(R.id.toastText);
	}
	
	/***
	 * 显示Toast
	 */
	public void Show()
	{
		// Content is fixed at construction, so calling Show again displays the same text.
		Message.setText(Content);
		// Both branches set LENGTH_SHORT, so every type gets the short duration.
		if(Type==ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWMSG||Type==ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWDIARY
				||Type==ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWALBUM)
		{
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		else
		{
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		// The whole inflated Tlayout becomes the Toast's view, not just the jtoast child found
		// above.
		mToast.setView(Tlayout);
		mToast.show();
	}
}
