package zalnovio.ann;

import zalnovio.AbstractPlayer;
import zalnovio.ZalnovioCanvas;
import zalnovio.Position;
import zalnovio.IntHolder;
import zalnovio.MoveList;
import zalnovio.OpeningBook;
import zalnovio.utils.ConsoleLog;

import java.util.Random;

import javax.microedition.rms.InvalidRecordIDException;

public class NeuralPlayer extends AbstractPlayer implements Runnable
{
  static NeuralNet contactNet;
  static NeuralNet raceNet; //racing to home
  /**
   * Indexed by ZalnovioCanvas.level; the score gets random noise of up to this magnitude,
   * and 0 turns it off.
   */
  public static final int[] noiseLevels = { 10000, 4000, 0 };
  Random random = new Random();
  OpeningBook openingBook;
  
  static boolean loaded = false;
  static boolean loadPending = true;
  
  public final boolean isReady()
  {
    return loaded;
  }
  
  /**
   * Holds the class lock while loading and then wakes getAction, which waits on the same lock
   * until loaded is set, so no move is chosen before both nets are set.
   */
  public void run()
  {
    // perform initialization
    synchronized( NeuralPlayer.class ) {
      try {
        contactNet = new NeuralNet( "/contact.w" );
      } catch ( InvalidRecordIDException ex ) {
        contactNet = null;
      }
      try {
        raceNet = new NeuralNet( "/race.w" );
      } catch ( InvalidRecordIDException ex ) {
        raceNet = null;
      }
      loaded = true;
      NeuralPlayer.class.notifyAll();
      ConsoleLog.info( "ANN loading finished" );
    }
  }
  
  public NeuralPlayer( ZalnovioCanvas canvas, int playerIndex )
  {
    super( canvas, playerIndex );
    openingBook = new OpeningBook( canvas, playerIndex );
    // load networks in the background
    if ( loadPending ) {
      loadPending = false;
      Thread t = new Thread( this );
      t.setPriority( Thread.MIN_PRIORITY );
      t.start();
    }
  }
  
  public final IntHolder getAction()
    throws InterruptedException
  {      
    IntHolder move = openingBook.openingMove();
    if ( move != null ) return move;
    
    // wait until the networks are loaded
    synchronized( NeuralPlayer.class ) {
      while ( !loaded ) NeuralPlayer.class.wait();
    }
    
    // return doubling decisions
    if ( game.dice[0] == -1 ) {
      if ( game.gameState == 5 ) {
        // doubling allowed
        if ( ( game.cubeOwner == playerIndex || game.cubeOwner == -1 )
            && game.cubeValue < 64 ) {
          int value = evaluatePosition( Position.copyBoard( game.board.points ) );
          if ( game.activePlayer == 1 ) value = -value;
          // 50000 is a score of 0.5 on the 100000 scale used by evaluatePosition.
          if ( value >= 50000 ) {
            System.out.println( "double value " +value+" "+50000);
            return new IntHolder( 2 );
          }
        }
        return new IntHolder( 1 );
      } else {
        // respond to doubles, accept if higher than -0.5
        int value = evaluate( Position.copyBoard( game.board.points ) );
        if ( value >= -50000 )
          return new IntHolder( 3 );
        else
          return new IntHolder( 4 );
      }
    } else {
      return new IntHolder( bestMove() );
    }
  }
  
  /**
   * Scores each generated sequence from the side that just moved and keeps the first one with the
   * highest score.
   */
  public final int[] bestMove()
  {
    game.board.moveList.allowDuplicates = false;
    game.board.findMoves( game.dice, game.activePlayer );
    
    int highScore = Integer.MIN_VALUE;
    int[] bestMove = null;
    
    // score each move and move to the one with the highest score
    for ( int i = 0; i < game.board.moveList.moves.size(); i++ ) {
      int[] move = (int[]) game.board.moveList.moves.elementAt( i );
      
      int[] board2 = Position.copyBoard( game.board.points );
      Position.applyMovesToBoard( move, board2, game.activePlayer );
      
      int moveScore = evaluate( board2 );
      if ( moveScore > highScore ) {
        highScore = moveScore;
        bestMove = move;
      }
    }
    // clean the best move
    bestMove = MoveList.trimMove( bestMove );
    return bestMove;
  }
  
  /**
   * Mirrors b in place for player 0, so callers pass a copy; the negation turns the
   * opponent-to-move score into the mover's.
   */
  private int evaluate( int[] b )
  {
    if ( game.activePlayer == 0 ) {
      Position.mirrorBoard( b );
    }
    
    return  -evaluatePosition( b );
  }
  
  private int evaluatePosition( int[] b )
  {
    int stage = PositionClassifier.classify( b );
    float[] output;
    
    // Falls back to whichever net loaded; if neither loaded, raceNet is null and this throws.
    if ( contactNet != null && ( stage == 2 || raceNet == null ) ) {
      // use contact ANN
      float[] input = encodeContact( b );
      output = contactNet.feedForward( input );
    } else {
      // use race ANN on stages 1 and 3 or when contact ANN is unavailable
      float[] input = encodeRace( b );
      output = raceNet.feedForward( input );
    }
    
    // combine the network outputs into one score
    float score = (float) 0;
    score += output[0];
    score *= 2;
    score -= 1;
    score += output[1];
    score += output[2];
    score -= output[3];
    score -= output[4];
    
    // scale and add noise level
    score *= 100000;
    if ( noiseLevels[ZalnovioCanvas.level] > 0 )
      score += (float) (random.nextInt() % noiseLevels[ZalnovioCanvas.level]);
    
    return (int) score;
  }
  
