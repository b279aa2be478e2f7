/*
 * Collects candidate moves and keeps only those with the highest pip total seen since the last
 * clear. Each move is an int array of from/to pairs that may end in -100 fillers. Unless
 * allowDuplicates is set, a move is dropped when a stored move has the same pairs in any order,
 * found by comparing pair-sorted copies. The mirror methods flip positions in place as 25 - x.
 */
package zalnovio;

import java.util.Vector;

public final class MoveList {

    public Vector moves;
    public int bestPips;
    public boolean allowDuplicates;

    /**
     * Returns a new array cut at the first -100, or a full copy if there is none; for example,
     * {3,5,8,10,-100,-100} gives {3,5,8,10}.
     */
    public static int[] trimMove(int move[]) {
        int i = 0;
        for (i = 0; i < move.length && move[i] != -100; i++) {
        }
        int trimmed[] = new int[i];
        for (int j = 0; j < i; j++) {
            trimmed[j] = move[j];
        }

        return trimmed;
    }

    /**
     * Orders pairs by their from value, then by their to value.
     */
    private static boolean isLessMove(int move[], int i, int j) {
        if (move[2 * i] < move[2 * j]) {
            return true;
        }
        if (move[2 * i] > move[2 * j]) {
            return false;
        }
        if (move[2 * i + 1] < move[2 * j + 1]) {
            return true;
        } else {
            return false;
        }
    }

    private static void swapMoves(int move[], int i, int j) {
        int tmp = move[2 * i];
        move[2 * i] = move[2 * j];
        move[2 * j] = tmp;
        tmp = move[2 * i + 1];
        move[2 * i + 1] = move[2 * j + 1];
        move[2 * j + 1] = tmp;
    }

    /**
     * Insertion sort over whole pairs, done in place; an odd trailing element stays where it is.
     */
    private static int[] sortMove(int move[]) {
        if (move.length <= 2) {
            return move;
        }
        for (int i = 1; i < move.length / 2; i++) {
            for (int j = i - 1; j >= 0 && isLessMove(move, j + 1, j); j--) {
                swapMoves(move, j + 1, j);
            }

        }

        return move;
    }

    /**
     * The move must have even length. Each pair adds to - from, and a -100,-100 filler pair adds
     * zero; for example, {1,4,4,7} totals 6. A higher total empties the list first, and a lower
     * one is dropped. While bestPips is 0 or more, a move with a negative total is not stored. The
     * stored copy keeps the caller's pair order.
     */
    public final void addMove(int move[]) {
        int pips = 0;
        for (int j = 0; j < move.length; j += 2) {
            pips += move[j + 1] - move[j];
        }

        if (pips > bestPips) {
            bestPips = pips;
            moves.removeAllElements();
        } else if (pips < bestPips) {
            return;
        }
        int sorted[] = sortMove(trimMove(move));
        if (allowDuplicates || !containsMove(sorted)) {
            moves.addElement(trimMove(move));
        }
    }

    /**
     * trimMove returns a new array, so sorting it leaves the stored moves in their own order.
     */
    private boolean containsMove(int sorted[]) {
        for (int i = 0; i < moves.size(); i++) {
            int other[] = (int[]) moves.elementAt(i);
            if (sorted.length == other.length) {
                other = sortMove(trimMove(other));
                int j;
                for (j = 0; j < sorted.length && other[j] == sorted[j]; j++) {
                }
                if (j == sorted.length) {
                    return true;
                }
            }
        }

        return false;
    }

    public final void clear() {
        moves.removeAllElements();
        bestPips = 0;
    }

    /**
     * Works in place up to the first -100; for example, 3 becomes 22.
     */
    public static void mirrorMove(int move[]) {
        for (int i = 0; i < move.length && move[i] != -100; i++) {
            move[i] = 25 - move[i];
        }

    }

    /**
     * Stored moves were trimmed, so every element is mirrored.
     */
    public final void mirrorAllMoves() {
        for (int i = 0; i < moves.size(); i++) {
            int move[] = (int[]) moves.elementAt(i);
            for (int j = 0; j < move.length && move[j] != -100; j++) {
                move[j] = 25 - move[j];
            }

        }

    }

    public final String toString() {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append("Moves size=");
        stringbuffer.append(moves.size());
        stringbuffer.append("\n");
        return stringbuffer.toString();
    }

    public MoveList() {
        moves = new Vector(300);
        bestPips = 0;
        allowDuplicates = false;
    }
}
