/*
 * Runs a two-player backgammon match on a MIDP canvas, a human (player 0) against a neural-network
 * player (player 1), with a doubling cube, match scores and a four-round tournament ladder. The
 * run loop is a state machine over gameState that waits on this object's monitor between steps.
 * keyPressed, synchronized on the same object, forwards keys to the menu or the active player and
 * calls notifyAll to end those waits. Player decisions come from getAction as an IntHolder whose
 * value selects roll, double, accept or resign, and whose values hold move pairs. toString writes
 * the whole game as '&'-separated integers into stateString, and restoreState reads the same
 * sequence back, so the two must list fields in the same order.
 */
package zalnovio;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Random;

import zalnovio.menu.MainMenu;
import zalnovio.utils.ConsoleLog;
import zalnovio.ann.NeuralPlayer;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Runnable whose run() holds this object's monitor for its whole loop; each wait inside it
 * releases the monitor, which is what lets the synchronized keyPressed and resetGame run in
 * between.
 */
public final class ZalnovioCanvas extends Canvas implements Runnable
{
  /**
   * Drawing task that the constructor starts on rendererThread; this class only creates it.
   */
  Board renderer = null;
  public Thread rendererThread = null;
  /**
   * diceRandom picks the dice values and positionRandom only jitters the rolling animation, so the
   * animation draws never change the rolled numbers.
   */
  Random diceRandom;
  Random positionRandom;
  // initial checker layout
  public final int startPosition[] = {
			  0, 2, 0, 0, 
			  0, 0, -5, 0,
			  -3, 0, 0, 0, 
			  5, -5, 0, 0, 
			  0, 3, 0, 5, 
			  0, 0, 0, 0,
			  -2, 0
			  };

  public Position board;
  public int activePlayer;
  public int dice[];
  /**
   * cubeValue doubles on each accepted double; cubeOwner is -1 while the cube is centred,
   * otherwise the side that accepted it.
   */
  public int cubeValue;
  public int cubeOwner;
  /**
   * Indexed by player; the match ends in state 4 once either entry reaches targetScore.
   */
  public int scores[];
  public int targetScore;
  /**
   * matchPoints accumulates player 0's match scores across tournament matches; vegasRound counts
   * matches 1 to 4 within a tournament level.
   */
  int matchPoints = 0;
  int vegasRound = 0;
  public int tournamentLevel = 0;
  public int opponentIndex = -1;
  /**
   * Signed value of the finished game times the cube: positive is credited to player 0, negative
   * to player 1, and 0 means not yet scored.
   */
  public int pendingPoints;
  public AbstractPlayer players[];
  // 8 main menu, 9 board, 10 more menu, 11 tournament stats, 12 splash, 13 vegas stats, 14 entry splash
  public int screenState;
  public boolean paused = true;
  boolean stopped = false;
  // -1 idle, 0 new game, 1 moving, 2 busy, 3 dice rolled, 4 game over, 5 before roll, 6 double offered, 7 match ended
  public int gameState = -1;
  
  /**
   * Points read by the renderer while a checker is in flight; -1 means none.
   */
  public int animFromPoint;
  public int animToPoint;
  public int movePoints[]={-1, -1, -1, -1};
  /**
   * Current animation frame of each die, where -1 hides the die; diceX and diceY hold its pixel
   * position.
   */
  public int diceFrame[]={0,0};
  public int diceX[]= new int[2];
  public int diceY[]= new int[2];
  MainMenu menu = new MainMenu();
  public Game game = null;
  // 1: the computer plays its turn at once, 0: it waits for a key
  public int autoPlay = 1;  
  // 0 or 1: swaps the two sides' checker colours
  public int colours = 0;
  // the computer's strength, 0 weakest to 2 strongest; indexes NeuralPlayer.noiseLevels
  public static int level = 2;
  /**
   * Set by resign and cleared by resetGame.
   */
  public boolean resigned=false;
  
