/*
 * Runs the in-game frame: it advances the session, world view, lights, entities, sound and HUD,
 * moves an orthographic camera after the followed position, then draws the world renderer with the
 * HUD stage over it. A resume sets a flag so the next frame in which the user is present re-runs
 * show and forces a terrain refresh. The screen registers its HUD and light map in the C globals
 * and disposes them with the renderer.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.game.hud.Hud;
import com.pridanix.client.game.hud.MiniMapTexture;
import com.pridanix.client.game.light.LightMap;
import com.pridanix.client.game.renderer.Renderer;
import com.pridanix.client.sound.Sounds;
import com.pridanix.core.api.M;
import com.pridanix.core.api.world.EntityQuery;

import fabrica.ge.Ge;

public class GameScreen implements Screen {
    private final static float MAX_ZOOM = 1.1f;
    private final static float MIN_ZOOM = 0.7f;

    public final static float UNIT_TO_PIXEL = 55f;

    /**
     * Offset of the camera from the followed point; with the direction set in the constructor the
     * camera looks down on the map diagonally.
     */
    private static final Vector3 CAM_DIST = new Vector3(-7f, 10f, 7f);

    boolean resumed = false;

    public final Stage stage;

    private final Hud hud;
    private final LightMap lights;

    public Renderer renderer;
    public OrthographicCamera camera;

    public GameScreen() {
        stage = new Stage(new StretchViewport(500f, C.VIEWPORT_HEIGHT));

        // Viewport in world units: 500 virtual pixels at 55 pixels per unit is about 9.1 units
        // wide.
        camera = new OrthographicCamera(500f / UNIT_TO_PIXEL, C.VIEWPORT_HEIGHT / UNIT_TO_PIXEL);

        camera.position.set(CAM_DIST);
        camera.direction.set(0.5f, -0.75f, -0.5f);
        camera.near = 0.5f;
        camera.far = 300f;
        // Starts below MIN_ZOOM; render eases it toward the clamped setting.
        camera.zoom = 0.55f;

        hud = C.hud = new Hud(stage, camera);
        lights = C.lights = new LightMap();

        renderer = new Renderer(camera);
    }

    /**
     * Advances the session only, without updating or drawing anything else.
     */
    public void prepare(float dt) {
        C.session.render(dt);
    }

    @Override
    public void render(float dt) {
        if (C.session == null) return;

        // A session that returns false skips the whole update and draw for this frame.
        if (!C.session.render(dt)) return;

        // After resume nothing runs until the user is present; then show re-sets input and
        // re-sends the player query, and the dirty flag forces a terrain rebuild.
        if (resumed) {
            if (!C.userPresent) return;

            Ge.log.v("GameScreen resumed");

            show();

            C.vision.isDirty = true;
            resumed = false;
        }

        C.vision.clear();
        C.vision.update(C.messenger, C.player.pos.x, C.player.pos.y, dt);

        // Entity and particle updates run between begin and end of the light map, which is centred
        // on the player.
        lights.begin(C.player.pos.x, C.player.pos.y);

        C.entities.update(dt);
        C.particles.update(dt);

        lights.end();

        C.environment.update(dt);

        Sounds.update(dt);
        hud.update(dt);

        // The setting is clamped to 0.7..1.1 and the camera closes dt * 5 of the gap per frame; at
        // dt 0.016 from 0.55 toward 0.7 it gains 0.012.
        if (camera.zoom != C.settings.zoom) {
            if (C.settings.zoom < MIN_ZOOM) {
                C.settings.zoom = MIN_ZOOM;
            } else if (C.settings.zoom > MAX_ZOOM) {
                C.settings.zoom = MAX_ZOOM;
            }
            camera.zoom += (C.settings.zoom - camera.zoom) * dt * 5f;
        }

        // Map y becomes camera z: the camera sits at followed x - 6, height 10, followed y + 6.
        camera.position.x = C.cameraPosition.x + CAM_DIST.x + 1;
        camera.position.y = CAM_DIST.y;
        camera.position.z = C.cameraPosition.y + CAM_DIST.z - 1;
        camera.update();

        // Terrain is rebuilt only when vision marks itself dirty; after the first time refresh
        // finishes on another thread, so new terrain can appear a frame or more later.
        if (C.vision.isDirty) {
            C.vision.isDirty = false;
            renderer.terrainRenderer.refresh();
        }

        Gdx.gl.glClearColor(0, 0, 0, 1);

        // Depth is cleared as well because the terrain and water passes use depth testing.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        renderer.render();

        stage.act(dt);
        stage.draw();
    }

    @Override
    public void dispose() {
        // Each global is replaced by what C.dispose returns, so later code reads that value
        // instead of the disposed object.
        C.vision = C.dispose(C.vision);
        C.entities = C.dispose(C.entities);
        C.lights = C.dispose(C.lights);
        C.hud = C.dispose(C.hud);

        renderer.dispose();
        stage.dispose();

        EntityAssets.dispose();
        MiniMapTexture.dispose();

        Ge.log.v("Game disposed");
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {
        // The game is saved on every pause when a manager exists.
        if (C.gameManager != null) {
            C.gameManager.pause();
            C.gameManager.save();
        }
    }

    @Override
    public void resume() {
        if (C.gameManager != null) {
            C.gameManager.resume();
        }
        resumed = true;
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void show() {
        C.analytics.trackScreen(getClass().getSimpleName());
        // Input goes to the HUD held in C.hud rather than to the stage.
        Gdx.input.setInputProcessor(C.hud);

        Sounds.stopMusic(true);

        if (C.gameManager != null) {
            C.gameManager.resume();
        }

        // Sends a QUERY_ENTITY message for the player's entity, offset 0, each time the screen is
        // shown with a messenger present.
        if (C.messenger != null) {
            EntityQuery entityQuery = new EntityQuery();
            entityQuery.id = C.playerId;
            entityQuery.entityId = 0;
            entityQuery.offset = 0;
            C.messenger.send(M.QUERY_ENTITY, entityQuery);
        }
    }

    /**
     * Projects into the same 500 by C.VIEWPORT_HEIGHT space the stage uses, so results can place
     * HUD actors.
     */
    public void project(Vector3 vector) {
        camera.project(vector, 0, 0, 500f, C.VIEWPORT_HEIGHT);
    }
}
