package app.game;

import javax.microedition.lcdui.Image;

/**
 * class to handle display and animation of various combat effects and explosions
 */
class Effect
implements Updatable {

	private static Image effectImage;

	private Sprite sprite;
	
	private int baseX;
	private int baseY;

	int slot;
	
	int frame;

	/**
	 * The last frame to animate to.
	 */
	int maxFrames;

	/**
	 * If {@code true}, the effect moves by the pattern of its type and animates every sixth tick.
	 */
	boolean attached;

	int startTick;

	/**
	 * Movement pattern of the effect; {@code 0} is a plain explosion.
	 */
	byte effectType;
	int width;
	int height;
	static SpriteManager plainSprites;
	static SpriteManager attachedSprites;

	static {
		effectImage = null;

		plainSprites = new SpriteManager();
		attachedSprites = new SpriteManager();

		effectImage = GameCanvas.explosionImage;
	}

	/**
	 * Create unattached effect.
	 *
	 * @param effectX position on screen (in pixels).
	 * @param effectY position on screen (in pixels).
	 */
	private
	Effect( int effectX, int effectY ) {
		baseX = effectX;
		baseY = effectY;

		sprite = new Sprite( effectImage, 6 );

		sprite.setPosition( effectX, effectY );
		plainSprites.add( sprite );
		maxFrames = 6;

		effectType = 0;
	}

	/**
	 * Create attached effect.
	 *
	 * @param x          position on screen (in pixels).
	 * @param y          position on screen (in pixels).
	 * @param baseSprite the sprite showing the effect
	 * @param baseType   the unit type that supplies frame count, movement pattern and size
	 */
	private
	Effect( int x, int y, Sprite baseSprite, UnitType baseType ) {
		baseX = x;
		baseY = y;

		sprite = baseSprite;
		sprite.setPosition( x, y );
		attachedSprites.add( sprite );

		maxFrames = baseType.effectFrames;

		attached = true;

		startTick = GameCanvas.tickCount;

		effectType = baseType.effectType;
		width = baseType.width;
		height = baseType.height;
	}

	/**
	 * Used to spawn simple explosions.
	 *
	 * @param x position on screen (in pixels).
	 * @param y position on screen (in pixels).
	 */
	public static
	void spawn( int x, int y ) {
		int index = GameCanvas.findFreeSlot();

		if ( index == -1 ) return;

		new Effect( x, y ).activate( index );
	}

	/**
	 * Used to spawn an animated effect that moves by the pattern of its type.
	 *
	 * @param x          initial x position of the effect (in pixels)
	 * @param y          initial y position of the effect (in pixels)
	 * @param baseSprite the sprite showing the effect
	 * @param baseType   the unit type that supplies frame count, movement pattern and size
	 */
	public static
	void spawnAttached( int x, int y, Sprite baseSprite, UnitType baseType ) {
		int index = GameCanvas.findFreeSlot();

		if ( index == -1 ) return;

		new Effect( x, y, baseSprite, baseType ).activate( index );
	}

	/**
	 * A plain effect shows frames 1 to 5 on consecutive ticks and is removed when frame reaches 6.
	 * An attached effect moves every tick but changes frame only on every sixth tick after
	 * startTick.
	 */
	public
	void update() {
		if ( attached ) {
			if ( effectType == 2 || effectType == 3 ) {
				baseX += 2;
			}

			if ( effectType != 4 ) {
				baseY++;
			}
			else {
				baseY--;
			}

			sprite.setPosition( baseX, baseY );
		}

		// Past the last frame, types 1 and 2 keep drifting until they pass the bottom or right
		// edge, and type 4 until it is above the top.
		if ( frame >= maxFrames ) {
			switch ( effectType ) {
			case 1:
				if ( baseY < 128 ) return;
				break;
			case 2:
				if ( baseX < 128 ) return;
				break;
			case 3:
				// Type 3 alternates between its last two frames until it passes the right edge.
				if ( baseX < 128 ) {
					frame = maxFrames - 2;
					sprite.setFrame( frame++ );

					return;
				}
				break;
			case 4:
				// Every sixth tick, a plain explosion is spawned at a random offset within half
				// the size of the effect.
				if ( GameCanvas.tickCount % 6 == 0 ) {
					long rn = Unit.rng.nextInt();

					if ( rn < 0L ) rn = -rn;

					int sr = (int) rn;

					// width and height must be at least 2, or the modulo divides by zero.
					spawn( baseX + ( sr % ( width / 2 ) ), baseY + ( sr % ( height / 2 ) ) );

					if ( GameCanvas.shaking ) GameCanvas.shake( 1 );
				}

				if ( baseY > -height ) return;
				break;
			}

			GameCanvas.gameObjects[ slot ] = null;

			if ( effectType == 0 ) {
				plainSprites.remove( sprite );
			}
			else {
				attachedSprites.remove( sprite );
			}

			sprite = null;
		}
		else {
			if ( attached ) {
				if ( ( GameCanvas.tickCount - startTick ) % 6 != 0 ) return;
			}

			sprite.setFrame( frame );
			frame++;
		}
	}

	public
	void activate( int index ) {
		GameCanvas.gameObjects[ index ] = this;
		slot = index;

		frame = 1;
	}
}
