package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The game's shared state: the tournament, the race just run, and the high-score table. */
public final class GameData
{
    /**
     * Record name under which the high-score table is kept.
     */
    private static final String SCORES = "scores";

    /** Game mode; 0 is the tournament. */
    public static int mode;
    /** True when the race just ended was won. */
    public static boolean raceWon;
    public static boolean gameOver;
    public static boolean altLayout;
    /** True for a new tournament, false to continue the saved one. */
    public static boolean newGame;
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
    public static LevelData[] highScores;

    /** Returns the high-score table, reading it from the record store the first time. */
    public static LevelData[] getHighScores()
    {
        if (highScores == null)
        {
            // Empty first, so a missing or unreadable record still leaves a table and the store is
            // read only once.
            highScores = new LevelData[0];
            byte[] data = SaveStore.read(SCORES);

            if (data != null)
            {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

                try
                {
                    // Format: an int row count, then per row the character as int and the total
                    // time as long.
                    highScores = new LevelData[in.readInt()];
                    for (int i = 0; i < highScores.length; i++)
                    {
                        highScores[i] = new LevelData();
                        highScores[i].type = in.readInt();
                        highScores[i].label = in.readLong();
                    }
                }
                catch (IOException e)
                {
                    // A cut-off record drops the whole table, not just its bad rows.
                    highScores = new LevelData[0];
                }
            }
        }

        return highScores;
    }

    /**
     * Enters a finished tournament's total time for the player's character, keeping the six best
     * (least) in order, and saves the table.
     * @return true if it entered; selectedRow is then its row, else -1
     */
    public static boolean recordScore(long score)
    {
        LevelData[] old = getHighScores();
        int row = 0;
        while (row < old.length && old[row].label <= score) row++;
        // Cleared before the early return, so a time that does not enter leaves -1.
        selectedRow = -1;
        // Row 6 means six times already better or equal.
        if (row >= 6) return false;
        // Grows by one up to six; a full table loses its last row. Example: six rows, new row 1:
        // old[0] stays, old[1..4] move to 2..5, old[5] is dropped.
        highScores = new LevelData[old.length < 6 ? old.length + 1 : 6];
        System.arraycopy(old, 0, highScores, 0, row);
        System.arraycopy(old, row, highScores, row + 1, highScores.length - row - 1);
        highScores[row] = new LevelData();
        highScores[row].type = selectedIndex;
        highScores[row].label = score;
        selectedRow = row;
        dirty = true;
        saveHighScores();
        return true;
    }

    /** Writes the high-score table to the record store. */
    public static void saveHighScores()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try
        {
            out.writeInt(highScores.length);
            for (int i = 0; i < highScores.length; i++)
            {
                out.writeInt(highScores[i].type);
                out.writeLong(highScores[i].label);
            }
            SaveStore.write(SCORES, bytes.toByteArray());
            // Cleared only after the write call returns.
            dirty = false;
        }
        catch (IOException e) {}
    }
}
