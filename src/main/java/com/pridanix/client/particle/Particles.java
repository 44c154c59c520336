/*
 * Pools Entity objects used as particles. ParticleControllers are registered by name. emit
 * allocates the controller's amount of entities at a point and lets the controller initialise each
 * one. update advances each live particle through its controller. Particles near the player are
 * sent to vision and, when the controller has light, to lights; inactive ones return to the pool.
 */
package com.pridanix.client.particle;

import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;

import fabrica.ge.Ge;
import fabrica.ge.data.Pool;

import java.util.HashMap;
import java.util.Map;

public class Particles extends Pool<Entity> {
	public final Map<String, ParticleController> map;

	public Particles() {
		map = new HashMap<>();
	}

	@Override
	protected Entity[] createArray(int size) {
		return new Entity[size];
	}

	@Override
	protected Entity create() {
		return new Entity();
	}

	public void addController(String particle, ParticleController pc) {
		map.put(particle, pc);
	}

	public void emit(String particle, Entity source) {
		emit(particle, source.layer, source.pos.x, source.pos.y);
	}

	public void emit(String particle, int layer, float x, float y) {
		ParticleController pc = map.get(particle);
		if (pc == null) {
			// An unknown name only logs; nothing is emitted.
			Ge.log.e("Particle effect not found: "+particle);
		} else {
			for (int i = 0; i < pc.amount; i++) {
				Entity p = alloc();
				p.particleController = pc;
				p.active = true;
				p.layer = layer;
				pc.init(p, x, y);
			}
		}
	}

	public void update(float dt) {
		Entity p;

		for (int i = 0; i < size; i++) {
			p = items[i];
			// Empty slots are skipped.
			if (p == null)	continue;
			p.particleController.update(p, dt);
			if (p.active) {
				float dx = C.player.pos.x - p.pos.x;
				float dy = C.player.pos.y - p.pos.y;
				// Squared distance is compared, avoiding a square root. Example: with
				// CULL_DISTANCE*zoom = 400 and scale.x = 2, a particle is drawn while dx²+dy² <
				// 404, about 20.1 units away.
				boolean vis = dx * dx + dy * dy < Entity.CULL_DISTANCE * C.settings.zoom + p.scale.x * p.scale.x;
				if (vis) {
					C.vision.add(p);
					if (p.particleController.light > 0) {
						C.lights.add(p.pos.x, p.pos.y, p.particleController.light, p.color);
					}
				}
			} else {
				free(i);
				// Stepping back makes the next pass examine index i again after free(i).
				--i;
			}
		}
	}
}
