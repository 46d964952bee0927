/*
 * Keeps one raw sound in a single-stream SoundPool. Play starts it once, then resumes that same
 * stream at the new volume; Pause pauses it.
 */
package com.qualeren.lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Background music: one sound of res/raw played (looping or once) and paused over SoundPool.
 */
public class Music {
	SoundPool soundPool;
	int sound, stream;
	public boolean isPlaying;

	public Music(Context context, int resId) {
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		sound = soundPool.load(context, resId, 1);
	}

	public void Play(boolean loop, float volume) {
		if (stream != 0) {
			soundPool.setVolume(stream, volume, volume);
			soundPool.resume(stream);
		} else {
			// A loop value of -1 repeats forever and 0 plays once. A zero stream id, which
			// SoundPool returns when play fails, makes the next Play try again.
			stream = soundPool.play(sound, volume, volume, 1, loop ? -1 : 0, 1f);
		}
		isPlaying = true;
	}

	public void Pause() {
		soundPool.pause(stream);
		isPlaying = false;
	}
}
