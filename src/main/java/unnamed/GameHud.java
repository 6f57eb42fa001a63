/*
 * Draws each frame of the race view and steps the start countdown. loadLevel takes the pieces,
 * focused piece and grid from the PieceTracker and binds the map renderer, leaving the HUD hidden
 * and counting down. start then shows it, stamps the countdown clock and resets the tracker.
 * onFrame either steps the countdown once a second or passes the tick to tracker.update. paint
 * reads pieces and grid, so it depends on a successful loadLevel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * In-gameplay heads-up display: renders the level via {@link Camera} /
 * {@link MinimapView}, the two tracked {@link Piece}s, the minimap overlay,
 * and the status bar (progress dots, icons, timer).
 * Owns the start-of-level countdown; when it runs out the owner is resumed
 * and both pieces are switched to mode 1.
 */
public final class GameHud implements GameLayer {

    private Camera viewport;
    private TextBundle messageFont;
    private GlyphSet smallFont;
    private MinimapView mapRenderer;
    private Image dotImage;
    private Image backgroundImage;
    private Image bottomBar;
    private Image clockIcon;
    private GameStateMachine owner;

    /**
     * Starts at 3 and drops by one each second: 2, 1, then 0 shows a message, and the step to -1
     * ends the countdown, so play starts after four seconds.
     */
    public int countdown = 3;
    /**
     * Gates onFrame and is also read by GameStateMachine before it adds play time; cleared by
     * deactivate, onPauseRequest and loadLevel.
     */
    public boolean visible = false;

    private Camera minimapViewport;
    private Piece[] pieces;
    private PieceTracker tracker;
    /**
     * start restamps this, so time spent hidden does not count toward the next countdown step.
     */
    private long lastSecondMillis;
    public boolean countingDown;
    private TileGrid grid;

    private Image panelImage;
    private Image[] troopIcons;

    private int leftPanelX;
    private int leftPanelY;
    private int rightPanelX;
    private int rightPanelY;

    private char[] timeDigits = new char[4];

    public GameHud(GameStateMachine owner) {
        this.owner = owner;
        this.viewport = new Camera();
        this.mapRenderer = new MinimapView();
        this.minimapViewport = new Camera(50, 58);
        this.tracker = new PieceTracker(this);
        messageFont = Assets.getPrimaryFont();
        smallFont = Assets.getBarFont();
        panelImage = Assets.loadImage("p", "f");
        backgroundImage = Assets.loadImage("i", "u");
        bottomBar = Assets.loadImage("i", "d");
        dotImage = Assets.loadCachedImage("i", "p", true);
        troopIcons = Assets.loadTroopIcons();
        clockIcon = Assets.loadImage("i", "b");
    }

    public final void paint(Graphics g) {
        try {
            // A failure while drawing the map is swallowed so the pieces and bars are still drawn
            // this frame.
            mapRenderer.drawViewport(g, viewport);
        } catch (Exception e) {
        }
        // the piece further down the screen is drawn last
        int backIndex = pieces[0].position.y > pieces[1].position.y ? 1 : 0;
        pieces[backIndex].draw(g, viewport, 0, 0);
        pieces[1 - backIndex].draw(g, viewport, 0, 0);

        // anchorPoint returns the grid's shared scratch Position, so each anchor is converted and
        // stored before the next query.
        Position anchor = grid.anchorPoint(true);
        Position panelLeft = viewport.toScreen(anchor);
        leftPanelX = panelLeft.x;
        leftPanelY = panelLeft.y;
        anchor = grid.anchorPoint(false);
        Position panelRight = viewport.toScreen(anchor);
        rightPanelX = panelRight.x;
        rightPanelY = panelRight.y;
        // Both panels are skipped only when the left 70 by 106 box lies wholly above or left of
        // the screen and the right box starts past the right edge or reaches the bottom; drawPanel
        // repeats its own side's test.
        if (leftPanelX + 70 >= 0 && leftPanelY + 106 >= 0
                || rightPanelX <= 128 && rightPanelY + 106 < 128) {
            drawPanel(g, true, leftPanelX, leftPanelY);
            drawPanel(g, false, rightPanelX, rightPanelY);
        }
        g.setClip(1, 1, 128, 128);
        drawStatusBar(g);
        if (GameData.showMinimap) {
            if (tracker.focus == pieces[1]) {
                minimapViewport.target = pieces[0];
            } else {
                minimapViewport.target = pieces[1];
            }
            // When the other piece's minimap view fits wholly inside the main viewport, the
            // minimap is turned off for good by clearing GameData.showMinimap; the return also
            // skips the countdown box this frame.
            if (minimapViewport.getPosition().x > viewport.getPosition().x
                    && minimapViewport.getPosition().y > viewport.getPosition().y
                    && minimapViewport.viewSize.x + minimapViewport.getPosition().x < viewport.getPosition().x
                    + viewport.viewSize.x
                    && minimapViewport.viewSize.y + minimapViewport.getPosition().y < viewport.getPosition().y
                    + viewport.viewSize.y) {
                GameData.showMinimap = false;
                mapRenderer.minimapIcon = null;
                return;
            }
            mapRenderer.drawMinimap(g, pieces, minimapViewport);
        }
        if (countingDown) {
            drawCountdown(g);
        }
    }

