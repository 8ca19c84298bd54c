// Stand-in for the game (a host, not shipped in the module's jar): only what the module calls.
package zombie.iso;

import java.util.ArrayList;
import java.util.List;

public final class IsoChunkMap {
    /**
     * The loaded chunks; a slot with no chunk is null.
     */
    private final List<IsoChunk> chunks = new ArrayList<>();

    public List<IsoChunk> getChunks() {
        return chunks;
    }
}
