// Stand-in for the game (a host, not shipped in the module's jar): only what the module calls.
package zombie.iso;

public final class IsoWorld {
    /**
     * Null until a world is loaded.
     */
    public static IsoWorld instance;

    public IsoCell currentCell;
}
