/*
 * Creates a two-frame pickup that adds itself to the enemies list and sinks two pixels per update.
 * When it touches the player, it applies the effect its kind selects and frees its object slot.
 * spawn checks that GameCanvas has a free slot and then passes the new pickup to addObject. The
 * static weaponPickupActive flag is raised when a kind-0 pickup is built and lowered when it is
 * removed.
 */
package app.game;

import javax.microedition.lcdui.Image;

/**
 * A falling pickup with two frames. Its kind selects the effect applied on touching the player.
 */
class PowerUp extends Sprite
  implements Updatable
{
  int kind = 0;

  int spawnX = 0;
  int spawnY = 0;
  int slot = 0;
  int age = 0;

  static boolean weaponPickupActive = false;

  public PowerUp(Image image, int x, int y, int kind)
  {
    super(image, 2);
    this.age = 0;
    this.spawnX = x;
    this.spawnY = y;
    this.kind = kind;

    setPosition(this.spawnX, this.spawnY);
    GameCanvas.enemies.add(this);

    if (kind == 0) {
      weaponPickupActive = true;
    }

    // The hit box is chosen by comparing image references, so only these exact shared images get
    // their own boxes. Any other image gets the default box of 3,1,10,11.
    if (image == GameCanvas.capsuleImage) {
      setHitBox(0, 2, 15, 10);
    } else if (image == GameCanvas.missileImage) {
      setHitBox(0, 0, 7, 13);
    } else if (image == GameCanvas.mineImage) {
      setHitBox(0, 0, 12, 12);
    } else if (image == GameCanvas.rocketImage) {
      setHitBox(0, 0, 12, 11);
    }
    else
      setHitBox(3, 1, 10, 11);
  }

  public void update()
  {
    this.spawnY += 2;
    this.age += 1;
    // Masking age with 1 switches between frames 0 and 1 on each update.
    setFrame(this.age & 0x1);

    boolean remove = false;
    if (collidesWith(GameCanvas.player))
    {
      // For kind 0, weaponLevel rises to at most 2. At the limit the pickup is still removed, but
      // with no effect.
      if ((this.kind == 0) && (GameCanvas.weaponLevel < 2))
      {
        GameCanvas.weaponLevel += 1;
        GameCanvas.lastUpgradeTick = GameCanvas.tickCount;
        if (GameCanvas.soundOn) GameCanvas.playSound(0);
      }
      else if (this.kind == 1)
      {
        GameCanvas.score += 100;
        GameCanvas.medalCount += 1;
        if (GameCanvas.soundOn) GameCanvas.playSound(0);
      }
      else if (this.kind == 2)
      {
        GameCanvas.lives += 3;
        // Lives rise by three but are capped at 12, so 10 becomes 13 and then 12.
        if (GameCanvas.lives >= 12) GameCanvas.lives = 12;
        if (GameCanvas.soundOn) GameCanvas.playSound(0);
      }
      else if (this.kind == 3)
      {
        if (GameCanvas.bombCount < 3) GameCanvas.bombCount += 1;
        if (GameCanvas.soundOn) GameCanvas.playSound(0);
      }

      remove = true;
    }

    // A pickup that falls to y 128 or lower is removed even if the player never touched it.
    if (this.spawnY >= 128)
    {
      remove = true;
    }

    if (remove) {
      // The slot number comes from activate(). Clearing it frees the object slot.
      GameCanvas.gameObjects[this.slot] = null;
      GameCanvas.enemies.remove(this);
      if (this.kind == 0) weaponPickupActive = false;
    } else {
      setPosition(this.spawnX, this.spawnY);
    }
  }
  public void activate(int slot) {
    this.slot = slot; } 
  static void spawn(Image image, int x, int y, int kind) {
    if (GameCanvas.findFreeSlot() == -1) return;
    GameCanvas.addObject(new PowerUp(image, x, y, kind));
  }
}
