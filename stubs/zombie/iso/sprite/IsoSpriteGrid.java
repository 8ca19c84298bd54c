// Stand-in for the game (a host, not shipped in the module's jar): only what the module calls.
package zombie.iso.sprite;

import java.util.Arrays;
import java.util.List;

/**
 * One object drawn as a stack of sprites, one for each level it spans, from its base level up.
 */
public final class IsoSpriteGrid {
    private final List<IsoSprite> spritesByLevel;

    public IsoSpriteGrid(IsoSprite... spritesByLevel) {
        this.spritesByLevel = Arrays.asList(spritesByLevel.clone());
    }

    public int getLevels() {
        return spritesByLevel.size();
    }

    /**
     * The sprite's level above the grid's base, or -1 when it is not part of this grid.
     */
    public int getSpriteGridPosZ(IsoSprite sprite) {
        return spritesByLevel.indexOf(sprite);
    }
}
