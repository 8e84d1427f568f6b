/*
 * Loads each of the eight level records and checks that parsing stops where only zero padding
 * remains and that each builds its background. It then plays level 0 under the key code's shield
 * through all its waves to the end, and on into level 1.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LevelTest {

	@Test
	public void everyLevelRecordParsesToItsEndAndBuildsItsBackground() throws Exception {
		Phone phone = new Phone().toMenu();
		// These are the expected back-buffer heights for each level: level 5 builds a 64-pixel
		// buffer and level 7 a 136-pixel one.
		int[] heights = { 128, 128, 128, 128, 128, 64, 128, 136 };
		for (int level = 0; level < 8; level++) {
			phone.call("unloadLevel");
			phone.call("loadLevel", Integer.valueOf(level));
			byte[] record = (byte[]) phone.get("levelBytes");
			assertEquals(((int[]) phone.get("levelSizes"))[level], record.length);
			// Every byte past the final read position must be zero, so a parser that stops early
			// fails here.
			for (int i = phone.num("readPos"); i < record.length; i++) {
				assertEquals("level " + level + " padding at " + i, 0, record[i]);
			}
			assertEquals("LOADING", phone.get("loadingText"));
			assertTrue(((Object[]) phone.get("spawnEvents")).length > 0 && ((Object[]) phone.get("textEvents")).length > 0);
			assertEquals(heights[level], ((Image) phone.get("backBuffer")).getHeight());
		}
	}

	@Test
	public void levelZeroPlaysThroughItsWavesToTheDebriefingAndLoadsTheNext() throws Exception {
		Phone phone = new Phone().toMenu().keyCode().playLevel(0).until(5, 600);
		Object[] entries = (Object[]) phone.get("spawnEvents");
		for (int i = 0; i < entries.length; i++) {
			assertEquals("wave entry " + i, Boolean.TRUE, Phone.of(entries[i], "started"));
		}
		// From state 5 the test waits through states 6 and 10, and 53 then moves on to level 1's
		// stage intro.
		phone.until(6, 60).until(10, 20).ticks(2).press(53);
		assertEquals(1, phone.num("currentLevel"));
		phone.until(15, 2);
	}
}