  /**
   * Leaves the game idle on the splash screen (state 12) with no active player and no dice.
   * Board.initialize runs before the renderer is created, so its static state is ready when the
   * drawing thread starts. stateString is seeded here so a save taken before any game still holds
   * every field.
   */
  public ZalnovioCanvas(Game game) {
	  diceRandom = new Random();
	  positionRandom = new Random();
	  board = new Position();
	  activePlayer = -1;
	  dice = new int[2];
	  dice[0]=-1;
	  dice[1]=-1;
	  cubeValue = 1;
	  cubeOwner = -1;
	  scores = new int[2];
	  scores[1]=0;
	  scores[0]=0;
	  targetScore = -1;
	  pendingPoints = 0;
	  screenState = 12;
	  this.game = game;
	  setFullScreenMode(true);
	  Board.initialize(this);
	  menu.setCanvas(this);
	  players = new AbstractPlayer[2];
	  players[0] = new HumanPlayer(this,0);
	  players[1] = new NeuralPlayer(this,1);
	  stateString = this.toString();
	  renderer = new Board();
	  rendererThread = new Thread(renderer);
	  rendererThread.start();	  
  }
  
  /**
   * Reads exactly the 47 integers that toString writes, in the same order: 21 scalars, then 26
   * board points. A short enumeration throws NoSuchElementException and a non-numeric token throws
   * NumberFormatException, in either case after the earlier fields have already been overwritten.
   */
  public final void restoreState(Enumeration e) throws NoSuchElementException, NumberFormatException{
	  
	  activePlayer = Integer.parseInt((String)e.nextElement());
      dice[0] = Integer.parseInt((String)e.nextElement());
      dice[1] = Integer.parseInt((String)e.nextElement());
      diceX[0] = Integer.parseInt((String)e.nextElement());
      diceX[1] = Integer.parseInt((String)e.nextElement());
      diceY[0] = Integer.parseInt((String)e.nextElement());
      diceY[1] = Integer.parseInt((String)e.nextElement());
	  cubeValue = Integer.parseInt((String)e.nextElement());
	  cubeOwner = Integer.parseInt((String)e.nextElement());
	  scores[0] = Integer.parseInt((String)e.nextElement());
	  scores[1] = Integer.parseInt((String)e.nextElement());
	  targetScore = Integer.parseInt((String)e.nextElement());
	  matchPoints = Integer.parseInt((String)e.nextElement());
	  vegasRound = Integer.parseInt((String)e.nextElement());
	  tournamentLevel = Integer.parseInt((String)e.nextElement());
	  opponentIndex = Integer.parseInt((String)e.nextElement());
	  pendingPoints = Integer.parseInt((String)e.nextElement());
	  gameState = Integer.parseInt((String)e.nextElement());
	  level = Integer.parseInt((String)e.nextElement()); 
	  autoPlay = Integer.parseInt((String)e.nextElement()); 
	  colours = Integer.parseInt((String)e.nextElement()); 
	  
	  	  
	  	  for(int i=0; i<26; i++){
	  		  board.points[i] = Integer.parseInt((String)e.nextElement());	  		  
	  	  }
	  	// A game saved mid-play reopens the menu in its in-game phase and stays paused, so the run
	  	// loop blocks until play resumes; idle (-1) and ended (7) games need neither.
	  	if(this.gameState!=-1 && this.gameState!=7){
	  		menu.phase = 1;
	  		menu.reset();
			paused = true;
	  	}
	  	
	  	System.out.println("here");
	  	stateString = this.toString();
	 
	ConsoleLog.debug("state="+gameState);
	ConsoleLog.debug("active="+activePlayer);

  }
  
  
  /**
   * Zeroes both scores and starts the first game of a match that ends when either side reaches
   * tScore. resetGame sets gameState to 0, which the run loop takes as the cue for the opening
   * roll.
   */
  public final void startMatch(int tScore)
  {
	paused = false;
	scores[0] = scores[1] = 0;
    screenState = 9;
	targetScore = tScore;
	resetGame();
  }

  /**
   * Starts at round 1 against the first opponent with no accumulated points; every tournament
   * match is played to 5.
   */
  public final void startTournament(int lvl)
  {
    tournamentLevel = lvl;
    vegasRound = 1;
    matchPoints = 0;
    System.out.println("AT NEW TOURNAMENT");
	opponentIndex = 0;
    startMatch(5);
	game.highScores.reset();
  }

  //saved game state
  public String stateString;
  
