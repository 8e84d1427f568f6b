/*
 * Holds a sprite's image strip, position, frame and rectangular hit box, and tests whether two
 * sprites' boxes overlap. The strip is split into frameCount equal frames, and drawing is passed
 * to GameCanvas.drawSprite.
 */
package app.game;

import javax.microedition.lcdui.Image;

public class Sprite
{
  protected Image image;

  protected int x;
  protected int y;
  private boolean visible;
  protected int frameCount;
  protected int frame;
  private int hitX;
  private int hitY;
  private int hitWidth;
  private int hitHeight;
  int imageHeight;
  int frameWidth;

  public Sprite(Image image, int frameCount)
  {
    this.image = null;
    this.x = 0;
    this.y = 0;
    this.visible = false;
    this.frameCount = 0;
    this.frame = 0;
    this.hitX = 0;
    this.hitY = 0;
    this.hitWidth = 0;
    this.hitHeight = 0;
    this.imageHeight = 0;
    this.frameWidth = 0;

    this.image = image;
    // A new sprite starts visible at -20,-20, and its hit box covers one whole frame until
    // setHitBox narrows it.
    this.x = -20;
    this.y = -20;
    this.visible = true;
    this.frameCount = frameCount;
    this.frame = 0;
    // Integer division drops any leftover columns, and a frameCount of zero throws
    // ArithmeticException.
    this.frameWidth = (this.image.getWidth() / this.frameCount);
    this.imageHeight = this.image.getHeight();

    this.hitX = 0;
    this.hitY = 0;
    this.hitWidth = this.frameWidth;
    this.hitHeight = this.imageHeight;
  }
  public void setPosition(int x, int y) {
    this.x = x; this.y = y;
  }

  public void setFrame(int frame) { this.frame = frame; }

  public void setHitBox(int hitX, int hitY, int hitWidth, int hitHeight)
  {
    this.hitX = hitX; this.hitY = hitY; this.hitWidth = hitWidth; this.hitHeight = hitHeight; }

  public int getX() {
    return this.x; }

  public int getY() {
    return this.y; }

  public void setVisible(boolean visible) {
    this.visible = visible; }

  public boolean isVisible() {
    return this.visible; }

  public boolean collidesWith(Sprite other) {
    int left = this.x + this.hitX;
    int top = this.y + this.hitY;
    int right = left + this.hitWidth;
    int bottom = top + this.hitHeight;
    int otherLeft = other.getX() + other.hitX;
    int otherTop = other.getY() + other.hitY;
    int otherRight = otherLeft + other.hitWidth;
    int otherBottom = otherTop + other.hitHeight;
    // Only the other sprite's visibility is checked; this sprite's own flag is ignored.
    if (!other.isVisible())
      return false;
    // Edges count as inclusive, so boxes that only touch still collide: a box from 0 to 10 hits
    // one that starts at 10.
    return (right >= otherLeft) && (bottom >= otherTop) && (left <= otherRight) && (top <= otherBottom);
  }
  public void draw() {
    GameCanvas.drawSprite(GameCanvas.graphics, this);
  }
}
