// Stand-in for the hosts: plays the module loader's and the game's part on stubs/ to start the module.
package dev.wasteland.example;

import dev.wasteland.api.ModuleLogger;
import dev.wasteland.cheatviews.CheatViewsModule;

import zombie.Lua.LuaEventManager;
import zombie.characters.HaloTextHelper;
import zombie.characters.IsoGameCharacter;
import zombie.characters.IsoPlayer;
import zombie.characters.Role;
import zombie.core.PerformanceSettings;
import zombie.debug.BooleanDebugOption;
import zombie.gameStates.GameStateMachine;
import zombie.gameStates.IngameState;
import zombie.input.GameKeyboard;
import zombie.iso.IsoCell;
import zombie.iso.IsoChunk;
import zombie.iso.IsoChunkMap;
import zombie.iso.IsoGridSquare;
import zombie.iso.IsoWorld;
import zombie.iso.fboRenderChunk.FBORenderCell;
import zombie.iso.fboRenderChunk.FBORenderCutaways;
import zombie.iso.fboRenderChunk.FBORenderTrees;
import zombie.iso.objects.IsoTree;

public final class HostExample {
    private HostExample() {
    }

    /**
     * Boots first so the module has its logger, sets the game's globals, then opens the session
     * with afterEnter, since a toggle outside a session does nothing. The first frame presses F10
     * alone and the second adds Ctrl, turning on visibility and then walls, so every hook call
     * below runs with both modes on.
     */
    public static void main(String[] args) {
        // The loader: boot with a context whose logger prints each entry.
        CheatViewsModule.boot(() -> new ModuleLogger() {
            @Override
            public void info(String event, String format, Object... arguments) {
                System.out.println(event + " " + String.format(format, arguments));
            }

            @Override
            public void error(String event, Throwable error, String format, Object... arguments) {
                System.out.println(event + " " + String.format(format, arguments) + " " + error);
            }
        });

        // The game: single player, player 0 with a role, the FBO renderer on, three loaded chunks.
        IsoPlayer.players[0] = new IsoPlayer(0, new Role());
        // With this false, the module refuses F10 and shows the renderer-unavailable text instead.
        PerformanceSettings.fboRenderChunk = true;
        IsoWorld.instance = new IsoWorld();
        IsoWorld.instance.currentCell = new IsoCell();
        IsoChunkMap chunkMap = new IsoChunkMap();
        for (int index = 0; index < 3; index++) {
            chunkMap.getChunks().add(new IsoChunk());
        }
        // The rebuild that follows each mode change marks every chunk in chunk map slot 0, which
        // is why the loop at the end reads these three chunks.
        IsoWorld.instance.currentCell.chunkMap[0] = chunkMap;

        IngameState state = new IngameState();
        CheatViewsModule.afterEnter(state);
        frame(state, false);
        frame(state, true);

        IsoGridSquare square = new IsoGridSquare();
        IsoGridSquare upperSquare = new IsoGridSquare();
        upperSquare.z = 1;
        upperSquare.associatedBuilding = "house";
        // Each show line prints the value the game computed beside the one the module returns.
        // With visibility on, the vision polygon option comes back false and so does the building
        // blackout.
        show("BooleanDebugOption.getValue(RenderVisionPolygon)", true, CheatViewsModule.modifyDebugOptionValue(
            new BooleanDebugOption("FBORenderChunk.RenderVisionPolygon"), true));
        show("FBORenderCell.isBlackedOutBuildingSquare", true,
            CheatViewsModule.modifyBuildingBlackout(new FBORenderCell(), square, true));
        // Another character seen from camera 0 gets target alpha 1.0 instead of 0.25 while
        // visibility is on.
        show("IsoObject.setTargetAlpha(character)", 0.25F,
            CheatViewsModule.modifyTargetAlpha(new IsoGameCharacter(), 0, 0.25F));
        // With walls on, a tree is reported translucent, and the tree's alpha of 0.8 is replaced
        // by the fade of 0.3 passed after it.
        show("FBORenderCell.isTranslucentTree", false,
            CheatViewsModule.modifyTreeTranslucency(new FBORenderCell(), new IsoTree(), false));
        show("FBORenderTrees.addTree alpha (fade 0.3)", 0.8F, CheatViewsModule.modifyTreeRenderAlpha(
            new FBORenderTrees(), null, null, 0, 0, 0, 1, 1, 1, 0.8F, null, false, 0.3F, false, 1));
        show("FBORenderCutaways.IsCutawaySquare", false,
            CheatViewsModule.modifyCutawaySquare(new FBORenderCutaways(), null, null, square, 0L, false));
        show("FBORenderCutaways.shouldRenderBuildingSquare(z 1)", true,
            CheatViewsModule.modifyBuildingSquare(new FBORenderCutaways(), 0, upperSquare, true));

        System.out.println("WLCheatViews() = " + CheatViewsModule.luaState());
        // Turning both modes off is always allowed, so this leaves nothing for beforeExit to
        // clear.
        System.out.println("WLCheatViews(false, false) = " + CheatViewsModule.setFromLua(false, false));
        CheatViewsModule.beforeExit(state);

        System.out.println("good halos: " + HaloTextHelper.goodTexts);
        System.out.println("bad halos: " + HaloTextHelper.badTexts);
        System.out.println("Lua events: " + LuaEventManager.triggered);
        // Every chunk should print ffffffffffffffff: the module sets all the dirty bits of render
        // level 0 on each rebuild, and nothing here clears them.
        for (IsoChunk chunk : chunkMap.getChunks()) {
            System.out.println("chunk dirty flags: " + Long.toHexString(chunk.getRenderLevels(0).dirtyFlags));
        }
    }

    /**
     * One game update with F10 pressed, and left Ctrl held when control is true.
     */
    private static void frame(IngameState state, boolean control) {
        // Both sets are cleared afterwards so the next update does not see the same press and flip
        // the mode back.
        GameKeyboard.pressed.add(68);
        if (control) {
            GameKeyboard.down.add(29);
        }
        // afterUpdate is the hook that runs after the game's update; Continue is passed as the
        // game's update result.
        CheatViewsModule.afterUpdate(state, GameStateMachine.StateAction.Continue);
        GameKeyboard.pressed.clear();
        GameKeyboard.down.clear();
    }

    private static void show(String hook, Object gameValue, Object moduleValue) {
        System.out.println(hook + ": game " + gameValue + ", module " + moduleValue);
    }
}
