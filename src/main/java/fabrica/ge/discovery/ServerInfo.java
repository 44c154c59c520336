/*
 * Holds one discovered server's level name, its host address text and when it was last heard, in
 * milliseconds.
 */
package fabrica.ge.discovery;

public class ServerInfo {
    public String level;
    public String address;
    public long lastPing;


    public ServerInfo(String levelName, String address) {
        this.level = levelName;
        this.address = address;
    }

    public ServerInfo() {
    }
}
