/*
 * Checks the Assets loaders against the game's packed resources: entries looked up by name, an
 * icon strip cut into frames, a tile map with its marker rows and start cell, and the badge image.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class AssetsTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Test
    public void packEntriesAreFoundByName() {
        assertTrue(new String(Assets.loadData("g2i")).startsWith("Next rival:"));
        assertNull(Assets.loadData("none"));
        Image icons = Assets.loadImage("i", "o");
        assertEquals(90, icons.getWidth());
        assertEquals(15, icons.getHeight());
        // The strip measures 90 by 15, so cutting 15-wide frames from offset 0 gives 90 / 15 = 6
        // frames.
        assertEquals(6, Assets.cutFrames(icons, 0, 6, 15, 15).length);
    }

    @Test
    public void mapLoadsWithItsRowsAndStartCells() {
        TileGrid grid = Assets.loadTileMap(3);
        assertEquals(20, grid.size.width);
        assertEquals(40, grid.size.height);
        assertEquals(1, grid.tileset);
        assertEquals(3, grid.target.row);
        assertEquals(36, grid.origin.row);
        TileCoord start = grid.edgeCell(1);
        assertEquals(35, start.col);
        assertEquals(11, start.row);
        // Map 9 has no entry, and loadTileMap returns null for it instead of throwing.
        assertNull(Assets.loadTileMap(9));
    }

    @Test
    public void badgeColumnSkipsARivalNotSet() {
        // Slot 4 holds -1, and buildBadgeImage must still return an image when a level order entry
        // is unset.
        GameData.levelOrder = new int[] {0, 1, 2, 3, -1, 5};
        assertNotNull(Assets.buildBadgeImage());
    }
}
