package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for Xiaomi MiPush's MiPushClient (the SDK is served by no registry). No push service
 * is rebuilt.
 */
public class MiPushClient {
	public static void registerPush(Context context, String appId, String appKey) {
		// filled by the push stand-in
	}
}
