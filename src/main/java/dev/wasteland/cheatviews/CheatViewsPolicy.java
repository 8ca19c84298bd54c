/*
 * Pure decision functions that decide whether a cheat view overrides the game's rendering values.
 * Eligibility admits only player index 0, and in multiplayer also needs a role with the CanSeeAll
 * capability. Callers pass in the game's own value, and each modify method hands it back unchanged
 * unless the active flag is set (and, for most, the player index is 0).
 */
package dev.wasteland.cheatviews;

import zombie.characters.Capability;
import zombie.characters.Role;

final class CheatViewsPolicy {
    private CheatViewsPolicy() {
    }

    static boolean isEligible(int playerIndex, boolean multiplayer, Role role) {
        if (playerIndex != 0) {
            return false;
        }
        // In single player any role, even null, qualifies. In multiplayer a null role is refused.
        return !multiplayer || (role != null && role.hasCapability(Capability.CanSeeAll));
    }

    static CheatViewsController.Mode routeMode(boolean leftControlDown, boolean rightControlDown) {
        // Either Control key selects WALLS; with neither held, the mode is VISIBILITY.
        return leftControlDown || rightControlDown
                ? CheatViewsController.Mode.WALLS
                : CheatViewsController.Mode.VISIBILITY;
    }

    static boolean modifyRoomBlackout(boolean active, boolean original) {
        return active ? false : original;
    }

    static boolean modifyVisibilityOption(boolean active, String optionName, boolean original) {
        if (!active) {
            return original;
        }
        // Only these two option names are altered; any other name keeps its original value.
        if ("FBORenderChunk.RenderVisionPolygon".equals(optionName)) {
            return false;
        }
        if ("FBORenderChunk.NoLighting".equals(optionName)) {
            return true;
        }
        return original;
    }

    static float modifyCharacterAlpha(boolean active, int playerIndex, boolean character, boolean localPlayer,
                                      boolean protectedInvisiblePlayer, float original) {
        // Full opacity applies only to other characters, never to the local player or a protected
        // invisible player.
        return active && playerIndex == 0 && character && !localPlayer && !protectedInvisiblePlayer
                ? 1.0F
                : original;
    }

    static boolean modifyCutaway(boolean active, int playerIndex, boolean original) {
        return active && playerIndex == 0 ? true : original;
    }

    static boolean modifyTreeTranslucency(boolean active, int playerIndex, boolean tree, boolean original) {
        return active && playerIndex == 0 && tree ? true : original;
    }

    static float modifyTreeRenderAlpha(boolean active, int playerIndex, float fadeAlpha, float originalAlpha) {
        // The smaller alpha wins, so an original of 0.8 with a fade of 0.3 renders at 0.3; the
        // tree is never made more opaque.
        return active && playerIndex == 0 ? Math.min(originalAlpha, fadeAlpha) : originalAlpha;
    }

    static boolean modifyBuildingSquare(boolean active, int playerIndex, boolean associatedBuilding, boolean abovePlayer,
                                        boolean multiLevelException, boolean original) {
        if (active && playerIndex == 0 && associatedBuilding && abovePlayer) {
            // For associated building squares above the player, the exception flag replaces the
            // original value outright.
            return multiLevelException;
        }
        return original;
    }
}
