/*
 * Sets up server stats, either as a single run or as a repeated run driven by the game loop. With
 * an argument, stats.generate runs now and then every that many seconds; without one, it runs once
 * and stops the repeat. The dnas method counts live entities per DNA and prints them as a
 * two-column table, highest share first.
 */
package com.pridanix.server.command;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.stats.ServerStats;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Shows some statistics
 * 
 */
public class StatsCommand extends Command {
    
    /**
     * One row of the DNA table: its DNA, how many active entities use it, and their share in
     * percent.
     */
    class Stat {
        Dna dna;
        int amount;
        float percent;
    }
    
    /**
     * Needs a loaded world. ServerStats is created on first use and kept in S.stats for the game
     * loop.
     */
    @Override protected void execute(String[] request) throws CommandException {
        if (S.world == null) throw new CommandException("World not initialized");
        
        if (S.stats == null) {
            S.stats = new ServerStats();
        }
        
        if (request.length > 1) {
            // For example, "s 30" makes the game loop call generate once more than 30 seconds have
            // built up.
            S.statsInterval = getInt(request, 1);
            S.stats.generate();
            Ge.log.s("Generating stats every " + S.statsInterval + " seconds");
            
        } else {
            // The game loop generates stats only when the interval is above 0, so this stops the
            // repeat.
            S.statsInterval = 0;
            S.stats.generate();
            Ge.log.s("Generated stats (stopped auto-generation)");
        }
    }
    
    /**
     * Walks the entity array up to its size. Inactive slots count as freed ids and are left out of
     * the table.
     */
    void dnas () {
        Map<Dna, Stat> map = new HashMap<>();
        int size = S.world.entities.size;
        int freed = 0;
        for (int i = 0; i < size; i ++) {
            Entity e = S.world.entities.items[i];
            if (e.active) {
                Stat stat = map.get(e.dnaState.dna);
                if (stat == null) {
                    stat = new Stat();
                    map.put(e.dnaState.dna, stat);
                }
                stat.dna = e.dnaState.dna;
                stat.amount ++;
                // The share is taken over all slots, inactive ones included; 3 active of a DNA
                // among 10 slots gives 30%.
                stat.percent = stat.amount*100f/size;
                
            } else {
                freed ++;
            }
        }
        
        List<Stat> list = new ArrayList<>(map.values());
        // Sorted by share, largest first.
        Collections.sort(list, new Comparator<Stat>() {
            @Override public int compare(Stat o1, Stat o2) {
                return Float.compare(o2.percent, o1.percent);
            }
        });
        
        StringBuilder sb = new StringBuilder();
        int n = 1;
        for (Stat stat: list) {
            Dna dna = stat.dna;
            
            int l = sb.length();
            sb.append(dna.name);
            sb.append(" ");
            while (sb.length() - l < 18) sb.append(".");
            sb.append(" ");
            sb.append(String.format("%.2f", stat.percent));
            sb.append("% (");
            sb.append(stat.amount);
            sb.append(")");
            while (sb.length() - l < 35) sb.append(" ");
            
            // n starts at 1, so a line break follows every second cell.
            if (n >= 2) {
                n = 0;
                sb.append("\n");
            }
            n ++;
        }
        
        Ge.log.s(sb.toString());
        
        // The share of slots whose entity is not active.
        float p = freed*100f/size;
        Ge.log.s(String.format("Total entities: %d | Unused ids %d (%.2f", size, freed, p) + "%)");
    }
}
