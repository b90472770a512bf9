/*
 * Builds a dialog in code: a white vertical layout with an optional bold title, then content. For
 * wait and refresh types, the content sits beside a spinner. The option types add fixed sets of
 * buttons, which are stored by button type so callers can fetch them with getButton and set their
 * text and click handlers. The top refresh types also change window flags, so the page below stays
 * visible and usable.
 */
package com.torvero.android.data;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvero.android.R;
import com.torvero.android.data.ModeType.DIALOG_BUTTON_TYPE;
import com.torvero.android.data.ModeType.DIALOG_TYPE;

import java.util.EnumMap;

/**
 * 自定义对话框：标题、内容，按类型决定转圈和按钮。按钮用getButton取出后由调用者设文字和点击。
 * outside为1时点对话框外面可关闭（选项菜单），为0时不行（警告、等待）。
 */
public class JDialog extends Dialog {

	/**
	 * Filled only by addButton, so it holds just the buttons this dialog's type created.
	 */
	private EnumMap<DIALOG_BUTTON_TYPE, Button> buttons = new EnumMap<DIALOG_BUTTON_TYPE, Button>(DIALOG_BUTTON_TYPE.class);
	private LinearLayout root;

	public JDialog(Context ctx, String title, String content, int outside, DIALOG_TYPE type) {
		super(ctx);
		// requestWindowFeature must come before setContentView, which is called at the end of the
		// constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = dp(16);
		root = new LinearLayout(ctx);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundColor(Color.WHITE);
		// Sets a minimum width of 260 dp, so short dialogs do not shrink to their text.
		root.setMinimumWidth(dp(260));

		if (title != null && title.length() > 0) {
			TextView t = new TextView(ctx);
			t.setText(title);
			t.setTextSize(18);
			t.setTypeface(Typeface.DEFAULT_BOLD);
			t.setPadding(0, 0, 0, pad / 2);
			root.addView(t);
		}

		// This switch chooses the content layout; the second switch chooses the buttons. A type
		// can take a branch in one and default in the other.
		switch (type) {
		case WAIT_BIG_CIRCLE:
		case WAIT_BIG_CIRCLE_TEXT:
		case REFRESH_TOP:
		case REFRESH_BOTTOM:
		case REFRESH_TOP_TABBAR:
		case REFRESH_BOTTOM_NOBAR:
			// 等待：转圈加文字
			LinearLayout row = new LinearLayout(ctx);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.addView(new ProgressBar(ctx));
			if (content != null && content.length() > 0) {
				TextView c = new TextView(ctx);
				c.setText(content);
				c.setPadding(pad, 0, 0, 0);
				row.addView(c);
			}
			root.addView(row);
			break;
		default:
			if (content != null && content.length() > 0) {
				TextView c = new TextView(ctx);
				c.setText(content);
				c.setPadding(0, 0, 0, pad);
				root.addView(c);
			}
			break;
		}

		switch (type) {
		case OPTION_CUSTOM_THREEBUTTON:
			// Both custom buttons start with the confirm text; callers are expected to reset it.
			addButton(DIALOG_BUTTON_TYPE.BTNONE, R.string.ui_confirm);
			addButton(DIALOG_BUTTON_TYPE.BTNTWO, R.string.ui_confirm);
			addButton(DIALOG_BUTTON_TYPE.CANCEL, R.string.ui_cancel);
			break;
		case OPTION_WARNING:
			addButton(DIALOG_BUTTON_TYPE.DEL_CONFIRM, R.string.ui_confirm);
			addButton(DIALOG_BUTTON_TYPE.CANCEL, R.string.ui_cancel);
			break;
		case OPTION_RESEND_MSG:
			addButton(DIALOG_BUTTON_TYPE.RE_SEND, R.string.ui_confirm);
			addButton(DIALOG_BUTTON_TYPE.CANCEL, R.string.ui_cancel);
			break;
		case TAKE_PHOTO:
			addButton(DIALOG_BUTTON_TYPE.BTNFROM_CAMERA, R.string.ui_from_camera);
			addButton(DIALOG_BUTTON_TYPE.BTNFROM_ALBUM, R.string.ui_from_album);
			addButton(DIALOG_BUTTON_TYPE.CANCEL, R.string.ui_cancel);
			break;
		default:
			break;
		}

		setContentView(root);
		// Any value other than 1 keeps the dialog open when the user touches outside it.
		setCanceledOnTouchOutside(outside == 1);
		if (type == DIALOG_TYPE.REFRESH_TOP || type == DIALOG_TYPE.REFRESH_TOP_TABBAR) {
			// 顶部的刷新提示不挡住下面的页面
			Window w = getWindow();
			w.setGravity(Gravity.TOP);
			w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			// Not touch-modal and not focusable, so touches and keys outside the dialog reach the
			// page under it.
			w.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
	}

	/**
	 * 取该类型对话框上的按钮，类型里没有的按钮返回null。
	 */
	public Button getButton(DIALOG_BUTTON_TYPE btype) {
		// Returns null for any button type this dialog's type did not add.
		return buttons.get(btype);
	}

	private void addButton(DIALOG_BUTTON_TYPE btype, int textRes) {
		Button b = new Button(getContext());
		b.setText(textRes);
		root.addView(b, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		buttons.put(btype, b);
	}

	private int dp(int v) {
		// Example: at density 2.0, 16 becomes 32 pixels; the cast truncates any fraction.
		return (int) (v * getContext().getResources().getDisplayMetrics().density);
	}
}
