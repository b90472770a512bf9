package com.tencent.android.tpush;

import android.content.Context;

/**
 * Stand-in for Tencent XG push's XGPushManager (the SDK is served by no registry). No push
 * service is rebuilt.
 */
public class XGPushManager {
	public static void registerPush(Context context, XGIOperateCallback callback) {
		// filled by the push stand-in
	}
}
