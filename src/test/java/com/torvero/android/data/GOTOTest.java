/*
 * Verifies that GOTO, when asked to open a screen that has no registered activity, starts nothing
 * and leaves the calling activity running.
 */
package com.torvero.android.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GOTOTest {

	@Test
	public void aTargetWithoutAScreenOpensNothingAndKeepsTheCaller() {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		// 像设备上一样：启动没有的界面会抛 ActivityNotFoundException
		shadowOf(home.getApplication()).checkActivities(true);
		new GOTO(home, ModeType.CLASS_NAME.HOMEACTIVITY, ModeType.CLASS_NAME.LOGIN, ModeType.GOTO_TYPE.IN).go();
		// Both checks are needed: no intent was started, and the failed launch did not finish
		// home.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertFalse(home.isFinishing());
	}
}
