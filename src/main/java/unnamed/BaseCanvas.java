/*
 * Runs a fixed-interval game loop on its own thread that drives a list of Scene objects through
 * numbered states, feeds them key input and messages, and paints them. MIDP key callbacks and
 * other threads only append to buffers and queues under the canvas lock. Each frame of run drains
 * those buffers, then starts, wakes and restores scenes, dispatches keys and messages, updates and
 * paints. It finishes with parking, suspending, exiting and removing scenes, in that order. Scenes
 * are addressed by name, slots 0 to 2 hold the main scene and the two bars, and a soft-label stack
 * decides whether soft keys become commands.
 */
package unnamed;

import java.util.Enumeration;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Base game canvas.
 * Manages a stack of scenes, a fixed-interval game loop, and soft label state.
 */

public abstract class BaseCanvas extends GameCanvas implements Runnable {

    // =========================================================================
    // CONSTANTS: State Machine
    // =========================================================================
    /** Game loop not running. */
    public static final int STATE_INITIALIZING = 1;
    /** Game loop starting. */
    public static final int STATE_PREPARING = 2;
    /** Game loop started, no frame painted yet. */
    public static final int STATE_LOADING = 3;
    /** Painting the frame. */
    public static final int STATE_VIEWING = 4;
    /** Frame painted, post-frame housekeeping. */
    public static final int STATE_FINALIZING = 5;
    /** Game loop terminating. */
    public static final int STATE_TERMINATING = 6;

    // =========================================================================
    // CONSTANTS: Buffer Sizes
    // =========================================================================
    public static final int EVENT_BUFFER_SIZE = 10;
    /**
     * Equal to EVENT_BUFFER_SIZE, so each per-kind array the loop sorts events into can hold a
     * whole frame's buffer even when every event is of one kind.
     */
    public static final int MAX_PRESSED_KEYS_PER_FRAME = 10;
    /**
     * Also the row count of describeObjects and the bound of the dispatch loop, which both run
     * over the whole array rather than the live count.
     */
    public static final int MAX_GAME_OBJECTS = 8;

    // =========================================================================
    // CONSTANTS: Canvas Dimensions & Colors
    // =========================================================================
    public static final int CANVAS_WIDTH = 176;
    /**
     * getWidth and getHeight return these fixed values, so layout and the background fill use 176
     * by 220 whatever the display size; paintTiles reads the display size from the superclass
     * instead.
     */
    public static final int CANVAS_HEIGHT = 220;
    public static final int COLOR_BLACK = 0;

    // =========================================================================
    // CONSTANTS: Object Slots (0=main, 1=topBar, 2=bottomBar, 3+=objects)
    // =========================================================================
    public static final int SLOT_MAIN = 0;
    public static final int SLOT_TOP_BAR = 1;
    public static final int SLOT_BOTTOM_BAR = 2;
    public static final int SLOT_OBJECTS_START = 3;

    // =========================================================================
    // CONSTANTS: Game Loop Commands
    // =========================================================================
    public static final int COMMAND_EXIT = 1;

    // =========================================================================
    // CONSTANTS: Event kinds
    // =========================================================================
    public static final int KEY_PRESSED = 1;
    /**
     * The kind values are also reused by dispatchMessages, where KEY_PRESSED marks outbound and
     * KEY_REPEATED marks inbound records.
     */
    public static final int KEY_REPEATED = 2;
    public static final int KEY_RELEASED = 3;
    /**
     * Never recorded from a key callback; it marks the per-frame dispatch of the whole key-state
     * array through onKeysChanged.
     */
    public static final int KEY_ALL_PRESSED = -1;

    // =========================================================================
    // CONSTANTS: Soft key codes
    // =========================================================================
    private static final int KEY_SOFT_LEFT = -6;
    /**
     * These two codes are the only ones getSoftLabel accepts, and the frame loop keeps their
     * states in keyStates slots 17 and 18.
     */
    private static final int KEY_SOFT_RIGHT = -7;

    // =========================================================================
    // INSTANCE FIELDS
    // =========================================================================
    public final BaseMidlet midlet;

    /** Frame interval in milliseconds. Default 50 (20 FPS). */
    public long frameInterval = 50;

    /** Current execution state. One of the STATE_* constants. */
    private volatile int state = STATE_INITIALIZING;

    /** Pending pause timer; cancelled on resume. */
    private volatile TimerTask pauseTimer;

    /** Key events recorded since the last frame. */
    private final int[] eventCodes = new int[EVENT_BUFFER_SIZE];
    /**
     * Parallel to eventCodes: entry i of each array describes the same event, filled by
     * recordEvent and drained by run under the canvas lock.
     */
    private final int[] eventKinds = new int[EVENT_BUFFER_SIZE];
    private final long[] eventTimes = new long[EVENT_BUFFER_SIZE];
    /**
     * Number of buffered events; reset to 0 when a frame drains them or when clearEvents runs.
     */
    private int eventCount = 0;

    /** Boolean array of current key states. */
    private final boolean[] keyStates = new boolean[19];

    /** Soft label stacks. */
    private final String[] leftLabels = new String[5];
    /**
     * Entry labelDepth of each array is the label pair on top; the stacks hold five levels, index
     * 0 to 4.
     */
    private final String[] rightLabels = new String[5];
    /**
     * -1 means the stack is empty, so soft-key presses go to onKey instead of onCommand.
     */
    private int labelDepth = -1;

