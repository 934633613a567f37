/*
 * Builds a bitmap-font glyph table and a text renderer, then drives the game's screens through a
 * loading scene whose bar follows whichever screen is being loaded. navigate turns named text
 * records into screens: it creates each screen, adds it, points the loading bar at it and starts
 * it by name. onInitStep loads strings, soft key images, sounds, saved settings and the game
 * config in steps 0 to 4. Settings live in public static fields that other screens read; each
 * setter updates the field, writes it to SaveManager under a short key and flushes. The setters
 * use saveManager, which is assigned in step 3, so they must not be called before it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Main game canvas that handles menus, navigation and shared resources.
 * Coordinates between different screens and manages game state.
 */
public final class GameCanvas2 extends BaseCanvas {

    /**
     * Soft key labels; drawSoftKeys draws a key only when its label equals one of these two
     * strings.
     */
    public static String MENU = "Menu";
    public static String BACK = "Back";
    public static String SMILIES = "sm";
    public static String BROWSE = "br";

    /**
     * Frame numbers in softKeySprite, which is cut into 2 columns by 4 rows, giving frames 0 to 7.
     */
    private int leftFrameIndex = 0;
    private int rightFrameIndex = 6;
    private LoadingScene loadingScene;
    private SoundManager soundPlayer;
    private static TextRenderer textRenderer;

    public GameConfig gameConfig;

    /**
     * In modes 0 and 1, getUserId reports 0 instead of the saved user id.
     */
    public static int mode = 0;
    public static int choice = 0;
    public static String nlsText;

    /**
     * Filled in loadStrings from the keys PUB0 to PUB11.
     */
    public static String[] popupButtonTexts = new String[12];
    /**
     * Passed to loadFont as its two colour arguments, in this order.
     */
    public static final int[] fontColors = new int[] { 0x000000, 0xFEFEFE };
    private SaveManager saveManager;

    // User settings
    public static boolean soundEnabled = true;
    public static boolean musicEnabled = false;
    public static boolean championSaved = false;
    public static boolean avatarChosen = false;
    public static int userId = -1;
    public static String playerName = "player";
    public static int avatarId = 0;

    // Champion mode state
    public static int championIndex = 0;
    /**
     * Built by prepareChampionTable and read by buildJoinChampionRequest; stays null until the
     * first of these has run.
     */
    public static int[] championTable;
    public static int tableIndex = 0;
    public static int bankroll = 2000;
    public static int bestBankroll = -1;
    /**
     * Five card values saved as bhc0 to bhc4; -1 marks an empty slot after a reset.
     */
    public static int[] bestHands = new int[5];
    public static int winCount = 0;
    public static int playCount = 0;
    public static int winStreak = 0;
    public static int championDealerSeat = 0;
    /**
     * Sized by the first entry of GameConfig.seatCounts; championSeatSlots has the same length,
     * and the two are filled and saved in parallel.
     */
    public static int[] championSeats = new int[GameConfig.seatCounts[0]];
    public static int[] championSeatSlots = new int[championSeats.length];
    public static int cdpCount = 0;
    // Opponents browsed in champion mode, and the one on show
    public static int[] opponentOrder;
    public static int opponentIndex = 0;
    // 1: the table was joined from the room list, 0: from a room's tables
    public static int lobbyType = 1;
    public static int textYOffset = 0;
    // A first start asks for a name
    public static boolean nicknameRequired = true;

    public LocalServer localServer;

