/*
 * Supplies a fixed first move when the board still matches the starting layout and the dice hold a
 * listed roll. Rolls are looked up as {higher, lower}, and player 0 receives the listed move
 * mirrored. getAction returns an empty holder. openingMove signals every failure by returning
 * null, and NeuralPlayer.getAction then searches for a move itself.
 */
package zalnovio;

import zalnovio.utils.ConsoleLog;

public final class OpeningBook extends AbstractPlayer
{
  /**
   * Each entry pairs {high die, low die} with two from/to pairs; for example {6,1} moves 8 to 7
   * and 13 to 7. No doubles are listed, so a double roll finds no entry.
   */
  static final int[][][] openingBook = { 
      { {6,1}, {8,7,13,7} },
      { {6,2}, {13,11,24,18} },
      { {6,3}, {13,10,24,18} },
      { {6,4}, {13,9,24,18} },
      { {6,5}, {24,18,18,13} },
      { {5,1}, {13,8,6,5} },
      { {5,2}, {13,8,13,11} },
      { {5,3}, {8,3,6,3} },
      { {5,4}, {24,20,13,8} },
      { {4,1}, {13,9,6,5} },
      { {4,2}, {8,4,6,4} },
      { {4,3}, {24,20,13,10} },
      { {3,1}, {8,5,6,5} },
      { {3,2}, {13,11,13,10} },
      { {2,1}, {13,11,6,5} },
  };
  
  public OpeningBook(ZalnovioCanvas canvas, int playerIndex)
  {
    super(canvas, playerIndex);
  }
  
  public final IntHolder getAction()
  {
    return new IntHolder();
  }
  
  public final IntHolder openingMove()
  {
    try {
      // A value of -1 in dice[0] means not yet rolled; the exception leads to the catch and a null
      // result.
      if ( game.dice[0] == -1 ) // not rolled
        throw new Exception();
      
      // The board is compared with the starting layout; any difference means the opening has
      // passed.
      for ( int i = 0; i < 26; i++ ) { // not at begin of game
        if ( game.startPosition[i] != game.board.points[i] )
          throw new Exception();        
      }
      
      // Ordering the dice lets a roll of 1 then 6 match the {6,1} entry.
      int d0 = Math.max( game.dice[0], game.dice[1] );
      int d1 = Math.min( game.dice[0], game.dice[1] );
      
      int book;      
      for ( book = 0; book < openingBook.length; book++ )
        if ( openingBook[book][0][0] == d0 &&
             openingBook[book][0][1] == d1 )
          break;
      
      // Reaching the end of the loop means no entry matched, as happens for any double.
      if ( book == openingBook.length )
        throw new Exception();
      
      ConsoleLog.debug( "openingMove selected: " + book );
      
      // Player 0 gets the trimmed move passed through MoveList.mirrorMove; player 1 gets it as
      // listed.
      if ( playerIndex == 0 ) {
        int[] move = MoveList.trimMove( openingBook[book][1] );
        MoveList.mirrorMove( move );
        return new IntHolder( move );
      } else
        return new IntHolder( MoveList.trimMove( openingBook[book][1] ) );
        
    } catch ( Exception e ) {
      return null;
    }
  }
}
