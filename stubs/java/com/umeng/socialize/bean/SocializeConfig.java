package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for Umeng social's share configuration (the SDK is served by no registry). No
 * platform sign-in (SSO) is rebuilt, so there is no handler for any request code.
 */
public class SocializeConfig {
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
