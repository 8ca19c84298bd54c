/*
 * Connects the controller to the game through method hooks. Entering and leaving the in-game state
 * resets the session. Each update first re-checks privilege and renderer, then reads F10 or
 * Ctrl+F10 to toggle a mode. Render hooks rewrite return values or arguments of vision, blackout,
 * tree, cutaway, building and character-alpha methods while a mode is active for player 0. A
 * global Lua function reads or sets both modes. Every hook catches Throwable and falls back to the
 * game's own value, logging only its first failure. After each state change, player 0's chunk
 * render levels are marked dirty so the new view gets redrawn.
 */
package dev.wasteland.cheatviews;

import dev.wasteland.api.ModuleContext;
import dev.wasteland.api.ModuleLogger;
import dev.wasteland.api.annotation.AfterMethod;
import dev.wasteland.api.annotation.AtBoot;
import dev.wasteland.api.annotation.BeforeMethod;
import dev.wasteland.api.annotation.ModifyArgument;
import dev.wasteland.api.annotation.ModifyReturnValue;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import se.krka.kahlua.integration.annotations.LuaMethod;
import se.krka.kahlua.vm.KahluaTable;

import zombie.Lua.LuaEventManager;
import zombie.Lua.LuaManager;
import zombie.characters.Capability;
import zombie.characters.HaloTextHelper;
import zombie.characters.IsoGameCharacter;
import zombie.characters.IsoPlayer;
import zombie.core.PerformanceSettings;
import zombie.core.textures.Texture;
import zombie.debug.BooleanDebugOption;
import zombie.gameStates.GameStateMachine;
import zombie.gameStates.IngameState;
import zombie.input.GameKeyboard;
import zombie.iso.IsoCamera;
import zombie.iso.IsoChunk;
import zombie.iso.IsoChunkMap;
import zombie.iso.IsoGridSquare;
import zombie.iso.IsoObject;
import zombie.iso.IsoWorld;
import zombie.iso.fboRenderChunk.FBORenderCell;
import zombie.iso.fboRenderChunk.FBORenderCutaways;
import zombie.iso.fboRenderChunk.FBORenderTrees;
import zombie.iso.objects.IsoTree;
import zombie.iso.objects.ObjectRenderEffects;
import zombie.iso.sprite.IsoSpriteGrid;
import zombie.network.GameClient;

public final class CheatViewsModule {
    /**
     * Owner names use the internal slash-separated class form that the hook annotations refer to.
     */
    private static final String INGAME_OWNER = "zombie/gameStates/IngameState";
    private static final String DEBUG_OPTION_OWNER = "zombie/debug/BooleanDebugOption";
    private static final String RENDER_CELL_OWNER = "zombie/iso/fboRenderChunk/FBORenderCell";
    private static final String RENDER_TREES_OWNER = "zombie/iso/fboRenderChunk/FBORenderTrees";
    private static final String CUTAWAYS_OWNER = "zombie/iso/fboRenderChunk/FBORenderCutaways";
    private static final String ISO_OBJECT_OWNER = "zombie/iso/IsoObject";

    /**
     * JVM method descriptors that pick the exact method signature each hook binds to.
     */
    private static final String UPDATE_DESCRIPTOR
        = "()Lzombie/gameStates/GameStateMachine$StateAction;";
    private static final String BLACKOUT_DESCRIPTOR = "(Lzombie/iso/IsoGridSquare;)Z";
    private static final String TREE_TRANSLUCENCY_DESCRIPTOR = "(Lzombie/iso/IsoObject;)Z";
    private static final String ADD_TREE_DESCRIPTOR =
        "(Lzombie/core/textures/Texture;" +
            "Lzombie/core/textures/Texture;FFFFFFF" +
            "Lzombie/iso/objects/ObjectRenderEffects;ZFZF)V";
    private static final String CUTAWAY_DESCRIPTOR =
        "(Lzombie/iso/fboRenderChunk/FBORenderCutaways$CutawayWall;"
            + "Lzombie/iso/IsoGridSquare;Lzombie/iso/IsoGridSquare;J)Z";
    private static final String BUILDING_DESCRIPTOR = "(ILzombie/iso/IsoGridSquare;)Z";
    private static final String ALPHA_DESCRIPTOR = "(IF)V";
    /**
     * -1L has every bit set, so invalidateAll receives every dirty flag at once.
     */
    private static final long ALL_RENDER_DIRTY_FLAGS = -1L;

