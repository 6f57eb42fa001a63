/*
 * Runs the game as numbered states. requestState records a target, and applyPendingState runs that
 * state's entry step at once. Many entry steps request another state, so transitions chain within
 * one call: 7 goes on to 5 or 8, and 6 goes on to 15. State 4 loads the level on a background
 * thread and requests play state 1 when done. Frames, painting and keys go to activeScreen, and
 * play time is added only in state 1 after onResume while the HUD is visible.
 */
package unnamed;

import com.brainware.queen.j2me.Main;

import javax.microedition.lcdui.Graphics;

/**
 * Root of the in-game state machine: owns the active sub-layer and drives
 * transitions between menu / HUD / play-field states as the player advances
 * through levels.
 */
public final class GameStateMachine implements GameEventListener, GameLayer {

    /**
     * The constructor sets this to 7 without applying it; state stays -1 until a requestState
     * call, and onReturnKey maps -1 to 7.
     */
    private int pendingState = -1;
    public int state = -1;
    /**
     * Play time is sampled when this reads 10 and then restarts from 0, so once every 11 frames;
     * state 1 sets it to 10 so the first frame samples.
     */
    private int tickCounter;
    public GameLayer activeScreen;
    public Main app;
    public GameHud hud;
    public long score;
    public Player sound;
    public int currentSlot;
    public int messageId;
    private MenuScreen menu;
    private long lastTickMillis;
    private long playTime;
    private OverlayLayer overlay;
    private AnimatedScreen transition;
    /**
     * Slot 0 is the play layer and slot 1 the overlay; initLayers fills them in state 7 for
     * hud.loadLevel.
     */
    private Layer[] layers = new Layer[2];
    private PlayLayer playLayer;
    /**
     * Index into GameData.levelOrder, 0 to 5; a won race moves it on in advanceSlot.
     */
    public int stepCount;
    /**
     * Set by onResume when the countdown ends and cleared in state 4; gates play time and
     * play-field keys.
     */
    private boolean resumed;

    public GameStateMachine(Main app) {
        this.app = app;
        this.sound = new Player();
        this.hud = new GameHud(this);
        pendingState = 7;
        menu = new MenuScreen();
        menu.screen = this;
    }

    public final void onReturnKey() {
        switch (state) {
            case -1:
            case 15:
                requestState(7);
                break;
            case 3:
                requestState(12);
                break;
        }
    }

