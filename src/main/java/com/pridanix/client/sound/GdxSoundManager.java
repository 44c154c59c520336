/*
 * Creates libGDX Sounds from files resolved by C.internal; dispose releases nothing itself.
 */
package com.pridanix.client.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.pridanix.client.C;

public class GdxSoundManager implements SoundManager {

	@Override
	public Sound newSound(String filename) {
		return Gdx.audio.newSound(C.internal(filename));
	}

	@Override
	public void dispose() {
		// nothing
	}
	
	
}
