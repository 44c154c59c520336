package com.pridanix.client.game.assets;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.pridanix.client.C;

import fabrica.ge.Ge;

public class FrameBuffers {

    public static FrameBuffer lights;
    public static FrameBuffer terrain;

    /**
     * Each buffer is built only while its field is null, so repeated calls keep existing buffers.
     * The log line only marks creation of `lights`.
     */
    public static void create() {
        if (lights == null) {
            Ge.log.v("Framebuffers created");
            lights = new FrameBuffer(Pixmap.Format.RGBA8888, 256, 256, false);
        }
        if (terrain == null) {
            terrain = new FrameBuffer(Pixmap.Format.RGBA8888, 2048, 2048, false);
        }
    }

    public static void dispose() {
        Ge.log.v("Framebuffers disposed");
        lights = C.dispose(lights);
        terrain = C.dispose(terrain);
    }
}
