package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** One test a job, through the MIDlet as the game joins it. */
public class JobsTest {
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        Phone.wipe();
        phone = Phone.start();
    }

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    @Test
    public void startShowsTheMainMenuAfterTheSplash() throws Exception {
        phone.key(Phone.FIRE);
        phone.awaitScene("MainMenu");
        assertEquals("menuPopup", phone.canvas.menuManager.popup.name);
        assertEquals(16, phone.canvas.menuManager.popup.getItemId(0));
    }
}
