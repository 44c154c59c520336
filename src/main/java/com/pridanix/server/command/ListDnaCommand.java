/*
 * Logs the id and name of each loaded DNA, but only while a game is running.
 */
package com.pridanix.server.command;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.server.S;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;

import java.util.Collection;

public class ListDnaCommand extends Command implements CommandHelper {
    
    @Override public void execute(String[] request) {
        // DnaMap is loaded at launch, but the list is still refused until a game has been started.
        if (S.game == null) {
            Ge.log.s("Start game before calling this");
        } else {
            Collection<Dna> list = DnaMap.listAll(); 
            for (Dna dna : list) {
                Ge.log.s(dna.id + " " + dna.name);
            }
        }
    }
    
    @Override public String getParamsHelp() {
        return "";
    }
    @Override public String getUsageHelp() {
        return "List all dnas";
    }
}
