/*
 * Acts as a static registry and player for sound effects and looping music, both declared in the
 * game XML and looked up by id. loadFromGameXML fills both maps once, guarded by loaded. playMusic
 * cross-fades: the new track starts at volume 0 and update() raises it while lowering the previous
 * track, which it then stops. update must run each frame, since it also sets SoundHolder's clock.
 * A dispose requested before loading finishes is deferred through disposing and carried out once
 * loading returns.
 */
package com.pridanix.client.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.XmlReader;
import com.pridanix.client.C;

import fabrica.ge.Ge;

import java.util.HashMap;
import java.util.Map;

public class Sounds {
	/**
	 * All music volumes are the fade level (0 to 1) times 0.2.
	 */
	private static final float MUSIC_VOLUME=0.2f;
	/**
	 * Fade level change per unit of dt: a full fade-in takes dt totalling 4, a full fade-out 5.
	 */
	private static final float FADE_SPEED = 0.25f;
	private static final float FADE_OUT_SPEED = 0.2f;

	private static final String CLICK = "Click";
	private static final String LONG_PRESS = "LongPress";
	private static final String ACHIEVEMENT = "Objective";
	public static final String DENIED="Denied1";
	public static final String MENU_MUSIC="Menu";
	public static final String INTRO_MUSIC="Intro";

	public static SoundManager soundManager;

	private static Map<String, SoundHolder> sounds;
	private static Map<String, Music> musics;

	/**
	 * disposing records a dispose request made while loaded was false.
	 */
	private static boolean loaded, disposing;

	// Music fading
	private static Music currentMusic, fadingMusic;
	private static float currentMusicVolume;
	// -1: fading out, 0: fading none, 1: fading in
	private static int musicFadeDirection = 0;

	/**
	 * Existing maps are kept, so repeated calls do not drop loaded sounds.
	 */
	public static void create() {
		if (sounds == null) {
			sounds = new HashMap<>();
		}
		if (musics == null) {
			musics = new HashMap<>();
		}
		loaded = false;
		disposing = false;
	}

	public static void loadFromGameXML() {
		loaded = false;
		
		try {
			Sounds.loadFromGameXml(C.gameXML);
			
			// Carries out a dispose that was requested while loading.
			if(disposing){
				Sounds.dispose();
			}
		} catch (Throwable e) {
			Ge.log.e("Unable to load sounds", e);
			// On failure loaded stays false, so a later call retries.
			C.events.onDeviceError("Unable to load assets, please try reinstalling", e);
			return;
		}
	}

	public static void loadFromGameXml(XmlReader.Element el) {
		if (!loaded) {
			Ge.log.v("Loading sounds...");
			XmlReader.Element parent = el.getChildByName("sounds");
			// A missing "sounds" or "musics" section throws here, which loadFromGameXML catches.
			for (int i = 0; i < parent.getChildCount(); i++) {
				XmlReader.Element child = parent.getChild(i);
				String id = child.getAttribute("id");
				String file = child.getAttribute("src");
				addSound(id, file);
			}

			Ge.log.v("Loading music...");
			el = el.getChildByName("musics");
			for (int i = 0; i < el.getChildCount(); i++) {
				XmlReader.Element child = el.getChild(i);
				String id = child.getAttribute("id");
				String file = child.getAttribute("src");
				addMusic(id, file);
			}

			Sounds.loaded = true;
			Ge.log.v("Loaded audio");
		}
	}

	public static Sound loadSound(String filename) {
		return soundManager.newSound(filename);
	}

	/**
	 * Unlike addMusic, this works before create() by creating the manager and maps itself; a
	 * duplicate id keeps the first file.
	 */
	public static void addSound(String id,  String filename) {
		if(soundManager==null)
			soundManager=new GdxSoundManager();
		if (sounds == null)
			create();
		if (!sounds.containsKey(id)) {
			SoundHolder sound = new SoundHolder(filename);
			sounds.put(id, sound);
		}
	}

	public static void addMusic(String id, String filename) {
		// Needs the musics map from create(); music is opened at once and set looping, while
		// sounds load on first play.
		if (!musics.containsKey(id)) {
			Music music = Gdx.audio.newMusic(C.internal(filename));
			music.setLooping(true);
			musics.put(id, music);
		}
	}

	public static void play(String id) {
		if (C.settings.soundEnabled) {
			SoundHolder sound = sounds.get(id);
			if(sound!=null)
				sound.play();
		}
	}

	public static void play(String id, float volume) {
		if (C.settings.soundEnabled) {
			SoundHolder sound = sounds.get(id);
			if (sound != null) {
				sound.play(volume);
			}
		}
	}

	public static void playMusicOnce(String music, float volume) {
		if (C.settings.musicEnabled) {
			try {
				Music m = musics.get(music);
				// Changes looping on the shared Music without touching currentMusic or fade state;
				// an unknown id throws and is logged.
				m.setLooping(false);
				m.setVolume(volume);
				m.play();
			} catch (Throwable e) {
				Ge.log.e("Sounds.playMusicOnce("+music+") error", e);
			}
		}
	}

	public static void playMusic(String music) {
		playMusic(music, true);
	}

