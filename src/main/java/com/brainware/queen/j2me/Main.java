/*
 * Runs the game as a phone MIDlet. startApp builds the canvas, the state machine and three LCDUI
 * menus, starts the frame thread and shows the main menu. The field current holds the layer the
 * canvas runs. Menu choices set GameData flags and hand the canvas back to the state machine
 * through play, or swap current to a high-score ResultScreen whose OK returns through onSelection.
 * Frames, paints and keys all lock the canvas, so a layer never gets two of them at once.
 */
package com.brainware.queen.j2me;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import unnamed.Assets;
import unnamed.GameData;
import unnamed.GameEventListener;
import unnamed.GameLayer;
import unnamed.GameStateMachine;
import unnamed.HudOverlay;
import unnamed.ResultScreen;

/**
 * The MIDlet: runs the game's state machine on a full-screen canvas, a frame every 50 ms, and
 * shows the main menu and the in-game menu.
 */
public final class Main extends MIDlet implements CommandListener, GameEventListener {

    /**
     * Sleep after each frame. With onFrame and painting added, one loop takes at least this long.
     */
    private static final int FRAME_MILLIS = 50;

    private Display display;
    private GameStateMachine machine;
    /** What the canvas runs: the state machine, or the high-score table. */
    private GameLayer current;
    private GameCanvas canvas;
    private List mainMenu;
    private List characterMenu;
    private List gameMenu;
    private boolean running;

    protected void startApp() {
        // The phone calls startApp again when it resumes from pause. Only the first call builds
        // the state.
        if (machine != null) {
            return;
        }
        display = Display.getDisplay(this);
        canvas = new GameCanvas();
        machine = new GameStateMachine(this);
        current = machine;
        mainMenu = createMenu("Queen", new String[] {"New game", "Continue", "High scores", "Exit"});
        // One name per character index, so the character menu's selected row can go straight into
        // GameData.selectedIndex.
        String[] names = new String[6];
        for (int i = 0; i < 6; i++) {
            names[i] = new String(Assets.getPrimaryFont().getText(Assets.nameTextId(i)));
        }
        characterMenu = createMenu("Character", names);
        gameMenu = createMenu("Paused", new String[] {"Continue", "Restart", "Main menu"});
        running = true;
        // The thread starts after running is set true; otherwise its loop would end at once.
        new Thread(canvas).start();
        showScreen(2);
    }

    /** The phone pauses the MIDlet (as on a call): the game pauses as when hidden. */
    protected void pauseApp() {
        // hideNotify takes the same path. When the high-score table is showing, the table gets the
        // request, not the state machine.
        current.onPauseRequest();
    }

    protected void destroyApp(boolean unconditional) {
        // Ends the frame loop after its current pass.
        running = false;
        machine.sound.stop();
    }

    /** Shows the main menu (2) or the in-game menu (3). */
    public void showScreen(int id) {
        // Any id other than 2 shows the in-game menu.
        display.setCurrent(id == 2 ? mainMenu : gameMenu);
    }

    private List createMenu(String title, String[] items) {
        List menu = new List(title, List.IMPLICIT, items, null);
        menu.setCommandListener(this);
        return menu;
    }

    public void commandAction(Command command, Displayable menu) {
        // IMPLICIT lists report a choice through the select command, so the chosen row is the
        // selected index.
        int item = ((List) menu).getSelectedIndex();
        if (menu == mainMenu) {
            switch (item) {
                case 0:
                    display.setCurrent(characterMenu);
                    break;
                case 1:
                    // Continue clears newGame so the state machine resumes the saved tournament.
                    GameData.newGame = false;
                    play();
                    break;
                case 2:
                    ResultScreen results = new ResultScreen();
                    results.screen = this;
                    results.clearSelection();
                    // The canvas runs the table until its OK calls onSelection, which restores the
                    // machine.
                    current = results;
                    display.setCurrent(canvas);
                    break;
                default:
                    destroyApp(true);
                    notifyDestroyed();
            }
        } else if (menu == characterMenu) {
            GameData.selectedIndex = item;
            GameData.newGame = true;
            play();
        } else if (item == 2) {
            machine.onSaveRequest();
        } else {
            // Row 0 (Continue) sets restart false and row 1 (Restart) sets it true; both resume
            // play.
            GameData.restart = item == 1;
            play();
        }
    }

    /** Hands the canvas back to the state machine and lets it go on. */
    private void play() {
        display.setCurrent(canvas);
        machine.onReturnKey();
    }

    /** The high-score table's OK: back to the main menu. */
    public void onSelection(HudOverlay screen, int id) {
        current = machine;
        showScreen(2);
    }

    /** Runs the frames and passes paints, keys and hiding to the current layer. */
    private final class GameCanvas extends Canvas implements Runnable {

        GameCanvas() {
            setFullScreenMode(true);
        }

        public void run() {
            while (running) {
                // Takes the same monitor as paint and passKey, so a frame never runs in the middle
                // of a paint or a key.
                synchronized (this) {
                    current.onFrame(System.currentTimeMillis());
                }
                repaint();
                // Waits for the paint to finish, so each frame is drawn before the next onFrame.
                serviceRepaints();
                try {
                    Thread.sleep(FRAME_MILLIS);
                } catch (InterruptedException e) {
                }
            }
        }

        protected void paint(Graphics g) {
            // Clears the whole screen to black, since layers paint only their 128x128 area.
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            synchronized (this) {
                current.paint(g);
            }
        }

        protected void keyPressed(int keyCode) {
            passKey(keyCode, true);
        }

        protected void keyReleased(int keyCode) {
            passKey(keyCode, false);
        }

        private synchronized void passKey(int keyCode, boolean pressed) {
            current.onKeyEvent(keyCode, getGameAction(keyCode), pressed);
        }

        protected void hideNotify() {
            current.onPauseRequest();
        }
    }
}
