/*
 * Measures, wraps and draws text either with a device Font (mode 1) or with a bitmap font cut from
 * one image by a glyph table (mode 2). The mode, glyph table and character spacing are static, so
 * a loadFont or setFont call on any instance changes how every renderer and LineBreaker measure.
 * wrapText splits on newlines and hands each line to the shared LineBreaker with this renderer's
 * font and line mode. In mode 2, drawText draws glyph regions one by one and falls back to the
 * system font for characters the table lacks.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TextRenderer {

    private Font font;
    public int color;

    private Image fontImage;
    private Image highlightImage;
    private int lineMode;
    private int language;
    /**
     * 1 means Font and 2 means glyph image. Any other value makes getLineHeight and measureText
     * return -1 and makes drawText draw nothing.
     */
    private static int mode = 1;
    /**
     * Rows are indexed by character minus 32, and each row holds the glyph's x, y and width within
     * the font image.
     */
    private static int[][] glyphs;
    private int glyphHeight;
    private static int charSpacing = 0;

    // Colors that select the glyph image: index 0 the font image, index 1 the highlight image
    private int[] highlightColors = new int[2];


    public TextRenderer(TextBundle locale) {
        // The bundle's language value also becomes the line mode, so only language 1 breaks at
        // words.
        this.lineMode = locale.language;
        this.language = locale.language;
    }


    public final int getLineHeight() {
        switch (mode) {
            case 1: {
                return this.font.getHeight();
            }
            case 2: {
                return this.glyphHeight;
            }
        }
        return -1;
    }


    public final int measureText(String text) {
        switch (mode) {
            case 1: {
                return this.font.stringWidth(text);
            }
            case 2: {
                int retval = 0;
                for (int i = 0; i < text.length(); ++i) {
                    try {
                        // Example: 'A' is character 65, so it reads row 33 and adds that glyph's
                        // width plus the spacing.
                        retval += TextRenderer.glyphs[text.charAt(i) - 32][2] + charSpacing;
                    }
                    catch (Exception ex) {
                        // A character with no glyph is measured in a small system font, and the
                        // renderer keeps its own font.
                        Font small = Font.getFont(64, 0, 8);
                        retval += small.charWidth(text.charAt(i)) + charSpacing;
                    }
                }
                return retval;
            }
        }
        return -1;
    }


    /**
     * Both images come from the same url. The color passed in becomes the base colour that selects
     * the plain font image.
     */
    public final void loadFont(String url, int[][] table, int height, int color, int style) throws IOException {
        this.fontImage = Image.createImage(url);
        this.highlightImage = Image.createImage(url);
        TextRenderer.glyphs = table;
        this.glyphHeight = height;
        TextRenderer.mode = 2;
        this.color = color;
        this.highlightColors[0] = color;
    }


    public final void setMode(int mode) {
        TextRenderer.mode = mode;
    }


    public final void setFont(Font font) {
        this.font = font;
        TextRenderer.mode = 1;
    }


    public final String[] wrapText(String text, int maxWidth) {
        Vector lines = new Vector();
        int totalLines = 0;
        int index = 0;
        String remaining = text;
        // A newline that is the last character is dropped rather than adding an empty line, so
        // 'a\nb\n' gives the lines 'a' and 'b'.
        for (int newline = text.indexOf('\n'); newline != -1; newline = remaining.indexOf('\n')) {
            if (newline == remaining.length() - 1) {
                remaining = remaining.substring(0, newline);
                continue;
            }
            lines.addElement(remaining.substring(0, newline));
            remaining = remaining.substring(newline + 1);
        }
        // The text after the last newline is kept even when empty, but an empty line wraps to no
        // pieces, so empty text yields an empty array.
        lines.addElement(remaining);
        String[][] buffers = new String[lines.size()][];
        for (int i = 0; i < lines.size(); ++i) {
            // Each source line is wrapped on its own, and all the pieces are then copied in order
            // into one flat array.
            buffers[i] = this.wrapLine((String)lines.elementAt(i), maxWidth);
            totalLines += buffers[i].length;
        }
        String[] ret = new String[totalLines];
        for (int i = 0; i < buffers.length; ++i) {
            System.arraycopy(buffers[i], 0, ret, index, buffers[i].length);
            index += buffers[i].length;
        }
        return ret;
    }


    public final void setCharSpacing(int charSpacing) {
        TextRenderer.charSpacing = charSpacing;
    }


    private String[] wrapLine(String text, int maxWidth) {
        LineBreaker breaker = LineBreaker.getInstance();
        LineBreaker.setLineMode(breaker, this.lineMode);
        Vector lines = LineBreaker.breakLines(breaker, this.font, text, maxWidth);
        String[] ret = new String[lines.size()];
        // Copied at once because the breaker reuses this Vector and clears it on its next call.
        lines.copyInto(ret);
        return ret;
    }


    public final void drawText(Graphics g, String text, int x, int y, int anchor) {
        if (mode == 1) {
            g.setFont(this.font);
            g.setColor(this.color);
            g.drawString(text, x, y, anchor);
        } else if (mode == 2) {
            for (int i = 0; i < text.length(); ++i) {
                try {
                    int[] glyph = TextRenderer.glyphs[text.charAt(i) - 32];
                    // A space only advances x by the space glyph's width.
                    if (text.charAt(i) == ' ') {
                        x += glyph[2] + charSpacing;
                        continue;
                    }
                    // In language 10 (German), "(c)" and seven "(:X)" codes map to the last eight
                    // glyph rows; in other languages only "(c)" is special and uses the last row.
                    if (this.language == 10) {
                        // These bounds checks keep each substring inside the text. A matched code
                        // is consumed by advancing i past its remaining characters.
                        if (i < text.length() - 2) {
                            if (text.substring(i, i + 3).equals("(c)")) {
                                glyph = TextRenderer.glyphs[TextRenderer.glyphs.length - 8];
                                i += 2;
                            } else if (i < text.length() - 3) {
                                if (text.substring(i, i + 4).equals("(:A)")) {
                                    glyph = TextRenderer.glyphs[TextRenderer.glyphs.length - 7];
                                    i += 3;
                                } else if (text.substring(i, i + 4).equals("(:a)")) {
                                    glyph = TextRenderer.glyphs[TextRenderer.glyphs.length - 6];
                                    i += 3;
                                } else if (text.substring(i, i + 4).equals("(:U)")) {
                                    glyph = TextRenderer.glyphs[TextRenderer.glyphs.length - 5];
                                    i += 3;
                                } else if (text.substring(i, i + 4).equals("(:u)")) {
                                    glyph = TextRenderer.glyphs[TextRenderer.glyphs.length - 4];
                                    i += 3;
                                } else if (text.substring(i, i + 4).equals("(:O)")) {
                                    glyph = TextRenderer.glyphs[TextRenderer.glyphs.length - 3];
                                    i += 3;
                                } else if (text.substring(i, i + 4).equals("(:o)")) {
                                    glyph = TextRenderer.glyphs[TextRenderer.glyphs.length - 2];
                                    i += 3;
                                } else if (text.substring(i, i + 4).equals("(:B)")) {
                                    glyph = TextRenderer.glyphs[TextRenderer.glyphs.length - 1];
                                    i += 3;
                                }
                            }
                        }
                    } else if (i < text.length() - 2 && text.substring(i, i + 3).equals("(c)")) {
                        glyph = TextRenderer.glyphs[TextRenderer.glyphs.length - 1];
                        i += 2;
                    }
                    // In effect, the highlight image is used only when color equals
                    // highlightColors[1] and differs from highlightColors[0]; every other color
                    // draws from the font image.
                    if (this.color != this.highlightColors[0] && (this.color == this.highlightColors[0] || this.color == this.highlightColors[1])) {
                        if (this.color == this.highlightColors[1]) {
                            g.drawRegion(this.highlightImage, glyph[0], glyph[1], glyph[2], this.glyphHeight, Sprite.TRANS_NONE, x, y, anchor);
                        }
                    } else {
                        g.drawRegion(this.fontImage, glyph[0], glyph[1], glyph[2], this.glyphHeight, Sprite.TRANS_NONE, x, y, anchor);
                    }
                    // The advance uses the glyph width, including for the multi-character codes,
                    // which each draw as one glyph.
                    x += glyph[2] + charSpacing;
                }
                catch (Exception ex) {
                    // A character outside the table throws on the row lookup and is drawn as a
                    // string in the Graphics' current font, using the renderer's color.
                    g.setColor(this.color);
                    g.drawString(new StringBuffer().append("").append(text.charAt(i)).toString(), x, y, anchor);
                    x += g.getFont().charWidth(text.charAt(i)) + charSpacing;
                }
            }
        }
    }


    public static final int getMode() {
        return TextRenderer.mode;
    }


    public static final int[][] getGlyphs() {
        return TextRenderer.glyphs;
    }


    public static final int getCharSpacing() {
        return TextRenderer.charSpacing;
    }

}
