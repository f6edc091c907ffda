package unnamed;

import java.util.Hashtable;

public final class GameScreen extends BaseCanvas implements Runnable {
    private Hashtable cache;
    private byte[] flags2;
    private short[] codes;
    private TileMap[] layers;
    private boolean[] enabled;
    private byte[] bytes;
    private int[] counts;
    private byte[][] attributes;
    public int frameCount2;
    public static GameScreen instance;
    private int maxWidth;
    private int bottomScroll;
    private boolean blinkOn;
    private int frameCount;
    private int[] cellKinds;
    private int[] cellIcons;
    private char[][] labels2;
    private char[][] labels3;
    private int[] marks;
    private int cursorRow;
    private char[][] hints2;
    private int cursor4;
    private char[][] buttonLabels;
    private char[] buffer;
    private char[] cancelLabel;
    private char[][] hintText2;
    private char[][] firstLines;
    private char[][] loseText;
    private int count3;
    private Sprite background;
    public char[][] labels;
    public int[] barX4;
    public int cursorX;
    public int cursorY;
    public int cursor2;
    public char[][] highScoreLines;
    public TileMap activeWidget;
    public int screenId;
    public int index;
    public int minWidth;
    public int betLevel;
    public int focusIndex2;
    public int count2;
    public boolean closed;
    public boolean failed;
    public boolean blinking;
    public int elapsedTime;
    public int drops;
    public int elapsedBonus;
    public int flagsValue;
    public int cursor3;
    public TileMap menuScreen;
    public char[][] menuLabels;
    public int columns;
    public int focusIndex;
    public TileMap altCanvas;
    public int rowCount;
    public int barMax;
    public char[][][] altPages;
    public char[][] fallbackLines;
    public TileMap font;
    public char[][] hints;
    public char[] caption;
    public boolean hasFocus;
    public int hintWidth;
    public int hintHeight;
    public int hintX;
    public int hintY;

