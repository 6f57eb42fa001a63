/*
 * Moves a player piece over map 0 one step at a time, with no frame clock, to check walls, sticky
 * ground and taking a charge, and drives a rival piece to the target row on maps 0 to 5.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

/** Map 0: the player starts at (11, 35); a wall at (13..14, 32..35), sticky ground at (6..7, 26..30), a charge of kind 0 at (11, 30). */
public class RaceTest {

    private TileGrid grid;
    private PlayLayer keys;
    private Piece player;

    /**
     * Each test gets a fresh grid, since taking a charge changes cells. The PlayLayer receives the
     * key events that hold sends.
     */
    @Before
    public void placePlayer() throws Exception {
        Phone.start();
        GameData.selectedIndex = 0;
        grid = Assets.loadTileMap(0);
        keys = new PlayLayer(null);
        player = new Piece(0, keys, grid, 1);
        player.setMode(1);
    }

    /**
     * The piece takes exactly the given number of steps, so distances come out as whole counts:
     * one pixel per step on open ground.
     */
    private void hold(int keyCode, int steps) {
        keys.onKeyEvent(keyCode, 0, true);
        for (int i = 0; i < steps; i++) {
            player.step(grid);
        }
        keys.onKeyEvent(keyCode, 0, false);
    }

    @Test
    public void pieceStopsAtAWall() {
        hold(-59, 40);
        hold(-62, 60);
        int x = player.position.x;
        // Pressed against the wall that starts at column 13, 20 more steps of -62 leave x
        // unchanged, at column 12.
        hold(-62, 20);
        assertEquals(x, player.position.x);
        assertEquals(12, player.coord.col);
    }

    @Test
    public void stickyGroundHalvesTheSpeed() {
        // Here 16 steps move the piece 8 pixels on sticky ground, against 16 pixels at (11, 20).
        player.position.setXY(grid.cellToPoint(7, 28).x + 15, grid.cellToPoint(7, 28).y + 8);
        int y = player.position.y;
        hold(-59, 16);
        assertEquals(y - 8, player.position.y);
        player.position.setXY(grid.cellToPoint(11, 20).x + 15, grid.cellToPoint(11, 20).y + 8);
        y = player.position.y;
        hold(-59, 16);
        assertEquals(y - 16, player.position.y);
    }

    @Test
    public void rivalFindsItsWayRoundWallsAndWaterOnEveryMap() {
        for (int map = 0; map < 6; map++) {
            TileGrid course = Assets.loadTileMap(map);
            Piece rival = new Piece(1, new OverlayLayer(), course, 0);
            rival.setMode(1);
            // The 2000-step cap makes a rival that gets stuck fail the assert instead of looping
            // forever.
            for (int i = 0; i < 2000 && rival.coord.row > course.target.row; i++) {
                rival.step(course);
            }
            assertEquals("map " + map, course.target.row, rival.coord.row);
        }
    }

    @Test
    public void chargeTakenFillsTroopsAndStock() {
        assertNull(player.troops[0]);
        // 76 steps carry the player from row 35 to row 30, which empties the cell, fills troop
        // slot 0 and raises stock to 1.
        hold(-59, 76);
        assertEquals(30, player.coord.row);
        assertEquals(0, grid.cellAt(11, 30));
        assertNotNull(player.troops[0]);
        assertEquals(1, player.stock);
    }
}
