/*
 * Binds a send bar layout to one of three modes, wiring its text field, emoticon button and send
 * button, and managing an emoticon pager panel beneath it. The constructor resolves the child
 * views once through initSendView, then setListener attaches click and focus handlers that share
 * the emotionGeidStatus flag to track whether the panel is open. Pressing send packs the typed
 * text into a Bundle under "Content", posts it to the supplied Handler, and then hides the
 * keyboard and the panel.
 */
package com.torvero.android.data;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvero.android.R;
import com.torvero.android.emotion.EmoteViewPagerAdapter;
import com.torvero.android.indicator.CircleIndicator;
import com.torvero.android.indicator.ViewPagerIndicatorSet;

/**
 * Drives a comment, answer or chat message send bar. It finds the text field and buttons inside
 * the given view, toggles the emoticon panel, and posts the typed text to the handler.
 */
public class JSendView {
	/**
	 * Root of the send bar; every child lookup here, including the tag-based ones in getButton and
	 * clear, searches only beneath it.
	 */
	private View sendView = null;
	private JSession jsession;
	int LayoutPosition;
	private ModeType.SENDVIEW_TYPE TYPE;
	private Context mContext;
	private Handler mHandler;
	final int GREEN = 3;
	private ImageView comment_bg;
	private EditText editTextView;
	private Button btnAddFace;
	private String[] emotionTexts;
	private RelativeLayout addEmotePanel;
	private Button sendButton = null;
	/**
	 * True while the emoticon panel is open; the face button toggles on it, and clicking or
	 * focusing the text field, or sending, resets it to false.
	 */
	private boolean emotionGeidStatus = false;
	private ViewPager Emotions = null;
	private EmoteViewPagerAdapter emotionAdapter;
    private CircleIndicator circleIndicator_emote;
	String Content;
	public Dialog dialog;

	/**
	 * initSendView runs before mHandler and jsession are assigned; the listeners it installs read
	 * those fields only when clicked, so both are set before any tap arrives.
	 */
	public JSendView(Context context, View mainview, Handler handler,
			ModeType.SENDVIEW_TYPE type) {
		TYPE = type;
		sendView = mainview;		
		mContext = context;
		initSendView();
		mHandler = handler;
		jsession = (JSession) JSession.getInstance().getApplicationContext();

	}

	/**
	 * The text field id depends on the mode, while the face and send buttons share ids across
	 * modes; only COMMENT and ANSWER tag the field and button for clear and getButton. A missing
	 * id makes findViewById return null, and the following setTag or setListener call then throws.
	 */
	public void initSendView() {
		switch (TYPE) {
		case COMMENT:
			editTextView = (EditText) sendView.findViewById(R.id.editComment);
			btnAddFace = (Button) sendView.findViewById(R.id.btnAddFace);
			sendButton = (Button) sendView.findViewById(R.id.btnSend);
			editTextView.setTag(ModeType.SENDVIEW_VIEW_TYPE.COMMENT_CONTENT);
			sendButton.setTag(ModeType.SENDVIEW_VIEW_TYPE.COMMENT_BUTTON);
			break;
		case ANSWER:
			editTextView = (EditText) sendView.findViewById(R.id.editAnswer);
			btnAddFace = (Button) sendView.findViewById(R.id.btnAddFace);
			sendButton = (Button) sendView.findViewById(R.id.btnSend);
			editTextView.setTag(ModeType.SENDVIEW_VIEW_TYPE.ANSWER_CONTENT);
			sendButton.setTag(ModeType.SENDVIEW_VIEW_TYPE.ANSWER_BUTTON);
			break;
		case MSGTEXT:
			editTextView = (EditText) sendView.findViewById(R.id.editMsg);
			btnAddFace = (Button) sendView.findViewById(R.id.btnAddFace);
			sendButton = (Button) sendView.findViewById(R.id.btnSend);
			break;
		}

		// 初始化表情面板内容
		addEmotePanel = (RelativeLayout) sendView
				.findViewById(R.id.addEmotePanel);

		// The pager adapter is given the text field, and the circle indicator is registered with a
		// ViewPagerIndicatorSet built on the pager.
		Emotions = (ViewPager) addEmotePanel.findViewById(R.id.EmoteViewPager);
		circleIndicator_emote=(CircleIndicator) addEmotePanel.findViewById(R.id.circleindicator_emote);
		EmoteViewPagerAdapter emotionAdapter = new EmoteViewPagerAdapter(
				mContext, editTextView);
		Emotions.setAdapter(emotionAdapter);
		ViewPagerIndicatorSet indicatorSet_emote = new ViewPagerIndicatorSet(
				Emotions);
		indicatorSet_emote.addIndicator(circleIndicator_emote);
		setListener(btnAddFace, sendButton, Emotions, editTextView);

	}

