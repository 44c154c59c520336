/*
 * Holds the server-wide state as static fields and the calls that start and stop the network
 * server and the game thread. CastawayServer fills the directories and calls init, and the console
 * commands then call startServer, startGameThread, the pause and resume calls, and the stop calls.
 * startGameThread prepares the world and the logic before the Game loop starts. The entity checks
 * read the world that is loaded at the time.
 */
package com.pridanix.server;

import com.pridanix.core.api.M;
import com.pridanix.core.api.security.AccessDenied;
import com.pridanix.core.assets.SharedAssets;
import com.pridanix.core.pathfind.PathFinder;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.session.Session;
import com.pridanix.server.session.SessionManager;
import com.pridanix.server.stats.ServerStats;
import com.pridanix.server.task.TaskManager;
import com.pridanix.server.user.authorizer.UserAuthorizer;
import com.pridanix.server.waves.GameLogic;
import com.pridanix.server.world.World;

import fabrica.ge.Ge;
import fabrica.ge.messenger.Messenger;

import java.io.IOException;
import java.io.UncheckedIOException;

/** Server State
*/
public class S {
	/**
	 * Compared against accumulated loop time in seconds; 0 or less turns auto-save off.
	 */
	public static int autoSaveInterval;
	/**
	 * Created once and re-initialised with each new world in startGameThread.
	 */
	public final static GameLogic logic = new GameLogic();
    public static String directoryBase;
    public static String directoryData;
	/**
	 * Overwritten with "./srv/" by CastawayServer.main. The DNA sources are read from here.
	 */
	public static String directoryInternal = "./";
	public static Game game;
	public static final PathFinder pathFinder = new PathFinder();
	public static GameServer server;
	/**
	 * Null until init runs; stopGameThread and several commands dereference it.
	 */
	public static SessionManager sessions;
	public static ServerStats stats;
	/**
	 * Seconds between automatic stats runs in the game loop; 0 stops them.
	 */
	public static float statsInterval;
	public static UserAuthorizer userAuthorizer;
	public static World world;
	
	private S () {
		// static access
	}
	
	public static void init (UserAuthorizer userAuthorizer) {
		sessions = new SessionManager();
		S.userAuthorizer = userAuthorizer;
	}
    
    /**
     * A running server is stopped first, so calling this again restarts the server on the new port
     * instead of adding a second listener.
     */
    public static void startServer (int port) {
        if (S.server != null) {
            S.server.stop();
        }
        S.server = new GameServer(port);
        S.server.start();
    }
    
    public static void stopServer () {
        if (S.server != null) {
            S.server.stop();
            S.server = null;
        }
    }
    
    /**
     * When a game already exists, this only logs. Otherwise a terrain is loaded once and then
     * reused from SharedAssets.terrains, and the world is loaded or generated and handed to the
     * logic before the thread starts, so the first tick already sees a ready world.
     */
    public static void startGameThread (String worldName) {
        if (game != null) {
            Ge.log.e("Warning! Tried to start a new game while running another");
        } else {
            try {
                if (!SharedAssets.terrains.containsKey(worldName)) SharedAssets.loadTerrain(worldName);
            } catch (IOException e) {
                // Wrapped because the console command interface does not declare IOException.
                throw new UncheckedIOException(e);
            }
            world = new World(worldName);
            world.loadOrGenerate();
            
            logic.init(world);
            
            game = new Game(world);
            game.start();
        }
    }
    
    public static void pauseGameThread () {
        if (game != null) {
            game.setPaused(true);
        }
    }
    
    public static void resumeGameThread () {
        if (game != null) {
            game.setPaused(false);
        }
    }
    
    /**
     * Sessions are kicked first. game.stop then waits for the loop to end and make its final save,
     * unless it is called from the game thread itself.
     */
    public static void stopGameThread () {
        // Kick all players
        sessions.leaveAll();
        
        // Then stop game thread
        if (game != null) {
            game.stop();
            // Cleared once the thread has ended and done its final save.
            game = null;
        }
    }
    
    /**
     * Checks that entityId belongs to the sender's own online player, or to an entity inside the
     * sender's mount. Denials send AccessDenied with code 5 (no world), 4 (unknown or inactive entity) or 3
     * (active but neither online nor inside a container).
     */
    public static boolean isSigned (Messenger client, int entityId, String message) {
        boolean signed = true;
        if (world == null) {
            // Not in a game
            AccessDenied packet = new AccessDenied();
            packet.code = 5;
            client.send(M.ACCESS_DENIED, packet);
            signed = false;
        } else {
            Entity user = world.entities.get(entityId);
            // The sender's own character, from the session its join gave it
            Object session = client.getUserData();
            Entity own = session instanceof Session ? ((Session) session).player : null;
            // Being online and controlled is not enough: the entity must be the player of the
            // sender's own session. A client that has not joined yet has no Session, so its own
            // player is null and this test fails.
            if (user != null && user.controlled && user.connected && user == own) {
                // Online user, all good
                
            } else if (user != null && user.active) {
                // Maybe a mount?
                if (user.pickState.isInsideContainer()) {
                    // entity() logs an error when the mount exists but is neither active nor
                    // controlled.
                    Entity mount = entity(user.pickState.parentId);
                    if (mount != null && mount.active && mount.controlled && mount.connected && mount == own) {
                        // All good
                    } else {
                        // A denied mount check returns false without sending AccessDenied or
                        // logging.
                        signed = false;
                    }
                } else {
                    // Just an imp
                    signed = false;
                    AccessDenied packet = new AccessDenied();
                    packet.code = 3;
                    client.send(M.ACCESS_DENIED, packet);
                    if (message != null) {
                        Ge.log.v("Access denied: " + message);
                    }
                }
                
            } else {
                signed = false;
                AccessDenied packet = new AccessDenied();
                packet.code = 4;
                client.send(M.ACCESS_DENIED, packet);
                if (message != null) {
                    Ge.log.v("Access denied: " + message);
                }
            }
        }
        return signed;
    }
	
	/**
	 * An entity counts as valid when it is active or controlled, so a controlled player that is
	 * not active still passes.
	 */
	public static boolean isValidEntity (int entityId) {
    	boolean valid = false;
    	if (world != null) {
    		Entity e = world.entities.get(entityId);
    		if (e != null && (e.active || e.controlled)) valid = true;
    	}
    	
    	return valid;
    }
    
    public static Entity entity (int entityId) {
    	Entity e = null;
    	// A negative id returns null without a lookup.
    	if (world != null && entityId >= 0) {
    		e = world.entities.get(entityId);
    		// An inactive, uncontrolled entity is still returned; it is only logged.
    		if (e != null && !e.active && !e.controlled) {
    			Ge.log.e(e + " is not active - created=" + e.created + ", requestRemoval=" + e.requestRemoval);
    		}
    	}
    	
    	return e;
    }
    
    /**
     * Returns null when no world is loaded or no entity has the id.
     */
    public static TaskManager entityTasks (int entityId) {
        TaskManager entityTasks;
        if (world == null) {
            entityTasks = null;
        } else {
            Entity e = world.entities.get(entityId);
            // An existing entity's task manager is returned as is, active or not.
            entityTasks = e == null ? null : e.taskManager;
        }
        
        return entityTasks;
    }
}
