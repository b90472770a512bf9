package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Xiaomi MiPush's PushMessageReceiver (the SDK is served by no registry): turns the
 * push broadcasts to the app's package into the callbacks.
 * - A command result (ACTION_RECEIVE_MESSAGE or ACTION_ERROR with EXTRA_COMMAND, EXTRA_RESULT_CODE
 *   (long, 0 = success), EXTRA_COMMAND_ARGUMENTS, EXTRA_REASON) goes to onCommandResult, and for
 *   "register" also to onReceiveRegisterResult.
 * - A message (EXTRA_MESSAGE_ID, EXTRA_TITLE, EXTRA_DESCRIPTION, EXTRA_CONTENT): with
 *   ACTION_MESSAGE_ARRIVED to onNotificationMessageArrived; with ACTION_RECEIVE_MESSAGE to
 *   onReceivePassThroughMessage, or to onNotificationMessageClicked when EXTRA_PASS_THROUGH is 0.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
	public static final String ACTION_ERROR = "com.xiaomi.mipush.ERROR";

	public static final String EXTRA_COMMAND = "command";
	public static final String EXTRA_RESULT_CODE = "resultCode";
	public static final String EXTRA_COMMAND_ARGUMENTS = "commandArguments";
	public static final String EXTRA_REASON = "reason";
	public static final String EXTRA_MESSAGE_ID = "messageId";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DESCRIPTION = "description";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_PASS_THROUGH = "passThrough";

	@Override
	public void onReceive(Context context, Intent intent) {
		String command = intent.getStringExtra(EXTRA_COMMAND);
		if (command != null) {
			MiPushCommandMessage result = new MiPushCommandMessage(command,
					intent.getLongExtra(EXTRA_RESULT_CODE, 0), intent.getStringExtra(EXTRA_REASON),
					intent.getStringArrayListExtra(EXTRA_COMMAND_ARGUMENTS));
			onCommandResult(context, result);
			if (MiPushClient.COMMAND_REGISTER.equals(command))
				onReceiveRegisterResult(context, result);
			return;
		}
		int passThrough = intent.getIntExtra(EXTRA_PASS_THROUGH, 1);
		MiPushMessage message = new MiPushMessage(intent.getStringExtra(EXTRA_MESSAGE_ID),
				intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_DESCRIPTION),
				intent.getStringExtra(EXTRA_CONTENT), passThrough);
		if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction()))
			onNotificationMessageArrived(context, message);
		else if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
			if (passThrough == 0)
				onNotificationMessageClicked(context, message);
			else
				onReceivePassThroughMessage(context, message);
		}
	}

	public abstract void onReceivePassThroughMessage(Context context, MiPushMessage message);

	public abstract void onNotificationMessageClicked(Context context, MiPushMessage message);

	public abstract void onNotificationMessageArrived(Context context, MiPushMessage message);

	public abstract void onCommandResult(Context context, MiPushCommandMessage message);

	public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage message);
}
