// Stand-in for the game (a host, not shipped in the module's jar): only what the module calls.
package zombie.characters;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * A player's role on a server, known by the capabilities it grants.
 */
public final class Role {
    private final Set<Capability> capabilities = EnumSet.noneOf(Capability.class);

    public Role(Capability... capabilities) {
        Collections.addAll(this.capabilities, capabilities);
    }

    public boolean hasCapability(Capability capability) {
        return capabilities.contains(capability);
    }
}
