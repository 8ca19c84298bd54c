// Stand-in for the game (a host, not shipped in the module's jar): only what the module calls.
package zombie.characters;

/**
 * The game's IsoPlayer extends IsoLivingCharacter, not IsoGameCharacter directly as here.
 */
public final class IsoPlayer extends IsoGameCharacter {
    /**
     * The local players by index; an empty slot is null.
     */
    public static final IsoPlayer[] players = new IsoPlayer[4];

    public boolean dirtyRecalcGridStack;
    public Role role;
    /**
     * The player's cheats record; null where the server sent none.
     */
    public Object cheats = new Object();
    public boolean invisible;
    public boolean ghostMode;
    private final int index;

    public IsoPlayer(int index, Role role) {
        this.index = index;
        this.role = role;
    }

    public static IsoPlayer getPlayer(int index) {
        return players[index];
    }

    public int getIndex() {
        return index;
    }

    public Role getRole() {
        return role;
    }

    public Object getCheats() {
        return cheats;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public boolean isGhostMode() {
        return ghostMode;
    }
}
