package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's nearby-point notifier (the vendor jar is served by no
 * registry). The app subclasses it but never sets a point or registers one, so nothing calls it.
 */
public abstract class BDNotifyListener {
	public void onNotify(BDLocation location, float distance) {
	}
}