    /**
     * One controller shared by every hook and the Lua function; its synchronized methods keep
     * reads and writes consistent across threads.
     */
    private static final CheatViewsController CONTROLLER = new CheatViewsController();
    /**
     * Hook names whose failure has already been logged, so a hook that throws every frame produces
     * one error entry.
     */
    private static final Set<String> REPORTED_HOOK_FAILURES = ConcurrentHashMap.newKeySet();

    /**
     * Null until boot runs; logInfo and reportHookFailure test for null so hooks firing before
     * boot do nothing.
     */
    private static ModuleLogger logger;

    private CheatViewsModule() {
    }

    @AtBoot
    public static void boot(ModuleContext context) {
        logger = context.logger();
        logger.info(
            "cheat-views.boot",
            "keys=F10,Ctrl+F10 lua=WLCheatViews playerIndex=0 side=client"
        );
    }

    /**
     * Returns the current settings and their availability as a Lua table.
     */
    @LuaMethod(name = "WLCheatViews", global = true)
    public static KahluaTable luaState() {
        // The reason is recomputed on each call from session, renderer and player 0 eligibility
        // rather than stored.
        return luaResult(CONTROLLER.state(), availabilityReason());
    }

    /**
     * Applies both settings at once and returns the resulting state as a Lua table.
     */
    @LuaMethod(name = "WLCheatViews", global = true)
    public static KahluaTable setFromLua(boolean disableFov, boolean disableObstructions) {
        // Eligibility and renderer are sampled once so the controller's decision and the log
        // describe the same conditions.
        boolean eligible = currentPlayerZeroEligible();
        boolean rendererAvailable = PerformanceSettings.fboRenderChunk;
        CheatViewsController.SetResult result =
            CONTROLLER.set(
                disableFov,
                disableObstructions,
                eligible,
                rendererAvailable
            );
        // Render caches are invalidated only when a flag actually flipped, not for UNCHANGED or
        // denied requests.
        if (result.changed()) {
            invalidatePlayerZeroRenderState();
        }
        // On success the reason is recomputed availability, so set(false, false) without privilege
        // succeeds yet returns reason "missing-privilege" and available false.
        String reason = result.success()
            ? availabilityReason()
            : luaReason(result.reason());
        logInfo(
            result.success() ? "cheat-views.lua-set" : "cheat-views.lua-set-denied",
            "disableFov=%s disableObstructions=%s reason=%s",
            result.state().disableFov(),
            result.state().disableObstructions(),
            reason
        );
        return luaResult(result.state(), reason);
    }

    @AfterMethod(owner = INGAME_OWNER, name = "enter", descriptor = "()V")
    public static void afterEnter(IngameState state) {
        // Entering clears any modes left over from an earlier session.
        CONTROLLER.enterSession();
        logInfo(
            "cheat-views.session-reset",
            "boundary=enter visibility=false walls=false"
        );
    }

    @BeforeMethod(owner = INGAME_OWNER, name = "exit", descriptor = "()V")
    public static void beforeExit(IngameState state) {
        // The flags are cleared before the state's own exit runs, and caches are invalidated only
        // if a mode was on.
        boolean changed = CONTROLLER.exitSession();
        if (changed) {
            invalidatePlayerZeroRenderState();
        }
        logInfo(
            "cheat-views.session-reset",
            "boundary=exit visibility=false walls=false"
        );
    }

