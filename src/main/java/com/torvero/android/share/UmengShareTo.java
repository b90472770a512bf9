package com.torvero.android.share;

import android.content.Context;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

/**
 * 打开分享面板前设置分享的内容、图片和点开的链接。
 * 分享内容里已带标题，平台只有系统分享，所以title和ctx不再单独使用。
 */
public class UmengShareTo {

	public static void shareTo(String title, String content, String targetUrl, UMImage image,
			UMSocialService controller, Context ctx) {
		controller.setShareContent(content);
		controller.setShareMedia(image);
		controller.setTargetUrl(targetUrl);
	}
}
