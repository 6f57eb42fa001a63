package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Shows a text between races, such as the next rival's, with the overlay's choices. */
public final class MenuScreen extends HudOverlay
{
    private byte[] frameData;
    private final Image background;

    public MenuScreen()
    {
        background = Assets.loadCachedImage("i", "g", true);
        panelColor = 0xFFFFEE;
    }

    /** Sets the text to show. */
    public void setFrameData(byte[] text)
    {
        frameData = text;
    }

    public void paint(Graphics g)
    {
        g.drawImage(background, 1, 1, Graphics.TOP | Graphics.LEFT);
        Assets.getFruitFont().drawTextAnchored(g, frameData, 65, 31, true);
        super.paint(g);
    }
}
