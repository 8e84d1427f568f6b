/*
 * Runs a vertically scrolling shooter on a 128×128 full-screen canvas, keeping nearly all state in
 * static fields. run() asks for a repaint about every 110 ms and counts ticks; paint() dispatches
 * on screenState, so each state both draws and advances the game, while keyPressed sets movement
 * flags or moves between states for a later paint to act on. loadLevel reads one slice of
 * levels.bin into unit types, waves, spawn entries and messages and paints the tile background
 * into backBuffer; unloadLevel drops them before the next load. Options, progress and a five-entry
 * high score table share one 31-byte record.
 */
package app.game;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import com.nokia.mid.sound.Sound;

class GameCanvas extends Canvas implements Runnable
{
	// boss turret offsets: [0] = count, then x/y pairs
	static byte[] turretPositions = new byte[25];

	/**
	 * Sprites drawn after enemies on each game frame; unloadLevel replaces the manager with an
	 * empty one rather than clearing it.
	 */
	static SpriteManager planes = new SpriteManager();
	static boolean painting = false;
	/**
	 * Set by the fire keys only when framesSinceFire is at least 2 and cleared by fireWeapons, so
	 * a press fires once on the next player update and repeated presses fire at most every other
	 * tick.
	 */
	static boolean fireRequested = false;
	static boolean bombBlasting = false;

	/**
	 * Name entry: currentLetter is the letter under the wheel, letterIndex the slot (0–2) it is
	 * written to, and nameLetters the three letters that insertHighScore copies into the table.
	 */
	static char currentLetter = 'A';
	static byte letterIndex = 0;
	static char[] nameLetters =
	{
		'A', 'A', 'A'
	};

	/**
	 * Nonzero blocks normal fire and both bomb keys; it is cleared only by resetLevel, resetPlayer
	 * and a respawn.
	 */
	static byte bombLocked = 0;

	/**
	 * Frames spent on the high score screen, capped at 40 by drawHighScores; both the reveal
	 * animation and the return of input read it.
	 */
	static byte hiscoreTimer = 0;
	/**
	 * Counts game frames after lives reach zero; updateGame calls enterGameOver on the 22nd such
	 * frame, and state 7 sets it back to 0.
	 */
	static byte gameOverTimer = 0;

	/**
	 * While false, keyPressed returns at once, so any state that turns it off must turn it back
	 * on; the stage intro, the game over screen and the high score screen each do so on a timer.
	 */
	static boolean inputEnabled = true;

	public static boolean inputReady = true;

	/**
	 * Shared by two screens: during a level it holds the tile background, and on the high score
	 * screen it caches the drawn table. checkHighScore and insertHighScore set it to null so
	 * drawHighScores rebuilds it.
	 */
	public static Image backBuffer = null;
	public static Graphics backBufferGraphics = null;

	public static Graphics screenGraphics = null;

	public static int unusedCounter = 0;

	/**
	 * Number of slots in gameObjects; addObject drops any object once all are taken.
	 */
	public final static int MAX_OBJECTS = 32;

	public final static int SCREEN_WIDTH = 128;

	public final static int SCREEN_HEIGHT = 128;

	/**
	 * Created by loadLevel and dropped by endLevel and unloadLevel; only updateGame draws it.
	 */
	public static SpriteManager enemies = null;

	/**
	 * Incremented once per pass of run(), so one tick lasts at least 110 ms; every screen timer
	 * stores tickCount in stateStartTime or a similar field and compares the difference.
	 */
	static int tickCount = 0;

	/**
	 * Held-direction flags set by keyPressed; keyReleased and hideNotify clear all four together,
	 * and updatePlayer moves for only the first set flag in the order left, right, up, down.
	 */
	static boolean moveLeft = false;
	static boolean moveRight = false;
	static boolean moveUp = false;
	static boolean moveDown = false;
	static boolean fireKeyDown = false;

	/**
	 * Level tables built by loadLevel from levels.bin and released by unloadLevel; spawnEvents and
	 * textEvents are scanned on every game frame.
	 */
	static UnitType[] unitTypes = null;

	static Wave[] waves = null;

	static WaveEntry[] spawnEvents = null;

	static Message[] textEvents = null;

	/**
	 * Text of the message shown in state 3, set when a Message falls due.
	 */
	static String pendingMessage = null;

	static Image starUpImage = null;
	static Image starIconImage = null;

	static Image introImage = null;
	static Image victoryImage = null;

	static final byte TYPE_NONE = 0;
	static final byte TYPE_MISSILE = 2;
	static final byte TYPE_BOMB = 3;

	static final byte TYPE_PLANE = 4;
	static final byte TYPE_TANK = 5;
	static final byte TYPE_BOAT = 6;
	static final byte TYPE_TURRET = 7;
	static final byte TYPE_BOSS = 8;

	static final byte TYPE_EXPLOSION = 9;
	static final byte TYPE_SMOKE = 10;

	static final byte TYPE_CAPSULE = 11;
	static final byte TYPE_CRATE = 12;
	static final byte TYPE_ROCKET = 13;
	static final byte TYPE_MINE = 14;
	static final byte TYPE_BULLET = 15;
	static final byte TYPE_SHOT = 16;
	static final byte TYPE_POWERUP = 17;

	static final byte TYPE_ENEMY_PLANE = 20;
	static final byte TYPE_ENEMY_TANK = 21;
	static final byte TYPE_ENEMY_BOAT = 22;
	static final byte TYPE_ENEMY_TURRET = 23;

	/**
	 * Screen state that paint and keyPressed dispatch on: 0 main menu, 2 play, 3 message, 4 load
	 * next level, 5 fly-off, 6 level done, 7 game over, 8 high scores, 9 first paint, 10
	 * debriefing, 11 paged loading text, 12 briefing, 13 credits, 14 controls, 15 stage intro, 17
	 * exit on key, 20 new-skill notice, 21 victory, 22 name entry, 23 after debriefing, 100 logo.
	 */
	static byte screenState = -1;

	static boolean autoFire = false;
	static boolean soundOn = true;

	/**
	 * levelFrame counts game frames since loadLevel and is compared with spawn delays, message
	 * frames and levelLength; scrollTick is the background scroll position. A levelLength of 0
	 * disables ending by time.
	 */
	static int levelFrame = 0;
	static int scrollTick = 0;
	static int levelLength = 0;

	/**
	 * Index of the loaded level, -1 before the first. advanceLevel increments it before loading,
	 * so startLevel(n) followed by state 4 loads level n + 1; reaching levelCount (8) leads to the
	 * high score check instead.
	 */
	static byte currentLevel = -1;
	static byte levelCount = 8;

	/**
	 * Sum of maxEnemies over all spawn entries of the level, used as the denominator of the kill
	 * ratio.
	 */
	static int totalTargets = 0;

	/**
	 * Level kept in record byte 27 for CONTINUE; resetLevel sets it to the level being started and
	 * nextMission sets it back to 0 after the last level.
	 */
	static byte savedLevel = 0;

	static boolean paused = false;

	static String recordStoreName = "Sib7210";

	static boolean keyHeld = false;

	// five entries of three letters followed by a little-endian 16-bit score
	static byte hiscoreTable[] =
	{
			65, 65, 65, -36, 5, 66, 66, 66, -24, 3,
			67, 67, 67, -12, 1, 68, 68, 68, -56, 0,
			69, 69, 69, 100, 0
	};
	static byte hiscoreBackup[] =
	{
			65, 65, 65, -36, 5, 66, 66, 66, -24, 3,
			67, 67, 67, -12, 1, 68, 68, 68, -56, 0,
			69, 69, 69, 100, 0
	};

	static SiberianStrike midlet = null;

	/**
	 * menuAvailable lets the select key open a menu; menuOpen then routes keys to menu navigation
	 * and makes updateGame draw only the menu, so play is frozen.
	 */
	static boolean menuOpen = false;
	static boolean menuAvailable = false;

	static String levelName = null;
	static String loadingText = null;
	/**
	 * Tick at which the current timed state began; states compare tickCount - stateStartTime with
	 * their own limits.
	 */
	static int stateStartTime = 0;

	/**
	 * Briefing page (0–3) into briefings; page 3 is shown after level 0 has loaded.
	 */
	static int briefingPage = 0;

	static String[] briefings =
	{
			"\n1937.A VODKA\nPRODUCING COMPANY,\nSTALINKA CORP,IS\nBEHIND A GLOBAL\nCOMMUNIST INVASION\nUSING A SECRET\nWEAPON OF \nTERRIBLE POWER.",
			"\nTHIS HELLISH\nWEAPON IS A\nGENETICALLY\nENGINEERED VODKA\nWHICH COMPLETELY\nANNIHILATES THE\nWILLPOWER OF\nTHOSE WHO DRINK IT.",
			"\nTHE COMPANY IS\nRUN BY STALIN-BOT,\nA POWER-HUNGRY\nROBOT,CROSSBREED\nBETWEEN STALIN AND\nTHE FUTURE MIR\nSPACE STATION.",
			"\nIGOR MARLEVITCH\nAND NATASHA\nKALINSKI, OF THE\nRUSSIAN AIR FORCE\nARE SELECTED FOR\nA SPECIAL AIR\nMISSION...\nSIBERIAN STRIKE."
	};

	static String newlineText = "\n";
	/**
	 * While true, the background advances and the plane drifts down one pixel per tick; resetLevel
	 * sets it and the last level clears it when its tile data runs out.
	 */
	static boolean scrolling = false;

	/**
	 * Index into the current text at which drawText starts; only state 11 advances it, so other
	 * callers need it at 0.
	 */
	static int textCharIndex = 0;

	/**
	 * Set after the last level so nextMission shows the victory image (state 21) instead of
	 * loading another level.
	 */
	static boolean briefingMode = false;

	static boolean drawingOverlay = false;

	static Graphics lastGraphics = null;

	static int creditsPage = 0;

	/**
	 * 0 is rookie, 1 ace; it picks unit hit points in resetLevel and lives in resetLives.
	 * savedSkill mirrors record byte 28 and is what CONTINUE restores.
	 */
	static byte skill = 0;
	static byte savedSkill = 0;

	static int lineHeight = 11;			// Y position increment per line

	static int delayFrames = 0;

	/**
	 * When bossRemaining is above zero updateGame draws a health bar, and drawBossTurrets draws
	 * nothing.
	 */
	static int bossMaxHealth = 0;
	static int bossRemaining = 0;

	/**
	 * Set when the briefing is skipped so advanceLevel goes straight to play for level 0;
	 * resetLevel clears it.
	 */
	static boolean restarting = false;
	static boolean introSeen = true;

	/**
	 * Saved in record byte 30; once set, the main menu shows its eighth item (skill) and finishing
	 * the last level skips the new-skill notice.
	 */
	static boolean bonusUnlocked = false;

	// cleared once a wave takes 5000 off its type's cooldown
	static boolean budgetAvailable = true;

	// hits and explosions shake the phone
	static boolean shaking = true;

	/**
	 * Guards updateGame against re-entry; each of its return paths clears it.
	 */
	static boolean updating = false;

	/**
	 * Several images below are 1×1 placeholders whose only role is identity: drawSprite compares a
	 * sprite's image reference against them to pick a sheet and a source rectangle.
	 */
	static Image spriteSheet = null;
	static Image planeImage = null;
	static Image logoImage = null;
	static Image mediumBoatImage = null;
	static Image mediumPlaneImage = null;
	static Image boss1Image = null;
	static Image boss2Image = null;
	static Image bossTankImage = null;
	static Image bossImage = null;
	static Image shotImage3 = null;
	static Image shotImage5 = null;
	static Image bulletImage7 = null;
	static Image barrageImage = null;
	static Image emptyImage = null;
	static Image planeSprite = null;
	static Image explosionImage = null;
	static Image enemyShotImage = null;
	static Image turretSprite = null;
	static Image bossTurretImage = null;
	static Image bigTurretSprite = null;
	static Image mediumPlaneSprite = null;
	static Image mediumPlaneFrame = null;
	static Image boatImage = null;
	static Image mediumBoatSprite = null;
	static Image mediumBoatFrame = null;
	static Image tankSheet = null;
	static Image tankVImage = null;
	static Image tankHImage = null;
	static Image tankD1Image = null;
	static Image tankD2Image = null;

	/**
	 * planeFrames holds the six 26×24 banking frames cut from plane.png; planeRotations holds
	 * eight 26×26 frames from its top row plus two more cut at x 182.
	 */
	static Image[] planeFrames = null;
	static Image[] planeRotations = null;

	static Image[] turretFrames = null;
	static Image[] boatFrames = null;
	static Image[] bigTurretFrames = null;

	static Image bombIcon = null;
	static Image lifeIcon = null;
	static Image arrowImage = null;

	static final byte FRAME_ORIGIN = 0;
	static final byte PLANE_SIZE = 26;
	static final byte FRAME_OFFSET_X = 0;
	static final byte FRAME_OFFSET_Y = 0;
	static final byte FRAME_INDEX = 0;
	static final byte BANNER_OFFSET = 50;

	/**
	 * Sprite built on a 1×1 image but sized to 128×128 so its hit box spans the whole screen.
	 */
	static Sprite screenBox = null;
	short[] tileMap = null;
	/**
	 * 256 bytes read from f.bin after a 2-byte skip; the last level paints new background rows
	 * from it as it scrolls.
	 */
	static byte[] patternData = null;

	private final byte initialValue = 100;
	private int introStep = 0;
	/**
	 * Stage labels shown in the stage intro, indexed by currentLevel; one per level, matching
	 * levelCount.
	 */
	private String[] stageNames = { "1A", "1B", "1C", "2A", "2B", "2C", "3A", "3B" };

	private static boolean cheatActivated = false;

	/**
	 * The last eight key codes pressed on the main menu, oldest first; keyHistoryTemp is scratch
	 * space for the shift in recordKey.
	 */
	static int[] keyHistory = { 0, 0, 0, 0, 0, 0, 0, 0 };