	public void setListener(Button btnAddFace, Button sendButton,
			final ViewPager emotions, final EditText editTextView) {

		btnAddFace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening shows the panel and the pager and hides the soft keyboard through
				// JSession; closing hides both again.
				if (!emotionGeidStatus) {
					addEmotePanel.setVisibility(View.VISIBLE);
					emotions.setVisibility(View.VISIBLE);
					// 隐藏键盘
					jsession.hideInput(editTextView);
					emotionGeidStatus = true;
				} else {
					addEmotePanel.setVisibility(View.GONE);
					Emotions.setVisibility(View.GONE);
					emotionGeidStatus = false;
				}
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is sent as typed, including an empty string, with no trimming or length
				// check here.
				String content = editTextView.getText().toString();
				Bundle b = new Bundle();
				b.putString("Content", content);
				Message msg = new Message();
				msg.setData(b);
				// COMMENT maps to what 1002 and ANSWER to 1003; for MSGTEXT no case matches, so
				// what keeps Message's default of 0. With no handler nothing is posted, but the
				// keyboard and panel are still hidden below.
				if (mHandler != null) {
					switch (TYPE) {
					case COMMENT:
						msg.what = 1002;
						break;
					case ANSWER:
						msg.what = 1003;
						break;
					}
					mHandler.sendMessage(msg);
				}
				jsession.hideInput(editTextView);
				hideaddEmotePanel();
			}
		});
		// Tapping the field closes an open panel; only the panel and the flag change, and the
		// pager's own visibility is left as it was.
		editTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (emotionGeidStatus) {
					addEmotePanel.setVisibility(View.GONE);
					emotionGeidStatus = false;
				}
			}
		});

		// Gaining focus closes an open panel in the same way; losing focus changes nothing.
		editTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (emotionGeidStatus && hasFocus) {
					addEmotePanel.setVisibility(View.GONE);
					emotionGeidStatus = false;
				}
			}
		});

	}

	private void hideaddEmotePanel() {
		addEmotePanel.setVisibility(View.GONE);
		Emotions.setVisibility(View.GONE);
		emotionGeidStatus = false;
	}

	/**
	 * Returns null when sendView is null or when no view under it carries a tag equal to the given
	 * one.
	 */
	public Button getButton(String tag) {
		Button button = null;
		if (sendView != null) {
			button = (Button) sendView.findViewWithTag(tag);
		}
		return button;
	}

	/**
	 * Changes only the flag and no visibility, so the next face-button click opens or closes based
	 * on this value.
	 */
	public void setgridEmotions(boolean status) {
		emotionGeidStatus = status;
	}

	public int getaddEmotePanelVisibility() {
		return addEmotePanel.getVisibility();
	}

	public TextView getEditView() {
		return editTextView;
	}

	/**
	 * Only Color.BLACK has an effect, and it just resolves comment_bg from the layout; every other
	 * value returns without change.
	 */
	public void setBgColor(int color) {
		switch (color) {
		case Color.BLACK:
			comment_bg = (ImageView) sendView.findViewById(R.id.comment_bg);
			break;
		default:
			break;
		}
	}

	/**
	 * Makes the root and the pager visible but leaves addEmotePanel as it is, so the pager appears
	 * only if its panel is already visible.
	 */
	public void show() {
		switch (TYPE) {
		}
		Emotions.setVisibility(View.VISIBLE);
		sendView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		Emotions.setVisibility(View.GONE);
		sendView.setVisibility(View.GONE);

	}

	/**
	 * Finds the field again by its tag; in MSGTEXT mode no tag was set and no case matches, so
	 * view stays null and the text is kept.
	 */
	public void clear() {
		EditText view = null;
		switch (TYPE) {
		case COMMENT:
			view = (EditText) sendView.findViewWithTag(ModeType.SENDVIEW_VIEW_TYPE.COMMENT_CONTENT);
			break;
		case ANSWER:
			view = (EditText) sendView.findViewWithTag(ModeType.SENDVIEW_VIEW_TYPE.ANSWER_CONTENT);
			break;
		}
		if (view != null) {
			view.setText("");
		}
	}

	/**
	 * View.isShown is true only when the root and all its ancestors are visible and it is attached
	 * to a window, so it can be false even after show().
	 */
	public boolean isShown() {
		return sendView.isShown();
	}



}
