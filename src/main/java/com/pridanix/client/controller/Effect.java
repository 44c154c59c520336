/*
 * Bundles the sound, particle, vibration and camera-shake output of one game event.
 * Space-separated names are split at construction. execute plays a random sound with
 * distance-based volume, emits every particle and applies vibration and shake. emitSound and
 * emitParticles let callers fire the sound and the particles on separate timers.
 */
package com.pridanix.client.controller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.sound.Sounds;

public class Effect {

    /**
     * Stored squared so it compares directly with dst2; sounds fade out by 7 units.
     */
    public static final float SOUND_DIST = 7f * 7f;

    public final String[] sounds;
    public final String[] particles;
    private final int vibrate;
    private final float shake;

    public Effect(String sounds, String particles, int vibrate, int shake) {
        this.vibrate = vibrate;
        // Divided by 1000, so 250 becomes 0.25, the value later written to C.cameraShakeTimer.
        this.shake = shake / 1000f;
        this.sounds = sounds == null ? null : sounds.split(" ");
        this.particles = particles == null ? null : particles.split(" ");
    }

    public void execute(Entity entity) {

        if (sounds != null && sounds.length > 0) {
            String sound = sounds[MathUtils.random(sounds.length - 1)];
            float dst2 = entity.pos.dst2(C.player.pos);
            if (dst2 <= 0) {
                Sounds.play(sound, 1);
            } else {
                // Gain falls linearly with squared distance: dst2 of 24.5 gives (49 - 24.5) / 49 =
                // 0.5, and at 7 units or farther nothing plays.
                float gain = (SOUND_DIST - dst2) / SOUND_DIST;
                if (gain > 0) {
                    if (gain > 1) gain = 1;
                    Sounds.play(sound, gain);
                }
            }
        }

        if (particles != null) {
            for (int i = 0; i < particles.length; i++)
                C.particles.emit(particles[i], entity);
        }

        // Vibration also needs the vibrate setting to be on.
        if (vibrate > 0 && C.settings.vibrate)
            Gdx.input.vibrate(vibrate);

        if (shake > 0) {
            C.cameraShakeTimer = shake;
        }

    }

    public void emitSound(Entity entity) {
        if (sounds != null && sounds.length > 0) {
            String sound = sounds[MathUtils.random(sounds.length - 1)];
            float dst2 = entity.pos.dst2(C.player.pos);
            if (dst2 <= 0) {
                Sounds.play(sound, 1);
            } else {
                float gain = (SOUND_DIST - dst2) / SOUND_DIST;
                if (gain > 0) {
                    if (gain > 1) gain = 1;
                    Sounds.play(sound, gain);
                }
            }
        }
    }

    public void emitParticles(Entity entity) {
        if (particles != null) {
            for (int i = 0; i < particles.length; i++)
                C.particles.emit(particles[i], entity);
        }
    }
}
