package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for Umeng social's UMImage (the SDK is served by no registry): the address of the
 * image to share.
 */
public class UMImage {
	private String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}
}
