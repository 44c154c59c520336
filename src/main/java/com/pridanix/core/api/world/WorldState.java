/*
 * Tracks the game clock, a wave flag and a level; time wraps within a 1440-minute day while
 * totalTime keeps growing.
 */
package com.pridanix.core.api.world;

/**
 * Holds the info about world time
 *
 */
public class WorldState {
    public static final int DAY_IN_MINUTES = 60 * 24;

    /**
     * Total elapsed time in minutes
     */
    public long totalTime;

    /**
     * Time within current day in minutes
     */
    public int time;

    public boolean wave;
    public int level = 1;


    /**
     * Advances the clock by two minutes per call, e.g. time 1439 becomes 1 while totalTime grows
     * by 2.
     */
    public void increaseMinute() {
        time = (time + 2) % DAY_IN_MINUTES;
        totalTime += 2;
    }

    /**
     * totalTime takes the raw value, e.g. 1500 gives time 60, which reads as 1:0.
     */
    public void setTime(int newTime) {
        time = newTime % DAY_IN_MINUTES;
        totalTime = newTime;
    }

    public int getHours() {
        return time / 60;
    }

    public int getMinutes() {
        return time % 60;
    }

    public String getTimeString() {
        // Minutes are not zero-padded, so nine hours and five minutes prints as 9:5.
        return getHours() + ":" + getMinutes();
    }

    public static WorldState copy(WorldState src, WorldState dst) {
        if (dst == null) {
            dst = new WorldState();
        }

        dst.level = src.level;
        dst.time = src.time;
        dst.totalTime = src.totalTime;
        dst.wave = src.wave;

        return dst;
    }
}
