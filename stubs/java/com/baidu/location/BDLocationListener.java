package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener (the vendor jar is served by no registry).
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
