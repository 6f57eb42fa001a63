/*
 * Shows a timed or animated transition screen whose content depends on the owner's current state:
 * a win or loss animation, a sliding arrow bar, a score badge or a single line of text. setState
 * fills in the content, makes itself the owner's active screen and starts the clock through
 * clearSelection. onFrame then advances either the frame animation or the arrow slide. reset stops
 * it and asks the owner for the state that was passed to setState. paint draws the background,
 * current frame, text lines and bar inside a one-pixel border, then lets HudOverlay draw on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedScreen extends HudOverlay {
  private int halfBarHeight;
  private byte[][] frames;
  private Position[] framePositions;
  private final TextBundle textTable;
  private Image background;
  /**
   * Only states 4 and 7 turn the arrow bar on; while it is hidden, frameIndex is free for frame
   * animations.
   */
  private boolean barVisible = false;
  private Image[] barImages;
  private int barWidth;
  private int barHeight;
  private int barX;
  private int barY;
  private int selection;
  private int kind;
  private int barLeft;
  private int barTop;
  private int leftSlide;
  private int rightSlide;
  /**
   * Milliseconds after startTime at which onFrame calls reset; zero turns it off, and setState
   * always starts it at zero.
   */
  private long timeout;
  private GameStateMachine owner;
  private boolean running;
  private long startTime;
  private Image[] frameImages;
  private Position[] frameOffsets;
  /**
   * Per-frame delays in milliseconds, indexed like frameImages; a frame stays until this much time
   * has passed since lastFrameTime.
   */
  private int[] frameDelays;
  private long lastFrameTime;
  /**
   * Also counts bar slide steps when no frame animation is loaded.
   */
  private int frameIndex;
  /**
   * Number of full passes through frameImages before the animation stops on its last frame.
   */
  private int frameCount;
  private int loopCount;
  /**
   * Set while setState swaps content, so paint shows only the black fill instead of half-loaded
   * fields.
   */
  private boolean paused;

  public AnimatedScreen(GameStateMachine owner) {
    this.owner = owner;
    super.screen = owner;
    this.textTable = Assets.getPrimaryFont();
    this.background = Assets.loadCachedImage("i", "g",
                                             true);
    this.barImages =
        Assets.cutFrames(Assets.loadCachedImage("i", "p",
                                                true), 0, 2, 8, 8);
    // If the arrow images are 8 pixels high, barHeight is 10, halfBarHeight 5, barTop 128 - 10 - 5
    // = 113 and barY 118.
    this.barHeight = this.barImages[0].getHeight() + 2;
    this.halfBarHeight = barHeight / 2;
    this.barLeft = 0;
    this.barTop = 128 - this.barHeight - 5;
    this.barWidth = 128;
    this.barX = (barLeft + barWidth) / 2;
    this.barY = barTop + halfBarHeight;
    this.panelColor = 0xFFFFEE;
  }
  
  public final void clearSelection() {
    // Restarting both clocks together gives the first frame its full delay and makes the timeout
    // count from here.
    this.startTime = System.currentTimeMillis();
    this.lastFrameTime = this.startTime;
    this.frameIndex = 0;
    this.loopCount = 0;
    this.running = true;
  }

  /**
   * Unlike stop, reset hands control back by asking the owner for the state saved in setState.
   */
  public final void reset() { this.running = false;
    super.reset();
    this.frameImages = null;
    this.owner.requestState(this.selection);
  }
  
  public final void onFrame(long time) { if (!this.running) return;
    if (frameImages != null) {
      // A step waits until the current frame's delay has passed; lastFrameTime moves only when a
      // step is taken.
      if (time - lastFrameTime < frameDelays[frameIndex]) return;
      if (++frameIndex >= frameImages.length) {
        if (++loopCount >= this.frameCount) {
          // Holds the last frame for good; the screen closes itself only when leftId and rightId
          // are both zero, otherwise it stays on that frame.
          --frameIndex;
          if (super.leftId == 0 && super.rightId == 0) reset();
        } else {
          frameIndex = 0;
        }
      }
    } else {
      if (timeout != 0L && System.currentTimeMillis() - startTime > timeout) reset();
      // Bar steps happen at most once every 50 ms, and only while the bar is shown.
      if (!barVisible || time - lastFrameTime < 50L) return;
      // slide the bar arrows, starting over after 20 steps
      if (frameIndex < 20) {
        ++frameIndex;
        // 20 steps of 6 pixels move each arrow 120 pixels; setState starts both slides at 65, so
        // the first pass ends at 185 and later passes run from 0 to 120.
        leftSlide += 6;
        rightSlide += 6;
      } else {
        frameIndex = 0;
        rightSlide = leftSlide = 0;
      }
    }
    lastFrameTime = time;
  }
  
  /**
   * Filling 130x130 with black leaves a one-pixel border around the 128x128 content, which is
   * drawn at offset 1.
   */
  public final void paint(Graphics g) { g.setColor(0);
    g.fillRect(0, 0, 130, 130);
    if (paused) return;
    if (background != null) g.drawImage(background, 1, 1, Graphics.TOP | Graphics.LEFT);
    if (frameImages != null) {
      g.drawImage(frameImages[frameIndex],
                  1 + frameOffsets[frameIndex].x,
                  1 + frameOffsets[frameIndex].y, Graphics.TOP | Graphics.LEFT);
    }
    paintFrame(g);
    if (barVisible) {
      g.setColor(0xFFFFEE);
      g.fillRect(1 + barLeft, 1 + barTop, barWidth, barHeight);
      g.setColor(0);
      g.drawRect(1 + barLeft, 1 + barTop, barWidth, barHeight);
      // Clipping to the bar hides arrows that have slid past either edge; the clip goes back to
      // the 128x128 area afterwards.
      g.setClip(1 + barLeft, 1 + barTop, barWidth, barHeight);
      // barImages[1] moves in from the left and barImages[0] from the right, each drawn twice, 8
      // pixels apart.
      g.drawImage(barImages[1], 1 + leftSlide, 1 + barY - 3, Graphics.TOP | Graphics.LEFT);
      g.drawImage(barImages[0], 1 + (barLeft + barWidth - rightSlide),
                  1 + (barY - 3), Graphics.TOP | Graphics.LEFT);
      g.drawImage(barImages[1], 1 + (leftSlide + 8), 1 + (barY - 3), Graphics.TOP | Graphics.LEFT);
      g.drawImage(barImages[0], 1 +
                  (barLeft + barWidth - (rightSlide + 8)), 1 + (barY - 3), Graphics.TOP | Graphics.LEFT);
      g.setClip(1, 1, 128, 128);
    }
    super.paint(g);
  }
  
  private void paintFrame(Graphics g) {
    if (frames == null) return;
    int x = 0;
    int y = 0;
    GlyphSet spriteFont = Assets.getFruitFont();
    for (int i = 0; i < frames.length; ++i) {
      x = framePositions[i].x;
      y = framePositions[i].y;
      spriteFont.drawTextAnchored(g, frames[i], 1 + x, 1 + y,
                         true);
    }
    g.setClip(1, 1, 129, 129);
  }
  
  public final void setState(int nextSelection) {
    // Ignored while an animation is running, so new content can't replace the current content
    // mid-play.
    if(this.running) return;
    this.selectedId = 0;
    // The owner's state chooses the content; the argument only names the state to request when
    // this screen finishes.
    this.kind = owner.state;
    this.paused = true;
    this.background = Assets.loadImage("i",
                                       "g");
    this.barVisible = false;
    frames = null;
    this.frameImages = null;
    // Both arrow pairs start near the middle of the bar: the first left arrow at x 65 and the
    // first right arrow at 128 - 65 = 63.
    leftSlide = rightSlide = 65;
    this.timeout = 0L;
    this.selection = nextSelection; switch(this.kind) {
    
    case 2:
      // A won race plays the won frames with text 54, or text 68 under altLayout, plus sound 1;
      // otherwise the lost frames play with text 55 and sound 2, each six times over.
      if(GameData.raceWon) {
        this.frameImages = Assets.loadWonFrames(GameData.selectedIndex);
        this.frameOffsets = Assets.getSlots(true);
        this.frameDelays = Assets.wonFrameDelays;
        int textId = 54;
        if(GameData.altLayout) textId = 68;
        this.owner.sound.play(1, 1);
        this.setSingleFrame(this.textTable.getText(textId),
                      new Position(64, 49));
        this.frameCount = 6;
        break;
      }
      
      this.frameImages = Assets.loadLostFrames(GameData.selectedIndex);
      this.frameOffsets = Assets.getSlots(false);
      this.frameDelays = Assets.lostFrameDelays;
      this.owner.sound.play(2, 1);
      this.setSingleFrame(this.textTable.getText(55),
                    new Position(64, 49));
      this.frameCount = 6;
      break;

    case 4:
    case 7:
      this.setSingleFrame(this.textTable.getText(48), null);
      this.barVisible = true;
      break;

    case 5:
    case 8:
      this.background = Assets.buildBadgeImage();
      this.frameImages = Assets.loadCursorFrames(GameData.selectedIndex);
      // Plays once (frameCount 1), with the score text at x 71, three pixels below the first
      // slot's y.
      this.frameDelays = Assets.getLevels();
      this.frameCount = 1;
      this.frameOffsets = Assets.buildSlotLayout(this.owner.stepCount, GameData.raceWon);
      this.setSingleFrame(TextBundle.fromNumber(this.owner.score),
                    new Position(71, 3 + frameOffsets[0].y));
      break;

    case 11:
      // Shows whichever text id the owner has put in messageId.
      this.setSingleFrame(this.textTable.getText(this.owner.messageId), null);
      break;

    case 12:
      this.setSingleFrame(this.textTable.getText(47), null);
      break;

    case 16:
      this.setSingleFrame(this.textTable.getText(53), null);
      // No background is drawn here, so the text sits on the black fill.
      this.background = null;
    }

    // All content is set before clearSelection starts the clock and paused is lifted.
    this.owner.activeScreen = this;
    this.clearSelection();
    this.paused = false;
  }
  
  /**
   * Replaces any text lines with a single one; a null position centres it at (64, 64).
   */
  private void setSingleFrame(byte[] text, Position position) {
    frames = new byte[1][];
    framePositions = new Position[1];
    frames[0] = text;
    if (position == null) position = new Position(64, 64);
    framePositions[0] = position;
  }
  
  /**
   * Id 8 gets text 3; all other ids fall through to HudOverlay.
   */
  public final int labelTextId(int id) {
    if (id == 8) return 3;
    return super.labelTextId(id);
  }
  
  /**
   * Stops the animation without requesting a next state and zeroes all key ids.
   */
  public final void stop() { this.running = false;
    super.leftId = super.rightId = super.pendingId = 0;
    this.selectedId = 0;
  }
}
