package unnamed;
import java.util.Hashtable;

public final class GameScreen extends BaseCanvas implements Runnable {
    private static final int
            stGame1 = 4,
            stGame2 = 5,
            stGamePause = 12,
            stGameHelp = 13,
            stIAOption = 44,
            stGameIAMenu = 45,
            stGameMap = 46;
    private Hashtable cache;
    private byte[] flags2;
    private short[] codes;
    private boolean[] enabled;
    private short[] gaps;
    private int[] values;
    private byte[][] buffers;
    private int count;
    public static GameScreen instance;
    private int cursorIndex;
    private TileMap backBuffer;
    private long elapsedMillis;
    private int cursorRow;
    private int cursorColumn;
    private Sprite background2;
    public char[][] labels;
    public int frameIndex;
    public Sprite[] sprites;
    public TileMap activeWidget;
    public int state;
    public int index;
    public int betLevel;
    public long animTime;
    public boolean confirmed;
    public int contentHeight;
    public boolean gameOver;
    public boolean autoClose;
    public boolean dirty4;
    public int columns2;
    public int hoverIndex;
    public int maxWidth2;
    public int focusIndex;
    public char[][] menuLabels;
    public int rowCount;
    public int columns;
    public int colWidth;
    public char[][] fallbackLines;
    public TileMap font;
    public char[][] hints;

    // Draws the backdrop of the current page when a redraw is pending.
    public final void paint(TileMap painter, boolean showCursor, boolean showLogo) {
        // gameOver acts as a one-shot redraw request here: it is cleared on entry and autoClose
        // records that a backdrop was drawn this pass, while autoClose is reset to false when
        // nothing was pending.
        if (gameOver) {
            autoClose = true;
            gameOver = false;
            int extraY = 0;
            switch (state) {
                case 5:
                    // In state 5 the vertical offset from getOffsets (element 1) shifts the whole
                    // header block, so it can slide in while the state-5 animations run.
                    int[] offsets = new int[2];
                    getOffsets(offsets, 0);
                    extraY = offsets[1];
                    break;
            }
            switch (frameIndex) {
                case 0:
                    painter.drawImage(background2, super.screenWidth / 2, super.screenHeight / 2, 3);
                    break;
                case 1:
                    Sprite s1 = getSprite(24);
                    // Integer division drops a partial tile, so a strip narrower than one sprite
                    // width can stay uncovered at the right edge.
                    for (int i = 0; i < super.screenWidth / s1.width; i++) {
                        painter.drawImage(s1, i * s1.width, 0, 20);
                    }
                    // The white fill covers only the area below the tiled strip, from its height
                    // down to the screen bottom.
                    if (s1.height < super.screenHeight) {
                        painter.setColor(0xFFFFFF);
                        painter.fillRect(0, s1.height, super.screenWidth, super.screenHeight - s1.height);
                    }
                    // Mode 7 never draws the header strip; otherwise the states listed below also
                    // skip it, leaving only the tiled background.
                    if (instance.currentMode() != 7) {
                        switch (state) {
                            case 8:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 17:
                            case 24:
                            case 45:
                                break;
                            default:
                                Sprite s2 = getSprite(26);
                                painter.drawImage(s2, 0, s1.height - s2.height, 20);
                                painter.drawImage(getSprite(25), 0, 0, 20);
                                Sprite s3 = getSprite(23);
                                int i2 = (super.screenWidth - s3.width) / 2 + 0;
                                int i3 = count + extraY;
                                painter.drawImage(s3, i2, i3, 20);
                                if (showLogo) {
                                    Sprite s4 = getSprite(13);
                                    // 204 passes through toFixed and mulFixed before rounding, so
                                    // the logo's y position scales with screen width rather than
                                    // being a fixed pixel row.
                                    painter.drawImage(s4, (super.screenWidth - s4.width) / 2, TileMap.roundFixed(TileMap.mulFixed(204, TileMap.toFixed(super.screenWidth))), 20);
                                }
                                Sprite s4 = getSprite(11);
                                Sprite s7 = getSprite(12);
                                painter.drawImage(s4, i2 + (s3.width - s4.width) / 2, count + s3.height + extraY, 20);
                                if (showCursor) {
                                    int i4 = i2 + (s3.width - s7.width) / 2;
                                    // The cursor sits below the header and the title bar, stepped
                                    // down by one sprite-9 height for each frame of the active
                                    // widget.
                                    int i5 = count + s4.height + s3.height + getSprite(9).height * activeWidget.getFrames().length + extraY;
                                    painter.drawImage(s7, i4, i5, 20);
                                    int i6;
                                    if (!confirmed) i6 = 7;
                                    else i6 = 8;
                                    Sprite s8 = getSprite(i6);
                                    painter.drawImage(s8, i2 + s3.width - s8.width, i3, 20);
                                    painter.drawImage(s8, i2 + (s3.width >> 1), i5, 17);
                                    // Returning here skips the break, so the cursor branch ends
                                    // the method with autoClose already true.
                                    return;
                                }
                                break;
                        }
                    }
                    break;
                case 2:
                    int u = super.screenHeight;
                    // The gradient band starts u/11 from the top and is u - 2*(u/11) tall; with u
                    // = 220 that is top 20 and height 180.
                    TileMap.drawGradient(painter, u / 11, u / 11, u - u / 11 * 2);
                    return;
            }
            return;
        }
        autoClose = false;
    }

