/*
 * Checks that launch stops on the logo intro, state 100, which leads to the title menu showing
 * START within 60 ticks.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	@Test
	public void logoIntroOpensTheTitleMenu() throws Exception {
		Phone phone = new Phone();
		assertEquals(100, phone.num("screenState"));

		phone.until(0, 60);
		assertEquals(0, phone.num("menuId"));
		assertEquals("< START >", phone.menuLabel());
	}
}
