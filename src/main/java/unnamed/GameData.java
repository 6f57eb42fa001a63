package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The game's shared state: the tournament, the race just run, and the high-score table. */
public final class GameData
{
    private static final String SCORES = "scores";

    /** Game mode; 0 is the tournament. */
    public static int mode;
    /** True when the race just ended was won. */
    public static boolean timedRun;
    public static boolean gameOver;
    public static boolean altLayout;
    /** True for a new tournament, false to continue the saved one. */
    public static boolean introShown;
    /** Set by the in-game menu to run the race again. */
    public static boolean restart;
    /** True when the high-score table has changes to write. */
    public static boolean dirty;
    /** True while the rival's small view is shown. */
    public static boolean showMinimap;
    /** Race time as the clock shows it. */
    public static long elapsedTime;
    /** The rivals in the order they are raced; the last is the player's own character. */
    public static int[] levelOrder = new int[6];
    public static int[] slotOrder = new int[6];
    /** The player's character. */
    public static int selectedIndex = -1;
    /** The high-score row just entered, or -1. */
    public static int selectedRow = -1;
    public static int pendingLevel;
    /** The current rival. */
    public static int currentLevel;
    /** The high-score table, best first. */
    public static LevelData[] levels;

    /** Returns the high-score table, reading it from the record store the first time. */
    public static LevelData[] getLevelList()
    {
        if (levels == null)
        {
            levels = new LevelData[0];
            byte[] data = SaveStore.read(SCORES);

            if (data != null)
            {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

                try
                {
                    levels = new LevelData[in.readInt()];
                    for (int i = 0; i < levels.length; i++)
                    {
                        levels[i] = new LevelData();
                        levels[i].type = in.readInt();
                        levels[i].label = in.readLong();
                    }
                }
                catch (IOException e)
                {
                    levels = new LevelData[0];
                }
            }
        }

        return levels;
    }

    /**
     * Enters a finished tournament's total time for the player's character, keeping the six best
     * (least) in order, and saves the table.
     * @return true if it entered; selectedRow is then its row, else -1
     */
    public static boolean recordScore(long score)
    {
        LevelData[] old = getLevelList();
        int row = 0;
        while (row < old.length && old[row].label <= score) row++;
        selectedRow = -1;
        if (row >= 6) return false;
        levels = new LevelData[old.length < 6 ? old.length + 1 : 6];
        System.arraycopy(old, 0, levels, 0, row);
        System.arraycopy(old, row, levels, row + 1, levels.length - row - 1);
        levels[row] = new LevelData();
        levels[row].type = selectedIndex;
        levels[row].label = score;
        selectedRow = row;
        dirty = true;
        saveProgress();
        return true;
    }

    /** Writes the high-score table to the record store. */
    public static void saveProgress()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try
        {
            out.writeInt(levels.length);
            for (int i = 0; i < levels.length; i++)
            {
                out.writeInt(levels[i].type);
                out.writeLong(levels[i].label);
            }
            SaveStore.write(SCORES, bytes.toByteArray());
            dirty = false;
        }
        catch (IOException e) {}
    }
}
