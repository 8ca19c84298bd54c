/*
 * Exercises the module's static entry points the way the loader and the game call them, on the
 * stubs. Boot gets a context whose logger appends lines to log, the game's update goes through
 * afterUpdate, session changes through afterEnter and beforeExit, and each Lua function and render
 * hook is called directly. A test presses F10 by filling the stubs' keyboard sets and running one
 * update. It then checks the Lua state table, the halo texts, the triggered Lua events, the dirty
 * flags of chunk map 0 and the hook results. The module and the stubs keep static state, so setup
 * rebuilds it in a fixed order before every test.
 */
package dev.wasteland.cheatviews;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.wasteland.api.ModuleContext;
import dev.wasteland.api.ModuleLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import se.krka.kahlua.vm.KahluaTable;

import zombie.Lua.LuaEventManager;
import zombie.characters.Capability;
import zombie.characters.HaloTextHelper;
import zombie.characters.IsoGameCharacter;
import zombie.characters.IsoPlayer;
import zombie.characters.Role;
import zombie.core.PerformanceSettings;
import zombie.debug.BooleanDebugOption;
import zombie.gameStates.GameStateMachine;
import zombie.gameStates.IngameState;
import zombie.input.GameKeyboard;
import zombie.iso.IsoCamera;
import zombie.iso.IsoCell;
import zombie.iso.IsoChunk;
import zombie.iso.IsoChunkMap;
import zombie.iso.IsoGridSquare;
import zombie.iso.IsoObject;
import zombie.iso.IsoWorld;
import zombie.iso.fboRenderChunk.FBORenderCutaways;
import zombie.iso.objects.IsoTree;
import zombie.iso.sprite.IsoSprite;
import zombie.iso.sprite.IsoSpriteGrid;
import zombie.network.GameClient;

/**
 * Each job of shared/JOBS.md, called as the loader and the game call it, on the stand-ins.
 */
final class CheatViewsModuleTest {
    /**
     * One state object serves every test; the session hooks receive it, but no test reads it.
     */
    private static final IngameState STATE = new IngameState();
    /**
     * Holds "event message" lines from both logger methods; error drops the Throwable, so
     * assertions match only the event name and the formatted text.
     */
    private final List<String> log = new ArrayList<>();
    /**
     * The render level 0 dirty flags on these chunks show invalidation: -1 after a rebuild has set
     * every bit, 0 when nothing has touched them since clearDirty.
     */
    private final IsoChunk first = new IsoChunk();
    private final IsoChunk second = new IsoChunk();
    private IsoPlayer player;
    private final ModuleContext context = () -> new ModuleLogger() {
        @Override
        public void info(String event, String format, Object... arguments) {
            log.add(event + " " + String.format(format, arguments));
        }

        @Override
        public void error(String event, Throwable error, String format, Object... arguments) {
            log.add(event + " " + String.format(format, arguments));
        }
    };

    /**
     * Static settings that a test changes are set back here: the renderer flag, GameClient.client,
     * the camera's player index and level, and player 0 with a fresh role. The chunk map is also
     * rebuilt with these fields' chunks.
     */
    @BeforeEach
    void singlePlayerSession() {
        CheatViewsModule.boot(context);
        player = new IsoPlayer(0, new Role());
        IsoPlayer.players[0] = player;
        PerformanceSettings.fboRenderChunk = true;
        GameClient.client = false;
        IsoCamera.frameState.playerIndex = 0;
        IsoCamera.frameState.camCharacterZ = 0;
        IsoChunkMap chunkMap = new IsoChunkMap();
        // A null slot and a chunk listed twice, as a chunk map may hold them.
        chunkMap.getChunks().addAll(Arrays.asList(first, null, first, second));
        IsoWorld.instance = new IsoWorld();
        IsoWorld.instance.currentCell = new IsoCell();
        IsoWorld.instance.currentCell.chunkMap[0] = chunkMap;
        // beforeExit clears any mode that a previous test left on in the module's static state,
        // and afterEnter opens the session that toggles and Lua sets require. The records are
        // cleared only after this, so the reset lines from setup never reach a test.
        CheatViewsModule.beforeExit(STATE);
        CheatViewsModule.afterEnter(STATE);
        log.clear();
        HaloTextHelper.goodTexts.clear();
        HaloTextHelper.badTexts.clear();
        LuaEventManager.triggered.clear();
    }

    @Test
    void bootKeepsTheLoggerAndLogsTheKeys() {
        // Booting again gives one boot line to check, since setup cleared the first.
        CheatViewsModule.boot(context);
        assertEquals(List.of("cheat-views.boot keys=F10,Ctrl+F10 lua=WLCheatViews playerIndex=0 side=client"), log);
    }

