/*
 * Registers this device as online with the server's Online endpoint and passes the reply code to a
 * Handler. Both constructors write their arguments into static fields, so the request built in run
 * uses whatever the most recently constructed instance stored. run calls doSendOnline for the
 * POST, then maps the integer "ret" to a Message through sendMsg.
 */
package com.torvero.android.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torvero.android.data.Cookie;
import com.torvero.android.data.RunnableCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
import org.json.JSONException;
import org.json.JSONObject;

public class SetOnlineRunnable implements Runnable {
	private static final String TAG = "SetOnlineRunnable";
	private static String ChannelId;
	public static String Cookies;
	public static String newCookies;
	private static String otherName;
	private static String UID;
	private static String Tag;
	private Handler mHandler;

	private Context ctx;

	public String mContent;
	public int userId;

	public int userGender;

	public SetOnlineRunnable(String cookies, String channelid, String uid,
			String tags, Handler handler) {
		Cookies = cookies;
		UID = uid;
		Tag = tags;
		mHandler = handler;
		ChannelId = channelid;
		// userId is still its default 0 when this runs, so otherName, sent as the Alias parameter,
		// becomes the string "0".
		otherName = String.valueOf(userId);
	}

	public SetOnlineRunnable(Handler handler,String cookies, String channelid,
			String rid ) {
		Cookies = cookies;
		UID = rid;
		 // This constructor uses a fixed Tag instead of taking one from the caller, and rid fills
		 // the UID parameter.
		 Tag = "MIUI,v20";
		mHandler = handler;
		ChannelId = channelid;
		otherName = String.valueOf(userId);
	}

	@Override
	public void run() {
		JSONObject json = null;

		try {
			json = doSendOnline(mContent);
			// A null reply, caused by any exception in doSendOnline or by an empty entity, sends
			// nothing to the handler.
			if (json != null) {
				int flag = json.getInt("ret");
				sendMsg(flag);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// 116 matches no case in sendMsg, so the handler receives a Message with what left at
			// 0.
			sendMsg(116);
		}
	}

	public void sendMsg(int ret) {
		Message msg = new Message();
		switch (ret) {
		case 118:
			msg.what = 118;
			break;
		case RunnableCode.NETWORK_ERR:
			msg.what = RunnableCode.NETWORK_ERR;
			break;
		case 0:
			// A ret of 0 is reported to the handler as what 17.
			msg.what = 17;
			break;
		}

		// The handler is optional here; without one, the result is dropped.
		if (this.mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	public JSONObject doSendOnline(String msgcontent) throws JSONException {

		JSONObject json = null;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);

		// HashMap iteration order is unspecified, so the order of the form fields in the body is
		// not fixed.
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("Alias", otherName);
		parmas.put("UID", UID);
		parmas.put("ChannelId", ChannelId);
		System.out.println("Tag" + Tag);
		parmas.put("Tag", Tag);
		parmas.put("Type", "android");
		parmas.put("Online", "1");

		DefaultHttpClient client = new DefaultHttpClient(httpParameters);

		String API_URL;

		API_URL = "http://api.example:80/api/";

		// HttpPost构造方法有一接受String类型的url参数
		HttpPost httpPost = new HttpPost(API_URL + "c=Online");
		Log.i(TAG, "设置在线的地址：" + API_URL + "c=Online");
		HttpEntity entity = null;
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		if (parmas != null) {
			Set<String> keys = parmas.keySet();
			for (Iterator<String> i = keys.iterator(); i.hasNext();) {
				String key = i.next();
				pairs.add(new BasicNameValuePair(key, parmas.get(key)));
				Log.i(TAG, key + "-参数-" + parmas.get(key));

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
			getCookies(response);

			if (entity != null) {
				String info = EntityUtils.toString(entity);
				Log.i(TAG, "服务器返回-" + info);
				json = new JSONObject(info);

			}

		} catch (Exception e) {
			// Any failure, including a body that is not JSON, is printed and leaves json null.
			e.printStackTrace();
		}
		return json;
	}

	// 从httpresponse中获取Cookies
	public void getCookies(HttpResponse response) {
		Cookie cookie = new Cookie(response);
		cookie.getCookies();
	}

}
