/*
 * Checks that START shows the four briefing pages, each in state 12 and each turned by 53, before
 * level 0 opens its stage intro in state 15 with nine lives.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BriefingTest {

	@Test
	public void startShowsFourBriefingPagesThenLevelZeroOpensWithItsStageIntro() throws Exception {
		Phone phone = new Phone().toMenu().press(53);
		for (int page = 0; page < 4; page++) {
			phone.until(12, 3);
			assertEquals(page, phone.num("briefingPage"));
			phone.press(53);
		}
		phone.until(15, 2);
		assertEquals(0, phone.num("currentLevel"));
		assertEquals(9, phone.num("lives"));
	}
}
