package unnamed;

/**
 * Size of a map and the link between its cells and the staggered screen layout. A map's columns
 * are the half-columns of the layout (16 pixels apart, odd ones 8 lower) and its rows are the
 * bands (16 pixels apart); Position.setFromIso and TileCoord.projectTo hold a layout cell as
 * (col = band, row = half-column).
 */
public final class GridMetrics
{
    /** Number of map columns. */
    public int width;
    /** Number of map rows. */
    public int height;

    public GridMetrics(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    /** Sets {@code out} to the layout cell (band, half-column) of map cell (col, row). */
    public final void toPoint(int col, int row, TileCoord out)
    {
        out.col = row;
        out.row = col;
    }

    /** Sets {@code out} to the map cell (col, row) of layout cell (band, half-column). */
    public final void toCell(int band, int halfColumn, TileCoord out)
    {
        out.col = halfColumn;
        out.row = band;
    }
}
