// Stand-in for the module loader's API (a host, not shipped in the module's jar).
package dev.wasteland.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Weaves the static method into the game's method named here: its result replaces the argument
 * at index, counted from 0.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ModifyArgument {
    String owner();

    String name();

    String descriptor();

    int index();
}
