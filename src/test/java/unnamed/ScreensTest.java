/*
 * Paints screens into an off-screen image on the shared phone, checking that they neither throw
 * nor change the scene in unexpected ways.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ScreensTest extends Phone.Hosted {
    private static Graphics screen() {
        // A fresh 176 by 220 image, so each paint starts on its own blank surface.
        return Image.createImage(176, 220).getGraphics();
    }

    @Test
    public void aSplashWhoseImagesDidNotLoadStillPaints() {
        SplashScreen splash = new SplashScreen(TextRecord.of("MainMenu"));
        splash.canvas = phone.canvas;
        splash.paint(screen());
    }

    @Test
    public void aRoomWithNoTablesPaintsAndFireJoinsNothing() throws Exception {
        byte[][] lines = { "7".getBytes(), "0".getBytes() };
        // The record reaches the game through the canvas's message queue. awaitScene then polls
        // until Lobby1 runs.
        phone.canvas.enqueueMessage(new TextRecord(2, "Get Poker Lobby Info", TextRecord.join(lines), null));
        Scene tables = phone.awaitScene("Lobby1");
        tables.paint(screen());
        tables.onKey(Phone.FIRE, 0);
        // FIRE in a room with no tables must leave the same scene on top.
        assertSame(tables, phone.top());
    }
}
