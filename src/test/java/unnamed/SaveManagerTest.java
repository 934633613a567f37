/*
 * Fills the record store with a value, sets the free space to zero, and checks that a fresh reload
 * still reads the value saved before the failed rewrite.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class SaveManagerTest {
    @Test
    public void aValueThatCannotBeRewrittenKeepsItsOldValue() throws Exception {
        SaveManager save = Phone.reload();
        save.putInt("kept", 1);
        save.flush();
        Phone.spaceLeft = 0;
        try {
            save.putInt("kept", 2);
            save.flush();
        } finally {
            Phone.spaceLeft = Integer.MAX_VALUE;
        }
        assertEquals(1, Phone.reload().readInt("kept"));
    }
}
