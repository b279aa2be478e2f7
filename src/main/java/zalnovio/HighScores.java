/*
 * Keeps a ranked table of four results, each a game index, rounds reached, points, timestamp and
 * won flag, plus a log of up to eight rounds of the current run with a cursor to the last one.
 * serialize and parseScores turn all of this into one '&'-joined string and back, reading and
 * writing fields in the same order, so the two must change together. addScore inserts a result
 * into the ranked table, while reset, addRound and getRoundLabels manage the round log. drawScores
 * renders the table through MenuPainter.
 */
package zalnovio;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

import zalnovio.utils.ConsoleLog;
import zalnovio.utils.StringSplitter;

public final class HighScores {

    /**
     * Slot 0 is the best entry; one slot spans points, won, rounds, dates and gameIndex at the
     * same index.
     */
    private int[] points = new int[4];
    private int[] won = new int[4];
    private int[] rounds = new int[4];
    private long[] dates = new long[4];
    /**
     * A game index of 0 marks an empty slot.
     */
    private int[] gameIndex = new int[4];
    /**
     * Round log of eight entries, filled in order by addRound.
     */
    private int[] opponents = new int[8];
    private int[][] roundScores = new int[8][2];
    /**
     * Index of the last recorded round; -1 means none, so currentRound + 1 is the count.
     */
    protected int currentRound = -1;

    /**
     * Reads tokens in exactly the order serialize writes them: five per ranked slot, three per
     * logged round, then currentRound. A short string makes nextElement throw and a non-numeric
     * token throws NumberFormatException, in both cases after earlier fields were already
     * overwritten.
     */
    public final void parseScores(final String s) {

        System.out.println("PARSING SCORES " + points.length);
        System.out.println("DATA " + s);
        final Enumeration elements = StringSplitter.split( s, "&" ).elements();

        System.out.println("SCORES length " + points.length);
        for (int i = 0; i < points.length; i++) {
            points[i] = Integer.parseInt((String) elements.nextElement());
            rounds[i] = Integer.parseInt((String) elements.nextElement());
            dates[i] = Long.parseLong((String) elements.nextElement());
            gameIndex[i] = Integer.parseInt((String) elements.nextElement());
            won[i] = Integer.parseInt((String) elements.nextElement());
        }

        for (int i = 0; i < opponents.length; i++) {

            opponents[i] = Integer.parseInt((String) elements.nextElement());
            roundScores[i][0] = Integer.parseInt((String) elements.nextElement());
            roundScores[i][1] = Integer.parseInt((String) elements.nextElement());

            System.out.println(i + " " + opponents[i] + " " + roundScores[i][0] + " " + roundScores[i][1]);
        }
        currentRound = Integer.parseInt((String) elements.nextElement());
    }

    /**
     * Writes 4 × 5 + 8 × 3 + 1 = 45 tokens; currentRound comes last with no separator after it.
     */
    public final String serialize() {
        final StringBuffer buf = new StringBuffer();

        for (int i = 0; i < points.length; i++) {
            buf.append(points[i]);
            buf.append("&");
            buf.append(rounds[i]);
            buf.append("&");
            buf.append(dates[i]);
            buf.append("&");
            buf.append(gameIndex[i]);
            buf.append("&");
            buf.append(won[i]);
            buf.append("&");
        }

        for (int i = 0; i < opponents.length; i++) {
            buf.append(opponents[i]);
            buf.append("&");
            buf.append(roundScores[i][0]);
            buf.append("&");
            buf.append(roundScores[i][1]);
            buf.append("&");
        }

        buf.append(currentRound);

        System.out.println("scores " + buf);
        return buf.toString();
    }

