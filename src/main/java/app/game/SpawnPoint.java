package app.game;

/**
 * One wave path point. Units appear at point 0.
 */
class SpawnPoint
{
  short x = 0;
  short y = 0;
  short z = 0;
  byte flag = 0;

  public SpawnPoint(short x, short y, short z, byte flag) { this.x = x; this.y = y; this.z = z; this.flag = flag; }
}
