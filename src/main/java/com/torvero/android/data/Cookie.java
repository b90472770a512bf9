/*
 * Merges a response's Set-Cookie headers into the session cookie string. The existing pairs fill
 * an insertion-ordered map first, and response pairs overwrite by name without moving. The map is
 * then written back as "k=v; k2=v2". Example: "a=1; b=2" plus "a=3; path=/" gives "a=3; b=2".
 */
package com.torvero.android.data;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * 把服务器返回的Set-Cookie并入会话的cookie("k=v; k2=v2")
 */
public class Cookie {

	private HttpResponse response;

	public Cookie(HttpResponse response) {
		this.response = response;
	}

	public void getCookies() {
		// Locks on the class, so two responses cannot interleave reading and writing the session
		// cookie.
		synchronized (Cookie.class) {
			JSession session = JSession.getInstance();
			Map<String, String> cookies = new LinkedHashMap<String, String>();
			put(cookies, session.getCookie().split(";"));
			for (Header h : response.getHeaders("Set-Cookie")) {
				// 只取名=值，忽略path、expires等属性
				put(cookies, new String[] { h.getValue().split(";")[0] });
			}
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : cookies.entrySet()) {
				if (sb.length() > 0) sb.append("; ");
				sb.append(e.getKey()).append('=').append(e.getValue());
			}
			session.setCookie(sb.toString());
		}
	}

	private static void put(Map<String, String> cookies, String[] pairs) {
		for (String pair : pairs) {
			int i = pair.indexOf('=');
			// i > 0 skips parts with no '=' or with an empty name.
			if (i > 0) {
				cookies.put(pair.substring(0, i).trim(), pair.substring(i + 1).trim());
			}
		}
	}
}
