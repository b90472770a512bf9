/*
 * Test helpers for finding a view by class in a view tree, and for calling a page's JavaScript
 * bridge object the way page script would.
 */
package com.torvero.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Method;

/** 测试用：在一棵视图树里找第一个某类的视图。 */
public class Views {
	/**
	 * Depth-first pre-order search. The root is checked first, then each child subtree in index
	 * order; the result is null when nothing matches.
	 */
	public static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** 网页的 JS 调 window.ssg.name(args)：调页面登记的接口对象，再跑完主线程消息 */
	public static void ssg(WebView w, String name, Object... args) throws Exception {
		Object ssg = shadowOf(w).getJavascriptInterface("ssg");
		// Every declared method whose name matches is invoked with the same arguments. A name with
		// no match calls nothing.
		for (Method m : ssg.getClass().getDeclaredMethods())
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				m.invoke(ssg, args);
			}
		// Idling runs whatever the bridge method posted to the main thread before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
