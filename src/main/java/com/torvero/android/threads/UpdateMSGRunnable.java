/*
 * Fetches a page of chat messages for one receiver from the messagelist endpoint and hands them to
 * a Handler as MsgItem objects. The pull position picks the request: TOP sends order "lt" and
 * anything else sends "gt" alongside the given id. The same value sets Gravity TOP or BOTTOM in
 * the Message's arg2. run calls doMSGlist, then prepareMsg rebuilds the static list from the reply
 * and sendMsg ships it. The list, the cookie string and the last-message id are static, so
 * instances share them.
 */
package com.torvero.android.threads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.torvero.android.data.Cookie;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType;
import com.torvero.android.data.MsgItem;
import com.torvero.android.data.RunnableCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMSGRunnable implements Runnable {

	public static String Cookies;
	private String NEW_MSG = null;
	private String OLD_MSG = null;
	public int lastmsgid;
	private static int newlastmsgid;
	public String userid;
	public int userGender;
	public int blogId;
	private Handler mHandler;
	private static HttpParams httpParameters;
	private ModeType.PULL_POSITION Position;
	private static List<MsgItem> list = new ArrayList<MsgItem>();
	private static Context Ctx;
	private static ModeType.CLASS_NAME ClassName;

	/**
	 * Constructs the runnable .
	 */
	public UpdateMSGRunnable(String cookies, int lastmsgid, int blogid,
			int usergender, Handler handler, ModeType.PULL_POSITION positon) {
		this.lastmsgid = lastmsgid;
		this.Cookies = cookies;
		// The current user id is read from the JSession singleton at construction time; prepareMsg
		// uses it to decide which messages are the user's own.
		userid = JSession.getInstance().getuserId();
		userGender = usergender;
		mHandler = handler;
		this.blogId = blogid;
		Position = positon;

		String API_URL;

		API_URL = "http://api.example:80/api/";
		// Both URLs are identical; only the order parameter set in doMSGlist tells the two
		// requests apart.
		NEW_MSG = API_URL + "c=messagelist";
		OLD_MSG = API_URL + "c=messagelist";
	}

	@Override
	public void run() {
		JSONObject json = null;
		try {
			json = doMSGlist(lastmsgid);
			if (json == null) {
				sendMsg(RunnableCode.NETWORK_ERR);
			} else {
				int flag = json.getInt("ret");
				prepareMsg(flag, json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void sendMsg(int ret) {
		Message msg = new Message();
		Bundle b = new Bundle();
		// arg2 is set before the switch, so every reply, failures included, tells the handler
		// which end of the list was pulled.
		if (Position == ModeType.PULL_POSITION.TOP) {
			msg.arg2 = Gravity.TOP;
		} else {
			msg.arg2 = Gravity.BOTTOM;
		}

		switch (ret) {
		case RunnableCode.NETWORK_ERR:
			msg.what = RunnableCode.NETWORK_ERR;
			break;
		case 118:
			msg.what = 118;
			break;
		case 110:
			msg.what = 110;
			break;
		case 0:
			// The shared static list is added as the single element of a new ArrayList, so the
			// handler gets that same list object rather than a copy.
			ArrayList listqiao = new ArrayList();
			listqiao.add(list);

			// Success goes out as what 1 with arg1 11, while codes 110 and 118 are passed through
			// unchanged.
			msg.what = 1;
			msg.arg1 = 11;

			b.putParcelableArrayList("msgData", listqiao);

			msg.setData(b);
			break;
		}

		mHandler.sendMessage(msg);
	}

	public void prepareMsg(int flag, JSONObject json) throws JSONException {
		// photoId and sType are declared outside the loop, so an item that does not set them keeps
		// the value from the previous item; pgender starts at the user's own gender.
		int createTime, type, photoId = 0, sType = 0, pgender = userGender;
		String userId, content;
		int msgId, realStatus = 1;
		MsgItem msgitem = null;
		// Clearing first means the list holds only this reply; a nonzero flag leaves it empty.
		list.clear();

		switch (flag) {
		case 0:
			JSONArray msgs = json.getJSONArray("data");

			// Walking the array from its end reverses the reply's order; for example, ids [9, 8,
			// 7] become [7, 8, 9] in the list.
			for (int i = msgs.length() - 1; i >= 0; i--) {
				JSONObject j = (JSONObject) msgs.get(i);
				msgId = j.getInt("Id");
				content = j.getString("Content");
				createTime = j.getInt("CreateTime");
				type = j.getInt("Type");
				if (type == 2)
					photoId = j.getInt("PhotoId");
				if (type == 3)
					sType = j.getInt("S");
				userId = j.getString("SendUserId");
				// A foreign sender is given the opposite of the user's gender: userGender 1 gives
				// 2, and 2 gives 1. Any other userGender leaves pgender unchanged.
				if (userId.equals(this.userid)) {
					pgender = userGender;
				} else if (userGender == 1) {
					pgender = 2;
				} else if (userGender == 2) {
					pgender = 1;
				}
				// Index 0 is handled last, so its id is the one stored in newlastmsgid.
				if (i == 0) {
					newlastmsgid = msgId;
				}
				// Types 1, 4 and 5 build the same item with 0 in place of sType, and 3 passes the
				// S value. Type 2 uses the longer constructor that carries the sender gender and
				// photo id.
				switch (type) {

				case 1:
					msgitem = new MsgItem(null, userId, content, msgId,
							0, type, createTime, realStatus, this.blogId);
					msgitem.setsStatus(2);
					break;
				case 2:
					msgitem = new MsgItem(null, userId, content, createTime,
							msgId, pgender, photoId, type, realStatus,
							this.blogId, 2);
					break;
				case 4:
					msgitem = new MsgItem(null, userId, content, msgId,
							0, type, createTime, realStatus, this.blogId);
					msgitem.setsStatus(2);
					break;
				case 5:
					msgitem = new MsgItem(null, userId, content, msgId,
							0, type, createTime, realStatus, this.blogId);
					msgitem.setsStatus(2);
					break;
				case 3:
					msgitem = new MsgItem(null, userId, content, msgId, sType,
							type, createTime, realStatus, this.blogId);
					msgitem.setsStatus(2);
					break;
				}

				list.add(msgitem);
			}
			break;
		}
		sendMsg(flag);
	}

	public JSONObject doMSGlist(int lastmsgid) throws JSONException {

		JSONObject json = null, allinfo = null;
		String info;
		Map<String, String> parmas = new HashMap<String, String>();
		// The id is sent as its decimal string, so 42 goes out as chat_id=42.
		String lastid = lastmsgid + "";
		// The static params are rebuilt on each call, with 5000 ms connect and read timeouts,
		// shorter than the 20000 ms used by the other runnables here.
		httpParameters = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
		HttpConnectionParams.setSoTimeout(httpParameters, 5000);

		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		String url;

		// HttpPost构造方法有一接受String类型的url参数

		if (Position == ModeType.PULL_POSITION.TOP) {
			parmas.put("order", "lt");
			url = this.OLD_MSG;
		} else {
			parmas.put("order", "gt");
			url = this.NEW_MSG;
		}
		
		parmas.put("chat_id", lastid);
		// receive_id is the blogId given to the constructor.
		parmas.put("receive_id", String.valueOf(blogId));
		HttpPost httpPost = new HttpPost(url);
		HttpEntity entity = null;
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		if (parmas != null) {
			Set<String> keys = parmas.keySet();
			for (Iterator<String> i = keys.iterator(); i.hasNext();) {
				String key = i.next();
				pairs.add(new BasicNameValuePair(key, parmas.get(key)));
			}
		}

		try {
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,
					"utf-8");
			// 将请求体放入请求对象
			httpPost.setEntity(p_entity);

			if (Cookies != null) {
				httpPost.setHeader("Cookie", Cookies);
			}

			HttpResponse response = client.execute(httpPost);
			entity = response.getEntity();

			if (entity != null) {
				info = EntityUtils.toString(entity);
				// A body that is not JSON throws here and is absorbed by the catch below, so run
				// sees null.
				allinfo = new JSONObject(info);
				System.out.println(allinfo);
			}
			json = allinfo;

		} catch (Exception e) {
			// run reports a null result as 119
		}

		return json;
	}

	// 从httpresponse中获取Cookies
	public void getCookies(HttpResponse response) {
		Cookie cookie = new Cookie(response);
		cookie.getCookies();
	}

}
