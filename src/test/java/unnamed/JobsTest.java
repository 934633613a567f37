/*
 * Runs each job of the game end to end through a Phone started fresh in setUp after its stored
 * data is wiped. Each test presses keys or picks menu entries, awaits the scene or popup the
 * canvas reaches, and then checks GameCanvas2's static state and the values that Phone.reload
 * reads back from storage. tearDown stops the phone, so no test carries a running MIDlet into the
 * next.
 */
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
        // FIRE leaves the splash; the main menu popup then lists item id 16 first.
        phone.key(Phone.FIRE);
        phone.awaitScene("MainMenu");
        assertEquals("menuPopup", phone.canvas.menuManager.popup.name);
        assertEquals(16, phone.canvas.menuManager.popup.getItemId(0));
        // the canvas ends the menu and starts it again
        final Painter menu = phone.canvas.getMainMenu();
        // endByName drops the menu Painter to state 1, and startByName brings it to state 4 or
        // higher with menuPopup open again. Both are awaited because the state changes on the
        // canvas's own pass, not inside the call.
        phone.canvas.endByName("MainMenu");
        phone.await("the menu's end", () -> menu.state == 1);
        phone.canvas.startByName("MainMenu");
        phone.await("the menu again", () -> menu.state >= 4);
        assertNotNull(phone.canvas.menuManager.popup);
        assertEquals("menuPopup", phone.canvas.menuManager.popup.name);
    }

    @Test
    public void soundOptionTurnsSoundOffAndIsSaved() throws Exception {
        // While no name is registered, menu index 2 opens the options popup. Its first item has id
        // 1 with sound on, and the same slot shows id 2 once FIRE turns sound off.
        phone.menu(2);
        MenuManager.Popup options = phone.canvas.menuManager.popup;
        assertEquals("optionPopup", options.name);
        assertEquals(1, options.getItemId(0));
        phone.key(Phone.FIRE);
        assertFalse(GameCanvas2.soundEnabled);
        assertEquals(2, options.getItemId(0));
        // The saved "ing" value reads 0 after the toggle, so the sound choice outlives a restart.
        assertEquals(0, Phone.reload().readInt("ing"));
    }

    @Test
    public void resetClearsGamesWinsAndRecords() throws Exception {
        // Seeds one won game, a bankroll and a best hand so that the reset has something to clear.
        // Under card = suit * 13 + rank, the cards 12, 25, 38 and 51 are the four aces.
        phone.canvas.recordGame(true);
        phone.canvas.setBankroll(5000);
        phone.canvas.updateBestHands(new int[] { 12, 25, 38, 51, 11, 24, 0 });
        phone.menu(2);
        // DOWN then FIRE picks the second options item, which opens the reset confirmation.
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        MenuManager.Popup reset = phone.canvas.menuManager.popup;
        assertEquals("resetPopup", reset.name);
        assertEquals(Painter.resetText, reset.text);
        // RIGHT moves to the popup's second button, and FIRE on it carries out the reset, as the
        // asserts below show.
        phone.key(Phone.RIGHT);
        phone.key(Phone.FIRE);
        assertEquals(0, GameCanvas2.playCount);
        assertEquals(0, GameCanvas2.winCount);
        // The reset puts bestBankroll back to 2000, not 0. It marks bestHands[0] with -1 and saves
        // 0 under "wgc".
        assertEquals(2000, GameCanvas2.bestBankroll);
        assertEquals(-1, GameCanvas2.bestHands[0]);
        assertEquals(0, Phone.reload().readInt("wgc"));
        assertEquals("menuPopup", phone.canvas.menuManager.popup.name);
    }

    @Test
    public void statisticsShowGamesAndWins() throws Exception {
        // After phone.register, menu index 2 opens the statistics popup instead of the options.
        phone.register();
        phone.canvas.recordGame(true);
        phone.canvas.recordGame(false);
        phone.menu(2);
        MenuManager.Popup stats = phone.canvas.menuManager.popup;
        assertEquals("statistic", stats.name);
        // Two recorded games with one win give a 50% rate. stats.text is passed as the message so
        // that a failure shows the whole text.
        assertTrue(stats.text, stats.text.indexOf("Games: 2 Wins: 1 Win rate: 50%") >= 0);
        assertTrue(stats.showsImage);
    }

    @Test
    public void helpAndAboutOpenTheirPagesAndTheSoftKeysGoBack() throws Exception {
        // Menu index 3 opens the About page, and SOFT_LEFT returns to the main menu popup.
        Painter menu = (Painter) phone.menu(3);
        MenuManager manager = phone.canvas.menuManager;
        assertEquals("menuAbout", manager.popup.name);
        assertEquals(Painter.aboutText, manager.popup.text);
        phone.key(Phone.SOFT_LEFT);
        assertEquals("menuPopup", manager.popup.name);
        // Four DOWN presses and FIRE open the help list.
        for (int i = 0; i < 4; i++) phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        assertEquals("menuHelp", manager.popup.name);
        // The help list's selected input is helpLines[0]. DOWN and FIRE open a topic page whose
        // text is helpLines[5]. SOFT_RIGHT leaves that page, and the popup's text becomes null
        // while the list now selects helpLines[1].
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
        // With no saved name, menu index 0 opens an LCDUI name Form. It is awaited because the
        // form is shown after the call returns.
        phone.menu(0);
        phone.await("the name form", () -> phone.form() != null);
        Form form = phone.form();
        // The form's command listener is reached by reflection through Displayable's
        // getCommandListener, so the test can call NameEntryForm.commandAction with its OK command
        // directly.
        java.lang.reflect.Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        NameEntryForm entry = (NameEntryForm) listener.invoke(form);
        // A name of only spaces is refused, and the form's last StringItem then shows errorText.
        entry.nameField.setString("  ");
        entry.commandAction(entry.okCommand, form);
        assertEquals(NameEntryForm.errorText, ((StringItem) form.get(form.size() - 1)).getText());
        entry.nameField.setString("Joe");
        entry.commandAction(entry.okCommand, form);
        // A valid name is saved under "nn", clears nicknameRequired and leads on to avatar
        // selection.
        assertEquals("Joe", Phone.reload().readString("nn"));
        assertFalse(GameCanvas2.nicknameRequired);
        phone.awaitScene("selectAvatar");
    }

    @Test
    public void avatarChoiceIsSavedAndOpensTheChampionPages() throws Exception {
        // With the name marked unconfirmed, menu index 0 goes to avatar selection.
        phone.canvas.setNameConfirmed(false);
        phone.menu(0);
        phone.awaitScene("selectAvatar");
        // One RIGHT step selects avatar id 10. FIRE saves it under "ai", sets avatarChosen and
        // opens the champion pages.
        phone.key(Phone.RIGHT);
        phone.key(Phone.FIRE);
        assertEquals(10, GameCanvas2.avatarId);
        phone.awaitScene("championMode");
        assertEquals(10, Phone.reload().readInt("ai"));
        assertTrue(GameCanvas2.avatarChosen);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        // Menu index 5 destroys the MIDlet, which Phone reports through its static destroyed flag.
        phone.menu(5);
        assertTrue(Phone.destroyed);
    }

    @Test
    public void lobbyListsRoomsOpensTablesAndChecksTheMinimum() throws Exception {
        phone.canvas.setNameConfirmed(false);
        phone.menu(1);
        phone.awaitScene("selectAvatar");
        phone.key(Phone.FIRE);
        Scene rooms = phone.awaitScene("Lobby0");
        // Room list Lobby0 shows 4 rooms. The text of popup "1" ends with the selected room's
        // minimum, here 100 chips.
        assertEquals(4, Phone.field(rooms, "roomCount"));
        assertTrue(phone.canvas.menuManager.get("1").text.endsWith("Minimum 100 chips."));
        // Moving right and back left must land on the same room, which the unchanged minimum text
        // shows.
        phone.key(Phone.RIGHT);
        phone.key(Phone.LEFT);
        assertTrue(phone.canvas.menuManager.get("1").text.endsWith("Minimum 100 chips."));
        phone.key(Phone.RIGHT);
        phone.key(Phone.FIRE);
        // FIRE on the second room opens the table list Lobby1 with 3 tables. SOFT_LEFT and FIRE
        // lead back to the room list.
        Scene tables = phone.awaitScene("Lobby1");
        assertEquals(3, Phone.field(tables, "tableCount"));
        phone.key(Phone.SOFT_LEFT);
        phone.key(Phone.FIRE);
        rooms = phone.awaitScene("Lobby0");
        // A bankroll of 500 is below the next room's 1000-chip minimum. FIRE there opens popup "2"
        // instead of a table, and SOFT_RIGHT closes that popup again.
        phone.canvas.setBankroll(500);
        phone.key(Phone.DOWN);
        // Moving the selection scrolls over several frames, so the text is read only once
        // scrollFrames has fallen to 0.
        phone.await("the scroll", () -> ((Integer) Phone.field(phone.top(), "scrollFrames")).intValue() <= 0);
        assertTrue(phone.canvas.menuManager.get("1").text.endsWith("Minimum 1000 chips."));
        phone.key(Phone.FIRE);
        assertNotNull(phone.canvas.menuManager.get("2"));
        phone.key(Phone.SOFT_RIGHT);
        assertNull(phone.canvas.menuManager.get("2"));
        phone.key(Phone.UP);
        phone.await("the scroll", () -> ((Integer) Phone.field(phone.top(), "scrollFrames")).intValue() <= 0);
        phone.key(Phone.FIRE);
        // In the room the bankroll can afford, the table seats the player with all 500 chips,
        // which sit in the last entry of startingChips.
        Scene table = phone.awaitScene("pokerTable");
        int[] start = (int[]) Phone.field(table, "startingChips");
        assertEquals(500, start[start.length - 1]);
    }

    @Test
    public void tableDealsPlaysTheHandOutAndDealsTheNext() throws Exception {
        phone.register();
        phone.menu(1);
        phone.awaitScene("Lobby0");
        phone.key(Phone.FIRE);
        // awaitTurn returns the table once the local player is asked to act.
        PokerTableScreen table = phone.awaitTurn();
        LocalServer server = phone.canvas.localServer;
        int chips = 0;
        int[] start = (int[]) Phone.field(table, "startingChips");
        // The starting chips of all seats are summed so the check below can show that the hand
        // moves chips between stacks but creates or loses none.
        for (int i = 0; i < start.length; i++) chips += start[i];
        // LEFT then FIRE picks the action that folds, as me.folded confirms.
        phone.key(Phone.LEFT);
        phone.key(Phone.FIRE);
        phone.await("the hand's end", () -> Boolean.TRUE.equals(Phone.field(table, "roundOver")));
        int after = 0;
        for (int i = 0; i < server.stacks.length; i++) after += server.stacks[i];
        Seat me = table.players[table.players.length - 1];
        assertTrue(me.folded);
        // The bankroll mirrors the local player's stack, which is the last entry of server.stacks.
        assertEquals(server.stacks[server.stacks.length - 1], GameCanvas2.bankroll);
        int[] winners = (int[]) Phone.field(table, "winnerIds");
        assertTrue(winners[0] > 0);
        assertEquals(chips, after);
        // FIRE after the hand's end deals hand number 2.
        phone.key(Phone.FIRE);
        phone.await("the next hand", () -> ((Integer) Phone.field(table, "handNumber")).intValue() == 2);
    }

    @Test
    public void beatingAChampionTableOpensTheNextRoundWithItsOwnOpponents() throws Exception {
        phone.register();
        phone.menu(0);
        phone.awaitScene("championMode");
        int[] order = GameCanvas2.opponentOrder;
        // Seats only the first opponent, with 20 chips, against the avatar with 5000, so that the
        // table can be won within a few hands.
        phone.canvas.setChampionSeats(new int[] { order[0], GameCanvas2.avatarId }, new int[] { 20, 5000 });
        // Seeding both the opponent AI's Random and the deck with 4 makes the same hands come up
        // on each run.
        phone.canvas.localServer.ai.random = new java.util.Random(4);
        Phone.seedDeck(4);
        // FIRE, RIGHT and one FIRE per opponent page walk through the champion pages, and the last
        // FIRE starts the table.
        phone.key(Phone.FIRE);
        phone.key(Phone.RIGHT);
        for (int i = 0; i < order.length; i++) phone.key(Phone.FIRE);
        final PokerTableScreen table = (PokerTableScreen) phone.awaitScene("pokerTable");
        // Plays up to 10 hands. On the local turn, UP and FIRE pick an action. At a hand's end,
        // the loop stops once stacks[0] has fallen under its starting 20; otherwise FIRE deals the
        // next hand.
        for (int hand = 0; hand < 10; hand++) {
            phone.await("a turn or the hand's end", () -> Boolean.TRUE.equals(Phone.field(table, "roundOver"))
                || Boolean.TRUE.equals(Phone.field(table, "isLocalTurn")) && Boolean.TRUE.equals(Phone.field(table, "actionMenuShown")));
            if (!Boolean.TRUE.equals(Phone.field(table, "roundOver"))) {
                phone.key(Phone.UP);
                phone.key(Phone.FIRE);
            } else if (phone.canvas.localServer.stacks[0] < 20) {
                break;
            } else {
                phone.key(Phone.FIRE);
            }
        }
        // Winning the table moves championIndex to 1 and leaves championSaved false. Two FIREs
        // lead back to the champion pages, now headed "Round 2" with seatCounts[1] - 1 opponents.
        phone.await("the next round", () -> GameCanvas2.championIndex == 1);
        assertFalse(GameCanvas2.championSaved);
        phone.key(Phone.FIRE);
        phone.key(Phone.FIRE);
        phone.awaitScene("championMode");
        assertEquals(GameConfig.seatCounts[1] - 1, GameCanvas2.opponentOrder.length);
        assertTrue(phone.canvas.menuManager.popup.text.startsWith("Round 2\n"));
    }

    @Test
    public void championPagesStartATableAndTheRunIsOfferedAgain() throws Exception {
        phone.register();
        phone.menu(0);
        Scene pages = phone.awaitScene("championMode");
        MenuManager.Popup page = phone.canvas.menuManager.popup;
        // The first page's first button has id 5.
        assertEquals(5, page.getButtonId(0));
        phone.key(Phone.FIRE);
        int[] order = GameCanvas2.opponentOrder;
        // A page's text is the opponent's name, a "\n \n" gap, then the opponent's description.
        assertEquals(phone.canvas.gameConfig.getName(order[0]) + "\n \n" + phone.canvas.gameConfig.getDescription(order[0]), page.text);
        phone.key(Phone.RIGHT);
        for (int i = 1; i < order.length; i++) phone.key(Phone.FIRE);
        // After the remaining FIREs, opponentIndex stands on the last opponent and the selected
        // button has id 6, which starts the table.
        assertEquals(order.length - 1, GameCanvas2.opponentIndex);
        assertEquals(6, page.getButtonId(page.selectedButton));
        phone.key(Phone.FIRE);
        PokerTableScreen table = (PokerTableScreen) phone.awaitScene("pokerTable");
        // Seats 0 to order.length - 1 hold the opponents in page order.
        for (int i = 0; i < order.length; i++) assertEquals(order[i], table.players[i].id);
        // Restarting the phone without a wipe and picking menu index 0 goes straight to a table
        // with the same seats, so the champion run survives the restart.
        phone.stop();
        phone = Phone.start();
        phone.menu(0);
        table = (PokerTableScreen) phone.awaitScene("pokerTable");
        for (int i = 0; i < order.length; i++) assertEquals(order[i], table.players[i].id);
    }
}
