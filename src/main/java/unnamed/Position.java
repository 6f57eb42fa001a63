package unnamed;

/** 2D position with x/y. Reused for iteration and screen coordinates. */
public final class Position
{
    public int x;
    public int y;

    public Position(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public final void setDelta(Position p1, Position p2)
    {
        this.x = p1.x - p2.x;
        this.y = p1.y - p2.y;
    }

    public final void setXY(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Converts grid (row, col) to screen position.
     * Odd columns are shifted down by half a cell.
     */
    public final Position setFromIso(int row, int col)
    {
        // Odd columns drop 8 px: row 2, column 3 gives (48, 40); Java's % makes a negative odd
        // column move up 8 instead.
        x = col * 16;
        y = row * 16 + col % 2 * 8;
        return this;
    }
}
