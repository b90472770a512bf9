/*
 * Wraps the output of EmotionParser.replace in a SpannableString, building a new parser on every
 * call. Null content gives an empty span instead of an exception.
 */
package com.torvero.android.emotion;

import android.content.Context;
import android.text.SpannableString;

/**
 * 把文字中的表情代码(default_emotion_texts)换成表情图片，其余文字不变
 */
public class HtmlEmote {

	public SpannableString ContentsEmote(String content, Context ctx) {
		if (content == null) {
			return new SpannableString("");
		}
		return new SpannableString(new EmotionParser(ctx).replace(content));
	}

	/**
	 * 评论与地址文字，同ContentsEmote
	 */
	public SpannableString ContentsEmoteComment(String content, Context ctx) {
		return ContentsEmote(content, ctx);
	}
}
