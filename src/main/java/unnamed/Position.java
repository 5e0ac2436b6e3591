/*
 * Only public data: a new one has an empty board, no castling rights, white to move and no en
 * passant target.
 */
package unnamed;

/**
 * A chess position: 64 squares, castling rights, side to move and the en passant square.
 */
public final class Position {
    public byte[] board = new byte[64];
    public boolean whiteCastleShort;
    public boolean whiteCastleLong;
    public boolean blackCastleShort;
    public boolean blackCastleLong;
    public boolean blackToMove;
    // Negative means no en passant target
    public int enPassantSquare = -1;
}
