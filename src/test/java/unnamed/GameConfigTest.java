/*
 * Checks every champion index below GameConfig.lineCount. For each index, getOrder must give a
 * nonempty list of distinct opponent ids, fewer than seatCounts[0], each positive and never the
 * avatar id 9 set beforehand. Each id must have a name other than the "CN" + id form, and each
 * index must have a positive starting stack.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class GameConfigTest {

    @Test
    public void opponentsOfEachChampionIndexAreDistinctSeatedIds() {
        GameConfig config = new GameConfig(new TextBundle(1));
        GameCanvas2.avatarId = 9;
        for (int index = 0; index < GameConfig.lineCount; index++) {
            int[] order = config.getOrder(index);
            assertTrue(order.length > 0 && order.length < GameConfig.seatCounts[0]);
            for (int i = 0; i < order.length; i++) {
                assertTrue(order[i] > 0 && order[i] != 9);
                assertFalse(config.getName(order[i]).equals("CN" + order[i]));
                for (int j = 0; j < i; j++) {
                    assertTrue(order[i] != order[j]);
                }
            }
            assertTrue(config.startingStack(index) > 0);
        }
    }
}
