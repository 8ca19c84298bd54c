/*
 * Checks the controller's order of checks and the policy's decisions as plain calls, with no game
 * state. A toggle needs an open session and a pressed key, then reports a missing renderer before
 * a missing privilege. A set always allows both modes off, enforcement clears only the modes that
 * are on, and eligibility needs player 0 and, in multiplayer, CanSeeAll.
 */
package dev.wasteland.cheatviews;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.wasteland.cheatviews.CheatViewsController.ClearReason;
import dev.wasteland.cheatviews.CheatViewsController.SetReason;
import dev.wasteland.cheatviews.CheatViewsController.State;
import dev.wasteland.cheatviews.CheatViewsController.ToggleResult;

import org.junit.jupiter.api.Test;

import zombie.characters.Capability;
import zombie.characters.Role;

/**
 * The rules that the jobs rest on: the controller's order of checks and the policy's decisions.
 */
final class CheatViewsRulesTest {
    @Test
    void toggleNeedsASessionAndAKeyAndReportsTheRendererFirst() {
        // The arguments read as key, control, privilege, renderer. With neither privilege nor
        // renderer, the renderer is reported; the final state reads session open, visibility off,
        // walls on.
        CheatViewsController controller = new CheatViewsController();
        assertEquals(ToggleResult.NONE, controller.toggle(true, false, true, true));
        controller.enterSession();
        assertEquals(ToggleResult.NONE, controller.toggle(false, false, true, true));
        assertEquals(ToggleResult.DENIED_RENDERER, controller.toggle(true, false, false, false));
        assertEquals(ToggleResult.DENIED_PERMISSION, controller.toggle(true, false, false, true));
        assertEquals(ToggleResult.WALLS_ON, controller.toggle(true, true, true, true));
        assertEquals(new State(true, false, true), controller.state());
    }

    @Test
    void setAlwaysAllowsBothOffAndTellsUpdatedFromUnchanged() {
        // The first set is UNCHANGED although nothing is allowed, because off-off needs no
        // permission. The denied set keeps both modes on, and the last set turns them off.
        CheatViewsController controller = new CheatViewsController();
        controller.enterSession();
        assertEquals(SetReason.UNCHANGED, controller.set(false, false, false, false).reason());
        assertEquals(SetReason.UPDATED, controller.set(true, true, true, true).reason());
        assertEquals(SetReason.UNCHANGED, controller.set(true, true, true, true).reason());
        assertEquals(SetReason.DENIED_PERMISSION, controller.set(false, true, false, true).reason());
        assertEquals(SetReason.UPDATED, controller.set(false, false, false, false).reason());
        assertEquals(new State(true, false, false), controller.state());
    }

    @Test
    void enforceClearsOnlyWhatIsOn() {
        // enforce takes privilege, then renderer. Nothing on gives NONE, losing only the privilege
        // clears visibility as PERMISSION, and losing both while walls is on reports RENDERER.
        CheatViewsController controller = new CheatViewsController();
        controller.enterSession();
        assertEquals(ClearReason.NONE, controller.enforce(false, false));
        controller.set(true, false, true, true);
        assertEquals(ClearReason.NONE, controller.enforce(true, true));
        assertTrue(controller.isActive(CheatViewsController.Mode.VISIBILITY));
        assertEquals(ClearReason.PERMISSION, controller.enforce(false, true));
        controller.set(false, true, true, true);
        assertEquals(ClearReason.RENDERER, controller.enforce(false, false));
        assertFalse(controller.isActive(CheatViewsController.Mode.WALLS));
    }

    @Test
    void eligibilityIsForPlayerZeroAndNeedsCanSeeAllOnlyInMultiplayer() {
        // Player 1 fails even with CanSeeAll; in single player, a null role is enough.
        Role seesAll = new Role(Capability.CanSeeAll);
        assertFalse(CheatViewsPolicy.isEligible(1, false, seesAll));
        assertTrue(CheatViewsPolicy.isEligible(0, false, null));
        assertFalse(CheatViewsPolicy.isEligible(0, true, null));
        assertFalse(CheatViewsPolicy.isEligible(0, true, new Role(Capability.SeesInvisiblePlayers)));
        assertTrue(CheatViewsPolicy.isEligible(0, true, seesAll));
    }

    @Test
    void aBuildingSquareAboveThePlayerFollowsOnlyTheException() {
        // With the first, third and fourth flags true, the result follows the fifth; clearing the
        // third or the fourth gives true in these cases.
        assertTrue(CheatViewsPolicy.modifyBuildingSquare(true, 0, true, true, true, false));
        assertFalse(CheatViewsPolicy.modifyBuildingSquare(true, 0, true, true, false, true));
        assertTrue(CheatViewsPolicy.modifyBuildingSquare(true, 0, false, true, false, true));
        assertTrue(CheatViewsPolicy.modifyBuildingSquare(true, 0, true, false, false, true));
    }
}
