/*
 * Keeps a stack of named popups in opening order, with the last one as the current popup that is
 * painted on top. openPopup places either a framed popup, using the margins set by setSize, or a
 * panel covering the whole area, and it replaces any popup of the same name. remove and closePopup
 * drop one popup and make the newest survivor current. Each Popup caches its wrapped text until a
 * change to its text, footer, size, bounds or buttons marks it dirty. paint draws, in order: the
 * frame, sprites, title, picture, clipped text and list rows, then the button or footer row.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Keeps the named popups that the scenes open over themselves and paints them, oldest first.
 * Type 1 is a framed popup (title, text, picture, buttons, footer); type 2 is a list or a bare
 * panel that draws only the images it is given.
 */
public final class MenuManager {

    /** Paint style: 1 for the main menu, 2 for the lobby and the table. */
    public int state = 1;
    /** The newest popup still open, or null. */
    public Popup popup;
    /** Default margins of a framed popup's content: top, left, bottom, right. */
    public int[] popupBounds = new int[4];
    /** Height of one list row and of the button row. */
    public int lineHeight;

    /**
     * Opening order. paint walks it from index 0, so the last element is drawn on top, and it is
     * always the one held in popup.
     */
    private final Vector popups = new Vector();
    /**
     * The layout area, which is the canvas size until setSize is called. openPopup and fit both
     * read it.
     */
    private int width = BaseCanvas.CANVAS_WIDTH;
    private int height = BaseCanvas.CANVAS_HEIGHT;

    /**
     * Sets the area the popups are laid out in and the margins that follow from the font.
     */
    public final void setSize(int w, int h) {
        // Only popups opened after this call get the new size and margins; popups already open
        // keep theirs. Before the first call, lineHeight is 0 and every margin is 0.
        width = w;
        height = h;
        lineHeight = GameCanvas2.fontLineHeight + 4;
        // The top margin leaves a line plus 4 pixels for the title. For example, a 12-pixel font
        // gives a lineHeight of 16 and margins of 20, 6, 6, 6.
        popupBounds = new int[] { lineHeight + 4, 6, 6, 6 };
    }

    /**
     * Opens a popup under a name, replacing one already open under it, and makes it the newest.
     */
    public final void openPopup(int type, String name) {
        // Removing first keeps names unique, so get finds the single match, and it puts the
        // replacement at the end as the newest popup.
        remove(name);
        popup = new Popup(type, name);
        if (type == 1) {
            popup.setPosition(8, 8);
            // A type 1 popup is inset 8 pixels on the left, top and right, and its height leaves
            // 28 pixels below it.
            popup.setSize(width - 16, height - 36);
            popup.setBounds(popupBounds[0], popupBounds[1], popupBounds[2], popupBounds[3]);
        } else {
            // Other types cover the whole area from the origin with zero margins.
            popup.setSize(width, height);
        }
        popups.addElement(popup);
    }

    public final Popup get(String name) {
        for (int i = 0; i < popups.size(); i++) {
            Popup p = (Popup) popups.elementAt(i);
            if (p.name.equals(name)) {
                return p;
            }
        }
        return null;
    }

    /** Closes the newest popup. */
    public final void closePopup() {
        if (popup != null) {
            remove(popup.name);
        }
    }

    public final void remove(String name) {
        Popup p = get(name);
        if (p != null) {
            popups.removeElement(p);
            // The current popup falls back to the newest one left, or to null when none are open.
            popup = popups.isEmpty() ? null : (Popup) popups.lastElement();
        }
    }

    public final void closeAll() {
        popups.removeAllElements();
        popup = null;
    }

    public final void paint(Graphics g) {
        for (int i = 0; i < popups.size(); i++) {
            ((Popup) popups.elementAt(i)).paint(g);
        }
    }

