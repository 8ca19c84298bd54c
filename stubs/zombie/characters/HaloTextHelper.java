// Stand-in for the game (a host, not shipped in the module's jar): only what the module calls.
package zombie.characters;

import java.util.ArrayList;
import java.util.List;

public final class HaloTextHelper {
    /**
     * Nothing is drawn here, so each text is kept in order for the example and tests.
     */
    public static final List<String> goodTexts = new ArrayList<>();
    public static final List<String> badTexts = new ArrayList<>();

    private HaloTextHelper() {
    }

    /**
     * Ignores player; the game draws the text above that player.
     */
    public static void addGoodText(IsoPlayer player, String text) {
        goodTexts.add(text);
    }

    public static void addBadText(IsoPlayer player, String text) {
        badTexts.add(text);
    }
}