    private void applyPendingState() {
        // Requesting the current state again does nothing, so an entry step reruns only after a
        // move to another state.
        if (state == pendingState || pendingState == -1) {
            return;
        }
        state = pendingState;
        switch (state) {
            case 1:
                transition = null;
                activeScreen = hud;
                switch (GameData.mode) {
                    case 0:
                        sound.play(0, -1);
                        startHud();
                        break;
                }
                lastTickMillis = System.currentTimeMillis();
                tickCounter = 10;
                break;
            // Example without game-over: a win with stepCount 4 still leaves levels, so it goes to
            // 5, where advanceSlot raises it to 5; the next win finds none left and goes to 6,
            // flushing SaveStore.
            case 2:
                switch (GameData.mode) {
                    case 0:
                        int nextState = 5;
                        if (GameData.raceWon) {
                            if (!GameData.gameOver) {
                                score += playTime;
                            }
                            if (!hasMoreLevels()) {
                                nextState = 6;
                                if (!GameData.gameOver) {
                                    SaveStore.flush();
                                }
                            }
                        }
                        ensureTransition();
                        transition.setState(nextState);
                        break;
                }
                break;
            case 3:
                sound.stop();
                hud.deactivate();
                app.showScreen(3);
                break;
            case 4:
                playTime = 0L;
                resumed = false;
                GameData.elapsedTime = 0L;
                if (GameData.restart) {
                    GameData.restart = false;
                }
                ensureTransition();
                transition.setState(-1);
                new Thread() {
                    public final void run() {
                        System.gc();
                        switch (GameData.mode) {
                            case 0:
                                if (!GameData.gameOver) {
                                    for (int i = 0; i < 6; i++) {
                                        GameData.slotOrder[i] = i % 6;
                                    }
                                }
                                // If loadLevel ran out of memory, its RuntimeException ends the
                                // thread here before state 1 is requested.
                                try {
                                    refreshHud(GameStateMachine.this);
                                } catch (RuntimeException e) {
                                    return;
                                }
                                if (GameData.newGame) {
                                    requestState(1);
                                } else {
                                    requestState(1);
                                    GameData.newGame = true;
                                }
                                break;
                        }
                    }
                }.start();
                break;
            // A lost race leaves stepCount unchanged, so the same level repeats; game-over goes
            // back to state 4, and from step 5 the data loaded as "fin" replaces the group data.
            case 5:
                switch (GameData.mode) {
                    case 0:
                        advanceSlot();
                        if (GameData.gameOver) {
                            requestState(4);
                            break;
                        }
                        if (stepCount < 5) {
                            menu.setFrameData(Assets.loadGroupData(currentSlot));
                        } else {
                            menu.setFrameData(Assets.loadData("fin"));
                        }
                        ensureTransition();
                        transition.mode = 0;
                        transition.setState(-1);
                        break;
                }
                break;
            case 6:
                switch (GameData.mode) {
                    case 0:
                        if (GameData.gameOver) {
                            if (GameData.dirty) {
                                GameData.saveHighScores();
                            }
                        } else {
                            // score is cleared only when recordScore accepts it, so an unrecorded
                            // score is still there for the save in state 15.
                            if (GameData.recordScore(score)) {
                                score = 0L;
                            }
                            GameData.newGame = true;
                        }
                        break;
                }
                requestState(15);
                break;
            case 7:
                score = 0L;
                currentSlot = -1;
                GameData.raceWon = false;
                switch (GameData.mode) {
                    case 0:
                        stepCount = 0;
                        GameData.pendingLevel = -1;
                        ensureTransition();
                        transition.setState(-1);
                        initLayers();
                        if (GameData.newGame) {
                            if (!GameData.gameOver) {
                                // levelOrder becomes 0 to 5 with the selected level swapped into
                                // last place: selectedIndex 2 gives 0, 1, 5, 3, 4, 2.
                                int current = GameData.selectedIndex;
                                for (int i = 0; i < 6; i++) {
                                    GameData.levelOrder[i] = i;
                                }
                                if (current != -1) {
                                    int tmp = GameData.levelOrder[5];
                                    GameData.levelOrder[current] = tmp;
                                    GameData.levelOrder[5] = current;
                                }
                            }
                            requestState(5);
                        } else {
                            requestState(8);
                        }
                        break;
                }
                break;
            case 8:
                LevelData savedLevel = SaveStore.nextLevel();
                if (savedLevel == null) {
                    // With no saved run, message 58 is shown through state 11.
                    showMessage(58);
                    return;
                }
                GameData.selectedIndex = savedLevel.selectedIndex;
                GameData.levelOrder = savedLevel.order;
                stepCount = savedLevel.steps;
                score = savedLevel.startScore;
                ensureTransition();
                // onSelection reads the id chosen here: 5 leads to state 15, and 8 leads to state
                // 4.
                transition.mode = 2;
                transition.leftId = 5;
                transition.rightId = 8;
                transition.setState(-1);
                break;
            case 11:
                ensureTransition();
                transition.mode = 5;
                transition.rightId = 7;
                transition.setState(-1);
                break;
            case 12:
                switch (GameData.mode) {
                    case 0:
                        // A restart reloads the level through state 4; otherwise state 1 is
                        // re-entered, which in mode 0 calls hud.start and so resets the tracker.
                        if (GameData.restart) {
                            GameData.raceWon = false;
                            requestState(4);
                        } else {
                            requestState(1);
                        }
                        break;
                }
                break;
            case 15:
                switch (GameData.mode) {
                    case 0:
                        if (score > 0L) {
                            SaveStore.record(GameData.selectedIndex, GameData.levelOrder, stepCount, score);
                        }
                        break;
                }
                sound.stop();
                System.gc();
                app.showScreen(2);
                break;
            case 16:
                sound.stop();
                ensureTransition();
                transition.mode = 3;
                // onSelection answers a mode-3 screen's id 1 with state 12.
                transition.pendingId = 1;
                transition.setState(-1);
                break;
        }
    }

    public final void onSaveRequest() {
        requestState(15);
    }

