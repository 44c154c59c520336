/*
 * Draws the terrain around the viewer in two stages and then a water plane. When a refresh has
 * produced new data, render copies the vertices into the terrain mesh and bakes the ground
 * textures into an offscreen frame buffer. Every frame it then draws the same mesh again with a
 * shader that samples that baked image and the light map, and finally blends a textured water quad
 * on top. refresh is the only path that rebuilds the data, either inline on its first call or on a
 * background thread. The two sides meet through the volatile hasRefreshed flag and the lock on the
 * shared TerrainRendererData.
 */
package com.pridanix.client.game.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Disposable;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.FrameBuffers;
import com.pridanix.client.game.assets.TerrainAssets;
import com.pridanix.client.game.light.LightMap;
import com.pridanix.client.util.ShaderReader;

import fabrica.ge.Ge;

public class TerrainRenderer implements Disposable {
    public static final int TERRAIN_TEX_SIZE = 2048;

    /**
     * Holds the vertex arrays that the meshes upload; update may write it off the render thread,
     * and render reads it only inside a block synchronized on it.
     */
    private final TerrainRendererData terrainData;

    /**
     * Main pass shader that maps the baked terrain image and the light map onto the mesh.
     */
    private final ShaderProgram shader;
    /**
     * Bake pass shader that blends the four ground textures into FrameBuffers.terrain.
     */
    private final ShaderProgram terrainShader;
    private final ShaderProgram waterShader;

    private final Mesh mesh;
    private final Mesh waterMesh;
	/**
	 * Water animation clock passed as u_time; it advances at a fifth of real time, so 5 seconds of
	 * frames add 1.0.
	 */
	private float time;

	/**
	 * Copy of the data's origin taken at upload time, so both passes use the origin that matches
	 * the vertices now in the mesh, not one a running update has already moved.
	 */
	private float originX;
	private float originY;

	/**
	 * Set by whichever thread finished an update and cleared by render when it uploads; volatile
	 * so the render thread sees a write made by the worker thread.
	 */
	private volatile boolean hasRefreshed;

