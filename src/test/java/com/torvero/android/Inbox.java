package com.torvero.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * 测试用：主线程上的Handler，收下发给它的消息；await 在有限时间内一边跑主线程消息一边等后台线程。
 */
public class Inbox extends Handler {

	public final List<Message> got = new ArrayList<Message>();

	public Inbox() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		got.add(Message.obtain(msg));
	}

	/** 等到收到第 n 条消息（最多 15 秒），返回它 */
	public Message await(int n) {
		until(() -> got.size() >= n);
		return got.get(n - 1);
	}

	/** 一边跑主线程消息一边等后台线程，直到 done 成真（最多 15 秒） */
	public static void until(BooleanSupplier done) {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!done.getAsBoolean()) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** 在新线程里跑一个任务，等它的第一条消息 */
	public Message run(Runnable r) {
		int n = got.size() + 1;
		new Thread(r).start();
		return await(n);
	}
}