    /**
     * Paints the screen for the state returned by peekValue(); states without a case draw nothing.
     * Any Throwable raised while drawing is caught and the frame is dropped, so one failed draw
     * never ends the paint loop.
     */
    public final void drawScreen(TileMap map) {
        try {
            int state = peekValue();
            switch (state) {
                case 1:
                case 3:
                case 9:
                case 10:
                case 11:
                case 15:
                case 17: {
                    // States 1 and 17 get the backdrop, decorations and progress bar but no
                    // cropped text. Every other state in this group crops one translated line,
                    // with id 337 for state 9 and id 338 otherwise.
                    if (fallbackLines != null && font != null && state != 1 && state != 17) {
                        char[] text;
                        if (state != 9) {
                            text = translate(338, fallbackLines, 10);
                        } else {
                            text = translate(337, fallbackLines, 10);
                        }
                        cropText(text);
                    }
                    // The background fills the whole canvas first, so everything after it is drawn
                    // on top.
                    TileMap.drawGradient(map, 0, 0, super.height);
                    paintDecorations(map, super.width, super.height, 0, 0, false);
                    // The second call paints the hint box, using hintY as its x and hintX as its
                    // y, so the two names are swapped compared with their use here.
                    paintDecorations(map, hintWidth, hintHeight, hintY, hintX, true);
                    if (caption != null && font != null)
                        font.drawText(map, caption, 0, caption.length, super.width >> 1, hintX + (hintHeight - font.getFirstValue() >> 1), 17);
                    int focusImage;
                    if (hasFocus)
                        focusImage = 8;
                    else
                        focusImage = 7;
                    Sprite focusSprite = getImage(focusImage);
                    if (focusSprite != null)
                        map.drawImage(focusSprite, hintY + TileMap.roundFixed(TileMap.mulFixed(TileMap.toFixed(hintWidth), 819)), hintX, 3);
                    Sprite marker = getImage(36);
                    if (marker != null)
                        map.drawImage(marker, hintY + TileMap.roundFixed(TileMap.mulFixed(TileMap.toFixed(hintWidth), 3072)), hintX - TileMap.roundFixed(TileMap.mulFixed(TileMap.toFixed(marker.height), 3768)), 17);
                }
                // these screens go on to draw the progress bar below
                case 2: {
                    // The states above fall through into this case. Only state 2 clears to white
                    // and shows the centred background sprite first.
                    if (state == 2) {
                        map.setColor(0xffffff);
                        map.fillRect(0, 0, super.width, super.height);
                        map.drawImage(background, super.width >> 1, super.height >> 1, 3);
                    }
                    int progress = computeRemainingFraction();
                    // A value of -4096 (minus one in this 12-bit fixed-point form) means no
                    // progress is known, and then no bar is drawn.
                    if (progress != -4096) {
                        // The bar is laid out in thousandths of the screen: it starts at 15% of
                        // the width, spans 70% of it, sits at 90% of the height and is 4% tall. On
                        // a 240x320 screen that gives x=36, width=168, y=289, height=12.
                        int barY = (super.height * 900) / 1000 + 1;
                        int barX = (super.width * 150) / 1000;
                        int barWidth = (super.width * 700) / 1000;
                        int barHeight = (super.height * 40) / 1000 + 0;
                        map.setColor(0);
                        map.fillRect(barX, barY, barWidth, barHeight);
                        map.setColor(65280);
                        // The green fill sits inside a 1-pixel black border. Its width is
                        // (barWidth-3) scaled by the fixed-point fraction, plus 1, so even zero
                        // progress shows one pixel. For example, 168 wide at half progress gives
                        // 82+1 = 83.
                        map.fillRect(barX + 1, barY + 1, (TileMap.mulFixed((barWidth - 3) << 12, progress) >> 12) + 1, barHeight - 2);
                        return;
                    }
                    break;
                }

                case 4:
                case 6:
                    // These two flags are cleared on every paint of states 4 and 6, before the
                    // screen is drawn.
                    mainBoard.busy = false;
                    mainBoard.active = false;
                    drawScreen2(map);
                    renderScreen(map);
                    return;

                case 5:
                case 7:
                case 12:
                    renderScreen(map);
                    // The status icon strip appears only on state 7 and only for screens 44 and
                    // 46. It is drawn after renderScreen so it sits on top.
                    if (state == 7 && (screenId == 44 || screenId == 46)) {
                        // 3413/4096 is about 0.83, so the strip begins about 17% in from the
                        // screen's left edge.
                        int size = TileMap.roundFixed(TileMap.mulFixed(3413, TileMap.toFixed(super.width)));
                        int x = (super.width - size) / 2;
                        // The extra term multiplies by zero, so it always adds nothing.
                        int iconY = size + (super.height - size) / 2 + TileMap.roundFixed(TileMap.mulFixed(0, TileMap.toFixed(super.width)));
                        Sprite first = getImage(101);
                        if (mainBoard.isEnabled(0)) {
                            map.drawImage(first, x, iconY, 20);
                            // Each icon that is drawn moves x right by its own width, so the icons
                            // line up from left to right with no gaps.
                            x += first.width;
                        }
                        int stacked = mainBoard.getHeight(0);
                        int multiplier = mainBoard.lengthOf(0);
                        // The multiplier badge shows only above 1 and is labelled with the number
                        // followed by 'x', for example "3x".
                        if (multiplier > 1) {
                            Sprite badge = getImage(127);
                            map.drawImage(badge, x, iconY, 20);
                            char[] text = (Integer.toString(multiplier) + 'x').toCharArray();
                            font.drawText(map, text, 0, text.length, x + badge.width / 2, iconY + (badge.height - font.getFirstValue()) / 2, 17);
                            x += badge.width;
                        }
                        if (stacked > 0) {
                            Sprite stack = getImage(102);
                            for (int drawn = 0; drawn < stacked; drawn++) {
                                map.drawImage(stack, x, iconY, 20);
                                // Stacked copies overlap, each moving right by a third of the
                                // sprite width. After the last one, a full width is added so the
                                // next icon does not cover it.
                                x += stack.width / 3;
                            }

                            x += stack.width;
                        }
                        if (mainBoard.delayTurns > 0) {
                            Sprite delay = getImage(105);
                            map.drawImage(delay, x, iconY, 20);
                            x += delay.width;
                        }
                        if (hasAttribute(flagsValue, 6)) {
                            Sprite icon = getImage(129);
                            map.drawImage(icon, x, iconY, 20);
                            x += icon.width;
                        }
                        if (hasAttribute(flagsValue, 0)) {
                            Sprite icon = getImage(106);
                            map.drawImage(icon, x, iconY, 20);
                            x += icon.width;
                        }
                        if (hasAttribute(flagsValue, 13)) {
                            map.drawImage(getImage(107), x, iconY, 20);
                            // This is the last icon in the strip, so the method returns as soon as
                            // it is drawn.
                            return;
                        }
                    }
                    break;

                case 8:
                    drawScreen2(map);
                    return;

                case 13: {
                    Sprite tile = getImage(24);
                    // Integer division means a right-hand strip narrower than one tile stays
                    // uncovered.
                    for (int column = 0; column < super.width / tile.width; column++)
                        map.drawImage(tile, column * tile.width, 0, 20);

                    if (tile.height < super.height) {
                        // -1 is 0xFFFFFFFF, which fills with white.
                        map.setColor(-1);
                        map.fillRect(0, tile.height, super.width, super.height - tile.height);
                    }
                    Sprite header = getImage(23);
                    int left = super.width - header.width >> 1;
                    // 409/4096 is about 0.1, so the header is placed 10% of the screen width from
                    // the top.
                    int top = TileMap.roundFixed(TileMap.mulFixed(409, TileMap.toFixed(super.width)));
                    map.drawImage(header, left, top, 20);
                    int y = top + header.height;
                    Sprite divider = getImage(11);
                    map.drawImage(divider, left + (header.width >> 1), y, 17);
                    y += divider.height;
                    char[] title = translate(3, labels, 0);
                    font.drawText(map, title, 0, title.length, left + (header.width >> 1), TileMap.roundFixed(TileMap.mulFixed(409, TileMap.toFixed(super.width))) + (header.height - font.getFirstValue() >> 1), 65);
                    Sprite row = getImage(10);
                    int rowX = left + (header.width - row.width >> 1);
                    // pairs of label id and value
                    int[] stats = new int[6];
                    // Each pair holds a label id followed by the value shown for it. The loop
                    // reads two entries at a time, so the array length must stay even.
                    stats[0] = 84;
                    stats[1] = elapsedTime;
                    stats[2] = 85;
                    stats[3] = drops;
                    stats[4] = 86;
                    stats[5] = elapsedBonus;
                    int entry = 0;
                    while (entry < stats.length) {
                        map.drawImage(row, rowX, y, 20);
                        char[] name = translate(stats[entry], labels, 0);
                        font.drawText(map, name, 0, name.length, rowX + 2, y + (row.height - font.getFirstValue() >> 1), 20);
                        char[] value = Integer.toString(stats[entry + 1]).toCharArray();
                        // The value is right-anchored (24) at the row's right edge, while the name
                        // is left-anchored 2 pixels in.
                        font.drawText(map, value, 0, value.length, rowX + row.width + 0, y + (row.height - font.getFirstValue() >> 1), 24);
                        entry += 2;
                        y += row.height;
                    }
                    Sprite firstIcon = getImage(cellIcons[0]);
                    int cellWidth = firstIcon.width;
                    int cellHeight = firstIcon.height;
                    Sprite panel = getImage(9);
                    // The grid is centred inside the seven stacked panel images. The column count
                    // is columns and the row count is focusIndex, with cells in row-major order:
                    // cell = gridRow*columns + column. Every cell is assumed to be the same size
                    // as the first icon.
                    int gridX = rowX + (panel.width - cellWidth * columns) / 2;
                    int gridY = y + (panel.height * 7 - cellHeight * focusIndex) / 2;
                    for (int line = 0; line < 7; line++) {
                        map.drawImage(panel, rowX, y, 20);
                        y += panel.height;
                    }

                    for (int column = 0; column < columns; column++) {
                        for (int gridRow = 0; gridRow < focusIndex; gridRow++) {
                            int cell = gridRow * columns + column;
                            int cellY = gridY + cellHeight * gridRow;
                            int cellX = gridX + column * cellWidth;
                            int image;
                            // Cells without the bit show their marks image; cells with it show
                            // their real icon.
                            if (!hasBit(cellKinds[cell]))
                                image = marks[cell];
                            else
                                image = cellIcons[cell];
                            map.drawImage(getImage(image), cellX, cellY, 20);
                            // The cursor is drawn as a 2-pixel yellow frame (-256 is 0xFFFFFF00).
                            // Here cursor4 is the row and cursorRow is the column.
                            if (cursor4 == gridRow && cursorRow == column) {
                                map.setColor(-256);
                                map.fillRect(cellX, cellY, 2, cellHeight);
                                map.fillRect((cellX + cellWidth) - 2, cellY, 2, cellHeight);
                                map.fillRect(cellX, (cellY + cellHeight) - 2, cellWidth, 2);
                                map.fillRect(cellX, cellY, cellWidth, 2);
                            }
                        }

                    }

                    // A nonzero rowCount draws a white square that grows from the centre. Its text
                    // and icon appear only once it reaches its full size, barMax. While it is
                    // open, only the primary softkey label is shown.
                    if (rowCount > 0) {
                        map.setColorRgb(255, 255, 255);
                        int boxX = (super.width - rowCount) / 2;
                        int boxY = (super.height - rowCount) / 2;
                        map.fillRect(boxX, boxY, rowCount, rowCount);
                        if (rowCount == barMax) {
                            int selected = cursor4 * columns + cursorRow;
                            // The selected cell's page is centred vertically in the box, and it
                            // shows at most barMax / line height lines.
                            drawTextLines(map, font, altPages[cursor4 * columns + cursorRow], boxX, boxY + (barMax - altPages[cursor4 * columns + cursorRow].length * font.getFirstValue()) / 2, barMax, 0, barMax / font.getFirstValue(), true);
                            map.drawImage(getImage(cellIcons[selected]), boxX + (rowCount - cellWidth) / 2, boxY + 1, 20);
                        }
                        super.primaryText = getSlot1();
                        super.secondaryText = null;
                        drawSideLabels(map, null, (char[]) getSlot1());
                        return;
                    }

                    super.primaryText = getSlot1();
                    super.secondaryText = getSlot2();
                    drawSideLabels(map, (char[]) getSlot2(), (char[]) getSlot1());
                    return;
                }

                case 14: {
                    // Each bet level owns 6 consecutive slots, so the linear index is betLevel*6 +
                    // focusIndex2.
                    int selected = betLevel * 6 + focusIndex2;
                    Sprite tile = getImage(24);
                    for (int x = 0; x < super.width; x += tile.width)
                        map.drawImage(tile, x, 0, 20);

                    if (tile.height < super.height) {
                        map.setColor(0xffffff);
                        map.fillRect(0, tile.height, super.width, super.height - tile.height);
                    }
                    Sprite titleBar = getImage(2);
                    int titleX = super.width - titleBar.width >> 1;
                    Sprite header = getImage(23);
                    Sprite divider = getImage(11);
                    map.drawImage(header, super.width >> 1, (titleBar.height - header.height) / 2, 17);
                    map.drawImage(titleBar, titleX, 0, 20);
                    if (blinkOn) {
                        // While blinkOn is set, arrow images sit on both sides of the title bar,
                        // pushed outward by frameCount2.
                        map.drawImage(getImage(0), (titleX - frameCount2) - 0, (titleBar.height >> 1) + 0, 10);
                        map.drawImage(getImage(1), titleX + frameCount2 + 0 + titleBar.width, (titleBar.height >> 1) + 0, 6);
                    }
                    font.drawText(map, labels2[betLevel], 0, labels2[betLevel].length, titleX + (titleBar.width >> 1), (titleBar.height - font.getFirstValue()) / 2 + 0, 17);
                    int y = titleBar.height;
                    Sprite highlight = getImage(10);
                    for (int slot = 0; slot < 6; slot++) {
                        // The sixth slot stays locked until the level counts as passed. In its
                        // place, a notice shows how many of the first five slots are still not
                        // enabled.
                        if (slot >= 5 && !isPassed(betLevel)) {
                            // locked last slot: tells how many slots are still missing
                            int lockX = super.width - header.width >> 1;
                            map.drawImage(header, lockX, y, 20);
                            map.drawImage(getImage(3), TileMap.roundFixed(TileMap.mulFixed(204, TileMap.toFixed(header.width))) + lockX, y, 20);
                            int remaining = 5 - countEnabledSlots(betLevel);
                            char[][] args = new char[1][];
                            args[0] = Integer.toString(remaining).toCharArray();
                            int labelIndex;
                            // Message 1 is used when one or fewer remain, and message 0 otherwise,
                            // so the wording can match a singular or plural count.
                            if (remaining <= 1)
                                labelIndex = 1;
                            else
                                labelIndex = 0;
                            char[] lockText = BaseCanvas.wrapLines(font, buttonLabels[labelIndex], super.width, args)[0];
                            font.drawText(map, lockText, 0, lockText.length, (lockX + header.width) - TileMap.roundFixed(TileMap.mulFixed(TileMap.toFixed(header.width), 409)), y + (header.height - font.getFirstValue() >> 1), 24);
                            y += header.height;
                        } else {
                            Sprite row;
                            if (focusIndex2 != slot)
                                row = getImage(9);
                            else
                                row = highlight;
                            int level = betLevel * 6 + slot;
                            int rowX = super.width - row.width >> 1;
                            map.drawImage(row, rowX, y, 20);
                            boolean flag = (slot + 1) % 6 == 0;
                            // Details are shown for flagged slots, for every sixth slot and for
                            // slot 0. Any other row is drawn empty.
                            if (isKeyFlagSet(betLevel * 6 + slot) || flag || betLevel * 6 + slot == 0) {
                                int textX = rowX + TileMap.roundFixed(TileMap.mulFixed(204, TileMap.toFixed(row.width)));
                                // The text area starts 5% (204/4096) into the row and leaves room
                                // for five star images at the right end.
                                int available = row.width - (textX - rowX) - getImage(4).width * 5;
                                int textWidth = font.layoutChars(hints2[slot], 0, hints2[slot].length);
                                int overflow = (textWidth - available) + 0;
                                if (focusIndex2 != slot) {
                                    if (textWidth > available) {
                                        int fitting = 0;
                                        int used = 0;
                                        // This counts characters until the width is exceeded. The
                                        // character that crosses the limit is counted, which is
                                        // why fitting-1 is passed on.
                                        for (int ch = 0; ch < hints2[slot].length; ch++) {
                                            fitting++;
                                            used += font.layoutChars(hints2[slot], ch, 1);
                                            if (used > available)
                                                break;
                                        }

                                        char[] shortened = instance.truncateText(hints2[slot], fitting - 1);
                                        font.drawText(map, shortened, 0, shortened.length, textX, y + (row.height - font.getFirstValue() >> 1), 20);
                                    } else {
                                        font.drawText(map, hints2[slot], 0, hints2[slot].length, textX, y + (row.height - font.getFirstValue() >> 1), 20);
                                    }
                                } else if (textWidth > available) {
                                    // the selected text scrolls inside its clip
                                    map.setClipRect(textX, y, available, row.height);
                                    // The text scrolls one pixel every 20 frames. Once the scroll
                                    // reaches the overflow it stops there and sets blinking.
                                    int scroll = frameCount / 20;
                                    if (scroll > overflow) {
                                        scroll = overflow;
                                        blinking = true;
                                    }
                                    font.drawText(map, hints2[slot], 0, hints2[slot].length, textX + scroll * -1, y + (row.height - font.getFirstValue() >> 1), 20);
                                    // The clip is reset to start at this row's y rather than at 0,
                                    // so later drawing above the row is clipped.
                                    map.setClipRect(0, y, super.width, super.height);
                                } else {
                                    font.drawText(map, hints2[slot], 0, hints2[slot].length, textX, y + (row.height - font.getFirstValue() >> 1), 20);
                                }
                                int starX = rowX + (row.width - 1);
                                // There are five star conditions, and each one lights a star.
                                // Stars are placed right to left from the row's end, each
                                // overlapping the previous one by 1 pixel.
                                boolean achieved[] = {
                                        isSecondaryFlagSet(level), getAValue(level) >= countSetBits(level), getFValue(level) <= getLayoutWidth(level) * 1000 && getFValue(level) > 0, isFlagSet(level), getLevel(level) >= getScaledTime(level)
                                };
                                for (int star = 0; star < 5; star++) {
                                    Sprite starSprite;
                                    if (!achieved[star])
                                        if (focusIndex2 != slot)
                                            starSprite = getImage(4);
                                        else
                                            starSprite = getImage(5);
                                    else
                                        starSprite = getImage(6);
                                    starX -= starSprite.width - 1;
                                    map.drawImage(starSprite, starX, y + (row.height >> 1), 6);
                                }

                            }
                            y += row.height;
                        }
                    }

                    char[] rightLabel = null;
                    char[] leftLabel = (char[]) getSlot1();
                    boolean lastSelected = (selected + 1) % 6 == 0;
                    // When either dialog is open, the softkeys change to the dialog's single
                    // label. Otherwise the right label appears only for slots whose details are
                    // shown.
                    if (!closed && !failed) {
                        if (isKeyFlagSet(selected) || selected == 0 || lastSelected)
                            rightLabel = (char[]) getSlot2();
                    } else {
                        rightLabel = (char[]) getSlot0();
                        leftLabel = null;
                    }
                    drawSideLabels(map, rightLabel, leftLabel);
                    map.drawImage(divider, super.width >> 1, y, 17);
                    int statY = y + divider.height;
                    int stat = 0;
                    int statX = super.width - highlight.width >> 1;
                    int inset = TileMap.roundFixed(TileMap.mulFixed(204, TileMap.toFixed(highlight.width)));
                    int textOffset = highlight.height - font.getFirstValue() >> 1;
                    while (stat < labels3.length) {
                        char[] name = labels3[stat];
                        map.drawImage(highlight, statX, statY, 20);
                        font.drawText(map, name, 0, name.length, statX + inset, statY + textOffset, 20);
                        // Values are filled in only for slots whose details are visible, using the
                        // same test as the row list. Stat indexes 0 to 4 map to level, flag, time,
                        // A value and secondary flag.
                        if (isKeyFlagSet(selected) || selected == 0 || lastSelected) {
                            char[] value = null;
                            if (stat == 1)
                                value = isFlagSet(selected) ? buffer : cancelLabel;
                            else if (stat == 4)
                                value = isSecondaryFlagSet(selected) ? buffer : cancelLabel;
                            else if (stat == 0)
                                value = ("" + getLevel(selected)).toCharArray();
                            else if (stat == 2) {
                                // time shown as minutes:seconds
                                int seconds = getFValue(selected) / 1000;
                                int minutes = seconds / 60;
                                int rest = seconds % 60;
                                StringBuffer timeText = new StringBuffer();
                                timeText.append(rest);
                                while (timeText.length() < 2)
                                    timeText.insert(0, '0');
                                timeText.insert(0, ':');
                                timeText.insert(0, minutes);
                                value = timeText.toString().toCharArray();
                            } else if (stat == 3)
                                value = ("" + getAValue(selected)).toCharArray();
                            if (value != null)
                                font.drawText(map, value, 0, value.length, (statX + highlight.width) - inset, statY + textOffset, 24);
                        }
                        stat++;
                        statY += highlight.height;
                    }
                    map.drawImage(getImage(12), super.width >> 1, statY, 17);
                    // The closed dialog takes priority over the failure dialog. Each one keeps its
                    // own scroll position, which is returned and stored back for the next frame.
                    if (closed)
                        count3 = instance.showDialog(map, maxWidth, hintText2, new char[][][] {
                                firstLines
                        }, -15, count3);
                    if (failed && !closed)
                        bottomScroll = instance.showDialog(map, maxWidth, null, new char[][][] {
                                loseText
                        }, -15, bottomScroll);
                    break;
                }

                default:
                    break;
            }
            return;
        } catch (Throwable error) {
            return;
        }
    }

}