    public final void drawScores(final Graphics g) {
        // Only slot 0 is checked because addScore ranks higher game indices first, so empty slots
        // with index 0 sink below any filled one.
        if (gameIndex[0] == 0) {

            MenuPainter.drawMenu(g, new String[]{
                        "No highscores yet."
                    }, -1, Board.statisticsImage);

            MenuPainter.drawBottomBar(g, -1, 3, 0);
            return;
        }
        final Calendar c = Calendar.getInstance();
        final Date d = new Date();

        // Rows hold scores plus a blank line and a game-name heading each time the game changes;
        // unused rows stay empty strings.
        final String[] highScores = new String[10];

        for (int i = 0; i < highScores.length; i++) {
            highScores[i] = "";
        }

        // m is the game index of the current heading and j the next row to write.
        int m = 0;
        int j = 0;
        for (int i = 0; i < 4; i++) {
            ConsoleLog.info("j " + j + " r " + rounds[i] + " t " + gameIndex[i] + " s " + points[i] + " d " + dates[i]);
            if (gameIndex[i] > 0) {
                // Slots run from high to low game index, so a heading appears on each change;
                // indices 2, 2, 1, 0 give gameNames[1], two score rows, gameNames[0], one score
                // row, then an empty row.
                if (gameIndex[i] != m) {
                    m = gameIndex[i];
                    highScores[j] = " ";
                    highScores[j + 1] = GameConstants.gameNames[m - 1];
                    j += 2;
                }

                d.setTime(dates[i]);
                c.setTime(d);
                if (rounds[i] == 1) {
                    highScores[j] = "" + rounds[i] + " " + "round" + " (" + points[i] + " " + "pts" + ") ";
                } else {
                    // won is 0 when the first score beat the second, so a four-round entry with 0
                    // reads as 1st place and with 1 as 2nd place.
                    if (rounds[i] == 4 && won[i] == 1) {
                        highScores[j] = "2nd place (" + points[i] + " " + "pts" + ") ";
                    } else if (rounds[i] == 4) {
                        highScores[j] = "1st place (" + points[i] + " " + "pts" + ") ";
                    } else {
                        highScores[j] = "" + rounds[i] + " " + "rounds" + " (" + points[i] + " " + "pts" + ") ";
                    }
                }

                // Keeps only the fourth character, the last digit of a four-digit year; a shorter
                // year string throws.
                final String year = String.valueOf(c.get(Calendar.YEAR)).substring(3, 4);

                // Calendar months are zero-based, hence the +1 in the day/month/year text.
                highScores[j] = highScores[j] + c.get(Calendar.DATE) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + year;
            } else {
                // Empty slots still use a row so j keeps advancing.
                highScores[j] = "";
            }
            j++;
        }

        MenuPainter.drawMenu(g, highScores, -1, Board.statisticsImage);

        MenuPainter.drawBottomBar(g, -1, 3, 0);

    }

    /**
     * Inserts in order by carrying values down. Each slot the new entry outranks takes it, and the
     * displaced values move on to compete for the next slot, so the lowest entry falls off the
     * end. won, set from scores for the new entry, moves with its entry like the other values.
     */
    public final void addScore(int t, int r, int s, final int[] scores) {
        System.out.println("adding score " + t + " " + r + " " + s);
        long date = System.currentTimeMillis();
        int w;
        // Ties give 1, the same as a second score that is higher.
        if (scores[0] > scores[1]) {
            w = 0;
        } else {
            w = 1;
        }
        for (int j = 0; j < 4; j++) {
            // Ranking compares game index, then rounds, then points, higher first; an equal entry
            // does not block, so the new one goes above it. Example: slots (1,3,50), (1,2,40),
            // empty, empty; adding (1,2,60) keeps slot 0, takes slot 1, carries (1,2,40) into slot
            // 2 and pushes an empty slot off the end.
            if ((gameIndex[j] > t) || (gameIndex[j] == t && rounds[j] > r) || (gameIndex[j] == t && rounds[j] == r && points[j] > s)) {
                continue;
            }

            // Each field is swapped with the carried value so the displaced entry competes for the
            // next slot.
            final int or = rounds[j];
            rounds[j] = r;
            r = or;

            final int ot = gameIndex[j];
            gameIndex[j] = t;
            t = ot;

            final int os = points[j];
            points[j] = s;
            s = os;

            final long od = dates[j];
            dates[j] = date;
            date = od;

            final int ow = won[j];
            won[j] = w;
            w = ow;
        }
    }

    /**
     * Clears only the round log; the ranked table is kept.
     */
    public final void reset() {
        for (int i = 0; i < opponents.length; i++) {
            opponents[i] = -1;
        }

        currentRound = -1;
    }

    public final void addRound(final int opponent, final int[] scores) {
        // The cursor advances first, so after reset the first round lands at index 0; a ninth call
        // without reset runs past the eight-entry arrays and throws.
        currentRound++;
        opponents[currentRound] = opponent;
        roundScores[currentRound][0] = scores[0];
        roundScores[currentRound][1] = scores[1];
    }

    /**
     * One label per logged round; opponent 2 with scores 5 and 3 gives "You vs Player 3  5:3".
     * With currentRound at -1 the array is empty.
     */
    public final String[] getRoundLabels() {

        final String[] res = new String[currentRound + 1];

        final StringBuffer buf = new StringBuffer();

        System.out.println("currentRound " + currentRound);
        for (int i = 0; i < currentRound + 1; i++) {
            // The buffer is reused, so it is emptied before each label.
            buf.delete(0, buf.length());
            buf.append("You vs ");
            buf.append(GameConstants.playerNames[opponents[i]]);
            buf.append("  ");
            buf.append(roundScores[i][0]);
            buf.append(":");
            buf.append(roundScores[i][1]);
            res[i] = buf.toString();
        }

        return res;
    }
}
