// Stand-in for the game's Lua runtime (a host, not shipped in the module's jar).
package se.krka.kahlua.vm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Lua table: keys in the order they were first set.
 */
public final class KahluaTable {
    /**
     * Kahlua's KahluaTable is an interface, not a class.
     */
    private final Map<Object, Object> entries = new LinkedHashMap<>();

    public void rawset(Object key, Object value) {
        entries.put(key, value);
    }

    public Object rawget(Object key) {
        return entries.get(key);
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