    @Test
    void sessionBoundariesTurnBothModesOffAndInvalidateOnlyWhatWasOn() {
        CheatViewsModule.setFromLua(true, true);
        CheatViewsModule.afterEnter(STATE);
        assertEquals(false, CheatViewsModule.luaState().rawget("disableFov"));
        CheatViewsModule.setFromLua(true, false);
        clearDirty();
        CheatViewsModule.beforeExit(STATE);
        assertEquals(-1L, first.getRenderLevels(0).dirtyFlags);
        assertEquals("session-inactive", CheatViewsModule.luaState().rawget("reason"));
        clearDirty();
        CheatViewsModule.beforeExit(STATE);
        assertEquals(0L, first.getRenderLevels(0).dirtyFlags);
        assertFalse(player.dirtyRecalcGridStack);
        assertTrue(log.contains("cheat-views.session-reset boundary=exit visibility=false walls=false"));
    }

    @Test
    void f10FlipsVisibilityOnlyAndRebuildsChunkMapZero() {
        pressF10();
        assertModes(true, false);
        assertEquals(List.of("Unrestricted visibility ON"), HaloTextHelper.goodTexts);
        assertEquals(List.of("RefreshCheats"), LuaEventManager.triggered);
        assertEquals(-1L, first.getRenderLevels(0).dirtyFlags);
        assertEquals(-1L, second.getRenderLevels(0).dirtyFlags);
        assertTrue(player.dirtyRecalcGridStack);
        assertTrue(log.contains("cheat-views.toggle mode=visibility enabled=true"));
        pressF10();
        assertEquals(List.of("Unrestricted visibility ON", "Unrestricted visibility OFF"), HaloTextHelper.goodTexts);
    }

    @Test
    void f10IsDeniedWithoutTheRendererOrThePrivilege() {
        PerformanceSettings.fboRenderChunk = false;
        pressF10();
        PerformanceSettings.fboRenderChunk = true;
        GameClient.client = true;
        pressF10();
        assertModes(false, false);
        assertEquals(List.of("Cheat Views denied: renderer unavailable", "Cheat Views denied: privilege required"),
            HaloTextHelper.badTexts);
        assertTrue(LuaEventManager.triggered.isEmpty());
        player.role = new Role(Capability.CanSeeAll);
        pressF10();
        assertModes(true, false);
    }

    @Test
    void ctrlF10FlipsObstacleCollapseOnly() {
        pressF10(157);
        assertModes(false, true);
        assertEquals(List.of("Obstacle collapse ON"), HaloTextHelper.goodTexts);
        assertEquals(List.of("RefreshCheats"), LuaEventManager.triggered);
        assertTrue(log.contains("cheat-views.toggle mode=walls enabled=true"));
    }

    @Test
    void aModeThatIsOnIsClearedWhenTheRendererOrThePrivilegeGoes() {
        CheatViewsModule.setFromLua(true, true);
        clearDirty();
        PerformanceSettings.fboRenderChunk = false;
        update();
        assertModes(false, false);
        assertEquals(-1L, first.getRenderLevels(0).dirtyFlags);
        PerformanceSettings.fboRenderChunk = true;
        CheatViewsModule.setFromLua(true, false);
        GameClient.client = true;
        update();
        update();
        assertModes(false, false);
        assertEquals(List.of("Cheat Views disabled: renderer unavailable", "Cheat Views disabled: privilege lost"),
            HaloTextHelper.badTexts);
        assertTrue(log.contains("cheat-views.permission-clear visibility=false walls=false"));
    }

    @Test
    void luaQueryReportsTheLiveReason() {
        KahluaTable table = CheatViewsModule.luaState();
        assertEquals(true, table.rawget("available"));
        assertEquals("available", table.rawget("reason"));
        assertEquals(false, table.rawget("disableObstructions"));
        GameClient.client = true;
        assertEquals("missing-privilege", CheatViewsModule.luaState().rawget("reason"));
        PerformanceSettings.fboRenderChunk = false;
        assertEquals("renderer-unavailable", CheatViewsModule.luaState().rawget("reason"));
        assertEquals(false, CheatViewsModule.luaState().rawget("available"));
    }

