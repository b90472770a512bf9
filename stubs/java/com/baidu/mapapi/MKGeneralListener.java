package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK's engine listener (the vendor jar is served by no registry).
 */
public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
