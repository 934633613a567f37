/*
 * Drives MenuManager popups directly on a 176 by 200 area. One test moves a list selection, which
 * wraps from the last item to the first, and checks that the popup stack changes in order on open,
 * close, remove and repeated closeAll. The other fills a 100 by 60 text popup past its height,
 * counts scrollDown steps until the offset stops, and scrolls back up to 0.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MenuManagerTest extends Phone.Hosted {
    @Test
    public void listSelectionMovesAndGivesTheChosenItem() {
        MenuManager manager = new MenuManager();
        manager.setSize(176, 200);
        manager.openPopup(2, "list");
        String[] ids = { "16", "17", "6" };
        manager.popup.setItems(1, ids);
        manager.popup.selectNext();
        manager.popup.selectNext();
        assertEquals(6, manager.popup.getItemId(manager.popup.selectedIndex));
        manager.popup.selectNext();
        assertEquals(16, manager.popup.getItemId(manager.popup.selectedIndex));
        manager.popup.selectPrevious();
        // Changing ids after setItems changes what getInput gives to Painter.menuLabels[7], so the
        // popup reads the very array it was given.
        ids[2] = "7";
        assertEquals(Painter.menuLabels[7], manager.popup.getInput());
        manager.openPopup(1, "over");
        assertSame(manager.popup, manager.get("over"));
        // Closing the top popup uncovers "list" again beneath it.
        manager.closePopup();
        assertEquals("list", manager.popup.name);
        manager.remove("list");
        assertNull(manager.get("list"));
        manager.closeAll();
        // A second closeAll on an empty stack is accepted and leaves popup null.
        manager.closeAll();
        assertNull(manager.popup);
    }

    @Test
    public void textLongerThanThePopupScrollsToItsEndAndBack() {
        MenuManager manager = new MenuManager();
        manager.setSize(176, 200);
        manager.openPopup(1, "text");
        manager.popup.setSize(100, 60);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 40; i++) {
            text.append("word ");
        }
        manager.popup.setText(text.toString());
        int steps = 0;
        while (steps < 100) {
            int before = manager.popup.scrollOffset;
            manager.popup.scrollDown();
            if (manager.popup.scrollOffset == before) break;
            steps++;
        }
        assertTrue(steps > 0 && steps < 100);
        manager.popup.setButtons(new int[] { 1, 0 });
        // After two selectRight steps, the selected button is the one with id 0.
        manager.popup.selectRight();
        manager.popup.selectRight();
        assertEquals(0, manager.popup.getButtonId(manager.popup.selectedButton));
        // Calling scrollUp steps + 2 times runs past the top, and the offset must stop at 0.
        for (int i = 0; i < steps + 2; i++) {
            manager.popup.scrollUp();
        }
        assertEquals(0, manager.popup.scrollOffset);
    }
}
