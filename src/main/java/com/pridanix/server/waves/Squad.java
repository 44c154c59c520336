/*
 * Pairs an optional leader DNA with the trooper DNAs that Wave spawns together at one portal.
 */
package com.pridanix.server.waves;

import com.pridanix.core.api.dna.Dna;

public class Squad {

    public final Dna leaderDna;
    public final Dna[] troop;

    public Squad(Dna leaderDna, Dna[] troop) {
        this.leaderDna = leaderDna;
        this.troop = troop;
    }
}
