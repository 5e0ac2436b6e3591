package unnamed;

/**
 * Random keys for 64 squares x 12 piece kinds, plus castling rights, side to move and en passant
 * squares.
 */
public final class ZobristHash {
    public static long[][] zobristTable;

    public static long zobristFlagA;

    public static long zobristFlagB;

    public static long zobristFlagC;

    public static long zobristFlagD;

    public static long zobristFlagE;

    public static long[] zobristSlots;

    private static long nextRandom() {
        return ((long) RandomSource.nextInt() << 32) + (long) RandomSource.nextInt();
    }

    /**
     * The same seed gives the same keys. The draw order is table, then flags A to E, then slots,
     * and changing it changes every key from that point on. The arrays are allocated once and
     * refilled.
     */
    public static void initTables(int seed) {
        RandomSource.setSeed(seed);
        if (zobristTable == null) {
            zobristTable = new long[64][12];
            zobristSlots = new long[64];
        }
        for (int square = 0; square < 64; square++) {
            for (int index = 0; index < 12; index++) {
                zobristTable[square][index] = nextRandom();
            }
        }
        zobristFlagA = nextRandom();
        zobristFlagB = nextRandom();
        zobristFlagC = nextRandom();
        zobristFlagD = nextRandom();
        zobristFlagE = nextRandom();
        for (int square = 0; square < 64; square++) {
            zobristSlots[square] = nextRandom();
        }
        RandomSource.reset();
    }

    /**
     * Covers pieces only, with no castling, side or en passant keys.
     */
    public static long hashSquares(byte[] board) {
        long hash = 0L;
        for (int square = 0; square < 64; square++) {
            byte piece;
            // Pieces 1 to 6 map to indices 0 to 10. White uses the even column and black the odd
            // one, so piece -3 hashes at column 5. An empty square's index of -2 is never used.
            int index = (Math.abs(piece = board[square]) - 1) << 1;
            if (Piece.isWhite(piece)) {
                hash ^= zobristTable[square][index];
            } else if (Piece.isBlack(piece)) {
                hash ^= zobristTable[square][index + 1];
            }
        }
        return hash;
    }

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
        // A is white short, C is white long, B is black short and E is black long. D marks black
        // to move.
        if (position.whiteCastleShort) {
            hash = hash ^ zobristFlagA;
        }
        if (position.whiteCastleLong) {
            hash = hash ^ zobristFlagC;
        }
        if (position.blackCastleShort) {
            hash = hash ^ zobristFlagB;
        }
        if (position.blackCastleLong) {
            hash = hash ^ zobristFlagE;
        }
        if (position.blackToMove) {
            hash = hash ^ zobristFlagD;
        }
        // A negative square means no en passant target. Otherwise it must be below 64.
        if (position.enPassantSquare >= 0) {
            hash = hash ^ zobristSlots[position.enPassantSquare];
        }
        return hash;
    }
}
