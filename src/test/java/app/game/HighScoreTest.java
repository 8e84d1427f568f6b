/*
 * Drives the high-score table through game over, direct inserts and the threshold check. Each
 * entry is five bytes: three letters, then the score as 16 bits, low byte first, so 5000 (0x1388)
 * is stored as 0x88, 0x13.
 */
package app.game;

import static app.game.Phone.LEFT;
import static app.game.Phone.RIGHT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighScoreTest {

	@Test
	public void gameOverTakesANameFromTheLetterWheelIntoTheTable() throws Exception {
		Phone phone = new Phone().toMenu().playLevel(0).set("score", Integer.valueOf(5000)).set("lives", Integer.valueOf(1));
		phone.call("damagePlayer", Integer.valueOf(1));
		phone.until(7, 40).ticks(11).press(53);
		assertEquals("name entry", 22, phone.num("screenState"));

		phone.press(LEFT, RIGHT, RIGHT, 53);
		assertEquals('B', ((char[]) phone.get("nameLetters"))[0]);
		phone.press(Phone.SOFT_LEFT, RIGHT, 53, 53, LEFT, 53);
		assertEquals(8, phone.num("screenState"));
		assertArrayEquals("CCB, 5000 low byte first", new byte[] { 'C', 'C', 'B', (byte) 0x88, 0x13, 'A', 'A', 'A' },
			copy((byte[]) phone.get("hiscoreTable"), 0, 8));
	}

	@Test
	public void aNewScoreRanksBelowAnEqualOneAndKeepsSixteenBits() throws Exception {
		Phone phone = new Phone().toMenu().set("score", Integer.valueOf(1500));
		phone.call("insertHighScore");
		byte[] table = (byte[]) phone.get("hiscoreTable");
		// -36 is 0xDC, so each default entry is AAA with 1500 (0x05DC). The new, equal score is
		// placed below the existing entry at the same value.
		assertArrayEquals(new byte[] { 'A', 'A', 'A', -36, 5, 'A', 'A', 'A', -36, 5, 'B' }, copy(table, 0, 11));
		assertEquals("the fifth entry drops out", 'D', table[20]);

		phone.set("score", Integer.valueOf(70000));
		phone.call("insertHighScore");
		// 70000 minus 65536 is 4464, or 0x1170, which appears as 112, 17 in the top entry's score
		// bytes.
		assertArrayEquals("70000 is kept as 4464", new byte[] { 112, 17 }, copy(table, 3, 2));
	}

	@Test
	public void onlyAScoreAboveTheLowestEntryAsksForAName() throws Exception {
		Phone phone = new Phone().toMenu().set("score", Integer.valueOf(100));
		// A score of 100 equals the lowest entry and goes straight to the table screen, state 8. A
		// score of 101 beats it and opens name entry, state 22.
		phone.call("checkHighScore");
		assertEquals(8, phone.num("screenState"));
		phone.set("score", Integer.valueOf(101));
		phone.call("checkHighScore");
		assertEquals(22, phone.num("screenState"));
	}

	/**
	 * Returns length bytes of the array starting at from, for comparing slices of the table and
	 * the saved record.
	 */
	static byte[] copy(byte[] bytes, int from, int length) {
		byte[] part = new byte[length];
		System.arraycopy(bytes, from, part, 0, length);
		return part;
	}
}
