package zalnovio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import zalnovio.utils.StringSplitter;

public class GameTest {

    /** Played, left with Exit and started again: Continue goes on from the same position. */
    @Test(timeout = 60000)
    public void savedGameAndHighScoresSurviveARestart() throws Exception {
        final Game game = Phone.start();
        Phone.humanMoves(game);
        final ZalnovioCanvas canvas = game.canvas;
        // Added before Exit, so the second start can only have this score from storage.
        game.highScores.addScore(1, 3, 12, new int[] {5, 2});
        final int[] points = Position.copyBoard(canvas.board.points);
        // In-game list, up to its last item (Main menu), then up to Exit, the main menu's last.
        Phone.press(game, new int[] {Phone.LEFT_SOFT, Phone.UP, Phone.FIRE, Phone.UP, Phone.FIRE});
        assertTrue(canvas.stopped);
        game.loopThread.join(5000);
        assertTrue(!game.loopThread.isAlive());

        // A second Game in the same VM. The record store was not deleted, so it reads what the
        // first one saved.
        final Game second = new Game();
        second.startApp();
        assertEquals(canvas.stateString, second.canvas.stateString);
        assertEquals(game.highScores.serialize(), second.highScores.serialize());
        Phone.waitFor(second.canvas, "the main menu", new Phone.Condition() {
            public boolean holds(ZalnovioCanvas c) {
                return c.screenState == 8;
            }
        });
        // FIRE on the first item, Continue.
        Phone.press(second, new int[] {Phone.FIRE});
        Phone.waitForHumanMove(second.canvas);
        assertArrayEquals(points, second.canvas.board.points);
        // The dice of the interrupted turn are restored with the board.
        assertArrayEquals(new int[] {3, 1}, second.canvas.dice);
        Phone.stop(second);
    }

    /** A lost final is second place, and stays so when a better result pushes it down. */
    @Test
    public void highScoresKeepEachEntrysPlace() {
        final HighScores scores = new HighScores();
        scores.addScore(1, 4, 10, new int[] {3, 5});
        scores.addScore(2, 1, 5, new int[] {5, 0});
        // Fields are separated by "&".
        final Vector fields = StringSplitter.split(scores.serialize(), "&");
        // The second entry's fields: points, rounds, date, game, lost.
        assertEquals("4", fields.elementAt(6));
        assertEquals("1", fields.elementAt(9));
    }
}
