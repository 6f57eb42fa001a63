package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Assets
{
    /**
     * Shared arrays: getSlots hands these out directly, so a change to an entry is seen by every
     * later caller.
     */
    public static Position[] smallSlots = new Position[2];
    public static Position[] largeSlots = new Position[2];
    /** Width of each "gw" sheet per kind; halved for the frame width. */
    private static final int[] wonSheetWidths = {96, 102, 100, 96, 102, 90};
    /** Width of each "gl" sheet per kind; halved for the frame width. */
    private static final int[] lostSheetWidths = {180, 180, 178, 180, 182, 180};
    /** Frame height of each "gw" sheet per kind. */
    private static final int[] wonFrameHeights = {113, 113, 115, 112, 114, 103};
    /** Frame height of each "gh" sheet per kind. */
    public static final int[] highFrameHeights = {34, 48, 48, 15, 39, 30};
    /** Frame height of each "gc" sheet per kind. */
    public static final int[] groupFrameHeights = {36, 45, 49, 38, 37, 35};
    /** Frame height of each "gd" sheet per kind. */
    public static final int[] blockFrameHeights = {36, 36, 36, 36, 36, 36};
    /** Frame width of each "gd" sheet per kind. */
    public static final int[] blockFrameWidths = {20, 20, 20, 20, 20, 20};
    public static final Position[] pointOffsets = {new Position(32, -12), new Position(12, -22), new Position(10, -15), new Position(24, 23), new Position(26, -10), new Position(32, 0)};
    /** Cached slot positions (10 entries). */
    private static final Position[] positionCache = new Position[10];
    public static final int[] wonFrameDelays = {300, 300};
    public static final int[] lostFrameDelays = {200, 200};
    private static int[] levelValues = null;
    private static TextBundle primaryFont;
    private static GlyphSet fruitFont;
    private static GlyphSet barFont;
    private static Hashtable imageCache;

    static
    {
        smallSlots[0] = new Position(50, 10);
        smallSlots[1] = new Position(50, 10);
        largeSlots[0] = new Position(22, 65);
        largeSlots[1] = new Position(22, 65);
        imageCache = new Hashtable();
    }

    /**
     * Returns the lazily created array of ten values, each starting at 100.
     * @return level data
     */
    public static int[] getLevels()
    {
        // Created on the first call and shared afterwards, so writes to the returned array persist
        // across calls.
        if (levelValues == null)
        {
            levelValues = new int[10];

            for (int i = 0; i < Assets.levelValues.length; i++)
                Assets.levelValues[i] = 100;
        }

        return levelValues;
    }

    /**
     * Returns one of the two slot offset arrays.
     * @param won true for the small slots (a won race), false for the large ones
     * @return small or large slot offsets
     */
    public static Position[] getSlots(boolean won)
    {
        return won ? smallSlots : largeSlots;
    }

    /**
     * Returns ten references to one 15x15 frame of the "o" icon strip.
     * @param kind frame index in the strip
     * @return frame array
     */
    public static Image[] loadCursorFrames(int kind)
    {
        // Ten references to one Image, not ten copies; kind selects the 15-px frame at x = kind *
        // 15.
        Image img = cutFrames(loadImage("i", "o"), kind, 1, 15, 15)[0];
        Image[] a = new Image[10];

        for (int i = 0; i < 10; i++)
            a[i] = img;

        return a;
    }

    /**
     * Builds a column of ten slot positions.
     * @param step races won so far
     * @param won true (a race just won) shifts the column by one row and spreads the first entries
     * @return position array
     */
    public static Position[] buildSlotLayout(int step, boolean won)
    {
        int i;
        int off  = 94;
        // od is -1 after a win and 0 otherwise; the column rises 18 px per race, e.g. step 2
        // without a win puts all ten at 94 - 36 = 58, and with a win starts at 94 - 18 = 76.
        int od   = won ? -1 : 0;

        // No shift when step equals od, so step 0 without a win and step -1 with one both start at
        // 94.
        if (od != step) off = off - 18 * (step + od);

        for (i = 0; i < 10; i++)
        {
            positionCache[i] = new Position(40, off);
            // After a win only the first four entries step 5 px up, giving 76, 71, 66, 61, then 56
            // for the rest; without a win od is 0 and all ten share one y.
            if (i < 4) off = off + 5 * od;
        }

        // The same cached array is refilled and returned on every call, so a held reference
        // changes on the next call.
        return positionCache;
    }

    /**
     * Draws the background with a column of the current badge icons.
     * @return 128x128 image
     */
    public static Image buildBadgeImage()
    {
        Image result = Image.createImage(128, 128);
        Graphics g = result.getGraphics();
        // Six 15x15 icons; levelOrder values index this array, so they must be 0-5 or -1.
        Image[] icons = cutFrames(loadImage("i", "o"), 0, 6, 15, 15);
        int px = 90;
        int py = 94;
        Image icon = loadCachedImage("i", "g", true);
        g.drawImage(icon, 0, 0, Graphics.TOP | Graphics.LEFT);
        int idx = 0;

        for (int i = 0; i < 5; i++)
        {
            g.setColor(0xFF0000FF);
            // Entries of -1 are skipped without moving py; each drawn icon puts the next one 18 px
            // higher, starting at y 94.
            if (GameData.levelOrder[i] == -1) continue;
            idx = GameData.levelOrder[i];
            icon = icons[idx];
            g.fillRoundRect(88, py - 2, icon.getWidth() + 4, icon.getHeight() + 4, 5, 5);
            g.drawImage(icon, px, py, Graphics.TOP | Graphics.LEFT);
            py -= 18;
        }

        // idx still holds the last icon drawn, or 0 if every entry was -1; only its size is used,
        // to back the "c" image in one more slot above the column.
        icon = icons[idx];
        g.fillRoundRect(88, py - 2, icon.getWidth() + 4, icon.getHeight() + 4, 5, 5);
        icon = loadCachedImage("i", "c", true);
        g.drawImage(icon, 90, py, Graphics.TOP | Graphics.LEFT);
        return result;
    }

    /**
     * Loads the 4-frame "gc" sheet for a kind.
     * @param i kind index
     * @return 4 frame images
     */
    public static Image[] loadGroupFrames(int i)
    {
        Image img = loadImage("g" + i, "gc");
        // Frame width comes from the loaded sheet itself, e.g. a 160-px sheet gives 40; kind must
        // be 0-5 for the height table.
        return cutFrames(img, 0, 4, img.getWidth() / 4, groupFrameHeights[i]);
    }

    /**
     * Loads the 2-frame "gd" sheet for a kind.
     * @param idx kind index
     * @return 2 frame images
     */
    public static Image[] loadGroupBlocks(int idx)
    {
        return cutFrames(loadImage("g" + idx, "gd"), 0, 2, blockFrameWidths[idx], blockFrameHeights[idx]);
    }

    /** Takes the first 24x38 frame from an image strip. */
    public static Image firstFrame(Image src)
    {
        return cutFrames(src, 0, 1, 24, 38)[0];
    }

    /** Takes four 24x38 frames starting at frame 13. */
    public static Image[] splitFrames13(Image src)
    {
        return cutFrames(src, 13, 4, 24, 38);
    }

    /** Takes four 24x38 frames starting at frame 1. */
    public static Image[] splitFrames1(Image src)
    {
        return cutFrames(src, 1, 4, 24, 38);
    }

    /** Takes four 24x38 frames starting at frame 5. */
    public static Image[] splitFrames5(Image src)
    {
        return cutFrames(src, 5, 4, 24, 38);
    }

    /** Takes four 24x38 frames starting at frame 9. */
    public static Image[] splitFrames9(Image src)
    {
        return cutFrames(src, 9, 4, 24, 38);
    }

    /**
     * Loads the 2-frame "gw" sheet for a kind.
     * @param i kind index
     * @return 2 frames
     */
    public static Image[] loadWonFrames(int i)
    {
        // Kind 1 gives 102 / 2 = 51-px frames, 113 high; integer division drops an odd pixel.
        return cutFrames(loadImage("g" + i, "gw"), 0, 2, wonSheetWidths[i] / 2, wonFrameHeights[i]);
    }

    /**
     * Loads the 2-frame "gl" sheet for a kind.
     * @param i kind index
     * @return 2 frames
     */
    public static Image[] loadLostFrames(int i)
    {
        // Every lost sheet uses a fixed 62-px height; kind 2 gives 89-px frames.
        return cutFrames(loadImage("g" + i, "gl"), 0, 2, lostSheetWidths[i] / 2, 62);
    }

    /**
     * Loads the 10-frame "gh" sheet for a kind.
     * @param i kind index
     * @return 10 frames
     */
    public static Image[] loadHighGroup(int i)
    {
        Image img = loadImage("g" + i, "gh");
        // Ten frames per sheet, e.g. a 300-px sheet gives 30-px frames.
        return cutFrames(img, 0, 10, img.getWidth() / 10, highFrameHeights[i]);
    }

    /** Loads the 20 troop icons, 11x11 each. */
    public static Image[] loadTroopIcons()
    {
        return cutFrames(loadCachedImage("i", "i", true), 0, 20, 11, 11);
    }

    /**
     * Loads an image from assets. If already cached, returns the cached version.
     * Otherwise creates it from the packed data without caching it.
     */
    public static Image loadImage(String pack, String name)
    {
        // Only images stored by loadCachedImage are found here; this method never adds to the
        // cache, so each uncached call reads and decodes the pack again.
        if (imageCache.containsKey(pack + name))
            return (Image) imageCache.get(pack + name);
        else
        {
            byte[] data = readPackedEntry(pack, name);
            // A name missing from the pack gives null data, and data.length then throws
            // NullPointerException.
            return Image.createImage(data, 0, data.length);
        }
    }

    /**
     * Loads an image and optionally caches it for reuse.
     */
    public static Image loadCachedImage(String pack, String name, boolean cache)
    {
        Image result = null;

        // Nothing is stored when the key is already cached, so the first stored instance stays.
        if ((result = loadImage(pack, name)) != null && cache &&
                !imageCache.containsKey(pack + name))
            imageCache.put(pack + name, result);

        return result;
    }

    /**
     * Slices a horizontal frame strip into equal-sized sub-images.
     */
    public static Image[] cutFrames(Image source, int start, int count, int frameW, int frameH)
    {
        Image[] result = new Image[count];
        // Runs to start + count and writes only from start on, so result[0] is frame start at x =
        // start * frameW, e.g. start 13 with 24-px frames begins at x 312; the strip must be wide
        // and tall enough or createImage throws.
        for (int i = 0; i < count + start; i++)
            if (i >= start)
                result[i - start] = Image.createImage(source, i * frameW, 0, frameW, frameH, 0);

        return result;
    }

    /**
     * Loads a map from the /mN resource.
     * Format: byte, cols(short), rows(short),
     * then 4 coordinate pairs (short, short), then cols * rows cells (short).
     */
    public static TileGrid loadTileMap(int mapId)
    {
        // A missing resource gives a null stream; the first read then throws NullPointerException,
        // which is caught, so null is returned, as it is for truncated data.
        InputStream s = (new Assets()).getClass().getResourceAsStream("/m" + mapId);
        DataInputStream dis = new DataInputStream(s);
        TileGrid level = null;

        try
        {
            byte ver  = dis.readByte();
            short cols = dis.readShort();
            short rows = dis.readShort();
            TileCoord c1 = new TileCoord(dis.readShort(), dis.readShort());
            TileCoord c2 = new TileCoord(dis.readShort(), dis.readShort());
            TileCoord c3 = new TileCoord(dis.readShort(), dis.readShort());
            TileCoord c4 = new TileCoord(dis.readShort(), dis.readShort());
            // cols and rows are signed shorts; exactly cols * rows cells follow in file order.
            short[] map = new short[cols * rows];

            for (int i = 0; i < map.length; i++)
                map[i] = dis.readShort();

            level = new TileGrid(cols, rows, ver, map, c1, c2, c3, c4);
            s.close();
        }
        catch (NullPointerException e)
        {}
        catch (IOException e)
        {}

        return level;
    }

    /** Loads raw data for a kind. */
    public static byte[] loadGroupData(int i)
    {
        return loadData("g" + i + "i");
    }

    /** Loads raw data for a named resource from t.dat. */
    public static byte[] loadData(String name)
    {
        return readPackedEntry("t", name);
    }

    /**
     * Extracts a named entry from a packed resource archive.
     * Format: entryCount(int), bufferSize(int), [size(int), name(UTF)] per entry, rawData[]
     */
    private static byte[] readPackedEntry(String pack, String name)
    {
        // The header lists every entry's size and name before any data, so all names are read
        // before the data pass.
        InputStream s = (new Assets()).getClass().getResourceAsStream("/" + pack + ".dat");
        DataInputStream dis = new DataInputStream(s);
        byte[] result = null;

        try
        {
            int entryCount = dis.readInt();
            // One buffer of the header's declared size is reused for every entry, so no entry may
            // be larger than it.
            byte[] buf = new byte[dis.readInt()];
            int target = -1;
            StringBuffer sb = new StringBuffer();
            int[] sizes = new int[entryCount];

            for (int i = 0; i < entryCount; i++)
            {
                sizes[i] = dis.readInt();
                sb.setLength(0);
                sb.append(dis.readUTF());
                // With duplicate names the last match wins, since target is overwritten.
                if (sb.toString().equals(name)) target = i;
            }

            for (int i = 0; i < entryCount; i++)
            {
                // Entries are read in order into the same buffer, each overwriting the last, and
                // reading stops at the target; without a match every entry is consumed and null is
                // returned.
                dis.readFully(buf, 0, sizes[i]);
                if (i == target) break;
            }

            if (target != -1)
            {
                result = new byte[sizes[target]];
                // Copies out of the shared buffer so the result is exactly the entry's size.
                System.arraycopy(buf, 0, result, 0, sizes[target]);
            }
        }
        catch (IOException e)
        {}
        finally
        {
            try { s.close(); }
            catch (IOException e) {}
        }

        return result;
    }

    /** Returns (and lazily creates) the primary UI font. */
    public static TextBundle getPrimaryFont()
    {
        if (primaryFont == null) primaryFont = new TextBundle();
        return primaryFont;
    }

    /**
     * Returns (and lazily creates) the font built from the "fr" glyph offsets.
     * Character range 0-255.
     */
    public static GlyphSet getFruitFont()
    {
        if (fruitFont == null)
        {
            short[] bi            = null;
            ByteArrayInputStream bais = new ByteArrayInputStream(loadData("fr"));
            DataInputStream dis   = new DataInputStream(bais);

            try
            {
                // "fr" holds an int count followed by that many short offsets; an IOException
                // leaves bi null or partly filled and the font is still built.
                bi = new short[dis.readInt()];
                for (int i = 0; i < bi.length; i++) bi[i] = dis.readShort();
                dis.close();
                bais.close();
            }
            catch (IOException e) {}

            fruitFont = new GlyphSet(loadImage("p", "t1"), (char) 0, (char) 255, bi, (byte) 9);
        }

        return fruitFont;
    }

    /**
     * Returns (and lazily creates) the bar font.
     * Character range '0'-':', with 11 glyph offsets.
     */
    public static GlyphSet getBarFont()
    {
        if (barFont == null)
        {
            // '0' through ':' is 11 consecutive characters, the ten digits then the colon,
            // matching the 11 offsets.
            barFont = new GlyphSet(loadImage("i", "t"), '0', ':', new short[]{0, 8, 12, 19, 26, 33, 41, 49, 57, 64, 72}, (byte) 12);
        }

        return barFont;
    }

    /** Maps a character 0-5 to the id of its name text; -1 for anything else. */
    public static int nameTextId(int character)
    {
        // Ids are not contiguous: 3 maps to 20, so 19 is never returned.
        switch (character)
        {
            case 0:
                return 16;

            case 1:
                return 17;

            case 2:
                return 18;

            case 3:
                return 20;

            case 4:
                return 21;

            case 5:
                return 22;

            default:
                return -1;
        }
    }
}
