/*
 * Inherits all callback handling from the social SDK's YXCallbackActivity unchanged.
 */
package com.torvero.android.yxapi;

import com.umeng.socialize.yixin.controller.activity.YXCallbackActivity;

public class YXEntryActivity extends YXCallbackActivity {
}
