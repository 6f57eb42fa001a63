/*
 * Checks TileGrid's cell flags, taking charges with undo, and conversion between points and cells
 * on map 0. Each test loads its own grid, because takeCharge changes cells.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Map 0: walls at columns 0..4 and 15..19 and at (13..14, 32..35), water at (5..6, 10..12), sticky at (6..7, 26..30), a charge at (11, 30). */
public class TileGridTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    /**
     * Offsets of +15 and +8 from the point that cellToPoint returns land inside that same cell, as
     * the round-trip test confirms.
     */
    private static Position centre(TileGrid grid, int col, int row) {
        Position point = grid.cellToPoint(col, row);
        return new Position(point.x + 15, point.y + 8);
    }

    @Test
    public void flagsTellWallsWaterAndStickyGround() {
        TileGrid grid = Assets.loadTileMap(0);
        assertTrue(grid.isSolid(centre(grid, 13, 33)));
        assertTrue(grid.isBlocked(centre(grid, 13, 33)));
        assertTrue(grid.isLiquid(centre(grid, 5, 11)));
        assertTrue(grid.isBlocked(centre(grid, 5, 11)));
        assertTrue(grid.isSticky(centre(grid, 6, 28)));
        // Sticky ground is flagged but not blocked, unlike walls and water; isBelowLimit holds at
        // row 36 but not at row 35.
        assertFalse(grid.isBlocked(centre(grid, 6, 28)));
        assertFalse(grid.isBlocked(centre(grid, 11, 20)));
        assertTrue(grid.isBelowLimit(centre(grid, 11, 36)));
        assertFalse(grid.isBelowLimit(centre(grid, 11, 35)));
    }

    @Test
    public void chargeIsTakenOnceAndPutBack() {
        TileGrid grid = Assets.loadTileMap(0);
        assertEquals(14, grid.cellAt(11, 30));
        // The first take returns 1 and leaves 0 in the cell, and a second take returns 0. Cell (8,
        // 15) yields 4, and restoreUndo puts both cells back, as 14 and 16.
        assertEquals(1, grid.takeCharge(11, 30));
        assertEquals(0, grid.cellAt(11, 30));
        assertEquals(0, grid.takeCharge(11, 30));
        assertEquals(4, grid.takeCharge(8, 15));
        grid.restoreUndo();
        assertEquals(14, grid.cellAt(11, 30));
        assertEquals(16, grid.cellAt(8, 15));
    }

    @Test
    public void pointsAndCellsConvertBothWays() {
        TileGrid grid = Assets.loadTileMap(0);
        // All 20 × 40 = 800 cells must map back to their own column and row.
        for (int col = 0; col < 20; col++) {
            for (int row = 0; row < 40; row++) {
                TileCoord cell = grid.pointToCell(centre(grid, col, row));
                assertEquals(col, cell.col);
                assertEquals(row, cell.row);
            }
        }
    }
}
