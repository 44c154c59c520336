/*
 * Sets the light map's colors from world time and the environment warning, then draws terrain and
 * then entities each frame, doing nothing until C.vision exists.
 */
package com.pridanix.client.game.renderer;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Disposable;
import com.pridanix.client.C;
import com.pridanix.client.util.DayColor;

public class Renderer implements Disposable {
    
    public final TerrainRenderer terrainRenderer;
    private final EntityRenderer entityRenderer;

    private final Camera camera;

    public boolean dayTimeChanged = true;
    
    private final Color ambientColor = new Color();

    
    public Renderer(Camera camera) {
        this.camera = camera;
        
        terrainRenderer = new TerrainRenderer();
        entityRenderer = new EntityRenderer();
    }
    
    
    public void render() {
        if (C.vision != null) {
            if (C.vision.worldStateChanged) {
                C.vision.worldStateChanged = false;
                
                // Recomputed only when the world state flag is set; clearing the flag here means
                // each change is handled once.
                DayColor.calculateAmbientColor(ambientColor, C.vision.worldState.time);
            }
            
            C.lights.ambientColor.set(ambientColor);
            
            if (C.environment.warning > 0) {
                // A warning level w keeps red at 1 and scales green and blue by 1 - w; e.g. w =
                // 0.25 gives (1, 0.75, 0.75), tinting entities red.
                C.lights.multiplierColor.r = 1;
                C.lights.multiplierColor.g = 1 - C.environment.warning;
                C.lights.multiplierColor.b = 1 - C.environment.warning;
                DayColor.applyWarningColor(C.lights.ambientColor, C.environment.warning);
            }
            else {
                C.lights.multiplierColor.r = 1;
                C.lights.multiplierColor.g = 1;
                C.lights.multiplierColor.b = 1;
            }
            
            terrainRenderer.render(camera.combined, C.lights);
            
            entityRenderer.render(C.vision.layers);
        }
    }
    
    @Override
    public void dispose() {
        terrainRenderer.dispose();
        entityRenderer.dispose();
    }
    
}
