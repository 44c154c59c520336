/*
 * Loads the HUD sprite sheet and a repeating menu background, then cuts the sheet into Drawables,
 * two bitmap fonts and scene2d widget styles held in public static fields. create() does all
 * loading at once and must run before getIcon, getIcons or any style is used, because every region
 * refers to texture. dispose() frees both textures and nulls the fields. After that,
 * loadBackgroundTexture() can reload only the background while texture stays null.
 */
package com.pridanix.client.game.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pridanix.client.C;

public class HudAssets {

    /**
     * Text colour shared by the dark label, text field and dark check-box styles.
     */
    public static final Color DARK_FONT_COLOR = new Color(0.2f, 0.21f, 0.2f, 1f);

    public static Texture texture;
    public static Texture backgroundTexture;

    public static BitmapFont font;
    public static BitmapFont fontSmall;

    public static Label.LabelStyle labelLightStyle;
    public static Label.LabelStyle labelDarkStyle;
    public static Label.LabelStyle labelSmallLightStyle;
    public static Label.LabelStyle labelSmallDarkStyle;

    public static Drawable dot;
    public static Drawable logo;

    public static Drawable buttonActionOff;
    public static Drawable buttonActionOn;
    public static Drawable iconViewAction;
    public static Drawable iconPickAction;
    public static Drawable iconEquipAction;
    public static Drawable iconRotateAction;
    public static Drawable iconCraftAction;
    public static Drawable iconModifyAction;
    public static Drawable iconRenameAction;

    public static Drawable iconLoadingAssets;
    public static Drawable iconLoadingConnecting;
    public static Drawable iconLoadingTerrain;
    public static Drawable iconLoadingStarting;

    public static Drawable iconAmount;
    public static Drawable iconHealth;
    public static Drawable iconStrength;
    public static Drawable iconStamina;
    public static Drawable iconClose;
    public static Drawable iconWaveCounter;
    public static Drawable iconCheckOff;
    public static Drawable iconCheckOn;
    public static Drawable iconGem;

    public static Drawable iconObjective;
    public static Drawable iconLevelNew;
    public static Drawable iconLevelInProgress;
    public static Drawable iconLevelComplete;
    public static Drawable iconLevelPremium;
    public static Drawable iconMusicOn;
    public static Drawable iconMusicOff;
    public static Drawable iconSoundOn;
    public static Drawable iconSoundOff;
    public static Drawable iconVibrateOn;
    public static Drawable iconVibrateOff;

    public static Drawable buttonBackpack;
    public static Drawable buttonHand;
    public static Drawable buttonPlayerStats;
    public static Drawable buttonCraft;
    public static Drawable buttonMap;
    public static Drawable buttonFeedback;
    public static Drawable buttonDeonn;
    public static Drawable buttonUp;
    public static Drawable buttonDown;

    public static Drawable white;

    public static Drawable skinWindow;
    public static Drawable skinPaper;
    public static Drawable skinPaperActive;
    public static Drawable skinAchievements;
    public static Drawable skinTextField;
    public static Drawable skinButtonUp;
    public static Drawable skinButtonDown;
    public static Drawable skinSmallButtonUp;
    public static Drawable skinSmallButtonDown;

    public static TextButton.TextButtonStyle textButtonStyle;
    public static TextField.TextFieldStyle textFieldStyle;
    public static CheckBox.CheckBoxStyle checkBoxStyle;
    public static CheckBox.CheckBoxStyle checkBoxDarkStyle;

