/*
 * Logs a user in on a background thread: run posts the phone number and password as a form to the
 * login endpoint, parses the JSON reply, and posts one Message to the caller's Handler.
 * dopostlogin copies the user's profile from the reply's data object into fields, and sendMsg
 * packs those fields into the message Bundle, so sendMsg must follow dopostlogin. Most of these
 * fields and both credentials are static, so every instance shares them and they keep the last
 * login's values after the thread ends.
 */
package com.torvero.android.threads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torvero.android.data.BlogItem;
import com.torvero.android.data.Cookie;
import com.torvero.android.data.RunnableCode;

import java.io.IOException;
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

/**
 * 请求登录接口
 */
public class LoginRunnable implements Runnable {
	private JSONObject json;
	/**
	 * ret here holds the server code from the latest reply; run and sendMsg use a local or
	 * parameter of the same name instead.
	 */
	private static int ret, status, blogId, vip;
	public static int gender, user_id, blogstatus;
	private Context ctx;
	/**
	 * ta_id keeps its value between logins, because dopostlogin sets it only when the reply's ret
	 * is 0.
	 */
	public static int ta_id = 0;
	public static String id, password, subDomain, user_name,
			userHead, ta_Head, ta_email, user_email, name;
	private static String ta_tel = null, ta_name = null;
	public static Boolean iflogin;
	private Handler mHandler;
	BlogItem bitem;
	private int Oil=0, Deposit=0,
			 Level=0,
			 Marry=0;
	private String LastLoginTime=null,
			RealName =null,
			RegTime = null;

	/**
	 * Stores the credentials in static fields, so creating a second instance changes them for any
	 * instance whose run has not yet reached dopostlogin.
	 */
	public LoginRunnable(String userTel, String userPW, String updateID,
			Handler handler ) {
		id = userTel;
		password = userPW;
		mHandler = handler;
	}

	/**
	 * Both paths end in one sendMsg call: a null result and a reply without an integer ret both
	 * report NETWORK_ERR.
	 */
	public void run() {
		try {
			json = dopostlogin(id, password);
			if(json!=null){
				int ret = json.getInt("ret");
				sendMsg(ret);
			}else {
				sendMsg(RunnableCode.NETWORK_ERR);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sendMsg(RunnableCode.NETWORK_ERR);
		}
	}

	/**
	 * Maps the server code to msg.what: 0 becomes 1 with the profile in the Bundle, -1 becomes 4,
	 * and NETWORK_ERR stays NETWORK_ERR. Any other code is posted with what left as a new Message
	 * has it. When json is null the code is ignored and NETWORK_ERR is sent.
	 */
	public  void sendMsg(int ret) {
		Message msg = new Message();
		Bundle b = new Bundle();
		if (json != null) {

			switch (ret) {
			case 0:
				msg.what = 1;
				// These values come from the fields dopostlogin filled on this login. Keys are
				// case-sensitive, so a receiver must read Status and the other capitalised keys
				// exactly as written here.
				b.putInt("user_id", user_id);
				b.putInt("gender", gender);
				b.putString("user_email", user_email);
				b.putString("userHead", userHead);
				b.putString("ta_Head", ta_Head);
				b.putString("user_name", user_name);
				b.putString("ta_name", ta_name);
				b.putString("ta_email", ta_email);
				b.putInt("ta_id", ta_id);
				b.putString("ta_tel", ta_tel);
				b.putInt("Status", status);
				b.putInt("Oil", Oil);
				b.putInt("Deposit", Deposit);
				b.putString("LastLoginTime", LastLoginTime);
				b.putInt("Level", Level);
				b.putInt("Marry", Marry);
				b.putString("RealName", RealName);
				b.putString("RegTime", RegTime);
				msg.setData(b);
				break;
			case RunnableCode.NETWORK_ERR:
				msg.what = RunnableCode.NETWORK_ERR;

				break;
			case -1:
				msg.what = 4;
				break;
			}
		} else {
			msg.what = RunnableCode.NETWORK_ERR;
		}

		mHandler.sendMessage(msg);
	}

	// 登录接口
	public JSONObject dopostlogin(String usertel, String userpassword)
			throws JSONException {
		// Both the connect and read timeouts are 7000 ms. On ret 0 the method copies id, head,
		// email, username, status, lastlogin and regtime out of data, and username fills both
		// user_name and RealName. It returns the parsed reply. On a missing body or a failure it
		// returns the json field instead, which an I/O failure sets to null.
		String url = "http://login.example:80/api/apilogin.php?c=userlogin";
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("username", usertel);
		parmas.put("password", userpassword);
		JSONObject allinfo = null;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
		HttpConnectionParams.setSoTimeout(httpParameters, 7000);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(url);
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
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

			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			// The response goes to Cookie before the body check, so this step runs even when the
			// body is missing or is not JSON.
			getCookies(response);
			if (entity != null) {
				String info = EntityUtils.toString(entity);
				System.out.println("loginrunnable---"+info);
				allinfo = new JSONObject(info);
				ret = allinfo.getInt("ret");
				if (ret==0) {
					JSONObject userinfo = allinfo.getJSONObject("data");
					user_id = userinfo.getInt("id");
					// Example: a user id of 22 gives a ta_id of 22, and any other id, such as 7,
					// gives 15.
					ta_id = user_id == 22?22:15;
					userHead = userinfo.getString("head");
					user_email = userinfo.getString("email");
					user_name = userinfo.getString("username");
					status = userinfo.getInt("status");
					LastLoginTime = userinfo.getString("lastlogin");
					RealName = userinfo.getString("username");
					RegTime = userinfo.getString("regtime");
				}
				json = allinfo;
				return allinfo;
			}
		} catch (IllegalStateException e) {
			json = null;
			e.printStackTrace();

		} catch (IOException e) {
			json = null;
			e.printStackTrace();
		} catch (JSONException e) {
			// A reply that is not JSON, or a ret 0 reply that lacks one of the data keys, ends up
			// here. json is left as it was, and profile fields read before the failing key keep
			// their new values.
			e.printStackTrace();
		}
		// run reports a null result as 119
		return json;
	}

	// ---------------------------------------------------
	// 从Response中取出Cookie并保存待用
	// ---------------------------------------------------
	public void getCookies(HttpResponse response) {
		Cookie cookie = new Cookie(response);
		cookie.getCookies();

	}

}
