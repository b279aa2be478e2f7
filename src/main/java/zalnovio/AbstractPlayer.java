package zalnovio;

public abstract class AbstractPlayer {

    protected ZalnovioCanvas game;
    protected int playerIndex;

    protected AbstractPlayer(ZalnovioCanvas canvas, int index) {
        game = canvas;
        playerIndex = index;
    }

    public abstract IntHolder getAction()
            throws InterruptedException;

    /**
     * Wakes threads waiting on the canvas only when the computer waits for a key (autoPlay 0) and
     * the game is in state 5; the caller must hold the canvas monitor.
     */
    public void onNotify(int value) {
        if (game.autoPlay == 0 && game.gameState == 5) {
            game.notifyAll();
        }
    }

    public boolean isReady() {
        return true;
    }

    public void reset() {
    }

    public boolean animatesMoves() {
        return true;
    }
}
