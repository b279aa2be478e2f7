package zalnovio;

/**
 * Board of 26 counts: index 0 and 25 are the off-board ends, 1 to 24 the points; positive counts
 * belong to player 0, negative to player 1.
 */
public final class Position
{
  public int[] points;
  /**
   * Refilled by each findMoves call. HumanPlayer reads it between calls.
   */
  public MoveList moveList = new MoveList();
  
  public Position()
  {
    points = new int[26];
    for ( int i = 0; i < 26; i++ )
      points[i] = 0;
  }
  
  /**
   * Fills moveList with every dice sequence for player; player 1 is searched on a mirrored copy
   * and the results mirrored back, so the search only ever moves positive checkers upward.
   */
  public final void findMoves( int[] dice, int player )
  {
    moveList.clear();
    // Four from/to pairs, enough for doubles; -100 marks an unused slot and applyMovesToBoard
    // stops at the first one.
    int[] moveRoots = new int[8];
    for ( int i = 0; i < moveRoots.length; i++ )
      moveRoots[i] = -100;
    // Searching on a copy leaves points untouched, also for player 1's mirrored search.
    int[] b = copyBoard( points );
    if ( player == 1 ) {
      mirrorBoard( b );
    }
    
    // Doubles are played four times; otherwise both dice orders are searched, since playing 6 then
    // 1 can reach positions 1 then 6 cannot.
    if ( dice[0] == dice[1] ) {
      int[] expandedDice = new int[4];
      for ( int i = 0; i < 4; i++ )
        expandedDice[i] = dice[0];
      searchMoves( expandedDice, b, moveRoots, 0, 1 );
    } else {
      int[] d2;
      d2 = new int[2];
      d2[0] = dice[0];
      d2[1] = dice[1];
      searchMoves( d2, b, moveRoots, 0, 1 );
      d2[0] = dice[1];
      d2[1] = dice[0];
      searchMoves( d2, b, moveRoots, 0, 1 );
    }
    
    if ( player == 1 ) {
      moveList.mirrorAllMoves();
    }
    System.out.println( moveList );
  }
    
  /**
   * Depth-first search: i is the die being played, p the lowest point to try moving from. Each
   * branch works on a board copy and resets its pair to -100 on return, so moveRoots is shared
   * safely across siblings.
   */
  private void searchMoves( int[] dice, int[] b, int[] moveRoots, int i, int p )
  {
    // All dice are played, so the full sequence is recorded.
    if ( i >= dice.length ) {
      // no more moves, add
      moveList.addMove( moveRoots );
      return;
    }
    // A checker on index 0 must enter before any other move; if the entry point holds two or more
    // opposing checkers the sequence ends here.
    if ( b[0] > 0 ) {
      // stuck on the bar
      if(b[dice[i]] <= -2 ) {
        //can't move, add move
        moveList.addMove( moveRoots );
        return;
      }
      // enter off the bar
      moveRoots[2*i] = 0;
      // The entry point equals the die value, e.g. a 3 enters on index 3.
      moveRoots[(2*i) + 1] = dice[i];
      int[] b2 = copyBoard( b );
      moveCheckerOnBoard( 0, dice[i], b2, 1 );
      searchMoves( dice, b2, moveRoots, i + 1, 1 );
      moveRoots[2*i] = -100;
      moveRoots[(2*i) + 1] = -100;
    } else {
      boolean moveMade = false;
      // Sources run from 1 to 24, because index 0 is handled by the bar branch above. Targets may
      // pass 25, up to 30, which isLegalMove treats as bearing off.
      for ( int p2 = p; p2 < 25; p2++ ) {
        if ( b[p2] > 0 &&  isLegalMove( b, p2, p2 + dice[i]) ) {
          moveRoots[2*i] = p2;
          moveRoots[(2*i) + 1] = p2 + dice[i];
          int[] b2 = copyBoard( b );
          moveCheckerOnBoard( p2, p2 + dice[i], b2, 1 );
          // With doubles, later dice start no lower than the previous checker, so the same set of
          // moves is not produced in several orders.
          if ( dice[0] == dice[1] && !moveList.allowDuplicates ) {
            //turn off root shifting for doubles
            searchMoves( dice, b2, moveRoots, i + 1, p2 );
          } else {
            searchMoves( dice, b2, moveRoots, i + 1, 1 );
          }
          moveRoots[2*i] = -100;
          moveRoots[(2*i) + 1] = -100;
          moveMade = true;
        }
      }
      // A partial sequence is recorded when the current die cannot be played at all.
      if ( !moveMade ) {
        // no legal move from here, add what we have
        moveList.addMove( moveRoots );
      }
    }
  }
  
