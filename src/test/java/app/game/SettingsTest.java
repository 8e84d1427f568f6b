/*
 * Checks that the sound toggle flips its label, keeps the menu open and survives an exit and
 * relaunch, and that autofire makes the plane fire on its own at a fixed rate.
 */
package app.game;

import static app.game.Phone.RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class SettingsTest {

	@Test
	public void soundToggleFlipsItsLabelKeepsTheMenuOpenAndIsSavedAcrossARestart() throws Exception {
		Phone phone = new Phone().toMenu().press(RIGHT, 53);
		assertEquals("< SOUND:OFF >", phone.menuLabel());
		assertFalse(phone.flag("soundOn"));
		assertTrue("a toggle keeps the menu open", phone.flag("menuOpen"));

		// Five more RIGHTs move from SOUND to EXIT, so 53 saves and exits.
		phone.press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT).exit(53);
		phone.launch();
		phone.toMenu().press(RIGHT);
		assertEquals("< SOUND:OFF >", phone.menuLabel());
	}

	@Test
	public void autofireShootsEveryThirdTickWithNoKey() throws Exception {
		Phone phone = new Phone().toMenu();
		assertEquals("no autofire, no shots", 0, shotsOver(30, phone.playLevel(1)));

		phone = new Phone().toMenu().press(RIGHT, RIGHT, 53);
		assertEquals("< AUTOFIRE:ON >", phone.menuLabel());
		// With autofire on, 30 ticks give 10 distinct shots, one every third tick.
		assertEquals(10, shotsOver(30, phone.playLevel(1)));
	}

	/** Counts the player's shots that appear over the given number of ticks. */
	static int shotsOver(int ticks, Phone phone) {
		// Shots are counted as distinct objects across ticks, so a shot that stays in its slot for
		// several ticks counts once.
		Set shots = new HashSet();
		for (int i = 0; i < ticks; i++) {
			phone.tick();
			Object[] slots = (Object[]) phone.get("shots");
			for (int k = 0; k < slots.length; k++) {
				if (slots[k] != null) shots.add(slots[k]);
			}
		}
		return shots.size();
	}
}