    public final void showMessage(int id) {
        // The HUD is hidden only in states 1, 3 and 12, before the message is shown through state
        // 11.
        if (state == 1 || state == 12 || state == 3) {
            hud.deactivate();
        }
        messageId = id;
        requestState(11);
    }

    public final void requestState(int stateId) {
        if (stateId != -1) {
            pendingState = stateId;
            applyPendingState();
        }
    }

    private void initLayers() {
        if (playLayer == null) {
            playLayer = new PlayLayer(this);
        }
        this.layers[0] = playLayer;
        if (this.overlay == null) {
            this.overlay = new OverlayLayer();
        }
        this.layers[1] = overlay;
    }

    private void updateHud() {
        hud.loadLevel(layers, this.stepCount);
    }

    public final void onFrame(long currentMillis) {
        if (activeScreen != null) {
            activeScreen.onFrame(currentMillis);
        }
        if (state == 1 && resumed && hud.visible) {
            accumulateTime(currentMillis);
        }
    }

    private void accumulateTime(long currentMillis) {
        // Adding real elapsed time, not a per-frame amount, keeps the total independent of frame
        // rate; only GameData.elapsedTime updates coarsely.
        if (tickCounter++ == 10) {
            playTime += currentMillis - lastTickMillis;
            lastTickMillis = currentMillis;
            tickCounter = 0;
            GameData.elapsedTime = playTime;
        }
    }

    private boolean hasMoreLevels() {
        // stepCount is checked before advanceSlot raises it, so six levels are played, indices 0
        // to 5.
        return (!GameData.gameOver && stepCount < 5);
    }

    private void advanceSlot() {
        if (GameData.raceWon) {
            stepCount++;
        }
        // The first call comes from state 7 with raceWon false and stepCount 0, so it picks
        // levelOrder[0].
        currentSlot = GameData.levelOrder[stepCount];
        GameData.currentLevel = currentSlot;
    }

    public final void paint(Graphics g) {
        if (activeScreen != null) {
            // A RuntimeException from the active screen's paint is dropped so painting goes on
            // next frame.
            try {
                activeScreen.paint(g);
            } catch (RuntimeException e) {
            }
        }
    }

    private void startHud() {
        hud.start();
    }

    public final void onResume() {
        // Restamping here keeps the countdown seconds out of play time.
        lastTickMillis = System.currentTimeMillis();
        resumed = true;
    }

    public final void onKeyEvent(int keyCode, int gameAction, boolean pressed) {
        if (state == 1) {
            // Key codes -1 and 42 pause through state 3; other keys reach the play layer only
            // after the countdown has resumed play.
            if (keyCode == -1 || keyCode == 42) {
                requestState(3);
            } else if (resumed) {
                playLayer.onKeyEvent(keyCode, gameAction, pressed);
            }
        } else if (activeScreen != null) {
            activeScreen.onKeyEvent(keyCode, gameAction, pressed);
        }
    }

    public final void onPauseRequest() {
        if (state == 1) {
            requestState(16);
        }
    }

    public final void onSelection(HudOverlay screen, int id) {
        int exitCode;
        if (transition != null) {
            // The choice must be read before the field is cleared below.
            exitCode = transition.selectedId;
        } else {
            exitCode = 0;
        }
        transition = null;
        switch (screen.mode) {
            case 0:
                menu.mode = 1;
                menu.rightId = 1;
                activeScreen = menu;
                break;
            case 1:
                if (id == 1) {
                    requestState(4);
                }
                break;
            case 2:
                switch (exitCode) {
                    case 5:
                        requestState(15);
                        break;
                    case 8:
                        requestState(4);
                        break;
                }
                break;
            case 3:
                if (id == 1) {
                    requestState(12);
                    return;
                }
                break;
            case 5:
                requestState(15);
                break;
        }
    }

    private void ensureTransition() {
        if (transition == null) {
            transition = new AnimatedScreen(this);
        }
        // One AnimatedScreen is reused; it is stopped each time before a state gives it a new mode
        // and state.
        transition.stop();
    }

    /**
     * Static entry used by the state 4 loader thread.
     */
    public static void refreshHud(GameStateMachine machine) {
        machine.updateHud();
    }
}
