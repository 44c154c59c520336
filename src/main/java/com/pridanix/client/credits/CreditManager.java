/*
 * Keeps a credit balance as three counters stored in the app preferences: earned in, spent out and
 * free rewards. load must run first, since it opens the preferences that every other method
 * writes. Each change writes its counters and flushes at once, and balance is in plus rewards
 * minus out, never below 0.
 */
package com.pridanix.client.credits;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.pridanix.client.C;

import fabrica.ge.Ge;

public class CreditManager {
    private final int INITIAL_CREDITS = 30;
    private Preferences preferences;
    private int in = 0;
    private int out = 0;
    private int rewards = 0;
    /**
     * Milliseconds since the epoch of the last purchase or balance change.
     */
    public long lastModified;
    
    public void save() {
        preferences.putInteger("in", in);
        preferences.putInteger("out", out);
        preferences.putInteger("rewards", rewards);
        preferences.flush();
    }
    
    public void load() {
        preferences = Gdx.app.getPreferences("pridanix.settings");
        in = preferences.getInteger("in", 0);
        out = preferences.getInteger("out", 0);
        rewards = preferences.getInteger("rewards", INITIAL_CREDITS);
        // Older saves kept one "credits" total, which is moved into in and then zeroed so it is
        // imported only once.
        int oldCredits = preferences.getInteger("credits", 0);
        if (oldCredits > 0) {
            Ge.log.i("Imported credits " + oldCredits);
            in += oldCredits;
            preferences.putInteger("credits", 0);
            save();
        }
    }
    
    public boolean isPurchasing(Product product) {
        return false;
    }
    
    public void restorePurchase(Product product) {
        C.events.onRestorePurchase(product);
    }
    
    public void requestPurchase(Product product) {
        C.events.onPurchase(product);
        lastModified = System.currentTimeMillis();
    }
    
    public void confirmPurchase(Product product, int earnedCredits) {
        in += Math.abs(earnedCredits);
        preferences.putBoolean("credits.purchasing." + product.id, false);
        preferences.putInteger("in", in);
        preferences.flush();
        lastModified = System.currentTimeMillis();
    }
    
    public void consume(int credits) {
        // Rewards are spent first and only the shortfall goes to out. With 30 rewards, consuming
        // 50 leaves rewards at 0 and adds 20 to out.
        int aux = Math.abs(credits);
        if (rewards > 0) {
            rewards -= aux;
            aux = 0;
            if (rewards <0) {
                aux = Math.abs(rewards);
                rewards = 0;
            }
        }
        out += aux;
        preferences.putInteger("out", out);
        preferences.putInteger("rewards", rewards);
        preferences.flush();
        lastModified = System.currentTimeMillis();
    }
    
    public void earn(int credits) {
        in += Math.abs(credits);
        preferences.putInteger("in", in);
        preferences.flush();
        lastModified = System.currentTimeMillis();
    }
    
    public void earnReward(int credits) {
        rewards += Math.abs(credits);
        preferences.putInteger("rewards", rewards);
        preferences.flush();
        lastModified = System.currentTimeMillis();
    }
    
    /**
     * Restores only rewards to the starting 30, and leaves in, out and lastModified as they are.
     */
    public void reset() {
        rewards = INITIAL_CREDITS;
        preferences.putInteger("rewards", rewards);
        preferences.flush();
    }
    
    public int balance() {
        return Math.max(in + rewards - out, 0);
    }
}
