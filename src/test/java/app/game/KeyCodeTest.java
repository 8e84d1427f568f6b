/*
 * Checks the title screen's key code. The full sequence sets the cheat flag, after which a hit
 * leaves lives unchanged and the left soft key ends the level in state 5. A sequence that differs
 * in one key leaves the flag unset.
 */
package app.game;

import static app.game.Phone.DOWN;
import static app.game.Phone.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyCodeTest {

	@Test
	public void theTitleKeyCodeShieldsThePlaneAndTheLeftSoftKeyEndsTheLevel() throws Exception {
		Phone phone = new Phone().toMenu().keyCode();
		assertTrue(phone.flag("cheatActivated"));

		phone.playLevel(0).call("damagePlayer", Integer.valueOf(1));
		assertEquals(9, phone.num("lives"));
		phone.press(Phone.SOFT_LEFT);
		assertEquals(5, phone.num("screenState"));
	}

	@Test
	public void oneWrongKeyLeavesTheCodeUnmatched() throws Exception {
		Phone phone = new Phone().toMenu().press(UP, UP, DOWN, DOWN, Phone.SOFT_LEFT, Phone.LEFT, DOWN, UP).tick();
		assertFalse(phone.flag("cheatActivated"));
	}
}