    private static Sprite loadSprite(String path, int cols, int rows) {
        try {
            // Frames are the image split evenly into cols by rows. Any failure, such as a missing
            // resource, yields null, and the popup then skips that layer.
            Image im = Image.createImage(path);
            return new Sprite(im, im.getWidth() / cols, im.getHeight() / rows);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * One popup. Its content area is the popup less its margins; text wraps to that width.
     */
    public final class Popup {
        public final String name;
        public final int type;
        public int[] position = new int[2];
        public int[] size = new int[2];
        private int[] bounds = new int[4];
        public int selectedIndex;
        public int selectedButton;
        public int scrollOffset;
        /**
         * Starts true so that the first layout wraps the text.
         */
        public boolean dirty = true;
        public boolean showsImage;
        public boolean keepOpen;
        public Sprite imageSprite;

        private String title;
        String text;
        private String footer;
        private String[] lines = new String[0];
        private String[] items;
        private int itemKind;
        private int[] buttons;
        private int[] imagePosition;
        private boolean fitToItems;
        private Sprite background;
        private Sprite header;
        private Sprite body;
        private Sprite itemSprite;
        private Sprite scrollSprite;

        Popup(int type, String name) {
            this.type = type;
            this.name = name;
        }

        public final void setTitle(String title) {
            this.title = title;
        }

        public final void setText(String text) {
            this.text = text;
            // New text starts again at its first wrapped line.
            scrollOffset = 0;
            dirty = true;
        }

        public final void setFooter(String footer) {
            this.footer = footer;
            dirty = true;
        }

        /**
         * Kind 1: ids of the main menu's texts; kind 0: the strings themselves. The array is kept,
         * so a caller's later edit to it shows, and so is the selection: a caller clears the items
         * and then reads which one was chosen.
         */
        public final void setItems(int kind, String[] items) {
            this.itemKind = kind;
            this.items = items;
            if (items != null) {
                // Clamps the kept selection to the new list: 5 with three items becomes 2, and an
                // empty list gives 0. Null items leave the selection as it was.
                selectedIndex = Math.max(0, Math.min(selectedIndex, items.length - 1));
            }
        }

        public final void setButtons(int[] buttons) {
            this.buttons = buttons;
            // Clamped the same way as items, but null buttons reset the selection to 0.
            selectedButton = buttons == null ? 0 : Math.max(0, Math.min(selectedButton, buttons.length - 1));
            dirty = true;
        }

        public final void setBounds(int top, int left, int bottom, int right) {
            bounds = new int[] { top, left, bottom, right };
            dirty = true;
        }

        public final void setPosition(int x, int y) {
            position = new int[] { x, y };
        }

        public final void setSize(int w, int h) {
            size = new int[] { w, h };
            dirty = true;
        }

        public final void setBackground(String path, int cols, int rows) {
            background = loadSprite(path, cols, rows);
        }

        public final void setHeaderImage(String path, int cols, int rows) {
            header = loadSprite(path, cols, rows);
        }

        public final void setBodyImage(String path, int cols, int rows) {
            body = loadSprite(path, cols, rows);
        }

        public final void setItemImage(String path, int cols, int rows) {
            itemSprite = loadSprite(path, cols, rows);
        }

        public final void setScrollImage(String path, int cols, int rows) {
            scrollSprite = loadSprite(path, cols, rows);
        }

        /**
         * The picture comes from the image, or from the path when the image is null. A -1 in the
         * position centres it on that axis; the position is relative to the popup.
         */
        public final void setImage(Image image, String path, int[] grid, int[] pos, int frame) {
            try {
                Image im = image != null ? image : Image.createImage(path);
                // grid holds columns, then rows. Any failure, including a null image with a null
                // path, hides the picture instead of throwing.
                imageSprite = new Sprite(im, im.getWidth() / grid[0], im.getHeight() / grid[1]);
                imageSprite.setFrame(frame);
                imagePosition = pos;
                showsImage = true;
            } catch (Exception e) {
                imageSprite = null;
                showsImage = false;
            }
        }

        /** The popup takes the size of its items, at the bottom left above the soft keys. */
        public final void show() {
            // fit then runs on every paint, so the size follows items that are set later.
            fitToItems = true;
        }

        public final int getItemId(int index) {
            // Kind 1 items hold numbers as strings, so the id is that number; kind 0 answers with
            // the index itself.
            return itemKind == 1 ? Integer.parseInt(items[index]) : index;
        }

        public final int getButtonId(int index) {
            return buttons[index];
        }

        /** The label of the selected item. */
        public final String getInput() {
            return label(selectedIndex);
        }

        public final int[] getAnchor() {
            // The top-left corner of the content area in screen coordinates: the position plus the
            // left and top margins.
            return new int[] { position[0] + bounds[1], position[1] + bounds[0] };
        }

        public final void selectPrevious() {
            if (items != null && items.length > 0) {
                // Wraps around: from 0 with four items, it goes to 3.
                selectedIndex = (selectedIndex + items.length - 1) % items.length;
            }
        }

        public final void selectNext() {
            if (items != null && items.length > 0) {
                selectedIndex = (selectedIndex + 1) % items.length;
            }
        }

        public final void selectLeft() {
            // Button selection stops at the ends instead of wrapping.
            if (buttons != null && selectedButton > 0) {
                selectedButton--;
            }
        }

        public final void selectRight() {
            if (buttons != null && selectedButton < buttons.length - 1) {
                selectedButton++;
            }
        }

        public final void scrollUp() {
            if (scrollOffset > 0) {
                scrollOffset--;
            }
        }

        public final void scrollDown() {
            // Scrolls one text line at a time, and only while wrapped lines remain below the last
            // visible one. Rows here are counted in font lines, not list rows.
            if (scrollOffset + visibleRows(GameCanvas2.fontLineHeight) < layout().length) {
                scrollOffset++;
            }
        }

        private String label(int index) {
            return itemKind == 1 ? Painter.menuLabels[Integer.parseInt(items[index])] : items[index];
        }

        private int contentWidth() {
            return size[0] - bounds[1] - bounds[3];
        }

        /** The bottom margin grows to hold the button or footer row. */
        private int contentHeight() {
            int bottom = bounds[2];
            // Example: with a height of 200, a top margin of 20 and a bottom margin of 6 plus
            // buttons, the bottom grows to a lineHeight of 16, leaving 164 pixels of content.
            if ((buttons != null || footer != null) && bottom < lineHeight) {
                bottom = lineHeight;
            }
            return size[1] - bounds[0] - bottom;
        }

        private int visibleRows(int rowHeight) {
            // Never less than one row, which also covers a lineHeight of 0 before setSize.
            return rowHeight <= 0 ? 1 : Math.max(1, contentHeight() / rowHeight);
        }

        /** Wraps the text again once anything that decides its width has changed. */
        private String[] layout() {
            if (dirty) {
                // Null or empty text lays out as no lines. The wrap width stays at least 1 even
                // when the margins take up the whole width.
                lines = text == null || text.length() == 0 ? new String[0]
                    : GameCanvas2.getTextRenderer().wrapText(text, Math.max(1, contentWidth()));
                dirty = false;
            }
            return lines;
        }

        private void fit() {
            TextRenderer font = GameCanvas2.getTextRenderer();
            int w = 0;
            for (int i = 0; items != null && i < items.length; i++) {
                w = Math.max(w, font.measureText(label(i)));
            }
            int n = items == null ? 0 : items.length;
            // Example: a widest label of 60 with side margins of 6 each gives a width of 80, and
            // three items with a lineHeight of 16 plus margins of 20 and 6 give a height of 74.
            // Calling setSize here marks the text dirty on each paint.
            setSize(w + bounds[1] + bounds[3] + 8, n * lineHeight + bounds[0] + bounds[2]);
            // Anchored at the left, with its bottom one lineHeight above the bottom of the area.
            // For an area height of 320, y is 320 - 74 - 16 = 230.
            setPosition(0, height - size[1] - lineHeight);
        }

        final void paint(Graphics g) {
            if (fitToItems) {
                fit();
            }
            TextRenderer font = GameCanvas2.getTextRenderer();
            int x = position[0];
            int y = position[1];
            int cx = x + bounds[1];
            int cy = y + bounds[0];
            if (type == 1) {
                // Only type 1 gets a filled frame, and state picks the fill for the main menu or
                // for the lobby and table.
                g.setColor(state == 1 ? 0x3A2A08 : 0x0C3A1C);
                g.fillRect(x, y, size[0], size[1]);
                g.setColor(0xC6A836);
                g.drawRect(x, y, size[0] - 1, size[1] - 1);
            }
            g.setClip(x, y, size[0], size[1]);
            if (background != null) {
                background.setPosition(x, y);
                background.paint(g);
            }
            if (body != null) {
                // The body image is tiled down the popup's full height, and the clip cuts off the
                // last tile.
                for (int by = y; by < y + size[1]; by += body.getHeight()) {
                    body.setPosition(x, by);
                    body.paint(g);
                }
            }
            if (header != null) {
                // The header's first frame caps the top edge, and its last frame caps the bottom
                // edge.
                header.setFrame(0);
                header.setPosition(x, y);
                header.paint(g);
                header.setFrame(header.getFrameSequenceLength() - 1);
                header.setPosition(x, y + size[1] - header.getHeight());
                header.paint(g);
            }
            if (title != null) {
                font.drawText(g, title, x + (size[0] - font.measureText(title)) / 2, y + 3, Graphics.TOP | Graphics.LEFT);
            }
            if (showsImage && imageSprite != null) {
                // A negative coordinate centres the picture on that axis within the whole popup,
                // not within the content area.
                int ix = imagePosition[0] < 0 ? (size[0] - imageSprite.getWidth()) / 2 : imagePosition[0];
                int iy = imagePosition[1] < 0 ? (size[1] - imageSprite.getHeight()) / 2 : imagePosition[1];
                imageSprite.setPosition(x + ix, y + iy);
                imageSprite.paint(g);
            }
            // Text and list rows are clipped to the content area, so lines beyond it are drawn but
            // not seen.
            g.setClip(cx, cy, Math.max(0, contentWidth()), Math.max(0, contentHeight()));
            String[] wrapped = layout();
            for (int i = scrollOffset; i < wrapped.length; i++) {
                font.drawText(g, wrapped[i], cx, cy + (i - scrollOffset) * GameCanvas2.fontLineHeight, Graphics.TOP | Graphics.LEFT);
            }
            if (items != null) {
                // Scrolls the list only far enough to keep the selection on the last visible row.
                // With ten items, four rows and selection 6, the list starts at item 3.
                int first = Math.max(0, selectedIndex - visibleRows(lineHeight) + 1);
                for (int i = first; i < items.length; i++) {
                    int rowY = cy + (i - first) * lineHeight;
                    if (itemSprite != null) {
                        // The selected row shows the sprite's last frame, and the other rows show
                        // frame 0.
                        itemSprite.setFrame(i == selectedIndex ? itemSprite.getFrameSequenceLength() - 1 : 0);
                        itemSprite.setPosition(x + (size[0] - itemSprite.getWidth()) / 2, rowY);
                        itemSprite.paint(g);
                    } else if (i == selectedIndex) {
                        g.setColor(0xC6A836);
                        g.fillRect(cx, rowY, contentWidth(), lineHeight);
                    }
                    String s = label(i);
                    font.drawText(g, s, x + (size[0] - font.measureText(s)) / 2, rowY + 2, Graphics.TOP | Graphics.LEFT);
                }
                // Scroll arrows show only when the items overflow, with the first frame at the top
                // edge and the last frame at the bottom.
                if (scrollSprite != null && items.length > visibleRows(lineHeight)) {
                    scrollSprite.setFrame(0);
                    scrollSprite.setPosition(x + (size[0] - scrollSprite.getWidth()) / 2, y);
                    scrollSprite.paint(g);
                    scrollSprite.setFrame(scrollSprite.getFrameSequenceLength() - 1);
                    scrollSprite.setPosition(x + (size[0] - scrollSprite.getWidth()) / 2, y + size[1] - scrollSprite.getHeight());
                    scrollSprite.paint(g);
                }
            }
            // The button and footer row lies in the bottom margin, outside the content clip, so
            // the clip widens back to the whole popup.
            g.setClip(x, y, size[0], size[1]);
            int rowY = y + size[1] - lineHeight;
            if (buttons != null) {
                // Buttons share the width evenly: 200 pixels and three buttons give 66 pixels
                // each, and the selected one is filled 2 pixels in from its sides.
                int step = size[0] / buttons.length;
                for (int i = 0; i < buttons.length; i++) {
                    // Button values index popupButtonTexts, and they are the same ids that
                    // getButtonId returns.
                    String s = GameCanvas2.popupButtonTexts[buttons[i]];
                    if (i == selectedButton) {
                        g.setColor(0xC6A836);
                        g.fillRect(x + i * step + 2, rowY, step - 4, lineHeight - 2);
                    }
                    font.drawText(g, s, x + i * step + (step - font.measureText(s)) / 2, rowY + 1, Graphics.TOP | Graphics.LEFT);
                }
            } else if (footer != null) {
                font.drawText(g, footer, x + (size[0] - font.measureText(footer)) / 2, rowY + 1, Graphics.TOP | Graphics.LEFT);
            }
            // Resets the clip to the area's width and the full canvas height for whatever paints
            // next.
            g.setClip(0, 0, width, BaseCanvas.CANVAS_HEIGHT);
        }
    }
}
