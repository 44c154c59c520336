/*
 * Query record pairing an entity id with an offset.
 */
package com.pridanix.core.api.world;

import com.pridanix.core.api.Identifiable;

public class EntityQuery extends Identifiable {
    public int offset;
    public int entityId;
}
