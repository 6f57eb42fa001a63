/*
 * Shows the high-score table: a header panel with a title between two icons, then one row per
 * entry with its name and score. clearSelection reloads the entries from GameData and turns each
 * score number into text before setting loaded. Until then paint draws only the panels.
 * HudOverlay's paint goes on top, with rightId set to 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResultScreen extends HudOverlay {
  private final TextBundle textTable;
  private Image background;
  public ResultScreen()
  {
    this.textTable = Assets.getPrimaryFont();
    this.background = Assets.loadCachedImage("i", "g", true);
    // Room for six score texts, filled one per entry in clearSelection.
    this.labels = new byte[6][];
    this.iconImage =
        Assets.loadCachedImage("i",
                               "c", true);
    this.panelColor = 0xFFFFEE;
  }

  private LevelData[] items;
  private byte[][] labels;
  private boolean loaded = false;
  private Image iconImage;
  private int rowY;
  
  public final void clearSelection() {
    super.clearSelection();
    // loaded is cleared while labels are rebuilt, so paintItems skips the table in between.
    loaded = false;
    items = GameData.getHighScores();
    for (int i = 0; i < items.length; ++i) {
      labels[i] = TextBundle.fromNumber(items[i].label);
    }
    this.loaded = true;
    super.rightId = 1;
  }
  
  public final void paint(Graphics g) {
    paintHeader(g);
    paintItems(g);
    super.paint(g);
  }
  
  private void paintHeader(Graphics g) {
    g.drawImage(background, 1, 1, Graphics.TOP | Graphics.LEFT);
    g.setColor(0xFFFFEE);
    g.fillRoundRect(6, 6, 115, 20, 17, 17);
    textTable.drawText(g, 51, 11, 7);
    g.drawImage(this.iconImage, 11, 6, Graphics.TOP | Graphics.LEFT);
    // The right icon is placed using the icon's height, five pixels in from the header's right
    // edge at x 121.
    g.drawImage(this.iconImage, 121 - iconImage.getHeight() - 5,
                6, Graphics.TOP | Graphics.LEFT);
    g.setColor(0xFFFFEE);
    g.fillRoundRect(6, 36, 115, 70, 17, 17);
  }
  
  private void paintItems(Graphics g) {
    byte[] text = null;
    if (!this.loaded) return;
    this.rowY = 42;
    GlyphSet spriteFont = Assets.getFruitFont();
    // A selectedRow of -1 means no highlight; row 2, for example, gets a band at y 58 that covers
    // its text at y 62.
    if (GameData.selectedRow != -1) {
      g.setColor(0xFF8888);
      g.fillRoundRect(6,
                      38 + 10 * GameData.selectedRow, 115, 20, 17, 17);
    }
    
    for(int i = 0; i < this.items.length; ++i) {
      // Type 2 names get text 19 appended, but only when that text is longer than one byte.
      if(this.items[i].type == 2 && this.textTable.getText(19).length > 1) {
        byte[] prefix = this.textTable.getText(Assets.nameTextId(this.items[i].type));
        byte[] suffix = this.textTable.getText(19);
        text = new byte[prefix.length + suffix.length];
        System.arraycopy(prefix, 0, text, 0, prefix.length);
        System.arraycopy(suffix, 0, text, prefix.length, suffix.length);
      } else {
        text = this.textTable.getText(Assets.nameTextId(this.items[i].type));
      }
      
      spriteFont.drawText(g, text, 11, rowY);
      spriteFont.drawText(g, this.labels[i], 96, rowY);
      // Rows are 10 pixels apart starting at y 42, with names at x 11 and scores at x 96.
      rowY += 10;
    }
  }
}