    /**
     * Order matters here. texture is assigned first because newTextureRegion and the font region
     * read that static field, and font must exist before the label, text field, button and
     * check-box styles take it.
     */
    public static void create() {
        texture = new Texture(C.internal("data/hud.png"));
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        backgroundTexture = new Texture(C.internal("data/menu-bg.jpg"));
        backgroundTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        FileHandle fontFile = C.internal("data/pakenham.fnt");
        // The glyph page is a 256×256 area of the HUD sheet at (500, 200) rather than a separate
        // image, so both fonts below draw from texture.
        TextureRegion fontRegion = new TextureRegion(texture, 500, 200, 256, 256);

        font = new BitmapFont(fontFile, fontRegion, false);
        // Overrides the ascent and descent read from the font file for font only; fontSmall is a
        // separate BitmapFont and keeps the file's values.
        font.getData().ascent = 2;
        font.getData().descent = -1;

        fontSmall = new BitmapFont(fontFile, fontRegion, false);
        // Uses the same file and glyph region as font, scaled to 0.75 so glyphs draw at three
        // quarters of their size.
        fontSmall.getData().setScale(0.75f);

        logo = newTextureRegion(0, 300, 495, 190);

        labelLightStyle = new Label.LabelStyle(font, Color.WHITE);
        labelDarkStyle = new Label.LabelStyle(font, DARK_FONT_COLOR);
        labelSmallLightStyle = new Label.LabelStyle(fontSmall, Color.WHITE);
        labelSmallDarkStyle = new Label.LabelStyle(fontSmall, HudAssets.DARK_FONT_COLOR);

        // Action buttons are 80-pixel cells on a 100-pixel grid, for example (0, 0) and (100, 0).
        // Action icons are 50-pixel cells.
        buttonActionOff = newTextureRegion(0, 0, 80, 80);
        buttonActionOn = newTextureRegion(100, 0, 80, 80);
        iconViewAction = newTextureRegion(200, 0, 50, 50);
        iconPickAction = newTextureRegion(250, 0, 50, 50);
        iconEquipAction = newTextureRegion(350, 0, 50, 50);
        iconRotateAction = newTextureRegion(300, 0, 50, 50);
        iconCraftAction = newTextureRegion(400, 0, 50, 50);
        iconModifyAction = newTextureRegion(450, 50, 50, 50);
        iconRenameAction = newTextureRegion(650, 0, 50, 50);

        iconLoadingAssets = newTextureRegion(200, 50, 50, 50);
        iconLoadingConnecting = newTextureRegion(500, 0, 50, 50);
        iconLoadingTerrain = newTextureRegion(550, 0, 50, 50);
        iconLoadingStarting = newTextureRegion(600, 0, 50, 50);

        iconWaveCounter = newTextureRegion(500, 50, 50, 50);
        iconGem = newTextureRegion(700, 150, 50, 50);
        iconCheckOff = newTextureRegion(550, 50, 50, 50);
        iconCheckOn = newTextureRegion(600, 50, 50, 50);
        iconObjective = newTextureRegion(650, 50, 50, 50);
        iconLevelNew = newTextureRegion(500, 400, 100, 100);
        iconLevelInProgress = newTextureRegion(600, 400, 100, 100);
        iconLevelComplete = newTextureRegion(700, 400, 100, 100);
        iconLevelPremium = newTextureRegion(800, 400, 98, 100);

        iconMusicOn = newTextureRegion(700, 0, 50, 50);
        iconMusicOff = newTextureRegion(750, 0, 50, 50);
        iconSoundOn = newTextureRegion(700, 50, 50, 50);
        iconSoundOff = newTextureRegion(750, 50, 50, 50);
        iconVibrateOn = newTextureRegion(700, 100, 50, 50);
        iconVibrateOff = newTextureRegion(750, 100, 50, 50);

        buttonBackpack = newTextureRegion(200, 100, 80, 80);
        buttonHand = newTextureRegion(300, 100, 80, 80);
        buttonPlayerStats = newTextureRegion(400, 100, 80, 80);
        buttonCraft = newTextureRegion(500, 100, 80, 80);
        buttonMap = newTextureRegion(200, 200, 100, 100);

        // Stat icons are 25-pixel cells in a 2×2 block at (0, 200), with iconClose beside them at
        // (50, 200).
        iconAmount = newTextureRegion(0, 200, 25, 25);
        iconHealth = newTextureRegion(25, 200, 25, 25);
        iconStrength = newTextureRegion(0, 225, 25, 25);
        iconStamina = newTextureRegion(25, 225, 25, 25);
        iconClose = newTextureRegion(50, 200, 25, 25);

        white = newTextureRegion(57, 212, 2, 2);
        dot = newTextureRegion(670, 385, 6, 6);

        buttonFeedback = newTextureRegion(700, 0, 98, 100);
        buttonDeonn = newTextureRegion(700, 100, 98, 100);

        // up and down cover the same pixels as buttonUp and buttonDown below. They are kept as raw
        // regions because newNinePatch takes a TextureRegion, not a Drawable.
        TextureRegion up = new TextureRegion(HudAssets.texture, 0, 100, 80, 80);
        TextureRegion down = new TextureRegion(HudAssets.texture, 100, 100, 80, 80);

        buttonUp = newTextureRegion(0, 100, 80, 80);
        buttonDown = newTextureRegion(100, 100, 80, 80);

        // On an 80-pixel cell, 20-pixel borders leave a 40×40 stretchable centre. The small
        // variants use 10-pixel borders, which leave 60×60.
        skinButtonUp = newNinePatch(up, 20, 20, 20, 20);
        skinButtonDown = newNinePatch(down, 20, 20, 20, 20);
        skinSmallButtonUp = newNinePatch(up, 10, 10, 10, 10);
        skinSmallButtonDown = newNinePatch(down, 10, 10, 10, 10);

        // skinWindow and skinPaper keep a 50-pixel top border, so their 100×100 regions stretch
        // only a 50-wide, 25-high centre.
        skinWindow = newNinePatch(new TextureRegion(HudAssets.texture, 100, 200, 100, 100), 25, 25, 50, 25);
        skinPaper = newNinePatch(new TextureRegion(HudAssets.texture, 300, 200, 100, 100), 25, 25, 50, 25);
        // skinPaperActive, skinAchievements and skinTextField all slice the same 100×100 region at
        // (400, 200). They differ only in border width, 25 or 10 pixels.
        skinPaperActive = newNinePatch(new TextureRegion(HudAssets.texture, 400, 200, 100, 100), 25, 25, 25, 25);
        skinAchievements = newNinePatch(new TextureRegion(HudAssets.texture, 400, 200, 100, 100), 25, 25, 25, 25);
        skinTextField = newNinePatch(new TextureRegion(HudAssets.texture, 400, 200, 100, 100), 10, 10, 10, 10);

        Drawable cursor = newNinePatch(new TextureRegion(HudAssets.texture, 460, 105, 2, 6), 1, 1, 1, 1);

        // The null argument leaves the text field without a selection drawable; skinTextField is
        // its background.
        textFieldStyle = new TextField.TextFieldStyle(font, HudAssets.DARK_FONT_COLOR, cursor, null, HudAssets.skinTextField);
        // skinButtonDown is passed as both the pressed and the checked drawable, so a checked
        // button looks pressed.
        textButtonStyle = new TextButton.TextButtonStyle(skinButtonUp, skinButtonDown, skinButtonDown, HudAssets.font);
        // The two check-box styles share drawables and font and differ only in text colour.
        checkBoxStyle = new CheckBox.CheckBoxStyle(iconCheckOff, iconCheckOn, HudAssets.font, Color.WHITE);
        checkBoxDarkStyle = new CheckBox.CheckBoxStyle(iconCheckOff, iconCheckOn, HudAssets.font, HudAssets.DARK_FONT_COLOR);
    }


