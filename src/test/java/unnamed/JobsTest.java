package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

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

    @Test
    public void soundOptionTurnsSoundOffAndIsSaved() throws Exception {
        phone.menu(2);
        MenuManager.Popup options = phone.canvas.menuManager.popup;
        assertEquals("optionPopup", options.name);
        assertEquals(1, options.getItemId(0));
        phone.key(Phone.FIRE);
        assertFalse(GameCanvas2.soundEnabled);
        assertEquals(2, options.getItemId(0));
        assertEquals(0, Phone.reload().readInt("ing"));
    }

    @Test
    public void resetClearsGamesWinsAndRecords() throws Exception {
        phone.canvas.recordGame(true);
        phone.canvas.setCurrentBestRecord(5000);
        phone.canvas.updateBestHands(new int[] { 12, 25, 38, 51, 11, 24, 0 });
        phone.menu(2);
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        MenuManager.Popup reset = phone.canvas.menuManager.popup;
        assertEquals("resetPopup", reset.name);
        assertEquals(Painter.resetText, reset.text);
        phone.key(Phone.RIGHT);
        phone.key(Phone.FIRE);
        assertEquals(0, GameCanvas2.playCount);
        assertEquals(0, GameCanvas2.winCount);
        assertEquals(2000, GameCanvas2.bestRecord);
        assertEquals(-1, GameCanvas2.bestHands[0]);
        assertEquals(0, Phone.reload().readInt("wgc"));
        assertEquals("menuPopup", phone.canvas.menuManager.popup.name);
    }

    @Test
    public void statisticsShowGamesAndWins() throws Exception {
        phone.register();
        phone.canvas.recordGame(true);
        phone.canvas.recordGame(false);
        phone.menu(2);
        MenuManager.Popup stats = phone.canvas.menuManager.popup;
        assertEquals("statistic", stats.name);
        assertTrue(stats.text, stats.text.indexOf("Games: 2 Wins: 1 Win rate: 50%") >= 0);
        assertTrue(stats.showsImage);
    }

    @Test
    public void helpAndAboutOpenTheirPagesAndTheSoftKeysGoBack() throws Exception {
        Painter menu = (Painter) phone.menu(3);
        MenuManager manager = phone.canvas.menuManager;
        assertEquals("menuAbout", manager.popup.name);
        assertEquals(Painter.aboutText, manager.popup.text);
        phone.key(Phone.SOFT_LEFT);
        assertEquals("menuPopup", manager.popup.name);
        for (int i = 0; i < 4; i++) phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        assertEquals("menuHelp", manager.popup.name);
        assertEquals(menu.helpLines[0], manager.popup.getInput());
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        assertEquals(menu.helpLines[5], manager.popup.text);
        phone.key(Phone.SOFT_RIGHT);
        assertNull(manager.popup.text);
        assertEquals(menu.helpLines[1], manager.popup.getInput());
        phone.key(Phone.SOFT_LEFT);
        assertEquals("menuPopup", manager.popup.name);
    }

    @Test
    public void nameEntryRefusesAnEmptyNameAndSavesAValidOne() throws Exception {
        phone.menu(0);
        phone.await("the name form", () -> phone.form() != null);
        Form form = phone.form();
        java.lang.reflect.Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        NameEntryForm entry = (NameEntryForm) listener.invoke(form);
        entry.nameField.setString("  ");
        entry.commandAction(entry.okCommand, form);
        assertEquals(NameEntryForm.errorText, ((StringItem) form.get(form.size() - 1)).getText());
        entry.nameField.setString("Joe");
        entry.commandAction(entry.okCommand, form);
        assertEquals("Joe", Phone.reload().readString("nn"));
        assertFalse(GameCanvas2.nicknameRequired);
        phone.awaitScene("selectAvatar");
    }

    @Test
    public void avatarChoiceIsSavedAndOpensTheChampionPages() throws Exception {
        phone.canvas.setNameConfirmed(false);
        phone.menu(0);
        phone.awaitScene("selectAvatar");
        phone.key(Phone.RIGHT);
        phone.key(Phone.FIRE);
        assertEquals(10, GameCanvas2.aiLevel);
        assertEquals(10, Phone.reload().readInt("ai"));
        assertTrue(GameCanvas2.showAnimations);
        phone.awaitScene("championMode");
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        phone.menu(5);
        assertTrue(Phone.destroyed);
    }
}
