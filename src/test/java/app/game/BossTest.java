/*
 * Plays level 2 with autofire on and the key code's shield up until the boss wave, then steers the
 * plane under each boss part in turn. Along the way it checks the boss health bar, that the shut
 * top turret opens once its two linked parts are gone, and that the boss's death effect plays
 * before the level ends.
 */
package app.game;

import static app.game.Phone.numOf;
import static app.game.Phone.of;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Test;

public class BossTest {

	@Test
	public void theBossOpensItsPartsAsLinkedOnesDieAndItsDeathEndsTheLevel() throws Exception {
		Phone phone = new Phone().toMenu().keyCode().press(Phone.RIGHT, Phone.RIGHT, 53).playLevel(2).playTo(245);
		Object boss = ((Object[]) of(((Object[]) phone.get("waves"))[2], "enemies"))[0];
		Object[] parts = (Object[]) of(boss, "parts");
		// The bar's maximum adds the body's 150 to 40 for each of the three turrets, 270 in all.
		assertEquals("boss bar: body and three turrets", 150 + 3 * 40, phone.num("bossMaxHealth"));
		assertTrue(phone.num("bossRemaining") > 0);
		Object top = of(parts[2], "unit");
		assertEquals("the top turret is shut", Boolean.FALSE, of(top, "revealed"));

		// Destroying the two lower parts counts both as destroyed links of the third part, but the
		// third part only shows as revealed after one more tick.
		shootDown(phone, of(parts[0], "unit"), 8);
		shootDown(phone, of(parts[1], "unit"), 8);
		assertEquals(2, numOf(parts[2], "destroyedLinks"));
		phone.tick();
		assertEquals("opened by its two links", Boolean.TRUE, of(top, "revealed"));
		shootDown(phone, top, 8);
		shootDown(phone, boss, 48);

		boolean effect = false;
		for (Iterator effects = phone.objects("Effect").iterator(); effects.hasNext();) {
			effect |= numOf(effects.next(), "effectType") == 4;
		}
		assertTrue("its death effect plays", effect);
		// After the boss dies, play must reach state 5 within 100 ticks.
		phone.until(5, 100);
	}

	/** Keeps the autofiring plane under a unit until it is destroyed. */
	static void shootDown(Phone phone, Object unit, int width) {
		// Each step compares the unit's centre (x plus half the given width) with the plane's x
		// plus 13. It holds key 6 (54) or key 4 (52) for a tick when they differ by more than 4,
		// and otherwise just ticks while autofire shoots. The 400-step cap fails a unit that never
		// dies.
		for (int i = 0; numOf(unit, "hp") > 0; i++) {
			assertTrue("shot down in time", i < 400);
			int offset = numOf(unit, "x") + width / 2 - (phone.num("playerX") + 13);
			if (offset > 4) phone.hold(54, 1);
			else if (offset < -4) phone.hold(52, 1);
			else phone.tick();
		}
	}
}
