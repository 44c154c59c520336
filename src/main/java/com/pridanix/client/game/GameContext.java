/*
 * Builds the client's rendering and effect tables from the parsed game XML in C.gameXML. The
 * constructor reads particles, footstep effects, environment emissions, equipment frames and item
 * controllers, in that order. Along the way it replaces C.particles and C.environment. Item
 * controllers go into an array indexed by DNA id. The lookup methods log an error and serve a
 * fixed fallback StaticController whenever a DNA has no entry or is null. A failure in any loader
 * skips the loaders after it, but the fallback controller is still created.
 */
package com.pridanix.client.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.pridanix.client.C;
import com.pridanix.client.controller.CastController;
import com.pridanix.client.controller.CharEntityController;
import com.pridanix.client.controller.ContainerController;
import com.pridanix.client.controller.DynamicController;
import com.pridanix.client.controller.Effect;
import com.pridanix.client.controller.Emission;
import com.pridanix.client.controller.EntityController;
import com.pridanix.client.controller.FlyerController;
import com.pridanix.client.controller.PlayerEntityController;
import com.pridanix.client.controller.StaticController;
import com.pridanix.client.controller.StaticRotatedController;
import com.pridanix.client.controller.StaticTriggerController;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.particle.ParticleController;
import com.pridanix.client.particle.Particles;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.types.Reaction;

import fabrica.ge.Ge;

import java.util.HashMap;
import java.util.Map;

public class GameContext {

    /**
     * Stores equipment frames for each Dna in <equipments>
     */
    public Map<String, Sprite[][]> equip;

    /**
     * Footstep effects per terrain dna
     */
    public Map<Dna, Effect> footsteps = new HashMap<>();

    /**
     * Entity controllers indexed by dna id
     */
    public EntityController[] entityControllers = new EntityController[DnaMap.MAX_ID];

    /**
     * Will use this to render dna with no mapped controller
     */
    public StaticController fallbackController;

    public GameContext() {
        try {
            XmlReader.Element root = C.gameXML;

            loadParticles(root);

            loadFootSteps(root);

            loadEnvironment(root);

            loadEquipments(root);

            loadItems(root);

        } catch (Throwable t) {

            // Catching Throwable also catches the NullPointerException from a missing section,
            // where getChildByName returns null. Tables filled before the failure stay filled, and
            // the device-error callback reports the problem.
            Ge.log.e("Unable to read game xml", t);
            t.printStackTrace();

            C.events.onDeviceError("Unable to load assets, please try reinstalling", t);
        }

        // create fallback controller
        fallbackController = new StaticController();
        // Arguments follow the order of the setup call in loadItems: sprite at 900,100 with size
        // 50, white and opaque at scale 1, and layer 5. The icon and craft icon are both at
        // 450,50, with one frame, snapped and floating, no offset and no equip frames.
        fallbackController.setup(900, 100, 50, 1, 1, 1, 1, 1, 5, 450, 50, 1, 0, true,false,0,0,450,50,false,0,0,true,false,null);
    }

    private void loadEquipments(XmlReader.Element root) {
        // Each equipments child is keyed by its dna attribute; charFrames gets 4 as its third
        // argument and a size that defaults to 64. A repeated dna replaces the earlier entry.
        equip = new HashMap<>();
        XmlReader.Element items = root.getChildByName("equipments");
        for (int i = 0; i < items.getChildCount(); i++) {
            XmlReader.Element child = items.getChild(i);
            Sprite[][] sprites = EntityAssets.charFrames(child.getIntAttribute("x", 0), child.getIntAttribute("y", 0), 4, child.getIntAttribute("size", 64));
            equip.put(child.getAttribute("dna"), sprites);
        }
    }