    @AfterMethod(owner = INGAME_OWNER, name = "update", descriptor = UPDATE_DESCRIPTOR)
    public static void afterUpdate(IngameState state, GameStateMachine.StateAction result) {
        try {
            // Enforcement runs before key handling, so a lost privilege clears the modes in the
            // same update that would otherwise see the key.
            boolean eligible = currentPlayerZeroEligible();
            boolean rendererAvailable = PerformanceSettings.fboRenderChunk;
            CheatViewsController.ClearReason clearReason =
                CONTROLLER.enforce(eligible, rendererAvailable);
            if (clearReason != CheatViewsController.ClearReason.NONE) {
                invalidatePlayerZeroRenderState();
                if (clearReason == CheatViewsController.ClearReason.PERMISSION) {
                    logInfo("cheat-views.permission-clear", "visibility=false walls=false");
                    showBadHalo("Cheat Views disabled: privilege lost");
                } else {
                    logInfo(
                        "cheat-views.renderer-clear",
                        "visibility=false walls=false renderer=fbo-unavailable"
                    );
                    showBadHalo("Cheat Views disabled: renderer unavailable");
                }
            }

            // Key codes: 68 = F10, 29 = left Ctrl, 157 = right Ctrl.
            if (!GameKeyboard.isKeyPressed(68)) {
                return;
            }
            boolean leftControl = GameKeyboard.isKeyDown(29);
            boolean rightControl = GameKeyboard.isKeyDown(157);
            // controlDown is true only when routeMode returns WALLS; any other result toggles
            // visibility.
            boolean controlDown = CheatViewsPolicy.routeMode(leftControl, rightControl)
                == CheatViewsController.Mode.WALLS;
            // f10Pressed is passed as true because the early return above already filtered out
            // frames without F10.
            handleToggle(CONTROLLER.toggle(true, controlDown, eligible, rendererAvailable));
        } catch (Throwable error) {
            reportHookFailure("ingame-update", error);
        }
    }

    @ModifyReturnValue(owner = DEBUG_OPTION_OWNER, name = "getValue", descriptor = "()Z")
    public static boolean modifyDebugOptionValue(
        BooleanDebugOption option,
        boolean original
    ) {
        try {
            boolean active = isActive(CheatViewsController.Mode.VISIBILITY);
            // A null option passes a null name, and the policy gets the final say with the
            // original value.
            String optionName = option == null ? null : option.getName();
            return CheatViewsPolicy.modifyVisibilityOption(active, optionName, original);
        } catch (Throwable error) {
            reportHookFailure("vision-polygon", error);
            return original;
        }
    }

    @ModifyReturnValue(
        owner = RENDER_CELL_OWNER,
        name = "isBlackedOutBuildingSquare",
        descriptor = BLACKOUT_DESCRIPTOR
    )
    public static boolean modifyBuildingBlackout(
        FBORenderCell cell,
        IsoGridSquare square,
        boolean original
    ) {
        try {
            // With visibility off the blackout result passes through untouched.
            if (!isActive(CheatViewsController.Mode.VISIBILITY)) {
                return original;
            }
            return CheatViewsPolicy.modifyRoomBlackout(true, original);
        } catch (Throwable error) {
            reportHookFailure("building-blackout", error);
            return original;
        }
    }

    @ModifyReturnValue(
        owner = RENDER_CELL_OWNER,
        name = "isTranslucentTree",
        descriptor = TREE_TRANSLUCENCY_DESCRIPTOR
    )
    public static boolean modifyTreeTranslucency(
        FBORenderCell cell,
        IsoObject object,
        boolean original
    ) {
        try {
            if (!isActive(CheatViewsController.Mode.WALLS)) {
                return original;
            }
            // The camera index of the frame being rendered is passed on, so the policy can limit
            // the change to certain players.
            int playerIndex = IsoCamera.frameState.playerIndex;
            return CheatViewsPolicy.modifyTreeTranslucency(
                true,
                playerIndex,
                object instanceof IsoTree,
                original
            );
        } catch (Throwable error) {
            reportHookFailure("tree-cutaway", error);
            return original;
        }
    }

    /**
     * Index 8 counts addTree's parameters from zero (two textures, x, y, z, red, green, blue), so
     * the alpha argument is replaced.
     */
    @ModifyArgument(
        owner = RENDER_TREES_OWNER,
        name = "addTree",
        descriptor = ADD_TREE_DESCRIPTOR,
        index = 8
    )
    public static float modifyTreeRenderAlpha(
        FBORenderTrees renderTrees,
        Texture texture,
        Texture texture2,
        float x,
        float y,
        float z,
        float red,
        float green,
        float blue,
        float originalAlpha,
        ObjectRenderEffects renderEffects,
        boolean useStencil,
        float fadeAlpha,
        boolean transparent,
        float cutawayAlpha
    ) {
        try {
            if (!isActive(CheatViewsController.Mode.WALLS)) {
                return originalAlpha;
            }
            int playerIndex = IsoCamera.frameState.playerIndex;
            // fadeAlpha is passed alongside the original alpha so the policy can base the tree's
            // alpha on the fade value.
            return CheatViewsPolicy.modifyTreeRenderAlpha(
                true,
                playerIndex,
                fadeAlpha,
                originalAlpha
            );
        } catch (Throwable error) {
            reportHookFailure("tree-map-alpha", error);
            return originalAlpha;
        }
    }

