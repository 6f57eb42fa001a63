package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for overlays that show up to two labelled choices at the bottom of the screen.
 */
public abstract class HudOverlay implements GameLayer
{
    public int leftId;
    public int rightId;
    public int pendingId;
    public int panelColor;
    public GameEventListener screen;
    public int selectedId;
    public int extraValue;
    public int mode;

    /** Initializes default values. */
    public HudOverlay()
    {
        // An id of 0 means no choice; paint skips such a side and onKeyEvent treats 0 as nothing
        // picked.
        leftId = 0;
        rightId = 0;
        pendingId = 0;
        panelColor = 0xEDD360;
    }

    /**
     * Handles key input for choosing a slot.
     * @param keyCode pressed key
     * @param gameAction the key's game action
     * @param pressed true on key press
     */
    public void onKeyEvent(int keyCode, int gameAction, boolean pressed)
    {
        if (pressed)
        {
            // selectedId is not cleared here, so it keeps its last value until clearSelection is
            // called.
            switch (keyCode)
            {
                case -62:
                    selectedId = rightId;
                    break;

                case -61:
                    selectedId = leftId;
                    break;

                // With exactly one side shown this key takes that side; with both shown it leaves
                // selectedId unchanged.
                case -26:
                    if (leftId == 0)
                    {
                        selectedId = rightId;
                        break;
                    }

                    if (rightId == 0)
                        selectedId = leftId;

                    break;

                case -4:
                    selectedId = rightId;
                    break;

                case -1:
                case 42:
                    selectedId = leftId;
                    break;

                default:
                    break;
            }

            // Falls back to pendingId when no side was chosen; any nonzero result clears all three
            // ids and notifies the screen.
            if (selectedId == 0)
                selectedId = pendingId;

            if (selectedId != 0)
                reset();
        }
    }

    /** Clears any selected item. */
    public void clearSelection()
    {
        selectedId = 0;
    }

    public final void onPauseRequest() {}

    /** Resets the overlay state and reports the selection. */
    public void reset()
    {
        // Ids are cleared before onSelection runs, so the listener sees an empty overlay and may
        // set new choices.
        leftId = 0;
        rightId = 0;
        pendingId = 0;
        if (screen != null) screen.onSelection(this, selectedId);
    }

    /** Does nothing by default. */
    public void onFrame(long timeMs) {}

    /**
     * Paints the panels for the left and right choices.
     * @param g graphics context
     */
    public void paint(Graphics g)
    {
        GlyphSet bf = Assets.getFruitFont();
        TextBundle tf = Assets.getPrimaryFont();

        if (leftId != 0)
        {
            // The panel is 10 px wider than the text, which is drawn 6 px in from its left edge.
            int fw = bf.measure(tf.getText(labelTextId(leftId))) + 10;
            g.setColor(panelColor);
            g.fillRoundRect(7, 112, fw, 16, 17, 17);
            g.setColor(0);
            g.drawRoundRect(7, 112, fw, 16, 17, 17);
            tf.drawText(g, 13, 114, labelTextId(leftId));
        }

        if (rightId != 0)
        {
            int fw = bf.measure(tf.getText(labelTextId(rightId)));
            // Right-aligned: rx + fw + 10 is 127 for any text width, e.g. width 40 gives rx 77.
            int rx = 123 - (fw + 6);
            fw += 10;
            g.setColor(panelColor);
            g.fillRoundRect(rx, 112, fw, 16, 17, 17);
            g.setColor(0);
            g.drawRoundRect(rx, 112, fw, 16, 17, 17);
            tf.drawText(g, rx + 6, 114, labelTextId(rightId));
        }
    }

    /** Maps a choice id to the id of its label text. */
    public int labelTextId(int id)
    {
        int result;

        switch (id)
        {
            case 1:
                result = 1;
                break;

            case 2:
                result = 71;
                break;

            case 3:
                result = 59;
                break;

            case 4:
                result = 60;
                break;

            case 5:
                result = 2;
                break;

            case 6:
                result = 69;
                break;

            case 7:
                result = 70;
                break;

            // Unknown ids share label 2 with id 5.
            default:
                result = 2;
                break;
        }

        return result;
    }
}
