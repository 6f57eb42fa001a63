package unnamed;

/** A row of the high-score table, or a saved tournament. */
public final class LevelData
{
    /** High-score row: the character. */
    public int type;
    /** High-score row: the total time. */
    public long label;
    /** Saved tournament: the player's character. */
    public int selectedIndex;
    /** Saved tournament: the rivals' order. */
    public int[] order;
    /** Saved tournament: the number of races won. */
    public int steps;
    /** Saved tournament: the score so far. */
    public long startScore;
}
