/*
 * Plays a Speex voice file wrapped in Ogg pages. startPlay runs play on a new thread, which reads
 * each page header and lacing table and joins segments into packets. The first packet sets up the
 * decoder and an AudioTrack, and the second is skipped. Each packet after those is decoded to PCM
 * and written to the track. The stopped flag is the only state the two threads share: stopPlay
 * sets it, the loops check it between pages and segments, and the finally block then closes the
 * file and releases the track.
 */
package com.torvero.android.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import com.torvero.android.data.RunnableCode;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;

import org.xiph.speex.SpeexDecoder;

/**
 * 播放Ogg封装的Speex语音文件：后台线程逐包解码后写入AudioTrack，自然播完时向handler发1105
 */
public class SpeexPlay {

	private static final String TAG = "SpeexPlay";
	private String filePath;
	private Handler mHandler;
	/**
	 * volatile so that the playing thread sees the write made by stopPlay on another thread.
	 */
	private volatile boolean stopped = false;

	public SpeexPlay(String filePath, Handler handler) {
		this.filePath = filePath;
		this.mHandler = handler;
	}

	public void startPlay() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// An IOException is only logged, so a failed playback still reaches the
					// notification below, just like a natural end.
					play();
				} catch (IOException e) {
					Log.e(TAG, "语音播放失败：" + filePath, e);
				}
				// 被stopPlay停止时不再通知，否则都发1105
				if (!stopped && mHandler != null) {
					mHandler.sendEmptyMessage(RunnableCode.STOP_MSG_VOICE);
				}
			}
		}).start();
	}

	/**
	 * 可重复调用
	 */
	public void stopPlay() {
		stopped = true;
	}

	private void play() throws IOException {
		DataInputStream in = new DataInputStream(new FileInputStream(filePath));
		SpeexDecoder decoder = new SpeexDecoder();
		AudioTrack track = null;
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		// Holds the decoded output of one packet; its length is also the lower bound for the
		// AudioTrack buffer.
		byte[] pcm = new byte[2 * 2 * 640 * 10];
		// frames starts at 1, so the extra-frame loop does nothing until the header packet sets
		// the real count.
		int packetNo = 0, frames = 1;
		try {
			while (!stopped) {
				// Ogg页头27字节，第27字节为段数
				byte[] header = new byte[27];
				try {
					in.readFully(header);
				} catch (EOFException e) {
					break;
				}
				if (header[0] != 'O' || header[1] != 'g' || header[2] != 'g' || header[3] != 'S') {
					throw new IOException("not an Ogg page");
				}
				// & 0xff turns the signed byte into a count from 0 to 255.
				byte[] lacing = new byte[header[26] & 0xff];
				in.readFully(lacing);
				for (int i = 0; i < lacing.length && !stopped; i++) {
					byte[] seg = new byte[lacing[i] & 0xff];
					in.readFully(seg);
					packet.write(seg);
					// In Ogg lacing, a 255-byte segment means the packet goes on. Example: a
					// 300-byte packet arrives as 255 + 45, and only the 45-byte segment completes
					// it.
					if (seg.length == 255) {
						continue; // 包未结束
					}
					byte[] data = packet.toByteArray();
					packet.reset();
					if (packetNo == 0) {
						// Speex头：36采样率 40模式 48声道数 64每包帧数(小端)
						int rate = readInt(data, 36), channels = readInt(data, 48);
						// At least one frame per packet, even if the header says 0.
						frames = Math.max(1, readInt(data, 64));
						decoder.init(readInt(data, 40), rate, channels, false);
						int cfg = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
						// Takes the larger of the platform minimum and pcm.length, so one packet's
						// output always fits.
						int size = Math.max(AudioTrack.getMinBufferSize(rate, cfg, AudioFormat.ENCODING_PCM_16BIT), pcm.length);
						track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, cfg,
								AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
						track.play();
					} else if (packetNo > 1) {
						// 第二个包是注释，之后是语音
						decoder.processData(data, 0, data.length);
						// processData(data, ...) decodes the first frame; each further call
						// decodes one more frame from the same packet bits.
						for (int f = 1; f < frames; f++) {
							decoder.processData(false);
						}
						int n = decoder.getProcessedData(pcm, 0);
						track.write(pcm, 0, n);
					}
					packetNo++;
				}
			}
		} finally {
			in.close();
			if (track != null) {
				track.stop();
				track.release();
			}
		}
	}

	/**
	 * Reads four bytes as a little-endian int. Example: 80 3E 00 00 (hex) gives 0x3E80 = 16000.
	 */
	private static int readInt(byte[] b, int off) {
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
	}
}
