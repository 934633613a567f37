/*
 * Writes bundle files into the classpath root, loads them through TextBundle, and checks line
 * splitting and lookups. Each test has a 5-second timeout, so a load that never ends fails the
 * test.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class TextBundleTest {

    private static TextBundle load(String postfix, String content) throws Exception {
        // The file must sit in a directory on the classpath, named "en" plus the postfix plus
        // ".txt", for loadBundle to find it.
        File root = new File(TextBundleTest.class.getResource("/").toURI());
        FileOutputStream out = new FileOutputStream(new File(root, "en" + postfix + ".txt"));
        out.write(content.getBytes("UTF-8"));
        out.close();
        TextBundle bundle = new TextBundle(1);
        bundle.loadBundle(postfix);
        return bundle;
    }

    @Test(timeout = 5000)
    public void lastLineWithoutNewlineIsRead() throws Exception {
        // The file mixes CRLF and LF endings, has an '=' inside a value, and lacks a final
        // newline. D is absent, so its own key comes back.
        TextBundle bundle = load("-tail", "A=one\r\nB=two=2\nC=three");
        assertEquals("one", bundle.getText("A"));
        assertEquals("two=2", bundle.getText("B"));
        assertEquals("three", bundle.getText("C"));
        assertEquals("D", bundle.getText("D"));
    }

    @Test(timeout = 5000)
    public void fileLargerThanOneReadIsRead() throws Exception {
        StringBuffer text = new StringBuffer();
        // The lines run from 13 bytes (KEY0=value 0) to 19 bytes (KEY1999=value 1999), giving
        // 35780 bytes in all.
        for (int i = 0; i < 2000; i++) {
            text.append("KEY").append(i).append("=value ").append(i).append('\n');
        }
        TextBundle bundle = load("-large", text.toString());
        assertEquals("value 0", bundle.getText("KEY0"));
        assertEquals("value 1999", bundle.getText("KEY1999"));
    }
}
