package unnamed;

/** A kind of charge that a piece carries, shown as an icon on the HUD. */
public final class Troop
{
    /** Icon among the HUD's counters. */
    public int iconIndex;
    /** Rank 0..4 shows a rank icon instead; -1 is none. */
    public int rank = -1;

    public Troop(int iconIndex)
    {
        this.iconIndex = iconIndex;
    }

    /** Returns the counter icon of a team's troop: three icons per team. */
    public static int iconFor(int team, int idx)
    {
        return team * 3 + idx;
    }
}
