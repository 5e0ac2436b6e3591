/*
 * Both methods do nothing here.
 */
package unnamed;

/**
 * Stand-in for the game's sprites, which are not part of this source: it has none to reset or lay out.
 */
public final class Sprites {
    public static void reset() {
    }

    public static void relayout() {
    }
}
