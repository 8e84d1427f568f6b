package app.game;

import javax.microedition.lcdui.Image;

class UnitType {

	Image image;

	Image frameImage;

	String name;

	/**
	 * Number of animation frames in the unit image.
	 */
	byte group;
	int width;
	int height;
	/**
	 * Number of frames of the effect shown when the unit is destroyed; {@code 0} means no effect.
	 */
	byte reloadTicks;
	int level;
	int frameHeight;

	int points;
	int iconX;
	int iconY;

	/**
	 * Hit points of a new unit.
	 */
	int cost;

	short cooldown;

	/**
	 * Damage done to the player on contact; {@code 0} means none.
	 */
	byte bulletDamage;
	byte explosionKind;
	/**
	 * Base number of ticks between shots.
	 */
	byte fireInterval;
	/**
	 * If {@code true}, the unit and its parts count toward the boss total.
	 */
	boolean autoTargets;

	boolean useClip;
	boolean explosive;
	boolean disabled;
	boolean immune;
	boolean airborne;
	boolean splashes;
	byte effectType;
	boolean boss;
	byte partCount;
	UnitPart[] parts;

	byte clipX;
	byte clipY;
	byte clipWidth;
	byte clipHeight;

	public
	UnitType( String tankName, byte tankGroup, int xCoord, int yCoord, short coolDown, byte expoDamage, byte explosionType, byte rocketClass, byte flagBits, UnitPart[] tankParts ) {
		partCount = 0;

		group = tankGroup;

		iconX = xCoord;
		iconY = yCoord;

		cooldown = coolDown;
		bulletDamage = expoDamage;

		explosionKind = explosionType;
		fireInterval = rocketClass;

		autoTargets = ( flagBits & 1 ) != 0;
		useClip = ( flagBits & 2 ) != 0;
		explosive = ( flagBits & 4 ) != 0;
		disabled = ( flagBits & 8 ) != 0;
		immune = ( flagBits & 16 ) != 0; // bit 4: immune to damage
		splashes = ( flagBits & 64 ) != 0;

		name = tankName;
		// tankParts must not be null; its length is stored as a byte, so at most 127 parts.
		partCount = (byte) tankParts.length;
		parts = tankParts;
	}

	public
	Unit build() {
		byte init = group;
		Unit unit = new Unit( this, image, init );

		unit.partCount = partCount;
		unit.parts = new UnitPart[ partCount ];

		// total hit points of the unit and all its parts
		if ( autoTargets || boss ) {
			// Only direct parts are summed: cost 100 with parts of cost 30 and 20 gives 150. Every
			// build resets both totals.
			int summedCosts = cost;

			for ( int i = 0; i < partCount; i++ ) {
				summedCosts += parts[ i ].template.cost;
			}

			GameCanvas.bossMaxHealth = summedCosts;
			GameCanvas.bossRemaining = summedCosts;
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
	void fire( int x, int y ) {
		if ( reloadTicks == 0 ) return;

		// reloadTicks is both the frame count of the sprite and the maxFrames of the effect.
		Effect.spawnAttached( x, y, new Sprite( frameImage, reloadTicks ), this );
	}
}
