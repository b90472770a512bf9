package com.torvero.android.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.torvero.android.ApiServerRule;
import com.torvero.android.HomeActivity;
import com.torvero.android.R;
import com.torvero.android.data.JSession;
import com.torvero.android.data.MsgItem;
import com.torvero.android.database.DatabaseHelper;
import com.torvero.android.pulltorefresh.PullToRefreshListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListMSGTest {

	@Rule
	public ApiServerRule server = new ApiServerRule();

	/** 像用户一样：从首页进联系页，点一个门店，把启动的聊天页建起来 */
	static ListMSG open() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.btnCall).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView shops = ((PullToRefreshListView) home.findViewById(R.id.listview)).getRefreshableView();
		shops.performItemClick(shops.getChildAt(1), 1, 1);
		Intent chat = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(ListMSG.class, chat).setup().get();
	}

	/** 客服（kf22）在0号房间说一句，返回服务器的回答 */
	static String shopSays(String text) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://chat.example/api/servapi.php?c=SendMsg").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		String json = "{\"uid\":\"kf22\",\"msg\":\"" + text + "\",\"type\":\"1\",\"roomuserid\":\"0\"}";
		try (OutputStream out = c.getOutputStream()) {
			out.write(("msgtype=umsg&jsondata=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8"));
		}
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** 列表里的文字 */
	static List<String> texts(ListMSG chat) {
		List<String> l = new ArrayList<String>();
		for (MsgItem m : JSession.getInstance().getlistMsgarr())
			l.add(m.getContent());
		return l;
	}

	/** 手指在列表上拖 dy 后松开 */
	static void pull(ListMSG chat, float dy) {
		View v = chat.findViewById(R.id.listmsg_list);
		long t = SystemClock.uptimeMillis();
		float y = 400;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}

	@Test
	public void opensWithStoredMessagesThenFetchesNewerAndOlder() throws Exception {
		System.out.println(shopSays("m1"));
		System.out.println(shopSays("m2"));
		System.out.println(shopSays("m3"));
		JSession.getInstance().setCookie("shop=1");
		ListMSG chat = open();
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println(texts(chat));
		pull(chat, 500);
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println(texts(chat) + " " + ShadowToast.getTextOfLatestToast());
	}
}
