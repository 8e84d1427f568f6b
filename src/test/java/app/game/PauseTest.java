/*
 * Checks pausing in level 0. SELECT or the right soft key opens a pause menu that freezes
 * levelFrame and wraps both ways, and its sound toggle leaves it open. Hiding the canvas pauses
 * play and drops held directions until it is shown again.
 */
package app.game;

import static app.game.Phone.DOWN;
import static app.game.Phone.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

	@Test
	public void selectPausesThePlayAndItsMenuWrapsAndResumes() throws Exception {
		Phone phone = new Phone().toMenu().playLevel(0).press(Phone.SELECT);
		assertTrue(phone.flag("menuOpen"));
		assertEquals("< RESUME >", phone.menuLabel());
		int frame = phone.num("levelFrame");
		// Moving UP from RESUME wraps round the menu's end, and levelFrame stays put the whole
		// time the menu is open.
		phone.press(UP, UP);
		assertEquals("< EXIT >", phone.menuLabel());
		phone.press(DOWN);
		assertEquals("< MAIN MENU >", phone.menuLabel());
		assertEquals(frame, phone.num("levelFrame"));

		// DOWN from MAIN MENU wraps back to RESUME, and 53 restarts the level clock.
		phone.press(DOWN, 53).ticks(2);
		assertTrue(phone.num("levelFrame") > frame);
	}

	@Test
	public void thePauseMenuTogglesSoundAndLeavesToTheMainMenu() throws Exception {
		Phone phone = new Phone().toMenu().playLevel(0).press(Phone.SOFT_RIGHT, DOWN, 53);
		assertEquals("< SOUND:OFF >", phone.menuLabel());
		assertFalse(phone.flag("soundOn"));
		assertTrue("still paused", phone.flag("menuOpen"));

		// Two UPs from SOUND pass RESUME and wrap to MAIN MENU.
		phone.press(UP, UP, 53);
		assertEquals(0, phone.num("screenState"));
	}

	@Test
	public void hidingPausesTheGameAndDropsHeldDirections() throws Exception {
		Phone phone = new Phone().toMenu().playLevel(0).down(52).tick();
		assertTrue(phone.flag("moveLeft"));
		phone.hide();
		assertTrue(phone.flag("paused"));
		assertFalse(phone.flag("moveLeft"));

		int frame = phone.show().num("levelFrame");
		assertFalse(phone.flag("paused"));
		phone.ticks(2);
		// Exactly two frames pass in two ticks after showing, so play resumes at once.
		assertEquals(frame + 2, phone.num("levelFrame"));
	}
}
