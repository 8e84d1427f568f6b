package app.game;

import javax.microedition.lcdui.Image;

class UnitType {

	Image image;

	Image frameImage;

	String name;

	/**
	 * Number of animation frames in the unit image.
	 */
	byte frameCount;
	int width;
	int height;
	/**
	 * Number of frames of the effect shown when the unit is destroyed; {@code 0} means no effect.
	 */
	byte effectFrames;
	int frameWidth;
	int frameHeight;

	int points;
	int rookieHitPoints;
	int aceHitPoints;

	/**
	 * Hit points of a new unit.
	 */
	int hitPoints;

	short cooldown;

	/**
	 * Damage done to the player on contact; {@code 0} means none.
	 */
	byte contactDamage;
	byte shotDamage;
	/**
	 * Base number of ticks between shots.
	 */
	byte fireInterval;
	/**
	 * If {@code true}, the unit and its parts count toward the boss total.
	 */
	boolean levelBoss;

	boolean useClip;
	boolean dropsMedal;
	boolean dropsLives;
	boolean immune;
	boolean airborne;
	boolean aimsAtPlayer;
	byte effectType;
	boolean boss;
	byte partCount;
	UnitPart[] parts;

	byte clipX;
	byte clipY;
	byte clipWidth;
	byte clipHeight;

	public
	UnitType( String name, byte frameCount, int rookieHitPoints, int aceHitPoints, short cooldown, byte contactDamage, byte shotDamage, byte fireInterval, byte flags, UnitPart[] parts ) {
		partCount = 0;

		this.frameCount = frameCount;

		this.rookieHitPoints = rookieHitPoints;
		this.aceHitPoints = aceHitPoints;

		this.cooldown = cooldown;
		this.contactDamage = contactDamage;

		this.shotDamage = shotDamage;
		this.fireInterval = fireInterval;

		levelBoss = ( flags & 1 ) != 0;
		useClip = ( flags & 2 ) != 0;
		dropsMedal = ( flags & 4 ) != 0;
		dropsLives = ( flags & 8 ) != 0;
		immune = ( flags & 16 ) != 0; // bit 4: immune to damage
		aimsAtPlayer = ( flags & 64 ) != 0;

		this.name = name;
		// parts must not be null; its length is stored as a byte, so at most 127 parts.
		partCount = (byte) parts.length;
		this.parts = parts;
	}

	public
	Unit build() {
		Unit unit = new Unit( this, image, frameCount );

		unit.partCount = partCount;
		unit.parts = new UnitPart[ partCount ];

		// total hit points of the unit and all its parts
		if ( levelBoss || boss ) {
			// Only direct parts are summed: 100 hit points with parts of 30 and 20 gives 150. Every
			// build resets both totals.
			int totalHitPoints = hitPoints;

			for ( int i = 0; i < partCount; i++ ) {
				totalHitPoints += parts[ i ].template.hitPoints;
			}

			GameCanvas.bossMaxHealth = totalHitPoints;
			GameCanvas.bossRemaining = totalHitPoints;
		}

		for ( int i = 0; i < partCount; i++ ) {
			// Each unit copies its parts so destroyedLinks counts are not shared, and builds a new
			// unit for each part.
			UnitPart part = parts[ i ].copy();
			part.unit = part.template.build();

			unit.parts[ i ] = part;
		}

		return unit;
	}

	public
	void spawnDeathEffect( int x, int y ) {
		if ( effectFrames == 0 ) return;

		// effectFrames is both the frame count of the sprite and the maxFrames of the effect.
		Effect.spawnAttached( x, y, new Sprite( frameImage, effectFrames ), this );
	}
}
