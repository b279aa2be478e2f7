/*
 * Draws the board game screen onto a J2ME Graphics from the state held in the shared
 * ZalnovioCanvas, keeping all of its own state in static fields. initialize must run before any
 * drawing, because it sets game and loads every image array the painters index into. paint layers
 * the background, doubling cube, the 26 point stacks, the borne-off trays, the dice and the
 * messages in that order. setDisplayMode chooses the soft-key icons that drawBoardBackground
 * passes on. An instance run on its own thread repaints every 300 ms and flips blinkPhase, which
 * makes the checker being moved blink between two frames.
 */
package zalnovio;

import zalnovio.utils.ConsoleLog;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Board
        implements Runnable {

    /**
     * Text of a pop-up that paint draws over everything; while it differs from "", drawMessage
     * skips the end-of-game message. The != tests compare references, so the field counts as empty
     * only while it holds a "" literal.
     */
    public static String popupText = "";
    /**
     * When true, the numbered board image replaces the plain one, and avatars, tabs, slot numbers
     * and borne-off trays are not drawn.
     */
    public static boolean numbered;
    /**
     * Alternates between 0 and 1 on each pass of run and serves as the frame offset for the
     * blinking checker.
     */
    public static int blinkPhase;
    private static Image numberedBoardImage;
    private static Image boardImage;
    protected static Image statisticsImage;
    /**
     * Eight images, two colours times four frames, indexed as colour + 2 * frame by
     * drawPieceImage.
     */
    private static Image[] pieceImages;
    public static Image[] rollingDiceImages;
    public static Image[] buttonImages;
    public static Image[] highlightImages;
    public static Image playerImage;
    public static Image[] playerAvatars;
    public static Image[] numberImages;
    public static Image[] tabImages;
    public static Image homeHighlightImage;
    public static Image[] diceImages;
    public static Image[] cubeImages;
    public static Image splashImage;
    /**
     * Index into buttonImages for the bottom bar; -1 shows no icon.
     */
    public static int rightIcon = -1;
    public static int leftIcon = -1;
    public static ZalnovioCanvas game;

    /**
     * Runs until game.stopped is seen at the top of a loop pass. wait releases this object's
     * monitor, so a notify on the same Board ends the 300 ms pause early. An interrupt is logged
     * and the loop goes on without flipping blinkPhase.
     */
    public synchronized void run() {
        do {
            if (game.stopped) {
                return;
            }
            try {
                game.repaint();
                wait(300L);
                blinkPhase = 1 - blinkPhase;
            } catch (InterruptedException e) {
                ConsoleLog.debug("Draw interrupt");
            }
        } while (true);
    }

    /**
     * Maps a game state to the soft-key icons of the bottom bar, indexes into buttonImages;
     * unlisted states leave both unchanged.
     */
    public static void setDisplayMode(int mode) {
        switch (mode) {
            case -1:
            case 0:
            case 7:
                leftIcon = 1;
                rightIcon = -1;
                return;

            case 1:
                leftIcon = 1;
                // The right icon follows the state of seat 0 when that seat is the human player.
                if (game.players[0].getClass() == HumanPlayer.class &&
                        ((HumanPlayer) game.players[0]).state == 1) {
                    rightIcon = 6;
                    return;
                }
                if (game.players[0].getClass() == HumanPlayer.class &&
                        ((HumanPlayer) game.players[0]).state == 0) {
                    rightIcon = 0;
                    return;
                } else {
                    rightIcon = -1;
                    return;
                }

            case 5:
                leftIcon = 1;
                rightIcon = 2;
                return;

            case 4:
            case 6:
                leftIcon = 4;
                rightIcon = 5;
                break;
        }
    }

    /**
     * Returns the pip count in slot 1 and the checkers removed in slot 2, leaving slot 0 null.
     * Only positive values are counted, on a copy that is mirrored for side 1. Each checker on
     * index p counts 25 - p pips: two checkers on index 19 add 12, and one on index 0 adds 25.
     * Fifteen minus the checkers found is reported as removed.
     */
    private static String[] computeStats(int side) {
        String stats[] = new String[3];
        int checkers = 0;
        int pips = 0;
        int points[] = Position.copyBoard(game.board.points);
        if (side == 1) {
            Position.mirrorBoard(points);
        }
        for (int point = 0; point < 25; point++) {
            if (points[point] > 0) {
                checkers += points[point];
                pips += points[point] * (26 - point - 1);
            }
        }
        int removed = 15 - checkers;
        stats[1] = pips + "";
        stats[2] = removed + "";
        return stats;
    }

    /**
     * With tournament 1 the score line names the opponent from playerNames, but the pips line
     * still falls back to "Opponent" when tournamentLevel is 0. The eight lines go to the shared
     * menu painter with the statistics image as backdrop.
     */
    public static void drawStatistics(Graphics g, int tournament) {
        System.out.println("tournament " + tournament);
        String lines[] = new String[8];
        String yourStats[] = computeStats(0);
        String opponentStats[] = computeStats(1);
        lines[0] = "Your score: " + game.scores[0];
        if (tournament == 1) {
            lines[1] = GameConstants.playerNames[game.opponentIndex] + "'s score: " + game.scores[1];
        } else {
            lines[1] = "Opponent's score: " + game.scores[1];
        }
        lines[2] = " ";
        lines[3] = "Your pips: " + yourStats[1];
        lines[4] = "Checkers removed: " + yourStats[2];
        lines[5] = " ";

        if (tournament == 1) {
            String name = GameConstants.playerNames[game.opponentIndex];
            if (game.tournamentLevel == 0) {
                name = "Opponent";
            }
            lines[6] = name + "'s pips: " + opponentStats[1];
        } else {
            lines[6] = "Opponent's pips: " + opponentStats[1];
        }
        lines[7] = "Checkers removed: " + opponentStats[2];

        for (int j = 0; j < lines.length; j++) {
            System.out.println(j + " " + lines[j]);
        }

        MenuPainter.drawMenu(g, lines, -1, statisticsImage);
        MenuPainter.drawBottomBar(g, -1, 3, 0);
    }

    /**
     * Needs a tournamentLevel of at least 1, since the game name is read at index tournamentLevel
     * - 1. The shown total is matchPoints plus scores[0]; for example, 12 and 3 give 15.
     */
    public static void drawVegasStats(Graphics g) {
        System.out.println("drawing vegas stats");
        String lines[] = new String[3];
        String roundLabels[] = game.game.highScores.getRoundLabels();
        System.out.println("stats length " + roundLabels.length);
        System.out.println("tournament " + game.tournamentLevel);
        lines[0] = GameConstants.gameNames[game.tournamentLevel - 1];
        lines[1] = "Round: " + game.vegasRound;
        int totalPoints = game.matchPoints + game.scores[0];
        lines[2] = "Total points earned: " + totalPoints;
        MenuPainter.drawMenu(g, lines, -1, statisticsImage);
        MenuPainter.drawBottomBar(g, -1, 3, 0);
    }

    /**
     * Saves the current colour and restores it afterwards, so the yellow set here does not leak
     * into later painting. Avatars appear only at tournament level 1 and above, with the
     * opponent's drawn right of playerImage.
     */
    private static void drawBoardBackground(Graphics g) {
        g.setFont(GameConstants.font);
        int color = g.getColor();
        if (!numbered) {
            g.drawImage(boardImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            // The two checker colours swap ends with colours, which is 0 or 1: 0 puts image 0 on
            // top and image 1 at the bottom.
            g.drawImage(pieceImages[game.colours], 73, 10, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(pieceImages[2 - game.colours - 1], 73, 191, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(245, 227, 106);
            System.out.println("tournament is " + game.tournamentLevel);
            if (game.tournamentLevel >= 1) {
                g.drawImage(playerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(playerAvatars[game.opponentIndex], playerImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            g.drawImage(numberedBoardImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(color);
        // The live right icon shows only when no one is active, the active player is the
        // human, or in phases that wait for a key; otherwise -1 hides it.
        if (game.activePlayer == -1 || game.players[game.activePlayer].getClass() == HumanPlayer.class || game.autoPlay == 0 && rightIcon == 2 || rightIcon == 5) {
            // By operator precedence, autoPlay gates only icon 2; icon 5 shows even while the
            // computer plays.
            MenuPainter.drawBottomBar(g, leftIcon, rightIcon, 1);
        } else {
            MenuPainter.drawBottomBar(g, leftIcon, -1, 1);
        }
    }

    /**
     * Frames 0 and 1 are board checkers (1 being the blink phase), and frames 2 and 3 are the thin
     * borne-off checkers; for example, colour 1 with frame 3 picks index 7.
     */
    private static void drawPieceImage(Graphics g, int x, int y, int color, int anchor, int frame) {
        int index = color + frame * 2;
        g.drawImage(pieceImages[index], x, y, anchor);
    }

    /**
     * The cube sits midway between the rows when no one owns it, near the bottom for owner 0, and
     * near the top for owner 1. Any value not listed, such as 2, shows image 0, while 32 and 64
     * share image 4.
     */
    private static void drawDoublingCube(Graphics g) {
        int y = (25 + game.getHeight() - 42) / 2 + 4;
        if (game.cubeOwner == 0) {
            y = game.getHeight() - 42 + 6;
        }
        if (game.cubeOwner == 1) {
            y = 34;
        }
        Image cube = cubeImages[0];
        switch (game.cubeValue) {
            case 4:
                cube = cubeImages[1];
                break;

            case 8:
                cube = cubeImages[2];
                break;

            case 16:
                cube = cubeImages[3];
                break;

            case 32:
            case 64:
                cube = cubeImages[4];
                break;
        }
        g.drawImage(cube, game.getWidth() / 2, y, Graphics.HCENTER | Graphics.BOTTOM);
    }

    /**
     * Values outside 1..6, such as -1 for no roll, draw nothing.
     */
    private static void drawDie(Graphics g, int x, int y, int value) {
        if (value > 0 && value <= 6) {
            g.drawImage(diceImages[value - 1], x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * While state 2 is animating, each die shows a rolling frame taken modulo the frame count, so
     * any non-negative frame counter wraps over the images. Otherwise the faces show once dice[0]
     * is set.
     */
    private static void drawDice(Graphics g) {
        if (game.gameState == 2 && game.diceFrame[0] != -1) {
            g.drawImage(rollingDiceImages[game.diceFrame[0] % rollingDiceImages.length], game.diceX[0], game.diceY[0], Graphics.TOP | Graphics.LEFT);
            g.drawImage(rollingDiceImages[game.diceFrame[1] % rollingDiceImages.length], game.diceX[1], game.diceY[1], Graphics.TOP | Graphics.LEFT);
        } else if (game.dice[0] != -1) {
            drawDie(g, game.diceX[0], game.diceY[0], game.dice[0]);
            drawDie(g, game.diceX[1], game.diceY[1], game.dice[1]);
        }
    }

    /**
     * Positive counts are drawn in colour 1 - colours and negative ones in colours. Index 0 shows
     * only positive stacks and index 25 only negative ones. The stack starts at y and grows by
     * direction, 1 downward and -1 upward.
     */
    private static void drawPoint(Graphics g, int x, int y, int height, int direction, int point, int anchor, int points[]) {
        int count;
        if ((count = points[point]) <= 0 && point == 0 || count >= 0 && point == 25) {
            return;
        }
        int color = 1 - game.colours;
        if (count < 0) {
            color = 1 - color;
            count = -count;
        }
        // A lone checker whose sign differs from the active player's is dropped from the stack
        // here; (0.5 - activePlayer) * 2 gives +1 for player 0 and -1 for player 1. The increment
        // and decrement that follow then leave only the blinking checker.
        if (point == game.animFromPoint && point != 0 && point != 25 && point != game.animToPoint && points[point] % 2 != (0.5 - game.activePlayer) * 2.0 && count == 1) {
            count = 0;
        }
        // One checker fewer is drawn on the destination, while the source gets one extra below
        // that is drawn blinking.
        if (point == game.animToPoint) {
            count--;
        }
        // The extra checker on the source takes the active player's colour. It is counted here so
        // the squeeze below leaves room for it, then removed before the stack is drawn.
        if (point == game.animFromPoint) {
            count++;
            if (point != 0 && point != 25) {
                color = 1 - (game.colours ^ game.activePlayer);
            }
        }
        // Each slot of movePoints that names this point draws a highlight chosen by point parity
        // and row. On the plain board it also draws a tab with the slot number, pushed 7 pixels
        // outward.
        for (int slot = 0; slot < game.movePoints.length; slot++) {
            if (game.movePoints[slot] == point && point != 0 && point != 25) {
                g.drawImage(highlightImages[2 * (point % 2) + (direction == 1 ? 0 : 1)], x, y, anchor);
                if (!numbered) {
                    g.drawImage(tabImages[direction == -1 ? 1 : 0], x, y - direction * 7, anchor);
                    g.drawImage(numberImages[slot], x, y - direction * 7 + direction, anchor);
                }
            }
        }

        // squeeze the stack when it does not fit the point's height
        int step = 11 * direction;
        // Example: height 56 with 6 checkers gives 66 > 56, so step becomes 56 / 6 = 9 pixels. A
        // count of zero never reaches the division.
        if (count * 11 > height) {
            step = height / count * direction;
        }
        if (point == game.animFromPoint) {
            count--;
        }
        for (int n = 0; n < count; n++) {
            drawPieceImage(g, x, y, color, anchor, 0);
            y += step;
        }

        // The blinking checker sits just past the stack; on index 0 or 25 it is drawn only when
        // that index is also the destination.
        if (point == game.animFromPoint && (point == game.animToPoint || point != 25 && point != 0)) {
            drawPieceImage(g, x, y, color, anchor, blinkPhase);
        }
    }

    /**
     * pendingPoints is positive when seat 0 won. A reached targetScore gives the match message
     * first, and targetScore 0 means no match is played.
     */
    private static void drawMessage(Graphics g) {
        if (popupText != "") {
            return;
        }
        String unit = " point";
        // For example, pendingPoints -2 reads as "2 points".
        if (Math.abs(game.pendingPoints) > 1) {
            unit = " points";
        }
        if (game.targetScore != 0 && game.scores[0] >= game.targetScore) {
            MenuPainter.drawMessage(g, "You won " + game.pendingPoints + unit + " and won the match " + game.scores[0] + ":" + game.scores[1] + ".", true);
            return;
        }
        if (game.targetScore != 0 && game.scores[1] >= game.targetScore) {
            MenuPainter.drawMessage(g, "You lost " + -game.pendingPoints + unit + " and lost the match " + game.scores[0] + ":" + game.scores[1] + ".", true);
            return;
        }
        String message = null;
        // Points won equal to the cube value mean a single game; twice and three times the cube
        // mean gammon and zalnovio, and negative values mean the loss.
        if (game.pendingPoints == game.cubeValue) {
            if (game.resigned) {
                String name = "Your opponent";
                if (game.tournamentLevel == 1) {
                    name = GameConstants.playerNames[game.opponentIndex];
                }
                message = name + " refuses. You won a " + game.cubeValue + " point game.";
            } else {
                message = "You won a " + game.cubeValue + " point game.";
            }
        } else if (game.pendingPoints == -game.cubeValue) {
            message = "You loose a " + game.cubeValue + " point game.";
        } else if (game.pendingPoints == 2 * game.cubeValue) {
            String name = "Your opponent";
            if (game.tournamentLevel == 1) {
                name = GameConstants.playerNames[game.opponentIndex];
            }
            message = name + " is gammoned and lost a " + game.pendingPoints + " point game.";
        } else if (game.pendingPoints == -2 * game.cubeValue) {
            message = "You are gammoned and loose a " + -game.pendingPoints + " point game.";
        } else if (game.pendingPoints == 3 * game.cubeValue) {
            String name = "Your opponent";
            if (game.tournamentLevel == 1) {
                name = GameConstants.playerNames[game.opponentIndex];
            }
            message = name + " is backgammoned and lost a " + game.pendingPoints + " point game.";
        } else if (game.pendingPoints == -3 * game.cubeValue) {
            message = "You are backgammoned and lost a " + -game.pendingPoints + " point game.";
        }

        // No message is drawn when pendingPoints is not 1, 2 or 3 times cubeValue in either sign,
        // as with 0.
        if (message != null) {
            // Here the name falls back to generic text only on level 0, while the branches above
            // use the real name only on level 1.
            String opponentName = GameConstants.playerNames[game.opponentIndex];
            if (game.tournamentLevel == 0) {
                opponentName = "Your opponent";
            }
            if (game.targetScore != 0) {
                message = message + " The score is now You: " + game.scores[0] + ", " + opponentName + ": " + game.scores[1] + " Play the next game in the match?";
            }
            MenuPainter.drawMessage(g, message, true);
        }
    }

    /**
     * Must run before paint and the statistics screens, which read game and index these arrays.
     * Resetting the animation points to -1 means no checker blinks until a move sets them, and the
     * -1 dice frames keep drawDice off the rolling images.
     */
    public static void initialize(ZalnovioCanvas canvas) {
        game = canvas;
        game.animFromPoint = -1;
        game.animToPoint = -1;
        ConsoleLog.info(game.getHeight() + " " + game.getWidth());
        boardImage = MenuPainter.loadImage(null, "/board.png");
        numberedBoardImage = MenuPainter.loadImage(null, "/boardNumbered.png");
        statisticsImage = MenuPainter.loadImage(null, "/statistics.png");
        MenuPainter.loadImage(null, "/menu.png");
        pieceImages = new Image[8];
        for (int i = 0; i < 8; i++) {
            pieceImages[i] = MenuPainter.loadImage(null, ImagePaths.chipImages[i]);
        }
        buttonImages = new Image[7];
        for (int i = 0; i < 7; i++) {
            buttonImages[i] = MenuPainter.loadImage(null, ImagePaths.buttonImages[i]);
        }
        rollingDiceImages = new Image[ImagePaths.rollingDiceImages.length];
        for (int i = 0; i < ImagePaths.rollingDiceImages.length; i++) {
            rollingDiceImages[i] = MenuPainter.loadImage(null, ImagePaths.rollingDiceImages[i]);
        }
        MenuPainter.loadImage(null, "/dice.png");
        canvas.diceFrame[1] = -1;
        canvas.diceFrame[0] = -1;
        highlightImages = new Image[ImagePaths.highlightImages.length];
        for (int i = 0; i < ImagePaths.highlightImages.length; i++) {
            highlightImages[i] = MenuPainter.loadImage(null, ImagePaths.highlightImages[i]);
        }

        // Avatar file p1 lands at index 0, so opponentIndex must lie in 0..7.
        playerAvatars = new Image[8];
        for (int i = 0; i < 8; i++) {
            playerAvatars[i] = MenuPainter.loadImage(null, "/p" + (i + 1) + ".png");
        }
        playerImage = MenuPainter.loadImage(null, "/player.png");

        numberImages = new Image[ImagePaths.numberImages.length];
        for (int i = 0; i < ImagePaths.numberImages.length; i++) {
            numberImages[i] = MenuPainter.loadImage(null, ImagePaths.numberImages[i]);
        }
        tabImages = new Image[ImagePaths.tabImages.length];
        for (int i = 0; i < ImagePaths.tabImages.length; i++) {
            tabImages[i] = MenuPainter.loadImage(null, ImagePaths.tabImages[i]);
        }

        diceImages = new Image[ImagePaths.diceImages.length];
        for (int i = 0; i < diceImages.length; i++) {
            diceImages[i] = MenuPainter.loadImage(null, ImagePaths.diceImages[i]);
        }

        cubeImages = new Image[ImagePaths.doubleCubeImages.length];
        for (int i = 0; i < cubeImages.length; i++) {
            cubeImages[i] = MenuPainter.loadImage(null, ImagePaths.doubleCubeImages[i]);
        }
        splashImage = MenuPainter.loadImage(null, "/splash.png");
        homeHighlightImage = MenuPainter.loadImage(null, "/home_highlight.png");
    }

    public static void drawSplash(Graphics g) {
        g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Counts as removed the difference between 15 and the positive values on the copy, which is
     * mirrored for side 1. Side 0's tray is at the bottom and side 1's at the top, with checkers
     * drawn as frame 2 slivers 3 pixels apart starting at x 126.
     */
    private static void drawBorneOff(Graphics g, int side) {
        int checkers = 0;
        int points[] = Position.copyBoard(game.board.points);
        if (side == 1) {
            Position.mirrorBoard(points);
        }
        for (int k = 0; k < 25; k++) {
            if (points[k] > 0) {
                checkers += points[k];
            }
        }

        int removed = 15 - checkers;
        if (side == 0) {
            // Only the first movePoints slot beyond 24 is marked, and only for side 0.
            for (int slot = 0; slot < game.movePoints.length; slot++) {
                if (game.movePoints[slot] > 24) {
                    g.drawImage(homeHighlightImage, 116, side == 1 ? 6 : 186, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(numberImages[slot], 120, side == 1 ? 6 : 189, Graphics.TOP | Graphics.LEFT);
                    break;
                }
            }
        }
        for (int n = 0; n < removed; n++) {
            drawPieceImage(g, 124 + n * 3 + 2, side == 1 ? 6 : 187, 1 - (side ^ game.colours), Graphics.TOP | Graphics.LEFT, 2);
        }

        // A blinking checker is added after the tray. For side 0 this happens when the move starts
        // beyond 24 and ends on the board; for side 1, when it starts at 0 and ends elsewhere.
        if (side == 0 && game.animFromPoint > 24 && game.animToPoint <= 24) {
            drawPieceImage(g, 124 + removed * 3 + 2, side == 1 ? 6 : 187, 1 - (side ^ game.colours), Graphics.TOP | Graphics.LEFT, 2 + blinkPhase);
        } else if (side == 1 && game.animFromPoint == 0 && game.animToPoint != 0) {
            System.out.println("drawChecker3");
            drawPieceImage(g, 124 + removed * 3 + 2, side == 1 ? 6 : 187, 1 - (side ^ game.colours), Graphics.TOP | Graphics.LEFT, 2 + blinkPhase);
        }
    }

    /**
     * Later drawings overlay earlier ones, so the message and pop-up come last.
     */
    public static void paint(Graphics g) {

        drawBoardBackground(g);
        drawDoublingCube(g);

        // Point 1 uses chipPositions[11] and point 12 uses chipPositions[0], stacking downward
        // from y 25. Points 13 to 24 use entries 0 to 11, stacking upward from 42 pixels above the
        // bottom.
        for (int i = 1; i <= 12; i++) {
            drawPoint(g, ImagePaths.chipPositions[12 - i], 25, 56, 1, i, Graphics.HCENTER | Graphics.TOP, game.board.points);
        }
        for (int i = 13; i <= 24; i++) {
            drawPoint(g, ImagePaths.chipPositions[i - 13], game.getHeight() - 42, 56, -1, i, Graphics.HCENTER | Graphics.BOTTOM, game.board.points);
        }
        // Indices 0 and 25 share column entry 12 with a 41-pixel stack: 0 grows up from near the
        // bottom and 25 grows down from y 35.
        drawPoint(g, ImagePaths.chipPositions[12], game.getHeight() - 42 - 10, 41, -1, 0, Graphics.HCENTER | Graphics.BOTTOM, game.board.points);
        drawPoint(g, ImagePaths.chipPositions[12], 35, 41, 1, 25, Graphics.HCENTER | Graphics.TOP, game.board.points);

        if (!numbered) {
            drawBorneOff(g, 0);
            drawBorneOff(g, 1);
        }
        drawDice(g);
        drawMessage(g);
        if (popupText != "") {
            MenuPainter.drawMessage(g, popupText, true);
        }
    }
}
