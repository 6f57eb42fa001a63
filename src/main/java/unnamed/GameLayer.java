package unnamed;

import javax.microedition.lcdui.Graphics;

/** A screen of the game that the canvas runs: it gets the frames and keys and paints itself. */
public interface GameLayer
{
    /** Advances the layer to the given time. */
    void onFrame(long currentMillis);

    /** Paints the layer in the 128x128 area at offset 1. */
    void paint(Graphics g);

    /**
     * Handles a key.
     * @param keyCode the phone's key code
     * @param gameAction the key's game action
     * @param pressed true on press, false on release
     */
    void onKeyEvent(int keyCode, int gameAction, boolean pressed);

    /** Called when the phone hides the game. */
    void onPauseRequest();
}
