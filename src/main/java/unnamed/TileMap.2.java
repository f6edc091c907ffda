package unnamed;
import java.util.Vector;

public class TileMap {

    public static TileMap mainBoard, bottomTile, bgPanel, bottomLayer, bottomPanel;
    private static final int[] MOVE_DELAYS;
    private Vector children;
    private Vector pending;

    public Vector commandQueue;

    private int[] rowWidths;

    private int[] offsets;

    private TileMap[] subMaps;

    public static String defaultText = "";

    public boolean busy;
    public TileMap parentMap;
    public TileMap linkedMap;
    private BaseCanvas gameCanvas;
    private Sprite sprite;
    public Sprite activeSprite;

    private long lastTickMs;

    private int[] valuesF;
    private int[] valuesG;

    private int cursor;

    private long lastFrameMs;

    private int flashAccum;

    private int[] tileIds;

    private boolean active3;

    private static int[] keysC;

    private long lastAnimMs;

    public TileMap overlay;

    private char[][] frameTiles;
    private char[][] buttonLabels;
    private Sprite[] iconList;
    public boolean active5;
    private TileMap cursorPanel;
    public boolean hasExtra;
    private int[] anchorPoints;
    public int extraFlags;
    public boolean hasInput;
    public long lastUpdateMs;
    public char[] labelChars;

    private int[] hitBoxes;
    private int[] clipState;
    private int[] cellHeights;
    public char[] alternateChars;
    public boolean active2;
    public boolean active;
    private TileMap dialog;
    public boolean active4;
    private TileMap parentPanel;
    public char[][] labelTexts;
    public int cheatState;
    private int paletteIndex;
    public boolean confirmed;
    private int cursorIndex;

    private int alphaLevel;
    public int gold;

    public BaseCanvas canvasRef;
    private int scrollOffset;
    public boolean hasCaption;
    private int lineCount;
    private int itemCount;
    private int[] lowY;
    public int originY;
    private int[] originX;
    private int[] cellTops;
    public int cursorCol;
    public int cursorRow;
    public boolean allied;
    public boolean animating;
    private boolean[] cellFlags;
    public int[] barPositions;
    private int[] cellSlots;

    public int inputMode;

    public int flagBits2;
    public int elapsedTotal;
    public int count2;
    public int cellWidth, cellHeight, alignment, columnCount;

    public static final int[] DIR_X;
    public static final int[] DIR_Y;

    public boolean pausedMenu;
    public boolean hasPopup;
    public boolean dirty;
    public boolean visible;
    public int anchorIndex;
    public int[] getShape() {
        return ((int[]) getSlot(0));
    }

    public int[] getBounds() {
        return ((int[]) getSlot(0));
    }

    public int[] getCoords() {
        return ((int[]) (int[]) getSlot(0));
    }

    public int[] getCounts() {
        return ((int[]) (int[]) getSlot(2));
    }

    public int[] getTimers() {
        return ((int[]) (int[]) getSlot(1));
    }

    public char[][][] getFrames() {
        return ((char[][][]) getSlot(1));
    }

    public char[] getLabel() {
        return ((char[]) getSlot(5));
    }

    public char[] getTitle() {
        return ((char[]) getSlot(4));
    }

