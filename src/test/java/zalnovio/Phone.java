package zalnovio;

import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts zalnovio.Game in MicroEmulator's default device without a window, and drives it. */
final class Phone {

    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    interface Condition {
        boolean holds(ZalnovioCanvas c);
    }

    static Game start() throws Exception {
        // The system class loader loads the MIDlet with the test's classes. Without it the cast to
        // Game fails and the tests could not reach the same static fields.
        Headless.main(new String[] {"--appclassloader", "system", "zalnovio.Game"});
        final Game game = (Game) MIDletBridge.getCurrentMIDlet();
        waitFor(game.canvas, "the main menu", new Condition() {
            public boolean holds(ZalnovioCanvas c) {
                return c.screenState == 8;
            }
        });
        return game;
    }

    /** Leaves as the menu's Exit does, then drops the saved game so the next start is fresh. */
    static void stop(Game game) throws Exception {
        game.destroyApp(true);
        game.notifyDestroyed();
        // Without this, the next start would find a saved game and show Continue.
        RecordStore.deleteRecordStore("zalnovio");
    }

    /** Polls under the canvas monitor, which the loop holds except while it waits. */
    static void waitFor(ZalnovioCanvas canvas, String what, Condition condition) throws Exception {
        // At most 1200 polls of 25 ms, 30 seconds, inside the tests' 60-second timeouts.
        for (int i = 0; i < 1200; i++) {
            synchronized (canvas) {
                if (condition.holds(canvas)) {
                    return;
                }
            }
            // Sleeps outside the monitor so the game loop can take it.
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static void press(Game game, int[] keys) {
        for (int i = 0; i < keys.length; i++) {
            // Calls keyPressed on the test thread directly; no key release or repeat is sent.
            game.canvas.keyPressed(keys[i]);
        }
    }

    /** Makes the canvas roll these dice, in this order, over and over. */
    static void dice(Game game, final int[] values) {
        game.canvas.diceRandom = new Random() {
            private int next;

            public int nextInt() {
                // Returns the face minus one, so 3 gives 2. Calls cycle through values: 3, 1, 3, 1
                // for {3, 1}.
                return values[next++ % values.length] - 1;
            }
        };
    }

    /** New game from the main menu, with the human winning the opening roll 3-1. */
    static void humanMoves(Game game) throws Exception {
        dice(game, new int[] {3, 1});
        press(game, new int[] {FIRE});
        waitForHumanMove(game.canvas);
    }

    /** Until the loop waits in the human's getAction for the move's keys. */
    static void waitForHumanMove(ZalnovioCanvas canvas) throws Exception {
        waitFor(canvas, "the human's move", new Condition() {
            public boolean holds(ZalnovioCanvas c) {
                // Also checks state 0, so no part of a move has been entered yet.
                return c.isHumanTurn() && ((HumanPlayer) c.players[0]).state == 0;
            }
        });
    }

    /** New game from the main menu: the computer wins the opening roll 3-6 and plays it, then the human is to roll. */
    static void humanRolls(Game game) throws Exception {
        dice(game, new int[] {3, 6});
        press(game, new int[] {FIRE});
        waitFor(game.canvas, "the human's roll", new Condition() {
            public boolean holds(ZalnovioCanvas c) {
                return c.isHumanPreRoll();
            }
        });
    }
}
