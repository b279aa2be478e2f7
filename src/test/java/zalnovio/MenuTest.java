/*
 * Runs each user path through the emulated phone by sending key codes to the canvas and then
 * checking its fields. paint() renders the screen currently shown into an off-screen 176x220
 * image, so drawing code runs without a window. The counts of DOWN and UP presses depend on the
 * order in which MainMenu lists its entries, including Continue, which appears once a game has
 * started. After each test the game stops and its record store is dropped, so the next start is
 * fresh.
 */
package zalnovio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** Each menu item as a user chooses it, through the canvas's keyPressed. */
public class MenuTest {

    private static final int[] UP = {Phone.UP}, DOWN = {Phone.DOWN}, FIRE = {Phone.FIRE};
    private static final int[] OPEN_LIST = {Phone.LEFT_SOFT};

    private Game game;
    private ZalnovioCanvas c;

    @After
    public void stop() throws Exception {
        Phone.stop(game);
    }

    private void start() throws Exception {
        game = Phone.start();
        c = game.canvas;
    }

    private void paint() {
        c.paint(Image.createImage(176, 220).getGraphics());
    }

    /**
     * From New game at entry 0, down(3, FIRE) lands on Level, entry 3.
     */
    private void down(int times, int[] then) {
        for (int i = 0; i < times; i++) {
            Phone.press(game, DOWN);
        }
        Phone.press(game, then);
    }

    @Test(timeout = 60000)
    public void settingsAndHighScores() throws Exception {
        start();
        // New game, Vegas Satellite, Vegas Championship, Level, Colours, Computer's turn, High scores
        down(3, FIRE);
        // level starts at 0, and each FIRE on Level adds one.
        assertEquals(0, ZalnovioCanvas.level);
        Phone.press(game, FIRE);
        assertEquals(1, ZalnovioCanvas.level);
        Phone.press(game, FIRE);
        assertEquals(2, ZalnovioCanvas.level);
        down(1, FIRE);
        // One FIRE turns colours from 0 to 1, and the next turns autoPlay from 1 to 0.
        assertEquals(1, c.colours);
        down(1, FIRE);
        assertEquals(0, c.autoPlay);
        down(1, FIRE);
        // FIRE on screen 14 is handled by the canvas outside MainMenu.onKey and returns to 8.
        assertEquals(14, c.screenState);
        paint();
        Phone.press(game, FIRE);
        assertEquals(8, c.screenState);
        paint();
    }

    @Test(timeout = 60000)
    public void tournamentsStatisticsAndMainMenu() throws Exception {
        start();
        down(2, FIRE);
        // Two DOWNs reach the second tournament name, which gives level 2 and target 5.
        assertEquals(2, c.tournamentLevel);
        assertEquals(5, c.targetScore);
        // The list's last item, Main menu; the main menu now starts with Continue.
        Phone.press(game, new int[] {Phone.LEFT_SOFT, Phone.UP, Phone.FIRE});
        assertEquals(8, c.screenState);
        paint();
        // Continue is now first, so two DOWNs land on the first tournament.
        down(2, FIRE);
        assertEquals(1, c.tournamentLevel);
        // Statistics, Tournament, Main menu
        Phone.press(game, OPEN_LIST);
        assertEquals(10, c.screenState);
        paint();
        // RIGHT_SOFT closes the list back to screen 9.
        Phone.press(game, new int[] {Phone.RIGHT_SOFT});
        assertEquals(9, c.screenState);
        // The list opens at Statistics, its first entry at this point.
        Phone.press(game, new int[] {Phone.LEFT_SOFT, Phone.FIRE});
        assertEquals(11, c.screenState);
        paint();
        Phone.press(game, FIRE);
        assertEquals(9, c.screenState);
        // One DOWN moves from Statistics to Tournament.
        Phone.press(game, new int[] {Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE});
        assertEquals(13, c.screenState);
        paint();
        Phone.press(game, FIRE);
        assertEquals(9, c.screenState);
        // UP wraps to Main menu, and FIRE on the main menu's first entry, Continue, resumes the
        // game.
        Phone.press(game, new int[] {Phone.LEFT_SOFT, Phone.UP, Phone.FIRE, Phone.FIRE});
        assertEquals(9, c.screenState);
        assertFalse(c.paused);
    }

