/*
 * Container, health and stamina values for an id; copy transfers all four fields into dst,
 * allocating one when dst is null, and returns it.
 */
package com.pridanix.core.api.state;

import com.pridanix.core.api.Identifiable;

public class LifeState extends Identifiable {
    public short container;
    public short health;
    public short stamina;

    public static LifeState copy(LifeState src, LifeState dst) {
        if (dst == null) {
            dst = new LifeState();
        }
        dst.id = src.id;
        dst.health = src.health;
        dst.stamina = src.stamina;
        dst.container = src.container;

        return dst;
    }

}
