/*
 * Tests ZobristHash on a board with only a white rook, 4, on square 0 and a black rook, -4, on 63:
 * equal seeds must rebuild equal keys, each square's key must depend on the piece's colour with
 * empty squares adding nothing, and each position flag must change the hash with a key of its own.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ZobristHashTest {

    private static Position startingRooks() {
        Position position = new Position();
        position.board[0] = 4;
        position.board[63] = -4;
        return position;
    }

    @Test
    public void sameSeedGivesSameKeys() {
        Position position = startingRooks();
        ZobristHash.initTables(7);
        long first = ZobristHash.hashPosition(position);
        ZobristHash.initTables(8);
        assertTrue(first != ZobristHash.hashPosition(position));
        ZobristHash.initTables(7);
        // Seed 7 again gives the first hash back, so initTables rebuilds the tables entirely from
        // the seed.
        assertEquals(first, ZobristHash.hashPosition(position));
    }

    @Test
    public void squaresHashPiecesByColourAndSkipEmptySquares() {
        ZobristHash.initTables(1);
        Position position = startingRooks();
        assertEquals(ZobristHash.hashSquares(position.board), ZobristHash.hashPosition(position));
        long rooks = ZobristHash.hashSquares(position.board);
        // The test fixes white 4 at column 6 and black -4 at column 7, with the squares' keys
        // joined by XOR.
        assertEquals(ZobristHash.zobristTable[0][6] ^ ZobristHash.zobristTable[63][7], rooks);
        position.board[0] = -4;
        assertTrue(rooks != ZobristHash.hashSquares(position.board));
        position.board[0] = 0;
        // With square 0 empty, only the black rook's key is left.
        assertEquals(ZobristHash.zobristTable[63][7], ZobristHash.hashSquares(position.board));
    }

    // Two rooks and the one flag set, of white short, white long, black short, black long castling,
    // black to move and en passant; -1 sets none
    private static long hashWithFlag(int flag) {
        Position position = startingRooks();
        position.whiteCastleShort = flag == 0;
        position.whiteCastleLong = flag == 1;
        position.blackCastleShort = flag == 2;
        position.blackCastleLong = flag == 3;
        position.blackToMove = flag == 4;
        position.enPassantSquare = flag == 5 ? 20 : -1;
        return ZobristHash.hashPosition(position);
    }

    @Test
    public void eachFlagChangesTheHashAndBack() {
        ZobristHash.initTables(1);
        long plain = hashWithFlag(-1);
        for (int flag = 0; flag < 6; flag++) {
            long hash = hashWithFlag(flag);
            assertTrue(hash != plain);
            for (int other = 0; other < flag; other++) {
                // Each flag also differs from every earlier one, so no two flags share a key.
                assertTrue(hash != hashWithFlag(other));
            }
        }
        assertEquals(plain, hashWithFlag(-1));
    }
}
