package com.xiaomi.mipush.sdk;

/**
 * Stand-in for Xiaomi MiPush's message (the SDK is served by no registry). passThrough is 1 for
 * a pass-through message, 0 for a notification.
 */
public class MiPushMessage {
	private final String messageId;
	private final String title;
	private final String description;
	private final String content;
	private final int passThrough;

	MiPushMessage(String messageId, String title, String description, String content, int passThrough) {
		this.messageId = messageId;
		this.title = title;
		this.description = description;
		this.content = content;
		this.passThrough = passThrough;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String toString() {
		return "messageId={" + messageId + "},passThrough={" + passThrough + "},title={" + title
				+ "},description={" + description + "},content={" + content + "}";
	}
}
