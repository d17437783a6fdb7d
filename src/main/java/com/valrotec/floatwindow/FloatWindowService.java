/*
 * Shows a draggable overlay bubble with the device's used-memory percentage and swaps it for a
 * larger panel on tap. onStartCommand checks the overlay permission, then shows the small window
 * once; mRefresh reposts itself every REFRESH_INTERVAL while mSmallWindow is non-null.
 * DragListener moves the bubble by editing the shared mSmallParams, whose position survives a
 * switch to the big window and back. At most one of the two windows is attached at any time, and
 * onDestroy removes whichever is showing.
 */
package com.valrotec.floatwindow;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.valsavo.R;

/**
 * 桌面悬浮窗：服务启动后在屏幕右侧显示小窗（float_window_small，显示内存占用百分比，
 * 每 REFRESH_INTERVAL 毫秒刷新，可拖动）。点小窗换成大窗（float_window_big，内含 VivoFloatWindow），
 * 大窗“返回”回到小窗，“关闭”停止服务。服务停止时移除悬浮窗。
 * 没有悬浮窗权限时打开系统授权页并停止。
 */
public class FloatWindowService extends Service {

	/** 小窗刷新内存占用的间隔（毫秒） */
	private static final int REFRESH_INTERVAL = 2000;

	/**
	 * Set only after the permission check passes; onDestroy tests it so a service stopped before
	 * that point touches no windows.
	 */
	private WindowManager mWindowManager;
	private View mSmallWindow;
	private View mBigWindow;
	private WindowManager.LayoutParams mSmallParams;
	/**
	 * Built while the service is created on the main thread, so mRefresh and its view updates run
	 * there too.
	 */
	private final Handler mHandler = new Handler();

	private final Runnable mRefresh = new Runnable() {
		@Override
		public void run() {
			// This check lets a refresh already queued stop itself once the small window is gone,
			// alongside removeCallbacks.
			if (mSmallWindow != null) {
				((TextView) mSmallWindow.findViewById(R.id.percent)).setText(usedMemoryPercent() + "%");
				mHandler.postDelayed(this, REFRESH_INTERVAL);
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without overlay permission the settings screen for this package opens in a new task,
		// which a service needs in order to start an activity, and the service stops; it must be
		// started again after permission is granted.
		if (!Settings.canDrawOverlays(this)) {
			Intent grant = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
			grant.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(grant);
			stopSelf();
			return START_NOT_STICKY;
		}
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Repeated start commands keep the window already shown instead of adding a second one.
		if (mSmallWindow == null && mBigWindow == null) {
			showSmallWindow();
		}
		// START_STICKY lets the system recreate the service after it is killed; the new instance
		// shows a fresh small window.
		return START_STICKY;
	}

	private WindowManager.LayoutParams windowParams() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// Top-left gravity makes x and y plain offsets from the screen's top-left corner, which
		// the drag arithmetic relies on.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		return params;
	}

	private void showSmallWindow() {
		mSmallWindow = LayoutInflater.from(this).inflate(R.layout.float_window_small, null);
		// Params are created once and kept, so coming back from the big window restores the last
		// dragged position.
		if (mSmallParams == null) {
			mSmallParams = windowParams();
			// Starts at the right edge with the top at mid-height; a 1080x1920 screen gives x
			// 1080, y 960.
			mSmallParams.x = getResources().getDisplayMetrics().widthPixels;
			mSmallParams.y = getResources().getDisplayMetrics().heightPixels / 2;
		}
		mSmallWindow.findViewById(R.id.small_window_layout).setOnTouchListener(new DragListener());
		mWindowManager.addView(mSmallWindow, mSmallParams);
		// Posting at once shows the first percentage immediately rather than after the first
		// interval.
		mHandler.post(mRefresh);
	}

	private void showBigWindow() {
		// Removing the small window first also cancels the refresh loop, so no refresh touches a
		// detached view.
		removeSmallWindow();
		mBigWindow = LayoutInflater.from(this).inflate(R.layout.float_window_big, null);
		VivoFloatWindow panel = new VivoFloatWindow(this);
		WindowManager.LayoutParams params = windowParams();
		// The panel gets its own centred params; setParams receives the same object that addView
		// uses below.
		params.gravity = Gravity.CENTER;
		panel.setParams(params);
		((ViewGroup) mBigWindow.findViewById(R.id.big_window_layout)).addView(panel, 0);
		mBigWindow.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeBigWindow();
				showSmallWindow();
			}
		});
		mBigWindow.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// stopSelf leads to onDestroy, which removes the big window.
				stopSelf();
			}
		});
		mWindowManager.addView(mBigWindow, params);
	}

	private void removeSmallWindow() {
		// Pending refreshes are cancelled even when the window is already gone.
		mHandler.removeCallbacks(mRefresh);
		if (mSmallWindow != null) {
			mWindowManager.removeView(mSmallWindow);
			mSmallWindow = null;
		}
	}

	private void removeBigWindow() {
		if (mBigWindow != null) {
			mWindowManager.removeView(mBigWindow);
			mBigWindow = null;
		}
	}

	private int usedMemoryPercent() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		// Avoids dividing by zero when no total is reported.
		if (info.totalMem <= 0) {
			return 0;
		}
		// long arithmetic with the multiply first keeps precision: totalMem 4,000,000,000 and
		// availMem 1,000,000,000 give 3,000,000,000 × 100 / 4,000,000,000 = 75.
		return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
	}

	@Override
	public void onDestroy() {
		if (mWindowManager != null) {
			removeSmallWindow();
			removeBigWindow();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** 小窗跟手拖动；没拖动（移动不超过触摸阈值）就当点击，换成大窗 */
	private class DragListener implements View.OnTouchListener {
		/**
		 * Screen (raw) coordinates are used because the window itself moves during the drag, which
		 * would shift view-local coordinates.
		 */
		private float mDownRawX, mDownRawY;
		private int mStartX, mStartY;
		private boolean mDragged;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownRawX = event.getRawX();
				mDownRawY = event.getRawY();
				mStartX = mSmallParams.x;
				mStartY = mSmallParams.y;
				mDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getRawX() - mDownRawX;
				float dy = event.getRawY() - mDownRawY;
				int slop = ViewConfiguration.get(FloatWindowService.this).getScaledTouchSlop();
				// Once the slop is passed mDragged stays set, so later small moves still follow
				// the finger; with slop 24, dx 10 moves nothing, and dx 30 then places the window
				// 30 px from its start, with no jump.
				if (mDragged || Math.abs(dx) > slop || Math.abs(dy) > slop) {
					mDragged = true;
					mSmallParams.x = mStartX + (int) dx;
					mSmallParams.y = mStartY + (int) dy;
					mWindowManager.updateViewLayout(mSmallWindow, mSmallParams);
				}
				break;
			case MotionEvent.ACTION_UP:
				// A gesture that never passed the slop counts as a tap.
				if (!mDragged) {
					showBigWindow();
				}
				break;
			}
			// Consuming every event keeps MOVE and UP coming to this listener.
			return true;
		}
	}
}
