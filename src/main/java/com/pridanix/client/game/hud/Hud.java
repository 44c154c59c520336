/*
 * Builds and runs the in-game HUD on a scene2d Stage. The constructor lays out the buttons,
 * windows, drag icon, message box and console, and update(dt) is called every frame to animate the
 * drag icon, highlight and low-life tint, issue delayed drag-to-move commands, move the camera
 * toward the player and re-project entity labels. As the InputProcessor it handles pinch zoom,
 * drag-and-drop onto Droppable actors and world clicks through InputActions before or after
 * passing events to the stage. One WindowState value decides which windows are attached to
 * hudLayer: setWindowState and toggleWindowState change it, and applyWindowState detaches every
 * window and re-attaches the right ones. Game state is shared through the static C fields (player,
 * selected, camera position, settings).
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.pridanix.client.C;
import com.pridanix.client.console.ConsolePanel;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Layer;
import com.pridanix.client.game.InputActions;
import com.pridanix.client.game.action.EquipAction;
import com.pridanix.client.game.action.ExtractAction;
import com.pridanix.client.game.action.LabelAction;
import com.pridanix.client.game.action.ModifyAction;
import com.pridanix.client.game.action.PickAction;
import com.pridanix.client.game.action.PlayerAction;
import com.pridanix.client.game.action.RecipesAction;
import com.pridanix.client.game.action.RotateAction;
import com.pridanix.client.game.action.SwitchAction;
import com.pridanix.client.game.action.TransferAction;
import com.pridanix.client.game.action.ViewAction;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.sound.Sounds;
import com.pridanix.client.util.RecipeHolder;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.types.Action;
import com.pridanix.core.types.EquipSlot;

import fabrica.ge.Ge;

public class Hud implements InputProcessor {

	/**
	 * Static action instances shared by every Hud; VIEW is run below when the backpack button or a
	 * stash item held in hand is clicked.
	 */
	public static final ViewAction VIEW = new ViewAction();
	public static final PickAction PICK = new PickAction();
	public static final RotateAction ROTATE = new RotateAction();
	public static final SwitchAction SWITCH = new SwitchAction();

	public static final PlayerAction RECIPES = new RecipesAction();
	public static final PlayerAction LABEL = new LabelAction();

	public static final PlayerAction EXTRACT = new ExtractAction();

	/**
	 * Both are the same EquipAction type, one bound to the right-hand slot and one to
	 * EquipSlot.NONE.
	 */
	public static final PlayerAction EQUIP_RIGHT_HAND = new EquipAction(EquipSlot.RIGHT_HAND);
	public static final PlayerAction STRIP = new EquipAction(EquipSlot.NONE);

	/**
	 * Static scratch vector used by updateLabels for projection, so it is shared by all Hud
	 * instances.
	 */
	private static final Vector3 tempV3 = new Vector3();
	/**
	 * Non-null while a drag is in progress; drag() sets it only when it is null, and touchUp
	 * clears it after the drop.
	 */
	public Draggable dragging;
	public Actor highlighted;
	private float highlightFxTime, dragFxTime;
	public boolean showContainerWhenReady;
	public boolean showRecipesWhenReady;
	/**
	 * Recomputed on each drag move past the click threshold: true when the actor under the finger
	 * accepts the dragged item.
	 */
	private boolean canDrop;
	/**
	 * Eases toward 40 while dragging so the icon rises above the finger, and is reset to 0 on any
	 * frame without a drag.
	 */
	private float dragOffsetY;
	private boolean longPress;
	private boolean constantMoving;
	private float constantMoveTime;
	private Vector2 constantMoveDestination = new Vector2();
	/**
	 * Scratch vectors for stage coordinates; out is also reassigned to the result of
	 * screenToStageCoordinates, which in libgdx returns the vector it was given.
	 */
	Vector2 out = new Vector2(), out2 = new Vector2();
	private float fpsTimer;
	private Label fpsLabel;
	private float longPressTime;
	private Entity lastSelected;
	private boolean pinching;
	private float pinchDistance;
	/**
	 * Screen position of pointer 0 at touchDown; it is the origin for the drag threshold and the
	 * fixed end of the pinch distance.
	 */
	private final Vector2 mousePos = new Vector2();
	/**
	 * Set once the finger moves more than sqrt(250), about 15.8 pixels, from its touchDown point;
	 * touchUp then clears the selection instead of clicking.
	 */
	private boolean cancelClick;
	private float pinchInitialValue;
	/**
	 * Grace period set to 0.25 s during pinch moves and counted down in update once the pinch
	 * ends; while it is positive, movement and touchUp are blocked.
	 */
	private float pinchingTime;
	private final Vector2 shakePos = new Vector2(0, 0);
	/**
	 * Countdown to the next random shake offset, refilled to 0.03 s.
	 */
	private float shakeTimer;
	private Hud.WindowState windowState = Hud.WindowState.NONE;
	public Entity viewing;
	/**
	 * Last containerLastModified value seen on viewing, so updateViewing reacts only when it
	 * changes.
	 */
	private long lastViewingModified;
	/**
	 * Cleared by a pinch or by a move past the threshold, so only a still finger can build up a
	 * long press; touchUp sets it again.
	 */
	private boolean longPressAllowed = true;

	final float spacing = 5;

	/**
	 * Attached to hudLayer; it plays the click sound only when the event target is a Button.
	 */
	private EventListener clickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			super.clicked(event, x, y);
			if (event.getTarget() instanceof Button) {
				Sounds.playClick();
			}
		}
	};
	public final Stage stage;
	public final Camera camera;
	private final Vector2 cameraOffset;
	public final InputActions inputActions;
	/**
	 * Seconds of camera snapping still left; the constructor starts it at 1.
	 */
	private float firstFrames;
	private Group labelGroup;
	protected DropPanel hudLayer;

	private Image dragIconImage;
	private Label dragIconLabel;
	private Group dragIcon;
	private final DraggingItem draggingItem;
	public final ActionsPanel actionWindow;
	protected final PlayerStatsButton charButton;
	protected final XpMeter xpMeter;
	protected final EquipSlotButton handButton;
	private EquippedItemButton equippedButton;
	public final BackPackButton backPackButton;
	protected final BuildButton craftButton;
	public final CreditsButton creditsButton;
	private final LabelWindow labelWindow;
	public final InventoryWindow inventoryPlayer;
	public final BuildWindow buildWindow;
	public final CharWindow charWindow;
	public final CreditStoreWindow creditStoreWindow;
	public final MiniMap miniMap;
	public final InventoryWindow inventorySelected;
	public final CollectWindow collectWindow;
	private Image blood;
	private Group messageGroup;
	private Image messageGroupBg;
	private Label messageLabel;
	private ConsolePanel consolePanel;

	public enum WindowState {
		NONE, INVENTORY, BUILD, CRAFT, TRANSFER, CHARACTER, RENAME, COLLECT, CONSOLE, MAP, STORE
	}

	public Hud(Stage stage, Camera camera) {
		this.stage = stage;
		this.camera = camera;
		this.cameraOffset = new Vector2();
		inputActions = new InputActions(this, camera);

		// For the first second of update time the camera snaps to the player instead of easing.
		firstFrames = 1;

		// Added to the stage before hudLayer and consolePanel, so entity labels draw beneath the
		// HUD in scene2d's child order.
		labelGroup = new Group();
		labelGroup.setWidth(stage.getWidth());
		labelGroup.setHeight(stage.getHeight());
		stage.addActor(labelGroup);

		hudLayer = new DropPanel(this);
		hudLayer.setWidth(stage.getWidth());
		hudLayer.setHeight(stage.getHeight());
		hudLayer.addListener(clickListener);
		// childrenOnly keeps the full-screen layer from catching touches itself; a hit on an empty
		// area then returns null, which touchDragged and touchUp treat as the world.
		hudLayer.setTouchable(Touchable.childrenOnly);

		dragIconImage = new Image();
		// The drag icon and its parts are not touchable, so stage hit tests pass through the icon
		// that sits under the finger.
		dragIconImage.setTouchable(Touchable.disabled);

		dragIconLabel = new Label("", HudAssets.labelLightStyle);
		dragIconLabel.setAlignment(Align.center);
		dragIconLabel.setTouchable(Touchable.disabled);

		dragIcon = new Group();
		dragIcon.setTouchable(Touchable.disabled);
		dragIcon.addActor(dragIconImage);
		dragIcon.addActor(dragIconLabel);

		draggingItem = new DraggingItem();
		actionWindow = new ActionsPanel();

		float top = hudLayer.getHeight() - spacing;
		float right = hudLayer.getWidth() - spacing;
		float center = hudLayer.getWidth() / 2;

		/* top left */

		charButton = new PlayerStatsButton(140, 50);
		charButton.setPosition(spacing, top - charButton.getHeight());
		charButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				toggleWindowState(WindowState.CHARACTER);
			}
		});
		hudLayer.addActor(charButton);

		// Objective panel at 90% of the width and 80 units high, placed under the stats button;
		// the completed panel built with the true flag stacks under it.
		ObjectivePanel panel = new ObjectivePanel(hudLayer.getWidth() * 0.9f, 80, false);
		panel.setPosition(spacing, charButton.getY() - panel.getHeight() - spacing);
		hudLayer.addActor(panel);

		ObjectivePanel completedPanel = new ObjectivePanel(panel.getWidth(), panel.getHeight(), true);
		completedPanel.setPosition(spacing, panel.getY() - completedPanel.getHeight() - spacing);
		hudLayer.addActor(completedPanel);

		// top mid

		xpMeter = new XpMeter(hudLayer.getWidth() / 4, 40);
		// Centered horizontally at a quarter of the HUD width and aligned to the top margin.
		xpMeter.setPosition((hudLayer.getWidth() - xpMeter.getWidth()) / 2, top - xpMeter.getHeight());
		hudLayer.addActor(xpMeter);

		// bottom

		handButton = new EquipSlotButton(EquipSlot.RIGHT_HAND, HudAssets.buttonHand);
		// The three bottom buttons form a centered row 5 apart: backpack spans center-125 to
		// center-45, craft center-40 to center+40, and hand center+45 to center+125.
		handButton.setBounds(40 + center + spacing, spacing + 25, 80, 80);
		hudLayer.addActor(handButton);

		// Placed exactly over handButton, so the equipped item is drawn in the hand slot.
		equippedButton = new EquippedItemButton(80);
		equippedButton.setPosition(handButton.getX(), handButton.getY());
		equippedButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// A stash container in hand opens it through VIEW, or closes the transfer view if
				// it is already open; an item whose name is "Map" toggles the map; any other item
				// does nothing.
				if (equippedButton.item != null) {
					Dna d = equippedButton.item.dna;
					if (d.container != null && d.container.stash) {
						if (getWindowState() != WindowState.TRANSFER) {
							VIEW.execute(equippedButton.item);
						} else {
							setWindowState(WindowState.NONE);
						}
					} else {
						if ("Map".equals(d.name)) {
							toggleWindowState(WindowState.MAP);
						}
					}
				}
			}
		});
		hudLayer.addActor(equippedButton);

		backPackButton = new BackPackButton(HudAssets.buttonBackpack);
		backPackButton.setBounds(center - 80 - 40 - spacing, spacing + 25, 80, 80);
		backPackButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// VIEW runs first, then the inventory state is toggled, so a second click closes
				// the window again.
				VIEW.execute(C.player); // show backpack
				toggleWindowState(WindowState.INVENTORY);
			}
		});
		hudLayer.addActor(backPackButton);

		craftButton = new BuildButton(80);
		craftButton.setPosition(center - 40, spacing + 25);
		hudLayer.addActor(craftButton);

		// top right

		creditsButton = new CreditsButton(80, 80);
		creditsButton.setPosition(right - creditsButton.getWidth(), top - creditsButton.getHeight());
		hudLayer.addActor(creditsButton);

		// windows

		labelWindow = new LabelWindow(this);

		// Windows span the stage width minus both margins and half its height.
		float windowsWidth = stage.getWidth() - spacing * 2;
		float windowsHeight = stage.getHeight() / 2;

		inventoryPlayer = new InventoryWindow(windowsWidth, windowsHeight);
		inventoryPlayer.setVisible(false);
		inventoryPlayer.setX(spacing);
		// 115 is the top of the bottom button row (5 + 25 + 80 = 110) plus one spacing.
		inventoryPlayer.setY(115);
		// Quick action for a player item; the checks run in order: transfer to an open stash,
		// equip to the right hand, consume into the backpack, and otherwise return false so the
		// caller handles the click.
		inventoryPlayer.speedClick = new InventoryWindow.SpeedClick() {
			@Override
			public boolean execute(InventoryButton ib) {

				boolean handled;

				Entity e = ib.getFirstEntity();

				if (e == null || e.dna == null) {
					handled = false;
				} else {
					if (windowState == WindowState.TRANSFER && viewing != null && isStash(viewing)) {

						int amount = ib.getActionAmount();

						TransferAction transfer = new TransferAction(ib.slot.inventory.owner, ib.slot.slot,
								viewing, -1, amount);

						transfer.execute(ib.getFirstEntity());

						// One flying icon per transferred item, each started 0.1 s after the last;
						// an amount of 3 gives delays 0, 0.1 and 0.2.
						for (int i = 0; i < amount; i++) {
							flyingIcon(ib.icon.getDrawable(), ib.icon, Hud.this.inventorySelected.icon, 25, 25, i * 0.1f);
						}
						handled = true;

					} else if ((e.dna.equip & EquipSlot.RIGHT_HAND) == EquipSlot.RIGHT_HAND) {
						handButton.dropped(ib);
						handled = true;

					} else if (Action.match(e.dnaState.dna.actions, Action.CONSUME)) {
						if (Action.match(ib.getFirstEntity().dnaState.dna.actions, Action.CONSUME)) {
							ModifyAction toBackpack = new ModifyAction(C.player);
							toBackpack.execute(ib.getFirstEntity());
						}
						handled = true;

					} else {
						handled = false;
					}

				}
				return handled;
			}

			private boolean isStash(Entity e) {
				return e != null && e.dna != null && e.dna.container != null && e.dna.container.stash;
			}
		};

		buildWindow = new BuildWindow(windowsWidth, windowsHeight);
		// Starting position only; applyWindowState moves the build window before showing it.
		buildWindow.setPosition(spacing, 115 - spacing);

		charWindow = new CharWindow(this, windowsWidth, 350);
		charWindow.setX(spacing);
		charWindow.setY(top - charWindow.getHeight());

		// Height is the stage height minus 270, and the window is centered vertically.
		creditStoreWindow = new CreditStoreWindow(windowsWidth, stage.getHeight() - 30 - 80 - 80 - 80);
		creditStoreWindow.setPosition(spacing, (stage.getHeight() - creditStoreWindow.getHeight()) / 2);

		miniMap = new MiniMap();
		miniMap.setVisible(false);

		// extra

		inventorySelected = new InventoryWindow(windowsWidth, windowsHeight);
		inventorySelected.setX(spacing);
		// Quick action for an item in the viewed container: moves the click amount into the
		// player's inventory with flying icons, and returns false when the amount is 0 or less.
		inventorySelected.speedClick = new InventoryWindow.SpeedClick() {
			@Override
			public boolean execute(InventoryButton ib) {

				boolean handled;

				int amount = ib.getActionAmount();

				if (amount > 0) {

					TransferAction transfer = new TransferAction(ib.slot.inventory.owner, ib.slot.slot,
							C.player, -1, amount);

					transfer.execute(C.player);

					for (int i = 0; i < amount; i++) {
						flyingIcon(ib.icon.getDrawable(), ib.icon, inventoryPlayer.icon, 25, 25, i * 0.1f);
					}
					handled = true;

				} else {
					handled = false;
				}

				return handled;
			}
		};
		hudLayer.addActor(inventorySelected);

		collectWindow = new CollectWindow(windowsWidth, windowsHeight);

		// White image tinted dark red at twice the stage height; showDeadEffect adds it and fades
		// it out.
		blood = new Image(HudAssets.white);
		blood.setTouchable(Touchable.disabled);
		blood.setWidth(stage.getWidth());
		blood.setHeight(stage.getHeight() * 2);
		blood.setColor(0.5f, 0, 0, 1);

		messageGroup = new Group();
		messageGroupBg = new Image(HudAssets.skinAchievements);
		messageGroupBg.getColor().a = 0.75f;

		messageLabel = new Label("", HudAssets.labelLightStyle);
		messageLabel.setAlignment(Align.center);

		messageGroup.addActor(messageGroupBg);
		messageGroup.addActor(messageLabel);

		// Full-stage console added last, so it draws above the HUD; in debug builds TAB in keyUp
		// toggles it.
		consolePanel = new ConsolePanel(stage.getWidth(), stage.getHeight());

		stage.addActor(hudLayer);
		stage.addActor(consolePanel);

	}// END: Hud()

	public Hud.WindowState getWindowState() {
		return windowState;
	}

	public void update(float dt) {
		// canMove gates drag-to-move; it is false while a pinch grace period runs and during any
		// drag.
		boolean canMove = true;
		if (pinchingTime > 0 && !pinching) {
			pinchingTime -= dt;
			canMove = false;
		}

		// DRAGGING
		if (dragging != null) {

			boolean isDropping;
			// The last entity under hudLayer is flagged dropping when the drag is over the world
			// and the drop would be accepted; the floating icon is hidden in that case.
			if (hudLayer.lastEntity != null && hudLayer.lastEntity.dropping) {
				isDropping = true;
			} else {
				isDropping = false;
			}

			canMove = false;

			if (isDropping) {
				dragIcon.setVisible(false);
			} else {
				dragIcon.setVisible(true);

				float s = 1.25f;

				dragFxTime += dt;
				// Scale pulses 1.25 ± 0.2 with a 0.4 s period, so the icon side ranges from 52.5
				// to 72.5 units.
				s += MathUtils.sin(dragFxTime * MathUtils.PI * 5) * 0.2f;

				dragIcon.getColor().a = 0.90f;
				dragIcon.setScale(s);
				dragIcon.setWidth(50 * s);
				dragIcon.setHeight(dragIcon.getWidth());
				dragIcon.setX(out.x - dragIcon.getWidth() / 2);
				// Exponential ease: at dt 0.016 the offset closes 16% of its remaining gap to 40
				// each frame.
				dragOffsetY += (40 - dragOffsetY) * dt * 10;
				dragIcon.setY(out.y - dragIcon.getHeight() / 2 + dragOffsetY);

				dragIconImage.setWidth(dragIcon.getWidth());
				dragIconImage.setHeight(dragIcon.getHeight());

				// After more than 0.5 s of touching during a drag, a long press is registered
				// once; for an inventory slot it shows the stack count above the icon and plays a
				// sound.
				if (longPressAllowed && !longPress) {
					if (Gdx.input.isTouched()) {
						longPressTime += dt;
						if (longPressTime > 0.5f) {
							longPress = true;

							if (dragging instanceof InventoryButton) {
								InventoryButton ib = (InventoryButton) dragging;

								dragIconLabel.setText("" + ib.slot.items.size());
								dragIconLabel.setY(dragIcon.getHeight());
								dragIconLabel.setVisible(true);

								Sounds.playLongPress();

							}

						}
					}
				}
			}

		} else {
			dragOffsetY = 0;
		}

		// The countdown runs only while constantMoving is set, and any frame without it resets the
		// delay to 0.1 s; when the delay expires, one move is sent to the last drag point and
		// touchDragged must set the flag again for the next move.
		if (canMove && constantMoving) {
			constantMoveTime -= dt;
			if (constantMoveTime < 0) {
				constantMoveTime = 0.3f;
				inputActions.move(constantMoveDestination.x, constantMoveDestination.y);
				constantMoving = false;
			}
		} else {
			constantMoveTime = 0.1f;
		}

		// Reacts only when C.selected changes, and only a change to null resets the click state
		// and refreshes the action panel.
		if (lastSelected != C.selected) {
			lastSelected = C.selected;
			if (lastSelected == null) {
				inputActions.clearLastClicked();
				inputActions.pick();
				actionWindow.update();
			}
		}

		if (C.crafting != null) {
			C.crafting.controller.update(C.crafting, dt);
		}

		updateViewing();

		updateCamera(dt);

		updateLabels();

		if (highlighted != null) {
			highlightFxTime += dt;
			// Highlight alpha oscillates between 0.2 and 1.0 with a 0.5 s period.
			highlighted.getColor().a = 0.6f + MathUtils.sin(highlightFxTime * MathUtils.PI * 4) * 0.4f;
		}

		if (C.environment.warning > 0) {
			C.environment.lowLifeEffectTime += dt;
			// Blue and green swing together between 0 and 1 while red stays, so the stats button
			// pulses red while a warning is active.
			float a = 0.5f + MathUtils.sin(C.environment.lowLifeEffectTime * MathUtils.PI * 3) * 0.5f;
			charButton.getColor().b = a;
			charButton.getColor().g = a;
		} else {
			charButton.getColor().b = 1;
			charButton.getColor().g = 1;
		}

		if (C.debug) {
			// Created once, on the first debug frame, then refreshed every second with the FPS and
			// the count of updated entities.
			if (fpsLabel == null) {
				fpsLabel = new Label("0", HudAssets.labelLightStyle);
				fpsLabel.setX(2);
				fpsLabel.setY(2);
				stage.addActor(fpsLabel);
			}
			fpsTimer += dt;
			if (fpsTimer > 1) {
				fpsTimer = 0;
				fpsLabel.setText("" + Gdx.graphics.getFramesPerSecond() + " / " + C.entities.updatedCount);
			}
		}

	}// END: update

	private void updateCamera(float dt) {

		Entity player = C.player;
		if (player != null) {

			if (firstFrames > 0) {
				// the first frames have a large dt, so the camera snaps to the player
				firstFrames -= dt;
				// Snapping while frames are long avoids a slow glide from the starting camera
				// position.
				C.cameraPosition.set(player.pos.x + cameraOffset.x, player.pos.y + cameraOffset.y);

			} else if (C.cameraShakeTimer > 0) {

				// CAMERA SHAKE

				C.cameraShakeTimer -= dt;

				// When the shake timer runs out, only the offset is cleared; the camera eases back
				// to the plain target on the next frame.
				if (C.cameraShakeTimer <= 0) {

					shakePos.set(0, 0);

				} else {

					shakeTimer -= dt;

					if (shakeTimer <= 0) {

						// From rest the first offset jumps to a diagonal corner of ±min(timer, 1);
						// later offsets are random within ±0.8 of that, so a timer of 0.5 starts
						// at ±0.5 and then stays within ±0.4.
						if (shakePos.x == 0) {
							shakePos.x = (MathUtils.randomBoolean() ? -1 : 1) * Math.min(C.cameraShakeTimer, 1);
							shakePos.y = (MathUtils.randomBoolean() ? -1 : 1) * Math.min(C.cameraShakeTimer, 1);

						} else {
							shakePos.x = MathUtils.random(-0.8f, 0.8f) * Math.min(C.cameraShakeTimer, 1);
							shakePos.y = MathUtils.random(-0.8f, 0.8f) * Math.min(C.cameraShakeTimer, 1);

						}

						shakeTimer = 0.03f;
					}

					// Shaking uses a follow factor of dt*6 against dt*4 otherwise; at dt 0.016 the
					// camera closes 9.6% rather than 6.4% of its gap per frame.
					C.cameraPosition.x += (player.pos.x + cameraOffset.x + shakePos.x - C.cameraPosition.x) * dt * 6;
					C.cameraPosition.y += (player.pos.y + cameraOffset.y + shakePos.y - C.cameraPosition.y) * dt * 6;
				}

			} else {
				C.cameraPosition.x += (player.pos.x + cameraOffset.x - C.cameraPosition.x) * dt * 4;
				C.cameraPosition.y += (player.pos.y + cameraOffset.y - C.cameraPosition.y) * dt * 4;
			}
		}

	}

	private void updateLabels() {
		// Labels are rebuilt each frame: the group is emptied, and every visible entity with a
		// label, except the selected one, is projected and re-added.
		labelGroup.clear();

		if (C.vision != null) {
			Layer vis = C.vision.visibleEntities;
			for (int i = 0; i < vis.count; i++) {
				Entity e = vis.entities[i];
				if (C.selected != e && e.label != null) {
					// The world position maps to 3D as (x, 0, y), and the label is centered on the
					// projected point and raised 50 units per unit of the entity's scale.y.
					tempV3.set(e.pos.x, 0, e.pos.y);
					C.gameScreen.project(tempV3);

					e.label.setX(tempV3.x - e.label.getWidth() / 2);
					e.label.setY(tempV3.y + e.scale.y * 50);

					labelGroup.addActor(e.label);
				}
			}
		}

	}

	public void updateViewing() {
		if (viewing != null) {
			// On the first container change seen, a pending request opens TRANSFER for a stash or
			// COLLECT otherwise; the request flag is cleared either way.
			if (lastViewingModified != viewing.containerLastModified) {
				lastViewingModified = viewing.containerLastModified;

				boolean stash;
				if (viewing.dnaState.dna.container != null && viewing.dnaState.dna.container.stash) {
					stash = true;
				} else {
					stash = false;
				}

				if (showContainerWhenReady) {
					setWindowState(stash ? WindowState.TRANSFER : WindowState.COLLECT);
				}
				showContainerWhenReady = false;
			}
		}
	}

	@Override
	public boolean keyDown(int keycode) {
		return stage.keyDown(keycode);
	}

	@Override
	public boolean keyTyped(char c) {
		return stage.keyTyped(c);
	}

	@Override
	public boolean keyUp(int keycode) {

		if (C.debug) {

			// In debug builds TAB toggles the console, the up and down arrows change zoom by 0.05
			// without the pinch clamp, and Z resets zoom to 1.
			if (Keys.TAB == keycode) {
				consolePanel.setVisible(!consolePanel.isVisible());
			}

			if (keycode == Keys.DPAD_UP) {
				C.settings.zoom -= 0.05f;

			} else if (keycode == Keys.DPAD_DOWN) {
				C.settings.zoom += 0.05f;
			} else if (keycode == Keys.Z) {
				C.settings.zoom = 1;
			}
		}

		if (keycode == Keys.BACK || keycode == Keys.MENU || keycode == Keys.ESCAPE) {

			// Uses setWindowState, not toggle, so pressing back again keeps the character window
			// open; the key still reaches the stage afterwards.
			setWindowState(WindowState.CHARACTER);
		}

		return stage.keyUp(keycode);
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return stage.scrolled(amountX, amountY);
	}

	public void drag(Draggable b) {
		// Ignored while another drag is active; otherwise the 50-unit icon is centered on the
		// current pointer.
		if (this.dragging == null) {
			canDrop = false;
			this.dragging = b;

			dragIconLabel.setVisible(false);
			dragIconImage.setDrawable(dragging.dragIcon());
			dragIcon.setWidth(50);
			dragIcon.setHeight(50);

			in.set(Gdx.input.getX(), Gdx.input.getY());
			out = stage.screenToStageCoordinates(in);

			dragIcon.setX(out.x - dragIcon.getWidth() / 2);
			dragIcon.setY(out.y - dragIcon.getHeight() / 2);
			// Clearing actions cancels a fade-out and remove left over from the previous drop,
			// which would otherwise detach the new icon.
			dragIcon.clearActions();

			stage.addActor(dragIcon);

		}
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		pinching = false;
		cancelClick = false;

		if (pointer == 0) {
			mousePos.set(x, y);
		} else {
			// Any pointer other than 0 starts a pinch; its start distance to the first finger's
			// touchDown point is scaled by 0.1, and the current zoom is recorded as the base.
			pinching = true;
			pinchDistance = mousePos.dst(x, y) * 0.1f;
			pinchInitialValue = C.settings.zoom;
		}

		boolean result = false;

		try {
			// A NullPointerException from the stage is logged and the touch is reported as
			// unhandled.
			result = stage.touchDown(x, y, pointer, button);
		} catch (NullPointerException e) {
			Ge.log.e("Hud.touchDown() - NullPointerException");
		}

		return result;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	/**
	 * Reused for screen-to-stage conversion; after those calls, out refers to this same vector.
	 */
	Vector2 in = new Vector2();

	@Override
	public boolean touchDragged(int x, int y, int pointer) {

		boolean result;

		if (pinching) {
			longPressAllowed = false;

			if (pointer > 0 && pinchDistance > 0) {

				pinchingTime = 0.25f; // things get funny if the fingers are released too fast

				float d = mousePos.dst(x, y) * 0.1f;

				if (d > 0) {
					// Zoom is inversely proportional to finger spread: a start distance of 20 now
					// at 40 with base zoom 1 gives 0.5, which is clamped to 0.7.
					C.settings.zoom = pinchInitialValue * (pinchDistance / d);
					if (C.settings.zoom < 0.7f) {
						C.settings.zoom = 0.7f;
					} else if (C.settings.zoom > 1.1f) {
						C.settings.zoom = 1.1f;
					}
				}
			}

			result = stage.touchDragged(x, y, pointer);

		} else {

			// 250 is the squared threshold distance from the touchDown point, about 15.8 pixels.
			if (mousePos.dst2(x, y) > 250) {
				cancelClick = true;
				longPressAllowed = false;

				if (dragging != null) {
					out = stage.screenToStageCoordinates(in.set(x, y));
					Actor activator = hudLayer.hit(out.x, out.y, true);
					if (activator == null) {
						activator = hudLayer; // main screen has BG
					}

					dragIcon.setX(out.x - dragIcon.getWidth() / 2);
					dragIcon.setY(out.y - dragIcon.getHeight() / 2);

					canDrop = false;
					if (activator instanceof Droppable) {
						Droppable droppable = ((Droppable) activator);
						if (droppable.accept(dragging)) {
							canDrop = true;
						}
					}

					if (hudLayer.lastEntity != null) {
						// dropping is set only when the drop is accepted and the target is
						// hudLayer itself, meaning the world; update hides the floating icon then.
						hudLayer.lastEntity.dropping = canDrop && activator == hudLayer;
					}

				} else {

					// not in hud
					out = stage.screenToStageCoordinates(in.set(x, y));
					Actor activator = hudLayer.hit(out.x, out.y, true);
					if (activator == null) {
						constantMoving = true;
						constantMoveDestination.set(x, y);
					}
				}

			}

			result = stage.touchDragged(x, y, pointer);
		}

		return result;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {

		boolean result = false;

		// Without these globals the release is ignored, and the long-press state is not reset
		// because the try block is never entered.
		if (C.hud == null || C.messenger == null || C.entities == null || C.vision == null) {
			return false;
		}

		try {

			// Zeroing the delay lets a pending drag-move fire on the next update.
			constantMoveTime = 0.0f; // Last time of release

			if (pinching) {
				pinching = false;
				return false;
			}

			if (pinchingTime > 0) {
				// ignore releases while a pinch is winding down
				return false;
			}

			if (dragging != null) {
				out = stage.screenToStageCoordinates(in.set(x, y));
				Actor hit = hudLayer.hit(out.x, out.y, true);
				if (hit == null) {
					hit = hudLayer; // main screen has BG
				}
				// The Droppable under the finger, or hudLayer for empty space, receives the item;
				// then the icon fades out over 0.5 s and removes itself, the crafting state is
				// cleared, and the stage still gets the release.
				if (hit instanceof Droppable) {
					((Droppable) hit).dropped(dragging);
				}

				hudLayer.afterDrop();

				dragIcon.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
				dragging = null;

				C.crafting = null;

				result = stage.touchUp(x, y, pointer, button);
				return result;
			}

			result = stage.touchUp(x, y, pointer, button);
			// A release the stage handled never reaches the world click.
			if (result) {
				return result;
			}

			if (cancelClick) {
				clearSelection();
			} else {
				// Screen coordinates grow downward, so the click point moves 10 pixels left and 10
				// pixels down.
				inputActions.click(x - 10, y + 10); // FINGER OFFSET
			}

			// yes this has a lot of return, but try finally make sure we do the cleanUp anyway

			result = true;

		} finally {
			// Runs on every path out of the try, including early returns, so long-press state
			// always resets after a release.
			longPressTime = 0;
			longPress = false;
			longPressAllowed = true;
		}

		return result;
	}

	public void selectRecipe(RecipeHolder recipe) {
		// Closing through NONE also clears C.selected.
		craftButton.select(recipe, true);
		setWindowState(WindowState.NONE);
	}

	public void toWorldCoords(float x, float y, boolean snap, Vector2 out) {
		inputActions.toWorldCoords(x, y, snap, out);
	}

	public void setWindowState(Hud.WindowState windowState) {

		// Setting the current state again does not reapply it; it only hides the action panel when
		// nothing is selected.
		if (this.windowState == windowState) {

			if (C.selected == null) {
				actionWindow.setVisible(false);
			}

		} else {

			this.windowState = windowState;

			// Clearing the selection before applyWindowState keeps the action panel from being
			// shown again.
			if (this.windowState == WindowState.NONE) {
				C.selected = null;
			}

			applyWindowState();

		}

	}

	public void toggleWindowState(Hud.WindowState windowState) {

		// Unlike setWindowState, a toggle back to NONE keeps C.selected, so applyWindowState may
		// show the action panel again.
		if (this.windowState == windowState) {
			this.windowState = WindowState.NONE;
		} else {
			this.windowState = windowState;
		}

		applyWindowState();

	}

	private void hide(Actor a) {
		if (a.hasParent()) {
			a.remove();
		}
	}

	private void show(Actor a) {
		// An actor that already has any parent counts as shown and is not moved to hudLayer.
		if (!a.hasParent()) {
			hudLayer.addActor(a);
		}
	}

	public void applyWindowState() {

		// Each window is detached first, so exactly the windows the state attaches are visible
		// afterwards.
		hide(actionWindow);
		hide(inventoryPlayer);
		hide(inventorySelected);
		hide(collectWindow);
		hide(buildWindow);
		hide(charWindow);
		hide(labelWindow);
		hide(creditStoreWindow);
		hide(miniMap);

		cameraOffset.set(0, 0);

		if (windowState == WindowState.INVENTORY) { // is in the inventory
			cameraOffset.add(-3, 3);

			actionWindow.cancelHighlight();

			show(inventoryPlayer);
			inventoryPlayer.show(C.player);

			if (C.selected != null) {
				show(actionWindow);
				actionWindow.show();
			}

		} else if (windowState == WindowState.TRANSFER) { // is viewing a stash
			cameraOffset.add(-3, 3);

			actionWindow.cancelHighlight();

			show(inventoryPlayer);
			inventoryPlayer.show(C.player);

			// The viewed stash goes at the top of the stage and the player inventory stays at y
			// 115 below it.
			if (viewing != null) {
				show(inventorySelected);
				inventorySelected.show(viewing);
				inventorySelected.setY(stage.getHeight() - inventorySelected.getHeight() - spacing);
			}

		} else if (windowState == WindowState.BUILD) {
			cameraOffset.add(-3, 3);

			buildWindow.setY(craftButton.getY() + craftButton.getHeight() + spacing);
			show(buildWindow);
			buildWindow.show(C.player, true);

		} else if (windowState == WindowState.CRAFT) {

			// CRAFT, COLLECT and RENAME need a target; without one, the state is set but no window
			// appears.
			if (C.selected != null) {
				cameraOffset.add(3, -3);

				actionWindow.cancelHighlight();

				buildWindow.setY(charButton.getY() - buildWindow.getHeight());
				show(buildWindow);
				buildWindow.show(C.selected, false);
			}

		} else if (windowState == WindowState.COLLECT) {

			if (viewing != null) {

				actionWindow.cancelHighlight();

				show(collectWindow);
				collectWindow.show(viewing);
				collectWindow.setX((stage.getWidth() - collectWindow.getWidth()) / 2);
				collectWindow.setY((stage.getHeight() - collectWindow.getHeight()) / 2);
			}

		} else if (windowState == WindowState.CHARACTER) {

			show(charWindow);
			charWindow.show(C.player);

		} else if (windowState == WindowState.RENAME) {

			if (C.selected != null) {
				actionWindow.cancelHighlight();

				show(labelWindow);
				labelWindow.show(C.selected);
			}

		} else if (windowState == WindowState.CONSOLE) {

			// the console panel is toggled separately

		} else if (windowState == WindowState.MAP) {

			show(miniMap);
			miniMap.show(MiniMap.Mode.LARGE);

			C.selected = null;

		} else if (windowState == WindowState.STORE) {

			show(creditStoreWindow);
			creditStoreWindow.show();

		} else if (C.selected != null) {

			show(actionWindow);
			actionWindow.show();

		}

	}

	public boolean isLongPress() {
		return longPress;
	}

	public void showMessage(String msg, com.badlogic.gdx.scenes.scene2d.Action action) {

		messageLabel.setText(msg);
		// The box is 40 wider than the text and 60 high, centered on the stage; a preferred width
		// of 200 gives a 240-wide box at x (W - 240) / 2.
		messageGroup.setWidth(messageLabel.getPrefWidth() + 40);
		messageGroup.setHeight(60);
		messageGroup.setX((stage.getWidth() - messageGroup.getWidth()) / 2);
		messageGroup.setY((stage.getHeight() - messageGroup.getHeight()) / 2);

		messageLabel.setWidth(messageGroup.getWidth());
		messageLabel.setHeight(messageGroup.getHeight());

		messageGroupBg.setWidth(messageGroup.getWidth());
		messageGroupBg.setHeight(messageGroup.getHeight());
		messageGroupBg.layout();

		// The group is added only once; each call appends its action, so earlier fades can still
		// be running.
		if (messageGroup.getParent() == null) {
			stage.addActor(messageGroup);
		}

		if (action != null) {
			messageGroup.addAction(action);
		}

	}

	public void showDeadEffect() {
		setWindowState(WindowState.NONE);

		// Alphas are reset to 1 because earlier fade-outs leave them at 0; the blood fades over 10
		// s and the message over 6 s.
		blood.getColor().a = 1;
		messageGroup.getColor().a = 1;

		blood.addAction(Actions.sequence(Actions.fadeOut(10), Actions.removeActor()));
		stage.addActor(blood);

		showMessage(Ge.translate("hud.DeadMessage"), Actions.sequence(Actions.fadeOut(6), Actions.removeActor()));
	}

	public void setPaused(boolean paused) {
		if (paused) {
			showMessage(Ge.translate("hud.Paused"), Actions.fadeIn(0.5f));
		} else {
			// The fade-out and removal are added only when the message is on the stage.
			if (messageGroup.getParent() != null) {
				messageGroup.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
			}
		}
	}

	public void flyingIcon(Drawable icon, Actor from, Actor to) {

		// The icon flies from the origin of the source actor to the origin of the target actor;
		// the other overload adds an offset and a start delay.
		from.localToStageCoordinates(out.set(0, 0));
		to.localToStageCoordinates(out2.set(0, 0));

		FlyingIcon i = new FlyingIcon(icon, out.x, out.y, out2.x, out2.y, 0);

		stage.addActor(i);
	}

	public void flyingIcon(Drawable icon, Actor from, Actor to, float offsetX, float offsetY, float delay) {

		from.localToStageCoordinates(out.set(0, 0));
		to.localToStageCoordinates(out2.set(0, 0));

		FlyingIcon i = new FlyingIcon(icon, out.x, out.y, out2.x + offsetX, out2.y + offsetY, delay);

		stage.addActor(i);
	}

	public void clearSelection() {
		Ge.log.v("Hud clear selection");
		inputActions.clearLastClicked();
		C.selected = null;
		// Resetting lastSelected as well stops update from treating this change as a new
		// deselection.
		lastSelected = null;
		actionWindow.update();
	}

}
