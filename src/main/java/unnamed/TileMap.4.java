package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public class TileMap
{
    public static final int[] DIR_X;
    public static final int[] bufferTable;
    private Vector children;
    private Vector pendingItems;
    private int[] cellYs;
    private byte[] cellIndex;
    private int[] offsets;
    private TileMap[] subMaps;
    private int frameCounter2;
    private int currentIndex;
    private int[] updateFlags;
    private boolean[] cellFlags;
    private int[] resultXs;
    private int[] originX;
    private int[] cellTops;
    private int[] tileIds;
    private int pendingValue;
    public int infoPaddingX;
    public int dialogTop;
    public int dialogSize;
    private static int instanceCount;

    public static TileMap bgPanel;
    public static TileMap bottomTile;
    public static TileMap bottomLayer;

    private char[][] frameTiles;
    private int count;
    private boolean flipped;
    private char[][] buttonLabels;
    private long lastTickMs;
    private boolean delayTimeOut;
    private char[][] hintLabels;
    private char[][] glyphs;
    private int[] buttonValues;
    private int[] hitBoxes;
    private int lineCount;
    private int bottomOffset;
    private int cursorIndex;
    private TileMap parentPanel;
    private Sprite leftIcon;
    private Sprite barSprite;
    private Sprite okSprite;
    private Sprite cancelSprite;
    private long lastPaintTime;
    private TileMap cursorPanel;
    private Sprite[] iconList;
    private int[] anchorPoints;
    private int alphaLevel;
    private int anchorX2;
    private int itemCount;
    private int anchorY2;
    private int buttonY;
    private int scrollOffset;
    public Sprite bounds;
    public boolean locked;
    public TileMap childLayer;
    public boolean dirty;
    public int anchorIndex;
    public boolean hasPopup;
    public Sprite activeSprite;
    public boolean[] cellLocked;
    public TileMap leftNeighbor;
    public TileMap disabledFont;
    public boolean stepMode;
    public Graphics graphics;
    public int[] flag;
    public int dialogHeight;
    public int[] barPositions;
    public int armyStrength;
    public int[] scores;
    public int contentY;
    public int cellHeight;
    public boolean focused;
    public int focusColumn;
    public int lastIndex;
    public int columnCount;
    public TileMap defaultFont;
    public int boardWidth;
    public TileMap highlightFont;
    public TileMap activeFont;
    public boolean hasLimit;
    public int flagBits2;
    public int cursorCol;
    public int cellWidth;
    public int originY;
    public boolean needsRedraw;
    public TileMap backLayer;
    public int cheatState;
    public int buttonGap;
    public Sprite backgroundImage;
    public boolean processing2;
    public boolean isActive;
    public char[][] introLines;
    public char[][] labelTexts;
    public int actionCount;
    public TileMap counterFont;
    public int anchorX;
    public int anchorY;
    public boolean active4;
    public int extraFlags;
    public int frameX;
    public int currentFrame;
    public int count2;
    public int[] optionOffsets;
    public int delayTurns;
    public Sprite[] digitIcons;
    public int baseSize;
    public Sprite[] altSprites;
    public char[][] entryTitles;
    public char[][] entryDetails;
    public int cellPos;
    public boolean ready;
    public boolean hasExtra;
    public int turnCount;
    public TileMap badgeFont;
    public boolean hasInput;
    public int inputMode;
    public int lastPick;
    public int gold;
    public int columnSpan;
    public int displayHeight;
    public TileMap overlay;

    public void paint(TileMap dest)
    {
        try {
            // A cheatState of 2 skips the whole board and draws only the background and the
            // centred intro text. Every other value draws the board and then returns before
            // reaching that branch.
            if (cheatState != 2) {
                drawInfo(dest);
                TileMap drawer = GameScreen.animations;
                TileMap anim;
                if ((anim = cursorPanel) != null && drawer != null) {
                    drawer.drawFrame(dest, anim.currentFrame, 0, anim.flagBits2, anim.dialogHeight);
                }
                // displayHeight and columnSpan are shifted left by 12 into the same fixed-point
                // form as anchorX and anchorY before being scaled. Only the final sums go through
                // roundFixed back to pixels.
                overlay.setPosition(roundFixed(anchorX), roundFixed(anchorY));
                GameScreen.animations.drawFrame(dest, overlay.currentFrame, 0, overlay.flagBits2, overlay.dialogHeight);
                // Once the limit is reached the counter shows a fixed 20. Below the limit it shows
                // the next action number, actionCount + 1.
                String s = Integer.toString(!isBelowLimit() ? 20 : (actionCount + 1));
                counterFont.drawText(
                        dest,
                        s.toCharArray(),
                        0,
                        s.length(),
                        roundFixed(mulFixed(2048, displayHeight << 12) + anchorX),
                        roundFixed(mulFixed(1720, columnSpan << 12) + anchorY),
                        17);
                if (bounds != null) {
                    TileMap cacheDest;
                    // The board is rendered into the cached image only when it has changed
                    if (needsRedraw) {
                        cacheDest = bounds.getGraphics();
                        // The translate offsets all board coordinates below so they land inside
                        // the cached image instead of at their screen position.
                        cacheDest.graphics.translate(-boardWidth * 2, -originY * 2);
                        char[] numberChars = null;
                        int drawn = 0;
                        for (int row = 0; row < 5; row++) {
                            int tx = scaleX(row);
                            for (int col = 0; col < 5; col++) {
                                // Cells are stored in a flat 5 x 5 array with index = col * 5 +
                                // row. That is why cells[i] % 5 gives the x column and cells[i] /
                                // 5 the y row further down. For example, col 2 and row 3 give
                                // index 13; 13 % 5 = 3 and 13 / 5 = 2.
                                int index = (col * 5) + row;
                                int ty = scaleY(col);
                                cacheDest.drawImage(GameScreen.instance.getImage(41), tx, ty, 20);
                                boolean set = isSet(GameScreen.instance.flagsValue, index);
                                if (set) {
                                    cacheDest.drawImage(GameScreen.instance.getImage(42), tx + (cellWidth >> 1), ty + (cellHeight >> 1), 3);
                                }

                                // Only the outer edges get border lines: the top edge for col 0,
                                // the bottom edge for col 4, the left edge for row 0 and the right
                                // edge for row 4.
                                Sprite horizontalLine = GameScreen.instance.getImage(65);
                                switch (col) {
                                    case 0:
                                        cacheDest.drawImage(horizontalLine, tx, ty, 36);
                                        break;
                                    case 4:
                                        cacheDest.drawImage(horizontalLine, tx, ty + cellHeight, 20);
                                }
                                Sprite verticalLine = GameScreen.instance.getImage(66);
                                switch (row) {
                                    case 0:
                                        cacheDest.drawImage(verticalLine, tx, ty, 24);
                                        break;
                                    case 4:
                                        cacheDest.drawImage(verticalLine, tx + cellWidth, ty, 20);
                                }
                                // With a limit only the first cellPos cells are drawn
                                if (hasLimit) {
                                    drawn++;
                                    if (cellPos < drawn) {
                                        continue;
                                    }
                                }
                                if (!isDisabled(index)) {
                                    numberChars = Integer.toString(flag[index]).toCharArray();
                                    TileMap font = defaultFont;
                                    // The number turns highlighted only when idle, or when
                                    // getCell(col, row) reports the cell as taken, and the cell is
                                    // set. Otherwise, while a turn is in progress, activeFont
                                    // marks the cell.
                                    if (((delayTurns <= 0) && (lastIndex == -1) && (cursorCol == -1)) || (getCell(col, row) != -1)) {
                                        if (set) {
                                            font = highlightFont;
                                        }
                                    } else  {
                                        font = activeFont;
                                    }
                                    font.drawText(cacheDest, numberChars, 0, numberChars.length, tx + (cellWidth >> 1), ty + (int) ((cellHeight - defaultFont.getFirstValue()) >> 1), 17);
                                } else {
                                    int imageIndex = -1;
                                    // A flag value not listed here leaves imageIndex at -1. The
                                    // null check on the looked-up sprite then skips drawing,
                                    // provided getImage(-1) returns null.
                                    switch (flag[index]) {
                                        case 108:
                                            imageIndex = 57;
                                            break;
                                        case 107:
                                            imageIndex = set ? 54 : 53;
                                            break;
                                        case 106:
                                            imageIndex = set ? 52 : 51;
                                            break;
                                        case 105:
                                            imageIndex = set ? 50 : 49;
                                            break;
                                        case 104:
                                            imageIndex = 55;
                                            break;
                                        case 103:
                                            imageIndex = 47;
                                            break;
                                        case 102:
                                            imageIndex = 46;
                                            break;
                                        case 100:
                                            imageIndex = 45;
                                            break;
                                        case 114:
                                            imageIndex = 59;
                                            break;
                                        case -1:
                                            imageIndex = set ? 44 : 43;
                                            break;
                                        case 115:
                                            imageIndex = 60;
                                            break;
                                        case 112:
                                            imageIndex = 58;
                                            break;
                                        case 110:
                                            imageIndex = 61;
                                            break;
                                        case 111:
                                            imageIndex = 48;
                                            break;
                                        case 109:
                                            imageIndex = 56;
                                    }
                                    Sprite choice = GameScreen.instance.getImage(imageIndex);
                                    if (choice != null) {
                                        cacheDest.drawImage(
                                                choice,
                                                tx + (cellWidth >> 1),
                                                ty + (cellHeight >> 1),
                                                3);
                                    }
                                }
                            }
                        }
                        // These four extra line pieces close the outer corners, offset by half a
                        // sprite so the line ends overlap.
                        Sprite img = GameScreen.instance.getImage(65);
                        Sprite img2 = GameScreen.instance.getImage(66);
                        cacheDest.drawImage(img, scaleX(4) + cellWidth - img.halfWidth, originY - img.halfHeight, 20);
                        cacheDest.drawImage(img, scaleX(4) + cellWidth - img.halfWidth, scaleY(4) + cellHeight, 20);
                        cacheDest.drawImage(img2, scaleX(4) + cellWidth, scaleY(4) + cellHeight - img2.halfHeight, 20);
                        cacheDest.drawImage(img2, boardWidth - img2.halfWidth, scaleY(4) + cellHeight - img2.halfHeight, 20);
                        // The flag is cleared only after the whole board has been rendered. If an
                        // exception is thrown midway, needsRedraw stays true and the cache is
                        // rebuilt on the next paint.
                        needsRedraw = false;
                    }
                    // The cached image is blitted on every paint, whether or not it was rebuilt
                    // this frame.
                    dest.drawImage(bounds, boardWidth, originY, 20);
                }
                if (focused) {
                    dest.setColorRgb(0, alphaLevel, 255);
                    // The four rectangles form a 2-pixel frame inset by 1 pixel inside the focused
                    // cell. alphaLevel is used as the green channel of the colour.
                    dest.fillRect(scaleX(focusColumn) + 1, scaleY(columnCount) + 1, 2, cellHeight - 2);
                    dest.fillRect(scaleX(focusColumn) + cellWidth - 2 - 1, scaleY(columnCount) + 1, 2, cellHeight - 2);
                    dest.fillRect(scaleX(focusColumn) + 1, scaleY(columnCount) + cellHeight - 2 - 1, cellWidth - 2, 2);
                    dest.fillRect(scaleX(focusColumn) + 1, scaleY(columnCount) + 1, cellWidth - 2, 2);
                }

                // The column buttons sit in a sixth row below the five board rows.
                int y = baseSize + scaleY(5);
                for (int column = 0; column < 5; column++) {
                    int l = getDelay(column);
                    // In step mode, columns after cellPos are hidden (-1) and the column at
                    // cellPos gets the -2 marker. Columns before cellPos keep their getDelay
                    // value.
                    if (stepMode) {
                        if (cellPos != column) {
                            if (cellPos < column) {
                                l = -1;
                            }
                        } else {
                            l = -2;
                        }
                    }

                    // Outside step mode a column is greyed when another column is selected, or
                    // when lastIndex is set. With no column selected, a column is greyed only if
                    // it is locked. Step mode keeps only the locked rule.
                    boolean disabled = (cursorCol == -1) && cellLocked[column];
                    if (stepMode) {
                        ;
                    } else if ((cursorCol != -1) && (cursorCol != column)) {
                        disabled = true;
                    } else if (lastIndex != -1) {
                        disabled = true;
                    }

                    Sprite img = GameScreen.instance.getImage(disabled ? 68 : 67);
                    int x = centerX(column);
                    dest.drawImage(img, x, y, 17);
                    int imageIndex = -1;
                    switch ((int) l) {
                        case 100:
                            imageIndex = disabled ? 74 : 73;
                            break;
                        case 101:
                            imageIndex = disabled ? 70 : 69;
                            break;
                        case 102:
                            imageIndex = disabled ? 72 : 71;
                            break;
                        case 103:
                            imageIndex = disabled ? 86 : 85;
                            break;
                        case 104:
                            imageIndex = disabled ? 82 : 81;
                            break;
                        case 105:
                            imageIndex = disabled ? 76 : 75;
                            break;
                        case 106:
                            imageIndex = disabled ? 78 : 77;
                            break;
                        case 107:
                            imageIndex = disabled ? 80 : 79;
                            break;
                        case 108:
                            imageIndex = disabled ? 90 : 89;
                            break;
                        case 109:
                            imageIndex = disabled ? 84 : 83;
                            break;
                        case -1:
                            break;
                        case 111:
                            imageIndex = disabled ? 88 : 87;
                            break;
                        case -2:
                            // The -2 marker alternates between two images depending on flipped.
                            imageIndex = flipped ? 108 : 109;
                            break;
                        // Any value without an icon is drawn as a number, vertically centred in
                        // the button.
                        default:
                            String s2 = new StringBuffer().append("").append(l).toString();
                            (disabled ? disabledFont : leftNeighbor).drawText(dest, s2.toCharArray(), 0, s2.length(), x, (int) (y + ((img.halfHeight - (disabled ? disabledFont : leftNeighbor).getFirstValue()) >> 1)), 17);
                            break;
                    }
                    Sprite icon = GameScreen.instance.getImage(imageIndex);
                    if (icon != null) {
                        dest.drawImage(icon, x, (int) (y + ((img.halfHeight - icon.halfHeight) >> 1) + 1), 17);
                    }
                }

                // The badge needs lastPick >= 1, because lastPick indexes bufferTable. It appears
                // in inputMode 2, or in inputMode 1 only while bit 256 of gold is clear.
                if (hasInput && 1 <= lastPick
                    && ((inputMode == 2) || ((inputMode == 1) && ((gold & 256) == 0)))) {
                    Sprite sprite = GameScreen.instance.getImage(125);
                    if (null != sprite) {
                        dest.drawImage(sprite, 0, 0, 20);
                        char[] ac = Integer.toString(bufferTable[lastPick]).toCharArray();
                        badgeFont.drawText(dest, ac, 0, ac.length, sprite.halfWidth >> 1, (int) ((sprite.halfHeight - badgeFont.getFirstValue()) >> 1), 17);
                    }
                    if (null != (sprite = GameScreen.instance.getImage(124))) {
                        dest.drawImage(sprite, 0, 0, 20);
                    }
                }
                if (0 < count) {
                    Sprite sprite = GameScreen.instance.getImage(96);
                    if (null != sprite) {
                        for (int mark = 0; mark < 5; mark++) {
                            // cellIndex holds -1 for empty marks. Only the first five entries are
                            // checked.
                            if (-1 != cellIndex[mark]) {
                                dest.drawImage(sprite, cellY(mark), cellX(mark), 3);
                            }
                        }
                    }
                }
                Sprite mark = GameScreen.instance.getImage(7);
                Sprite activeMark = GameScreen.instance.getImage(8);
                // Twelve bit positions are tested. cellFlags picks the alternative mark sprite for
                // each one.
                for (int i = 0; i < 12; i++) {
                    if (isBitSet(i)) {
                        Sprite cellMark = mark;
                        if (cellFlags[i]) {
                            cellMark = activeMark;
                        }
                        if (null != cellMark)
                            dest.drawImage(cellMark, offsets[i], cellYs[i], 3);
                    }
                }
                for (int i = 0; i < scores.length; i++) {
                    Sprite sprite2 = GameScreen.instance.getImage(99);
                    // The alternative score panel needs bit 512 of flagBits2, plus either dirty or
                    // the visible player's index matching pauseTicks.
                    if ((dirty ||
                            (GameScreen.instance.isVisible(GameScreen.instance.flagsValue)
                                    && ((i == GameScreen.instance.pauseTicks))))
                            && (0 < (flagBits2 & 512)))
                        sprite2 = GameScreen.instance.getImage(98);
                    // Panel 0 is right-aligned to the view width; every other panel is drawn at x
                    // 0.
                    int x = (0 == i)
                            ? GameScreen.instance.getViewX() - sprite2.halfWidth - 0
                            : 0;
                    if (sprite2 != null) {
                        dest.drawImage(sprite2, x, 0, 20);
                        if (i == 1) {
                            Sprite badge = GameScreen.instance.getImage(100);
                            if (badge != null) {
                                dest.drawImage(
                                        badge,
                                        x + roundFixed(mulFixed(sprite2.halfWidth << 12, 122)),
                                        0 + roundFixed(mulFixed(sprite2.halfHeight << 12, 204)),
                                        20);
                            }
                        }
                    }
                    char[] score = Integer.toString(scores[i]).toCharArray();
                    childLayer.drawText(
                            dest,
                            score,
                            0,
                            score.length,
                            x + roundFixed(mulFixed(sprite2.halfWidth << 12, 3809)),
                            0 + roundFixed(mulFixed(sprite2.halfHeight << 12, 81)),
                            24);
                }

                // Only the first pending batch is drawn; later ones wait until it is removed. Type
                // 4 draws nothing. Type 3 draws its whole range unless it is flagged sunk. Other
                // types draw from the start index outward: up to rightIndex and down to leftIndex,
                // so the start cell is drawn twice.
                if (!pendingItems.isEmpty()) {
                    TileMap batch = (TileMap) pendingItems.firstElement();
                    if (((int[]) (batch.getSlot(7)))[0] != 4) {
                        if ((((int[]) (batch.getSlot(7)))[0] != 3)) {
                            int type = ((int[]) (batch.getSlot(7)))[0];
                            int[] cells = (int[]) (batch.getSlot(0));
                            int rightIndex = ((int[]) (batch.getSlot(3)))[0];
                            int leftIndex = ((int[]) (batch.getSlot(4)))[0];
                            Sprite pSprite = GameScreen.instance.getImage((type != 0) ? 63 : 62);
                            int index = ((int[]) (batch.getSlot(2)))[0];
                            for (int i = index; i < rightIndex + 1; i++) {
                                dest.drawImage(pSprite, centerX(cells[i] % 5), centerY(cells[i] / 5), 3);
                            }

                            for (int i = index; (i > leftIndex - 1); i--) {
                                dest.drawImage(pSprite, centerX(cells[i] % 5), centerY(cells[i] / 5), 3);
                            }
                        } else {
                            boolean sunk = ((boolean[]) (batch.getSlot(6)))[0];
                            if (!sunk) {
                                int[] range = (int[]) (batch.getSlot(0));
                                for (int i = 0; i < range.length; i++) {
                                    dest.drawImage(GameScreen.instance.getImage(64), centerX(range[i] % 5), centerY(range[i] / 5), 3);
                                }
                            }
                        }
                    }
                }

                // The current colour is saved because the particle loop changes it. It is restored
                // before the text and dialog drawing.
                int color = dest.getColor();

                for (int i = 0; i < count2; i++) {
                    dest.setColor(tileIds[i]);
                    int x = roundFixed(originX[i]);
                    int y2 = roundFixed(cellTops[i]);
                    // Even-numbered particles are drawn as a small X and odd ones as a plus sign,
                    // each 3 pixels across.
                    if (0 == (i & 1)) {
                        dest.drawLine(x - 1, y2 - 1, x + 1, y2 + 1);
                        dest.drawLine(x - 1, y2 + 1, x + 1, y2 - 1);
                    } else {
                        dest.drawLine(x - 1, y2, x + 1, y2);
                        dest.drawLine(x, y2 + 1, x, y2 - 1);
                    }
                }

                dest.setColor(color);

                for (int i = 0; i < children.size(); i++) {
                    TileMap child = (TileMap) children.elementAt(i);
                    TileMap font = GameScreen.instance.font;
                    char[] text = (char[]) (child.getSlot(1));
                    int[] dim = (int[]) (child.getSlot(5));
                    int slot = ((int[]) (child.getSlot(2)))[0];
                    int cx;
                    int cy;
                    if (slot >= 0) {
                        cx = centerX(slot % 5);
                        cy = centerY(slot / 5);
                    } else {
                        // A negative slot refers to a column button below the board: slot -1 is
                        // column 0, slot -2 is column 1, and so on.
                        cx = centerX((-1 * slot) - 1);
                        cy = baseSize + scaleY(5);
                    }
                    // The color variable is reused here to hold the text width.
                    color = font.layoutChars(text, 0, text.length);
                    // lx is the left edge of the centred text, using half the width rounded up.
                    // For example, a width of 7 at cx 2 gives lx = 2 - 4 = -2, so cx moves right
                    // by 2.
                    int lx = cx - ((color >> 1) + (color & 1));
                    // Keep the centred text inside the left screen edge
                    if (lx < 0) {
                        cx -= lx;
                    }
                    // dim[1] shifts the text vertically from the cell centre, for example to make
                    // it float.
                    cy += dim[1];
                    font.drawText(dest, text, 0, text.length, cx, cy, 17);
                }

                if (itemCount != 0) {
                    color = dest.getColor();
                    dest.setColor(0);
                    dest.drawRect(anchorX2 - 1, anchorY2 - 1, frameX + 1, dialogHeight + 1);
                    dest.setColor(-1);
                    dest.fillRect(anchorX2, anchorY2, frameX, dialogHeight);

                    // Each text line is spaced by one font height, starting at buttonY.
                    for (int i = 0; i < frameTiles.length; i++) {
                        backLayer.drawText(dest, frameTiles[i], 0, frameTiles[i].length, anchorX2 + (frameX >> 1), buttonY + (i * backLayer.getFirstValue()), 17);
                    }

                    if (null != buttonValues) {
                        for (int i = 0; i < buttonLabels.length; i++) {
                            // The button box is the label width plus 4 pixels, and 1.5 font
                            // heights tall. hitBoxes holds x,y pairs, so button i uses entries 2i
                            // and 2i+1.
                            int hbW = backLayer.layoutChars(buttonLabels[i], 0, buttonLabels[i].length) + 4;
                            int hbH = backLayer.getFirstValue() + (backLayer.getFirstValue() >> 1);
                            int hbL = hitBoxes[(i << 1) + 0] - 2;
                            int hbT = hitBoxes[(i << 1) + 1] - 2;
                            // The selected button gets a red background 2 pixels larger on each
                            // side, painted before the white box.
                            if (i == cursorIndex) {
                                dest.setColor(16711680);
                                dest.fillRect(hbL - 2, hbT - 2, hbW + 1 + 4, hbH + 1 + 4);
                            }
                            dest.setColor(0);
                            dest.drawRect(hbL, hbT, hbW, hbH);
                            dest.setColor(-1);
                            dest.fillRect(hbL + 1, hbT + 1, hbW - 1, hbH - 1);
                            backLayer.drawText(dest, buttonLabels[i], 0, buttonLabels[i].length, hitBoxes[(i << 1) + 0], hitBoxes[(i << 1) + 1], 20);
                        }
                    }

                    if (null != iconList) {
                        for (int i = 0; i < iconList.length; i++) {
                            Sprite icon = iconList[i];
                            if (null != icon) {
                                dest.drawImage(icon, anchorPoints[(i << 1) + 0], anchorPoints[(i << 1) + 1], 20);
                            }
                        }
                    }

                    dest.setColor(color);
                }

                if (false != hasPopup) {
                    // showDialog returns the new anchorIndex, so the dialog's scroll or selection
                    // state is kept between frames.
                    anchorIndex = GameScreen.instance.showDialog(dest, bottomOffset, hintLabels, new char[][][]{glyphs}, -15, anchorIndex);
                    if (null != activeSprite) {
                        Sprite icon = GameScreen.instance.getImage(30);
                        int fontOffset = ((GameScreen.getFixedHeight() - bottomOffset) / 2);
                        int dialogMinX = ((GameScreen.getFixedWidth() - bottomOffset) / 2);
                        int iconOffsetY = (fontOffset + bottomOffset - activeSprite.halfHeight - icon.halfHeight);
                        int iconOffsetX = (dialogMinX + ((bottomOffset - activeSprite.halfWidth) / 2));
                        dest.drawImage(activeSprite, iconOffsetX, iconOffsetY, 20);
                    }
                }

                // This inner catch keeps an error in the summary panel from reaching the outer
                // handler. lastPaintTime is then not updated, so that frame's time is left out of
                // lineCount.
                try {
                    if (active4) {
                        drawInfo(dest);
                        int mLeft = (int) (armyStrength + barPositions[0]);
                        int mTop = (int) (contentY + barPositions[1] + 0);
                        long ct = System.currentTimeMillis();
                        // lineCount collects the elapsed milliseconds between paints. On the first
                        // paint lastPaintTime is 0, so nothing is added.
                        if (lastPaintTime > 0) {
                            lineCount += ct - lastPaintTime;
                        }
                        GameScreen.instance.paintDecorations(dest, (int) dialogSize, (int) (dialogSize + 0), mLeft, mTop, true);

                        char[] charsToDraw = ((BaseCanvas)GameScreen.instance).getText(193, labelTexts, 1);
                        parentPanel.drawText(dest, charsToDraw, 0, charsToDraw.length, mLeft + (dialogSize >> 1), mTop + barSprite.halfHeight, 17);

                        // The digit icons are centred horizontally as one row, each spaced by the
                        // width of the first icon.
                        int trpLeft = (int) ((GameScreen.instance.getViewX() - (digitIcons.length * digitIcons[0].halfWidth)) / 2);
                        for (int trpIndex = 0; trpIndex < digitIcons.length; trpIndex++) {
                            dest.drawImage(digitIcons[trpIndex], trpLeft + (trpIndex * digitIcons[0].halfWidth), mTop + barSprite.halfHeight + parentPanel.getFirstValue(), 20);
                        }

                        int t1 = dialogTop + parentPanel.getFirstValue() + digitIcons[0].halfWidth + mTop + barSprite.halfHeight;
                        int arroundx = leftIcon.halfWidth;

                        charsToDraw = ((BaseCanvas)GameScreen.instance).getText(205, labelTexts, 1);
                        char[][] drawLines = BaseCanvas.wrapText(parentPanel, charsToDraw, dialogSize - (arroundx * 2), (char[][]) null);
                        int t2 = 3 + GameScreen.instance.drawTextLines(dest, parentPanel, drawLines, mLeft + arroundx, t1, dialogSize - (arroundx * 2), 0, charsToDraw.length, true);

                        int txtLeft = mLeft + infoPaddingX + leftIcon.halfWidth;
                        // Clip the entry list to a whole number of two-line entries
                        int gapHeight = 2 * (parentPanel.getFirstValue() + 3);
                        // The space between the text and the buttons is rounded down to whole
                        // entries. For example, with a font height of 12, gapHeight is 30; 95 free
                        // pixels give 3 entries and a clip height of 90.
                        int ll = ((mTop + dialogSize - barSprite.halfHeight - okSprite.halfHeight
                                - parentPanel.getFirstValue() - 3 - t2)) / gapHeight;
                        ll *= gapHeight;
                        dest.setClipRect(txtLeft, t2, GameScreen.instance.getViewX(), ll);
                        for (int i = 0; i < 5; i++) {
                            int dis = parentPanel.getFirstValue() + 3;

                            int troopGap = (leftIcon.halfWidth);

                            dest.setColor(7356948);
                            dest.fillRect(txtLeft, t2 + scrollOffset, dialogSize - (troopGap * 2) - (infoPaddingX * 2), (2 * parentPanel.getFirstValue()) + 3);

                            parentPanel.drawText(dest, entryTitles[i], 0, entryTitles[i].length, txtLeft, t2 + scrollOffset, 20);

                            // Each entry is revealed one second after the previous one
                            if ((lineCount - 700) < (((i + 1) * 1000))) {
                                dest.drawImage(altSprites[i], dialogSize - troopGap - digitIcons[i].halfWidth - infoPaddingX, t2 + scrollOffset + ((2 * parentPanel.getFirstValue()) + 3) / 2, 6);
                                t2 += 2 * dis;
                            } else {
                                dest.drawImage(digitIcons[i], dialogSize - troopGap - digitIcons[i].halfWidth - infoPaddingX, t2 + scrollOffset + ((2 * parentPanel.getFirstValue()) + 3) / 2, 6);
                                t2 += dis;

                                parentPanel.drawText(dest, entryDetails[i], 0, entryDetails[i].length, txtLeft, t2 + scrollOffset, 20);

                                t2 += dis;
                            }
                        }

                        int oy = mTop + dialogSize - barSprite.halfHeight - okSprite.halfHeight - parentPanel.getFirstValue() - 3 - 3;
                        // The clip is reset to the full view before the option labels and buttons
                        // are drawn.
                        dest.setClipRect(0, 0, GameScreen.instance.getViewX(), GameScreen.instance.getViewY());

                        charsToDraw = ((BaseCanvas)GameScreen.instance).getText(206, labelTexts, 1);
                        parentPanel.drawText(dest, charsToDraw, 0, charsToDraw.length, mLeft + optionOffsets[0], oy, 20);

                        charsToDraw = ((BaseCanvas)GameScreen.instance).getText(207, labelTexts, 1);
                        parentPanel.drawText(dest, charsToDraw, 0, charsToDraw.length, mLeft + optionOffsets[1], oy, 20);

                        if (hasExtra) {
                            charsToDraw = ((BaseCanvas)GameScreen.instance).getText(376, GameScreen.instance.fallbackLines, 10);
                            parentPanel.drawText(dest, charsToDraw, 0, charsToDraw.length, mLeft + optionOffsets[2], oy, 20);
                        }

                        // The threshold is four two-line entries of scroll. Past it only cancel is
                        // shown. Between 0 and the threshold, cancel and ok are shown side by
                        // side. At 0 only ok is shown.
                        if (scrollOffset > -1 * (parentPanel.getFirstValue() + 3) * 2 * 4) {
                            if (scrollOffset < 0) {
                                int buttonLeft = ((dialogSize - (cancelSprite.halfWidth + okSprite.halfWidth + buttonGap)) / 2);
                                dest.drawImage(cancelSprite, mLeft + buttonLeft, ((mTop + dialogSize - barSprite.halfHeight - cancelSprite.halfHeight)), 20);
                                dest.drawImage(okSprite, mLeft + buttonLeft + cancelSprite.halfWidth + buttonGap, ((mTop + dialogSize - barSprite.halfHeight - okSprite.halfHeight)), 20);
                            } else {
                                dest.drawImage(okSprite, mLeft + ((dialogSize - okSprite.halfWidth) / 2), ((mTop + dialogSize - barSprite.halfHeight - okSprite.halfHeight)), 20);
                            }
                        } else {
                            dest.drawImage(cancelSprite, mLeft + ((dialogSize - cancelSprite.halfWidth) / 2), ((mTop + dialogSize - barSprite.halfHeight - cancelSprite.halfHeight)), 20);
                        }

                        int softKeyTextId;
                        // extraFlags selects the current option: 0 and 1 use labels 206 and 207,
                        // and any other value uses 376. It also indexes optionOffsets, so it must
                        // stay between 0 and 2.
                        if (0 != extraFlags) {
                            if (1 != extraFlags) {
                                softKeyTextId = 376;
                                charsToDraw = ((BaseCanvas)GameScreen.instance).getText(softKeyTextId, GameScreen.instance.fallbackLines, 10);
                            } else {
                                charsToDraw = ((BaseCanvas)GameScreen.instance).getText(207, labelTexts, 1);
                            }
                        } else {
                            charsToDraw = ((BaseCanvas)GameScreen.instance).getText(206, labelTexts, 1);
                        }
                        // Frame around the selected option
                        dest.setColor(0);
                        // The four bars form a 3-pixel frame around the selected label, sized to
                        // that label's width.
                        dest.fillRect(mLeft + optionOffsets[extraFlags] - 3 - 1, oy, 3, parentPanel.getFirstValue());
                        dest.fillRect(mLeft + optionOffsets[extraFlags] + parentPanel.layoutChars(charsToDraw, 0, charsToDraw.length), oy, 3, parentPanel.getFirstValue());
                        dest.fillRect(mLeft + optionOffsets[extraFlags] - 3 - 1, oy + parentPanel.getFirstValue(), 3 + parentPanel.layoutChars(charsToDraw, 0, charsToDraw.length) + 3 + 1, 3);
                        dest.fillRect(mLeft + optionOffsets[extraFlags] - 3 - 1, oy - 3 + 0, 3 + parentPanel.layoutChars(charsToDraw, 0, charsToDraw.length) + 3 + 1, 3);

                        // The timestamp is stored only after a complete paint of the panel.
                        lastPaintTime = ct;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // This return keeps the board path from also running the intro branch below.
                return;
            }
            if (backgroundImage == null) {
                drawGradient(dest, 0, 0, GameScreen.instance.getViewY());
            } else {
                dest.drawImage(backgroundImage, 0, 0, 20);
            }
            if (introLines != null) {
                GameScreen.instance.drawTextLines(
                        dest,
                        GameScreen.instance.font,
                        introLines,
                        0,
                        (GameScreen.instance.getViewY()
                                - ((GameScreen.instance.font.getFirstValue() * introLines.length)
                                + (3 * (introLines.length - 1)))) / 2,
                        GameScreen.instance.getViewX(),
                        0,
                        introLines.length,
                        true);
            }
            // These flags are set only on the intro path.
            isActive = true;
            processing2 = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
