// Stand-in for the game (a host, not shipped in the module's jar): only what the module calls.
package zombie.iso;

public final class IsoCell {
    /**
     * One chunk map for each local player, by player index.
     */
    public final IsoChunkMap[] chunkMap = new IsoChunkMap[4];
}
