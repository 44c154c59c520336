/*
 * Sets how much faster or slower the loaded world runs, from the first argument.
 */
package com.pridanix.server.command;

import com.pridanix.server.S;

import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;
import fabrica.ge.command.CommandHelper;

/** Runs the world [times] faster
 */
public class TimeScaleCommand extends Command implements CommandHelper {
    
    @Override
    public void execute(final String[] request) throws CommandException {
        if (S.world == null) throw new CommandException("World not initialized");
        // Without an argument the scale goes back to 1.
        int time = 1;
        if (request.length > 1) {
            time = getInt(request, 1);
        }
        
        // The value is stored as given; a world must be loaded, or the check above throws.
        S.world.timeScale = time;
    }
    
    @Override
    public String getParamsHelp () {
        return "[times] (1 is normal)";
    }
    
    @Override
    public String getUsageHelp () {
        return "Evolves the world [times] faster/slower";
    }
}
