// Stand-in for the game (a host, not shipped in the module's jar): only what the module calls.
package zombie.characters;

import zombie.iso.IsoObject;

/**
 * The game's class derives from IsoMovingObject; here it extends IsoObject directly and declares
 * nothing.
 */
public class IsoGameCharacter extends IsoObject {
}