    /**
     * Each row is {x, y, width} in pixels of one glyph in the font image. As written, x runs
     * across the whole table and y is 0. The constructor rebases x to the first glyph of each
     * group of 20 and sets y to the group number times 11, so every 20 glyphs share one image row.
     */
    private int[][] glyphMap = {
        { 0, 0, 1 },
        { 0, 0, 1 },
        { 1, 0, 3 },
        { 4, 0, 5 },
        { 9, 0, 5 },
        { 14, 0, 6 },
        { 20, 0, 5 },
        { 25, 0, 1 },
        { 26, 0, 3 },
        { 29, 0, 3 },
        { 32, 0, 5 },
        { 37, 0, 7 },
        { 44, 0, 2 },
        { 46, 0, 3 },
        { 49, 0, 1 },
        { 50, 0, 3 },
        { 53, 0, 5 },
        { 58, 0, 3 },
        { 61, 0, 5 },
        { 66, 0, 5 },
        { 71, 0, 6 },
        { 77, 0, 5 },
        { 82, 0, 5 },
        { 87, 0, 5 },
        { 92, 0, 5 },
        { 97, 0, 5 },
        { 102, 0, 1 },
        { 103, 0, 2 },
        { 105, 0, 4 },
        { 109, 0, 4 },
        { 113, 0, 9 },
        { 122, 0, 6 },
        { 128, 0, 9 },
        { 137, 0, 7 },
        { 144, 0, 5 },
        { 149, 0, 5 },
        { 154, 0, 5 },
        { 159, 0, 5 },
        { 164, 0, 4 },
        { 168, 0, 6 },
        { 174, 0, 5 },
        { 179, 0, 1 },
        { 180, 0, 4 },
        { 184, 0, 6 },
        { 190, 0, 5 },
        { 195, 0, 7 },
        { 202, 0, 5 },
        { 207, 0, 6 },
        { 213, 0, 5 },
        { 218, 0, 6 },
        { 224, 0, 5 },
        { 229, 0, 5 },
        { 234, 0, 5 },
        { 239, 0, 5 },
        { 244, 0, 7 },
        { 251, 0, 9 },
        { 260, 0, 7 },
        { 267, 0, 7 },
        { 274, 0, 6 },
        { 280, 0, 2 },
        { 282, 0, 3 },
        { 285, 0, 2 },
        { 287, 0, 5 },
        { 292, 0, 6 },
        { 298, 0, 2 },
        { 300, 0, 4 },
        { 304, 0, 4 },
        { 308, 0, 4 },
        { 312, 0, 4 },
        { 316, 0, 4 },
        { 320, 0, 4 },
        { 324, 0, 4 },
        { 328, 0, 4 },
        { 332, 0, 1 },
        { 333, 0, 2 },
        { 335, 0, 4 },
        { 339, 0, 1 },
        { 340, 0, 7 },
        { 347, 0, 4 },
        { 351, 0, 4 },
        { 355, 0, 4 },
        { 359, 0, 4 },
        { 363, 0, 4 },
        { 367, 0, 4 },
        { 371, 0, 4 },
        { 375, 0, 4 },
        { 379, 0, 5 },
        { 384, 0, 7 },
        { 391, 0, 5 },
        { 396, 0, 5 },
        { 401, 0, 5 },
        { 406, 0, 3 },
        { 409, 0, 1 },
        { 410, 0, 3 },
        { 413, 0, 5 },
        { 418, 0, 5 },
        { 423, 0, 1 },
        { 424, 0, 5 },
        { 429, 0, 5 },
        { 434, 0, 6 },
        { 440, 0, 5 },
        { 445, 0, 1 },
        { 446, 0, 5 },
        { 451, 0, 3 },
        { 454, 0, 7 },
        { 461, 0, 4 },
        { 465, 0, 6 },
        { 471, 0, 5 },
        { 476, 0, 7 },
        { 483, 0, 3 },
        { 486, 0, 3 },
        { 489, 0, 5 },
        { 494, 0, 3 },
        { 497, 0, 3 },
        { 500, 0, 2 },
        { 502, 0, 5 },
        { 507, 0, 1 },
        { 508, 0, 2 },
        { 510, 0, 7 },
        { 517, 0, 6 },
        { 523, 0, 8 },
        { 531, 0, 7 },
        { 538, 0, 9 },
        { 547, 0, 4 },
        { 551, 0, 5 },
        { 556, 0, 5 },
        { 561, 0, 5 },
        { 566, 0, 5 },
        { 571, 0, 5 },
        { 576, 0, 4 },
        { 580, 0, 8 },
        { 588, 0, 5 },
        { 593, 0, 4 },
        { 597, 0, 4 },
        { 601, 0, 4 },
        { 605, 0, 4 },
        { 609, 0, 3 },
        { 612, 0, 3 },
        { 615, 0, 3 },
        { 618, 0, 3 },
        { 621, 0, 6 },
        { 627, 0, 5 },
        { 632, 0, 5 },
        { 637, 0, 5 },
        { 642, 0, 5 },
        { 647, 0, 5 },
        { 652, 0, 5 },
        { 657, 0, 5 },
        { 662, 0, 7 },
        { 669, 0, 5 },
        { 674, 0, 5 },
        { 679, 0, 5 },
        { 684, 0, 5 },
        { 689, 0, 5 },
        { 694, 0, 4 },
        { 698, 0, 5 },
        { 703, 0, 4 },
        { 707, 0, 4 },
        { 711, 0, 4 },
        { 715, 0, 4 },
        { 719, 0, 4 },
        { 723, 0, 4 },
        { 727, 0, 7 },
        { 734, 0, 4 },
        { 738, 0, 4 },
        { 742, 0, 4 },
        { 746, 0, 4 },
        { 750, 0, 4 },
        { 754, 0, 2 },
        { 756, 0, 2 },
        { 758, 0, 3 },
        { 761, 0, 3 },
        { 764, 0, 4 },
        { 768, 0, 4 },
        { 772, 0, 4 },
        { 776, 0, 4 },
        { 780, 0, 4 },
        { 784, 0, 4 },
        { 788, 0, 4 },
        { 792, 0, 5 },
        { 797, 0, 4 },
        { 801, 0, 4 },
        { 805, 0, 4 },
        { 809, 0, 4 },
        { 813, 0, 5 },
        { 818, 0, 4 },
        { 822, 0, 5 }
    };

    /**
     * Sized in LoadingScene.onEnter to the loading scene's width and available height.
     */
    public MenuManager menuManager;

    private Sprite softKeySprite;
    private Image softKeyBackground;

    // List of music tracks available in the game
    public static String[] trackPaths = new String[] { "/follow.mid" };

    /**
     * Set in LoadingScene.onEnter to the canvas height minus the scene's available height.
     */
    public static int loadingY;
    /**
     * Guards the display switch in the constructor so it runs once per canvas.
     */
    private boolean firstShow = true;

    /**
     * Both heights take the same value from the renderer once the image font has loaded; they stay
     * 0 if loadFont throws.
     */
    public static int fontLineHeight;
    public static int fontLineHeightAlt;

    public static int fontIndex;

