/*
 * Exercises JSendView, an input bar bound to an inflated layout. Its face button toggles an emote
 * panel and hides the soft keyboard. Its send button posts the typed text to the owning Inbox,
 * with a message code that depends on the SENDVIEW_TYPE. The same class is bound to the comment,
 * answer and chat layouts, and each uses its own edit field id. A last test attaches an
 * ImageIndicator to the emote ViewPager through ViewPagerIndicatorSet and reads pixels to see
 * which page mark is highlighted.
 */
package com.torvero.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.torvero.android.Inbox;
import com.torvero.android.R;
import com.torvero.android.indicator.ImageIndicator;
import com.torvero.android.indicator.ViewPagerIndicatorSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JSendViewTest {

	/**
	 * JUnit makes a new instance for each test method, so every test gets a fresh activity,
	 * inflated bar and Inbox.
	 */
	private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
	private final View bar = LayoutInflater.from(screen).inflate(R.layout.layout_jsendview, null);
	private final Inbox owner = new Inbox();

	@Test
	public void faceButtonTogglesThePanelAndSendPostsTheCommentOrAnswer() {
		screen.setContentView(bar);
		EditText edit = (EditText) bar.findViewById(R.id.editComment);
		JSendView comment = new JSendView(screen, bar, owner, ModeType.SENDVIEW_TYPE.COMMENT);
		InputMethodManager keyboard = screen.getSystemService(InputMethodManager.class);
		edit.requestFocus();
		// The keyboard is shown first so the test can check that opening the face panel hides it.
		keyboard.showSoftInput(edit, 0);
		bar.findViewById(R.id.btnAddFace).performClick();
		assertEquals(View.VISIBLE, comment.getaddEmotePanelVisibility());
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		bar.findViewById(R.id.btnAddFace).performClick();
		assertEquals(View.GONE, comment.getaddEmotePanelVisibility());

		edit.setText("好");
		bar.findViewById(R.id.btnSend).performClick();
		// A comment send posts what 1002 with the text under Content, while the answer bar below
		// posts 1003. owner.got keeps every posted message in order, so the answer is read at
		// index 1.
		assertEquals(1002, owner.await(1).what);
		assertEquals("好", owner.got.get(0).getData().getString("Content"));
		comment.clear();
		assertEquals("", edit.getText().toString());

		View answerBar = LayoutInflater.from(screen).inflate(R.layout.layout_jsendview_answer, null);
		// The instance is not kept; the click listener it sets on answerBar is enough for the send
		// below.
		new JSendView(screen, answerBar, owner, ModeType.SENDVIEW_TYPE.ANSWER);
		((EditText) answerBar.findViewById(R.id.editAnswer)).setText("答");
		answerBar.findViewById(R.id.btnSend).performClick();
		assertEquals(1003, owner.await(2).what);
		assertEquals("答", owner.got.get(1).getData().getString("Content"));
	}

	@Test
	public void theChatsMessageBarOpensItsFacePanel() {
		View chat = LayoutInflater.from(screen).inflate(R.layout.activity_listmsg, null);
		screen.setContentView(chat);
		JSendView msg = new JSendView(screen, chat, owner, ModeType.SENDVIEW_TYPE.MSGTEXT);
		chat.findViewById(R.id.btnAddFace).performClick();
		assertEquals(View.VISIBLE, msg.getaddEmotePanelVisibility());
		// For MSGTEXT the edit view is the chat layout's editMsg, not editComment.
		assertSame(chat.findViewById(R.id.editMsg), msg.getEditView());
	}

	@Test
	public void imageIndicatorDrawsTheMarkOverTheCurrentPage() {
		screen.setContentView(bar);
		new JSendView(screen, bar, owner, ModeType.SENDVIEW_TYPE.COMMENT);
		ViewPager faces = (ViewPager) bar.findViewById(R.id.EmoteViewPager);
		ImageIndicator dots = new ImageIndicator(screen);
		new ViewPagerIndicatorSet(faces).addIndicator(dots);
		// The indicator gets a 40 by 20 area. Pixels at x 10 and x 30 sample the first and second
		// page marks, and the mark of the current page has the highlight colour.
		dots.layout(0, 0, 40, 20);
		Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		dots.draw(new Canvas(image));
		assertEquals(0xffe65100, image.getPixel(10, 10)); // indicator
		assertEquals(0xffbdbdbd, image.getPixel(30, 10)); // indicator_bg
		faces.setCurrentItem(1);
		// The page change reaches the indicator through the main looper, so the looper must be
		// idled before redrawing. Erasing the bitmap keeps the first drawing's pixels out of the
		// second reading.
		shadowOf(Looper.getMainLooper()).idle();
		image.eraseColor(0);
		dots.draw(new Canvas(image));
		assertEquals(0xffbdbdbd, image.getPixel(10, 10));
		assertEquals(0xffe65100, image.getPixel(30, 10));
	}
}
