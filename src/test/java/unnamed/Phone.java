package unnamed;

import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

import app.GameMidlet;

/**
 * Hosts the MIDlet in the test JVM with no window: an in-memory record store, a device with no
 * display, and the MIDlet as the current one so that images load from the classpath.
 */
final class Phone {
    /**
     * Key codes handed straight to the canvas; the game and soft keys are negative here.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Bytes the record store may still take; a test lowers it to fill the store. */
    static int spaceLeft = Integer.MAX_VALUE;
    /**
     * The store reports the smaller of spaceLeft and its real free space, so setting spaceLeft to
     * 0 makes every write find the store full.
     */
    static final RecordStoreManager STORE = new MemoryRecordStoreManager() {
        public int getSizeAvailable(RecordStoreImpl store) { return Math.min(spaceLeft, super.getSizeAvailable(store)); }
    };
    /**
     * Set by notifyDestroyed below and cleared on each start.
     */
    static boolean destroyed;

    GameMidlet midlet;
    GameCanvas2 canvas;

    /** Tests that share one running MIDlet. */
    abstract static class Hosted {
        static Phone phone;

        @org.junit.BeforeClass
        public static void startPhone() throws Exception {
            wipe();
            phone = start();
        }

        @org.junit.AfterClass
        public static void stopPhone() throws Exception {
            phone.stop();
        }
    }

    static {
        // Runs once, before any test builds a MIDlet: records go to STORE and resources come from
        // the test classpath.
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return STORE; }
            public Launcher getLauncher() { return null; }
            public String getAppProperty(String key) { return null; }
            public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
            public void notifyDestroyed(MIDletContext context) { destroyed = true; }
            public void destroyMIDletContext(MIDletContext context) { }
            public int checkPermission(String permission) { return 1; }
            public boolean platformRequest(String url) { return false; }
        });
        // The display component has no window, so paints and key events need no screen.
        final J2SEDevice device = new J2SEDevice();
        device.init(new EmulatorContext() {
            private final DisplayComponent component = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        });
        DeviceFactory.setDevice(device);
    }

    /** Starts the MIDlet on a fresh SaveManager, keeping what earlier runs saved. */
    static Phone start() throws Exception {
        // Drops the SaveManager singleton first, so the new MIDlet reads what is in STORE now.
        reload();
        destroyed = false;
        Phone phone = new Phone();
        phone.midlet = new GameMidlet();
        // Must be current before startApp, which is when images are loaded through it.
        MIDletBridge.setCurrentMIDlet(phone.midlet);
        phone.canvas = (GameCanvas2) phone.midlet.mainScreen;
        phone.midlet.startApp();
        // The splash must reach state 4 before the first key can move on from it.
        phone.await("the splash screen", () -> phone.top() instanceof SplashScreen && phone.top().state >= 4);
        return phone;
    }

    /** A new SaveManager, reading back what was saved. */
    static SaveManager reload() throws Exception {
        Field instance = SaveManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the private static singleton, so getInstance builds a new one from the store.
        instance.set(null, null);
        return SaveManager.getInstance();
    }

    /** Clears everything saved. */
    static void wipe() throws Exception {
        String[] stores = STORE.listRecordStores();
        // A null list means no store exists yet.
        for (int i = 0; stores != null && i < stores.length; i++) {
            STORE.deleteRecordStore(stores[i]);
        }
    }

    void stop() throws Exception {
        midlet.destroyApp(true);
        // Gives the MIDlet time to wind down before the next test class starts another.
        Thread.sleep(300);
    }

    interface Check { boolean ok() throws Exception; }

    void await(String what, Check check) throws Exception {
        // Polls every 50 ms for up to 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            try {
                // A RuntimeException, such as a cast or null while the scene is still being built,
                // counts as not ready; checked exceptions, such as a wrong field name, end the
                // wait at once.
                if (check.ok()) return;
            } catch (RuntimeException e) {
                // not ready yet
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Presses and releases a key, then lets the game loop take it. */
    void key(int code) throws Exception {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        // Without this pause the next key may arrive before the game loop took this one.
        Thread.sleep(350);
    }

    /** The scene now taking keys: the newest one started and not ending. */
    Scene top() {
        String[][] scenes = canvas.describeObjects();
        Scene found = null;
        for (int i = 0; i < scenes.length; i++) {
            // Entries with no name are skipped.
            Scene s = scenes[i][0] == null ? null : canvas.findByName(scenes[i][0]);
            // Later entries overwrite earlier ones, so the last match in describeObjects order
            // wins; null when none qualifies.
            if (s != null && !s.dead && !"Loading".equals(s.name) && s.state >= 2) found = s;
        }
        return found;
    }

    /** Waits until the named scene runs and its popups are open. */
    Scene awaitScene(final String name) throws Exception {
        // A top scene that is not Valued throws ClassCastException, which await treats as not
        // ready.
        await(name, () -> top() != null && top().name.equals(name) && top().state >= 4
            && ((Valued) top()).getValue() >= 90);
        // Lets the popups finish before the test reads or keys the scene.
        Thread.sleep(300);
        return top();
    }

    /** Seeds the deck's shuffle, so that the hands a test plays come out the same each run. */
    static void seedDeck(long seed) throws Exception {
        Field random = CardUtil.class.getDeclaredField("random");
        random.setAccessible(true);
        // The same seed gives the same Random sequence, so the same shuffles each run.
        random.set(null, new java.util.Random(seed));
    }

    /** A private field of a scene, for what the screen shows and holds no getter for. */
    static Object field(Object owner, String name) throws Exception {
        // Looks only at the runtime class, so a field declared in a superclass throws
        // NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Skips the name form and the avatar choice. */
    void register() {
        canvas.setNameConfirmed(false);
        canvas.setAvatarChosen(true);
        canvas.setAvatarId(5);
    }

    /** From the splash to the main menu, then the item at that index. */
    Scene menu(int index) throws Exception {
        key(FIRE);
        awaitScene("MainMenu");
        // Index 0 fires the first item with no DOWN.
        for (int i = 0; i < index; i++) key(DOWN);
        key(FIRE);
        return top();
    }

    /** Waits until the table offers the local player's action menu. */
    PokerTableScreen awaitTurn() throws Exception {
        final PokerTableScreen table = (PokerTableScreen) canvas.findByName("pokerTable");
        await("the player's turn", () -> Boolean.TRUE.equals(field(table, "isLocalTurn"))
            && Boolean.TRUE.equals(field(table, "actionMenuShown")));
        return table;
    }

    Form form() {
        Object current = javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent();
        // Null while the display shows anything that is not a Form.
        return current instanceof Form ? (Form) current : null;
    }
}