    /**
     * Index 1 is the float alpha in setTargetAlpha(int, float); the player index sits at 0.
     */
    @ModifyArgument(
        owner = ISO_OBJECT_OWNER,
        name = "setTargetAlpha",
        descriptor = ALPHA_DESCRIPTOR,
        index = 1
    )
    public static float modifyTargetAlpha(IsoObject object, int playerIndex, float alpha) {
        return modifyCharacterAlpha("target-alpha", object, playerIndex, alpha);
    }

    @ModifyArgument(
        owner = ISO_OBJECT_OWNER,
        name = "setAlphaAndTarget",
        descriptor = ALPHA_DESCRIPTOR,
        index = 1
    )
    public static float modifyAlphaAndTarget(
        IsoObject object,
        int playerIndex,
        float alpha
    ) {
        return modifyCharacterAlpha("alpha-and-target", object, playerIndex, alpha);
    }

    @ModifyReturnValue(
        owner = CUTAWAYS_OWNER,
        name = "IsCutawaySquare",
        descriptor = CUTAWAY_DESCRIPTOR
    )
    public static boolean modifyCutawaySquare(
        FBORenderCutaways cutaways,
        FBORenderCutaways.CutawayWall wall,
        IsoGridSquare pointOfInterest,
        IsoGridSquare square,
        long currentTimeMillis,
        boolean original
    ) {
        try {
            // Only camera 0 is affected; other cameras keep the original result.
            if (!isActive(CheatViewsController.Mode.WALLS)) {
                return original;
            }
            // Checked again here after the mode test, before the policy is consulted.
            int playerIndex = IsoCamera.frameState.playerIndex;
            if (playerIndex != 0) {
                return original;
            }
            return CheatViewsPolicy.modifyCutaway(
                true,
                playerIndex,
                original
            );
        } catch (Throwable error) {
            reportHookFailure("structural-cutaway", error);
            return original;
        }
    }

    @ModifyReturnValue(
        owner = CUTAWAYS_OWNER,
        name = "shouldRenderBuildingSquare",
        descriptor = BUILDING_DESCRIPTOR
    )
    public static boolean modifyBuildingSquare(
        FBORenderCutaways cutaways,
        int playerIndex,
        IsoGridSquare square,
        boolean original
    ) {
        try {
            // Only camera 0 is affected; other cameras keep the original result.
            if (!isActive(CheatViewsController.Mode.WALLS) || playerIndex != 0) {
                return original;
            }
            // Floors the camera character's height to a level; a z of 1.7 gives level 1, so
            // squares at z 2 and above count as above the player.
            int playerZ = (int) Math.floor(IsoCamera.frameState.camCharacterZ);
            boolean associatedBuilding = square != null
                && square.associatedBuilding != null;
            boolean abovePlayer = square != null && square.z > playerZ;
            // The multi-level object scan runs only for squares above the player, skipping the
            // object walk for the rest.
            boolean exception = abovePlayer
                && hasMultiLevelRootAtOrBelow(square, playerZ);
            return CheatViewsPolicy.modifyBuildingSquare(
                true,
                playerIndex,
                associatedBuilding,
                abovePlayer,
                exception,
                original
            );
        } catch (Throwable error) {
            reportHookFailure("upper-building-square", error);
            return original;
        }
    }

