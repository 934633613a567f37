package unnamed;

import javax.microedition.lcdui.Graphics;

/** 
* @brief Base Screen Class 
* 
* Every screen (scene) of the game extends this class.
*/
public abstract class Scene {

    /**
    * @brief Screen Initialization Method
    *
    * Loads what the screen needs. Does nothing by default.
    */
    public void onEnter() {
    }


    /**
    * @brief Screen Exiting Method
    *
    * Releases what the screen used. Does nothing by default.
    */
    public void onExit() {
    }

    /**
     * Does nothing by default.
     */
    public void onTick() {
    }

    /**
    * @brief Screen Update Method
    *
    * Updates the logic of the screen.
    */
    public abstract void update();


    /**
    * @brief Screen Painting Method
    * 
    * Draws the screen.
    * 
    * @param g The Graphics object used for rendering the screen.
    */
    public abstract void paint(Graphics g);


    public volatile int state;
    public String name;
    public int depth;
    public BaseCanvas canvas;
    private boolean savedStartRequested = true;
    private boolean savedWakeRequested = true;
    private boolean savedStopRequested = false;
    private boolean savedExitRequested = false;


    public Scene() {
        String fullName = this.getClass().getName();
        // The default name is the class name without its package, for example AvatarSelectScreen;
        // resetByName looks screens up by this name.
        int dot = fullName.lastIndexOf('.');
        if (dot >= 0) {
            this.name = fullName.substring(dot + 1);
        } else {
            this.name = fullName;
        }
        this.state = 1;
    }


    public Scene(String name) {
        this.state = 1; 
        this.name = name;
    }


    public final void setState(int newState) {
        // state 7 is left only through restoreState()
        if (state == 7) {
            return;
        }
        // Saving only on entry keeps a repeated move into 7 from overwriting the stored state with
        // 7.
        if (newState == 7 && state != 7) {
            savedState = state;
        }
        state = newState;
    }


    private int savedState;


    public final void restoreState() {
        state = savedState;
    }


    public boolean startRequested = true;
    public boolean wakeRequested = true;
    public boolean restoreRequested = false;
    public boolean updating = true;
    public boolean drawing = true;
    public boolean parkRequested = false;
    public boolean stopRequested = true;
    public boolean exitRequested = true;
    public boolean idle = false;
    public boolean active = true;
    public boolean dead = false;


    public void onMessageReceived(TextRecord msg) {
    }

    public void onMessageSent(TextRecord msg) {
    }

    /** onKey - override to handle key presses. */
    public void onKey(int keyCode, long diff) {
    }

    /** onKeyReleased - override to handle key releases. */
    public void onKeyReleased(int keyCode, long diff) {
    }

    /**
     * onKeysChanged - override to receive the pressed state of all keys.
     */
    public void onKeysChanged(boolean[] keysPressed) {
    }

    /** onCommand - override to handle commands. */
    public void onCommand(int keyType, String label) {
    }

    public final int getWidth() {
        if (this.canvas == null) {
            return 0;
        }
        return this.canvas.getWidth();
    }


    public final int getAvailableHeight() {
        if (this.canvas == null) {
            return 0;
        }
        int h = this.canvas.getHeight();
        Scene topBar = this.canvas.getTopBar();
        Scene bottomBar = this.canvas.getBottomBar();
        // Bars are subtracted only for scenes that are not bars, so a bar asking its own height
        // does not ask the other bar, which would ask it back and recurse.
        boolean bar = topBar == this || bottomBar == this;
        if (topBar != null && !bar) {
            h -= topBar.getAvailableHeight();
        }
        if (bottomBar != null && !bar) {
            h -= bottomBar.getAvailableHeight();
        }
        return h;
    }


    /**
     * Saves four flags so resume can restore them; calling suspend twice overwrites the saved
     * values with the already-cleared ones.
     */
    public final void suspend() {
        this.savedStartRequested = this.startRequested;
        this.savedWakeRequested = this.wakeRequested;
        this.savedStopRequested = this.stopRequested;
        this.savedExitRequested = this.exitRequested;
        this.startRequested = false;
        this.wakeRequested = false;
        this.restoreRequested = false;
        this.parkRequested = true;
        this.stopRequested = false;
        this.exitRequested = false;
    }

    public final void resume() {
        this.startRequested = this.savedStartRequested;
        this.wakeRequested = this.savedWakeRequested;
        // resume sets restoreRequested rather than restoring it, so it is not the inverse of suspend
        // for this flag.
        this.restoreRequested = true;
        this.parkRequested = false;
        this.stopRequested = this.savedStopRequested;
        this.exitRequested = this.savedExitRequested;
    }
}
