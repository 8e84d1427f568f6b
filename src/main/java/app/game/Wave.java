/*
 * Runs one enemy wave. activate builds every unit and releases them at the first spawn point,
 * either all at once or one per spawnInterval updates. update then moves each released unit along
 * the spawn points one segment at a time. Once all units are released and none remain, the wave
 * clears its object slot and deactivates.
 */
package app.game;

class Wave
  implements Updatable
{
  UnitType unitType = null;
  byte maxEnemies = 0;
  byte spawnInterval = 0;
  byte pointCount = 0;
  SpawnPoint[] spawnPoints = null;
  boolean active = false;
  Unit[] enemies = null;

  /**
   * Each entry packs one unit's offset, with offsetX in the high byte and offsetY in the low byte,
   * so 0x0305 gives 3 and 5.
   */
  short[] offsets = null;
  byte spawned = 0;
  int tick = 0;

  boolean repeat = false;
  int slot = 0;

  public Wave(UnitType unitType, byte maxEnemies, byte spawnInterval, byte pointCount, boolean repeat)
  {
    this.unitType = unitType;
    this.spawnInterval = spawnInterval;

    this.maxEnemies = maxEnemies;
    this.pointCount = pointCount;
    this.spawnPoints = new SpawnPoint[pointCount];
    this.active = false;
    this.repeat = repeat;

    this.offsets = new short[maxEnemies];

    this.enemies = new Unit[maxEnemies];
  }

  public void activate(int slot) {
    this.active = true;
    this.spawned = 0;
    this.slot = slot;
    // A cooldown above 5000 is cut by 5000 on each activation and clears the shared budget flag.
    if (this.unitType.cooldown > 5000) {
      this.unitType.cooldown -= 5000;

      GameCanvas.budgetAvailable = false;
    }
    // These types spawn one pickup in place of units. enemies[0] stays null, so update skips it.
    if ((this.unitType.dropsMedal) || (this.unitType.dropsLives))
    {
      this.spawned = (byte)(this.spawned + 1);
      this.enemies[0] = null;
      if (this.unitType.dropsMedal)
        GameCanvas.addObject(new PowerUp(GameCanvas.missileImage, this.spawnPoints[0].x, this.spawnPoints[0].y, 1));
      else {
        GameCanvas.addObject(new PowerUp(GameCanvas.rocketImage, this.spawnPoints[0].x, this.spawnPoints[0].y, 2));
      }

      return;
    }

    for (int i = 0; i < this.maxEnemies; i++) {
      this.enemies[i] = this.unitType.build();
      this.enemies[i].offsetX = (byte)(this.offsets[i] >> 8);
      this.enemies[i].offsetY = (byte)this.offsets[i];
    }

    if (this.spawnInterval == 0) {
      while (this.spawned < this.maxEnemies) {
        Unit unit = this.enemies[(this.spawned++)];
        unit.addToGroup();
        // Setting progress to 65536 with pathIndex -1 makes the first update treat the segment as
        // finished and call setSegment with index 0.
        unit.progress = 65536;
        unit.pathIndex = -1;
        unit.placeAt(this.spawnPoints[0].x, this.spawnPoints[0].y);
      }
    }
    this.tick = 0;
  }

  public void update()
  {
    Unit unit;
    // With spawnInterval 3 and no early return, tick counts 0 to 3 before the first release. It
    // then resets to 0 and is raised to 1, so each later unit comes every third update.
    if ((this.spawned < this.maxEnemies) && (this.tick == this.spawnInterval)) {
      unit = this.enemies[(this.spawned++)];

      unit.addToGroup();
      unit.progress = 65536;
      unit.placeAt(this.spawnPoints[0].x, this.spawnPoints[0].y);
      unit.pathIndex = -1;
      this.tick = 0;
    }

    // alive counts the units present at the start of this pass, including one removed at the path
    // end, so the wave only ends on the next update.
    int alive = 0;

    for (int j = 0; j < this.spawned; j++)
    {
      unit = this.enemies[j];
      if (unit != null) {
        alive++;

        // A dead or finished unit leaves its group. This update then ends early, so later units
        // aren't moved and tick isn't advanced.
        if ((unit.hp <= 0) || (unit.updateParts())) {
          unit.removeFromGroup();
          this.enemies[j] = null;

          if (unit.template.levelBoss) {
            GameCanvas.levelLength = (GameCanvas.levelFrame + 80);
          }

          return;
        }
        if (unit.progress >= 65536) {
          byte next = (byte)(unit.pathIndex + 1);

          // With pointCount 4, for example, segments 0 to 2 are followed. When next reaches 3, a
          // repeating unit restarts at segment 1 and skips segment 0.
          if (next == this.pointCount - 1)
          {
            if (!this.repeat) {
              unit.removeFromGroup();
              this.enemies[j] = null;
            }
            else
            {
              unit.setSegment((byte)1, this.spawnPoints);
            }
          }
          else
          {
            unit.setSegment(next, this.spawnPoints);
          }
        }
        else {
          unit.advance();
        }
      }
    }

    if ((this.spawned == this.maxEnemies) && (alive == 0)) {
      GameCanvas.gameObjects[this.slot] = null;
      this.active = false;
    }

    this.tick += 1;
  }
}
