package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A racer on the map, driven by a {@link Layer}. It walks a pixel a step on open ground (neither
 * solid nor liquid), never below the start row, at half speed on sticky cells, and takes the
 * charge of each cell it enters.
 */
public final class Piece
{
    /** The point the piece stands on, in map pixels. */
    public Position position;
    /** The map cell it stands on. */
    public TileCoord coord;
    /** The charges carried, by kind 0..3. */
    public Troop[] troops = new Troop[4];
    /** The charge gauge, 0..8. */
    public int stock;
    /** The piece's character. */
    public int team;
    /** The HUD's three team slots; -1 shows the team's own icon. */
    public int[] slots = {-1, -1, -1};
    private final Layer layer;
    private int mode;
    private final Image standing;
    /** Walking frames facing up, down, left and right. */
    private final Image[][] walking;
    private int facing = -1;
    private int walked;
    private int stickySteps;
    private final Position direction = new Position(0, 0);
    private final Position probe = new Position(0, 0);

    /** Places a piece of a character at the centre of one of the map's two start cells. */
    public Piece(int team, Layer layer, TileGrid grid, int edge)
    {
        this.team = team;
        this.layer = layer;
        TileCoord start = grid.edgeCell(edge);
        // Offsets from the cell's corner to its centre point.
        position = new Position(0, 0).setFromIso(start.col, start.row);
        position.x += 15;
        position.y += 8;
        TileCoord cell = grid.pointToCell(position);
        // Its own TileCoord, which moveBy then updates in place.
        coord = new TileCoord(cell.col, cell.row);
        Image strip = Assets.loadImage("g" + team, "gs");
        standing = Assets.firstFrame(strip);
        walking = new Image[][] {Assets.splitFrames1(strip), Assets.splitFrames5(strip),
                Assets.splitFrames9(strip), Assets.splitFrames13(strip)};
    }

    /** Mode 1 lets the piece move; 0 holds it. */
    public final void setMode(int mode)
    {
        this.mode = mode;
    }

    /** Takes one step in the direction its layer chooses; every other step is lost on sticky cells. */
    public final void step(TileGrid grid)
    {
        if (mode != 1) return;
        layer.steer(this, grid, direction);
        int dx = direction.x;
        int dy = direction.y;
        // On a diagonal the vertical part picks the facing.
        facing = dy < 0 ? 0 : dy > 0 ? 1 : dx < 0 ? 2 : dx > 0 ? 3 : -1;
        // Standing still returns before the count; the count is not reset off sticky ground, so
        // its parity carries to the next sticky cell.
        if (facing == -1 || grid.isSticky(position) && ++stickySteps % 2 == 0) return;
        // A blocked diagonal tries the horizontal part, then the vertical, so the piece slides
        // along walls.
        if (!moveBy(grid, dx, dy) && !moveBy(grid, dx, 0)) moveBy(grid, 0, dy);
    }

    /** True if the map point (x, y) is open ground, not below the start row. */
    public final boolean canEnter(TileGrid grid, int x, int y)
    {
        probe.setXY(x, y);
        TileCoord cell = grid.pointToCell(probe);
        return grid.inBounds(cell.col, cell.row) && !grid.isBlocked(probe) && !grid.isBelowLimit(probe);
    }

    private boolean moveBy(TileGrid grid, int dx, int dy)
    {
        // A zero move reports failure so the caller tries the other axis.
        if (dx == 0 && dy == 0 || !canEnter(grid, position.x + dx, position.y + dy)) return false;
        position.setXY(position.x + dx, position.y + dy);
        walked++;
        TileCoord cell = grid.pointToCell(position);
        // Charges are taken only on entering a new cell.
        if (cell.col == coord.col && cell.row == coord.row) return true;
        coord.col = cell.col;
        coord.row = cell.row;
        int charge = grid.takeCharge(coord.col, coord.row);

        if (charge > 0)
        {
            int kind = 0;
            while (1 << kind != charge) kind++;
            // Kind 3 uses the same icon as kind 0.
            if (troops[kind] == null) troops[kind] = new Troop(Troop.iconFor(team, kind % 3));
            // The gauge grows by the charge's value, capped: 6 + 4 gives 8.
            stock = Math.min(8, stock + charge);
        }

        return true;
    }

    /**
     * Draws the piece standing on its point as seen by a camera, moved dx to the right and dy up
     * (as the rival's small view places its tiles).
     */
    public final void draw(Graphics g, Camera camera, int dx, int dy)
    {
        Position screen = camera.toScreen(position);
        // A four-frame cycle advancing every 4 pixels walked, so it repeats every 16 pixels.
        Image frame = facing < 0 ? standing : walking[facing][walked / 4 % 4];
        g.drawImage(frame, screen.x + dx + 1, screen.y - dy + 5, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
