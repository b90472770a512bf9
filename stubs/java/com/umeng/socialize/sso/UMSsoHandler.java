package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Stand-in for Umeng social's platform sign-in handler (the SDK is served by no registry). The
 * stand-in config hands out none.
 */
public abstract class UMSsoHandler {
	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
