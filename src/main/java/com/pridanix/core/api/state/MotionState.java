/*
 * Holds an entity's speed, dna id and a growable list of path steps; add copies each step into a
 * pooled slot, while clear and copy reuse those slots instead of dropping them.
 */
package com.pridanix.core.api.state;

import com.pridanix.core.api.Identifiable;
import com.pridanix.core.pathfind.Step;

/**
 * Motion of an entity along a list of steps.
 *
 */
public class MotionState extends Identifiable {
    public float speed;
    public int dnaId;

    public Step[] steps;
    public int count;

    public MotionState() {}

    public MotionState(int id) {
        this.id = id;
    }

    public void add(Step step) {
        if (steps == null) {
            steps = new Step[8];
        } else if (count >= steps.length) {
            Step[] newSteps = new Step[steps.length + 8];
            System.arraycopy(steps, 0, newSteps, 0, steps.length);
            steps = newSteps;
        }

        // Slots beyond count keep their Step objects after clear, so later adds overwrite them in
        // place.
        Step s = steps[count];
        if (s == null) {
            s = new Step();
            steps[count] = s;
        }
        s.copy(step);

        count++;
    }

    public void clear() {
        count = 0;
    }

    public static MotionState copy(MotionState src, MotionState dst) {
        if (dst == null) {
            dst = new MotionState(src.id);
        }

        dst.id = src.id;
        dst.dnaId = src.dnaId;
        dst.speed = src.speed;
        // Resetting count first lets add overwrite dst's existing steps rather than append after
        // them.
        dst.count = 0;
        for (int i = 0; i < src.count; i+=1) {
            dst.add(src.steps[i]);
        }

        return dst;
    }
}
