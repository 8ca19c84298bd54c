// Stand-in for the game (a host, not shipped in the module's jar): only what the module calls.
package zombie.network;

public final class GameClient {
    /**
     * True when this game is a client of a multiplayer server.
     */
    public static boolean client;

    private GameClient() {
    }
}
