// Stand-in for the game (a host, not shipped in the module's jar): only what the module calls.
package zombie.iso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class IsoGridSquare {
    /**
     * The building this square belongs to, or null outdoors.
     */
    public Object associatedBuilding;
    public int z;
    /**
     * Names of the properties that the square's sprites set.
     */
    public final Set<String> properties = new HashSet<>();
    private final List<IsoObject> objects = new ArrayList<>();

    public boolean has(String property) {
        return properties.contains(property);
    }

    public List<IsoObject> getObjects() {
        return objects;
    }
}