    /**
     * Each piece's dot sits along an 80 px track by its row between the target row and origin row:
     * with a 40-row span and a piece 20 rows past the target, x = 7 + 20 * 80 / 40 = 47. Shifting
     * the dot image left by j * 8 inside an 8 px clip picks frame j.
     */
    private void drawStatusBar(Graphics g) {
        g.drawImage(backgroundImage, 1, 1, Graphics.TOP | Graphics.LEFT);
        int topRow = tracker.grid.target.row;
        int range = tracker.grid.origin.row - topRow;
        Piece[] ps = tracker.pieces;
        int min = 0;
        int max = 0;
        int pos;
        int total;
        for (int j = 0; j < ps.length; j++) {
            total = tracker.grid.pointToCell(ps[j].position).row;
            pos = total - topRow;
            // Both branches draw alike, but a piece at or past the offset of piece min becomes the
            // new min, so min ends as the piece with the largest offset, later ones winning ties,
            // and min + 1 is printed.
            max = tracker.grid.pointToCell(ps[min].position).row - topRow;
            if (pos < max) {
                total = 7 + pos * 80 / range;
                g.setClip(total + 1, 3, 8, 8);
                g.drawImage(dotImage, total - j * 8 + 1, 3, Graphics.TOP | Graphics.LEFT);
            } else {
                total = 7 + pos * 80 / range;
                g.setClip(total + 1, 3, 8, 8);
                g.drawImage(dotImage, total - j * 8 + 1, 3, Graphics.TOP | Graphics.LEFT);
                min = j;
            }
        }
        g.setClip(1, 1, 128, 128);
        smallFont.drawNumber(g, min + 1, 101, 4);
        g.drawImage(bottomBar, 1, 99, Graphics.TOP | Graphics.LEFT);
        g.setClip(107, 102, 21, 25);
        g.drawImage(clockIcon, 107, 102, Graphics.TOP | Graphics.LEFT);
        // With stock above 0, a second clock frame, taken 21 px further into the image, is clipped
        // to grow up from the bottom: stock 8 clips from y 103 at 24 high, stock 4 from y 115 at
        // 12 high.
        if ((total = tracker.focus.stock) > 0) {
            g.setClip(107, 103 + (8 - total) * 3, 21, 24 - (8 - total) * 3);
            g.drawImage(clockIcon, 86, 102, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(1, 1, 129, 129);
        pos = 39;
        int iconIndex = 102;
        // Troop icons are 11 px squares 12 px apart, two per row: indices 0 and 1 at y 102, index
        // 2 restarts at x 39 on y 116; iconIndex holds the row's y here.
        Troop[] troops = tracker.focus.troops;
        for (int idx = 0; idx < troops.length; idx++) {
            if (idx == 2) {
                pos = 39;
                iconIndex = 116;
            }
            g.setClip(pos, iconIndex, 11, 11);
            if (troops[idx] != null) {
                total = troops[idx].iconIndex;
                // A rank from 0 to 4 swaps in icon 18 + rank / 3, so ranks 0 to 2 use 18 and 3 to
                // 4 use 19.
                if (troops[idx].rank > -1 && troops[idx].rank < 5) {
                    total = 18 + troops[idx].rank / 3;
                }
                g.drawImage(troopIcons[total], pos, iconIndex,
                        Graphics.TOP | Graphics.LEFT);
            }
            pos += 12;
        }
        g.setClip(1, 1, 129, 129);
        pos = 2;
        iconIndex = 112;
        // Three slot icons at y 112; a slot of 5 or more draws nothing, 0 to 4 use icon 18 or 19,
        // and a negative slot shows Troop.iconFor's team icon.
        for (int idx = 0; idx < 3; idx++) {
            total = Troop.iconFor(tracker.focus.team, idx);
            int slot = tracker.focus.slots[idx];
            g.setClip(pos, iconIndex, 11, 11);
            if (slot < 5) {
                int icon = total;
                if (slot > -1 && slot < 5) {
                    icon = 18 + slot / 3;
                }
                g.drawImage(troopIcons[icon], pos, iconIndex,
                        Graphics.TOP | Graphics.LEFT);
            }
            pos += 12;
        }
        g.setClip(1, 1, 129, 129);
        formatTime(GameData.elapsedTime);
        // Digits land at x 65, 75, 86 and 96, leaving an 11 px gap between minutes and seconds.
        for (int idx = 0; idx < 4; idx++) {
            smallFont.drawChar(g, timeDigits[idx],
                    65 + 10 * (idx > 1 ? idx - 1 : idx) + (idx > 1 ? 11 : 0), 115);
        }
    }

    /**
     * The clip keeps the box on screen: anchorX -20 gives x 1 and width 50. The left panel is
     * drawn 70 px left of its anchor, so it shows image columns from 70 on, while the right panel
     * shows the first 70.
     */
    private void drawPanel(Graphics g, boolean left, int anchorX, int anchorY) {
        if (anchorX + 70 >= 0 && anchorY + 106 >= 0 && left
                || anchorX <= 128 && anchorY + 106 < 128 && !left) {
            int clipX = anchorX + 1;
            if (anchorX + 1 < 1) {
                clipX = 1;
            }
            int clipY = anchorY + 1;
            if (anchorY + 1 < 1) {
                clipY = 1;
            }
            int clipW = anchorX + 70 > 128 ? 128 - anchorX
                    : anchorX < 0 ? 70 + anchorX : 70;
            int clipH = anchorY + 106 > 128 ? 128 - anchorY
                    : anchorY < 0 ? 106 + anchorY : 106;
            g.setClip(clipX, clipY, clipW, clipH);
            g.drawImage(panelImage, (left ? anchorX - 70 : anchorX) + 1, anchorY + 1,
                    Graphics.TOP | Graphics.LEFT);
            g.setColor(14595851);
            g.drawLine(anchorX + 1 - 2 + 70, anchorY + 1 + 62, anchorX + 1 - 2 + 70, anchorY + 1
                    + 106);
            g.setColor(10192128);
            g.drawLine(anchorX + 1 - 1 + 70, anchorY + 1 + 62, anchorX + 1 - 1 + 70, anchorY + 1
                    + 106);
        }
    }

    private void drawCountdown(Graphics g) {
        g.setColor(16777198);
        g.fillRoundRect(41, 60, 60, 26, 18, 18);
        if (countdown > 0) {
            smallFont.drawNumber(g, countdown, 68, 68);
        } else {
            messageFont.drawText(g, 53, 68, 52);
        }
    }

    public final void start() {
        visible = true;
        if (countingDown) {
            lastSecondMillis = System.currentTimeMillis();
        }
        tracker.reset();
    }

    public final void onPauseRequest() {
        visible = false;
    }

    public final void deactivate() {
        visible = false;
    }

    public final void onFrame(long tick) {
        if (visible) {
            if (countingDown) {
                tickCountdown(tick);
            } else {
                tracker.update(tick);
            }
        }
    }

    private void tickCountdown(long currentMillis) {
        // At most one step per call, and the stamp moves to the current time rather than 1000 ms
        // on, so a late frame delays all later steps.
        if (currentMillis - lastSecondMillis >= 1000L) {
            countdown--;
            if (countdown < 0) {
                countingDown = false;
                owner.onResume();
                pieces[0].setMode(1);
                pieces[1].setMode(1);
            }
            lastSecondMillis = currentMillis;
        }
    }

    /**
     * On OutOfMemoryError the owner shows message 74 and a RuntimeException is thrown, which
     * GameStateMachine's loader thread catches; any other exception is swallowed, keeping the
     * previous level's fields.
     */
    public final void loadLevel(Layer[] layers, int slot) {
        try {
            tracker.load(layers, slot);
            pieces = tracker.pieces;
            viewport.target = tracker.focus;
            grid = tracker.grid;
            mapRenderer.bind(grid, viewport);
            countingDown = true;
            countdown = 3;
            visible = false;
        } catch (OutOfMemoryError e) {
            owner.showMessage(74);
            throw new RuntimeException();
        } catch (Exception e) {
        }
        System.gc();
    }

    /**
     * 125000 ms gives '0','2','0','5'; minutes are not wrapped at 60.
     */
    private void formatTime(long ms) {
        for (int which = 0; which < 2; which++) {
            int part;
            if (which < 1) {
                part = (int) (ms / 60000L);
            } else {
                part = (int) (ms / 1000L % 60L);
            }
            if (part < 10) {
                timeDigits[which * 2] = '0';
                timeDigits[which * 2 + 1] = GlyphSet.digitChar(part);
            } else {
                timeDigits[which * 2] = GlyphSet.digitChar(part / 10);
                timeDigits[which * 2 + 1] = GlyphSet.digitChar(part % 10);
            }
        }
    }

    public final void onRaceFinished() {
        owner.requestState(2);
    }

    public final void onKeyEvent(int keyCode, int gameAction, boolean pressed) {
    }
}
