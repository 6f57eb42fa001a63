package unnamed;

/**
 * Runs a race: loads its map, places the rival (pieces[0]) and the player's piece (pieces[1],
 * the focus) on the start cells, moves them a step every 20 ms, and ends the race when one of
 * them reaches the finish row.
 */
public final class PieceTracker
{
    private static final int STEP_MILLIS = 20;

    public TileGrid grid;
    public Piece[] pieces = new Piece[2];
    /** The player's piece. */
    public Piece focus;
    private final GameHud hud;
    private int loadedSlot = -1;
    private long lastTick;
    private boolean finished;

    public PieceTracker(GameHud hud)
    {
        this.hud = hud;
    }

    /**
     * Loads map {@code slot} (the same map again gets its charges back) and places the pieces:
     * the rival of that race driven by layers[1], the player driven by layers[0].
     */
    public final void load(Layer[] layers, int slot)
    {
        // The same map is not loaded again; its undo restores the charges taken.
        if (grid != null && slot == loadedSlot)
        {
            grid.restoreUndo();
        }
        else
        {
            if (grid != null) grid.release();
            grid = Assets.loadTileMap(slot);
            loadedSlot = slot;
        }

        // Only the player's layer is reset here, clearing keys held from before the race.
        layers[0].reset();
        pieces[0] = new Piece(GameData.levelOrder[slot], layers[1], grid, 0);
        pieces[1] = new Piece(GameData.selectedIndex, layers[0], grid, 1);
        focus = pieces[1];
        GameData.showMinimap = false;
        finished = false;
        reset();
    }

    /** Restarts the step timing, so that time spent away is not walked. */
    public final void reset()
    {
        lastTick = 0L;
    }

    /** Moves both pieces for the time since the last call; the first at the finish row wins. */
    public final void update(long tick)
    {
        if (finished) return;
        // After a reset the first call only sets the base time and takes no step.
        if (lastTick == 0L) lastTick = tick;

        // Catches up in whole steps: a 100 ms gap gives 5 steps, and the rest stays in lastTick
        // for the next call.
        for (; tick - lastTick >= STEP_MILLIS; lastTick += STEP_MILLIS)
        {
            pieces[0].step(grid);
            pieces[1].step(grid);

            // The player is checked first, so if both reach the finish in the same step the player
            // wins.
            for (int i = 1; i >= 0; i--)
            {
                // Pieces race toward lower rows; the finish is at or above the target row.
                if (pieces[i].coord.row <= grid.target.row)
                {
                    finished = true;
                    GameData.raceWon = pieces[i] == focus;
                    hud.onRaceFinished();
                    return;
                }
            }
        }

        // The small view shows from the first call that does not end the race.
        GameData.showMinimap = true;
    }
}
