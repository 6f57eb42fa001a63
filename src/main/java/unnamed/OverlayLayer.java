package unnamed;

/**
 * Drives the rival from cell to cell: up while the cell above is open, else sideways along
 * whatever blocks the way, turning back at a wall, until the finish row. It rests one step in four.
 */
public final class OverlayLayer extends Layer
{
    private Piece driven;
    private TileCoord target = new TileCoord(0, 0);
    private int side = 1;
    private int stepCount;

    public final void steer(Piece piece, TileGrid grid, Position direction)
    {
        if (piece != driven)
        {
            driven = piece;
            target.col = piece.coord.col;
            target.row = piece.coord.row;
        }

        direction.setXY(0, 0);
        if (++stepCount % 4 == 0) return;
        Position centre = grid.cellToPoint(target.col, target.row);

        if (centre.x + 15 == piece.position.x && centre.y + 8 == piece.position.y)
        {
            if (isOpen(grid, target.col, target.row - 1))
            {
                target.row--;
            }
            else
            {
                if (!isOpen(grid, target.col + side, target.row)) side = -side;
                if (isOpen(grid, target.col + side, target.row)) target.col += side;
            }

            centre = grid.cellToPoint(target.col, target.row);
        }

        int dx = centre.x + 15 - piece.position.x;
        int dy = centre.y + 8 - piece.position.y;
        direction.setXY(dx > 0 ? 1 : dx < 0 ? -1 : 0, dy > 0 ? 1 : dy < 0 ? -1 : 0);
    }

    /** True for a cell on the map that is neither solid nor liquid, above the start row. */
    private static boolean isOpen(TileGrid grid, int col, int row)
    {
        return grid.inBounds(col, row) && grid.isFree(col, row) && row < grid.origin.row;
    }
}
