/*
 * Loads a font of 95 glyphs, each given { 0, 0, 10 }, and sets char spacing to 0. With these, 35
 * pixels fit three characters: "abcdefghij" is cut into abc, def, ghi and j. "ab cd" breaks after
 * the space, which stays at the end of the first line.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class LineBreakerTest extends Phone.Hosted {
    @Test
    public void aWordTooWideIsCutWhereTheFittingPartEnds() throws Exception {
        int[][] glyphs = new int[95][];
        for (int i = 0; i < glyphs.length; i++) {
            glyphs[i] = new int[] { 0, 0, 10 };
        }
        TextRenderer renderer = new TextRenderer(new TextBundle(1));
        renderer.loadFont("/image_font.png", glyphs, 11, 0, 0);
        renderer.setCharSpacing(0);
        assertArrayEquals(new String[] { "abc", "def", "ghi", "j" }, renderer.wrapText("abcdefghij", 35));
        assertArrayEquals(new String[] { "ab ", "cd" }, renderer.wrapText("ab cd", 35));
    }
}
