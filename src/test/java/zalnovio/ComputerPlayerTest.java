/*
 * Tests seat 1's getAction by calling it directly instead of letting the game loop do so. The
 * computer helper writes gameState, activePlayer, dice and board under the canvas monitor, so the
 * running loop cannot change them during the call. Before each test the phone starts and the setup
 * waits until players[1] reports ready; afterwards the game stops and its record store is deleted.
 */
package zalnovio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import zalnovio.ann.NeuralPlayer;

/** The computer in seat 1, asked by the canvas's players as the game loop asks it. */
public class ComputerPlayerTest {

    private Game game;
    private ZalnovioCanvas c;

    @Before
    public void start() throws Exception {
        game = Phone.start();
        c = game.canvas;
        Phone.waitFor(c, "the nets", new Phone.Condition() {
            public boolean holds(ZalnovioCanvas c) {
                return c.players[1].isReady();
            }
        });
    }

    @After
    public void stop() throws Exception {
        Phone.stop(game);
    }

    private IntHolder computer(int gameState, int[] dice, int[] points) throws Exception {
        synchronized (c) {
            c.gameState = gameState;
            c.activePlayer = 1;
            c.dice = dice;
            c.board.points = points;
            return c.players[1].getAction();
        }
    }

    @Test(timeout = 60000)
    public void playsTheOpeningBookThenLegalMoves() throws Exception {
        // The start position is copied so the canvas's own startPosition stays unchanged.
        assertArrayEquals(new int[] {8, 5, 6, 5},
            computer(1, new int[] {3, 1}, Position.copyBoard(c.startPosition)).values);

        final int[] points = Position.copyBoard(c.startPosition);
        // Moving one opposing checker from point 13 to 11 takes the board off the start, so the
        // reply is only checked for legality.
        points[13] = -4;
        points[11] = -1;
        // Copied again so points stays unchanged for the legality check below.
        final int[] move = computer(1, new int[] {5, 2}, Position.copyBoard(points)).values;
        final Position board = new Position();
        board.points = points;
        board.moveList.allowDuplicates = true;
        board.findMoves(new int[] {5, 2}, 1);
        final Vector legal = board.moveList.moves;
        boolean found = false;
        for (int i = 0; i < legal.size(); i++) {
            // Once any generated move equals the reply element by element, found stays true.
            found |= java.util.Arrays.equals(move, (int[]) legal.elementAt(i));
        }
        assertTrue(found);
    }

    /** A computer made before its nets are loaded waits for them at its first move. */
    @Test(timeout = 60000)
    public void waitsForTheNetsAtItsFirstMove() throws Exception {
        // Puts NeuralPlayer's static fields back to their unloaded state by reflection, dropping
        // the nets the setup waited for; the names must match the class's fields exactly.
        final String[] names = {"contactNet", "raceNet", "loaded", "loadPending"};
        final Object[] unloaded = {null, null, Boolean.FALSE, Boolean.TRUE};
        for (int i = 0; i < names.length; i++) {
            final Field field = NeuralPlayer.class.getDeclaredField(names[i]);
            field.setAccessible(true);
            field.set(null, unloaded[i]);
        }
        final int[] points = Position.copyBoard(c.startPosition);
        points[13] = -4;
        points[11] = -1;
        // Holding the lock keeps the loader from taking it first.
        synchronized (NeuralPlayer.class) {
            c.players[1] = new NeuralPlayer(c, 1);
            // Four values is the shape of a move; if getAction never returns, the 60-second
            // timeout fails the test.
            assertEquals(4, computer(1, new int[] {5, 2}, points).values.length);
        }
    }

    /** In a race, the computer far ahead doubles, and far behind refuses the human's double. */
    @Test(timeout = 60000)
    public void cubeDecisions() throws Exception {
        // Arrays start at zero, so every point not set is empty.
        final int[] ahead = new int[26];
        ahead[1] = ahead[2] = ahead[3] = -5;
        ahead[7] = ahead[8] = ahead[9] = 5;
        assertEquals(2, computer(5, new int[] {-1, -1}, ahead).value);
        final int[] behind = new int[26];
        behind[16] = behind[17] = behind[18] = -5;
        behind[22] = behind[23] = behind[24] = 5;
        assertEquals(4, computer(6, new int[] {-1, -1}, behind).value);
    }
}
