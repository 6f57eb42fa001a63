package unnamed;

/**
 * Drives the rival: straight for the finish row, stepping sideways along whatever blocks the way
 * and turning back at a wall. It rests one step in four.
 */
public final class OverlayLayer extends Layer
{
    private int side = 1;
    private int stepCount;

    public final void steer(Piece piece, TileGrid grid, Position direction)
    {
        direction.setXY(0, 0);
        if (++stepCount % 4 == 0) return;
        if (piece.canEnter(grid, piece.position.x, piece.position.y - 1))
        {
            direction.y = -1;
            return;
        }
        if (!piece.canEnter(grid, piece.position.x + side, piece.position.y)) side = -side;
        direction.x = side;
    }
}
