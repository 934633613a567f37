/*
 * Drives the canvas shared through Phone.Hosted's phone field. One test checks that after a menu
 * label is pushed and popped, the left soft key still reaches the splash scene, which then marks
 * itself dead. The other fills the canvas's scene array until it overflows, checks that lookups
 * still answer, and waits until the extra scenes are gone.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class BaseCanvasTest extends Phone.Hosted {
    @Test
    public void aSoftKeyReachesTheSceneOnceItsLabelIsPopped() throws Exception {
        Scene splash = phone.top();
        phone.canvas.pushLabel(GameCanvas2.MENU, null);
        phone.canvas.popLabel();
        phone.key(Phone.SOFT_LEFT);
        assertTrue(splash.dead);
    }

    @Test
    public void aSceneThatDoesNotFitLeavesTheOthersRunning() throws Exception {
        Vector added = new Vector();
        try {
            for (int i = 0; i < BaseCanvas.MAX_GAME_OBJECTS; i++) {
                Scene scene = new Scene("extra" + i) {
                    public void update() { }
                    public void paint(Graphics g) { }
                };
                scene.startRequested = false;
                phone.canvas.addObject(scene);
                added.addElement(scene);
            }
            // Reaching here would mean that MAX_GAME_OBJECTS more scenes all fit beside the scenes
            // already running, so the array must overflow before the loop ends.
            fail("the scene array has room for every scene");
        } catch (ArrayIndexOutOfBoundsException full) {
            // On the full array, findIndex still answers -1 for a name that no scene has, rather
            // than failing.
            assertEquals(-1, phone.canvas.findIndex("none"));
        } finally {
            // Marking every added scene dead in finally lets the canvas drop them even when an
            // assertion failed, so later tests do not inherit them.
            for (int i = 0; i < added.size(); i++) ((Scene) added.elementAt(i)).dead = true;
        }
        // Removal is awaited rather than checked at once, because the dead scenes leave the canvas
        // on one of its own later passes.
        phone.await("the scenes' removal", () -> phone.canvas.findIndex("extra0") < 0);
    }
}