    /**
     * Constructor - sets up the game canvas and initializes all resources.
     */
    public GameCanvas2(BaseMidlet midlet) {
        // The base constructor runs first, so this.midlet is available for the text bundle and
        // sound manager below.
        super(midlet);

        // Make glyph x offsets relative to the start of their row of 20 glyphs
        int i = glyphMap.length - 1;
        // Walks glyphMap from the last row down to 0, then does the rest of the setup when i drops
        // below 0. The descending order matters: the base row of each group, i/20*20, is the
        // lowest index in its group and is visited last. Every other row is therefore rebased
        // against the base row's original x. Going upward would zero the base first and leave the
        // rest of the group unchanged.
        do {
            if (i < 0) {
                // The renderer is static, so getTextRenderer returns the instance made by the
                // newest canvas.
                textRenderer = new TextRenderer(this.midlet.textBundle);
                fontIndex = 0;
                try {
                    // A system font is set first and stays in use if the image font below fails to
                    // load.
                    textRenderer.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                } catch (Exception e) { }

                try {
                    // The 11 here matches the 11-pixel row spacing written into glyphMap's y
                    // values.
                    textRenderer.loadFont("/image_font.png", glyphMap, 11, fontColors[0], fontColors[1]);
                    fontLineHeight = textRenderer.getLineHeight();
                    fontLineHeightAlt = textRenderer.getLineHeight();
                    textRenderer.setCharSpacing(1);
                } catch (Exception e) { }

                getTextRenderer().setMode(2);
                soundPlayer = this.midlet.getSoundManager();
                // Splash is the record that navigate answers by adding the splash screen.
                MessageSender.openScreen(TextRecord.of("Splash"), null, this);
                this.setFullScreenMode(true);
                menuManager = new MenuManager();

                loadingScene = new LoadingScene();
                this.addObject(loadingScene);
                // Colour and interval are base-canvas settings; the interval is 100 ms per frame.
                super.backgroundColor = 0xC6A836;
                super.frameInterval = 100L;
                // Clearing the current displayable and then setting this canvas makes the display
                // switch to it.
                if (this.firstShow) {
                    Display.getDisplay(super.midlet).setCurrent(null);
                    Display.getDisplay(super.midlet).setCurrent(this);
                    this.firstShow = false;
                }
                return;
            }
            // Worked case: row 21 holds x 77 and its base row 20 holds x 71, so row 21 becomes x
            // 6, y 11. Row 20 itself later becomes x 0, y 11.
            this.glyphMap[i][0] -= this.glyphMap[i / 20 * 20][0];
            this.glyphMap[i][1] = i / 20 * 11;
            --i;
        } while (true);
    }

    /**
     * Loading screen with a progress bar that follows the screen being loaded.
     */
    private final class LoadingScene extends Scene {
        /**
         * Two frames stacked vertically, one per half of bg_02.png.
         */
        private Sprite bgSprite;
        private Image textImage;
        private Image barImage;
        /**
         * The screen being loaded. paint reads its value as a percentage and drops it once it
         * reaches 100 or, for a Scene, once its state passes 3.
         */
        public Valued progress;
        /**
         * Drive the blinking loading text: visible while frameTick is at most frameLimit / 2.
         */
        private int frameTick = 0;
        private int frameLimit = 6;
        /**
         * Three frames stacked vertically in light.png; Painter.resetScroll prepares it for
         * paintScrolling.
         */
        private Sprite lightSprite;
        private final GameCanvas2 owner;
        {
            // Any image that fails to load leaves its field null, because the exception is
            // swallowed here.
            this.owner = GameCanvas2.this;
            this.frameTick = 0;
            this.frameLimit = 6;
            try {
                Image.createImage("/loading_01.png");
                Image tmpBg = Image.createImage("/bg_02.png");
                // The frame is the full width and half the height, so the sprite has two frames.
                this.bgSprite = new Sprite(tmpBg, tmpBg.getWidth(), tmpBg.getHeight() / 2);
                this.textImage = Image.createImage("/loading_02.png");
                this.barImage = Image.createImage("/loading_01.png");
                Image lightImg = Image.createImage("/light.png");
                this.lightSprite = new Sprite(lightImg, lightImg.getWidth(), lightImg.getHeight() / 3);
                Painter.resetScroll(this.lightSprite);
            } catch (Exception e) { }
        }

        LoadingScene() {
            super("Loading");
        }

        public final void onEnter() {
            // Runs when the scene is entered, so the menu manager and loadingY follow the current
            // available height.
            this.owner.menuManager.setSize(this.getWidth(), this.getAvailableHeight());
            GameCanvas2.loadingY = BaseCanvas.CANVAS_HEIGHT - this.getAvailableHeight();
        }

        public final void update() {
        }

        public final void paint(Graphics g) {
            // The background is tiled over the area, then one strip of light is drawn near the
            // bottom and one 4 pixels from the top.
            Painter.paintTiled(g, this.bgSprite, this.getWidth(), this.getAvailableHeight());

            // Draw animating light sprites
            Painter.paintScrolling(g, this.lightSprite, this.getWidth(),
                this.getAvailableHeight() - this.lightSprite.getHeight() - 4);
            Painter.paintScrolling(g, this.lightSprite, this.getWidth(), 4);

            // Then draw loading bar overlay
            int p = 0;
            // With no progress source the bar is drawn empty, p = 0.
            if (this.progress != null) {
                p = this.progress.getValue();
                if (p >= 100) {
                    this.progress = null;
                } else if (this.progress instanceof Scene && ((Scene)this.progress).state > 3) {
                    this.progress = null;
                }
            }
            this.drawLoading(g, p);
        }