    /** Event propagation control. */
    private boolean stopOnFirst = true;

    /** Font whose height is measured against the bottom bar height. */
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /** Message queue. */
    private final Vector pendingMessages = new Vector();

    /** Command queue. */
    private final Vector pendingCommands = new Vector();

    /** Game objects stack. 0=main, 1=topBar, 2=bottomBar, 3+=objects. */
    private final Scene[] objects = new Scene[MAX_GAME_OBJECTS];
    /**
     * Starts at 3 so the first added scene lands in the first free-object slot; slots below it
     * count as live even while empty, and the loops that run to objectCount skip them when null.
     */
    private int objectCount = SLOT_OBJECTS_START;

    /** Graphics cache. */
    private Graphics cachedGraphics;

    // Background fill color
    public int backgroundColor = COLOR_BLACK;

    /** Background image. */
    private Image backgroundImage = null;

    /** Key state remapping table: {source index, target index}. */
    private static final int[][] keyRemap = {{4, 14}, {6, 15}, {2, 12}, {8, 13}, {5, 16}};

    /** True when the app is paused (no screen shown). */
    private boolean paused = false;

    /** Dirty rectangle regions to repaint on next frame. null = full screen. */
    private int[][] dirtyRects = null;

    // =========================================================================
    // CONSTRUCTOR
    // =========================================================================
    public BaseCanvas(BaseMidlet midlet) {
        // With key events not suppressed, the platform still calls keyPressed, keyRepeated and
        // keyReleased, which feed the event buffer.
        super(false);
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    // =========================================================================
    // EVENT KIND HELPERS
    // =========================================================================
    private final static boolean isActiveState(int state) {
        // Maps a recorded kind to a key-state value: pressed and repeated mean down, released
        // means up. The frame loop only passes kinds 1 to 3, since recordEvent is called only with
        // those.
        switch (state) {
            case KEY_PRESSED:
            case KEY_REPEATED:
                return true;
            case KEY_RELEASED:
                return false;
            default:
                throw new IllegalArgumentException();
        }
    }

    // =========================================================================
    // EVENT DISPATCH - called from the game loop for each input type.
    // =========================================================================
    public final void dispatchEvent(Scene obj, int kind, int keyCode, long time, boolean[] allKeys) {
        // Works on local copies so the remapping below changes only what this scene receives, not
        // the caller's code or the shared key array.
        int resolvedCode = keyCode;
        boolean[] resolvedKeys = allKeys;

        // Only scenes flagged active see number keys 2, 4, 5, 6 and 8 as navigation keys; with a
        // key array the remap works on a copy, without one the single code is mapped.
        if (obj.active) {
            if (allKeys != null) resolvedKeys = remapKeys(allKeys);
            else resolvedCode = mapKeyCode(keyCode);
        }

        // A soft-key press becomes onCommand with the label on top of the stack and returns, so
        // onKey never sees it; with an empty stack it falls through to onKey. Soft-key releases
        // always reach onKeyReleased.
        if (kind == KEY_PRESSED) {
            switch (resolvedCode) {
                case KEY_SOFT_LEFT:
                    if (labelDepth >= 0) {
                        obj.onCommand(resolvedCode, leftLabels[labelDepth]);
                        return;
                    }
                    break;
                case KEY_SOFT_RIGHT:
                    if (labelDepth >= 0) {
                        obj.onCommand(resolvedCode, rightLabels[labelDepth]);
                        return;
                    }
                    break;
            }
        }

        // KEY_REPEATED events reach this switch but call no scene handler.
        switch (kind) {
            case KEY_ALL_PRESSED:
                obj.onKeysChanged(resolvedKeys);
                break;
            case KEY_PRESSED:
                obj.onKey(resolvedCode, time);
                break;
            case KEY_REPEATED:
                break;
            case KEY_RELEASED:
                obj.onKeyReleased(resolvedCode, time);
                break;
        }
    }

    private final void dispatchToObjects(int kind, int[] codes, long[] times, int count, boolean[] allKeys) {
        for (int i = 0; i < objects.length; i++) {
            // The two bar slots never receive key input.
            if (i == SLOT_TOP_BAR || i == SLOT_BOTTOM_BAR) continue;
            // The loop runs over objects.length, not objectCount, so it also visits slots past the
            // live count. Those slots are null.
            Scene obj = objects[i];
            // Absent scenes, scenes not updating and scenes in state 1 are passed over, so the
            // next slot is tried.
            if (obj == null || !obj.updating || obj.state == 1) continue;

            // The key-array kind is dispatched once per scene; the per-event kinds call
            // dispatchEvent once for each buffered code, in arrival order.
            if (kind == KEY_ALL_PRESSED) {
                dispatchEvent(obj, kind, Integer.MIN_VALUE, Long.MIN_VALUE, allKeys);
            } else {
                for (int j = 0; j < count; j++) {
                    dispatchEvent(obj, kind, codes[j], times[j], allKeys);
                }
            }
            // With stopOnFirst true, as initialized, only the first eligible scene gets the
            // events. When false, an eligible main scene still takes them alone; otherwise every
            // eligible scene from slot 3 upward receives them.
            if (stopOnFirst) return;
            else if (i == SLOT_MAIN) return;
        }
    }

    public final void sendPress(int[] codes, long[] times, int count) {
        dispatchToObjects(KEY_PRESSED, codes, times, count, null);
    }

    public final void sendRepeat(int[] codes, long[] times, int count) {
        dispatchToObjects(KEY_REPEATED, codes, times, count, null);
    }

    public final void sendRelease(int[] codes, long[] times, int count) {
        dispatchToObjects(KEY_RELEASED, codes, times, count, null);
    }

    public final void updateKeys(boolean[] allKeys) {
        // Passes no codes and a count of 0; dispatchToObjects branches on the kind and hands each
        // receiver the array instead.
        dispatchToObjects(KEY_ALL_PRESSED, null, null, 0, allKeys);
    }

    // =========================================================================
    // MESSAGE ROUTING
    // =========================================================================
    private final void dispatchMessages(int kind, TextRecord[] messages) {
        // Each record's current() value is read as a scene name before advance() moves it on; a
        // non-empty name that matches a scene hands the record to that scene, and anything else
        // goes to the subclass handlers.
        for (int i = 0; i < messages.length; i++) {
            String target = messages[i].current();
            System.out.println("");

            messages[i].advance();

            // An empty or null target and an unmatched name both end in handleOutbound or
            // handleInbound.
            if (target != null && target.length() > 0) {
                Scene obj = findByName(target);
                if (obj == null) {
                    switch (kind) {
                        case KEY_PRESSED:
                            handleOutbound(messages[i]);
                            break;
                        case KEY_REPEATED:
                            handleInbound(messages[i]);
                            break;
                    }
                } else {
                    switch (kind) {
                        case KEY_PRESSED:
                            obj.onMessageSent(messages[i]);
                            break;
                        case KEY_REPEATED:
                            obj.onMessageReceived(messages[i]);
                            break;
                    }
                }
            } else {
                switch (kind) {
                    case KEY_PRESSED:
                        handleOutbound(messages[i]);
                        break;
                    case KEY_REPEATED:
                        handleInbound(messages[i]);
                        break;
                }
            }
            // Clears the caller's array slot, so the batch holds no reference to records already
            // handled.
            messages[i] = null;
        }
    }

    private final void routeInbound(TextRecord[] messages) {
        // Inbound records come from enqueueMessage; a matched scene gets onMessageReceived.
        dispatchMessages(KEY_REPEATED, messages);
    }

    private final void routeOutbound(TextRecord[] messages) {
        // Outbound records come from the service's flush; a matched scene gets onMessageSent.
        dispatchMessages(KEY_PRESSED, messages);
    }

    // =========================================================================
    // ABSTRACT METHODS
    // =========================================================================
    public abstract void handleOutbound(TextRecord record);

    public abstract void handleInbound(TextRecord record);

    // =========================================================================
    // OBJECT LIFECYCLE MANAGEMENT
    // =========================================================================
    public final int findIndex(String name) {
        // Linear search over live slots; with duplicate names the lowest index wins, and a name
        // that matches nothing gives -1.
        for (int i = 0; i < objectCount; i++) {
            Scene obj = objects[i];
            if (obj != null && obj.name.equals(name)) return i;
        }
        return -1;
    }

    public final boolean addObject(Scene obj) {
        // The array is not bounds-checked. With three fixed slots, at most five scenes fit in
        // MAX_GAME_OBJECTS (8). The next add throws ArrayIndexOutOfBoundsException and leaves
        // objectCount as it was. addObject always appends from slot 3, so slots 0 to 2 are never
        // filled here.
        objects[objectCount] = obj;
        objectCount++;
        // startThreads starts a scene only once its startRequested flag is set, as startByName
        // does, so adding alone does not run onEnter.
        obj.canvas = this;
        return true;
    }

    /**
     * Marks a scene for removal rather than removing it now. With stop, exit and dead set, one
     * frame's housekeeping moves a scene in state 3, 4, 5 or 7 to 6. onExit then sets it to 1, and
     * removeDeadObjects drops it.
     */
    private final boolean resetObject(int index) {
        // Indexes at or past the live count are rejected even where the array has room.
        if (index >= objectCount) throw new ArrayIndexOutOfBoundsException();
        Scene obj = objects[index];
        if (obj == null) return false;

        obj.startRequested = false;
        obj.wakeRequested = false;
        obj.restoreRequested = false;
        obj.updating = false;
        obj.drawing = false;
        obj.parkRequested = false;
        obj.stopRequested = true;
        obj.exitRequested = true;
        obj.dead = true;
        return true;
    }

    public final boolean resetByName(String name) {
        int index = findIndex(name);
        if (index < 0) return false;
        return resetObject(index);
    }

    public final Scene startByName(String name) {
        Scene obj = findByName(name);
        if (obj == null) return null;

        // startThreads runs onEnter for a scene in state 1 and sets 2 when it ends; because
        // wakeRequested stays set, a later frame's wakeObjects moves it to 3, where it is updated
        // and painted if its updating and drawing flags allow.
        obj.startRequested = true;
        obj.wakeRequested = true;
        obj.restoreRequested = false;
        obj.parkRequested = false;
        obj.stopRequested = false;
        obj.exitRequested = false;
        return obj;
    }

    public final Scene endByName(String name) {
        Scene obj = findByName(name);
        if (obj == null) return null;

        // Requests exit without marking the scene dead: it goes to state 6, then onExit and state
        // 1, but stays in the array where startByName can start it again.
        obj.startRequested = false;
        obj.wakeRequested = false;
        obj.restoreRequested = false;
        obj.parkRequested = false;
        obj.stopRequested = true;
        obj.exitRequested = true;
        return obj;
    }

    public final Scene unsuspendByName(String name) {
        Scene obj = findByName(name);
        if (obj == null) return null;
        // Delegates to the scene's own resume; returns null when no scene has that name.
        obj.resume();
        return obj;
    }

    public final Scene suspendByName(String name) {
        Scene obj = findByName(name);
        if (obj == null) return null;
        obj.suspend();
        return obj;
    }

    public final Scene findByName(String name) {
        int index = findIndex(name);
        if (index < 0) return null;
        return objects[index];
    }

    private final void startThreads() {
        for (int i = 0; i < objectCount; i++) {
            Scene obj = objects[i];
            // startRequested is a one-shot request. It is cleared before the thread starts, so
            // a scene that stays in state 1 does not get a second onEnter thread on the next
            // frame.
            if (obj != null && obj.state == 1 && obj.startRequested) {
                obj.startRequested = false;
                final Scene target = obj;
                // onEnter runs on its own thread, concurrently with the frame loop; the scene
                // stays in state 1 until it finishes.
                new Thread(new Runnable() {
                    public final void run() {
                        try {
                            target.onEnter();
                        } catch (Throwable ex) {
                            // A failing onEnter is logged and the scene still moves to state 2.
                            System.err.println(ex);
                            ex.printStackTrace();
                        }
                        target.setState(2);
                    }
                }).start();
            }
        }
    }

    private final void finishObjects() {
        for (int i = 0; i < objectCount; i++) {
            Scene obj = objects[i];
            // Runs onExit on the loop thread for scenes in state 6 or 7 that asked to exit, then
            // returns them to state 1.
            if (obj != null && (obj.state == 6 || obj.state == 7) && obj.exitRequested) {
                obj.onExit();
                obj.setState(1);
            }
        }
    }

    private final void removeDeadObjects() {
        // Walks from the top down to slot 3, so shifting later entries down never skips one not
        // yet visited; slots 0 to 2 are never removed here. Example: with objectCount 6 and slot 4
        // dead, slot 5 moves to 4 and objectCount becomes 5.
        for (int i = objectCount - 1; i > SLOT_BOTTOM_BAR; i--) {
            if ((objects[i].state == 1 || objects[i].state == 7) && objects[i].dead) {
                objects[i] = null;
                // Later entries shift down one place, and the last array slot is cleared.
                for (int j = i; j < objects.length - 1; j++) {
                    objects[j] = objects[j + 1];
                }
                objects[objects.length - 1] = null;
                objectCount--;
            }
        }
    }

    private final void wakeObjects() {
        for (int i = 0; i < objectCount; i++) {
            Scene obj = objects[i];
            // wakeRequested is left set, so a flagged scene that later lands in state 6 is moved
            // back to 3 on the next frame.
            if (obj == null || !obj.wakeRequested) continue;
            switch (obj.state) {
                case 2:
                case 6:
                    obj.setState(3);
                    break;
            }
        }
    }

    public final String[][] describeObjects() {
        // Reports every array slot, not only live ones; empty slots give a row of two nulls,
        // others the name and the state as decimal text.
        String[][] info = new String[objects.length][2];
        for (int i = 0; i < info.length; i++) {
            Scene obj = objects[i];
            if (obj != null) {
                info[i][0] = obj.name;
                info[i][1] = "" + obj.state;
            }
        }
        return info;
    }

    private final void suspendObjects() {
        for (int i = 0; i < objectCount; i++) {
            Scene obj = objects[i];
            // Moves scenes asked to stop from states 3, 4, 5 or 7 to state 6; in other states they
            // keep waiting with the flag still set.
            if (obj == null || !obj.stopRequested) continue;
            switch (obj.state) {
                case 3:
                case 4:
                case 5:
                case 7:
                    obj.setState(6);
                    break;
            }
        }
    }

    public final synchronized void restoreParked() {
        for (int i = 0; i < objectCount; i++) {
            Scene obj = objects[i];
            // Synchronized on the canvas, like the input and queue buffers. A scene in state 7
            // asked to restore gets onTick and restoreState, and the one-shot flag is cleared; its
            // state stays 7.
            if (obj == null || !obj.restoreRequested) continue;
            switch (obj.state) {
                case 7:
                    obj.onTick();
                    obj.restoreState();
                    obj.restoreRequested = false;
            }
        }
    }

    public final synchronized void parkSuspended() {
        for (int i = 0; i < objectCount; i++) {
            Scene obj = objects[i];
            // Parks scenes in state 3, 4 or 5 by moving them to 7, which update and paint skip;
            // the request flag is cleared only when it takes effect.
            if (obj == null || !obj.parkRequested) continue;
            switch (obj.state) {
                case 3:
                case 4:
                case 5:
                    obj.setState(7);
                    obj.parkRequested = false;
            }
        }
    }

    // =========================================================================
    // GAME LOOP EXECUTION
    // =========================================================================
    public void updateObjects() {
        // Runs from slot 0, so the main scene and both bars are updated with the rest; each
        // updated scene moves to state 4, which paintObject requires.
        for (int i = 0; i < objectCount; i++) {
            Scene obj = objects[i];
            if (obj == null || !obj.updating) continue;
            switch (obj.state) {
                case 3:
                case 4:
                case 5:
                    obj.update();
                    obj.setState(4);
                    // Once the main scene updates, later slots are not updated this frame.
                    if (i == SLOT_MAIN) return;
            }
        }
    }

    private final void paintObject(Graphics g, Scene obj) {
        if (obj == null) return;
        // Paints a drawing scene in state 4 or 5 and moves it to 5; a scene left in 5 without an
        // update is still repainted each frame.
        if (!obj.drawing) return;
        switch (obj.state) {
            case 4:
            case 5:
                obj.paint(g);
                obj.setState(5);
        }
    }

    public final void paint(Graphics g) {
        // Platform-driven repaints, including the dirty rectangles requested in run, also go
        // through paintAll.
        paintAll(g);
    }

    public final void clearScreen(Graphics g) {
        g.setColor(backgroundColor);
        g.fillRect(0, 0, getWidth(), getHeight());
        paintTiles(g);
        // Resets any translation to the origin, since the cached Graphics keeps it between frames.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }

    public void paintAll(Graphics g) {
        clearScreen(g);

        Scene main = objects[SLOT_MAIN];
        Scene top = objects[SLOT_TOP_BAR];
        Scene bottom = objects[SLOT_BOTTOM_BAR];
        // Free scenes and the main scene are drawn below the top bar by moving the origin down by
        // its height.
        if (top != null) g.translate(0, top.getAvailableHeight());

        // Paints free scenes by ascending depth from 0 to 10, so higher depths draw over lower
        // ones and within one depth lower slots go first; a depth outside that range is never
        // painted.
        for (int depth = 0; depth <= 10; depth++) {
            for (int i = SLOT_OBJECTS_START; i < objectCount; i++) {
                if (objects[i] != null && objects[i].depth == depth) {
                    paintObject(g, objects[i]);
                }
            }
        }

        // Main is painted after, and so over, all free scenes, still offset by the top bar.
        paintObject(g, main);
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        paintObject(g, top);

        int labelH = font.getHeight();
        if (bottom != null) {
            // Example: with the fixed height 220 and a bottom bar 20 high, the bar is drawn from y
            // = 200.
            g.translate(0, getHeight() - bottom.getAvailableHeight());
            paintObject(g, bottom);
            labelH = Math.max(bottom.getAvailableHeight(), labelH);
        }
    }

    // =========================================================================
    // BACKGROUND & TILING
    // =========================================================================
    public final void paintTiles(Graphics g) {
        if (backgroundImage != null) {
            // Tiles over the display size from the superclass, centring one more tile than fits.
            // For a 176-wide display and a 40-wide image, 176/40 = 4, plus 1 gives 5 tiles or 200
            // pixels, so x starts at (176 - 200)/2 = -12 and tiles land at -12, 28, 68, 108 and
            // 148.
            int baseX = (super.getWidth() - (super.getWidth() / backgroundImage.getWidth() + 1) * backgroundImage.getWidth()) / 2,
                    baseY = (super.getHeight() - (super.getHeight() / backgroundImage.getHeight() + 1) * backgroundImage.getHeight()) / 2;
            for (int x = baseX; x < super.getWidth(); x += backgroundImage.getWidth())
                for (int y = baseY; y < super.getHeight(); y += backgroundImage.getHeight()) {
                    g.drawImage(backgroundImage, x, y, Graphics.TOP | Graphics.LEFT);
                }
        }
    }

    // =========================================================================
    // TOP/BOTTOM BAR ACCESSORS
    // =========================================================================
    public final Scene getTopBar() {
        return objects[SLOT_TOP_BAR];
    }

    public final Scene getBottomBar() {
        return objects[SLOT_BOTTOM_BAR];
    }

    // =========================================================================
    // SOFT LABEL MANAGEMENT
    // =========================================================================
    public final String getSoftLabel(int s) {
        // Returns the label on top of the chosen stack, or the empty string when the stack is
        // empty or that entry is null.
        String[] labels;
        switch (s) {
            case KEY_SOFT_RIGHT:
                labels = rightLabels;
                break;
            case KEY_SOFT_LEFT:
                labels = leftLabels;
                break;
            default:
                throw new IllegalArgumentException();
        }

        return (labelDepth >= 0 && labels[labelDepth] != null)
                ? labels[labelDepth] : "";
    }

    public final void pushLabel(String left, String right) {
        // Either label may be null; getSoftLabel then shows an empty string, while dispatchEvent
        // still passes the null to onCommand.
        labelDepth++;
        leftLabels[labelDepth] = left;
        rightLabels[labelDepth] = right;
    }

    public final void popLabel() {
        labelDepth--;
        // A pop never goes below -1, where no label is showing and soft-key presses reach onKey.
        if (labelDepth < -1) labelDepth = -1;
    }

    // =========================================================================
    // BULK SUSPEND / UNSUSPEND
    // =========================================================================
    public final void suspendAll() {
        for (int i = 0; i < objectCount; i++) {
            Scene obj = objects[i];
            // Each scene is looked up again by name, so with duplicate names the first match is
            // suspended once per duplicate and the later ones not at all.
            if (obj != null) suspendByName(obj.name);
        }
    }

    public final void unsuspendAll() {
        for (int i = 0; i < objectCount; i++) {
            Scene obj = objects[i];
            // Same lookup as suspendAll, with the same effect for duplicate names.
            if (obj != null) unsuspendByName(obj.name);
        }
    }

    // =========================================================================
    // GAME LOOP
    // =========================================================================
    public final void run() {
        try {
            state = STATE_PREPARING;
            state = STATE_LOADING;

            // Per-frame scratch arrays are allocated once and reused; only their counts are reset
            // each frame.
            int[] pressedCodes = new int[MAX_PRESSED_KEYS_PER_FRAME];
            int[] repeatedCodes = new int[MAX_PRESSED_KEYS_PER_FRAME];
            int[] releasedCodes = new int[MAX_PRESSED_KEYS_PER_FRAME];
            long[] pressedTimes = new long[MAX_PRESSED_KEYS_PER_FRAME];
            long[] repeatedTimes = new long[MAX_PRESSED_KEYS_PER_FRAME];
            long[] releasedTimes = new long[MAX_PRESSED_KEYS_PER_FRAME];
            boolean[] allKeys = new boolean[19];
            int pressedCount, repeatedCount, releasedCount;

            gameLoop:
            while (true) {
                try {
                    // Frame start time for the sleep computation in step 9.
                    long startTime = System.currentTimeMillis();
                    pressedCount = repeatedCount = releasedCount = 0;

                    // --- Step 1: Process pending commands ---
                    int[] commands = null;
                    // Copied and emptied under the lock that enqueueCommand takes, so commands
                    // queued during this frame wait for the next one.
                    synchronized (this) {
                        commands = new int[pendingCommands.size()];
                        int idx = 0;
                        for (Enumeration e = pendingCommands.elements(); e.hasMoreElements(); ) {
                            commands[idx++] = ((Integer) e.nextElement()).intValue();
                        }
                        pendingCommands.removeAllElements();
                    }

                    for (int i = 0; i < commands.length; i++) {
                        switch (commands[i]) {
                            case COMMAND_EXIT:
                                if (midlet.state == BaseMidlet.STATE_PAUSED) {
                                    suspendAll();
                                    parkSuspended();
                                    state = STATE_TERMINATING;
                                }
                                // Any COMMAND_EXIT leaves the loop, but the scenes are suspended and
                                // the state set to STATE_TERMINATING only when the MIDlet is paused;
                                // in that case the cleanup block after the loop returns early.
                                break gameLoop;
                            default:
                                // An unknown command throws; the frame's catch logs it and
                                // abandons the frame, and since the queue was already emptied the
                                // command is not retried.
                                throw new IllegalArgumentException();
                        }
                    }

                    // --- Step 2: Start new objects and wake those asked to ---
                    startThreads();
                    // wakeObjects sees scenes whose onEnter thread has already set state 2, and
                    // restoreParked handles scenes parked in an earlier frame.
                    wakeObjects();
                    restoreParked();

                    // --- Step 3: Poll and dispatch input events ---
                    pressedCount = repeatedCount = releasedCount = 0;
                    // Drains the event buffer under the lock recordEvent takes, sorting events by
                    // kind while keeping arrival order within each kind.
                    synchronized (this) {
                        for (int i = 0; i < eventCount; i++) {
                            switch (eventKinds[i]) {
                                case KEY_PRESSED:
                                    pressedCodes[pressedCount] = eventCodes[i];
                                    pressedTimes[pressedCount++] = eventTimes[i];
                                    break;
                                case KEY_REPEATED:
                                    repeatedCodes[repeatedCount] = eventCodes[i];
                                    repeatedTimes[repeatedCount++] = eventTimes[i];
                                    break;
                                case KEY_RELEASED:
                                    releasedCodes[releasedCount] = eventCodes[i];
                                    releasedTimes[releasedCount++] = eventTimes[i];
                                    break;
                            }
                            // map the key code to its key state slot
                            switch (eventCodes[i]) {
                                // Slots 0 to 9 hold digits with codes 48 to 57, 10 and 11 the '#'
                                // and '*' codes, 12 to 16 codes -1 to -5, and 17 and 18 the soft
                                // keys; other codes change no slot. A repeat keeps a key down, a
                                // release clears it.
                                case -7:
                                    keyStates[18] = isActiveState(eventKinds[i]);
                                    break;
                                case -6:
                                    keyStates[17] = isActiveState(eventKinds[i]);
                                    break;
                                case -5:
                                    keyStates[16] = isActiveState(eventKinds[i]);
                                    break;
                                case -4:
                                    keyStates[15] = isActiveState(eventKinds[i]);
                                    break;
                                case -3:
                                    keyStates[14] = isActiveState(eventKinds[i]);
                                    break;
                                case -2:
                                    keyStates[13] = isActiveState(eventKinds[i]);
                                    break;
                                case -1:
                                    keyStates[12] = isActiveState(eventKinds[i]);
                                    break;
                                case 35:
                                    keyStates[10] = isActiveState(eventKinds[i]);
                                    break;
                                case 42:
                                    keyStates[11] = isActiveState(eventKinds[i]);
                                    break;
                                case 48:
                                    keyStates[0] = isActiveState(eventKinds[i]);
                                    break;
                                case 49:
                                    keyStates[1] = isActiveState(eventKinds[i]);
                                    break;
                                case 50:
                                    keyStates[2] = isActiveState(eventKinds[i]);
                                    break;
                                case 51:
                                    keyStates[3] = isActiveState(eventKinds[i]);
                                    break;
                                case 52:
                                    keyStates[4] = isActiveState(eventKinds[i]);
                                    break;
                                case 53:
                                    keyStates[5] = isActiveState(eventKinds[i]);
                                    break;
                                case 54:
                                    keyStates[6] = isActiveState(eventKinds[i]);
                                    break;
                                case 55:
                                    keyStates[7] = isActiveState(eventKinds[i]);
                                    break;
                                case 56:
                                    keyStates[8] = isActiveState(eventKinds[i]);
                                    break;
                                case 57:
                                    keyStates[9] = isActiveState(eventKinds[i]);
                                    break;
                            }
                        }
                        // Copy current key state snapshot for safe access outside critical section
                        System.arraycopy(keyStates, 0, allKeys, 0, allKeys.length);
                        // Buffered events are consumed here; keyStates keeps its values across
                        // frames until a release or clearEvents.
                        eventCount = 0;
                    }

                    // Dispatch events to game objects
                    if (pressedCount > 0) sendPress(pressedCodes, pressedTimes, pressedCount);
                    if (repeatedCount > 0) sendRepeat(repeatedCodes, repeatedTimes, repeatedCount);
                    if (releasedCount > 0) sendRelease(releasedCodes, releasedTimes, releasedCount);
                    // The key array is dispatched every frame, even when no new events arrived.
                    updateKeys(allKeys);

                    // --- Step 4: Route inbound messages ---
                    TextRecord[] messages;
                    // Messages queued by enqueueMessage are taken in one batch under the lock;
                    // records queued later wait for the next frame.
                    synchronized (this) {
                        messages = new TextRecord[pendingMessages.size()];
                        pendingMessages.copyInto(messages);
                        pendingMessages.removeAllElements();
                    }
                    if (messages.length > 0) routeInbound(messages);

                    // --- Step 5: Route outbound messages ---
                    MessageQueue svc = midlet.service;
                    // With no service on the MIDlet, the outbound step is skipped.
                    if (svc != null) {
                        TextRecord[] outMsgs = svc.flush();
                        if (outMsgs.length > 0) routeOutbound(outMsgs);
                    }

                    // --- Step 6: Update objects ---
                    updateObjects();

                    // --- Step 7: Paint screen ---
                    state = STATE_VIEWING;
                    // With dirtyRects set, only those regions are requested through repaint, each
                    // row read as x, y, width, height, and the platform later calls paint;
                    // otherwise the whole frame is drawn to the off-screen buffer and flushed at
                    // once.
                    if (dirtyRects != null) {
                        for (int i = 0; i < dirtyRects.length; i++) {
                            repaint(dirtyRects[i][0], dirtyRects[i][1], dirtyRects[i][2], dirtyRects[i][3]);
                        }
                    } else {
                        paintAll(getGraphics());
                        flushGraphics();
                    }
                    state = STATE_FINALIZING;

                    // --- Step 8: Post-frame housekeeping ---
                    parkSuspended();
                    suspendObjects();
                    finishObjects();
                    removeDeadObjects();

                    // --- Step 9: Frame timing ---
                    long endTime = System.currentTimeMillis();
                    try {
                        long delta = endTime - startTime;
                        // Sleeps out the rest of the interval: with the default 50 ms and a 12 ms
                        // frame it sleeps 38 ms; a 60 ms frame only yields, so slow frames are not
                        // made up for.
                        if (delta < frameInterval) {
                            long sleepMs = frameInterval - delta;
                            Thread.sleep(sleepMs);
                        } else {
                            Thread.yield();
                        }
                    } catch (InterruptedException ex) {
                        // An interrupted sleep is logged and the next frame starts early.
                        System.err.println(ex);
                    }
                } catch (Throwable ex) {
                    // A failure in a frame is logged and the loop goes on; when it comes before
                    // step 9, that frame's sleep is skipped.
                    System.err.println(ex);
                    ex.printStackTrace();
                }
            }
        } catch (Throwable e) {
            // an error outside the frame loop ends the game loop as well
        }
        synchronized (this) {
            // If the exit path already set STATE_TERMINATING, nothing more is done. Otherwise the
            // state is set and waiters on this canvas's monitor are woken. Scenes asked to exit
            // are then finished and dead ones removed, before the state returns to
            // STATE_INITIALIZING.
            if (state != STATE_TERMINATING) {
                state = STATE_TERMINATING;
                notifyAll();
            } else return;
        }
        finishObjects();
        removeDeadObjects();
        state = STATE_INITIALIZING;
    }

    // =========================================================================
    // PUBLIC API
    // =========================================================================
    public final void startGame() {
        // Runs the loop on a new thread; the caller returns at once.
        new Thread(this).start();
    }

    public final void requestQuit() {
        // The exit takes effect at the start of the next frame, after the frame in progress
        // completes.
        enqueueCommand(COMMAND_EXIT);
    }

    // =========================================================================
    // EVENT RECORDING (called from MIDP event callbacks)
    // =========================================================================
    private final synchronized void recordEvent(int keyCode, int eventType) {
        // Called from the platform's callbacks under the canvas lock. The buffer holds
        // EVENT_BUFFER_SIZE (10) events between frames; an eleventh indexes past the arrays, and
        // the key callbacks catch and print the exception, so that event is dropped.
        long time = System.currentTimeMillis();
        eventCodes[eventCount] = keyCode;
        eventKinds[eventCount] = eventType;
        eventTimes[eventCount] = System.currentTimeMillis();
        eventCount++;
    }

    public final synchronized void clearEvents() {
        // Drops buffered events and marks every key up; showNotify calls it after resuming so key
        // states start from all-up.
        eventCount = 0;
        for (int i = 0; i < keyStates.length; i++) keyStates[i] = false;
    }

    // =========================================================================
    // MIDP EVENT CALLBACKS
    // =========================================================================
    public final void keyPressed(int keyCode) {
        try {
            // Errors are printed here, so none propagates into the platform's callback.
            recordEvent(keyCode, KEY_PRESSED);
        } catch (Throwable e) {
            System.err.println(e);
            e.printStackTrace();
        }
    }

    public final void keyRepeated(int keyCode) {
        try {
            recordEvent(keyCode, KEY_REPEATED);
        } catch (Throwable e) {
            System.err.println(e);
            e.printStackTrace();
        }
    }

    public final void keyReleased(int keyCode) {
        try {
            recordEvent(keyCode, KEY_RELEASED);
        } catch (Throwable e) {
            System.err.println(e);
            e.printStackTrace();
        }
    }

    // =========================================================================
    // MESSAGE/COMMAND QUEUE
    // =========================================================================
    public final synchronized void enqueueMessage(TextRecord record) {
        // Taken by the next frame's step 4 and passed to routeInbound.
        pendingMessages.addElement(record);
    }

    public final synchronized void enqueueCommand(int command) {
        // Boxed because Vector holds objects only; run unboxes it when draining.
        pendingCommands.addElement(new Integer(command));
    }

    // =========================================================================
    // ACTIVITY LIFECYCLE
    // =========================================================================

    /**
     * Called when the canvas becomes visible again; restarts the MIDlet if it was paused.
     */
    public void showNotify() {
        synchronized (this) {
            // Check and clear share the lock, so of two overlapping calls only one resumes.
            if (!paused) return;
            paused = false;
        }
        // Cancel any pending pause notification
        if (pauseTimer != null) {
            pauseTimer.cancel();
            pauseTimer = null;
        }
        // Restart the MIDlet's app
        try {
            midlet.startApp();
        } catch (MIDletStateChangeException ex) {
            // A refused restart is printed, and the event buffer is still cleared.
            ex.printStackTrace();
        }
        clearEvents();
    }

    /**
     * Called when the canvas is hidden (another screen is displayed).
     */
    public void hideNotify() {
        synchronized (this) {
            // paused is set before pauseApp, so the next showNotify resumes.
            paused = true;
        }
        midlet.pauseApp();
    }

    /**
     * Returns the cached graphics context for double-buffered rendering.
     */
    public final Graphics getGraphics() {
        // Created on first use and reused, so every frame draws through one Graphics object and
        // its translation carries over; clearScreen resets it.
        if (cachedGraphics == null) {
            cachedGraphics = super.getGraphics();
        }
        return cachedGraphics;
    }

    // =========================================================================
    // CANVAS DIMENSIONS
    // =========================================================================
    public final int getWidth() {
        return CANVAS_WIDTH;
    }

    public final int getHeight() {
        return CANVAS_HEIGHT;
    }

    // =========================================================================
    // KEY MAPPING HELPERS
    // =========================================================================

    /**
     * Maps number keys 2, 4, 5, 6 and 8 to the navigation key codes.
     */
    private int mapKeyCode(int code) {
        // Example: KEY_NUM4 (52) becomes -3, whose state slot is 14, matching the {4, 14} pair in
        // keyRemap; other codes, soft keys included, pass through.
        switch (code) {
            case Canvas.KEY_NUM2:
                return -1;
            case Canvas.KEY_NUM4:
                return -3;
            case Canvas.KEY_NUM5:
                return -5;
            case Canvas.KEY_NUM6:
                return -4;
            case Canvas.KEY_NUM8:
                return -2;
        }
        return code;
    }

    /**
     * Moves the states of number keys 2, 4, 5, 6 and 8 to the matching navigation key slots.
     */
    private boolean[] remapKeys(boolean[] allKeys) {
        // Works on a copy so the snapshot shared by all receivers this frame stays unchanged. A
        // pressed digit moves its state to the navigation slot; a released digit leaves that slot
        // as it was, so a navigation key held at the same time still reads down.
        boolean[] result = new boolean[allKeys.length];
        System.arraycopy(allKeys, 0, result, 0, allKeys.length);
        for (int i = 0; i < keyRemap.length; i++) {
            if (allKeys[keyRemap[i][0]]) {
                result[keyRemap[i][1]] = true;
                result[keyRemap[i][0]] = false;
            }
        }
        return result;
    }
}
