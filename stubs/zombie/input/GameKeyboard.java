// Stand-in for the game (a host, not shipped in the module's jar): only what the module calls.
package zombie.input;

import java.util.HashSet;
import java.util.Set;

public final class GameKeyboard {
    /**
     * Keys that went down in this frame, and keys held down; the host sets both each frame.
     */
    public static final Set<Integer> pressed = new HashSet<>();
    public static final Set<Integer> down = new HashSet<>();

    private GameKeyboard() {
    }

    public static boolean isKeyPressed(int key) {
        return pressed.contains(key);
    }

    public static boolean isKeyDown(int key) {
        return down.contains(key);
    }
}
