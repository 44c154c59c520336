/*
 * Allocates two square RGBA8888 frame buffers without a depth buffer and keeps them in static
 * fields. One is sized by LightMap.SIZE and the other by TerrainRenderer.TERRAIN_TEX_SIZE.
 */
package com.pridanix.client.game.assets;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.pridanix.client.C;
import com.pridanix.client.game.light.LightMap;
import com.pridanix.client.game.renderer.TerrainRenderer;

import fabrica.ge.Ge;

public class FrameBuffers {

    public static FrameBuffer lights;
    public static FrameBuffer terrain;

    public static void create() {
        // The null checks make create() repeatable, since an existing buffer is kept and only a
        // null field gets a new one. The log line runs only when lights is built.
        if (lights == null) {
            Ge.log.v("Framebuffers created");
            lights = new FrameBuffer(Pixmap.Format.RGBA8888, LightMap.SIZE, LightMap.SIZE, false);
        }
        if (terrain == null) {
            terrain = new FrameBuffer(Pixmap.Format.RGBA8888, TerrainRenderer.TERRAIN_TEX_SIZE, TerrainRenderer.TERRAIN_TEX_SIZE, false);
        }
    }

    public static void dispose() {
        Ge.log.v("Framebuffers disposed");
        lights = C.dispose(lights);
        terrain = C.dispose(terrain);
    }
}
