/*
 * Checks level play. Steering banks and moves the plane, 53 fires a type 0 shot, and waves fly
 * their paths, fire and can be shot down. Each hit costs a life and every third loses the plane,
 * which respawns blinking. Level messages hold the level clock until a key or a timeout.
 */
package app.game;

import static app.game.Phone.numOf;
import static app.game.Phone.of;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

	@Test
	public void thePlaneMovesBanksAndFires() throws Exception {
		Phone phone = new Phone().toMenu().playLevel(1);
		int x = phone.num("playerX");
		// Holding key 6 (54) banks the plane, moving moveStep from 2 to 4 within three ticks, and
		// the plane moves at least 18 pixels right.
		phone.down(54).ticks(3);
		assertEquals("banked right", 4, phone.num("moveStep"));
		phone.up(54);
		assertTrue(phone.num("playerX") >= x + 18);
		phone.ticks(3);
		assertEquals("level again", 2, phone.num("moveStep"));

		int y = phone.num("playerY");
		phone.hold(50, 3);
		assertTrue(phone.num("playerY") < y - 12);

		phone.press(53);
		Object shot = ((Object[]) phone.get("shots"))[0];
		assertNotNull(shot);
		assertEquals(0, numOf(shot, "type"));
	}

	@Test
	public void wavesFlyTheirPathsFireAtThePlaneAndAreShotDown() throws Exception {
		// RIGHT, RIGHT and 53 turn autofire on, so the plane shoots without any further keys.
		Phone phone = new Phone().toMenu().press(Phone.RIGHT, Phone.RIGHT, 53).playLevel(1);
		while (phone.num("levelFrame") < 36) phone.tick();
		Object wave = ((Object[]) phone.get("waves"))[0];
		assertEquals(Boolean.TRUE, of(wave, "active"));
		Object unit = ((Object[]) of(wave, "enemies"))[0];
		int y = numOf(unit, "y");
		phone.ticks(4);
		assertTrue("flies its path", numOf(unit, "y") > y);

		boolean fired = false;
		// Ticks until at least one Projectile has appeared and at least one unit is down, for at
		// most 300 ticks.
		for (int i = 0; i < 300 && (!fired || phone.num("shotDown") == 0); i++) {
			phone.tick();
			fired |= phone.objects("Projectile").size() > 0;
		}
		assertTrue("units fire at the plane", fired);
		assertTrue(phone.num("shotDown") > 0);
		assertTrue(phone.num("score") > 0);
	}

	@Test
	public void everyThirdHitLosesAPlaneWhichRespawnsBlinkingAndUnhurt() throws Exception {
		Phone phone = new Phone().toMenu().playLevel(1);
		// Two hits take lives to 7 with the plane still in state 0, and the third takes one more
		// life and loses the plane.
		phone.call("damagePlayer", Integer.valueOf(1));
		phone.call("damagePlayer", Integer.valueOf(1));
		assertEquals(7, phone.num("lives"));
		assertEquals(0, phone.num("playerState"));

		phone.call("damagePlayer", Integer.valueOf(1));
		assertEquals(6, phone.num("lives"));
		assertEquals("plane lost", 1, phone.num("playerState"));
		// The lost state lasts no more than three ticks before the respawn in state 2, where hits
		// are ignored. Eighteen more ticks return the plane to state 0, visible again.
		phone.ticks(3);
		assertEquals("respawned blinking", 2, phone.num("playerState"));
		phone.call("damagePlayer", Integer.valueOf(1));
		assertEquals("no hits while blinking", 6, phone.num("lives"));
		phone.ticks(18);
		assertEquals(0, phone.num("playerState"));
		assertEquals(Boolean.TRUE, of(phone.get("player"), "visible"));
	}

	@Test
	public void aMessageHoldsThePlayUntilAKeyOrItsTimeIsUp() throws Exception {
		Phone phone = new Phone().toMenu().playLevel(1).until(3, 60);
		assertEquals("BOATS AHEAD.\nSINK THEM!", phone.get("pendingMessage"));
		int frame = phone.num("levelFrame");
		// A key pressed right after the message appears is ignored, and levelFrame stays frozen
		// while the message shows.
		phone.press(53);
		assertEquals("too soon for a key", 3, phone.num("screenState"));
		phone.ticks(2);
		assertEquals(frame, phone.num("levelFrame"));
		phone.press(53);
		assertEquals(2, phone.num("screenState"));

		// Left alone, level 2's first message clears itself within 13 ticks.
		phone.playLevel(2).until(3, 300).ticks(13);
		assertEquals("up on its own after 12 ticks", 2, phone.num("screenState"));
	}
}
