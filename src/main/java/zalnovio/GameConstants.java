/*
 * Holds shared display data: eight player names for opponent labels, the game names looked up by
 * one-based game index in the high-score table, and the small bold monospace font that menu
 * drawing selects.
 */
package zalnovio;

import javax.microedition.lcdui.Font;

/**
 * Static constants
 */
public final class GameConstants {

    /**
     * Indexed by the opponent number stored for each round; an index outside 0 to 7 throws when
     * round labels are built.
     */
    public final static String[] playerNames = {
        "Player 1",
        "Player 2",
        "Player 3",
        "Player 4",
        "Player 5",
        "Player 6",
        "Player 7",
        "Player 8"
    };
    //Small bold monospace font
    public static final Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

    static {
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
    }

    /**
     * The names of different games
     */
    public final static String[] gameNames = {
        "Vegas Satellite",
        "Vegas Championship",};
}