  /**
   * Every value is followed by '&', the last one included. Example: right after construction the
   * string begins -1&-1&-1&0&0&0&0&1&-1&0&0&-1&, which is activePlayer, both dice, the dice
   * positions, the cube value and owner, both scores and targetScore.
   */
  public final String toString(){
	  StringBuffer state = new StringBuffer();
	  
	  state.append(activePlayer);
	  state.append('&');
	  state.append(dice[0]);
	  state.append('&');
	  state.append(dice[1]);
	  state.append('&');
	  
	  state.append(diceX[0]);
	  state.append('&');
	  state.append(diceX[1]);
	  state.append('&');
	  state.append(diceY[0]);
	  state.append('&');
	  state.append(diceY[1]);
	  state.append('&');
	  
	  state.append(cubeValue);
	  state.append('&');
	  state.append(cubeOwner);
	  state.append('&');
	  state.append(scores[0]);
	  state.append('&');
	  state.append(scores[1]);
	  state.append('&');
	  state.append(targetScore);
	  state.append('&');
	  state.append(matchPoints);
	  state.append('&');
	  state.append(vegasRound);
	  state.append('&');
	  state.append(tournamentLevel);
	  state.append('&');
	  state.append(opponentIndex);
	  state.append('&');
	  state.append(pendingPoints);
	  state.append('&');
	  state.append(gameState);
	  state.append('&');
	  state.append(level);
	  state.append('&');
	  state.append(autoPlay);
	  state.append('&');
	  state.append(colours);
	  state.append('&');
	  for(int i=0; i<26; i++){
  		  state.append(board.points[i]);
  		  state.append('&');
  	  }
	  
	  System.out.println("board "+state);
	return state.toString();
  }
  
    
  /**
   * Prepares a new game inside the current match without touching scores or targetScore: players
   * are reset, the start layout is restored, the cube goes back to 1 and unowned, and state 0 asks
   * the run loop for an opening roll.
   */
  private synchronized void resetGame()
  {
	for(int i=0; i<players.length; i++)
		players[i].reset();
	Board.popupText = "";
	resigned = false;
	
	menu.phase = 1;
	 activePlayer = -1;
	  board.points = Position.copyBoard(this.startPosition);
	  animFromPoint = -1;
	  animToPoint = -1;
	  Board.numbered = false;
	  cubeValue = 1;	  
	  cubeOwner = -1;
	  pendingPoints = 0;
	  
	  paused = false;
	  
	  Board.popupText = "";
	  screenState = 9;
	  gameState = 0;
	  for(int i=0; i<this.movePoints.length; i++)
		  movePoints[i] = -1;
	  Board.setDisplayMode(gameState);
	
	stateString = this.toString();
	  repaint();
  }
  
  /**
   * Runs on the event thread. Because it is synchronized on this object, it can only enter while
   * the run loop sits in a wait, and its notifyAll calls end that wait early.
   */
  public final synchronized void keyPressed(int key)
  {
    if(screenState==9) {   
      // INGAME MENU (left soft key)
      if (key==-6 && Board.leftIcon==1) {
		ConsoleLog.info("more menu");
        screenState = 10;
        menu.open();
        menu.currentScreen = menu.moreScreen;
        repaint();
        return;
      }
      
      // In initial screen...
      if(gameState==0 || gameState==-1) {
		  ConsoleLog.info("here");
        this.notifyAll();
      }

      // Game final, stuff ...      
      if(gameState==4 || gameState==7) {
		if(key==-7) {
		  gameState = 7;
		  stateString = this.toString();
		  menu.currentScreen = menu.mainScreen;
		  screenState = 8;
		  repaint();
		  return;
		}
		else if(key==-6) {
		  this.notifyAll();
		}
      }

	  // State 2 is the busy state used during animations and announcements. A key only cuts such a
	  // wait short when autoPlay is 0 and it is the computer's turn, which lets the opponent's
	  // turn be stepped by hand.
	  if(gameState==2) {
	    if(autoPlay==0 && activePlayer==1)
          this.notifyAll();
      }
      else if (gameState == 5 || gameState == 6 || gameState == 1) {
		players[activePlayer].onNotify(key);
	  }
    }
    else if (screenState == 14) {
		screenState = 8;
	}
    else if(screenState != 12) {
		menu.onKey(key);
	}
	repaint();
  }
  
