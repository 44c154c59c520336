/*
 * Reads server.properties, resolves the base and data directories into the shared state S, and
 * then either compiles the DNA files once or starts the server. Compile mode writes the compiled
 * DNA into the data directory and waits for a key press. Server mode initialises sessions and the
 * authorizer, compiles the DNA if needed, loads DnaMap from the data directory, and hands control
 * to the console.
 */
package com.pridanix.server;

import com.pridanix.core.compiler.DnaCompiler;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.server.command.ServerCommander;
import com.pridanix.server.console.Console;
import com.pridanix.server.files.LocalFiles;
import com.pridanix.server.user.authorizer.DaoUserAuthorizer;

import fabrica.ge.Ge;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class CastawayServer {
	public static void main (String[] args) throws FileNotFoundException, IOException {
		// These are installed before anything else so that the console and the commands started
		// later find a file layer and a command registry in place.
		Ge.files = new LocalFiles();
		Ge.commander = new ServerCommander();
		
		// Read properties
		Properties prop = new Properties();
		File propFile = new File("server.properties");
		if (propFile.exists()) {
			try (FileInputStream in = new FileInputStream(propFile)) {
				prop.load(in);
			}
		}
		
		// Seconds between auto-saves. The game loop saves only when this is above 0, so a missing
		// key means no auto-save. A value that is not a number throws NumberFormatException and
		// stops startup.
		S.autoSaveInterval = Integer.parseInt(prop.getProperty("save.interval", "0"));
		
		S.directoryInternal = "./srv/";
		S.directoryBase = prop.getProperty("root", "./");
		
		// Expand the ${user} variable to the user's home directory
		if (S.directoryBase.contains("${user}")) {
			S.directoryBase = S.directoryBase.replace("${user}", System.getProperty("user.home", ""));
		}
		// The canonical path has no trailing slash, so one is added; later code builds paths by
		// plain concatenation, as in the data directory on the next line.
		S.directoryBase = new File(S.directoryBase).getCanonicalPath() + "/";
		S.directoryData = new File(S.directoryBase + "data").getCanonicalPath() + "/";
		
		System.out.println("Base Directory: " + S.directoryBase);
		System.out.println("Data Directory: " + S.directoryData);
		
        // Compile command
        File dnaDir = new File(S.directoryInternal + "dna");
	    // Compile mode is chosen only for exactly one argument equal to "compile"; any other
	    // arguments start the server.
	    if (args.length == 1 && "compile".equals(args[0])) {
	    	// Compile mode writes into the data directory, where the server reads it.
	    	new File(S.directoryData).mkdirs();
	    	DnaCompiler.compileIfNeeded(dnaDir, S.directoryData);
            System.out.println("Any key to close");
            try { System.in.read(); } catch (IOException e) { /* ignore */ }
            
        // Run server
	    } else {
			// This must run before Console.init, because commands such as stop-game and start-game
			// use S.sessions.
			S.init(new DaoUserAuthorizer());
			
			// Make sure data dir exists
			final File dataDir = new File(S.directoryData);
			if (!dataDir.exists()) dataDir.mkdirs();
			
			// Launch server
			DnaCompiler.compileIfNeeded(dnaDir, S.directoryData);
			DnaMap.init(true, S.directoryData);
			Console.init();
	    }
	}
}
