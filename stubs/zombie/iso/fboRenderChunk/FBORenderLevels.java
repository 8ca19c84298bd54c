// Stand-in for the game (a host, not shipped in the module's jar): only what the module calls.
package zombie.iso.fboRenderChunk;

public final class FBORenderLevels {
    /**
     * The dirty flags raised since the last redraw, which this stand-in never does.
     */
    public long dirtyFlags;

    public void invalidateAll(long flags) {
        dirtyFlags |= flags;
    }
}
