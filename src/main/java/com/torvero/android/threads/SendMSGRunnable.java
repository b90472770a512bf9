/*
 * Sends one chat text message on a background thread. The constructor reads identity, cookie and
 * device id from the JSession singleton and fixes them into the JSON string textData. run then
 * posts that string through doSentMSG, which builds a MsgItem on success and passes the server
 * code to sendMsg for delivery to the Handler. When no user id is stored, the guest id and a
 * fallback name are used instead.
 */
package com.torvero.android.threads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.torvero.android.data.Cookie;
import com.torvero.android.data.JSession;
import com.torvero.android.data.MsgItem;
import com.torvero.android.data.RunnableCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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
import org.json.JSONObject;

public class SendMSGRunnable implements Runnable {

	public static String newCookies;
	public String mContent = null;
	public String userId = "";

	public int roomUserId = 0;

	public String userName = null;
	private List<MsgItem> list = new ArrayList<MsgItem>();
	public Handler mHandler;
	MsgItem Item;
	private static final String TAG = "dfy_pic";
	/**
	 * Cookies is static, so each new instance overwrites the value that every other instance sends
	 * in its Cookie header.
	 */
	public static String Cookies;
	int msgId = 0;
	String deviceId;
	private String textData;
	private static Context ctx;

	/**
	 * msgId is copied into the MsgItem built on success. roomId goes only into textData, while
	 * roomUserId is read from the session. When no self name is stored, the name falls back to a
	 * fixed nickname.
	 */
	public SendMSGRunnable(int msgid, int roomId, String mcontent,
			 Handler handler) {

		msgId = msgid;
		roomUserId = JSession.getInstance().getRoomUserId();
		mContent = mcontent;
		Cookies = JSession.getInstance().getCookie();
		userName = JSession.getInstance().getSelfName()!=null?JSession.getInstance().getSelfName():"没有昵称";
		userId = JSession.getInstance().getuserId();
		// 未登录时以访客身份发送
		if(userId == null ||(userId!=null&&userId.length()==0)){
			userId = JSession.getInstance().getGuestId();
			userName = JSession.getInstance().getUserName_kf();
			// If the guest's stored name is null or empty, the guest id also serves as the display
			// name.
			if(TextUtils.isEmpty(userName))
			userName = JSession.getInstance().getGuestId();
		}
		mHandler = handler;
		deviceId = JSession.getInstance().getDeviceId_2();
		// userName and the message text go through JSONObject.quote, which adds the surrounding
		// quotes and escapes the content. userId, roomId and deviceId are placed between literal
		// quotes unchanged. Example: the text say "hi" becomes "msg":"say \"hi\"".
		textData = "{\"uid\": \""
				+ userId
				+ "\",\"username\": "
				+ JSONObject.quote(userName)
				+ " ,\"roomuserid\":\""
				+ roomId
				+ "\" , \"msg\":"
				+ JSONObject.quote(mcontent)
				+ ",\"type\":\"1\",\"ostype\":\""
				+ JSession.Ostype
				+ "\",\"device\":\""
				+ deviceId 
				+ "\"}";
		

	}

	/**
	 * A null device id skips the request entirely and reports code 118 to the Handler.
	 */
	public void run() {

		if (deviceId != null) {
			doSentMSG(mContent);
		} else {
			sendMsg(118);
		}
	}

	/**
	 * Code 0 wraps the Item built in doSentMSG in a one-element list under msgData. Codes -1 and
	 * NETWORK_ERR both become NETWORK_ERR with SEND_MSG_TEXT_FAILURE in arg1, and 118 stays 118.
	 * Other codes are posted with what left as a new Message has it. Nothing is posted when
	 * mHandler is null.
	 */
	public void sendMsg(int ret) {
		Message msg = new Message();
		switch (ret) {
		case 0:
			ArrayList<MsgItem> listqiao = new ArrayList<MsgItem>();
			listqiao.add(Item);
			msg.what = RunnableCode.SEND_MSG_TEXT_SUCCESS;
			Bundle b = new Bundle();
			b.putParcelableArrayList("msgData", listqiao);
			msg.setData(b);
			break;
		case RunnableCode.NETWORK_ERR:
			msg.what = RunnableCode.NETWORK_ERR;
			msg.arg1 = RunnableCode.SEND_MSG_TEXT_FAILURE;
			break;
		case -1:
			msg.what = RunnableCode.NETWORK_ERR;
			msg.arg1 = RunnableCode.SEND_MSG_TEXT_FAILURE;
			break;
		case 118:
			msg.what = 118;
			msg.arg1 = RunnableCode.SEND_MSG_TEXT_FAILURE;
			break;
		}
		if(mHandler != null)
		mHandler.sendMessage(msg);
	}

	public void prepareMsg(JSONObject json) {

	}

	/**
	 * Posts msgtype umsg and jsondata textData as a UTF-8 form with 12000 ms connect and read
	 * timeouts. When a cookie string is stored, it is added as the Cookie header.
	 */
	public void doSentMSG(String msgcontent) {
		JSONObject allinfo = null;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 12000);
		HttpConnectionParams.setSoTimeout(httpParameters, 12000);
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("msgtype", "umsg");
		parmas.put("jsondata", textData);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost("http://chat.example:80/api/servapi.php?c=SendMsg");
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		if (null != parmas) {
			for (Iterator<String> i = parmas.keySet().iterator(); i.hasNext();) {
				String key = i.next();
				pairs.add(new BasicNameValuePair(key, parmas.get(key)));
			}
		}
		try {
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,
					"utf-8");

			httpPost.setEntity(p_entity);
			if (Cookies != null) {

				httpPost.setHeader("Cookie", Cookies);
			}

			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			// The response goes to Cookie before the body is checked, so this runs whether or not
			// the send succeeded.
			getCookies(response);
			if (entity != null) {
				String info = EntityUtils.toString(entity);
				Log.i("dfy_pic", "-文本--服务器返回：" + info);
				allinfo = new JSONObject(info);
			}
			 // If the body was missing, allinfo is still null; if ret or sendtime is absent,
			 // getInt throws. In either case the catch below reports NETWORK_ERR, even when the
			 // server sent ret 0.
			 int ret = allinfo.getInt("ret");
			 int time = allinfo.getInt("sendtime");
			 Log.i("dfy_pic", "-文本--服务器返回-有用信息："+ret+"----"+time);
			switch (ret) {
			case 0:

				Log.i("dfy_pic", "ssg发送文本："+userName+"-"+userId+"-"+mContent+"-"+time+"-"+msgId+"-"+roomUserId);
				MsgItem item = new MsgItem(userName, userId, mContent, msgId,
						0, 1, time, 1,roomUserId);
				item.setDate(time);
				Log.i("dfy_pic", "ssgg发送文本："+item.getUserName()+"-"+item.getUserId()+"-"+item.getContent()+"-"+item.getDate()+"-"+item.getMsgId()+"-"+roomUserId);
				// Item must be set before sendMsg(0), which reads it to fill the Bundle.
				Item = item;
				break;
			}
			sendMsg(ret);

		} catch (Exception e) {
			// This catches every exception, including parse and network errors, so each request
			// ends in a sendMsg call.
			e.printStackTrace();
			sendMsg(RunnableCode.NETWORK_ERR);
		}
	}

	// ---------------------------------------------------
	// 从Response中取出Cookie并保存待用
	// ---------------------------------------------------
	public void getCookies(HttpResponse response) {
		Cookie cookie = new Cookie(response);
		cookie.getCookies();
	}

}
