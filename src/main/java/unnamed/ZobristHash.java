/*
 * Builds Zobrist keys for chess positions. initTables fills a 64 by 12 table of random 64-bit
 * keys, one per square and piece slot, plus keys for the castling rights, black to move and each
 * en-passant square, all from a seeded RandomSource. hashSquares XORs the keys of occupied
 * squares, and hashPosition also XORs in a key for each set right, side and en-passant square.
 * Both read the tables, so initTables must run first.
 */
package unnamed;

public final class ZobristHash {
    public static long[][] zobristTable;

    public static long zobristWhiteCastleShort;

    public static long zobristBlackCastleShort;

    public static long zobristWhiteCastleLong;

    public static long zobristBlackToMove;

    public static long zobristBlackCastleLong;

    public static long[] zobristEnPassant;

    /**
     * The first draw forms the upper 32 bits, and the second is added as a sign-extended long.
     */
    private static long nextRandom() {
        return ((long) RandomSource.nextInt() << 32) + RandomSource.nextInt();
    }

    /**
     * The same seed gives the same keys. The draw order is table, then white short, black short,
     * white long, black to move and black long, then en passant, and changing it changes every key
     * from that point on. The arrays are allocated once and refilled.
     */
    public static void initTables(int seed) {
        RandomSource.setSeed(seed);
        if (zobristTable == null) {
            zobristTable = new long[64][12];
            zobristEnPassant = new long[64];
        }
        for (int square = 0; square < 64; square++) {
            for (int index = 0; index < 12; index++) {
                zobristTable[square][index] = nextRandom();
            }
        }
        zobristWhiteCastleShort = nextRandom();
        zobristBlackCastleShort = nextRandom();
        zobristWhiteCastleLong = nextRandom();
        zobristBlackToMove = nextRandom();
        zobristBlackCastleLong = nextRandom();
        for (int square = 0; square < 64; square++) {
            zobristEnPassant[square] = nextRandom();
        }
        RandomSource.reset();
    }

    public static long hashSquares(byte[] board) {
        long hash = 0L;
        for (int square = 0; square < 64; square++) {
            byte piece;
            // The slot is (|piece| - 1) * 2, plus one for black: a piece of magnitude 3 uses slot
            // 4 if white and 5 if black. Squares where neither Piece test holds add nothing.
            int index = (Math.abs(piece = board[square]) - 1) << 1;
            if (Piece.isWhite(piece)) {
                hash ^= zobristTable[square][index];
            } else if (Piece.isBlack(piece)) {
                hash ^= zobristTable[square][index + 1];
            }
        }
        return hash;
    }

    /**
     * Starts with the same piece sum as hashSquares, so the two results differ only by the keys
     * for rights, side to move and en passant.
     */
    public static long hashPosition(Position position) {
        long hash = 0L;
        for (int square = 0; square < 64; square++) {
            byte piece;
            int index = (Math.abs(piece = position.board[square]) - 1) << 1;
            if (Piece.isWhite(piece)) {
                hash ^= zobristTable[square][index];
            } else if (Piece.isBlack(piece)) {
                hash ^= zobristTable[square][index + 1];
            }
        }
        if (position.whiteCastleShort) {
            hash = hash ^ zobristWhiteCastleShort;
        }
        if (position.whiteCastleLong) {
            hash = hash ^ zobristWhiteCastleLong;
        }
        if (position.blackCastleShort) {
            hash = hash ^ zobristBlackCastleShort;
        }
        if (position.blackCastleLong) {
            hash = hash ^ zobristBlackCastleLong;
        }
        if (position.blackToMove) {
            hash = hash ^ zobristBlackToMove;
        }
        // A negative square means no en-passant target, so no key is added.
        if (position.enPassantSquare >= 0) {
            hash = hash ^ zobristEnPassant[position.enPassantSquare];
        }
        return hash;
    }
}
