/*
 * Checks wave timing and paths under the key code's shield. Level 0's first wave releases a unit
 * every 8 updates and gives up its object slot once done, and the level 2 boss's path loops back
 * to its second point.
 */
package app.game;

import static app.game.Phone.numOf;
import static app.game.Phone.of;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WaveTest {

	@Test
	public void aWaveReleasesAUnitEachIntervalAndFreesItsSlotOnceAllHaveFlown() throws Exception {
		Phone phone = new Phone().toMenu().keyCode().playLevel(0).hold(52, 10);
		Object wave = ((Object[]) phone.get("waves"))[0];
		phone.playTo(20);
		int slot = numOf(wave, "slot");
		for (int released = 0; released < 3; ) {
			// The wave's tick counter is read before each tick, and a new release must follow
			// right after the counter reaches 8.
			int updates = numOf(wave, "tick");
			phone.tick();
			if (numOf(wave, "spawned") > released) {
				released++;
				assertEquals("a unit every 8 updates", 8, updates);
			}
		}
		for (int i = 0; Boolean.TRUE.equals(of(wave, "active")); i++) {
			assertTrue("the path ends", i < 200);
			phone.tick();
		}
		assertTrue(((Object[]) phone.get("gameObjects"))[slot] != wave);
		assertEquals("they flew off, none shot down", 0, phone.num("shotDown"));
	}

	@Test
	public void aRepeatingWaveLoopsBackToItsSecondPoint() throws Exception {
		Phone phone = new Phone().toMenu().keyCode().playLevel(2).playTo(245);
		Object boss = ((Object[]) of(((Object[]) phone.get("waves"))[2], "enemies"))[0];
		StringBuffer path = new StringBuffer();
		for (int i = 0; i < 200; i++) {
			int point = numOf(boss, "pathIndex");
			// Each path index is appended once per run of equal values, so the string records the
			// order of points visited: 0121 means 0, then 1, then 2, then back to 1.
			if (path.length() == 0 || path.charAt(path.length() - 1) != (char) ('0' + point)) path.append(point);
			phone.tick();
		}
		assertTrue(path.toString(), path.toString().startsWith("0121"));
	}
}