    /**
     * Wraps a rectangle of the HUD sheet as a scene2d Drawable. It reads the static texture at
     * call time, so it cuts from whatever texture is loaded then.
     */
    private static Drawable newTextureRegion(int x, int y, int w, int h) {
        return new TextureRegionDrawable(new TextureRegion(HudAssets.texture, x, y, w, h));
    }

    /**
     * Borders follow the NinePatch order of left, right, top, bottom, in pixels. Those edges stay
     * unstretched while the centre scales.
     */
    private static Drawable newNinePatch(TextureRegion region, int left, int right, int top, int bottom) {
        return new NinePatchDrawable(new NinePatch(region, left, right, top, bottom));
    }

    /**
     * Each field is set to the helper's null result. This way a second dispose() does not free a
     * texture twice, and loadBackgroundTexture() sees null afterwards.
     */
    public static void dispose() {
        texture = dispose(texture);
        backgroundTexture = dispose(backgroundTexture);
    }

    private static Texture dispose(Texture disposable) {
        if (disposable != null) {
            disposable.dispose();
        }
        return null;
    }

    /**
     * Always cuts a 50×50 cell whose top-left corner is (iconX, iconY), matching the icon grid
     * used in create().
     */
    public static Drawable getIcon(int iconX, int iconY) {
        return new TextureRegionDrawable(new TextureRegion(HudAssets.texture, iconX, iconY, 50, 50));
    }

    /**
     * Returns count Drawables cut side by side along row y. With x=200, size=50, count=3, the
     * cells start at x 200, 250 and 300, and a count of 0 yields an empty array.
     */
    public static Drawable[] getIcons(int x, int y, int count, int size) {
        Drawable[] result = new Drawable[count];
        for (int i = 0; i < count; i++) {
            result[i] = new TextureRegionDrawable(new TextureRegion(HudAssets.texture, x + i * size, y, size, size));
        }
        return result;
    }

    /**
     * Loads the background only while the field is null, for example after dispose(). It uses the
     * same wrap and filters as create(), and calling it after create() does nothing.
     */
    public static void loadBackgroundTexture() {
        if (backgroundTexture == null) {
            backgroundTexture = new Texture(C.internal("data/menu-bg.jpg"));
            backgroundTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
            backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
    }
}
