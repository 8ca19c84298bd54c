// Stand-in for the module loader's API (a host, not shipped in the module's jar).
package dev.wasteland.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Weaves the static method into the game's method named here: given the game's return value, returns the one to use.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ModifyReturnValue {
    String owner();

    String name();

    String descriptor();
}
