/*
 * Loads five repeat-wrapped ground textures and one light texture into static fields. create()
 * must come before any use, and dispose() frees all six and sets each field to null.
 */
package com.pridanix.client.game.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

public class TerrainAssets {

    public static Texture wetSandTexture;
    public static Texture sandTexture;
    public static Texture grassTexture;
    public static Texture dirtTexture;
    public static Texture waterTexture;
    public static Texture lightTexture;


    public static void create() {
        // Repeat wrap makes texture coordinates beyond 0–1 tile the image, so one texture can
        // cover terrain larger than itself.
        wetSandTexture = new Texture(Gdx.files.internal("data/wet-sand.jpg"));
        wetSandTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        sandTexture = new Texture(Gdx.files.internal("data/sand.jpg"));
        sandTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        grassTexture = new Texture(Gdx.files.internal("data/grass.jpg"));
        grassTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        dirtTexture = new Texture(Gdx.files.internal("data/dirt.jpg"));
        dirtTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        waterTexture = new Texture(Gdx.files.internal("data/water.jpg"));
        waterTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        lightTexture = new Texture(Gdx.files.internal("data/light.png"));
        // lightTexture keeps libGDX's default clamp wrap. It uses Nearest when minified and Linear
        // when magnified, unlike the ground textures, which use Linear for both.
        lightTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);

        // Linear filtering for both minifying and magnifying makes the ground textures blend
        // between texels when drawn at any scale.
        wetSandTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sandTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        grassTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        dirtTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        waterTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    public static void dispose() {
        wetSandTexture = dispose(wetSandTexture);
        sandTexture = dispose(sandTexture);
        grassTexture = dispose(grassTexture);
        dirtTexture = dispose(dirtTexture);
        waterTexture = dispose(waterTexture);
        lightTexture = dispose(lightTexture);
    }

    /**
     * Returns null so each caller can clear its field in the same statement, and a null texture is
     * skipped rather than disposed.
     */
    private static Texture dispose(Texture disposable) {
        if (disposable != null) {
            disposable.dispose();
        }
        return null;
    }
}
