/*
 * Enemy unit sprite built from a UnitType. setSegment starts a route segment and advance moves
 * along it each tick in 16.16 fixed point; mode 4 chases the player instead. placeAt positions the
 * unit, fires at the player, steps the animation and places the attached parts. attack applies
 * damage from shots, the mega bomb and contact, and updates GameCanvas.bossRemaining. updateParts
 * reveals parts from link counts and lets the body be hit only after every part is destroyed.
 */
package app.game;

import java.util.Random;

import javax.microedition.lcdui.Image;

class Unit
extends Sprite {

	UnitType template;

	/**
	 * Added to route positions in setSegment and advance; mode 4 ignores it.
	 */
	int offsetX;
	int offsetY;

	int hp;

	/**
	 * 16.16 fixed point along a route, but plain pixels in mode 4, where chasePlayer moves it.
	 */
	int fixedX;
	int fixedY;
	int stepX;
	int stepY;
	int speed;
	/**
	 * Counts speed per tick; 65536 means the segment is done. With speed 4096 that takes 16 ticks,
	 * and fixedX then equals endX << 16.
	 */
	int progress;

	byte pathIndex;

	int endX;
	int endY;

	byte moveMode;

	byte partCount;
	UnitPart[] parts;

	byte partsDestroyed;
	/**
	 * Calls to fireAt since the last shot; a new shot fires when it is 0.
	 */
	int fireTicks;

	int fireInterval;

	static Random rng = new Random();

	boolean revealed;
	boolean animating;
	int currentFrame;
	int targetFrame;
	
	/**
	 * Animates frames from firstFrame to lastFrame, one step per placeAt call; animateFrames(12,
	 * 17) reaches 17 after 5 calls.
	 */
	void animateFrames( int firstFrame, int lastFrame ) {
		this.currentFrame = firstFrame;
		this.targetFrame = lastFrame;

		animating = true;
		setFrame( currentFrame );
	}

	/**
	 * Moves one frame toward targetFrame, in either direction, and stops animating once it is
	 * reached.
	 */
	void stepFrame() {
		if ( currentFrame < targetFrame ) {
			currentFrame++;
		}
		else if ( currentFrame > targetFrame ) {
			currentFrame--;
		}

		setFrame( currentFrame );

		if ( currentFrame == targetFrame ) {
			animating = false;
		}
	}


	/**
	 * Create a new unit using an image.
	 *
	 * @param unitType the template to instantiate from
	 * @param image    the image holding all frames side by side
	 * @param frames   number of frames in the image
	 */
	public
	Unit( UnitType unitType, Image image, int frames ) throws IllegalArgumentException {
		super( image, frames );

		partsDestroyed = 0;
		fireTicks = 0;
		revealed = true;
		animating = false;


		if ( unitType.useClip ) {
			setHitBox( unitType.clipX, unitType.clipY, unitType.clipWidth, unitType.clipHeight );
		}
		else {
			// Without a clip box, the hit box is the frame inset by 1 pixel on each side.
			setHitBox( 1, 1, frameWidth - 2, imageHeight - 2 );
		}

		template = unitType;
		hp = unitType.hitPoints;
	}

	/**
	 * Except in mode 4, the next entry segmentID + 1 must exist, since it is the end point.
	 */
	public
	void setSegment( byte segmentID, SpawnPoint[] routeSegments ) {
		pathIndex = segmentID;
		moveMode = routeSegments[ segmentID ].moveMode;
		progress = 0;

		if ( moveMode == 4 ) {
			fixedX = routeSegments[ segmentID ].x;
			fixedY = routeSegments[ segmentID ].y;

			placeAt( fixedX, fixedY );

			return;
		}

		short startX = routeSegments[ segmentID ].x;
		short startY = routeSegments[ segmentID ].y;

		placeAt( startX + offsetX, startY + offsetY );

		endX = routeSegments[ segmentID + 1 ].x;
		endY = routeSegments[ segmentID + 1 ].y;

		fixedX = startX << 16;
		fixedY = startY << 16;

		speed = routeSegments[ segmentID ].speed;

		// A full segment takes 65536 / speed ticks; advance adds these steps that many times.
		stepX = ( endX - startX ) * speed;
		stepY = ( endY - startY ) * speed;

		// Mode 0 faces the direction of travel, mode 3 plays frames 12 to 17, and mode 2 plays 8
		// to 9 when moving right, else 10 to 11.
		if ( moveMode == 0 ) {
			setFrame( directionFor( stepX, stepY ) );
		}
		else if ( moveMode == 1 ) {
			setFrame( 0 );
		}
		else if ( moveMode == 3 ) {
			animateFrames( 12, 17 );
		}
		else if ( moveMode == 2 ) {
			if ( stepX > 0 ) {
				animateFrames( 8, 9 );
			}
			else {
				animateFrames( 10, 11 );
			}
		}
	}

	public
	void advance() {
		if ( moveMode == 4 ) {
			chasePlayer();
		}
		else {
			fixedX += stepX;
			fixedY += stepY;
			progress += speed;

			if ( progress < 65536 ) {
				placeAt( ( fixedX >> 16 ) + offsetX, ( fixedY >> 16 ) + offsetY );
			}
			else {
				// Snaps to the exact end point, so rounding or overshoot in fixed point never
				// leaves the unit off its route.
				placeAt( endX + offsetX, endY + offsetY );
			}
		}
	}

	public
	void placeAt( int x, int y ) {
		// Fires only while alive and revealed, with its centre strictly inside the 128x128 screen;
		// aimsAtPlayer turns it toward the player first.
		if ( template.shotDamage != 0 && hp > 0 && revealed ) {
			int x0 = x + ( template.width / 2 );
			int y0 = y + ( template.height / 2 );

			if ( x0 > 0 && y0 > 0 && x0 < 128 && y0 < 128 ) {
				int x2 = GameCanvas.playerX + ( GameCanvas.playerWidth / 2 );
				int y2 = GameCanvas.playerY + ( GameCanvas.playerHeight / 2 );

				if ( template.aimsAtPlayer ) {
					setFrame( directionFor( x2 - x0, y2 - y0 ) );
				}

				fireAt( x0, y0, x2, y2, template.shotDamage );
			}
		}

		// One animation step per placement, so animation speed follows movement calls.
		if ( animating ) stepFrame();

		setPosition( x, y );

		// Each part gets its own placeAt, so parts fire and animate too.
		for ( int i = 0; i < partCount; i++ ) {
			parts[ i ].unit.placeAt( x + parts[ i ].offsetX, y + parts[ i ].offsetY );
		}
	}

	/**
	 * A hidden part shows once destroyedLinks reaches activateAt; a part with activateAt 0 is
	 * active from the start. A destroyed part adds 1 to each part it links to. Parts with no hit
	 * points left are skipped. The && means the body is hit-tested only after every part is gone.
	 * Returns true when the body dies.
	 */
	public
	boolean updateParts() {
		for ( int i = 0; i < partCount; i++ ) {
			UnitPart part = parts[ i ];
			Unit unit = part.unit;

			if ( unit.hp > 0 ) {
				if ( part.activateAt <= part.destroyedLinks ) {
					unit.revealed = true;
					unit.setVisible( true );

					if ( unit.attack( false, template.levelBoss ) ) {
						byte[] links = part.links;

						for ( int k = 0; k < part.linkCount; k++ ) {
							parts[ links[ k ] ].destroyedLinks++;
						}

						partsDestroyed++;

						unit.setFrame( part.template.frameCount - 1 );
					}
				}
				else {
					unit.revealed = false;
					unit.setVisible( false );
				}
			}
		}

		boolean groupDestroyed = partsDestroyed == partCount && attack( true, template.levelBoss );

		if ( groupDestroyed ) {
			template.spawnDeathEffect( fixedX >> 16, fixedY >> 16 );

			if ( template.levelBoss || template.boss ) {
				if ( GameCanvas.shaking ) GameCanvas.shake( 1 );
			}
		}

		return groupDestroyed;
	}

	/**
	 * Returns true only when this call takes hit points to 0 or below. The first branch tests
	 * player shots; the second, used only while the bomb blasts on a unit inside screenBox, costs
	 * 16 hit points.
	 */
	public
	boolean attack( boolean body, boolean countsForBoss ) {
		if ( template.immune ) return false;

		if ( !GameCanvas.screenBox.collidesWith( this ) || !GameCanvas.bombBlasting ) {
			Pickup[] shots = GameCanvas.shots;

			// The loop goes on after a non-fatal hit, so several shots can land in one call.
			for ( int i = 0; i < shots.length; i++ ) {
				Pickup shot = shots[ i ];

				if ( shot == null ) continue;

				if ( shot.sprite.collidesWith( this ) ) {
					int previousHp = hp;

					hp -= shot.damage;

					if ( countsForBoss || template.boss ) {
						// A part pushed below 0 counts only its remaining hit points, so a part
						// with 3 hit points hit for 7 takes 3 off bossRemaining.
						if ( hp < 0 && !body ) {
							GameCanvas.bossRemaining -= previousHp;
						}
						else {
							GameCanvas.bossRemaining -= shot.damage;
						}
					}

					// choose where to place the explosion
					int effectX;
					int effectY;

					// while the unit survives, place the explosion at the shot
					if ( hp > 0 && shot.type != 5 ) {
						effectX = shot.sprite.getX() - 8;
						effectY = shot.sprite.getY() - 8;

						// for type 4, use the shot's x and the unit's middle height
						if ( shot.type == 4 ) {
							effectX = shot.sprite.getX() - 8;
							effectY = getY() + ( template.height >> 1 ) - 12;
						}
					}
					else {
						// else, ignore position of the shot
						effectX = getX() + ( template.width >> 1 ) - 12;
						effectY = getY() + ( template.height >> 1 ) - 12;
					}

					Effect.spawn( effectX, effectY );
					// A type 4 or 5 shot may stay, since remove holds those shots.
					shot.remove();

					if ( GameCanvas.shaking ) GameCanvas.shake( 1 );

					if ( hp <= 0 ) {
						GameCanvas.onEnemyKilled( this );

						if ( body ) {
							GameCanvas.shotDown++;
						}

						return true;
					}
				}
			}
		}
		else {
			// inside the screen while the mega bomb blasts, a unit loses 16 hit points
			int previousHp = hp;

			hp -= 16;

			if ( countsForBoss || template.boss ) {
				if ( hp < 0 && !body ) {
					GameCanvas.bossRemaining -= previousHp;
				}
				else {
					GameCanvas.bossRemaining -= 16;
				}
			}

			// place the explosion over the middle of the unit
			Effect.spawn( getX() + ( template.width >> 1 ) - 12, getY() + ( template.height >> 1 ) - 12 );

			if ( GameCanvas.shaking ) GameCanvas.shake( 1 );

			if ( hp <= 0 ) {
				GameCanvas.onEnemyKilled( this );

				if ( body ) {
					GameCanvas.shotDown++;
				}

				return true;
			}
		}

		// Each contact call costs the unit 1 hit point. damagePlayer gets contactDamage unless
		// playerState is 2 or lastDamageTick is within 18 ticks.
		if ( template.contactDamage > 0 && GameCanvas.player.collidesWith( this ) ) {
			Effect.spawn( getX() + ( ( template.width >> 1 ) - 12 ), getY() + ( ( template.height >> 1 ) - 12 ) );

			if ( GameCanvas.playerState == 2 );
			else if ( ( GameCanvas.tickCount - GameCanvas.lastDamageTick ) > 18 ) {
				GameCanvas.damagePlayer( template.contactDamage );
			}

			hp--;

			// Only countsForBoss is checked here, not template.boss.
			if ( countsForBoss ) {
				GameCanvas.bossRemaining--;
			}

			if ( hp <= 0 ) {
				GameCanvas.onEnemyKilled( this );

				return true;
			}
		}

		return false;
	}

	public
	void chasePlayer() {
		// When the unit reaches the bottom edge, hp is set to -1 without calling onEnemyKilled.
		if ( fixedY >= 128 ) {
			hp = -1;
		}
		else {
			if ( fixedX > GameCanvas.playerX ) {
				// Closes on the player by 4 pixels per tick and clamps so it never overshoots.
				// Frame 11 faces left, 9 faces right and 0 is aligned.
				fixedX -= 4;

				if ( fixedX < GameCanvas.playerX ) {
					fixedX = GameCanvas.playerX;
				}

				setFrame( 11 );
			}
			else if ( fixedX < GameCanvas.playerX ) {
				fixedX += 4;

				if ( fixedX > GameCanvas.playerX ) {
					fixedX = GameCanvas.playerX;
				}

				setFrame( 9 );
			}
			else {
				setFrame( 0 );
			}

			fixedY += 2;

			placeAt( fixedX, fixedY );
		}
	}

	/**
	 * Adds the unit to planes if its image is planeSprite, else to enemies, and its hidden parts
	 * to enemies; removeFromGroup undoes this.
	 */
	void addToGroup() {
		if ( image == GameCanvas.planeSprite ) {
			GameCanvas.planes.add( this );
		}
		else {
			GameCanvas.enemies.add( this );
		}

		for ( int i = 0; i < partCount; i++ ) {
			parts[ i ].unit.setVisible( false );
			GameCanvas.enemies.add( parts[ i ].unit );
		}
	}

	void removeFromGroup() {
		if ( template.boss ) {
			// Removing a boss clears the boss total.
			GameCanvas.bossRemaining = 0;
		}

		if ( image == GameCanvas.planeSprite ) {
			GameCanvas.planes.remove( this );
		}
		else {
			GameCanvas.enemies.remove( this );
		}

		for ( int i = 0; i < partCount; i++ ) {
			GameCanvas.enemies.remove( parts[ i ].unit );
		}
	}

	void fireAt( int fromX, int fromY, int toX, int toY, int shotDamage ) {
		if ( fireTicks == 0 ) {
			// Java's % keeps the sign, so nextInt() % 10 lies in -9..9, and the aim shifts by
			// -14..4 pixels.
			toX += ( rng.nextInt() % 10 ) - 5;
			toY += ( rng.nextInt() % 10 ) - 5;

			GameCanvas.addObject( new Projectile( fromX, fromY, toX, toY, shotDamage ) );

			// With fireInterval 20: 15 plus -2..2 gives 13 to 17 calls between shots, with a
			// minimum of 1.
			fireInterval = ( template.fireInterval * 3 / 4 ) + ( rng.nextInt() % 3 );

			if ( fireInterval < 1 ) {
				fireInterval = 1;
			}

			fireTicks = 0;
		}

		fireTicks++;

		// The count wraps to 0 after fireInterval calls, so the next call fires.
		if ( fireTicks == fireInterval ) {
			fireTicks = 0;
		}
	}

	/**
	 * Returns one of eight direction frames for the vector ({@code dxe}, {@code dye}):
	 * {@code 0} down, {@code 2} right, {@code 4} up, {@code 6} left, odd values in between.
	 *
	 * @param dxe x-distance
	 * @param dye y-distance
	 */
	public static
	byte directionFor( int dxe, int dye ) {
		// Flips y so a positive dze means up on screen. An axis wins when it is at least twice the
		// other, else a diagonal is used. Example: (10, 3) gives 2, (4, -3) gives 3, and (0, 0)
		// gives 2.
		int dze = -dye;
		int dxeAbs = dxe;

		if ( dxeAbs < 0 ) {
			dxeAbs = -dxeAbs;
		}

		int dzeAbs = dze;

		if ( dzeAbs < 0 ) {
			dzeAbs = -dzeAbs;
		}

		int dir;

		if ( dxe < 0 ) {
			if ( dze < 0 ) {
				if ( dxeAbs >= dzeAbs ) {
					if ( dxeAbs >= dzeAbs << 1 ) {
						dir = 6;
					}
					else {
						dir = 7;
					}
				}
				else if ( dzeAbs >= dxeAbs << 1 ) {
					dir = 0;
				}
				else {
					dir = 7;
				}
			}
			else if ( dxeAbs >= dze ) {
				if ( dxeAbs >= dze << 1 ) {
					dir = 6;
				}
				else {
					dir = 5;
				}
			}
			else if ( dze >= dxeAbs << 1 ) {
				dir = 4;
			}
			else {
				dir = 5;
			}
		}
		else if ( dze < 0 ) {
			if ( dxe >= dzeAbs ) {
				if ( dxe >= dzeAbs << 1 ) {
					dir = 2;
				}
				else {
					dir = 1;
				}
			}
			else if ( dzeAbs >= dxe << 1 ) {
				dir = 0;
			}
			else {
				dir = 1;
			}
		}
		else if ( dxe >= dze ) {
			if ( dxe >= dze << 1 ) {
				dir = 2;
			}
			else {
				dir = 3;
			}
		}
		else if ( dze >= dxe << 1 ) {
			dir = 4;
		}
		else {
			dir = 3;
		}

		return (byte) dir;
	}
}
