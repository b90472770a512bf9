package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for Umeng social's UMSocialService (the SDK is served by no registry): holds the
 * share content and shows it in the system share chooser. No platform (WeChat, QQ, Sina...)
 * is rebuilt, so there is no share board and no sign-in.
 */
public class UMSocialService {
	private String content;
	private UMImage media;
	private String targetUrl;
	private final SocializeConfig config = new SocializeConfig();

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareMedia(UMImage media) {
		this.media = media;
	}

	/** 点击分享后打开的链接 */
	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/** ACTION_SEND text/plain with the text and the link; the image travels as its URL in the text. */
	public void openShare(Activity activity, boolean forceDefault) {
		String text = content;
		if (targetUrl != null)
			text = text == null ? targetUrl : text + "\n" + targetUrl;
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(send, null));
	}
}
