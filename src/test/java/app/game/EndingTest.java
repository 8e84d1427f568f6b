/*
 * Plays the last level, level 7, and ends it with the left soft key, then steps through the
 * difficulty notice, victory and high-score screens back to the title menu, where the skill option
 * that finishing the game unlocks now appears.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndingTest {

	@Test
	public void theLastLevelUnlocksSkillThenShowsVictoryAndTheHighScoreCheck() throws Exception {
		Phone phone = new Phone().toMenu().keyCode().playLevel(7).press(Phone.SOFT_LEFT);
		phone.until(10, 100).ticks(2).press(53);
		assertEquals("difficulty notice", 20, phone.num("screenState"));
		assertTrue(phone.flag("bonusUnlocked"));

		phone.ticks(11).press(53);
		assertEquals("victory", 21, phone.num("screenState"));
		assertEquals("a new game starts over", 0, phone.num("savedLevel"));
		phone.ticks(11).press(53).until(8, 3);
		phone.ticks(31).press(53);
		assertEquals(0, phone.num("screenState"));
		phone.ticks(5).press(Phone.LEFT);
		// LEFT from START wraps to the last item, which is now the skill selector.
		assertEquals("< SKILL:ROOKIE >", phone.menuLabel());
	}
}
