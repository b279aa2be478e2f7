package zalnovio.ann;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import zalnovio.Position;

public class ContactFeaturesTest {

    /**
     * mirrorBoard changes board in place, so the caller's array ends up mirrored. Each side takes
     * 25 features: own side at 0, the other at 25.
     */
    private static float[] encodeBothSides(int[] board) {
        final float[] x = new float[50];
        ContactFeatures.encode(board, x, 0);
        Position.mirrorBoard(board);
        ContactFeatures.encode(board, x, 25);
        return x;
    }

    private static float[] part(float[] x, int from, int to) {
        final float[] p = new float[to - from];
        System.arraycopy(x, from, p, 0, p.length);
        return p;
    }

    @Test
    public void startingPositionGivesTheCheckValuesForBothSides() {
        final float[] expected = {0, 0, 0, 1, .9583f, .9583f, .1667f, 0, 0, 0, .6667f, .3889f, .1512f,
            .3889f, .1512f, .6206f, .105f, 0, .3056f, .52f, .9394f, 0, .25f, 0, .5f};
        // The start position is the same for both sides, so both halves must match expected.
        final float[] x = encodeBothSides(new int[] {0, 2, 0, 0, 0, 0, -5, 0, -3, 0, 0, 0, 5, -5, 0, 0,
            0, 3, 0, 5, 0, 0, 0, 0, -2, 0});
        // The tolerance of 5e-5 covers expected values rounded to four places.
        assertArrayEquals(expected, part(x, 0, 25), 5e-5f);
        assertArrayEquals(expected, part(x, 25, 50), 5e-5f);
    }

    /**
     * Own side: a checker on the bar, 4 on its 6-point, 3 on its 8, 2 on its 13, a blot on its 21;
     * 4 borne off. Opponent: 2, 1, 4, 1, 3, 2 on its points 1, 3, 6, 11, 16, 23. Worked out by hand
     * from the definitions; the blots on own points 21 and 13 face the bar checker's shots.
     */
    @Test
    public void blotsAndACheckerOnTheBar() {
        final int[] board = new int[26];
        board[0] = 1;
        board[4] = 1;
        board[12] = 2;
        board[17] = 3;
        board[19] = 4;
        board[1] = -2;
        board[3] = -1;
        board[6] = -4;
        board[11] = -1;
        board[16] = -3;
        board[23] = -2;
        final float[] x = encodeBothSides(board);
        // Exact fractions, so the tolerance is tighter at 1e-5.
        assertArrayEquals(new float[] {1, 1 / 3f, 0, 109 / 167f, 1, .5f, 2, 314 / 432f, 15 / 36f, 2 / 36f,
            22 / 36f, 14 / 36f, 196 / 1296f, 14 / 36f, 196 / 1296f, 1608 / 3600f, .19f, 42 / 294f,
            20 / 36f, .57f, 1 - 34 / 44f, 0, 0, 0, 19 / 36f}, part(x, 0, 25), 1e-5f);
        // The other side, with no checker on the bar, has 18 of 36 shots at the blot on its 4-point.
        assertArrayEquals(new float[] {72 / 432f, 18 / 36f, 0}, part(x, 32, 35), 1e-5f);
    }
}
