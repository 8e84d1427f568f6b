/*
 * Enemy bullet flying in 16.16 fixed point from a start point toward a target. The constructor
 * works out the step per tick. activate creates the sprite, so update does nothing before it. Each
 * update moves the bullet, then releases it on a player hit, during a bomb blast or when it is off
 * screen. Contact can also call GameCanvas.damagePlayer.
 */
package app.game;

import javax.microedition.lcdui.Image;

class Projectile
implements Updatable {

	static int spriteWidth;
	static int spriteHeight;
	static Image spriteImage;

	static {
		spriteImage = null;

		spriteWidth = 6;
		spriteHeight = 6;

		spriteImage = GameCanvas.enemyShotImage;
	}
	
	static SpriteManager activeList = new SpriteManager();

	public
	Projectile( int fromX, int fromY, int toX, int toY, int shotDamage ) {
		fixedX = 0;
		fixedY = 0;
		damage = 0;
		stepX = 0;
		stepY = 0;
		sprite = null;

		// Shifting left by 16 stores pixels as 16.16 fixed point; the position is read back with
		// >> 16.
		fixedX = fromX << 16;
		fixedY = fromY << 16;

		damage = shotDamage;

		int dx = toX - fromX;

		if ( dx < 0 ) dx = -dx;

		int dy = toY - fromY;

		if ( dy < 0 ) dy = -dy;

		// fixed-point speed spread over the distance to the target
		int pixelsPerTick = 297000;
		// Divides by the Manhattan distance, and the +1 avoids dividing by zero when the start is
		// the target. Example: from (10,10) to (40,50): 297000/71 = 4183, stepX = 125490 (about
		// 1.9 px), stepY = 167320 (about 2.6 px).
		int finalSpeed = pixelsPerTick / ( dx + dy + 1 );

		stepX = ( toX - fromX ) * finalSpeed;
		stepY = ( toY - fromY ) * finalSpeed;

	}

	public
	void activate( int index ) {
		sprite = new Sprite( spriteImage, 1 );

		sprite.setPosition( fixedX >> 16, fixedY >> 16 );
		sprite.setHitBox( 1, 1, spriteWidth - 2, spriteHeight - 2 );
		activeList.add( sprite );

		slot = index;
	}

	public
	void update() {
		// The sprite exists only after activate, so updates before it are skipped.
		if ( sprite == null ) return;

		fixedX += stepX;
		fixedY += stepY;

		sprite.setPosition( fixedX >> 16, fixedY >> 16 );

		if ( GameCanvas.player.collidesWith( sprite ) ) {
			// The explosion is drawn 8 pixels up and to the left of the bullet.
			Effect.spawn( sprite.getX() - 8, sprite.getY() - 8 );

			release();

			// damagePlayer is skipped while playerState is 2 or within 18 ticks of lastDamageTick.
			if ( GameCanvas.playerState == 2 );
			else if ( ( GameCanvas.tickCount - GameCanvas.lastDamageTick ) > 18 ) {
				GameCanvas.damagePlayer( damage );
			}
		}
		else if ( GameCanvas.bombBlasting ) {
			release();
		}
		else {
			// The right and bottom edges are 128; the left and top allow the sprite size, so the
			// bullet goes only when fully off screen.
			if ( ( fixedX >> 16 ) > 128 ) {
				release();
			}

			if ( ( fixedX >> 16 ) < -spriteWidth ) {
				release();
			}

			if ( ( fixedY >> 16 ) > 128 ) {
				release();
			}

			if ( ( fixedY >> 16 ) < -spriteHeight ) {
				release();
			}
		}
	}

	public
	void release() {
		// Frees the game object slot and stops drawing the sprite; the sprite field itself keeps
		// its value.
		GameCanvas.gameObjects[ slot ] = null;
		activeList.remove( sprite );
	}

	int fixedX;
	int fixedY;
	int damage;
	int stepX;
	int stepY;

	Sprite sprite;

	int slot;
}
