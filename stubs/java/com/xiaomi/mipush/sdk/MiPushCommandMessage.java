package com.xiaomi.mipush.sdk;

import java.util.List;

/**
 * Stand-in for Xiaomi MiPush's command result (the SDK is served by no registry). resultCode 0
 * means success; for "register" the first argument is the regId.
 */
public class MiPushCommandMessage {
	private final String command;
	private final long resultCode;
	private final String reason;
	private final List<String> commandArguments;

	MiPushCommandMessage(String command, long resultCode, String reason, List<String> commandArguments) {
		this.command = command;
		this.resultCode = resultCode;
		this.reason = reason;
		this.commandArguments = commandArguments;
	}

	public String getCommand() {
		return command;
	}

	public long getResultCode() {
		return resultCode;
	}

	public String getReason() {
		return reason;
	}

	public List<String> getCommandArguments() {
		return commandArguments;
	}

	@Override
	public String toString() {
		return "command={" + command + "},resultCode={" + resultCode + "},reason={" + reason
				+ "},commandArguments={" + commandArguments + "}";
	}
}
