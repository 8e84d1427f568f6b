/*
 * Checks the saved record: one 31-byte record holding the five high-score entries in bytes 0 to
 * 24, followed by sound, autofire, level, skill, intro-seen and unlock bytes. These are read back
 * on a relaunch, and an empty store gives the defaults.
 */
package app.game;

import static app.game.Phone.RIGHT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest {

	@Test
	public void settingsScoresLevelSkillAndUnlockSurviveARestart() throws Exception {
		// The first RIGHT and 53 turn sound off, and the second RIGHT and 53 turn autofire on.
		Phone phone = new Phone().toMenu().press(RIGHT, 53, RIGHT, 53);
		phone.set("bonusUnlocked", Boolean.TRUE).set("skill", Integer.valueOf(1)).set("score", Integer.valueOf(3000));
		phone.call("insertHighScore");
		// Starting level 3 writes the record with 3 as the saved level.
		phone.playLevel(3);

		RecordStore store = RecordStore.openRecordStore("Sib7210", false);
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		assertEquals(31, record.length);
		// 3000 is 0x0BB8, stored low byte first in the top entry's score bytes 3 and 4.
		assertArrayEquals("score low byte first", new byte[] { (byte) 0xb8, 0x0b }, HighScoreTest.copy(record, 3, 2));
		assertArrayEquals("sound, autofire, level, skill, intro seen, unlock", new byte[] { 0, 1, 3, 1, 0, 1 },
			HighScoreTest.copy(record, 25, 6));

		phone.launch();
		assertFalse(phone.flag("soundOn"));
		assertTrue(phone.flag("autoFire"));
		assertEquals(3, phone.num("savedLevel"));
		assertEquals(1, phone.num("skill"));
		assertTrue(phone.flag("bonusUnlocked"));
		assertEquals((byte) 0xb8, ((byte[]) phone.get("hiscoreTable"))[3]);
	}

	@Test
	public void anEmptyStoreGivesTheDefaults() throws Exception {
		Phone phone = new Phone();
		assertTrue(phone.flag("soundOn"));
		assertFalse(phone.flag("autoFire"));
		assertFalse("the intro counts as unseen", phone.flag("introSeen"));
		assertFalse(phone.flag("bonusUnlocked"));
		assertEquals(0, phone.num("savedLevel"));
		assertArrayEquals(new byte[] { 'A', 'A', 'A', -36, 5 }, HighScoreTest.copy((byte[]) phone.get("hiscoreTable"), 0, 5));
	}
}
