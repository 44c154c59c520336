/*
 * Loads one sprite sheet into a static texture and cuts it into Sprite objects and TextureRegion
 * frame strips by pixel rectangle. create() must run before any other method, because every region
 * is cut from texture. dispose() frees the texture and clears the field, so create() can load it
 * again. Each frame helper steps rightwards along one pixel row, one square cell of size pixels
 * per frame.
 */
package com.pridanix.client.game.assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pridanix.client.C;
import com.pridanix.client.entity.Sprite;

public class EntityAssets {
    /**
     * Added to the x of every region cut by charFrames, so those frames come from a strip 1024
     * pixels to the right of the x the caller passes.
     */
    private static final int CHAR_OFFSET = 1024;

    public static Texture texture;

    public static Sprite selection;
    public static Sprite targetArrow;
    public static Sprite blood;
    public static Sprite shadow;

    /**
     * Rectangles are (x, y, width, height) in sheet pixels. selection is a 100-pixel cell and the
     * other three are 50-pixel cells.
     */
    public static void create() {
        texture = new Texture(C.internal("data/sprites.png"));
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        selection = new Sprite(0, new TextureRegion(texture, 900, 0, 100, 100));
        targetArrow = new Sprite(0, new TextureRegion(texture, 900, 100, 50, 50));
        shadow = new Sprite(0, new TextureRegion(texture, 950, 100, 50, 50));
        blood = new Sprite(0, new TextureRegion(texture, 250, 550, 50, 50));
    }

    /**
     * Returns two rows of count frames taken from one continuous strip of 2 × count cells, with
     * row 0 holding the first count cells and row 1 the next count. For x=0, size=50, count=4, row
     * 0 starts at x 0, 50, 100, 150 and row 1 at 200, 250, 300, 350.
     */
    public static TextureRegion[][] frames(int x, int y, int count, int size) {
        TextureRegion[][] result = new TextureRegion[2][count];
        for (int i = 0; i < count; i++) {
            result[0][i] = new TextureRegion(texture, x + i * size, y, size, size);
        }
        for (int i = count; i < count * 2; i++) {
            result[1][i - count] = new TextureRegion(texture, x + i * size, y, size, size);
        }
        return result;
    }

    public static TextureRegion[] getFrames(int x, int y, int count, int size) {
        TextureRegion[] result = new TextureRegion[count];
        for (int i = 0; i < count; i++) {
            result[i] = new TextureRegion(texture, x + i * size, y, size, size);
        }
        return result;
    }

    public static Sprite[][] framesAsSprites(int x, int y, int count, int size) {
        Sprite[][] result = new Sprite[2][count];
        for (int i = 0; i < count; i++) {
            result[0][i] = new Sprite(0, new TextureRegion(texture, x + i * size, y, size, size));
        }
        for (int i = count; i < count * 2; i++) {
            result[1][i - count] = new Sprite(0, new TextureRegion(texture, x + i * size, y, size, size));
        }
        return result;
    }

    public static Sprite[] getFramesAsSprites(int x, int y, int count, int size) {
        Sprite[] result = new Sprite[count];
        for (int i = 0; i < count; i++) {
            result[i] = new Sprite(0, new TextureRegion(texture, x + i * size, y, size, size));
        }
        return result;
    }

    /**
     * Uses the same two-row split as framesAsSprites, but shifted right by CHAR_OFFSET and built
     * with 1 instead of 0 as the Sprite's first argument.
     */
    public static Sprite[][] charFrames(int x, int y, int count, int size) {
        Sprite[][] result = new Sprite[2][count];
        for (int i = 0; i < count; i++) {
            result[0][i] = new Sprite(1, new TextureRegion(texture, x + CHAR_OFFSET + i * size, y, size, size));
        }
        for (int i = count; i < count * 2; i++) {
            result[1][i - count] = new Sprite(1, new TextureRegion(texture, x + CHAR_OFFSET + i * size, y, size, size));
        }
        return result;
    }

    public static Sprite getSprite(int x, int y, int size) {
        return new Sprite(0, new TextureRegion(texture, x, y, size, size));
    }

    public static void dispose() {
        // Storing the helper's null result means a second dispose() skips the texture instead of
        // disposing it twice.
        texture = dispose(texture);
    }

    private static Texture dispose(Texture disposable) {
        if (disposable != null) {
            disposable.dispose();
        }
        return null;
    }
}
