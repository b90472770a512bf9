package com.baidu.mapapi;

import android.app.Application;

/**
 * Stand-in for the Baidu map SDK's engine manager (the vendor jar is served by no registry).
 * The stand-in map draws by itself, so there is no engine to start, no key to check and nothing
 * to report to the listener.
 */
public class BMapManager {
	public BMapManager(Application application) {
	}

	public void init(String key, MKGeneralListener listener) {
	}

	public void start() {
	}

	public void stop() {
	}

	public void destroy() {
	}
}
