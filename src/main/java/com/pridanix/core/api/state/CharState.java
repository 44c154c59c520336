/*
 * Character name and username state; copy writes id, name and username into dest, allocating one
 * when dest is null, and returns it.
 */
package com.pridanix.core.api.state;

import com.pridanix.core.api.Identifiable;

public class CharState extends Identifiable {
    
    public String name;
    public String username;

    
    public static CharState copy(CharState source, CharState dest) {
        if (dest == null) {
            dest = new CharState();
        }
        dest.id = source.id;
        dest.name = source.name;
        dest.username = source.username;

        return dest;
    }
}