    private static void handleToggle(CheatViewsController.ToggleResult toggle) {
        // NONE reaches the empty default, so a frame without a valid toggle logs, shows and
        // invalidates nothing.
        switch (toggle) {
            case VISIBILITY_ON -> successfulToggle("visibility", true);
            case VISIBILITY_OFF -> successfulToggle("visibility", false);
            case WALLS_ON -> successfulToggle("walls", true);
            case WALLS_OFF -> successfulToggle("walls", false);
            case DENIED_PERMISSION -> {
                logInfo("cheat-views.toggle-denied", "reason=missing-privilege");
                showBadHalo("Cheat Views denied: privilege required");
            }
            case DENIED_RENDERER -> {
                logInfo("cheat-views.toggle-denied", "reason=renderer-unavailable");
                showBadHalo("Cheat Views denied: renderer unavailable");
            }
            default -> {
            }
        }
    }

    private static void successfulToggle(String mode, boolean enabled) {
        // Invalidation comes first so the next frame is drawn with the new mode; the Lua
        // RefreshCheats event is fired last.
        invalidatePlayerZeroRenderState();
        logInfo(
            "cheat-views.toggle",
            "mode=%s enabled=%s",
            mode, enabled
        );
        showGoodHalo(
            ("visibility".equals(mode)
                ? "Unrestricted visibility "
                : "Obstacle collapse ") + (enabled ? "ON" : "OFF")
        );
        LuaEventManager.triggerEvent("RefreshCheats");
    }

    private static KahluaTable luaResult(
        CheatViewsController.State state,
        String reason
    ) {
        KahluaTable table = LuaManager.platform.newTable();
        // The availability flag is derived only from the reason string, so the two never disagree.
        boolean available = "available".equals(reason);
        table.rawset("available", available);
        table.rawset("reason", reason);
        table.rawset("disableFov", state.disableFov());
        table.rawset("disableObstructions", state.disableObstructions());
        return table;
    }

    /**
     * Conditions are checked in the order session, renderer, privilege, so the first one that
     * fails is the reason reported.
     */
    private static String availabilityReason() {
        CheatViewsController.State state = CONTROLLER.state();
        if (!state.sessionActive()) {
            return "session-inactive";
        }
        if (!PerformanceSettings.fboRenderChunk) {
            return "renderer-unavailable";
        }
        if (!currentPlayerZeroEligible()) {
            return "missing-privilege";
        }
        return "available";
    }

    private static String luaReason(CheatViewsController.SetReason reason) {
        // The switch covers every SetReason constant without a default, so adding a constant makes
        // this fail to compile until it is mapped.
        return switch (reason) {
            case UPDATED, UNCHANGED -> "available";
            case SESSION_INACTIVE -> "session-inactive";
            case DENIED_PERMISSION -> "missing-privilege";
            case DENIED_RENDERER -> "renderer-unavailable";
        };
    }

    private static float modifyCharacterAlpha(
        String hook,
        IsoObject object,
        int playerIndex,
        float alpha
    ) {
        try {
            // Only characters drawn for player index 0 are affected; other objects and cameras
            // keep their alpha.
            if (!isActive(CheatViewsController.Mode.VISIBILITY)
                || playerIndex != 0 || !(object instanceof IsoGameCharacter)) {
                return alpha;
            }
            // Comparing against player 0 tells the policy whether the alpha being set belongs to
            // the viewer itself.
            IsoPlayer viewer = IsoPlayer.getPlayer(0);
            return CheatViewsPolicy.modifyCharacterAlpha(
                true,
                playerIndex,
                true,
                object == viewer,
                isProtectedInvisiblePlayer(viewer, object),
                alpha
            );
        } catch (Throwable error) {
            reportHookFailure(hook, error);
            return alpha;
        }
    }

    private static boolean isProtectedInvisiblePlayer(
        IsoPlayer viewer,
        IsoObject object
    ) {
        // Protection applies only in a multiplayer client and only to other players, not to
        // zombies or other characters.
        if (!GameClient.client || !(object instanceof IsoPlayer target)) {
            return false;
        }
        // Without a cheats record, treat the player as protected.
        if (target.getCheats() == null) {
            return true;
        }
        // A player who is neither invisible nor in ghost mode is never protected.
        if (!target.isInvisible() && !target.isGhostMode()) {
            return false;
        }
        // An invisible or ghost target stays protected unless the viewer has a role with
        // SeesInvisiblePlayers; a missing viewer or role keeps it protected.
        return viewer == null || viewer.getRole() == null
            || !viewer.getRole().hasCapability(Capability.SeesInvisiblePlayers);
    }

