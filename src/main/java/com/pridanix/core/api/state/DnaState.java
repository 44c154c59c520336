/*
 * Associates an id with a Dna value; copy assigns the same Dna reference to dst, creating dst when
 * null.
 */
package com.pridanix.core.api.state;

import com.pridanix.core.api.Identifiable;
import com.pridanix.core.api.dna.Dna;

public class DnaState extends Identifiable {

    public Dna dna;


    public static DnaState copy(DnaState src, DnaState dst) {
        if (dst == null) {
            dst = new DnaState();
        }
        dst.id = src.id;
        dst.dna = src.dna;

        return dst;
    }


}
