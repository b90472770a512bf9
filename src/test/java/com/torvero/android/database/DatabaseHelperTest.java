/*
 * Tests DatabaseHelper against its tables for users, blogs, messages, albums, photos, comments,
 * diaries and notes. A new helper is opened before each test and closed after it. Each test writes
 * through the helper's insert methods and reads back through its select, count or value methods,
 * so a write path is checked together with the matching query.
 */
package com.torvero.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.torvero.android.data.AlbumItem;
import com.torvero.android.data.BlogItem;
import com.torvero.android.data.CommentItem;
import com.torvero.android.data.DiaryItem;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType;
import com.torvero.android.data.MsgItem;
import com.torvero.android.data.NoteItem;
import com.torvero.android.data.PhotoItem;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	private DatabaseHelper db;

	@Before
	public void open() {
		db = new DatabaseHelper(JSession.getInstance(), "zalradex");
	}

	@After
	public void close() {
		db.close();
	}

	/**
	 * Only the id, gender and active flag vary; the name is built from the id and the other
	 * arguments are fixed.
	 */
	private void user(String id, int gender, int active) {
		db.insertUserInfo(id, "n" + id, "tel", "pw", gender, null, null, "head", "c=1", active, 9, 0, 0,
				null, 0, null, null, 0, 1, "e@x");
	}

	@Test
	public void usersActiveUserGenderPositionAndLogout() {
		user("22", 2, 0);
		user("15", 1, 1);
		// With user 15 active and user 22 inactive, selectActivedUsers reports 15 as user_id and
		// 22 as ta_id.
		assertTrue(db.selectActivedUsers().getBoolean("success"));
		assertEquals(15, db.selectActivedUsers().getInt("user_id"));
		assertEquals(22, db.selectActivedUsers().getInt("ta_id"));
		assertEquals(2, db.selectGender("user", new String[] { "22" }));

		ContentValues cv = new ContentValues();
		// The position is stored as a single string, and selectPosition returns it unchanged.
		cv.put("user_position", "30.1---120.2");
		db.updateString(cv, "user", "user_id", "15");
		assertEquals("30.1---120.2", db.selectPosition("user", new String[] { "15" }));

		// After exitSystem, no active user is found.
		db.exitSystem();
		assertFalse(db.selectActivedUsers().getBoolean("success"));
	}

	@Test
	public void theActiveUsersBlogIsStoredThenUpdatedUnderItsId() {
		user("15", 1, 1);
		// Inserting the same blog id twice with different logos updates the row. The active user's
		// blog_logo follows each insert, and the count for blog 9 stays 1.
		for (String logo : new String[] { "l1", "l2" }) {
			db.insertBlogInfo(new BlogItem(9, 15, 22, "d", "n", "w", logo, "2014-01-01", "t", 1, 1, 0, 1, 0, 1, 1, 1, 1, 1,
					10, "g"));
			assertEquals(logo, db.selectActivedUsers().getString("blog_logo"));
		}
		assertEquals(1, db.getCount("blogs", "blog_id", 9, "="));
	}

	@Test
	public void storedMessagesKeepTypeTimeAndDuration() {
		// Three messages go into blog 9: a text at time 1000, a position at 2000, and a voice
		// message stored through prepareMsgInfo at 3000.
		db.insertMsgInfo(5, "kf1", null, 1, "hi", 0, 0, 1000, 1, 1, 9, 2);
		db.insertMsgInfo(6, "kf1", null, 1, "{\"baidu\":{}}", 0, 0, 2000, 4, 1, 9, 2);
		MsgItem voice = new MsgItem(3000, "kefu22", 7, "http://shop.example/v.ogg", "gu1", 4, 1, 3, 9);
		db.prepareMsgInfo(Arrays.asList(voice));
		db.overrideMsg(new MsgItem(null, "kf1", "x", 5, 0, 1, 0, 1, 9), 1000); // 没有时间：什么也不写

		// The list comes back in ascending time, so index i has id 5+i and time (i+1)*1000. For
		// example, i = 2 gives id 7, type 3 and time 3000.
		List<MsgItem> all = db.selectMsgInfo("msgs", "blog_id", new String[] { "9" }, "10");
		assertEquals(3, all.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(5 + i, all.get(i).getMsgId());
			assertEquals(new int[] { 1, 4, 3 }[i], all.get(i).getType());
			assertEquals((i + 1) * 1000, all.get(i).getDate());
		}
		// The voice item keeps its s value of 4 and its user name through storage.
		assertEquals(4, all.get(2).getS());
		assertEquals("kefu22", all.get(2).getUserName());

		// The array form combines the conditions, here blog 9 and type 4, which leaves only the
		// position message.
		List<MsgItem> positions = db.selectMsgInfo("msgs", new String[] { "blog_id", "type" },
				new String[] { "9", "4" }, "10", new String[] { "=", "=" });
		assertEquals(1, positions.size());
		assertEquals(2000, positions.get(0).getDate());
	}

	@Test
	public void firstPhotoOfAnAlbumBecomesItsCoverAndCommentsRaiseItsCount() {
		db.insertAlbumInfo(new AlbumItem(3, 15, "a", "d", null, "2014-01-01", 9, 1, 0, 1, ""));
		db.insertPhotoInfo(new PhotoItem(11, "", "15", 3, 1, "1", "m1", "r1", 9, 0, 1, 1));
		db.insertPhotoInfo(new PhotoItem(12, "", "15", 3, 1, "2", "m2", "r2", 9, 0, 1, 1));
		// The album starts without a cover. The first inserted photo's m url becomes the cover,
		// and the second photo does not replace it.
		assertEquals("m1", db.selectAlbumInfo("albums", new String[] { "album_id" }, new String[] { "3" }).getCoverUrl());
		List<PhotoItem> photos = db.selectPhotoInfo("photos", new String[] { "album_id" }, new String[] { "3" }, "5",
				new String[] { "=" });
		// The photo query returns photo 12 before photo 11.
		assertEquals(12, photos.get(0).getPhotoId());

		db.insertCommentInfo(new CommentItem(41, "nice", 11, 15, 0, 1, "2014-01-02", "h", 9, "n", 2, 1),
				ModeType.DB_INSERT_TYPE.NEW);
		// After a NEW comment on post 11, that photo's comment_cnt reads 1.
		assertEquals(1, db.getValue("photos", "comment_cnt", "photo_id", 11));
		assertEquals("nice", db.selectCommentInfo("comments", new String[] { "post_id" }, new String[] { "11" }, "5",
				new String[] { "=" }).get(0).getContent());
	}

	@Test
	public void diariesAndNotesAreStoredAndRead() {
		db.insertDiaryInfo(new DiaryItem(31, "n", 15, "title", "text", "short", "2014-01-02 03:04:05", 0, 1, 1, 1, 1,
				1, 1, "", 1, null, null, 0, 9, 0));
		assertEquals("title", db.selectDiaryInfo("diaries", new String[] { "blog_id" }, new String[] { "9" }, "5",
				new String[] { "=" }).get(0).getTitle());

		// The second time string is split into the year, month, day and time-of-day fields that
		// the assertions below read.
		db.insertNoteInfo(new NoteItem(51, 15, "c", "d", "2015-01-01 00:00:00", "2015-03-04 05:06:07", "0", "0", 1, 1, 9));
		NoteItem note = db.selectNoteInfo(new String[] { "note_id" }, new String[] { "51" }, "1", new String[] { "=" })
				.get(0);
		assertEquals(2015, note.getRemindYear());
		assertEquals(3, note.getRemindMonth());
		assertEquals(4, note.getRemindDay());
		assertEquals("05:06:07", note.getRemindHms());
	}
}
