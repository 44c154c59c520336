/*
 * Lets each platform supply its own way of loading sounds; dispose frees whatever it loaded.
 */
package com.pridanix.client.sound;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Disposable;

/**
 * Platform hook that loads sounds; Sounds falls back on GdxSoundManager when none is set.
 */
public interface SoundManager extends Disposable {

	Sound newSound(String filename);

}
