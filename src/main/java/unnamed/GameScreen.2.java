package unnamed;
import java.util.Hashtable;
import java.util.Random;

public final class GameScreen extends BaseCanvas implements Runnable {

    private Hashtable cache;
    private byte[] flags2;
    private short[] codes;
    private TileMap[] layers;
    private int[] counts;
    private byte[][] attributes;
    private int count;
    public int frameCount2;

    public static Random random = new Random();
    public static GameScreen instance;

    private short[] frameData;
    private int frameIndex2;
    private int counter;
    private TileMap defaultFont;
    public Sprite backdrop;
    public Sprite[] sprites;
    public int[] barX1;
    public int[] barX2;
    public int[] barX3;
    public int[] barX4;

    public boolean busy;
    public char[][] highScoreLines;
    public TileMap activeWidget;
    public int screenType;

    public int betLevel;

    public long animTime;
    public long endMillis;
    public boolean confirmed;

    public int contentHeight;
    public boolean scrollReset;
    public boolean autoClose;
    public int columns2;
    public int hoverIndex;
    public int maxWidth2;
    public int focusIndex2;
    public int cursor3;
    public TileMap font;

    public char[] hintText;
    public char[] scoreText;
    public char[][] hints;

    public final void renderScreen(final TileMap g) {
        final TileMap widget = activeWidget;
        final Sprite titleImage = getImage(23);
        final Sprite subtitleImage = getImage(11);

        // Resets the clip to the full screen, since earlier drawing may have left a narrower one.
        g.setClipRect(0, 0, super.screenWidth, super.screenHeight);
        switch (widget.getMode()) {
            case -15:
            case -14:
                // States 4 and 6 skip the menu backdrop behind the dialog.
                if (instance.getGameState() != 4 && instance.getGameState() != 6) {
                    drawMenu(g, true, false);
                }
                {
                    final int dialogWidth = TileMap.roundFixed(TileMap.mulFixed(3413, TileMap.toFixed(super.screenWidth)));
                    final char[][] rows = widget.getRows();
                    final char[][][] frames = widget.getFrames();
                    final int mode = widget.getMode();
                    final int selection;
                    // Mode -14 starts from the widget's own selection. -15 reuses the last chosen
                    // bet level, and the dialog's result is stored back into betLevel.
                    if (widget.getMode() == -14)
                        selection = widget.getCount();
                    else
                        selection = betLevel;

                    betLevel = showDialog(g, dialogWidth, rows, frames, mode, selection);
                }
                drawSideLabels(g, (char[]) super.leftLabel, (char[]) super.rightLabel);
                return;

            case -10:
            case -3:
                drawMenu(g, false, false);
                {
                    final int rowsHeight;
                    if (widget.getRows() != null)
                        rowsHeight = (font.getFirstValue() + 3) * widget.getRows().length + 3;
                    else
                        rowsHeight = 0;
                    final int listHeight;
                    // The list is capped at getStatValue() rows. Each row takes a font line plus 3
                    // pixels, minus the trailing gap: 10 rows of a 12-pixel font give 147.
                    if (widget.getFrames()[0].length > getStatValue())
                        listHeight = (font.getFirstValue() + 3) * getStatValue() - 3;
                    else
                        listHeight = (font.getFirstValue() + 3) * widget.getFrames()[0].length - 3;
                    // Centres the list vertically in the content area.
                    final int listTop = (contentHeight - listHeight) / 2;
                    drawTextLines(g, font, widget.getFrames()[0], 0, listTop, super.screenWidth, getStatBase(), getStatValue(), true);
                    final int hintWidth = font.layoutChars(hintText, 0, hintText.length);
                    final int start = super.screenWidth - hintWidth;
                    final int bottomY = contentHeight - font.getFirstValue() + rowsHeight;
                    // The top and bottom hints show only while there is more content in that
                    // direction.
                    if (!isStatEmpty())
                        font.drawText(g, hintText, 0, hintText.length, start, rowsHeight, 20);
                    if (!isStatFull())
                        font.drawText(g, scoreText, 0, scoreText.length, start, bottomY, 20);
                }
                drawSideLabels(g, (char[]) super.leftLabel, (char[]) super.rightLabel);
                return;

            case -9:
            case -8:
            case -5:
            case -4:
            case -2:
                // Screen type 5 uses its own menu variant and skips the header rows.
                if (screenType != 5) {
                    if (widget.getMode() != -9 && widget.getMode() != -8)
                        drawMenu(g, true, false);
                    else
                        drawMenu(g, false, false);
                } else {
                    drawMenu(g, false, true);
                }
                {
                    int y = 0;
                    if (screenType != 5) {
                        if (widget.getRows() != null) {
                            if (titleImage != null) {
                                final int textBlockH = (widget.getRows().length - 1) * 3 + widget.getRows().length * font.getFirstValue();
                                // Centres the row text vertically within the title image area,
                                // starting at count. Rows are spaced with a 3-pixel gap each.
                                y = count + (titleImage.halfHeight - textBlockH) / 2;
                            }
                            for (int row = 0; row < widget.getRows().length; row++) {
                                font.drawText(
                                        g,
                                        widget.getRows()[row],
                                        0,
                                        widget.getRows()[row].length,
                                        super.screenWidth / 2,
                                        y,
                                        273
                                );
                                y += font.getFirstValue() + 2;
                            }

                        }
                        // With a title image, the list always starts below the title and subtitle
                        // whatever the rows took up. subtitleImage must then be non-null.
                        if (titleImage != null)
                            y = count + titleImage.halfHeight + subtitleImage.halfHeight;
                    }
                    if (instance.layoutMode == 1)
                        y = count + titleImage.halfHeight + subtitleImage.halfHeight;
                    // For -9 and -8 the subtitle height is added only when that image exists.
                    if ((widget.getMode() == -9 || widget.getMode() == -8) && titleImage != null) {
                        y = count + titleImage.halfHeight;
                        if (subtitleImage != null)
                            y += subtitleImage.halfHeight;
                    }
                    final int layerOffset[] = new int[2];
                    final int available = contentHeight - y;
                    int listHeight;
                    // Modes -9 and -8 use the full content height instead of the space left under
                    // the header.
                    if (widget.getMode() == -9 || widget.getMode() == -8)
                        listHeight = contentHeight;
                    else
                        listHeight = available;
                    if (widget.getFrames() != null) {
                        // On screen type 5, layer 0 supplies an extra vertical offset for the
                        // list.
                        if (screenType == 5) {
                            applyLayerData(layerOffset, 0);
                            y += layerOffset[1];
                        }
                        final int width = super.screenWidth;
                        final int topY = y;
                        final Sprite downArrow = getImage(27);
                        final Sprite upArrow = getImage(111);
                        final Sprite itemImage = getImage(9);
                        boolean bOne = false;
                        boolean bTwo = false;
                        final int rowHeight;
                        // Row height comes from the item image when one exists, otherwise from a
                        // font line plus 5 pixels of padding.
                        if (itemImage == null) {
                            rowHeight = font.getFirstValue() + 3 + 2;
                        } else {
                            rowHeight = itemImage.halfHeight;
                        }
                        int visibleRows = listHeight / rowHeight;
                        final int itemCount = widget.getItemCount();
                        if (widget.getItemCount() > visibleRows) {
                            bOne = true;
                            int capOffset;
                            if (downArrow != null) {
                                capOffset = downArrow.halfHeight + 3;
                            } else {
                                capOffset = font.getFirstValue();
                            }
                            y += capOffset;
                            // The space taken by the up and down caps: one arrow height plus 3, or
                            // one font line plus 3, doubled because there is a cap above and below
                            // the list.
                            final int capSpace = downArrow != null ? downArrow.halfHeight + 3 << 1 : font.getFirstValue() + 3 << 1;
                            final int listSpace = listHeight - capSpace;

                            final int slotH = itemImage != null ? itemImage.halfHeight : font.getFirstValue() + 3 + 2;
                            // The visible row count is recomputed from the space left after the
                            // caps. listHeight is then rounded down to whole rows, so the clip
                            // below never shows a partial row.
                            visibleRows = listSpace / slotH;
                            final int itemHeight = itemImage != null ? itemImage.halfHeight : font.getFirstValue() + 3 + 2;
                            listHeight = visibleRows * itemHeight;
                            bTwo = true;
                        }
                        // When the list overflows and the selection has moved since the last
                        // frame, columns2 becomes -1. That forces every entry to be redrawn
                        // instead of only the old and new selections.
                        if (bTwo && columns2 != widget.getCount()) {
                            columns2 = -1;
                        }
                        // Clips to the list area so rows scrolled above or below it are cut off.
                        g.clipRect(0, y, width, listHeight);
                        if (widget.getMode() == -8 || widget.getMode() == -9) {
                            if (itemCount > visibleRows) {
                                final int frameBase = frameIndex2 * 8;
                                // In the -8 and -9 modes the scroll comes from frame data: element
                                // 0 times element 3 of the current 8-short record at frameIndex2.
                                final int scrollOffset = frameData[frameBase + 0] * frameData[frameBase + 3];
                                y -= scrollOffset;
                                // At either end of the scrollable range, the matching arrow or
                                // hint is hidden.
                                if (isStatEmpty()) {
                                    bOne = false;
                                }
                                if (isStatFull()) {
                                    bTwo = false;
                                }
                            }
                        } else {
                            if (itemCount > visibleRows) {
                                final int selectedIndex = widget.getState();

                                // keep the selected entry near the middle of the visible list
                                if ((font.getFirstValue() + 3 + 2) * selectedIndex > listHeight / 2) {
                                    final int firstRow = selectedIndex - visibleRows / 2;
                                    final int slotHeight;
                                    if (itemImage == null) {
                                        slotHeight = font.getFirstValue() + 3 + 2;
                                    } else {
                                        slotHeight = itemImage.halfHeight;
                                    }
                                    // maxScroll is the offset that puts the last item at the
                                    // bottom edge. With 20-pixel slots, 10 items and 6 visible
                                    // rows it is 80, and the scroll is clamped there.
                                    final int maxScroll = slotHeight * (itemCount - visibleRows);
                                    // Scrolls so that row firstRow + 1 becomes the first one
                                    // shown. With visibleRows 6 and selection 7, firstRow is 4 and
                                    // a 20-pixel slot gives a 100-pixel scroll.
                                    final int scroll = (firstRow + 1) * slotHeight;
                                    if (scroll < maxScroll) {
                                        y -= scroll;
                                    } else {
                                        y -= maxScroll;
                                    }
                                }
                            }

                        }
                        final Sprite selectedImage = getImage(10);
                        for (int item = 0; item < widget.getFrames().length; item++) {
                            boolean highlighted = false;
                            if (widget.getCount() == item && widget.getMode() == -2)
                                highlighted = true;
                            // Entries other than the previous and current selection are skipped
                            // unless a full redraw is forced. Skipped entries still advance y, so
                            // the rows below keep their positions.
                            if (columns2 == -1 || autoClose || item == columns2 || item == widget.getCount()) {
                                if (widget.getMode() == -8 || widget.getMode() == -9) {
                                    // In these two modes highlighted is always false, since item
                                    // is never -1. No row there is drawn as selected.
                                    highlighted = item == -1;
                                }
                                int textWidth = 0;
                                int boxWidth = 0;
                                for (int line = 0; line < widget.getFrames()[item].length; line++)
                                    textWidth = Math.max(textWidth, font.layoutChars(widget.getFrames()[item][line], 0, widget.getFrames()[item][line].length));

                                if (highlighted) {
                                    if (selectedImage != null && itemImage != null) {
                                        final int selectedFrameX = (super.screenWidth - selectedImage.halfWidth) / 2;

                                        g.drawImage(selectedImage, selectedFrameX, y, 20);
                                        boxWidth = selectedImage.halfWidth;
                                    } else {
                                        final int lineH = font.getFirstValue() + 2;
                                        boxWidth = textWidth + 30;
                                        if (highlighted) {
                                            g.setColor(16777215);
                                        } else {
                                            g.setColor(16032864);
                                        }
                                        int nextY = y;
                                        for (int line = 0; line < widget.getFrames()[item].length; line++) {
                                            final int menuStartX = super.screenWidth / 2 - boxWidth / 2;
                                            g.fillRect(menuStartX, nextY, boxWidth, lineH);
                                            nextY += font.getFirstValue();
                                        }
                                    }
                                } else if (itemImage != null) {
                                    final int iconX = (super.screenWidth - itemImage.halfWidth) / 2;
                                    g.drawImage(itemImage, iconX, y, 20);

                                    boxWidth = itemImage.halfWidth;
                                }
                                if (highlighted) {
                                    g.setColor(0);
                                } else {
                                    g.setColor(0xffffff);
                                }

                                int textY = y;
                                final int itemType = widget.getValueAt(item);
                                // For those item types, the text block is centred vertically
                                // inside the item image.
                                if (itemImage != null && (itemType == 83 || itemType == 98 || itemType == 100))
                                    textY += (itemImage.halfHeight - font.getFirstValue() * widget.getFrames()[item].length) / 2;
                                final TileMap textFont;
                                if (highlighted) {
                                    textFont = defaultFont;
                                } else {
                                    textFont = font;
                                }
                                textY++;
                                if (itemType == 83 || itemType == 98 || itemType == 100) {
                                    for (int line = 0; line < widget.getFrames()[item].length; line++) {
                                        // For item types 83, 98 and 100, the last line is
                                        // left-aligned at a position centred as if a trailing '_'
                                        // replaced its final character. The text therefore does
                                        // not shift sideways as the caret blinks.
                                        if (line == widget.getFrames()[item].length - 1 && !isCaretVisible()) {
                                            final int charX = font.layoutChars(widget.getFrames()[item][line], 0, widget.getFrames()[item][line].length - 1);
                                            final int underscoreX = font.layoutChars(new char[]{'_',}, 0, 1);
                                            final int nameX = super.screenWidth - (charX + underscoreX) >> 1;
                                            textFont.drawText(g, widget.getFrames()[item][line], 0, widget.getFrames()[item][line].length, nameX, textY, 20);
                                            textY += textFont.getFirstValue();
                                        } else {
                                            textFont.drawText(g, widget.getFrames()[item][line], 0, widget.getFrames()[item][line].length, super.screenWidth / 2, textY, 65);
                                            textY += textFont.getFirstValue();
                                        }
                                    }

                                } else if (widget.getFrames()[item].length > 1) {
                                    final int clipX = g.getClipX();
                                    final int clipY = g.getClipY();
                                    final int clipWidth = g.getClipWidth();
                                    final int clipHeight = g.getClipHeight();

                                    final StringBuffer buf = new StringBuffer();
                                    for (int part = 0; part < widget.getFrames()[item].length; part++) {
                                        if (0 < part) {
                                            buf.append(' ');
                                        }
                                        buf.append(widget.getFrames()[item][part]);
                                    }
                                    char[] text = buf.toString().toCharArray();
                                    final int fullWidth = textFont.layoutChars(text, 0, text.length);

                                    int startX = (super.screenWidth - boxWidth >> 1) + 15;
                                    if (highlighted) {
                                        // scroll the selected entry's text horizontally inside its box
                                        if (hoverIndex == item) {

                                            // endMillis works as a timer for the horizontal
                                            // scroll. Once it passes 100 it is zeroed and the text
                                            // moves 3 pixels left. Setting it to -500 holds the
                                            // text still until it climbs back past 100.
                                            if ((int) endMillis > 100 && endMillis > 0L) {
                                                endMillis = 0L;
                                                if (!scrollReset) {
                                                    maxWidth2 -= 3;
                                                } else {
                                                    maxWidth2 = 0;
                                                    scrollReset = false;
                                                    endMillis = -500L;
                                                }
                                            }
                                        } else {
                                            // A different entry just became highlighted, so its
                                            // scroll restarts from offset 0 after the same pause.
                                            maxWidth2 = 0;
                                            endMillis = -500L;
                                        }

                                        // Narrows the clip to the box minus a 15-pixel margin on
                                        // each side, so scrolled text cannot spill over the box
                                        // edges. The previous clip is saved above and restored
                                        // after drawing.
                                        g.setClipRect((super.screenWidth - boxWidth >> 1) + 15, clipY, boxWidth - 30, clipHeight);
                                        startX += maxWidth2;

                                        // When the right end of the text reaches the right edge of
                                        // the box, scrolling stops and scrollReset is set. After
                                        // the next pause, maxWidth2 returns to 0 and the text
                                        // starts again from the left.
                                        if (!scrollReset && startX + fullWidth <= super.screenWidth - (super.screenWidth - boxWidth >> 1) - 15) {
                                            scrollReset = true;
                                            endMillis = -500L;
                                        }
                                    } else {
                                        int fitLength = text.length;
                                        // Removes characters from the end until the text fits the
                                        // box minus its 30 pixels of margin. This assumes some
                                        // prefix does fit; an empty prefix must measure at most
                                        // boxWidth - 30 or the loop runs past zero.
                                        for (; textFont.layoutChars(text, 0, fitLength) > boxWidth - 30; fitLength--) ;
                                        if (fitLength != text.length && !highlighted) {
                                            text = truncateText(text, fitLength);

                                            // Truncated text is re-centred on the screen using its
                                            // own width, rather than starting from the box's left
                                            // margin.
                                            startX = super.screenWidth - textFont.layoutChars(text, 0, text.length) >> 1;
                                        }
                                    }
                                    textFont.drawText(g, text, 0, text.length, startX, textY, 68);
                                    g.setClipRect(clipX, clipY, clipWidth, clipHeight);
                                } else {
                                    textFont.drawText(g, widget.getFrames()[item][0], 0, widget.getFrames()[item][0].length, super.screenWidth / 2, textY, 65);
                                }
                                // The row advance must match the drawing path: image rows use the
                                // image height, text rows use 5 pixels of padding per line.
                                if (selectedImage != null && itemImage != null) {
                                    y += itemImage.halfHeight;
                                } else {
                                    y += widget.getFrames()[item].length * (font.getFirstValue() + 3 + 2);
                                }
                                if (highlighted) {
                                    hoverIndex = item;
                                }
                            } else {
                                if (selectedImage != null && itemImage != null) {
                                    y += itemImage.halfHeight;
                                } else {
                                    y += widget.getFrames()[item].length * (font.getFirstValue() + 3 + 2);
                                }
                            }
                        }

                        // Records the current selection so the next frame can tell whether it
                        // changed.
                        columns2 = widget.getCount();
                        // Restores the full-screen clip before drawing the arrows outside the
                        // list.
                        g.setClipRect(0, 0, super.screenWidth, super.screenHeight);
                        g.setColor(0);
                        if (bOne) {
                            final int hintX = 0 + width - font.layoutChars(hintText, 0, hintText.length);
                            if (upArrow == null) {
                                font.drawText(g, hintText, 0, hintText.length, hintX, topY, 20);
                            } else {
                                g.drawImage(upArrow, super.screenWidth >> 1, topY, 17);
                            }
                        }
                        if (bTwo) {
                            final int scoreX = 0 + width - font.layoutChars(scoreText, 0, scoreText.length);
                            // The bottom indicator sits below the top cap, the list and 6 more
                            // pixels. When downArrow is present this uses upArrow's height, so
                            // upArrow must also be non-null.
                            final int arrowY = topY + (downArrow != null ? upArrow.halfHeight : font.getFirstValue()) + listHeight + 6;
                            if (downArrow == null) {
                                font.drawText(g, scoreText, 0, scoreText.length, scoreX, arrowY, 20);
                            } else {
                                g.drawImage(downArrow, super.screenWidth >> 1, arrowY, 17);
                            }
                        }
                    }
                }
                // The high-score lines start one font line above the bottom of the screen and
                // continue downward, 3 pixels apart.
                if (widget.getMode() == -9) {
                    System.out.println("rendering high score text");
                    int lineY = (super.screenHeight - font.getFirstValue()) - 0;
                    for (int line = 0; line < highScoreLines.length; line++) {
                        font.drawText(g, highScoreLines[line], 0, highScoreLines[line].length, super.screenWidth / 2, lineY, 289);
                        lineY += font.getFirstValue() + 3;
                    }

                }
                drawSideLabels(g, (char[]) super.leftLabel, (char[]) super.rightLabel);
                return;

            case -7:
                g.setColor(12444);
                g.fillRect(0, 0, super.screenWidth, super.screenHeight);
                final int logoY = super.screenHeight / 2 - backdrop.halfHeight / 2;
                g.drawImage(backdrop, super.screenWidth / 2 - backdrop.halfWidth / 2, logoY, 20);
                if (busy) {
                    // Footer text is drawn only while busy, with its last line ending at the
                    // bottom of the screen.
                    final int textTop = super.screenHeight - font.getFirstValue() * widget.getFrames()[0].length - 0;
                    drawTextLines(g, font, widget.getFrames()[0], 0, textTop, super.screenWidth, getStatBase(), widget.getFrames()[0].length, true);
                }
                final int barY = TileMap.roundFixed(TileMap.mulFixed(3072, TileMap.toFixed(super.screenHeight)));
                final Sprite animStrip = getImage(123);
                if (animStrip != null) {
                    // show one 20px frame of the strip, advancing every 100 ms
                    final int stripX = (super.screenWidth - 20) / 2;
                    g.setClipRect(stripX, logoY - animStrip.halfHeight, 20, animStrip.halfHeight);
                    // The strip is offset left by 0, 20 or 40 pixels, cycling every 300 ms: at
                    // animTime 250 the frame index is 250 / 100 % 3 = 2, so the strip is drawn 40
                    // pixels left of the clip.
                    g.drawImage(animStrip, stripX - (int) animTime / 100 % 3 * 20, logoY - animStrip.halfHeight, 20);
                }
                g.setClipRect(0, 0, super.screenWidth, super.screenHeight);
                applyLayerData(barX1, 0);
                g.drawImage(sprites[7], barX1[0], barY, 20);
                applyLayerData(barX2, 1);
                g.drawImage(sprites[3], barX2[0], barY, 20);
                applyLayerData(barX3, 2);
                g.drawImage(sprites[2], barX3[0], barY, 20);
                applyLayerData(barX4, 3);
                g.drawImage(sprites[2], barX4[0], barY, 20);
                // The progress bar reveals one more sprite for every 75 units that the layer size
                // exceeds its height, up to 13 pieces after 975. Each piece is placed right after
                // the previous one, and at each new segment x restarts from that segment's bar
                // position.
                if (getLayerSize(0) > getLayerHeight(0)) {
                    // reveal one more sprite for every 75 units of progress
                    final int progress = getLayerSize(0) - getLayerHeight(0);
                    int x = barX1[0];
                    if (progress > 75) {
                        x += sprites[7].halfWidth;
                        g.drawImage(sprites[8], x, barY, 20);
                    }
                    if (progress > 150) {
                        x += sprites[8].halfWidth;
                        g.drawImage(sprites[5], x, barY, 20);
                    }
                    if (progress > 225) {
                        x += sprites[5].halfWidth;
                        g.drawImage(sprites[1], x, barY, 20);
                    }
                    if (progress > 300) {
                        x += sprites[1].halfWidth;
                        g.drawImage(sprites[6], x, barY, 20);
                    }
                    // Here x jumps to the second segment instead of following on from the last
                    // piece.
                    if (progress > 375) {
                        x = barX2[0] + sprites[3].halfWidth;
                        g.drawImage(sprites[0], x, barY, 20);
                    }
                    if (progress > 450) {
                        x += sprites[0].halfWidth;
                        g.drawImage(sprites[5], x, barY, 20);
                    }
                    if (progress > 525) {
                        x += sprites[5].halfWidth;
                        g.drawImage(sprites[5], x, barY, 20);
                    }
                    if (progress > 600) {
                        x += sprites[5].halfWidth;
                        g.drawImage(sprites[9], x, barY, 20);
                    }
                    if (progress > 675) {
                        x = barX3[0] + sprites[2].halfWidth;
                        g.drawImage(sprites[8], x, barY, 20);
                    }
                    if (progress > 750) {
                        x += sprites[8].halfWidth;
                        g.drawImage(sprites[4], x, barY, 20);
                    }
                    if (progress > 825) {
                        x = barX4[0] + sprites[2].halfWidth;
                        g.drawImage(sprites[8], x, barY, 20);
                    }
                    if (progress > 900) {
                        x += sprites[8].halfWidth;
                        g.drawImage(sprites[4], x, barY, 20);
                    }
                    if (progress > 975) {
                        final int lastX = x + sprites[4].halfWidth;
                        g.drawImage(sprites[10], lastX, barY, 20);
                    }
                }
                drawSideLabels(g, (char[]) super.leftLabel, (char[]) super.rightLabel);
                return;

            case -6:
                drawMenu(g, true, false);
                if (busy) {
                    final int textTop = super.screenHeight - font.getFirstValue() * widget.getFrames()[0].length - 0;
                    drawTextLines(g, font, widget.getFrames()[0], 0, textTop, super.screenWidth, getStatBase(), widget.getFrames()[0].length, true);
                }
                drawSideLabels(g, (char[]) super.leftLabel, (char[]) super.rightLabel);
                return;

            default:
                break;
        }

    }
}
