/*
 * Loads the given sound resources into a SoundPool of up to 10 simultaneous streams and plays them
 * by their position in that array.
 */
package com.qualeren.lib;

import android.media.AudioManager;
import android.media.SoundPool;

import com.misaza.GameMidlet;

import java.util.HashMap;

public class audio {
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;
	GameMidlet gameMidlet;

	public audio(GameMidlet gameMIDlet,int [] t) {
		gameMidlet = gameMIDlet;
		initSounds(t);
	}

	public void initSounds(int t[]) {
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		for (int i = 0; i < t.length; i++) {
			// Maps each array index to the sound ID that load returns.
			soundPoolMap.put(i, soundPool.load(gameMidlet, t[i], i));
		}
	}

	public void playSound(int sound) {
		// Full volume on both sides, priority 1, no loop, normal rate.
		soundPool.play(soundPoolMap.get(sound), 1, 1, 1, 0, 1f);
	}
	
	public void pause(int id) {
		// SoundPool.pause takes a stream ID, not a sound index.
		soundPool.pause(id);
	}
	
	public void Close()
    {
         if ( soundPool != null )
         {
              soundPool.release();
         }
         soundPoolMap=null;
    }
}