    @Test
    void luaSetChangesBothModesAndInvalidatesOnlyOnChange() {
        KahluaTable table = CheatViewsModule.setFromLua(true, false);
        assertEquals(true, table.rawget("disableFov"));
        assertEquals(false, table.rawget("disableObstructions"));
        assertEquals(-1L, first.getRenderLevels(0).dirtyFlags);
        clearDirty();
        CheatViewsModule.setFromLua(true, false);
        assertEquals(0L, first.getRenderLevels(0).dirtyFlags);
        assertTrue(log.contains("cheat-views.lua-set disableFov=true disableObstructions=false reason=available"));
        PerformanceSettings.fboRenderChunk = false;
        assertEquals("renderer-unavailable", CheatViewsModule.setFromLua(true, true).rawget("reason"));
        assertTrue(log.contains("cheat-views.lua-set-denied disableFov=true disableObstructions=false "
            + "reason=renderer-unavailable"));
        // Turning both off succeeds, and still reports the live reason.
        table = CheatViewsModule.setFromLua(false, false);
        assertEquals(false, table.rawget("disableFov"));
        assertEquals("renderer-unavailable", table.rawget("reason"));
    }

    @Test
    void luaSetOutsideASessionIsDenied() {
        CheatViewsModule.beforeExit(STATE);
        KahluaTable table = CheatViewsModule.setFromLua(true, false);
        assertEquals("session-inactive", table.rawget("reason"));
        assertEquals(false, table.rawget("disableFov"));
    }

    @Test
    void visibilityTurnsOffTheVisionPolygonAndLighting() {
        BooleanDebugOption polygon = new BooleanDebugOption("FBORenderChunk.RenderVisionPolygon");
        assertTrue(CheatViewsModule.modifyDebugOptionValue(polygon, true));
        pressF10();
        assertFalse(CheatViewsModule.modifyDebugOptionValue(polygon, true));
        assertTrue(CheatViewsModule.modifyDebugOptionValue(new BooleanDebugOption("FBORenderChunk.NoLighting"), false));
        assertFalse(CheatViewsModule.modifyDebugOptionValue(new BooleanDebugOption("Other"), false));
        assertTrue(CheatViewsModule.modifyDebugOptionValue(null, true));
    }

    @Test
    void visibilityNeverBlacksOutABuilding() {
        assertTrue(CheatViewsModule.modifyBuildingBlackout(null, new IsoGridSquare(), true));
        pressF10();
        assertFalse(CheatViewsModule.modifyBuildingBlackout(null, new IsoGridSquare(), true));
    }

    @Test
    void visibilityMakesOtherCharactersOpaqueForCameraZero() {
        pressF10();
        assertEquals(1.0F, CheatViewsModule.modifyTargetAlpha(new IsoGameCharacter(), 0, 0.2F));
        assertEquals(1.0F, CheatViewsModule.modifyAlphaAndTarget(new IsoGameCharacter(), 0, 0.2F));
        assertEquals(0.2F, CheatViewsModule.modifyTargetAlpha(player, 0, 0.2F));
        assertEquals(0.2F, CheatViewsModule.modifyTargetAlpha(new IsoObject(), 0, 0.2F));
        assertEquals(0.2F, CheatViewsModule.modifyTargetAlpha(new IsoGameCharacter(), 1, 0.2F));
    }

    @Test
    void invisiblePlayersStayProtectedOnAMultiplayerClient() {
        GameClient.client = true;
        player.role = new Role(Capability.CanSeeAll);
        pressF10();
        IsoPlayer other = new IsoPlayer(1, new Role());
        assertEquals(1.0F, CheatViewsModule.modifyTargetAlpha(other, 0, 0.2F));
        other.ghostMode = true;
        assertEquals(0.2F, CheatViewsModule.modifyTargetAlpha(other, 0, 0.2F));
        player.role = new Role(Capability.CanSeeAll, Capability.SeesInvisiblePlayers);
        assertEquals(1.0F, CheatViewsModule.modifyTargetAlpha(other, 0, 0.2F));
        other.cheats = null;
        assertEquals(0.2F, CheatViewsModule.modifyTargetAlpha(other, 0, 0.2F));
    }

    @Test
    void obstacleCollapseMakesTreesTranslucent() {
        pressF10(29);
        assertTrue(CheatViewsModule.modifyTreeTranslucency(null, new IsoTree(), false));
        assertFalse(CheatViewsModule.modifyTreeTranslucency(null, new IsoObject(), false));
        assertEquals(0.3F, CheatViewsModule.modifyTreeRenderAlpha(
            null, null, null, 0, 0, 0, 1, 1, 1, 0.8F, null, false, 0.3F, false, 1));
        assertEquals(0.8F, CheatViewsModule.modifyTreeRenderAlpha(
            null, null, null, 0, 0, 0, 1, 1, 1, 0.8F, null, false, 1.0F, false, 1));
        IsoCamera.frameState.playerIndex = 1;
        assertFalse(CheatViewsModule.modifyTreeTranslucency(null, new IsoTree(), false));
    }

