/*
 * Wraps one sound file that is loaded lazily on first play. The first play loads the Sound and
 * starts a thread that plays it after 200 ms. Later plays are throttled against the shared
 * CURRENT_TIME clock, which Sounds.update sets, so one holder replays at most once per 100 ms.
 */
package com.pridanix.client.sound;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Disposable;

public class SoundHolder implements Disposable {
	/**
	 * In milliseconds, compared against CURRENT_TIME differences.
	 */
	private static final float INTERVAL_TIME = 100;
	/**
	 * Shared by all holders. While it stays 0, every play after the first is skipped, because 0 -
	 * 0 is not above 100.
	 */
	public static long CURRENT_TIME;
	public long lastPlayedTime;
	public Sound sound;
	private boolean initialized=false;
	private final String soundFilename;

	public SoundHolder(final String filename) {
		this.soundFilename=filename;
	}

	public void play(final float volume) {
		if (!initialized) {
			initialized = true;
			sound = Sounds.loadSound(soundFilename);
			new Thread() {
				@Override
				public void run() {
					// First play happens after a short delay
					try {
						sleep(200);
					} catch (InterruptedException e) {
						// ignore
					}
					SoundHolder.this.sound.play(volume);
				}
			}.start();
		} else if (CURRENT_TIME - lastPlayedTime > INTERVAL_TIME) {
			lastPlayedTime = CURRENT_TIME;
			sound.play(volume);
		}
	}
	/**
	 * Same flow as play(float) but with the Sound's default volume.
	 */
	public void play() {
		if (!initialized) {
			initialized=true;
			sound = Sounds.loadSound(soundFilename);
			new Thread() {
				@Override
				public void run() {
					// First play happens after a short delay
					try {
						sleep(200);
					} catch (InterruptedException e) {
						// ignore
					}
					SoundHolder.this.sound.play();
				}
			}.start();
		} else if (CURRENT_TIME - lastPlayedTime > INTERVAL_TIME) {
			lastPlayedTime = CURRENT_TIME;
			sound.play();
		}
	}
	
	public void stop() {
		// Resetting to 0 lets the next play pass the throttle once the clock is over 100.
		lastPlayedTime = 0;
		if (sound != null) {
			sound.stop();
		}
	}

	@Override
	public void dispose() {
		if (sound != null) {
			sound.dispose();
		}
	}
}
