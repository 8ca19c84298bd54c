// Stand-in for the game (a host, not shipped in the module's jar): only what the module calls.
package zombie.iso.fboRenderChunk;

public final class FBORenderCell {
}