    private static boolean hasMultiLevelRootAtOrBelow(
        IsoGridSquare square,
        int playerZ
    ) {
        // Squares lacking the SpriteGridPos property skip the object scan.
        if (square == null || !square.has("SpriteGridPos")) {
            return false;
        }
        for (int index = 0; index < square.getObjects().size(); index++) {
            IsoObject object = square.getObjects().get(index);
            IsoSpriteGrid grid = object.getSpriteGrid();
            // The first object with a grid spanning more than one level decides the answer; later
            // objects are not checked.
            if (grid != null && grid.getLevels() > 1) {
                int spriteZ = grid.getSpriteGridPosZ(object.getSprite());
                // square.z minus spriteZ is the level the grid starts on; with square z 3, spriteZ
                // 2 and player level 1, the base is 1, so the result is true.
                return spriteZ >= 0 && square.z - spriteZ <= playerZ;
            }
        }
        return false;
    }

    private static boolean isActive(CheatViewsController.Mode mode) {
        // Renderer and player 0 eligibility are re-checked on every hook call, so render changes
        // stop right away even before the next update clears the flags.
        return CONTROLLER.isActive(mode)
            && PerformanceSettings.fboRenderChunk
            && currentPlayerZeroEligible();
    }

    /**
     * Only player 0 is checked; with no player 0 the result is false, which the callers treat as
     * not eligible.
     */
    private static boolean currentPlayerZeroEligible() {
        IsoPlayer player = IsoPlayer.getPlayer(0);
        return player != null && CheatViewsPolicy.isEligible(
            player.getIndex(),
            GameClient.client,
            player.getRole()
        );
    }

    private static void invalidatePlayerZeroRenderState() {
        try {
            IsoPlayer player = IsoPlayer.getPlayer(0);
            if (player != null) {
                // Flags player 0 so its grid stack is recalculated on the next pass.
                player.dirtyRecalcGridStack = true;
            }
            IsoWorld world = IsoWorld.instance;
            if (world == null || world.currentCell == null) {
                return;
            }
            // Index 0 selects player 0's chunk map, matching the player-0-only scope of the render
            // hooks.
            IsoChunkMap chunkMap = world.currentCell.chunkMap[0];
            if (chunkMap == null) {
                return;
            }

            // Skip null entries and chunks listed more than once.
            Set<IsoChunk> loaded = Collections.newSetFromMap(new IdentityHashMap<>());
            for (IsoChunk chunk : chunkMap.getChunks()) {
                // Mark every render level of the chunk dirty.
                if (chunk != null && loaded.add(chunk)) {
                    // Only render levels for player index 0 are marked dirty.
                    chunk.getRenderLevels(0).invalidateAll(ALL_RENDER_DIRTY_FLAGS);
                }
            }
        } catch (Throwable error) {
            // Failures here are logged under one name no matter which caller triggered the
            // invalidation.
            reportHookFailure("cache-invalidation", error);
        }
    }

    private static void showGoodHalo(String text) {
        // With no player 0 the message is dropped silently, as in showBadHalo below.
        IsoPlayer player = IsoPlayer.getPlayer(0);
        if (player != null) {
            HaloTextHelper.addGoodText(player, text);
        }
    }

    private static void showBadHalo(String text) {
        IsoPlayer player = IsoPlayer.getPlayer(0);
        if (player != null) {
            HaloTextHelper.addBadText(player, text);
        }
    }

    private static void logInfo(String event, String format, Object... arguments) {
        // The field is read once into a local so the null check and the call use the same logger.
        ModuleLogger current = logger;
        if (current != null) {
            current.info(event, format, arguments);
        }
    }

    private static void reportHookFailure(String hook, Throwable error) {
        ModuleLogger current = logger;
        // Nothing is recorded while the logger is null, so a hook that fails before boot can still
        // be reported once after boot.
        if (current != null && REPORTED_HOOK_FAILURES.add(hook)) {
            current.error(
                "cheat-views.hook-failure",
                error,
                "hook=%s action=original-value",
                hook
            );
        }
    }
}
