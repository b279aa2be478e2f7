/*
 * Lets a person enter a turn's decision or move with keys while the game thread blocks in
 * getAction. getAction waits on the game object's monitor until onNotify stores an IntHolder in
 * action and calls notifyAll, so both must run while holding that monitor. During move entry,
 * onNotify walks a cursor over possMoves and records chosen from/to points in moveBuffer. It
 * applies each step to the live board and rebuilds the choices through computePossibleMoves and
 * nextMatchingMove. getAction snapshots the board first and puts the snapshot back before
 * returning the trimmed moveBuffer.
 */
package zalnovio;

import zalnovio.ann.NeuralPlayer;
import zalnovio.utils.ConsoleLog;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public class HumanPlayer extends AbstractPlayer {
  /**
   * States 3 and 4 await a decision without dice, and each maps different keys to actions. State 0
   * picks a source point, state 1 picks its destination, and state 2 means the move is complete.
   */
  public int state=4;
  /**
   * From/to pairs of the move being entered, at most four pairs; -100 follows the last entry when
   * fewer than eight are used.
   */
  int[] moveBuffer=new int[8];
  int moveCount;
  /**
   * Written by onNotify and cleared by getAction; values 5 and 6 are handled inside getAction's
   * wait loop, and any other non-null value ends it.
   */
  public IntHolder action = null;
  /**
   * Source chosen last, so the next source list can put the cursor back on it; reset to -1 once
   * used.
   */
  private int savedFrom=-1;
  /**
   * Points the cursor cycles through; in source selection altMoves holds the legal sources checked
   * on select.
   */
  int[] possMoves=new int[26];
  int[] altMoves=new int[26];
  int numMoves=-1;
  int numAltMoves=-1;
  int selectedIndex;
  int[] boardSnapshot;

  public HumanPlayer(ZalnovioCanvas canvas,int index) {
    super(canvas, index);
  }

  public final boolean animatesMoves() {
    return false;
  }
  /** Reset the state to get ready for the game to start. */
  public final void reset() {
    boardSnapshot=null;
    state=4;
    numMoves=-1;
    action=null;
  }
  
  /** Collects the points that can be selected next. */
 final void computePossibleMoves() {
    // Indexed by point+6, so points -6 to 31 fit. from marks the next entry of each matching move;
    // to, from2 and from3 mark points reached by chaining two, three or four steps of the same
    // checker.
    boolean[] from = new boolean[38];
    int[] to = new int[38];
    boolean[] from2 = new boolean[38];
    boolean[] from3 = new boolean[38];
    for (int i=0;i<38;i++) {
      from[i] = false;
      to[i] = 0;
      from2[i] = false;
      from3[i] = false;
    }
    Vector moves = game.board.moveList.moves;
    // Once moveCount reaches the length of the first listed move, nothing remains, and numMoves 0
    // is how callers see the move is complete.
    if (((int[]) moves.elementAt(0)).length <= moveCount) {
      numMoves=0;
      return;
    }
    for (int i=0;i<moves.size();i++) {
      int[] valid = (int[]) moves.elementAt(i);
      int ct = 0;
      // A move matches only if its first moveCount entries equal moveBuffer.
      while (ct < moveCount && moveBuffer[ct]==valid[ct]) {
        ct++;
      }
      if (ct == moveCount) {
        from[valid[moveCount] + 6] = true;
        // Odd moveCount means a source is chosen and valid[moveCount] is its one-step destination;
        // if the next pair starts there, the same checker goes on to valid[moveCount+2].
        if (moveCount % 2 != 0 &&
            moveCount + 1 < valid.length &&
            valid[moveCount + 1] != -100 &&
            valid[moveCount] == valid[moveCount + 1]) {
          // to codes: 0 unseen, 1 reachable, 2 reached through an intermediate holding -1, -1
          // withdrawn. With unequal dice, a second path marks -1 if either path has a -1
          // intermediate; e.g. marked 1, then a path via a point holding -1 gives -1, so it is not
          // offered.
          if (to[valid[moveCount + 2] + 6] > 0 &&
              game.dice[0] != game.dice[1]) {
            if (to[valid[moveCount + 2] + 6] != 2 &&
                game.board.points[valid[moveCount]] != -1) {
              to[valid[moveCount + 2] + 6] = 1;
            } else {
              to[valid[moveCount + 2] + 6] = -1;
            }
          } else {
            if (to[valid[moveCount + 2] + 6] == 0) {
              if (game.board.points[valid[moveCount]] == -1) {
                to[valid[moveCount + 2] + 6] = 2;
              } else {
                to[valid[moveCount + 2] + 6] = 1;
              }
            }
          }
          // Third and fourth steps are marked only when each step starts where the previous one
          // ended.
          if (moveCount + 3 < valid.length &&
              valid[moveCount + 3] != -100 &&
              valid[moveCount + 2] == valid[moveCount + 3]) {
            from2[valid[moveCount + 4] + 6] = true;
            if (moveCount + 5 < valid.length &&
                valid[moveCount + 5] != -100 &&
                valid[moveCount + 4] == valid[moveCount + 5]) {
              from3[valid[moveCount + 6] + 6] = true;
            }
          }
        }
      }
    }
    int ct = 0;
    int ht=0;
    // The chosen source goes first, so moving the cursor back onto it and selecting cancels the
    // choice.
    if (moveCount % 2 != 0) {
      possMoves[ct++] = game.animFromPoint;
      numAltMoves=0;
    }
    else if (game.board.points[0] > 0) {
      altMoves[ht++] = 0;
      numAltMoves=1;
    }
    else {
      for (int i=0;i<25;i++) {
        if (game.board.points[i] > 0) {
          altMoves[ht++] = i;
        }
      }
      numAltMoves=ht;
    }
    // Marked indices become points again by subtracting 6, in ascending order.
    for (int i=0;i<from.length;i++) {
      if (from[i] || to[i] > 0 || from2[i] || from3[i]) {
        possMoves[ct++] = i-6;
      }
    }
    numMoves = ct;
    selectedIndex=0;
    ConsoleLog.debug("okField debug " + ct);
    // The swap lets the cursor visit every point with own checkers while altMoves keeps the legal
    // sources. Example: checkers on 6, 8 and 13 with legal sources 6 and 13: the cursor visits all
    // three, and selecting 8 shows a message.
    if (moveCount%2==0) {
      // swap possMoves and altMoves
      int[] temp=possMoves;
      possMoves=altMoves;
      altMoves=temp;
      int tx=numAltMoves;
      numAltMoves=numMoves;
      numMoves=tx;
      // point selectedIndex at the saved point
      for (int i=0; i<numMoves; i++) {
        if (possMoves[i]==savedFrom) {
          selectedIndex=i;
          break;
        }
      }
      savedFrom=-1;
    }
  }

  /**
   * Finds the first listed move whose entry at moveCount-1 equals the chosen source and that
   * reaches the chosen destination in one to four chained steps. It copies those steps into
   * moveBuffer and adds 2 to moveCount per extra step. It returns a step array for applyMoves
   * ended by -100, or null when nothing matches.
   */
  final int[] nextMatchingMove() {
    int[] ret = null;
    if (!game.board.moveList.allowDuplicates) {
      ConsoleLog.debug("duplicates off");
      game.board.moveList.allowDuplicates = true;
      game.board.findMoves(game.dice, game.activePlayer);
    }
    Vector moves = game.board.moveList.moves;
    search: for (int i = 0; i < moves.size(); i++) {
      int[] valid = (int[]) moves.elementAt(i);
      // A move shorter than two entries is returned unchanged.
      if (valid.length < 2) {
        ret = valid;
        break search;
      }
      if (moveBuffer[moveCount-1] == valid[moveCount-1]) {
        ret = MoveList.trimMove(valid);
        ret[0] = valid[moveCount-1];
        if (moveBuffer[moveCount] == valid[moveCount]) {
          moveBuffer[moveCount] = ret[1] = valid[moveCount];
          if (valid.length > 2) ret[2] = -100;
          break search;
        } else {
          // Example: moveBuffer [13,7], valid [13,10,10,7]; valid[1] is not 7, but 10 chains on to
          // 7, so ret becomes 13,10,10,7 and moveCount goes from 1 to 3.
          if (moveCount + 2 < valid.length &&
              valid[moveCount] == valid[moveCount + 1]) {
            // check if first two match
            if (moveBuffer[moveCount] == valid[moveCount + 2]) {
              moveBuffer[moveCount] = ret[1] = valid[moveCount];
              moveBuffer[moveCount + 1] = ret[2] = valid[moveCount + 1];
              moveBuffer[moveCount + 2] = ret[3] = valid[moveCount + 2];
              if (valid.length > 4) ret[4] = -100;
              moveCount += 2;
              break search;
            }
            else if (moveCount + 4 < valid.length &&
                valid[moveCount + 2] == valid[moveCount + 3]) {
            // if no, check if first three match
              if (moveBuffer[moveCount] == valid[moveCount + 4]) {
                moveBuffer[moveCount] = ret[1] = valid[moveCount];
                moveBuffer[moveCount + 1] = ret[2] = valid[moveCount + 1];
                moveBuffer[moveCount + 2] = ret[3] = valid[moveCount + 2];
                moveBuffer[moveCount + 3] = ret[4] = valid[moveCount + 3];
                moveBuffer[moveCount + 4] = ret[5] = valid[moveCount + 4];
                if (valid.length > 6) ret[6] = -100;
                moveCount += 4;
                break search;
              }
              // The four-step chain is checked only after the three-step destination fails to
              // match.
              if (moveCount + 6 < valid.length &&
                  valid[moveCount + 4] == valid[moveCount + 5])
              // finally if all four match
              if (moveBuffer[moveCount] == valid[moveCount + 6]) {
                moveBuffer[moveCount] = ret[1] = valid[moveCount];
                moveBuffer[moveCount + 1] = ret[2] = valid[moveCount + 1];
                moveBuffer[moveCount + 2] = ret[3] = valid[moveCount + 2];
                moveBuffer[moveCount + 3] = ret[4] = valid[moveCount + 3];
                moveBuffer[moveCount + 4] = ret[5] = valid[moveCount + 4];
                moveBuffer[moveCount + 5] = ret[6] = valid[moveCount + 5];
                moveBuffer[moveCount + 6] = ret[7] = valid[moveCount + 6];
                if (valid.length > 8) ret[8] = -100;
                moveCount += 6;
                break search;
              }
            }
          }
        }
      }
    }
    return ret;
  }

  /**
   * Waits for the player's decision or move and returns it.
   */
  public final IntHolder getAction() throws InterruptedException {
    ConsoleLog.debug("getAction " + playerIndex);
    // dice[0] of -1 means no roll yet, so a decision rather than a move is awaited.
    if (game.dice[0] == -1) {
      // no dice rolled: wait for a decision
      if (game.gameState==5) {
        state=4;
      }
      else state=3;
      action = null;
      // Loops so that a wake-up with action still null keeps waiting.
      while (action == null) {
        game.wait();
      }
      return action;
    }
    game.board.moveList.allowDuplicates=true;
    game.board.findMoves(game.dice,game.activePlayer);
    moveCount = 0;
      computePossibleMoves();
      // With nothing to pick, a message shows briefly and a move holding only -100 is returned.
      if (numMoves==0) { // no legal moves
        game.wait(750);
          Board.popupText="You can't make any moves";
          game.repaint();
        game.wait(1500);
          Board.popupText="";
          game.repaint();
        moveBuffer[0] = -100;
        return new IntHolder(MoveList.trimMove(moveBuffer));
      }
      // highlight the first selectable point
      game.animFromPoint=game.animToPoint=possMoves[selectedIndex];
      state = 0;
      Board.setDisplayMode(game.gameState);
      game.repaint();
    // Steps are applied to the live board during entry; the snapshot keeps the starting position
    // for hints, undo and the final restore.
    boardSnapshot=Position.copyBoard(game.board.points);
    action = null;
    while (true) {
      game.wait(); // until onNotify sets the IntHolder action
      if (action != null) {
        // waking up from onNotify()
        if (action.value == 5) { // hint
          Board.numbered = true;
          int savedLevel = ZalnovioCanvas.level;
          // The level is set to 2 only while the hint is computed and is restored afterwards.
          ZalnovioCanvas.level = 2;
          action = null;
          game.repaint();
          ConsoleLog.info("start hint "+game.activePlayer);
          int []tempBoard=game.board.points;
          game.board.points=boardSnapshot;
          int []hints=((NeuralPlayer)game.players[1]).bestMove();
          game.board.points=tempBoard;
          StringBuffer hint = new StringBuffer();
          hint.append("Hint: ");
          for (int i=0; i<hints.length; i+=2) {
            hint.append(hints[i]);
            hint.append("/");
            hint.append(hints[i+1]);
            hint.append(" ");
          }
          Board.popupText = hint.toString();
          ConsoleLog.info(Board.popupText);
          game.repaint();
          game.wait(6000);
          Board.popupText = "";
          ZalnovioCanvas.level = savedLevel;
          Board.numbered = false;
          game.repaint();
          action = null;
        } else if (action.value == 6) { // "You can't move" message
          action = null;
          game.repaint();
          game.wait(1500);
          Board.popupText = "";
          game.repaint();
          action = null;
        }
      }
      // Only actions other than 5 and 6 survive to here and end the wait.
      if (action != null) break;
    }
    // The message shows when fewer entries than a full turn were made (4 for unequal dice, 8 for
    // equal) and gameResult is 0.
    if (((moveCount < 4 && game.dice[0]!=game.dice[1]) ||
         (moveCount < 8 && game.dice[0]==game.dice[1])) &&
        game.board.gameResult()==0) {
      Board.popupText = "You can't make any moves.";
      ConsoleLog.debug("no moves");
      game.repaint();
      game.wait(1500);
      Board.popupText = "";
      game.repaint();
    }
    // Undoes the steps applied during entry.
    game.board.points=boardSnapshot;
    boardSnapshot=null;
      if (moveCount < 8) moveBuffer[moveCount] = -100; // end
      return new IntHolder(MoveList.trimMove(moveBuffer));
  }

  /** Receives a keypress. */
  public final void onNotify(int keyCode) {
    ConsoleLog.info("Human key "+keyCode+" "+state);
    // State 3 maps keys -7 and -5 to action 4 and key -6 to action 3.
    if (state==3) {
      switch (keyCode) {
        case -7:
        case -5:
          action=new IntHolder(4);
          game.notifyAll();
          break;
        case -6:
          action=new IntHolder(3);
          game.notifyAll();
          return;
        default:
          break;
      }
      return;
    }
    if (state==4) {
      switch (keyCode) {
        case -1000386:
          action=new IntHolder(4);
          game.notifyAll();
          return;
        case -1000385:
          // Action 2 is sent only when this player owns the cube or nobody does (-1), and the
          // value is below 64.
          if ((game.cubeOwner==playerIndex || game.cubeOwner==-1) &&
              game.cubeValue<64) {
            action=new IntHolder(2);
            game.notifyAll();
          }
          break;
        case -7:
        case -5:
          action=new IntHolder(1);
          game.notifyAll();
          return;
        default:
          break;
      }
      return;
    }
    // State 2 means the move is entered and no point is selectable (numMoves 0, selectedIndex -1),
    // so keys are ignored there; the move-entry states 0 and 1 have numMoves > 0.
    if (state==2) return;
    // hi is the next entry, wrapping at numMoves; lo is used only for printing.
    int hi = (selectedIndex+1) % numMoves;
    int lo = (selectedIndex+2) % numMoves;
    System.out.println("current "+possMoves[selectedIndex]);
    System.out.println("first possMove "+possMoves[hi]);
    System.out.println("second possMove "+possMoves[lo]);
    System.out.println("state "+state);
    // The second branch reverses -4/-3 stepping. It is taken for points 13 and up, or in state 1
    // when the next entry is 13 or up, unless the key is -1 or -2.
    if (possMoves[selectedIndex]<13 && (
       (state==1 && possMoves[hi]<13) ||
       (state==0 || keyCode==-1 || keyCode==-2) 
       )) {
      System.out.println("1 keyCode "+keyCode+" "+selectedIndex+" "+numMoves+" "+possMoves[selectedIndex]);
        switch (keyCode) {
          case -4:
            selectedIndex=(selectedIndex + numMoves - 1)%(numMoves);
            break;
          case -3:
            selectedIndex=(selectedIndex + 1)%(numMoves);
            break;
          case -2:
            // Example: possMoves [3,6,8,15,19,22] with the cursor on 6: the search from the end
            // stops at 19 (not above 25-6), which is 13 or up, so the cursor lands on 19.
            if (possMoves[numMoves-1]>=13) { // wrap point range
              int q=numMoves-1;
              while (possMoves[q]>25-possMoves[selectedIndex]) q--; // jump to the opposite half of the board
              if (possMoves[q]<13) selectedIndex=q+1;
              else selectedIndex=q;
            }
            break;
          default:
            break;
        }
      }
      else {
      System.out.println("2 keyCode "+keyCode+" "+selectedIndex+" "+numMoves+" "+possMoves[selectedIndex]);
        switch (keyCode) {
          case -4:
            selectedIndex=(selectedIndex + 1)%(numMoves);
            break;
          case -3:
            selectedIndex=(selectedIndex + numMoves - 1)%(numMoves);
            break;
          case -1:
            // Example: the same list with the cursor on 19: q stops at 6 (not below 25-19), which
            // is under 13, so the cursor lands on 6.
            if (possMoves[0]<13) { // wrap point range
              int q=0;
              while (possMoves[q]<25-possMoves[selectedIndex]) q++; // jump to the opposite half of the board
              if (possMoves[q]>=13) selectedIndex=q-1;
              else selectedIndex=q;
            }
            break;
          default:
            break;
        }
      }
      switch (keyCode) {
        case -1000387: // undo all moves
          state=0;
          // A fresh copy is needed because later steps edit the array that board.points now refers
          // to.
          game.board.points=boardSnapshot;
          boardSnapshot=Position.copyBoard(game.board.points);
            moveCount = 0;
          game.animFromPoint = possMoves[selectedIndex];
          game.animToPoint = -1;
          for (int i=0;i<game.movePoints.length;i++) game.movePoints[i] = -1;
          computePossibleMoves();
          Board.setDisplayMode(game.gameState);
            game.repaint();
          break;
        case -7:
        case -5:
        // The cursor point must be among the legal sources in altMoves.
        if (state==0) {
          int count=0;
          boolean found=false;
          while (count<numAltMoves && !found) {
            if (altMoves[count]==game.animFromPoint) found=true;
            count++;
          }
          ConsoleLog.debug("h "+game.animFromPoint+" "+found);
          if (found) {
            // animToPoint keeps marking the chosen source while animFromPoint follows the cursor
            // over destinations.
            savedFrom=game.animToPoint;
            game.animToPoint = game.animFromPoint;
            moveBuffer[moveCount++] = game.animFromPoint;
            state = 1;
            Board.setDisplayMode(game.gameState);
            game.repaint();
            computePossibleMoves();
            for (int i=0;i<game.movePoints.length;i++) game.movePoints[i] = -1;
            // Number keys 1 to 4 map to the destinations after the cancel entry at possMoves[0].
            for (int i=1; i<numMoves; i++) game.movePoints[i-1] = possMoves[i];
          } else {
            Board.popupText = "You can't make any moves from this position.";
            action = new IntHolder(6);
            game.notifyAll();
          }
        } // state==0
        else if (state==1) {
            for (int i=0;i<game.movePoints.length;i++) game.movePoints[i] = -1;
            // Equal points mean the cursor is on the source itself, so the choice is cancelled.
            if (game.animFromPoint == game.animToPoint) {
              // Undo the From selection.
              state = 0;
              moveCount--;
              computePossibleMoves();
            } else {
              moveBuffer[moveCount] = game.animFromPoint;
              game.animToPoint = -1;
              // nextMatchingMove may add chained entries and advance moveCount; the increment
              // below then counts the final destination.
              int[] nextBuffer=nextMatchingMove();
              ConsoleLog.debug("get correct ");
                game.board.applyMoves(nextBuffer, game.activePlayer);
              moveCount++;
              game.repaint();
              computePossibleMoves();
              if (numMoves==0) { // end of this choice
                ConsoleLog.debug("num = 0 "+moveCount);
                state = 2;
              } else state = 0; // next move
            }
            Board.setDisplayMode(game.gameState);
            game.repaint();
          } // state==1
          // Completion wakes getAction with an IntHolder of neither 5 nor 6, which ends its loop.
          if (state==2) {
              if (moveCount < 8) moveBuffer[moveCount] = -100; // end
            game.animFromPoint = -1;
            game.animToPoint = -1;
              selectedIndex=-1;
            action = new IntHolder();
            game.repaint();
            game.notifyAll();
          }
          break;
        case Canvas.KEY_NUM1:
        case Canvas.KEY_NUM2:
        case Canvas.KEY_NUM3:
        case Canvas.KEY_NUM4:
          // movePoints are filled on entering state 1 and cleared on leaving it; a filled entry is
          // selected through the same path as key -7.
          if (game.movePoints[keyCode-Canvas.KEY_NUM1]!=-1) {
            game.animFromPoint=game.movePoints[keyCode-Canvas.KEY_NUM1];
            onNotify(-7);
          }
          break;
          
        default:
          break;
      }
      // In state 0 both points follow the cursor; in state 1 only animFromPoint does, leaving
      // animToPoint on the source.
      if (selectedIndex>=0) {
        if (state==0) game.animFromPoint = game.animToPoint = possMoves[selectedIndex];
        else game.animFromPoint = possMoves[selectedIndex];
      }
      game.repaint(); 
    }
}
