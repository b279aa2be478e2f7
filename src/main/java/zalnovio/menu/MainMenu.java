/*
 * Turns key codes into selection moves and actions on the canvas. Painting and key handling both
 * call items(), so the entries drawn and the entries chosen from always agree, and a list that has
 * just become shorter pulls the selection back onto its last entry. A chosen entry is matched by
 * its text in choose, so each string added in items() must match a branch there. Starting a match
 * or a tournament first sets up the canvas and then interrupts the game's loop thread.
 */
package zalnovio.menu;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import zalnovio.GameConstants;
import zalnovio.HumanPlayer;
import zalnovio.IntHolder;
import zalnovio.MenuPainter;
import zalnovio.ZalnovioCanvas;

/**
 * The main menu (screenState 8) and the in-game list (screenState 10). Items are plain strings,
 * built again from the canvas's state each time they are drawn or chosen, so a list holds only
 * the items that apply at that moment.
 */
public final class MainMenu {

    public final int mainScreen = 0;
    public final int moreScreen = 1;
    /**
     * Picks which list items() builds: mainScreen gives the main menu, any other value the in-game
     * list.
     */
    public int currentScreen = mainScreen;
    /** 1 once a game has started or a game in progress has been restored. */
    public int phase = 0;

    private ZalnovioCanvas canvas;
    private Image background;
    /**
     * Index into the array items() returns; wraps at both ends in onKey.
     */
    private int selected = 0;

    public void setCanvas(ZalnovioCanvas canvas) {
        this.canvas = canvas;
        MenuPainter.canvas = canvas;
        // Must run before any paint or key, since items() and choose read canvas and MenuPainter
        // draws with the same canvas.
        background = MenuPainter.loadImage(null, "/menu.png");
    }

    /**
     * Back to the main list at its first entry; choose calls it for Main menu.
     */
    public void reset() {
        currentScreen = mainScreen;
        selected = 0;
    }

    /**
     * Keeps currentScreen and only moves the selection to the top.
     */
    public void open() {
        selected = 0;
    }

    private String[] items() {
        final ZalnovioCanvas c = canvas;
        final Vector v = new Vector();
        if (currentScreen == mainScreen) {
            // Continue is offered only after a game has started and while gameState is neither -1
            // nor 7, so on a fresh start New game is entry 0.
            if (phase == 1 && c.gameState != -1 && c.gameState != 7) {
                v.addElement("Continue");
            }
            v.addElement("New game");
            v.addElement(GameConstants.gameNames[0]);
            v.addElement(GameConstants.gameNames[1]);
            v.addElement("Level: " + ZalnovioCanvas.level);
            v.addElement("Colours: " + (c.colours + 1));
            v.addElement("Computer's turn: " + (c.autoPlay == 1 ? "now" : "key"));
            v.addElement("High scores");
            v.addElement("Exit");
        } else {
            if (c.canDouble()) {
                v.addElement("Double");
            }
            if (c.isHumanPreRoll()) {
                v.addElement("Resign");
            }
            if (c.isHumanTurn()) {
                v.addElement("Hint");
                v.addElement("Undo");
            }
            v.addElement("Statistics");
            if (c.tournamentLevel > 0) {
                v.addElement("Tournament");
            }
            v.addElement("Main menu");
        }
        final String[] items = new String[v.size()];
        v.copyInto(items);
        // Both lists always hold at least two entries, so the clamp never goes below 0.
        if (selected >= items.length) {
            selected = items.length - 1;
        }
        return items;
    }

    public void paintMenu(Graphics g) {
        MenuPainter.drawMenu(g, items(), selected, background);
        MenuPainter.drawBottomBar(g, 0, -1, 0);
    }

    public void paintMoreMenu(Graphics g) {
        MenuPainter.drawSelectMenu(g, items(), selected);
        MenuPainter.drawBottomBar(g, 0, 3, 1);
    }

    /** Takes every key while screenState is 8, 10, 11 or 13; the caller holds the canvas monitor. */
    public void onKey(int key) {
        final ZalnovioCanvas c = canvas;
        // Statistics (11) and Tournament (13) close on any key back to 9, before the list is
        // built.
        if (c.screenState == 11 || c.screenState == 13) {
            c.screenState = 9;
            return;
        }
        final String[] items = items();
        // With 8 entries, UP from 0 gives (0 + 8 - 1) % 8 = 7, the last entry.
        if (key == -1) {
            selected = (selected + items.length - 1) % items.length;
        } else if (key == -2) {
            selected = (selected + 1) % items.length;
        } else if (key == -7 && c.screenState == 10) {
            c.screenState = 9;
        } else if (key == -5 || key == -6) {
            choose(items[selected]);
        }
    }

    private void choose(String item) {
        final ZalnovioCanvas c = canvas;
        if (item.equals("Continue")) {
            c.screenState = 9;
            c.paused = false;
            // Legal because the caller holds the canvas monitor; wakes any thread waiting on the
            // canvas.
            c.notifyAll();
        } else if (item.equals("New game")) {
            c.startMatch(0);
            c.game.loopThread.interrupt();
        } else if (item.equals(GameConstants.gameNames[0])) {
            c.startTournament(1);
            c.game.loopThread.interrupt();
        } else if (item.equals(GameConstants.gameNames[1])) {
            c.startTournament(2);
            c.game.loopThread.interrupt();
        } else if (item.startsWith("Level")) {
            // Cycles 0, 1, 2, 0.
            ZalnovioCanvas.level = (ZalnovioCanvas.level + 1) % 3;
        } else if (item.startsWith("Colours")) {
            c.colours = 1 - c.colours;
        } else if (item.startsWith("Computer")) {
            c.autoPlay = 1 - c.autoPlay;
        } else if (item.equals("High scores")) {
            c.screenState = 14;
        } else if (item.equals("Exit")) {
            // destroyApp writes the records and stops the loop before the MIDlet reports itself
            // destroyed.
            c.game.destroyApp(true);
            c.game.notifyDestroyed();
        } else if (item.equals("Statistics")) {
            c.screenState = 11;
        } else if (item.equals("Tournament")) {
            c.screenState = 13;
        } else if (item.equals("Main menu")) {
            // Reset first, so the main menu opens on the main screen at its first entry.
            reset();
            c.screenState = 8;
        } else {
            // Double, Resign, Hint and Undo go to the human player and close the list.
            c.screenState = 9;
            if (item.equals("Double")) {
                c.players[0].onNotify(-1000385);
            } else if (item.equals("Resign")) {
                c.players[0].onNotify(-1000386);
            } else if (item.equals("Undo")) {
                c.players[0].onNotify(-1000387);
            } else {
                ((HumanPlayer) c.players[0]).action = new IntHolder(5);
                c.notifyAll();
            }
        }
    }
}
