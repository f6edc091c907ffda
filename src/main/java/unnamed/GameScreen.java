/*
 * Runs the menus and front end of a Java ME game on a canvas. It keeps a ten-slot state stack
 * (order, level), the number of the page shown (currentScreen) and one active list widget. update
 * first runs queued loading events in slices of about 100 ms and reads typed keypad codes. It then
 * dispatches on the top state to move scroll entries, follow fire and the soft keys, time pages
 * out, and animate the level grid and the 3x3 grid; drawScreen paints by the same state, through
 * drawWidgetPage and showDialog. A page is built in three steps: buildWidget starts a back buffer,
 * addPageElement queues each entry, and buildPage makes it active, after which enterState sizes it
 * and pushes a scroll entry. pushValue, popValue and pending change the stack and call
 * applyStateTransition, which queues loading work or enters the next page; save and load write and
 * read the per-level arrays and the score table in one fixed order.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.midlet.MIDlet;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameScreen extends BaseCanvas implements Runnable {


    public char[] savedName;
    public char[] bodyChars;
    public char[][] labels;
    /**
     * Strings of section 9, loaded just before the sound question (page 1) is entered;
     * createScreen reads text 330 from it. The page's answer and the end of its countdown both set
     * it back to null.
     */
    public char[][] activeMessage;
    /**
     * Logo image drawn centred on the mode -7 page. loadEvent(2) loads it and transition 9 drops
     * it before a level is loaded.
     */
    public Sprite backdrop;
    /**
     * Map from image id to Sprite. loadImage adds an entry only when the load succeeds, so
     * getImage returns null for an id never loaded or failed; that is why many draws test the
     * image before using its size.
     */
    private Hashtable cache;
    /**
     * Layout chosen by drawBackdrop: 0 centres the splash image, 1 draws the tiled page with its
     * header, corners and divider, 2 draws a gradient band. Event 12 sets it to 1 once the menu
     * images are in the cache.
     */
    public int frameIndex;
    private byte[] flags;
    private byte[] flags2;
    /**
     * Eleven images loaded by loadEvent(2). The mode -7 page and the title animation in enterState
     * index them by position, and transition 9 clears every slot before a level loads.
     */
    public Sprite[] sprites;
    private short[] codes;
    /**
     * Four animation tracks. addAnimation creates a track on its first entry, applyLayerData
     * samples one at screenTimer, and refreshAll resets the counters of all four.
     */
    private TileMap[] layers;
    private byte[] flags3;
    private boolean[] enabled;
    private byte[] bytes;
    private short[] gaps;
    private int[] counts;
    private byte[][] attributes;
    /**
     * Two-int outputs of applyLayerData for the four moving pieces of the mode -7 page; element 0
     * is the piece's current x.
     */
    public int[] barX1;
    public int[] barX2;
    public int[] barX3;
    public int[] barX4;
    /**
     * Flipped on each tick of pages 3 and 4, so the page text of modes -6 and -7 shows only on
     * every other tick and blinks.
     */
    public boolean busy;
    /**
     * Page id stored by enterWaitPage. setPainterAndRedraw enters it when a reply arrives, and a
     * timeout on page 27 switches on it to pick the failure page.
     */
    public int cursorX;
    /**
     * Seconds left on the sound question (page 1). It is set to 10 before that page is entered and
     * counted down by one on each tick in update.
     */
    public int cursorY;
    /**
     * Top y of the header image (23) in the page layout. A constructor fixes it at 696/4096 of
     * 176, about 30 pixels.
     */
    private int headerTop;
    public int cursor2;
    /**
     * State stack of ten slots, with level as the index of the top. peekValue reads it, and
     * pushValue, popValue and pending change it; each change calls applyStateTransition with the
     * old and new value.
     */
    private int[] order;
    /**
     * Lines drawn under the high score table on mode -9. Page 10 fills them with the score just
     * made and its rank.
     */
    public char[][] highScoreLines;
    public int titleArrowOffset;
    /**
     * Static guards, one per application property. Once one is set, getAppProperty2 only returns
     * its cached field, so each property is read from the MIDlet at most once.
     */
    private static boolean running = false;
    public static Random random = new Random();
    public TileMap activeWidget;
    /**
     * Page number now shown. enterState sets it and copies the old one to previousScreen; most
     * handlers switch on it.
     */
    public int currentScreen;
    public int previousScreen;
    /**
     * Line scroll of a -15 dialog. Keys 16 and 15 change it by one in update, and drawWidgetPage
     * stores back what showDialog returns, which clamps it to the number of steps the text
     * overflows by.
     */
    public int dialogScroll;
    private static boolean verbose = false;
    /**
     * Milliseconds since the page was entered. update compares it with the page timeout, and
     * applyLayerData samples the tracks at it, so the title and main menu animations start again
     * with each page.
     */
    public long screenTimer;
    public static int[] dataTable;
    public static GameScreen instance;
    /**
     * Timer of the horizontal scroll of a too-long highlighted entry. updateScrollingText adds the
     * frame time on modes -4 and -5, and drawWidgetPage moves the text 3 pixels each time the
     * timer passes 100.
     */
    public long hoverScrollTimer;
    /**
     * Entries queued by addPageElement for the page being built, stored as pairs: the laid-out
     * rows, then an int[] of {item id, target}. buildPage consumes and clears it.
     */
    public Vector pending;
    /**
     * Side of the level grid's end dialogs: three quarters (3072/4096) of the screen width.
     * prepareLevelGrid sets it, and setClosedText and setFailedText set it when still 0.
     */
    private int maxWidth;
    private int bottomScroll;
    /**
     * Row whose rowHints were built last. update rebuilds them when selectedRow differs, and
     * setCursor sets -1 to force a rebuild.
     */
    private int cursor;
    /**
     * Width in pixels of the widest level row title, measured by initialize.
     */
    private int cursorIndex;
    public static TileMap animations;
    /**
     * Picks the butterfly image on the page footer: image 8 while set, 7 otherwise.
     */
    public boolean holdActive;
    /**
     * Height the list of the current page may use. enterState sets it from the screen height less
     * one text line, and for modes -8 and -9 also less the header, the divider and headerTop.
     */
    public int contentHeight;
    /**
     * Flipped every 500 ms on the level grid; the arrows beside the title bar are drawn only while
     * it is set.
     */
    private boolean blinkOn;
    /**
     * Set once the scrolled text of the highlighted entry has shown its right end; after the next
     * pause the text returns to its start.
     */
    public boolean scrollReset;
    /**
     * Request to repaint the page backdrop on the next draw. drawBackdrop clears it; page changes,
     * some keys and the main menu animation set it.
     */
    public boolean backdropPending;
    private long startTime;
    /**
     * True after a drawBackdrop call that painted. drawWidgetPage then draws every list entry,
     * since the new backdrop covered them all.
     */
    public boolean backdropDrawn;
    /**
     * Redraw flag set by page changes and keys and cleared by showDialog, which draws nothing in
     * mode -14 while it is clear.
     */
    public boolean dirty;
    /**
     * Milliseconds the level grid has been left alone. The selected slot's too-long text scrolls
     * one pixel per 20 of them.
     */
    private int idleTime;
    /**
     * How long the scrolled slot text has rested at its end; after 1000 ms both timers restart and
     * the text starts from the left again.
     */
    private int hintTimer;
    /**
     * Widget being built between buildWidget and buildPage; buildPage hands it over and sets this
     * to null.
     */
    private TileMap backBuffer;
    /**
     * For each of the nine cells of the 3x3 grid, the bit of bitMask that marks it won. hasBit
     * with this bit picks the cell's icon or its dimmed mark.
     */
    private int[] cellKinds;
    private char[][] labelText;
    /**
     * Selection drawn in the last list pass. -1 forces every entry to be drawn; otherwise only the
     * old and the new selection are drawn again.
     */
    private int lastDrawnSelection;
    /**
     * Scroll stack of five entries of eight shorts. Per entry: 0 the value, 1 the step, 2 the
     * maximum for the arrow keys, 3 the row height, 4 the limit, 5 the previous value, 6 the flag
     * choosing keys 18/17, 7 whether fire adds the step.
     */
    private short[] frameData;
    /**
     * Page to return to when the wait page (27) is cancelled, stored by enterWaitPage.
     */
    private int itemIndex;
    /**
     * Milliseconds since the page's last tick, compared with the tick period in element 6 of the
     * widget's slot 0.
     */
    private long tickTimer;
    /**
     * Image ids of the nine cells of the 3x3 grid, in row-major order. Grid moves skip any cell
     * whose image is not in the cache.
     */
    private int[] cellIcons;
    private char[][] levelRowTitles;
    /**
     * List entry drawn highlighted last, or -1. A change of highlighted entry restarts its
     * horizontal scroll.
     */
    public int hoverIndex;
    private char[][] titleLines;
    /**
     * Index of the top entry of the scroll stack in frameData, or -1 when the stack is empty.
     */
    private int scrollTop;
    private char[][] statLabels;
    private int[] marks;
    /**
     * Wall clock of the last update on page 1. It is zeroed when the game is hidden, so the time
     * away is not counted.
     */
    private long lastTickTime;
    private String operatorName;
    /**
     * Pixel offset of the highlighted entry's text: 0 or negative, lowered by 3 on each scroll
     * step.
     */
    public int hoverTextScroll;
    /**
     * Level grid position: selectedRow runs 0 to 9 and selectedColumn 0 to 5, and a level's index
     * is selectedRow*6 + selectedColumn.
     */
    public int selectedRow;
    private int gridColumn;
    private char[][] rowHints;
    public int selectedColumn;
    private String caption2;
    /**
     * Set by applySelection when a level or a grid cell is chosen. The next initialize keeps the
     * grid position once and clears it.
     */
    public boolean pressed;
    /**
     * Set by setCursor; prepareLevelGrid then moves the grid to count2 and defaultY once and
     * clears it.
     */
    public boolean hasSavedState;
    public int gridRow;
    public int count2;
    public int defaultY;
    /**
     * Texts 165 and 166 of section 0, shown in the stats for a flag that is set and one that is
     * clear.
     */
    private char[] buffer;
    /**
     * While set, the level grid shows its end dialog (firstLines and closedDialogBody) and offers
     * only OK; failed does the same with loseText.
     */
    public boolean closed;
    private char[] cancelLabel;
    private char[] helpLabel;
    private char[][] closedDialogBody;
    /**
     * Triples read from the data file: two keys and a value whose 4-bit groups findLookupValue
     * returns.
     */
    private int[] dataTriples;
    public boolean failed;
    /**
     * Bits added by orFlags and tested together by hasFlags. reset clears it, and it is saved with
     * the game.
     */
    private int flagsMask;
    /**
     * Bits set by setMaskBit and read by hasBit; a cell of the 3x3 grid is won when its bit from
     * cellKinds is set.
     */
    private int bitMask;
    public boolean hintVisible;
    private char[][] firstLines;
    /**
     * High score values in descending order, parallel to playerNames; the filled part ends at the
     * first null name.
     */
    public int[] keyCodes;
    private char[][] loseText;
    private int closedDialogScroll;
    public char[][] playerNames;
    /**
     * Score of the game just finished. Page 10 enters it in the table and page 47 shows it; fire
     * that leaves page 10 sets it to -1.
     */
    public int duration;
    /**
     * Events enqueued since the queue was last empty. getFadeLevel divides by it, and update
     * zeroes it once the queue is empty, which callers read as loading done.
     */
    private int queuedEventTotal;
    /**
     * Index of the top slot of order.
     */
    private int level;
    public int totalLines;

    public int elapsedTime;
    public int drops;
    public int elapsedBonus;
    /**
     * Font of the highlighted list entry; events 10 and 12 set it to the small yellow font.
     */
    private TileMap defaultFont;
    public int iconX;
    /**
     * Per-level records of 60 entries: bonusCounts the best time in ms, colWidths the best
     * progress, indices the best depth; enabledFlags, activeFlags and doneFlags hold the key,
     * secondary and plain flags. reset clears all of them, and save and load keep them.
     */
    public int[] bonusCounts;
    private Sprite background;
    public int[] colWidths;
    /**
     * Milliseconds spent in the splash state 2. The state is left only after 2000 ms and once
     * loading is done.
     */
    private int splashTimer;
    /**
     * Page re-entered when the pause state 12 is left.
     */
    private int returnState;
    private Sprite splashImage;
    /**
     * Set once event 7 has loaded the level tables; save loads them first while it is clear.
     */
    private boolean animating;
    public int[] indices;
    public boolean[] enabledFlags;
    public boolean[] activeFlags;
    /**
     * Ring buffer of loading events. enqueue creates it for the first event, and update drops it
     * after the last one is done.
     */
    private int[] eventQueue;
    public boolean[] doneFlags;
    private int queueHead;
    private int queuedEventCount;
    /**
     * Pairs of a data id from dataTable and an unlocked flag; only the flags are reset, saved and
     * loaded.
     */
    public int[] ids;
    /**
     * Nine flags read by isMenuEnabled and set by unlock, both with 1-based ids.
     */
    public boolean[] checked;
    public boolean[] markedFlags;
    /**
     * Community name, returned by getPlayerTitle and written by save.
     */
    public char[] keyChars;
    /**
     * Whether the community name is out of use. The name pages and onExitCode set it; with it
     * clear, a new quest takes the community name.
     */
    public boolean dismissable;
    /**
     * Online request engine; null until event 6 runs, and replaced by resetEngine when a request
     * is given up.
     */
    public Menu engine;
    /**
     * Text of the last server reply or typed input, substituted into the outcome pages.
     */
    public char[] hint;
    public int scrollOffset;
    /**
     * Score list of the last reply; pages 39 and 88 read its first cellHeight names and scores.
     */
    public TileMap descriptor;
    /**
     * Score id being submitted, or -1. setPendingMenu parks a second id in lastSceneId until
     * setInputText reports the first one done.
     */
    public int lastMenuId;
    public int lastSceneId;
    /**
     * Language index 0 to 4 into the path string of loadStrings, or -1 before one is chosen.
     */
    public int channel;
    // Player whose turn it is on the game board; 0 is the one at the keys.
    public int currentPlayer;
    /**
     * Index of the current level, 0 to 59; setLevel and nextLevel change it and roll its ids
     * again.
     */
    public int flagsValue;
    /**
     * The current level's attribute table with each -1 id replaced by a random one, made by
     * rollLevelIds; null for a level without a table.
     */
    public byte[] rawBytes;
    /**
     * Becomes 1 once clearLeftCommand runs; state 8 updates the game board only then.
     */
    public int clearMode;
    /**
     * Game board, created by event 5 and dropped by loadEvent.
     */
    public TileMap menuScreen;
    public char[][] menuLabels;
    public int gridColumns;
    public int gridRows;
    /**
     * Widget of page 21, the 3x3 grid, kept so its soft key slots can be set.
     */
    public TileMap altCanvas;
    /**
     * Side of the white panel of the 3x3 grid. It grows from 0 to barMax over 500 ms as slideTime
     * runs, and its text shows only at barMax.
     */
    public int slideOffset;
    /**
     * Full side of that panel: 0.8 of 176, about 141 pixels.
     */
    public int barMax;
    public int slideTime;
    public boolean closing;
    /**
     * Wrapped titles and descriptions of the nine cells of the 3x3 grid, built the first time the
     * grid opens and dropped with the table buffers.
     */
    public char[][][] menuLabelsA;
    public char[][][] altPages;
    /**
     * Strings of section 10, loaded by event 0; most command, menu and caption texts come from
     * here.
     */
    public char[][] fallbackLines;
    public TileMap font;
    /**
     * Eleven command labels filled by event 9. The accessor methods give each index its role, 0 OK
     * and 1 Back for example; handlers compare commands with these objects by identity.
     */
    public Object[] extras;
    /**
     * Markers drawn at the right edge when a list can scroll up (hintText) or down (scoreText).
     */
    public char[] hintText;
    public char[] scoreText;
    /**
     * Name of the quest, empty until one is started. The main menu shows Continue only when it is
     * set, and New Game asks first (page 18) instead of asking for a name (page 19).
     */
    public char[] playerName;
    /**
     * Seeded from the clock in boot state 0 and used only by updateBlink.
     */
    public Random localRandom;
    public int pageCount;
    public char[][] bootText;
    public char[] caption;
    /**
     * Flipped at random by updateBlink every 250 ms; it picks the butterfly frame and the
     * placement of the input line.
     */
    public boolean hasFocus;
    /**
     * Milliseconds since updateBlink last decided whether to flip hasFocus.
     */
    public long timeoutMillis;
    /**
     * Size and top-left of the caption box, set by layoutCaptionBox and used by drawScreen's
     * loading states.
     */
    public int hintWidth;
    public int hintBoxY;
    public int hintBoxX;
    private char[][] buttonLabels;
    public int hintHeight;
    /**
     * Page numbers used by enterState: 4 is the logo animation page, 5 the main menu, 12 and 13
     * the help texts, 44 to 46 the in-game menu, its quit question and its help list.
     */
    private static final int
            stTitle = 4,
            stMainMenu = 5,
            stGamePause = 12,
            stGameHelp = 13,
            stInGameMenu = 44,
            stQuitConfirm = 45,
            stInGameHelp = 46;
    public int spawnDistY;

    public int pointsLetter;


    static {
        String[] orientationLabels = {"Switch to Portait", "Passe en mode portrait", "Passa a display verticale",
                "Ins Hochformat wechseln", "Cambiar a vertical"};
    }

    /**
     * Wraps text to the full screen width in the normal font. The second array goes to wrapText as
     * its substitution arguments, as addPageElement uses it, not as an output buffer.
     */
    public final char[][] layoutText(char[] text, char[][] out) {
        return BaseCanvas.wrapText(font, text, width, out);
    }

    // Mode -14 draws a list of choices with the focused one highlighted; mode -15 draws the first
    // choice as word-wrapped text scrolled down by the given number of lines. Returns the number
    // of lines actually scrolled in mode -15.
    public final int showDialog(TileMap canvas, int size, char[][] body, char[][][] choices, int mode, int focused) {
        // A -14 list is drawn only while dirty is set, and the early return reports no scroll.
        if (mode == -14 && !dirty) {
            return 0;
        }
        int border = 5;
        // The square of side size is centred on the screen; drawWidgetPage passes five sixths
        // (3413/4096) of the width, about 147 on a 176-pixel screen.
        int startX = (width - size) / 2;
        int startY = (height - size) / 2 + TileMap.roundFixed(TileMap.mulFixed(0, TileMap.toFixed(width)));
        // The clip reaches 5 pixels past the square on every side, so the border drawn by
        // paintMenuBox is not cut off.
        canvas.setClipRect(startX - border, startY - border, size + 2 * border, size + 2 * border);
        paintMenuBox(canvas, size, size, startX, startY, true);
        Sprite sideEdge = getImage(29);
        Sprite horizontalEdge = getImage(30);
        // Borders come from the edge images: vBorder is the height of the horizontal edge, hBorder
        // the width of the side edge. textW leaves both side edges and 2 pixels each side, so size
        // 147 with hBorder 6 leaves 131 pixels.
        int vBorder = horizontalEdge.halfHeight;
        int hBorder = sideEdge.halfWidth;
        int textW = size - 2 * hBorder - 4;
        int curY = startY + vBorder + 1;
        TileMap textFont = font;
        int scrolledLines = 0;
        if (body != null) {
            String text = "";
            for (int i = 0; i < body.length; i++) {
                // The body rows were laid out for the screen width by buildWidget, so they are
                // joined with single spaces and wrapped again to textW.
                text = text + new String(body[i]) + ((i < body.length - 1) ? " " : "");
            }
            char[][] clipped = BaseCanvas.wrapText(textFont, text.toCharArray(), textW, null);
            for (int i = 0; i < clipped.length; i++) {
                textFont.drawText(canvas, clipped[i], 0, clipped[i].length, startX + (size >> 1), curY, 17);
                curY += textFont.getFirstValue();
            }
            curY += 3;
        }
        // Room left for the choices: the square less both horizontal edges and the height the body
        // already took.
        int availableH = size - vBorder * 2 - (curY - startY - vBorder);
        Sprite downArrow = getImage(27);
        Sprite upArrow = getImage(111);
        if (mode == -14) {
            // Each choice is joined and wrapped to textW, so it takes lines times the line height
            // plus 3 pixels between its lines.
            char[][][] paged = new char[choices.length][][];
            for (int p = 0; p < choices.length; p++) {
                String joined = "";
                for (int j = 0; j < choices[p].length; j++) {
                    joined += new String(choices[p][j]);
                }
                paged[p] = BaseCanvas.wrapText(font, joined.toCharArray(), textW, null);
            }
            int totalH = 0;
            boolean scrolling = false;
            int windowH = 0;
            for (int p = 0; p < paged.length; p++) {
                totalH += paged[p].length * font.getFirstValue() + (paged[p].length - 1) * 3;
            }
            // Besides the lines, each gap between choices takes 3 pixels; the list scrolls when
            // all of it does not fit availableH.
            if (totalH + (paged.length - 1) * 3 > availableH) {
                scrolling = true;
                // When scrolling, windowH is the visible window height, which is
                // availableH less both arrow images.
                windowH = availableH - (downArrow.halfHeight + upArrow.halfHeight);
            }
            if (scrolling) {
                curY += upArrow.halfHeight;
            }
            int bottomBias = 0;
            int limitY = curY + windowH;
            if (scrolling) {
                int accum = curY;
                for (int p = 0; p < focused; p++) {
                    accum += paged[p].length * font.getFirstValue() + (paged[p].length - 1) * 3;
                }
                // focusedEnd is where the focused choice ends, counting 3 pixels for each gap
                // before it. When it reaches the window bottom, the negative bottomBias lifts the
                // list so the choice ends 3 pixels above limitY: limitY 180 and focusedEnd 200
                // give -23.
                int focusedEnd = accum + paged[focused].length * font.getFirstValue() + (paged[focused].length - 1) * 3 + focused * 3;
                if (focusedEnd >= limitY) {
                    bottomBias = limitY - focusedEnd - 3;
                }
                canvas.drawImage(upArrow, startX + (size - upArrow.halfWidth) / 2, curY, 36);
                canvas.drawImage(downArrow, startX + (size - downArrow.halfWidth) / 2, limitY, 20);
                canvas.setClipRect(startX, curY, width, windowH);
            }
            for (int p = 0; p < choices.length; p++) {
                // The focused choice uses defaultFont and the others the normal font; each entry's
                // height h includes 3 pixels above its lines.
                TileMap entryFont = (focused == p) ? defaultFont : font;
                int h = 3 + entryFont.getFirstValue() * paged[p].length + 3 * (paged[p].length - 1);
                // Only draw entries that lie fully inside the visible window
                if (!scrolling || (limitY >= curY + bottomBias + h - 3 && limitY - windowH <= curY + bottomBias)) {
                    drawTextLines(canvas, entryFont, paged[p], (width - 0) / 2, curY + bottomBias, 0, 0, paged[p].length, true);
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
            Vector<char[]> split = new Vector<>();
            int lastSpace = -1;
            int lineLength = 0;
            int spacePos = -1;
            int rowWidth = 0;
            StringBuffer line = new StringBuffer();
            // Word wrap: break at the last space when the line gets too wide, else break mid-word
            for (int i = 0; i < flat.length; i++) {
                // lineLength counts the characters in the current line, and lastSpace records that
                // count at the last space, so the delete below cuts the line just before that
                // space.
                lineLength++;
                rowWidth += textFont.measureChars(flat, i, 1);
                if (flat[i] == ' ') {
                    lastSpace = lineLength;
                    spacePos = i;
                }
                if (rowWidth > textW) {
                    if (lastSpace != -1) {
                        lineLength = 0;
                        line.delete(lastSpace - 1, line.length());
                        split.addElement(line.toString().toCharArray());
                        line.setLength(0);
                        // i goes back to the space; the loop's i++ then starts the next line on
                        // the first character after it, so the cut word is measured again.
                        i = spacePos;
                        lastSpace = -1;
                        spacePos = -1;
                        rowWidth = 0;
                    } else {
                        // The line has no space, so it is broken before the current character,
                        // which starts the next line; a word wider than textW is split this way.
                        split.addElement(line.toString().toCharArray());
                        line.setLength(0);
                        line.append(flat[i]);
                        rowWidth = textFont.measureChars(flat, i, 1);
                        lineLength = 1;
                    }
                } else {
                    line.append(flat[i]);
                }
            }
            if (line.length() != 0) {
                split.addElement(line.toString().toCharArray());
            }
            char[][] lines = new char[split.size()][];
            for (int i = 0; i < split.size(); i++) {
                lines[i] = split.elementAt(i);
            }
            // Height of the wrapped text with 3 pixels between lines, compared with availableH to
            // decide on scrolling.
            int textH = lines.length * textFont.getFirstValue() + (lines.length - 1) * 3;
            int tx = startX + hBorder + 2;
            int ty = curY;
            boolean needScroll = textH > availableH;
            if (needScroll) {
                ty += upArrow.halfHeight;
                int visibleH = availableH - (downArrow.halfHeight + upArrow.halfHeight);
                // pageH is the clip height: the number of lines that fit in visibleH, the last
                // without its gap, times the line step. With a 12-pixel font and visibleH 100 it
                // is (103/15)*15 = 90.
                int pageH = (visibleH + 3) / (font.getFirstValue() + 3) * (font.getFirstValue() + 3);
                // scrollSteps is the number of line steps needed to reveal the overflow, rounded up. For
                // example, an overflow of 40 with a step of 15 gives 3.
                int scrollSteps = (textH - visibleH) / (textFont.getFirstValue() + 3);
                if ((textH - visibleH) % (textFont.getFirstValue() + 3) != 0) {
                    scrollSteps++;
                }
                if (focused > 0) {
                    // The scroll amount is clamped to scrollSteps, so the text never scrolls past its
                    // last line. The clamped value is what the method returns.
                    ty -= Math.min(scrollSteps, focused) * (textFont.getFirstValue() + 3);
                    scrolledLines = Math.min(scrollSteps, focused);
                }
                // The down arrow shows until the scroll reaches its last step; the up arrow shows
                // once the text has moved up.
                if (scrolledLines != scrollSteps) {
                    canvas.drawImage(downArrow, startX + (size - downArrow.halfWidth) / 2, startY + size - downArrow.halfHeight - vBorder, 20);
                }
                if (ty < curY + upArrow.halfHeight) {
                    canvas.drawImage(upArrow, startX + (size - downArrow.halfWidth) / 2, curY, 20);
                }
                canvas.setClipRect(0, curY + upArrow.halfHeight, width, pageH);
            }
            drawTextLines(canvas, textFont, lines, tx, ty, textW, 0, lines.length, true);
        }
        // The full-screen clip is restored for later drawing, and dirty is cleared so a -14 list
        // is not drawn again until something changes.
        canvas.setClipRect(0, 0, width, height);
        dirty = false;
        return scrolledLines;
    }

    /**
     * Draws the active widget by its mode: -15 and -14 as a dialog square, -10 and -3 as centred
     * text pages with scroll markers, -2, -4, -5, -8 and -9 as lists under the page header, -7 as
     * the logo screen and -6 as the blinking title. Each case ends with the soft key labels.
     */
    public final void drawWidgetPage(final TileMap g) {
        final TileMap widget = activeWidget;
        final Sprite titleImage = getImage(23);
        final Sprite subtitleImage = getImage(11);

        g.setClipRect(0, 0, super.width, super.height);
        switch (widget.getMode()) {
            case -15:
            case -14:
                // In states 4 and 6 drawScreen has already painted the game board, so the dialog
                // is drawn over it without a backdrop.
                if (instance.peekValue() != 4 && instance.peekValue() != 6) {
                    drawBackdrop(g, true, false);
                }
                {
                    final int dialogWidth = TileMap.roundFixed(TileMap.mulFixed(3413, TileMap.toFixed(super.width)));
                    final char[][] rows = widget.getRows();
                    final char[][][] frames = widget.getFrames();
                    final int mode = widget.getMode();
                    final int selection;
                    // Mode -14 starts from the widget's own selection. -15 reuses the last chosen
                    // scroll position, and the dialog's result is stored back into dialogScroll.
                    if (widget.getMode() == -14)
                        selection = widget.getCount();
                    else
                        selection = dialogScroll;

                    dialogScroll = showDialog(g, dialogWidth, rows, frames, mode, selection);
                }
                drawSideLabels(g, (char[]) super.leftCommand, (char[]) super.rightCommand);
                return;

            case -10:
            case -3:
                drawBackdrop(g, false, false);
                {
                    final int rowsHeight;
                    // The title rows above the text take one line and 3 pixels each, plus 3 more.
                    if (widget.getRows() != null)
                        rowsHeight = (font.getFirstValue() + 3) * widget.getRows().length + 3;
                    else
                        rowsHeight = 0;
                    final int listHeight;
                    // The list is capped at getScrollStep() rows. Each row takes a font line plus 3
                    // pixels, minus the trailing gap: 10 rows of a 12-pixel font give 147.
                    if (widget.getFrames()[0].length > getScrollStep())
                        listHeight = (font.getFirstValue() + 3) * getScrollStep() - 3;
                    else
                        listHeight = (font.getFirstValue() + 3) * widget.getFrames()[0].length - 3;
                    // The page text is centred vertically in contentHeight; the scroll row picks
                    // the first line drawn and getScrollStep how many.
                    final int listTop = (contentHeight - listHeight) / 2;
                    drawTextLines(g, font, widget.getFrames()[0], 0, listTop, super.width, getScrollRow(), getScrollStep(), true);
                    final int hintTextWidth = font.measureChars(hintText, 0, hintText.length);
                    final int hintLeft = super.width - hintTextWidth;
                    final int bottomY = contentHeight - font.getFirstValue() + rowsHeight;
                    // The up marker shows while the text is scrolled down, the down marker while
                    // more lines remain below.
                    if (!isScrollAtStart())
                        font.drawText(g, hintText, 0, hintText.length, hintLeft, rowsHeight, 20);
                    if (!isScrollAtEnd())
                        font.drawText(g, scoreText, 0, scoreText.length, hintLeft, bottomY, 20);
                }
                drawSideLabels(g, (char[]) super.leftCommand, (char[]) super.rightCommand);
                return;

            case -9:
            case -8:
            case -5:
            case -4:
            case -2:
                // The main menu (page 5) shows its logo in the backdrop, the score lists (-9, -8)
                // show no footer, and the other lists show the footer with the butterflies.
                if (currentScreen != 5) {
                    if (widget.getMode() != -9 && widget.getMode() != -8)
                        drawBackdrop(g, true, false);
                    else
                        drawBackdrop(g, false, false);
                } else {
                    drawBackdrop(g, false, true);
                }
                {
                    int y = 0;
                    if (currentScreen != 5) {
                        if (widget.getRows() != null) {
                            if (titleImage != null) {
                                final int textBlockH = (widget.getRows().length - 1) * 2 + widget.getRows().length * font.getFirstValue();
                                // Centres the row text vertically within the title image area,
                                // starting at headerTop. Rows are spaced with a 2-pixel gap each.
                                y = headerTop + (titleImage.halfHeight - textBlockH) / 2;
                            }
                            for (int row = 0; row < widget.getRows().length; row++) {
                                font.drawText(
                                        g,
                                        widget.getRows()[row],
                                        0,
                                        widget.getRows()[row].length,
                                        super.width / 2,
                                        y,
                                        273
                                );
                                y += font.getFirstValue() + 2;
                            }

                        }
                        // Below the title rows, the list starts after the header and divider
                        // images.
                        if (titleImage != null)
                            y = headerTop + titleImage.halfHeight + subtitleImage.halfHeight;
                    }
                    if (instance.frameIndex == 1)
                        y = headerTop + titleImage.halfHeight + subtitleImage.halfHeight;
                    // Score lists start right below the header and the divider.
                    if ((widget.getMode() == -9 || widget.getMode() == -8) && titleImage != null) {
                        y = headerTop + titleImage.halfHeight;
                        if (subtitleImage != null)
                            y += subtitleImage.halfHeight;
                    }
                    final int layerOffset[] = new int[2];
                    final int available = contentHeight - y;
                    int listHeight;
                    if (widget.getMode() == -9 || widget.getMode() == -8)
                        listHeight = contentHeight;
                    else
                        listHeight = available;
                    if (widget.getFrames() != null) {
                        if (currentScreen == 5) {
                            // On the main menu the list follows the vertical slide of layer 0, the
                            // same offset drawBackdrop gives the header.
                            applyLayerData(layerOffset, 0);
                            y += layerOffset[1];
                        }
                        final int width = super.width;
                        final int topY = y;
                        final Sprite downArrow = getImage(27);
                        final Sprite upArrow = getImage(111);
                        final Sprite itemImage = getImage(9);
                        boolean showTopHint = false;
                        boolean showBottomHint = false;
                        final int rowHeight;
                        if (itemImage == null) {
                            rowHeight = font.getFirstValue() + 3 + 2;
                        } else {
                            rowHeight = itemImage.halfHeight;
                        }
                        // Each row is one item image high, or a text line plus 5 pixels when there
                        // is no item image.
                        int visibleRows = listHeight / rowHeight;
                        final int itemCount = widget.getCellTotal();
                        // When the entries overflow, room for an arrow (or a marker line) plus 3
                        // pixels is kept at both ends, and listHeight is cut to whole rows.
                        if (widget.getCellTotal() > visibleRows) {
                            showTopHint = true;
                            int capOffset;
                            if (downArrow != null) {
                                capOffset = downArrow.halfHeight + 3;
                            } else {
                                capOffset = font.getFirstValue();
                            }
                            y += capOffset;
                            // + binds tighter than <<, so capSpace is twice the arrow height plus
                            // 3: an 8-pixel arrow gives 22.
                            final int capSpace = downArrow != null ? downArrow.halfHeight + 3 << 1 : font.getFirstValue() + 3 << 1;
                            final int listSpace = listHeight - capSpace;

                            final int slotH = itemImage != null ? itemImage.halfHeight : font.getFirstValue() + 3 + 2;
                            visibleRows = listSpace / slotH;
                            final int itemHeight = itemImage != null ? itemImage.halfHeight : font.getFirstValue() + 3 + 2;
                            listHeight = visibleRows * itemHeight;
                            showBottomHint = true;
                        }
                        // When the list overflows and the selection has moved since the last
                        // frame, lastDrawnSelection becomes -1. That forces every entry to be redrawn
                        // instead of only the old and new selections.
                        if (showBottomHint && lastDrawnSelection != widget.getCount()) {
                            lastDrawnSelection = -1;
                        }
                        // Entries are clipped to the list area, within the current clip.
                        g.clipRect(0, y, width, listHeight);
                        if (widget.getMode() == -8 || widget.getMode() == -9) {
                            if (itemCount > visibleRows) {
                                final int frameBase = scrollTop * 8;
                                // In the -8 and -9 modes the scroll comes from frame data: element
                                // 0 times element 3 of the current 8-short record at scrollTop.
                                final int frameScroll = frameData[frameBase + 0] * frameData[frameBase + 3];
                                y -= frameScroll;
                                if (isScrollAtStart()) {
                                    showTopHint = false;
                                }
                                if (isScrollAtEnd()) {
                                    showBottomHint = false;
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
                                    // A 12-pixel font gives 17-pixel slots. With listHeight 102 (6
                                    // rows), 10 items and the selection on 4, 68 > 51, so firstRow
                                    // is 1, scroll 34 and maxScroll 68, and the list moves up 34.
                                    final int maxScroll = slotHeight * (itemCount - visibleRows);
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
                            // An entry is drawn when everything must be, when the backdrop was
                            // just painted, or when it is the old or the new selection; the others
                            // only advance y.
                            if (lastDrawnSelection == -1 || backdropDrawn || item == lastDrawnSelection || item == widget.getCount()) {
                                if (widget.getMode() == -8 || widget.getMode() == -9) {
                                    // item is never -1 in the loop, so the -8 and -9 score lists
                                    // draw no line highlighted.
                                    highlighted = item == -1;
                                }
                                int textWidth = 0;
                                int boxWidth = 0;
                                // textWidth is the widest line of the entry, used for the box
                                // around it when there is no selection image.
                                for (int line = 0; line < widget.getFrames()[item].length; line++)
                                    textWidth = Math.max(textWidth, font.measureChars(widget.getFrames()[item][line], 0, widget.getFrames()[item][line].length));

                                if (highlighted) {
                                    if (selectedImage != null && itemImage != null) {
                                        final int selectedFrameX = (super.width - selectedImage.halfWidth) / 2;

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
                                            final int menuStartX = super.width / 2 - boxWidth / 2;
                                            g.fillRect(menuStartX, nextY, boxWidth, lineH);
                                            nextY += font.getFirstValue();
                                        }
                                    }
                                } else if (itemImage != null) {
                                    final int itemX = (super.width - itemImage.halfWidth) / 2;
                                    g.drawImage(itemImage, itemX, y, 20);

                                    boxWidth = itemImage.halfWidth;
                                }
                                if (highlighted) {
                                    g.setColor(0);
                                } else {
                                    g.setColor(0xffffff);
                                }

                                int textY = y;
                                final int itemType = widget.getValueAt(item);
                                // Items 83, 98 and 100 are the text input lines of pages 19, 30
                                // and 31; in an item image they are centred vertically.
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
                                        // While hasFocus is clear the last input line is placed at
                                        // the x that centres the text without its last character
                                        // plus one underscore width; otherwise it is drawn at the
                                        // screen centre. updateBlink switches between the two.
                                        if (line == widget.getFrames()[item].length - 1 && !hasFocus) {
                                            final int prefixWidth = font.measureChars(widget.getFrames()[item][line], 0, widget.getFrames()[item][line].length - 1);
                                            final int underscoreWidth = font.measureChars(new char[]{'_',}, 0, 1);
                                            final int nameX = super.width - (prefixWidth + underscoreWidth) >> 1;
                                            textFont.drawText(g, widget.getFrames()[item][line], 0, widget.getFrames()[item][line].length, nameX, textY, 20);
                                            textY += textFont.getFirstValue();
                                        } else {
                                            textFont.drawText(g, widget.getFrames()[item][line], 0, widget.getFrames()[item][line].length, super.width / 2, textY, 65);
                                            textY += textFont.getFirstValue();
                                        }
                                    }

                                } else if (widget.getFrames()[item].length > 1) {
                                    // An entry of several parts is joined into one line and then
                                    // scrolled when highlighted or cut to fit its box; the clip is
                                    // saved to be restored afterwards.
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
                                    final int fullWidth = textFont.measureChars(text, 0, text.length);

                                    // The text starts 15 pixels inside the entry's box.
                                    int startX = (super.width - boxWidth >> 1) + 15;
                                    if (highlighted) {
                                        // scroll the selected entry's text horizontally inside its box
                                        if (hoverIndex == item) {

                                            // hoverScrollTimer works as a timer for the horizontal
                                            // scroll. Once it passes 100 it is zeroed and the text
                                            // moves 3 pixels left. Setting it to -500 holds the
                                            // text still until it climbs back past 100.
                                            if ((int) hoverScrollTimer > 100 && hoverScrollTimer > 0L) {
                                                hoverScrollTimer = 0L;
                                                if (!scrollReset) {
                                                    hoverTextScroll -= 3;
                                                } else {
                                                    hoverTextScroll = 0;
                                                    scrollReset = false;
                                                    hoverScrollTimer = -500L;
                                                }
                                            }
                                        } else {
                                            hoverTextScroll = 0;
                                            hoverScrollTimer = -500L;
                                        }

                                        // The clip is the box less 15 pixels on each side, so the
                                        // scrolled text shows only inside it.
                                        g.setClipRect((super.width - boxWidth >> 1) + 15, clipY, boxWidth - 30, clipHeight);
                                        startX += hoverTextScroll;

                                        // When the right end of the text reaches the right edge of
                                        // the box, scrolling stops and scrollReset is set. After
                                        // the next pause, hoverTextScroll returns to 0 and the text
                                        // starts again from the left.
                                        if (!scrollReset && startX + fullWidth <= super.width - (super.width - boxWidth >> 1) - 15) {
                                            scrollReset = true;
                                            hoverScrollTimer = -500L;
                                        }
                                    } else {
                                        int fitLength = text.length;
                                        // fitLength shrinks until the prefix fits the box less its
                                        // 30 pixels of padding.
                                        for (; textFont.measureChars(text, 0, fitLength) > boxWidth - 30; fitLength--) ;
                                        if (fitLength != text.length && !highlighted) {
                                            // truncateText ends the shortened text with text 346,
                                            // and the result is centred on the screen again.
                                            text = truncateText(text, fitLength);

                                            startX = super.width - textFont.measureChars(text, 0, text.length) >> 1;
                                        }
                                    }
                                    textFont.drawText(g, text, 0, text.length, startX, textY, 68);
                                    g.setClipRect(clipX, clipY, clipWidth, clipHeight);
                                } else {
                                    textFont.drawText(g, widget.getFrames()[item][0], 0, widget.getFrames()[item][0].length, super.width / 2, textY, 65);
                                }
                                // y advances by the item image height, or by lines times the line
                                // height plus 5 without images.
                                if (selectedImage != null && itemImage != null) {
                                    y += itemImage.halfHeight;
                                } else {
                                    y += widget.getFrames()[item].length * (font.getFirstValue() + 3 + 2);
                                }
                                if (highlighted) {
                                    // hoverIndex remembers the highlighted entry, so its scroll
                                    // keeps running on the next frame instead of restarting.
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

                        lastDrawnSelection = widget.getCount();
                        g.setClipRect(0, 0, super.width, super.height);
                        g.setColor(0);
                        if (showTopHint) {
                            final int topHintX = 0 + width - font.measureChars(hintText, 0, hintText.length);
                            if (upArrow == null) {
                                font.drawText(g, hintText, 0, hintText.length, topHintX, topY, 20);
                            } else {
                                g.drawImage(upArrow, super.width >> 1, topY, 17);
                            }
                        }
                        if (showBottomHint) {
                            final int scoreX = 0 + width - font.measureChars(scoreText, 0, scoreText.length);
                            // The down marker sits below the list: after the top cap, the list and
                            // 6 pixels.
                            final int arrowY = topY + (downArrow != null ? upArrow.halfHeight : font.getFirstValue()) + listHeight + 6;
                            if (downArrow == null) {
                                font.drawText(g, scoreText, 0, scoreText.length, scoreX, arrowY, 20);
                            } else {
                                g.drawImage(downArrow, super.width >> 1, arrowY, 17);
                            }
                        }
                    }
                }
                if (widget.getMode() == -9) {
                    System.out.println("rendering high score text");
                    // The lines under the table start on the bottom text line, one line plus 3
                    // pixels apart.
                    int lineY = (super.height - font.getFirstValue()) - 0;
                    for (int line = 0; line < highScoreLines.length; line++) {
                        font.drawText(g, highScoreLines[line], 0, highScoreLines[line].length, super.width / 2, lineY, 289);
                        lineY += font.getFirstValue() + 3;
                    }

                }
                drawSideLabels(g, (char[]) super.leftCommand, (char[]) super.rightCommand);
                return;

            case -7:
                // Logo screen: a solid fill, the centred logo image, the strip animation above the
                // logo, and the moving pieces below it.
                g.setColor(12444);
                g.fillRect(0, 0, super.width, super.height);
                final int logoY = super.height / 2 - backdrop.halfHeight / 2;
                g.drawImage(backdrop, super.width / 2 - backdrop.halfWidth / 2, logoY, 20);
                if (busy) {
                    final int textTop = super.height - font.getFirstValue() * widget.getFrames()[0].length - 0;
                    drawTextLines(g, font, widget.getFrames()[0], 0, textTop, super.width, getScrollRow(), widget.getFrames()[0].length, true);
                }
                // The row of pieces sits at three quarters (3072/4096) of the screen height.
                final int barY = TileMap.roundFixed(TileMap.mulFixed(3072, TileMap.toFixed(super.height)));
                final Sprite animStrip = getImage(123);
                if (animStrip != null) {
                    // show one 20px frame of the strip, advancing every 100 ms
                    final int stripX = (super.width - 20) / 2;
                    g.setClipRect(stripX, logoY - animStrip.halfHeight, 20, animStrip.halfHeight);
                    // The strip is offset left by 0, 20 or 40 pixels, cycling every 300 ms: at
                    // screenTimer 250 the frame index is 250 / 100 % 3 = 2, so the strip is drawn 40
                    // pixels left of the clip.
                    g.drawImage(animStrip, stripX - (int) screenTimer / 100 % 3 * 20, logoY - animStrip.halfHeight, 20);
                }
                g.setClipRect(0, 0, super.width, super.height);
                // Each applyLayerData call samples one track at screenTimer into a barX array. The
                // four tracks set up by enterState move the four pieces from a short centred row
                // to their places in the long row.
                applyLayerData(barX1, 0);
                g.drawImage(sprites[7], barX1[0], barY, 20);
                applyLayerData(barX2, 1);
                g.drawImage(sprites[3], barX2[0], barY, 20);
                applyLayerData(barX3, 2);
                g.drawImage(sprites[2], barX3[0], barY, 20);
                applyLayerData(barX4, 3);
                g.drawImage(sprites[2], barX4[0], barY, 20);
                // Once layer 0 has run longer than its slide, the other images appear between the
                // pieces, one more per 75 units: a progress of 200 shows two, 1000 shows all
                // thirteen.
                if (getLayerSize(0) > getLayerHeight(0)) {
                    // reveal one more sprite for every 75 units of progress
                    final int progress = getLayerSize(0) - getLayerHeight(0);
                    // x walks right from the first piece; the fifth, ninth and eleventh images
                    // start again after the second, third and fourth piece.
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
                drawSideLabels(g, (char[]) super.leftCommand, (char[]) super.rightCommand);
                return;

            case -6:
                drawBackdrop(g, true, false);
                if (busy) {
                    final int textTop = super.height - font.getFirstValue() * widget.getFrames()[0].length - 0;
                    drawTextLines(g, font, widget.getFrames()[0], 0, textTop, super.width, getScrollRow(), widget.getFrames()[0].length, true);
                }
                drawSideLabels(g, (char[]) super.leftCommand, (char[]) super.rightCommand);
                return;

            default:
                break;
        }

    }

    /**
     * Paints one frame by the top state; any exception is caught, so a failing frame leaves the
     * rest of painting to the next one.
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
                    // Loading states 3, 9, 10, 11 and 15 lay out a caption: text 337 while a game
                    // loads (state 9), 338 otherwise. States 1 and 17 keep the caption already
                    // set.
                    if (fallbackLines != null && font != null && state != 1 && state != 17) {
                        char[] text;
                        if (state != 9) {
                            text = getText(338, fallbackLines, 10);
                        } else {
                            text = getText(337, fallbackLines, 10);
                        }
                        layoutCaptionBox(text);
                    }
                    TileMap.drawGradient(map, 0, 0, super.height);
                    // A full-screen box without its tiled fill, then the solid caption box over
                    // it.
                    paintMenuBox(map, super.width, super.height, 0, 0, false);
                    // The second call paints the hint box, using hintBoxX as its x and hintBoxY as its
                    // y, so the two names match how they are used here.
                    paintMenuBox(map, hintWidth, hintHeight, hintBoxX, hintBoxY, true);
                    if (caption != null && font != null)
                        font.drawText(map, caption, 0, caption.length, super.width >> 1, hintBoxY + (hintHeight - font.getFirstValue() >> 1), 17);
                    int butterflyImage;
                    if (hasFocus)
                        butterflyImage = 8;
                    else
                        butterflyImage = 7;
                    Sprite butterfly = getImage(butterflyImage);
                    if (butterfly != null)
                        map.drawImage(butterfly, hintBoxX + TileMap.roundFixed(TileMap.mulFixed(TileMap.toFixed(hintWidth), 819)), hintBoxY, 3);
                    Sprite marker = getImage(36);
                    if (marker != null)
                        map.drawImage(marker, hintBoxX + TileMap.roundFixed(TileMap.mulFixed(TileMap.toFixed(hintWidth), 3072)), hintBoxY - TileMap.roundFixed(TileMap.mulFixed(TileMap.toFixed(marker.halfHeight), 3768)), 17);
                }
                // these screens go on to draw the progress bar below
                case 2: {
                    if (state == 2) {
                        map.setColor(0xffffff);
                        map.fillRect(0, 0, super.width, super.height);
                        map.drawImage(background, super.width >> 1, super.height >> 1, 3);
                    }
                    // getFadeLevel gives -4096 once loading is done, otherwise the fraction that
                    // fills the bar. On a 176x208 screen the bar is at x 26, y 188, 123 by 8
                    // pixels, and the fill is that fraction of 120 pixels plus one.
                    int progress = getFadeLevel();
                    if (progress != -4096) {
                        int barY = (super.height * 900) / 1000 + 1;
                        int barX = (super.width * 150) / 1000;
                        int barWidth = (super.width * 700) / 1000;
                        int barHeight = (super.height * 40) / 1000 + 0;
                        map.setColor(0);
                        map.fillRect(barX, barY, barWidth, barHeight);
                        map.setColor(65280);
                        map.fillRect(barX + 1, barY + 1, (TileMap.mulFixed((barWidth - 3) << 12, progress) >> 12) + 1, barHeight - 2);
                        return;
                    }
                    break;
                }

                case 4:
                case 6:
                    // In states 4 and 6 the board's busy and active flags are cleared, the board
                    // is painted, and the page is drawn over it.
                    TileMap.mainBoard.busy = false;
                    TileMap.mainBoard.active = false;
                    drawMenuScreen(map);
                    drawWidgetPage(map);
                    return;

                case 5:
                case 7:
                case 12:
                    drawWidgetPage(map);
                    // The status icon strip appears only on state 7 and only for screens 44 and
                    // 46. It is drawn after drawWidgetPage so it sits on top.
                    if (state == 7 && (currentScreen == 44 || currentScreen == 46)) {
                        // The strip runs along the lower edge of the dialog square, whose side is
                        // five sixths of the width; icons go left to right, each moving x by its
                        // width.
                        int size = TileMap.roundFixed(TileMap.mulFixed(3413, TileMap.toFixed(super.width)));
                        int x = (super.width - size) / 2;
                        int iconY = size + (super.height - size) / 2 + TileMap.roundFixed(TileMap.mulFixed(0, TileMap.toFixed(super.width)));
                        Sprite first = getImage(101);
                        if (TileMap.mainBoard.isEnabled(0)) {
                            map.drawImage(first, x, iconY, 20);
                            x += first.halfWidth;
                        }
                        int stacked = TileMap.mainBoard.getCheatCounter(0);
                        int multiplier = TileMap.mainBoard.lengthOf(0);
                        if (multiplier > 1) {
                            Sprite badge = getImage(127);
                            map.drawImage(badge, x, iconY, 20);
                            char[] text = (Integer.toString(multiplier) + 'x').toCharArray();
                            font.drawText(map, text, 0, text.length, x + badge.halfWidth / 2, iconY + (badge.halfHeight - font.getFirstValue()) / 2, 17);
                            x += badge.halfWidth;
                        }
                        if (stacked > 0) {
                            Sprite stack = getImage(102);
                            for (int drawn = 0; drawn < stacked; drawn++) {
                                map.drawImage(stack, x, iconY, 20);
                                // Stacked tokens overlap, each a third of the image width after
                                // the last.
                                x += stack.halfWidth / 3;
                            }

                            x += stack.halfWidth;
                        }
                        if (TileMap.mainBoard.delayTurns > 0) {
                            Sprite delay = getImage(105);
                            map.drawImage(delay, x, iconY, 20);
                            x += delay.halfWidth;
                        }
                        // The last three icons show when the current level has flag bits 6 and 0
                        // and attribute mask 13.
                        if (hasAttribute(flagsValue, 6)) {
                            Sprite icon = getImage(129);
                            map.drawImage(icon, x, iconY, 20);
                            x += icon.halfWidth;
                        }
                        if (hasAttribute(flagsValue, 0)) {
                            Sprite icon = getImage(106);
                            map.drawImage(icon, x, iconY, 20);
                            x += icon.halfWidth;
                        }
                        if (hasAttribute(flagsValue, 13)) {
                            map.drawImage(getImage(107), x, iconY, 20);
                            return;
                        }
                    }
                    break;

                case 8:
                    drawMenuScreen(map);
                    return;

                case 13: {
                    // The 3x3 grid screen: a tiled top, white below, the header with title text 3,
                    // three stat rows, the grid on seven panel rows, and the sliding panel.
                    Sprite tile = getImage(24);
                    for (int column = 0; column < super.width / tile.halfWidth; column++)
                        map.drawImage(tile, column * tile.halfWidth, 0, 20);

                    if (tile.halfHeight < super.height) {
                        map.setColor(-1);
                        map.fillRect(0, tile.halfHeight, super.width, super.height - tile.halfHeight);
                    }
                    Sprite header = getImage(23);
                    int left = super.width - header.halfWidth >> 1;
                    int top = TileMap.roundFixed(TileMap.mulFixed(409, TileMap.toFixed(super.width)));
                    map.drawImage(header, left, top, 20);
                    int y = top + header.halfHeight;
                    Sprite divider = getImage(11);
                    map.drawImage(divider, left + (header.halfWidth >> 1), y, 17);
                    y += divider.halfHeight;
                    char[] title = getText(3, labels, 0);
                    font.drawText(map, title, 0, title.length, left + (header.halfWidth >> 1), TileMap.roundFixed(TileMap.mulFixed(409, TileMap.toFixed(super.width))) + (header.halfHeight - font.getFirstValue() >> 1), 65);
                    Sprite row = getImage(10);
                    int rowX = left + (header.halfWidth - row.halfWidth >> 1);
                    // pairs of label id and value
                    int[] stats = new int[6];
                    stats[0] = 84;
                    stats[1] = elapsedTime;
                    stats[2] = 85;
                    stats[3] = drops;
                    stats[4] = 86;
                    stats[5] = elapsedBonus;
                    int entry = 0;
                    // Each stat row draws its label at the left and its value against the row's
                    // right edge.
                    while (entry < stats.length) {
                        map.drawImage(row, rowX, y, 20);
                        char[] name = getText(stats[entry], labels, 0);
                        font.drawText(map, name, 0, name.length, rowX + 2, y + (row.halfHeight - font.getFirstValue() >> 1), 20);
                        char[] value = Integer.toString(stats[entry + 1]).toCharArray();
                        font.drawText(map, value, 0, value.length, rowX + row.halfWidth + 0, y + (row.halfHeight - font.getFirstValue() >> 1), 24);
                        entry += 2;
                        y += row.halfHeight;
                    }
                    Sprite firstIcon = getImage(cellIcons[0]);
                    int cellWidth = firstIcon.halfWidth;
                    int cellHeight = firstIcon.halfHeight;
                    Sprite panel = getImage(9);
                    // The grid is centred inside the seven stacked panel images. The column count
                    // is columns and the row count is gridRows, with cells in row-major order:
                    // cell = cellRow*columns + column. Every cell is assumed to be the same size
                    // as the first icon.
                    int gridX = rowX + (panel.halfWidth - cellWidth * gridColumns) / 2;
                    int gridY = y + (panel.halfHeight * 7 - cellHeight * gridRows) / 2;
                    for (int line = 0; line < 7; line++) {
                        map.drawImage(panel, rowX, y, 20);
                        y += panel.halfHeight;
                    }

                    for (int column = 0; column < gridColumns; column++) {
                        for (int cellRow = 0; cellRow < gridRows; cellRow++) {
                            int cell = cellRow * gridColumns + column;
                            int cellY = gridY + cellHeight * cellRow;
                            int cellX = gridX + column * cellWidth;
                            int image;
                            // A cell shows its icon only when its bit in bitMask is won; otherwise
                            // it shows its dimmed mark.
                            if (!hasBit(cellKinds[cell]))
                                image = marks[cell];
                            else
                                image = cellIcons[cell];
                            map.drawImage(getImage(image), cellX, cellY, 20);
                            // The cursor is drawn as a 2-pixel yellow frame (-256 is 0xFFFFFF00).
                            // Here this.gridRow is the selected row and gridColumn the selected column.
                            if (this.gridRow == cellRow && gridColumn == column) {
                                map.setColor(-256);
                                map.fillRect(cellX, cellY, 2, cellHeight);
                                map.fillRect((cellX + cellWidth) - 2, cellY, 2, cellHeight);
                                map.fillRect(cellX, (cellY + cellHeight) - 2, cellWidth, 2);
                                map.fillRect(cellX, cellY, cellWidth, 2);
                            }
                        }

                    }

                    // A nonzero slideOffset draws a white square that grows from the centre. Its text
                    // and icon appear only once it reaches its full size, barMax. While it is
                    // open, only the primary softkey label is shown.
                    if (slideOffset > 0) {
                        map.setColorRgb(255, 255, 255);
                        int boxX = (super.width - slideOffset) / 2;
                        int boxY = (super.height - slideOffset) / 2;
                        map.fillRect(boxX, boxY, slideOffset, slideOffset);
                        if (slideOffset == barMax) {
                            int selected = gridRow * gridColumns + gridColumn;
                            // The selected cell's description is centred vertically in the panel,
                            // limited to as many lines as fit barMax.
                            drawTextLines(map, font, altPages[gridRow * gridColumns + gridColumn], boxX, boxY + (barMax - altPages[gridRow * gridColumns + gridColumn].length * font.getFirstValue()) / 2, barMax, 0, barMax / font.getFirstValue(), true);
                            map.drawImage(getImage(cellIcons[selected]), boxX + (slideOffset - cellWidth) / 2, boxY + 1, 20);
                        }
                        super.rightCommand = getBackCommand();
                        super.leftCommand = null;
                        drawSideLabels(map, null, (char[]) getBackCommand());
                        return;
                    }

                    super.rightCommand = getBackCommand();
                    super.leftCommand = getSelectCommand();
                    drawSideLabels(map, (char[]) getSelectCommand(), (char[]) getBackCommand());
                    return;
                }

                case 14: {
                    // Each row owns 6 consecutive slots, so the linear index is selectedRow*6 +
                    // selectedColumn.
                    int selected = selectedRow * 6 + selectedColumn;
                    Sprite tile = getImage(24);
                    for (int x = 0; x < super.width; x += tile.halfWidth)
                        map.drawImage(tile, x, 0, 20);

                    if (tile.halfHeight < super.height) {
                        map.setColor(0xffffff);
                        map.fillRect(0, tile.halfHeight, super.width, super.height - tile.halfHeight);
                    }
                    Sprite titleBar = getImage(2);
                    int titleX = super.width - titleBar.halfWidth >> 1;
                    Sprite header = getImage(23);
                    Sprite divider = getImage(11);
                    // The header image is centred vertically behind the title bar.
                    map.drawImage(header, super.width >> 1, (titleBar.halfHeight - header.halfHeight) / 2, 17);
                    map.drawImage(titleBar, titleX, 0, 20);
                    if (blinkOn) {
                        // While blinkOn is set, arrow images sit on both sides of the title bar,
                        // pushed outward by titleArrowOffset.
                        map.drawImage(getImage(0), (titleX - titleArrowOffset) - 0, (titleBar.halfHeight >> 1) + 0, 10);
                        map.drawImage(getImage(1), titleX + titleArrowOffset + 0 + titleBar.halfWidth, (titleBar.halfHeight >> 1) + 0, 6);
                    }
                    // The title bar shows the selected row's title, centred on the bar.
                    font.drawText(map, levelRowTitles[selectedRow], 0, levelRowTitles[selectedRow].length, titleX + (titleBar.halfWidth >> 1), (titleBar.halfHeight - font.getFirstValue()) / 2 + 0, 17);
                    int y = titleBar.halfHeight;
                    Sprite highlight = getImage(10);
                    for (int slot = 0; slot < 6; slot++) {
                        // The sixth slot of a row is locked until five of its slots have the key
                        // flag (isPassed).
                        if (slot >= 5 && !isPassed(selectedRow)) {
                            // locked last slot: tells how many slots are still missing
                            int lockX = super.width - header.halfWidth >> 1;
                            map.drawImage(header, lockX, y, 20);
                            map.drawImage(getImage(3), TileMap.roundFixed(TileMap.mulFixed(204, TileMap.toFixed(header.halfWidth))) + lockX, y, 20);
                            int remaining = 5 - countEnabledSlots(selectedRow);
                            char[][] args = new char[1][];
                            args[0] = Integer.toString(remaining).toCharArray();
                            int labelIndex;
                            // With one slot or none left the second label (text 159) is used,
                            // otherwise text 158; wrapText puts the count into it.
                            if (remaining <= 1)
                                labelIndex = 1;
                            else
                                labelIndex = 0;
                            char[] lockText = BaseCanvas.wrapText(font, buttonLabels[labelIndex], super.width, args)[0];
                            font.drawText(map, lockText, 0, lockText.length, (lockX + header.halfWidth) - TileMap.roundFixed(TileMap.mulFixed(TileMap.toFixed(header.halfWidth), 409)), y + (header.halfHeight - font.getFirstValue() >> 1), 24);
                            y += header.halfHeight;
                        } else {
                            Sprite row;
                            if (selectedColumn != slot)
                                row = getImage(9);
                            else
                                row = highlight;
                            int levelIndex = selectedRow * 6 + slot;
                            int rowX = super.width - row.halfWidth >> 1;
                            map.drawImage(row, rowX, y, 20);
                            boolean lastInRow = (slot + 1) % 6 == 0;
                            // Text and stars are drawn for slots with the key flag, the sixth slot
                            // of each row and the first level; the others show only their row
                            // image.
                            if (isKeyFlagSet(selectedRow * 6 + slot) || lastInRow || selectedRow * 6 + slot == 0) {
                                int textX = rowX + TileMap.roundFixed(TileMap.mulFixed(204, TileMap.toFixed(row.halfWidth)));
                                // The text starts 5% (204/4096) into the row and leaves room for
                                // five star widths at the right.
                                int available = row.halfWidth - (textX - rowX) - getImage(4).halfWidth * 5;
                                int textWidth = font.measureChars(rowHints[slot], 0, rowHints[slot].length);
                                int overflow = (textWidth - available) + 0;
                                if (selectedColumn != slot) {
                                    if (textWidth > available) {
                                        int fitting = 0;
                                        int used = 0;
                                        // fitting counts characters up to and including the first
                                        // one that does not fit, so truncateText gets one fewer.
                                        for (int ch = 0; ch < rowHints[slot].length; ch++) {
                                            fitting++;
                                            used += font.measureChars(rowHints[slot], ch, 1);
                                            if (used > available)
                                                break;
                                        }

                                        char[] shortened = instance.truncateText(rowHints[slot], fitting - 1);
                                        font.drawText(map, shortened, 0, shortened.length, textX, y + (row.halfHeight - font.getFirstValue() >> 1), 20);
                                    } else {
                                        font.drawText(map, rowHints[slot], 0, rowHints[slot].length, textX, y + (row.halfHeight - font.getFirstValue() >> 1), 20);
                                    }
                                } else if (textWidth > available) {
                                    // the selected text scrolls inside its clip
                                    map.setClipRect(textX, y, available, row.halfHeight);
                                    // The text scrolls one pixel every 20 frames. Once the scroll
                                    // reaches the overflow it stops there and sets hintVisible.
                                    int scroll = idleTime / 20;
                                    if (scroll > overflow) {
                                        scroll = overflow;
                                        hintVisible = true;
                                    }
                                    font.drawText(map, rowHints[slot], 0, rowHints[slot].length, textX + scroll * -1, y + (row.halfHeight - font.getFirstValue() >> 1), 20);
                                    map.setClipRect(0, 0, super.width, super.height);
                                } else {
                                    font.drawText(map, rowHints[slot], 0, rowHints[slot].length, textX, y + (row.halfHeight - font.getFirstValue() >> 1), 20);
                                }
                                int starX = rowX + (row.halfWidth - 1);
                                // The five stars, drawn from right to left: the secondary flag;
                                // best depth at least the set bits of the level's short value; a
                                // nonzero best time within getLayoutWidth seconds; the flag; best
                                // progress at least the level code times 1000.
                                boolean achieved[] = {
                                        isSecondaryFlagSet(levelIndex), getBestDepth(levelIndex) >= countSetBits(levelIndex), getBestTime(levelIndex) <= getLayoutWidth(levelIndex) * 1000 && getBestTime(levelIndex) > 0, isFlagSet(levelIndex), getBestProgress(levelIndex) >= getScaledTime(levelIndex)
                                };
                                for (int star = 0; star < 5; star++) {
                                    Sprite starSprite;
                                    if (!achieved[star])
                                        if (selectedColumn != slot)
                                            starSprite = getImage(4);
                                        else
                                            starSprite = getImage(5);
                                    else
                                        starSprite = getImage(6);
                                    // Stars overlap by one pixel; an unearned star in the selected
                                    // slot uses the highlighted empty image.
                                    starX -= starSprite.halfWidth - 1;
                                    map.drawImage(starSprite, starX, y + (row.halfHeight >> 1), 6);
                                }

                            }
                            y += row.halfHeight;
                        }
                    }

                    // The left key offers Select only for slots the list shows details for; the
                    // end dialogs offer only OK and no right key.
                    char[] leftLabel = null;
                    char[] rightLabel = (char[]) getBackCommand();
                    boolean lastSelected = (selected + 1) % 6 == 0;
                    if (!closed && !failed) {
                        if (isKeyFlagSet(selected) || selected == 0 || lastSelected)
                            leftLabel = (char[]) getSelectCommand();
                    } else {
                        leftLabel = (char[]) getOkCommand();
                        rightLabel = null;
                    }
                    drawSideLabels(map, leftLabel, rightLabel);
                    map.drawImage(divider, super.width >> 1, y, 17);
                    int statY = y + divider.halfHeight;
                    int stat = 0;
                    int statX = super.width - highlight.halfWidth >> 1;
                    int inset = TileMap.roundFixed(TileMap.mulFixed(204, TileMap.toFixed(highlight.halfWidth)));
                    int textOffset = highlight.halfHeight - font.getFirstValue() >> 1;
                    while (stat < statLabels.length) {
                        char[] name = statLabels[stat];
                        map.drawImage(highlight, statX, statY, 20);
                        font.drawText(map, name, 0, name.length, statX + inset, statY + textOffset, 20);
                        // Values are filled in only for slots whose details are visible, using the
                        // same test as the row list. Stat indexes 0 to 4 map to progress, flag, time,
                        // depth and secondary flag.
                        if (isKeyFlagSet(selected) || selected == 0 || lastSelected) {
                            char[] value = null;
                            if (stat == 1)
                                value = isFlagSet(selected) ? buffer : cancelLabel;
                            else if (stat == 4)
                                value = isSecondaryFlagSet(selected) ? buffer : cancelLabel;
                            else if (stat == 0)
                                value = ("" + getBestProgress(selected)).toCharArray();
                            else if (stat == 2) {
                                // time shown as minutes:seconds
                                int seconds = getBestTime(selected) / 1000;
                                // For example 125000 ms gives 125 seconds, shown as 2:05.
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
                                value = ("" + getBestDepth(selected)).toCharArray();
                            if (value != null)
                                font.drawText(map, value, 0, value.length, (statX + highlight.halfWidth) - inset, statY + textOffset, 24);
                        }
                        stat++;
                        statY += highlight.halfHeight;
                    }
                    map.drawImage(getImage(12), super.width >> 1, statY, 17);
                    // The end dialogs are drawn last, over the stats, and keep their scroll in
                    // closedDialogScroll and bottomScroll between frames.
                    if (closed)
                        closedDialogScroll = instance.showDialog(map, maxWidth, closedDialogBody, new char[][][] {
                                firstLines
                        }, -15, closedDialogScroll);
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

    // Draws the backdrop of the current page when a redraw is pending.
    public final void drawBackdrop(TileMap painter, boolean showCursor, boolean showLogo) {
        // backdropPending acts as a one-shot redraw request here: it is cleared on entry and backdropDrawn
        // records that a backdrop was drawn this pass, while backdropDrawn is reset to false when
        // nothing was pending.
        if (backdropPending) {
            backdropDrawn = true;
            backdropPending = false;
            int extraY = 0;
            switch (currentScreen) {
                case 5:
                    // The main menu's header follows the vertical slide of layer 0, the same
                    // offset drawWidgetPage adds to its list.
                    int[] offsets = new int[2];
                    applyLayerData(offsets, 0);
                    extraY = offsets[1];
                    break;
            }
            switch (frameIndex) {
                case 0:
                    painter.drawImage(splashImage, super.width / 2, super.height / 2, 3);
                    break;
                case 1:
                    Sprite tile = getImage(24);
                    for (int i = 0; i < super.width / tile.halfWidth; i++) {
                        painter.drawImage(tile, i * tile.halfWidth, 0, 20);
                    }
                    if (tile.halfHeight < super.height) {
                        painter.setColor(0xFFFFFF);
                        painter.fillRect(0, tile.halfHeight, super.width, super.height - tile.halfHeight);
                    }
                    // In state 7 (in-game menu) only the tiles are drawn; the pages listed below
                    // skip the header as well.
                    if (instance.peekValue() != 7) {
                        switch (currentScreen) {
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
                                Sprite stripBottom = getImage(26);
                                painter.drawImage(stripBottom, 0, tile.halfHeight - stripBottom.halfHeight, 20);
                                painter.drawImage(getImage(25), 0, 0, 20);
                                Sprite header = getImage(23);
                                int headerX = (super.width - header.halfWidth) / 2 + 0;
                                int headerY = headerTop + extraY;
                                painter.drawImage(header, headerX, headerY, 20);
                                if (showLogo) {
                                    Sprite logo = getImage(13);
                                    painter.drawImage(logo, (super.width - logo.halfWidth) / 2, TileMap.roundFixed(TileMap.mulFixed(204, TileMap.toFixed(super.width))), 20);
                                }
                                Sprite divider = getImage(11);
                                Sprite listFooter = getImage(12);
                                painter.drawImage(divider, headerX + (header.halfWidth - divider.halfWidth) / 2, headerTop + header.halfHeight + extraY, 20);
                                if (showCursor) {
                                    int footerX = headerX + (header.halfWidth - listFooter.halfWidth) / 2;
                                    // The footer goes below the list, one row image per entry of
                                    // the active widget.
                                    int footerY = headerTop + divider.halfHeight + header.halfHeight + getImage(9).halfHeight * activeWidget.getFrames().length + extraY;
                                    painter.drawImage(listFooter, footerX, footerY, 20);
                                    int butterflyImage;
                                    if (!holdActive) butterflyImage = 7;
                                    else butterflyImage = 8;
                                    Sprite butterfly = getImage(butterflyImage);
                                    // One butterfly sits at the header's right end and another
                                    // centred on the footer.
                                    painter.drawImage(butterfly, headerX + header.halfWidth - butterfly.halfWidth, headerY, 20);
                                    painter.drawImage(butterfly, headerX + (header.halfWidth >> 1), footerY, 17);
                                    // Returning here skips the break, so the butterfly branch ends
                                    // the method with backdropDrawn already true.
                                    return;
                                }
                                break;
                        }
                    }
                    break;
                case 2:
                    int screenH = super.height;
                    // The gradient band starts screenH/11 from the top and is screenH - 2*(screenH/11) tall; with screenH
                    // = 220 that is top 20 and height 180.
                    TileMap.drawGradient(painter, screenH / 11, screenH / 11, screenH - screenH / 11 * 2);
                    return;
            }
            return;
        }
        backdropDrawn = false;
    }

    // Switches to a new state and builds the screen that belongs to it.
    public final synchronized void enterState(int newState) {
        // previousScreen keeps the previous state so later code can tell whether the state really changed.
        previousScreen = currentScreen;
        int oldState = currentScreen;
        currentScreen = newState;
        // The page timers and the dialog scroll restart with every page, so timeouts and ticks
        // count from its entry.
        screenTimer = 0;
        tickTimer = 0;
        dialogScroll = 0;
        int topState = peekValue();
        // The old mode decides below whether the scroll stack is dropped.
        int oldMode = activeWidget.getMode();
        TileMap widget;
        // The value from peekValue() picks the kind of screen to build: modes 1, 3, 5, 14, 15
        // and 17 use createScreen plus entry animations, modes 7 and 9 use the in-game menus, and
        // mode 12 uses the pause list.
        if (topState != 1 && topState != 3 && topState != 5 && topState != 14 && topState != 15 && topState != 17) {
            if (topState != 7 && topState != 9) {
                if (topState == stGamePause) {
                    // Pause state 12: a text page with title 342, one line of text 369 and no soft
                    // keys.
                    buildWidget(2, -3, getText(342, fallbackLines, 10), -3, -3, null, null);
                    addPageElement(2, 0, getText(369, fallbackLines, 10), null, -1);
                    widget = buildPage();
                } else {
                    if (topState == 4 || topState == 6) widget = createScreen(newState);
                    else widget = null;
                }
            } else {
                try {
                    backdropPending = true;
                    widget = activeWidget;
                    instance.backdropPending = previousScreen != currentScreen && newState != currentScreen;
                    // The in-game pages: the help texts 12 and 13 go back to the help list 46, the
                    // help list to the menu 44, and 45 asks before quitting.
                    switch (newState) {
                        case stGamePause:
                        case stGameHelp:
                            widget = createSubScreen(newState, stInGameHelp);
                            break;
                        case stInGameMenu:
                            // Menu 44 is a -14 dialog: item 116 leaves the menu, 119 switches
                            // sound (its label chosen from soundOn), 120 opens the help list and
                            // 121 the quit question.
                            buildWidget(stInGameMenu, -14, getText(342, fallbackLines, 10), -2, -1, getSelectCommand(), getBackCommand());
                            addPageElement(stInGameMenu, 116, getText(339, fallbackLines, 10), null, -1);
                            addPageElement(stInGameMenu, 119, super.soundOn ? getText(358, fallbackLines, 10) : getText(359, fallbackLines, 10), null, -1);
                            addPageElement(stInGameMenu, 120, getText(356, fallbackLines, 10), null, stInGameHelp);
                            addPageElement(stInGameMenu, 121, getText(341, fallbackLines, 10), null, stQuitConfirm);
                            widget = buildPage();
                            break;
                        case stInGameHelp:
                            widget = createSubScreen(newState, stInGameMenu);
                            break;
                        case stQuitConfirm:
                            // Yes carries tag -1, so it goes to handleCommand; No carries tag 44
                            // and returns to the menu.
                            buildWidget(stQuitConfirm, -3, null, -1, stInGameMenu, getYesCommand(), getNoCommand());
                            addPageElement(stQuitConfirm, 0, getText(340, fallbackLines, 10), null, -4);
                            widget = buildPage();
                            break;
                        default:
                            instance.backdropPending = false;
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
                case stTitle:
                    // shortRowX centres a row made of sprites 7, 3 and two copies of 2; longRowX centres the
                    // longer sum longRowWidth. Each animation moves one piece from its slot in the short row
                    // to its slot in the long row over 750 ms.
                    int shortRowX = (super.width - (sprites[7].halfWidth + sprites[3].halfWidth + sprites[2].halfWidth * 2)) / 2;
                    int longRowWidth = sprites[8].halfWidth * 3 + sprites[5].halfWidth * 3 + sprites[2].halfWidth * 2 + sprites[4].halfWidth * 2 + sprites[7].halfWidth + sprites[1].halfWidth + sprites[6].halfWidth + sprites[3].halfWidth + sprites[0].halfWidth + sprites[9].halfWidth + sprites[10].halfWidth;
                    int longRowX = (super.width - longRowWidth) / 2;
                    int secondPieceOffset = sprites[7].halfWidth + sprites[8].halfWidth + sprites[5].halfWidth + sprites[1].halfWidth + sprites[6].halfWidth;
                    int thirdPieceOffset = secondPieceOffset + sprites[3].halfWidth + sprites[0].halfWidth + sprites[5].halfWidth * 2 + sprites[9].halfWidth;
                    int fourthPieceX = longRowX + (thirdPieceOffset + sprites[2].halfWidth + sprites[8].halfWidth + sprites[4].halfWidth);
                    addAnimation(shortRowX, 0, longRowX, 0, 750, 0);
                    addAnimation(shortRowX + sprites[7].halfWidth, 0, longRowX + secondPieceOffset, 0, 750, 1);
                    addAnimation(shortRowX + sprites[7].halfWidth + sprites[3].halfWidth, 0, longRowX + thirdPieceOffset, 0, 750, 2);
                    addAnimation(shortRowX + sprites[7].halfWidth + sprites[3].halfWidth + sprites[2].halfWidth, 0, fourthPieceX, 0, 750, 3);
                    break;
                case stMainMenu:
                    // The main menu drops from above by the header, divider, footer and list
                    // heights plus about 17% (696/4096) of the width over 550 ms, goes 5 pixels
                    // past, holds 50 ms and settles in 100 ms.
                    addAnimation(0, ((TileMap.roundFixed(TileMap.mulFixed(696, TileMap.toFixed(super.width))) + (getImage(9).halfHeight * activeWidget.getFrames().length + getImage(11).halfHeight + getImage(12).halfHeight + getImage(23).halfHeight)) * -1), 0, 5, 550, 0);
                    addAnimation(0, 5, 0, 5, 50, 0);
                    addAnimation(0, 5, 0, 0, 100, 0);
                    break;
            }
            switch (oldState) {
                case stTitle:
                case stMainMenu:
                    // Leaving the logo page or the main menu resets the counters of every track.
                    refreshAll();
            }
        }
        dirty = true;
        hoverIndex = -1;
        hoverTextScroll = 0;
        if (previousScreen != currentScreen) {
            backdropPending = true;
        }
        lastDrawnSelection = -1;
        if (widget != null) {
            Sprite downArrow = getImage(27);
            Sprite itemImage = getImage(9);
            switch (widget.getMode()) {
                case -10:
                    contentHeight = super.height - 1 * font.getFirstValue();
                    break;
                case -9:
                case -8:
                case -5:
                case -4:
                case -3:
                case -2:
                    contentHeight = super.height - font.getFirstValue();
                    break;
            }
            // Modes -1, -2, -4 and -5 keep no scroll entry: leaving any other mode drops the
            // stack, and entering any other mode pushes a new entry sized to the page.
            if (oldMode != -1 && oldMode != -2 && oldMode != -4 && oldMode != -5)
                clearScrollEntries();

            if (widget.getMode() != -1 && widget.getMode() != -2 && widget.getMode() != -4 && widget.getMode() != -5) {
                int capSpace = 2 * (font.getFirstValue() + 3);
                int rowHeight = font.getFirstValue() + 3 + 2;
                if (itemImage != null) rowHeight = itemImage.halfHeight;
                if (downArrow != null) capSpace = 2 * (downArrow.halfHeight + 3);
                // Plain lists get the content height less both caps. Score lists also lose
                // headerTop, the header (or one line) and the divider, and contentHeight is
                // narrowed to match.
                if (widget.getMode() != -9 && widget.getMode() != -8)
                    pushScrollEntry(contentHeight - capSpace, widget.getCellTotal(), rowHeight, 0, false);
                else {
                    int available = contentHeight - font.getFirstValue();
                    Sprite header = getImage(23);
                    Sprite divider = getImage(11);
                    if (header != null || divider != null) available -= headerTop;
                    int newContentHeight;
                    if (header == null)
                        newContentHeight = available - (font.getFirstValue() + 2);
                    else newContentHeight = available - header.halfHeight;
                    if (divider != null) newContentHeight -= divider.halfHeight;
                    pushScrollEntry(newContentHeight - capSpace, widget.getCellTotal(), rowHeight, 0, false);
                    contentHeight = newContentHeight;
                }
            }
        }
        activeWidget = widget;
        // The soft key labels come from the widget's slots 4 and 5, which buildWidget and the slot
        // setters fill.
        super.leftCommand = activeWidget.getSlot(4);
        super.rightCommand = activeWidget.getSlot(5);
    }

    // =====================================================
    // Key handling on the active page
    // =====================================================

    /** Follows the selected entry's target state, or handles the selection on the current page. */
    private void activateFocusedEntry() {
        // The entry's target, read from slot 3, decides: -1 is handled here by page and item id,
        // -4 does nothing, and any other value is the page entered.
        int target = ((int[]) activeWidget.getSlot(3))[activeWidget.getCount()];
        if (target == -1) {
            TileMap widget = activeWidget;
            int page = currentScreen;
            int topState = peekValue();
            dirty = true;
            // State 5 holds the front-end pages; the entry's item id (getUserValue) picks the
            // action.
            if (topState == 5) {
                int slot = widget.getUserValue();
                switch (page) {
                    case 0:
                        // Language items have ids 76 to 80, so the index is 0 to 4.
                        setLangIndex(slot - 76);
                        saveSettings(-1);
                        pending(11);
                        return;
                    case 1:
                        handlePageCommand(widget, page, getYesCommand());
                        return;
                    case 3:
                        enterState(5);
                        return;
                    case 5:
                        // Main menu items: 50 continues the quest, 52 starts a new one, and 51
                        // opens the 3x3 grid (state 13).
                        if (slot == 50) {
                            initialize();
                            refreshAll();
                            prepareLevelGrid();
                            pending(14);
                        } else if (slot == 52) {
                            if (isOperatorCommunityEnabled() && !dismissable) {
                                playerName = getPlayerTitle(false);
                            } else {
                                playerName = "P1".toCharArray();
                            }
                            reset();
                            initialize();
                            refreshAll();
                            pending(14);
                        } else if (slot == 51) {
                            // The grid opens on the middle cell of the top row; both label sets
                            // are wrapped to the panel side barMax and kept until the table
                            // buffers are released.
                            gridColumn = 1;
                            gridRow = 0;
                            menuLabels = loadStrings(7);
                            if (cellIcons == null) cellIcons = new int[]{14, 15, 16, 17, 18, 19, 20, 21, 22};
                            if (marks == null) marks = new int[]{114, 115, 116, 117, 118, 119, 120, 121, 122};
                            if (menuLabelsA == null) {
                                char[][] noArgs = (char[][]) null;
                                menuLabelsA = new char[][][]{
                                    BaseCanvas.wrapText(font, getText(320, menuLabels, 7), barMax, noArgs),
                                    BaseCanvas.wrapText(font, getText(312, menuLabels, 7), barMax, noArgs),
                                    BaseCanvas.wrapText(font, getText(322, menuLabels, 7), barMax, noArgs),
                                    BaseCanvas.wrapText(font, getText(326, menuLabels, 7), barMax, noArgs),
                                    BaseCanvas.wrapText(font, getText(314, menuLabels, 7), barMax, noArgs),
                                    BaseCanvas.wrapText(font, getText(318, menuLabels, 7), barMax, noArgs),
                                    BaseCanvas.wrapText(font, getText(328, menuLabels, 7), barMax, noArgs),
                                    BaseCanvas.wrapText(font, getText(316, menuLabels, 7), barMax, noArgs),
                                    BaseCanvas.wrapText(font, getText(324, menuLabels, 7), barMax, noArgs),
                                };
                            }
                            if (altPages == null) {
                                char[][] noArgs = (char[][]) null;
                                altPages = new char[][][]{
                                    BaseCanvas.wrapText(font, getText(321, menuLabels, 7), barMax, noArgs),
                                    BaseCanvas.wrapText(font, getText(313, menuLabels, 7), barMax, noArgs),
                                    BaseCanvas.wrapText(font, getText(323, menuLabels, 7), barMax, noArgs),
                                    BaseCanvas.wrapText(font, getText(327, menuLabels, 7), barMax, noArgs),
                                    BaseCanvas.wrapText(font, getText(315, menuLabels, 7), barMax, noArgs),
                                    BaseCanvas.wrapText(font, getText(319, menuLabels, 7), barMax, noArgs),
                                    BaseCanvas.wrapText(font, getText(329, menuLabels, 7), barMax, noArgs),
                                    BaseCanvas.wrapText(font, getText(317, menuLabels, 7), barMax, noArgs),
                                    BaseCanvas.wrapText(font, getText(325, menuLabels, 7), barMax, noArgs),
                                };
                            }
                            if (cellKinds == null) cellKinds = new int[]{4, 0, 5, 7, 1, 3, 8, 2, 6};
                            gridColumns = 3;
                            gridRows = 3;
                            refreshAll();
                            buildWidget(21, -11, null, -1, 5, getSelectCommand(), getBackCommand());
                            addPageElement(21, 0, "".toCharArray(), (char[][]) null, -4);
                            altCanvas = buildPage();
                            altCanvas.setTimedSlot(getBackCommand(), -4);
                            super.rightCommand = getBackCommand();
                            altCanvas.setTaggedSlot(getSelectCommand(), -2);
                            super.leftCommand = getSelectCommand();
                            // closing is set so the panel starts shut; the first fire opens it.
                            closing = true;
                            pending(13);
                        }
                        return;
                    case 6:
                        if (slot == 71) {
                            enterState(16);
                        } else if (slot == 72) {
                            // The page is entered again because item 72's label is chosen from
                            // soundOn when the page is built; the focus is then put back on the
                            // same item.
                            setSoundOn(!soundOn);
                            stopSounds();
                            saveSettings(-1);
                            if (soundOn) {
                                playSound(0, 0);
                            }
                            int focus = activeWidget.getCount();
                            enterState(6);
                            activeWidget.setFrame(focus);
                        } else if (slot == 75) {
                            enterState(17);
                        }
                        return;
                    case 9:
                    case 12:
                    case 13:
                    case 14:
                        // While the scroll is at its end these pages ignore the selection; otherwise
                        // control falls through to advanceScroll below.
                        if (isScrollAtEnd()) return;
                        break;
                    case 10:
                        if (isScrollAtEnd()) {
                            duration = -1;
                            enterState(5);
                            return;
                        }
                        break;
                    case 16:
                        setLangIndex(slot - 76);
                        pending(10);
                        saveSettings(-1);
                        return;
                    case 20:
                        pending(17);
                        return;
                    case 25:
                        handlePageCommand(widget, page, getOkCommand());
                        return;
                    default:
                        if (isOperatorCommunityEnabled()) {
                            switch (page) {
                                case 28:
                                    if (slot == 94) {
                                        dismissable = false;
                                        pending(16);
                                        return;
                                    }
                                    if (slot == 95) {
                                        dismissable = true;
                                        pending(16);
                                        return;
                                    }
                                    return;
                                case 29:
                                    if (slot != 92) {
                                        pending(16);
                                        dismissable = true;
                                        return;
                                    }
                                    enterState(30);
                                    return;
                                case 30:
                                    if (super.firstInput.length > 0) {
                                        if (!getOperatorName().equals("CNG") && !getOperatorName().equals("SPR") && !getOperatorName().equals("NXT")) {
                                            // The request completes asynchronously; the wait page and
                                            // back page record which page to resume when the
                                            // reply arrives. The waiting page goes up before the
                                            // request starts, so a quick reply is not hidden by it.
                                            enterWaitPage(30, 30);
                                            engine.registerName(new String(super.firstInput), null, this);
                                            return;
                                        }
                                        enterState(31);
                                        return;
                                    }
                                    return;
                                case 31:
                                    if (super.secondInput.length > 0 && super.firstInput.length > 0) {
                                        enterWaitPage(31, 31);
                                        engine.registerName(new String(super.firstInput), new String(super.secondInput), this);
                                        return;
                                    }
                                    return;
                                case 32:
                                case 33:
                                case 34:
                                    pending(16);
                                    return;
                                case 35:
                                    // Rating items have ids 101 to 105, so the rating sent is 0 to
                                    // 4.
                                    cursor2 = slot - 101;
                                    enterWaitPage(35, 35);
                                    engine.sendRating(slot - 101, null, this);
                                    return;
                                case 36:
                                case 37:
                                case 38:
                                case 42:
                                    enterState(40);
                                    return;
                                case 40:
                                    if (slot != 86) {
                                        if (slot != 85) {
                                            // Item 88 loads the operator score list and item 87
                                            // opens a lobby address, each only for the operator
                                            // names listed; 85 loads the category scores and 86
                                            // opens the rating page.
                                            if (!getOperatorName().equals("SPR") && !getOperatorName().equals("CNG") && !getOperatorName().equals("NXT")
                                                    || slot != 88) {
                                                if (!getOperatorName().equals("SPR") && !getOperatorName().equals("NXT") || slot != 87) {
                                                    return;
                                                }
                                                StringBuffer buf = new StringBuffer();
                                                buf.append(BaseMidlet.getInstance().getAppProperty("PCS-Game-Lobby-URI"));
                                                buf.append(BaseMidlet.getInstance().getAppProperty("PCS-Game-Main"));
                                                BaseCanvas.openUrl(buf.toString());
                                                return;
                                            }
                                            enterWaitPage(88, 40);
                                            engine.fetchOperatorScores(this);
                                            return;
                                        }
                                        enterWaitPage(39, 40);
                                        engine.fetchCategoryScores("", 0, this);
                                        return;
                                    }
                                    enterState(35);
                                    return;
                                case 48:
                                case 49:
                                    if (isScrollAtEnd()) {
                                        // With the scroll at its end the game moves to state 5 instead of
                                        // advancing the scroll.
                                        pending(5);
                                        return;
                                    }
                                    advanceScroll();
                                    return;
                                default:
                                    return;
                            }
                        }
                        return;
                }
                // Pages that break out of the switch, including 9, 12, 13 and 14 when the scroll is
                // not at its end, end here.
                advanceScroll();
                return;
            }
            // State 7 is the in-game menu, whose items are handled here.
            if (topState == 7) {
                int slot = widget.getUserValue();
                switch (page) {
                    case 9:
                    case 12:
                    case 13:
                    case 14:
                        if (!isScrollAtEnd()) {
                            advanceScroll();
                            return;
                        }
                        break;
                    case 44:
                        if (slot == 116) {
                            // Item 116 pops the in-game menu's state, returning to the state below
                            // it.
                            popValue();
                            return;
                        }
                        if (slot == 119) {
                            setSoundOn(!soundOn);
                            stopSounds();
                            saveSettings(-1);
                            if (soundOn) {
                                playSound(5, 0);
                            }
                            int focus = activeWidget.getCount();
                            enterState(44);
                            activeWidget.setFrame(focus);
                            return;
                        }
                        break;
                    default:
                        break;
                }
            } else if (topState == 12 || topState == 6) {
                // In the pause state 12 and in state 6 any fire pops the state.
                popValue();
                return;
            }
        } else if (target != -4) {
            enterState(target);
            return;
        }
    }

    /** Handles a soft command issued on the given page. */
    public final void handlePageCommand(TileMap widget, int page, Object command) {
        // Pages are matched by number, and commands are compared by identity with the shared
        // objects in extras.
        switch (page) {
            case 0:
                setLangIndex(widget.getUserValue() - 76);
                saveSettings(-1);
                pending(11);
                return;
            case 1:
                activeMessage = (char[][]) null;
                // Yes turns sound on and No off; any other command leaves it. A save that succeeds
                // then goes to state 17, a failed one to note page 20.
                if (command != getYesCommand()) {
                    if (command == getNoCommand()) {
                        setSoundOn(false);
                    }
                } else {
                    setSoundOn(true);
                }
                if (saveSettings(-1)) {
                    pending(17);
                    return;
                }
                enterState(20);
                return;
            case 7:
                enterState(6);
                return;
            case 8:
                // Page 8: Yes saves the settings and the game, opens the address held in an
                // application property and returns to the main menu.
                if (command == getYesCommand()) {
                    saveSettings(-1);
                    saveGame(-1);
                    BaseCanvas.openUrl(BaseMidlet.getInstance().getAppProperty("UNITYGAMECATALOGURL"));
                    enterState(5);
                    return;
                }
                break;
            case 9:
            case 12:
            case 13:
            case 14:
                if (!isScrollAtEnd()) {
                    advanceScroll();
                    return;
                }
                break;
            case 15:
                if (command == getYesCommand()) {
                    saveSettings(-1);
                    saveGame(-1);
                    // Page 15: Yes saves and ends the MIDlet.
                    BaseMidlet.getInstance().destroyApp(true);
                    return;
                }
                break;
            case 17:
                if (command == getYesCommand()) {
                    // Page 17: Yes shows note 24, clears the bits of the 3x3 grid and saves.
                    enterState(24);
                    bitMask = 0;
                    saveGame(-1);
                    return;
                }
                break;
            case 18:
                if (command == getYesCommand()) {
                    // Page 18 (New Game while a quest exists): Yes clears the progress and names
                    // the quest after the community title when it is in use, otherwise "P1".
                    reset();
                    if (isOperatorCommunityEnabled() && !dismissable) {
                        playerName = getPlayerTitle(false);
                    } else {
                        playerName = "P1".toCharArray();
                    }
                    refreshAll();
                    initialize();
                    pending(14);
                    return;
                }
                if (command == getNoCommand()) {
                    enterState(5);
                    return;
                }
                break;
            case 19:
                if (command == getOkCommand()) {
                    // An empty name keeps the page open.
                    if (super.firstInput.length > 0) {
                        playerName = super.firstInput;
                        initialize();
                        refreshAll();
                        prepareLevelGrid();
                        pending(14);
                        return;
                    }
                    break;
                }
                if (command == getNextCommand()) {
                    editFirstInput();
                    return;
                }
                if (command == getBackCommand()) {
                    enterState(5);
                    return;
                }
                break;
            case 25:
                if (command == getOkCommand()) {
                    // Page 25: OK opens the sound question with a 10-second countdown.
                    activeMessage = loadStrings(9);
                    cursorY = 10;
                    enterState(1);
                    return;
                }
                break;
            default:
                if (isOperatorCommunityEnabled()) {
                    switch (page) {
                        case 27:
                            if (command == getCancelCommand()) {
                                resetEngine();
                                // After the engine is reset the game goes back to the page saved
                                // in itemIndex.
                                enterState(itemIndex);
                                return;
                            }
                            break;
                        case 28: {
                            int choice = widget.getUserValue();
                            if (choice != 94) {
                                if (choice == 95) {
                                    dismissable = true;
                                    pending(16);
                                    return;
                                }
                                break;
                            }
                            dismissable = false;
                            pending(16);
                            break;
                        }
                        case 29:
                            if (command == getSelectCommand()) {
                                if (widget.getUserValue() == 92) {
                                    enterState(30);
                                    return;
                                }
                                dismissable = true;
                                pending(16);
                                return;
                            }
                            break;
                        case 30:
                            if (command == getOkCommand()) {
                                if (!getOperatorName().equals("CNG") && !getOperatorName().equals("SPR") && !getOperatorName().equals("NXT")) {
                                    enterWaitPage(30, 30);
                                    engine.registerName(new String(super.firstInput), null, this);
                                    return;
                                }
                                enterState(31);
                                return;
                            }
                            if (command != getNextCommand()) {
                                if (command == getBackCommand()) {
                                    enterState(29);
                                    return;
                                }
                                break;
                            }
                            editFirstInput();
                            return;
                        case 31:
                            if (command == getOkCommand()) {
                                enterWaitPage(31, 31);
                                engine.registerName(new String(super.firstInput), new String(super.secondInput), this);
                                return;
                            }
                            if (command == getNextCommand()) {
                                editSecondInput();
                                return;
                            }
                            if (command == getBackCommand()) {
                                enterState(30);
                                return;
                            }
                            break;
                        case 35: {
                            if (command != getSelectCommand()) {
                                enterState(40);
                                return;
                            }
                            int choice = widget.getUserValue() - 101;
                            cursor2 = choice;
                            enterWaitPage(35, 35);
                            engine.sendRating(choice, null, this);
                            return;
                        }
                        case 47:
                            if (command == getYesCommand()) {
                                enterWaitPage(47, 48);
                                // duration is passed as the menu to open once the wait page
                                // resolves.
                                setPendingMenu(duration);
                                return;
                            }
                            // Any command other than Yes on page 47 goes back.
                            popValue();
                            return;
                        default:
                            break;
                    }
                }
                break;
        }
    }

    // =====================================================
    // Follow-up step after a page transition
    // =====================================================
    private void applyStateTransition(int from, int next) {
        // next picks the follow-up step and from is the page being left; several steps only queue
        // work, which runs later in queue order.
        switch (next) {
            // Boot loading runs in queue order: fonts (10) before event 1 takes smallFont, and
            // strings (0) before event 9 reads command texts from fallbackLines.
            case 1:
                if (isOperatorCommunityEnabled()) {
                    enqueue(6);
                }
                enqueue(10);
                enqueue(1);
                enqueue(0);
                enqueue(9);
                return;
            case 2:
                super.leftCommand = null;
                super.rightCommand = null;
                return;
            case 3:
                // Leaving play (7, 8 or 9) clears both widgets first; event 4 then drops the board
                // and loads the labels again.
                if (from == 7 || from == 8 || from == 9) {
                    resetViews();
                }
                super.leftCommand = null;
                super.rightCommand = null;
                enqueue(4);
                return;
            case 4:
                // Page 41 has no case in createScreen, so it is an empty list whose Back returns
                // to the main menu.
                enterState(41);
                return;
            case 5:
                // Entering the menus (state 5): the state left picks the first page.
                switch (from) {
                    case 16:
                        playSound(0, 0);
                        enterState(4);
                        return;
                    case 6:
                        enterState(5);
                        break;
                    case 3:
                        enterState(5);
                        return;
                    case 2:
                        background = null;
                        // A chosen language (channel) leads to the sound question, otherwise to
                        // the language page 0.
                        if (channel != -1) {
                            activeMessage = loadStrings(9);
                            cursorY = 10;
                            enterState(1);
                            return;
                        }
                        enterState(0);
                        return;
                    case 10:
                        enterState(6);
                        return;
                    case 11:
                        enterState(25);
                        return;
                    case 12:
                        enterState(returnState);
                        return;
                    case 17:
                        // With the community, a stored name goes to page 28, and a missing one is
                        // looked up first behind the wait page (28 on reply, 33 on cancel).
                        if (isOperatorCommunityEnabled()) {
                            char[] name = getPlayerTitle(false);
                            if (name != null && name.length != 0) {
                                enterState(28);
                                return;
                            }
                            enterWaitPage(28, 33);
                            engine.lookupOperatorName(this);
                            return;
                        }
                        pending(16);
                        return;
                    default:
                        break;
                }
                break;
            case 6:
                // A game's end: with the community the score is sent straight away for most
                // operator names and after a question (page 47) for one; without it page 10 enters
                // it in the table.
                if (isOperatorCommunityEnabled()) {
                    if (!getOperatorName().equals("IPC")) {
                        if (labels == null) {
                            labels = loadStrings(0);
                        }
                        enterWaitPage(47, 48);
                        setPendingMenu(duration);
                        return;
                    }
                    enterState(47);
                    return;
                }
                enterState(10);
                return;
            case 7:
                // The in-game menu opens only from play (8) or its loading (9); from play the
                // frame is flushed first.
                if (from != 8 && from != 9) {
                    break;
                }
                if (from == 8) {
                    flushFrame();
                }
                enterState(44);
                return;
            case 8:
                // In play the right key offers the menu once the board reports active2, otherwise
                // the left key offers Select.
                if (TileMap.mainBoard != null && TileMap.mainBoard.active2) {
                    super.rightCommand = getMenuCommand();
                    super.leftCommand = (Object) null;
                } else {
                    super.rightCommand = null;
                    super.leftCommand = getSelectCommand();
                }
                if (from == 9) {
                    clearLeftCommand();
                    return;
                }
                if (from == 7) {
                    setFrameDelay(0);
                    clearLeftCommand();
                    return;
                }
                if (TileMap.mainBoard != null) {
                    TileMap.mainBoard.requestRedraw();
                    return;
                }
                break;
            case 9:
                // Entering a game's loading: unless it comes back from the in-game menu, the
                // widgets are cleared and the game saved, and from the menus or the level grid the
                // front-end assets are freed before event 5 builds the board.
                if (from != 7) {
                    resetViews();
                    saveGame(-1);
                    if (from == 5 || from == 14) {
                        // free the loaded page assets before collecting
                        labels = (char[][]) null;
                        labelText = (char[][]) null;
                        backdrop = null;
                        for (int i = 0; i < sprites.length; i++) {
                            sprites[i] = null;
                        }
                        releaseTableBuffers();
                        releaseTextBuffers();
                        refreshAll();
                        resetViews();
                        System.gc();
                    }
                    enqueue(5);
                }
                setFrameDelay(0);
                super.leftCommand = null;
                super.rightCommand = null;
                return;
            case 10:
            case 11:
                // After a language change the text and table buffers are dropped and the strings,
                // labels and commands loaded again.
                releaseTextBuffers();
                releaseTableBuffers();
                enqueue(0);
                enqueue(4);
                enqueue(9);
                return;
            case 12:
                enterState(2);
                return;
            case 15:
                super.leftCommand = null;
                super.rightCommand = null;
                enqueue(11);
                return;
            case 16:
                pending(5);
                return;
            case 17:
                // Loading the front end: menu images (12), sounds (3), level tables (7), then
                // labels and the logo images (2).
                super.leftCommand = null;
                super.rightCommand = null;
                enqueue(12);
                enqueue(3);
                enqueue(7);
                enqueue(2);
                return;
            default:
                break;
        }
    }

	//Called every frame with the time passed since the last call
	public final void update(int elapsed)
	{
		try
		{
			//Work through queued loading events, at most about 100 ms per call
			if (0 == 0 && queuedEventCount > 0)
			{
				// Events run until the queue empties or 100 ms have passed, so loading spreads
				// over frames while the progress bar is drawn.
				long time = System.currentTimeMillis();
				do
				{
					int event = eventQueue[queueHead];
					boolean success = true;
					switch (event)
					{
						case 0:
							fallbackLines = loadStrings(10);
							break;
						case 1:
						{
							splashImage = TileMap.loadSprite("/splash.png");
							background = TileMap.loadSprite("/iplay.png");
							getAppProperty2("UNITYDEMOMODE");
							getAppProperty2("OPERATORCOMMUNITY");
							// A placeholder widget lets code that reads activeWidget run before
							// the first page exists; scrollTop -1 marks an empty scroll stack, and
							// frameData holds its five entries of eight shorts.
							activeWidget = new TileMap(false, false, false, false, false, false, false, false, false, false, false,
									false, false, false, false, false, false, false, false, false, false, false,
									false);
							scrollTop = -1;
							frameData = new short[40];
							playerName = new char[0];
							// Each registered code can be typed on the keypad; readCode passes a
							// complete one to handleCode.
							registerCode("#3000");
							registerCode("#0713");
							registerCode("#1138");
							registerCode("#1224");
							registerCode("#0971");
							registerCode("#0179");
							registerCode("#4260");
							registerCode("#1999");
							registerCode("#6660");
							registerCode("#1313");
							registerCode("#1317");
							registerCode("#1318");
							registerCode("#1319");
							registerCode("#1428");
							registerCode("#2273");
							registerCode("#1309");
							registerCode("#0666");
							registerCode("#1976");
							registerCode("#8675309");
							registerCode("#376478667");
							registerCode("#2274");
							scrollOffset = -1;
							lastMenuId = -1;
							resetInput();
							super.frameDelay = 8;
							font = TileMap.smallFont;
							playerNames = new char[10][];
							keyCodes = new int[10];
							//Default high score table when nothing is stored yet
							if (loadHighScores() == 0)
							{
								saveScore("KIT".toCharArray(), 100000);
								saveScore("ROX".toCharArray(), 90000);
								saveScore("VEX".toCharArray(), 80000);
								saveScore("ZED".toCharArray(), 70000);
								saveScore("LUX".toCharArray(), 60000);
								saveScore("NIX".toCharArray(), 40000);
								saveScore("QUOR".toCharArray(), 20000);
								saveScore("JAX".toCharArray(), 10000);
								saveScore("ORB".toCharArray(), 5000);
								saveScore("TEX".toCharArray(), 1000);
							}
							break;
						}
						case 2:
						case 4:
							success = loadEvent(event);
							break;
						case 3:
						{
							//Sound files are stored as pairs
							int index = 0;
							// soundFiles holds pairs of a file name and a content type, so sound n
							// uses elements 2n and 2n+1; sounds already loaded are kept.
							allocateSounds(TileMap.soundFiles.length / 2);
							for (; index < TileMap.soundFiles.length; index += 2)
							{
								int sound = index >> 1;
								String file = TileMap.soundFiles[index];
								if (file != "" && !isSoundLoaded(sound))
								{
									loadSound(file, TileMap.soundFiles[index + 1], sound);
								}
							}
							break;
						}
						case 5:
							success = true;
							// Event 5 builds the board and enters its level.
							menuScreen = new TileMap(this);
							menuScreen.enterLevel();
							break;
						case 7:
							reloadLevelTables();
							animating = true;
							break;
						case 9:
						{
							// Command labels, at the indexes the accessor methods read.
							extras[0] = getText(349, fallbackLines, 10);
							extras[1] = getText(350, fallbackLines, 10);
							extras[2] = getText(353, fallbackLines, 10);
							extras[3] = getText(347, fallbackLines, 10);
							extras[4] = getText(348, fallbackLines, 10);
							extras[5] = getText(351, fallbackLines, 10);
							extras[6] = getText(354, fallbackLines, 10);
							extras[7] = getText(352, fallbackLines, 10);
							extras[8] = getText(355, fallbackLines, 10);
							extras[9] = getText(357, fallbackLines, 10);
							extras[10] = getText(376, fallbackLines, 10);
							hintText = getText(366, fallbackLines, 10);
							scoreText = getText(367, fallbackLines, 10);
							break;
						}
						case 10:
							TileMap.loadFont(new int[]{0}, "/numbersblack_enfritdees");
							TileMap.loadFont(new int[]{1}, "/numberssmall_enfritdees");
							TileMap.loadFont(new int[]{2}, "/numberssmallgray_enfritdees");
							TileMap.loadFont(new int[]{5}, "/numbersgold_enfritdees");
							TileMap.loadFont(new int[]{6}, "/numbersyellow_enfritdees");
							TileMap.loadFont(new int[]{7}, "/smallfontstripyellow_enfritdees");
							// The font ids match the loadFont calls above; id 4 was loaded at
							// boot.
							TileMap.blackNumbers = new TileMap(0, false);
							TileMap.smallNumbers = new TileMap(1, false);
							TileMap.smallGrayNumbers = new TileMap(2, false);
							TileMap.smallFont = new TileMap(4, false);
							TileMap.goldNumbers = new TileMap(5, false);
							TileMap.yellowNumbers = new TileMap(6, false);
							TileMap.smallYellowFont = new TileMap(7, false);
							font = TileMap.smallFont;
							defaultFont = TileMap.smallYellowFont;
							break;
						case 11:
							success = loadEvent(event);
							finishLoading();
							break;
						case 12:
							loadImage(0, "/menuarrowl.png");
							loadImage(1, "/menuarrowr.png");
							loadImage(2, "/bgmenuheader.png");
							loadImage(3, "/bgbonusheader.png");
							loadImage(5, "/menustarhl.png");
							loadImage(4, "/menustarbase.png");
							loadImage(6, "/menustarrainbow.png");
							loadImage(128, "/menustarrainbowdim.png");
							loadImage(126, "/bgwinscreen.png");
							loadImage(9, "/menuboard03.png");
							loadImage(10, "/menuboard02.png");
							loadImage(11, "/menubordertop.png");
							loadImage(12, "/menuborderbottom.png");
							loadImage(13, "/menuheader.png");
							loadImage(14, "/stamp03.png");
							loadImage(15, "/stamp01.png");
							loadImage(16, "/stamp04.png");
							loadImage(17, "/stamp08.png");
							loadImage(18, "/stamp02.png");
							loadImage(19, "/stamp05.png");
							loadImage(20, "/stamp09.png");
							loadImage(21, "/stamp06.png");
							loadImage(22, "/stamp10.png");
							loadImage(114, "/stamp03dimmed.png");
							loadImage(115, "/stamp01dimmed.png");
							loadImage(116, "/stamp04dimmed.png");
							loadImage(117, "/stamp08dimmed.png");
							loadImage(118, "/stamp02dimmed.png");
							loadImage(119, "/stamp05dimmed.png");
							loadImage(120, "/stamp09dimmed.png");
							loadImage(121, "/stamp06dimmed.png");
							loadImage(122, "/stamp10dimmed.png");
							loadImage(23, "/menuboard01.png");
							loadImage(24, "/menubg.png");
							loadImage(25, "/pagecorner01.png");
							loadImage(26, "/pagecorner02.png");
							loadImage(130, "/menustarhldark.png");
							loadImage(131, "/menustarbasedark.png");
							loadImage(37, "/bgsky.png");
							loadImage(38, "/bgisland01.png");
							loadImage(39, "/wave.png");
							loadImage(40, "/bgpirate.png");
							loadImage(123, "/bubbles.png");
							loadImage(41, "/bgboardtile.png");
							loadImage(43, "/star01.png");
							loadImage(42, "/boardtilered.png");
							loadImage(44, "/star02.png");
							loadImage(45, "/boardtilegoldcoin.png");
							loadImage(46, "/boardtilesupjoker.png");
							loadImage(47, "/boardtiledevil.png");
							loadImage(48, "/boardtilecherub.png");
							loadImage(49, "/boardtile2x.png");
							loadImage(50, "/boardtile2xred.png");
							loadImage(51, "/boardtile3x.png");
							loadImage(52, "/boardtile3xred.png");
							loadImage(53, "/boardtile5x.png");
							loadImage(54, "/boardtile5xred.png");
							loadImage(55, "/boardtileslingovision.png");
							loadImage(56, "/boardtilefreespin.png");
							loadImage(58, "/treasurechest01.png");
							loadImage(59, "/treasurechest02.png");
							loadImage(60, "/treasurechest03.png");
							loadImage(100, "/pirateicon.png");
							loadImage(61, "/boardtilekey.png");
							loadImage(64, "/star05.png");
							loadImage(62, "/star03.png");
							loadImage(63, "/star04.png");
							loadImage(99, "/bgscoreboard01.png");
							loadImage(98, "/bgscoreboard02.png");
							loadImage(66, "/boardborder01.png");
							loadImage(65, "/boardborder02.png");
							loadImage(68, "/reelgreyedout.png");
							loadImage(70, "/reeljokergray.png");
							loadImage(72, "/reelsupjokergray.png");
							loadImage(74, "/reelgoldcoingray.png");
							loadImage(76, "/reel2xgray.png");
							loadImage(78, "/reel3xgray.png");
							loadImage(80, "/reel5xgray.png");
							loadImage(82, "/reelslingovisiongray.png");
							loadImage(84, "/reelfreespingray.png");
							loadImage(86, "/reeldevilgray.png");
							loadImage(88, "/reelcherubgray.png");
							loadImage(90, "/reelcherubgray.png");
							loadImage(67, "/reel.png");
							loadImage(69, "/reeljoker.png");
							loadImage(71, "/reelsupjoker.png");
							loadImage(73, "/reelgoldcoin.png");
							loadImage(75, "/reel2x.png");
							loadImage(77, "/reel3x.png");
							loadImage(79, "/reel5x.png");
							loadImage(81, "/reelslingovision.png");
							loadImage(83, "/reelfreespin.png");
							loadImage(85, "/reeldevil.png");
							loadImage(87, "/reelcherub.png");
							loadImage(89, "/reelcherub.png");
							loadImage(91, "/helpboxarrow.png");
							loadImage(93, "/helpboxarrowleft.png");
							loadImage(92, "/helpboxarrowright.png");
							loadImage(94, "/helpboxarrowup.png");
							loadImage(95, "/speechboxarrowdown.png");
							loadImage(96, "/frog.png");
							loadImage(124, "/speedbonusicon.png");
							loadImage(125, "/levelbg.png");
							loadImage(101, "/tokenangel.png");
							loadImage(102, "/tokenfreespin.png");
							loadImage(103, "/tokengoldcoin.png");
							loadImage(104, "/tokenjoker.png");
							loadImage(105, "/tokenslingovision.png");
							loadImage(106, "/tokenspinsfree.png");
							loadImage(107, "/tokensupjoker.png");
							loadImage(127, "/tokenmultiplier.png");
							loadImage(129, "/tokenbounce.png");
							loadImage(108, "/reelblur01.png");
							loadImage(109, "/reelblur02.png");
							// The menu images are loaded: from now on pages draw the page layout (1) of drawBackdrop.
							frameIndex = 1;
							//Read the packed records of the data file; a failure fails the event, which is retried
							try
							{
								InputStream resource = getClass().getResourceAsStream("/data");
								DataInputStream stream = new DataInputStream(resource);
								try
								{
									// Each of the 60 level records is two ints and a byte. A first
									// int of 645 gives flags 5 (low 7 bits) and counts 5 (the
									// rest); the second packs enabled (bit 0), bytes (bits 1-5),
									// codes (bits 6-17) and gaps (bits 18 up); the byte gives
									// flags2 (low 3 bits) and flags3.
									for (int index = 0; index < 60; index++)
									{
										int packed = stream.readInt();
										flags[index] = (byte) (packed & 0x7f);
										counts[index] = packed >> 7;
										int flagBits = stream.readInt();
										enabled[index] = (flagBits & 1) == 1;
										bytes[index] = (byte) (flagBits >> 1 & 0x1f);
										codes[index] = (short) (flagBits >> 6 & 0xfff);
										gaps[index] = (short) (flagBits >> 18);
										int slotByte = stream.readUnsignedByte();
										flags2[index] = (byte) (slotByte & 7);
										flags3[index] = (byte) (slotByte >> 3);
									}
									// Then each level's attribute table: one length byte and that
									// many bytes.
									for (int index = 0; index < 60; index++)
									{
										// A zero length leaves the entry null rather than an empty
										// array, so readers of attributes must handle null.
										byte[] extra = null;
										int length = stream.readUnsignedByte();
										if (0 < length)
										{
											extra = new byte[length];
											for (int position = 0; position < length; position++)
											{
												extra[position] = (byte) stream.readUnsignedByte();
											}
										}
										attributes[index] = extra;
									}
									int index = 0;
									// The count is the number of ints in dataTriples, not the
									// number of triples, and each triple is read from one int. A
									// count that is not a multiple of three makes the last triple
									// write past the array end, which fails the event.
									int count = stream.readUnsignedByte();
									dataTriples = new int[count];
									for (; index < count; index += 3)
									{
										int packed = stream.readInt();
										// Each int gives a 6-bit first key, a 5-bit second key and
										// the remaining high bits as the value.
										dataTriples[index] = packed & 0x3f;
										dataTriples[index + 1] = packed >> 6 & 0x1f;
										dataTriples[index + 2] = packed >> 11;
									}
								}
								finally
								{
									stream.close();
								}
							}
							catch (Throwable t)
							{
								success = false;
							}
							TileMap.setTableStart(0);
							TileMap.allocShortTable(509);
							animations = TileMap.loadAnimations("/animations.uspac",
									"/bucketrope.png,/bucketbase.png,/pullrope.png,/pullropehl.png,/pullropehlflash.png,/piratehead.png,/pullroperope.png,/piratebody.png,/cherubbody.png,/cherubhead.png",
									null, null, false, false);
							defaultFont = TileMap.smallYellowFont;
							break;
						default:
							// Event 6 creates the online engine once and marks the community name
							// as out of use.
							if (event == 6)
							{
								if (engine == null)
								{
									engine = new Menu();
								}
								dismissable = true;
							}
							break;
					}
					// Only events 2, 4, 11 and 12 can report failure; the exception is caught at the
					// bottom of update, which prints it and returns without advancing the queue,
					// so the same event is retried on the next call.
					if (!success)
					{
						throw new IllegalArgumentException(new StringBuffer().append("Unable to load event id = ")
								.append(eventQueue[queueHead]).toString());
					}
					// The queue advances only after a success; when the count reaches zero the
					// buffer is dropped and the slice ends at once.
					queueHead = (queueHead + 1) % eventQueue.length;
					if (--queuedEventCount <= 0)
					{
						queuedEventCount = 0;
						eventQueue = null;
						break;
					}
				}
				while (System.currentTimeMillis() - time < 100);
			}
			else
			{
				queuedEventTotal = 0;
			}
			// Typed codes are read every frame, whatever the state.
			readCode();
			switch (peekValue())
			{
				// Boot state 0: settings, boot texts, the dialog box images and the small font
				// come first, so the caption box and the loading bar can be drawn while the rest
				// loads.
				case 0:
					localRandom = new Random(System.currentTimeMillis());
					loadSettings(-1);
					resetKeys();
					if (bootText == null)
					{
						bootText = loadStrings(2);
					}
					loadImage(7, "/butterfly.png");
					loadImage(8, "/butterflyflap.png");
					loadImage(28, "/menuboxbg.png");
					loadImage(29, "/menuboxverical.png");
					loadImage(30, "/menuboxhorizontal.png");
					loadImage(31, "/menuboxlashing01.png");
					loadImage(32, "/menuboxendcap01.png");
					loadImage(33, "/menuboxendcap03.png");
					loadImage(34, "/menuboxendcap02.png");
					loadImage(35, "/menuboxendcap04.png");
					loadImage(36, "/cherubmale.png");
					loadImage(27, "/menuarrowd.png");
					loadImage(111, "/menuarrowu.png");
					TileMap.loadFont(new int[]{4}, "/smallfontstrip_enfritdees");
					font = new TileMap(4, false);
					if (font != null && bootText != null)
					{
						caption = getText(211, bootText, 2);
						layoutCaptionBox(caption);
					}
					// Transition 1 queues the boot loading.
					pending(1);
					return;
				case 1:
					updateBlink(elapsed);
					// State 1 waits for loading to end, flapping the butterfly, then moves to the
					// splash state 2.
					if (getFadeLevel() == -4096)
					{
						pending(2);
						return;
					}
					break;
				case 2:
					splashTimer += elapsed;
					if (getFadeLevel() == -4096 && splashTimer > 2000)
					{
						pending(5);
						return;
					}
					break;
				case 3:
				case 10:
					updateBlink(elapsed);
					if (getFadeLevel() == -4096)
					{
						pending(5);
						return;
					}
					break;
				case 4:
					if (getFadeLevel() == -4096)
					{
						pending(6);
						return;
					}
					break;
				// Menu states: scroll keys, list moves, fire and soft keys, page timeouts and
				// ticks.
				case 5:
				case 6:
				case 7:
				case 12:
				{
					if (instance.currentScreen == 0)
					{
						instance.dirty = true;
					}
					//Move the active slider with the arrow keys
					if (activeWidget.getMode() != -2 && activeWidget.getMode() != -14 && scrollTop != -1)
					{
						// A scroll entry moves with the arrow keys except on -2 and -14 pages: the
						// increase key adds 1 up to slot 2, the decrease key subtracts 1 down to
						// 0, and fire adds the step up to limit-1 when slot 7 allows it. The old
						// value goes to slot 5.
						int base = scrollTop * 8;
						boolean vertical = frameData[base + 6] == 1;
						short value = frameData[base + 0];
						short maximum = frameData[base + 2];
						short previous = frameData[base + 5];
						short limit = frameData[base + 4];
						short step = frameData[base + 1];
						boolean stepOnFire = frameData[base + 7] == 1;
						int increaseKey;
						if (vertical)
						{
							increaseKey = 18;
						}
						else
						{
							increaseKey = 16;
						}
						if (!isKeyPressed(increaseKey))
						{
							int decreaseKey;
							if (!vertical)
							{
								decreaseKey = 15;
							}
							else
							{
								decreaseKey = 17;
							}
							if (!isKeyPressed(decreaseKey))
							{
								if (stepOnFire && isKeyPressed(14))
								{
									if (value < limit - step)
									{
										previous = value;
										value = (short) Math.min(value + step, limit - 1);
										instance.hoverIndex = -1;
									}
									else
									{
										previous = value;
									}
								}
							}
							else
							{
								previous = value;
								value = (short) Math.max(value - 1, 0);
								instance.hoverIndex = -1;
							}
						}
						else if (value < maximum)
						{
							previous = value;
							value = (short) Math.min(value + 1, maximum);
							instance.hoverIndex = -1;
						}
						else
						{
							previous = value;
						}
						frameData[base + 5] = previous;
						frameData[base + 0] = value;
					}
					if (activeWidget.getMode() != -4)
					{
						if (activeWidget.getMode() == -5)
						{
							updateScrollingText(elapsed);
						}
					}
					else
					{
						updateScrollingText(elapsed);
					}
					// -15 dialogs scroll a line per key press; showDialog clamps the result when
					// it draws.
					if (activeWidget.getMode() == -15 && isKeyPressed(16))
					{
						dialogScroll++;
					}
					if (activeWidget.getMode() == -15 && isKeyPressed(15))
					{
						dialogScroll--;
					}
					// Page 39 and the -10 and -3 text pages repaint their backdrop on keys that
					// change them.
					if (instance.currentScreen == 39 && (isKeyPressed(14) || isKeyPressed(21) || isKeyPressed(16)
							|| isKeyPressed(15)))
					{
						instance.backdropPending = true;
					}
					if ((activeWidget.getMode() == -10 || activeWidget.getMode() == -3) && (isKeyPressed(16) || isKeyPressed(15)
							|| isKeyPressed(22) || isKeyPressed(21)))
					{
						instance.backdropPending = true;
					}
					// Other lists move the selection down with key 16 and up with key 15.
					if (activeWidget.getMode() != -4 && activeWidget.getMode() != -5 && isKeyPressed(16))
					{
						instance.dirty = true;
						activeWidget.moveDown();
					}
					if (activeWidget.getMode() != -4 && activeWidget.getMode() != -5 && isKeyPressed(15))
					{
						instance.dirty = true;
						activeWidget.moveUp();
					}
					// On -10 text pages the left key shows Next until the last page, then nothing.
					if (activeWidget.getMode() == -10)
					{
						if (activeWidget.getMode() == -10 && isScrollAtEnd())
						{
							leftCommand = null;
							activeWidget.setTaggedSlot(null, -1);
						}
						else if (activeWidget.getMode() == -10 && !isScrollAtEnd())
						{
							leftCommand = instance.getNextCommand();
							activeWidget.setTaggedSlot(instance.getNextCommand(), -1);
						}
					}
					// Fire follows the selected entry, except on the wait page 27 and question
					// page 47.
					if (isKeyPressed(14))
					{
						if (instance.currentScreen != 27 && instance.currentScreen != 47)
						{
							activateFocusedEntry();
						}
						if (activeWidget.getMode() == -10 || activeWidget.getMode() == -3)
						{
							instance.backdropPending = true;
						}
					}
					else if (!isKeyPressed(21))
					{
						// Soft keys: key 21 takes the left command and 22 the right. The widget's
						// tag for the command decides: -2 acts as fire, -1 goes to handleCommand,
						// and any other value is the page entered.
						if (isKeyPressed(22))
						{
							Object command = rightCommand;
							if (command != null)
							{
								int index = activeWidget.indexOf(command);
								if (index != -2)
								{
									if (index == -1)
									{
										handleCommand(activeWidget, currentScreen, command);
									}
									else
									{
										enterState(index);
									}
								}
								else
								{
									activateFocusedEntry();
								}
							}
						}
					}
					else
					{
						Object command = leftCommand;
						if (command != null)
						{
							int index = activeWidget.indexOf(command);
							if (index != -2)
							{
								if (index == -1)
								{
									handleCommand(activeWidget, currentScreen, command);
								}
								else
								{
									enterState(index);
								}
							}
							else
							{
								activateFocusedEntry();
							}
						}
					}
					if (!holdActive)
					{
						if (!holdActive && 0 >= 2500)
						{
							holdActive = true;
						}
					}
					else if (0 >= 1000)
					{
						holdActive = false;
					}
					//Screens with a timeout move on by themselves
					screenTimer += elapsed;
					// Page timeout from element 5 of slot 0, -1 for none. Page 4 then leads to
					// page 3 and page 3 to the main menu; on the wait page 27 the request is given
					// up and the failure page for the target in cursorX shown.
					int screenTimeout = ((int[]) activeWidget.getSlot(0))[5];
					if (screenTimeout != -1 && screenTimer >= screenTimeout)
					{
						int screen = currentScreen;
						int state = peekValue();
						if (state == 5 || state == 6)
						{
							switch (screen)
							{
								case 3:
									enterState(5);
									break;
								case 4:
									enterState(3);
									break;
								default:
									if (hasOnlineEngine())
									{
										switch (screen)
										{
											case 27:
												resetEngine();
												switch (cursorX)
												{
													case 28:
														onExitCode(-1);
														break;
													case 30:
													case 31:
														setStatusText(null, -1);
														break;
													case 35:
														showScreen37();
														break;
													case 39:
													case 85:
														showScreen38();
														break;
													case 47:
														showScreen48();
														break;
													case 88:
														showScreen42();
														break;
													default:
														break;
												}
												break;
											default:
												break;
										}
									}
									break;
							}
						}
						screenTimer = 0L;
					}
					//Screen 1 counts real time, the others count frame time
					if (instance.currentScreen == 1)
					{
						if (lastTickTime == 0L)
						{
							lastTickTime = System.currentTimeMillis();
						}
						long now = System.currentTimeMillis();
						tickTimer = (int) (now - lastTickTime) + tickTimer;
						lastTickTime = now;
					}
					else
					{
						tickTimer += elapsed;
					}
					// Tick period from element 6 of slot 0. Pages 3 and 4 flip busy on each tick;
					// the sound question counts cursorY down.
					int tickTimeout = ((int[]) activeWidget.getSlot(0))[6];
					if (tickTimeout != -1 && tickTimer >= tickTimeout)
					{
						tickTimer = 0L;
						int screen = currentScreen;
						int state = peekValue();
						if (state == 5 || state == 6)
						{
							if (screen != 4)
							{
								if (screen != 3)
								{
									if (screen == 1)
									{
										// On screen 1 each tick period counts the countdown down
										// by one; at zero it saves the settings as page 1 does and
										// goes to screen 20 when that fails, otherwise to state 17.
										cursorY--;
										if (cursorY <= 0)
										{
											activeMessage = null;
											if (!saveSettings(-1))
											{
												enterState(20);
											}
											else
											{
												pending(17);
											}
										}
										else
										{
											enterState(screen);
										}
									}
								}
								else
								{
									busy = !busy;
									enterState(screen);
								}
							}
							else
							{
								busy = !busy;
								enterState(screen);
							}
						}
					}
					// While the main menu drops in (screenTimer not past layer 0's baseIndex) the
					// backdrop is redrawn every frame.
					if (currentScreen == 5 && screenTimer <= layers[0].baseIndex)
					{
						instance.backdropPending = true;
						return;
					}
					break;
				}
				case 8:
					// In play (state 8) the board updates once clearMode is 1; the right key quits
					// a confirmed finished board or opens the in-game menu.
					switch (clearMode)
					{
						case 1:
						{
							menuScreen.update();
							if (!menuScreen.busy && menuScreen.confirmed && isKeyPressed(22))
							{
								leaveGame();
								return;
							}
							// During play the right soft key is "Menu" (slot 6, set by
							// TileMap.update) and opens the in-game menu.
							if (isKeyPressed(22) && rightCommand == getMenuCommand())
							{
								requestMainMenu();
							}
							return;
						}
						default:
							return;
					}
				case 9:
					if (getFadeLevel() == -4096)
					{
						pending(8);
						return;
					}
					break;
				case 11:
					if (getFadeLevel() == -4096)
					{
						pending(5);
						return;
					}
					break;
				case 13:
					// On the 3x3 grid the right key shuts an open panel; otherwise it records the
					// selection and returns to the main menu.
					if (isKeyPressed(22) && rightCommand != null)
					{
						if (slideOffset == barMax)
						{
							closing = true;
							slideTime = 0;
							return;
						}
						applySelection();
						pending(5);
						enterState(5);
					}
					//Slide the panel in or out over 500 ms
					slideTime += elapsed;
					if (closing && slideOffset != 0)
					{
						// Closing shrinks the side linearly from barMax to 0 over 500 ms: at
						// slideTime 250 it is half of barMax, about 70.
						slideOffset = TileMap.roundFixed(TileMap.mulFixed(4096 - TileMap.divFixed(TileMap.toFixed(slideTime), TileMap.toFixed(500)), TileMap.toFixed(barMax)));
						if (slideOffset < 0)
						{
							slideOffset = 0;
						}
					}
					else if (!closing && slideOffset != barMax)
					{
						// Opening grows the side the same way and stops at barMax.
						slideOffset = TileMap.roundFixed(TileMap.mulFixed(TileMap.divFixed(TileMap.toFixed(slideTime), TileMap.toFixed(500)), TileMap.toFixed(barMax)));
						if (slideOffset > barMax)
						{
							slideOffset = barMax;
						}
					}
					//Move through the grid, skipping empty cells
					if (isKeyPressed(17))
					{
						// While the panel is open the arrows do nothing: break leaves the state
						// switch for this frame.
						if (slideOffset == barMax)
						{
							break;
						}
						gridColumn--;
						if (gridColumn < 0)
						{
							gridColumn = gridColumns - 1;
						}
						// Cells without an image are skipped, wrapping around the row or column.
						while (getImage(cellIcons[gridRow * gridColumns + gridColumn]) == null)
						{
							gridColumn--;
							if (gridColumn < 0)
							{
								gridColumn = gridColumns - 1;
							}
						}
					}
					if (isKeyPressed(18))
					{
						if (slideOffset == barMax)
						{
							break;
						}
						gridColumn++;
						if (gridColumn >= gridColumns)
						{
							gridColumn = 0;
						}
						while (getImage(cellIcons[gridRow * gridColumns + gridColumn]) == null)
						{
							gridColumn++;
							if (gridColumn >= gridColumns)
							{
								gridColumn = 0;
							}
						}
					}
					if (isKeyPressed(15))
					{
						if (slideOffset == barMax)
						{
							break;
						}
						gridRow--;
						if (gridRow < 0)
						{
							gridRow = gridRows - 1;
						}
						while (getImage(cellIcons[gridRow * gridColumns + gridColumn]) == null)
						{
							gridRow--;
							if (gridRow < 0)
							{
								gridRow = gridRows - 1;
							}
						}
					}
					if (isKeyPressed(16))
					{
						if (slideOffset == barMax)
						{
							break;
						}
						gridRow++;
						if (gridRow >= gridRows)
						{
							gridRow = 0;
						}
						while (getImage(cellIcons[gridRow * gridColumns + gridColumn]) == null)
						{
							gridRow++;
							if (gridRow >= gridRows)
							{
								gridRow = 0;
							}
						}
					}
					// Fire (key 5 or 14), or key 21 with the panel shut, toggles it: an open or
					// opening panel starts closing, a closing one starts opening, and slideTime
					// restarts.
					if (!isKeyPressed(5) && !isKeyPressed(14) && (!isKeyPressed(21) || slideOffset > 0))
					{
						break;
					}
					slideTime = 0;
					if (!closing)
					{
						closing = true;
						return;
					}
					closing = false;
					break;
				case 14:
				{
					//Cells are laid out in rows of six
					int cell = selectedRow * 6 + selectedColumn;
					// Level grid: the title arrows blink every 500 ms. idleTime runs the slot text
					// scroll until it reaches its end; hintTimer then waits 1000 ms and restarts
					// it.
					startTime += elapsed;
					if (hintVisible)
					{
						hintTimer += elapsed;
						if (hintTimer >= 1000)
						{
							hintTimer = 0;
							idleTime = 0;
							hintVisible = false;
						}
					}
					else
					{
						idleTime += elapsed;
					}
					if (startTime > 500)
					{
						startTime = 0L;
						blinkOn = !blinkOn;
					}
					boolean rowEnd = (cell + 1) % 6 == 0;
					// Select is offered only for levels the list shows details for: key flag set,
					// the first level, or the last slot of a row.
					if (!isKeyFlagSet(cell) && cell != 0 && !rowEnd)
					{
						rightCommand = getBackCommand();
						leftCommand = null;
					}
					else
					{
						rightCommand = getBackCommand();
						leftCommand = getSelectCommand();
					}
					if (!closed)
					{
						if (!failed)
						{
							if (isKeyPressed(22))
							{
								hintTimer = 0;
								idleTime = 0;
								hintVisible = false;
								if (rightCommand != null)
								{
									applySelection();
									pending(5);
									enterState(5);
								}
							}
							if (isKeyPressed(21) || isKeyPressed(14))
							{
								hintTimer = 0;
								idleTime = 0;
								hintVisible = false;
								if (leftCommand != null)
								{
									applySelection();
									// A chosen level loads the game (state 9) only when it is
									// open.
									if (isKeyFlagSet(cell) || cell == 0 || rowEnd)
									{
										pending(9);
									}
								}
							}
							// Right and left change rows, wrapping between 0 and 9, and return to
							// the first slot.
							if (isKeyPressed(18) && 0 == 0)
							{
								hintTimer = 0;
								idleTime = 0;
								hintVisible = false;
								selectedColumn = 0;
								selectedRow++;
								if (selectedRow == 10)
								{
									selectedRow = 0;
								}
							}
							else if (isKeyPressed(17) && 0 == 0)
							{
								selectedColumn = 0;
								hintTimer = 0;
								idleTime = 0;
								hintVisible = false;
								selectedRow--;
								if (selectedRow < 0)
								{
									selectedRow = 9;
								}
							}
							else if (!isKeyPressed(16))
							{
								// Down and up move through the row's slots, only five while its
								// sixth is locked.
								if (isKeyPressed(15))
								{
									hintTimer = 0;
									idleTime = 0;
									hintVisible = false;
									int missing;
									if (isPassed(selectedRow))
									{
										missing = 0;
									}
									else
									{
										missing = 1;
									}
									int columns = 6 - missing;
									selectedColumn--;
									if (selectedColumn < 0)
									{
										selectedColumn = columns - 1;
									}
								}
							}
							else
							{
								hintTimer = 0;
								idleTime = 0;
								hintVisible = false;
								selectedColumn++;
								int missing;
								if (isPassed(selectedRow))
								{
									missing = 0;
								}
								else
								{
									missing = 1;
								}
								if (selectedColumn == 6 - missing)
								{
									selectedColumn = 0;
								}
							}
							//Rebuild the row text when the row changes
							if (selectedRow != cursor)
							{
								rowHints = null;
								System.gc();
								char[][] strings;
								if (labels == null)
								{
									strings = loadStrings(0);
								}
								else
								{
									strings = labels;
								}
								rowHints = buildRowHints(strings);
							}
							cursor = selectedRow;
							return;
						}
						// With an end dialog open, fire or key 21 closes it and builds the grid
						// page again with Select and Back.
						if (!isKeyPressed(14) && !isKeyPressed(21))
						{
							break;
						}
						failed = false;
						buildWidget(22, -12, "".toCharArray(), -2, -4, getSelectCommand(), getBackCommand());
						addPageElement(22, 0, "".toCharArray(), null, -4);
						TileMap dialog = buildPage();
						dialog.setTimedSlot(getBackCommand(), -4);
						rightCommand = getBackCommand();
						dialog.setTaggedSlot(getSelectCommand(), -2);
						leftCommand = getSelectCommand();
						return;
					}
					if (!isKeyPressed(14) && !isKeyPressed(21))
					{
						break;
					}
					closed = false;
					buildWidget(22, -12, "".toCharArray(), -2, -4, getSelectCommand(), getBackCommand());
					addPageElement(22, 0, "".toCharArray(), null, -4);
					TileMap dialog = buildPage();
					dialog.setTimedSlot(getBackCommand(), -4);
					rightCommand = getBackCommand();
					dialog.setTaggedSlot(getSelectCommand(), -2);
					leftCommand = getSelectCommand();
					return;
				}
				case 15:
					updateBlink(elapsed);
					if (getFadeLevel() == -4096)
					{
						// State 15 (back to the grid) waits for loading, then prepares the grid
						// and enters the grid state 14.
						initialize();
						prepareLevelGrid();
						pending(14);
						return;
					}
					break;
				case 17:
					updateBlink(elapsed);
					if (getFadeLevel() == -4096)
					{
						// State 17: without an engine the front end goes through transition 16,
						// which itself moves to state 5.
						if (!hasOnlineEngine())
						{
							pending(16);
							return;
						}
						pending(5);
						return;
					}
					break;
				default:
					break;
			}
			return;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			return;
		}
	}

    public final void prepareLevelGrid () {
        TileMap dialog = null;
        // A pending saved state overrides selectedRow and selectedColumn once, then the flag is cleared
        // so later frames keep the values.
        if (hasSavedState) {
            selectedRow = count2;
            selectedColumn = defaultY;
            hasSavedState = false;
        }
        // Width of the end dialogs: three quarters (3072/4096) of the screen width.
        maxWidth = TileMap.roundFixed(TileMap.mulFixed(3072, TileMap.toFixed(super.width)));

        // When closed or failed, only the OK action is attached and the timed slot is cleared.
        // Otherwise Select is tagged and Back is timed. The BaseCanvas fields are kept in step
        // with the page slots in both branches.
        if ((closed) || (failed)) {
            buildWidget(22, -12, "".toCharArray(), -2, -4,
                this.getOkCommand(),
                null);
            addPageElement(22, 0, "".toCharArray(), (char[][]) null, -4);
            dialog = buildPage();
            dialog.setTimedSlot((Object) null, -4);
            super.rightCommand = null;
            dialog.setTaggedSlot(this.getOkCommand(), -2);
            super.leftCommand = this.getOkCommand();
        }
        else
        {
            buildWidget(22, -12, "".toCharArray(), -2, -4,
                this.getSelectCommand(),
                this.getBackCommand());
            addPageElement(22, 0, "".toCharArray(), (char[][]) null, -4);
            dialog = buildPage();
            dialog.setTimedSlot(this.getBackCommand(), -4);
            super.rightCommand = this.getBackCommand();
            dialog.setTaggedSlot(this.getSelectCommand(), -2);
            super.leftCommand = this.getSelectCommand();

        }

        // Restarts the blink timer of the title arrows.
        startTime = 0;
    }

    public final void setClosedText(char[] text, char[] hintSource) {
        Sprite sideEdge = null;
        // Computed lazily so text can be built before prepareLevelGrid has set the width.
        if (maxWidth <= 0)
            maxWidth = TileMap.roundFixed(TileMap.mulFixed(3072, TileMap.toFixed(super.width)));
        sideEdge = getImage(29);
        // firstLines is wrapped to maxWidth less both side edges, or less 1 pixel without the edge
        // image.
        firstLines= BaseCanvas.wrapText(font,text,maxWidth - (sideEdge != null ? sideEdge.halfWidth << 1 : 1), (char[][]) null);

        // closedDialogBody is only relaid out when it already holds text. Otherwise hintSource is ignored and
        // the field stays null.
        if (closedDialogBody!=null){
            closedDialogBody= BaseCanvas.wrapText(font,hintSource,maxWidth - (sideEdge != null ? sideEdge.halfWidth << 1 : 1), (char[][]) null);
        } else
        {
            closedDialogBody = (char[][]) null;
        }
        this.closed = true;
    }

    public final void setFailedText(char[][] loseText, char[] cancelLabel)
    {
        if (maxWidth <= 0)
            maxWidth = TileMap.roundFixed(TileMap.mulFixed(3072, TileMap.toFixed(super.width)));

        failed = true;
        getImage(29);

        // loseText is kept as given; showDialog joins its lines and wraps them again to the dialog
        // width.
        this.loseText = loseText;
    }

    public final void layoutCaptionBox(char[] str) {
        if (str == null) return;
        caption = str;
        Sprite sideEdge = null;
        sideEdge = getImage(29);
        Sprite horizontalEdge = null;
        horizontalEdge = getImage(30);
        if ((horizontalEdge == null) || (sideEdge == null)) {
            // Without the edge images the box is the text width plus two line heights wide, three
            // lines high and centred: text 100 pixels wide in a 12-pixel font gives 124 by 36.
            hintWidth = (font.measureChars(str, 0, str.length) + (font.getFirstValue()
                << 1));
            hintHeight = (font.getFirstValue() * 3);
            // Matching the names, hintBoxY is derived from the height and hintBoxX from the width.
            hintBoxY = ((super.height - hintHeight) >> 1);
            hintBoxX = ((super.width - hintWidth) >> 1);
        } else {
            hintWidth = (font.measureChars(str, 0, str.length) + (font.getFirstValue()
                << 1) + (sideEdge.halfWidth << 1));
            hintHeight = (font.getFirstValue() * 3 + (horizontalEdge.halfHeight << 1));
            // With the edge images both edges are added and the box's top is at half (2048/4096)
            // of the screen height.
            hintBoxY = TileMap.roundFixed(TileMap.mulFixed(2048, TileMap.toFixed(super.height)));
            hintBoxX = ((super.width - hintWidth) >> 1);
        }
    }


    // tiled background, then edges, corners and end caps of the frame
    public final void paintMenuBox(TileMap canvas, int width, int height, int x, int y, boolean solid) {
        if (solid) {
            Sprite backgroundTile = this.getImage(28);
            if (backgroundTile != null) {
                int dx = backgroundTile.halfWidth;
                int dy = backgroundTile.halfHeight;
                // Background tiles fill the box row by row; a last tile that would overrun is
                // pulled back to end at the edge. With height 50 and 16-pixel tiles the rows are
                // at 0, 16, 32 and 34.
                for (int iy, i = 0; i < height; i += dy) {
                    iy = y + i;
                    if (i + dy > height)
                        iy -= i + dy - height;
                    for (int j = 0, jx; j < width; ) {
                        jx = x + j;
                        if (j + dx > width)
                            jx -= j + dx - width;
                        j += dx;
                        canvas.drawImage(backgroundTile, jx, iy, 20);
                    }
                }
            }
        }

        Sprite framePart = this.getImage(30);
        if (framePart != null) {
            int dx = framePart.halfWidth;
            int jx;
            for (int j = 0; j < width; ) {
                jx = x + j;
                if (j + dx > width)
                    jx -= j + dx - width;
                // The top edge runs along y and the bottom edge along y + height, each piece
                // pulled back at the end as the tiles are.
                canvas.drawImage(framePart, jx, y, 20);
                j += dx;
                canvas.drawImage(framePart, jx, y + height, 36);
            }

        }

        Sprite sideEdge = this.getImage(29);
        if (sideEdge != null) {
            int dy = sideEdge.halfHeight;
            int iy;
            for (int i = 0; i < height; ) {
                iy = y + i;
                if (i + dy > height)
                    iy -= i + dy - height;
                i += dy;
                canvas.drawImage(sideEdge, x, iy, 20);
                canvas.drawImage(sideEdge, x + width, iy, 24);
            }

        }

        Sprite corner = this.getImage(31);
        if (corner != null) {
            int oy;
            if (framePart == null) {
                oy = 0;
            } else {
                // Corners are centred over the edge lines: ox and oy are half the difference
                // between the corner size and the edge thickness.
                oy = (corner.halfHeight - framePart.halfHeight) >> 1;
            }
            int ox;
            if (sideEdge == null) {
                ox = 0;
            } else {
                ox = (corner.halfWidth - sideEdge.halfWidth) >> 1;
            }
            canvas.drawImage(corner, x - ox, y - oy, 20);
            canvas.drawImage(corner, x + width + ox, y - oy, 24);
            canvas.drawImage(corner, x + width + ox, y + height + oy, 40);
            canvas.drawImage(corner, x - ox, y + height + oy, 36);
        }

        // The end caps 32 to 35 are placed at the four corners, each pair with its own anchors.
        framePart = this.getImage(32);
        if (framePart != null) {
            canvas.drawImage(framePart, x, y, 24);
            canvas.drawImage(framePart, x, y + height, 40);
        }

        framePart = this.getImage(33);
        if (framePart != null) {
            canvas.drawImage(framePart, x + width, y, 20);
            canvas.drawImage(framePart, x + width, y + height, 36);
        }

        framePart = this.getImage(34);
        if (framePart != null) {
            canvas.drawImage(framePart, x, y, 36);
            canvas.drawImage(framePart, x + width, y, 40);
        }

        framePart = this.getImage(35);
        if (framePart != null) {
            canvas.drawImage(framePart, x, y + height, 20);
            canvas.drawImage(framePart, x + width, y + height, 24);
        }
    }

    public final void buildWidget(int page, int mode, char[] label, int leftTag, int rightTag, Object leftAction, Object rightAction) {
        // A fresh widget becomes the back buffer; addPageElement then queues its entries and
        // buildPage makes it active.
        backBuffer = new TileMap(false, false, false,
            false, false, false, false, false, false, false,
            false, false, false, false,  false, false, false,
            false, false,  false,  false, false, false);

        backBuffer.setMode(mode);

        // The title label is wrapped to the screen width; null leaves the page without title rows.
        backBuffer.setTextRows((label == null ? (char[][]) null : layoutText(label, (char[][]) null)));

        // -3 means an empty slot. Its real tag is then forced to -2, and leftAction is
        // dropped.
        if (leftTag == -3) {
            backBuffer.setTaggedSlot((Object) null, -2);
        } else {
            backBuffer.setTaggedSlot(leftAction, leftTag);
        }
        if (rightTag == -3) {
            backBuffer.setTimedSlot((Object) null, -2);
        } else {
            backBuffer.setTimedSlot(rightAction, rightTag);
        }

        // -1 means no timeout and no tick; pages that need them set their own after buildWidget.
        backBuffer.setHeight( -1);
        backBuffer.setDepth( -1);
        backBuffer.clearCounters();
        backBuffer.setOverlayData((Object) null);
    }


    public final TileMap createSubScreen(int src, int backPage) {
        int mode;
        char[][] args = null;
        TileMap page = null;
        switch (src) {
        case 12:
            // Page 12 is a text page of text 345, with Next and Back to backPage.
            page = buildMenuPage(src, -10, fallbackLines, 10, 345,
                (char[][]) null, backPage, true);
            return page;
        case 13:
            // Page 13 puts the Menu command label into text 368.
            args = new char[2][];

            args[0] = ((char[]) this.getMenuCommand());
            page = buildMenuPage(src, -10, fallbackLines, 10,
                368,
                args, backPage, true);

            // With mode -10, the tagged action is removed when the scroll is at its end. Otherwise it is
            // set to Next from the shared instance.
            if (this.activeWidget.getMode() == -10) {
                if ((this.activeWidget.getMode() == -10) && (this.isScrollAtEnd())) {
                    super.leftCommand = null;
                    this.activeWidget.setTaggedSlot((Object) null, -1);
                    return page;
                }
                if ((this.activeWidget.getMode() == -10) && (!this.isScrollAtEnd())) {
                    super.leftCommand = instance.getNextCommand();
                    this.activeWidget.setTaggedSlot(instance.getNextCommand(), -1);
                }
            }

            return page;
        case 46:
        case 11:
            // The help list is a -14 dialog in game (46) and a plain list in the menus (11); items
            // 60 and 61 open pages 12 and 13, and item 70 goes back.
            if (src == 46) {
                mode = -14;
            } else {
                mode = -2;
            }
            buildWidget(src,
                mode,
                getText(356, fallbackLines, 10),
                -2,
                backPage,
                this.getSelectCommand(),
                this.getBackCommand()
            );
            args = null;

            addPageElement(src,
                60,
                getText(344, fallbackLines, 10),
                args,
                12
            );

            addPageElement(src,
                61,
                getText(343, fallbackLines, 10),
                args,
                13
            );

            addPageElement(src,
                70,
                getText(350, fallbackLines, 10),
                args,
                backPage
            );

            page = buildPage();
            return page;
        }
        return null;
    }

    // 0..6 test flag bits, 7..13 search the attribute table, anything else checks the byte value
    public final boolean hasAttribute(int obj, int mask) {
        if ((0 <= mask) && (mask <= 6)) {
            if ((flags[obj] & (1 << mask)) == 0) {
                return false;
            }
        } else if (((7 <= mask) && (mask <= 13))){
            // Attribute tables hold pairs whose second byte is a kind; each mask from 7 to 13
            // matches one or more kinds, and a table without a match gives false.
            byte[] attrs = attributes[obj];
            if (attrs != null) {
                for (int i = 1; i < attrs.length; i += 2) {
                    int attr = attrs[i];
                    if (((mask == 7) && (attr == 100)) ||
                            ((mask == 9) && ((attr == 103) || (attr == 111))) ||
                            ((mask == 11) && (attr == 108)) ||
                            ((mask == 10) && (attr == 109)) ||
                            ((mask == 8) && ((attr == 105) || (attr == 106) || (attr == 107))) ||
                            ((mask == 12) && (attr == 104)) ||
                            ((mask == 13) && (attr == 102))) {
                        return true;
                    }
                }
            }
            return false;
        } else if (getByteValue(obj) <= 0)
            return false;


        return true;
    }

    // copies the object's table, replacing each -1 slot with a random id below 25 not yet in it
    private void rollLevelIds(int objectId) {

        byte[] table;
        table = this.attributes[objectId];

        if (table != null) {

            byte[] buf = new byte[table.length];

            System.arraycopy(table, 0, buf, 0, table.length);


            // Ids sit at even positions. Each -1 is drawn again until the random id is not yet
            // among them, so every new id differs from the ids in the table.
            for (int i = 0; i < buf.length; i += 2) {
                while (buf[i] == -1) {
                    boolean alreadyExist = false;
                    int randomId = Math.abs(random.nextInt()) % 25;
                    for (int j = 0; j < buf.length; j += 2) {
                        if (buf[j] == randomId) {
                            alreadyExist = true;
                            break;
                        }
                    }
                    if (!alreadyExist) {
                        buf[i] = (byte) randomId;
                    }
                }
            }

            rawBytes = buf;
        } else rawBytes = null;

    }



    public final void reset() {
        // Clears the quest's progress: counters, per-level records, unlock flags and menu flags;
        // the data ids in ids and the level tables are kept.
        flagsMask = 0;
        bitMask = 0;
        pageCount = 0;

        totalLines = 0;
        elapsedTime = 0;
        drops = 0;
        elapsedBonus = 0;
        iconX = 0;



        for (int i = 0; i < bonusCounts.length; i++) {
            bonusCounts[i] = 0;
        }

        for (int i = 0; i < colWidths.length; i++) {
            colWidths[i] = 0;
        }
        for (int i = 0; i < indices.length; i++) {
            indices[i] = 0;
        }



        for (int i = 0; i < enabledFlags.length; i++) {
            enabledFlags[i] = false;
        }

        for (int i = 0; i < enabledFlags.length; i++) {
            enabledFlags[i] = false;
        }

        for (int i = 0; i < activeFlags.length; i++) {
            activeFlags[i] = false;
        }

        for (int i = 0; i < doneFlags.length; i++) {
            doneFlags[i] = false;
        }

        for (int i = 0; i < ids.length; i += 2) {
            ids[i + 1] = 0;
        }

        for (int i = 0; i < checked.length; i++) {
            checked[i] = false;
        }

        for (int i = 0; i < markedFlags.length; i++) {
            markedFlags[i] = false;
        }

    }

    public final void load(DataInputStream in) {
        // Fields are read in exactly the order save writes them. The score arrays are sized by the
        // stored count; the level arrays keep their length of 60.
        try {
            playerName = in.readUTF().toCharArray();
            int scoreCount = in.readInt();
            playerNames = new char[scoreCount][];
            keyCodes = new int[scoreCount];
            for (int j = 0; j < scoreCount; j++) {
                playerNames[j] = in.readUTF().toCharArray();
                keyCodes[j] = in.readInt();
            }
            keyChars = in.readUTF().toCharArray();
            lastMenuId = in.readInt();
            flagsMask = in.readInt();
            bitMask = in.readInt();
            pageCount = in.readInt();
            totalLines = in.readInt();
            elapsedTime = in.readInt();
            drops = in.readInt();
            elapsedBonus = in.readInt();
            iconX = in.readInt();

            for (int k = 0; k < bonusCounts.length; k++)
                bonusCounts[k] = in.readInt();

            for (int k = 0; k < colWidths.length; k++)
                colWidths[k] = in.readInt();
            for (int k = 0; k < indices.length; k++)
                indices[k] = in.readInt();

            for (int k = 0; k < enabledFlags.length; k++)
                enabledFlags[k] = in.readBoolean();
                for (int k = 0; k < activeFlags.length; k++)
                activeFlags[k] = in.readBoolean();
                for (int k = 0; k < doneFlags.length; k++)
                doneFlags[k] = in.readBoolean();
            for (int k = 0; k < ids.length; k += 2) {
                ids[k + 1] = in.readInt();
            }
            for (int k = 0; k < checked.length; k++) {
                checked[k] = in.readBoolean();
            }
            for (int k = 0; k < markedFlags.length; k++) {
                markedFlags[k] = in.readBoolean();
            }
        }
        catch (Throwable thrown) {
            // Any read failure is rethrown unchecked to the caller.
            throw sneakyThrow(thrown);
        }
    }

    public final void save(DataOutputStream out) {
        try {
            // The level tables are loaded first when event 7 has not run yet.
            if (!this.animating) {
                reloadLevelTables();
            }
            out.writeUTF(new String(playerName));
            // A null score table is written as zero scores.
            out.writeInt(keyCodes != null ? keyCodes.length : 0);
            for (int i = 0; i < (keyCodes != null ? keyCodes.length : 0); i++) {
                out.writeUTF(new String(playerNames[i]));
                out.writeInt(keyCodes[i]);
            }
            // The value written here is getPlayerTitle(false), not keyChars, so a round trip can replace
            // keyChars with the current title.
            out.writeUTF(new String(getPlayerTitle(false)));
            out.writeInt(lastMenuId);
            out.writeInt(flagsMask);
            out.writeInt(bitMask);
            out.writeInt(pageCount);

            out.writeInt(totalLines);
            out.writeInt(elapsedTime);
            out.writeInt(drops);
            out.writeInt(elapsedBonus);
            out.writeInt(iconX);


            for (int i = 0; i < bonusCounts.length; i++)
                out.writeInt(bonusCounts[i]);


            for (int i = 0; i < colWidths.length; i++)
                out.writeInt(colWidths[i]);
            for (int i = 0; i < indices.length; i++)
                out.writeInt(indices[i]);

            for (int i = 0; i < enabledFlags.length; i++)
                out.writeBoolean(enabledFlags[i]);
                for (int i = 0; i < activeFlags.length; i++)
                out.writeBoolean(activeFlags[i]);
                for (int i = 0; i < doneFlags.length; i++)
                out.writeBoolean(doneFlags[i]);
            for (int i = 0; i < ids.length; i += 2) {
                out.writeInt(ids[i + 1]);
            }
            for (int i = 0; i < checked.length; i++) {

                out.writeBoolean(checked[i]);
            }
            for (int i = 0; i < markedFlags.length; i++) {
                out.writeBoolean(markedFlags[i]);
            }


        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }


    // ring buffer of values; when full it grows by 10 and is unrolled so the head sits at index 0
    private void enqueue(int value) {
        if (this.queuedEventCount == 0) {
            this.eventQueue = new int[10];
            this.queueHead = 0;
            this.queuedEventTotal = 0;
        }
        int length = this.eventQueue.length;
        if (this.queuedEventCount == length) {
            // When full, the ring is unrolled into a larger array: length 10 with head 7 copies
            // elements 7 to 9 to 0 to 2 and 0 to 6 after them, then head is 0 and the new value
            // goes to index 10.
            int[] grown = new int[length + 10];
            int tailLength = length - this.queueHead;

            System.arraycopy(this.eventQueue, this.queueHead, grown, 0, tailLength);

            System.arraycopy(this.eventQueue, 0, grown, tailLength, this.queueHead);

            this.eventQueue = grown;
            length += 10;
            this.queueHead = 0;
        }

        int slot = (this.queueHead + this.queuedEventCount) % length;
        this.eventQueue[slot] = value;
        this.queuedEventCount += 1;
        this.queuedEventTotal += 1;
    }

    public final void initialize() {
        char[][] strings;
        int labelWidth;
        int j;

        blinkOn = true;
        // selectedRow and the focus are kept only when a press is pending. The pressed flag is always
        // cleared afterwards.
        if (!pressed) {
            selectedRow = 0;
            selectedColumn = 0;
        }
        startTime = 0;
        pressed = false;
        cursor = 0;

        // Texts come from labels when loaded, otherwise from section 0 again; each set is built
        // once and kept until releaseTextBuffers.
        if (labels != null) {
            strings = labels;
        } else {
            strings = loadStrings(0);
        }
        if (buttonLabels == null) {
            buttonLabels = new char[2][];
            buttonLabels[0] = getText(158, strings, 0);
            buttonLabels[1] = getText(159, strings, 0);
        }
        if (buffer == null)
            buffer = getText(165, strings, 0);
        if (cancelLabel == null)
            cancelLabel = getText(166, strings, 0);
        if (statLabels == null) {
            statLabels = new char[][]{getText(160, strings,
                0), getText(161, strings, 0),
                getText(162, strings, 0),
                getText(163, strings, 0), getText(164, strings, 0)};
        }
        if (levelRowTitles == null) {
            levelRowTitles = new char[][]{getText(144, strings, 0),
                getText(145, strings, 0),
                getText(146, strings, 0),
                getText(147, strings, 0),
                getText(148, strings, 0),
                getText(149, strings, 0),
                getText(150, strings, 0),
                getText(151, strings, 0),
                getText(152, strings, 0),
                getText(153, strings, 0)};
        }
        if (helpLabel == null)
            helpLabel = getText(169, strings, 0);
        // This records the widest of the levelRowTitles entries in cursorIndex, used as a column width
        // for layout.
        if (levelRowTitles != null) {
            this.cursorIndex = 0;
            for (j = 0; j < levelRowTitles.length; j++) {
                labelWidth = font.measureChars(levelRowTitles[j], 0, levelRowTitles[j].length);
                if (labelWidth > this.cursorIndex)
                    this.cursorIndex = labelWidth;
            }
        }

        this.rowHints = buildRowHints(strings);
        System.gc();
    }

    private char[][] buildRowHints(char[][] strings)
    {
        // Six slot names for the selected row. Row 5 takes its ids out of sequence (117, 154 to
        // 156, 118, 157); rows outside 0 to 9 give null.
        switch(selectedRow)
        {
        case 0: // '\0'
            return (new char[][] {
                getText(87, strings, 0), getText(88, strings, 0), getText(89, strings, 0), getText(90, strings, 0), getText(91, strings, 0), getText(92, strings, 0)
            });

        case 1: // '\001'
            return (new char[][] {
                getText(93, strings, 0), getText(94, strings, 0), getText(95, strings, 0), getText(96, strings, 0), getText(97, strings, 0), getText(98, strings, 0)
            });

        case 2: // '\002'
            return (new char[][] {
                getText(99, strings, 0), getText(100, strings, 0), getText(101, strings, 0), getText(102, strings, 0), getText(103, strings, 0), getText(104, strings, 0)
            });

        case 3: // '\003'
            return (new char[][] {
                getText(105, strings, 0), getText(106, strings, 0), getText(107, strings, 0), getText(108, strings, 0), getText(109, strings, 0), getText(110, strings, 0)
            });

        case 4: // '\004'
            return (new char[][] {
                getText(111, strings, 0), getText(112, strings, 0), getText(113, strings, 0), getText(114, strings, 0), getText(115, strings, 0), getText(116, strings, 0)
            });

        case 5: // '\005'
            return (new char[][] {
                getText(117, strings, 0), getText(154, strings, 0), getText(155, strings, 0), getText(156, strings, 0), getText(118, strings, 0), getText(157, strings, 0)
            });

        case 6: // '\006'
            return (new char[][] {
                getText(120, strings, 0), getText(121, strings, 0), getText(122, strings, 0), getText(123, strings, 0), getText(124, strings, 0), getText(125, strings, 0)
            });

        case 7: // '\007'
            return (new char[][] {
                getText(126, strings, 0), getText(127, strings, 0), getText(128, strings, 0), getText(129, strings, 0), getText(130, strings, 0), getText(131, strings, 0)
            });

        case 8: // '\b'
            return (new char[][] {
                getText(132, strings, 0), getText(133, strings, 0), getText(134, strings, 0), getText(135, strings, 0), getText(136, strings, 0), getText(137, strings, 0)
            });

        case 9: // '\t'
            return (new char[][] {
                getText(138, strings, 0), getText(139, strings, 0), getText(140, strings, 0), getText(141, strings, 0), getText(142, strings, 0), getText(143, strings, 0)
            });
        }
        return (char[][])null;
    }

    public final TileMap buildPage()
    {
        if(pending != null)
        {
            // pending holds pairs: the laid-out text rows followed by an int[] of {item id,
            // target}, so the element count is half its size.
            backBuffer.initCells(pending.size() / 2);
            for(int i = 0; i < pending.size(); i += 2)
            {
                int itemAndTarget[] = (int[])pending.elementAt(i + 1);
                backBuffer.setRows(i / 2, (char[][])pending.elementAt(i + 0), itemAndTarget[0]);
                backBuffer.setMark(i / 2, itemAndTarget[1]);
            }

            pending = null;
        }
        // The back buffer becomes the active widget even when no entries were queued.
        activeWidget = backBuffer;
        backBuffer = null;
        return activeWidget;
    }

    public final char[][] loadStrings(int section)
    {
        int lang = 0;
        if(channel != -1)
            lang = channel;
        // Each language entry in the path string is 9 characters wide ("/XX.jutf8"), so lang
        // selects characters lang*9 to lang*9+9; a channel of -1 falls back to entry 0. A channel above
        // 4 makes substring throw.
        return loadTextFile("/EN.jutf8/FR.jutf8/IT.jutf8/DE.jutf8/ES.jutf8".substring(lang * 9, lang * 9 + 9), section);
    }

    public final char[] getPlayerTitle(boolean shorten)
    {
        if(keyChars == null)
            keyChars = "".toCharArray();
        char title[] = keyChars;
        // A shortened title has 12 characters, the first 9 and "..."; a 15-character title keeps
        // its first 9.
        if(shorten && keyChars.length > 12)
        {
            title = new char[12];
            System.arraycopy(keyChars, 0, title, 0, 12);
            System.arraycopy("...".toCharArray(), 0, title, 9, 3);
        }
        return title;
    }

    public final void handleCode(String code)
    {
    	// The first code clears the community name and saves the game.
    	if(code.equals("#3000"))
        {
            keyChars = null;
            saveGame(-1);
            return;
        }
    	if(code.equals("#0713"))
        {
            // Only acts when the top value is 14 and the app is not in demo mode; it sets all 60
            // slots and moves iconX to the last one.
            if(peekValue() == 14 && !isUnityDemoMode())
            {
                for(int i = 0; i < 60; i++)
                {
                    setFlagAt(i, true);
                    setSlotEnabled(i, true);
                }

                iconX = 59;
            }
            return;
        }
    	if(code.equals("#0971"))
        {
            // Board codes are passed to the game board when one exists; otherwise they do nothing.
            TileMap board = TileMap.mainBoard;
            if(board != null)
                board.handleCheatCode("#0971");
            return;
        }
    	if(code.equals("#6660")) {
    		TileMap board = TileMap.mainBoard;
            if(board != null)
                board.handleCheatCode("#6660");
            return;
    	}
    	if(code.equals("#1976")) {
    		TileMap board = TileMap.mainBoard;
            if(board != null)
                board.handleCheatCode("#1976");
            return;
    	}
    	if(code.equals("#1224")) {
    		TileMap board = TileMap.mainBoard;
            if(board != null)
                board.handleCheatCode("#1224");
            return;
    	}
    	if(code.equals("#0179")) {
    		TileMap board = TileMap.mainBoard;
            if(board != null)
                board.handleCheatCode("#0179");
            return;
    	}
    	if(code.equals("#4260")) {
    		TileMap board = TileMap.mainBoard;
            if(board != null)
                board.handleCheatCode("#4260");
            return;
    	}
    	if(code.equals("#1999")) {
    		TileMap board = TileMap.mainBoard;
            if(board != null)
                board.handleCheatCode("#1999");
            return;
    	}
    	if(code.equals("#1138")) {
    		TileMap board = TileMap.mainBoard;
            if(board != null)
                board.handleCheatCode("#1138");
            return;
    	}
    	if(code.equals("#1313")) {
    		TileMap board = TileMap.mainBoard;
            if(board != null)
                board.handleCheatCode("#1313");
            return;
    	}
    	if(code.equals("#1428")) {
    		TileMap board = TileMap.mainBoard;
            if(board != null)
                board.handleCheatCode("#1428");
            return;
    	}
    	if(code.equals("#1309")) {
    		TileMap board = TileMap.mainBoard;
            if(board != null)
                board.handleCheatCode("#1309");
            return;
    	}
    	if(code.equals("#0666")) {
    		TileMap board = TileMap.mainBoard;
            if(board != null)
                board.handleCheatCode("#0666");
            return;
    	}
    	if(code.equals("#1317")) {
    		TileMap board = TileMap.mainBoard;
            if(board != null)
                board.handleCheatCode("#1317");
            return;
    	}
    	if(code.equals("#1318")) {
    		TileMap board = TileMap.mainBoard;
            if(board != null)
                board.handleCheatCode("#1318");
            return;
    	}
    	if(code.equals("#1319")) {
    		TileMap board = TileMap.mainBoard;
            if(board != null)
                board.handleCheatCode("#1319");
            return;
    	}
    	if(code.equals("#376478667")) {
    		TileMap board = TileMap.mainBoard;
            if(board != null)
                board.handleCheatCode("#376478667");
            return;
    	}
    	if(code.equals("#2273")) {
    		TileMap board = TileMap.mainBoard;
            if(board != null)
                board.handleCheatCode("#2273");
            return;
    	}
    	if(code.equals("#2274")) {
    		TileMap board = TileMap.mainBoard;
            if(board != null)
                board.handleCheatCode("#2274");
            return;
    	}
        if(code.equals("#8675309"))
        {
        	// This code clears names, scores, language and sound, saves the cleared state and ends
        	// the MIDlet.
        	playerName = "".toCharArray();
            keyChars = "".toCharArray();
            playerNames = (char[][])null;
            keyCodes = null;
            lastMenuId = 0;
            setLangIndex(-1);
            setSoundOn(false);
            saveSettings(-1);
            reset();
            saveGame(-1);
            BaseMidlet.getInstance().destroyApp(true);
        }
        return;
    }

    public final void setInputText(String text)
    {
        // Called when a submission is done: with nothing parked the result text opens page 49,
        // otherwise the parked id is submitted next.
        if(lastSceneId == -1)
        {
            lastMenuId = -1;
            char[] typed = null;
            if(text != null)
                typed = text.toCharArray();
            hint = typed;
            enterState(49);
            return;
        } else
        {
            lastMenuId = lastSceneId;
            lastSceneId = -1;
            engine.submitScore(lastMenuId, "", null, this);
            return;
        }
    }

    public final void setPendingMenu(int menuId)
    {
        // With no submission running the id is sent; otherwise it is parked in lastSceneId and the
        // running id is sent again.
        if(lastMenuId == -1)
        {
            lastMenuId = menuId;
            engine.submitScore(menuId, "", null, this);
            return;
        } else
        {
            lastSceneId = menuId;
            engine.submitScore(lastMenuId, "", null, this);
            return;
        }
    }

    public final void updateBlink(int elapsed)
    {
        // Every 250 ms hasFocus flips when nextInt() is even; the remainder of an odd value,
        // negative or not, is not 0, so it stays.
        timeoutMillis += elapsed;
        if(250 < timeoutMillis)
        {
            timeoutMillis = 0L;
            boolean focus = hasFocus;
            if(localRandom.nextInt() % 2 == 0)
                focus = !hasFocus;
            hasFocus = focus;
        }
    }

    /** The game is hidden (a call, another screen): a level opens its menu, a timed page pauses. */
    protected void hideNotify()
    {
        pauseOnHide();
    }

    public final void pauseOnHide()
    {
        int top = peekValue();
        instance.backdropPending = true;
        instance.dirty = true;
        // In play (8) or its loading (9) hiding opens the in-game menu.
        if(top == 9 || top == 8)
        {
            requestMainMenu();
            return;
        }
        // && binds tighter than ||, so the currentScreen test only applies when top is 5; values 2 and 16
        // always take this branch.
        if(top == 2 || top == 16 || top == 5 && (currentScreen == 4 || currentScreen == 3 || currentScreen == 1))
        {
            // Timed pages are paused by pushing state 12 over them. returnState is entered again
            // when it is popped, and the zeroed lastTickTime keeps the hidden time out of page 1's
            // countdown.
            returnState = currentScreen;
            pushValue(12);
            lastTickTime = 0L;
            return;
        } else
        {
            return;
        }
    }

    public final boolean loadEvent(int eventId)
    {
        // Any board is dropped first so its memory can be collected before loading.
        if(TileMap.mainBoard != null)
        {
            menuScreen = null;
            TileMap.mainBoard = null;
            System.gc();
        }
        if(eventId == 2)
        {
            // Event 2 also loads the logo screen's images and the four offset arrays its pieces
            // use.
            backdrop = TileMap.loadSprite("/head.png");
            barX1 = new int[2];
            barX2 = new int[2];
            barX3 = new int[2];
            barX4 = new int[2];
            sprites = (new Sprite[] {
                TileMap.loadSprite("/a.png"), TileMap.loadSprite("/e.png"), TileMap.loadSprite("/f.png"), TileMap.loadSprite("/h.png"), TileMap.loadSprite("/n.png"), TileMap.loadSprite("/p.png"), TileMap.loadSprite("/r.png"), TileMap.loadSprite("/s.png"), TileMap.loadSprite("/u.png"), TileMap.loadSprite("/y.png"), TileMap.loadSprite("/tm.png")
            });
        }
        labels = loadStrings(0);
        labelText = loadStrings(8);
        return true;
    }

    public final int mapKey(int key)
    {
        int top = peekValue();
        // Arrow and fire keys map to the keypad digits 2, 4, 5, 6 and 8, except on the text input
        // pages 19, 30 and 31 of state 5, where no key is mapped.
        if(top == 5 && (currentScreen != 19 && currentScreen != 31 && currentScreen != 30) || top != 5)
        {
            switch(key)
            {
            case 14: // '\016'
                return 5;

            case 15: // '\017'
                return 2;

            case 16: // '\020'
                return 8;

            case 17: // '\021'
                return 4;

            case 18: // '\022'
                return 6;
            }
            return -1;
        } else
        {
            return -1;
        }
    }

    public final void handleCommand(TileMap tilemap, int page, Object command)
    {
        int j = peekValue();
        dirty = true;
        // Front-end states forward to handlePageCommand; the in-game menu state 7 handles its own
        // pages here.
        if(j == 5 || j == 6)
        {
            handlePageCommand(tilemap, page, command);
            return;
        }
        if(j == 7)
        {
            switch(page)
            {
            case 12: // '\f'
            case 13: // '\r'
            case 14: // '\016'
                if(!isScrollAtEnd())
                    advanceScroll();
                return;

            case 44: // ','
                if(command == getBackCommand())
                    popValue();
                return;

            case 45: // '-'
                // Quitting clears the widgets and the top scroll entry, pops the menu and switches
                // the state below to 3.
                if(command == getYesCommand())
                {
                    resetViews();
                    popScrollEntry();
                    popValue();
                    pending(3);
                } else
                {
                    enterState(44);
                }
                return;
            }
            return;
        } else
        {
            return;
        }
    }

    public final void addPageElement(int page, int itemId, char text[], char args[][], int target)
    {
        // Assigning null to a null reference changes nothing; args is passed on unchanged.
        if(args == null)
            args = (char[][])null;
        // The entry's text is wrapped to the screen width with args put into it.
        char lines[][] = layoutText(text, args);
        if(pending == null)
            pending = new Vector(2);
        pending.addElement(lines);
        pending.addElement(new int[] {
            itemId, target
        });
    }

    public final TileMap buildMenuPage(int page, int mode, char strings[][], int section, int textId, char args[][], int backTarget, boolean withNext)
    {
        Object okCommand;
        if(withNext)
            okCommand = getNextCommand();
        else
            okCommand = getOkCommand();
        buildWidget(page, mode, null, -1, backTarget, okCommand, getBackCommand());
        // A single text entry with target -1; the left key carries Next or OK and the right Back
        // to backTarget.
        addPageElement(page, 0, getText(textId, strings, section), args, -1);
        return buildPage();
    }

    public final TileMap createHighScorePage(int page, Object okCommand, int okTarget, Object backCommand, int backTarget)
    {
        System.out.println("createHighScorePage");
        buildWidget(page, -8, getText(9, labels, 0), okTarget, backTarget, okCommand, backCommand);
        // One line per stored score, ranked from 1; the item id is the rank.
        int scoreCount = countScores();
        for(int row = 0; row < scoreCount; row++)
            addPageElement(page, row + 1, formatStatusLine(row + 1, playerNames[row], keyCodes[row]), (char[][])null, -1);

        return buildPage();
    }

    public final int saveScore(char name[], int score)
    {
        // Scores stay descending: the first smaller one and all below it move down one place and
        // the last drops out. With 100000 and 90000 on top, 95000 lands at index 1, rank 2; an
        // equal score does not displace, and -1 means not ranked.
        for(int j = 0; j < keyCodes.length; j++)
        {
            if(score <= keyCodes[j])
                continue;
            System.arraycopy(playerNames, j, playerNames, j + 1, playerNames.length - j - 1);
            System.arraycopy(keyCodes, j, keyCodes, j + 1, keyCodes.length - j - 1);
            playerNames[j] = name;
            keyCodes[j] = score;
            return j + 1;
        }

        return -1;
    }

    public final boolean isUnlocked(int id)
    {
        for(int j = 0; j < ids.length; j += 2)
            if(ids[j] == id)
            {
                if(ids[j + 1] != 0)
                    return true;
                break;
            }

        return false;
    }

    public final void unlock(int id)
    {
        // Only the first pair with the id is set.
        for(int j = 0; j < ids.length; j += 2)
            if(ids[j] == id)
            {
                ids[j + 1] = 1;
                break;
            }

        // The argument also counts from 1 into checked, so unlock(1) sets element 0; ids above
        // checked.length have no entry there, as in isMenuEnabled.
        if(id <= checked.length)
            checked[id - 1] = true;
    }

    // dataTable holds triples: an id followed by two values
    public static boolean lookupData(int id, int values[])
    {
        // Entries are triples; values, when given, must have room for two entries. A null values only tests
        // whether the id is present.
        for(int j = 0; j < dataTable.length; j += 3)
            if(dataTable[j] == id)
            {
                if(values != null)
                {
                    values[0] = dataTable[j + 1];
                    values[1] = dataTable[j + 2];
                }
                return true;
            }

        return false;
    }

    public GameScreen(boolean flag, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13)
    {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false);
        bonusCounts = new int[60];
        colWidths = new int[60];
        indices = new int[60];
        enabledFlags = new boolean[60];
        activeFlags = new boolean[60];
        doneFlags = new boolean[60];
        checked = new boolean[9];
        markedFlags = new boolean[10];
        // This step runs after the 17-argument one has built dataTable. ids gets one pair per
        // triple, holding the triple's id: for i = 2 it reads dataTable[3], the second id.
        ids = new int[dataTable.length / 3 * 2];
        for(int i = 0; i < ids.length; i += 2)
            ids[i] = dataTable[i * 3 / 2];

    }

    public final void refreshAll()
    {
        // Resets every track's counters so the animations replay; all four tracks are expected to
        // exist.
        for(int i = 0; i < layers.length; i++)
            layers[i].resetCounters(true);

    }

    public final int countScores()
    {
        if(playerNames != null)
        {
            int i;
            // Counts the filled places from the top, at most 10.
            for(i = 0; i < 10 && playerNames[i] != null; i++);
            return i;
        } else
        {
            return 0;
        }
    }

    public final boolean setLevel(int newLevel)
    {
        // Accepts 0..59 without a lower bound check; negative values are passed to rollLevelIds.
        if(newLevel < 60)
        {
            flagsValue = newLevel;
            rollLevelIds(flagsValue);
            return true;
        } else
        {
            return false;
        }
    }

    public final boolean hasFlags(int bits)
    {
        // True only when every bit of bits is set in flagsMask; bits = 0 is always true.
        if((bits & flagsMask) == bits)
            return true;
        else
            return false;
    }

    public final boolean hasBit(int bit)
    {
        if((1 << bit & bitMask) != 0)
            return true;
        else
            return false;
    }

    public static boolean coinFlip()
    {
        if(random.nextInt() % 2 == 0)
            return true;
        else
            return false;
    }

    public final boolean isOperatorCommunityEnabled()
    {
        // Community features need the property and no demo mode.
        if(getAppProperty2("OPERATORCOMMUNITY") != null && !isUnityDemoMode())
            return true;
        else
            return false;
    }

    public final boolean nextLevel()
    {
        // Stops at 59, the highest index setLevel accepts.
        if(flagsValue + 1 < 60)
        {
            rollLevelIds(++flagsValue);
            return true;
        } else
        {
            return false;
        }
    }

    public final int getHiddenCount(int slot)
    {
        // Gives the level's count only while it is not visible; a visible level gives 0.
        if(!isVisible(slot))
            return counts[slot];
        else
            return 0;
    }

    public final boolean isPassed(int group)
    {
        // A row is passed when at least five of its six slots have the key flag.
        if(countEnabledSlots(group) < 5)
            return false;
        else
            return true;
    }

    public final boolean isUnityDemoMode()
    {
        if(getAppProperty2("UNITYDEMOMODE") == null)
            return false;
        else
            return true;
    }

    public final boolean isScrollAtStart()
    {
        if(scrollTop == -1 || frameData[scrollTop * 8 + 0] == 0)
            return true;
        else
            return false;
    }

    public final boolean isScrollAtEnd()
    {
        if(scrollTop == -1)
            return true;
        int i = scrollTop * 8;
        // The end is reached once the value is within one step of the limit: with limit 20 and
        // step 6, any value of 14 or more.
        if(frameData[i + 0] < frameData[i + 4] - frameData[i + 1])
            return false;
        else
            return true;
    }

    public final boolean isMenuEnabled(int id)
    {
        // ids are 1-based: 1..checked.length read checked[id-1], and higher ids are always enabled.
        // id = 0 throws.
        if(id <= checked.length)
            return checked[id - 1];
        else
            return true;
    }

    public final void drawMenuScreen(TileMap tilemap)
    {
        menuScreen.paint(tilemap);
        // The board's own labels replace the page's soft keys while the board is busy.
        if(menuScreen.busy)
            drawSideLabels(tilemap, menuScreen.labelChars, menuScreen.alternateChars);
    }

    public final void setLangIndex(int lang)
    {
        channel = lang;
        if(lang != -1)
        {
            int codeStart = 1 + lang * 9;
            // Skips the leading slash of the 9-character entry and takes the two-letter code, e.g.
            // lang = 2 gives codeStart = 19 and the substring "IT".
            String langCode = "/EN.jutf8/FR.jutf8/IT.jutf8/DE.jutf8/ES.jutf8".substring(codeStart, codeStart + 2);
            TileMap.initialize(BaseMidlet.getInstance(), langCode);
        }
    }

    private void loadImage(int id, String path)
    {
        Sprite sprite = TileMap.loadSprite(path);
        if(sprite != null)
            cache.put(new Integer(id), sprite);
    }

    public final Sprite getImage(int id)
    {
        return (Sprite)cache.get(new Integer(id));
    }

    public final void resetEngine()
    {
        // The engine is closed, then replaced by a fresh one.
        engine.close();
        engine = new Menu();
    }

    public final void incrementTotalLines()
    {
        totalLines++;
    }

    public final void incrementMisses()
    {
        pageCount++;
    }

    public final void popScrollEntry()
    {
        scrollTop = Math.max(scrollTop - 1, 0);
    }

    public final int getScrollStep()
    {
        // Reads the step of the top entry and assumes scrollTop is not -1.
        return frameData[scrollTop * 8 + 1];
    }

    public final int getScrollRow()
    {
        return frameData[scrollTop * 8 + 0];
    }

    public final void advanceScroll()
    {
        int base = scrollTop * 8;
        short value = frameData[base + 0];
        short cap = frameData[base + 4];
        short step = frameData[base + 1];
        short newValue = value;
        // Steps by step, capped at limit-1: 0, 6, 12, then 18 with limit 20 and step 6, after
        // which it stays.
        if(value < cap - step)
            newValue = (short)Math.min(value + step, cap - 1);
        frameData[base + 5] = value;
        frameData[base + 0] = newValue;
    }

    // each entry of the stack in frameData takes 8 shorts; at most 5 entries
    public final void pushScrollEntry(int visibleHeight, int limit, int rowHeight, int vertical, boolean stepOnFire)
    {
        // The stack holds five entries; a push beyond the fifth reuses slot 4.
        int top = Math.min(scrollTop + 1, 4);
        int base = top * 8;
        scrollTop = top;
        if(rowHeight != 0)
        {
            // Slot 1 holds the per-step amount visibleHeight/rowHeight and slot 2 the remainder limit
            // minus that amount. For example, visibleHeight = 100, limit = 50, rowHeight = 4 gives 25
            // and 25. A rowHeight of 0 writes zeros to avoid a division by zero.
            short step = (short)(visibleHeight / rowHeight);
            frameData[base + 1] = step;
            frameData[base + 2] = (short)(limit - step);
        } else
        {
            frameData[base + 2] = 0;
            frameData[base + 1] = 0;
        }
        frameData[base + 3] = (short)rowHeight;
        frameData[base + 4] = (short)limit;
        frameData[base + 0] = 0;
        frameData[base + 5] = 0;
        short fireStep;
        if(stepOnFire)
            fireStep = 1;
        else
            fireStep = 0;
        frameData[base + 7] = fireStep;
        frameData[base + 6] = (short)vertical;
    }

    public final void addAnimation(int fromX, int fromY, int toX, int toY, int millis, int layer)
    {
        if(layers[layer] == null)
            layers[layer] = new TileMap();
        layers[layer].appendEntry(fromX, fromY, toX, toY, millis);
    }

    /** Draws the left and right labels on the bottom text row. */
    public final void drawSideLabels(TileMap g, char[] left, char[] right) {
        int lh = this.font.getFirstValue();
        int y = super.height - lh;
        // The left label starts 1 pixel from the left edge and the right one ends 1 pixel from the
        // right, both on the bottom text line.
        if (left != null) {
            this.font.drawText(g, left, 0, left.length, 1, y, 20);
        }
        if (right != null) {
            this.font.drawText(g, right, 0, right.length,
                    super.width - this.font.measureChars(right, 0, right.length) - 1, y, 20);
        }
    }

    /** Draws a stack of lines starting at (x, y), optionally centred within w; returns the next y. */
    public final int drawTextLines(TileMap g, TileMap lineFont, char[][] lines, int x, int y, int w, int start_row, int max_rows, boolean center) {
        int n = lines.length;
        // At most max_rows lines are drawn from start_row, fewer when the lines run out, 3 pixels
        // apart.
        for (int i = 0; start_row < n && i < max_rows; ++i) {
            int lx;
            if (center) {
                lx = x + ((w - lineFont.measureChars(lines[start_row], 0, lines[start_row].length)) >> 1);
            } else {
                lx = x;
            }
            lineFont.drawText(g, lines[start_row], 0, lines[start_row].length, lx, y, 20);
            ++start_row;
            y += lineFont.getFirstValue() + 3;
        }
        return y;
    }

    /**
     * Scans the lookup table (stored as 3-int tuples) for an entry where slot 0
     * and slot 1 match the supplied keys; returns the requested 4-bit half-byte
     * of slot 2. Returns -1 when the keys are absent.
     */
    public final int findLookupValue(int key1, int key2, int shift) {
        int result = -1;
        // dataTriples is walked in steps of 3, so its length is expected to be a multiple of 3.
        for (int i = 0; i < this.dataTriples.length; i += 3) {
            if (this.dataTriples[i]==key1 && this.dataTriples[i + 1]==key2) {
                // Later matches replace earlier ones. A value of 0x321 with shift 1 gives 2.
                result = this.dataTriples[i + 2] >> shift * 4 & 0xF;
            }
        }
        return result;
    }

    public final int countEnabledSlots(int start_slot) {
        int c = 0;
        for (int i = 0; i < 6; i++) {
            // Group n covers levels 6n to 6n+5, one row of the level grid.
            if (this.enabledFlags[start_slot*6 + i])
                c++;
        }
        return c;
    }

    /** Counts the set bits among the low 12 bits of the short value at id. */
    public final int countSetBits(int id) {
        int c = 0;
        int mask = getShortValue(id);
        for (int i = 0; i < 12; i++) {
            c += mask >> i & 1;
        }
        return c;
    }

    public static int getLayoutWidth(int level) {
        // Time limit in seconds for the time star: 240 for levels 0 to 9, 210 where level/10 is 9,
        // and 180 otherwise.
        if (level / 10 != 0) {
            if (level / 10 == 9) {
                return 210;
            }
            return 180;
        }
        return 240;
    }

    public final void onOperatorExit() {
        if (currentScreen==30) {
            String operator = this.getOperatorName();
            if (operator.equals("CNG") || operator.equals("SPR") || operator.equals("NXT")) {
                enterState(31);
            }
        }
    }

    public final void onOperatorEnter() {
        if (currentScreen==31) {
            String operator = this.getOperatorName();
            if (operator.equals("CNG") || operator.equals("SPR") || operator.equals("NXT")) {
                enterState(30);
            }
        }
    }

    public final void clearLeftCommand() {
        // Setting clearMode to 1 also lets state 8 start updating the board.
        clearMode = 1;
        switch (clearMode) {
            case 1:
                super.leftCommand = null;
                break;
            default:
                break;
        }
    }

    public final void resetViews() {
        // Both widgets are emptied in place and the page number reset to 0, so no old page data
        // shows after a game.
        this.pending = null;
        this.currentScreen = 0;
        this.activeWidget.setMode(-1);
        this.activeWidget.setTextRows((char[][]) null);
        this.activeWidget.setTaggedSlot(null, -3);
        this.activeWidget.setTimedSlot(null, -3);
        this.activeWidget.setHeight(-1);
        this.activeWidget.setDepth(-1);
        this.activeWidget.clearCounters();
        if (this.backBuffer!=null) {
            this.backBuffer.setMode(-1);
            this.backBuffer.setTextRows((char[][]) null);
            this.backBuffer.setTaggedSlot(null, -3);
            this.backBuffer.setTimedSlot(null, -3);
            this.backBuffer.setHeight(-1);
            this.backBuffer.setDepth(-1);
            this.backBuffer.clearCounters();
        }
    }

    /** Sets value at index idx */
    public void setFlagAt(int idx, boolean val) {
        if (idx<60) this.doneFlags[idx] = val;
    }

    /** Sets value at index idx */
    public void setSlotEnabled(int idx, boolean val) { this.enabledFlags[idx] = val; }

    /** Sets value at index idx */
    public void setSecondaryFlag(int idx, boolean val) { this.activeFlags[idx] = val; }

    /** Sets the integer value at index idx */
    public void setBestTime(int idx, int val){ this.bonusCounts[idx] = val; }

    /** Sets integer value at index idx */
    public void setBestDepth(int idx, int val) { this.indices[idx] = val; }

    /** Sets integer value at index idx */
    public void setBestProgress(int idx, int val) { this.colWidths[idx] = val; }

    public final void markItem(int idx) {
        markedFlags[idx] = true;
    }

    public void orFlags(int bits) {
        flagsMask |= bits;
    }

    public final void setMaskBit(int bit) {
        bitMask |= 1 << bit;
    }

    /**
     * Each paint wraps the Graphics in a new TileMap and draws the whole frame.
     */
    public void paint(Graphics g) { drawScreen(new TileMap(g)); }

    /*
     * Constructors: each overload runs one step of the initialisation chain;
     * the boolean arguments only select the overload.
     */
    public GameScreen(boolean f1) {
        this(false, false, false);
    }

    public GameScreen(boolean f1, boolean f2, boolean f3, boolean f4, boolean f5, boolean f6, boolean f7) {
        this(false, false, false, false, false, false);
        // barMax is 0.8 of the 176-pixel design width, about 141.
        barMax = TileMap.roundFixed(TileMap.mulFixed(TileMap.parseFixed("0.8"), TileMap.toFixed(176)));
    }

    public GameScreen(boolean f1, boolean f2, boolean f3, boolean f4, boolean f5, boolean f6) {
        this(false, false, false, false, false, false, false, false);
        // titleArrowOffset is 122/4096 of the width, about 5 pixels at 176.
        titleArrowOffset = TileMap.roundFixed(TileMap.mulFixed(122, TileMap.toFixed(super.width)));
    }

    public GameScreen(boolean f1, boolean f2) {
        this(false, false, false, false);
        // headerTop is 696/4096 of 176, about 30. The flags start set so the first page paints its
        // backdrop and butterfly frame.
        headerTop = TileMap.roundFixed(TileMap.mulFixed(696, TileMap.toFixed(176)));
        holdActive = true;
        scrollReset = true;
        backdropPending = true;
        hoverIndex = -1;
        hoverTextScroll = -1;
    }

    /** Marks the cursor as set at the given cell. */
    public void setCursor(int row, int column) {
        this.hasSavedState = true;
        this.count2 = row;
        this.defaultY = column;
        // cursor -1 makes the grid build its row texts again on the next update.
        this.cursor = -1;
    }

    /** Stores the target state and the item index, then enters screen 27. */
    public void enterWaitPage(int targetPage, int backPage) {
        this.cursorX = targetPage;
        this.itemIndex = backPage;
        // Page 27 waits until the reply enters cursorX or the cancel command returns to itemIndex.
        enterState(27);
    }

    /** Sets the message text and its scroll offset, then enters screen 32. */
    public void setStatusText(String text, int status) {
        this.scrollOffset = status;
        if (text == null) {
            hint = "".toCharArray();
        } else {
            hint = text.toCharArray();
        }
        enterState(32);
    }

    /** Sets a title string when it differs from the current one. */
    public void setTitleIfChanged(String text) {
        if (text==null || !new String(getPlayerTitle(false)).equals(text)) {
            // A null or changed title is stored and the game saved; null clears keyChars.
            keyChars = text == null ? null : text.toCharArray();
            saveGame(-1);
        }
    }

    /** Restores the default title and enters screen 34 with the supplied message. */
    public void showTitleScreen(String text) {
        keyChars = super.firstInput;
        saveSettings(-1);
        saveGame(-1);
        hint = text.toCharArray();
        enterState(34);
        dismissable = false;
    }

    public void showSubtitleScreen(String text) {
        keyChars = text.toCharArray();
        saveSettings(-1);
        saveGame(-1);
        enterState(28);
    }

    /** Sets the descriptor painter and enters the state stored by enterWaitPage. */
    public void setPainterAndRedraw(TileMap painter) {
        descriptor = painter;
        // Enters the state saved by the last enterWaitPage.
        enterState(cursorX);
    }

    /** Back from the text editor, an input page is built again to show the text typed. */
    protected void showNotify() {
        if (currentScreen == 30 || currentScreen == 31)
            refreshCurrentState();
    }

    /**
     * The text editor's OK on the name page (19) is that page's OK (slot 0): the page shows the
     * name typed, and handlePageCommand starts the quest with it or, when empty, stays.
     */
    public void commandAction(javax.microedition.lcdui.Command c, javax.microedition.lcdui.Displayable d) {
        super.commandAction(c, d);
        if (currentScreen == 19 && peekValue() == 5 && c.getCommandType() == javax.microedition.lcdui.Command.OK) {
            refreshCurrentState();
            handleCommand(activeWidget, currentScreen, getOkCommand());
        }
    }

    /** Re-enters the current state. */
    public void refreshCurrentState() { enterState(currentScreen); }

    /** Re-enters the current state (alias of {@link #refreshCurrentState}). */
    public void refreshCurrentState2() { enterState(currentScreen); }

    /* --- Tiny screen shortcuts (36 / 48 / 42 / 38 / 37 / 43). --- */
    public void showScreen36() { enterState(36); }
    public void showScreen48() { enterState(48); }
    public void showScreen42() { enterState(42); }
    public void showScreen38() { enterState(38); }
    public void showScreen37() { enterState(37); }
    public void showScreen43() { enterState(43); }

    /** Pushes value 7 onto the state stack. */
    public void requestMainMenu() { pushValue(7); }

    /** Reads the {@code OPERATORCOMMUNITY} JAD property for the cached operator. */
    public String getOperatorName() {
        return getAppProperty2("OPERATORCOMMUNITY");
    }

    /* --- Accessors for the extras slots. --- */
    public Object getSelectCommand() { return extras[2]; }
    public Object getOkCommand() { return extras[0]; }
    public Object getNoCommand() { return extras[4]; }
    public Object getYesCommand() { return extras[3]; }
    public Object getBackCommand() { return extras[1]; }
    public Object getCancelCommand() { return extras[9]; }
    public Object getSkipCommand() { return extras[8]; }
    public Object getMenuCommand() { return extras[6]; }
    public Object getNextCommand() { return extras[10]; }
    public Object getExitCommand() { return extras[7]; }

    /** Returns the top of the state stack. */
    public int peekValue() { return order[level]; }

    /** Pops one level from the state stack, applying the new pair. */
    public int popValue() {
        // Passes the old top and the new top to applyStateTransition, the same argument order pushValue
        // uses. Popping at level 0 reads order[-1] and throws.
        int old = order[level];
        applyStateTransition(old, order[--level]);
        return order[level];
    }

    /** Pushes a value onto the state stack, applying the new transition pair. */
    public void pushValue(int n) {
        int old = order[level];
        // The new value goes above the old top.
        order[++level] = n;
        applyStateTransition(old, n);
    }

    /** Replaces the top of the state stack, applying the transition. */
    public void pending(int n) {
        int old = order[level];
        // Replaces the top without growing the stack; the transition still gets the old value.
        order[level] = n;
        applyStateTransition(old, n);
    }

    public void applyLayerData(int[] data, int layer_id) {
        // The track is sampled at the time since the page was entered.
        layers[layer_id].scheduleStep((int)(screenTimer), data);
    }

    public GameScreen(boolean f1, boolean f2, boolean f3, boolean f4, boolean f5, boolean f6, boolean f7,
            boolean f8, boolean f9, boolean f10) {
        this(false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean f1, boolean f2, boolean f3, boolean f4, boolean f5, boolean f6, boolean f7,
            boolean f8, boolean f9, boolean f10, boolean f11, boolean f12, boolean f13, boolean f14, boolean f15) {
        this(false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean f1, boolean f2, boolean f3, boolean f4, boolean f5, boolean f6, boolean f7,
            boolean f8, boolean f9, boolean f10, boolean f11, boolean f12, boolean f13) {
        // Allocates the array of the four layers (ids 0–3) used by applyLayerData, getLayerSize and
        // getLayerHeight; addAnimation makes each layer on its first entry.
        this(false, false, false, false, false, false, false, false, false);
        previousScreen = -1;
        layers = new TileMap[4];
        new Vector();
        new Vector();
        new Vector();
    }

    public GameScreen () {
        this(false, false, false, false, false);
        Sprite.setCacheEnabled(false);
        // The state stack starts with a single 0, so the first update runs boot state 0.
        this.order = new int[10];
        this.level = 0;
        this.extras = new Object[11];
        // No language yet: the settings record, once read, gives the chosen one.
        this.channel = -1;
        this.animating = false;
        // instance is the screen constructed last, used where this class reaches itself through
        // the static field.
        GameScreen.instance = this;
    }

    private void releaseTextBuffers() {
        // Drops the level grid texts; initialize loads them again.
        this.levelRowTitles =
            this.rowHints =
            this.statLabels =
            this.buttonLabels = (char[][]) null;
        this.buffer = null;
        this.cancelLabel = null;
        this.helpLabel = null;
        this.startTime = 0;
        System.gc();
    }

    private void releaseTableBuffers() {
        // Drops the tables of the 3x3 grid; opening the grid builds them again.
        this.cellIcons = null;
        this.marks = null;
        this.menuLabels = (char[][]) null;
        this.cellKinds = null;
        this.menuLabelsA =
            this.altPages = (char[][][]) null;
        System.gc();
    }

    public final void applySelection() {
        pressed = true;
    }

    public GameScreen(boolean f1, boolean f2, boolean f3, boolean f4, boolean f5) {
        this(false);
    }

    public GameScreen(boolean f1, boolean f2, boolean f3) { this(false, false); }

    public final void storeValue(int key, int value) {
        playSound(key, value);
    }

    public boolean isKeyFlagSet(int idx) { return this.enabledFlags[idx]; }

    public boolean isFlagSet(int idx) { return this.doneFlags[idx]; }

    public boolean isSecondaryFlagSet(int idx) { return this.activeFlags[idx]; }

    public boolean isVisible(int idx) { return this.enabled[idx]; }

    public boolean isMarked(int idx) { return this.markedFlags[idx]; }

    public int getByteValue(int idx) { return this.flags2[idx]; }

    public int getFlagValue(int idx) { return this.bytes[idx]; }

    public int getShortValue(int idx) { return this.gaps[idx]; }

    /** Returns the integer value at index idx */
    public int getBestDepth(int idx) { return this.indices[idx]; }

    /** Returns the integer value at index idx */
    public int getBestTime(int idx) { return this.bonusCounts[idx]; }

    /** Returns the integer value at index idx */
    public int getBestProgress(int idx) { return this.colWidths[idx]; }

    public int getLayerSize(int idx) { return this.layers[idx].localTime; }

    public int getLayerHeight(int idx) { return this.layers[idx].getEntryDuration(); }

    /**
     * A level's progress target: its code times 1000.
     */
    public int getScaledTime(int idx) { return this.codes[idx]*1000; }

    public void saveState(DataOutputStream dos) {
        try {
            // The settings record holds the sound flag, then the language index; loadState reads
            // them back in the same order.
            dos.writeBoolean(super.soundOn);
            dos.writeInt(this.channel);
        } catch (Throwable thrown) { throw sneakyThrow(thrown); }
    }

    public void loadState(DataInputStream dis) {
        try {
            setSoundOn(dis.readBoolean());
            // setLangIndex also sets up TileMap for the language unless the index is -1.
            this.setLangIndex(dis.readInt());
        } catch (Throwable thrown) { throw sneakyThrow(thrown); }
    }

    public void onExitCode(int exit_code) {
        // Code -40 leads to the registration page 29; any other code shows page 33 and marks the
        // community name out of use.
        if (exit_code!=-40) {
            enterState(33);
            this.dismissable = true;
            return;
        }
        enterState(29);
    }

    public String getAppProperty2(String key) {
        // Keys that contain neither property name give null; each property is read from the MIDlet
        // once and cached in its field.
        if (key.indexOf("OPERATORCOMMUNITY") < 0) {
            // Only read out the "UNITYDEMOMODE" key.
            if (key.indexOf("UNITYDEMOMODE") < 0) return null;

            if (this.caption2==null && !(GameScreen.running)) {
                GameScreen.running = true;
                MIDlet m = (MIDlet) BaseMidlet.getInstance();
                this.caption2 = m.getAppProperty("UNITYDEMOMODE");
            }
            return this.caption2;
        }

        if (this.operatorName==null && !(GameScreen.verbose)) {
            GameScreen.verbose = true;
            MIDlet m = (MIDlet) BaseMidlet.getInstance();
            this.operatorName = m.getAppProperty("OPERATORCOMMUNITY");
        }
        return this.operatorName;
    }

    private int getFadeLevel() {
        if (this.queuedEventTotal!=0) {
            // The part of the queue still ahead of queueHead: with 5 events enqueued and 2 done it
            // is 3/5 of 4096, about 2457.
            int numerator = this.queuedEventTotal - this.queueHead << 12;
            int fraction = TileMap.divFixed(numerator, this.queuedEventTotal<<12);
            int result = 0;
            if (result!=0) {
                if (result==0) {
                    result += TileMap.mulFixed(4096-result, fraction);
                }
                return result;
            }
            return fraction;
        } else {
            return -4096;
        }
    }

    public char[] truncateText(char[] text, int maxLength) {
        StringBuffer sb = new StringBuffer();
        // When the text is longer than maxLength, the result is exactly maxLength chars, ending
        // with text 346 of fallbackLines. For example, 12 chars with maxLength 9 and a 3-char suffix keeps 6
        // chars plus the suffix. Empty input yields an empty array.
        if (text.length>maxLength) {
            sb.append(text, 0, maxLength - getText(346, fallbackLines, 10).length);
            sb.append(getText(346, fallbackLines, 10));
        } else if (text.length>0) { sb.append(text, 0, text.length); }
        return sb.toString().toCharArray();
    }

    private char[] formatStatusLine(int rank, char[] name, int score) {
        StringBuffer sb = new StringBuffer();
        // A line reads: rank, text 15, the name cut to 9 characters, text 14 and the score, with
        // spaces between.
        sb.append(rank);
        sb.append(getText(15, this.labels, 0));
        sb.append(" ");
        sb.append(this.truncateText(name, 9));
        sb.append(" ");
        sb.append(getText(14, this.labels, 0));
        sb.append(" ");
        sb.append(score);
        return sb.toString().toCharArray();
    }

    public GameScreen(boolean f1, boolean f2, boolean f3, boolean f4, boolean f5, boolean f6, boolean f7,
            boolean f8, boolean f9, boolean f10, boolean f11, boolean f12, boolean f13, boolean f14, boolean f15,
            boolean f16, boolean f17) {
        this(false, false, false, false, false, false, false, false, false, false, false, false);
        this.flags = new byte[60];
        this.flags2 = new byte[60];
        this.codes = new short[60];
        this.flags3 = new byte[60];
        this.enabled = new boolean[60];
        this.bytes = new byte[60];
        this.gaps = new short[60];
        this.counts = new int[60];
        this.attributes = new byte[60][];
        this.currentPlayer = 0;
        // Triples of ints. rollLevelIds runs only after these tables and dataTable exist.
        dataTable = new int[]{
                0, 257, 258,
                4, 262, 263,
                5, 285, 259,
                6, 260, 261,
                11, 285, 264,
                12, 265, 266,
                18, 267, 268,
                23, 285, 269,
                24, 270, 271,
                29, 285, 272,
                30, 273, 274,
                36, 275, 276,
                42, 277, 278,
                48, 279, 280,
                54, 281, 282,
                58, 283, 284
        };
        this.flagsValue = 0;
        this.rollLevelIds(this.flagsValue);
    }

    public GameScreen(boolean f1, boolean f2, boolean f3, boolean f4, boolean f5, boolean f6, boolean f7,
            boolean f8, boolean f9, boolean f10, boolean f11) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false);
        this.operatorName = null;
        this.caption2 = null;
    }

    public GameScreen(boolean f1, boolean f2, boolean f3, boolean f4) {
        this(false, false, false, false, false, false, false);
    }

    public GameScreen(boolean f1, boolean f2, boolean f3, boolean f4, boolean f5, boolean f6, boolean f7,
            boolean f8) {
        this(false, false, false, false, false, false, false, false, false, false, false, false,
                false, false);
        this.cache = new Hashtable();
    }

    public GameScreen(boolean f1, boolean f2, boolean f3, boolean f4, boolean f5, boolean f6, boolean f7,
            boolean f8, boolean f9, boolean f10, boolean f11, boolean f12, boolean f13, boolean f14, boolean f15,
            boolean f16) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false);
    }

    public GameScreen(boolean f1, boolean f2, boolean f3, boolean f4, boolean f5, boolean f6, boolean f7,
            boolean f8, boolean f9, boolean f10, boolean f11, boolean f12) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false);
    }

    public GameScreen(boolean f1, boolean f2, boolean f3, boolean f4, boolean f5, boolean f6, boolean f7,
            boolean f8, boolean f9) {}

    public int getViewWidth() { return super.width; }

    public int getViewHeight() { return super.height; }

    public int getTickInterval() { return 50; }

    public static int getFixedWidth() { return 176; }

    public static int getFixedHeight() { return 208; }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Cheat codes the keypad may type; handleCode acts on the one typed.
    private Vector cheatCodes = new Vector();
    // One player per sound file pair of TileMap.soundFiles.
    Player[] sounds;

    public final void registerCode(String code) {
        cheatCodes.addElement(code);
    }

    // The keypad keys typed so far of a code; always the start of a registered code, or empty.
    private StringBuffer typedCode = new StringBuffer();

    /**
     * Adds the keypad keys pressed this frame ('#' first: it starts every code) to typedCode. A
     * registered code typed in full goes to handleCode; keys no code goes on with are dropped.
     */
    private void readCode() {
        // Keys are scanned from 11 down, so a '#' pressed with digits in the same frame starts the
        // code before them. '#5' is dropped at once, since no registered code starts with it.
        for (int key = 11; key >= 0; key--) {
            if (!isKeyPressed(key))
                continue;
            if (key == 11)
                typedCode.setLength(0);
            String typed = typedCode.append(key == 11 ? '#' : key == 10 ? '*' : (char) ('0' + key)).toString();
            boolean started = false;
            for (int i = 0; i < cheatCodes.size(); i++)
                started |= ((String) cheatCodes.elementAt(i)).startsWith(typed);
            if (!started || cheatCodes.contains(typed))
                typedCode.setLength(0);
            if (cheatCodes.contains(typed))
                handleCode(typed);
        }
    }

    /** Makes room for n sounds once; later calls keep the sounds already loaded. */
    public final void allocateSounds(int n) {
        if (sounds == null)
            sounds = new Player[n];
    }

    public final boolean isSoundLoaded(int sound) {
        return sounds[sound] != null;
    }

    /** Loads the resource file of the given content type as sound slot sound; a failure leaves it empty. */
    public final void loadSound(String file, String type, int sound) {
        try {
            sounds[sound] = Manager.createPlayer(getClass().getResourceAsStream(file), type);
            sounds[sound].realize();
        } catch (Exception e) {
            sounds[sound] = null;
        }
    }

    /**
     * Plays sound once from its start, in place of any sound playing, when the sound is on; every
     * caller passes 0 as the second value.
     */
    public final void playSound(int sound, int unused) {
        if (!soundOn || sounds == null || sounds[sound] == null)
            return;
        stopSounds();
        try {
            // A player that closed at its end (MicroEmulator closes MIDI players there) is loaded anew.
            if (sounds[sound].getState() == Player.CLOSED)
                loadSound(TileMap.soundFiles[sound * 2], TileMap.soundFiles[sound * 2 + 1], sound);
            sounds[sound].setMediaTime(0);
            sounds[sound].start();
        } catch (Exception e) {
        }
    }

    /** Stops every sound playing: when the sound is switched off and when the MIDlet is paused. */
    public final void stopSounds() {
        for (int i = 0; sounds != null && i < sounds.length; i++) {
            try {
                if (sounds[i] != null && sounds[i].getState() == Player.STARTED)
                    sounds[i].stop();
            } catch (Exception e) {
            }
        }
    }

    public void onPause() {
        stopSounds();
        super.onPause();
    }

    /** Reads the saved game, high scores included, back in and gives the number of scores held. */
    public final int loadHighScores() {
        readRecord("game", -1, true);
        // A record saved with the table cleared (#8675309) holds no scores: the ten empty places
        // come back, so the caller puts the default table in them.
        if (keyCodes.length == 0) {
            playerNames = new char[10][];
            keyCodes = new int[10];
        }
        return countScores();
    }

    /**
     * Builds the menu page of the given id. Each entry carries the slot id its page's handler
     * switches on and a target: -1 lets activateFocusedEntry / handlePageCommand handle it, -4 does nothing,
     * any other value is the page entered. A soft key's tag works the same way, -2 acting as fire.
     */
    public final TileMap createScreen(int page) {
        switch (page) {
            case 18:
                // New Game while a quest is saved: Yes starts over, No goes back (handlePageCommand).
                buildWidget(page, -15, null, -1, -1, getYesCommand(), getNoCommand());
                addPageElement(page, 0, getText(167, labels, 0), (char[][]) null, -4);
                return buildPage();
            case 19:
                // The name of a new quest: Next opens the text editor, whose OK is this page's OK.
                buildWidget(page, -2, getText(168, labels, 0), -1, -1, getNextCommand(), getBackCommand());
                // The typed name is shown with '_' after it; item 83 makes drawWidgetPage draw it
                // as an input line.
                addPageElement(page, 83, (new String(firstInput) + "_").toCharArray(), (char[][]) null, -1);
                return buildPage();
            case 0:
            case 16:
                // The language page; at boot (0) there is no page to go back to.
                buildWidget(page, -2, getText(375, fallbackLines, 10), -2, page == 0 ? -3 : 6, getSelectCommand(), page == 0 ? null : getBackCommand());
                for (int i = 0; i < 5; i++)
                    addPageElement(page, 76 + i, getText(370 + i, fallbackLines, 10), (char[][]) null, -1);
                return buildPage();
            case 1:
                // The sound question; every tick (a second) counts cursorY down and rebuilds it.
                buildWidget(page, -15, null, -1, -1, getYesCommand(), getNoCommand());
                addPageElement(page, 0, getText(330, activeMessage, 9), new char[][]{Integer.toString(cursorY).toCharArray()}, -1);
                backBuffer.setDepth(1000);
                return buildPage();
            case 3:
                // The title: its line blinks on each tick (busy) until fire opens the main menu.
                buildWidget(page, -6, null, -3, -3, null, null);
                addPageElement(page, 0, getText(11, labels, 0), (char[][]) null, -1);
                backBuffer.setDepth(500);
                return buildPage();
            case 4:
                // The publisher's logo animation, then the title.
                buildWidget(page, -7, null, -3, -3, null, null);
                addPageElement(page, 0, new char[0], (char[][]) null, 3);
                backBuffer.setHeight(3000);
                return buildPage();
            case 27:
                // Waiting for a community request: the reply enters the next page; the right key
                // gives the request up (back to itemIndex) and the timeout shows its failure page.
                buildWidget(page, -15, null, -3, -1, null, getCancelCommand());
                addPageElement(page, 0, getText(55, labels, 0), (char[][]) null, -4);
                backBuffer.setHeight(30000);
                return buildPage();
            case 28:
            case 29:
                // Play under the community name (28) or, with none on the server, register one (29).
                buildWidget(page, -2, page == 28 ? getText(20, labels, 0) : getText(58, labels, 0), -2, -3, getSelectCommand(), null);
                // The community title, shortened to 12 characters, is put into the first choice.
                addPageElement(page, page == 28 ? 94 : 92, getText(page == 28 ? 56 : 59, labels, 0), new char[][]{getPlayerTitle(true)}, -1);
                addPageElement(page, page == 28 ? 95 : 93, getText(57, labels, 0), (char[][]) null, -1);
                return buildPage();
            case 30:
            case 31:
                // Name (30) and key (31) input: Next opens the text editor, fire sends.
                buildWidget(page, -2, getText(page == 30 ? 60 : 61, labels, 0), -1, -1, getNextCommand(), getBackCommand());
                addPageElement(page, page == 30 ? 98 : 100, (new String(page == 30 ? firstInput : secondInput) + "_").toCharArray(), (char[][]) null, -1);
                return buildPage();
            case 32:
            case 33:
            case 34:
            case 36:
            case 37:
            case 38:
            case 42:
                // Outcome notes of the community requests, closed with OK (or fire); hint holds the
                // server's words.
                buildWidget(page, -15, null, -2, -3, getOkCommand(), null);
                addPageElement(page, 0, getText(page == 32 ? 62 : page == 33 ? 63 : page == 34 ? 64 : page == 36 ? 71 : page == 37 ? 72 : 73, labels, 0),
                        new char[][]{page == 34 ? getPlayerTitle(true) : hint, hint}, -1);
                return buildPage();
            case 35:
                // The rating page: item 101 + n sends rating n.
                buildWidget(page, -2, getText(65, labels, 0), -2, 40, getSelectCommand(), getBackCommand());
                // Ratings are listed from item 105 down to 101.
                for (int i = 4; i >= 0; i--)
                    addPageElement(page, 101 + i, getText(66 + i, labels, 0), (char[][]) null, -1);
                return buildPage();
            case 39:
            case 88:
                // A score list sent by the server (descriptor, read by setPainterAndRedraw).
                buildWidget(page, -8, getText(page == 39 ? 74 : 76, labels, 0), -3, 40, null, getBackCommand());
                // One line per score of the reply, ranked from 1.
                for (int i = 0; i < descriptor.cellHeight; i++)
                    addPageElement(page, i + 1, formatStatusLine(i + 1, descriptor.names[i].toCharArray(), descriptor.scores[i]), (char[][]) null, -1);
                return buildPage();
            case 40:
                // The community menu (main menu item 59).
                buildWidget(page, -2, getText(20, labels, 0), -2, 5, getSelectCommand(), getBackCommand());
                addPageElement(page, 85, getText(74, labels, 0), (char[][]) null, -1);
                addPageElement(page, 86, getText(65, labels, 0), (char[][]) null, -1);
                if (getOperatorName().equals("SPR") || getOperatorName().equals("NXT"))
                    addPageElement(page, 87, getText(75, labels, 0), (char[][]) null, -1);
                if (getOperatorName().equals("SPR") || getOperatorName().equals("CNG") || getOperatorName().equals("NXT"))
                    addPageElement(page, 88, getText(76, labels, 0), (char[][]) null, -1);
                return buildPage();
            case 47:
                // Operator IPC asks before the score goes to the community.
                if (labels == null)
                    labels = loadStrings(0);
                buildWidget(page, -15, null, -1, -1, getYesCommand(), getNoCommand());
                addPageElement(page, 0, getText(77, labels, 0), new char[][]{Integer.toString(duration).toCharArray()}, -4);
                return buildPage();
            case 48:
            case 49:
                // The score was not sent (48) or was (49, with the server's words); fire goes on.
                return buildMenuPage(page, -10, labels, 0, page == 48 ? 78 : 79, new char[][]{hint}, -3, true);
            case 5:
                buildWidget(page, -2, null, -2, 15, getSelectCommand(), getExitCommand());
                // A started quest always has a name: then Continue is shown and New Game asks
                // first (18); without one New Game asks for the name (19).
                if (playerName.length > 0)
                    addPageElement(page, 50, getText(4, labels, 0), (char[][]) null, -1);
                addPageElement(page, 52, getText(5, labels, 0), (char[][]) null, playerName.length > 0 ? 18 : 19);
                addPageElement(page, 51, getText(3, labels, 0), (char[][]) null, -1);
                addPageElement(page, 53, getText(9, labels, 0), (char[][]) null, 9);
                if (isOperatorCommunityEnabled())
                    addPageElement(page, 59, getText(20, labels, 0), (char[][]) null, 40);
                addPageElement(page, 54, getText(6, labels, 0), (char[][]) null, 6);
                addPageElement(page, 55, getText(356, fallbackLines, 10), (char[][]) null, 11);
                addPageElement(page, 56, getText(7, labels, 0), (char[][]) null, 14);
                addPageElement(page, 57, getText(8, labels, 0), (char[][]) null, 8);
                addPageElement(page, 58, getText(352, fallbackLines, 10), (char[][]) null, 15);
                return buildPage();
            case 6:
                buildWidget(page, -2, getText(6, labels, 0), -2, 5, getSelectCommand(), getBackCommand());
                addPageElement(page, 71, getText(375, fallbackLines, 10), (char[][]) null, -1);
                addPageElement(page, 72, getText(soundOn ? 358 : 359, fallbackLines, 10), (char[][]) null, -1);
                addPageElement(page, 75, getText(10, labels, 0), (char[][]) null, -1);
                return buildPage();
            case 8:
            case 15:
            case 17:
                // Questions: Yes is handled by handlePageCommand, No goes back.
                buildWidget(page, -15, null, -1, page == 17 ? 6 : 5, getYesCommand(), getNoCommand());
                addPageElement(page, 0, getText(page == 8 ? 12 : page == 15 ? 13 : 16, labels, 0), (char[][]) null, -4);
                return buildPage();
            case 9:
                return createHighScorePage(page, null, -3, getBackCommand(), 5);
            case 10: {
                // A game's end (state 6 without the community): a score (duration) that makes the
                // table is entered at its rank under the quest's name and saved; the line under the
                // table (mode -9) tells the score. OK, like fire, goes back to the game's summary.
                if (labels == null)
                    labels = loadStrings(0);
                int rank = saveScore(playerName, duration);
                if (rank != -1)
                    saveGame(-1);
                highScoreLines = layoutText(getText(rank == -1 ? 81 : 80, labels, 0), new char[][]{Integer.toString(duration).toCharArray(), Integer.toString(rank).toCharArray()});
                TileMap table = createHighScorePage(page, getOkCommand(), -2, null, -3);
                table.setMode(-9);
                return table;
            }
            case 11:
                return createSubScreen(page, 5);
            case 12:
            case 13:
                return createSubScreen(page, 11);
            case 14:
                return buildMenuPage(page, -10, labels, 0, 19, (char[][]) null, 5, true);
            case 20:
            case 24:
            case 25:
                // Notes closed with OK (or fire).
                buildWidget(page, -15, null, -2, -3, getOkCommand(), null);
                addPageElement(page, 0, page == 20 ? getText(360, fallbackLines, 10) : getText(page == 24 ? 17 : 18, labels, 0), (char[][]) null, page == 24 ? 6 : -1);
                return buildPage();
            default:
                // A page this build does not have: an empty list that goes back to the main menu.
                buildWidget(page, -2, null, -3, 5, null, getBackCommand());
                addPageElement(page, 0, new char[0], (char[][]) null, -4);
                return buildPage();
        }
    }

    /** Loads the tables of the current level. */
    public final void reloadLevelTables() {
        // Choosing the level again also draws its random ids again through rollLevelIds.
        setLevel(flagsValue);
    }

    /** Runs the clock of the horizontal text scroll of the highlighted list entry. */
    public final void updateScrollingText(int elapsed) {
        hoverScrollTimer += elapsed;
    }

    /** True while an online engine exists, so a waiting page can be given up. */
    public final boolean hasOnlineEngine() {
        return engine != null;
    }

    /** Drops every list scroll entry, so the next page starts a new stack. */
    public final void clearScrollEntries() {
        scrollTop = -1;
    }

    /** After the last loading step of the way back to the level grid, the memory is collected. */
    public final void finishLoading() {
        System.gc();
    }

    /** A finished game goes back to the level grid through state 15. */
    public final void leaveGame() {
        pending(15);
    }

    /** The page now shown. */
    public int getScreen() {
        return currentScreen;
    }
}
