/*
 * Accumulates entity quads into one growable vertex array and a matching index array, which
 * EntityRenderer uploads to a mesh. Each quad is four vertices of six floats, turned by a fixed 45
 * degrees about the vertical axis. count tracks quads and length tracks floats written. Layer 0
 * turns shadowed and bleeding entities into shadow or blood quads; other entities take their tint
 * from LightMap.apply.
 */
package com.pridanix.client.game.renderer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.game.light.LightMap;

import fabrica.ge.Ge;

public class EntityRendererData {

    private static final float WHITE = Color.WHITE.toFloatBits();
    private static final float BLOOD = new Color(0.7f, 0.7f, 0.7f, 0.5f).toFloatBits();

    /**
     * A quarter turn's cos and sin, both about 0.707, used by offset().
     */
    static float QUARTER_PI = (float) (Math.PI / 4);
    static float cos = MathUtils.cos(QUARTER_PI);
    static float sin = MathUtils.sin(QUARTER_PI);

    private final LightMap lights = C.lights;
    private Entity shadow, blood;
    private int capacity;
    public float[] vertices;
    public short[] indices;
    public int vertexSize, maxVertices, indexSize, maxIndices;
    public int count, length;
    private final Vector3 v1, v2, v3, v4;
    public boolean capacityChanged;

    public EntityRendererData(LightMap lights) {
        shadow = new Entity();
        shadow.active = true;
        shadow.scale.set(1, 1);
        shadow.sprite = EntityAssets.shadow;

        blood = new Entity();
        blood.active = true;
        blood.scale.set(1, 1);
        blood.sprite = EntityAssets.blood;

        // Starting at 200 means the first growth step of 50 leaves room for 250 quads.
        this.capacity = 200;
        this.capacityChanged = true;
        increaseCapacity();

        v1 = new Vector3();
        v2 = new Vector3();
        v3 = new Vector3();
        v4 = new Vector3();
    }

    /**
     * Rotates the corner by 45 degrees in the x–z plane and scales its height by cos; e.g. (0.5,
     * 0, 0) becomes about (0.354, 0, 0.354).
     */
    private static void offset(float x, float y, float z, Vector3 v) {
        v.x = cos * x - sin * z;
        v.y = cos * y;
        v.z = sin * x + cos * z;
    }

    private void increaseCapacity() {
        capacityChanged = true;

        capacity += 50;
        maxVertices = capacity * 4;
        maxIndices = capacity * 6;
        // Byte sizes of four floats and two floats, divided by four bytes per float: 6 floats per
        // vertex (x, y, z, packed color, u, v).
        vertexSize = (4 * 4 + 2 * 4) / 4;
        indexSize = 6;

        float[] newVertices = new float[vertexSize * maxVertices];
        if (vertices != null) {
            // Old data is copied so quads already written this frame survive growth mid-frame;
            // capacity never shrinks.
            System.arraycopy(vertices, 0, newVertices, 0, vertices.length);
        }
        vertices = newVertices;

        indices = new short[maxIndices];
        int v = 0;
        // A quad at base vertex v gets triangles (v, v+2, v+1) and (v+1, v+2, v+3); the second
        // quad, v = 4, gives 4, 6, 5, 5, 6, 7.
        for (int i = 0; i < indices.length; i += indexSize, v += 4) {
            indices[i] = (short) (v);
            indices[i + 1] = (short) (v + 2);
            indices[i + 2] = (short) (v + 1);
            indices[i + 3] = (short) (v + 1);
            indices[i + 4] = (short) (v + 2);
            indices[i + 5] = (short) (v + 3);
        }


        Ge.log.v("Render capacity increased to " + capacity);
    }
    
    public void reset() {
        count = 0;
        
        length = 0;
    }
    