  /**
   * p holds from/to point pairs, so {1, 5, 12, 15} moves one checker from 1 to 5 and another from
   * 12 to 15. Each pair is shown in three steps about 500 ms apart, and the waits rely on run
   * holding the monitor. If gameState leaves 2 during a wait, the remaining pairs are applied
   * without pauses, so the board still reaches the full result.
   */
  private void animateMove(int p[])
      throws InterruptedException
  {
    // Passed to moveChecker: +1 for player 0 and -1 for player 1, matching the signs of their
    // checkers on board.points.
    int direction = (activePlayer==0) ? +1 : -1;
    gameState = 2;

    for(int i=0; i<p.length; i+=2) {
      if(gameState==2) {
        animFromPoint = animToPoint = p[i]; // move out of animation...
        this.wait(500);        
        animToPoint = p[i]; // ...and hover above the starting point...
        animFromPoint = p[i+1];
        this.wait(500);
        animFromPoint = -1;
        animToPoint = -1; // ...and come down on the destination point.
      }
      board.moveChecker(p[i], p[i+1], direction);
      if (gameState==2) {
		  repaint();
          this.wait(500);
      }
    }
    gameState = 1;
	repaint();
  }
  
  /**
   * Scores a finished game once. While pendingPoints is 0, it multiplies board.gameResult() by the
   * cube; a result of -2 with cube 4 gives -8, which adds 8 to scores[1] and sets state 4. Later
   * calls return that same value without adding again, and 0 means play goes on.
   */
  private int scoreGame()
  {
    if (pendingPoints == 0) {
      pendingPoints = board.gameResult() * cubeValue;
      
      if (pendingPoints > 0)
        scores[0] += pendingPoints;
      if (pendingPoints < 0)
        scores[1] -= pendingPoints;

      if (pendingPoints != 0) {
		gameState = 4;
	  }      
    }

    return pendingPoints;
  }

  public final boolean isHumanPreRoll()
  {
    if(gameState==5 && activePlayer==0)
      return true;
    else
      return false;
  }
  
  /**
   * Offered only to the human before rolling, while the cube is centred or owned by the human, and
   * only while cubeValue is below 64.
   */
  public final boolean canDouble()
  {
    if(gameState==5 && activePlayer==0 && (cubeOwner == 0 || cubeOwner == -1))
      return (cubeValue<64);
    else
      return false;
  }

  public final boolean isHumanTurn()
  {
	  if(gameState == 1 && activePlayer==0){
		return true;
	  } else return false;
  }
  
  // Ends the game in favour of the other player, worth points times the cube.
  private void resign(int points)
  {
    if (activePlayer == 0)
      pendingPoints = -points * cubeValue;
    else
      pendingPoints = points * cubeValue;
    gameState = 4;
    resigned = true;
    Board.setDisplayMode(gameState);
    repaint();
    // The opponent of the resigning side gets the points directly, because scoreGame only adds
    // to scores while pendingPoints is 0.
    scores[1 - activePlayer] += points * cubeValue;
  }
  
   
  /**
   * Both dice are chosen before the animation, and the ten frames only move the pictures. dx is -2
   * to -4, so die 0 moves left from the right edge by 4 to 6 pixels per frame, while die 1 moves
   * right from the left edge by 2 to 4. dy is -1 or -2, lifting die 0 and lowering die 1.
   */
  private void rollStartDice()
      throws InterruptedException
  {
    // Roll starting dice...
    dice[0] = Math.abs(diceRandom.nextInt()) % 6 + 1;
    dice[1] = Math.abs(diceRandom.nextInt()) % 6 + 1;
	ConsoleLog.info("d[0]="+dice[0]+" d[1]="+dice[1]);

	gameState = 2;
	diceX[1] = 0;
	// Heights scale from a 320-pixel layout; on a 320-pixel screen with 20-pixel die images,
	// diceY[0] starts at 200 - 20 - 4 = 176.
	diceY[0] = getHeight()*200/320 - Board.rollingDiceImages[0].getHeight()-4;
    diceX[0] = getWidth();
	diceY[1] = getHeight()*120/320 + 4;

    diceFrame[0] = Math.abs(positionRandom.nextInt()) % Board.rollingDiceImages.length;
    diceFrame[1] = Math.abs(positionRandom.nextInt()) % Board.rollingDiceImages.length;
    for (int a=0; a<10; a++){
      int dx = -Math.abs(positionRandom.nextInt()) % 3 - 2;
      int dy = -Math.abs(positionRandom.nextInt()) % 2 - 1;
      diceX[0] += (dx - 2);
      diceX[1] += (dx+6);
      diceY[0] += dy;
      diceY[1] -= dy;
	  diceFrame[0] = (diceFrame[0] + 1) % Board.rollingDiceImages.length;
	  diceFrame[1] = (diceFrame[1] + 1) % Board.rollingDiceImages.length;
  	  // Frames pause only while the state is still 2; otherwise the loop runs through at once.
  	  if(gameState==2){
        repaint();
        this.wait(100);
      }
    }
	  diceFrame[1] = diceFrame[0] = -1; //out of screen
      repaint();
	  gameState = 3;
  }

