package unnamed;

/** Drives the player's piece by the direction keys held. */
public final class PlayLayer extends Layer
{
    private boolean up;
    private boolean down;
    private boolean left;
    private boolean right;

    public PlayLayer(GameStateMachine owner) {}

    /** Notes a direction key going down or up. */
    public final void onKeyEvent(int keyCode, int gameAction, boolean pressed)
    {
        switch (keyCode)
        {
            // Key codes -59..-62 are up, down, left and right; the game action is not used.
            case -59:
                up = pressed;
                break;

            case -60:
                down = pressed;
                break;

            case -61:
                left = pressed;
                break;

            case -62:
                right = pressed;
                break;
        }
    }

    /** Releases every key: one let go while no race ran is not held in the next. */
    public final void reset()
    {
        up = down = left = right = false;
    }

    public final void steer(Piece piece, TileGrid grid, Position direction)
    {
        // Opposite keys cancel: up and down both held give y 0.
        direction.setXY((right ? 1 : 0) - (left ? 1 : 0), (down ? 1 : 0) - (up ? 1 : 0));
    }
}
