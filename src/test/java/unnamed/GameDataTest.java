/*
 * Tests the high-score table: recordScore ranks a total, getHighScores reads the table back from
 * the record store named "scores", and ResultScreen paints the table and confirms it. Before each
 * test the store is deleted and the cached GameData.highScores is cleared, so every test starts
 * from an empty table that is reloaded from storage.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Before;
import org.junit.Test;

public class GameDataTest {

    @Before
    public void emptyTable() throws Exception {
        Phone.start();
        // deleteRecordStore throws when the store does not exist yet, and that case is ignored.
        try {
            RecordStore.deleteRecordStore("scores");
        } catch (RecordStoreException e) {
        }
        GameData.highScores = null;
        GameData.selectedIndex = 1;
    }

    private static void assertTable(long[] totals) {
        LevelData[] table = GameData.getHighScores();
        assertEquals(totals.length, table.length);
        for (int i = 0; i < totals.length; i++) {
            assertEquals(totals[i], table[i].label);
        }
    }

    @Test
    public void recordScoreKeepsTheSixBestInOrder() {
        // Lower totals rank first: 300 takes row 0 ahead of 500, then 400 lands between them at
        // row 1, which selectedRow reports.
        assertTrue(GameData.recordScore(500));
        assertTrue(GameData.recordScore(300));
        assertEquals(0, GameData.selectedRow);
        assertTrue(GameData.recordScore(400));
        assertEquals(1, GameData.selectedRow);
        GameData.recordScore(100);
        GameData.recordScore(200);
        GameData.recordScore(600);
        assertTable(new long[] {100, 200, 300, 400, 500, 600});
        // With the six rows 100..600 full, a second 600 does not beat the last row, so it is
        // refused with selectedRow -1; 150 then enters at row 1 and pushes 600 out.
        assertFalse(GameData.recordScore(600));
        assertEquals(-1, GameData.selectedRow);
        assertTrue(GameData.recordScore(150));
        assertEquals(1, GameData.selectedRow);
        assertTable(new long[] {100, 150, 200, 300, 400, 500});
    }

    @Test
    public void tableIsReadBackFromTheRecordStore() {
        GameData.recordScore(300);
        GameData.selectedIndex = 4;
        GameData.recordScore(200);
        // Nulling the cache forces a read from the store, and each row keeps as its type the
        // selectedIndex that was current when it was recorded.
        GameData.highScores = null;
        assertTable(new long[] {200, 300});
        assertEquals(4, GameData.getHighScores()[0].type);
        assertEquals(1, GameData.getHighScores()[1].type);
    }

    @Test
    public void tableHighlightsTheNewRowAndWaitsForOk() {
        GameData.recordScore(300);
        GameData.recordScore(500);
        GameData.recordScore(400);
        final int[] chosen = new int[1];
        ResultScreen table = new ResultScreen();
        table.screen = new GameEventListener() {
            public void onSelection(HudOverlay screen, int id) {
                chosen[0]++;
            }
        };
        table.clearSelection();
        Image shot = Image.createImage(128, 128);
        table.paint(shot.getGraphics());
        int[] pixel = new int[1];
        shot.getRGB(pixel, 0, 1, 64, 50, 1, 1);
        // The newest total, 400, sits in row 1; the pixel at (64, 50) is read with alpha masked
        // off.
        assertEquals(0xFF8888, pixel[0] & 0xFFFFFF);
        table.onKeyEvent(-62, 0, true);
        assertEquals(1, chosen[0]);
        table.clearSelection();
        // Key -62 reaches onSelection once, but after clearSelection key -60 does not call it.
        table.onKeyEvent(-60, 0, true);
        assertEquals(1, chosen[0]);
    }
}
