/*
 * Plays the looping ring sound for as long as the service runs; a repeat start while playing
 * changes nothing, and stopping the service is the only way to silence it.
 */
package com.valrotec.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.valsavo.R;

/**
 * 等待回拨时的回铃音：启动后循环播放 raw/ring，停止服务时停止并释放。
 */
public class MediaPlayService extends Service {

	private MediaPlayer mPlayer;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mPlayer == null) {
			// create returns null when the resource cannot be prepared; the service then stays
			// running but silent.
			mPlayer = MediaPlayer.create(this, R.raw.ring);
			if (mPlayer != null) {
				mPlayer.setLooping(true);
				mPlayer.start();
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