  /**
   * Both dice start at the right edge and drift left, die 1 faster (6 to 8 pixels per frame
   * against 3 to 5), so they end apart. They stack upward from 200/320 of the height for player 0
   * and downward from 110/320 for player 1, and flipping dy makes player 1's dice drift down
   * instead of up.
   */
  private void rollMoveDice()
      throws InterruptedException
  {
	// Roll dice for moves...
    dice[0] = Math.abs(diceRandom.nextInt()) % 6 + 1;
    dice[1] = Math.abs(diceRandom.nextInt()) % 6 + 1;
	ConsoleLog.info("d[0]="+dice[0]+" d[1]="+dice[1]);

	gameState = 2;
    diceX[0] = getWidth();
	if (activePlayer == 0) {
      diceY[0] = getHeight()*200/320 - Board.rollingDiceImages[0].getHeight()-4;
	  diceY[1] = diceY[0] - Board.rollingDiceImages[0].getHeight() - 4;
	}
	else {
      diceY[0] = getHeight()*110/320 + 0;
	  diceY[1] = diceY[0] + Board.rollingDiceImages[0].getHeight() + 0;
	}
	diceX[1] = getWidth();
	System.out.println("PLAYER y1 y2 "+ activePlayer+" "+diceY[0]+" "+diceY[1]);
    diceFrame[0] = Math.abs(positionRandom.nextInt()) % Board.rollingDiceImages.length;
    diceFrame[1] = Math.abs(positionRandom.nextInt()) % Board.rollingDiceImages.length;
    for (int a=0; a<10; a++){
      int dx = -Math.abs(positionRandom.nextInt()) % 3 - 1;
      int dy = -Math.abs(positionRandom.nextInt()) % 2 - 1;
      if (activePlayer == 1) dy = -dy;
      diceX[0] += (dx - 2);
      diceX[1] += (dx-5);
      diceY[0] += dy;
      diceY[1] += dy;
      System.out.println("dx dicesX[0] dicesX[1] "+dx+" "+diceX[0]+" "+diceX[1]);
	  diceFrame[0] = (diceFrame[0] + 1) % Board.rollingDiceImages.length;
	  diceFrame[1] = (diceFrame[1] + 1) % Board.rollingDiceImages.length;
  	  if(gameState==2){
        repaint();
        this.wait(100);
      }
    }
	  diceFrame[1] = diceFrame[0] = -1; //out of screen
      repaint();
	  gameState = 3;
  }
  
  /**
   * Full-screen states return after their own drawing; states 9 and 10 both draw the board, and 10
   * adds the more menu on top.
   */
  public final void paint(Graphics g)
  {
	System.out.println("gameState "+gameState);  
    if(screenState==8) {
      menu.paintMenu(g);
      return;
    }
    if(screenState==11) {
      Board.drawStatistics(g,tournamentLevel);
      return;
    }
    if(screenState==13) {
      Board.drawVegasStats(g);
      return;
    }
    if(screenState==14) {
      game.highScores.drawScores(g);
      return;
    }
    if(screenState==12) {
      Board.drawSplash(g);
      return;
    }
     
    // Game field page...
    Board.paint(g);
    if (screenState==10) {
      ConsoleLog.info("paint more menu");
      menu.paintMoreMenu(g);
    }
  }
  
