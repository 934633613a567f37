/*
 * Entry MIDlet that builds the game canvas and text bundle and turns platform pause and resume
 * into suspending and parking the main screen's scenes. The paused flag sends the first startApp
 * to the base class, and any later startApp undoes a pause instead.
 */
package app;

import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.BaseMidlet;
import unnamed.GameCanvas2;
import unnamed.BaseCanvas;
import unnamed.TextBundle;

public class GameMidlet extends unnamed.BaseMidlet {

    private boolean paused = false;


    public final BaseCanvas createMainScreen() {
        return new GameCanvas2(this);
    }


    public final TextBundle createTextBundle() {
        return new TextBundle(1);
    }


    public final void pauseApp() {
        synchronized (this) {
            if (!paused) {
                paused = true;
                mainScreen.suspendAll();
                mainScreen.parkSuspended();
            }
        }
    }


    public final void startApp() throws MIDletStateChangeException {
        if (paused) {
            paused = false;
            mainScreen.unsuspendAll();
            mainScreen.restoreParked();
        } else {
            super.startApp();
        }
    }
}
