/*
 * Turns the plain text sources in one directory into the game's binary data in another. main runs
 * the steps in a fixed order: images, fonts and texts first, each handing its bytes to put, which
 * collects them in the shared packs map. Each numbered map is written straight to its own file.
 * Only then is each pack written as one .dat file, so any put after that loop would be lost. Last
 * come three silent WAV tracks.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Build step: makes the game's data from the plain sources beside it.
 * Packs (*.dat) as Assets.readPackedEntry reads them, maps m0..m5 as Assets.loadTileMap reads them,
 * the texts, and placeholders: flat-colour images at the sizes the game cuts, silent tracks.
 * Usage: java MakeData.java SOURCE_DIR OUTPUT_DIR
 */
public class MakeData {
    static File in;
    static File out;
    /**
     * Pack name to entry name to bytes; insertion order sets each pack's entry order, and a
     * repeated entry name replaces the bytes but keeps its first place.
     */
    static Map<String, Map<String, byte[]>> packs = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        in = new File(args[0]);
        out = new File(args[1]);
        out.mkdirs();
        for (String line : lines("images.txt")) {
            addImage(line.split("\\s+"));
        }
        addFonts();
        addTexts();
        // Stops at the first missing number, so with m0 and m2 but no m1 only m0 is written.
        for (int m = 0; new File(in, "maps/m" + m + ".txt").exists(); m++) {
            Files.write(new File(out, "m" + m).toPath(), map(lines("maps/m" + m + ".txt")));
        }
        for (Map.Entry<String, Map<String, byte[]>> pack : packs.entrySet()) {
            Files.write(new File(out, pack.getKey() + ".dat").toPath(), pack(pack.getValue()));
        }
        for (int track = 0; track < 3; track++) {
            Files.write(new File(out, track + ".wav").toPath(), silence());
        }
    }

    /**
     * Drops empty lines and lines starting with "//"; a line of spaces is kept.
     */
    static List<String> lines(String name) throws IOException {
        List<String> result = new ArrayList<>();
        for (String line : Files.readAllLines(new File(in, name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("//")) {
                result.add(line);
            }
        }
        return result;
    }

    static void put(String pack, String name, byte[] data) {
        packs.computeIfAbsent(pack, k -> new LinkedHashMap<>()).put(name, data);
    }

    /** A line of images.txt: pack name width height [frameWidth [shape [colour,...]]]. */
    static void addImage(String[] f) throws IOException {
        int w = Integer.parseInt(f[2]);
        int h = Integer.parseInt(f[3]);
        // Without a frame width the whole image is one frame.
        int frame = f.length > 4 ? Integer.parseInt(f[4]) : w;
        String shape = f.length > 5 ? f[5] : "fill";
        String[] colours = (f.length > 6 ? f[6] : "c8e0c8").split(",");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        // A last partial frame still counts: w 70 and frame 30 give frames at 0, 30 and 60, the
        // third cut off by the image edge; colours repeat in turn, so two colours paint frames 0
        // and 2 alike.
        for (int i = 0; i * frame < w; i++) {
            g.setColor(new Color(Integer.parseInt(colours[i % colours.length], 16)));
            int x = i * frame;
            if (shape.equals("diamond")) {
                // The diamond is a fixed 30 by 16 shape whatever the frame width or height.
                g.fillPolygon(new int[] {x + 15, x + 30, x + 15, x}, new int[] {0, 8, 16, 8}, 4);
            } else if (shape.equals("body")) {
                g.fillRoundRect(x + 5, 8, frame - 10, h - 8, 8, 8);
            } else {
                g.fillRect(x, 0, frame, h);
            }
        }
        put(f[0], f[1], png(img));
    }

    /** The bar font (i.dat "t", offsets fixed in Assets) and the fruit font (p.dat "t1", offsets "fr"). */
    static void addFonts() throws IOException {
        // Starts of the eleven bar glyphs; the last value, 80, is the strip width, since glyphs
        // takes the width from the final offset.
        int[] bar = {0, 8, 12, 19, 26, 33, 41, 49, 57, 64, 72, 80};
        put("i", "t", png(glyphs(bar, 12, 0xfff0a0)));
        // Running sums of widths, so fruit[c] is where character c starts: space is 3 wide and
        // printable characters 5, giving fruit['!'] = 3, fruit['"'] = 8 and a strip width of 3 +
        // 94 × 5 = 473.
        int[] fruit = new int[257];
        for (int c = 0; c < 256; c++) {
            int width = c == ' ' ? 3 : c > ' ' && c < 127 ? 5 : 0;
            fruit[c + 1] = fruit[c] + width;
        }
        put("p", "t1", png(glyphs(fruit, 9, 0x3868d0)));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        // Only the 256 start offsets are written, not the final total.
        data.writeInt(256);
        for (int c = 0; c < 256; c++) {
            data.writeShort(fruit[c]);
        }
        put("t", "fr", bytes.toByteArray());
    }

    /** A glyph strip: each glyph a block of one colour with a clear column after it (not after a space). */
    static BufferedImage glyphs(int[] offsets, int height, int colour) {
        BufferedImage img = new BufferedImage(offsets[offsets.length - 1], height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(colour));
        for (int i = 0; i + 1 < offsets.length; i++) {
            // One column is left clear after each glyph; widths of 2 or less are skipped, so a
            // space (3 wide, 2 here) stays blank and zero-width characters draw nothing.
            int width = offsets[i + 1] - offsets[i] - 1;
            if (width > 2) {
                // Rows 1 to height-2 are filled, leaving a clear top and bottom row.
                g.fillRect(offsets[i], 1, width, height - 2);
            }
        }
        return img;
    }

    /** texts.txt: "id text" lines go into the table "tx"; "name text" lines are entries of their own. */
    static void addTexts() throws IOException {
        Map<Integer, String> table = new LinkedHashMap<>();
        int count = 0;
        for (String line : lines("texts.txt")) {
            // A line with no space gives -1 here and substring throws.
            int space = line.indexOf(' ');
            String key = line.substring(0, space);
            // A written backslash-n becomes a real line break.
            String text = line.substring(space + 1).replace("\\n", "\n");
            if (Character.isDigit(key.charAt(0))) {
                table.put(Integer.valueOf(key), text);
                // Count is one past the highest id: ids 0 and 3 give 4, and ids 1 and 2 are
                // written as empty texts.
                count = Math.max(count, Integer.parseInt(key) + 1);
            } else {
                // ISO-8859-1 gives one byte per character; characters outside it become '?'.
                put("t", key, text.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeInt(count);
        for (int id = 0; id < count; id++) {
            byte[] text = table.getOrDefault(id, "").getBytes(StandardCharsets.ISO_8859_1);
            data.writeShort(text.length);
            data.write(text);
        }
        put("t", "tx", bytes.toByteArray());
    }

    /**
     * A map: "tileset N", "target C R", "origin C R", two "start C R" lines, then one line per row.
     * '.' floor (tile 0), '#' wall (1, solid), '~' water (2, liquid), ':' sticky (3), '=' line (4),
     * 'a'..'d' charges (tiles 14..17).
     */
    static byte[] map(List<String> text) throws IOException {
        List<String> rows = new ArrayList<>();
        List<Integer> header = new ArrayList<>();
        for (String line : text) {
            String[] f = line.split("\\s+");
            // Any line with two or more fields is a header line: its keyword is dropped and its
            // numbers appended, so the header reads tileset, target, origin, then two starts, as
            // nine numbers; row lines must hold no spaces.
            if (f.length > 1) {
                for (int i = 1; i < f.length; i++) {
                    header.add(Integer.valueOf(f[i]));
                }
            } else {
                rows.add(line);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeByte(header.get(0));
        // Width comes from the first row; a shorter later row makes charAt throw.
        int cols = rows.get(0).length();
        data.writeShort(cols);
        data.writeShort(rows.size());
        for (int i = 1; i < header.size(); i++) {
            data.writeShort(header.get(i));
        }
        // Column-major: every row of column 0 comes before column 1.
        for (int col = 0; col < cols; col++) {
            for (String row : rows) {
                char c = row.charAt(col);
                int cell = ".=#~:".indexOf(c);
                int[] tiles = {0, 4, 1, 2, 3};
                int[] flags = {0, 0, 0x1000, 0x2000, 0x0800};
                // '#' gives 1 | 0x1000 = 0x1001, '~' 2 | 0x2000, 'b' 15; any character outside
                // ".=#~:" takes the 14 + c - 'a' path, so 'e' gives 18.
                data.writeShort(cell >= 0 ? tiles[cell] | flags[cell] : 14 + c - 'a');
            }
        }
        return bytes.toByteArray();
    }

    /** entry count, buffer size, [size, name]..., data. */
    static byte[] pack(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        // The largest entry size lets a reader use one buffer for every entry; an empty pack
        // writes 0.
        int largest = 0;
        for (byte[] entry : entries.values()) {
            largest = Math.max(largest, entry.length);
        }
        data.writeInt(entries.size());
        data.writeInt(largest);
        // Sizes and names come in the same order as the data that follows, so an entry's start is
        // the sum of the sizes before it.
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            data.writeInt(entry.getValue().length);
            data.writeUTF(entry.getKey());
        }
        for (byte[] entry : entries.values()) {
            data.write(entry);
        }
        return bytes.toByteArray();
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    /** A quarter second of silence, 8 kHz 8-bit mono WAV. */
    static byte[] silence() throws IOException {
        int samples = 2000;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        // RIFF size is the 36 header bytes after it plus the data: 2036.
        writeLittle(bytes, 36 + samples, 4);
        bytes.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeLittle(bytes, 16, 4);
        // Format 1 (PCM), then 1 channel.
        writeLittle(bytes, 1, 2);
        writeLittle(bytes, 1, 2);
        writeLittle(bytes, 8000, 4);
        // Byte rate is 8000 samples × 1 byte; 2000 samples at 8000 Hz last a quarter second.
        writeLittle(bytes, 8000, 4);
        writeLittle(bytes, 1, 2);
        writeLittle(bytes, 8, 2);
        bytes.write("data".getBytes(StandardCharsets.US_ASCII));
        writeLittle(bytes, samples, 4);
        for (int i = 0; i < samples; i++) {
            // 128 is the midpoint of unsigned 8-bit PCM, so every sample is silent.
            bytes.write(128);
        }
        return bytes.toByteArray();
    }

    static void writeLittle(ByteArrayOutputStream bytes, int value, int count) {
        for (int i = 0; i < count; i++) {
            // Low byte first: 2036 (0x7F4) gives F4 07 00 00; 8 * i is taken before the shift and
            // the mask last.
            bytes.write(value >> 8 * i & 0xFF);
        }
    }
}