  /**
   * Loops until stopped, handling one gameState per pass. wait(ms) ends on its timeout or on
   * notifyAll from keyPressed. An InterruptedException abandons the current pass and any other
   * exception is printed; either way the loop carries on from whatever state was left.
   */
  public final synchronized void run()
  {
    while(!stopped) {
      try {
	    // The splash lasts about 3 s, or less if notified, and then the main menu is shown.
	    if(screenState==12){
		  this.wait(3000);
	      screenState = 8;
		  repaint();
	  	}

		// While paused, the loop blocks here until some notifyAll.
		if(paused){
		  ConsoleLog.info("Game paused");
		  this.wait();
		  ConsoleLog.info("Game after paused");
		}
		stateString = this.toString();
	    if(gameState==0) {	

//######### GAME PREINIT #########
				System.out.println("AT START");

		  gameState = 2;

		  System.out.println("tournament is "+tournamentLevel);
		  if ( tournamentLevel >= 1 ) {
			Board.popupText = "You are playing against " + GameConstants.playerNames[opponentIndex] + ".";
			repaint();
			this.wait(1500);
			Board.popupText = "";
		  }
		  else opponentIndex = 0;
			repaint();
			menu.phase = 1;

//######### OPENING ROLL #########
			do {
			  this.wait(500);
			  rollStartDice();
			  if ( dice[0] == dice[1] ) {
		          gameState = 2;
			      this.wait(500);
			  }			  
			} while ( dice[0] == dice[1] );
//######### FIRST PLAYER ASSERTION #########
		  if ( dice[0] > dice[1] ) {
			activePlayer = 0;
		  } else {
			activePlayer = 1;
		  }
		  
		  // The pass ends in state 1 with the opening dice still set, so the next pass asks the
		  // first player to move with them and makes no new roll.
		  gameState = 1;
		  stateString = this.toString();
		  repaint();

		  gameState = 2;
		
		  this.wait(750);
		  
		  String pName = GameConstants.playerNames[opponentIndex];
		  if (tournamentLevel == 0) pName = "Your opponent";
		  Board.popupText = (activePlayer==0 ? "You" : pName) + " won the roll to go first.";

		  repaint();
		  this.wait(1500);
		  Board.popupText = "";
	      repaint();
		  this.wait(500);
		  gameState = 1;
		  Board.setDisplayMode(gameState);
		  repaint();

	   }
	  else if (gameState==5) {
	    ConsoleLog.debug("preroll...");
	    if(!players[activePlayer].isReady()){
	  	  Board.popupText = "Loading...";
	      repaint();
	  	  // The empty block only acquires and releases the monitor of the player's class, so this
	  	  // thread blocks while another thread holds that lock.
	  	  synchronized (players[activePlayer].getClass()) {
	      }
	    }
		// When noLegalMoves holds, the turn passes and gameState stays 5, so the next pass starts
		// the other player's pre-roll.
		if(noLegalMoves() && (activePlayer==0 || activePlayer==1)){  // We can't make any moves!		
			ConsoleLog.debug("Skip!");
			Board.setDisplayMode(-1);
		        if( activePlayer==0 ) Board.popupText = "You can't make any moves";
		        else {
			  String pName = GameConstants.playerNames[opponentIndex];
			  if (tournamentLevel == 0) pName = "Your opponent";
			  Board.popupText = pName+" can't make a move, your turn"; 
		        }
			repaint();
			this.wait(1500);
			Board.popupText = "";
			activePlayer = 1-activePlayer;

	      } else {

		gameState = 2;
		if(activePlayer==0){
		  Board.popupText = "Your turn";
		  repaint();
		  this.wait(1500);
		  Board.popupText = "";
        	  Board.setDisplayMode(5);
		} else {
		  String pName = GameConstants.playerNames[opponentIndex];
		  if (tournamentLevel == 0) pName = "Your opponent";
		  Board.popupText = pName+"'s turn";	
		  repaint();
		  this.wait(1500);
		  Board.popupText = "";
		  Board.setDisplayMode(5);
		  // With autoPlay 0, the opponent's turn waits for a key press; keyPressed notifies
		  // when gameState is 2.
		  if(autoPlay==0) {
        	    gameState = 2;
		    this.wait();
        	  }
		}			

		repaint();
		// Restores state 5 so that keyPressed forwards keys to the active player again.
		gameState = 5;

        IntHolder doubleOrDiscretion 
		= players[activePlayer].getAction();

		// 1 roll, 2 double, 4 resign
		switch(doubleOrDiscretion.value) {
		  case 1: {
	            ConsoleLog.info("ROLL");
		    rollMoveDice();
		  	gameState = 1;
        	  	Board.setDisplayMode(gameState);
			stateString = this.toString();
		  }break;
		
		  // A double hands the decision to the other side: activePlayer becomes the responder, and
		  // state 6 waits for its answer.
		  case 2: {
		    ConsoleLog.info("DOUBLE");
		    activePlayer = 1-activePlayer;
			  gameState = 6;
		      // The prompt appears only when the responder is the human.
		      if(players[activePlayer].getClass() == HumanPlayer.class) {
				Board.popupText = "Do you want to accept double?";
				repaint();		  
			  }
        	      Board.setDisplayMode(gameState);
		  }break;
		
		  case 4: {
		    ConsoleLog.info("RESIGN");
			resign(3);
		  }break;
		
      }//switch
		  }
		

      }
      else if(gameState==6) {
        // activePlayer here is the side answering the double.
        IntHolder takesOrPasses = players[activePlayer].getAction();
		Board.popupText = "";
				repaint();
		  
        // 3 accept, 4 resign
        switch(takesOrPasses.value) {
		  // Accepting doubles the cube, gives it to the responder and returns play to the doubler
		  // in pre-roll. Example: cube 2 offered by player 1 and accepted by player 0 gives cube 4
		  // owned by player 0, with activePlayer 1 in state 5.
		  case 3: {
            ConsoleLog.info("ACCEPT");
		    cubeValue *= 2;
		    cubeOwner = activePlayer;
		    activePlayer = 1-activePlayer;
		  	gameState = 2;
			  // After the switch back, activePlayer is the doubler, so the popup appears when the
			  // human doubled and the computer accepted.
			  if(players[activePlayer].getClass() == HumanPlayer.class)	{
				String pName = GameConstants.playerNames[opponentIndex];
				if (tournamentLevel == 0) pName = "Your opponent";
				Board.popupText = pName+" accepts double.";
				Board.setDisplayMode(5);
			repaint();
				this.wait(1500);
			repaint();
			  }
		  	gameState = 5;
        	  	Board.setDisplayMode(gameState);
		  }break;
		
		  // Declining calls resign(1) while activePlayer is still the responder, so the doubler
		  // wins the current cube value.
		  case 4: {
		    ConsoleLog.info("RESIGN");
			resign(1);
		  }break;


        }
      }
      else if(gameState==1) {     
            // For a move, values hold from/to pairs; an empty array from the computer means it had
            // no move, and that is announced before the turn passes.
            IntHolder points = players[activePlayer].getAction();
	    if(players[activePlayer].getClass() != HumanPlayer.class && points.values.length==0){
		  this.wait(750);
	      String pName = GameConstants.playerNames[opponentIndex];
	      if (tournamentLevel == 0) pName = "Your opponent";
	      Board.popupText = pName+" can't make a move, your turn"; 
		  repaint();
		  this.wait(1500);
		  Board.popupText = "";
		  repaint();
		}
		// Moves are applied without animation when animatesMoves() is false. Otherwise they are
		// animated, which waits between steps.
		if (!players[activePlayer].animatesMoves())
          board.applyMoves(points.values, activePlayer);
		else {
		  animateMove(points.values);
		}
        // The turn passes and the dice are cleared before scoring; a zero score means the game
        // goes on with the next player's pre-roll.
        activePlayer = 1 - activePlayer;
        dice[0] = dice[1] = -1;
        if (scoreGame() == 0) {
          gameState = 5;
		  Board.setDisplayMode(5);
		}
      }
      else if(gameState==4) {
        // The match ends when either score reaches targetScore; otherwise the else branch waits
        // for a key before the next game.
        if(scores[0] >= targetScore || scores[1] >= targetScore) {
		  
          if (tournamentLevel > 0) {
		    // Tournament!! Check to see if next match.
			gameState = 7;
			stateString = this.toString();
        	        Board.setDisplayMode(gameState);
			// Winning matches 1 to 3 moves to the next opponent in cyclic order, advances the
			// round, adds the score to matchPoints and starts a new match to 5.
			if (vegasRound != 4 && scores[0] > scores[1] ) {
			  repaint();
			  this.wait(1500);
			  if (tournamentLevel >= 1) opponentIndex = (opponentIndex + 1) % GameConstants.playerNames.length;
			  Board.popupText 
				= "Your next match is against " + GameConstants.playerNames[opponentIndex];
		  	  repaint();
			  this.wait(1500);
			  Board.popupText = "";
			  vegasRound++;
			  matchPoints += scores[0];
			  game.highScores.addRound(opponentIndex, scores); 
			  startMatch(5);
			} else if (vegasRound == 4 && tournamentLevel < 2 && scores[0] > scores[1] ) {
			  if (tournamentLevel >= 1) opponentIndex = (opponentIndex + 1) % GameConstants.playerNames.length;
			  this.wait(1500);
			  vegasRound = 1;
			  tournamentLevel = 2;
			  matchPoints += scores[0];
			  Board.popupText =  "You won the Vegas Satellite Tournament. You will now play in Vegas Championship.";
			  repaint();
			  this.wait(3000);
			  Board.popupText = "";
		      repaint();
			  startMatch(5); 
			} else {
			  this.wait(1500);
			  if (tournamentLevel == 2) {
			    if (scores[0] < scores[1] && vegasRound==4) {
				  Board.popupText =  "You came in second in the Vegas Championship!";
			      repaint();
			      this.wait(1500);
		  	      repaint();
				} else if(scores[0] >= scores[1]){
				  Board.popupText =  "You won the Vegas Championship!";
			      repaint();
			      this.wait(1500);
		  	      repaint();
				}
			  }
				// A lost match is a failed run, except the final (round 4), which is second place.
				recordScore(scores[0] > scores[1] || vegasRound == 4);
			  tournamentLevel = 0;
			  gameState = 7;
			}
		  } else {
		    // Not in tournament
			gameState = 7;
			stateString = this.toString();
        	    	Board.setDisplayMode(gameState);
		  }
		  stateString = this.toString();
        } else {
		  // The game is over but the match is not: the result is shown, and the wait ends on a
		  // notify (key -6) before resetGame starts the next game with the scores kept.
		  Board.setDisplayMode(gameState);
		  repaint();
		  this.wait();
		  resetGame();
		  stateString = this.toString();
		}
      }
      else if(gameState==7) {		
        // Match over: the main menu returns with the game idle and paused, so the next pass blocks
        // in the paused wait.
        menu.currentScreen = menu.mainScreen;	
		gameState = -1;
		repaint();
		this.paused = true;
      }
      
      repaint();
      
      }
	  catch(InterruptedException e) {
		ConsoleLog.debug("InterruptedException caught - starting new game");
	  }
	  catch(Exception e) {
		e.printStackTrace();
	  }
    }
  }

