// Stand-in for the game (a host, not shipped in the module's jar): only what the module calls.
package zombie.iso;

import zombie.iso.sprite.IsoSprite;
import zombie.iso.sprite.IsoSpriteGrid;

public class IsoObject {
    public IsoSprite sprite;
    /**
     * The grid of sprites that this object's sprite is one part of, or null.
     */
    public IsoSpriteGrid spriteGrid;

    public IsoSprite getSprite() {
        return sprite;
    }

    public IsoSpriteGrid getSpriteGrid() {
        return spriteGrid;
    }
}
