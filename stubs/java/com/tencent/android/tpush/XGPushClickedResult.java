package com.tencent.android.tpush;

/**
 * Stand-in for Tencent XG push's result when a notification was tapped (the SDK is served by no
 * registry): the message it was for.
 */
public class XGPushClickedResult {
	private final long msgId;
	private final String title;
	private final String content;
	private final String customContent;

	XGPushClickedResult(long msgId, String title, String content, String customContent) {
		this.msgId = msgId;
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}
}
