package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Stand-in for Tencent XG push's XGPushManager (the SDK is served by no registry). No push
 * service is rebuilt: registration gives the device a random token, kept across starts, and
 * reports it to the app's XGPushBaseReceiver (broadcast, see there) and to the callback.
 */
public class XGPushManager {
	public static void registerPush(Context context, XGIOperateCallback callback) {
		SharedPreferences prefs = context.getSharedPreferences("com.tencent.android.tpush", Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		if (token == null) {
			token = String.format("%040x", new BigInteger(160, new SecureRandom()));
			prefs.edit().putString("token", token).commit();
		}
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
		intent.setPackage(context.getPackageName());
		intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_REGISTER);
		intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
		intent.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token);
		context.sendBroadcast(intent);
		callback.onSuccess(token, 0);
	}
}