    /**
     * Stays true until the first refresh, and render draws nothing while it is true.
     */
    private boolean firstTime = true;
	public TerrainRenderer() {

		// Each of the three programs is read from assets and compiled; if any fails, its log is
		// written and the process exits, so the constructor never returns with an uncompiled
		// shader.
		String terrainVertexShader = ShaderReader.readFromAssets("terrain.vs");
		String terrainFragmentShader = ShaderReader.readFromAssets("terrain.fs");
		shader = new ShaderProgram(terrainVertexShader, terrainFragmentShader);
		if (shader.isCompiled() == false) {
			Gdx.app.log("ShaderTest", shader.getLog());
			System.exit(0);
		}

		String terrainTileVertexShader = ShaderReader.readFromAssets("terrain-tile.vs");
		String terrainTileFragmentShader = ShaderReader.readFromAssets("terrain-tile.fs");
		terrainShader = new ShaderProgram(terrainTileVertexShader, terrainTileFragmentShader);
		if (terrainShader.isCompiled() == false) {
			Gdx.app.log("ShaderTest", terrainShader.getLog());
			System.exit(0);
		}

		String waterVertexShader = ShaderReader.readFromAssets("water.vs");
		String waterFragmentShader = ShaderReader.readFromAssets("water.fs");
		waterShader = new ShaderProgram(waterVertexShader, waterFragmentShader);
		if (waterShader.isCompiled() == false) {
			Gdx.app.log("ShaderTest", waterShader.getLog());
			System.exit(0);
		}

        terrainData = new TerrainRendererData();

        // One mesh serves both the bake pass and the main pass; its indices are set once here
        // because the grid layout never changes, and only vertices are replaced on upload.
        mesh = new Mesh(false, terrainData.vertices.length / 3, terrainData.indices.length, new VertexAttribute(VertexAttributes.Usage.Position, 4, "a_position"));
        mesh.setIndices(terrainData.indices);

        // Four corners of three floats and six indices for two triangles; only the corner
        // positions change, following the terrain origin.
        waterMesh = new Mesh(true, 4, 6, new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"));
        waterMesh.setIndices(terrainData.waterIndices);
	}
	
	/**
	 * The first call updates synchronously, so the first frame after it already has data. Later
	 * calls run update on a new thread so the frame is not stalled; render uploads the result once
	 * hasRefreshed is set. Update and upload hold terrainData's lock, so neither sees half of the
	 * other's data.
	 */
	public void refresh() {
        if (firstTime) {
            firstTime = false;
            terrainData.update();
            hasRefreshed = true;
		} else {
            new Thread() {
                @Override
                public void run() {
                    long t0 = System.currentTimeMillis();
                    terrainData.update();
                    long t1 = System.currentTimeMillis();
                    Ge.log.v("Terrain refresh: update " + (t1 - t0) + "ms");
                    hasRefreshed = true;
                }
            }.start();
        }
	}

	public void render(Matrix4 worldViewMatrix, LightMap lightMap) {
        // Skips the frame until refresh has run at least once and the last update found the world
        // loaded.
        if (!terrainData.hasData || firstTime) return;

        if (hasRefreshed) {
            // Cleared before the upload, so a refresh finishing afterwards sets it again and
            // causes another upload next frame instead of being lost.
            hasRefreshed = false;

            long t1 = System.currentTimeMillis();
            // The lock makes the origin and both vertex arrays come from the same update.
            synchronized (terrainData) {
                originX = terrainData.originX;
                originY = terrainData.originY;
                mesh.setVertices(terrainData.vertices);
                waterMesh.setVertices(terrainData.waterVertices);
            }

            // Bake pass: only after an upload is the mesh drawn into the offscreen buffer with
            // ground textures on units 0 to 3; other frames reuse the baked image.
            FrameBuffers.terrain.begin();
            Gdx.graphics.getGL20().glClearColor(0, 0, 0, 1);
            Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);
            Gdx.graphics.getGL20().glEnable(GL20.GL_TEXTURE_2D);

            Ge.log.v("Rendering terrain texture...");

            TerrainAssets.wetSandTexture.bind(0);
            TerrainAssets.sandTexture.bind(1);
            TerrainAssets.dirtTexture.bind(2);
            TerrainAssets.grassTexture.bind(3);

            terrainShader.begin();
            terrainShader.setUniformf("u_origin", originX, originY);
            terrainShader.setUniformi("s_texture1", 0);
            terrainShader.setUniformi("s_texture2", 1);
            terrainShader.setUniformi("s_texture3", 2);
            terrainShader.setUniformi("s_texture4", 3);

            mesh.render(terrainShader, GL20.GL_TRIANGLES);
            terrainShader.end();

            long t2 = System.currentTimeMillis();
            FrameBuffers.terrain.end();

            // Makes unit 0 active again after the bake bound textures on units up to 3.
            Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);

            Ge.log.v("Rendering terrain texture " + (t2 - t1) + "ms");
        }

        Color ambientColor = lightMap.ambientColor;

        // Main pass: baked terrain on unit 0, the light buffer on unit 1, drawn with depth testing
        // on.
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        FrameBuffers.terrain.getColorBufferTexture().bind(0);
        FrameBuffers.lights.getColorBufferTexture().bind(1);

        shader.begin();
        shader.setUniformMatrix("u_worldView", worldViewMatrix);
        shader.setUniformi("s_texture", 0);
        shader.setUniformi("s_lightMap", 1);
        shader.setUniformf("u_ambientColor", ambientColor.r, ambientColor.g, ambientColor.b, ambientColor.a);
        shader.setUniformf("u_light", lightMap.originX, lightMap.originY, 16f);
        shader.setUniformf("u_origin", originX, originY);
        shader.setUniformf("desaturation", C.environment.desaturation);

        mesh.render(shader, GL20.GL_TRIANGLES);
        shader.end();

        // Water is drawn last with standard alpha blending so terrain below shows through its
        // transparent parts.
        Gdx.gl.glEnable(GL20.GL_BLEND);

        time += Gdx.graphics.getDeltaTime() * 0.2f;

        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        TerrainAssets.waterTexture.bind(0);

        waterShader.begin();
        waterShader.setUniformMatrix("u_worldView", worldViewMatrix);
        waterShader.setUniformi("s_texture", 0);
        waterShader.setUniformf("u_time", time);
        waterShader.setUniformf("u_ambientColor", ambientColor.r, ambientColor.g, ambientColor.b, ambientColor.a);
        waterShader.setUniformf("desaturation", C.environment.desaturation);

        waterMesh.render(waterShader, GL20.GL_TRIANGLES);
        waterShader.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);

        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
	}

	@Override
	public void dispose() {
        // Frees the two meshes and three programs made in the constructor; frame buffers and
        // textures come from the asset classes and are not freed here.
        mesh.dispose();
        waterMesh.dispose();
		shader.dispose();
        terrainShader.dispose();
        waterShader.dispose();
	}
}
