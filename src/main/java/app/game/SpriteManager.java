/*
 * Keeps up to 20 sprites in a Vector and draws them in the order they were added. Adds beyond that
 * cap are silently ignored, and remove drops the first matching entry.
 */
package app.game;

import java.util.Vector;

public class SpriteManager
{
  private final int capacity = 20;
  private Vector sprites = null;

  public SpriteManager() {
    this.sprites = new Vector();
  }

  public void add(Sprite sprite) {
    if (this.sprites.size() < capacity)
      this.sprites.addElement(sprite);
  }

  public void remove(Sprite sprite)
  {
    this.sprites.removeElement(sprite);
  }

  public void drawAll()
  {
    int count = this.sprites.size();
    for (int i = 0; i < count; i++)
      ((Sprite)this.sprites.elementAt(i)).draw();
  }
}
