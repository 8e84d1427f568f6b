/*
 * Walks the title menu. RIGHT cycles through seven items back to START, and LEFT wraps the other
 * way. The high-score, controls and about screens each return to the menu on a key, and EXIT stops
 * the game loop and writes the settings record.
 */
package app.game;

import static app.game.Phone.LEFT;
import static app.game.Phone.RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest {

	@Test
	public void rightStepsThroughTheMainMenuAndWrapsBothWays() throws Exception {
		Phone phone = new Phone().toMenu();
		String[] labels = { "START", "SOUND:ON", "AUTOFIRE:OFF", "HIGH SCORES", "CONTROLS", "ABOUT", "EXIT", "START" };
		for (int i = 0; i < labels.length; i++) {
			assertEquals("< " + labels[i] + " >", phone.menuLabel());
			phone.press(RIGHT);
		}
		phone.press(LEFT, LEFT);
		assertEquals("< EXIT >", phone.menuLabel());
	}

	@Test
	public void highScoresShowAndAKeyReturnsToTheMenuOnceTheTableIsIn() throws Exception {
		Phone phone = new Phone().toMenu().press(RIGHT, RIGHT, RIGHT, 53);
		assertEquals(8, phone.num("screenState"));

		phone.press(53);
		// The high-score screen ignores keys until its table has slid in, which takes no more than
		// 30 ticks.
		assertEquals("keys wait for the table to slide in", 8, phone.num("screenState"));

		phone.ticks(30).press(53);
		assertEquals(0, phone.num("screenState"));
	}

	@Test
	public void controlsAndTheFourCreditPagesReturnToTheMenu() throws Exception {
		Phone phone = new Phone().toMenu().press(RIGHT, RIGHT, RIGHT, RIGHT, 53);
		assertEquals(14, phone.num("screenState"));
		phone.press(53);
		assertEquals(0, phone.num("screenState"));

		// Five ticks pass before keys count again on the returned menu, as in toMenu.
		phone.ticks(5).press(LEFT, LEFT, 53);
		assertEquals("ABOUT opens the first page", 1, phone.num("creditsPage"));
		phone.press(53, 53, 53);
		assertEquals(13, phone.num("screenState"));
		phone.press(53);
		assertEquals(0, phone.num("screenState"));
	}

	@Test
	public void exitSavesAndClosesTheMidlet() throws Exception {
		// RIGHT and 53 turn sound off before moving left to EXIT, so the saved record must show
		// sound off.
		Phone phone = new Phone().toMenu().press(RIGHT, 53, LEFT, LEFT);
		assertEquals("< EXIT >", phone.menuLabel());

		phone.exit(53);
		assertFalse(phone.flag("running"));
		RecordStore store = RecordStore.openRecordStore("Sib7210", false);
		// Byte 25 of record 1 holds the sound setting, with 0 for off.
		assertEquals("sound off is saved", 0, store.getRecord(1)[25]);
		store.closeRecordStore();
	}
}
