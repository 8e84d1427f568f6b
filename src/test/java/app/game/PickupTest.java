/*
 * Checks pickups in level 0: a medal that adds score, a rocket worth three lives, the caps on
 * weapon level, bombs and lives, and that killed units can drop all four kinds. Pickups come from
 * PowerUp.spawn or onEnemyKilled and are found as PowerUp objects in the game's object slots.
 */
package app.game;

import static app.game.Phone.numOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.junit.Test;

public class PickupTest {

	@Test
	public void levelZeroDropsAMedalThenExtraLives() throws Exception {
		Phone phone = new Phone().toMenu().keyCode().playLevel(0);
		while (phone.num("medalCount") == 0) {
			// The medal must be caught by frame 190 while the plane stays where it starts.
			assertTrue("the medal falls onto the drifting plane", phone.num("levelFrame") < 190);
			phone.tick();
		}
		assertTrue(phone.num("score") >= 100);

		// random drops may have filled the lives to their cap
		phone.set("lives", Integer.valueOf(3)).hold(52, 3);
		int lives = phone.num("lives");
		while (phone.num("lives") <= lives) {
			assertTrue("the rocket falls at the left", phone.num("levelFrame") < 300);
			// Hits that cost lives lower the baseline, so only a rise counts as catching the
			// rocket.
			lives = Math.min(lives, phone.num("lives"));
			phone.tick();
		}
		assertEquals(lives + 3, phone.num("lives"));
	}

	@Test
	public void capsulesMinesAndRocketsStopAtTheirCaps() throws Exception {
		Phone phone = new Phone().toMenu().playLevel(0);
		// Each value starts one below its cap. The first round must reach the cap (weapon 2, bombs
		// 3, lives 12), and the second round must leave those values unchanged.
		phone.set("weaponLevel", Integer.valueOf(1)).set("bombCount", Integer.valueOf(2)).set("lives", Integer.valueOf(11));
		for (int i = 0; i < 2; i++) {
			catchPickup(phone, "capsuleImage", 0);
			catchPickup(phone, "mineImage", 3);
			catchPickup(phone, "rocketImage", 2);
			assertEquals("weapon level", 2, phone.num("weaponLevel"));
			assertEquals("bombs", 3, phone.num("bombCount"));
			assertEquals("lives", 12, phone.num("lives"));
		}
	}

	@Test
	public void destroyedUnitsDropEachKindOfPickup() throws Exception {
		Phone phone = new Phone().toMenu().playLevel(0);
		while (phone.num("levelFrame") < 36) phone.tick();
		Object unit = ((Object[]) Phone.of(((Object[]) phone.get("waves"))[0], "enemies"))[0];
		Object[] slots = (Object[]) phone.get("gameObjects");
		Set kinds = new HashSet();
		// Each kill may drop a pickup. Dropped pickups are removed from their slots at once and
		// PowerUp.weaponPickupActive is cleared, for up to 1000 kills or until all four kinds have
		// been seen.
		for (int i = 0; i < 1000 && kinds.size() < 4; i++) {
			phone.call("onEnemyKilled", unit);
			for (Iterator dropped = phone.objects("PowerUp").iterator(); dropped.hasNext();) {
				Object pickup = dropped.next();
				kinds.add(Integer.valueOf(numOf(pickup, "kind")));
				slots[numOf(pickup, "slot")] = null;
			}
			phone.set("PowerUp.weaponPickupActive", Boolean.FALSE);
		}
		assertEquals("capsule, missile, rocket and mine", 4, kinds.size());
	}

	/** Drops a pickup onto the plane and ticks until it is taken. */
	static void catchPickup(Phone phone, String image, int kind) {
		// The pickup appears 5 pixels right of and 6 above the plane's position, and it must be
		// caught within 10 ticks.
		phone.call("PowerUp.spawn", phone.get(image), Integer.valueOf(phone.num("playerX") + 5),
			Integer.valueOf(phone.num("playerY") - 6), Integer.valueOf(kind));
		for (int i = 0; i < 10 && phone.objects("PowerUp").size() > 0; i++) {
			phone.tick();
		}
		assertEquals(0, phone.objects("PowerUp").size());
	}
}
