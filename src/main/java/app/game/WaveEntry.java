/*
 * Pairs a wave with its start delay and a started flag.
 */
package app.game;

class WaveEntry
{
  short delay = 0;

  boolean started = false;
  Wave wave = null;

  public WaveEntry(short delay, Wave wave) { this.delay = delay;
    this.wave = wave;
    this.started = false; }
}
