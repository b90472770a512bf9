package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * Stand-in for Xiaomi MiPush's MiPushClient (the SDK is served by no registry). No push service
 * is rebuilt and the app id/key are not checked: registration gives the device a random regId,
 * kept across starts, and reports the "register" command with it to the app's
 * PushMessageReceiver (broadcast, see there).
 */
public class MiPushClient {
	public static final String COMMAND_REGISTER = "register";

	public static void registerPush(Context context, String appId, String appKey) {
		SharedPreferences prefs = context.getSharedPreferences("com.xiaomi.mipush.sdk", Context.MODE_PRIVATE);
		String regId = prefs.getString("regId", null);
		if (regId == null) {
			regId = new BigInteger(256, new SecureRandom()).toString(36);
			prefs.edit().putString("regId", regId).commit();
		}
		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add(regId);
		Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, COMMAND_REGISTER);
		intent.putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, 0L);
		intent.putStringArrayListExtra(PushMessageReceiver.EXTRA_COMMAND_ARGUMENTS, arguments);
		context.sendBroadcast(intent);
	}
}
