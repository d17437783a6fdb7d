/*
 * Loads ten key-tone resources into one SoundPool at construction and plays one of them by index.
 */
package com.valrotec.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.valsavo.R;

/**
 * 拨号键音：sound 0-9 对应按键 0-9
 */
public class PlaySoundPool {

	private static final int[] KEYS = { R.raw.k_0, R.raw.k_1, R.raw.k_2, R.raw.k_3, R.raw.k_4,
			R.raw.k_5, R.raw.k_6, R.raw.k_7, R.raw.k_8, R.raw.k_9 };

	private SoundPool soundPool;
	/**
	 * soundIds[i] holds the pool's id for KEYS[i]. Loading is asynchronous, so a play right after
	 * construction can be silent.
	 */
	private int[] soundIds = new int[KEYS.length];

	public PlaySoundPool(Context context) {
		soundPool = new SoundPool(KEYS.length, AudioManager.STREAM_SYSTEM, 0);
		for (int i = 0; i < KEYS.length; i++) {
			soundIds[i] = soundPool.load(context, KEYS[i], 1);
		}
	}

	public void play(int sound, int loop) {
		// Plays at full volume on both channels and at normal rate. A loop of 0 plays once and -1
		// loops forever. sound must be 0 to 9.
		soundPool.play(soundIds[sound], 1, 1, 0, loop, 1);
	}
}
