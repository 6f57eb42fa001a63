package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Grid of cells with per-cell flags.
 *
 * <p>Each cell is a short: its low byte is the cell type, its high byte holds
 * flag bits. The grid converts between screen points and cells, knows two
 * corner cells, and keeps an undo log of cleared cells so they can be put back.
 *
 * <p>The scratch fields ({@code scratchCell}, {@code screenPoint}) are reused
 * by every call, so a returned object is
 * overwritten by the next query.
 */
public final class TileGrid {

    private TileCoord scratchCell = new TileCoord(0, 0);
    private Position screenPoint = new Position(0, 0);
    private short[] cells = null;
    private TileCoord cornerA;
    private TileCoord cornerB;
    public TileCoord target;
    public GridMetrics size;
    public TileCoord origin;
    /** The tileset the map is drawn with (the pack s{N}). */
    public int tileset;
    /** Number of map rows: the step between columns in {@code cells}. */
    public int rowCount;

    private ByteArrayOutputStream undoBuffer;
    private DataOutputStream undoWriter;
    private int undoCount;
    public MinimapView renderer;

    public TileGrid(int columns, int rows, int tileset, short[] cells,
                    TileCoord target, TileCoord origin, TileCoord cornerB, TileCoord cornerA) {
        this.rowCount = rows;
        this.tileset = tileset;
        this.origin = origin;
        this.target = target;
        this.cornerA = cornerA;
        this.cornerB = cornerB;
        this.cells = cells;
        size = new GridMetrics(columns, rows);
        undoBuffer = new ByteArrayOutputStream();
        undoWriter = new DataOutputStream(undoBuffer);
    }

    public final int cellAt(int col, int row) {
        // Cells are stored column by column: with rowCount 20, col 3 row 5 is index 65. Only the
        // low byte, the type, is returned.
        return cells[col * rowCount + row] & 0xFF;
    }

    /**
     * Clears a cell of type 14 to 17 and returns its bit flag (1, 2, 4 or 8).
     * Any other cell is left alone and 0 is returned.
     */
    public final byte takeCharge(int col, int row) {
        switch (cellAt(col, row)) {
            case 14:
                clearCell(col, row, 0);
                return 1;
            case 15:
                clearCell(col, row, 0);
                return 2;
            case 16:
                clearCell(col, row, 0);
                return 4;
            case 17:
                clearCell(col, row, 0);
                return 8;
        }
        return 0;
    }

    public final boolean isBlocked(Position screen) {
        TileCoord c = pointToCell(screen);
        // 4096 and 8192 are bits 12 and 13, inside the flag byte; isSticky tests bit 11, 2048.
        boolean solid = hasFlags(c.col, c.row, (short) 4096);
        boolean liquid = hasFlags(c.col, c.row, (short) 8192);
        return solid || liquid;
    }

    public final boolean isFree(int col, int row) {
        return !hasFlags(col, row, (short) 4096) && !hasFlags(col, row, (short) 8192);
    }

    public final boolean isSolid(Position screen) {
        TileCoord c = pointToCell(screen);
        return hasFlags(c.col, c.row, (short) 4096);
    }

    public final boolean isLiquid(Position screen) {
        TileCoord c = pointToCell(screen);
        return hasFlags(c.col, c.row, (short) 8192);
    }

    public final boolean isSticky(Position screen) {
        TileCoord c = pointToCell(screen);
        return hasFlags(c.col, c.row, (short) 2048);
    }

    public final Position cellToPoint(int col, int row) {
        // The returned point is the shared screenPoint, overwritten by the next cellToPoint or
        // anchorPoint call.
        size.toPoint(col, row, scratchCell);
        screenPoint.setFromIso(scratchCell.col, scratchCell.row);
        return screenPoint;
    }

    public final TileCoord pointToCell(Position screen) {
        // Returns the shared scratchCell, so copy its fields before the next query.
        scratchCell.projectTo(screen.x, screen.y);
        size.toCell(scratchCell.col, scratchCell.row, scratchCell);
        return scratchCell;
    }

    /**
     * Returns a new coordinate for one of the two corner cells, converted with
     * {@link GridMetrics}: 0 selects cornerB, 1 selects cornerA, any other
     * value gives null.
     */
    public final TileCoord edgeCell(int edge) {
        switch (edge) {
            case 0: {
                TileCoord cell = new TileCoord(cornerB.col, cornerB.row);
                size.toPoint(cell.col, cell.row, cell);
                return cell;
            }
            case 1: {
                TileCoord cell = new TileCoord(cornerA.col, cornerA.row);
                size.toPoint(cell.col, cell.row, cell);
                return cell;
            }
            default:
                return null;
        }
    }

    /**
     * Returns the screen point of the target cell (true) or the origin cell
     * (false), shifted by 16 to the right and 52 up.
     */
    public final Position anchorPoint(boolean farEdge) {
        int col = farEdge ? target.col : origin.col;
        int row = farEdge ? target.row : origin.row;
        Position anchor = cellToPoint(col, row);
        // The shift is applied to the shared point in place.
        anchor.x += 16;
        anchor.y -= 52;
        return anchor;
    }

    public final boolean isBelowLimit(Position screen) {
        TileCoord cell = pointToCell(screen);
        return cell.row >= origin.row;
    }

    /**
     * Returns true if every bit of {@code flags} is set in the cell's stored
     * flag value (high byte). A caller testing several bits must pass them OR'd.
     */
    public final boolean hasFlags(int col, int row, short flags) {
        // Low-byte bits in flags never match, while flags 0 always gives true.
        return ((cells[col * rowCount + row] & 0xFF00 & flags) == flags);
    }

    private void clearCell(int col, int row, int mask) {
        try {
            // The old value is logged before the cell changes, 10 bytes per entry. If the write
            // fails, the cell is still changed but cannot be restored.
            undoWriter.writeInt(col);
            undoWriter.writeInt(row);
            undoWriter.writeShort(cells[col * rowCount + row]);
            undoCount++;
        } catch (IOException e) {
        }
        // Only the low byte of mask survives, so mask 0 zeroes type and flags alike.
        cells[col * rowCount + row] &= mask & 0xFF;
    }

    /**
     * Writes back every cell saved by clearCell since the last reset and
     * empties the undo log.
     */
    public final void restoreUndo() {
        DataInputStream reader = new DataInputStream(
                new ByteArrayInputStream(undoBuffer.toByteArray()));
        try {
            // Entries are written back in logged order, so a cell logged twice ends with its later
            // saved value.
            while (undoCount > 0) {
                int col = reader.readInt();
                int row = reader.readInt();
                cells[col * rowCount + row] = reader.readShort();
                undoCount--;
            }
            reader.close();
        } catch (IOException e) {
        }
        undoBuffer.reset();
    }

    public final boolean inBounds(int col, int row) {
        // Bounds come from size, not from rowCount.
        return col >= 0 && col < size.width && row >= 0 && row < size.height;
    }

    public final void release() {
        try {
            undoWriter.close();
            undoBuffer.close();
        } catch (IOException e) {
        }
        // After release the grid can no longer log or restore cleared cells.
        undoWriter = null;
        undoBuffer = null;
        renderer = null;
        size = null;
        System.gc();
    }
}
