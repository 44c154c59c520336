/*
 * Drives ambient audio and screen effects from the world state, and is meant to be called each
 * frame through update. Every rate interval it maps world time and the wave flag to a DAY, NIGHT
 * or WAVE event. On a change it looks up the Emission registered for that event to switch the
 * music. Between checks it plays a random sound of the current emission at random intervals. It
 * also eases desaturation during waves and pulses warning while the player's life or stamina is
 * low; GameContext.loadEnvironment fills emissions.
 */
package com.pridanix.client.game;

import com.badlogic.gdx.math.MathUtils;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.sound.Sounds;

import fabrica.ge.Ge;

import java.util.HashMap;
import java.util.Map;

public class Environment {

	public static final String WAVE = "WAVE";
	public static final String DAY = "DAY";
	public static final String NIGHT = "NIGHT";

	static final float MIN_RATE = 15;
	static final float MAX_RATE = 30;

	/**
	 * Forces the next check to re-apply the music even when the event is unchanged, and is cleared
	 * once used.
	 */
	public boolean resumed;

	public final float rate = 2;
	private float rateTimer;

	public float warning;
	public float desaturation = 0;
	public float lowLifeEffectTime;

	public final Map<String, Emission> emissions = new HashMap<>();
	private String event;
	private Emission emission;
	/**
	 * Counts down to the next ambient sound; starting at a random 15 to 30 keeps a sound from
	 * playing on the first frame.
	 */
	private float nextSoundTimer = MathUtils.random(MIN_RATE, MAX_RATE);

	static final float SIX_HOURS = 60 * 6;

	public void addEmission(String event, String soundIds, String music) {
		// Sound ids are space-separated, and a null list leaves sounds null, so update plays no
		// ambient sound for that event. Keys are upper-cased, so an "on" value like "day" matches
		// DAY.
		String[] sounds = (soundIds == null) ? null : soundIds.split(" ");
		emissions.put(event.toUpperCase(), new Emission(sounds, music));
	}

	public class Emission {
		final String[] sounds;
		final String music;

		public Emission(String[] sounds, String music) {
			this.sounds = sounds;
			this.music = music;
		}
	}

	public Environment() {
		// Because the test is strictly greater than rate, starting at rate rather than 0 makes the
		// first check run on the second update.
		rateTimer = rate;
	}

	public void update(float dt) {
		// check for time changes
		if(rateTimer > rate) {
			// Dividing by 360 puts the band edges at multiples of 360; for example, time 500 gives
			// about 1.39, which selects DAY. Results below 0.8 and from 3 up select NIGHT.
			float time = C.vision.worldState.time / SIX_HOURS;
			String nextEvent;
			if(time < 0.8f) {
				// Late night into dawn
				nextEvent = NIGHT;
			} else if(time < 1) {
				// Dawn start
				nextEvent = DAY;
			} else if(time < 2) {
				// Dawn to Dusk
				nextEvent = DAY;
			} else if(time < 3) {
				// Dusk to Evening
				nextEvent = DAY;
			} else if(time < 3.2f) {
				// Evening
				nextEvent = NIGHT;
			} else {
				// Evening to late night
				nextEvent = NIGHT;
			}
			// override by wave
			if(C.vision.worldState.wave) {
				nextEvent = WAVE;
			}
			if(!nextEvent.equals(event) || resumed) {
				Ge.log.v("Environment changed to " + nextEvent + " resumed=" + resumed);
				resumed = false;
				emission = emissions.get(nextEvent);

				boolean wave = WAVE.equals(nextEvent);
				// play music if any
				if(emission == null || emission.music == null) {
					Sounds.stopMusic(true);
				} else {
					// Leaving a wave only stops the wave music; the new event's music is not
					// started in this pass.
					if(wave) {
						Sounds.playMusic(emission.music, true);
					} else {
						// stop wave music
						if(WAVE.equals(event)) {
							Sounds.stopMusic(true);
						} else {
							Sounds.playMusic(emission.music, false);
						}
					}
				}
				event = nextEvent;
			}
			rateTimer = 0;
		} else rateTimer += dt;

		// play environment sounds
		if(nextSoundTimer < 0) {
			nextSoundTimer = MathUtils.random(MIN_RATE, MAX_RATE);
			if(emission != null && emission.sounds != null) {
				// random(int) is inclusive, so the index runs from 0 to length - 1.
				String sound = emission.sounds[MathUtils.random(emission.sounds.length - 1)];
				Sounds.playMusicOnce(sound, MathUtils.random(0.7f, 1));
			}
		} else nextSoundTimer -= dt;

		// desaturation
		if(C.vision.worldState.wave) {
			// At 0.25 per unit of dt, the value climbs from 0 to the 0.65 cap in 2.6 units and
			// falls back at the same rate.
			desaturation += dt * 0.25f;
			if(desaturation > 0.65f) {
				desaturation = 0.65f;
			}
		} else {
			desaturation -= dt * 0.25f;
			if(desaturation < 0) {
				desaturation = 0;
			}
		}
		// emit low life effect
		if(C.player.life < Entity.DANGER_LIFE_LEVEL || C.player.stamina <  Entity.DANGER_LIFE_LEVEL) {
			lowLifeEffectTime += dt;
			// sin(t * PI) has period 2, so warning swings between 0 and 1 once every 2 units of
			// accumulated time.
			warning = (MathUtils.sin(lowLifeEffectTime * MathUtils.PI) * 0.5f) + 0.5f;
		} else if(warning > 0) {
			// Fades at 0.5 per unit, so a full warning of 1 clears in 2 units; the pulse phase
			// resets only when warning reaches 0.
			warning -= dt * 0.5f;
			if(warning < 0) {
				warning = 0;
				lowLifeEffectTime = 0;
			}
		}

	}

}
