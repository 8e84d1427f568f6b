/*
 * Player shots. The constructor sets a shot's image, damage, size and hit box from its type, then
 * adds its sprite to activeList. Each tick, update moves the shot by its type and calls remove
 * once it leaves the screen; types 4 and 5 call remove on every tick. remove frees the slot in
 * GameCanvas.shots, but it holds a type 4 shot while GameCanvas.bombLocked is nonzero and a type 5
 * shot for 2 ticks. Unit.attack reads the shots' damage and type and calls remove on a hit.
 */
package app.game;

class Pickup {

	/**
	 * Static, so one value is shared by all shots. Only types 4 and 5 set it, and a newer one
	 * overwrites the older time that a pending type 5 remove checks.
	 */
	static int spawnTick;
	
	int posX;
	int posY;

	/**
	 * Damage taken from a unit's hit points on contact in Unit.attack.
	 */
	int damage;

	Sprite sprite;
	
	/**
	 * Kind of shot: {@code 0}, {@code 1} and {@code 6} fly straight up,
	 * {@code 2} and {@code 3} fly diagonally to the left and right,
	 * {@code 4} follows the player and {@code 5} covers the whole screen.
	 */
	byte type;
	
	/**
	 * Index into GameCanvas.shots; remove clears it.
	 */
	int slot;


	static SpriteManager activeList = new SpriteManager();


	public
	Pickup( int slot, int initialX, int initialY, byte pickupType ) {
		switch ( pickupType ) {
		case 0:
			sprite = new Sprite( GameCanvas.shotImage5, 1 );

			damage = 5;
			sprite.frameWidth = 5;
			sprite.imageHeight = 5;

			// The hit box skips the top row and the bottom two: for a height of 5 it covers rows 1
			// and 2 only.
			sprite.setHitBox( 0, 1, sprite.frameWidth, sprite.imageHeight - 3 );

			break;
		case 1:
			sprite = new Sprite( GameCanvas.bulletImage7, 1 );

			damage = 7;
			sprite.frameWidth = 7;
			sprite.imageHeight = 5;
			sprite.setHitBox( 0, 1, sprite.frameWidth, sprite.imageHeight - 3 );

			break;
		case 2:
			sprite = new Sprite( GameCanvas.shotImage3, 1 );

			damage = 3;
			sprite.frameWidth = 3;
			sprite.imageHeight = 5;
			sprite.setHitBox( 0, 1, sprite.frameWidth, sprite.imageHeight - 3 );

			break;
		case 3:
			sprite = new Sprite( GameCanvas.shotImage3, 1 );

			damage = 3;
			sprite.frameWidth = 3;
			sprite.imageHeight = 5;
			sprite.setHitBox( 0, 1, sprite.frameWidth, sprite.imageHeight - 3 );

			break;
		case 4:
			sprite = new Sprite( GameCanvas.barrageImage, 2 );

			damage = 15;
			sprite.frameWidth = 10;
			sprite.imageHeight = 120;

			sprite.setHitBox( 0, 0, sprite.frameWidth, sprite.imageHeight );
			break;
		case 5:
			sprite = new Sprite( GameCanvas.shotImage5, 1 );

			damage = 50;
			// Type 5 covers the 128x128 screen. Its frame size is left as the Sprite gives it, and
			// it is hidden below, so it works as a hit area only.
			sprite.setHitBox( 0, 0, 128, 128 );

			break;
		case 6:
			sprite = new Sprite( GameCanvas.bulletImage7, 1 );

			damage = 9;
			sprite.frameWidth = 7;
			sprite.imageHeight = 5;
			sprite.setHitBox( 0, 1, sprite.frameWidth, sprite.imageHeight - 3 );

			break;
		}

		this.slot = slot;
		activeList.add( sprite );

		// Stamps the tick that remove uses to keep a type 5 shot for 2 ticks.
		if ( pickupType == 4 || pickupType == 5 ) {
			spawnTick = GameCanvas.tickCount;
		}

		posX = initialX;
		posY = initialY;

		type = pickupType;

		sprite.setPosition( initialX, initialY );

		if ( pickupType == 5 ) {
			sprite.setVisible( false );
		}
	}

	/**
	 * Both bomb kinds reset GameCanvas.bombDropped once they really go; an early return leaves the
	 * shot and its slot in place.
	 */
	void remove() {
		if ( type == 4 ) {
			if ( GameCanvas.bombLocked != 0 ) return;

			GameCanvas.bombDropped = 0;
		}
		else if ( type == 5 ) {
			if ( ( GameCanvas.tickCount - spawnTick ) < 2 ) return;

			GameCanvas.bombDropped = 0;
		}

		GameCanvas.shots[ slot ] = null;
		activeList.remove( sprite );

		sprite = null;
	}

	void update() {
		// Types 0 and 1 climb 9 pixels per tick and are dropped once above -8, so a shot starting
		// at y 100 lasts 12 ticks.
		if ( type < 2 ) {
			posY -= 9;

			if ( posY < -8 ) {
				remove();
			}
			else {
				sprite.setPosition( posX, posY );
			}
		}
		else if ( type == 2 ) {
			posX -= 4;
			posY -= 9;

			if ( posX < -8 || posY < -8 ) {
				remove();
			}
			else {
				sprite.setPosition( posX, posY );
			}
		}
		else if ( type == 3 ) {
			posX += 4;
			posY -= 9;

			if ( posX > 128 || posY < -8 ) {
				remove();
			}
			else {
				sprite.setPosition( posX, posY );
			}
		}
		else if ( type == 4 ) {
			// Keeps the barrage centred on the player; 7 is the offset used from the player's x.
			posX = GameCanvas.playerX + 7;

			// Steps bombLocked 1→2→3→4→5→0, flipping frames. Starting from 1, the shot survives 4
			// updates and goes on the 5th, because the lock is 0 before remove runs.
			switch ( GameCanvas.bombLocked ) {
			case 1:
				sprite.setFrame( 1 );

				GameCanvas.bombLocked++;
				break;
			case 2:
			case 3:
			case 4:
				sprite.setFrame( 0 );

				GameCanvas.bombLocked++;
				break;
			case 5:
				sprite.setFrame( 1 );

				GameCanvas.bombLocked = 0;
				break;
			}

			sprite.setPosition( posX, posY );

			// Called every tick; it only takes effect once bombLocked is back at 0.
			remove();
		}
		else if ( type == 5 ) {
			posX = 0;
			posY = 0;

			sprite.setPosition( posX, posY );

			remove();
		}
		else if ( type == 6 ) {
			posY -= 9;

			if ( posY < -8 ) {
				remove();
			}
			else {
				sprite.setPosition( posX, posY );
			}
		}
	}
}
