/*
 * Stand-in for the Nokia UI API's com.nokia.mid.sound.Sound, which only Nokia phones carry and no
 * registry serves. It holds just what GameCanvas.playSound calls and does not decode the ringtone:
 * each play is handed on to the MIDP tone player of the host (MicroEmulator), as one tone that
 * lasts longer the longer the ringtone is.
 */
package com.nokia.mid.sound;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public class Sound
{
  public static final int FORMAT_TONE = 1;

  private final byte[] data;

  public Sound(byte[] data, int type)
  {
    this.data = data;
  }

  public void play(int loop)
  {
    try
    {
      for (int i = 0; i < loop; i++)
        Manager.playTone(72, data.length * 4, 80);
    }
    catch (MediaException exception)
    {
    }
  }
}