    /**
     * Appends one quad with a fixed packed color, growing storage first when every quad slot is in
     * use.
     */
    public void draw(Entity entity, Sprite sprite, float color) {
        if (count >= capacity) {
            increaseCapacity();
        }

        float sx = entity.scale.x * 0.5f;
        float sy = entity.scale.y;
        float hsy = sy * 0.5f;

        // With positive scale.y the bottom edge sits at the entity's point and the top leans back
        // by sy at height sy / 2. A negative scale.y builds the same shape but gives the top
        // corners the bottom texture row, flipping the sprite vertically; a negative scale.x
        // mirrors it through sx alone.
        if (sy >= 0) {
            offset(sx, 0, 0, v1);
            offset(sx, hsy, -sy, v2);
            offset(-sx, 0, 0, v3);
            offset(-sx, hsy, -sy, v4);
        }
        else {
            offset(sx, -hsy, sy, v1);
            offset(sx, 0, 0, v2);
            offset(-sx, -hsy, sy, v3);
            offset(-sx, 0, 0, v4);
        }

        // height shifts the quad +height in x and -height in z, raising it along the view
        // diagonal; world y becomes z, and y = 0 is the ground.
        float x = entity.pos.x + entity.height;
        float y = 0;
        float z = entity.pos.y - entity.height;

        vertices[length++] = v1.x + x;
        vertices[length++] = v1.y + y;
        vertices[length++] = v1.z + z;
        vertices[length++] = color;
        vertices[length++] = sprite.u2;
        vertices[length++] = sprite.v2;

        vertices[length++] = v2.x + x;
        vertices[length++] = v2.y + y;
        vertices[length++] = v2.z + z;
        vertices[length++] = color;
        vertices[length++] = sprite.u2;
        vertices[length++] = sprite.v;

        vertices[length++] = v3.x + x;
        vertices[length++] = v3.y + y;
        vertices[length++] = v3.z + z;
        vertices[length++] = color;
        vertices[length++] = sprite.u;
        vertices[length++] = sprite.v2;

        vertices[length++] = v4.x + x;
        vertices[length++] = v4.y + y;
        vertices[length++] = v4.z + z;
        vertices[length++] = color;
        vertices[length++] = sprite.u;
        vertices[length++] = sprite.v;

        count++;
    }

    public void draw(Array<Entity> entities, int layer) {
        // sort entities into draw order
        entities.sort();

        // Sorting happens in place, so the caller's layer array keeps the new order.
        for (int i = 0; i < entities.size; i++) {
            Entity entity = entities.get(i);

            // In layer 0 a shadowed entity becomes only a shadow quad of its size and position;
            // otherwise a bleeding one becomes a BLOOD-tinted blood quad. Shadowed wins when both
            // are set.
            if (layer == 0) {
                if (entity.shadowed) {
                    shadow.scale.x = entity.scale.x;
                    shadow.scale.y = entity.scale.y;
                    shadow.pos.x = entity.pos.x;
                    shadow.pos.y = entity.pos.y;
                    draw(shadow, shadow.sprite, WHITE);
                    continue;
                }
                else if (entity.blood) {
                    blood.scale.x = entity.scale.x;
                    blood.scale.y = entity.scale.y;
                    blood.pos.x = entity.pos.x;
                    blood.pos.y = entity.pos.y;
                    draw(blood, blood.sprite, BLOOD);
                    continue;
                }
            }
            
            if (count >= capacity) {
                increaseCapacity();
            }
            
            Sprite sprite = entity.sprite;

            float color = lights.apply(entity);
            
            float sx = entity.scale.x * 0.5f;
            float sy = entity.scale.y;
            float hsy = sy * 0.5f;

            if (sy >= 0) {
                offset(sx, 0, 0, v1);
                offset(sx, hsy, -sy, v2);
                offset(-sx, 0, 0, v3);
                offset(-sx, hsy, -sy, v4);
            }
            else {
                offset(sx, -hsy, sy, v1);
                offset(sx, 0, 0, v2);
                offset(-sx, -hsy, sy, v3);
                offset(-sx, 0, 0, v4);
            }

            float x = entity.pos.x + entity.height;
            float y = 0;
            float z = entity.pos.y - entity.height;

            vertices[length++] = v1.x + x;
            vertices[length++] = v1.y + y;
            vertices[length++] = v1.z + z;
            vertices[length++] = color;
            vertices[length++] = sprite.u2;
            vertices[length++] = sprite.v2;

            vertices[length++] = v2.x + x;
            vertices[length++] = v2.y + y;
            vertices[length++] = v2.z + z;
            vertices[length++] = color;
            vertices[length++] = sprite.u2;
            vertices[length++] = sprite.v;

            vertices[length++] = v3.x + x;
            vertices[length++] = v3.y + y;
            vertices[length++] = v3.z + z;
            vertices[length++] = color;
            vertices[length++] = sprite.u;
            vertices[length++] = sprite.v2;

            vertices[length++] = v4.x + x;
            vertices[length++] = v4.y + y;
            vertices[length++] = v4.z + z;
            vertices[length++] = color;
            vertices[length++] = sprite.u;
            vertices[length++] = sprite.v;

            count++;
            
            // The equipment sprite is a second quad on the same footprint with the same lit color,
            // written after the body so it blends over it.
            if (entity.equipSprite != null) {
                draw(entity, entity.equipSprite, color);
            }
        }
    }

}
