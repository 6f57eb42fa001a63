package unnamed;

/** A view of the map of a given size, centred on the piece it follows. */
public final class Camera
{
    /** The piece the view follows. */
    public Piece target;
    /** Width and height of the view. */
    public Position viewSize;
    private Position position = new Position(0, 0);
    private Position screenPoint = new Position(0, 0);

    /** A full-screen view, 128x128. */
    public Camera()
    {
        this(128, 128);
    }

    public Camera(int width, int height)
    {
        viewSize = new Position(width, height);
    }

    /** Returns the map point at the view's top left; reused by the next call. */
    public final Position getPosition()
    {
        position.setXY(target.position.x - viewSize.x / 2, target.position.y - viewSize.y / 2);
        return position;
    }

    /** Returns a map point relative to the view's top left; reused by the next call. */
    public final Position toScreen(Position point)
    {
        Position origin = getPosition();
        screenPoint.setXY(point.x - origin.x, point.y - origin.y);
        return screenPoint;
    }
}