    @Test(timeout = 60000)
    public void newGameDuringTheHumansMoveStartsOver() throws Exception {
        start();
        Phone.humanMoves(game);
        // Half a move entered, then Main menu and New game.
        Phone.press(game, new int[] {Phone.FIRE, '1'});
        assertFalse(Arrays.equals(c.startPosition, c.board.points));
        // DOWN only moves to New game; humanMoves sets the dice before its FIRE chooses it.
        Phone.press(game, new int[] {Phone.LEFT_SOFT, Phone.UP, Phone.FIRE, Phone.DOWN});
        Phone.humanMoves(game);
        assertArrayEquals(c.startPosition, c.board.points);
        // startMatch(0) leaves the target at 0.
        assertEquals(0, c.targetScore);
    }

    /** From the start with 3-1 the hint makes the 5-point. */
    @Test(timeout = 60000)
    public void hintAndUndo() throws Exception {
        start();
        Phone.humanMoves(game);
        // The hint arrives on another thread, so the popup text is polled.
        Phone.press(game, new int[] {Phone.LEFT_SOFT, Phone.FIRE});
        Phone.waitFor(c, "the hint", new Phone.Condition() {
            public boolean holds(ZalnovioCanvas c) {
                return Board.popupText.startsWith("Hint: ");
            }
        });
        // Either order of the two checker moves is accepted.
        assertTrue(Board.popupText, Board.popupText.equals("Hint: 17/20 19/20 ")
            || Board.popupText.equals("Hint: 19/20 17/20 "));
        paint();
        Phone.press(game, new int[] {Phone.FIRE, '1'});
        assertFalse(Arrays.equals(c.startPosition, c.board.points));
        // DOWN from Hint reaches Undo, which puts the board back and returns the human to state 0.
        Phone.press(game, new int[] {Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE});
        assertArrayEquals(c.startPosition, c.board.points);
        assertEquals(0, ((HumanPlayer) c.players[0]).state);
    }

    /** One checker on the 1-point, the 4 and 5 blocked: 3-1 plays only 1/2, and a key during the message is ignored. */
    @Test(timeout = 60000)
    public void aKeyWhileTheUnusedDieIsReportedIsIgnored() throws Exception {
        start();
        // Changed before humanMoves, so the New game it chooses starts from this board.
        Arrays.fill(c.startPosition, 0);
        c.startPosition[1] = 1;
        c.startPosition[4] = c.startPosition[5] = -2;
        Phone.humanMoves(game);
        Phone.press(game, new int[] {Phone.FIRE, '1'});
        Phone.waitFor(c, "the unused die", new Phone.Condition() {
            public boolean holds(ZalnovioCanvas c) {
                return Board.popupText.equals("You can't make any moves.");
            }
        });
        // The FIRE during the message must not move again, so the checker stays on point 2.
        Phone.press(game, FIRE);
        assertEquals(1, c.board.points[2]);
    }

    @Test(timeout = 60000)
    public void doubleTakenThenResign() throws Exception {
        start();
        Phone.humanRolls(game);
        // Before the roll, Double is the list's first entry.
        Phone.press(game, new int[] {Phone.LEFT_SOFT, Phone.FIRE});
        Phone.waitFor(c, "the answer to the double", new Phone.Condition() {
            public boolean holds(ZalnovioCanvas c) {
                return c.isHumanPreRoll() && c.cubeValue == 2;
            }
        });
        assertEquals(1, c.cubeOwner);
        // Double is gone from the list now, so Resign comes first.
        Phone.press(game, new int[] {Phone.LEFT_SOFT, Phone.FIRE});
        Phone.waitFor(c, "the end of the game", new Phone.Condition() {
            public boolean holds(ZalnovioCanvas c) {
                return c.gameState == -1;
            }
        });
        assertEquals(6, c.scores[1]);
        assertTrue(c.resigned);
        // Draws the screen shown at the end of the game.
        paint();
    }
}