  /**
   * 250 inputs: 0-99 negative checkers per point in four units each, 100-199 positive ones,
   * 200-224 and 225-249 contact features for the position and its mirror.
   */
  private static float[] encodeContact( int[] board )
  {
    int i1;    
    float[] x = new float[250];
    
    // clear inputs
    for ( i1 = 0; i1 < x.length; i1++ ) x[i1] = 0;
    
    // encode negative checkers on points 1 to 25
    for ( i1 = 1; i1 <= 25 ; i1++ ) {
      if ( board[i1] == -1 ) x[0 + (i1-1)*4] = (float)1; // single checker
      if ( board[i1] == -2 ) x[1 + (i1-1)*4] = (float)1; // two checkers
      if ( board[i1] <= -3 ) x[2 + (i1-1)*4] = (float)1; // multiple checkers
      if ( board[i1] < -3 ) {
        x[3 + (i1-1)*4] = (float) (-board[i1] - 3); // excess checkers
        x[3 + (i1-1)*4] /= 2;
      }
    }
    
    // encode negative checkers on point 25
    if ( board[25] <= -1 ) x[0 + 24*4] = (float)1; // single checker
    if ( board[25] <= -2 ) x[1 + 24*4] = (float)1; // two or more
    
    // encode positive checkers on points 24 to 0
    for ( i1 = 24; i1 >= 0 ; i1-- ) {
      if ( board[i1] == 1 ) x[100 + 0 + (24-i1)*4] = (float)1; // single checker
      if ( board[i1] == 2 ) x[100 + 1 + (24-i1)*4] = (float)1; // two checkers
      if ( board[i1] >= 3 ) x[100 + 2 + (24-i1)*4] = (float)1; // more than two checkers
      if ( board[i1] > 3 ) {
        x[100 + 3 + (24-i1)*4] = (float) (board[i1] - 3); // excess checkers;
        x[100 + 3 + (24-i1)*4] /= 2;
      }
    }
    
    // encode positive checkers on point 0
    if ( board[0] >= 1 ) x[0 + 96 + 100] = (float)1; // single checker
    if ( board[0] >= 2 ) x[1 + 96 + 100] = (float)1; // two or more
    
    // compute offsets for position
    PositionClassifier.classify( board );
    ContactFeatures.encode( board, x, 200 );
    
    // compute offsets for same position mirrored
    Position.mirrorBoard( board );
    PositionClassifier.classify( board );
    ContactFeatures.encode( board, x, 225 );
    // Mirrors back so the caller's board is unchanged.
    Position.mirrorBoard( board );
    
    {
      // The first three feature values of each side are exchanged after encoding.
      float temp;
      temp = x[200+0];
      x[200+0] = x[225+0];
      x[225+0] = temp;
      temp = x[200+1];
      x[200+1] = x[225+1];
      x[225+1] = temp;
      temp = x[200+2];
      x[200+2] = x[225+2];
      x[225+2] = temp;      
    }
    
    return x;
  }
  
  private static float[] encodeRace( int[] board )
  {
    int i1,i2;
    
    // initialize inputs
    float[] x = new float[214];
    
    // clear inputs
    for ( i1 = 0; i1 < x.length; i1++ ) x[i1] = 0;
    
    // checkers of each side that are not on points 1 to 24
    int maxr = 15;
    int minb = 15;
    
    // encode negative checkers on points 1 to 23
    for ( i1 = 1; i1 <= 23 ; i1++ ) {
      if ( board[i1] == -1 ) x[0 + (i1-1)*4] = (float)1; // single checker
      if ( board[i1] == -2 ) x[1 + (i1-1)*4] = (float)1; // two checkers
      if ( board[i1] <= -3 ) x[2 + (i1-1)*4] = (float)1; // multiple checkers
      if ( board[i1] < -3 ) {
        x[3 + (i1-1)*4] = (float) (-board[i1] - 3); // excess checkers
        x[3 + (i1-1)*4] /= 2;
      }
      if ( board[i1] < 0 ) {
        minb += board[i1];
      }
    }
    
    // encode positive checkers on points 24 to 2
    for ( i1 = 24; i1 >= 2; i1-- ) {
      if ( board[i1] == 1 ) x[107 + 0 + (24-i1)*4] = (float)1; // single checker
      if ( board[i1] == 2 ) x[107 + 1 + (24-i1)*4] = (float)1; // two checkers
      if ( board[i1] >= 3 ) x[107 + 2 + (24-i1)*4] = (float)1; // more than two checkers
      if ( board[i1] > 3 ) {
        x[107 + 3 + (24-i1)*4] = (float) (board[i1] - 3); // excess checkers;
        x[107 + 3 +(24-i1)*4] /= 2;
      }
      if ( board[i1] > 0 ) {
        maxr -= board[i1];
      }
    }
    
    
    if ( minb > 0 ) x[92 + minb-1] = (float)1;
    if ( maxr > 0 ) x[199 + maxr-1] = (float)1;
    
    // sum negative pips
    int pips = 0;
    // Adds each negative checker times its six-point quadrant number (0 to 3), scaled by 1/10 into
    // input 106.
    for ( i1 = 0; i1 <= 3; i1++ ) { // quadrant loop
      for ( i2 = 1+i1*6 ; i2 <= 6+i1*6; i2++ ) { // board offset loop
        if ( board[i2] < 0 )
          pips -= board[i2] * i1;
      }
    }
    x[107-1] = (float) pips;
    x[107-1] /= 10;
    
    // sum positive pips
    pips = 0;
    for ( i1 = 0; i1 <= 3; i1++ ) { // quadrant loop
      for ( i2 = 24-5-i1*6 ; i2 <= 24-i1*6; i2++ ) { // board offset loop
        if ( board[i2] > 0 )
          pips += board[i2] * i1;
      }
    }
    x[214-1] = (float) pips;
    x[214-1] /= 10;
    
    return x;
  }
  
}
