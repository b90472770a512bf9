/*
 * Declares native init, encode and uninit methods, backed by the aac-encoder library that loads
 * with the class.
 */
package com.torvero.android.audio;

public class AACEncoder {

	public native void init(int sampleRate, int channel, int byteRate,
			int bitPerSample, String path);

	public native void uninit();

	public native void encode(byte[] audio);

	static {
		System.loadLibrary("aac-encoder");
	}

}
