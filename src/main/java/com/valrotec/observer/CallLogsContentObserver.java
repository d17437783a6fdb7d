/*
 * Forwards content changes to a Handler as an empty message with what 0; onChange is delivered on
 * that same handler, and context goes unused.
 */
package com.valrotec.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * 观察通讯录或通话记录的变化：有变化时向 handler 发送 what=0 的消息
 */
public class CallLogsContentObserver extends ContentObserver {

	private Handler mHandler;

	public CallLogsContentObserver(Context context, Handler handler) {
		super(handler);
		mHandler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// Rapid changes send one message each; nothing merges them here.
		mHandler.sendEmptyMessage(0);
	}
}
