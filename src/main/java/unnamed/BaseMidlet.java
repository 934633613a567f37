/*
 * Runs the MIDlet lifecycle around one main screen. The constructor and startApp lazily build the
 * text bundle, service and screen, and startApp then shows the screen and starts the game.
 * pauseApp and destroyApp ask the screen to quit. The state field, changed under the instance
 * lock, stops a repeated lifecycle call from acting twice.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class BaseMidlet extends MIDlet
{
    /**
     * Starts as destroyed so that the first startApp passes its guard.
     */
    public volatile int state = STATE_DESTROYED;

    public static final int STATE_PAUSED = 2;
    public static final int STATE_STARTED = 1;
    public static final int STATE_DESTROYED = 3;

    public BaseCanvas mainScreen;
    public TextBundle textBundle;

    public MessageQueue service;

    private SoundManager soundManager;

    public BaseMidlet()
    { 
        initialize();
    }

    /**
     * Each part is built only while its field is null, so a part whose factory threw is tried
     * again on the next call. A throw also skips the parts after it in that call, and errors are
     * printed rather than thrown.
     */
    private final synchronized void initialize()
    {
        try {
            if (textBundle == null)
            {
                textBundle = createTextBundle();
            }

            if (service == null)
            {
                service = createService();
            }

            if (mainScreen == null)
            {
                mainScreen = createMainScreen();
            }
        } catch (Throwable t) { System.err.println(t);t.printStackTrace(); }
    }

    public abstract TextBundle createTextBundle();

    public abstract BaseCanvas createMainScreen();

    /**
     * Always returns null, so service stays null and destroyApp skips its flush.
     */
    public final MessageQueue createService()
    {
        return null;
    }

    public final synchronized SoundManager getSoundManager()
    {
        if (soundManager == null)
        {
            soundManager = new SoundManager();
        }

        return soundManager;
    }

    public void startApp() throws MIDletStateChangeException
    {
        synchronized(this)
        {
            if (state == STATE_STARTED)
            {
                return;
            }

            if (state == STATE_PAUSED)
            {
                // Coming back from a pause takes the screen's scenes out of suspension before the
                // game is started again.
                if (mainScreen != null)
                {
                    mainScreen.unsuspendAll();
                }

                state = STATE_STARTED;
            }

            // Also covers the first start, which comes from the destroyed state.
            state = STATE_STARTED;
        }

        try {
            // Called again here so that parts which failed in the constructor get another chance
            // before the screen is shown.
            initialize();
            
            Display.getDisplay(this).setCurrent(mainScreen);
            mainScreen.startGame();
        } catch (Throwable t) { System.err.println(t);t.printStackTrace(); }
    }

    public void pauseApp()
    {
        synchronized(this)
        {
            if (state == STATE_PAUSED || state == STATE_DESTROYED)
            {
                return;
            }

            state = STATE_PAUSED;
        }

        try {
            if (mainScreen != null)
            {
                // Pausing asks the screen to quit; when the app returns from pause, startApp
                // unsuspends the scenes and starts the game again.
                mainScreen.requestQuit();
            }
        } catch (Throwable t) { System.err.println(t);t.printStackTrace(); }
    }

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        synchronized(this)
        {
            if (state == STATE_DESTROYED)
            {
                return;
            }

            state = STATE_DESTROYED;
        }

        try {
            if (mainScreen != null)
            {
                mainScreen.requestQuit();
            }

            if (service != null)
            {
                service.requestFlush();
            }
        } catch (Throwable t) { System.err.println(t);t.printStackTrace(); }
    }
}
