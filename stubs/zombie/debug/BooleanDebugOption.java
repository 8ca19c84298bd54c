// Stand-in for the game (a host, not shipped in the module's jar): only what the module calls.
package zombie.debug;

public final class BooleanDebugOption {
    private final String name;

    public BooleanDebugOption(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