	public static void playMusic(String music, boolean loop) {
		boolean enabled = C.settings.musicEnabled;
		try {
			if (enabled) {
				Music nextMusic = musics.get(music);
				if (nextMusic == null) {
					Ge.log.e("Music not found: " + music);
				} else {
					// The same track is only restarted if stopped; its volume is kept and the
					// fade-in below continues toward full.
					if (nextMusic == currentMusic) {
						if (!currentMusic.isPlaying()) {
							currentMusic.setLooping(loop);
							currentMusic.play();
						}
					} else {
						// The playing track becomes the one fading out; an older fading track is
						// stopped at once.
						if (currentMusic != null && currentMusic.isPlaying()) {
							if (fadingMusic != null) {
								fadingMusic.stop();
							}
							fadingMusic = currentMusic;
						}
	
						currentMusic = nextMusic;
						currentMusic.setLooping(loop);
						currentMusic.play();
						currentMusic.setVolume(0);
						currentMusicVolume = 0;
					}

					musicFadeDirection = 1;
				}
			}
		} catch (Throwable e) {
			// Any error drops both references so update stops touching them.
			currentMusic = null;
			fadingMusic = null;
			Ge.log.e("Sounds.playMusic("+music+") error", e);
		}
	}

	public static void stopMusic(boolean fade) {
		try {
			if (currentMusic != null) {
				if (fade) {
					// Only one track fades out at a time; a track still fading out from a
					// cross-fade stops at once.
					if (fadingMusic != null) {
						fadingMusic.stop();
						fadingMusic = null;
					}
					musicFadeDirection = -1;
				} else {
					currentMusic.stop();
				}
			}
		} catch (Throwable e) {
			currentMusic = null;
			Ge.log.e("Sounds.stopMusic() error", e);
		}
	}

	public static void update(float dt) {
		if (C.settings.soundEnabled) {
			// Only advanced while sound is enabled; see SoundHolder's throttle.
			SoundHolder.CURRENT_TIME = System.currentTimeMillis();
		}
		boolean enabled = C.settings.musicEnabled;
		try {
			if (enabled) {
				// Fade in?
				if (musicFadeDirection > 0) {
					// Example: level 0.5 and dt 0.1 give 0.525, so the new track plays at 0.105
					// and the old one at (1-0.525)*0.2 = 0.095.
					currentMusicVolume += dt * FADE_SPEED;
					// Fade-in ends at full level, and only then is the previous track stopped.
					if (currentMusicVolume >= 1) {
						currentMusicVolume = 1;
						currentMusic.setVolume(currentMusicVolume*MUSIC_VOLUME);
						musicFadeDirection = 0;

						if (fadingMusic != null) {
							fadingMusic.stop();
							fadingMusic = null;
						}
					} else if (fadingMusic != null) {
						fadingMusic.setVolume((1 - currentMusicVolume)*MUSIC_VOLUME);
					}

					if (currentMusic != null)
						currentMusic.setVolume(currentMusicVolume*MUSIC_VOLUME);

					// Fade out?
				} else if (musicFadeDirection < 0) {
					currentMusicVolume -= dt * FADE_OUT_SPEED;
					// Example: level 0.1 and dt 1 give -0.1, so the track stops and the level
					// resets to 0.
					if (currentMusicVolume < 0) {
						musicFadeDirection = 0;
						currentMusicVolume = 0;
						currentMusic.stop();
					} else {
						currentMusic.setVolume(currentMusicVolume*MUSIC_VOLUME);
					}
				}
			}
		} catch (Throwable e) {
			currentMusic = null;
			fadingMusic = null;
			Ge.log.e("Sounds.update() error", e);
			e.printStackTrace();
		}
	}

	public static void playClick() {
		play(CLICK);
	}

	public static void playLongPress() {
		play(LONG_PRESS);
	}

	public static void playAchievement() {
		play(ACHIEVEMENT);
	}

	/**
	 * Stops playback without resetting currentMusic or the fade direction.
	 */
	public static void stopAll() {
		if (sounds != null) {
			for (SoundHolder sound : sounds.values()) {
				sound.stop();
			}
		}

		if (musics != null) {
			for (Music music : musics.values()) {
				music.stop();
			}
		}
	}

	public static void dispose() {
		Ge.log.v("Disposing sounds...");

		// Before loading finishes, dispose only sets a flag; loadFromGameXML calls it again
		// afterwards.
		if (!loaded) {
			Sounds.disposing = true;
			return;
		}

		try {
			if(soundManager!=null)
				soundManager.dispose();
			
			if (sounds != null)
				for (SoundHolder sound : sounds.values()) {
					sound.dispose();
				}

			if (musics != null) {
				for (Music music : musics.values()) {
					music.stop();
					music.dispose();
				}
				musics.clear();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Ge.log.e("Issue disposing sounds", e);
		}

		// The maps are null afterwards, so create() or addSound must run before play or addMusic.
		sounds = null;
		musics = null;
		currentMusic = null;
		fadingMusic = null;
		loaded = false;
		disposing = false;

		Ge.log.v("Disposed sounds");
	}

	public static void pauseMusic() {
		try {
			if (currentMusic != null) {
				// Pause keeps currentMusic so resumeMusic can continue the same track.
				currentMusic.pause();
			}
		} catch (Throwable e) {
			currentMusic = null;
			Ge.log.e("Sounds.pauseMusic() error", e);
		}
	}

	public static void resumeMusic() {
		try {
			if (currentMusic != null) {
				currentMusic.play();
			}
		} catch (Throwable e) {
			currentMusic = null;
			Ge.log.e("Sounds.pauseMusic() error", e);
		}
	}
}
