/*
 * Turns screen touches into ground positions and then into selection changes or move requests sent
 * to the messenger. A click is projected onto the ground plane and handleClick chooses one of
 * three results. A quick second click runs the first action of the selected entity. A click at
 * nearly the same spot rotates through the last pick's candidates. Any other click picks anew,
 * clears the HUD windows and may send a move. The selection list and lastClickedPos carry state
 * from one click to the next.
 */
package com.pridanix.client.game;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.action.PlayerAction;
import com.pridanix.client.game.hud.Hud;
import com.pridanix.core.api.M;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.dna.Extract;
import com.pridanix.core.api.player.Move;
import com.pridanix.core.types.Group;
import com.pridanix.core.types.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class InputActions {

	/**
	 * The ground is the plane y = 0 with its normal pointing up, so world x maps to 2D x and world
	 * z maps to 2D y.
	 */
	final Plane xzPlane = new Plane (new Vector3(0, 1, 0), 0);
	/**
	 * Scratch vector shared by every projecting method, so it only holds the result of the latest
	 * projection.
	 */
	final Vector3 intersection = new Vector3();
	
	private final Move move = new Move();
	private final Hud hud;
	private final Camera camera;
	private final Picker picker;
	private long lastClicked;
	private Vector2 clickPosition = new Vector2();
	private Vector2 lastClickedPos = new Vector2();
	private final ArrayList<Entity> selection = new ArrayList<Entity>();

	public InputActions(Hud hud, Camera camera) {
		this.hud = hud;
		this.camera = camera;
		this.picker = new Picker();
		lastClicked = System.currentTimeMillis();
	}
	
	public void click(float x, float y) {
		if (camera == null || C.vision == null) return;
		Ray pickRay = camera.getPickRay(x, y);
		Intersector.intersectRayPlane(pickRay, xzPlane, intersection);
		handleClick(intersection.x, intersection.z);
	}
	
	public boolean isAt(Entity entity, float x, float y) {
		if (camera == null) return false;
		boolean result = false;
		Ray pickRay = camera.getPickRay(x, y);
		Intersector.intersectRayPlane(pickRay, xzPlane, intersection);
		// Counts as a hit when the ground point lies within 0.6 world units of the entity.
		if (entity.pos.dst(intersection.x, intersection.z) < 0.6f) {
			result = true;
		}
		
		return result;
	}
	
	public void toWorldCoords(float x, float y, boolean snap, Vector2 pos) {
		if (camera == null) return;
		Ray pickRay = camera.getPickRay(x, y);
		Intersector.intersectRayPlane(pickRay, xzPlane, intersection);
		if (snap) {
			// Snapping rounds to whole units; for example, a hit at (2.6, -0.4) gives (3, 0).
			pos.x = MathUtils.round(intersection.x);		
			pos.y = MathUtils.round(intersection.z);
		} else {
			pos.x = intersection.x;		
			pos.y = intersection.z;
		}
	}
	
	private void handleClick(float x, float y) {
		if (C.hud.dragging != null) return;
		clickPosition.set(x, y);
		
		long t = System.currentTimeMillis();
		// Two clicks less than 400 ms apart count as a double click, at any position.
		boolean doubleClick = (t - lastClicked) < 400;
		lastClicked = t;

		if (doubleClick && C.selected != null) {
			List<PlayerAction> actions = PlayerAction.listActions(C.selected);
			if (!actions.isEmpty()) {
				actions.get(0).execute(C.selected);
				return;
			}
		}
		
		float clickDst = lastClickedPos.dst(x, y);
		lastClickedPos.set(x, y);
		// A click within 0.4 units of the last click position rotates the existing candidates
		// instead of picking again.
		boolean isSameClickPosition = clickDst < 0.4f;
		if (isSameClickPosition) {
			cycleSelection();			
		} else {
			boolean isDangerous = pick();
			int mx = Math.round(x);
			int my = Math.round(y);
			
			move.x = mx;
			move.y = my;
			move.id = C.playerId;
			
			C.crafting = null;
			hud.setWindowState(Hud.WindowState.NONE);
			hud.actionWindow.update();
			
			// No move is sent when a damaging moving entity was picked or when the target is
			// already within the player's action range.
			if (!isDangerous && !C.player.inActionRange(move.x, move.y)) {
				C.messenger.send(M.MOVE, move);
			}
		}
	}

	public void clearLastClicked() {
		lastClickedPos.set(0, 0);
	}
	
	/**
	 * Fills selection from the Picker result at clickPosition, so clickPosition must be set first.
	 * Entities with actions go first and GROUND or action-less non-player entities go after them.
	 * The head becomes C.selected and the rest stay queued for cycleSelection. The return value is
	 * true when any picked entity has negative modifyHealth and positive speed.
	 */
	public boolean pick() {
		boolean isDangerous = false;
		selection.clear();
		TreeSet<Picker.Pickable> set = picker.pick(clickPosition.x, clickPosition.y);
		ArrayList<Entity> secondaryEntities = new ArrayList<Entity>();
		
		if (set.isEmpty()) {
			// With nothing picked, the player itself becomes the candidate if the equipped item
			// can extract from the terrain here.
			if (canExtract(clickPosition.x, clickPosition.y)) {
				selection.add(C.player);
			}
		} else {
			for (Picker.Pickable pickable : set) {
				Dna pickedDna = pickable.entity.dnaState.dna;
				// GROUND entities, and entities with no actions outside Group.PLAYER, become
				// secondary candidates only.
				if (pickedDna.surface == Surface.GROUND) {
					secondaryEntities.add(pickable.entity);
				} else {
					List<PlayerAction> list = PlayerAction.listActions(pickable.entity);
					if (list.isEmpty() && !Group.match(pickable.entity.dna.group, Group.PLAYER)) {
						secondaryEntities.add(pickable.entity);
					} else {
						selection.add(pickable.entity);
					}
				}
					
				if (pickedDna.modifyHealth < 0 && pickedDna.speed > 0) {
					isDangerous = true;
				}
			}
		}
		
		if (selection.isEmpty()) {
			C.selected = null;
			if (secondaryEntities.isEmpty()) {
				// Resetting to (0, 0) makes the next click at this spot pick anew instead of
				// cycling.
				lastClickedPos.set(0, 0);
			}
		} else {
			C.selected = selection.remove(0);
		}
		
		selection.addAll(secondaryEntities);
		if (selection.isEmpty()) {
			lastClickedPos.set(0, 0);
		}
		
		return isDangerous;
	}
	
	/**
	 * Rotates the queue: the current selection goes to the back and the front entity becomes
	 * selected. With candidates [B, C] and A selected, this gives B selected and [C, A] queued.
	 */
	public void cycleSelection() {
		if (selection.isEmpty()) {
			lastClickedPos.set(0, 0);
		} else {
			if (C.selected != null) {
				selection.add(C.selected);
			}
			
			C.selected = selection.remove(0);
		}
		hud.actionWindow.update();
	}
	
	public boolean canExtract(float x, float y) {
		boolean result = false;
		Entity equipped = C.player.equipped;
		if (equipped != null) {
			Extract extract = equipped.dnaState.dna.extract;
			if (extract != null) {
				Dna terrain = C.vision.terrainAt(x, y);
				if (terrain != null) {
					// True only when the equipped item has an extract rule and that rule lists the
					// surface of the terrain under (x, y).
					result = Surface.match(extract.surfaces, terrain.surface);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Sends a move to the rounded ground position directly, without picking, cycling or checking
	 * range.
	 */
	public void move(float x, float y) {
		if (camera == null || C.vision == null) return;
		Ray pickRay = camera.getPickRay(x, y);
		Intersector.intersectRayPlane(pickRay, xzPlane, intersection);
		int mx = Math.round(intersection.x);
		int my = Math.round(intersection.z);
		
		move.x = mx;
		move.y = my;
		move.id = C.playerId;
		
		C.messenger.send(M.MOVE, move);
	}
}
