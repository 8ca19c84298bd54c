// Stand-in for the game (a host, not shipped in the module's jar): only what the module calls.
package zombie.iso;

public final class IsoCamera {
    /**
     * The camera being drawn this frame; the host sets it before each player's pass.
     */
    public static final FrameState frameState = new FrameState();

    private IsoCamera() {
    }

    public static final class FrameState {
        public int playerIndex;
        public float camCharacterZ;
    }
}
