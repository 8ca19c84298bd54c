// Stand-in for the module loader's API (a host, not shipped in the module's jar).
package dev.wasteland.api;

/**
 * A module's log: each entry is an event name and a String.format message.
 */
public interface ModuleLogger {
    void info(String event, String format, Object... arguments);

    void error(String event, Throwable error, String format, Object... arguments);
}
