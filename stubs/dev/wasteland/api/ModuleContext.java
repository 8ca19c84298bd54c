// Stand-in for the module loader's API (a host, not shipped in the module's jar).
package dev.wasteland.api;

/**
 * What the loader hands to a module's boot method.
 */
public interface ModuleContext {
    ModuleLogger logger();
}
