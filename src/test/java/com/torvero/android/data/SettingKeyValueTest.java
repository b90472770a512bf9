/*
 * Checks that SettingKeyValue keeps separate notice and privacy settings for each user id. After
 * saving for user 15, switching JSession to user 22 reads that user's own defaults, and switching
 * back reads the saved values. The static sets are nulled first so that the first read initialises
 * them.
 */
package com.torvero.android.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingKeyValueTest {

	@Test
	public void eachUserReadsTheNoticeAndPrivacySettingsOfHisOwnFile() {
		SettingKeyValue.NoticeSet = null; // 像新起的进程一样
		SettingKeyValue.PrivacySet = null;
		JSession session = JSession.getInstance();
		SettingKeyValue set = SettingKeyValue.getInstance();
		session.setuserId("15");
		// 第一次读时初始化：文件里存的是开，读到的也是开
		assertTrue(set.getPrivacySet(session).getBoolean("PRIVACY_OPENVIEW"));
		// The notice set is read for user 15 before saveSetting writes to it, just as the privacy
		// set was above.
		set.getNoticeSet(session);
		set.saveSetting(session, ModeType.SET_TYPE.NOTICE_OPENSOUND, Boolean.FALSE);
		set.saveSetting(session, ModeType.SET_TYPE.PRIVACY_OPENVIEW, Boolean.FALSE);

		// 另一个用户登录，读到他自己的设置
		session.setuserId("22");
		assertTrue(set.getNoticeSet(session).getBoolean("NOTICE_OPENSOUND"));
		assertTrue(set.getPrivacySet(session).getBoolean("PRIVACY_OPENVIEW"));
		session.setuserId("15");
		assertFalse(set.getNoticeSet(session).getBoolean("NOTICE_OPENSOUND"));
		assertFalse(set.getPrivacySet(session).getBoolean("PRIVACY_OPENVIEW"));
	}
}
