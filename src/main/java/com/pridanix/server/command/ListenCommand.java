/*
 * Starts the network server on the port given in the first argument or on Constants.DEFAULT_PORT.
 */
package com.pridanix.server.command;

import com.pridanix.core.types.Constants;
import com.pridanix.server.S;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;

public class ListenCommand extends Command implements CommandHelper {
    @Override public void execute(String[] request) {
        int port = Constants.DEFAULT_PORT;
        if (request.length > 1) port = getInt(request, 1);
        Ge.log.s("Starting server at port " + port);
        
        // If a server is already running it is stopped first, so this also changes the port.
        S.startServer(port);
    }
    @Override public String getParamsHelp() {
        return "[port]";
    }
    @Override public String getUsageHelp() {
        return "Starts the server, default port (9000)";
    }
}
