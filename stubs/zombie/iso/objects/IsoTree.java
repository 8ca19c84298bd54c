// Stand-in for the game (a host, not shipped in the module's jar): only what the module calls.
package zombie.iso.objects;

import zombie.iso.IsoObject;

public final class IsoTree extends IsoObject {
}
