/*
 * Plays tournaments through GameStateMachine on the emulated phone, using Phone helpers that run
 * frames in real time until a numbered state is reached. The tests cover a won race, a lost race,
 * pausing, restarting a race, and continuing with or without a saved tournament. runUntil gives up
 * silently when time runs out, so a stalled machine shows up as a failed assert on the next line.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

/** The tournament as Main joins the state machine: its menus call onReturnKey and onSaveRequest. */
public class GameStateMachineTest {

    /**
     * continueWithoutSave expects onReturnKey to find no saved tournament after this flush.
     */
    @Before
    public void noSave() throws Exception {
        Phone.start();
        SaveStore.flush();
    }

    /**
     * getDeclaredField sees only the fields declared on hud's own runtime class, not inherited
     * ones.
     */
    private static Piece[] pieces(GameStateMachine machine) throws Exception {
        return (Piece[]) Phone.field(machine.hud, "pieces");
    }

    @Test
    public void holdingUpWinsAndTheNextRivalComes() throws Exception {
        GameStateMachine machine = Phone.newTournament(0);
        assertEquals(5, machine.state);
        Phone.toRace(machine);
        assertEquals(1, machine.state);
        // Holding -59 from state 1 must reach state 2 within 15 s. A win then moves stepCount to 1
        // and currentLevel to levelOrder[1].
        machine.onKeyEvent(-59, 0, true);
        Phone.runUntil(machine, 2, 15000);
        machine.onKeyEvent(-59, 0, false);
        assertTrue(GameData.raceWon);
        Phone.runUntil(machine, 5, 6000);
        assertEquals(1, machine.stepCount);
        assertEquals(GameData.levelOrder[1], GameData.currentLevel);
        assertTrue(machine.score > 5000);
        assertTrue(machine.activeScreen instanceof AnimatedScreen);
        // The AnimatedScreen gives way to a MenuScreen after about 1.5 s of frames.
        Phone.run(machine, 1500);
        assertTrue(machine.activeScreen instanceof MenuScreen);
    }

    @Test
    public void idlePlayerLosesAndRacesTheSameRivalAgain() throws Exception {
        GameStateMachine machine = Phone.newTournament(3);
        Phone.toRace(machine);
        // With no input, the race still ends in state 2 within 20 s, as a loss that keeps
        // stepCount 0, score 0 and the first rival.
        Phone.runUntil(machine, 2, 20000);
        assertFalse(GameData.raceWon);
        Phone.runUntil(machine, 5, 6000);
        assertEquals(0, machine.stepCount);
        assertEquals(0L, machine.score);
        assertEquals(GameData.levelOrder[0], GameData.currentLevel);
    }

    @Test
    public void pauseHoldsTheRaceUntilAKey() throws Exception {
        GameStateMachine machine = Phone.newTournament(0);
        Phone.toRace(machine);
        machine.onKeyEvent(-59, 0, true);
        Phone.run(machine, 500);
        machine.onKeyEvent(-59, 0, false);
        Piece player = pieces(machine)[1];
        int y = player.position.y;
        long time = GameData.elapsedTime;
        // In state 16 the player's y stays the same, and elapsed time grows by under 1200 ms
        // across about 2.1 s of real time, so paused time is not counted.
        machine.onPauseRequest();
        assertEquals(16, machine.state);
        Phone.run(machine, 1500);
        Phone.press(machine, 50);
        assertEquals(1, machine.state);
        assertEquals(y, player.position.y);
        Phone.run(machine, 600);
        assertTrue(GameData.elapsedTime - time < 1200);
    }

    @Test
    public void restartPutsChargesAndPiecesBack() throws Exception {
        GameStateMachine machine = Phone.newTournament(0);
        Phone.toRace(machine);
        TileGrid grid = (TileGrid) Phone.field(machine.hud, "grid");
        machine.onKeyEvent(-59, 0, true);
        // This runs frames for at most 100 × 50 ms, until the charge at (11, 30) is taken and the
        // cell reads 0.
        for (int i = 0; i < 100 && grid.cellAt(11, 30) != 0; i++) {
            Phone.run(machine, 50);
        }
        machine.onKeyEvent(-59, 0, false);
        assertEquals(0, grid.cellAt(11, 30));
        Phone.press(machine, -1);
        assertEquals(3, machine.state);
        assertEquals("Restart", ((List) Phone.shown()).getString(1));
        // Restart brings back the charge (cell 14), puts piece 1 at column 11, row 35, and resets
        // stepCount to 0.
        GameData.restart = true;
        machine.onReturnKey();
        Phone.runUntil(machine, 1, 5000);
        assertEquals(14, grid.cellAt(11, 30));
        assertEquals(35, pieces(machine)[1].coord.row);
        assertEquals(11, pieces(machine)[1].coord.col);
        assertEquals(0, machine.stepCount);
    }

    @Test
    public void savedTournamentIsContinued() throws Exception {
        int[] order = {0, 1, 3, 4, 5, 2};
        // The save holds character 2, a level order, step 1 and score 12345, and onReturnKey with
        // newGame false restores each value.
        SaveStore.record(2, order, 1, 12345L);
        GameStateMachine machine = new GameStateMachine(Phone.start());
        GameData.newGame = false;
        machine.onReturnKey();
        assertEquals(8, machine.state);
        assertEquals(2, GameData.selectedIndex);
        assertArrayEquals(order, GameData.levelOrder);
        assertEquals(1, machine.stepCount);
        assertEquals(12345L, machine.score);
        Phone.press(machine, -62);
        assertEquals(4, machine.state);
        Phone.runUntil(machine, 1, 5000);
        assertEquals(1, pieces(machine)[0].team);
        assertEquals(2, pieces(machine)[1].team);
    }

    @Test
    public void continueWithoutSaveShowsTheMessageThenTheMainMenu() throws Exception {
        GameStateMachine machine = new GameStateMachine(Phone.start());
        GameData.newGame = false;
        machine.onReturnKey();
        assertEquals(11, machine.state);
        // Without a save the machine shows message 58 in state 11, and key -26 leads to the main
        // menu list in state 15.
        assertEquals(58, machine.messageId);
        Phone.press(machine, -26);
        assertEquals(15, machine.state);
        assertEquals("New game", ((List) Phone.shown()).getString(0));
    }
}