    public boolean update() {
        // In mode 1, the label and alternate character arrays are only re-read from GameScreen
        // while mainBoard is busy. When popup, page 6 or page 4 apply, they keep their previous
        // values. Both arrays are pushed to the canvas every time; a null alternateChars is a
        // valid state.
        switch (GameScreen.instance.cursor3) {
            case 1:
                if (mainBoard.busy) {
                    if (mainBoard.cheatState == 2 || mainBoard.hasPopup) {
                        if (mainBoard.active2) {
                            this.labelChars = (char[]) GameScreen.instance.getSlot0();
                            this.alternateChars = (char[]) GameScreen.instance.getSlot6();
                        } else {
                            this.labelChars = (char[]) GameScreen.instance.getSlot2();
                            this.alternateChars = null;
                        }
                    } else if (GameScreen.instance.peekValue() != 6 && GameScreen.instance.peekValue() != 4) {
                        if (mainBoard.active4 || !mainBoard.active2) {
                            this.labelChars = (char[]) GameScreen.instance.getSlot2();
                            this.alternateChars = null;
                        } else {
                            this.labelChars = null;
                            this.alternateChars = (char[]) GameScreen.instance.getSlot6();
                        }
                    }

                    ((BaseCanvas) GameScreen.instance).altChars = this.alternateChars;
                    ((BaseCanvas) GameScreen.instance).chars = this.labelChars;
                }
                break;

            default:
                ((BaseCanvas) GameScreen.instance).altChars = this.alternateChars;
                ((BaseCanvas) GameScreen.instance).chars = this.labelChars;
        }

        // Zero means no update has run yet, so the first call starts the clock and measures about
        // 0 ms instead of the whole epoch.
        if (lastUpdateMs == 0) {
            lastUpdateMs = System.currentTimeMillis();
        }
        // Each update handles at most 50 ms of game time. When more has passed, lastUpdateMs is
        // moved forward by all but 50 ms, so the backlog is dropped instead of replayed. For
        // example, 180 ms since the last call gives elapsed 50, and the clock is left 50 ms behind
        // "now". The final "lastUpdateMs += elapsed" then catches it up.
        int elapsed = (int) (System.currentTimeMillis() - lastUpdateMs);
        if (elapsed > 50) { // 單幀不超過 50 ms
            lastUpdateMs += elapsed;
            lastUpdateMs -= 50;
            elapsed = 50;
        }

        // Any Throwable in the per-frame logic is printed and swallowed, so one bad frame never
        // stops the loop. The clock and elapsedTotal below still advance by elapsed.
        try {

            if (active) {

                if (hasPopup) {
                    if (gameCanvas.isKeyPressed(15)) {
                        anchorIndex--;
                    } else if (gameCanvas.isKeyPressed(16)) {
                        anchorIndex++;
                    }
                }

                if (!isActive()) {
                    if (pausedMenu) {
                        if (gameCanvas.isKeyPressed(14) || gameCanvas.isKeyPressed(21)) {
                            pausedMenu = false;
                            hasPopup = false;
                            activeSprite = null;
                        }
                    } else {
                        switch (cheatState) {
                            case 0:
                                if (GameScreen.instance.pauseTicks == 0 && gameCanvas.isKeyPressed(14)) {
                                    addCommand(ActionRouter.create(6));
                                }
                                break;

                            case 1:
                                if (GameScreen.instance.pauseTicks == 0) {
                                    if (gameCanvas.isKeyPressed(14)) {
                                        useTile(cursorCol, cursorRow);
                                    }
                                    if (gameCanvas.isKeyPressed(15)) {
                                        stepCursor(1);
                                    }
                                    if (gameCanvas.isKeyPressed(16)) {
                                        stepCursor(2);
                                    }
                                    if (gameCanvas.isKeyPressed(17)) {
                                        stepCursor(3);
                                    }
                                    if (gameCanvas.isKeyPressed(18)) {
                                        stepCursor(4);
                                    }
                                    // These keys move diagonally by combining two single steps.
                                    // The vertical step runs first, so the result depends on
                                    // stepCursor clamping each one independently.
                                    if (gameCanvas.isKeyPressed(1)) {
                                        stepCursor(3);
                                        stepCursor(1);
                                    }
                                    if (gameCanvas.isKeyPressed(3)) {
                                        stepCursor(4);
                                        stepCursor(1);
                                    }
                                    if (gameCanvas.isKeyPressed(7)) {
                                        stepCursor(3);
                                        stepCursor(2);
                                    }
                                    if (gameCanvas.isKeyPressed(9)) {
                                        stepCursor(4);
                                        stepCursor(2);
                                    }
                                }
                                break;

                            case 2:
                                if (gameCanvas.isKeyPressed(14) || gameCanvas.isKeyPressed(21)) {
                                    GameScreen.instance.replaceTopValue(15);
                                }
                                break;

                            case 3:
                                if (gameCanvas.isKeyPressed(14) || gameCanvas.isKeyPressed(21)) {
                                    addCommand(ActionRouter.create(0));
                                    cheatState = 0;
                                    hasPopup = false;
                                }
                                break;
                        }
                    }
                } else {
                    if (gameCanvas.isKeyPressed(14)) {
                        if (itemCount == 5 && hitBoxes != null) {
                            ActionRouter action = ActionRouter.create(hitBoxes[(cursorIndex << 1) + 1]);
                            action.setTarget(GameScreen.instance.pauseTicks);
                            addCommand(action);
                        }
                        ActionRouter action = ActionRouter.create(19);
                        action.setCount(itemCount);
                        addCommand(action);
                        this.frameTiles = null;
                        this.buttonLabels = null;
                        this.clipState = null;
                        this.hitBoxes = null;
                        this.iconList = null;
                        this.anchorPoints = null;
                        itemCount = 0;
                    }
                    // The cursor wraps around buttonLabels. Stepping before 0 goes to the last
                    // entry, and stepping past the last goes back to 0.
                    if ((gameCanvas.isKeyPressed(15) || gameCanvas.isKeyPressed(17))) {
                        if (itemCount == 5 && hitBoxes != null) {
                            cursorIndex--;
                            if (cursorIndex < 0) {
                                cursorIndex = buttonLabels.length - 1;
                            }
                        }
                    }
                    if ((gameCanvas.isKeyPressed(16) || gameCanvas.isKeyPressed(18))) {
                        if (itemCount == 5 && hitBoxes != null) {
                            cursorIndex++;
                            if (cursorIndex >= buttonLabels.length) {
                                cursorIndex = 0;
                            }
                        }
                    }
                }

            }

            // The alpha ping-pongs between 0 and 255 in steps of 5 per update call, not per
            // millisecond. A full swing takes 51 calls, and active5 records the current direction.
            if (!this.active5) {
                this.alphaLevel += 5;
                if (this.alphaLevel >= 255) {
                    this.alphaLevel = 255;
                    this.active5 = true;
                }
            } else {
                this.alphaLevel -= 5;
                if (this.alphaLevel <= 0) {
                    this.alphaLevel = 0;
                    this.active5 = false;
                }
            }

            if (this.active4) {
                dialog.scheduleStep(lineCount, barPositions);
                // Input here is only read once the dialog's bar has reached its target timer
                // value. One scroll step is 2*(firstValue+3). Scrolling up stops at 0, and
                // scrolling down is allowed up to 4 steps below 0.
                if (barPositions[1] == dialog.getIndexedLayer().getTimers()[1]) {
                    if (canvasRef.isKeyPressed(15)) {
                        if (scrollOffset < 0) {
                            scrollOffset += (parentPanel.getFirstValue() + 3) * 2;
                        }
                    } else if (canvasRef.isKeyPressed(16)) {
                        if (scrollOffset > -1 * (parentPanel.getFirstValue() + 3) * 2 * 4) {
                            scrollOffset -= (parentPanel.getFirstValue() + 3) * 2;
                        }
                    }

                    // extraFlags picks among 2 options, or 3 when hasExtra is set, and wraps at
                    // both ends.
                    int count = hasExtra ? 3 : 2;
                    if (canvasRef.isKeyPressed(17)) {
                        extraFlags--;
                        if (extraFlags < 0) {
                            extraFlags = count - 1;
                        }
                    } else if (canvasRef.isKeyPressed(18)) {
                        extraFlags++;
                        if (extraFlags >= count) {
                            extraFlags = 0;
                        }
                    }

                    if (canvasRef.isKeyPressed(14) || canvasRef.isKeyPressed(21)) {
                        if (extraFlags == 0) {
                            mainBoard.active2 = false;
                        }
                        confirmed = true;
                        // When the community check applies and no caption has been shown yet,
                        // confirming is taken back. Page 4 is pushed instead and the caption is
                        // marked as shown, so the next confirm goes through.
                        if (GameScreen.instance.isOperatorCommunityEnabled() && !hasCaption && !GameScreen.instance.dismissable) {
                            GameScreen.instance.duration = GameScreen.instance.elapsedTime;
                            GameScreen.instance.pushValue(4);
                            confirmed = false;
                            hasCaption = true;
                        }
                    }
                }
            }

            // Commands run in order. A finished one is removed and the index stays put, because
            // the next element slides into its place. An unfinished blocking command stops the
            // queue, so later commands wait for it.
            int idx;
            for (idx = 0; idx < commandQueue.size(); ) {
                ActionRouter action = (ActionRouter) commandQueue.elementAt(idx);
                if (action.tick(this, elapsed)) {
                    commandQueue.removeElement(action);
                } else if (action.isBlocking()) {
                    break;
                } else {
                    ++idx;
                }
            }

            if (hasInput && inputMode != 0) {
                // gold doubles as a timer here, and -1 means it has not started. Mode 2 changes to
                // mode 1 after 3000 ms and keeps the overshoot. Mode 1 ends after a further 3000
                // ms.
                if (gold == -1) {
                    gold = 0;
                } else {
                    gold += elapsed;
                }

                switch (inputMode) {
                    case 1:
                        if (gold >= 3000) {
                            if (mainBoard.cheatState == 1 && mainBoard.hasAnyCell()) {
                                visible = false;
                            }

                            setInputMode(0);
                        }
                        break;

                    case 2:
                        if (gold >= 3000) {
                            setInputMode(1);
                            gold -= 3000;
                        }
                        break;
                }

            }

            if (this.active3) {
                if (this.lastFrameMs == 0L) {
                    this.lastFrameMs = System.currentTimeMillis();
                }
                // In flash mode, the slots are shuffled once per 333 ms of accumulated time. The
                // remainder is kept, so no time is lost. A long gap still causes only one shuffle.
                final int elapsed2 = (int) (System.currentTimeMillis() - this.lastFrameMs);
                this.flashAccum += elapsed2;
                if (333 < this.flashAccum) {
                    this.flashAccum %= 333;
                    this.shuffleSlots();
                }
                this.lastFrameMs += elapsed2;
            }

            if (lastTickMs == 0L) {
                lastTickMs = System.currentTimeMillis();
            }
            int elapsed2 = (int) (System.currentTimeMillis() - lastTickMs);
            // 每格依隨機間隔切換 cellFlags 狀態
            for (idx = 0; idx < 12; ++idx) {
                if (isBitSet(idx)) {
                    this.rowWidths[idx] += elapsed2;
                    boolean differs = this.cellFlags[idx];
                    while (this.cellSlots[idx] < this.rowWidths[idx]) {
                        this.rowWidths[idx] -= this.cellSlots[idx];
                        if (!this.cellFlags[idx]) {
                            differs = true;
                        } else {
                            differs = false;
                        }
                        this.cellSlots[idx] = GameScreen.instance.localRandom.nextInt() %
                                (this.cellFlags[idx] ? 4750 : 500);
                        final int[] cellSlots = this.cellSlots;
                        final int n = idx;
                        cellSlots[n] += 250;
                    }
                    this.cellFlags[idx] = differs;
                }
            }
            lastTickMs += elapsed2;

            for (idx = 0; idx < children.size(); ++idx) {
                TileMap child;
                boolean unused = ((child = (TileMap) children.elementAt(idx)).animating);
                long currentMs = System.currentTimeMillis();

                // Slot 4 holds the last time this child was updated, and 0 means never. Slot 3
                // accumulates the child's elapsed time. The animation ends once 500 ms have
                // accumulated.
                if (((long[]) child.getSlot(4))[0] != 0L) {
                    ((long[]) child.getSlot(3))[0] += currentMs - ((long[]) child.getSlot(4))[0];
                }

                final int elapsedMs = (int) ((long[]) child.getSlot(3))[0];
                ((TileMap) child.getSlot(0)).interpolate(elapsedMs, (int[]) child.getSlot(5));
                ((long[]) child.getSlot(4))[0] = currentMs;

                final boolean finished = ((long[]) child.getSlot(3))[0] >= 500L;
                if (finished) {
                    // Removing at idx and then incrementing skips the next child for this frame.
                    // It is picked up on the next update.
                    children.removeElementAt(idx);
                }
            }

            // Only the first pending effect runs; the others wait their turn. Slot 7 selects the
            // kind. Kind 4 bursts in rings over a 5x5 board: centre, then inner ring, then outer
            // ring, one ring every 200 ms. Kind 3 blinks, counting a full blink every two 40 ms
            // toggles, and ends after 20. The other kinds walk two trails outward along the
            // coordinate list every 60 ms and end when both ends have run out.
            if (!pending.isEmpty()) {
                TileMap tileMap;
                boolean unused = ((tileMap = (TileMap) pending.firstElement()).animating);
                long currentMs = System.currentTimeMillis();

                if (((long[]) tileMap.getSlot(8))[0] != 0L) {
                    ((long[]) tileMap.getSlot(1))[0] += currentMs - ((long[]) tileMap.getSlot(8))[0];
                }

                final TileMap mainBoard = TileMap.mainBoard;
                if (((int[]) tileMap.getSlot(7))[0] == 4) {
                    if (((long[]) tileMap.getSlot(1))[0] >= 200L) {
                        ++((int[]) tileMap.getSlot(2))[0];
                        if (((int[]) tileMap.getSlot(2))[0] != 1) {
                            if (((int[]) tileMap.getSlot(2))[0] != 2) {
                                if (((int[]) tileMap.getSlot(2))[0] == 3) {
                                    mainBoard.spawnTrails(1, mainBoard.centerX(0), mainBoard.centerY(0), 0);
                                    mainBoard.spawnTrails(1, mainBoard.centerX(1), mainBoard.centerY(0), 0);
                                    mainBoard.spawnTrails(1, mainBoard.centerX(2), mainBoard.centerY(0), 0);
                                    mainBoard.spawnTrails(1, mainBoard.centerX(3), mainBoard.centerY(0), 0);
                                    mainBoard.spawnTrails(1, mainBoard.centerX(4), mainBoard.centerY(0), 0);
                                    mainBoard.spawnTrails(1, mainBoard.centerX(0), mainBoard.centerY(1), 0);
                                    mainBoard.spawnTrails(1, mainBoard.centerX(4), mainBoard.centerY(1), 0);
                                    mainBoard.spawnTrails(1, mainBoard.centerX(0), mainBoard.centerY(2), 0);
                                    mainBoard.spawnTrails(1, mainBoard.centerX(4), mainBoard.centerY(2), 0);
                                    mainBoard.spawnTrails(1, mainBoard.centerX(0), mainBoard.centerY(3), 0);
                                    mainBoard.spawnTrails(1, mainBoard.centerX(4), mainBoard.centerY(3), 0);
                                    mainBoard.spawnTrails(1, mainBoard.centerX(0), mainBoard.centerY(4), 0);
                                    mainBoard.spawnTrails(1, mainBoard.centerX(1), mainBoard.centerY(4), 0);
                                    mainBoard.spawnTrails(1, mainBoard.centerX(2), mainBoard.centerY(4), 0);
                                    mainBoard.spawnTrails(1, mainBoard.centerX(3), mainBoard.centerY(4), 0);
                                    mainBoard.spawnTrails(1, mainBoard.centerX(4), mainBoard.centerY(4), 0);
                                }
                            } else {
                                mainBoard.spawnTrails(1, mainBoard.centerX(1), mainBoard.centerY(1), 0);
                                mainBoard.spawnTrails(1, mainBoard.centerX(1), mainBoard.centerY(3), 0);
                                mainBoard.spawnTrails(1, mainBoard.centerX(1), mainBoard.centerY(2), 0);
                                mainBoard.spawnTrails(1, mainBoard.centerX(2), mainBoard.centerY(1), 0);
                                mainBoard.spawnTrails(1, mainBoard.centerX(2), mainBoard.centerY(3), 0);
                                mainBoard.spawnTrails(1, mainBoard.centerX(3), mainBoard.centerY(1), 0);
                                mainBoard.spawnTrails(1, mainBoard.centerX(3), mainBoard.centerY(2), 0);
                                mainBoard.spawnTrails(1, mainBoard.centerX(3), mainBoard.centerY(3), 0);
                            }
                        } else {
                            mainBoard.spawnTrails(1, mainBoard.centerX(2), mainBoard.centerY(2), 0);
                        }
                        ((long[]) tileMap.getSlot(1))[0] = 0L;
                        ((long[]) tileMap.getSlot(8))[0] = 0L;
                    }
                    ((long[]) tileMap.getSlot(8))[0] = currentMs;
                } else if (((int[]) tileMap.getSlot(7))[0] != 3) {
                    // Kind 2 uses a different trail colour. Every other walking kind uses -256.
                    int n2 = -256;
                    if (((int[]) tileMap.getSlot(7))[0] == 2) {
                        n2 = -7722014;
                    }
                    if (((long[]) tileMap.getSlot(1))[0] > 60L) {
                        final int[] coords = (int[]) tileMap.getSlot(0);
                        final int n3 = ((int[]) tileMap.getSlot(3))[0] + 1;
                        int n4 = ((int[]) tileMap.getSlot(4))[0] - 1;

                        if (n4 >= 0) {
                            // Coordinates are cell indices on a 5-wide board: x = value % 5, y =
                            // value / 5. For example, 13 is column 3, row 2.
                            mainBoard.spawnTrails(1, mainBoard.centerX(coords[n4] % 5),
                                    mainBoard.centerY(coords[n4] / 5), n2);
                        } else {
                            n4 = 0;
                            ((boolean[]) tileMap.getSlot(5))[0] = false;
                        }
                        final int n5 = n3;
                        int n6;
                        if (n5 < coords.length) {
                            mainBoard.spawnTrails(1, mainBoard.centerX(coords[n5] % 5),
                                    mainBoard.centerY(coords[n5] / 5), n2);
                            n6 = n3;
                        } else {
                            ((boolean[]) tileMap.getSlot(6))[0] = false;
                            n6 = coords.length - 1;
                        }
                        ((int[]) tileMap.getSlot(3))[0] = n6;
                        ((int[]) tileMap.getSlot(4))[0] = n4;
                        ((long[]) tileMap.getSlot(1))[0] = 0L;
                        ((long[]) tileMap.getSlot(8))[0] = 0L;
                    } else {
                        ((long[]) tileMap.getSlot(8))[0] = currentMs;
                    }
                } else {
                    if (((long[]) tileMap.getSlot(1))[0] >= 40L) {
                        if (!((boolean[]) tileMap.getSlot(6))[0]) {
                            ((boolean[]) tileMap.getSlot(6))[0] = true;
                            ++((int[]) tileMap.getSlot(2))[0];
                        } else {
                            ((boolean[]) tileMap.getSlot(6))[0] = false;
                        }
                        ((long[]) tileMap.getSlot(1))[0] = 0L;
                        ((long[]) tileMap.getSlot(8))[0] = 0L;
                    }
                    ((long[]) tileMap.getSlot(8))[0] = currentMs;
                }

                boolean finished;
                if (((int[]) tileMap.getSlot(7))[0] != 3) {
                    if (((int[]) tileMap.getSlot(7))[0] != 4) {
                        finished = (!((boolean[]) tileMap.getSlot(6))[0] &&
                                !((boolean[]) tileMap.getSlot(5))[0]);
                    } else {
                        finished = (((int[]) tileMap.getSlot(2))[0] > 3);
                    }
                } else {
                    finished = (((int[]) tileMap.getSlot(2))[0] >= 20);
                }

                // When an effect finishes, every kind except 4 adds a label at its last
                // coordinate. The next pending effect then gets its first trail spawned right
                // away, so there is no one-frame gap.
                if (finished) {
                    pending.removeElement(tileMap);

                    final int[] coords = (int[]) (int[]) tileMap.getCoords();
                    if (tileMap.getSize() != 4) {
                        addLabel(((int[]) tileMap.getSlot(9))[0],
                                ((int[]) tileMap.getSlot(10))[0],
                                coords[coords.length - 1]);
                    }
                    if (!pending.isEmpty()) {
                        final TileMap tileMap2 = (TileMap) pending.firstElement();
                        if (tileMap2.getSize() != 4) {
                            int n8;
                            if (tileMap2.getSize() != 3) {
                                n8 = -256;
                                final int value = tileMap2.getCoords()[((int[]) tileMap2.getSlot(2))[0]];
                                if (tileMap2.getSize() == 2) {
                                    n8 = -7722014;
                                }
                                mainBoard.spawnTrails(1, mainBoard.centerX(value % 5),
                                        mainBoard.centerY(value / 5), n8);
                            } else {
                                final int[] coords2 = tileMap2.getCoords();
                                for (int n9 = 0; n9 < coords2.length; ++n9) {
                                    mainBoard.spawnTrails(1, mainBoard.centerX(coords2[n9] % 5),
                                            mainBoard.centerY(coords2[n9] / 5), -1);
                                }
                            }
                        }
                    }
                }
            }
            overlay.updateAnimation();
            if (cursorPanel != null) {
                cursorPanel.updateAnimation();
            }

            if (lastAnimMs == 0L) {
                lastAnimMs = System.currentTimeMillis();
            }
            elapsed2 = (int) (System.currentTimeMillis() - lastAnimMs);
            // 移動各項，越過終點者以最後一項取代並移除
            final int elapsed3 = divFixed(elapsed2 << 12, 1000 << 12);
            for (int n10 = 0; n10 < count2; ) {
                originX[n10] += mulFixed(elapsed3, (int) valuesF[n10]);
                cellTops[n10] += mulFixed(elapsed3, (int) valuesG[n10]);
                // An item is done when it moves past its target in the direction it travels,
                // checked on either axis. The last item is copied into its slot and the count
                // shrinks, so order is not kept. The index is not advanced, so the copied item is
                // checked in the same pass.
                if ((valuesF[n10] < 0 && originX[n10] < cellHeights[n10])
                        || (0 < valuesF[n10] && cellHeights[n10] < originX[n10])
                        || (valuesG[n10] < 0 && cellTops[n10] < lowY[n10])
                        || (0 < valuesG[n10] && lowY[n10] < cellTops[n10])) {
                    if (n10 < count2) {
                        if (n10 < count2 - 1) {
                            cellHeights[n10] = cellHeights[count2 - 1];
                            lowY[n10] = lowY[count2 - 1];
                            originX[n10] = originX[count2 - 1];
                            cellTops[n10] = cellTops[count2 - 1];
                            valuesF[n10] = valuesF[count2 - 1];
                            valuesG[n10] = valuesG[count2 - 1];
                            tileIds[n10] = tileIds[count2 - 1];
                        }
                        --count2;
                    }
                } else {
                    ++n10;
                }
            }
            lastAnimMs += elapsed2;

            flagBits2 += elapsed;
            // The dirty flag clears after more than 1000 ms have accumulated in flagBits2. That
            // counter keeps growing while dirty is false.
            if (dirty && flagBits2 > 1000) {
                flagBits2 = 0;
                dirty = false;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        lastUpdateMs += elapsed;
        elapsedTotal += elapsed;

        // Returns false only in state 2, which tells the caller this screen is finished.
        return (cheatState != 2);
    }
}
