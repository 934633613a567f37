/*
 * Tests SoundManager on the shared phone. The first test checks that a resource that is not audio
 * is left out of the player map without an exception. The second swaps in a proxy Player that
 * counts calls to start. It then checks that playSoundOnce starts it only once soundEnabled is
 * true.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundManagerTest extends Phone.Hosted {
    @Test
    public void aResourceThatIsNoSoundIsNotRegisteredAndDoesNotThrow() {
        SoundManager sounds = new SoundManager();
        sounds.loadPlayer("/en-label.txt");
        assertFalse(SoundManager.getPlayers(sounds).containsKey("/en-label.txt"));
    }

    @Test
    public void theSoundOptionDecidesWhetherTheGamePlays() throws Exception {
        final int[] starts = new int[1];
        // The proxy returns 0 for methods returning long and null for everything else; only start
        // is counted.
        Player player = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] { Player.class },
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (method.getName().equals("start")) starts[0]++;
                    return method.getReturnType() == long.class ? Long.valueOf(0) : null;
                }
            });
        // Placing the proxy under the sound's key makes playSoundOnce use it instead of a loaded
        // player.
        SoundManager.getPlayers(phone.midlet.getSoundManager()).put("/follow.mid", player);
        GameCanvas2.musicEnabled = false;
        GameCanvas2.soundEnabled = false;
        phone.canvas.playSoundOnce("/follow.mid");
        // Gives any delayed start time to happen before the count is checked for zero.
        Thread.sleep(300);
        assertEquals(0, starts[0]);
        GameCanvas2.soundEnabled = true;
        phone.canvas.playSoundOnce("/follow.mid");
        phone.await("the sound", () -> starts[0] == 1);
    }
}
