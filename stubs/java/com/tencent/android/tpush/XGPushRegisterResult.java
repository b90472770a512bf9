package com.tencent.android.tpush;

/**
 * Stand-in for Tencent XG push's registration result (the SDK is served by no registry).
 */
public class XGPushRegisterResult {
	private final String token;

	XGPushRegisterResult(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
