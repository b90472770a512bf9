/*
 * Uploads a recorded Ogg voice message as a multipart POST and reports the outcome to a Handler.
 * The constructor reads the sender's identity from JSession and falls back to guest values when
 * there is no user id. It builds the message JSON into the request URL. doInBackground streams the
 * file, parses the first response line, and on ret 0 builds the MsgItem. onPostExecute sends
 * either that item or a failure carrying the local path. On success it renames the recording by
 * the server's time.
 */
package com.torvero.android.audio;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.torvero.android.data.JSession;
import com.torvero.android.data.MsgItem;
import com.torvero.android.data.RunnableCode;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class OggUploader extends AsyncTask<Object, Integer, Bundle> {
	/**
	 * Cookies is sent as the request's Cookie header.
	 */
	public String Cookies, newCookies;

	/**
	 * Built only when the server answers ret 0, and read by onPostExecute on success.
	 */
	public MsgItem item;
	public long recordTime;
	private ProgressDialog dialog = null;
	private static final String TAG = "dfy_pic";
	HttpURLConnection connection = null;
	DataOutputStream outputStream = null;
	StringBuffer params = new StringBuffer();
	DataInputStream inputStream = null;
	private Bundle result = new Bundle();
	public Handler mHandler;
	private String userId, filePath, PostUrl = null, vDir;
	private int ret, blogId, userGender, initMsgId;
	private String userName, textData = null;
	String end = "\r\n";
	String twoHyphens = "--";
	String boundary = "*****";

	public OggUploader(String userid, int blogid, String cookies,
			Handler handler, String vpath, long recordtime) {
		this.mHandler = handler;
		this.userName = JSession.getInstance().getSelfName();
		this.Cookies = cookies;
		this.recordTime = recordtime;
		this.vDir = JSession.getInstance().getDir(3);
		this.blogId = blogid;
		String deviceId = JSession.getInstance().getDeviceId_2();
		this.userId = JSession.getInstance().getuserId();

		// A null or empty user id becomes the guest id; the name comes from getUserName_kf, else
		// the guest id.
		if (userId == null || (userId != null && userId.length() == 0)) {
			userId = JSession.getInstance().getGuestId();

			userName = JSession.getInstance().getUserName_kf();
			if (TextUtils.isEmpty(userName)) {
				userName = JSession.getInstance().getGuestId();
			}
		}

		// Only the username goes through JSONObject.quote; the other values are inserted raw, so
		// uid 42, name Ann and recordtime 7 give {"uid": "42","username": "Ann"
		// ,...,"msg":"7","type":"3",...}.
		textData = "{\"uid\": \"" + userId + "\"," + "\"username\": "
				+ JSONObject.quote(userName) + " ," + "\"roomuserid\":\"0\" , \"msg\":\""
				+ recordtime + "\"," + "\"type\":\"3\"," + "\"ostype\":\""
				+ JSession.Ostype + "\"," + "\"device\":\"" + deviceId + "\"}";

		// The whole JSON is percent-encoded into the jsondata parameter, and blogid becomes
		// receive_id.
		PostUrl = "http://support.example:80"
				+ "/api/servapi.php?c=SendMsg&msgtype=umsg&jsondata=" + Uri.encode(textData)
				+ "&receive_id=" + blogid;

		this.filePath = vpath;
	}

	@Override
	protected Bundle doInBackground(Object... arg0) {
		try {
			int bytesRead = 0, bytesAvailable = 0, bufferSize = 0;
			int maxBufferSize = 20 * 1024;
			URL url = new URL(PostUrl);

			Log.i(TAG, "录音-接口地址-" + PostUrl);

			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(15 * 1000);
			connection.setReadTimeout(15 * 1000);

			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Charset", "UTF-8");
			// This boundary must match the delimiter lines written before and after the file part.
			connection.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + this.boundary);
			connection.setRequestProperty("Cookie", Cookies);
			connection.setRequestProperty("User-Agent",
					"Mozilla/5.0 (compatible; MSIE 9.0;Windows NT 6.1)");

			try {
				connection.connect();
			} catch (Exception e) {
				// A connect failure only records ret here, and execution goes on to the output
				// stream.
				ret = RunnableCode.NETWORK_ERR;
			}

			outputStream = new DataOutputStream(connection.getOutputStream());

			File file = new File(this.filePath);
			String filename = file.getName();

			// Part header: boundary line, a disposition naming field "data" with the file name,
			// type audio/ogg, then a blank line before the bytes.
			outputStream.writeBytes(twoHyphens + boundary + end);
			outputStream.writeBytes("Content-Disposition: form-data; name=\""
					+ "data" + "\";filename=\"" + filename + "\"" + end);
			outputStream.writeBytes("Content-Type:" + "audio/ogg" + end);
			outputStream.writeBytes(end);

			FileInputStream fileInputStream;

			fileInputStream = new FileInputStream(new File(this.filePath));
			// For a 50,000-byte file the buffer is 20,480 bytes, and the writes are 20,480, 20,480
			// and 9,040. Once available() reaches 0 the size is 0, read returns 0 and the loop
			// stops. An empty file writes nothing.
			bytesAvailable = fileInputStream.available();
			bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferSize];

			// 从文件读取数据直到文件结束,并写入到输出流
			bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			while (bytesRead > 0) {
				outputStream.write(buffer, 0, bytesRead);
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);

				bytesRead = fileInputStream.read(buffer, 0, bufferSize);

			}
			// A CRLF ends the file data, then "--boundary--" closes the body.
			outputStream.writeBytes(end);
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + end);

			// 获取相应
			int msgId = 0;
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			// Only the first response line is parsed as JSON.
			String sjson = reader.readLine().toString();
			if (sjson != null) {
				JSONObject resultJson = new JSONObject(sjson);
				ret = resultJson.getInt("ret");
				Log.i(TAG, ret + "-录音--服务器返回：" + sjson);
				if (ret == 0) {
					int createTime = resultJson.getInt("sendtime");
					int status = 1;

					String audioName = resultJson.getString("filename");
					// Any backslashes left in the server's file name are removed before it is
					// appended to the audio URL.
					audioName = audioName.replaceAll("\\\\", "");
					String filenUrl = "http://shop.example" + "/public/msgaudio/"
							+ audioName;

					System.out.println(filenUrl + "----------");
					item = new MsgItem(null, this.userId, filenUrl, msgId,
							(int) this.recordTime, 3, createTime, status,
							blogId);

					result.putBoolean("SendFinish", true);
				} else {
					// A nonzero ret is replaced by NETWORK_ERR, so the handler sees one failure
					// code.
					ret = RunnableCode.NETWORK_ERR;
					result.putBoolean("SendFinish", false);
				}
			}

			fileInputStream.close();
			outputStream.flush();
			outputStream.close();
		} catch (Exception e) {
			// Any network, file or JSON exception marks the send as failed with NETWORK_ERR.
			ret = RunnableCode.NETWORK_ERR;
			result.putBoolean("SendFinish", false);
		}

		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {

	}

	@Override
	protected void onPostExecute(Bundle result) {
		Message msg = new Message();
		Bundle b = new Bundle();
		// A missing SendFinish reads as false and takes the failure branch.
		if (result.getBoolean("SendFinish")) {
			msg.what = RunnableCode.SEND_MSG_VOICE_SUCCESS;
			ArrayList<MsgItem> listqiao = new ArrayList<MsgItem>();
			listqiao.add(item);
			b.putParcelableArrayList("msgVoc", listqiao);

			File cfile = new File(filePath);
			// The rename uses the same vDir + time + ".ogg" pattern as OggDownloader's files. It
			// runs only when the source exists and the target does not, so an existing file is
			// never overwritten.
			File newfile = new File(vDir + item.getDate() + ".ogg");
			System.out.println("time->" + item.getDate()+" "+newfile.exists()+cfile.exists());
			if (cfile.exists() && !newfile.exists()) {
				cfile.renameTo(newfile);
			}
		} else {
			// what carries ret and arg1 marks a voice-send failure; vPath hands the recording path
			// back to the receiver.
			msg.what = ret;
			msg.arg1 = RunnableCode.SEND_MSG_VOICE_FAILURE;
			b.putString("vPath", this.filePath);
		}
		msg.setData(b);
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}
}
