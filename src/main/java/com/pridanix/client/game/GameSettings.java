/*
 * Holds user settings as public fields with built-in defaults and stores them in libGDX
 * Preferences under one fixed name. Call load before save, because only load obtains the
 * Preferences object that save writes to.
 */
package com.pridanix.client.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class GameSettings {
	private Preferences preferences;
	
	public boolean soundEnabled = true;
	public boolean musicEnabled = true;
	public boolean vibrate = true;
	public boolean firstTimePlaying = true;
	public float zoom = 1.1f;
	public String host = "localhost";
	
	public void save() {
		preferences.putBoolean("sound", soundEnabled);
		preferences.putBoolean("music", musicEnabled);
		preferences.putBoolean("vibrate", vibrate);
		preferences.putBoolean("firstTimePlaying", firstTimePlaying);
		preferences.putFloat("zoom", zoom);
		preferences.putString("host", host);
		
		// Without flush the put values stay in memory and are not written to storage.
		preferences.flush();
	}
	
	public void load() {
		preferences = Gdx.app.getPreferences("pridanix.settings");
		// Each key falls back to the field's current value, so a key that was never saved keeps
		// its default.
		soundEnabled = preferences.getBoolean("sound", soundEnabled);
		musicEnabled = preferences.getBoolean("music", musicEnabled);
		vibrate = preferences.getBoolean("vibrate", vibrate);
		firstTimePlaying = preferences.getBoolean("firstTimePlaying", firstTimePlaying);
		zoom = preferences.getFloat("zoom", zoom);
		host = preferences.getString("host", host);
	}
}
