package com.umeng.socialize.yixin.controller.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Umeng social's Yixin callback screen (the SDK is served by no registry). No
 * Yixin share is rebuilt, so there is no result to hand on: it finishes at once.
 */
public class YXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
