// Stand-in for the game (a host, not shipped in the module's jar): only what the module calls.
package zombie.iso;

import zombie.iso.fboRenderChunk.FBORenderLevels;

public final class IsoChunk {
    private final FBORenderLevels[] renderLevels = {
        new FBORenderLevels(), new FBORenderLevels(), new FBORenderLevels(), new FBORenderLevels()
    };

    /**
     * The chunk's render levels as drawn for one local player.
     */
    public FBORenderLevels getRenderLevels(int playerIndex) {
        return renderLevels[playerIndex];
    }
}
