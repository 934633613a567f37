/*
 * Splits one line of text into pieces no wider than a pixel limit, using a single shared instance.
 * breakLines resets the cursor fields and calls findBreak until it returns -1, cutting each piece
 * from the previous end to the new one. Widths come from the Font when TextRenderer is in mode 1,
 * or from TextRenderer's static glyph table in mode 2. The returned Vector belongs to the instance
 * and is emptied by the next call.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Text line-break algorithm.
 *
 * <p>Splits text into lines that fit a given width.</p>
 */
public final class LineBreaker {

    private Vector lines = new Vector();
    private static final LineBreaker instance = new LineBreaker();
    private Font font;
    private int maxWidth;
    /**
     * A value of 1 breaks only at characters up to space. Any other value treats the rest of the
     * text as one piece, which is broken only by width or at a newline.
     */
    private int lineMode;
    private String text;
    private int position;
    private int lineStart;
    private int lineEnd;


    private static LineBreaker fetchInstance() {
        return instance;
    }


    private LineBreaker() {
    }


    private final Vector breakLines(Font font, String text, int maxWidth) {
        this.font = font;
        this.text = text;
        this.maxWidth = maxWidth;
        this.lines.removeAllElements();
        this.position = 0;
        this.lineStart = 0;
        this.lineEnd = 0;
        this.lineEnd = this.findBreak();
        while (this.lineEnd != -1) {
            this.lines.addElement(text.substring(this.lineStart, this.lineEnd));
            // The next piece starts where this one ended, and findBreak has already left position
            // there.
            this.lineStart = this.lineEnd;
            this.lineEnd = this.findBreak();
        }
        return this.lines;
    }


    /**
     * Example in line mode 1, where 'ab cd' fits and 'ab cd ef' does not: starting at 0 it accepts
     * 'ab', then 'ab cd', fails on 'ab cd ef' and returns 6. The piece 'ab cd ' therefore keeps
     * its trailing space, and the next call returns 8 for 'ef'.
     */
    private final int findBreak() {
        int charIndex = this.position;
        int length = this.text.length();
        if (this.position >= length) {
            return -1;
        }
        int breakIndex = this.position;
        while (true) {
            // Advance to the end of the current word (line mode 1) or of the text
            if ((charIndex < length && this.text.charAt(charIndex) > ' ' && this.lineMode == 1) || (charIndex < length && this.lineMode != 1)) {
                ++charIndex;
                continue;
            }
            int textWidth = 0;
            if (TextRenderer.getMode() == 1) {
                textWidth = this.font.stringWidth(this.text.substring(breakIndex, charIndex));
            } else if (TextRenderer.getMode() == 2) {
                textWidth = this.measureSegment(this.text.substring(breakIndex, charIndex));
            }
            // Only the first word of a piece can be cut. A later word that overflows ends the
            // piece before itself.
            if (this.position == breakIndex && textWidth > this.maxWidth) {
                // The first word alone is too wide: cut it inside
                if (TextRenderer.getMode() == 1) {
                    while (this.font.stringWidth(this.text.substring(breakIndex, --charIndex)) > this.maxWidth) {
                    }
                } else if (TextRenderer.getMode() == 2) {
                    while (this.measureSegment(this.text.substring(breakIndex, --charIndex)) > this.maxWidth) {
                    }
                }
                // The cut ends the line exactly where the part that fits ends.
                this.position = charIndex;
                return this.position;
            }
            if (textWidth <= this.maxWidth) {
                this.position = charIndex;
            }
            if (textWidth > this.maxWidth || charIndex >= length || this.text.charAt(charIndex) == '\n') {
                break;
            }
            ++charIndex;
        }
        if (this.position >= length) {
            return this.position;
        }
        // Steps past the separator after the last fitting word, so that space or newline ends this
        // piece rather than starting the next.
        return ++this.position;
    }


    private final int measureSegment(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); ++i) {
            try {
                // Glyph rows start at character 32 and column 2 holds the width. A character
                // outside the table, or a missing table, throws and falls back to the font's
                // character width.
                width += TextRenderer.getGlyphs()[text.charAt(i) - 32][2] + TextRenderer.getCharSpacing();
                continue;
            }
            catch (Exception ex) {
                width += this.font.charWidth(text.charAt(i)) + TextRenderer.getCharSpacing();
            }
        }
        return width;
    }


    public static final LineBreaker getInstance() {
        return LineBreaker.fetchInstance();
    }


    public static final void setLineMode(LineBreaker instance, int mode) {
        instance.lineMode = mode;
    }


    public static final Vector breakLines(LineBreaker instance, Font font, String text, int maxWidth) {
        return instance.breakLines(font, text, maxWidth);
    }

}
