/*
 * suspend does nothing here.
 */
package unnamed;

/**
 * Stand-in for the game's logic, which is not part of this source: it has nothing to suspend.
 */
public final class GameLogic {
    public static void suspend() {
    }
}