        /**
         * barImage holds two halves side by side: the left half is the empty bar, drawn in full,
         * and the right half is the filled bar, drawn through a clip.
         */
        public final void drawLoading(Graphics g, int p) {
            // Centres one half of the image: a 240-wide scene and an 80-wide image (40 per half)
            // give barX 100.
            int barX = (this.getWidth() - this.barImage.getWidth() / 2) / 2;
            int barY = this.getAvailableHeight() / 2 - this.barImage.getHeight();
            g.drawRegion(this.barImage, 0, 0, this.barImage.getWidth() / 2,
                this.barImage.getHeight(), 0, barX, barY,
                Graphics.TOP | Graphics.LEFT);

            // With frameLimit 6 the text shows on ticks 0 to 3 of the first cycle. At tick 6 the
            // counter resets to 0 and the increment makes it 1, so later cycles show it on 1 to 3
            // and hide it on 4 to 6.
            if (this.frameTick <= this.frameLimit / 2) {
                int textX = (this.getWidth() - this.textImage.getWidth()) / 2;
                int textY = this.getAvailableHeight() / 2 + this.textImage.getHeight();
                g.drawImage(this.textImage, textX, textY, Graphics.TOP | Graphics.LEFT);
            } else if (this.frameTick == this.frameLimit) {
                this.frameTick = 0;
            }

            ++this.frameTick;

            // Reveal the filled half of the bar from the bottom up
            g.setClip(barX, this.getAvailableHeight() / 2 - this.barImage.getHeight() * p / 100,
                this.barImage.getWidth() / 2, this.barImage.getHeight() * p / 100);
            g.drawRegion(this.barImage, this.barImage.getWidth() / 2, 0,
                this.barImage.getWidth() / 2, this.barImage.getHeight(), 0,
                barX, barY, Graphics.TOP | Graphics.LEFT);
            // Restores a clip over the whole scene so later drawing is not cut to the bar.
            g.setClip(0, 0, this.getWidth(), this.getAvailableHeight());
        }
    }

    /**
     * Initialization callback - loads resources at the specified step.
     */
    public final void onInitStep(int step) {
        // Each step does one part of the setup and is called with its number. Later steps depend
        // on earlier ones: soft keys need step 1 before drawSoftKeys paints, and every setter
        // needs step 3.
        switch (step) {
            case 0:
                // Must run before any screen reads the localized statics it fills.
                this.loadStrings();
                break;
            case 1:
                try {
                    Image softKey = Image.createImage("/soft_key.png");
                    // Half the width and a quarter of the height give the 8 frames drawSoftKeys
                    // picks from.
                    this.softKeySprite = new Sprite(softKey, softKey.getWidth() / 2, softKey.getHeight() / 4);
                    this.softKeyBackground = Image.createImage("/soft_key_board.png");
                } catch (Exception e) { }
                break;
            case 2:
                // Fetched again in case the constructor ran before the manager was ready; each
                // track in trackPaths is then loaded ahead of play.
                this.soundPlayer = this.midlet.getSoundManager();
                for (int i = 0; i < trackPaths.length; ++i) {
                    preloadSound(trackPaths[i]);
                }
                break;
            case 3:
                // saveManager is assigned before loadSettings, which reads through it and seeds
                // missing keys.
                this.saveManager = SaveManager.getInstance();
                this.loadSettings();
                break;
            case 4:
                this.gameConfig = new GameConfig(this.midlet.textBundle);
                // The local server is built from the config made on the line above.
                this.localServer = new LocalServer(this.gameConfig);
                break;
        }
    }

    public final int getMode() {
        return mode;
    }

    public final void setMode(int m) {
        mode = m;
    }

    /**
     * Loads all language strings from the text bundle.
     */
    public final void loadStrings() {
        // text and this.midlet.textBundle are the same object, so the -label bundle loaded further
        // down is read through text too.
        TextBundle text = this.midlet.textBundle;
        try {
            // A missing bundle is ignored, and the lookups below then read whatever the bundle
            // holds.
            text.loadBundle("-content");
        } catch (IOException e) { }

        int i = 0;
        do {
            // Fills one name per GSH key until roundNames is full, then clears the content entries
            // before the label bundle is loaded.
            if (i >= PokerTableScreen.roundNames.length) {
                text.clear();
                break;
            }
            PokerTableScreen.roundNames[i] = localize(text.getText("GSH" + i));
            ++i;
        } while (true);

        try {
            this.midlet.textBundle.loadBundle("-label");
        } catch (IOException e) { }

        nlsText = localize(text.getText("NLS"));
        NameEntryForm.formTitle = localize(text.getText("NFT"));
        NameEntryForm.fieldLabel = localize(text.getText("NFL"));
        NameEntryForm.backLabel = localize(text.getText("NFB"));
        NameEntryForm.okLabel = localize(text.getText("NFE"));
        NameEntryForm.hintText = localize(text.getText("NFE1"));
        NameEntryForm.errorText = localize(text.getText("NFE2"));

        int j = 0;
        do {
            // popupButtonTexts has exactly 12 slots, filled from PUB0 to PUB11.
            if (j >= 12) {
                // Runs once all 12 button texts are read, fills the remaining label texts and
                // clears the bundle.
                AvatarSelectScreen.titleText = localize(text.getText("SAL"));
                Painter.aboutText = localize(text.getText("ABT"));
                Painter.resetText = localize(text.getText("RTG"));
                LobbyScreen.seatsLabel = localize(text.getText("BLD"));
                AvatarSelectScreen.popupFooter = localize(text.getText("P5K"));
                text.clear();
                return;
            }
            popupButtonTexts[j] = localize(text.getText("PUB" + j));
            ++j;
        } while (true);
    }

    public static final String localize(String s) {
        // Return the string as-is.
        return s;
    }

    /**
     * Flags are stored as ints: the default is written as 1 or 0, and any non-zero saved value
     * reads as true.
     */
    private boolean readFlag(String key, boolean defaultVal) {
        int val = readInt(key, defaultVal ? 1 : 0);
        return val != 0;
    }

