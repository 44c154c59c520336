/*
 * Draws additive light sprites into the shared lights framebuffer for a 16 by 16 world-unit window
 * around a center, and records up to 64 of those lights for tinting entities on the CPU. A pass is
 * begin(center), any number of add calls, then end(). end() publishes the recorded lights to
 * apply(), which combines the ambient color, the multiplier color and each light's falloff into
 * one packed color per entity.
 */
package com.pridanix.client.game.light;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.FrameBuffers;
import com.pridanix.client.game.assets.TerrainAssets;

public class LightMap implements Disposable {
    
    /**
     * World-unit width of the window. SCALE turns units into framebuffer pixels, so SIZE is 256
     * and HALF_SIZE 128, the pixel position of the center.
     */
    public static final float BOUNDS = 16;
    public static final float HALF_BOUNDS = BOUNDS / 2;
    public static final float SCALE = 16;
    public static final int SIZE = (int) (BOUNDS * SCALE);
    public static final int HALF_SIZE = SIZE / 2;
    
    private static final float WHITE = Color.WHITE.toFloatBits();
    
    public final Color ambientColor = new Color();
    public final Color multiplierColor = new Color(1, 1, 1, 1);
    
    private final Array<Light> renderingLights = new Array<Light>();
    private final SpriteBatch batch;
    /**
     * Preallocated pool reused every pass. Its length caps how many lights apply() sees, but
     * lights past the cap are still drawn into the framebuffer.
     */
    private final Light[] lights;
    
    public float originX, originY, centerX, centerY;
    public int lightCount;

    
    public LightMap() {
        batch = new SpriteBatch();
        batch.enableBlending();
        // Additive blending, so overlapping lights sum their brightness instead of covering one
        // another.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        
        lights = new Light[64];
        for (int i = 0; i < lights.length; i++) {
            lights[i] = new Light();
        }
    }
    
    
    public void begin(float centerX, float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.originX = centerX - HALF_BOUNDS;
        this.originY = centerY - HALF_BOUNDS;
        
        final FrameBuffer lights = FrameBuffers.lights;
        
        lights.begin();
        Gdx.graphics.getGL20().glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        Gdx.graphics.getGL20().glClearColor(0, 0, 0, 1);
        Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.graphics.getGL20().glEnable(GL20.GL_TEXTURE_2D);
        
        batch.begin();
        
        // Resets the recorded lights for this pass. renderingLights still holds the same Light
        // objects, which add() overwrites, so apply() reads a whole pass only after end().
        lightCount = 0;
    }
    
    public void add(float x, float y, float range) {
        add(x, y, range, WHITE, 1f, 1f, 1f);
    }
    
    public void add(float x, float y, float range, Color color) {
        add(x, y, range, color.toFloatBits(), color.r, color.g, color.b);
    }
    
    public void add(float x, float y, float range, float colorBits, float r, float g, float b) {
        // range acts as the light's diameter: the quad side is range * SCALE pixels, and apply()
        // uses a radius of range / 2.
        float size = range * SCALE;
        
        // Maps world coordinates to framebuffer pixels around HALF_SIZE, shifted a quarter unit
        // (plus on x, minus on y); e.g. x = centerX + 2 gives tx = 128 + 2.25 * 16 = 164.
        float tx = HALF_SIZE + ((x - centerX) + 0.25f) * SCALE;
        float ty = HALF_SIZE + ((y - centerY) - 0.25f) * SCALE;
        
        // The cull tests the full size around the center, not the half-size hr that is drawn.
        if (tx + size < 0 || tx - size >= SIZE) {
            return;
        }
        if (ty + size <= 0 || ty - size >= SIZE) {
            return;
        }
        
        float hr = size / 2;
        
        batch.setPackedColor(colorBits);
        batch.draw(TerrainAssets.lightTexture, tx - hr, ty - hr, size, size);
        
        if (lightCount < lights.length) {
            Light light = lights[lightCount];
            light.x = x;
            light.y = y;
            // Stores (range / 2) squared so apply() can compare squared distances without a square
            // root; range 4 gives 4.
            light.radiusSquared = (range * range) / 4;
            light.r = r;
            light.g = g;
            light.b = b;
            lightCount++;
        }
    }
    
    /**
     * Must follow begin(). Afterwards renderingLights holds exactly this pass's lightCount lights,
     * in add order.
     */
    public void end() {
        batch.end();
        FrameBuffers.lights.end();
        
        renderingLights.clear();
        for (int i = 0; i < lightCount; i++) {
            renderingLights.add(lights[i]);
        }
    }
    
    
    public FrameBuffer getFrameBuffer() {
        return FrameBuffers.lights;
    }
    
    /**
     * Returns a packed float color for the entity's vertices; the selected entity always gets full
     * white. Channels start at (entity color + ambient) * ambient alpha * multiplier. Each
     * published light within its radius adds its color scaled by falloff. r, g and b are capped at
     * 1 but not floored, and alpha is the entity's own.
     */
    public float apply(Entity entity) {
        final float colorBits;
        
        if (C.selected == entity) {
            colorBits = WHITE;
        }
        else {
            float r = (entity.color.r + ambientColor.r) * ambientColor.a * multiplierColor.r;
            float g = (entity.color.g + ambientColor.g) * ambientColor.a * multiplierColor.g;
            float b = (entity.color.b + ambientColor.b) * ambientColor.a * multiplierColor.b;
            float a = entity.color.a;
            
            for (int i = 0; i < renderingLights.size; i++) {
                Light light = renderingLights.get(i);
                float dx = entity.pos.x - light.x;
                float dy = entity.pos.y - light.y;
                float dst2 = (dx * dx + dy * dy);
                
                if (dst2 > 0) {
                    float factor = light.radiusSquared - dst2;
                    
                    if (factor > 0f) {
                        // Falloff is linear in squared distance: with a radiusSquared of 4 and dst2
                        // of 1 the light adds 0.75 of its color.
                        factor /= light.radiusSquared;
                        r += light.r * factor;
                        g += light.g * factor;
                        b += light.b * factor;
                    }
                }
                else {
                    r += light.r;
                    g += light.g;
                    b += light.b;
                }
            }
            
            if (r > 1f) r = 1f;
            if (g > 1f) g = 1f;
            if (b > 1f) b = 1f;
            
            // Packs alpha, blue, green and red from high byte to low, as libGDX packed colors are
            // laid out; e.g. r 1, g 0.5, b 0, a 1 gives 0xFF007FFF.
            int color = ((int) (255 * a) << 24) | ((int) (255 * b) << 16) | ((int) (255 * g) << 8) | (int) (255 * r);
            // Clearing the lowest alpha bit, as Color.toFloatBits does, keeps the float exponent
            // below all ones, so the int is never a NaN bit pattern.
            colorBits = Float.intBitsToFloat(color & 0xfeffffff);
        }
        
        return colorBits;
    }
    
    @Override
    public void dispose() {
        // Only the batch is released here; the framebuffer is left to FrameBuffers.
        batch.dispose();
    }
    
}