  public static int[] copyBoard( int[] b )
  {
    int[] b2 = new int[26];
    for ( int i = 0; i < 26; i++ )
      b2[i] = b[i];
    return b2;
  }
  
  /**
   * Targets beyond 24 are bearing off: allowed only when every positive checker is on 19 or above,
   * and then only from the rearmost checker unless the die lands exactly on 25.
   */
  private static boolean isLegalMove( int[] board, int from, int to )
  {
    if ( to < 25 ) {
      if ( board[to] > -2 ) return true;
      else return false;
    } else {
      // The loop runs downward, so maxr ends as the lowest occupied point. Example: checkers on 20
      // and 23 give 20; a 6 from 23 reaches 29, which is neither from 20 nor exactly 25, so it is
      // refused.
      int maxr = 0;
      for ( int i = 24; i >= 1; i-- ) // player 0
        if ( board[i] > 0 ) maxr = i;
      if ( maxr >= 19 && (from == maxr || to == 25) )
        return true;
    	else return false;
    }
  }
  
  public final void applyMoves( int[] moveRoots, int player )
  {
    applyMovesToBoard( moveRoots, points, player );
  }
  
  /**
   * Player 0 moves positive checkers, player 1 negative ones; d is the sign added at the target.
   */
  public static void applyMovesToBoard( int[] moveRoots, int[] board, int player )
  {
    int direction = ( player == 0 ) ? 1 : -1;
    for ( int i = 0; i < moveRoots.length; i += 2 ) {
      if ( moveRoots[i] == -100 ) return;
      moveCheckerOnBoard( moveRoots[i], moveRoots[i+1], board, direction );
    }
  }
  
  public final void moveChecker( int p1, int p2, int d )
  {
    moveCheckerOnBoard( p1, p2, points, d );
  }
  
  /**
   * Landing on a single opposing checker sends it to that side's bar (25 for player 1 hits, 0 for
   * player 0 hits). Targets 0 and 25 only remove the checker, which counts as borne off.
   */
  private static void moveCheckerOnBoard( int p1, int p2, int[] b, int d )
  {
    // assume legal move
    b[p1] -= d;
    // Any target outside 1 to 24 only removes the checker, so a bear-off past 25, such as 29, is
    // handled like 25.
    if ( p2 > 0 && p2 < 25 ) {
      // move to new position
      if( b[p2] == -d )
      {
        if ( d == 1 )
          b[25] += -d; //new captive
        else
          b[0] += -d;
        b[p2] = d;
      } else
        b[p2] += d;
    }
  }
  
  /**
   * Swaps index i with 25-i and negates, e.g. +2 on point 1 becomes -2 on point 24; applying it
   * twice restores the board.
   */
  public static void mirrorBoard( int[] b )
  {
    // swap sides and negate so the other player moves as player 0
    for ( int i = 0; i < 13; i++ ) {
      // Only i below 13 runs, so each pair from 0/25 to 12/13 is swapped exactly once.
      int tmp = b[i];
      b[i] = -b[25 - i];
      b[25 - i] = -tmp;
    }
  }
  
  public final int gameResult()
  {
    // returns
    // 0 game on
    // 1..3 player one has won (normal, gammon, zalnovio)
    // -1..-3 player two has won (normal, gammon, zalnovio)
    
    int playerOneOnBoard = 0;
    int playerTwoOnBoard = 0;
    int i = 0;
    
    for ( i = 0; i < 26; i++ ) {
      if ( points[i] > 0 )
        playerOneOnBoard += points[i];
      else
        playerTwoOnBoard -= points[i];
    }
    // The game continues while both sides still have checkers anywhere on the board, bar included.
    if ( playerOneOnBoard > 0 && playerTwoOnBoard > 0 ) return 0;
    
    // game is won, check stages
    int playerOneHome = 0;
    int playerTwoHome = 0;
    // Counts indices 0 to 6 for player one and 19 to 25 for player two, bars included.
    for ( i = 0; i <= 6; i++ ) {
      if ( points[i] > 0 ) playerOneHome += points[i];
      if ( points[25-i] < 0 ) playerTwoHome -= points[25-i];
    }
    
    // The winner has none left; a loser with fewer than 15 has borne some off (normal win),
    // otherwise its checkers on its bar or in the winner's home decide between gammon and zalnovio.
    if ( playerOneOnBoard == 0 ) {
      // player one has won
      if ( playerTwoOnBoard < 15 )
        return 1; // normal win
      if ( playerTwoHome == 0 )
        return 2; // gammon
      else
        return 3; // zalnovio
    } else if ( playerTwoOnBoard == 0 ) {
      // player two has won
      if ( playerOneOnBoard < 15 )
        return -1; // normal win
      if ( playerOneHome == 0 )
        return -2; // gammon
      else
        return -3; // zalnovio
    }
    return 0;
  }
}
