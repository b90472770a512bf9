/*
 * Posts a status text to the server's Status endpoint on a background thread and reports the
 * outcome to a Handler. run calls doSentMSG for the HTTP round trip and reads the integer "ret"
 * from the reply. prepareMsg then copies the ChatLog fields into instance fields, and sendMsg
 * builds the Message from them, so for a success prepareMsg must run before sendMsg. The cookie
 * string is a static field, so every instance shares the last value given to any constructor.
 */
package com.torvero.android.threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torvero.android.data.Cookie;
import com.torvero.android.data.MsgItem;
import com.torvero.android.data.RunnableCode;

import java.io.IOException;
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
import org.json.JSONException;
import org.json.JSONObject;

public class SendStatusRunnable implements Runnable {

	public static String Cookies;
	public static String newCookies;
	public String userid;
	public String sContent;
	public int userGender;
	private String puserId;
	private int msgId;
	private String content;
	private String createTime;
	private int type;
	private Handler mHandler;

	private List<MsgItem> list = new ArrayList<MsgItem>();

	private static HashMap<String, String> CookieContiner = new HashMap<String, String>();

	/**
	 * Constructs the runnable .
	 */
	public SendStatusRunnable(String cookies, String scontent, String userid,
			int blogid, Handler handler) {
		this.sContent = scontent;
		// Cookies is static, so assigning it through this replaces the cookie header used by every
		// instance, not just this one.
		this.Cookies = cookies;
		this.userid = userid;
		this.mHandler = handler;
	}

	@Override
	public void run() {
		JSONObject json = null;
		try {
			// A null result covers timeouts, I/O errors and bodies that are not JSON; all of these
			// are reported as NETWORK_ERR.
			json = doSentMSG(sContent);
			if (json != null) {
				int flag = json.getInt("ret");
				prepareMsg(flag, json);
			} else {
				sendMsg(RunnableCode.NETWORK_ERR);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void sendMsg(int ret) {
		Message msg = new Message();
		Bundle b = new Bundle();
		
		// A code outside these three cases still sends a Message whose what and arg1 keep their
		// default 0.
		switch (ret) {
		case 118:
			msg.what = 118;
			msg.arg1 = RunnableCode.SEND_MSG_STATUS_FAILURE;
			break;
		case RunnableCode.NETWORK_ERR:
			msg.what = RunnableCode.NETWORK_ERR;
			msg.arg1 = RunnableCode.SEND_MSG_STATUS_FAILURE;
			break;
		case 0:
			msg.what = RunnableCode.SEND_MSG_STATUS_SUCCESS;
			// msgId and msgTime come from prepareMsg, while msgContent is the text this runnable
			// sent, not the Content echoed by the server.
			b.putInt("msgId", this.msgId);
			b.putInt("msgGender", this.userGender);
			b.putString("msgContent", this.sContent);
			b.putInt("msgStatus", 1);
			b.putString("msgTime", this.createTime);
			msg.setData(b);
			break;
		}

		mHandler.sendMessage(msg);
	}

	public void prepareMsg(int flag, JSONObject json) throws JSONException {

		switch (flag) {
		// Only ret 0 reads a ChatLog object; for other codes the fields stay unset, and sendMsg
		// reads them only in its 0 case.
		case 0:
			JSONObject j = json.getJSONObject("ChatLog");
			this.msgId = j.getInt("Id");
			this.content = j.getString("Content");
			this.createTime = j.getString("SendTime");
			this.type = j.getInt("Type");
			this.puserId = j.getString("SendUserId");
			break;
		}
		sendMsg(flag);
	}

	public JSONObject doSentMSG(String msgcontent) throws JSONException {

		JSONObject json = null, allinfo = null;
		String info;
		HttpParams httpParameters = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		// Both the connect and read timeouts are 20000 ms, so a stalled server ends in an
		// IOException and a null result.
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);

		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("Status", msgcontent);

		DefaultHttpClient client = new DefaultHttpClient(httpParameters);

		String API_URL;

		API_URL = "http://api.example:80/api/";

		HttpPost httpPost = new HttpPost(API_URL + "c=Status");
		HttpEntity entity = null;
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		// The single Status entry becomes one UTF-8 form field in the POST body.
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
			// Cookies are taken from the response before the body is read, so they are processed
			// even when the body is empty or not JSON.
			getCookies(response);
			if (entity != null) {
				info = EntityUtils.toString(entity);
				try {
					allinfo = new JSONObject(info);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			json = allinfo;

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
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
