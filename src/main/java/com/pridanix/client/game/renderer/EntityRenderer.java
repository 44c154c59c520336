/*
 * Collects every entity quad for a frame into EntityRendererData, then draws them all with one
 * mesh and one shader call. Before each layer's own entities it may add the walk target marker
 * (layers 0 and 8) and the selection highlight (layer 3). A dropping crafting item comes last, so
 * it lands on top. The mesh is rebuilt only after the data's capacity grows; otherwise only the
 * vertices are re-uploaded.
 */
package com.pridanix.client.game.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.util.ShaderReader;

public class EntityRenderer implements Disposable {

    private static final float WHITE = Color.WHITE.toFloatBits();
    
    private Mesh mesh;

    /**
     * Helper entities reused every frame; only their position, scale and color change before
     * drawing.
     */
    private final Entity selection = new Entity();
    private float selectionTime;
    private final Entity targetArrow;
    private float targetArrowTime;

    private EntityRendererData data;
    private final ShaderProgram shader;
    
    
    public EntityRenderer() {
        selection.active = true;
        selection.scale.set(1, 1);
        selection.setColor(1, 1, 1, 1);
        selection.sprite = EntityAssets.selection;
        
        targetArrow = new Entity();
        targetArrow.active = true;
        targetArrow.scale.set(0.5f, 0.5f);
        targetArrow.setColor(1, 1, 1, 0.6f);
        targetArrow.sprite = EntityAssets.targetArrow;
        
        data = new EntityRendererData(C.lights);

        String vertexShader = ShaderReader.readFromAssets("entity.vs");
        String fragmentShader = ShaderReader.readFromAssets("entity.fs");

        shader = new ShaderProgram(vertexShader, fragmentShader);
        if (!shader.isCompiled()) throw new IllegalArgumentException("couldn't compile shader: " + shader.getLog());
    }


    public void render(Array<Entity>[] layers) {
        data.reset();
        
        final boolean walking;
        
        // The target marker shows only while the player has a path and moves faster than 0.1.
        if (C.player != null && C.player.path != null && C.player.velocity > 0.1f) {
            walking = true;
        }
        else {
            walking = false;
        }

        for (int l = 0; l < layers.length; l++) {
            if (walking) {
                if (l == 0) {
                    targetArrow.pos.x = C.player.path.finalDestinationX;
                    targetArrow.pos.y = C.player.path.finalDestinationY;
                    
                    // In layer 0 the marker gets a shadow sprite at the exact destination.
                    data.draw(targetArrow, EntityAssets.shadow, WHITE);
                }
                else if (l == 8) {
                    targetArrowTime += Gdx.graphics.getDeltaTime();
                    
                    // k swings between 0.2 and 0.6 with a half-second period. It moves the arrow
                    // along the same diagonal that Entity.height uses, so the arrow bobs above its
                    // shadow.
                    float k = 0.4f + MathUtils.sin(targetArrowTime * (float) Math.PI * 4) * 0.2f;
                    
                    targetArrow.pos.x = C.player.path.finalDestinationX + k;
                    targetArrow.pos.y = C.player.path.finalDestinationY - k;
                    
                    data.draw(targetArrow, targetArrow.sprite, targetArrow.color.toFloatBits());
                }
            }

            if (l == 3 && C.selected != null) {
                Entity entity = C.selected;
                selectionTime += Gdx.graphics.getDeltaTime();
                
                // The highlight is 0.1 larger than the entity on each axis, using absolute scale
                // so mirrored entities still get an upright ring. Its alpha pulses between 0.2 and
                // 1 three times a second.
                selection.scale.set(Math.abs(entity.scale.x) + 0.1f, Math.abs(entity.scale.y) + 0.1f);
                selection.pos.x = entity.pos.x;
                selection.pos.y = entity.pos.y;
                selection.color.set(1, 1, 1, 0.6f + MathUtils.sin(selectionTime * (float) Math.PI * 6) * 0.4f);
                data.draw(selection, selection.sprite, selection.color.toFloatBits());
            }
            
            data.draw(layers[l], l);
        }
        
        if (C.crafting != null && C.crafting.dropping) {
            data.draw(C.crafting, C.crafting.sprite, WHITE);
        }
        
        // With no quads the mesh may still be null, so nothing is uploaded or drawn.
        if (data.count == 0) {
            return;
        }
        
        // Indices depend only on capacity, so they are uploaded only with a new mesh. The old mesh
        // is disposed because its size no longer fits.
        if (data.capacityChanged) {
            data.capacityChanged = false;
            if (mesh != null) {
                mesh.dispose();
            }
            // Six floats per vertex: three position floats, one packed color float and two texture
            // coordinates, matching EntityRendererData.vertexSize.
            mesh = new Mesh(false, data.maxVertices, data.maxIndices,
                    new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"),
                    new VertexAttribute(VertexAttributes.Usage.ColorPacked, 4, "a_color"),
                    new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord"));
            mesh.setIndices(data.indices);
        }

        mesh.setVertices(data.vertices, 0, data.length);

        GL20 gl = Gdx.gl;
        // Depth writes and blending are set only for this draw and restored afterwards, so quad
        // overlap follows buffer order.
        gl.glDepthMask(false);
        gl.glEnable(GL20.GL_BLEND);
        gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        
        EntityAssets.texture.bind(0);
        shader.begin();
        shader.setUniformi("u_texture", 0);
        shader.setUniformf("desaturation", C.environment.desaturation);
        shader.setUniformMatrix("u_projectionViewMatrix", C.hud.camera.combined);
        // Each quad uses indexSize (6) indices, so count * 6 covers exactly the quads written this
        // frame.
        mesh.render(shader, GL20.GL_TRIANGLES, 0, data.count * data.indexSize);
        shader.end();
        
        gl.glDepthMask(true);
        gl.glDisable(GL20.GL_BLEND);
        gl.glActiveTexture(GL20.GL_TEXTURE0);
    }

    @Override
    public void dispose() {
        shader.dispose();
        mesh = C.dispose(mesh);
    }

}
