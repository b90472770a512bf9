/*
 * Sorts newest first by comparing q2 to q1; Long.compare avoids the overflow that subtracting long
 * times could cause.
 */
package com.torvero.android.data;

import java.util.Comparator;

/**
 * 按最后回复时间排序，最新的在前
 */
public class SortByReplyTime implements Comparator<QItem> {

	@Override
	public int compare(QItem q1, QItem q2) {
		return Long.compare(q2.getLastTime(), q1.getLastTime());
	}
}
