/*
 * Tests QKeyList, a singleton that caches question lists by category and tag in shared preferences
 * and keeps a displayed list ordered by last reply time, newest first. An item added with a
 * category and tag goes into that cache and into the displayed list. A cache whose save_time is
 * more than 48 hours old reads as empty.
 */
package com.torvero.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QKeyListTest {

	/**
	 * Only the id and the last reply time vary, and the last reply time is the field the ordering
	 * follows.
	 */
	private QItem q(int id, String lastTime) {
		return new QItem(id, 15, "t", "d", 1, "", 1, 0, 0, 0, 0, 0, "2015-01-01 00:00:00", 0, 1, 0, 0, lastTime,
				"u", "h", null, 1);
	}

	@Test
	public void questionsAreCachedFor48HoursAndKeptNewestReplyFirst() {
		QKeyList keys = QKeyList.getInstance();
		keys.save("Baike", "all", new ArrayList<QItem>(Arrays.asList(q(1, "2015-01-03 00:00:00"), q(2, "2015-01-02 00:00:00"))));
		List<QItem> cached = keys.get("Baike", "all");
		assertEquals(2, cached.size());
		assertEquals(1, cached.get(0).getQId());

		keys.addItem(q(3, "2015-01-04 00:00:00"));
		keys.addItem(q(4, "2014-12-31 00:00:00"));
		assertEquals(3, keys.getQList().get(0).getQId());
		// getOldestQId gives 4, the item with the earliest last reply time, even though it was
		// added last.
		assertEquals(4, keys.getOldestQId());

		// 加到某分类某标签的一条存进它的缓存，也显示出来
		keys.addItem(q(5, "2015-01-05 00:00:00"), "Baike", "all");
		cached = keys.get("Baike", "all");
		assertEquals(3, cached.size());
		assertEquals(5, cached.get(0).getQId());
		assertEquals(5, keys.getQList().get(0).getQId());

		// 存了超过48小时的缓存不再读出
		JSession.getInstance().getSharedPreferences("zalradex_cache_q_Baike_all", 0).edit()
				.putLong("save_time", System.currentTimeMillis() / 1000 - 49 * 3600).commit();
		assertTrue(keys.get("Baike", "all").isEmpty());
	}
}
