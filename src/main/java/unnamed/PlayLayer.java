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
    public final void onKeyEvent(int key, int modifiers, boolean isPress)
    {
        switch (key)
        {
            case -59:
                up = isPress;
                break;

            case -60:
                down = isPress;
                break;

            case -61:
                left = isPress;
                break;

            case -62:
                right = isPress;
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
        direction.setXY((right ? 1 : 0) - (left ? 1 : 0), (down ? 1 : 0) - (up ? 1 : 0));
    }
}
