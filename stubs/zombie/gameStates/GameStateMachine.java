// Stand-in for the game (a host, not shipped in the module's jar): only what the module calls.
package zombie.gameStates;

public final class GameStateMachine {
    private GameStateMachine() {
    }

    /**
     * What a state's update asks the machine to do next.
     */
    public enum StateAction {
        Continue
    }
}
