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
        Position out = this;
        int x = p1.x - p2.x;
        int y = p1.y - p2.y;
        int red = x;
        out.x = red;
        red = y;
        out.y = red;
    }

    public final void setXY(int x, int y)
    {
        Position out = this;
        int red = x;
        out.x = red;
        red = y;
        out.y = red;
    }

    /**
     * Converts grid (row, col) to screen position.
     * Odd columns are shifted down by half a cell.
     */
    public final Position setFromIso(int row, int col)
    {
        Position out = this;
        int x = col * 16;
        int red = x;
        out.x = red;
        int y = row * 16 + col % 2 * 8;
        red = y;
        out.y = red;
        return this;
    }
}
