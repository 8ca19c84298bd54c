// Stand-in for the game (a host, not shipped in the module's jar): only what the module calls.
package zombie.Lua;

import java.util.ArrayList;
import java.util.List;

public final class LuaEventManager {
    /**
     * No Lua script listens here, so each event is kept in order for the example and tests.
     */
    public static final List<String> triggered = new ArrayList<>();

    private LuaEventManager() {
    }

    public static void triggerEvent(String event) {
        triggered.add(event);
    }
}
