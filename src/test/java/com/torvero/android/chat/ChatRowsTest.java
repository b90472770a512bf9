package com.torvero.android.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.android.ApiServerRule;
import com.torvero.android.R;
import com.torvero.android.data.DateFormat;
import com.torvero.android.data.JSession;
import com.torvero.android.database.DatabaseHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatRowsTest {

	@Rule
	public ApiServerRule server = new ApiServerRule();

	static final String PIC = "http://kf.photoservice.example/public/msgimages/1.jpg";
	static final String POS = "{\"baidu\":{\"lat\":30.25,\"lng\":120.5,\"addr\":\"西湖\"}}";
	static final String GOODS = "{\"brief\":\"b\",\"price\":12.5,\"img\":\"g.jpg\",\"name\":\"大米\",\"sendtime\":\"明天\",\"gid\":9,\"t\":\"own\"}";
	// 每种类型的内容，下标为类型
	static final String[] CONTENT = { null, "你好", "{\"rUrl\":\"" + PIC + "\",\"mUrl\":\"" + PIC + "\"}",
			"http://shop.example/public/msgaudio/1.ogg", POS, GOODS, "1||忙" };

	/** 存一条已收/已发的消息，像推送和取列表时那样 */
	static void store(int msgId, String userId, int type, int time) {
		DatabaseHelper db = new DatabaseHelper(JSession.getInstance(), "zalradex");
		db.insertMsgInfo(msgId, userId, null, 1, CONTENT[type], type == 3 ? 4 : 0, type == 2 ? msgId : 0, time, type, 1, 0, 2);
		db.close();
	}

	private View row(ListMSG chat, int position) {
		ListView lv = (ListView) chat.findViewById(android.R.id.list);
		return lv.getAdapter().getView(position, null, lv);
	}

	/** 图片加载器正给这个视图取的地址（去掉尺寸后缀） */
	static String loading(View v) {
		return ImageLoader.getInstance().getLoadingUriForView((ImageView) v).replaceAll("_\\d+x\\d+$", "");
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void eachTypeHasItsRowOnEitherSide() {
		JSession session = JSession.getInstance();
		session.setSelfHead("http://www.photoservice.example/public/head/me.jpg");
		int t = (int) (System.currentTimeMillis() / 1000) - 100;
		for (int type = 1; type <= 6; type++) {
			store(type, "kf22", type, t + type);
			if (type != 5)
				store(10 + type, session.getGuestId(), type, t + 10 + type);
		}
		ListMSG chat = ListMSGTest.open();
		// 对方：文字、图片、语音、位置、商品、状态；自己：文字、图片、语音、位置、状态
		View[] rows = new View[11];
		for (int i = 0; i < 11; i++) {
			rows[i] = row(chat, i);
			boolean own = i > 5;
			assertEquals(own, rows[i].findViewById(R.id.progress_sending) != null);
			ImageView head = (ImageView) rows[i].findViewById(R.id.imgHead);
			if (own)
				assertEquals(session.getSelfHead(), loading(head));
			else if (head != null)
				assertEquals(R.drawable.shoplogo, shadowOf(head.getDrawable()).getCreatedFromResId());
		}
		for (View r : new View[] { rows[0], rows[6] })
			assertEquals("你好", text(r, R.id.title));
		for (View r : new View[] { rows[1], rows[7] })
			assertEquals(PIC, loading(r.findViewById(R.id.imgContent)));
		for (View r : new View[] { rows[2], rows[8] })
			assertEquals("4\"", text(r, R.id.vocTime));
		for (View r : new View[] { rows[3], rows[9] })
			assertEquals("西湖", text(r, R.id.addrText));
		assertEquals("大米", text(rows[4], R.id.title));
		assertEquals("12.5元", text(rows[4], R.id.goods_price));
		assertEquals("预计明天送达", text(rows[4], R.id.goods_send_time));
		for (View r : new View[] { rows[5], rows[10] })
			assertEquals("忙", text(r, R.id.statusDescription));
		assertEquals(DateFormat.getStandardDate(t + 1), text(rows[0], R.id.time));
	}
}