    // Switches to a new state and builds the screen that belongs to it.
    public final synchronized void enterState(int newState) {
        // index keeps the previous state so later code can tell whether the state really changed.
        index = state;
        int oldState = state;
        state = newState;
        animTime = 0;
        elapsedMillis = 0;
        betLevel = 0;
        int value = currentMode();
        int mode = activeWidget.getMode();
        TileMap widget;
        // The value from currentMode() picks the kind of screen to build: modes 1, 3, 5, 14, 15
        // and 17 use createScreen plus entry animations, modes 7 and 9 use the in-game menus, and
        // mode 12 uses the pause list.
        if (value != 1 && value != 3 && value != 5 && value != 14 && value != 15 && value != 17) {
            if (value != 7 && value != 9) {
                if (value == stGamePause) {
                    addHeader(2, -3, ((BaseCanvas) this).getText(342, fallbackLines, 10), -3, -3, (Object) null, (Object) null);
                    addItem(2, 0, ((BaseCanvas) this).getText(369, fallbackLines, 10), (char[][]) null, -1);
                    widget = buildScreen();
                } else {
                    if (value == 4 || value == 6) widget = createScreen(newState);
                    else widget = null;
                }
            } else {
                try {
                    gameOver = true;
                    widget = activeWidget;
                    // A redraw is requested only when this call moves to a different state; the
                    // default case below cancels it for states that build no menu.
                    instance.gameOver = index != state && newState != state;
                    switch (newState) {
                        case stGamePause:
                        case stGameHelp:
                            widget = createSubScreen(newState, stGameMap);
                            break;
                        case stIAOption:
                            addHeader(stIAOption, -14, ((BaseCanvas) this).getText(342, fallbackLines, 10), -2, -1, optionsIcon(), optionsFocusIcon());
                            addItem(stIAOption, 116, ((BaseCanvas) this).getText(339, fallbackLines, 10), (char[][]) null, -1);
                            addItem(stIAOption, 119, super.optionEnabled ? ((BaseCanvas) this).getText(358, fallbackLines, 10) : ((BaseCanvas) this).getText(359, fallbackLines, 10), (char[][]) null, -1);
                            addItem(stIAOption, 120, ((BaseCanvas) this).getText(356, fallbackLines, 10), (char[][]) null, stGameMap);
                            addItem(stIAOption, 121, ((BaseCanvas) this).getText(341, fallbackLines, 10), (char[][]) null, stGameIAMenu);
                            widget = buildScreen();
                            break;
                        case stGameMap:
                            widget = createSubScreen(newState, stIAOption);
                            break;
                        case stGameIAMenu:
                            addHeader(stGameIAMenu, -3, null, -1, stIAOption, menuIcon(), menuFocusIcon());
                            addItem(stGameIAMenu, 0, ((BaseCanvas) this).getText(340, fallbackLines, 10), (char[][]) null, -4);
                            widget = buildScreen();
                            break;
                        default:
                            instance.gameOver = false;
                            break;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    widget = null;
                }
            }
        } else {
            widget = createScreen(newState);
            switch (newState) {
                case stGame1:
                    // i2 centres a row made of sprites 7, 3 and two copies of 2; i4 centres the
                    // longer sum i3. Each animation moves one piece from its slot in the short row
                    // to its slot in the long row over 750 ms.
                    int i2 = (super.screenWidth - (sprites[7].width + sprites[3].width + sprites[2].width * 2)) / 2;
                    int i3 = sprites[8].width * 3 + sprites[5].width * 3 + sprites[2].width * 2 + sprites[4].width * 2 + sprites[7].width + sprites[1].width + sprites[6].width + sprites[3].width + sprites[0].width + sprites[9].width + sprites[10].width;
                    int i4 = (super.screenWidth - i3) / 2;
                    int i5 = sprites[7].width + sprites[8].width + sprites[5].width + sprites[1].width + sprites[6].width;
                    int i6 = i5 + sprites[3].width + sprites[0].width + sprites[5].width * 2 + sprites[9].width;
                    int i7 = i4 + (i6 + sprites[2].width + sprites[8].width + sprites[4].width);
                    addAnimation(i2, 0, i4, 0, 750, 0);
                    addAnimation(i2 + sprites[7].width, 0, i4 + i5, 0, 750, 1);
                    addAnimation(i2 + sprites[7].width + sprites[3].width, 0, i4 + i6, 0, 750, 2);
                    addAnimation(i2 + sprites[7].width + sprites[3].width + sprites[2].width, 0, i7, 0, 750, 3);
                    break;
                case stGame2:
                    // The first step starts the header above the screen, offset by its full height
                    // plus the scaled 696 term, and slides it to y = 5 in 550 ms; the next two
                    // steps hold for 50 ms and then settle at 0 in 100 ms.
                    addAnimation(0, ((TileMap.roundFixed(TileMap.mulFixed(696, TileMap.toFixed(super.screenWidth))) + (getSprite(9).height * activeWidget.getFrames().length + getSprite(11).height + getSprite(12).height + getSprite(23).height)) * -1), 0, 5, 550, 0);
                    addAnimation(0, 5, 0, 5, 50, 0);
                    addAnimation(0, 5, 0, 0, 100, 0);
                    break;
            }
            // Leaving state 4 or 5 stops their entry animations so they do not carry into the next
            // screen.
            switch (oldState) {
                case stGame1:
                case stGame2:
                    stopAnimations();
            }
        }
        dirty4 = true;
        hoverIndex = -1;
        maxWidth2 = 0;
        if (index != state) {
            gameOver = true;
        }
        columns2 = -1;
        if (widget != null) {
            Sprite s1 = getSprite(27);
            Sprite s2 = getSprite(9);
            switch (widget.getMode()) {
                case -10:
                    contentHeight = super.screenHeight - 1 * font.getFirstValue();
                    break;
                case -9:
                case -8:
                case -5:
                case -4:
                case -3:
                case -2:
                    contentHeight = super.screenHeight - font.getFirstValue();
                    break;
            }
            // Modes -1, -2, -4 and -5 keep the current list layout; any other previous mode resets
            // it first.
            if (mode != -1 && mode != -2 && mode != -4 && mode != -5)
                resetLayout();

            if (widget.getMode() != -1 && widget.getMode() != -2 && widget.getMode() != -4 && widget.getMode() != -5) {
                // When sprites 27 or 9 are loaded, their heights replace the font-based defaults
                // for the top and bottom margin and for the row height.
                int i2 = 2 * (font.getFirstValue() + 3);
                int i3 = font.getFirstValue() + 3 + 2;
                if (s2 != null) i3 = s2.height;
                if (s1 != null) i2 = 2 * (s1.height + 3);
                if (widget.getMode() != -9 && widget.getMode() != -8)
                    setupList(contentHeight - i2, widget.getDepthCount(), i3, 0, false);
                else {
                    int i4 = contentHeight - font.getFirstValue();
                    Sprite s3 = getSprite(23);
                    Sprite s4 = getSprite(11);
                    // For modes -9 and -8 the list is shortened by the header offset, the title
                    // bar and the sprite-11 strip, and contentHeight shrinks to the space that
                    // remains.
                    if (s3 != null || s4 != null) i4 -= count;
                    int i5;
                    if (s3 == null)
                        i5 = i4 - (font.getFirstValue() + 2);
                    else i5 = i4 - s3.height;
                    if (s4 != null) i5 -= s4.height;
                    setupList(i5 - i2, widget.getDepthCount(), i3, 0, false);
                    contentHeight = i5;
                }
            }
        }
        activeWidget = widget;
        // activeWidget.getSlot is called even when widget is null, so every path that reaches this
        // point must set a non-null widget.
        super.leftSoftKey = activeWidget.getSlot(4);
        super.rightSoftKey = activeWidget.getSlot(5);
    }

}
