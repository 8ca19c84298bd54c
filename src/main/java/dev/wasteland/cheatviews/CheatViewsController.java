/*
 * Holds the on/off state of two view modes for one game session and decides, from eligibility and
 * renderer flags that callers pass in, whether a key toggle, a direct set or a periodic check may
 * change it. Every public operation is synchronized on the instance, so hooks and Lua calls on
 * different threads see consistent flag triples. enterSession must run before toggle or set can
 * switch anything on. exitSession and enforce are the paths that clear both flags.
 */
package dev.wasteland.cheatviews;

final class CheatViewsController {
    enum Mode {
        VISIBILITY,
        WALLS
    }

    enum ToggleResult {
        NONE,
        VISIBILITY_ON,
        VISIBILITY_OFF,
        WALLS_ON,
        WALLS_OFF,
        DENIED_PERMISSION,
        DENIED_RENDERER
    }

    enum ClearReason {
        NONE,
        PERMISSION,
        RENDERER
    }

    enum SetReason {
        UPDATED,
        UNCHANGED,
        SESSION_INACTIVE,
        DENIED_PERMISSION,
        DENIED_RENDERER
    }

    /**
     * Snapshot of the flags: disableFov mirrors visibilityEnabled and disableObstructions mirrors
     * wallsEnabled.
     */
    record State(boolean sessionActive, boolean disableFov, boolean disableObstructions) {
    }

    record SetResult(SetReason reason, State state) {
        /**
         * UNCHANGED also counts as success, so only an inactive session or a denial reports
         * failure.
         */
        boolean success() {
            return reason == SetReason.UPDATED || reason == SetReason.UNCHANGED;
        }

        boolean changed() {
            return reason == SetReason.UPDATED;
        }
    }

    private boolean sessionActive;
    private boolean visibilityEnabled;
    private boolean wallsEnabled;

    synchronized void enterSession() {
        sessionActive = true;
        visibilityEnabled = false;
        wallsEnabled = false;
    }

    /**
     * Reports whether any mode was on before the reset, so the caller can skip redraw work when
     * nothing visible changes.
     */
    synchronized boolean exitSession() {
        boolean changed = visibilityEnabled || wallsEnabled;
        sessionActive = false;
        visibilityEnabled = false;
        wallsEnabled = false;
        return changed;
    }

    synchronized ToggleResult toggle(boolean f10Pressed,
                                     boolean controlDown,
                                     boolean eligible,
                                     boolean rendererAvailable) {
        if (!sessionActive || !f10Pressed) {
            return ToggleResult.NONE;
        }
        // The renderer check comes before eligibility, so with both missing the result is
        // DENIED_RENDERER.
        if (!rendererAvailable) {
            return ToggleResult.DENIED_RENDERER;
        }
        if (!eligible) {
            return ToggleResult.DENIED_PERMISSION;
        }
        // Control selects walls, otherwise visibility; with visibility on, Ctrl+F10 turns walls on
        // and leaves visibility on.
        if (controlDown) {
            wallsEnabled = !wallsEnabled;
            return wallsEnabled ? ToggleResult.WALLS_ON : ToggleResult.WALLS_OFF;
        }
        visibilityEnabled = !visibilityEnabled;
        return visibilityEnabled ? ToggleResult.VISIBILITY_ON : ToggleResult.VISIBILITY_OFF;
    }

    synchronized ClearReason enforce(boolean eligible, boolean rendererAvailable) {
        // The denial branches below only run when some mode is on, so a missing renderer or
        // privilege with both modes off returns NONE.
        if (!sessionActive || (!visibilityEnabled && !wallsEnabled)) {
            return ClearReason.NONE;
        }
        if (!rendererAvailable) {
            visibilityEnabled = false;
            wallsEnabled = false;
            return ClearReason.RENDERER;
        }
        if (!eligible) {
            visibilityEnabled = false;
            wallsEnabled = false;
            return ClearReason.PERMISSION;
        }
        return ClearReason.NONE;
    }

    synchronized SetResult set(boolean disableFov,
                               boolean disableObstructions,
                               boolean eligible,
                               boolean rendererAvailable) {
        if (!sessionActive) {
            return result(SetReason.SESSION_INACTIVE);
        }
        // Requests that turn both modes off skip the renderer and privilege checks, so set(false,
        // false, false, false) in an active session still succeeds.
        if ((disableFov || disableObstructions) && !rendererAvailable) {
            return result(SetReason.DENIED_RENDERER);
        }
        if ((disableFov || disableObstructions) && !eligible) {
            return result(SetReason.DENIED_PERMISSION);
        }
        // With flags (true, false), set(true, false) reports UNCHANGED, while set(false, false)
        // reports UPDATED.
        boolean changed = visibilityEnabled != disableFov
            || wallsEnabled != disableObstructions;
        visibilityEnabled = disableFov;
        wallsEnabled = disableObstructions;
        return result(changed ? SetReason.UPDATED : SetReason.UNCHANGED);
    }

    synchronized State state() {
        return new State(sessionActive, visibilityEnabled, wallsEnabled);
    }

    synchronized boolean isActive(Mode mode) {
        return sessionActive && (mode == Mode.VISIBILITY ? visibilityEnabled : wallsEnabled);
    }

    /**
     * The snapshot is taken after any assignment, so the result carries the new flags.
     */
    private SetResult result(SetReason reason) {
        return new SetResult(reason, new State(sessionActive, visibilityEnabled, wallsEnabled));
    }
}
