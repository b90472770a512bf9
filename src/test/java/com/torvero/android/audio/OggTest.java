/*
 * Round-trips a voice clip through the upload and download tasks. The upload's result message
 * carries the stored MsgItem, and the local file is renamed after its send time. The download then
 * writes the same bytes back under that name. A last download with play set to false posts
 * nothing, so the inbox still holds only the two earlier messages.
 */
package com.torvero.android.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.os.Message;

import com.torvero.android.ApiServerRule;
import com.torvero.android.Inbox;
import com.torvero.android.data.JSession;
import com.torvero.android.data.MsgItem;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OggTest {

	@Rule
	public ApiServerRule server = new ApiServerRule();

	@Test
	public void voiceIsUploadedThenDownloadedUnchanged() throws Exception {
		Inbox inbox = new Inbox();
		String vDir = JSession.getInstance().getDir(3);
		byte[] bytes = "OggS voice bytes".getBytes("UTF-8");
		File rec = new File(vDir, "12.ogg");
		Files.write(rec.toPath(), bytes);

		// The name mixes quotes, an ampersand and a hash, which all have special meaning in query
		// strings or JSON.
		JSession.getInstance().setUserName_kf("Tom \"T\" & Co #1"); // 网页上登录的名字
		new OggUploader("", 0, JSession.getInstance().getCookie(), inbox, rec.getPath(), 4).execute();
		Message up = inbox.await(1);
		// 1107 is the code the uploader posts on success; 1106 below is the downloader's.
		assertEquals(1107, up.what);
		MsgItem item = (MsgItem) up.getData().getParcelableArrayList("msgVoc").get(0);
		assertEquals(3, item.getType());
		assertEquals(4, item.getS());
		assertTrue(item.getContent(), item.getContent().startsWith("http://shop.example/public/msgaudio/"));
		// 上传后本地文件改名为 发送时间.ogg
		File sent = new File(vDir + item.getDate() + ".ogg");
		assertTrue(sent.exists());

		sent.delete();
		new OggDownloader(item.getContent(), item.getDate(), vDir, true, inbox).execute();
		Message down = inbox.await(2);
		assertEquals(1106, down.what);
		assertEquals(sent.getPath(), down.getData().getString("filePath"));
		assertArrayEquals(bytes, Files.readAllBytes(sent.toPath()));

		// 只下载不播放：下好了，不报网络错
		sent.delete();
		OggDownloader only = new OggDownloader(item.getContent(), item.getDate(), vDir, false, inbox);
		only.execute();
		// No message arrives in this case, so the test polls the task status instead of waiting on
		// the inbox.
		Inbox.until(() -> only.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(2, inbox.got.size());
		assertArrayEquals(bytes, Files.readAllBytes(sent.toPath()));
	}
}
