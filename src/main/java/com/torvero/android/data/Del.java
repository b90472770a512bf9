/*
 * Deletes one of the user's chat messages. Do starts a thread that posts the delete to the server
 * and, only if that succeeds, deletes the local msgs row. It then reports to the handler:
 * DEL_SUCCESS with the list position, or NETWORK_ERR with DEL_MSG_FAILURE.
 */
package com.torvero.android.data;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torvero.android.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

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

/**
 * 删除自己的消息：先删服务器上的，再删本地msgs表，成功发9999(arg2为列表位置)，失败发119/1122
 */
public class Del {

	private static final String TAG = "Del";
	private int type; // 1 聊天消息
	private int id;
	private Handler mHandler;
	private int position;

	public Del(int type, int id, Handler handler, int position) {
		this.type = type;
		this.id = id;
		this.mHandler = handler;
		this.position = position;
	}

	public void Do() {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				// && short-circuits, so for any type other than 1 no request is sent and the
				// failure path runs.
				if (type == 1 && delOnServer()) {
					DatabaseHelper db = new DatabaseHelper(JSession.getInstance(), "zalradex");
					// The local delete follows server success, so a failed request leaves the row
					// in both places.
					db.getWritableDatabase().delete("msgs", "msgid = ?", new String[] { String.valueOf(id) });
					db.close();
					msg.what = RunnableCode.DEL_SUCCESS;
					// arg2 carries the list position, which ListMSG removes on success.
					msg.arg2 = position;
				} else {
					msg.what = RunnableCode.NETWORK_ERR;
					msg.arg1 = RunnableCode.DEL_MSG_FAILURE;
				}
				// A null handler makes the delete run without any report.
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	private boolean delOnServer() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		HttpPost httpPost = new HttpPost("http://api.example:80/api/c=DelMsg");
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("Id", String.valueOf(id)));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
			httpPost.setHeader("Cookie", JSession.getInstance().getCookie());
			HttpResponse response = new DefaultHttpClient(params).execute(httpPost);
			// Response cookies are merged into the session before the body is read.
			new Cookie(response).getCookies();
			// 110：服务器上没有这条(如发送失败的消息)，只删本地
			int ret = new JSONObject(EntityUtils.toString(response.getEntity())).getInt("ret");
			return ret == 0 || ret == 110;
		} catch (Exception e) {
			Log.e(TAG, "删除失败：" + id, e);
			return false;
		}
	}
}
