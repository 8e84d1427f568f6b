/*
 * Stores one wave path point: its coordinates, speed and move mode.
 */
package app.game;

class SpawnPoint
{
  short x = 0;
  short y = 0;
  short speed = 0;
  byte moveMode = 0;

  public SpawnPoint(short x, short y, short speed, byte moveMode) { this.x = x; this.y = y; this.speed = speed; this.moveMode = moveMode; }
}
