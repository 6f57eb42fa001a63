/*
 * Holds a cell coordinate and converts pixels into it: projectTo splits the plane into 32x16
 * blocks, each holding an even-row diamond, and assigns points near a block's corners to the
 * odd-row cells between them.
 */
package unnamed;

/** Grid coordinate (col, row). */
public final class TileCoord
{
    public int col;
    public int row;

    public TileCoord(int x, int y)
    {
        col = x;
        row = y;
    }

    /** Sets this coordinate to the diamond cell containing the pixel (x, y). */
    public final TileCoord projectTo(int x, int y)
    {
        boolean negative = false;

        if (x < 0)
        {
            x = -x;
            negative = true;
        }

        boolean upperHalf = false;
        int cellX = x % 32;
        int cellY = y % 16;
        int newCol = y / 16;
        int newRow = (negative ? x / 32 + 1 : x / 32) * 2;
        int distY;

        if (cellY >= 8)
            distY = cellY - 8 + 1;
        else
        {
            distY = 8 - cellY;
            upperHalf = true;
        }

        int distX = cellX;

        if (cellX >= 16)
            distX = 31 - distX;

        // The point lies outside the block's diamond, so it moves to a neighbouring odd row; e.g.
        // (34, 1) gives cellX 2, distY 7 > 1, so row 1 and col -1.
        if (distY > (distX % 2 == 0 ? distX : distX + 1) / 2)
        {
            if (upperHalf)
                newCol--;
            if (cellX > 16)
                newRow++;
            else
                newRow--;
        }

        if (negative)
            newRow = -newRow;

        col = newCol;
        row = newRow;
        return this;
    }
}
