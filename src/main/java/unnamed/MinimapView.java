/*
 * Keeps a 192x200 off-screen image of the tile map around the camera and also draws a small framed
 * minimap with two pieces. bind loads the tileset sheets, places the buffer origin near the camera
 * and fills it. drawViewport then copies the buffer to the screen each frame, and when the camera
 * nears a buffer edge, scrollBuffer shifts the pixels and repaints only the uncovered strip
 * through redrawRegion and drawCell. originX/originY and rowIndex/colIndex must move together,
 * since each tile is drawn at its map pixel minus the origin.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MinimapView
{
    private TileGrid grid;
    private Image buffer;
    private Graphics bufferGraphics;
    private Position origin;
    private Position cellPos;
    private TileCoord offsetPos;
    private TileCoord gridPos;
    private TileCoord tileCoord;
    private TileCoord cellCoord;
    private Image[] tileImages;
    /**
     * Map pixel shown at the buffer's top-left corner; drawCell subtracts it from each tile's map
     * position.
     */
    private int originX;
    private int originY;
    /**
     * Cell indices of the buffer's top-left from projectTo; redraw ranges are offsets from these.
     */
    private int rowIndex;
    private int colIndex;
    private int loadedKind;
    public Image minimapIcon;
    private Image scratchImage;

    public MinimapView()
    {
        origin = new Position(0, 0);
        cellPos = new Position(0, 0);
        offsetPos = new TileCoord(0, 0);
        gridPos = new TileCoord(0, 0);
        tileCoord = new TileCoord(0, 0);
        cellCoord = new TileCoord(0, 0);
        loadedKind = -1;
        minimapIcon = null;
        tileImages = new Image[7];
        buffer = Image.createImage(192, 200);
        bufferGraphics = buffer.getGraphics();
    }

    public final void bind(TileGrid level, Camera camera)
    {
        // Sheets are reloaded only when the tileset changes; old references are dropped and
        // collection requested first, so old and new sheets need not be held together.
        if (level != null && loadedKind != level.tileset)
        {
            for (int i = 0; i < 7; i++) tileImages[i] = null;

            System.gc();

            for (int i = 0; i < 7; i++)
                tileImages[i] = Assets.loadImage("s" + level.tileset, "r" + i);

            loadedKind = level.tileset;
            System.gc();
        }

        grid = level;
        // The buffer starts 16 px left of and 8 px above the camera, the same margins drawViewport
        // uses as scroll triggers.
        originX = camera.getPosition().x - 16;
        originY = camera.getPosition().y - 8;
        bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        scrollBuffer(true, 0);
        level.renderer = this;
    }

    public final void drawMinimap(Graphics g, Piece[] pieces, Camera camera)
    {
        int originalX = camera.getPosition().x + 7;
        int originalY = camera.getPosition().y - 20;

        if (minimapIcon == null)
            minimapIcon = Assets.loadImage("i", "m");

        g.drawImage(minimapIcon, 1, 53, Graphics.TOP | Graphics.LEFT);
        g.setColor(13197056);
        g.fillRect(1, 1, 50, 52);
        g.setColor(16763904);
        g.drawLine(1, 53, 1, 1);
        g.setColor(8206107);
        g.drawLine(2, 53, 2, 1);
        g.drawLine(2, 1, 50, 1);
        g.setColor(3347978);
        g.drawLine(51, 1, 51, 53);
        g.setClip(3, 3, 47, 51);
        // Finds the cell under the panel's top-left (camera offset by 7, -20), then walks a 6x7
        // block starting one cell before it.
        gridPos.projectTo(originalX, originalY);
        int startX = gridPos.row;
        int startY = gridPos.col;
        int endX = startX + 5;
        int endY = startY + 6;

        for (int y = startX - 1; y < endX; y++)
            for (int x = startY - 1; x < endY; x++)
            {
                cellPos.setFromIso(x, y);
                grid.size.toCell(x, y, cellCoord);

                if (grid.inBounds(cellCoord.col, cellCoord.row))
                {
                    int screenX = cellPos.x - originalX;
                    // The clamp to 2 moves only the clip origin; the tile is still placed at its
                    // true offset, so one hanging off the left or top is cut at the panel edge.
                    if (screenX < 2) screenX = 2;
                    if (screenX > 49) continue;
                    int screenY = cellPos.y - originalY;
                    if (screenY < 2) screenY = 2;
                    if (screenY > 53) continue;
                    int clipW = 30;
                    // Trims the 30x16 tile clip to end at the panel edge: screenX 30 gives clipW
                    // 19.
                    if (30 + screenX > 49) clipW = 47 - screenX + 2;
                    int clipH = 16;
                    if (16 + screenY > 53) clipH = 51 - screenY + 2;
                    g.setClip(screenX + 1, screenY + 1, clipW, clipH);
                    int kind = grid.cellAt(cellCoord.col, cellCoord.row);
                    // kind / 17 picks one of the seven sheets and kind % 17 a 30 px frame; the
                    // sheet is shifted left so only that frame falls inside the clip, e.g. kind 40
                    // uses sheet 2 shifted 180 px.
                    g.drawImage(tileImages[kind / 17], cellPos.x - originalX - kind % 17 * 30 + 1, cellPos.y - originalY + 1, Graphics.TOP | Graphics.LEFT);
                    g.setClip(3, 3, 47, 51);
                }
            }

        // The piece with the smaller row is drawn first, so the one further down overlaps it.
        if (pieces[0].coord.row > pieces[1].coord.row)
        {
            pieces[1].draw(g, camera, -7, -20);
            pieces[0].draw(g, camera, -7, -20);
        }
        else
        {
            pieces[0].draw(g, camera, -7, -20);
            pieces[1].draw(g, camera, -7, -20);
        }
    }

    public final void drawViewport(Graphics g, Camera camera)
    {
        int viewportWidth = camera.viewSize.x;
        int viewportHeight = camera.viewSize.y;
        g.setClip(1, 1, viewportWidth, viewportHeight);
        g.drawImage(buffer, originX - camera.getPosition().x + 1, originY - camera.getPosition().y + 1, Graphics.TOP | Graphics.LEFT);

        // Keeps at least 16 px horizontally or 8 px vertically of drawn map between the 128-wide
        // view and the buffer edge; crossing a margin scrolls one step toward that side.
        if (originX + 200 - (camera.getPosition().x + 128) <= 16)
            scrollBuffer(false, 2);

        if (camera.getPosition().x - originX <= 16)
            scrollBuffer(false, 1);

        if (camera.getPosition().y - originY <= 8)
            scrollBuffer(false, 3);

        if (originY + 200 - (camera.getPosition().y + 128) <= 8)
            scrollBuffer(false, 4);
    }

    /**
     * Directions 1-4 move left, right, up, down; 32 px across equals two row indices and 16 px
     * down one column index, matching projectTo.
     */
    private void scrollBuffer(boolean fullRedraw, int direction)
    {
        if (fullRedraw)
        {
            origin.setXY(originX, originY);
            offsetPos.projectTo(originX, originY);
            rowIndex = offsetPos.row;
            colIndex = offsetPos.col;
            redrawRegion(colIndex, colIndex + 12, rowIndex, rowIndex + 12);
            scratchImage = null;
        }
        else
        {
            int bufferWidth = buffer.getWidth();
            int bufferHeight = buffer.getHeight();

            switch (direction)
            {
                case 1:
                    rowIndex -= 2;
                    // Snapshots the part that stays and draws it back 32 px to the right; the left
                    // strip keeps stale pixels until redrawRegion repaints it.
                    scratchImage = Image.createImage(buffer, 0, 0, bufferWidth - 32, bufferHeight, 0);
                    bufferGraphics.drawImage(scratchImage, 32, 0, Graphics.TOP | Graphics.LEFT);
                    originX -= 32;
                    redrawRegion(colIndex, colIndex + 14, rowIndex - 1, rowIndex + 4);
                    break;

                case 2:
                    rowIndex += 2;
                    scratchImage = Image.createImage(buffer, 32, 0, bufferWidth - 32, bufferHeight, 0);
                    bufferGraphics.drawImage(scratchImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    originX += 32;
                    redrawRegion(colIndex, colIndex + 14, rowIndex + 9, rowIndex + 13);
                    break;

                case 3:
                    scratchImage = Image.createImage(buffer, 0, 0, bufferWidth, bufferHeight - 16, 0);
                    bufferGraphics.drawImage(scratchImage, 0, 16, Graphics.TOP | Graphics.LEFT);
                    colIndex--;
                    originY -= 16;
                    redrawRegion(colIndex, colIndex + 3, rowIndex, rowIndex + 12);
                    break;

                case 4:
                    scratchImage = Image.createImage(buffer, 0, 16, bufferWidth, bufferHeight - 16, 0);
                    bufferGraphics.drawImage(scratchImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    colIndex++;
                    originY += 16;
                    redrawRegion(colIndex + 9, colIndex + 14, rowIndex, rowIndex + 12);
                    break;

                case 0:
                default:
                    scratchImage = null;
                    return;
            }

            scratchImage = null;
        }
    }

    private void redrawRegion(int minX, int maxX, int minY, int maxY)
    {
        GridMetrics metrics = grid.size;

        for (int y = minY; y < maxY; y++)
            for (int x = minX; x < maxX; x++)
            {
                // Loop values go through toCell, so the ranges are in the same index space as
                // rowIndex/colIndex.
                metrics.toCell(x, y, tileCoord);
                drawCell(tileCoord.col, tileCoord.row);
            }
    }

    public final void drawCell(int x, int y)
    {
        Position position = grid.cellToPoint(x, y);

        if (grid.inBounds(x, y))
        {
            int kind = grid.cellAt(x, y);
            int originalClipX = bufferGraphics.getClipX();
            int originalClipY = bufferGraphics.getClipY();
            int originalClipWidth = bufferGraphics.getClipWidth();
            int originalClipHeight = bufferGraphics.getClipHeight();
            // Clips to the cell's 30x16 box so only one frame of the sheet shows; the previous
            // clip is saved and restored so callers keep theirs.
            bufferGraphics.setClip(position.x - originX, position.y - originY, 30, 16);
            bufferGraphics.drawImage(tileImages[kind / 17], position.x - originX - kind % 17 * 30, position.y - originY, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
        }
    }
}
