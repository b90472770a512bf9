package com.torvero.android;

import android.view.View;
import android.view.ViewGroup;

/** 测试用：在一棵视图树里找第一个某类的视图。 */
public class Views {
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
}
