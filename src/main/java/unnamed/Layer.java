package unnamed;

/** What drives a piece: chooses the direction of each of its steps. */
public abstract class Layer
{
    /**
     * Sets {@code direction} to the next step, x and y each -1, 0 or 1; (0, 0) holds the piece.
     */
    public abstract void steer(Piece piece, TileGrid grid, Position direction);

    /** Forgets what it held in the last race. */
    public void reset()
    {
    }
}
