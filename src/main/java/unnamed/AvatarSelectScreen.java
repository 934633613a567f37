/*
 * Avatar picker scene. onEnter loads the background, the shared avatar sheet and an arrow image,
 * raising a progress value that getValue reports, and then opens a popup through the canvas menu
 * manager. Paint tiles the background, draws the popup, and then draws a row of three avatars
 * starting at the cursor, with a blinking frame behind the middle one. The previous and next keys
 * rotate the cursor, and the select key stores the middle avatar on the canvas and opens the next
 * screen according to the game mode. onExit frees the images and closes all popups.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class AvatarSelectScreen extends Scene implements Valued {

    private String popupId = "avatarPopup";
    private MenuManager popups;

    private int progress = 0;
    private int sleepMillis = 100;

    private Sprite background;

    private int selectedAvatar = 0;
    /**
     * Index into avatarIds of the leftmost of the three shown avatars, kept within
     * 0..avatarCount-1.
     */
    private int cursor = 0;

    // Sprite frames of the selectable avatars
    private int[] avatarIds = {5, 9, 10, 12, 13, 14};

    /**
     * Static, so every caller of drawAvatar shares it. One sheet serves all avatars, which means
     * clearing it in onExit affects them all.
     */
    private static Sprite[] avatarSprites = new Sprite[1];
    private int avatarCount = 6;

    private Image arrow;

    /**
     * Counts paint calls for the blink. The frame shows while the count is at most bounceLimit/2,
     * and the count restarts at bounceLimit.
     */
    private int bounceTick = 0;
    private int bounceLimit = 14;

    public AvatarSelectScreen() {
        super("selectAvatar");
    }


    public final void onEnter() {
        try {
            cursor = 0;
            progress = 20;
            // A failed image load jumps to the catch and leaves that field and every later one
            // null. The popup below is still opened.
            Thread.sleep(sleepMillis);

            Image bgImg = Image.createImage("/bg_02.png");
            // The background image is cut into two frames stacked vertically, each the full width
            // and half the height.
            background = new Sprite(bgImg, bgImg.getWidth(), bgImg.getHeight() / 2);
            progress = 50;
            Thread.sleep(sleepMillis);

            loadAvatarSprite();

            arrow = Image.createImage("/arrow.png");
            progress = 99;
            Thread.sleep(sleepMillis);
        } catch (Exception e) {
            // Graphics loading failure
        }

        popups = ((GameCanvas2) canvas).menuManager;
        popups.openPopup(1, popupId);
        popups.get(popupId).setBackground("/popup.png", 1, 1);
        popups.get(popupId).setTitle(titleText);
        popups.get(popupId).setFooter(popupFooter);
    }


    public final void onExit() {
        background = null;
        clearAvatarSprites();
        arrow = null;
        popups.closeAll();
        System.gc();
    }


    public final void update() {
        // No-op
    }


    public final void onKey(int keyCode, long diff) {
        if (keyCode == -3) {
            // previous avatar
            if (cursor > 0) {
                cursor--;
            } else {
                // Wraps around: from 0 the cursor goes to the last index, which is 5 with six
                // avatars.
                cursor = avatarCount - 1;
            }
            bounceTick = 0;
        } else if (keyCode == -4) {
            // next avatar
            if (cursor < avatarCount - 1) {
                cursor++;
            } else {
                cursor = 0;
            }
            bounceTick = 0;
        } else if (keyCode == -5) {
            // the middle of the three shown avatars is chosen
            selectedAvatar = avatarIds[(1 + cursor) % avatarCount];

            ((GameCanvas2) canvas).setAvatarId(selectedAvatar);
            ((GameCanvas2) canvas).setAvatarChosen(true);

            // Only modes 1 and 0 leave this screen; in any other mode the avatar is stored and the
            // screen stays. As an example of the middle choice above, cursor 5 with six avatars
            // picks avatarIds[0], which is frame 5.
            if (((GameCanvas2) canvas).getMode() == 1) {
                popups.closePopup();
                TextRecord nextRecord = null;
                // When prepareChampionTable succeeds, the canvas builds the join request;
                // otherwise a plain Champion record is opened.
                if (((GameCanvas2) canvas).prepareChampionTable()) {
                    nextRecord = ((GameCanvas2) canvas).buildJoinChampionRequest();
                } else {
                    nextRecord = TextRecord.of("Champion");
                }
                MessageSender.openScreen(nextRecord, null, canvas);
                canvas.resetByName(name);
            } else if (((GameCanvas2) canvas).getMode() == 0) {
                popups.closePopup();
                MessageSender.openScreen(TextRecord.of("Request Get Poker Lobby List"), null, canvas);
                canvas.resetByName(name);
            }
        }
    }


    public final void paint(Graphics g) {
        Painter.paintTiled(g, background, getWidth(), getAvailableHeight());
        popups.paint(g);
        drawSelector(g);
    }


    public static final void loadAvatarSprite() {
        try {
            Image img = Image.createImage("/170.png");
            // The sheet is a 4x4 grid, giving frames 0..15, so the avatarIds values 5..14 all fall
            // inside it.
            avatarSprites[0] = new Sprite(img, img.getWidth() / 4, img.getHeight() / 4);
        } catch (Exception ex) {
        }
    }


    public static final void drawAvatar(Graphics g, int x, int y, int avatarId, int direction) {
        Sprite spr = getAvatarSprite(avatarId);
        // The avatar id is used directly as the sprite frame index.
        spr.setFrame(avatarId);
        spr.setPosition(x, y);
        spr.paint(g);
    }


    public static final Sprite getAvatarSprite(int avatarId) {
        // Every id maps to slot 0, the one loaded sheet.
        int index = 0;
        return avatarSprites[index];
    }


    public static final void clearAvatarSprites() {
        for (int i = 0; i < avatarSprites.length; i++) {
            avatarSprites[i] = null;
        }
    }


    private void drawSelector(Graphics g) {
        int row = 0;
        int col = 0;
        int avIndex = 0;

        g.setColor(0xFF0000);

        // blinking frame behind the middle avatar
        if (bounceTick <= bounceLimit / 2) {
            // Frame x is the left edge of the centred three-slot row plus one slot, minus 2, where
            // a slot is the sprite width plus 4. Example: screen width 240 and sprite width 40
            // give a 44-pixel slot and a row start of 54, so the frame sits at 96 and is 43 wide.
            g.fillRect(
                (getWidth() - (avatarSprites[0].getWidth() + 4) * 3) / 2 + (avatarSprites[0].getWidth() + 4) - 2,
                getAvailableHeight() / 2 - avatarSprites[0].getHeight() / 2 - 2,
                avatarSprites[0].getWidth() + 3,
                avatarSprites[0].getHeight() + 4
            );
        } else if (bounceTick == bounceLimit) {
            // At bounceLimit the count restarts, and the increment below moves it to 1. After the
            // first cycle the frame therefore shows for ticks 1..7 of every 14 paints.
            bounceTick = 0;
        }

        bounceTick++;

        col = 0;
        int avatarId = 0;
        row = getAvailableHeight() / 2 - getAvatarSprite(0).getHeight() / 2;

        int firstX = cursor;
        // Draws avatarIds at cursor, cursor+1 and cursor+2 modulo the count, so the row wraps:
        // cursor 5 shows indexes 5, 0 and 1.
        for (firstX = cursor; firstX < cursor + 3; firstX++) {
            avatarId = avatarIds[firstX % avatarCount];
            drawAvatar(g,
                (getWidth() -
                    (getAvatarSprite(avatarId).getWidth() + 4) * 3) / 2 + (getAvatarSprite(avatarId).getWidth() + 4) * col,
                row,
                avatarId,
                0
            );
            col++;
        }

        // The mirrored arrow sits 3 pixels left of the row start, centred vertically on the avatar
        // height. The unmirrored copy below sits at the row's right end.
        g.drawRegion(arrow,
            0, 0,
            arrow.getWidth(), arrow.getHeight(),
            Sprite.TRANS_MIRROR,
            (getWidth() - (getAvatarSprite(avatarId).getWidth() + 4) * 3) / 2 - arrow.getWidth() - 3,
            getAvailableHeight() / 2 -
            getAvatarSprite(avatarId).getHeight() / 2 +
            (getAvatarSprite(avatarId).getHeight() - arrow.getHeight()) / 2,
            Graphics.TOP | Graphics.LEFT
        );

        g.drawImage(arrow,
            (getWidth() - (getAvatarSprite(avatarId).getWidth() + 4) * 3) / 2 +
            (getAvatarSprite(avatarId).getWidth() + 4) * 3,
            getAvailableHeight() / 2 -
            getAvatarSprite(avatarId).getHeight() / 2 +
            (getAvatarSprite(avatarId).getHeight() - arrow.getHeight()) / 2,
            Graphics.TOP | Graphics.LEFT
        );
    }


    /**
     * Reports the loading progress that onEnter raises to 20, 50 and 99.
     */
    public final int getValue() {
        return progress;
    }

    // Localizable string fields
    public static String titleText;
    public static String popupFooter = "";
}
