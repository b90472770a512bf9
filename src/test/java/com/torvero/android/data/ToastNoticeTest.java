/*
 * Checks ToastNotice's text, gravity and vertical offset for each type by showing a toast and
 * reading it back through ShadowToast.
 */
package com.torvero.android.data;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.torvero.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastNoticeTest {

	private Toast show(int position, ModeType.TOASTNOTICE_TYPE type) {
		new ToastNotice(RuntimeEnvironment.getApplication(), position, type).Show();
		return ShadowToast.getLatestToast();
	}

	private String text(Toast toast) {
		// The push layout must also contain toastText, since the push test reads its text through
		// this helper.
		return ((TextView) toast.getView().findViewById(R.id.toastText)).getText().toString();
	}

	@Test
	public void showsTheTypesTextAtTheGravityAsked() {
		Toast toast = show(Gravity.TOP, ModeType.TOASTNOTICE_TYPE.NO_MSG_OLDER);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_nomsgolder), text(toast));
		assertEquals(Gravity.TOP, toast.getGravity());
		// A top-gravity toast of this type gets a y offset of 10.
		assertEquals(10, toast.getYOffset());
	}

	@Test
	public void bottomSendNoticesSitHigherThanOthers() {
		// At bottom gravity the failed-send notice sits at 70 while login success stays at 10, so
		// the offset depends on both the gravity and the type.
		assertEquals(70, show(Gravity.BOTTOM, ModeType.TOASTNOTICE_TYPE.FAILED_SENDMSG).getYOffset());
		assertEquals(10, show(Gravity.BOTTOM, ModeType.TOASTNOTICE_TYPE.LOGIN_SUCCESS).getYOffset());
	}

	@Test
	public void pushNoticeUsesThePushLayout() {
		Toast toast = show(Gravity.CENTER, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWMSG);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.recive_AMSG), text(toast));
		assertEquals(Gravity.CENTER, toast.getGravity());
	}
}