    /**
     * Integer.MIN_VALUE from saveManager.readInt is taken as "no entry". The default is then
     * written and flushed, so a first start seeds storage: key cbr absent with default 2000
     * returns 2000 and saves 2000. Any exception, including a null saveManager, returns the
     * default with nothing saved.
     */
    private int readInt(String key, int defaultVal) {
        int result = defaultVal;

        try {
            int saved = this.saveManager.readInt(key);
            if (saved != Integer.MIN_VALUE) {
                result = saved;
            } else {
                this.saveManager.putInt(key, defaultVal);
                this.saveManager.flush();
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Same scheme as readInt, with null as the "no entry" value.
     */
    private String readString(String key, String defaultVal) {
        String result = defaultVal;

        try {
            String saved = this.saveManager.readString(key);
            if (saved != null) {
                result = saved;
            } else {
                this.saveManager.putString(key, defaultVal);
                this.saveManager.flush();
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Loads all user settings.
     */
    public final void loadSettings() {
        // The defaults here replace the fields' initial values once step 3 runs; for example,
        // bestBankroll starts at -1 but reads 2000 when bbr is absent.
        soundEnabled = readFlag("ing", true);
        musicEnabled = readFlag("iso", false);

        // Read the vibration setting but discard the value
        readFlag("ivo", false);

        championSaved = readFlag("ics", false);
        nicknameRequired = readFlag("inr", true);
        avatarChosen = readFlag("isa", false);

        userId = readInt("ui", 0);
        playerName = readString("nn", "Player");

        avatarId = readInt("ai", 0);
        championIndex = readInt("cri", 0);
        bankroll = readInt("cbr", 2000);
        bestBankroll = readInt("bbr", 2000);

        // Reads bhc0 to bhc4, then the counters, then one cos and one csb entry per seat, then
        // cdp; each missing key is seeded with its default as it is read.
        int i = 0;
        do {
            if (i >= 5) {
                winCount = readInt("wgc", 0);
                playCount = readInt("pgc", 0);
                winStreak = readInt("wcc", 0);
                championDealerSeat = readInt("cub", 0);

                int j = 0;
                do {
                    if (j >= championSeats.length) {
                        cdpCount = readInt("cdp", 0);
                        return;
                    }

                    championSeats[j] = readInt("cos" + j, -1);
                    championSeatSlots[j] = readInt("csb" + j, -1);
                    ++j;
                } while (true);
            }

            bestHands[i] = readInt("bhc" + i, -1);
            ++i;
        } while (true);
    }

    /**
     * Sound enable/disable
     */
    public final void setSoundEnabled(boolean enabled) {
        // Each setter below follows the same order: update the static, put the value, then flush.
        soundEnabled = enabled;
        this.saveManager.putInt("ing", enabled ? 1 : 0);
        this.saveManager.flush();
    }

    /**
     * Music enable/disable
     */
    public final void setMusicEnabled(boolean val) {
        musicEnabled = val;
        this.saveManager.putInt("iso", val ? 1 : 0);
        this.saveManager.flush();
    }

    /**
     * Persists the vibration setting; its value is not kept in memory.
     */
    public final void setVibrationEnabled(boolean val) {
        this.saveManager.putInt("ivo", val ? 1 : 0);
        this.saveManager.flush();
    }

    /**
     * A confirmed name is no longer asked for.
     */
    public final void setNameConfirmed(boolean required) {
        // The value passed goes straight into nicknameRequired and key inr; passing false is what
        // stops the name prompt.
        nicknameRequired = required;
        this.saveManager.putInt("inr", required ? 1 : 0);
        this.saveManager.flush();
    }

    /**
     * Marks a champion run as saved, so its seats are taken up again.
     */
    public final void setChampionSaved(boolean val) {
        championSaved = val;
        this.saveManager.putInt("ics", val ? 1 : 0);
        this.saveManager.flush();
    }

    /**
     * Setter for the player's avatar: persist and update the value at once.
     */
    public final void setAvatarId(int level) {
        // The value goes to both the static and key ai.
        avatarId = level;
        this.saveManager.putInt("ai", level);
        this.saveManager.flush();
    }

    /**
     * Marks that an avatar has been chosen.
     */
    public final void setAvatarChosen(boolean show) {
        avatarChosen = show;
        this.saveManager.putInt("isa", show ? 1 : 0);
        this.saveManager.flush();
    }

    /**
     * Setter for the user id.
     */
    public final void setUserId(int choice) {
        userId = choice;
        this.saveManager.putInt("ui", choice);
        this.saveManager.flush();
    }

    /**
     * Setter for player nickname.
     */
    public final void setPlayerName(String name) {
        playerName = name;
        // Written with putUtf8, and read back by readString at the next start.
        this.saveManager.putUtf8("nn", name);
        this.saveManager.flush();
    }

    /**
     * Setter for champion index.
     */
    public final void setChampionIndex(int index) {
        // Changing champion index clears the saved run, the dealer seat, the seats and the "cdp" count,
        // then stores the new index.
        this.setChampionSaved(false);
        // Each of these calls flushes on its own, so the reset is stored even if the index write
        // below fails.
        this.setChampionDealerSeat(0);
        this.setChampionSeats(null, null);
        this.setCdpCount(0);
        championIndex = index;
        this.saveManager.putInt("cri", index);
        this.saveManager.flush();
    }

    /**
     * Build the join-champion request.
     */
    public final TextRecord buildJoinChampionRequest() {
        // Layout: [index, tableLength + 1, table entries..., userId]. With a 2-entry table that
        // makes 5 fields. This throws if championTable is still null.
        byte[][] targets = new byte[3 + championTable.length][0];
        // Worked case: index 2, table {3, 7} and userId 5 give the fields "2", "3", "3", "7", "5".
        targets[0] = String.valueOf(championIndex).getBytes();
        targets[1] = String.valueOf(championTable.length + 1).getBytes();

        int i = 0;
        do {
            if (i >= championTable.length) {
                targets[targets.length - 1] = String.valueOf(userId).getBytes();
                // The record has type 2 and the target pokerTable, with all fields joined by
                // TextRecord.join.
                return new TextRecord(2, "Request Join Champion Table",
                    TextRecord.join(targets), new String[] { "pokerTable" });
            }
            targets[i + 2] = String.valueOf(championTable[i]).getBytes();
            ++i;
        } while (true);
    }

    /**
     * Copies the saved seats into the champion table when a champion run is saved.
     */
    public final boolean prepareChampionTable() {
        // Only a saved run produces a table; otherwise championTable keeps its previous value.
        if (championSaved) {
            int activeCount = 0;
            int i = 0;

            for (; i < championSeats.length; ++i) {
                if (championSeats[i] > 0) {
                    ++activeCount;
                }
            }

            championTable = new int[activeCount];
            // Copies the first activeCount seats, so the positive ones are expected at the front,
            // as setChampionSeats stores them from index 0. Seats {4, 9, -1, -1} give the table
            // {4, 9}.
            System.arraycopy(championSeats, 0, championTable, 0, activeCount);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Setter for the player's chips; also updates the best chip count.
     */
    public final void setBankroll(int record) {
        // The bankroll is always saved; the best is saved only when it is passed. With best 2500,
        // setting 3000 saves best 3000, while setting 1000 leaves best at 2500.
        bankroll = record;
        this.saveManager.putInt("cbr", record);

        // bestBankroll only rises here. resetBestRecords lowers it on its own.
        if (bankroll > bestBankroll) {
            bestBankroll = bankroll;
            this.saveManager.putInt("bbr", bestBankroll);
        }

        this.saveManager.flush();
    }

    /**
     * Update best hands if new hand is better.
     */
    public final void updateBestHands(int[] handSlots) {
        // Both hands are sorted, scored with evaluateHand and reduced to a key by handKey; the
        // larger key wins. bestHands is swapped for its sorted copy even when the new hand does
        // not win, though that copy is not saved.
        int[] currentHand = CardUtil.sortByRank(handSlots);
        bestHands = CardUtil.sortByRank(bestHands);

        int[] currentCards = CardUtil.evaluateHand(currentHand, 8);
        int currentKey = CardUtil.handKey(currentCards, false);
        int[] bestCards = CardUtil.evaluateHand(bestHands, 8);
        int bestKey = CardUtil.handKey(bestCards, false);

        if (currentKey > bestKey) {
            int i = 0;
            do {
                if (i >= 5) {
                    this.saveManager.flush();
                    return;
                }
                // Entries 1 to 5 of the evaluated hand are kept; entry 0 is skipped.
                bestHands[i] = currentCards[i + 1];
                this.saveManager.putInt("bhc" + i, bestHands[i]);
                ++i;
            } while (true);
        }
    }

    /**
     * Record game result.
     */
    public final void recordGame(boolean won) {
        // Both counters are saved on every call, won or not.
        ++playCount;

        if (won) {
            ++winCount;
        }

        this.saveManager.putInt("pgc", playCount);
        this.saveManager.putInt("wgc", winCount);
        this.saveManager.flush();
    }

    /**
     * Record a win or reset on loss.
     */
    public final void recordWinOrReset(boolean won) {
        // A win raises the streak by one and saves it.
        if (won) {
            ++winStreak;
            this.saveManager.putInt("wcc", winStreak);
            this.saveManager.flush();
        } else {
            // A loss clears the saved run, the dealer seat and the seats. The win streak itself is left
            // unchanged.
            this.setChampionSaved(false);
            this.setChampionDealerSeat(0);
            this.setChampionSeats(null, null);
        }
    }

    /**
     * Setter for the saved dealer seat, counted from 1.
     */
    public final void setChampionDealerSeat(int value) {
        // The value is saved under cub; 0 is the value written by every reset here.
        championDealerSeat = value;
        this.saveManager.putInt("cub", championDealerSeat);
        this.saveManager.flush();
    }

    /**
     * Clears the champion seats, copies the given ones if both are present, and saves them.
     */
    public final void setChampionSeats(int[] seats, int[] slots) {
        // Every slot is set to -1 first, so a null argument leaves all seats empty.
        int i = 0;
        while (i < championSeats.length) {
            championSeats[i] = -1;
            championSeatSlots[i] = -1;
            ++i;
        }

        // Copies seats.length entries, so seats must be no longer than championSeats and slots at
        // least as long as seats, or an ArrayIndexOutOfBoundsException is thrown.
        if (seats != null && slots != null) {
            i = 0;
            while (i < seats.length) {
                championSeats[i] = seats[i];
                championSeatSlots[i] = slots[i];
                ++i;
            }
        }

        // All seats are written, including the -1 ones, so no stale cos or csb entry is left
        // behind.
        i = 0;
        while (i < championSeats.length) {
            this.saveManager.putInt("cos" + i, championSeats[i]);
            this.saveManager.putInt("csb" + i, championSeatSlots[i]);
            ++i;
        }

        this.saveManager.flush();
    }

    /**
     * Setter for the 'cdp' value.
     */
    public final void setCdpCount(int count) {
        cdpCount = count;
        this.saveManager.putInt("cdp", cdpCount);
        this.saveManager.flush();
    }

    /**
     * Reset champion progress.
     */
    public final void resetChampion() {
        // setChampionIndex also clears the saved run, dealer seat and seats.
        this.setCdpCount(0);
        this.setChampionIndex(0);
        // Setting -1 and then recording a win brings the streak to 0 through recordWinOrReset,
        // which saves it.
        winStreak = -1;
        this.recordWinOrReset(true);
    }

    /**
     * Reset best records.
     */
    public final void resetBestRecords() {
        // setBankroll never lowers the best, so the next line forces it down: a best of 5000 stays
        // 5000 after setBankroll(2000) and only then becomes 2000.
        this.setBankroll(2000);
        bestBankroll = bankroll;
        this.saveManager.putInt("bbr", bestBankroll);
        this.saveManager.flush();

        int i = 0;
        do {
            if (i >= 5) {
                this.saveManager.flush();
                break;
            }

            // -1 marks each best-hand slot as empty.
            bestHands[i] = -1;
            this.saveManager.putInt("bhc" + i, bestHands[i]);
            ++i;
        } while (true);

        winCount = 0;
        // recordGame adds one, so playCount ends at 0, and it saves both pgc and wgc as 0.
        playCount = -1;
        this.recordGame(false);
    }

    /**
     * Reset all settings and progress.
     */
    public final void resetAll() {
        // Progress is reset before the settings, and every call below saves its own value.
        this.resetChampion();
        this.resetBestRecords();
        this.setSoundEnabled(true);
        this.setAvatarChosen(false);
        this.setMusicEnabled(false);
        this.setVibrationEnabled(false);
        this.setUserId(0);
        this.setAvatarId(0);
        this.setPlayerName("Player");
    }

    /**
     * Returns the game's main painter.
     */
    public final Painter getMainMenu() {
        // A ClassCastException follows if the object found under this name is not a Painter.
        return (Painter)this.findByName("MainMenu");
    }

    public static final TextRenderer getTextRenderer() {
        return textRenderer;
    }

    public final void handleInbound(TextRecord record) {
        // Inbound and outbound records take the same path through navigate.
        this.navigate(record);
    }

    public final void handleOutbound(TextRecord record) {
        this.navigate(record);
    }

    /**
     * Navigates to the appropriate screen based on the received message.
     */
    public final void navigate(TextRecord record) {
        // Each screen case follows the same order: create it, enable updating and drawing, add it,
        // make it the loading bar's progress source, then start it by name. Texts that match no
        // case are ignored. The splash screen carries a MainMenu record whose payload is the text
        // "1".
        if ("Splash".equals(record.text)) {
            SplashScreen splash = new SplashScreen(new TextRecord(2, "MainMenu",
                String.valueOf(1).getBytes(), null));
            splash.updating = true;
            splash.drawing = true;
            this.addObject(splash);
            this.loadingScene.progress = splash;
            this.startByName(splash.name);
            return;
        }

        if ("MainMenu".equals(record.text)) {
            Painter painter = new Painter();
            painter.updating = true;
            painter.drawing = true;
            this.addObject(painter);
            this.loadingScene.progress = painter;
            this.startByName(painter.name);
            return;
        }

        // The name form is not added as a canvas object and leaves the loading bar alone; it
        // receives the object named MainMenu.
        if ("Nickname Form".equals(record.text)) {
            NameEntryForm.firstAttempt = true;
            new NameEntryForm(this, this.midlet, this.findByName("MainMenu"));
            return;
        }

        if ("Select Avatar".equals(record.text)) {
            AvatarSelectScreen avatarScreen = new AvatarSelectScreen();
            avatarScreen.updating = true;
            avatarScreen.drawing = true;
            this.addObject(avatarScreen);
            this.loadingScene.progress = avatarScreen;
            this.startByName(avatarScreen.name);
            return;
        }

        if ("Champion".equals(record.text)) {
            ChampionModeScreen championScreen = new ChampionModeScreen();
            championScreen.updating = true;
            championScreen.drawing = true;
            this.addObject(championScreen);
            this.loadingScene.progress = championScreen;
            this.startByName(championScreen.name);
            return;
        }

        // Lobby List opens the lobby screen with 0, and Lobby Info opens it with 1.
        if ("Get Poker Lobby List".equals(record.text) || "Get Poker Lobby Info".equals(record.text)) {
            LobbyScreen lobbyScreen = null;
            if ("Get Poker Lobby List".equals(record.text)) {
                lobbyScreen = new LobbyScreen(0, record);
            } else if ("Get Poker Lobby Info".equals(record.text)) {
                lobbyScreen = new LobbyScreen(1, record);
            }

            // The outer condition matched one of the two texts, so lobbyScreen is set here.
            lobbyScreen.updating = true;
            lobbyScreen.drawing = true;
            this.addObject(lobbyScreen);
            this.loadingScene.progress = lobbyScreen;
            this.startByName(lobbyScreen.name);
            return;
        }

        if ("Start Poker Table".equals(record.text)) {
            // The first value gives the table config index; rewind puts the record back at its
            // start so later readers see it whole.
            int configIndex = record.asInt();
            record.rewind();

            PokerTableScreen table = new PokerTableScreen(configIndex);
            table.updating = true;
            table.drawing = true;
            // The table is flagged for parking before it starts, and popLabel runs after the
            // start.
            table.parkRequested = true;
            this.addObject(table);
            this.loadingScene.progress = table;
            this.startByName(table.name);
            this.popLabel();
        }
    }

    /**
     * Paint the screen, then draw the soft key bar on top.
     */
    public final void paintAll(Graphics g) {
        // The soft keys are drawn after all objects, so they appear on top. They are skipped while
        // the loading scene is in state 4 or 5, or before it exists.
        super.paintAll(g);

        if (this.loadingScene != null && this.loadingScene.state != 5 && this.loadingScene.state != 4) {
            this.drawSoftKeys(g);
        }
    }

    /**
     * Draw the left and right soft key buttons.
     */
    public final void drawSoftKeys(Graphics g) {
        // The left key is drawn only when its soft label is exactly MENU. The background image is
        // three frames tall, and only its top third is on screen at the bottom edge.
        if (this.getSoftLabel(-6) != null && !this.getSoftLabel(-6).equals("")
            && MENU.equals(this.getSoftLabel(-6))) {
            // The left key sits at the bottom-left corner with the sprite centred in its
            // background: a 60-wide background and a 40-wide sprite put the sprite at x 10, 2
            // pixels above the bottom edge.
            g.drawImage(this.softKeyBackground, 0, this.getHeight()
                - this.softKeyBackground.getHeight() / 3, Graphics.TOP | Graphics.LEFT);
            this.softKeySprite.setFrame(this.leftFrameIndex);
            this.softKeySprite.setPosition(
                (this.softKeyBackground.getWidth() - this.softKeySprite.getWidth()) / 2,
                this.getHeight() - this.softKeySprite.getHeight() - 2);
            this.softKeySprite.paint(g);
        }

        if (this.getSoftLabel(-7) != null && !this.getSoftLabel(-7).equals("")
            && BACK.equals(this.getSoftLabel(-7))) {
            // The right key mirrors the left one against the right edge. On a 240-wide screen with
            // the same sizes, the background starts at x 180 and the sprite at 180 + 10 = 190.
            g.drawImage(this.softKeyBackground, this.getWidth()
                - this.softKeyBackground.getWidth(), this.getHeight()
                - this.softKeyBackground.getHeight() / 3, Graphics.TOP | Graphics.LEFT);
            this.softKeySprite.setFrame(this.rightFrameIndex);
            this.softKeySprite.setPosition(this.getWidth()
                - this.softKeyBackground.getWidth() + (this.softKeyBackground.getWidth()
                - this.softKeySprite.getWidth()) / 2, this.getHeight()
                - this.softKeySprite.getHeight() - 2);
            this.softKeySprite.paint(g);
        }
    }

    public final void updateObjects() {
        // After the objects update, the loading scene is restarted when no other screen is in
        // states 3 to 5 and the loading scene is not already in state 4 or 5.
        super.updateObjects();

        if (this.areScreensIdle() && this.loadingScene.state != 5 && this.loadingScene.state != 4) {
            this.startByName(this.loadingScene.name);
        }

        // The texts sent so far are forgotten after the objects update, so a screen or request seen
        // once can be sent again in a later frame.
        MessageSender.clearHistory();
    }

    public final int getUserId() {
        // The getClass call throws a NullPointerException while gameConfig is still null, that is,
        // before init step 4.
        if (mode == 0 || mode == 1) {
            this.gameConfig.getClass();
            return 0;
        } else {
            return userId;
        }
    }

    /**
     * Check whether all screens are idle.
     * Returns `false` if a screen is running, and then ends the loading scene.
     */
    public final boolean areScreensIdle() {
        // Each row holds an object's name at index 0 and its state as text at index 1.
        String[][] screens = this.describeObjects();

        for (int i = 0; i < screens.length; ++i) {
            // Any screen other than the loading scene in states 3 to 5 counts as busy. If the
            // loading scene is in state 4 or 5 at that point, it is ended. The state strings
            // must parse as ints, or parseInt throws.
            if (screens[i][0] != null && !screens[i][0].equals(this.loadingScene.name)
                && Integer.parseInt(screens[i][1]) >= 3 && Integer.parseInt(screens[i][1]) <= 5) {
                try {
                    if (this.loadingScene.state == 5 || this.loadingScene.state == 4) {
                        this.endByName(this.loadingScene.name);
                    }
                } catch (Exception e) { }

                // The first busy screen found ends the scan.
                return false;
            }
        }

        return true;
    }

    /**
     * Replace strings within a text using given search/replacement arrays.
     */
    public static final String replaceAllStrings(String text, String[] search, String[] replacement) {
        // Each search string is replaced one occurrence at a time, always at its first place in
        // the current result, and the arrays must be the same length. For "a-b-c" with "-" to "+",
        // two passes give "a+b+c" and the third finds nothing and stops. Each search string gets
        // at most text.length() passes. An empty search string matches at index 0 on every pass,
        // so its replacement is put at the front that many times.
        String result = text;

        for (int i = 0; i < search.length; ++i) {
            for (int count = 0; count < text.length(); ++count) {
                int idx = result.indexOf(search[i]);
                if (idx < 0) {
                    break;
                }

                result = result.substring(0, idx) + replacement[i]
                    + result.substring(idx + search[i].length(), result.length());
            }
        }

        return result;
    }

    /**
     * Preload a sound.
     */
    public final void preloadSound(String soundName) {
        // Assumes step 2 or the constructor has set soundPlayer.
        this.soundPlayer.loadPlayer(soundName);
    }

    /**
     * Play a sound.
     */
    public final void playSound(String soundName, int repeat) {
        // A null name plays nothing. soundEnabled is passed along, so the sound manager decides
        // whether a disabled sound is muted.
        if (soundName != null) {
            // The volume is fixed at 100.
            this.soundPlayer.playLoop(soundName, soundEnabled, 100, repeat);
        }
    }

    /**
     * Plays a sound once.
     */
    public final void playSoundOnce(String soundName) {
        // A repeat count of 1 plays the sound one time.
        this.playSound(soundName, 1);
    }

    /**
     * Overrides that do nothing, so showing or hiding the canvas runs no code here and the base
     * versions are not called.
     */
    public final void showNotify() {
    }

    public final void hideNotify() {
    }
}
