package zalnovio;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import zalnovio.utils.ConsoleLog;
import zalnovio.utils.StringSplitter;

/**
 * The MIDlet: creates the high scores and the canvas, runs the canvas's game loop on its own
 * thread and keeps the saved game (record 1) and the high scores (record 2) in a RecordStore.
 */
public final class Game extends MIDlet {

    public HighScores highScores;
    public ZalnovioCanvas canvas;
    /** The thread of ZalnovioCanvas.run; the menu interrupts it to start a new game. */
    public Thread loopThread;

    protected void startApp() {
        // startApp runs again after a pause. When a canvas already exists, the running game and
        // its loop thread are kept as they are.
        if (canvas != null) {
            return;
        }
        highScores = new HighScores();
        canvas = new ZalnovioCanvas(this);
        // A missing or unreadable record leaves the fresh state.
        try {
            RecordStore store = RecordStore.openRecordStore("zalnovio", false);
            try {
                canvas.restoreState(StringSplitter.split(new String(store.getRecord(1)), "&").elements());
                highScores.parseScores(new String(store.getRecord(2)));
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            ConsoleLog.info("no saved game: " + e);
        }
        Display.getDisplay(this).setCurrent(canvas);
        loopThread = new Thread(canvas);
        loopThread.start();
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        try {
            RecordStore store = RecordStore.openRecordStore("zalnovio", true);
            byte[] state = canvas.stateString.getBytes();
            byte[] scores = highScores.serialize().getBytes();
            // A new store has no records, and addRecord hands out IDs 1 and 2 in this order, which
            // are the IDs startApp reads back.
            if (store.getNumRecords() == 0) {
                store.addRecord(state, 0, state.length);
                store.addRecord(scores, 0, scores.length);
            } else {
                store.setRecord(1, state, 0, state.length);
                store.setRecord(2, scores, 0, scores.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            ConsoleLog.error("saving failed: " + e);
        }
        // The flag and the interrupt come after saving. The interrupt also breaks the loop thread
        // out of any wait.
        canvas.stopped = true;
        loopThread.interrupt();
    }
}