    @Test
    void obstacleCollapseCutsAwayEverySquareForCameraZero() {
        assertFalse(CheatViewsModule.modifyCutawaySquare(null, null, null, new IsoGridSquare(), 0L, false));
        pressF10(29);
        assertTrue(CheatViewsModule.modifyCutawaySquare(null, null, null, new IsoGridSquare(), 0L, false));
        IsoCamera.frameState.playerIndex = 1;
        assertFalse(CheatViewsModule.modifyCutawaySquare(null, null, null, new IsoGridSquare(), 0L, false));
    }

    @Test
    void obstacleCollapseHidesBuildingSquaresAboveThePlayer() {
        pressF10(29);
        IsoGridSquare square = buildingSquare(1);
        assertFalse(CheatViewsModule.modifyBuildingSquare(null, 0, square, true));
        assertTrue(CheatViewsModule.modifyBuildingSquare(null, 0, buildingSquare(0), true));
        IsoSprite base = new IsoSprite();
        IsoSprite top = new IsoSprite();
        addGridObject(square, new IsoSpriteGrid(base, top), top);
        assertTrue(CheatViewsModule.modifyBuildingSquare(null, 0, square, true));
    }

    @Test
    void theMultiLevelExceptionNeedsAKnownSpriteRootedAtOrBelowThePlayer() {
        pressF10(29);
        IsoSprite base = new IsoSprite();
        IsoSprite top = new IsoSprite();
        IsoGridSquare unknownSprite = buildingSquare(1);
        addGridObject(unknownSprite, new IsoSpriteGrid(base, top), new IsoSprite());
        assertFalse(CheatViewsModule.modifyBuildingSquare(null, 0, unknownSprite, true));
        IsoGridSquare rootAbove = buildingSquare(2);
        addGridObject(rootAbove, new IsoSpriteGrid(base, top), top);
        assertFalse(CheatViewsModule.modifyBuildingSquare(null, 0, rootAbove, true));
    }

    @Test
    void aFailingHookReturnsTheGameValueAndIsLoggedOnce() {
        pressF10(29);
        IsoGridSquare square = buildingSquare(1);
        square.getObjects().add(null);
        assertTrue(CheatViewsModule.modifyBuildingSquare(null, 0, square, true));
        assertFalse(CheatViewsModule.modifyBuildingSquare(null, 0, square, false));
        assertEquals(1, log.stream().filter(line -> line.equals(
            "cheat-views.hook-failure hook=upper-building-square action=original-value")).count());
    }

    private void assertModes(boolean visibility, boolean walls) {
        KahluaTable table = CheatViewsModule.luaState();
        assertEquals(visibility, table.rawget("disableFov"));
        assertEquals(walls, table.rawget("disableObstructions"));
    }

    /**
     * Any keys given are held in the down set while F10 is pressed for one update; both sets are
     * emptied afterwards so later updates see no key.
     */
    private static void pressF10(Integer... controlKeys) {
        GameKeyboard.pressed.add(68);
        GameKeyboard.down.addAll(List.of(controlKeys));
        update();
        GameKeyboard.pressed.clear();
        GameKeyboard.down.clear();
    }

    /**
     * An update with no key pressed, used to let the module recheck the renderer and the
     * privilege.
     */
    private static void update() {
        CheatViewsModule.afterUpdate(STATE, GameStateMachine.StateAction.Continue);
    }

    /**
     * Zeroing these lets a later assertion tell a new rebuild from an earlier one.
     */
    private void clearDirty() {
        first.getRenderLevels(0).dirtyFlags = 0;
        second.getRenderLevels(0).dirtyFlags = 0;
        player.dirtyRecalcGridStack = false;
    }

    /**
     * A square inside a building, carrying the SpriteGridPos property that the multi-level
     * exception looks at; with no objects on it, the exception does not apply.
     */
    private static IsoGridSquare buildingSquare(int z) {
        IsoGridSquare square = new IsoGridSquare();
        square.z = z;
        square.associatedBuilding = "building";
        square.properties.add("SpriteGridPos");
        return square;
    }

    /**
     * Sets both the grid and the sprite the object draws; the tests pass either a sprite from the
     * grid or a new one.
     */
    private static void addGridObject(IsoGridSquare square, IsoSpriteGrid grid, IsoSprite sprite) {
        IsoObject object = new IsoObject();
        object.spriteGrid = grid;
        object.sprite = sprite;
        square.getObjects().add(object);
    }
}