	static int[] keyHistoryTemp = { 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * When keyHistory equals this sequence the main menu sets cheatActivated, which makes
	 * damagePlayer ignore hits and lets key -6 end the level during play.
	 */
	static int[] cheatCode =
	{
		-1, -1, -2, -2, -6, -6, -2, -1
	};

	static boolean running = true;
	/**
	 * Fixed slots for objects updated on every game frame; addObject fills the first null slot and
	 * unloadLevel clears them all.
	 */
	static Updatable[] gameObjects = new Updatable[MAX_OBJECTS];
	private static Font fontPlain = null;
	private static Font fontBold = null;
	private static Font fontMedium = null;
	private static Font fontBoldSmall = null;
	private static Font fontLarge = null;

	static byte menuId = 0;					// menu identifier
	static byte menuCursor = 0;				// current menu index
	static boolean menuDirty = false;		// menu dirty flag

	// indices into menuLabels for each menu
	private static byte [][] menuItems =
	{
		{ 0x8, 0x3, 0x5, 0x6, 0xB, 0xA, 0x7, 0xC },
		{ 0x9, 0x0, 0x3, 0x5, 0x7 }
	};

	/**
	 * Item counts for the two rows of menuItems: row 0 is the main menu, stepped with left and
	 * right, row 1 the in-game menu, stepped with up and down. setMenu sets the main menu to 7
	 * until bonusUnlocked, hiding the skill entry at index 7, and it and selectMenuItem rewrite
	 * the sound, autofire and skill entries so they name the current setting.
	 */
	private static byte[] menuSizes =
	{
		0x8, 0x5
	};

	/**
	 * Toggle labels come in pairs that name the current setting; selecting SOUND:ON (index 3)
	 * turns sound off and swaps the entry to SOUND:OFF (index 2).
	 */
	private static final String[] menuLabels =
	{
		"RESUME", "CONTINUE", "SOUND:OFF", "SOUND:ON", "AUTOFIRE:OFF", "AUTOFIRE:ON",
		"HIGH SCORES", "EXIT", "START", "MAIN MENU", "ABOUT", "CONTROLS",
		"SKILL:ROOKIE", "SKILL:ACE", ""
	};

	/**
	 * Row in backBuffer where the last level writes its next tile row; it starts at 136 and moves
	 * up 8 per row. SCROLL_START is the scrollTick at which that row-by-row scrolling begins.
	 */
	static int scrollOffset = 136;
	final static int SCROLL_START = 1024;

	/**
	 * Screen Graphics captured on the first paint (state 9); the static draw methods all draw
	 * through it, also when called from key handlers outside paint.
	 */
	public static Graphics graphics = null;
	public static Graphics canvasGraphics = null;

	static int loadingFrame = 0;
	/**
	 * Byte length of each level's slice of levels.bin; a level starts at the sum of the earlier
	 * sizes, and the tile maps follow all eight slices at offset 6525.
	 */
	static int[] levelSizes = { 741, 874, 759, 674, 716, 854, 847, 1060 };
	static byte[] levelBytes = null;
	/**
	 * Read cursor into levelBytes, advanced by readInt, readShort, readString and the table
	 * readers.
	 */
	static int readPos = 0;
	static Image tileImage = null;
	static int playerX = 0;
	static int playerY = 0;
	static int playerWidth = 0;
	static int playerHeight = 0;
	static int score = 0;
	static int shotDown = 0;
	static int medalCount = 0;

	static byte playerState = 0;

	static int lastDamageTick = 0;
	/**
	 * stateTimer is the tick of destruction and fadeStartTick the tick of respawn; updatePlayer
	 * compares both with tickCount.
	 */
	static int stateTimer = 0;

	static int fadeStartTick = 0;

	static SpriteManager playerSprites = new SpriteManager();

	static int unusedIndex = 0;
	static Sprite player = null;
	/**
	 * Three lives make one plane: rookie starts at 9, ace at 6, and drawHud shows (lives - 1) / 3
	 * + 1 plane icons.
	 */
	static int lives = 0;

	/**
	 * Ticks since the last shot: fireWeapons resets it, updatePlayer increments it, and the fire
	 * keys need it at 2 or more.
	 */
	static int framesSinceFire = 0;

	static int reservedCounter = 0;

	static int bombDropped = 0;
	static Image capsuleImage = null;
	static Image missileImage = null;
	static Image rocketImage = null;
	static Image mineImage = null;
	/**
	 * Twenty slots for the player's shots; fireShot fills the first null slot and updatePlayer
	 * updates each non-null one.
	 */
	static Pickup[] shots = null;
	/**
	 * 0 and 1 fire a single shot of that kind, 2 or more fire three; it drops one step every 80
	 * ticks and returns to 0 on respawn, resetPlayer and resetLives.
	 */
	static byte weaponLevel = 0;
	/**
	 * moveStep is the current banking frame and moveTarget the frame it turns toward while moving
	 * is true; rolling and rollCount drive the two rolls of the level-end climb.
	 */
	static int moveStep = 0;
	static int moveTarget = 0;
	static boolean moving = false;
	static boolean rolling = false;
	static byte rollCount = 0;
	static int lastUpgradeTick = 0;

	/**
	 * Stored mega bombs: 1 after resetLives and after a respawn, and onEnemyKilled only drops
	 * another while fewer than 3 are held.
	 */
	static byte bombCount = 0;
	/**
	 * 0 idle, 1 mega bomb in progress, 2 ray charging; bombTimer counts ticks within either.
	 */
	static byte bombStatus = 0;

	static int bombTimer = 0;

	/**
	 * Respawn blink length: 18 ticks, about 2 seconds at 110 ms per tick.
	 */
	static final int BLINK_TICKS = 18;

	/**
	 * Twelve tone clips loaded once in the constructor; soundSizes gives each clip's length, and
	 * loadResourceChunk finds a clip by summing the earlier lengths.
	 */
	private static final byte[][] soundData = new byte[12][];
	static byte[] soundSizes = { 36, 36, 90, 49, 37, 92, 52, 31, 35, 35, 63, 55 };

	static void scrollBy(int amount)
	{
		scrollTick += amount;
	}

	private void updateGame()
	{
		// Returns at once if a call is already in progress; every early return below resets
		// updating first so the next frame can run.
		if (updating) return;
		updating = true;

		// With a menu open the game is frozen: no object moves and only the menu is drawn over the
		// last frame.
		if (menuOpen)
		{
			updating = false;
			drawMenu();
			menuDirty = false;
			return;
		}

		if (scrolling) scrollBy(1);

		// On the first frame after loadLevel the stage intro (state 15) takes over; levelFrame is
		// still incremented, so this fires once per load.
		if (levelFrame == 0)
		{
			if (soundOn) playSound(6);
			screenState = 15;
			stateStartTime = tickCount;
		}

		levelFrame++;
		if (levelFrame > levelLength && levelLength > 0)
		{
			updating = false;
			endLevel();
			return;
		}

		// Starts at most one wave per frame: the scan stops at the first entry that is due and not
		// started. If that entry's wave is still active it stays unstarted and is retried next
		// frame, and later entries wait behind it.
		int index = 0;
		while (index < spawnEvents.length)
		{
			WaveEntry entry = spawnEvents[index];
			if (entry.delay <= levelFrame && !entry.started)
			{
				Wave wave = entry.wave;
				if (!wave.active)
				{
					entry.started = true;
					addObject(wave);
				}
				break;
			}
			index++;
		}

		// The first due message switches to state 3 and returns before objects update or anything
		// is drawn, so the message box appears over the previous frame.
		for(int index2 = 0; index2 < textEvents.length; index2++)
		{
			Message message = textEvents[index2];
			if (message.dueFrame <= levelFrame && !message.consumed)
			{
				message.consumed = true;
				pendingMessage = message.text;
				stateStartTime = tickCount;
				screenState = 3;
				updating = false;
				return;
			}
		}

		// Objects and player move first, then layers are drawn back to front: background, plain
		// effects, enemies, planes, player, attached effects, projectiles, pickups, and the ray
		// aim lines on top.
		updateObjects();
		updatePlayer();

		drawScrollingBackground();

		Effect.plainSprites.drawAll();
		enemies.drawAll();
		planes.drawAll();
		playerSprites.drawAll();
		Effect.attachedSprites.drawAll();
		Projectile.activeList.drawAll();
		Pickup.activeList.drawAll();

		drawBombAim();

		// The bar is bossMaxHealth / divisor pixels wide and centred, with the damage part drawn
		// red over it; with bossMaxHealth 960 on level 5 it is 40 pixels wide from x 44.
		if (bossRemaining > 0)
		{
			int divisor = 10;
			if (currentLevel == 2) divisor = 10;
			else if (currentLevel == 5) divisor = 24;
			else if (currentLevel == 7) divisor = 40;

			int barWidth = bossMaxHealth / divisor;
			int barX = (SCREEN_WIDTH - barWidth) / 2;
			graphics.setColor(0xFF, 0xFF, 0x14);
			graphics.fillRect(barX, 1, barWidth, 3);
			graphics.setColor(0xC8, 0, 0);
			graphics.fillRect(barX, 1, (bossMaxHealth - bossRemaining) / divisor, 3);
		}

		if (lives > 0)
		{
			if (levelFrame > 2) drawHud();
		}
		else
		{
			// Game over runs inside play: input is off, shots are cleared every frame, the plane
			// is parked off screen for the first three frames, and the banner is drawn each frame.
			inputEnabled = false;
			clearShots();

			if (gameOverTimer < 3)
			{
				bombStatus = 0;
				player.setVisible(false);
				player.setPosition(-50, -50);
			}
			// Post-increment: the old value is tested, so the banner shows alone for 21 frames and
			// enterGameOver runs on the 22nd.
			if (gameOverTimer++ > 20)
			{
				graphics.setColor(0xFF, 0xFF, 0xFF);
				graphics.fillRect(0, 45, SCREEN_WIDTH, 22);
				graphics.setColor(0, 0, 0x57);
				graphics.setFont(fontLarge);
				graphics.drawString("GAME OVER", SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2 - 20, Graphics.TOP | Graphics.HCENTER);

				inputEnabled = true;
				enterGameOver();
			}
			else
			{
				graphics.setColor(0xFF, 0xFF, 0xFF);
				graphics.fillRect(0, 45, SCREEN_WIDTH, 22);
				graphics.setColor(0, 0, 0x57);
				graphics.setFont(fontLarge);
				graphics.drawString("GAME OVER", SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2 - 20, Graphics.TOP | Graphics.HCENTER);
			}
		}

		if (!menuOpen)
		{
			// The cursor arrow is drawn last, over everything else.
			drawCursor();
		}

		updating = false;
	}

	public GameCanvas()
	{
		// The game draws from key handlers through the Graphics kept from the first paint; only a
		// full-screen canvas shares that Graphics' origin with later paints.
		setFullScreenMode(true);
		introStep = 0;
		tileMap = new short[512];
		patternData = loadBinaryResource("f.bin", 2, 256);
		for (int index = 0; index < tileMap.length; index++)
		{
			tileMap[index] = -28673;
		}

		screenBox = new Sprite(Image.createImage(1, 1), 1);
		screenBox.setPosition(0, 0);
		screenBox.imageHeight = 128;
		screenBox.frameWidth = 128;
		screenBox.setHitBox(0, 0, 128, 128);
		System.gc();

		// spriteSheet stays loaded for the whole run: icons, shots, pickups, the beam and the
		// message portrait are all cut from it. The icons are copied into small images now so they
		// can be drawn with a plain drawImage.
		spriteSheet = loadImage("all1.png");

		bombIcon = createSizedImage(10, 9, 0xd800);
		drawSubImage(bombIcon.getGraphics(), spriteSheet, 56, 25, 10, 9, 0, 0);
		lifeIcon = createSizedImage(12, 9, 0xd800);
		drawSubImage(lifeIcon.getGraphics(), spriteSheet, 66, 25, 12, 9, 0, 0);
		arrowImage = createSizedImage(7, 4, 0xd800);
		drawSubImage(arrowImage.getGraphics(), spriteSheet, 83, 18, 7, 4, 0, 0);

		// plane.png is split and then released: banking frames from the row at y 26, rotations
		// from the top row and from x 182, and the explosion strip from y 50. Drawing the sheet at
		// a negative offset into a mutable image copies one cell.
		planeImage = loadImage("plane.png");
		emptyImage = Image.createImage(1, 1);
		planeFrames = new Image[6];
		for (int index = 0; index < 6; index++)
		{
			planeFrames[index] = createSizedImage(26, 24, 0xd800);
			planeFrames[index].getGraphics().drawImage(planeImage, -(index * 26 + 0), -26, 20);
		}
		planeSprite = Image.createImage(1, 1);
		planeRotations = new Image[10];
		for (int index = 0; index < 8; index++)
		{
			planeRotations[index] = createSizedImage(26, 26, 0xd800);
			planeRotations[index].getGraphics().drawImage(planeImage, -(index * 26 + 0), 0, 20);
		}
		planeRotations[8] = createSizedImage(26, 26, 0xd800);
		planeRotations[8].getGraphics().drawImage(planeImage, -182, -22, 20);
		planeRotations[9] = createSizedImage(26, 26, 0xd800);
		planeRotations[9].getGraphics().drawImage(planeImage, -182, -48, 20);
		explosionImage = createSizedImage(126, 21, 0xd800);
		explosionImage.getGraphics().drawImage(planeImage, 0, -50, 20);
		logoImage = loadImage("gameloft.png");
		planeImage = null;
		System.gc();

		// Each shot image is the same crop at (36, 12) of the sheet in a different width.
		enemyShotImage = createSizedImage(6, 6, 0xd800);
		enemyShotImage.getGraphics().drawImage(spriteSheet, -84, -12, 20);

		bulletImage7 = createSizedImage(7, 5, 0xd800);
		bulletImage7.getGraphics().drawImage(spriteSheet, -36, -12, 20);
		shotImage5 = createSizedImage(5, 5, 0xd800);
		shotImage5.getGraphics().drawImage(spriteSheet, -36, -12, 20);

		shotImage3 = createSizedImage(3, 5, 0xd800);
		shotImage3.getGraphics().drawImage(spriteSheet, -36, -12, 20);
		// Placeholders used only as identity tags in drawSprite; the frame arrays are filled by
		// loadLevel for the levels that use them.
		barrageImage = Image.createImage(1, 1);
		capsuleImage = Image.createImage(1, 1);
		missileImage = Image.createImage(1, 1);
		rocketImage = Image.createImage(1, 1);
		mineImage = Image.createImage(1, 1);
		turretSprite = Image.createImage(1, 1);
		turretFrames = new Image[3];
		bigTurretSprite = Image.createImage(1, 1);
		bigTurretFrames = new Image[3];
		boatImage = Image.createImage(1, 1);
		boatFrames = new Image[2];
		mediumPlaneSprite = Image.createImage(1, 1);
		mediumPlaneFrame = Image.createImage(1, 1);
		mediumBoatSprite = Image.createImage(1, 1);
		mediumBoatFrame = Image.createImage(1, 1);
		tankVImage = Image.createImage(1, 1);
		tankHImage = Image.createImage(1, 1);
		tankD1Image = Image.createImage(1, 1);
		tankD2Image = Image.createImage(1, 1);
		// All twelve sounds are read now, so playSound never opens a resource during play.
		for (int index = 0; index < soundData.length; index++)
		{
			soundData[index] = loadResourceChunk("s.nok", index);
		}

		// State 9 makes the first paint capture the screen Graphics and call initFonts, which
		// loads saved progress, builds the player and starts the logo (state 100).
		screenState = 9;
		serviceRepaints();
		System.gc();

		weaponLevel = 0;
		cheatActivated = false;
		running = true;
	}

	public void advanceLevel()
	{
		scrollOffset = 136;
		unloadLevel();
		System.gc();
		inputReady = true;
		menuAvailable = false;
		// Reached from state 4 or straight from a key handler. currentLevel is incremented here,
		// so callers set it one below the level they want; past the last level the high score
		// check takes over.
		currentLevel++;
		if (currentLevel >= levelCount)
		{
			checkHighScore();
		}
		else
		{
			System.gc();
			loadLevel(currentLevel);
			System.gc();
			// Level 0 opens with the briefing unless it was skipped; every other load goes
			// straight to resetLevel and play.
			if (currentLevel == 0 && !restarting)
			{
				showBriefing();
			}
			else
			{
				resetLevel();
			}
		}
	}

	public static void showBriefing()
	{
		// Draws one briefing page straight to the screen; state 12 draws nothing itself, so the
		// page stays until advanceBriefing replaces it or 450 ticks pass.
		menuAvailable = false;
		if (briefingPage == 0)
		{
			delayFrames = 24;
		}
		resetGraphics();
		clearScreen();
		// The star images are loaded on first use and shared with showControls and state 20;
		// unloadLevel releases them.
		if (starIconImage == null)
		{
			starUpImage = loadImage("star_up.png");
			starIconImage = createSizedImage(10, 8, 0xd800);
			starIconImage.getGraphics().drawImage(starUpImage, -30, 0, 20);
		}
		drawImageAt(starUpImage, 29, 4);
		drawImageAt(starIconImage, 48, 116);
		drawImageAt(starIconImage, 59, 116);
		drawImageAt(starIconImage, 70, 116);
		resetGraphics();
		screenState = 12;
		stateStartTime = tickCount;
		drawingOverlay = false;
		drawText(briefings[briefingPage], 3, 11, false);
	}

	public static void enterGameOver()
	{
		menuAvailable = false;
		inputEnabled = false;
		// Input stays off here; state 7 turns it back on at its next paint, and a key after 10
		// ticks leads to checkHighScore.
		screenState = 7;
		stateStartTime = tickCount;
		if (soundOn) playSound(4);
	}

	public static void endLevel()
	{
		// Starts the fly-off (player state 3) and state 5, where paint keeps calling updatePlayer
		// until finishFlyOff moves to state 6. enemies is dropped at once, so no enemy is drawn
		// from here on.
		menuAvailable = false;
		beginFlyOff();
		enemies = null;
		screenState = 5;
		if (soundOn) playSound(3);
	}

	static void showCredits()
	{
		// Each call draws the page for creditsPage and advances it; keyPressed calls this again in
		// state 13, so four pages follow one per key press and the fifth press returns to the main
		// menu.
		screenState = 13;
		clearScreen();
		resetGraphics();
		drawingOverlay = true;
		graphics.setFont(fontBoldSmall);
		graphics.setColor(0x78, 0xFF, 0xFF);
		graphics.drawString("SIBERIAN STRIKE", 64, 4, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString("VERSION 1.0.6", 64, 14, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString("  BLUEFIELD 2003", 64, 24, Graphics.TOP | Graphics.HCENTER);
		drawSubImage(graphics, spriteSheet, 82, 27, 8, 9, 15, 23);
		graphics.setColor(0x78, 0xFF, 0xFF);
		graphics.drawString("WWW.BLUEFIELD.EXAMPLE", 64, 116, Graphics.TOP | Graphics.HCENTER);
		graphics.setColor(0xFF, 0xFF, 0xFF);
		if (creditsPage == 0)
		{
			graphics.drawString("PRODUCER", 64, 41, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("JOHN MERCER", 64, 51, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("ART DIRECTION", 64, 65, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("PAUL BRENNER", 64, 75, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("SOUND DESIGN", 64, 89, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("MARK ELLISON", 64, 99, Graphics.TOP | Graphics.HCENTER);
			creditsPage = 1;
		}
		else if (creditsPage == 1)
		{
			graphics.drawString("EXECUTIVE PRODUCER", 64, 41, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("LI WEI TANG", 64, 51, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("CODE", 64, 65, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("ZHOU HAN LU", 64, 75, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("GRAPHICS", 64, 89, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("CHEN DAO", 64, 99, Graphics.TOP | Graphics.HCENTER);
			creditsPage = 2;
		}
		else if (creditsPage == 2)
		{
			graphics.drawString("ORIGINAL PALM TEAM", 64, 41, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("PRODUCER", 64, 65, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("PAUL BRENNER", 64, 75, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("SOUND DESIGN", 64, 89, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("MARK ELLISON", 64, 99, Graphics.TOP | Graphics.HCENTER);
			creditsPage = 3;
		}
		else if (creditsPage == 3)
		{
			graphics.drawString("GRAPHIC DESIGN", 64, 41, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("PAUL BRENNER", 64, 51, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("GAME DESIGN", 64, 65, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("VICTOR ASHFORD", 64, 75, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("CODE", 64, 89, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("LEON MARCHAND", 64, 99, Graphics.TOP | Graphics.HCENTER);
			creditsPage = 4;
		}
		else
		{
			creditsPage = 0;
			showMainMenu();
		}
		drawingOverlay = false;
	}

	public static void showControls()
	{
		menuAvailable = false;
		clearScreen();
		resetGraphics();
		if (starIconImage == null)
		{
			starUpImage = loadImage("star_up.png");
			starIconImage = createSizedImage(10, 8, 0xd800);
			starIconImage.getGraphics().drawImage(starUpImage, -30, 0, 20);
		}
		drawImageAt(starUpImage, 29, 4);
		drawImageAt(starIconImage, 48, 116);
		drawImageAt(starIconImage, 59, 116);
		drawImageAt(starIconImage, 70, 116);
		resetGraphics();
		// Any key in state 14 returns to the main menu.
		screenState = 14;
		drawingOverlay = false;
		drawText("2,4,6,8-MOVE PLANE\n\n      5-FIRE\n\n      3-MEGA RAY\n\n      9-MEGA BOMB", 2, 30, false);
	}

	public static void showLevelComplete()
	{
		menuAvailable = false;
		// State 6 shows LEVEL DONE for 10 ticks and then moves to the debriefing.
		stateStartTime = tickCount;
		screenState = 6;
		player.setVisible(false);
	}

	static void resetLevel()
	{
		bombLocked = 0;
		inputEnabled = false;
		updating = false;
		restarting = false;
		briefingPage = 0;
		// Each unit type's hit points are picked by skill for this run of the level.
		for (int index = 0; index < unitTypes.length; index++)
		{
			if(skill == 0)
			{
				unitTypes[index].hitPoints = unitTypes[index].rookieHitPoints;
			}
			else
			{
				unitTypes[index].hitPoints = unitTypes[index].aceHitPoints;
			}
		}
		// setMenu(1) makes the in-game menu reachable, and saving savedLevel lets CONTINUE restart
		// this level. inputEnabled stays false until the stage intro, which state 2 enters on its
		// first frame, turns it back on.
		setMenu(1);
		resetPlayer();
		savedLevel = currentLevel;
		saveProgress(false);
		scrolling = true;
		bossRemaining = 0;
		screenState = 2;
	}

	// logo intro: fades in, holds, fades out, then opens the main menu
	private void drawTransition(int step)
	{
		// Steps 0–7: the logo under a 27×7 grid of black squares 3, 3, 2, 2, 1, 1, 0, 0 pixels
		// wide (3 - step / 2), uncovering it. Steps 8–29 hold the logo; steps 30–37 grow the
		// squares from 1 to 4 pixels on a 4-pixel pitch until they cover it again.
		if (step < 8)
		{
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			graphics.drawImage(logoImage, 12, 52, 20);
			step /= 2;
			graphics.setColor(0, 0, 0);
			for(int row = 0; row < 7; row++)
			{
				for(int col = 0; col < 27; col++)
				{
					graphics.fillRect(10 + col * 4, 50 + row * 4, 3 - step, 3 - step);
				}
			}
			return;
		}
		else if (step < 30)
		{
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			graphics.drawImage(logoImage, 12, 52, 20);
		}
		else if (step < 38)
		{
			step = (step - 30) / 2;
			graphics.setColor(0, 0, 0);
			for(int row = 0; row < 7; row++)
			{
				for(int col = 0; col < 27; col++)
				{
					graphics.fillRect(10 + col * 4, 50 + row * 4, step + 1, step + 1);
				}
			}
			return;
		}
		else
		{
			// Step 38 opens the main menu and frees the logo; state 0 then no longer calls this.
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			menuDirty = true;
			resetGraphics();
			showMainMenu();
			logoImage = null;
			System.gc();
		}
	}

	public void paint(Graphics target)
	{
		// Every paint starts with a full-screen clip because the drawing helpers change the clip.
		target.setClip(0, 0, 128, 128);

		// hideNotify sets paused, so nothing is drawn or advanced while the canvas is hidden;
		// painting is still cleared.
		if (!paused)
		{
			switch (screenState)
			{
				case 0:
					// The cheat is checked on every main menu frame and accepted once; keyPressed
					// fills the key history only in this state.
					if (cheatMatched() && !cheatActivated)
					{
						playSound(3);
						cheatActivated = true;
					}

					// For the first 4 ticks after entering the main menu, keys are ignored and the
					// menu is hidden.
					if (tickCount - stateStartTime < 4)
					{
						inputEnabled = false;
						menuOpen = false;
					}
					else
					{
						inputEnabled = true;
						menuOpen = true;
					}

					// Loaded on first use and released when START or CONTINUE is chosen.
					if (introImage == null)
					{
						introImage = loadImage("intro.png");
					}

					drawFullImage(introImage);
					if (menuOpen)
					{
						drawMenu();
					}
					break;

				case 2:
					updateGame();
					break;

				// A dead player's message is skipped and play resumes so the game-over sequence
				// keeps running.
				case 3:
					if (lives <= 0)
					{
						screenState = 2;
						break;
					}
					// A message on level 5 or 7 frees the sheets of earlier units and loads the
					// boss image that drawSprite uses. Each test also checks an image that its
					// branch sets to null, so the swap happens once per level load.
					if (currentLevel == 5 && mediumBoatImage != null)
					{
						tankSheet = null;
						mediumBoatImage = null;
						mediumPlaneImage = null;
						for (int index = 0; index < 3; index++)
						{
							turretFrames[index] = null;
							bigTurretFrames[index] = null;
						}
						for (int index = 0; index < 2; index++)
						{
							boatFrames[index] = null;
						}
						System.gc();
						bossImage = loadImage("boss_2b.png");
					}
					else if (currentLevel == 7 && tankSheet != null)
					{
						tankSheet = null;
						mediumBoatImage = null;
						mediumPlaneImage = null;
						System.gc();
						bossImage = loadImage("boss_5c_tank.png");
					}
					// The message box: a white panel, a 36×36 portrait from the sprite sheet, and
					// navy text because drawText checks for state 3. It closes by itself after 12
					// ticks, or on a key after 2.
					resetGraphics();
					graphics.setColor(0xFF, 0xFF, 0xFF);
					graphics.fillRect(38, 34, 86, 38);
					drawSubImage(graphics, spriteSheet, 0, 0, 36, 36, 2, 34);
					drawText(pendingMessage, 40, 38, false);
					if (tickCount - stateStartTime > 12)
					{
						screenState = 2;
						inputReady = true;
					}
					break;

				case 4:
					advanceLevel();
					break;

				case 5:
					updatePlayer();
					renderLevel();
					break;

				// LEVEL DONE is held for 10 ticks; then the plane is placed at (99, 5) for the
				// debriefing, state 10 begins and the level data is released.
				case 6:
					renderLevel();
					graphics.setColor(0xFF, 0xFF, 0xFF);
					graphics.fillRect(0, 45, SCREEN_WIDTH, 22);
					graphics.setColor(0, 0, 0x57);
					graphics.setFont(fontLarge);
					graphics.drawString("LEVEL DONE", 64, 44, Graphics.TOP | Graphics.HCENTER);
					if (tickCount - stateStartTime <= 10)
					{
						break;
					}
					stateStartTime = tickCount;
					player.setVisible(true);
					player.setPosition(99, 5);
					if (soundOn) playSound(5);
					screenState = 10;
					stateStartTime = tickCount;
					unloadLevel();
					break;

				// The game-over banner over the frozen background; resetting gameOverTimer lets
				// the next game's countdown start from 0.
				case 7:
					drawScrollingBackground();
					if (screenState != 7)
					{
						playerSprites.drawAll();
					}
					graphics.setColor(0xFF, 0xFF, 0xFF);
					graphics.fillRect(0, 45, SCREEN_WIDTH, 22);
					graphics.setColor(0, 0, 0x57);
					graphics.setFont(fontLarge);
					graphics.drawString("GAME OVER", 64, 44, Graphics.TOP | Graphics.HCENTER);
					inputEnabled = true;
					gameOverTimer = 0;
					break;

				case 8:
					drawHighScores();
					break;

				// First paint: the Graphics passed in is stored in all three fields and reused by
				// every later draw, including draws from key handlers.
				case 9:
					graphics = target;
					lastGraphics = target;
					canvasGraphics = graphics;
					graphics.setColor(0, 0, 0);
					graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					initFonts();
					break;

				case 10:
					drawDebriefing();
					break;

				// The page was drawn once by showBriefing; after 450 ticks (about 50 seconds) it
				// advances on its own.
				case 12:
					if (tickCount - stateStartTime > 450)
					{
						advanceBriefing();
					}
					break;

				// Stage intro timed from stateStartTime: ticks 0–9 show only background and plane,
				// 10–12 a white line widening from the centre, 13–17 a band opening to rows 45–66,
				// 18 the full band, 19–29 the stage name, 30–39 the band closing through a
				// shrinking clip, and from 40 play resumes with input on.
				case 15:
				{
					inputEnabled = false;
					if (scrolling)
					{
						scrollBy(4);
					}
					drawScrollingBackground();
					graphics.drawImage(planeFrames[2], playerX, playerY, 20);
					int elapsed = tickCount - stateStartTime;
					if (elapsed < 10)
					{
						break;
					}
					if (elapsed < 13)
					{
						graphics.setColor(0xFF, 0xFF, 0xFF);
						// At elapsed 11 this fills from x 24 with width 80: the line grows 64
						// pixels per tick, centred on x 64.
						graphics.fillRect(56 - (elapsed - 10) * 32, 55, 16 + (elapsed - 10) * 64, 2);
						break;
					}
					if (elapsed < 18)
					{
						graphics.setColor(0xFF, 0xFF, 0xFF);
						// At elapsed 17 this gives y 45 and height 22, exactly the band drawn from
						// tick 18 on.
						graphics.fillRect(0, 55 - (elapsed - 13 + 1) * 2, 128, (elapsed - 13 + 1) * 4 + 2);
						break;
					}
					if (elapsed < 19)
					{
						graphics.setColor(0xFF, 0xFF, 0xFF);
						graphics.fillRect(0, 45, 128, 22);
						break;
					}
					if (elapsed < 30)
					{
						graphics.setColor(0xFF, 0xFF, 0xFF);
						graphics.fillRect(0, 45, 128, 22);
						graphics.setColor(0, 0, 0x57);
						graphics.setFont(fontLarge);
						graphics.drawString("STAGE  " + stageNames[currentLevel], 64, 44, Graphics.TOP | Graphics.HCENTER);
						break;
					}
					if (elapsed < 40)
					{
						// The first clip trims the white band by one row per tick from each edge;
						// the second clip, one row tighter on each side, keeps the text inside it.
						graphics.setClip(0, 45 + (elapsed - 30), 128, 22 - (elapsed - 30) * 2);
						graphics.setColor(0xFF, 0xFF, 0xFF);
						graphics.fillRect(0, 45, 128, 22);
						graphics.setClip(0, 45 + (elapsed - 30) + 1, 128, 22 - (elapsed - 30) * 2 - 2);
						graphics.setColor(0, 0, 0x57);
						graphics.setFont(fontLarge);
						graphics.drawString("STAGE  " + stageNames[currentLevel], 64, 44, Graphics.TOP | Graphics.HCENTER);
						break;
					}
					inputEnabled = true;
					screenState = 2;
					inputReady = true;
					player.setVisible(true);
					break;
				}

				// Shown once, after the last level, when the skill choice is unlocked; a key after
				// 10 ticks continues with nextMission.
				case 20:
					resetGraphics();
					clearScreen();
					drawingOverlay = true;
					resetGraphics();
					if (starIconImage == null)
					{
						starUpImage = loadImage("star_up.png");
						starIconImage = createSizedImage(10, 8, 0xd800);
						starIconImage.getGraphics().drawImage(starUpImage, -30, 0, 20);
					}
					drawImageAt(starUpImage, 29, 4);
					drawImageAt(starIconImage, 48, 116);
					drawImageAt(starIconImage, 59, 116);
					drawImageAt(starIconImage, 70, 116);
					graphics.setColor(0xFF, 0xFF, 0xFF);
					graphics.setFont(fontBoldSmall);
					graphics.drawString("GOOD JOB, PILOT!", 64, 38, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("A NEW DIFFICULTY LEVEL", 64, 52, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("IS NOW AVAILABLE!", 64, 66, Graphics.TOP | Graphics.HCENTER);
					break;

				// The victory image; its sound plays once because it is tied to the lazy load on
				// the first frame.
				case 21:
					if (victoryImage == null)
					{
						victoryImage = loadImage("victory.png");
						if (soundOn) playSound(5);
					}
					drawFullImage(victoryImage);
					break;

				case 22:
					// letter wheel for the high score name
					clearScreen();
					// Each neighbour at distance d is currentLetter ± d wrapped into A–Z (65–90)
					// by adding or subtracting 26; with 'B', d = 2 below gives 64, which wraps to
					// 'Z'. Farther letters are drawn dimmer and lower to form the wheel.
					graphics.setFont(fontBold);
					graphics.setColor(100, 100, 100);
					graphics.drawChar((char) (currentLetter + 13 <= 90 ? currentLetter + 13 : currentLetter + 13 - 26), 64, 66, 17);
					graphics.drawChar((char) (currentLetter - 12 >= 65 ? currentLetter - 12 : currentLetter - 12 + 26), 50, 66, 20);
					graphics.drawChar((char) (currentLetter + 12 <= 90 ? currentLetter + 12 : currentLetter + 12 - 26), 70, 66, 20);
					graphics.setColor(110, 110, 110);
					graphics.drawChar((char) (currentLetter - 11 >= 65 ? currentLetter - 11 : currentLetter - 11 + 26), 41, 65, 20);
					graphics.drawChar((char) (currentLetter + 11 <= 90 ? currentLetter + 11 : currentLetter + 11 - 26), 79, 65, 20);
					graphics.drawChar((char) (currentLetter - 10 >= 65 ? currentLetter - 10 : currentLetter - 10 + 26), 32, 65, 20);
					graphics.drawChar((char) (currentLetter + 10 <= 90 ? currentLetter + 10 : currentLetter + 10 - 26), 88, 65, 20);
					graphics.setColor(120, 120, 120);
					graphics.drawChar((char) (currentLetter - 9 >= 65 ? currentLetter - 9 : currentLetter - 9 + 26), 23, 64, 20);
					graphics.drawChar((char) (currentLetter + 9 <= 90 ? currentLetter + 9 : currentLetter + 9 - 26), 97, 64, 20);
					graphics.drawChar((char) (currentLetter - 8 >= 65 ? currentLetter - 8 : currentLetter - 8 + 26), 14, 63, 20);
					graphics.drawChar((char) (currentLetter + 8 <= 90 ? currentLetter + 8 : currentLetter + 8 - 26), 106, 63, 20);
					graphics.setColor(130, 130, 130);
					graphics.drawChar((char) (currentLetter - 7 >= 65 ? currentLetter - 7 : currentLetter - 7 + 26), 4, 60, 20);
					graphics.drawChar((char) (currentLetter + 7 <= 90 ? currentLetter + 7 : currentLetter + 7 - 26), 116, 60, 20);
					graphics.setColor(140, 140, 140);
					graphics.drawChar((char) (currentLetter - 7 >= 65 ? currentLetter - 7 : currentLetter - 7 + 26), 4, 61, 20);
					graphics.drawChar((char) (currentLetter + 7 <= 90 ? currentLetter + 7 : currentLetter + 7 - 26), 116, 61, 20);
					graphics.setFont(fontBold);
					graphics.setColor(160, 160, 160);
					graphics.drawChar((char) (currentLetter - 6 >= 65 ? currentLetter - 6 : currentLetter - 6 + 26), 1, 53, 20);
					graphics.drawChar((char) (currentLetter + 6 <= 90 ? currentLetter + 6 : currentLetter + 6 - 26), 117, 53, 20);
					graphics.setColor(170, 170, 170);
					graphics.drawChar((char) (currentLetter - 5 >= 65 ? currentLetter - 5 : currentLetter - 5 + 26), 6, 47, 20);
					graphics.drawChar((char) (currentLetter + 5 <= 90 ? currentLetter + 5 : currentLetter + 5 - 26), 112, 47, 20);
					graphics.setColor(180, 180, 180);
					graphics.drawChar((char) (currentLetter - 4 >= 65 ? currentLetter - 4 : currentLetter - 4 + 26), 14, 44, 20);
					graphics.drawChar((char) (currentLetter + 4 <= 90 ? currentLetter + 4 : currentLetter + 4 - 26), 104, 44, 20);
					graphics.setColor(190, 190, 190);
					graphics.drawChar((char) (currentLetter - 3 >= 65 ? currentLetter - 3 : currentLetter - 3 + 26), 24, 43, 20);
					graphics.drawChar((char) (currentLetter + 3 <= 90 ? currentLetter + 3 : currentLetter + 3 - 26), 94, 43, 20);
					graphics.setColor(210, 210, 210);
					graphics.drawChar((char) (currentLetter - 2 >= 65 ? currentLetter - 2 : currentLetter - 2 + 26), 34, 42, 20);
					graphics.drawChar((char) (currentLetter + 2 <= 90 ? currentLetter + 2 : currentLetter + 2 - 26), 84, 42, 20);
					graphics.setColor(230, 230, 230);
					graphics.drawChar((char) (currentLetter - 1 >= 65 ? currentLetter - 1 : currentLetter - 1 + 26), 46, 41, 20);
					graphics.drawChar((char) (currentLetter + 1 <= 90 ? currentLetter + 1 : currentLetter + 1 - 26), 72, 41, 20);
					graphics.setColor(255, 255, 255);
					// The current letter is drawn twice, one pixel apart, for a thicker glyph; the
					// slot being edited blinks by drawing only on even ticks.
					graphics.drawChar(currentLetter, 64, 39, 17);
					graphics.drawChar(currentLetter, 64, 40, 17);
					for (int index = 0; index < nameLetters.length; index++)
					{
						if (index != letterIndex)
						{
							graphics.setColor(240, 240, 240);
							graphics.drawChar(nameLetters[index], 28 + index * 30, 84, 20);
						}
						else
						{
							graphics.setColor(216, 0, 0);
							if (tickCount % 2 == 0)
							{
								graphics.drawChar(currentLetter, 28 + index * 30, 84, 20);
							}
						}
					}
					graphics.setFont(fontBoldSmall);
					graphics.setColor(255, 255, 255);
					graphics.drawString("INPUT YOUR NAME", 64, 10, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("INPUT YOUR NAME", 64, 11, Graphics.TOP | Graphics.HCENTER);
					drawText("PREV", 2, 110, false);
					drawText("NEXT", 97, 110, false);
					graphics.drawImage(arrowImage, 1, 123, 20);
					drawCursor();
					break;

				// Reached after the debriefing. Before the last level, or once the bonus is
				// unlocked, it moves on with nextMission; finishing the last level for the first
				// time shows the new-skill notice (state 20) and sets bonusUnlocked.
				case 23:
					drawText("LOADING...", 40, 114, false);
					if (currentLevel < levelCount - 1)
					{
						nextMission();
						break;
					}
					if (bonusUnlocked)
					{
						nextMission();
						break;
					}
					stateStartTime = tickCount;
					screenState = 20;
					drawingOverlay = false;
					bonusUnlocked = true;
					break;

				// introStep counts paints since the logo started, one transition step each.
				case 100:
					drawTransition(introStep++);
					break;

				default:
					break;
			}
		}
		painting = false;
	}

	public void hideNotify()
	{
		// The direction flags are cleared so the plane is not left moving when the canvas returns.
		paused = true;
		moveDown = false;
		moveUp = false;
		moveRight = false;
		moveLeft = false;
	}

	public void showNotify()
	{
		paused = false;
	}

	static void recordKey(int keyCode)
	{
		// Shifts entries 1–7 down by one through the scratch array and writes the new code at
		// index 7, so the history holds the last eight codes, oldest first.
		System.arraycopy(keyHistory, 1, keyHistoryTemp, 0, 7);
		System.arraycopy(keyHistoryTemp, 0, keyHistory, 0, 7);
		keyHistory[7] = keyCode;
	}

	static boolean cheatMatched()
	{
		// True only when all eight recorded codes equal cheatCode in order.
		for (int i = 0; i < keyHistory.length; i++)
		{
			if (keyHistory[i] != cheatCode[i])
				return false;
		}
		return true;
	}

	protected void keyPressed(int keyCode)
	{
		// All keys are dropped while inputEnabled is false, menu keys included.
		if (!inputEnabled) {
			return;
		}
		keyHeld = true;
		if (screenState == 0)
		{
			// Only main menu presses feed the cheat history.
			recordKey(keyCode);
		}

		// Keys go either to the current screen or, while a menu is open, to menu navigation below.
		if (!menuOpen)
		{
			switch (keyCode)
			{
				case -7: // right soft key
				case -5: // select key
					// The select key stores the wheel letter in the current slot; after the third,
					// letterIndex wraps to 0 and insertHighScore records the entry. currentLetter
					// is not reset, so the next slot starts on the same letter.
					if (screenState == 22)
					{
						nameLetters[letterIndex] = currentLetter;
						letterIndex++;
						if (soundOn) playSound(0);
						if (letterIndex > 2)
						{
							letterIndex = 0;
							insertHighScore();
						}
						return;
					}
					else if (menuAvailable)
					{
						// The menu does not open over a message; the in-game menu opens with the
						// cursor on RESUME, index 1 of its row.
						if (screenState == 3)
						{
							return;
						}
						else if (menuId == 1)
						{
							menuCursor = 1;
						}
						menuOpen = true;
						menuDirty = true;
					}
					else if (screenState == 12)
					{
						// Skipping the briefing: startLevel(-1) plus advanceLevel loads level 0 at
						// once, and restarting makes advanceLevel call resetLevel instead of
						// showing the briefing again.
						resetLives();
						startLevel((byte)-1);
						restarting = true;
						advanceLevel();
					}
					break;
				case -6:
					// With the cheat active this key ends the level during play; on name entry it
					// moves back one slot, clamped at slot 0.
					if (cheatActivated && screenState == 2)
					{
						inputEnabled = true;
						endLevel();
					}
					else if (screenState == 22)
					{
						letterIndex--;
						if (letterIndex < 0)
						{
							letterIndex = 0;
						}
					}
					break;
				case -4: // right arrow
				case KEY_NUM6:
					moveRight = true;

					// In play only the banking target changes here; the move itself comes from
					// moveRight in updatePlayer. The early return skips the screen transitions
					// after the switch.
					if (screenState == 2)
					{
						moveToRight();
						return;
					}
					else if (screenState == 11)
					{
						updateLoading();
					}
					else if (screenState == 22)
					{
						// The wheel wraps from Z to A, and below from A to Z.
						currentLetter += 1;
						if (currentLetter > 'Z')
						{
							currentLetter = 'A';
						}
					}
					break;
				case -3: // left arrow
				case KEY_NUM4:
					moveLeft = true;

					if (screenState == 2)
					{
						moveToLeft();
						return;
					}
					else if (screenState == 22)
					{
						currentLetter -= 1;
						if (currentLetter < 'A')
						{
							currentLetter = 'Z';
						}
					}
					break;
				case -2: // down arrow
				case KEY_NUM8:
				case KEY_NUM7:
					// Down and up keys always return, so they never trigger the screen transitions
					// below the switch.
					moveDown = true;

					if (screenState == 11)
					{
						updateLoading();
					}
					return;
				case -1: // up arrow
				case KEY_NUM2:
				case KEY_NUM1:
					moveUp = true;
					return;
				case KEY_NUM0:
				case KEY_POUND:
				case KEY_STAR:
					fireKeyDown = true;
					// In play a fire press only requests a shot, and only once two ticks have
					// passed since the last one.
					if (screenState == 2)
					{
						if (framesSinceFire >= 2)
						{
							fireRequested = true;
						}
						return;
					}
					break;
				case KEY_NUM9:
					// Key 9 uses a stored mega bomb and key 3 starts the ray; outside play both
					// fall through to the screen transitions.
					if (screenState == 2)
					{
						triggerBomb(true);
						return;
					}
					break;
				case KEY_NUM3:
					if (screenState == 2)
					{
						triggerBomb(false);
						return;
					}
					break;
				case KEY_NUM5:
					fireKeyDown = true;
					if (screenState == 2)
					{
						if (framesSinceFire >= 2)
						{
							fireRequested = true;
						}
						return;
					}
					else if (screenState == 22)
					{
						// Key 5 confirms a name letter the same way as the select key.
						nameLetters[letterIndex] = currentLetter;
						letterIndex++;
						if (soundOn) playSound(0);
						if (letterIndex > 2)
						{
							letterIndex = 0;
							insertHighScore();
						}
						return;
					}
					break;
				default:
					break;
			}

			// Keys that reach this point advance the non-play screens; several checks wait a
			// number of ticks after the state began before accepting a key.
			if ((screenState == 3) && tickCount - stateStartTime > 2)
			{
				screenState = 2;
				inputReady = true;
				return;
			}
			if (screenState == 13)
			{
				showCredits();
			}
			else if (screenState == 8)
			{
				showMainMenu();
			}
			else if ((screenState == 7) && tickCount - stateStartTime > 10)
			{
				checkHighScore();
			}
			else if (screenState == 11)
			{
				updateLoading();
			}
			else if ((screenState == 10) && tickCount - stateStartTime > 1)
			{
				// LOADING is drawn and pushed to the screen with serviceRepaints, so it is visible
				// before states 23 and 4 load the next level.
				drawText("LOADING...", 40, 114, false);
				screenState = 23;
				serviceRepaints();
			}
			else if (screenState == 14)
			{
				showMainMenu();
			}
			else if (screenState == 12)
			{
				advanceBriefing();
			}
			else if (screenState == 17)
			{
				// State 17 exits on any key.
				midlet.destroyApp(true);
			}
			else if ((screenState == 20) && tickCount - stateStartTime > 10)
			{
				nextMission();
			}
			else if ((screenState == 21) && tickCount - stateStartTime > 10)
			{
				// Leaving the victory image frees it and goes to state 4; advanceLevel then finds
				// currentLevel past the last level and starts the high score check.
				victoryImage = null;
				screenState = 4;
			}
		}
		else
		{ // menu navigation
			// Both menus wrap: left from the first main menu item goes to item 6, or to item 7
			// once the skill entry is shown.
			switch (keyCode)
			{
				case -7:
				case -5:
				case KEY_NUM5:
					selectMenuItem();
					break;

				case -4:
				case KEY_NUM6:
					if (menuId != 0)
					{
						break;
					}
					menuCursor += 1;
					if (menuCursor >= menuSizes[menuId]) menuCursor = 0;
					break;

				case -3:
				case KEY_NUM4:
					if (menuId != 0)
					{
						break;
					}
					menuCursor -= 1;
					if (menuCursor < 0) menuCursor = (byte) (menuSizes[menuId] - 1);
					break;

				case -2:
				case KEY_NUM8:
					if (menuId != 1)
					{
						break;
					}
					menuCursor += 1;
					if (menuCursor >= menuSizes[menuId]) menuCursor = 0;
					break;

				case -1:
				case KEY_NUM2:
					if (menuId != 1)
					{
						break;
					}
					menuCursor -= 1;
					if (menuCursor < 0) menuCursor = (byte) (menuSizes[menuId] - 1);
					break;

				default:
					break;
			}
		}
	}

	protected void keyReleased(int keyCode)
	{
		// Any release clears every direction and fire flag, so with two keys held, releasing one
		// stops both.
		moveDown = false;
		moveUp = false;
		moveRight = false;
		moveLeft = false;
		fireKeyDown = false;
		keyHeld = false;
		// Releasing left or right during play or a message levels the wings through stopMovement.
		if (keyCode == -3 || keyCode == -4 || keyCode == KEY_NUM4 || keyCode == KEY_NUM6)
		{
			if (screenState == 2 || screenState == 3)
			{
				stopMovement();
			}
		}
	}

	public void initFonts()
	{
		// Called from the first paint: saved settings are loaded before any menu reads them, the
		// player sprite is built, and the logo (state 100) begins.
		loadProgress();

		initPlayer();

		fontPlain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		fontBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		fontMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fontBoldSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

		screenState = 100;
	}

	static void showMainMenu()
	{
		// setMenu(0) refreshes the toggle labels, and unloadLevel frees any level still loaded,
		// since the main menu can be reached in the middle of a game.
		setMenu(0);
		unloadLevel();

		victoryImage = null;

		briefingMode = false;
		System.gc();

		stateStartTime = tickCount;
		hiscoreTimer = 0;

		if (soundOn) playSound(2);

		screenState = 0;
	}

	public void run()
	{
		tickCount = 0;

		long lastTime = 0;

		while (running)
		{
			// Each tick repaints synchronously, then yields until at least 110 ms have passed
			// since the tick began, so a paint longer than that stretches the tick.
			long startTime = System.currentTimeMillis();
			repaint();
			serviceRepaints();

			while (System.currentTimeMillis() - startTime < 110L)
			{
				Thread.yield();
			}

			// tickCount is the only clock the game reads; every duration is in these ticks.
			tickCount++;
		}
	}

	public static void nextMission()
	{
		stateStartTime = tickCount;
		textCharIndex = 0;

		// After the last level the saved level returns to 0 and briefingMode sends the player to
		// the victory image (state 21); a key there leads to state 4, where advanceLevel finds
		// currentLevel at 8 and checks the high score. Any other level loads the next one through
		// state 4.
		if(currentLevel == levelCount - 1)
		{
			savedLevel = 0;
			saveProgress(false);
			briefingMode = true;
		}

		if(briefingMode)
		{
			screenState = 21;
		}
		else
		{
			screenState = 4;
		}
	}

	public static void advanceBriefing()
	{
		// A key on page 0 or 1 shows the next page. On page 2, or when restarting, the page moves
		// on and level 0 loads through startLevel(-1), after which advanceLevel shows page 3 over
		// the loaded level. On page 3 play starts through resetLevel, which sets the page back to
		// 0.
		if(briefingPage == 3)
		{
			resetLevel();
		}
		else if (briefingPage != 2 && !restarting)
		{
			if (briefingPage <= 1)
			{
				briefingPage += 1;
				showBriefing();
			}
		}
		else
		{
			System.gc();
			if (restarting)
			{
				briefingPage = 0;
			}
			else
			{
				briefingPage += 1;
			}

			resetLives();
			startLevel((byte)-1);
		}
	}

	public static void updateLoading()
	{
		// Pages loadingText two lines per call in state 11 through drawText and textCharIndex;
		// once the whole text is shown, the next call loads the level (state 4). In briefingMode
		// newlineText is paged instead, and reaching its end only leaves briefingMode.
		boolean showLoading = true;
		int length;
		if (briefingMode)
		{
			length = newlineText.length();
		}
		else
		{
			length = loadingText.length();
		}

		if (textCharIndex == length)
		{
			textCharIndex = 0;
			if (briefingMode)
			{
				briefingMode = false;
				if (introSeen || bonusUnlocked)
				{
					bonusUnlocked = true;
					loadingText = " ";
				}
			}
			else
			{
				screenState = 4;
				loadingFrame = 0;
				delayFrames = 27;
				loadingText = "LOADING";
				showLoading = false;
			}
		}
		drawLoading(showLoading);
	}

	public static void drawLoading(boolean showLoading)
	{
		String text;
		if (briefingMode)
		{
			text = newlineText;
		}
		else
		{
			text = loadingText;
		}

		resetGraphics();
		// Clears the strip from y 104 down before drawing so the previous page does not show
		// through.
		graphics.setColor(0);
		graphics.fillRect(0, 104, 128, 128);

		drawingOverlay = true;
		if (!showLoading)
		{
			drawText(text, 1, 106, false);
		}
		else
		{
			drawText(text, 1, 106, false);
		}
		drawingOverlay = false;

		Thread.yield();
	}

	public static void renderLevel()
	{
		// Used by the fly-off and LEVEL DONE: only the background and player are drawn, and
		// scrolling continues one step per frame.
		drawScrollingBackground();

		if (screenState != 7)
		{
			playerSprites.drawAll();
		}

		if (scrolling)
		{
			scrollBy(1);
		}
	}

	public static void clearScreen()
	{
		resetGraphics();
		// The navy used behind all text screens.
		graphics.setColor(0, 0, 0x57);
		graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	}

	public void drawDebriefing()
	{
		clearScreen();
		playerSprites.drawAll();
		resetGraphics();
		int x = 120;

		drawText("SHOT DOWN", 7, 46, false);
		// Numbers are right-aligned at x 120: drawText moves x left by 7 pixels per character, so
		// "250" starts at 99.
		drawText("" + shotDown, x, 46, true);
		drawText("KILL RATIO", 7, 60, false);
		// Kill ratio in percent with integer division: 12 of 40 targets gives 30. It relies on
		// totalTargets being above zero.
		int ratio = shotDown * 100 / totalTargets;
		drawText("" + ratio + "%", x, 60, true);
		drawText("MEDALS", 7, 74, false);
		drawText("" + medalCount, x, 74, true);
		drawText("TOTAL SCORE", 7, 88, false);
		drawText("" + score, x, 88, true);
		graphics.setColor(0xFF, 0xFF, 0xFF);
		graphics.drawLine(6, 39, SCREEN_WIDTH - 7, 39);
		graphics.drawLine(6, 40, SCREEN_WIDTH - 7, 40);
		graphics.drawLine(6, 101, SCREEN_WIDTH - 7, 101);
		graphics.drawLine(6, 102, SCREEN_WIDTH - 7, 102);
		graphics.setFont(fontBold);
		graphics.setColor(0xFF, 0xFF, 0xFF);
		graphics.drawString("DEBRIEFING", 6, 9, Graphics.LEFT | Graphics.TOP);
		graphics.drawString("DEBRIEFING", 6, 10, Graphics.LEFT | Graphics.TOP);
	}

	public static void startLevel(byte level)
	{
		menuAvailable = false;
		// Stores one less than the level to load; state 4 calls advanceLevel, which increments
		// before loading, so startLevel(-1) loads level 0.
		currentLevel = level;
		screenState = 4;
		if(level != -1)
		{
			delayFrames = 24;
		}
		loadingFrame = 0;
	}

	static void saveProgress(boolean isLevelDone)
	{
		RecordStore recordStore = null;
		try
		{
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
			// Record layout: bytes 0–24 the high score table, 25 sound, 26 autofire, 27
			// savedLevel, 28 skill, 29 introSeen, 30 bonusUnlocked. Saving also copies skill into
			// savedSkill.
			byte[] state = new byte[31];

			if(soundOn)
			{
				state[25] = 1;
			}
			else
			{
				state[25] = 0;
			}
			if(autoFire)
			{
				state[26] = 1;
			}
			else
			{
				state[26] = 0;
			}

			state[27] = savedLevel;
			state[28] = savedSkill = skill;

			if(introSeen)
			{
				state[29] = 1;
			}
			else
			{
				state[29] = 0;
			}
			if (bonusUnlocked)
			{
				state[30] = 1;
			}
			else
			{
				state[30] = 0;
			}
			for(int index = 0; index < 25; index++)
			{
				state[index] = hiscoreTable[index];
			}
			// The store holds one record with id 1: it is overwritten if present, otherwise added.
			if(recordStore.getNumRecords() > 0)
			{
				recordStore.setRecord(1, state, 0, state.length);
			}
			else
			{
				recordStore.addRecord(state, 0, state.length);
			}
			recordStore.closeRecordStore();
		}
		catch (Exception exception)
		{
			// a failed write still closes the store it opened
			try
			{
				if (recordStore != null) recordStore.closeRecordStore();
			}
			catch (Exception closeException)
			{
			}
		}
	}

	void loadProgress()
	{
		RecordStore recordStore = null;
		try
		{
			// Opened without create, so a missing store throws and the catch applies the same
			// defaults as an empty store; the high score table then keeps its built-in values.
			recordStore = RecordStore.openRecordStore(recordStoreName, false);
			byte[] state = new byte[31];
			if(recordStore.getNumRecords() > 0)
			{
				recordStore.getRecord(1, state, 0);
				for(int index = 0; index < 25; index++)
				{
					// The table and its backup both take the stored bytes.
					hiscoreBackup[index] = hiscoreTable[index] = state[index];
				}
				if(state[25] == 0)
				{
					soundOn = false;
				}
				else
				{
					soundOn = true;
				}
				if(state[26] == 0)
				{
					autoFire = false;
				}
				else
				{
					autoFire = true;
				}
				savedLevel = state[27];
				savedSkill = skill = state[28];
				if(state[29] == 0)
				{
					introSeen = false;
				}
				else
				{
					introSeen = true;
				}
				if(state[30] == 0)
				{
					bonusUnlocked = false;
				}
				else
				{
					bonusUnlocked = true;
				}
			}
			else
			{
				soundOn = true;
				autoFire = false;
				savedLevel = 0;
				savedSkill = skill = 0;
				introSeen = false;
				bonusUnlocked = false;
			}
			recordStore.closeRecordStore();
		}
		catch (Exception exception)
		{
			soundOn = true;
			autoFire = false;
			savedLevel = 0;
			savedSkill = skill = 0;
			introSeen = false;
			bonusUnlocked = false;
		}
	}

	static void checkHighScore()
	{
		// compare against the lowest table entry
		if (score > (hiscoreTable[23] & 0xFF) + (hiscoreTable[24] & 0xFF) * 256)
		{
			// The lowest score is bytes 23–24, little-endian and unsigned, each byte masked with
			// 0xFF. A score strictly above it opens name entry starting from AAA; otherwise the
			// progress is saved and the high score screen follows directly.
			currentLetter = 'A';
			nameLetters[0] = 'A';
			nameLetters[1] = 'A';
			nameLetters[2] = 'A';
			screenState = 22;
		}
		else
		{
			backBuffer = null;
			backBufferGraphics = null;
			saveProgress(false);
			inputEnabled = false;
			screenState = 8;
		}
	}

	static void insertHighScore()
	{
		int newScore = score;
		int insertIndex = -1;
		int index;
		// Finds the first entry the new score beats strictly, so equal scores go below existing
		// ones; entries from there move down one place and the fifth falls off.
		for(index = 0; index < 5; index++)
		{
			int sLow = hiscoreTable[index * 5 + 3];
			if (sLow < 0) sLow += 256;
			int sHigh = hiscoreTable[index * 5 + 4];
			if (sHigh < 0) sHigh += 256;
			if(newScore > sHigh * 256 + sLow)
			{
				insertIndex = index;
				break;
			}
		}

		if(insertIndex >= 0)
		{
			for(index = 4; index > insertIndex; index--)
			{
				hiscoreTable[index * 5 + 0] = hiscoreTable[(index - 1) * 5 + 0];
				hiscoreTable[index * 5 + 1] = hiscoreTable[(index - 1) * 5 + 1];
				hiscoreTable[index * 5 + 2] = hiscoreTable[(index - 1) * 5 + 2];
				hiscoreTable[index * 5 + 3] = hiscoreTable[(index - 1) * 5 + 3];
				hiscoreTable[index * 5 + 4] = hiscoreTable[(index - 1) * 5 + 4];
			}
			hiscoreTable[insertIndex * 5 + 0] = (byte)nameLetters[0];
			hiscoreTable[insertIndex * 5 + 1] = (byte)nameLetters[1];
			hiscoreTable[insertIndex * 5 + 2] = (byte)nameLetters[2];
			// Only two bytes are stored, so only the low 16 bits of the score survive; 700 becomes
			// low byte 188 (stored as -68) and high byte 2.
			hiscoreTable[insertIndex * 5 + 3] = (byte)((newScore % 256) & 255);
			hiscoreTable[insertIndex * 5 + 4] = (byte)((newScore / 256) & 255);
		}

		menuAvailable = false;
		hiscoreTimer = 0;

		// Dropping backBuffer makes drawHighScores rebuild the table image with the new entry; the
		// save happens before the screen is shown.
		backBuffer = null;
		backBufferGraphics = null;
		saveProgress(true);
		inputEnabled = false;
		screenState = 8;
	}

	public static void drawHighScores()
	{
		// hiscoreTimer drives the animation: ticks 1–9 slide the title down two pixels per tick,
		// from 10 on the cached table is revealed 3 rows per tick through a growing clip, and
		// input returns after 30.
		hiscoreTimer++;
		if (hiscoreTimer > 40)
		{
			hiscoreTimer = 40;
		}

		if(hiscoreTimer > 30)
		{
			inputEnabled = true;
		}
		// The table is drawn once into an off-screen 128×88 image: rows 15 pixels apart, each with
		// the life icon, three letters and the score.
		if (backBuffer == null)
		{
			backBuffer = Image.createImage(SCREEN_WIDTH, 88);
			backBufferGraphics = backBuffer.getGraphics();
			backBufferGraphics.setColor(0, 0, 0x57);
			backBufferGraphics.fillRect(0, 0, SCREEN_WIDTH, 88);
			for(int index = 0; index < 5; index++)
			{
				int sLow = hiscoreTable[index * 5 + 3];
				if (sLow < 0)
				{
					sLow += 256;
				}
				int sHigh = hiscoreTable[index * 5 + 4];
				if (sHigh < 0)
				{
					sHigh += 256;
				}
				int sValue = sHigh * 256 + sLow;

				backBufferGraphics.setColor(255, 255, 255);
				backBufferGraphics.setFont(fontMedium);
				backBufferGraphics.drawString(" " + ((char)hiscoreTable[index * 5]) + ((char)hiscoreTable[index * 5 + 1]) + ((char)hiscoreTable[index * 5 + 2]),
					30, index * 15, 20);
				backBufferGraphics.drawString("--  " + sValue, 60, index * 15, 20);
				drawSubImage(backBufferGraphics, spriteSheet, 66, 25, 12, 9, 16, index * 15);
			}
		}

		if(hiscoreTimer < 10)
		{
			clearScreen();
			resetGraphics();
			graphics.setFont(fontLarge);
			graphics.setColor(200, 200, 255);
			graphics.drawString("HISCORES", SCREEN_WIDTH / 2, -16 + hiscoreTimer * 2, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("HISCORES", SCREEN_WIDTH / 2, -17 + hiscoreTimer * 2, Graphics.TOP | Graphics.HCENTER);
		}
		else
		{
			graphics.setClip(0, 40, 128, (hiscoreTimer - 10) * 3);
			graphics.drawImage(backBuffer, 0, 40, 20);
		}
	}

	public static void drawText(String text, int x, int y, boolean rightAlign)
	{
		// White text, except navy in state 3 where it sits on the white message box.
		graphics.setColor(255, 255, 255);
		if (screenState == 3)
		{
			graphics.setColor(0, 0, 0x57);
		}
		graphics.setFont(fontMedium);

		// Characters are placed one by one with fixed advances: 4 pixels for I, 8 for M and W, 7
		// for the rest; a newline (byte 10) returns to startX and moves down lineHeight.
		byte[] bytes = text.getBytes();
		if(rightAlign)
		{
			// Right alignment assumes 7 pixels per byte, whatever the letters.
			x -= bytes.length * 7;
		}

		int startX = x;
		int lineCount = 0;
		int index;
		for (index = textCharIndex; index < bytes.length; index++)
		{
			if(bytes[index] != 10)
			{
				graphics.drawChar((char)bytes[index], x, y, 20);
				if((char)bytes[index] == 'I')
				{
					x += 4;
				}
				else
				{
					if((char)bytes[index] == 'M' || (char)bytes[index] == 'W')
					{
						x += 8;
					}
					else
					{
						x += 7;
					}
				}
			}
			else
			{
				y += lineHeight;
				x = startX;
				lineCount++;
				// In state 11 drawing stops after two lines and textCharIndex keeps the position,
				// so the next call continues from there; every call starts at textCharIndex.
				if (screenState == 11 && lineCount == 2)
				{
					index++;
					break;
				}
			}
		}

		if (screenState == 11)
		{
			textCharIndex = index;
		}
	}

	public static void updateObjects()
	{
		for (int i = 0; i < MAX_OBJECTS; i++)	// for each declared object
		{
			if (gameObjects[i] != null)			// if object is instantiated
			{
				gameObjects[i].update();		// update object (any object must implement Updatable interface)
			}
			// Stops as soon as an update leaves state 2, for example by ending the level, so later
			// slots are not updated that frame.
			if (screenState != 2)
			{
				break;
			}
		}
	}

	public static int findFreeSlot()
	{
		for (int i = 0; i < MAX_OBJECTS; i++)
		{
			if (gameObjects[i] == null)
			{
				return i;
			}
		}
		return -1;
	}

	public static void addObject(Updatable object)
	{
		int slot = findFreeSlot();		// get first free slot
		// With every slot full the object is dropped without being activated; updateGame has
		// already marked its spawn entry started, so that wave does not run.
		if (slot == -1)					// return if no more slot available
		{
			return;
		}

		gameObjects[slot] = object;		// record object reference
		object.activate(slot);			// activate object
	}

	public static void setMenu(int menu)
	{
		if (menu < 0 || menu > 2)
		{
			return;
		}
		// Resets the cursor and re-syncs the toggle entries of both menus with soundOn, autoFire
		// and skill, so the menu shows the current settings when entered.
		menuDirty = true;
		menuId = (byte)menu;		// keep new menu state

		menuCursor = 0;				// reset cursor index to first item
		menuAvailable = true;

		if (soundOn)
		{
			menuItems[0][1] = 0x3;
			menuItems[1][2] = 0x3;
		}
		else
		{
			menuItems[0][1] = 0x2;
			menuItems[1][2] = 0x2;
		}
		if (autoFire)
		{
			menuItems[0][2] = 0x5;
			menuItems[1][3] = 0x5;
		}
		else
		{
			menuItems[0][2] = 0x4;
			menuItems[1][3] = 0x4;
		}
		if (menu == 0)
		{
			// Until bonusUnlocked the main menu has 7 items, hiding the skill entry at index 7.
			if (!bonusUnlocked)
			{
				menuSizes[0] = 0x7;
			}
			else
			{
				menuSizes[0] = 0x8;
			}
		}

		if(skill == 0)
		{
			menuItems[0][7] = 0xc;
		}
		else
		{
			menuItems[0][7] = 0xd;
		}
	}

	public void drawMenu()
	{
		resetGraphics();

		byte cursor = menuCursor;
		graphics.setFont(fontBold);

		// The main menu shows one item as "< LABEL >" at y 103 over the intro image; the in-game
		// menu redraws the background and lists every item 14 pixels apart from y 28, the selected
		// one red and blinking on even ticks.
		if (menuId == 0)
		{
			graphics.setColor(0, 0, 0x57);
			graphics.drawString("< " + (menuLabels[menuItems[menuId][cursor]]) + " >", SCREEN_WIDTH / 2, 103, Graphics.TOP | Graphics.HCENTER);
			return;
		}
		else
		{
			int index;
			drawScrollingBackground();

			for (index = 0; index < menuItems[menuId].length; index++)
			{
				if(index != menuCursor)
				{
					graphics.setColor(0, 0, 0x57);
					graphics.drawString((menuLabels[menuItems[menuId][index]]), SCREEN_WIDTH / 2, 28 + index * 14, Graphics.TOP | Graphics.HCENTER);
				}
				else
				{
					graphics.setColor(0xd8, 0, 0);
					if (tickCount % 2 == 0)
					{
						graphics.drawString((menuLabels[menuItems[menuId][index]]), SCREEN_WIDTH / 2, 28 + index * 14, Graphics.TOP | Graphics.HCENTER);
					}
				}
			}
		}
	}

	public void selectMenuItem()
	{
		boolean next = false;
		int selectionValue = 0;

		menuDirty = false;
		// Toggles (sound, autofire, skill) set next so the menu stays open and is redrawn; every
		// other choice closes it. RESUME (0) falls to default, which only closes the menu.
		switch (menuItems[menuId][menuCursor])
		{
			case 0x1:
				{
				introImage = null;
				selectionValue = savedLevel;
				skill = savedSkill;
				// With savedLevel 3 this calls startLevel(2), which loads level 3; with nothing
				// saved play starts from the briefing.
				if(selectionValue != 0)
				{
					System.gc();
					resetLives();
					startLevel((byte)(selectionValue - 1));
				}
				else
				{
					showBriefing();
				}
				break;
				}

			case 0x2:
				soundOn = true;
				menuItems[0][1] = 0x3;
				menuItems[1][2] = 0x3;
				next = true;
				break;

			case 0x3:
				soundOn = false;
				menuItems[0][1] = 0x2;
				menuItems[1][2] = 0x2;
				next = true;
				break;

			case 0x4:
				autoFire = true;
				menuItems[0][2] = 0x5;
				menuItems[1][3] = 0x5;
				next = true;
				break;

			case 0x5:
				autoFire = false;
				menuItems[0][2] = 0x4;
				menuItems[1][3] = 0x4;
				next = true;
				break;

			case 0x6:
				menuAvailable = false;
				hiscoreTimer = 0;
				inputEnabled = false;
				screenState = 8;
				break;

			case 0x7:
				saveProgress(false);
				// Settings are saved before the MIDlet is destroyed.
				midlet.destroyApp(true);
				break;

			case 0x8:
				// START marks the intro as seen and opens the briefing, releasing the intro image
				// first.
				introImage = null;
				introSeen = true;
				showBriefing();
				break;

			case 0x9:
				showMainMenu();
				break;

			case 0xA:
				showCredits();
				break;

			case 0xB:
				showControls();
				break;

			case 0xC:
				menuItems[0][7] = 0xd;
				skill = 1;
				next = true;
				break;

			case 0xD:
				menuItems[0][7] = 0xc;
				skill = 0;
				next = true;
				break;

			default:
				break;
		}

		if(!next)
		{
			menuOpen = false;
		}
		else
		{
			menuDirty = true;
		}
	}

	public static void drawScrollingBackground()
	{
		// offset is scrollTick wrapped to the 128-row buffer. Normal levels draw backBuffer twice,
		// at offset - 128 and at offset, so the seam scrolls down; at scrollTick 300 the copies
		// sit at y -84 and 44.
		int offset = scrollTick % 128;
		graphics.setClip(0, 0, 128, 136);
		if (currentLevel != 5)
		{
			if (currentLevel == 7 && scrollTick >= SCROLL_START)
			{
				// the last level redraws one tile row into the buffer every 8 ticks
				int phase = scrollTick % 8;

				// backBuffer is a 136-row ring; each new row is written 8 rows above the last, at
				// scrollOffset. tileIndex is 240, the last of 16 rows of 16 tiles in patternData,
				// at scrollTick 1024 and moves up 16 per row, reaching 0 at 1144.
				if (phase == 0)
				{
					scrollOffset -= 8;
					int tileIndex = 256 - (scrollTick - SCROLL_START) / 8 * 16 - 16;
					if (scrollTick < 1152)
					{
						for (int row = 0; row < 16; row += 1)
						{
							// Tiles come from a 3-column tile image: tile 10 is row 3, column 1,
							// source (8, 24); the top bit of each map byte is masked off.
							byte tile = (byte)(patternData[tileIndex] & 0x7f);
							int tileRow = tile / 3;
							int tileCol = tile % 3;
							drawSubImage(backBufferGraphics, tileImage, tileCol * 8, tileRow * 8, 8, 8, row * 8, scrollOffset);
							tileIndex++;
						}
					}
					else
					{
						// At scrollTick 1152 the map is used up: scrolling stops, and scrollTick
						// and scrollOffset step back so later frames redraw the 1151 frame
						// unchanged.
						scrolling = false;
						scrollTick--;
						phase = scrollTick % 8;
						scrollOffset += 8;
					}
				}

				// Two blits stitch the ring: rows from scrollOffset down go at the top, shifted by
				// phase - 8 to scroll smoothly within a tile row, and rows above scrollOffset go
				// beneath them.
				drawSubImage(graphics, backBuffer, 0, scrollOffset, 128, 136 - scrollOffset, 0, phase - 8);
				drawSubImage(graphics, backBuffer, 0, 0, 128, scrollOffset, 0, phase + 128 - scrollOffset);

				// When the write row reaches the top it wraps back to 136.
				if(scrollOffset <= 0)
				{
					scrollOffset = 136;
				}

				return;
			}

			graphics.drawImage(backBuffer, 0, offset - SCREEN_HEIGHT, 20);
			graphics.drawImage(backBuffer, 0, offset, 20);
		}
		else
		{
			// Level 5 tiles a 64-row buffer three times. At offset 20, rows 44–63 go at y 0, the
			// whole buffer at y 20, and rows 0–43 at y 84, filling 128 rows.
			if(offset < 64)
			{
				drawSubImage(graphics, backBuffer, 0, 64 - offset, SCREEN_WIDTH, offset, 0, 0);
				drawSubImage(graphics, backBuffer, 0, 0, SCREEN_WIDTH, 64, 0, offset);
				drawSubImage(graphics, backBuffer, 0, 0, SCREEN_WIDTH, 64 - offset, 0, 64 + offset);
				return;
			}

			// The same three-part tiling for offsets 64–127.
			drawSubImage(graphics, backBuffer, 0, SCREEN_HEIGHT - offset, SCREEN_WIDTH, offset - 64, 0, 0);
			drawSubImage(graphics, backBuffer, 0, 0, SCREEN_WIDTH, 64, 0, offset - 64);
			drawSubImage(graphics, backBuffer, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT - offset, 0, offset);
		}
	}

	public static void drawFullImage(Image image)
	{
		drawSubImage(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 0, 0);
	}

	public static void drawImageAt(Image image, int x, int y)
	{
		drawSubImage(graphics, image, 0, 0, image.getWidth(), image.getHeight(), x, y);
	}

	public static void resetClip(Graphics g)
	{
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	}

	public static void resetGraphics()
	{
		resetClip(graphics);
	}

	public static void fillBlack()
	{
		graphics.setColor(0,0,0);
		graphics.fillRect(0,0,SCREEN_WIDTH,SCREEN_HEIGHT);
	}

	public static void drawSubImage(Graphics g, Image image, int srcX, int srcY, int width, int height, int dstX, int dstY)
	{
		// Blits a source rectangle by clipping to the destination rectangle and drawing the whole
		// image shifted by the source corner. Parts left of or above the screen are trimmed from
		// the clip, and a clip reaching past row 136 is cut to end at row 128. Afterwards the clip
		// is the full screen, so any earlier clip is lost.
		int clipX = dstX;
		int clipY = dstY;
		int clipW = width;
		int clipH = height;
		if(dstX < 0)
		{
			clipX = 0;
			clipW += dstX;
		}
		if(dstY < 0)
		{
			clipY = 0;
			clipH += dstY;
		}
		if(clipY + clipH > 136)
		{
			clipH = 128 - clipY;
		}

		if(clipW <= 0 || clipH <= 0)
		{
			return;
		}
		else
		{
			g.setClip(clipX, clipY, clipW, clipH);
			// Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4); the same value is used
			// throughout.
			g.drawImage(image, dstX - srcX, dstY - srcY, 20);
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		}
	}

	public static void drawImageNoClip(Image image, int x, int y)
	{
		graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		graphics.drawImage(image, x, y, 20);
	}

	public static Image loadImage(String name)
	{
		Image image = null;
		// Resources load from the jar root. A failed load collects garbage and tries once more,
		// then falls back to a blank 1×1 image, so callers get an image rather than null.
		try
		{
			image = Image.createImage("/" + name);
		}
		catch (Exception exception)
		{
			try
			{
				// collect garbage and retry once
				System.gc();
				image = Image.createImage("/" + name);
			}
			catch (Exception exception2)
			{
				image = Image.createImage(1, 1);
			}
		}
		return image;
	}

	public static Image createSizedImage(int width, int height, int unusedValue)
	{
		if (SiberianStrike.initialized)
		{
			return Image.createImage(width, height);
		}
		return Image.createImage(width, height);
	}

	static int readInt()
	{
		// Little-endian: the bytes 1, 0, 0, 0 read as 1.
		int b0 = levelBytes[readPos] & 0xff;
		int b1 = levelBytes[readPos + 1] & 0xff;
		int b2 = levelBytes[readPos + 2] & 0xff;
		int value = (levelBytes[readPos + 3] & 0xff) << 24 | (b2 << 16) | (b1 << 8) | b0;
		readPos += 4;
		return value;
	}

	static short readShort()
	{
		// Two bytes, low byte first: 0x34 then 0x12 gives 0x1234.
		short value = (short)((levelBytes[readPos + 1] & 0xff) << 8 | (levelBytes[readPos] & 0xff));
		readPos += 2;
		return value;
	}

	static String readString()
	{
		// A 16-bit length followed by that many bytes, decoded with the platform's default
		// encoding.
		short length = readShort();
		String value = new String(levelBytes, readPos, length);
		readPos += length;
		return value;
	}

	void loadLevel(int level)
	{
		enemies = new SpriteManager();

		levelFrame = 0;
		scrollTick = 0;
		int offset = 0;
		// Level 2, for example, starts at 741 + 874 = 1615.
		if (level != 0)
		{
			for (int index = 0; index < level; index++)
			{
				offset += levelSizes[index];
			}
		}
		else
		{
			offset = 0;
		}
		levelBytes = loadBinaryResource("levels.bin", offset, levelSizes[level]);
		readPos = 0;
		// The tables must be read in this order, matching the slice layout; the leading string is
		// read only to move readPos past it.
		String magic = readString();
		readUnitTypes();
		readWaves();
		readWaveEntries();
		readMessages();
		levelLength = readInt();
		levelName = readString();
		loadingText = readString();
		buildLevelMap(level);
		UnitType[] types = unitTypes;
		// Binds unit types to sprites by name: each known name gets a placeholder image that
		// drawSprite recognises and a fixed size, and some load or cut their sheets here. Types
		// flagged to drop lives or medals are left unchanged.
		for (int index = 0; index < types.length; index++)
		{
			UnitType type = types[index];
			if (!type.dropsLives && !type.dropsMedal)
			{
				if (type.name.compareTo("plane_complete") == 0)
				{
					type.image = planeSprite;
					type.width = 24;
					type.height = 24;
				}
				else if (type.name.compareTo("tank_v") == 0)
				{
					type.image = tankVImage;
					if (tankSheet == null)
					{
						// All four tank types share tankall.png, loaded once; drawSprite cuts them
						// at x 0, 22, 38 and 62.
						tankSheet = loadImage("tankall.png");
					}
					type.width = 22;
					type.height = 24;
				}
				else if (type.name.compareTo("tank_h") == 0)
				{
					type.image = tankHImage;
					if (tankSheet == null)
					{
						tankSheet = loadImage("tankall.png");
					}
					type.width = 16;
					type.height = 24;
				}
				else if (type.name.compareTo("tank_d1") == 0)
				{
					type.image = tankD1Image;
					if (tankSheet == null)
					{
						tankSheet = loadImage("tankall.png");
					}
					type.width = 24;
					type.height = 24;
				}
				else if (type.name.compareTo("tank_d2") == 0)
				{
					type.image = tankD2Image;
					if (tankSheet == null)
					{
						tankSheet = loadImage("tankall.png");
					}
					type.width = 24;
					type.height = 24;
				}
				else if (type.name.compareTo("boat_24") == 0)
				{
					Image image = loadImage("boat_24.png");
					type.image = boatImage;
					type.width = 26;
					type.height = 26;

					// Two 26×26 boat frames are cut from boat_24.png, which is not kept after the
					// copy.
					for (int frame = 0; frame < 2; frame++)
					{
						boatFrames[frame] = createSizedImage(26, 26, 0xd800);
						boatFrames[frame].getGraphics().drawImage(image, -frame * 26, 0, 20);
					}
					image = null;
				}
				else if (type.name.compareTo("medium_boat") == 0)
				{
					if (mediumBoatImage == null)
					{
						mediumBoatImage = loadImage("boatM.png");
					}
					type.image = mediumBoatSprite;
					type.width = 24;
					type.height = 56;
					type.frameImage = mediumBoatFrame;
					type.frameWidth = 22;
					type.frameHeight = 53;
				}
				else if (type.name.compareTo("turret_boss_2b") == 0)
				{
					if (bossTurretImage == null)
					{
						bossTurretImage = loadImage("turret_boss.png");
					}
					type.image = bossTurretImage;
					type.width = 8;
					type.height = 8;
				}
				else if (type.name.compareTo("turret_16m") == 0)
				{
					Image image = loadImage("turret_16m.png");
					type.image = turretSprite;
					type.width = 16;
					type.height = 16;
					for (int frame = 0; frame < 3; frame++)
					{
						turretFrames[frame] = createSizedImage(16, 16, 0xd800);
						turretFrames[frame].getGraphics().drawImage(image, -frame * 16, 0, 20);
					}
					image = null;
				}
				else if (type.name.compareTo("big_turret_24") == 0)
				{
					Image image = loadImage("big_turret_24.png");
					type.image = bigTurretSprite;
					type.width = 22;
					type.height = 22;
					for (int frame = 0; frame < 3; frame++)
					{
						bigTurretFrames[frame] = createSizedImage(22, 22, 0xd800);
						bigTurretFrames[frame].getGraphics().drawImage(image, -frame * 22, 0, 20);
					}
					image = null;
				}
				else if (type.name.compareTo("plane_medium") == 0)
				{
					if (mediumPlaneImage == null)
					{
						mediumPlaneImage = loadImage("all_planeM.png");
					}
					type.image = mediumPlaneSprite;
					type.width = 50;
					type.height = 42;
					type.frameImage = mediumPlaneFrame;
					type.frameWidth = 55;
					type.frameHeight = 42;
				}
				else if (type.name.compareTo("boss_1b") == 0)
				{
					if (boss1Image == null)
					{
						boss1Image = loadImage("boss_1b.png");
					}
					type.image = boss1Image;
					type.width = type.image.getWidth();
					type.height = type.image.getHeight();
					type.effectFrames = type.frameCount;
					type.frameImage = type.image;
					type.frameWidth = type.width;
					type.frameHeight = type.height;
				}
				else if (type.name.compareTo("boss_2b") == 0)
				{
					// The level 5 boss and the level 7 tank boss get 1×1 placeholders here; their
					// real picture goes into bossImage in paint's message state (3), once the
					// earlier sheets are freed.
					if (boss2Image == null)
					{
						boss2Image = Image.createImage(1, 1);
					}
					type.image = boss2Image;
					type.width = 65;
					type.height = 92;
					type.effectFrames = type.frameCount;
					type.frameImage = type.image;
					type.frameWidth = type.width;
					type.frameHeight = type.height;
				}
				else if (type.name.compareTo("boss_5c_tank") == 0)
				{
					if (bossTankImage == null)
					{
						bossTankImage = Image.createImage(1, 1);
					}
					type.image = bossTankImage;
					type.width = 70;
					type.height = 76;
					type.effectFrames = type.frameCount;
					type.frameImage = type.image;
					type.frameWidth = type.width;
					type.frameHeight = type.height;
				}
			}
		}
	}

	/**
	 * Drops every level image and table so the next level can load. Calling gc between batches
	 * keeps peak memory down. The player sprite and its list survive.
	 */
	static void unloadLevel()
	{
		tankSheet = null;
		bossTurretImage = null;
		bossImage = null;
		bossTankImage = null;
		boss2Image = null;
		boss1Image = null;
		mediumBoatImage = null;
		mediumPlaneImage = null;
		starUpImage = null;
		starIconImage = null;
		System.gc();
		tileImage = null;
		backBuffer = null;
		backBufferGraphics = null;
		System.gc();
		for (int index = 0; index < 3; index++)
		{
			turretFrames[index] = null;
			bigTurretFrames[index] = null;
		}
		for (int index = 0; index < 2; index++)
		{
			boatFrames[index] = null;
		}
		System.gc();
		enemies = null;
		// Projectile and plane lists are replaced with empty managers, while the effect lists stay
		// null until resetPlayer rebuilds them.
		Projectile.activeList = null;
		Projectile.activeList = new SpriteManager();
		planes = null;
		planes = new SpriteManager();
		Effect.attachedSprites = null;
		Effect.plainSprites = null;
		if (unitTypes != null)
		{
			for (int i = 0; i < unitTypes.length; i++)
			{
				unitTypes[i] = null;
			}
			unitTypes = null;
		}

		if (waves != null)
		{
			for (int i = 0; i < waves.length; i++)
			{
				waves[i] = null;
			}
			waves = null;
		}
		if (spawnEvents != null)
		{
			for (int i = 0; i < spawnEvents.length; i++)
			{
				spawnEvents[i] = null;
			}
			spawnEvents = null;
		}
		if (textEvents != null)
		{
			for (int i = 0; i < textEvents.length; i++)
			{
				textEvents[i] = null;
			}
			textEvents = null;
		}
		for (int i = 0; i < MAX_OBJECTS; i++)
		{
			gameObjects[i] = null;
		}
		// Clearing this lets onEnemyKilled drop weapon capsules again in the next level.
		PowerUp.weaponPickupActive = false;
		System.gc();
	}

	static void readUnitTypes()
	{
		// Each record: name, frame count, rookie and ace hit points (unsigned bytes, 0–255), a
		// 16-bit cooldown, contact damage and flags, then the optional fields below and a list of
		// parts.
		byte count = levelBytes[readPos++];
		UnitType[] types = new UnitType[count];
		for (int index = 0; index < count; index++)
		{
			String name = readString();
			byte frameCount = levelBytes[readPos++];
			int rookieHitPoints = levelBytes[readPos++] & 0xff;
			int aceHitPoints = levelBytes[readPos++] & 0xff;
			short cooldown = readShort();
			byte contactDamage = levelBytes[readPos++];
			byte flags = levelBytes[readPos++];
			byte shotDamage = 0;
			byte fireInterval = 0;
			// Flag 0x20 adds the shot damage and fire interval bytes, and flag 0x2 adds a four-byte
			// clip rectangle. The effect byte is only present when the effect frame count is non-zero.
			if ((flags & 0x20) != 0)
			{
				shotDamage = levelBytes[readPos++];
				fireInterval = levelBytes[readPos++];
			}
			byte clipXByte = 0;
			byte clipYByte = 0;
			byte clipWByte = 0;
			byte clipHByte = 0;
			if ((flags & 0x2) != 0)
			{
				clipXByte = levelBytes[readPos++];
				clipYByte = levelBytes[readPos++];
				clipWByte = levelBytes[readPos++];
				clipHByte = levelBytes[readPos++];
			}
			byte effectFrames = levelBytes[readPos++];
			byte effectByte = 0;
			if (effectFrames != 0)
			{
				effectByte = levelBytes[readPos++];
			}
			byte partCount = levelBytes[readPos++];
			UnitPart[] parts = new UnitPart[partCount];
			for (int part = 0; part < partCount; part++)
			{
				byte partType = levelBytes[readPos++];
				byte offsetX = levelBytes[readPos++];
				byte offsetY = levelBytes[readPos++];
				byte activateAt = levelBytes[readPos++];
				byte linkLength = levelBytes[readPos++];
				byte[] links = new byte[linkLength];
				for (int link = 0; link < linkLength; link++)
				{
					links[link] = levelBytes[readPos++];
				}
				// A part names its type by index into the array being built, so it must refer to
				// an earlier record; a later index is still null here.
				parts[part] = new UnitPart(types[partType], offsetX, offsetY, activateAt, links);
				if (effectByte == 4)
				{
					// For a type with effect byte 4 every part's offset is copied to
					// turretPositions for drawBossTurrets; the last such type read sets the count.
					turretPositions[0] = partCount;
					turretPositions[2 * part + 1] = offsetX;
					turretPositions[2 * part + 2] = offsetY;
				}
			}
			UnitType type = new UnitType(name, frameCount,
				rookieHitPoints, aceHitPoints, cooldown, contactDamage,
				shotDamage, fireInterval, flags, parts);
			if (type.useClip)
			{
				type.clipX = clipXByte;
				type.clipY = clipYByte;
				type.clipWidth = clipWByte;
				type.clipHeight = clipHByte;
			}
			type.effectFrames = effectFrames;
			type.effectType = effectByte;
			// Only effect types 3 and 4 make a unit airborne.
			if (type.effectType != 3 && type.effectType != 4)
			{
				type.airborne = false;
			}
			else
			{
				type.airborne = true;
			}
			types[index] = type;
		}
		unitTypes = types;
	}

	static void readWaves()
	{
		byte count = levelBytes[readPos++];
		Wave[] readWaves = new Wave[count];
		for (int index = 0; index < count; index++)
		{
			// Each wave: type index, maximum enemies, spawn interval, repeat flag, spawn points
			// (x, y, speed, mode), then per-enemy offsets.
			byte typeIndex = levelBytes[readPos++];
			byte maxEnemies = levelBytes[readPos++];
			byte spawnInterval = levelBytes[readPos++];
			boolean repeat;
			if (levelBytes[readPos++] != 0)
			{
				repeat = true;
			}
			else
			{
				repeat = false;
			}
			byte pointCount = levelBytes[readPos++];
			Wave wave = new Wave(unitTypes[typeIndex], maxEnemies, spawnInterval, pointCount, repeat);
			// Stored x is scaled from 101 to 128 pixels with integer division, so 50 becomes 63.
			for (int point = 0; point < pointCount; point++)
			{
				// x coordinates are stored for a 101 pixel wide screen
				short x = (short) (readShort() * 128 / 101);
				short y = readShort();
				short speed = readShort();
				byte moveMode = levelBytes[readPos++];
				wave.spawnPoints[point] = new SpawnPoint(x, y, speed, moveMode);
			}
			byte enemyCount = levelBytes[readPos++];
			for (int entry = 0; entry < enemyCount; entry++)
			{
				byte enemyIndex = levelBytes[readPos++];
				// Each offset is two signed bytes scaled by 4/3 and packed with x in the high byte
				// and y in the low byte; 30 and 15 become 40 and 20, packed as 40 * 256 + 20 =
				// 10260. The x byte is read first.
				wave.offsets[enemyIndex] = (short)((levelBytes[readPos++] * 4 / 3 << 8) + levelBytes[readPos++] * 4 / 3);
			}
			readWaves[index] = wave;
		}
		waves = readWaves;
	}

	static void readWaveEntries()
	{
		int total = 0;
		byte count = levelBytes[readPos++];
		System.gc();
		WaveEntry[] entries = new WaveEntry[count];
		for (int index = 0; index < count; index++)
		{
			short startTick = readShort();
			byte waveIndex = levelBytes[readPos++];
			entries[index] = new WaveEntry(startTick, waves[waveIndex]);
			// A wave scheduled by several entries counts its maxEnemies once per entry in
			// totalTargets.
			total += waves[waveIndex].maxEnemies;
		}
		spawnEvents = entries;
		totalTargets = total;
	}

	static void readMessages()
	{
		byte count = levelBytes[readPos++];
		Message[] messages = new Message[count];
		for (int index = 0; index < count; index++)
		{
			// A 16-bit due frame, then the text; the frame is read first because arguments are
			// evaluated left to right.
			messages[index] = new Message(readShort(), readString());
		}
		textEvents = messages;
	}

	void buildLevelMap(int level)
	{
		// An existing buffer is reused; otherwise level 5 gets 64 rows, level 7 gets 136 for its
		// ring scrolling, and the others 128.
		if (backBuffer == null)
		{
			if (level == 5)
			{
				backBuffer = Image.createImage(SCREEN_WIDTH, 64);
			}
			else if (level == 7)
			{
				backBuffer = Image.createImage(SCREEN_WIDTH, SCREEN_WIDTH + 8);
			}
			else
			{
				backBuffer = Image.createImage(SCREEN_WIDTH, SCREEN_HEIGHT);
			}
			backBufferGraphics = backBuffer.getGraphics();
		}
		// Tile images are decoded from byte ranges of tile.bin. The 256-byte maps, 16×16 tiles of
		// 8 pixels, follow the level slices in levels.bin at 6527 for levels 0–2, 6785 for 3–5 and
		// 7043 for 6–7.
		byte[] tileSheet = loadBinaryResource("tile.bin", 0, 0xca2);
		int tileIndex = 0;
		int tileX = 0;
		int tileY = 0;
		int tileFlag = 0;
		int tileTotal = 0;

		for (int index = 0; index < 8; index++)
		{
			tileTotal += levelSizes[index];
		}

		if (level >= 3)
		{
			if (level >= 6)
			{
				byte[] map = loadBinaryResource("levels.bin", tileTotal + 516 + 2, 256);
				tileImage = Image.createImage(tileSheet, 0x624, 0x67e);

				for (int row = 0; row < 16; row++)
				{
					for (int col = 0; col < 16; col++)
					{
						byte tile = (byte)(map[col + row * 16] & 0x7F);
						int tileRow = tile / 3;
						int tileCol = tile % 3;
						drawSubImage(backBufferGraphics, tileImage, tileCol * 8, tileRow * 8, 8, 8, col * 8, row * 8);
					}
				}
				// the tile sheet is kept for drawScrollingBackground
				map = null;
				tileSheet = null;
				return;
			}

			byte[] map = loadBinaryResource("levels.bin", tileTotal + 258 + 2, 256);
			tileImage = Image.createImage(tileSheet, 0x492, 0x192);
			for (int row = 0; row < 16; row++)
			{
				for (int col = 0; col < 16; col++)
				{
					byte tile = (byte)(map[col + row * 16] & 0x7F);
					int tileRow = tile / 3;
					int tileCol = tile % 3;
					drawSubImage(backBufferGraphics, tileImage, tileCol * 8, tileRow * 8, 8, 8, col * 8, row * 8);
				}
			}
		}
		else
		{
			byte[] map = loadBinaryResource("levels.bin", tileTotal + 2, 256);
			tileImage = Image.createImage(tileSheet, 0, 0x492);
			for (int row = 0; row < 16; row++)
			{
				for (int col = 0; col < 16; col++)
				{
					byte tile = (byte)(map[col + row * 16] & 0x7F);
					// Levels 0–2 use an 8-column tile image: tile 10 is row 1, column 2, source
					// (16, 8).
					int tileRow = tile / 8;
					int tileCol = tile % 8;
					drawSubImage(backBufferGraphics, tileImage, tileCol * 8, tileRow * 8, 8, 8, col * 8, row * 8);
				}
			}
		}
		tileImage = null;
		tileSheet = null;
	}

	void setTargetX(int target)
	{
		moving = true;
		moveTarget = target;
	}

	/**
	 * moveStep is the plane's banking frame, 0-4 with 2 level. It moves one frame per tick toward
	 * moveTarget. During the roll the target is 9, and each time it is reached the roll
	 * restarts at -1 and rollCount goes up.
	 */
	void moveTowardTarget()
	{
		if (moveStep < moveTarget)
		{
			moveStep++;
		}
		else if (moveStep > moveTarget)
		{
			moveStep--;
		}
		player.setFrame(moveStep);
		if(moveStep == moveTarget)
		{
			if(rolling)
			{
				// Setting -1 makes the next call step to frame 0, so the roll keeps cycling
				// through the frames.
				moveStep = -1;
				rollCount++;
			}
			else
			{
				moving = false;
			}
		}
	}

	public void initPlayer()
	{
		// The player sprite is tagged with emptyImage so drawSprite draws planeFrames instead; its
		// 10 frames cover banking and the roll. The hit box is inset 4 pixels: 18×18 at (4, 4).
		player = new Sprite(emptyImage, 10);
		playerWidth = 26;
		playerHeight = 24;
		player.setFrame(2);
		player.setHitBox(4, 4, playerWidth - 8, 18);
		shots = new Pickup[20];
		for (int index = 0; index < 20; index++)
		{
			shots[index] = null;
		}
		playerSprites.add(player);
	}

	static void clearShots()
	{
		// Replaces the pickup draw list with an empty one and asks every live shot to remove
		// itself.
		Pickup.activeList = null;
		Pickup.activeList = new SpriteManager();
		for (int index = 0; index < 20; index++)
		{
			if (shots[index] != null)
			{
				shots[index].remove();
			}
		}
	}

	public static void resetPlayer()
	{
		weaponLevel = 0;
		bombDropped = 0;
		// (51, 90) centres the 26-pixel plane, (128 - 26) / 2 = 51, near the bottom. The plane
		// starts hidden until the stage intro shows it.
		playerX = 51;
		playerY = 90;
		player.setPosition(playerX, playerY);
		player.setFrame(2);
		moveStep = 2;
		player.setVisible(false);
		framesSinceFire = 0;
		bombLocked = 0;
		moving = false;
		rolling = false;
		playerState = 0;
		bombStatus = 0;
		bombTimer = 0;
		bombBlasting = false;
		clearShots();
		shotDown = 0;
		medalCount = 0;
		Effect.attachedSprites = null;
		Effect.plainSprites = null;
		Effect.attachedSprites = new SpriteManager();
		Effect.plainSprites = new SpriteManager();
	}

	public void movePlayer(int dx, int dy)
	{
		playerX += dx;
		playerY += dy;
		// Positions are clamped to 0–102 across and 0–104 down; hitting a side edge also levels
		// the wings and clears the flag so the held key stops pushing.
		if (playerX > SCREEN_WIDTH - playerWidth) // check right boundary
		{
			setTargetX(2);
			moveRight = false;
			playerX = SCREEN_WIDTH - playerWidth;
		}
		if (playerX < 0) // check left boundary
		{
			setTargetX(2);
			moveLeft = false;
			playerX = 0;
		}
		if (playerY > SCREEN_HEIGHT - playerHeight) // check bottom boundary
		{
			moveDown = false;
			playerY = SCREEN_HEIGHT - playerHeight;
		}
		if (playerY < 0) // check top boundary
		{
			moveUp = false;
			playerY = 0;
		}
		player.setPosition(playerX, playerY);
	}

	public void moveToLeft()
	{
		if(playerState == 3 || playerState == 4)
		{
			return;
		}
		setTargetX(0);
	}

	public void moveToRight()
	{
		if(playerState == 3 || playerState == 4)
		{
			return;
		}
		setTargetX(4);
	}

	public void stopMovement()
	{
		setTargetX(2);
	}

	public void updatePlayer()
	{
		if (lives <= 0)
		{
			return;
		}

		updateBomb();

		int now = tickCount;
		// weaponLevel drops by at most one step every 80 ticks, which is about 8.8 seconds at 110
		// ms per tick.
		if (weaponLevel > 0 && now - lastUpgradeTick > 80)
		{
			weaponLevel--;
			lastUpgradeTick = now;
		}

		// Player states: 0 normal, 1 destroyed and waiting, 2 respawned and blinking, 3 flying off
		// at level end, 4 rolling climb-out.
		if (playerState == 1)
		{
			// A destroyed plane respawns once more than one tick has passed, centred near the
			// bottom with weapons and bombs reset.
			if (now - stateTimer > 1)
			{
				// respawn and start blinking
				playerState = 2;
				fadeStartTick = now;
				playerX = 51;
				playerY = 90;
				player.setPosition(playerX, playerY);
				weaponLevel = 0;
				bombCount = 1;
				bombStatus = 0;
				bombTimer = 0;
				bombDropped = 0;
				bombBlasting = false;
				framesSinceFire = 0;
				bombLocked = 0;
			}
		}
		else if (playerState == 2)
		{
			if (now - fadeStartTick < BLINK_TICKS)
			{
				// Shows the plane on odd ticks only, for BLINK_TICKS ticks.
				player.setVisible((now & 1) == 1);
			}
			else
			{
				playerState = 0;
				player.setVisible(true);
			}
		}
		else if (playerState == 3)
		{
			// fly to the center and leave the screen at the top
			if (playerY <= -playerHeight)
			{
				finishFlyOff();
			}
			else
			{
				// The plane slides 5 pixels per tick to the centre (x 51), climbs 4 pixels per
				// tick, and once above y 50 switches to the rolling state 4.
				int centerX = (SCREEN_WIDTH - playerWidth) / 2;

				if (playerX > centerX)
				{
					player.setFrame(0);
					playerX -= 5;

					if (playerX < centerX)
					{
						playerX = centerX;
					}
					player.setPosition(playerX, playerY);
				}
				else if (playerX < centerX)
				{
					player.setFrame(4);
					playerX += 5;

					if (playerX > centerX)
					{
						playerX = centerX;
					}
					player.setPosition(playerX, playerY);
				}
				else if (playerY < 50)
				{
					playerState = 4;
					rolling = true;
					rollCount = 0;
					setTargetX(9);
				}
				else
				{
					player.setFrame(2);
					moveStep = 2;
					player.setPosition(playerX, playerY);
					playerY -= 4;
				}
			}
		}
		else if (playerState == 4)
		{
			// After two full rolls, the plane goes back to level flight.
			if (rollCount == 2)
			{
				rolling = false;
				moving = false;
				moveStep = 2;
				player.setFrame(2);
			}

			if (playerY <= -playerHeight)
			{
				finishFlyOff();
			}
			else
			{
				player.setPosition(playerX, playerY);
				playerY -= 4;
			}
		}

		// Normal play: fire, then move 6 pixels in one direction, then drift.
		if (playerState != 3 && playerState != 4)
		{
			framesSinceFire++;

			if (!autoFire)
			{
				if (fireRequested)
				{
					fireWeapons();
				}
			}
			else if (now % 3 == 0)
			{
				// Autofire shoots on every third tick whether or not a key is held.
				fireWeapons();
			}

			if (moveLeft)
			{
				movePlayer(-6, 0);
			}
			else if (moveRight)
			{
				movePlayer(6, 0);
			}
			else if (moveUp)
			{
				movePlayer(0, -6);
			}
			else if (moveDown)
			{
				movePlayer(0, 6);
			}

			// drift with the scrolling background
			if (playerY < SCREEN_HEIGHT - playerHeight && scrolling)
			{
				movePlayer(0, 1);
			}
		}

		// Shots keep updating during the fly-off.
		for (int index = 0; index < 20; index++)
		{
			if (shots[index] != null)
			{
				shots[index].update();
			}
		}

		if(moving)
		{
			moveTowardTarget();
		}
	}

	public static void damagePlayer(int damage)
	{
		// Damage is ignored unless the plane is in normal play (state 0), so blinking, flying off or
		// already destroyed planes take no hits.
		if (lives > 0 && playerState == 0 && !cheatActivated)
		{
			lastDamageTick = tickCount;
			if (soundOn) playSound(1);
			// From 9 lives the plane is destroyed on the hits that leave 6 and 3; on the hit that
			// leaves 0, (-1) / 3 truncates to 0, so the state stays 0 and updateGame runs the
			// game-over sequence instead.
			int previousLives = lives;
			lives--;

			// every third hit destroys the plane
			if ((previousLives - 1) / 3 != (lives - 1) / 3)
			{
				stateTimer = tickCount;
				player.setVisible(false);
				playerState = 1;
			}
			return;
		}
	}

	public static void beginFlyOff()
	{
		// Player state 3 hands movement to the fly-off branch of updatePlayer.
		player.setVisible(true);
		player.setFrame(2);
		playerState = 3;
	}

	public void finishFlyOff()
	{
		// Reached once the plane has left the top of the screen; it is levelled and made visible
		// before LEVEL DONE.
		moveStep = 2;
		player.setFrame(2);
		playerState = 0;
		player.setVisible(true);
		showLevelComplete();
	}

	public static void resetLives()
	{
		// Rookie starts with 9 lives (three planes), ace with 6; score, weapon and bombs start
		// over.
		if(skill == 0)
		{
			lives = 9;
		}
		else
		{
			lives = 6;
		}
		score = 0;
		weaponLevel = 0;
		bombCount = 1;
		bombBlasting = false;
		bombStatus = 0;
		bombTimer = 0;
		bombDropped = 0;
	}

	public static void onEnemyKilled(Unit unit)
	{
		// The random int is made non-negative as a long, so the minimum int is handled, and
		// reduced to 0–199999. Below 40000 (20%) a capsule while weaponLevel is below 2 and none
		// is out; to 49999 (5%) a mine pickup while bombCount is below 3; to 55999 (3%) a rocket
		// pickup while lives are below 12 before level 6; to 69999 (7%) a missile pickup;
		// otherwise nothing.
		long randomValue = Unit.rng.nextInt();
		if (randomValue < 0)
		{
			randomValue = -randomValue;
		}

		int roll = (int)(randomValue % 200000);
		int dropX = unit.getX() + (unit.frameWidth / 2);
		int dropY = unit.getY() + 2;

		if (roll < 40000)
		{
			if (weaponLevel < 2 && !PowerUp.weaponPickupActive)
			{
				PowerUp.spawn(capsuleImage, dropX, dropY, 0);
			}
		}
		else if (roll < 50000)
		{
			if (bombCount < 3)
			{
				PowerUp.spawn(mineImage, dropX, dropY, 3);
			}
		}
		else if (roll < 56000)
		{
			if (lives < 12 && currentLevel < 6)
			{
				PowerUp.spawn(rocketImage, dropX, dropY, 2);
			}
		}
		else if (roll < 70000)
		{
			PowerUp.spawn(missileImage, dropX + 8, dropY, 1);
		}

		// Score grows by the hitPoints of the unit's template.
		score += unit.template.hitPoints;
	}

	void fireWeapons()
	{
		framesSinceFire = 0;
		fireRequested = false;
		// Nothing fires while a bomb or ray is running or after a ray; shots also need the plane
		// below the top edge.
		if (bombStatus != 1 && bombStatus != 2 && bombLocked == 0)
		{
			if (playerY > 0)
			{
				// weaponLevel 0 or 1 fires a single shot of that kind. Any other value fires kinds
				// 1, 2 and 3 together.
				if (weaponLevel != 0 && weaponLevel != 1)
				{
					fireShot((byte)1);
					fireShot((byte)2);
					fireShot((byte)3);
				}
				else
				{
					fireShot(weaponLevel);
				}
			}
			return;
		}
	}

	void fireShot(byte kind)
	{
		int shotX = playerX;
		int shotY = playerY;

		// Kinds 0–3 and 6 start at fixed offsets from the plane's corner; kind 4, the ray, starts
		// 124 pixels above it; kind 5 spawns effects and no shot.
		switch (kind)
		{
			case 0:
				shotX = playerX + 10 + 1;
				shotY = playerY;
				break;

			case 1:
				shotX = playerX + 9 + 1;
				shotY = playerY;
				break;

			case 2:
				shotX = playerX + 1 + 1;
				shotY = playerY - 2;
				break;

			case 3:
				shotX = playerX + 20 + 1;
				shotY = playerY - 2;
				break;

			case 4:
				shotX = playerX + 8;
				shotY = playerY - 124;
				break;

			case 5:
			{
				// scatter ten blasts over the screen
				if (soundOn) playSound(8);
				for (int index = 0; index < 10; index++)
				{
					Random random = Unit.rng;
					long randomX = random.nextInt();
					long randomY = random.nextInt();

					if (randomX < 0)
					{
						randomX = -randomX;
					}
					if (randomY < 0)
					{
						randomY = -randomY;
					}

					// The ten blasts land at random points in the range 0-99 on both axes.
					Effect.spawn((int)(randomX % 100), (int)(randomY % 100));
				}
				return;
			}
			case 6:
				shotX = playerX + 9 + 1;
				shotY = playerY - 3;
				break;
			default:
				break;
		}
		// The shot goes into the first free of the 20 slots and is dropped silently if every
		// slot is taken.
		for (int index = 0; index < 20; index++)
		{
			if (shots[index] == null)
			{
				shots[index] = new Pickup(index, shotX, shotY, kind);
				return;
			}
		}
	}

	/**
	 * Key 9 (megaBomb) uses a stored bomb. Key 3 starts the ray, which sets bombLocked and so
	 * blocks normal fire until the plane is reset or respawns.
	 */
	void triggerBomb(boolean megaBomb)
	{
		// Only one bomb or ray runs at a time.
		if (bombStatus != 0)
		{
			return;
		}
		if (bombLocked != 0)
		{
			return;
		}

		if (megaBomb)
		{
			if (bombCount == 0)
			{
				return;
			}
			bombCount--;
			bombStatus = 1;
		}
		else
		{
			bombStatus = 2;
			if (soundOn) playSound(10);
			bombLocked = 1;
		}

		bombTimer = 0;
	}

	void updateBomb()
	{
		// Bombs do not progress during the fly-off.
		if (playerState == 3 || playerState == 4)
		{
			return;
		}

		// Bomb status 1: on tick 3 the blasts go off and shots are cleared, and on tick 7 the
		// bomb ends. Status 2 charges for 9 ticks before the beam is placed 124 pixels above the
		// plane.
		if (bombStatus == 1)
		{
			bombTimer++;
			if (bombTimer == 3)
			{
				fireShot((byte)5);
				clearShots();

				bombBlasting = true;
			}
			else if (bombTimer >= 7)
			{
				bombBlasting = false;
				bombStatus = 0;
				bombTimer = 0;
			}
		}
		if(bombStatus == 2)
		{
			if (bombTimer >= 9)
			{
				if (soundOn) playSound(11);

				fireShot((byte)4);

				bombDropped = 1;
				bombStatus = 0;
				bombTimer = 0;
			}
			else
			{
				bombTimer++;
			}
		}
	}

	void drawBombAim()
	{
		// During the ray's 9-tick charge a jittering crosshair is drawn over the plane: >> 28
		// gives a shift of -8 to 7 and >> 29 of -4 to 3. The colour loses 16 green and 12 blue per
		// tick, from (230, 240, 180) to (230, 112, 84) at tick 8.
		if (bombStatus == 1 && bombTimer < 3)
		{
			return;
		}
		else if(bombStatus == 2 && bombTimer < 9)
		{
			int aimX = playerX;

			Random random = Unit.rng;
			int jitter1 = random.nextInt() >> 28;
			int jitter2 = random.nextInt() >> 28;
			int jitter3 = random.nextInt() >> 29;
			int jitter4 = random.nextInt() >> 29;

			aimX += 2;

			resetGraphics();

			graphics.setColor(230, 240 - (bombTimer << 4), 180 - (bombTimer << 3) - (bombTimer << 2));
			graphics.drawLine((aimX + 3) + jitter1, playerY - 5, (aimX + 19) - jitter1, playerY - 5);
			graphics.drawLine(aimX + 11, (playerY - 13) + jitter2, aimX + 11, (playerY + 3) - jitter2);
			graphics.drawLine((aimX + 5) + jitter3, (playerY - 11) + jitter3, (aimX + 17) - jitter3, (playerY + 1) - jitter3);
			graphics.drawLine((aimX + 5) + jitter4, (playerY + 1) + jitter4, (aimX + 17) - jitter4, (playerY - 11) - jitter4);
		}
	}

	public byte[] loadBinaryResource(String name, int offset, int size)
	{
		byte[] bytes = null;
		try
		{
			// Skips offset bytes, then fills a size-byte array with a single read; any exception
			// is swallowed and the array is returned as it stands.
			InputStream stream = getClass().getResourceAsStream("/" + name);
			bytes = new byte[size];
			if (offset > 0) stream.skip(offset);
			stream.read(bytes);
			stream.close();
		}
		catch (Exception exception)
		{
		}
		return bytes;
	}

	public static void drawCursor()
	{
		graphics.drawImage(arrowImage, 120, 123, 20);
	}

	public static void drawSprite(Graphics g, Sprite sprite)
	{
		// Picks how to draw by comparing the sprite's image reference with the placeholder images,
		// in this order; anything unmatched is drawn as a horizontal frame strip.
		if(!sprite.isVisible())
		{
			return;
		}
		if (sprite.image == emptyImage)
		{
			// Player frames 0–2 come from planeFrames directly, 3–4 go through drawOverlay with
			// planeFrames 1 and 0, 5–7 use planeFrames 3–5, and 8–9 go through drawOverlay with
			// planeFrames 4 and 3.
			int frame = sprite.frame;
			if (frame < 3)
			{
				graphics.drawImage(planeFrames[frame], sprite.x, sprite.y, 20);
			}
			else if (frame < 5)
			{
				drawOverlay(planeFrames[4 - frame], sprite.x, sprite.y, 20, 8192);
			}
			else if(frame < 8)
			{
				graphics.drawImage(planeFrames[frame - 2], sprite.x, sprite.y, 20);
			}
			else
			{
				drawOverlay(planeFrames[12 - frame], sprite.x, sprite.y, 20, 8192);
			}
			return;
		}
		if (sprite.image == planeSprite)
		{
			int frame = sprite.frame;
			// Frames below 8 use planeRotations 0 or 1 (frame & 1) with a transform argument of 90
			// × (frame / 2); 8–11 use images 2 and 3; 12 and up use planeRotations[frame - 8].
			if(frame < 8)
			{
				drawOverlay(planeRotations[frame & 1], sprite.x, sprite.y, 20, 90 * (frame >> 1));
			}
			else if(frame < 12)
			{
				drawOverlay(planeRotations[(frame - 8 & 1) + 2], sprite.x, sprite.y, 20, 8192 * (frame - 8 >> 1));
			}
			else
			{
				graphics.drawImage(planeRotations[frame - 8], sprite.x, sprite.y, 20);
			}
			return;
		}
		if (sprite.image == turretSprite)
		{
			int frame = sprite.frame;
			if(frame < 8)
			{
				drawOverlay(turretFrames[frame & 1], sprite.x, sprite.y, 20, 90 * (frame >> 1));
			}
			else
			{
				graphics.drawImage(turretFrames[2], sprite.x, sprite.y, 20);
			}
			return;
		}
		if (sprite.image == bigTurretSprite)
		{
			int frame = sprite.frame;
			if(frame < 8)
			{
				drawOverlay(bigTurretFrames[frame & 1], sprite.x, sprite.y, 20, 90 * (frame >> 1));
			}
			else
			{
				graphics.drawImage(bigTurretFrames[2], sprite.x, sprite.y, 20);
			}
			return;
		}
		if(sprite.image == shotImage5 || sprite.image == shotImage3 || sprite.image == bulletImage7)
		{
			drawImageNoClip(sprite.image, sprite.x, sprite.y);
			return;
		}
		// The beam is cut from the sheet at x 36 + 10 × frame (shifts by 1 and 3 add 2f and 8f)
		// and stacked in 8-pixel pieces from just above the plane to 120 pixels above it; it
		// follows playerX and playerY, not the sprite's own position.
		if(sprite.image == barrageImage)
		{
			// beam from the plane up to the top of the screen
			drawSubImage(graphics, spriteSheet, 36 + (sprite.frame << 1) + (sprite.frame << 3), 28, sprite.frameWidth, 8, playerX + 8, playerY - 10);
			for(int row = 2; row < 16; row++)
			{
				drawSubImage(graphics, spriteSheet, 36 + (sprite.frame << 1) + (sprite.frame << 3), 25, sprite.frameWidth, 8, playerX + 8, playerY - (row << 3));
			}
			return;
		}
		if (sprite.image == capsuleImage)
		{
			// Pickups are cut from the sheet at frame-based offsets: capsule x 36 + 15f, missile
			// 46 + 7f, mine 66 + 12f, rocket 60 + 12f.
			drawSubImage(graphics, spriteSheet, 36 + (sprite.frame << 4) - sprite.frame, 0, 15, 12, sprite.x, sprite.y);
			return;
		}
		if (sprite.image == missileImage)
		{
			drawSubImage(graphics, spriteSheet, 46 + (sprite.frame << 3) - sprite.frame, 12, 7, 13, sprite.x, sprite.y);
			return;
		}
		if (sprite.image == mineImage)
		{
			drawSubImage(graphics, spriteSheet, 66 + (sprite.frame << 2) + (sprite.frame << 3), 0, 12, 12, sprite.x, sprite.y);
			return;
		}
		if (sprite.image == rocketImage)
		{
			drawSubImage(graphics, spriteSheet, 60 + (sprite.frame << 2) + (sprite.frame << 3), 12, 12, 11, sprite.x, sprite.y);
			return;
		}
		if (sprite.image == enemyShotImage)
		{
			drawImageNoClip(sprite.image, sprite.x, sprite.y);
			return;
		}
		if (sprite.image == tankVImage)
		{
			drawSubImage(graphics, tankSheet, 0, 0, 22, 24, sprite.x, sprite.y);
			return;
		}
		if (sprite.image == tankHImage)
		{
			drawSubImage(graphics, tankSheet, 22, 0, 16, 24, sprite.x, sprite.y);
			return;
		}
		if (sprite.image == tankD1Image)
		{
			drawSubImage(graphics, tankSheet, 38, 0, 24, 24, sprite.x, sprite.y);
			return;
		}
		if (sprite.image == tankD2Image)
		{
			drawSubImage(graphics, tankSheet, 62, 0, 24, 24, sprite.x, sprite.y);
			return;
		}
		if (sprite.image == mediumPlaneSprite)
		{
			drawSubImage(graphics, mediumPlaneImage, 0, 0, 50, 42, sprite.x, sprite.y);
			return;
		}
		if (sprite.image == mediumPlaneFrame)
		{
			drawSubImage(graphics, mediumPlaneImage, 50 + sprite.frame * 55, 0, 55, 42, sprite.x, sprite.y);
			return;
		}
		if (sprite.image == boatImage)
		{
			int frame = sprite.frame;
			drawOverlay(boatFrames[frame & 1], sprite.x, sprite.y, 20, 90 * (frame >> 1));
			return;
		}
		if (sprite.image == mediumBoatSprite)
		{
			drawSubImage(graphics, mediumBoatImage, 0, 0, 24, 56, sprite.x, sprite.y);
			return;
		}
		if (sprite.image == mediumBoatFrame)
		{
			drawSubImage(graphics, mediumBoatImage, 24 + sprite.frame * 22, 0, 22, 52, sprite.x, sprite.y);
			return;
		}
		if (sprite.image == boss2Image)
		{
			// The level 5 boss and the tank boss draw the bossImage loaded in state 3, then their
			// turrets.
			drawImageNoClip(bossImage, sprite.x, sprite.y);
			drawBossTurrets(g, sprite.x, sprite.y);
			return;
		}
		if (sprite.image == bossTankImage)
		{
			drawImageNoClip(bossImage, sprite.x, sprite.y);
			drawBossTurrets(g, sprite.x, sprite.y);
			return;
		}

		// Frame f of a strip frameWidth pixels wide starts at source x frameWidth × f.
		drawSubImage(g, sprite.image, sprite.frameWidth * sprite.frame, 0, sprite.frameWidth, sprite.imageHeight, sprite.x, sprite.y);

		if(sprite.image == boss1Image)
		{
			drawBossTurrets(g, sprite.x, sprite.y);
		}
	}

	public static void drawBossTurrets(Graphics g, int x, int y)
	{
		// Turrets appear only while no boss health bar is shown (bossRemaining 0 or less). Each is
		// an 8×8 clip at its offset from the boss, with turret_boss.png drawn 64 pixels to the
		// left so its columns 64–71 show.
		if (bossRemaining > 0)
		{
			return;
		}

		if (bossTurretImage == null)
		{
			bossTurretImage = loadImage("turret_boss.png");
		}

		for (int index = 0; index < turretPositions[0]; index++)
		{
			int tx = turretPositions[index * 2 + 1] + x;
			int ty = turretPositions[index * 2 + 2] + y;
			g.setClip(tx, ty, 8, 8);
			g.drawImage(bossTurretImage, tx - 64, ty, 20);
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		}
	}

	public static void drawOverlay(Image image, int x, int y, int anchor, int transform)
	{
		graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		if (!SiberianStrike.initialized)
		{
			canvasGraphics.drawImage(image, x, y, anchor);
		}
		else
		{
			graphics.drawImage(image, x, y, anchor);
		}
	}

	public static void playSound(int soundIndex)
	{
		try
		{
			// A new tone Sound is built from the stored clip on each call and played once; any
			// error is ignored.
			new Sound(soundData[soundIndex], Sound.FORMAT_TONE).play(1);
		}
		catch (Exception exception)
		{
		}
	}

	public static void shake(int duration)
	{
		// Vibrates for duration milliseconds through the MIDlet's Display.
		Display.getDisplay(midlet).vibrate(duration);
	}

	private static byte[] loadResourceChunk(String name, int index)
	{
		byte[] chunk = null;
		try
		{
			// Clip i starts 2 bytes into s.nok plus the lengths of clips 0 to i - 1; clip 2 starts
			// at 2 + 36 + 36 = 74.
			InputStream stream = name.getClass().getResourceAsStream("/" + name);
			int offset = 0;
			if (index != 0)
			{
				for (int chunkId = 0; chunkId < index; chunkId++)
				{
					offset += soundSizes[chunkId];
				}
			}
			else
			{
				offset = 0;
			}

			stream.skip(offset + 2);

			chunk = new byte[soundSizes[index]];
			stream.read(chunk);
			stream.close();
		}
		catch (Exception exception)
		{
		}
		return chunk;
	}

	public void drawHud()
	{
		// Plane icons are 12 pixels wide, placed right to left, and the clip shows lives × 4
		// pixels ending at x 126, so each life is a third of an icon. With 5 lives, icons at x 115
		// and 103 are clipped from 107: one whole icon and two thirds of the next.
		for (int index = 0; index < (lives - 1) / 3 + 1; index++)
		{
			graphics.setClip(127 - (lives << 2), 1, lives << 2, 9);
			graphics.drawImage(lifeIcon, SCREEN_WIDTH - 12 * (index + 1) - 1, 1, 20);
			resetGraphics();
		}
		// Bomb icons are drawn 10 pixels apart from x 2, one per stored bomb.
		for (int index = 0; index < bombCount; index++)
		{
			graphics.drawImage(bombIcon, 2 + 10 * index, 1, 20);
		}
	}
}
