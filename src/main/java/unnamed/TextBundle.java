package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/** The game's texts, read by id from the table "tx" in t.dat and drawn with the fruit font. */
public final class TextBundle
{
    private byte[][] texts;

    /** Reads the table: count, then each text as length and bytes. */
    public TextBundle()
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Assets.loadData("tx")));

        try
        {
            texts = new byte[in.readInt()][];
            for (int i = 0; i < texts.length; i++)
            {
                texts[i] = new byte[in.readShort()];
                in.readFully(texts[i]);
            }
        }
        catch (IOException e) {}
    }

    /** Returns the text with the given id. */
    public byte[] getText(int id)
    {
        return texts[id];
    }

    /** Draws the text with the given id, its top left at (x, y). */
    public void drawText(Graphics g, int x, int y, int id)
    {
        Assets.getFruitFont().drawText(g, getText(id), x, y);
    }

    /** Returns the decimal digits of a number as text. */
    public static byte[] fromNumber(long number)
    {
        return Long.toString(number).getBytes();
    }
}
