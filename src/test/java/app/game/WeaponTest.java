/*
 * Checks both bombs. Key 9 (57) drops the mega bomb, which spends a bomb and destroys both tanks
 * of level 0's second wave within six ticks. Key 3 (51) charges the mega ray, which blocks normal
 * shots and then places a beam above the plane.
 */
package app.game;

import static app.game.Phone.numOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WeaponTest {

	@Test
	public void megaBombSpendsABombAndHitsEveryUnitOnScreen() throws Exception {
		Phone phone = new Phone().toMenu().keyCode().playLevel(0).playTo(100);
		// The array is cloned so that later changes to the wave's own array cannot change which
		// tanks are checked.
		Object[] tanks = ((Object[]) Phone.of(((Object[]) phone.get("waves"))[1], "enemies")).clone();
		assertTrue(numOf(tanks[0], "y") > 0 && numOf(tanks[1], "y") > 0);
		assertTrue(numOf(tanks[0], "hp") > 0 && numOf(tanks[1], "hp") > 0);

		phone.press(57);
		assertEquals(0, phone.num("bombCount"));
		phone.ticks(6);
		assertTrue(numOf(tanks[0], "hp") <= 0 && numOf(tanks[1], "hp") <= 0);

		phone.set("bombCount", Integer.valueOf(0)).press(57);
		assertEquals("no bomb left to drop", 0, phone.num("bombStatus"));
	}

	@Test
	public void megaRayChargesWithoutFireThenPutsABeamAboveThePlane() throws Exception {
		Phone phone = new Phone().toMenu().playLevel(0);
		phone.press(51);
		assertEquals(2, phone.num("bombStatus"));
		phone.press(53);
		assertEquals("no shots while charging", null, ((Object[]) phone.get("shots"))[0]);

		phone.ticks(9);
		Object beam = ((Object[]) phone.get("shots"))[0];
		assertEquals(4, numOf(beam, "type"));
		// The beam sits 124 pixels above the plane, give or take 2.
		assertEquals(phone.num("playerY") - 124, numOf(beam, "posY"), 2);
		phone.ticks(6);
		assertEquals(0, phone.num("bombLocked"));
		assertEquals(null, ((Object[]) phone.get("shots"))[0]);
	}
}
