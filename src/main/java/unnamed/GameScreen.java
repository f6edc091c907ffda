package unnamed;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public final class GameScreen extends Renderer implements Runnable {

    public char[] savedName;
    public char[] bodyChars;
    public char[][] labels;
    public char[][] activeMessage;
    public Sprite backdrop;
    private Hashtable cache;
    public int frameIndex;
    private byte[] flags;
    private byte[] flags2;
    public Sprite[] sprites;
    private short[] codes;
    private TileMap[] layers;
    private byte[] flags3;
    private boolean[] enabled;
    private byte[] bytes;
    private short[] gaps;
    private int[] counts;
    private byte[][] attributes;
    public int[] barX1;
    public int[] barX2;
    public int[] barX3;
    public int[] barX4;
    public boolean busy;
    public int cursorX;
    public int cursorY;
    private int count;
    public int cursor2;
    private int[] order;
    public char[][] highScoreLines;
    public int frameCount2;
    private static boolean running = false;
    public static Random random = new Random();
    public TileMap activeWidget;
    public int rowIndex;
    public int index;
    public int betLevel;
    private static boolean verbose = false;
    public long animTime;
    public static int[] dataTable;
    public static GameScreen instance;
    public long endMillis;
    public Vector pending;
    private int maxWidth;
    private int bottomScroll;
    private int cursor;
    private int cursorIndex;
    public static TileMap animations;
    public boolean confirmed;
    public int contentHeight;
    private boolean blinkOn;
    public boolean scrollReset;
    public boolean gameOver;
    private long startTime;
    public boolean autoClose;
    public boolean dirty;
    private int frameCount;
    private int idleCounter;
    private TileMap backBuffer;
    private int[] cellKinds;
    private char[][] labelText;
    private int columns2;
    private short[] frameData;
    private int itemIndex;
    private long elapsedMillis;
    private int[] cellIcons;
    private char[][] labels2;
    public int hoverIndex;
    private char[][] titleLines;
    private int frameIndex2;
    private char[][] labels3;
    private int[] marks;
    private long deadline;
    private String operatorName;
    public int maxWidth2;
    public int minWidth;
    private int cursorRow;
    private char[][] hints2;
    public int focusIndex2;
    private String caption2;
    public boolean pressed;
    public boolean hasSavedState;
    public int cursor4;
    public int count2;
    public int defaultY;
    private char[] buffer;
    public boolean closed;
    private char[] cancelLabel;
    private char[] helpLabel;
    private char[][] hintText2;
    private int[] levels;
    public boolean failed;
    private int flagsMask;
    private int bitMask;
    public boolean blinking;
    private char[][] firstLines;
    public int[] keyCodes;
    private char[][] loseText;
    private int count3;
    public char[][] playerNames;
    public int duration;
    private int pendingCount;
    private int level;
    public int fadeSteps;

    static {
        String[] orientationLabels = {"Switch to Portait", "Passe en mode portrait", "Passa a display verticale",
                "Ins Hochformat wechseln", "Cambiar a vertical"};
    }

    public int elapsedTime;
    public int drops;
    public int elapsedBonus;
    private TileMap defaultFont;
    public int iconX;
    public int[] bonusCounts;
    private Sprite background;
    public int[] colWidths;
    private int lastHeight;
    private int returnState;
    private Sprite background2;
    private boolean animating;
    public int[] indices;
    public boolean[] enabledFlags;
    public boolean[] activeFlags;
    private int[] deltas;
    public boolean[] doneFlags;
    private int anchor;
    private int elapsedTime2;
    public int[] ids;
    public boolean[] checked;
    public boolean[] bonusFlags;
    public char[] keyChars;
    public boolean dismissable;
    public Menu engine;
    public char[] hint;
    public int scrollOffset;
    public TileMap descriptor;
    public int lastMenuId;
    public int lastSceneId;
    public int channel;
    public int pauseTicks;
    public int flagsValue;
    public byte[] rawBytes;
    public int cursor3;
    public TileMap menuScreen;
    public char[][] menuLabels;
    public int columns;
    public int focusIndex;
    public TileMap altCanvas;
    public int rowCount;
    public int barMax;
    public int barTimer;
    public boolean barRising;
    public char[][][] menuLabelsA;
    public char[][][] altPages;
    public char[][] fallbackLines;
    public TileMap font;
    public Object[] extras;
    public char[] hintText;
    public char[] scoreText;
    public char[] playerName;
    public Random localRandom;
    public int pageCount;
    public char[][] hints;
    public char[] caption;
    public boolean hasFocus;
    public long timeoutMillis;
    public int hintWidth;
    public int hintH;
    public int hintX;
    public int hintY;

    public final char[][] layoutText(char[] text, char[][] out) {
        return Renderer.wrapText(font, text, width, out);
    }

    // Mode -14 draws a list of choices with the focused one highlighted; mode -15 draws the first
    // choice as word-wrapped text scrolled down by the given number of lines. Returns the number
    // of lines actually scrolled in mode -15.
    public final int showDialog(TileMap canvas, int size, char[][] body, char[][][] choices, int mode, int focused) {
        // Mode -14 repaints only when dirty is set, and dirty is cleared at the end, so repeated
        // calls without a change draw nothing and return 0.
        if (mode == -14 && !dirty) {
            return 0;
        }
        int border = 5;
        int startX = (width - size) / 2;
        int startY = (height - size) / 2 + TileMap.fixedToInt(TileMap.mulFixed(0, TileMap.intToFixed(width)));
        // The clip reaches 5 pixels past the square on every side, so the border drawn by
        // paintDecorations is not cut off.
        canvas.setClipRect(startX - border, startY - border, size + 2 * border, size + 2 * border);
        paintDecorations(canvas, size, size, startX, startY, true);
        Sprite up = getImage(29);
        Sprite down = getImage(30);
        int vBorder = down.halfHeight;
        int hBorder = up.halfWidth;
        int textW = size - 2 * hBorder - 4;
        int curY = startY + vBorder + 1;
        TileMap info2 = font;
        int choiceCount = 0;
        if (body != null) {
            String text = "";
            for (int i = 0; i < body.length; i++) {
                // Body lines are joined with single spaces and then wrapped again to textW, so the
                // original line breaks in body are not kept.
                text = text + new String(body[i]) + ((i < body.length - 1) ? " " : "");
            }
            char[][] clipped = Renderer.wrapText(info2, text.toCharArray(), textW, null);
            for (int i = 0; i < clipped.length; i++) {
                info2.drawText(canvas, clipped[i], 0, clipped[i].length, startX + (size >> 1), curY, 17);
                curY += info2.getFirstValue();
            }
            curY += 3;
        }
        // availableH is the space left for choices once the wrapped body and the top and bottom
        // borders are taken off.
        int availableH = size - vBorder * 2 - (curY - startY - vBorder);
        Sprite up2 = getImage(27);
        Sprite down2 = getImage(111);
        if (mode == -14) {
            char[][][] paged = new char[choices.length][][];
            for (int p = 0; p < choices.length; p++) {
                String joined = "";
                for (int j = 0; j < choices[p].length; j++) {
                    // Choice fragments are joined with no separator, unlike the body lines, so
                    // each fragment must carry its own spacing.
                    joined += new String(choices[p][j]);
                }
                paged[p] = Renderer.wrapText(font, joined.toCharArray(), textW, null);
            }
            int totalH = 0;
            boolean scrolling = false;
            int scrollOffset = 0;
            for (int p = 0; p < paged.length; p++) {
                // An entry's height is its lines times the line height plus a 3-pixel gap between
                // lines. The check below adds a further 3 pixels between entries.
                totalH += paged[p].length * font.getFirstValue() + (paged[p].length - 1) * 3;
            }
            if (totalH + (paged.length - 1) * 3 > availableH) {
                scrolling = true;
                // When scrolling, scrollOffset is reused as the visible window height, which is
                // availableH less both arrow images.
                scrollOffset = availableH - (up2.halfHeight + down2.halfHeight);
            }
            if (scrolling) {
                curY += down2.halfHeight;
            }
            int bottomBias = 0;
            int limitY = curY + scrollOffset;
            if (scrolling) {
                int accum = curY;
                for (int p = 0; p < focused; p++) {
                    accum += paged[p].length * font.getFirstValue() + (paged[p].length - 1) * 3;
                }
                // focusedEnd is the bottom edge of the focused entry, including the 3-pixel gaps
                // between the entries above it.
                int focusedEnd = accum + paged[focused].length * font.getFirstValue() + (paged[focused].length - 1) * 3 + (focused - 1) * 3;
                if (focusedEnd >= limitY) {
                    // bottomBias is negative and moves the whole list up so the focused entry ends
                    // just above limitY. For example, limitY 200 and focusedEnd 210 give a bias of
                    // -13.
                    bottomBias = limitY - focusedEnd - 3;
                }
                canvas.drawImage(down2, startX + (size - down2.halfWidth) / 2, curY, 36);
                canvas.drawImage(up2, startX + (size - up2.halfWidth) / 2, limitY, 20);
                // Entries are clipped to the window between the two arrows.
                canvas.setClipRect(startX, curY, width, scrollOffset);
            }
            for (int p = 0; p < choices.length; p++) {
                TileMap use = (focused == p) ? defaultFont : font;
                // h includes the trailing 3-pixel gap, which is why the visibility test below
                // subtracts 3 again.
                int h = 3 + use.getFirstValue() * paged[p].length + 3 * (paged[p].length - 1);
                // Only draw entries that lie fully inside the visible window
                if (!scrolling || (limitY >= curY + bottomBias + h - 3 && limitY - scrollOffset <= curY + bottomBias)) {
                    drawTextLines(canvas, use, paged[p], (width - 0) / 2, curY + bottomBias, 0, 0, paged[p].length, true);
                }
                curY += h;
            }
        } else if (mode == -15) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < choices[0].length; i++) {
                if (0 < i) {
                    sb.append(' ');
                }
                sb.append(choices[0][i]);
            }
            char[] flat = sb.toString().toCharArray();
            int maxLen = textW;
            Vector<char[]> split = new Vector<>();
            int lastSpace = -1;
            int start = 0;
            int spacePos = -1;
            int rowWidth = 0;
            StringBuffer line = new StringBuffer();
            // Word wrap: break at the last space when the line gets too wide, else break mid-word
            for (int i = 0; i < flat.length; i++) {
                // start counts the characters in the current line, and lastSpace records that
                // count at the last space, so the delete below cuts the line just before that
                // space.
                start++;
                rowWidth += info2.layoutChars(flat, i, 1);
                if (flat[i] == ' ') {
                    lastSpace = start;
                    spacePos = i;
                }
                if (rowWidth > maxLen) {
                    if (lastSpace != -1) {
                        start = 0;
                        line.delete(lastSpace - 1, line.length());
                        split.addElement(line.toString().toCharArray());
                        line.setLength(0);
                        // Setting i to the space index makes the loop resume at the character
                        // after the space, so the words after it start the next line and the space
                        // itself is dropped.
                        i = spacePos;
                        lastSpace = -1;
                        spacePos = -1;
                        rowWidth = 0;
                    } else {
                        // If there is no space to break at, the line is emitted as it is and the
                        // overflowing character starts the next line, so words longer than a line
                        // are split mid-word.
                        split.addElement(line.toString().toCharArray());
                        line.setLength(0);
                        line.append(flat[i]);
                        rowWidth = info2.layoutChars(flat, i, 1);
                        start = 1;
                    }
                } else {
                    line.append(flat[i]);
                }
            }
            // The last partial line is added here. An empty flat text produces no lines.
            if (line.length() != 0) {
                split.addElement(line.toString().toCharArray());
            }
            char[][] lines = new char[split.size()][];
            for (int i = 0; i < split.size(); i++) {
                lines[i] = split.elementAt(i);
            }
            int textH = lines.length * info2.getFirstValue() + (lines.length - 1) * 3;
            int tx = startX + hBorder + 2;
            int ty = curY;
            // The arrows and clipping apply only when the wrapped text is taller than the space
            // left for it.
            boolean needScroll = textH > availableH;
            if (needScroll) {
                ty += down2.halfHeight;
                int visibleH = availableH - (up2.halfHeight + down2.halfHeight);
                // The visible height is rounded down to whole line steps of line height plus 3.
                // For example, visibleH 100 with a line height of 12 gives a step of 15, and 103 /
                // 15 = 6 steps, so pageH is 90.
                int pageH = (visibleH + 3) / (font.getFirstValue() + 3) * (font.getFirstValue() + 3);
                // pages is the number of line steps needed to reveal the overflow, rounded up. For
                // example, an overflow of 40 with a step of 15 gives 3.
                int pages = (textH - visibleH) / (info2.getFirstValue() + 3);
                if ((textH - visibleH) % (info2.getFirstValue() + 3) != 0) {
                    pages++;
                }
                if (focused > 0) {
                    // The scroll amount is clamped to pages, so the text never scrolls past its
                    // last line. The clamped value is what the method returns.
                    ty -= Math.min(pages, focused) * (info2.getFirstValue() + 3);
                    choiceCount = Math.min(pages, focused);
                }
                // The arrow at the bottom is drawn while more text remains below the window.
                if (choiceCount != pages) {
                    canvas.drawImage(up2, startX + (size - up2.halfWidth) / 2, startY + size - up2.halfHeight - vBorder, 20);
                }
                // The arrow at the top is drawn once the text has scrolled up from its start.
                if (ty < curY + down2.halfHeight) {
                    canvas.drawImage(down2, startX + (size - up2.halfWidth) / 2, curY, 20);
                }
                canvas.setClipRect(0, curY + down2.halfHeight, width, pageH);
            }
            drawTextLines(canvas, info2, lines, tx, ty, textW, 0, lines.length, true);
        }
        // The full-screen clip is restored so later drawing is not limited to the dialog.
        canvas.setClipRect(0, 0, width, height);
        dirty = false;
        return choiceCount;
    }

}
