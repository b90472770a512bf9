/*
 * Downloads one Ogg voice file over HTTP GET on a background thread and reports to a Handler. The
 * constructor fixes the target file and whether the caller wants to play it. doInBackground
 * streams the response into that file and sets result to "ok" only after an HTTP 200 download
 * completes. onPostExecute runs on the UI thread and sends DOWNLOAD_VOICE_SUCCESS with the file
 * path, or a NETWORK_ERR message when result is not "ok".
 */
package com.torvero.android.audio;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torvero.android.data.RunnableCode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class OggDownloader extends AsyncTask<Object, Integer, String> {
	private static final String TAG = "OggDownloader";
	private Handler mHandler;
	private String filePath, result, oggUrl, vDir;
	private boolean toPlay;
	private ProgressDialog dialog = null;
	public static String Cookies, newCookies;
	HttpURLConnection connection = null;
	DataOutputStream outputStream = null;
	DataInputStream inputStream = null;
	String end = "\r\n";
	String twoHyphens = "--";
	String boundary = "*****";
	Map<String, String> params;

	public OggDownloader(String oggurl, int msgtime, String vdir,
			boolean toplay, Handler handler) {
		System.out.println(oggurl);
		vDir = vdir;
		// The name is plain concatenation, so vdir must end with a separator: vdir "/v/" and
		// msgtime 1500 give "/v/1500.ogg".
		filePath = vDir + msgtime + ".ogg";
		oggUrl = oggurl;
		toPlay = toplay;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(Object... arg0) {
		try {
			// URLs of 10 characters or fewer are skipped, leaving result null, which onPostExecute
			// reports as a network error.
			if (oggUrl != null && oggUrl.length() > 10) {
				URL url = new URL(oggUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Only a 5-second connect timeout is set here.
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);

				// Any status other than 200 leaves result null.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(filePath);
					byte[] buffer = new byte[1024];
					int len = 0;
					// Copies the body in 1 KB chunks until read returns -1 at end of stream.
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					is.close();
					fos.close();
					File f = new File(filePath);
					if (f != null) {
						result = "ok";
					}
				}
			} else {
				System.out.println("ogg下载失败");
			}
		} catch (Exception e) {
		} finally {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}

		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected void onPostExecute(String result) {
		// A successful download with toPlay false sends no message at all.
		if (result == "ok" && toPlay) {
			Message msg = new Message();
			msg.what = RunnableCode.DOWNLOAD_VOICE_SUCCESS;
			Bundle b = new Bundle();
			b.putString("filePath", filePath);
			msg.setData(b);
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		} else if (result != "ok") {
			Message msg = new Message();
			msg.what = 77;
			msg.arg1 = RunnableCode.NETWORK_ERR;
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
			Log.d(TAG, "网络错误");
		}
	}

}
