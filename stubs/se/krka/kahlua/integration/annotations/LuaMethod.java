// Stand-in for the game's Lua runtime (a host, not shipped in the module's jar).
package se.krka.kahlua.integration.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Exposes a static method to Lua under name; global puts it in the global table.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LuaMethod {
    /**
     * Kahlua's version gives both elements defaults.
     */
    String name();

    boolean global();
}