    private void loadItems(XmlReader.Element root) {
        XmlReader.Element items = root.getChildByName("items");
        for (int i = 0; i < items.getChildCount(); i++) {
            XmlReader.Element child = items.getChild(i);
            // Get and inverse layer
            int layer = child.getIntAttribute("layer", 0);
            // Values outside 0..10 are logged and treated as 0, which the inversion below turns
            // into 10. An in-range value such as 3 becomes 7.
            if (layer < 0 || layer > 10) {
                Ge.log.e("Invalid Layer value: " + layer);
                layer = 0;
            }
            layer = 10 - layer;

            EntityController controller = null;
            // The element name picks the controller class; any other name leaves controller null,
            // and the element is skipped without a log.
            if ("dynamic".equals(child.getName())) {
                controller = new DynamicController();
            } else if ("player".equals(child.getName())) {
                controller = new PlayerEntityController();
            } else if ("char".equals(child.getName())) {
                controller = new CharEntityController();
            } else if ("static".equals(child.getName())) {
                controller = new StaticController();
            } else if ("rotated".equals(child.getName())) {
                controller = new StaticRotatedController();
            } else if ("container".equals(child.getName())) {
                controller = new ContainerController();
            } else if ("flyer".equals(child.getName())) {
                controller = new FlyerController();
            } else if ("trigger".equals(child.getName())) {
                controller = new StaticTriggerController();
            } else if ("cast".equals(child.getName())) {
                controller = new CastController();
            }

            if (controller != null) {
                // The presence of offsetX alone turns offsets on, so offsetX="0" still counts;
                // offsetY defaults to 0 either way.
                boolean hasOffset = child.getAttributes().containsKey("offsetX");
                controller.setup(child.getIntAttribute("x", 0), child.getIntAttribute("y", 0),
                        child.getIntAttribute("size", 100), child.getFloatAttribute("r", 1),
                        child.getFloatAttribute("g", 1), child.getFloatAttribute("b", 1),
                        child.getFloatAttribute("a", 1),
                        child.getFloatAttribute("scale", 1),
                        layer,
                        child.getIntAttribute("iconX", 0),
                        child.getIntAttribute("iconY", 0),
                        child.getIntAttribute("frames", 1),
                        child.getFloatAttribute("frameRate", 0.1f),
                        child.getBooleanAttribute("snap", false),
                        hasOffset,
                        child.getFloatAttribute("offsetX", 0),
                        child.getFloatAttribute("offsetY", 0),
                        child.getIntAttribute("craftIconX", 400),
                        child.getIntAttribute("craftIconY", 0),
                        child.getBooleanAttribute("map", false),
                        child.getIntAttribute("pickPriority", 0),
                        child.getIntAttribute("recipePriority", 0),
                        child.getBooleanAttribute("floating", false),
                        child.getBooleanAttribute("blood", false),
                        child.getAttribute("equip", null)
                );

                // Add reactions
                for (int j = 0; j < child.getChildCount(); j++) {
                    XmlReader.Element c = child.getChild(j);
                    if ("react".equals(c.getName())) {
                        String actions = c.getAttribute("on", "");
                        // One "on" string can name several actions, and each action gets its own
                        // Effect built from the same attributes.
                        for (Byte action : Reaction.parseActions(actions)) {
                            Effect effect = new Effect(
                                    c.getAttribute("sounds", null),
                                    c.getAttribute("particles", null),
                                    c.getIntAttribute("vibrate", 0),
                                    c.getIntAttribute("shake", 0)
                            );
                            controller.addReaction(action, effect);
                        }
                    }
                    if ("emit".equals(c.getName())) {
                        float soundRate = c.getFloatAttribute("rate", 1);
                        // Particle rate falls back to the sound rate, so rate="2" alone gives both
                        // rates 2.
                        float particleRate = c.getFloatAttribute("particleRate", soundRate);
                        Effect effect = new Effect(
                                c.getAttribute("sounds", null),
                                c.getAttribute("particles", null),
                                c.getIntAttribute("vibrate", 0),
                                c.getIntAttribute("shake", 0)
                        );
                        controller.addEmission(soundRate, particleRate, effect);
                    }
                    if ("cause".equals(c.getName())) {
                        float rate = c.getFloatAttribute("rate", 1);
                        float time = c.getFloatAttribute("time", 1);
                        Effect effect = new Effect(
                                c.getAttribute("sounds", null),
                                c.getAttribute("particles", null),
                                c.getIntAttribute("vibrate", 0),
                                c.getIntAttribute("shake", 0)
                        );
                        // Unlike react, a single Emission object is shared by every action listed
                        // in "on".
                        Emission cause = new Emission(rate, time, effect);
                        for (Byte b : Reaction.parseActions(c.getAttribute("on", ""))) {
                            controller.addCause(b, cause);
                        }
                    }
                }
                // mapEntityController silently drops an unknown dna, and the controller built
                // above is then lost.
                mapEntityController(child.getAttribute("dna"), controller);
            }
        }
    }

    private void loadEnvironment(XmlReader.Element root) {
        XmlReader.Element environmentEl = root.getChildByName("environment");
        // Replaces any earlier C.environment. Each child's tag name is ignored; only its on,
        // sounds and music attributes are read.
        C.environment = new Environment();
        for (int i = 0; i < environmentEl.getChildCount(); i++) {
            XmlReader.Element el = environmentEl.getChild(i);
            C.environment.addEmission(el.getAttribute("on"), el.getAttribute("sounds", null), el.getAttribute("music", null));
        }
    }

    private void loadFootSteps(XmlReader.Element root) {
        XmlReader.Element footstepsEl = root.getChildByName("footsteps");
        for (int i = 0; i < footstepsEl.getChildCount(); i++) {
            XmlReader.Element footstepEl = footstepsEl.getChild(i);
            // get dna
            String dna = footstepEl.getAttribute("dna");
            // effect
            Effect fx = new Effect(
                    footstepEl.getAttribute("sounds", null),
                    footstepEl.getAttribute("particles", null),
                    0, 0
            );
            // add to map
            Dna terrainDna = DnaMap.get(dna);
            // An unknown terrain name is logged and skipped rather than ending the load. Footstep
            // effects never vibrate or shake.
            if (terrainDna == null) {
                Ge.log.e("Unable to find DNA with name " + dna + " in <footsteps>");
            } else {
                footsteps.put(terrainDna, fx);
            }
        }
    }

