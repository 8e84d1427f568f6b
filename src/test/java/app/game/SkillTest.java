/*
 * Saves the unlock flag and relaunches to bring up the skill option, switches it from ROOKIE to
 * ACE, and starts a game. It checks that ACE gives six lives and gives the first unit type 16 hit
 * points.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SkillTest {

	@Test
	public void aceGivesSixLivesAndTheUnitsTheirAceHitPoints() throws Exception {
		Phone phone = new Phone().set("bonusUnlocked", Boolean.TRUE);
		phone.call("saveProgress", Boolean.FALSE);
		phone.launch();
		phone.toMenu().press(Phone.LEFT);
		assertEquals("< SKILL:ROOKIE >", phone.menuLabel());
		phone.press(53);
		assertEquals("< SKILL:ACE >", phone.menuLabel());

		phone.press(Phone.RIGHT, 53).press(Phone.SELECT).until(15, 3);
		assertEquals(6, phone.num("lives"));
		Object plane = ((Object[]) phone.get("unitTypes"))[0];
		assertEquals("plane_complete", Phone.of(plane, "name"));
		assertEquals(16, Phone.numOf(plane, "hitPoints"));
	}
}