  /**
   * Adds player 0's last match score to matchPoints. On failure it steps vegasRound back by one,
   * so a loss in round 3 at level 1 records round 2; a loss in championship round 1 is recorded as
   * level 1, round 4.
   */
  public final void recordScore(boolean success) {
    matchPoints += scores[0];
	  if(!success){
		System.out.println("tour "+tournamentLevel+" vegasRound "+vegasRound+"  vegasScore "+matchPoints);				
	    vegasRound--;
		if(vegasRound==0 && tournamentLevel==2){
			vegasRound=4;
			tournamentLevel=1;
		}
	  }
	game.highScores.addScore(tournamentLevel, vegasRound, matchPoints, scores); 
  }
    
  /**
   * True only when the active player has a nonzero count at its entry index (0 for player 0, 25
   * for player 1) and each of the six entry points holds two or more opposing checkers. Example:
   * for player 0, points 1 to 6 must all be -2 or lower; any open point, or an empty entry index,
   * gives false.
   */
  private boolean noLegalMoves()
    {
        if (activePlayer == 0) {
            if (board.points[0] == 0)   return false;
            for (int i=1; i<=6; i++)
                if (board.points[i] > -2)   return false;
        } else {
            if (board.points[25] == 0)  return false;
            for (int i=19; i<=24; i++)
                if (board.points[i] < 2)    return false;
        }
        return true;
    }
  
}