    private void loadParticles(XmlReader.Element root) {
        // Replaces C.particles, so controllers from an earlier load are gone; each child is
        // registered under its name attribute.
        C.particles = new Particles();
        XmlReader.Element particles = root.getChildByName("particles");
        for (int i = 0; i < particles.getChildCount(); i++) {
            XmlReader.Element child = particles.getChild(i);
            ParticleController controller = new ParticleController();
            controller.amount = child.getIntAttribute("amount", 1);
            controller.time = child.getFloatAttribute("time", 1);
            controller.fadeInTime = child.getFloatAttribute("fadeInTime", 0);
            controller.startSize = child.getFloatAttribute("startSize", 1);
            controller.endSize = child.getFloatAttribute("endSize", 1);
            controller.minSpeed = child.getFloatAttribute("minSpeed", 0);
            controller.maxSpeed = child.getFloatAttribute("maxSpeed", 0);
            // Vectors and colours are space-separated strings. The defaults give no offset or
            // direction, and a white that fades from opaque to fully transparent.
            controller.minOffset = parseVector2(child.getAttribute("minOffset", "0 0"));
            controller.maxOffset = parseVector2(child.getAttribute("maxOffset", "0 0"));
            controller.minDirection = parseVector2(child.getAttribute("minDirection", "0 0"));
            controller.maxDirection = parseVector2(child.getAttribute("maxDirection", "0 0"));
            controller.startColor = parseColor(child.getAttribute("startColor", "1 1 1 1"));
            controller.endColor = parseColor(child.getAttribute("endColor", "1 1 1 0"));
            controller.light = child.getFloatAttribute("light", 0);
            controller.sprite = EntityAssets.getSprite(
                    child.getIntAttribute("spriteX", 0),
                    child.getIntAttribute("spriteY", 0),
                    child.getIntAttribute("spriteSize", 50));

            C.particles.addController(child.getAttribute("name"), controller);
        }
    }

    private Vector2 parseVector2(String value) {
        try {
            // Only the first two tokens are read, and extra ones are ignored. A single value, or a
            // doubled space as in "1  2", leaves a token missing or empty. The resulting exception
            // is rethrown as IllegalStateException naming the text, which stops the constructor's
            // loading.
            String[] values = value.split(" ");
            return new Vector2(
                    Float.parseFloat(values[0]),
                    Float.parseFloat(values[1])
            );
        } catch (Throwable t) {
            throw new IllegalStateException("Unable to parse vector: " + value, t);
        }
    }

    private Color parseColor(String value) {
        try {
            // Needs four tokens in red, green, blue, alpha order; failures are wrapped the same
            // way as in parseVector2.
            String[] values = value.split(" ");
            return new Color(
                    Float.parseFloat(values[0]),
                    Float.parseFloat(values[1]),
                    Float.parseFloat(values[2]),
                    Float.parseFloat(values[3])
            );
        } catch (Throwable t) {
            throw new IllegalStateException("Unable to parse color: " + value, t);
        }
    }

    public void mapEntityController(String dna, EntityController controller) {
        // Names absent from DnaMap are ignored, and a later call for the same dna overwrites the
        // earlier controller.
        if (DnaMap.contains(dna)) {
            entityControllers[DnaMap.get(dna).id] = controller;
        }
    }

    public EntityController getEntityController(Entity entity) {
        // The dna id indexes the array directly, so it must be below DnaMap.MAX_ID.
        EntityController entityController = entityControllers[entity.dnaState.dna.id];
        if (entityController == null) {
            // Logged on every lookup that misses, not just the first.
            Ge.log.e("No controller mapped in game.xml for dna " + entity.dnaState.dna.name);
            entityController = fallbackController;
        }
        return entityController;
    }

    public Drawable getEntityIcon(Entity entity) {
        Drawable drawable;
        EntityController entityController = entityControllers[entity.dnaState.dna.id];
        if (entityController == null) {
            Ge.log.e("No controller mapped in game.xml for dna " + entity.dnaState.dna.name);
            drawable = fallbackController.icon(entity);
        } else {
            drawable = entityController.icon(entity);
        }
        return drawable;
    }

    public Drawable getEntityIcon(Dna dna) {
        Drawable drawable;
        if (dna == null) {
            Ge.log.e("No controller mapped DNA is null");
            // Icons for a bare Dna are requested with a null entity, both here and for mapped
            // controllers below.
            drawable = fallbackController.icon(null);
        } else {
            EntityController entityController = entityControllers[dna.id];
            if (entityController == null) {
                Ge.log.e("No controller mapped in game.xml for dna " + dna.name);
                drawable = fallbackController.icon(null);
            } else {
                drawable = entityController.icon(null);
            }
        }
        return drawable;
    }

    public EntityController getController(Dna dna) {
        EntityController entityController;

        // Same lookup as getEntityController but starting from a Dna; a null Dna also gets the
        // fallback.
        if (dna == null) {
            Ge.log.e("No controller mapped DNA is null");
            entityController = fallbackController;
        } else {
            entityController = entityControllers[dna.id];
            if (entityController == null) {
                Ge.log.e("No controller mapped in game.xml for dna " + dna.name);
                entityController = fallbackController;
            }
        }

        return entityController;
    }
}
