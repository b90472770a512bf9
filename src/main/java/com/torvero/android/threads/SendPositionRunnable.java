/*
 * Sends the device's location as a chat message of type 7 on a background thread. The constructor
 * pulls identity, cookie and device id from JSession and reduces the location JSON to a lat||lng
 * string inside textData. run calls doSentMSG to post it, then prepareMsg stamps the local time
 * and sendMsg passes the server code to the Handler. sendtime and createTime are instance fields
 * written by doSentMSG and prepareMsg, and sendMsg reads them afterwards, so the steps must run in
 * that order.
 */
package com.torvero.android.threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.torvero.android.data.Cookie;
import com.torvero.android.data.JSession;
import com.torvero.android.data.MsgItem;
import com.torvero.android.data.RunnableCode;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

public class SendPositionRunnable implements Runnable {

	private List<MsgItem> list = new ArrayList<MsgItem>();
	private Handler mHandler;
	private MsgItem Item;
	private static final String TAG = "dfy_pic";
	private static HashMap<String, String> CookieContiner = new HashMap<String, String>();

	/**
	 * Cookies is static, so the most recently built instance sets the Cookie header that every
	 * instance sends.
	 */
	public static String Cookies;
	public static String newCookies;
	private int msgId, type;
	private int pgender = 1, status = 1;
	public int userGender;
	public int blogId = 0;
	public String pContent;
	private String content, createTime, sendtime = "", puserId;
	public String userid;
	public String user_name, user_id;
	public String deviceId;
	public String textData;

	public SendPositionRunnable(String cookies, int roomId, String pcontent,
			String userid, Handler handler) {

		pContent = pcontent;
		Cookies = cookies;
		mHandler = handler;

		deviceId = JSession.getInstance().getDeviceId_2();
		Cookies = JSession.getInstance().getCookie();
		user_name = JSession.getInstance().getSelfName()!=null?JSession.getInstance().getSelfName():"没有昵称";
		user_id = JSession.getInstance().getuserId();
		if(user_id == null ||(user_id!=null&&user_id.length()==0)){
			user_id= JSession.getInstance().getGuestId();
			
			user_name = JSession.getInstance().getUserName_kf();
			if(TextUtils.isEmpty(user_name)){
			 user_name = JSession.getInstance().getGuestId();
			}
		}
		// pcontent must hold an object named baidu with lat and lng values. Example: a lat of 31.2
		// and a lng of 121.5 give the text 31.2||121.5. If parsing fails, the text stays empty and
		// the message is still built.
		String content = "";
		try {
			JSONObject jsonObject = new JSONObject(pContent);

			String lat = jsonObject.getJSONObject("baidu").getString("lat");
			String lng = jsonObject.getJSONObject("baidu").getString("lng");
			Log.i(TAG, "经纬度：" + lat + "----" + lng + "-地址：");
			content =  lat+"||"+lng;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only the user name goes through JSONObject.quote. The lat||lng text and the ids sit
		// between literal quotes unchanged.
		textData = "{\"uid\": \"" + user_id + "\",\"username\": " + JSONObject.quote(user_name)
				+ " ,\"roomuserid\":\"" + roomId
				+ "\" , \"msg\":\"" + content
				+ "\", \"dev\":\"0\",\"type\":\"7\",\"ostype\":\"" + JSession.Ostype
				+ "\",\"device\":\"" + deviceId
				+ "\"}";
	}

	/**
	 * A null from doSentMSG reports NETWORK_ERR. A reply without an integer ret is only logged,
	 * and in that case no message reaches the Handler.
	 */
	public void run() {

		JSONObject json;
		try {
			json = doSentMSG(pContent);
			if (json != null) {
				int ret = json.getInt("ret");
				prepareMsg(ret, json);
			} else {
				sendMsg(RunnableCode.NETWORK_ERR);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Code 0 sends SEND_MSG_ADDRESS_SUCCESS with the original location JSON as msgContent, not the
	 * lat||lng text, along with createTime from prepareMsg and the server's sendtime. msgId and
	 * msgGender are always 0. Codes 118 and NETWORK_ERR carry SEND_MSG_ADDRESS_FAILURE in arg1.
	 * Any other code, such as -1, is posted with what left as a new Message has it.
	 */
	public void sendMsg(int ret) {
		Message msg = new Message();
		Bundle b;
		switch (ret) {
		case 0:
			b = new Bundle();
			msg.what = RunnableCode.SEND_MSG_ADDRESS_SUCCESS;
			b.putInt("msgId", 0);
			b.putInt("msgGender", 0);

			b.putString("msgContent", pContent);
			b.putInt("msgStatus", 1);
			b.putString("msgTime", createTime);
			b.putString("sendtime", sendtime);
			Log.i(TAG, msgId + "-" + userGender + "-" + pContent + "-"
					+ createTime);
			msg.setData(b);
			break;
		case 118:
			msg.what = 118;
			msg.arg1 = RunnableCode.SEND_MSG_ADDRESS_FAILURE;
			break;
		case RunnableCode.NETWORK_ERR:
			msg.what = RunnableCode.NETWORK_ERR;
			msg.arg1 = RunnableCode.SEND_MSG_ADDRESS_FAILURE;
			break;
		}
		mHandler.sendMessage(msg);
	}

	public void prepareMsg(int ret, JSONObject json) throws JSONException {

		Log.i(TAG, "服务器返回结果标示：" + ret);
		// createTime comes from the device clock in the default time zone, not from the server's
		// sendtime, and it must be set here because sendMsg reads it for code 0.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		createTime = sdf.format(new Date());
		sendMsg(ret);
	}

	/**
	 * Posts the same umsg form as the text sender, but with 20000 ms connect and read timeouts. It
	 * returns null after an I/O or state failure, a missing body, or a body that is not JSON;
	 * otherwise it returns the parsed reply.
	 */
	public JSONObject doSentMSG(String msgcontent) throws JSONException {
		JSONObject json=null;
		JSONObject allinfo = null;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("msgtype", "umsg");
		parmas.put("jsondata", textData);

		Log.i(TAG, "参数jsondata---"+textData);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost("http://chat.example:80/api/servapi.php?c=SendMsg");
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		if (null != parmas) {
			Set<String> keys = parmas.keySet();
			Iterator<String> i = keys.iterator();
			while (i.hasNext()) {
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
			getCookies(response);
			if (entity != null) {
				String info = EntityUtils.toString(entity);
				// 解析失败时仍返回已解析出的结果
				try {
					allinfo = new JSONObject(info);
				Log.i(TAG, "位置信息" + "--" + "服务器返回" + "----"
								+ info);
					// If sendtime is missing, allinfo is already set and is still returned, while
					// the sendtime field keeps its empty default.
					sendtime = allinfo.getString("sendtime");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			json = allinfo;

		} catch (IllegalStateException e) {
			json = null;
			e.printStackTrace();
		} catch (IOException e) {
			json = null;
			e.printStackTrace();
		} 

		return json;
	}

	/**
	 * Every response is passed to Cookie before its body is read, whatever the send's outcome.
	 */
	public void getCookies(HttpResponse response) {
		Cookie cookie = new Cookie(response);
		cookie.getCookies();

	}

}
