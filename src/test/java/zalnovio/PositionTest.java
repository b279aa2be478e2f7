package zalnovio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PositionTest {

    private static int result(int[] points) {
        final Position board = new Position();
        board.points = points;
        return board.gameResult();
    }

    /** A loser with all 15 checkers left is gammoned, and backgammoned with one in the winner's home or on the bar. */
    @Test
    public void gameResultScoresSingleGammonAndBackgammon() {
        final int[] points = new int[26];
        // A checker of the positive side is still on the board, so the game is not over (0).
        // Cleared, it is a single game (1).
        points[24] = 1;
        points[3] = -2;
        assertEquals(0, result(points));
        points[24] = 0;
        assertEquals(1, result(points));
        // 15 checkers left gives 2. One of them on 25 gives 3. Mirroring flips the sign.
        points[3] = -15;
        assertEquals(2, result(points));
        points[3] = -14;
        points[25] = -1;
        assertEquals(3, result(points));
        Position.mirrorBoard(points);
        assertEquals(-3, result(points));
        points[0] = 0;
        points[22] = 15;
        assertEquals(-2, result(points));
    }
}
