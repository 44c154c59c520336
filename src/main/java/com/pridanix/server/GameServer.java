package com.pridanix.server;

import com.pridanix.core.api.M;
import com.pridanix.core.api.session.Leave;
import com.pridanix.core.serializer.GameSerializers;
import com.pridanix.server.dispatcher.ServerDispatchers;
import com.pridanix.server.session.Session;

import fabrica.ge.Ge;
import fabrica.ge.messenger.Messenger;
import fabrica.ge.server.TCPServer;

/**
 * TCP server using the game serializers and dispatchers. It tells the other players when a client
 * drops.
 */
public class GameServer extends TCPServer {
    public GameServer(int tcpPort) {
        super(tcpPort, new GameSerializers(), new ServerDispatchers());
    }
    @Override
    public void onClientDisconnected (Messenger client) {
        // The base handling runs first. Only clients whose user data is a Session get the leave
        // broadcast.
        super.onClientDisconnected(client);
        Object ud = client.getUserData();
        if (ud instanceof Session) {
            // Mark as disconnected and leave if needed; a session that a later join of the same
            // user replaced is not the user's any more and leaves nothing
            Session leavingUser = (Session)ud;
            if (leavingUser == S.sessions.get(leavingUser.id)) {
                // Call every player to remove user
                Leave leave = new Leave();
                leave.userId = leavingUser.id;
                leave.charId = leavingUser.player.id;
                Session[] active = S.sessions.active;
                for (int i = 0, n = active.length; i < n; i++) {
                    // Every active session is told with M.LEAVE, and this happens before the
                    // session is removed.
                    active[i].messenger.send(M.LEAVE, leave);
                }
                
                // Disconnect and remove session
                Ge.log.v("Player left: " + leavingUser.token);
                S.sessions.leave(leavingUser.id);
            }
        }
    }
}
