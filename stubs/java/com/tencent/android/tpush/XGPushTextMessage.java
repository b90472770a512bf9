package com.tencent.android.tpush;

/**
 * Stand-in for Tencent XG push's text (pass-through) message (the SDK is served by no registry).
 */
public class XGPushTextMessage {
	private final String title;
	private final String content;
	private final String customContent;

	XGPushTextMessage(String title, String content, String customContent) {
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}
}
