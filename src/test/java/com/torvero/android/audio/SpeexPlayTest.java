/*
 * Builds a short Ogg Speex file with the jspeex encoder, then checks that SpeexPlay writes every
 * decoded sample to AudioTrack before posting 1105. A listener on ShadowAudioTrack adds up the
 * bytes written. The listener is registered through a static method, so it is removed after each
 * test to keep it out of later tests.
 */
package com.torvero.android.audio;

import static org.junit.Assert.assertEquals;

import com.torvero.android.Inbox;
import com.torvero.android.data.JSession;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowAudioTrack.OnAudioDataWrittenListener;
import org.xiph.speex.OggSpeexWriter;
import org.xiph.speex.SpeexEncoder;

@RunWith(RobolectricTestRunner.class)
public class SpeexPlayTest {

	private final AtomicInteger written = new AtomicInteger();
	private final OnAudioDataWrittenListener listener = (track, data, format) -> written.addAndGet(data.length);

	@After
	public void unlisten() {
		ShadowAudioTrack.removeAudioDataListener(listener);
	}

	/** 25 帧（0.5 秒，8 kHz 窄带）的 Ogg Speex 录音 */
	public static String record() throws Exception {
		File f = new File(JSession.getInstance().getDir(3), "current.ogg");
		SpeexEncoder enc = new SpeexEncoder();
		// Mode 0 (narrowband), quality 8, 8000 Hz, one channel. Each frame takes 160 samples,
		// which is 320 bytes of PCM.
		enc.init(0, 8, 8000, 1);
		OggSpeexWriter w = new OggSpeexWriter(0, 8000, 1, 1, false);
		w.open(f);
		w.writeHeader("test");
		byte[] pcm = new byte[320], out = new byte[200];
		for (int frame = 0; frame < 25; frame++) {
			for (int i = 0; i < 160; i++) {
				// A 440 Hz sine at amplitude 8000, with the phase carried across frames. Each
				// sample is stored little-endian, low byte first.
				short s = (short) (8000 * Math.sin((frame * 160 + i) * 2 * Math.PI * 440 / 8000));
				pcm[2 * i] = (byte) s;
				pcm[2 * i + 1] = (byte) (s >> 8);
			}
			enc.processData(pcm, 0, pcm.length);
			int n = enc.getProcessedData(out, 0);
			w.writePacket(out, 0, n);
		}
		w.close();
		return f.getPath();
	}

	@Test
	public void playsEveryFrameThenPosts1105() throws Exception {
		ShadowAudioTrack.addAudioDataListener(listener);
		Inbox inbox = new Inbox();
		SpeexPlay play = new SpeexPlay(record(), inbox);
		play.startPlay();
		assertEquals(1105, inbox.await(1).what);
		// 25 frames × 160 samples × 2 bytes gives 8000 bytes, the same amount of PCM that went in.
		assertEquals(25 * 160 * 2, written.get());
		play.stopPlay();
		// The second stopPlay checks that stopping an already stopped player does not throw.
		play.stopPlay();
	}
}
