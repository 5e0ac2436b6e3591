/*
 * The sign alone gives the colour, so 0 is neither white nor black.
 */
package unnamed;

/**
 * Pieces 1 to 6, white positive and black negative; 0 is an empty square.
 */
public final class Piece {
    public static boolean isWhite(byte piece) {
        return piece > 0;
    }

    public static boolean isBlack(byte piece) {
        return piece < 0;
    }
}
