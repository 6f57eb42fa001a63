package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font: one strip image holding the glyphs of the characters first..last side by side,
 * glyph i starting at offsets[i]. A line break (byte 10) starts a new line.
 */
public final class GlyphSet
{
    private final Image image;
    private final char first;
    private final char last;
    private final short[] offsets;
    private final int height;

    public GlyphSet(Image image, char first, char last, short[] offsets, byte height)
    {
        this.image = image;
        this.first = first;
        this.last = last;
        this.offsets = offsets;
        this.height = height;
    }

    /** Returns the width of a character's glyph, 0 when the font lacks it. */
    private int charWidth(char c)
    {
        if (c < first || c > last) return 0;
        int i = c - first;
        int end = i + 1 < offsets.length ? offsets[i + 1] : image.getWidth();
        return end - offsets[i];
    }

    /** Draws one character, its top left at (x, y), within the current clip. */
    public void drawChar(Graphics g, char c, int x, int y)
    {
        int width = charWidth(c);
        if (width == 0) return;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, width, height);
        g.drawImage(image, x - offsets[c - first], y, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /** Returns the width of the widest line of a text. */
    public int measure(byte[] text)
    {
        int widest = 0;
        int width = 0;

        for (int i = 0; i < text.length; i++)
        {
            if (text[i] == '\n') width = 0;
            else width += charWidth((char) (text[i] & 0xFF));
            if (width > widest) widest = width;
        }

        return widest;
    }

    /** Draws a text, its top left at (x, y). */
    public void drawText(Graphics g, byte[] text, int x, int y)
    {
        drawTextAnchored(g, text, x, y, false);
    }

    /** Draws a text from y down, each line starting at x, or centred on x. */
    public void drawTextAnchored(Graphics g, byte[] text, int x, int y, boolean centred)
    {
        int start = 0;

        for (int end = 0; end <= text.length; end++)
        {
            if (end < text.length && text[end] != '\n') continue;
            int left = x;

            if (centred)
            {
                byte[] line = new byte[end - start];
                System.arraycopy(text, start, line, 0, line.length);
                left -= measure(line) / 2;
            }

            for (int i = start; i < end; i++)
            {
                char c = (char) (text[i] & 0xFF);
                drawChar(g, c, left, y);
                left += charWidth(c);
            }

            y += height + 1;
            start = end + 1;
        }
    }

    /** Draws a number's digits, the top left at (x, y). */
    public void drawNumber(Graphics g, int number, int x, int y)
    {
        drawText(g, Integer.toString(number).getBytes(), x, y);
    }

    /** Returns the character of a digit 0..9. */
    public static char digitChar(int digit)
    {
        return (char) ('0' + digit);
    }
}
