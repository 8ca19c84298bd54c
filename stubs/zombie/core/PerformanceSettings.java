// Stand-in for the game (a host, not shipped in the module's jar): only what the module calls.
package zombie.core;

public final class PerformanceSettings {
    /**
     * Whether the chunk renderer that draws through frame buffers is in use.
     */
    public static boolean fboRenderChunk;

    private PerformanceSettings() {
    }
}
