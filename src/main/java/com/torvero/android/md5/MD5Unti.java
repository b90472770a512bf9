package com.torvero.android.md5;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具，图片缓存以url的MD5作文件名
 */
public class MD5Unti {

	public static class MD5Util {

		/**
		 * 32位小写十六进制MD5
		 */
		public static String MD5(String s) {
			try {
				byte[] md = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
				StringBuilder sb = new StringBuilder(32);
				for (byte b : md) {
					sb.append(String.format("%02x", b));
				}
				return sb.toString();
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
