// Stand-in for the game (a host, not shipped in the module's jar): only what the module calls.
package zombie.Lua;

import se.krka.kahlua.vm.KahluaTable;

public final class LuaManager {
    public static final Platform platform = new Platform();

    private LuaManager() {
    }

    /**
     * Makes the Lua values that Java code hands to scripts.
     */
    public static final class Platform {
        public KahluaTable newTable() {
            return new KahluaTable();
        }
    }
}
