package unnamed;

import java.util.Vector;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.io.HttpConnection;
import java.io.InputStream;
import javax.microedition.io.Connector;

public class TileMap {

    /**
     * Packed weight table read only through lookupBits; each selected entry holds eleven 2-bit
     * weights, one for each reel item code from 100 to 110.
     */
    private static final int[] MOVE_DELAYS;
    /**
     * Trail colours that spawnTrails cycles through, one per particle, whenever it is asked for
     * colour 0.
     */
    private static final int[] PATTERN_TABLE;
    /**
     * One row per scoring line, each listing the card cell indices that make it up; scoreNewLines
     * counts a line as complete once every listed cell is disabled, and the row count sizes
     * lineScored.
     */
    public static final int[][] glyphOffsets;
    /**
     * Exclusive upper bound of the random numbers randomizeCells deals into each card column;
     * DIR_Y holds the matching inclusive lower bound.
     */
    public static final int[] DIR_X;
    // Pairs of resource path and MIME type
    public static final String[] soundFiles;
    public static final int[] DIR_Y;
    /**
     * Values that pollInput returns and the input badge shows, indexed by lastPick, which
     * pollInput never moves past 8.
     */
    public static final int[] bufferTable;
    /**
     * Capacity of every particle array; spawnTrails adds no particle once the next slot would
     * reach this size.
     */
    private static int arraySize;
    public static short[] shortTable_0;

    /**
     * mainBoard is the board that TileMap(BaseCanvas) registers, and update and the effect code
     * read it through this field. goldNumbers, yellowNumbers and smallFont serve as fonts for
     * highlighted card numbers, other card numbers, counters and dialogs.
     */
    public static TileMap mainBoard, goldNumbers, bgPanel, yellowNumbers, smallFont;
    /**
     * Floating score labels made by addLabel. Each is a six-slot instance: slot 0 its path
     * segment, slot 1 its text, slot 2 its cell or negative column, slots 3 and 4 elapsed and
     * last-seen time, and slot 5 the current offset.
     */
    private Vector children;
    /**
     * Cell highlight effects queued by addHighlight and played one at a time: update and paint
     * only look at the first element, and the next starts when it is removed.
     */
    private Vector pending;

    /**
     * ActionRouter commands kept in priority order by addCommand and ticked front to back by
     * update.
     */
    public Vector commandQueue;

    /**
     * Time each of the 12 marks around the card has spent in its current blink state;
     * markIntervals holds how long that state lasts and cellFlags which image shows.
     */
    private int[] markTimers;

    private TileMap[] subMaps;

    public static String defaultText = "";

    public boolean busy;
    public TileMap parentMap;
    public TileMap linkedMap;
    private BaseCanvas gameCanvas;
    private Sprite sprite;
    public Sprite activeSprite;

    private long lastTickMs;

    private int[] particleSpeedXs;
    private int[] particleSpeedYs;

    /**
     * Left edge of the card in 12-bit fixed point; boardWidth holds the same edge rounded to
     * pixels.
     */
    private int cursor;

    private long lastFrameMs;

    /**
     * Milliseconds collected toward the next 333 ms bonus-square move while flashing is on.
     */
    private int flashAccum;

    private int[] particleColors;

    private boolean flashing;

    private static int[] keysC;

    private long lastAnimMs;

    public TileMap overlay;

    public boolean alphaFalling;
    private TileMap cursorPanel;
    /**
     * On the board, the summary option under the selection frame; in animation instances, the
     * playback mode stored by setDirection.
     */
    public int extraFlags;
    public boolean hasInput;
    public long lastUpdateMs;
    /**
     * Left soft-key label that update hands to GameScreen; alternateChars holds the right one.
     */
    public char[] labelChars;

    private int[] particleTargetXs;
    public char[] alternateChars;
    public boolean active2;
    public boolean active;
    public boolean summaryOpen;
    private TileMap summaryFont;
    /**
     * Board turn state: 0 waits for the spin key, 1 lets player 0 move the cursor and mark cells,
     * 2 shows the intro screen, 3 waits for a key before going back to 0, and -1 matches no key
     * case and makes handleCheatCode return at once.
     */
    public int turnPhase;
    private int cellHeightFixed;
    public boolean confirmed;
    /**
     * Option under the cursor in a popup with choices; the action id that confirming queues is
     * optionIds[2 * cursorIndex + 1].
     */
    private int cursorIndex;

    /**
     * Pulsing value between 0 and 255 that update steps by 5 each call and paint uses as the green
     * channel of the cursor frame.
     */
    private int alphaLevel;
    /**
     * Milliseconds spent in the current input mode, or -1 until the next update starts counting
     * from 0.
     */
    public int inputModeMs;

    public BaseCanvas canvasRef;
    /**
     * Vertical scroll of the summary goal list, kept between 0 and minus four list steps by
     * update.
     */
    private int scrollOffset;
    public boolean hasCaption;
    /**
     * Milliseconds since the summary opened, summed by paint; it drives both the panel slide in
     * update and the one-per-second goal reveal in paint.
     */
    private int lineCount;
    /**
     * Kind of the open popup as passed to layoutPopup; 0 means no popup, which is what isActive
     * tests.
     */
    private int itemCount;
    private int[] particleTargetYs;
    public int originY;
    private int[] particleXs;
    private int[] particleYs;
    /**
     * Cursor column 0..4. columnCount holds the cursor row; stepCursor moves them and update
     * passes them to markCell as row and column.
     */
    public int cursorCol;
    public boolean allied;
    public boolean animating;
    /**
     * Which of the two mark images each of the 12 marks shows; flipped by the random timers in
     * update.
     */
    private boolean[] cellFlags;
    /**
     * On the board, the summary panel offset that scheduleStep writes; readRankings reuses the
     * name for one value per ranking entry.
     */
    public int[] barPositions;
    private int[] markIntervals;

    /**
     * Input badge state: 0 idle, 2 counting up a pick, 1 showing the result for a while; see
     * pollInput and the timer in update.
     */
    public int inputMode;

    /**
     * On the board, milliseconds since the score blink started, whose bit 512 swaps the score
     * panel image; in animation instances, the x offset that setOffset stores.
     */
    public int flagBits2;
    public int elapsedTotal;
    public int count2;
    /**
     * cellWidth and cellHeight are the size of the card cell image. In animation instances
     * cellHeight holds the queued sequence instead, -1 meaning none, and columnCount on the board
     * is the cursor row.
     */
    public int cellWidth, cellHeight, alignment, columnCount;

    public boolean pausedMenu;
    public boolean hasPopup;
    public boolean dirty;
    public boolean visible;
    /**
     * Scroll position of the hint dialog; update nudges it with the up and down keys and paint
     * stores back what showDialog returns.
     */
    public int anchorIndex;
	public static MIDlet mainMidlet;
	private long lastTime;
	/**
	 * Reused by role: popup box height on the board, number of segments in a path scroller, and
	 * the y offset in animation instances.
	 */
	public int entryCount;
	/**
	 * Record storage for slot-based instances; the constructor used decides its size and what each
	 * index holds.
	 */
	public Object[] slots;
	private char[][] chrs;
	private int[] xy;
	private int[] posInt;
	private static int[] sharedValues;
	private static int tableSize;
	public static short[] shortTable;
    /**
     * Card cells holding up to five bonus squares, -1 for an unused entry; count says how many
     * entries are in play.
     */
    private byte[] cellIndex;
    private int cellWidthFixed;
    private int currentIndex;
    private int[] updateFlags;
    private int[] resultXs;
    private int pendingValue;
    public int infoPaddingX;
    /**
     * Side length of the square summary panel in pixels.
     */
    public int dialogSize;
    private static int instanceCount;
    /**
     * Number of bonus squares in play, taken from the level and capped at 5 by reset.
     */
    private int count;
    /**
     * Alternates every 128 ms during a spin so the stopping column shows one of two images.
     */
    private boolean flipped;
    private boolean delayTimeOut;
    private char[][] hintLabels;
    private char[][] glyphs;
    /**
     * Side length of the hint dialog and width its text wraps to, three quarters of the view
     * width.
     */
    private int bottomOffset;
    private Sprite leftIcon;
    private Sprite barSprite;
    private Sprite okSprite;
    private Sprite cancelSprite;
    private long lastPaintTime;
    private int buttonY;
    /**
     * Card image rendered ahead of time; paint draws into it only while needsRedraw is set and
     * otherwise just copies it.
     */
    public Sprite boardCache;
    public boolean locked;
    public TileMap columnFont;
    public TileMap disabledFont;
    /**
     * True while the reels are spinning; advanceSpin clears it once all five columns have stopped.
     */
    public boolean stepMode;
    public Graphics graphics;
    /**
     * On the board, the left edge of the summary panel; in animation instances, the current step
     * index within the sequence.
     */
    public int armyStrength;
    public int[] scores;
    /**
     * On the board, the top of the summary panel; in animation instances, the sequence being
     * played; in path scrollers, the current segment.
     */
    public int contentY;
    public boolean focused;
    /**
     * -1 in normal play; setLabelB sets it to 0, and while it is not -1 findMarkableCells lets any
     * cell be marked.
     */
    public int lastIndex;
    public TileMap defaultFont;
    /**
     * Left edge of the card in pixels, not its width; columnLeft starts from it.
     */
    public int boardWidth;
    public TileMap highlightFont;
    public TileMap activeFont;
    /**
     * True while the card reveal is running; paint then draws numbers only for the first cellPos
     * cells.
     */
    public boolean hasLimit;
    public boolean needsRedraw;
    public int buttonGap;
    public Sprite backgroundImage;
    public char[][] introLines;
    public TileMap counterFont;
    /**
     * Position of the title overlay, kept in 12-bit fixed point and rounded only when drawn.
     */
    public int anchorX;
    public int anchorY;
    public int frameX;
    public int currentFrame;
    public int[] optionOffsets;
    /**
     * On the board, turns left on the timed effect that decrementTimer counts down; in animation
     * instances, the start time of the current step.
     */
    public int delayTurns;
    /**
     * Overlap between neighbouring cells, about a tenth of the cell width; cells step by cellWidth
     * - baseSize so their borders coincide.
     */
    public int baseSize;
    /**
     * Progress counter: cells shown during the card reveal, or columns stopped during the reel
     * spin.
     */
    public int cellPos;
    public boolean ready;
    public int turnCount;
    public TileMap badgeFont;
    /**
     * Index into bufferTable of the current pick; 0 shows no badge.
     */
    public int lastPick;

    private int[] sprites;
    private int primaryIndex;
    private int secondaryIndex;
    private boolean[] slotTypes;
    public static TileMap titleFont;
    private char[][] dialogMessage;
    private char[][] optionLabels;
    private char[][] extraLines;
    private int[] optionIds;
    private int[] optionPositions;
    private TileMap summaryScroller;
    private Sprite failIcon;
    private Sprite completeIcon;
    private Sprite passIcon;
    private Sprite[] dialogIcons;
    private int[] buttonPositions;
    private int dialogBoxX;
    private int dialogBoxY;
    /**
     * Per player, set once item 108 has been collected on the card; it changes what item 103 does.
     */
    public boolean[] builtFlags;
    public int total;
    public int levelValue;
    public TileMap dialogFont;
    public char[][] titleText;
    public char[][] hintText;
    public char[][] statusText;
    public boolean secondGoalMet;
    /**
     * Best stored results for this level; prepareSummary compares them with the targets to choose
     * pass or fail icons in slotOverlays.
     */
    public int rewardCeiling;
    public int bestTime;
    public int bestDepth;
    public boolean fifthGoalMet;
    /**
     * The icon shown beside each of the five goals; goalIcons shows this game's result and
     * slotOverlays the stored one.
     */
    public Sprite[] goalIcons;
    public Sprite[] slotOverlays;
    public char[][] abilitiesDescription;
    public char[][] descriptions;
    public boolean advancedEffects;
    public int singlePrize;
	private int[] auxValues;
	private int auxValue;
	private int auxCount;
	private boolean[] auxFlags;
	private int[] auxTable;
	public static boolean debugMode;
	public int colorCode;
	public int depth;
	/**
	 * One flag per scoring line, set once the line has been paid so it is never paid twice.
	 */
	public boolean[] lineScored;
	public int scoredLineTotal;
	public int level;
	/**
	 * The 25 card cells. Values 0..99 are numbers still to mark; -1 and codes of 100 and above
	 * count as disabled in isDisabled, and the codes select item images in paint.
	 */
	public int[] alphas;
	public boolean cardFilled;
	/**
	 * Per player counter raised by a cheat code up to 4; its value appears in brackets on option
	 * text 177.
	 */
	public int[] cheatCounters;
	public char[][] footerText;
	
	/**
	 * Turns played in this level; isBelowLimit allows turns while it is below 20.
	 */
	public int frameCounter;
	/**
	 * Free picks granted by item 102 on the card; while positive, findMarkableCells lets any cell
	 * be marked.
	 */
	public int stepsLeft;
	/**
	 * Marks made with a real reel match (target other than -2); five of them earn achievement 1.
	 */
	public int consecutiveTurns;
    private static int[] keysA;
    public static MIDlet midlet;
    public static String appUrl = "";
    public static TileMap currentBoard;
    private int[] valuesL;
    private int frameCounter3;
    private int frameCounter4;
    public int baseIndex;
    public String[] names;
    public String[] details;
    public TileMap parent;
    /**
     * Result of findMarkableCells per card cell: the reel column that may mark it, -2 when any
     * cell may be picked, -1 when it cannot be marked.
     */
    public int[] coords;
    /**
     * Reel column holding item 102, or -1; while set, every other reel button is drawn as
     * disabled.
     */
    public int focusCol;
    /**
     * Step direction of the animation: 1 forward, -1 backward, 0 holding.
     */
    public int direction;
    /**
     * Popup kinds passed to layoutPopup and addText; both place a plain pointer at a given point.
     */
    public static final int HUD_LABEL = 1;
    public static final int WORLD_POPUP = 6;
    /**
     * Screen positions of the 12 marks around the card, set by the four-flag constructor.
     */
    private int[] slotYs;
    private int[] slotXs;
    /**
     * Up to five path segments (three-slot instances) that appendEntry fills and scheduleStep
     * walks.
     */
    private TileMap[] pathEntries;
    private int index;
    private int originYScaled;
    private int secondRowY;
    private int halfIconWidth;
    private int[] rowOffsets;
    private int[] rowHeights;
    private int halfIconHeight;
    public int dialogPadding;
    /**
     * Font records registered by loadFont; TileMap(int, boolean) looks them up by id.
     */
    private static Vector loadedFonts;
    public static TileMap blackNumbers;
    public static TileMap largeFont;
    private char[][] labels;
    private int[] frameIndices;
    private int cursorY;
    private int cursorX;
    public Sprite panelSprite;
    public int scrollY;
    public int activeIndex;
    public boolean hidden;
    public int[] cellValues;
    public int nextIndex;
    public char[][] helpText;
    public char[][] errorText;
    public int frameY;
    public int titleHeight;
    public int titleWidth;
    /**
     * When false, drawInfo draws nothing.
     */
    public boolean fullScreen;

    private int[] anchorPoints2;

    private static Vector sharedItems;

    /**
     * CRC-32 lookup table, built on the first crc32 call.
     */
    private static int[] crcTable;

    public static TileMap smallNumbers;

    public static TileMap smallGrayNumbers;

    public static TileMap smallYellowFont;

    private int lastLevel;

    /**
     * Bit mask read by isBitSet: bits 0..11 switch the marks around the card on, and scoreNewLines
     * uses the same test to treat lines as special.
     */
    private int flagBits;

    public TileMap scoreFont;

    /**
     * Per player term that lengthOf adds to baseIndex to form the reward factor.
     */
    public int[] lengths;

    /**
     * Value on each of the five reels: a card number, -1 before the first spin, or an item code of
     * 100 and above.
     */
    public int[] delays;

    /**
     * Reel columns already used this turn; spinReels clears them.
     */
    public boolean[] selected;

    public int localTime;

    public TileMap label;

    public boolean[] visited;

    /**
     * When true, updateAnimation advances this animation instance by time; the (TileMap, int,
     * boolean) constructor sets it.
     */
    public boolean autoStart;

   private static int[] values;
   private int[] buffer;

    static {
        // Fills the shared tables once when the class loads, before any instance exists;
        // randomizeCells, spawnTrails, scoreNewLines, pollInput and the sound code read them.
        DIR_Y = decodeInts(6, "");
        DIR_X = decodeInts(0, "");
        MOVE_DELAYS = new int[]{};
        bufferTable = decodeInts(179, "");
        PATTERN_TABLE = new int[]{};
        arraySize = 1536;
        glyphOffsets = new int[][]{decodeInts(84, ""), decodeInts(66, ""), decodeInts(24, ""), decodeInts(30, ""), decodeInts(18, ""), decodeInts(54, ""), decodeInts(36, ""), decodeInts(120, ""), decodeInts(126, ""), decodeInts(78, ""), decodeInts(150, ""), decodeInts(42, ""), decodeInts(144, ""), decodeInts(72, ""), decodeInts(90, ""), decodeInts(114, ""), decodeInts(96, ""), decodeInts(138, ""), decodeInts(60, ""), decodeInts(108, ""), decodeInts(12, ""), decodeInts(48, ""), decodeInts(132, ""), decodeInts(102, "")};
        soundFiles = new String[]{"/sq-theme-0.mid", "audio/midi", "/coin.mid", "audio/midi", "/deal.mid", "audio/midi", "/debit.mid", "audio/midi", "/gameend.mid", "audio/midi", "/match.mid", "audio/midi", "/reel1.mid", "audio/midi", "/reel2.mid", "audio/midi", "/reel3.mid", "audio/midi", "/reel4.mid", "audio/midi", "/reel5.mid", "audio/midi", "/shuffle.mid", "audio/midi", "/slingo.mid", "audio/midi"};
        decodeInts(156, "");
    }
    /**
     * Slot 0 means different things by record kind: a path segment's start point, an animation
     * pack's block starts, or a highlight's cell list. These three getters read it under each
     * role's name.
     */
    public int[] getStartPoint() {
        return ((int[]) getSlot(0));
    }

    public int[] getBlockStarts() {
        return ((int[]) getSlot(0));
    }

    public int[] getCells() {
        return ((int[]) getSlot(0));
    }

    /**
     * Slot 2 of a path segment holds its duration in milliseconds as a one-element array, so
     * callers can write through it.
     */
    public int[] getDuration() {
        return ((int[]) getSlot(2));
    }

    public int[] getEndPoint() {
        return ((int[]) getSlot(1));
    }

    public char[][][] getFrames() {
        return ((char[][][]) getSlot(1));
    }

    /**
     * getLabel and getTitle read slots 5 and 4 as character arrays; which records hold text there
     * depends on the constructor that built them.
     */
    public char[] getLabel() {
        return ((char[]) getSlot(5));
    }

    public char[] getTitle() {
        return ((char[]) getSlot(4));
    }

    /**
     * Runs one frame for the board and returns false only while turnPhase is 2. In order it
     * updates soft-key labels, limits the step to 50 ms, handles keys for the popup or the turn,
     * pulses the cursor alpha, drives the summary, ticks queued commands, then advances the input
     * badge, bonus squares, mark blinks, floating labels, the front highlight effect, animations
     * and particles.
     */
    public boolean update() {
        // With clearMode 1, labels are recomputed only while the main board is busy, and mainBoard
        // rather than this instance decides them; any other mode simply republishes the labels
        // already held.
        switch (GameScreen.instance.clearMode) {
            case 1:
                if (mainBoard.busy) {
                    if (mainBoard.turnPhase == 2 || mainBoard.hasPopup) {
                        if (mainBoard.active2) {
                            this.labelChars = (char[]) GameScreen.instance.getOkCommand();
                            this.alternateChars = (char[]) GameScreen.instance.getMenuCommand();
                        } else {
                            this.labelChars = (char[]) GameScreen.instance.getSelectCommand();
                            this.alternateChars = null;
                        }
                    } else if (GameScreen.instance.peekValue() != 6 && GameScreen.instance.peekValue() != 4) {
                        if (mainBoard.summaryOpen || !mainBoard.active2) {
                            this.labelChars = (char[]) GameScreen.instance.getSelectCommand();
                            this.alternateChars = null;
                        } else {
                            this.labelChars = null;
                            this.alternateChars = (char[]) GameScreen.instance.getMenuCommand();
                        }
                    }

                    GameScreen.instance.rightCommand = this.alternateChars;
                    GameScreen.instance.leftCommand = this.labelChars;
                }
                break;

            default:
                GameScreen.instance.rightCommand = this.alternateChars;
                GameScreen.instance.leftCommand = this.labelChars;
        }

        // The first call seeds the clock, so its elapsed time is 0.
        if (lastUpdateMs == 0) {
            lastUpdateMs = System.currentTimeMillis();
        }
        int elapsed = (int) (System.currentTimeMillis() - lastUpdateMs);
        if (elapsed > 50) { // 單幀不超過 50 ms
            // Long gaps are cut to 50 ms: lastUpdateMs is moved to 50 ms before now, and the +=
            // elapsed after the try block brings it to now. For a 180 ms gap, lastUpdateMs gains
            // 130 here and 50 at the end, and the other 130 ms never reach the game.
            lastUpdateMs += elapsed;
            lastUpdateMs -= 50;
            elapsed = 50;
        }

        try {

            if (active) {

                // Keys 15 and 16 scroll the hint dialog; paint passes anchorIndex to showDialog
                // and stores what it returns.
                if (hasPopup) {
                    if (gameCanvas.isKeyPressed(15)) {
                        anchorIndex--;
                    } else if (gameCanvas.isKeyPressed(16)) {
                        anchorIndex++;
                    }
                }

                // isActive means a layoutPopup dialog is open; without one the keys drive the turn
                // phases below.
                if (!isActive()) {
                    // A paused menu closes on key 14 or 21 and also clears the hint popup and its
                    // sprite.
                    if (pausedMenu) {
                        if (gameCanvas.isKeyPressed(14) || gameCanvas.isKeyPressed(21)) {
                            pausedMenu = false;
                            hasPopup = false;
                            activeSprite = null;
                        }
                    } else {
                        switch (turnPhase) {
                            case 0:
                                // Only player 0 can start a turn; key 14 queues action 6.
                                if (GameScreen.instance.currentPlayer == 0 && gameCanvas.isKeyPressed(14)) {
                                    addCommand(ActionRouter.create(6));
                                }
                                break;

                            case 1:
                                if (GameScreen.instance.currentPlayer == 0) {
                                    // Key 14 marks the cell under the cursor. stepCursor 1 and 2
                                    // move the row in columnCount, 3 and 4 the column in
                                    // cursorCol, and each wraps from 0 to 4 and back.
                                    if (gameCanvas.isKeyPressed(14)) {
                                        markCell(columnCount, cursorCol);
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
                                    // Keys 1, 3, 7 and 9 move diagonally by calling two single
                                    // steps, so both wraps apply; for example key 9 from row 4,
                                    // column 4 goes to row 0, column 0.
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
                                // On the intro screen a key asks GameScreen to move to state 15.
                                if (gameCanvas.isKeyPressed(14) || gameCanvas.isKeyPressed(21)) {
                                    GameScreen.instance.pending(15);
                                }
                                break;

                            case 3:
                                // Key 14 or 21 queues action 0 and returns the turn to phase 0.
                                if (gameCanvas.isKeyPressed(14) || gameCanvas.isKeyPressed(21)) {
                                    addCommand(ActionRouter.create(0));
                                    turnPhase = 0;
                                    hasPopup = false;
                                }
                                break;
                        }
                    }
                } else {
                    if (gameCanvas.isKeyPressed(14)) {
                        // Confirming a kind 5 popup with options queues the chosen action for the
                        // current player first; action 19 then reports which popup kind closed,
                        // and clearing the popup fields with itemCount 0 closes it.
                        if (itemCount == 5 && optionIds != null) {
                            ActionRouter action = ActionRouter.create(optionIds[(cursorIndex << 1) + 1]);
                            action.setTarget(GameScreen.instance.currentPlayer);
                            addCommand(action);
                        }
                        ActionRouter action = ActionRouter.create(19);
                        action.setLevel(itemCount);
                        addCommand(action);
                        this.dialogMessage = null;
                        this.optionLabels = null;
                        this.optionPositions = null;
                        this.optionIds = null;
                        this.dialogIcons = null;
                        this.buttonPositions = null;
                        itemCount = 0;
                    }
                    // The cursor wraps around optionLabels. Stepping before 0 goes to the last
                    // entry, and stepping past the last goes back to 0.
                    if ((gameCanvas.isKeyPressed(15) || gameCanvas.isKeyPressed(17))) {
                        if (itemCount == 5 && optionIds != null) {
                            cursorIndex--;
                            if (cursorIndex < 0) {
                                cursorIndex = optionLabels.length - 1;
                            }
                        }
                    }
                    if ((gameCanvas.isKeyPressed(16) || gameCanvas.isKeyPressed(18))) {
                        if (itemCount == 5 && optionIds != null) {
                            cursorIndex++;
                            if (cursorIndex >= optionLabels.length) {
                                cursorIndex = 0;
                            }
                        }
                    }
                }

            }

            // The alpha ping-pongs between 0 and 255 in steps of 5 per update call, not per
            // millisecond. A full swing takes 51 calls, and alphaFalling records the current direction.
            if (!this.alphaFalling) {
                this.alphaLevel += 5;
                if (this.alphaLevel >= 255) {
                    this.alphaLevel = 255;
                    this.alphaFalling = true;
                }
            } else {
                this.alphaLevel -= 5;
                if (this.alphaLevel <= 0) {
                    this.alphaLevel = 0;
                    this.alphaFalling = false;
                }
            }

            // scheduleStep moves the panel along its path by the time paint has summed; keys are
            // read only once the panel's y equals the end y of the current segment.
            if (this.summaryOpen) {
                summaryScroller.scheduleStep(lineCount, barPositions);
                if (barPositions[1] == summaryScroller.getCurrentEntry().getEndPoint()[1]) {
                    if (canvasRef.isKeyPressed(15)) {
                        // The list scrolls in steps of two text lines plus gaps; with a font
                        // height of 10 one step is 26, so scrollOffset runs from 0 down to -104.
                        if (scrollOffset < 0) {
                            scrollOffset += (summaryFont.getFirstValue() + 3) * 2;
                        }
                    } else if (canvasRef.isKeyPressed(16)) {
                        if (scrollOffset > -1 * (summaryFont.getFirstValue() + 3) * 2 * 4) {
                            scrollOffset -= (summaryFont.getFirstValue() + 3) * 2;
                        }
                    }

                    // extraFlags picks among 2 options, or 3 when advancedEffects is set, and wraps at
                    // both ends.
                    int optionCount = advancedEffects ? 3 : 2;
                    if (canvasRef.isKeyPressed(17)) {
                        extraFlags--;
                        if (extraFlags < 0) {
                            extraFlags = optionCount - 1;
                        }
                    } else if (canvasRef.isKeyPressed(18)) {
                        extraFlags++;
                        if (extraFlags >= optionCount) {
                            extraFlags = 0;
                        }
                    }

                    if (canvasRef.isKeyPressed(14) || canvasRef.isKeyPressed(21)) {
                        // Option 0 clears the main board's active2 flag before confirming.
                        if (extraFlags == 0) {
                            mainBoard.active2 = false;
                        }
                        confirmed = true;
                        // Unless a community guest plays (dismissable), when no caption has been shown yet,
                        // confirming is taken back. Page 4 is pushed instead and the caption is
                        // marked as shown, so the next confirm goes through.
                        // State 6 then offers the score to the community (page 47) or, without it,
                        // enters it in the high scores (page 10).
                        if (!hasCaption && !GameScreen.instance.dismissable) {
                            GameScreen.instance.duration = GameScreen.instance.elapsedTime;
                            GameScreen.instance.pushValue(4);
                            confirmed = false;
                            hasCaption = true;
                        }
                    }
                }
            }

            int idx;
            // Commands run in queue order. A finished command is removed and idx stays put because
            // the next one shifts into its place; an unfinished blocking command stops the loop so
            // later ones wait; an unfinished non-blocking one lets later commands tick in the same
            // frame.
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
                // inputModeMs serves as a timer here, and -1 means it has not started. Mode 2 changes to
                // mode 1 after 3000 ms and keeps the overshoot. Mode 1 ends after a further 3000
                // ms.
                if (inputModeMs == -1) {
                    inputModeMs = 0;
                } else {
                    inputModeMs += elapsed;
                }

                switch (inputMode) {
                    case 1:
                        if (inputModeMs >= 3000) {
                            // When the result period ends during the marking phase and some cell
                            // can still be marked, visible is cleared.
                            if (mainBoard.turnPhase == 1 && mainBoard.hasAnyCell()) {
                                visible = false;
                            }

                            setInputMode(0);
                        }
                        break;

                    case 2:
                        if (inputModeMs >= 3000) {
                            setInputMode(1);
                            inputModeMs -= 3000;
                        }
                        break;
                }

            }

            // While flashing, the bonus squares jump to new cells whenever more than 333 ms have
            // gathered. The remainder carries over, but a single long frame moves them only once:
            // 700 ms leaves 34 ms and one move.
            if (this.flashing) {
                if (this.lastFrameMs == 0L) {
                    this.lastFrameMs = System.currentTimeMillis();
                }
                final int flashElapsed = (int) (System.currentTimeMillis() - this.lastFrameMs);
                this.flashAccum += flashElapsed;
                if (333 < this.flashAccum) {
                    this.flashAccum %= 333;
                    this.moveBonusSquares();
                }
                this.lastFrameMs += flashElapsed;
            }

            if (lastTickMs == 0L) {
                lastTickMs = System.currentTimeMillis();
            }
            int timerElapsed = (int) (System.currentTimeMillis() - lastTickMs);
            // 每格依隨機間隔切換 cellFlags 狀態
            for (idx = 0; idx < 12; ++idx) {
                if (isBitSet(idx)) {
                    this.markTimers[idx] += timerElapsed;
                    boolean nextFlag = this.cellFlags[idx];
                    while (this.markIntervals[idx] < this.markTimers[idx]) {
                        this.markTimers[idx] -= this.markIntervals[idx];
                        if (!this.cellFlags[idx]) {
                            nextFlag = true;
                        } else {
                            nextFlag = false;
                        }
                        this.markIntervals[idx] = Math.abs(GameScreen.instance.localRandom.nextInt() %
                                (this.cellFlags[idx] ? 4750 : 500));
                        this.markIntervals[idx] += 250;
                    }
                    this.cellFlags[idx] = nextFlag;
                }
            }
            lastTickMs += timerElapsed;

            // Each floating label adds the real time since it was last seen to its elapsed time,
            // moves along its path segment into slot 5, and is dropped once 500 ms have passed,
            // the same duration addLabel gives its path.
            for (idx = 0; idx < children.size(); ++idx) {
                TileMap child;
                boolean unused = ((child = (TileMap) children.elementAt(idx)).animating);
                long currentMs = System.currentTimeMillis();

                if (((long[]) child.getSlot(4))[0] != 0L) {
                    ((long[]) child.getSlot(3))[0] += currentMs - ((long[]) child.getSlot(4))[0];
                }

                final int elapsedMs = (int) ((long[]) child.getSlot(3))[0];
                ((TileMap) child.getSlot(0)).interpolate(elapsedMs, (int[]) child.getSlot(5));
                ((long[]) child.getSlot(4))[0] = currentMs;

                final boolean finished = ((long[]) child.getSlot(3))[0] >= 500L;
                if (finished) {
                    children.removeElementAt(idx);
                }
            }

            // Only the front effect runs. Its slots hold: 0 cells, 1 accumulated ms, 2 step count
            // or start index, 3 right reach, 4 left reach, 5 and 6 whether each side is still
            // spreading (slot 6 also blinks mode 3), 7 mode, 8 last-seen time, 9 and 10 the
            // label's points and multiplier.
            if (!pending.isEmpty()) {
                TileMap effect;
                boolean unused = ((effect = (TileMap) pending.firstElement()).animating);
                long currentMs = System.currentTimeMillis();

                if (((long[]) effect.getSlot(8))[0] != 0L) {
                    ((long[]) effect.getSlot(1))[0] += currentMs - ((long[]) effect.getSlot(8))[0];
                }

                final TileMap mainBoard = TileMap.mainBoard;
                // Mode 4 sends a burst every 200 ms: step 1 at the centre cell, step 2 at the
                // eight cells around it, step 3 at the sixteen outer cells; the effect finishes at
                // step 4, which sends nothing.
                if (((int[]) effect.getSlot(7))[0] == 4) {
                    if (((long[]) effect.getSlot(1))[0] >= 200L) {
                        ++((int[]) effect.getSlot(2))[0];
                        if (((int[]) effect.getSlot(2))[0] != 1) {
                            if (((int[]) effect.getSlot(2))[0] != 2) {
                                if (((int[]) effect.getSlot(2))[0] == 3) {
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
                        ((long[]) effect.getSlot(1))[0] = 0L;
                        ((long[]) effect.getSlot(8))[0] = 0L;
                    }
                    ((long[]) effect.getSlot(8))[0] = currentMs;
                } else if (((int[]) effect.getSlot(7))[0] != 3) {
                    // Modes other than 3 and 4 spread from the start index one cell each way every
                    // 60 ms along the cell list; mode 2 uses its own trail colour.
                    int trailColor = -256;
                    if (((int[]) effect.getSlot(7))[0] == 2) {
                        trailColor = -7722014;
                    }
                    if (((long[]) effect.getSlot(1))[0] > 60L) {
                        final int[] cells = (int[]) effect.getSlot(0);
                        final int nextRight = ((int[]) effect.getSlot(3))[0] + 1;
                        int nextLeft = ((int[]) effect.getSlot(4))[0] - 1;

                        // A side that runs off its end stops spreading and clears its flag; the
                        // effect finishes once both flags are clear.
                        if (nextLeft >= 0) {
                            mainBoard.spawnTrails(1, mainBoard.centerX(cells[nextLeft] % 5),
                                    mainBoard.centerY(cells[nextLeft] / 5), trailColor);
                        } else {
                            nextLeft = 0;
                            ((boolean[]) effect.getSlot(5))[0] = false;
                        }
                        int newRight;
                        if (nextRight < cells.length) {
                            mainBoard.spawnTrails(1, mainBoard.centerX(cells[nextRight] % 5),
                                    mainBoard.centerY(cells[nextRight] / 5), trailColor);
                            newRight = nextRight;
                        } else {
                            ((boolean[]) effect.getSlot(6))[0] = false;
                            newRight = cells.length - 1;
                        }
                        ((int[]) effect.getSlot(3))[0] = newRight;
                        ((int[]) effect.getSlot(4))[0] = nextLeft;
                        ((long[]) effect.getSlot(1))[0] = 0L;
                        ((long[]) effect.getSlot(8))[0] = 0L;
                    } else {
                        ((long[]) effect.getSlot(8))[0] = currentMs;
                    }
                } else {
                    // Mode 3 toggles slot 6 every 40 ms and counts each switch to true, so it
                    // finishes after 20 on and off cycles, at least 1600 ms.
                    if (((long[]) effect.getSlot(1))[0] >= 40L) {
                        if (!((boolean[]) effect.getSlot(6))[0]) {
                            ((boolean[]) effect.getSlot(6))[0] = true;
                            ++((int[]) effect.getSlot(2))[0];
                        } else {
                            ((boolean[]) effect.getSlot(6))[0] = false;
                        }
                        ((long[]) effect.getSlot(1))[0] = 0L;
                        ((long[]) effect.getSlot(8))[0] = 0L;
                    }
                    ((long[]) effect.getSlot(8))[0] = currentMs;
                }

                boolean finished;
                if (((int[]) effect.getSlot(7))[0] != 3) {
                    if (((int[]) effect.getSlot(7))[0] != 4) {
                        finished = (!((boolean[]) effect.getSlot(6))[0] &&
                                !((boolean[]) effect.getSlot(5))[0]);
                    } else {
                        finished = (((int[]) effect.getSlot(2))[0] > 3);
                    }
                } else {
                    finished = (((int[]) effect.getSlot(2))[0] >= 20);
                }

                // A finished effect leaves a floating score label at its last cell unless it is
                // mode 4, and the next queued effect immediately gets its opening burst: every
                // cell for mode 3, or its start cell for modes 0 to 2.
                if (finished) {
                    pending.removeElement(effect);

                    final int[] cells = effect.getCells();
                    if (effect.getSize() != 4) {
                        addLabel(((int[]) effect.getSlot(9))[0],
                                ((int[]) effect.getSlot(10))[0],
                                cells[cells.length - 1]);
                    }
                    if (!pending.isEmpty()) {
                        final TileMap nextEffect = (TileMap) pending.firstElement();
                        if (nextEffect.getSize() != 4) {
                            int trailColor;
                            if (nextEffect.getSize() != 3) {
                                trailColor = -256;
                                final int startCell = nextEffect.getCells()[((int[]) nextEffect.getSlot(2))[0]];
                                if (nextEffect.getSize() == 2) {
                                    trailColor = -7722014;
                                }
                                mainBoard.spawnTrails(1, mainBoard.centerX(startCell % 5),
                                        mainBoard.centerY(startCell / 5), trailColor);
                            } else {
                                final int[] nextCells = nextEffect.getCells();
                                for (int i = 0; i < nextCells.length; ++i) {
                                    mainBoard.spawnTrails(1, mainBoard.centerX(nextCells[i] % 5),
                                            mainBoard.centerY(nextCells[i] / 5), -1);
                                }
                            }
                        }
                    }
                }
            }
            // The title overlay and cursor panel advance by time inside updateAnimation, so they
            // keep running even while other parts of this method are skipped.
            overlay.updateAnimation();
            if (cursorPanel != null) {
                cursorPanel.updateAnimation();
            }

            if (lastAnimMs == 0L) {
                lastAnimMs = System.currentTimeMillis();
            }
            timerElapsed = (int) (System.currentTimeMillis() - lastAnimMs);
            // 移動各項，越過終點者以最後一項取代並移除
            final int secondsFixed = divFixed(timerElapsed << 12, 1000 << 12);
            for (int item = 0; item < count2; ) {
                particleXs[item] += mulFixed(secondsFixed, particleSpeedXs[item]);
                particleYs[item] += mulFixed(secondsFixed, particleSpeedYs[item]);
                if ((particleSpeedXs[item] < 0 && particleXs[item] < particleTargetXs[item])
                        || (0 < particleSpeedXs[item] && particleTargetXs[item] < particleXs[item])
                        || (particleSpeedYs[item] < 0 && particleYs[item] < particleTargetYs[item])
                        || (0 < particleSpeedYs[item] && particleTargetYs[item] < particleYs[item])) {
                    // A particle past its target is replaced by the last one and the count
                    // shrinks; item is not advanced so the moved particle is tested in the same
                    // pass.
                    if (item < count2) {
                        if (item < count2 - 1) {
                            particleTargetXs[item] = particleTargetXs[count2 - 1];
                            particleTargetYs[item] = particleTargetYs[count2 - 1];
                            particleXs[item] = particleXs[count2 - 1];
                            particleYs[item] = particleYs[count2 - 1];
                            particleSpeedXs[item] = particleSpeedXs[count2 - 1];
                            particleSpeedYs[item] = particleSpeedYs[count2 - 1];
                            particleColors[item] = particleColors[count2 - 1];
                        }
                        --count2;
                    }
                } else {
                    ++item;
                }
            }
            lastAnimMs += timerElapsed;

            // After addScore starts the blink, dirty clears once more than 1000 ms have passed.
            flagBits2 += elapsed;
            if (dirty && flagBits2 > 1000) {
                flagBits2 = 0;
                dirty = false;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        // The clamped elapsed is added here, after all processing, so lastUpdateMs ends equal to
        // the time this frame was measured against.
        lastUpdateMs += elapsed;
        elapsedTotal += elapsed;

        return (turnPhase != 2);
    }

	/**
	 * Queues a highlight effect over cells for update and paint to play in turn. Mode 0 fires a
	 * burst at cell at once; mode 3 bursts over all cells only if nothing is queued, since
	 * otherwise the burst comes when it reaches the front. Spreading starts from the position of
	 * cell in cells, the last match winning, or from the last cell for mode 2; modes 3 and 4 start
	 * from 0.
	 */
	public void addHighlight(int cell, int[] cells, int mode, int firstOption, int secondOption)
	{
		TileMap highlight = new TileMap(false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false, false, false, false, false, false);
		if (mode != 0)
		{
			if (mode == 3 && pending.isEmpty())
			{
				for (int i = 0; i < cells.length; i++)
				{
					mainBoard.spawnTrails(1, mainBoard.centerX(cells[i] % 5), mainBoard.centerY(cells[i] / 5), 0);
				}
			}
		}
		else
		{
			mainBoard.spawnTrails(1, mainBoard.centerX(cell % 5), mainBoard.centerY(cell / 5), -256);
		}
		highlight.setSlot(0, cells);
		((int[]) highlight.getSlot(7))[0] = mode;
		((long[]) highlight.getSlot(8))[0] = 0L;
		((long[]) highlight.getSlot(1))[0] = 0L;
		((boolean[]) highlight.getSlot(5))[0] = true;
		((boolean[]) highlight.getSlot(6))[0] = true;
		((int[]) highlight.getSlot(9))[0] = firstOption;
		((int[]) highlight.getSlot(10))[0] = secondOption;
		if (mode == 2)
		{
			cell = cells[cells.length - 1];
		}
		int position = 0;
		if (mode != 3)
		{
			if (mode == 4)
			{
				((int[]) highlight.getSlot(2))[0] = 0;
			}
			else
			{
				for (; position < cells.length; position++)
				{
					if (cells[position] == cell)
					{
						((int[]) highlight.getSlot(2))[0] = position;
						((int[]) highlight.getSlot(4))[0] = position;
						((int[]) highlight.getSlot(3))[0] = position;
					}
				}
			}
		}
		else
		{
			((boolean[]) highlight.getSlot(6))[0] = true;
			((int[]) highlight.getSlot(2))[0] = 0;
		}
		pending.addElement(highlight);
	}

	/**
	 * Draws frame of this animation pack into target at x, y, first drawing any frame it links to
	 * so the linked parts lie underneath. Parts whose image is not loaded yet are loaded on first
	 * use. The result has bit 1 set if any part had an image and bit 2 if any part's image was
	 * missing, combined across linked frames.
	 */
	public int drawFrame(TileMap target, int frame, int rootFrame, int x, int y)
	{
		short[] table = TileMap.shortTable;
		int result = 0;
		if (rootFrame == -1)
		{
			rootFrame = frame;
		}
		int[] blockStarts = getBlockStarts();
		// Each frame record takes 7 table entries starting at blockStarts[2]; entries 4, 5 and 6 hold
		// the linked frame, the offset of its parts and the part count.
		int frameOffset = blockStarts[2] + frame * 7;
		// a frame may chain to another frame that is drawn first
		short linkedFrame = table[frameOffset + 4];
		if (linkedFrame != -1)
		{
			result = 0 | drawFrame(target, linkedFrame, rootFrame, x, y);
		}
		short partsOffset = table[frameOffset + 5];
		short partCount = table[frameOffset + 6];
		TileMap[] images = (TileMap[]) getSlot(3);
		String[] imageNames = (String[]) getSlot(1);
		int pieceBase = blockStarts[0];
		for (int part = 0; part < partCount; part++)
		{
			// Each part takes 4 table entries (piece index, x offset, y offset, transform) and
			// each piece 5 (image index, source x, y, width and height).
			int partOffset = partsOffset + part * 4;
			short transform = table[partOffset + 3];
			int pieceOffset = pieceBase + table[partOffset + 0] * 5;
			short srcX = table[pieceOffset + 1];
			short srcY = table[pieceOffset + 2];
			short srcWidth = table[pieceOffset + 3];
			short srcHeight = table[pieceOffset + 4];
			short imageIndex = table[pieceOffset + 0];
			TileMap image = images[imageIndex];
			// images that were not loaded up front are loaded on first use
			if (image == null && imageNames != null)
			{
				int imageFlags = ((int[]) getSlot(2))[imageIndex];
				try
				{
					// A failed load leaves the entry null, so the next draw tries again and
					// reports bit 2 meanwhile.
					image = images[imageIndex] = new TileMap(imageNames[imageIndex], imageFlags);
				}
				catch (Exception e)
				{
				}
			}
			if (image != null)
			{
				result |= 1;
			}
			else
			{
				result |= 2;
			}
			int drawX = table[partOffset + 1] + x;
			int drawY = table[partOffset + 2] + y;
			if (image != null)
			{
				Sprite imageSprite = (Sprite) image.getSlot(0);
				// table coordinates are stored at half scale
				target.graphics.drawRegion(imageSprite.image, srcX * 2, srcY * 2, srcWidth * 2, srcHeight * 2, transform, drawX * 2, drawY * 2, 20);
			}
		}
		return result;
	}

	// Reads an animation pack such as /animations.uspac. GameScreen keeps the result in
	// GameScreen.animations; drawFrame draws one of its frames, and TileMap(TileMap, int, boolean)
	// plays one of its sequences, reading the frame sizes in loadFrame and the step times in
	// updateAnimation. The file holds, in order:
	//   header    unsigned short of 2-bit width codes (see readValue), then one unused byte
	//   counts    pieces, frames (in their width codes), sequences (unsigned short)
	//   pieces    image index (byte), x, y, width, height
	//   frames    part count, x, y, width, height, linked frame (-1 for none), then the parts:
	//             piece index, x, y, flags (byte; a flag bit gives the transform)
	//   sequences step count (unsigned short), then the steps: frame, time in ms (unsigned
	//             short), flags (byte)
	// Everything goes into shortTable from tableSize on: pieces take 5 entries, frames 7 (the
	// last three are linked frame, first part and part count), parts 4, sequences 2 (first step
	// and step count) and steps 3. The result's slot 0 holds where each block starts: {pieces,
	// piece count, frames, frame count, sequences, sequence count}.
	public static TileMap loadAnimations(String resourceName, String imageList, int[] extraData, int[] extraFlags, boolean deferImages, boolean keepNames)
	{
		TileMap result = null;
		DataInputStream stream;
		int imageCount;
		TileMap[] images;
		String[] imageNames;
		try
		{
			imageCount = 0;
			// The image list is split on commas (character 44): n names need n - 1 commas, so
			// "a.png, b.png" gives 2, and an empty list gives no images and a null images array.
			if (imageList.length() != 0)
			{
				int comma = -1;
				imageCount = 1;
				while (true)
				{
					comma = imageList.indexOf(44, comma + 1);
					if (comma == -1)
					{
						break;
					}
					imageCount++;
				}
			}
			if (imageCount != 0)
			{
				images = new TileMap[imageCount];
			}
			else
			{
				images = null;
			}
			// Names are kept only when asked for or when loading is deferred, since drawFrame
			// needs them to load images later.
			if (!(keepNames | deferImages))
			{
				imageNames = null;
			}
			else
			{
				imageNames = new String[imageCount];
			}
			int start = 0;
			for (int index = 0; index < imageCount; index++)
			{
				int end = imageList.indexOf(44, start);
				if (end == -1)
				{
					end = imageList.length();
				}
				String name = imageList.substring(start, end).trim();
				start = end + 1;
				if (imageNames != null)
				{
					imageNames[index] = name;
				}
				// Eager loading runs the garbage collector before each image to make room; an
				// image that fails stays null and drawFrame retries it only if names were kept.
				if (!deferImages)
				{
					try
					{
						System.gc();
						images[index] = new TileMap(name, 255);
					}
					catch (Exception ignored)
					{
					}
				}
			}
			// Any failure up to opening the pack returns null.
			stream = openResource(resourceName);
		}
		catch (Exception e)
		{
			return result;
		}
		TileMap loaded;
		try
		{
			// the header holds the byte widths of the values that follow
			short header = readValue(stream, 1);
			readValue(stream, 0);
			int[] imageFlags;
			if (imageCount != 0)
			{
				imageFlags = new int[imageCount];
			}
			else
			{
				imageFlags = null;
			}
			// Each 2-bit field of the header picks how readValue reads a group of values: 0
			// unsigned byte, 1 unsigned short, 2 signed byte, 3 signed short. Bits 0-1 cover piece
			// indices, 2-3 piece coordinates, 4-5 piece sizes and 6-7 frame numbers.
			int sizeWidth = header >>> 4 & 3;
			int countWidth = header >>> 6 & 3;
			int pieceIndexWidth = header >>> 0 & 3;
			short pieceCount = readValue(stream, pieceIndexWidth);
			short frameCount = readValue(stream, countWidth);
			int sequenceCount = stream.readUnsignedShort();
			int pieceBase = TileMap.tableSize;
			short[] table = TileMap.shortTable;
			int pos = TileMap.tableSize;
			int pieceCoordWidth = header >>> 2 & 3;
			// pieces: image index, x, y, width, height
			for (int piece = 0; piece < pieceCount; piece++)
			{
				int next = pos + 1;
				table[pos] = readValue(stream, 0);
				table[next] = readValue(stream, pieceCoordWidth);
				int slot = next + 1;
				table[slot] = readValue(stream, pieceCoordWidth);
				slot++;
				table[slot] = readValue(stream, sizeWidth);
				int last = slot + 1;
				pos = last + 1;
				table[last] = readValue(stream, sizeWidth);
			}
			int frameSizeWidth = header >>> 10 & 3;
			int partCountWidth = header >>> 12 & 3;
			int partCoordWidth = header >>> 14 & 3;
			// Frame records fill a fixed block of 7 entries each, while their parts are appended
			// after that block; each frame records the position its parts start at, before reading
			// them.
			int partPos = pos + 7 * frameCount;
			int framePos = pos;
			int boundsWidth = header >>> 8 & 3;
			// frames take 7 entries each; their parts follow after all frames
			for (int frame = 0; frame < frameCount; frame++)
			{
				int next = framePos + 1;
				short partCount = readValue(stream, partCountWidth);
				table[framePos] = readValue(stream, boundsWidth);
				table[next] = readValue(stream, boundsWidth);
				int slot = next + 1;
				table[slot] = readValue(stream, frameSizeWidth);
				slot++;
				table[slot] = readValue(stream, frameSizeWidth);
				slot++;
				table[slot] = readValue(stream, countWidth);
				slot++;
				table[slot] = (short) partPos;
				int last = slot + 1;
				framePos = last + 1;
				table[last] = partCount;
				short part = 0;
				while (part < partCount)
				{
					int partNext = partPos + 1;
					// The piece index is stored and also used to find the piece's image, so that
					// each image gathers the flags of every part drawn from it; these become the
					// imageFlags passed to the image loader in drawFrame.
					int pieceOffset = pieceBase + (table[partPos] = readValue(stream, pieceIndexWidth)) * 5 + 0;
					table[partNext] = readValue(stream, partCoordWidth);
					int partSlot = partNext + 1;
					int partLast = partSlot + 1;
					table[partSlot] = readValue(stream, partCoordWidth);
					short flags = readValue(stream, 0);
					short imageIndex = table[pieceOffset];
					if (imageFlags != null)
					{
						imageFlags[imageIndex] |= flags;
					}
					partPos = partLast + 1;
					part++;
					// toTransform only recognises a single flag bit, so any other combination
					// gives transform 0.
					table[partLast] = (short) toTransform(flags);
				}
			}
			int sequencePos = partPos;
			// Each sequence header takes 2 entries (step offset and step count); each step takes 3
			// entries: frame, its time in ms (an unsigned short) and a transform.
			int stepPos = partPos + 2 * sequenceCount;
			// sequences: offset and count of their steps, steps follow after all sequences
			for (int sequence = 0; sequence < sequenceCount; sequence++)
			{
				short step = 0;
				short stepCount = readValue(stream, 1);
				table[sequencePos] = (short) stepPos;
				int next = sequencePos + 1;
				sequencePos = next + 1;
				table[next] = stepCount;
				for (; step < stepCount; step++)
				{
					table[stepPos] = readValue(stream, countWidth);
					stepPos++;
					table[stepPos] = readValue(stream, 1);
					int last = stepPos + 1;
					stepPos = last + 1;
					table[last] = (short) toTransform(readValue(stream, 0));
				}
			}
			// Flags are only needed for later loading, so they are dropped when neither names nor
			// deferred loading are in use.
			if (!keepNames && !deferImages)
			{
				imageFlags = null;
			}
			loaded = new TileMap(new int[]{pieceBase, pieceCount, pos, frameCount, partPos, sequenceCount}, imageNames, imageFlags, images);
			// tableSize moves past the last step only after a complete parse, so the next pack
			// appends after this one. shortTable must already be large enough; an overrun is an
			// exception, which closes the stream and returns null.
			TileMap.tableSize = stepPos;
		}
		catch (Throwable failure)
		{
			try
			{
				stream.close();
				throw failure;
			}
			catch (Exception e)
			{
				return result;
			}
		}
		try
		{
			// result is set before close, so a failing close still returns the loaded pack.
			result = loaded;
			stream.close();
			return loaded;
		}
		catch (Exception e)
		{
		}
		return result;
	}

	/**
	 * Draws chars with this bitmap font, or with a null target only measures them, and returns the
	 * advance in pixels. Bit 0x80 of anchor adds an underline and 0x100 a shadow for it; the rest
	 * follows the Graphics anchor bits. The advance is every character's width plus spacing,
	 * trailing spacing included: widths 5 and 6 with spacing 1 give 13.
	 */
	public int drawText(TileMap target, char[] chars, int offset, int length, int x, int y, int anchor)
	{
		int underline;
		if ((anchor & 0x80) == 0)
		{
			underline = 0;
		}
		else
		{
			underline = 1;
		}
		int shadow;
		if ((anchor & 0x100) != 0)
		{
			shadow = 1;
		}
		else
		{
			shadow = 0;
		}
		// The font record comes from loadFont; as used here, metrics[0] and [1] are the glyph cell
		// width and height on the sheet, [2] the baseline offset, [3] the spacing and [4] the
		// width used for characters missing from the charset.
		Object[] font = (Object[]) slots[0];
		int[] metrics = (int[]) font[0];
		int spacing = metrics[3];
		int defaultWidth = metrics[4];
		int clipWidth = 0;
		int columns = 0;
		int glyphWidth = 0;
		int clipHeight = 0;
		String charset = (String) font[1];
		byte[] widths = (byte[]) font[2];
		Sprite glyphSheet = (Sprite) font[4];
		int advance = 0;
		int glyphHeight = 0;
		int clipY = 0;
		int align = anchor & ~0x180;
		int clipX = 0;
		// without a target only the text width is measured
		if (target != null)
		{
			clipX = target.getClipX();
			clipY = target.getClipY();
			clipWidth = target.getClipWidth();
			clipHeight = target.getClipHeight();
			glyphWidth = metrics[0];
			glyphHeight = metrics[1];
			columns = glyphSheet.halfWidth / glyphWidth;
			// BOTTOM (32) lifts the text by the glyph height and BASELINE (64) by the baseline
			// offset; TOP needs no change.
			switch (align & 0x70)
			{
				case 32:
					y -= glyphHeight;
					break;
				case 64:
					y -= ((int[]) ((Object[]) slots[0])[0])[2];
					break;
				default:
					break;
			}
			int scale = 2;
			// The width is measured with the same call and no target. HCENTER (1) moves x left by
			// half of it and RIGHT (8) by all of it: a 40-pixel text shifts by 20 or 40.
			switch (align & 0xd)
			{
				case 1:
					scale = 1;
					x -= scale * drawText(null, chars, offset, length, x, y, align) / 2;
					break;
				case 8:
					x -= scale * drawText(null, chars, offset, length, x, y, align) / 2;
					break;
				default:
					break;
			}
		}
		int end = offset + length;
		while (offset < end)
		{
			// The glyph index is the character's position in the charset; on a sheet with columns
			// glyphs per row, glyph g sits at column g % columns and row g / columns.
			int glyph = charset.indexOf(chars[offset], 0);
			int charWidth;
			if (glyph >= 0)
			{
				charWidth = widths[glyph] & 0xff;
			}
			else
			{
				charWidth = defaultWidth;
			}
			if (charWidth != 0)
			{
				if (target != null)
				{
					// The clip is restored to the caller's and then narrowed to one character
					// cell, so drawing the whole sheet offset by the glyph's position shows only
					// that glyph.
					target.setClipRect(clipX, clipY, clipWidth, clipHeight);
					int charX = x + advance;
					target.clipRect(charX, y, charWidth, glyphHeight);
					target.drawImage(glyphSheet, charX - glyph % columns * glyphWidth, y - glyph / columns * glyphHeight, 20);
				}
			}
			else
			{
				// Zero-width glyphs are not drawn but still advance by the default width.
				charWidth = defaultWidth;
			}
			offset++;
			advance += charWidth + spacing;
		}
		if (target != null)
		{
			target.setClipRect(clipX, clipY, clipWidth, clipHeight);
			// The underline runs the full advance one pixel below the glyphs, with an optional
			// shadow in the inverted RGB colour offset by one pixel.
			if (underline != 0)
			{
				int color = target.getColor();
				if (shadow != 0)
				{
					target.setColor(color ^ 0xffffff);
					target.fillRect(x + 1, y + glyphHeight + 1, advance, 1);
					target.setColor(color);
				}
				target.fillRect(x, y + glyphHeight, advance, 1);
			}
		}
		return advance;
	}

    /**
     * Draws the board screen, or the intro screen while turnPhase is 2. The board is drawn back to
     * front: background, animated panels, turn counter, cached card, cursor, reel buttons, badge,
     * bonus squares and marks, score panels, the front highlight, particles, floating labels,
     * popup, hint dialog and summary.
     */
    public void paint(TileMap dest)
    {
        try {
            // A turnPhase of 2 skips the whole board and draws only the background and the
            // centred intro text. Every other value draws the board and then returns before
            // reaching that branch.
            if (turnPhase != 2) {
                // drawInfo only draws when fullScreen is set.
                drawInfo(dest);
                TileMap drawer = GameScreen.animations;
                TileMap anim;
                if ((anim = cursorPanel) != null && drawer != null) {
                    // In animation instances flagBits2 and entryCount hold the x and y that
                    // setOffset stored.
                    drawer.drawFrame(dest, anim.currentFrame, 0, anim.flagBits2, anim.entryCount);
                }
                // titleWidth and titleHeight are shifted left by 12 into the same fixed-point
                // form as anchorX and anchorY before being scaled. Only the final sums go through
                // roundFixed back to pixels.
                overlay.setOffset(roundFixed(anchorX), roundFixed(anchorY));
                GameScreen.animations.drawFrame(dest, overlay.currentFrame, 0, overlay.flagBits2, overlay.entryCount);
                // Once the limit is reached the counter shows a fixed 20. Below the limit it shows
                // the next action number, frameCounter + 1.
                String counterText = Integer.toString(!isBelowLimit() ? 20 : (frameCounter + 1));
                // Anchor 17 is TOP | HCENTER; the counter sits at half the overlay width (2048 /
                // 4096) and about 0.42 of its height (1720 / 4096).
                counterFont.drawText(
                        dest,
                        counterText.toCharArray(),
                        0,
                        counterText.length(),
                        roundFixed(mulFixed(2048, titleWidth << 12) + anchorX),
                        roundFixed(mulFixed(1720, titleHeight << 12) + anchorY),
                        17);
                if (boardCache != null) {
                    TileMap cacheDest;
                    // The board is rendered into the cached image only when it has changed
                    if (needsRedraw) {
                        cacheDest = boardCache.getPainter();
                        // The cache image starts at the card's top-left corner, so drawing is
                        // shifted back by that corner; the shift is doubled because the Graphics
                        // works at screen scale.
                        cacheDest.graphics.translate(-boardWidth * 2, -originY * 2);
                        char[] numberChars = null;
                        int drawn = 0;
                        // Here row walks horizontally, since it feeds columnLeft, and col walks
                        // vertically through rowTop.
                        for (int row = 0; row < 5; row++) {
                            int tx = columnLeft(row);
                            for (int col = 0; col < 5; col++) {
                                // Cells are stored in a flat 5 x 5 array with cell = col * 5 +
                                // row. That is why cells[i] % 5 gives the x column and cells[i] /
                                // 5 the y row further down. For example, col 2 and row 3 give
                                // cell 13; 13 % 5 = 3 and 13 / 5 = 2.
                                int cell = (col * 5) + row;
                                int ty = rowTop(col);
                                cacheDest.drawImage(GameScreen.instance.getImage(41), tx, ty, 20);
                                boolean set = isSet(GameScreen.instance.flagsValue, cell);
                                if (set) {
                                    // Anchor 3 is HCENTER | VCENTER, centring the image on the
                                    // cell.
                                    cacheDest.drawImage(GameScreen.instance.getImage(42), tx + (cellWidth >> 1), ty + (cellHeight >> 1), 3);
                                }

                                Sprite horizontalLine = GameScreen.instance.getImage(65);
                                // Edge lines are drawn only on the top and bottom rows and the
                                // left and right columns; anchors 36 (BOTTOM | LEFT) and 24 (TOP |
                                // RIGHT) put them outside the cell.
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
                                if (!isDisabled(cell)) {
                                    numberChars = Integer.toString(alphas[cell]).toCharArray();
                                    TileMap font = defaultFont;
                                    // Numbers use defaultFont, or highlightFont on cells set in
                                    // the level flags, unless a free pick, a pending pick or an
                                    // item-102 column is active and this cell cannot be marked, in
                                    // which case activeFont shows it.
                                    if (((delayTurns <= 0) && (lastIndex == -1) && (focusCol == -1)) || (getCell(col, row) != -1)) {
                                        if (set) {
                                            font = highlightFont;
                                        }
                                    } else  {
                                        font = activeFont;
                                    }
                                    font.drawText(cacheDest, numberChars, 0, numberChars.length, tx + (cellWidth >> 1), ty + ((cellHeight - defaultFont.getFirstValue()) >> 1), 17);
                                } else {
                                    // Disabled cells show an image chosen by their code; -1 and
                                    // items 105, 106 and 107 have a second image when the cell is
                                    // set in the level flags.
                                    int imageIndex = -1;
                                    switch (alphas[cell]) {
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
                        // The outer edges are drawn after all cells so no cell covers them.
                        Sprite horizontalEdge = GameScreen.instance.getImage(65);
                        Sprite verticalEdge = GameScreen.instance.getImage(66);
                        cacheDest.drawImage(horizontalEdge, columnLeft(4) + cellWidth - horizontalEdge.halfWidth, originY - horizontalEdge.halfHeight, 20);
                        cacheDest.drawImage(horizontalEdge, columnLeft(4) + cellWidth - horizontalEdge.halfWidth, rowTop(4) + cellHeight, 20);
                        cacheDest.drawImage(verticalEdge, columnLeft(4) + cellWidth, rowTop(4) + cellHeight - verticalEdge.halfHeight, 20);
                        cacheDest.drawImage(verticalEdge, boardWidth - verticalEdge.halfWidth, rowTop(4) + cellHeight - verticalEdge.halfHeight, 20);
                        // The cache stays valid until requestRedraw, the reveal or a cheat sets
                        // needsRedraw again.
                        needsRedraw = false;
                    }
                    dest.drawImage(boardCache, boardWidth, originY, 20);
                }
                if (focused) {
                    // The cursor frame is four 2-unit bars inset one unit inside the cell at row
                    // columnCount and column cursorCol, with the green channel pulsing through
                    // alphaLevel.
                    dest.setColorRgb(0, alphaLevel, 255);
                    dest.fillRect(columnLeft(cursorCol) + 1, rowTop(columnCount) + 1, 2, cellHeight - 2);
                    dest.fillRect(columnLeft(cursorCol) + cellWidth - 2 - 1, rowTop(columnCount) + 1, 2, cellHeight - 2);
                    dest.fillRect(columnLeft(cursorCol) + 1, rowTop(columnCount) + cellHeight - 2 - 1, cellWidth - 2, 2);
                    dest.fillRect(columnLeft(cursorCol) + 1, rowTop(columnCount) + 1, cellWidth - 2, 2);
                }

                // Reel buttons sit on a row just below the card, at the top of the sixth row plus
                // the overlap.
                int y = baseSize + rowTop(5);
                for (int column = 0; column < 5; column++) {
                    int columnValue = getDelay(column);
                    // During a spin, columns after cellPos show nothing (-1) and the column that
                    // is stopping shows a spin image (-2) that alternates with flipped.
                    if (stepMode) {
                        if (cellPos != column) {
                            if (cellPos < column) {
                                columnValue = -1;
                            }
                        } else {
                            columnValue = -2;
                        }
                    }

                    // A used column is disabled unless a 102 column is in focus; while one is,
                    // every other column is disabled, and a pending pick disables them all; during
                    // a spin only the used flag counts.
                    boolean disabled = (focusCol == -1) && selected[column];
                    if (stepMode) {
                        ;
                    } else if ((focusCol != -1) && (focusCol != column)) {
                        disabled = true;
                    } else if (lastIndex != -1) {
                        disabled = true;
                    }

                    Sprite buttonImage = GameScreen.instance.getImage(disabled ? 68 : 67);
                    int x = centerX(column);
                    dest.drawImage(buttonImage, x, y, 17);
                    int imageIndex = -1;
                    switch (columnValue) {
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
                            imageIndex = flipped ? 108 : 109;
                            break;
                        default:
                            // Plain card numbers are written on the button, centred vertically.
                            String valueText = new StringBuffer().append("").append(columnValue).toString();
                            (disabled ? disabledFont : columnFont).drawText(dest, valueText.toCharArray(), 0, valueText.length(), x, (y + ((buttonImage.halfHeight - (disabled ? disabledFont : columnFont).getFirstValue()) >> 1)), 17);
                            break;
                    }
                    Sprite icon = GameScreen.instance.getImage(imageIndex);
                    if (icon != null) {
                        dest.drawImage(icon, x, (y + ((buttonImage.halfHeight - icon.halfHeight) >> 1) + 1), 17);
                    }
                }

                // The badge needs lastPick >= 1, because lastPick indexes bufferTable. It appears
                // in inputMode 2, or in inputMode 1 only while bit 256 of inputModeMs is clear.
                if (hasInput && 1 <= lastPick
                    && ((inputMode == 2) || ((inputMode == 1) && ((inputModeMs & 256) == 0)))) {
                    Sprite badgeImage = GameScreen.instance.getImage(125);
                    if (null != badgeImage) {
                        dest.drawImage(badgeImage, 0, 0, 20);
                        char[] badgeDigits = Integer.toString(bufferTable[lastPick]).toCharArray();
                        badgeFont.drawText(dest, badgeDigits, 0, badgeDigits.length, badgeImage.halfWidth >> 1, ((badgeImage.halfHeight - badgeFont.getFirstValue()) >> 1), 17);
                    }
                    if (null != (badgeImage = GameScreen.instance.getImage(124))) {
                        dest.drawImage(badgeImage, 0, 0, 20);
                    }
                }
                // Bonus squares are drawn centred on cellX and cellY, half an icon in from the
                // cell's top-left corner.
                if (0 < count) {
                    Sprite markImage = GameScreen.instance.getImage(96);
                    if (null != markImage) {
                        for (int mark = 0; mark < 5; mark++) {
                            if (-1 != cellIndex[mark]) {
                                dest.drawImage(markImage, cellX(mark), cellY(mark), 3);
                            }
                        }
                    }
                }
                Sprite mark = GameScreen.instance.getImage(7);
                Sprite activeMark = GameScreen.instance.getImage(8);
                // Each lit mark shows the second image while its blink flag is set.
                for (int i = 0; i < 12; i++) {
                    if (isBitSet(i)) {
                        Sprite cellMark = mark;
                        if (cellFlags[i]) {
                            cellMark = activeMark;
                        }
                        if (null != cellMark)
                            dest.drawImage(cellMark, slotXs[i], slotYs[i], 3);
                    }
                }
                for (int i = 0; i < scores.length; i++) {
                    Sprite scorePanel = GameScreen.instance.getImage(99);
                    // The alternative score panel needs bit 512 of flagBits2, plus either dirty or
                    // the visible player's index matching currentPlayer.
                    if ((dirty ||
                            (GameScreen.instance.isVisible(GameScreen.instance.flagsValue)
                                    && ((i == GameScreen.instance.currentPlayer))))
                            && (0 < (flagBits2 & 512)))
                        scorePanel = GameScreen.instance.getImage(98);
                    // Player 0's panel is right-aligned to the view and player 1's sits at the
                    // left edge; only player 1's gets the extra badge.
                    int x = (0 == i)
                            ? GameScreen.instance.getViewWidth() - scorePanel.halfWidth - 0
                            : 0;
                    if (scorePanel != null) {
                        dest.drawImage(scorePanel, x, 0, 20);
                        if (i == 1) {
                            Sprite badge = GameScreen.instance.getImage(100);
                            if (badge != null) {
                                dest.drawImage(
                                        badge,
                                        x + roundFixed(mulFixed(scorePanel.halfWidth << 12, 122)),
                                        0 + roundFixed(mulFixed(scorePanel.halfHeight << 12, 204)),
                                        20);
                            }
                        }
                    }
                    char[] score = Integer.toString(scores[i]).toCharArray();
                    // Anchor 24 is TOP | RIGHT, so the score ends at about 0.93 of the panel width
                    // (3809 / 4096).
                    scoreFont.drawText(
                            dest,
                            score,
                            0,
                            score.length,
                            x + roundFixed(mulFixed(scorePanel.halfWidth << 12, 3809)),
                            0 + roundFixed(mulFixed(scorePanel.halfHeight << 12, 81)),
                            24);
                }

                if (!pending.isEmpty()) {
                    TileMap batch = (TileMap) pending.firstElement();
                    // Modes 0 to 2 mark cells from the start index out to the right reach and back
                    // to the left reach; mode 3 marks every cell on the off half of its blink;
                    // mode 4 shows only its trails.
                    if (((int[]) (batch.getSlot(7)))[0] != 4) {
                        if ((((int[]) (batch.getSlot(7)))[0] != 3)) {
                            int type = ((int[]) (batch.getSlot(7)))[0];
                            int[] cells = (int[]) (batch.getSlot(0));
                            int rightIndex = ((int[]) (batch.getSlot(3)))[0];
                            int leftIndex = ((int[]) (batch.getSlot(4)))[0];
                            Sprite cellMarker = GameScreen.instance.getImage((type != 0) ? 63 : 62);
                            int startIndex = ((int[]) (batch.getSlot(2)))[0];
                            for (int i = startIndex; i < rightIndex + 1; i++) {
                                dest.drawImage(cellMarker, centerX(cells[i] % 5), centerY(cells[i] / 5), 3);
                            }

                            for (int i = startIndex; (i > leftIndex - 1); i--) {
                                dest.drawImage(cellMarker, centerX(cells[i] % 5), centerY(cells[i] / 5), 3);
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

                int color = dest.getColor();

                for (int i = 0; i < count2; i++) {
                    dest.setColor(particleColors[i]);
                    int x = roundFixed(particleXs[i]);
                    int particleY = roundFixed(particleYs[i]);
                    // Even particles are drawn as an x and odd ones as a plus, each three units
                    // across.
                    if (0 == (i & 1)) {
                        dest.drawLine(x - 1, particleY - 1, x + 1, particleY + 1);
                        dest.drawLine(x - 1, particleY + 1, x + 1, particleY - 1);
                    } else {
                        dest.drawLine(x - 1, particleY, x + 1, particleY);
                        dest.drawLine(x, particleY + 1, x, particleY - 1);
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
                    // A negative slot places the label under a reel button: slot -k means column k
                    // - 1, so -3 is column 2.
                    if (slot >= 0) {
                        cx = centerX(slot % 5);
                        cy = centerY(slot / 5);
                    } else {
                        cx = centerX((-1 * slot) - 1);
                        cy = baseSize + rowTop(5);
                    }
                    // color briefly holds the text width here; lx is the left edge of the centred
                    // text, width / 2 rounded up.
                    color = font.measureChars(text, 0, text.length);
                    int lx = cx - ((color >> 1) + (color & 1));
                    // Keep the centred text inside the left screen edge
                    if (lx < 0) {
                        cx -= lx;
                    }
                    cy += dim[1];
                    font.drawText(dest, text, 0, text.length, cx, cy, 17);
                }

                // The popup box is frameX wide and entryCount tall at dialogBoxX, dialogBoxY, with
                // a one-unit outline.
                if (itemCount != 0) {
                    color = dest.getColor();
                    dest.setColor(0);
                    dest.drawRect(dialogBoxX - 1, dialogBoxY - 1, frameX + 1, entryCount + 1);
                    dest.setColor(-1);
                    dest.fillRect(dialogBoxX, dialogBoxY, frameX, entryCount);

                    for (int i = 0; i < dialogMessage.length; i++) {
                        // Message lines start at buttonY, one font height apart.
                        dialogFont.drawText(dest, dialogMessage[i], 0, dialogMessage[i].length, dialogBoxX + (frameX >> 1), buttonY + (i * dialogFont.getFirstValue()), 17);
                    }

                    if (null != optionIds) {
                        for (int i = 0; i < optionLabels.length; i++) {
                            // The button box is the label width plus 4 pixels, and 1.5 font
                            // heights tall. optionPositions holds x,y pairs, so button i uses entries 2i
                            // and 2i+1.
                            int hbW = dialogFont.measureChars(optionLabels[i], 0, optionLabels[i].length) + 4;
                            int hbH = dialogFont.getFirstValue() + (dialogFont.getFirstValue() >> 1);
                            int hbL = optionPositions[(i << 1) + 0] - 2;
                            int hbT = optionPositions[(i << 1) + 1] - 2;
                            // The option under the cursor gets a filled rectangle two units larger
                            // on every side behind its box.
                            if (i == cursorIndex) {
                                dest.setColor(16711680);
                                dest.fillRect(hbL - 2, hbT - 2, hbW + 1 + 4, hbH + 1 + 4);
                            }
                            dest.setColor(0);
                            dest.drawRect(hbL, hbT, hbW, hbH);
                            dest.setColor(-1);
                            dest.fillRect(hbL + 1, hbT + 1, hbW - 1, hbH - 1);
                            dialogFont.drawText(dest, optionLabels[i], 0, optionLabels[i].length, optionPositions[(i << 1) + 0], optionPositions[(i << 1) + 1], 20);
                        }
                    }

                    // Pointer icons and the highlight icon are drawn at the x, y pairs layoutPopup
                    // stored in buttonPositions.
                    if (null != dialogIcons) {
                        for (int i = 0; i < dialogIcons.length; i++) {
                            Sprite icon = dialogIcons[i];
                            if (null != icon) {
                                dest.drawImage(icon, buttonPositions[(i << 1) + 0], buttonPositions[(i << 1) + 1], 20);
                            }
                        }
                    }

                    dest.setColor(color);
                }

                if (false != hasPopup) {
                    // The sprite goes at the bottom of a square of side bottomOffset centred on
                    // the screen, horizontally centred and just above the height of image 30.
                    anchorIndex = GameScreen.instance.showDialog(dest, bottomOffset, hintLabels, new char[][][]{glyphs}, -15, anchorIndex);
                    if (null != activeSprite) {
                        Sprite icon = GameScreen.instance.getImage(30);
                        int dialogMinY = ((GameScreen.getFixedHeight() - bottomOffset) / 2);
                        int dialogMinX = ((GameScreen.getFixedWidth() - bottomOffset) / 2);
                        int iconOffsetY = (dialogMinY + bottomOffset - activeSprite.halfHeight - icon.halfHeight);
                        int iconOffsetX = (dialogMinX + ((bottomOffset - activeSprite.halfWidth) / 2));
                        dest.drawImage(activeSprite, iconOffsetX, iconOffsetY, 20);
                    }
                }

                try {
                    if (summaryOpen) {
                        drawInfo(dest);
                        // The panel's resting corner plus the path offset from scheduleStep gives
                        // where it is drawn this frame.
                        int panelLeft = armyStrength + barPositions[0];
                        int panelTop = contentY + barPositions[1] + 0;
                        long paintMs = System.currentTimeMillis();
                        // lastPaintTime is 0 on the first paint after prepareSummary, so the clock
                        // starts from that paint.
                        if (lastPaintTime > 0) {
                            lineCount += paintMs - lastPaintTime;
                        }
                        GameScreen.instance.paintMenuBox(dest, dialogSize, dialogSize + 0, panelLeft, panelTop, true);

                        char[] charsToDraw = GameScreen.instance.getText(193, titleText, 1);
                        summaryFont.drawText(dest, charsToDraw, 0, charsToDraw.length, panelLeft + (dialogSize >> 1), panelTop + barSprite.halfHeight, 17);

                        // Goal icons are laid side by side, centred across the view.
                        int iconsLeft = (GameScreen.instance.getViewWidth() - (goalIcons.length * goalIcons[0].halfWidth)) / 2;
                        for (int iconIndex = 0; iconIndex < goalIcons.length; iconIndex++) {
                            dest.drawImage(goalIcons[iconIndex], iconsLeft + (iconIndex * goalIcons[0].halfWidth), panelTop + barSprite.halfHeight + summaryFont.getFirstValue(), 20);
                        }

                        int textTop = dialogPadding + summaryFont.getFirstValue() + goalIcons[0].halfWidth + panelTop + barSprite.halfHeight;
                        int sideMargin = leftIcon.halfWidth;

                        charsToDraw = GameScreen.instance.getText(205, titleText, 1);
                        char[][] drawLines = BaseCanvas.wrapText(summaryFont, charsToDraw, dialogSize - (sideMargin * 2), (char[][]) null);
                        int entryY = 3 + GameScreen.instance.drawTextLines(dest, summaryFont, drawLines, panelLeft + sideMargin, textTop, dialogSize - (sideMargin * 2), 0, charsToDraw.length, true);

                        int txtLeft = panelLeft + infoPaddingX + leftIcon.halfWidth;
                        // Clip the entry list to a whole number of two-line entries
                        int gapHeight = 2 * (summaryFont.getFirstValue() + 3);
                        // For example, with a font height of 10 an entry is 26 tall, so 90 units
                        // of space clip the list to 78.
                        int listHeight = ((panelTop + dialogSize - barSprite.halfHeight - okSprite.halfHeight
                                - summaryFont.getFirstValue() - 3 - entryY)) / gapHeight;
                        listHeight *= gapHeight;
                        dest.setClipRect(txtLeft, entryY, GameScreen.instance.getViewWidth(), listHeight);
                        for (int i = 0; i < 5; i++) {
                            int lineStep = summaryFont.getFirstValue() + 3;

                            int troopGap = (leftIcon.halfWidth);

                            dest.setColor(7356948);
                            dest.fillRect(txtLeft, entryY + scrollOffset, dialogSize - (troopGap * 2) - (infoPaddingX * 2), (2 * summaryFont.getFirstValue()) + 3);

                            summaryFont.drawText(dest, abilitiesDescription[i], 0, abilitiesDescription[i].length, txtLeft, entryY + scrollOffset, 20);

                            // Each entry is revealed one second after the previous one
                            if ((lineCount - 700) < (((i + 1) * 1000))) {
                                dest.drawImage(slotOverlays[i], dialogSize - troopGap - goalIcons[i].halfWidth - infoPaddingX, entryY + scrollOffset + ((2 * summaryFont.getFirstValue()) + 3) / 2, 6);
                                entryY += 2 * lineStep;
                            } else {
                                dest.drawImage(goalIcons[i], dialogSize - troopGap - goalIcons[i].halfWidth - infoPaddingX, entryY + scrollOffset + ((2 * summaryFont.getFirstValue()) + 3) / 2, 6);
                                entryY += lineStep;

                                summaryFont.drawText(dest, descriptions[i], 0, descriptions[i].length, txtLeft, entryY + scrollOffset, 20);

                                entryY += lineStep;
                            }
                        }

                        // labelY is the row of option labels, three units above the button row.
                        int labelY = panelTop + dialogSize - barSprite.halfHeight - okSprite.halfHeight - summaryFont.getFirstValue() - 3 - 3;
                        dest.setClipRect(0, 0, GameScreen.instance.getViewWidth(), GameScreen.instance.getViewHeight());

                        charsToDraw = GameScreen.instance.getText(206, titleText, 1);
                        summaryFont.drawText(dest, charsToDraw, 0, charsToDraw.length, panelLeft + optionOffsets[0], labelY, 20);

                        charsToDraw = GameScreen.instance.getText(207, titleText, 1);
                        summaryFont.drawText(dest, charsToDraw, 0, charsToDraw.length, panelLeft + optionOffsets[1], labelY, 20);

                        if (advancedEffects) {
                            charsToDraw = GameScreen.instance.getText(376, GameScreen.instance.fallbackLines, 10);
                            summaryFont.drawText(dest, charsToDraw, 0, charsToDraw.length, panelLeft + optionOffsets[2], labelY, 20);
                        }

                        // At the top of the list only okSprite shows, centred; at the bottom only
                        // cancelSprite; in between both, separated by buttonGap.
                        if (scrollOffset > -1 * (summaryFont.getFirstValue() + 3) * 2 * 4) {
                            if (scrollOffset < 0) {
                                int buttonLeft = ((dialogSize - (cancelSprite.halfWidth + okSprite.halfWidth + buttonGap)) / 2);
                                dest.drawImage(cancelSprite, panelLeft + buttonLeft, ((panelTop + dialogSize - barSprite.halfHeight - cancelSprite.halfHeight)), 20);
                                dest.drawImage(okSprite, panelLeft + buttonLeft + cancelSprite.halfWidth + buttonGap, ((panelTop + dialogSize - barSprite.halfHeight - okSprite.halfHeight)), 20);
                            } else {
                                dest.drawImage(okSprite, panelLeft + ((dialogSize - okSprite.halfWidth) / 2), ((panelTop + dialogSize - barSprite.halfHeight - okSprite.halfHeight)), 20);
                            }
                        } else {
                            dest.drawImage(cancelSprite, panelLeft + ((dialogSize - cancelSprite.halfWidth) / 2), ((panelTop + dialogSize - barSprite.halfHeight - cancelSprite.halfHeight)), 20);
                        }

                        int softKeyTextId;
                        // The selected option's text is measured so the frame fits it.
                        if (0 != extraFlags) {
                            if (1 != extraFlags) {
                                softKeyTextId = 376;
                                charsToDraw = GameScreen.instance.getText(softKeyTextId, GameScreen.instance.fallbackLines, 10);
                            } else {
                                charsToDraw = GameScreen.instance.getText(207, titleText, 1);
                            }
                        } else {
                            charsToDraw = GameScreen.instance.getText(206, titleText, 1);
                        }
                        // Frame around the selected option
                        dest.setColor(0);
                        dest.fillRect(panelLeft + optionOffsets[extraFlags] - 3 - 1, labelY, 3, summaryFont.getFirstValue());
                        dest.fillRect(panelLeft + optionOffsets[extraFlags] + summaryFont.measureChars(charsToDraw, 0, charsToDraw.length), labelY, 3, summaryFont.getFirstValue());
                        dest.fillRect(panelLeft + optionOffsets[extraFlags] - 3 - 1, labelY + summaryFont.getFirstValue(), 3 + summaryFont.measureChars(charsToDraw, 0, charsToDraw.length) + 3 + 1, 3);
                        dest.fillRect(panelLeft + optionOffsets[extraFlags] - 3 - 1, labelY - 3 + 0, 3 + summaryFont.measureChars(charsToDraw, 0, charsToDraw.length) + 3 + 1, 3);

                        // Remembered so the next paint adds only the time since this one.
                        lastPaintTime = paintMs;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return;
            }
            // The intro screen draws a gradient when no background image is set.
            if (backgroundImage == null) {
                drawGradient(dest, 0, 0, GameScreen.instance.getViewHeight());
            } else {
                dest.drawImage(backgroundImage, 0, 0, 20);
            }
            if (introLines != null) {
                // The intro text is centred vertically: 3 lines with font height 10 take 3 × 10 +
                // 2 × 3 = 36 units.
                GameScreen.instance.drawTextLines(
                        dest,
                        GameScreen.instance.font,
                        introLines,
                        0,
                        (GameScreen.instance.getViewHeight()
                                - ((GameScreen.instance.font.getFirstValue() * introLines.length)
                                + (3 * (introLines.length - 1)))) / 2,
                        GameScreen.instance.getViewWidth(),
                        0,
                        introLines.length,
                        true);
            }
            // Drawing the intro marks the board active and busy, which lets update start reading
            // keys.
            active = true;
            busy = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a popup of the given kind: picks its text table and pointer, wraps the message to 90%
     * of the available width, positions the box next to its pointer (or centres it with option
     * buttons for kinds 5 and 7), keeps it on screen, and records itemCount so update and paint
     * treat it as open. popupArgs is a point for kinds 1 and 6 and text id and action pairs for
     * kinds 5 and 7.
     */
    public void layoutPopup(int kind, int textIndex, int slot, int[] popupArgs, char[] text)
    {
        Sprite topPointer = GameScreen.instance.getImage(91);
        Sprite rightPointer = GameScreen.instance.getImage(93);
        Sprite leftPointer = GameScreen.instance.getImage(92);
        Sprite bottomPointer = GameScreen.instance.getImage(94);
        Sprite plainPointer = GameScreen.instance.getImage(95);
        Sprite highlight = GameScreen.instance.getImage(96);
        int width = 0;
        this.itemCount = kind;
        this.dialogBoxY = 0;
        this.dialogBoxX = 0;
        char[] message;

        switch (this.itemCount)
        {
            case HUD_LABEL:
            case WORLD_POPUP:
                // Both kinds put a plain pointer at the given point; kind 1 takes its text from
                // hintText and kind 6 from helpText.
                if (this.itemCount != HUD_LABEL)
                {
                    message = GameScreen.instance.getText(textIndex, helpText, 6);
                }
                else
                {
                    message = GameScreen.instance.getText(textIndex, hintText, 3);
                }

                width = GameScreen.instance.getViewWidth();
                dialogIcons = new Sprite[]
                {
                    plainPointer
                };
                this.buttonPositions = new int[]
                {
                    popupArgs[0], popupArgs[1] - plainPointer.halfHeight
                };
                break;

            case 2:
                // anchorX and anchorY are 12-bit fixed point here and are rounded to pixels
                // before use.
                width = roundFixed(anchorX);
                message = GameScreen.instance.getText(textIndex, statusText, 5);
                dialogIcons = new Sprite[]
                {
                    leftPointer
                };
                this.buttonPositions = new int[]
                {
                    roundFixed(anchorX) - leftPointer.halfWidth,
                    roundFixed(mulFixed(titleHeight << 12, 3768)) + roundFixed(anchorY)
                };
                break;

            case 3:
                {
                    message = GameScreen.instance.getText(textIndex, statusText, 5);
                    // free space on each side of the cell: left, top, right, bottom
                    int[] distances = new int[4];
                    // Space to the left and above is measured up to where the pointer would start.
                    distances[0] = columnLeft(slot % 5) - rightPointer.halfWidth;
                    distances[1] = rowTop(slot / 5) - topPointer.halfHeight;
                    // Right and bottom free space is measured from the cell's far edge, which is
                    // its start plus the cell size less baseSize.
                    distances[2] = GameScreen.instance.getViewWidth() - (columnLeft(slot % 5) + cellWidth - baseSize) - rightPointer.halfWidth;
                    distances[3] = GameScreen.instance.getViewHeight() - (rowTop(slot / 5) + cellHeight - baseSize) - bottomPointer.halfHeight;
                    Sprite[] pointers = new Sprite[4];
                    pointers[0] = leftPointer;
                    pointers[1] = topPointer;
                    pointers[2] = rightPointer;
                    pointers[3] = bottomPointer;
                    dialogIcons = new Sprite[]
                    {
                        null, highlight
                    };
                    int side = 0;
                    int bestArea = 0;
                    // Entries 2 and 3 are filled with the highlight icon's position after the box
                    // is placed.
                    this.buttonPositions = new int[]
                    {
                        0, 0, 0, 0
                    };

                    // the popup goes on the side with the largest free area
                    while (true)
                    {
                        int previousBest = bestArea;

                        if (side >= distances.length)
                        {
                            break;
                        }

                        int distance = distances[side];
                        int extent;

                        // Top and bottom space is weighed against the view width, left and right
                        // against the view height, so the area is distance times the other
                        // dimension.
                        if ((side & 1) == 1)
                        {
                            extent = GameScreen.instance.getViewWidth();
                        }
                        else
                        {
                            extent = GameScreen.instance.getViewHeight();
                        }

                        bestArea = distance * extent;

                        // The condition reduces to area > best so far, so ties keep the earlier
                        // side in the order left, top, right, bottom.
                        if (0 != 0 ? bestArea > previousBest && (side & 1) == 1 : bestArea > previousBest)
                        {
                            dialogIcons[0] = pointers[side];

                            if (dialogIcons[0] != topPointer && dialogIcons[0] != bottomPointer)
                            {
                                width = distances[side];
                                int left;

                                // A left or right pointer is centred on the cell's height; the box
                                // then goes beside it, limited to that side's free width.
                                if (dialogIcons[0] == rightPointer)
                                {
                                    left = columnLeft(slot % 5) + cellWidth - baseSize;
                                }
                                else
                                {
                                    left = distances[side];
                                }

                                this.buttonPositions[0] = left;
                                this.buttonPositions[1] = rowTop(slot / 5) + (cellHeight - rightPointer.halfHeight >> 1);
                            }
                            else
                            {
                                // A top or bottom pointer is centred on the cell's width, and the
                                // box may use the full view width.
                                width = GameScreen.instance.getViewWidth();
                                this.buttonPositions[0] = columnLeft(slot % 5) + (cellWidth - bottomPointer.halfHeight >> 1);
                                int top;

                                if (dialogIcons[0] == bottomPointer)
                                {
                                    top = rowTop(slot / 5) + cellHeight - baseSize;
                                }
                                else
                                {
                                    top = distances[side];
                                }

                                this.buttonPositions[1] = top;
                            }
                        }
                        else
                        {
                            bestArea = previousBest;
                        }

                        side++;
                    }

                    break;
                }

            case 4:
                message = GameScreen.instance.getText(textIndex, statusText, 5);
                // Kind 4 points down at a reel button: the pointer sits under the card, centred on
                // column slot.
                width = GameScreen.instance.getViewWidth();
                dialogIcons = new Sprite[]
                {
                    topPointer, highlight
                };
                this.buttonPositions = new int[]
                {
                    columnLeft(slot) + (cellWidth - topPointer.halfWidth >> 1), rowTop(5) + baseSize - topPointer.halfHeight, 0, 0
                };
                break;

            default:
                if (kind == 5)
                {
                    message = GameScreen.instance.getText(textIndex, titleText, 1);
                }
                else
                {
                    message = GameScreen.instance.getText(textIndex, footerText, 4);
                }

                // The width comes from the fixed-point VersionInfo.popupRatio times the view width,
                // both in 12-bit fixed point before rounding.
                width = roundFixed(mulFixed(VersionInfo.popupRatio, GameScreen.instance.getViewWidth() << 12));
                break;
        }

        // 3686 is 0.9 in 12-bit fixed point
        frameX = roundFixed(mulFixed(width << 12, 3686));
        char[][] params = new char[1][];

        // Without text, the slot number fills the message's parameter.
        if (text == null)
        {
            text = Integer.toString(slot).toCharArray();
        }

        params[0] = text;
        // Wrapping to frameX - 4 leaves two units of padding each side; the height is one font
        // height per line plus 4.
        dialogMessage = BaseCanvas.wrapText(dialogFont, message, frameX - 4, params);
        this.entryCount = dialogFont.getFirstValue() * dialogMessage.length + 4;
        int maxLineWidth = 0;

        for (int line = 0; line < dialogMessage.length; line++)
        {
            int lineWidth = dialogFont.measureChars(dialogMessage[line], 0, dialogMessage[line].length);

            if (maxLineWidth < lineWidth)
            {
                maxLineWidth = lineWidth;
            }
        }

        // The box then shrinks to the widest line plus padding.
        if (maxLineWidth + 4 < frameX)
        {
            frameX = maxLineWidth + 4;
        }

        if (this.itemCount != 7 && this.itemCount != 5)
        {
            // The box goes above a top or plain pointer, below a bottom pointer, and beside a left
            // or right pointer, centred on its y.
            if (dialogIcons[0] != topPointer && dialogIcons[0] != plainPointer)
            {
                if (dialogIcons[0] != bottomPointer)
                {
                    if (dialogIcons[0] == rightPointer)
                    {
                        this.dialogBoxX = this.buttonPositions[0] + dialogIcons[0].halfWidth;
                        this.dialogBoxY = this.buttonPositions[1] - (this.entryCount >> 1);
                    }
                    else if (dialogIcons[0] == leftPointer)
                    {
                        this.dialogBoxX = this.buttonPositions[0] - frameX;
                        this.dialogBoxY = this.buttonPositions[1] - (this.entryCount >> 1);
                    }
                }
                else
                {
                    this.dialogBoxX = this.buttonPositions[0] - (frameX >> 1);
                    this.dialogBoxY = this.buttonPositions[1] + dialogIcons[0].halfHeight;
                }
            }
            else
            {
                this.dialogBoxX = this.buttonPositions[0] - (frameX >> 1);
                this.dialogBoxY = this.buttonPositions[1] - this.entryCount;
            }
        }
        else
        {
            if (popupArgs != null)
            {
                this.entryCount += dialogFont.getFirstValue();
                // The cursor starts on option 0, except for the exact pair layout {x, 1, y, 30},
                // where it starts on the second option.
                cursorIndex = 0;

                if (popupArgs.length == 4 && popupArgs[1] == 1 && popupArgs[3] == 30)
                {
                    cursorIndex = 1;
                }

                // popupArgs is read as pairs of text id and value, so its length must be even;
                // option i's text id is at 2 * i.
                this.optionIds = popupArgs;
                optionLabels = new char[popupArgs.length >> 1][];
                this.optionPositions = new int[optionLabels.length << 1];
                // totalWidth starts with 2 units per gap between labels.
                int totalWidth = 2 * (optionLabels.length - 1);

                for (int option = 0; option < optionLabels.length; option++)
                {
                    // Text id 177 gets the count from cheatCounters[0] appended in brackets.
                    if (this.optionIds[option << 1] == 177)
                    {
                        optionLabels[option] = new StringBuffer().append(new String(GameScreen.instance.getText(this.optionIds[option << 1], titleText, 1)))
                                .append("(").append(Integer.toString(cheatCounters[0])).append(")").toString().toCharArray();
                    }
                    else
                    {
                        optionLabels[option] = GameScreen.instance.getText(this.optionIds[option << 1], titleText, 1);
                    }

                    totalWidth += dialogFont.measureChars(optionLabels[option], 0, optionLabels[option].length);
                }

                // options go side by side when they fit, otherwise one below the other
                boolean horizontal;

                // Options go side by side only if frameX exceeds their widths plus 8 units each:
                // three options totalling 100 need frameX above 124.
                if (frameX <= totalWidth + 4 * optionLabels.length + 4 * optionLabels.length)
                {
                    horizontal = false;
                }
                else
                {
                    horizontal = true;
                }

                int extraHeight;

                if (!horizontal)
                {
                    // Stacked options take a font height plus 8 each; a single row takes two font
                    // heights.
                    extraHeight = (dialogFont.getFirstValue() + 8) * optionLabels.length;
                }
                else
                {
                    extraHeight = dialogFont.getFirstValue() * 2;
                }

                this.entryCount = this.entryCount + extraHeight;
                // The shift binds after the subtraction, so this centres the box: a width of 176
                // and frameX of 120 give 28.
                this.dialogBoxX = GameScreen.instance.getViewWidth() - frameX >> 1;
                this.dialogBoxY = GameScreen.instance.getViewHeight() - this.entryCount >> 1;
                buttonY = this.dialogBoxY + 2;
                // Side-by-side options get equal gaps before, between and after them.
                int gap = (frameX - totalWidth) / (optionLabels.length + 1);
                int optionX = this.dialogBoxX + gap;
                int optionY = buttonY + dialogFont.getFirstValue() * (dialogMessage.length + 1);

                for (int option = 0; option < optionLabels.length; option++)
                {
                    int[] positions = this.optionPositions;
                    int index = (option << 1) + 0;
                    int left;

                    if (!horizontal)
                    {
                        left = this.dialogBoxX + (frameX - dialogFont.measureChars(optionLabels[option], 0, optionLabels[option].length) >> 1);
                    }
                    else
                    {
                        left = optionX;
                    }

                    positions[index] = left;
                    this.optionPositions[(option << 1) + 1] = optionY;

                    if (horizontal)
                    {
                        optionX += dialogFont.measureChars(optionLabels[option], 0, optionLabels[option].length) + gap;
                    }
                    else
                    {
                        // Stacked options are a font height plus 10 apart.
                        optionY += dialogFont.getFirstValue() + 6 + 4;
                    }
                }
            }
            else
            {
                this.dialogBoxX = GameScreen.instance.getViewWidth() - frameX >> 1;
                this.dialogBoxY = GameScreen.instance.getViewHeight() - this.entryCount >> 1;
            }

            // The title pointer sits above the box, raised by about 0.92 of its own height.
            Sprite titlePointer = GameScreen.instance.getImage(36);
            dialogIcons = new Sprite[]
            {
                titlePointer
            };
            this.buttonPositions = new int[]
            {
                this.dialogBoxX + (frameX - titlePointer.halfWidth >> 1),
                this.dialogBoxY - roundFixed(mulFixed(titlePointer.halfHeight << 12, 3768))
            };
        }

        boolean withHighlight;

        // Kinds 3 and 4 carry the highlight icon on the box corner, so half the icon must also
        // stay on screen.
        if (this.itemCount != 4 && this.itemCount != 3)
        {
            withHighlight = false;
        }
        else
        {
            withHighlight = true;
        }

        // keep the popup inside the screen
        int marginX;

        if (withHighlight)
        {
            marginX = highlight.halfWidth >> 1;
        }
        else
        {
            marginX = 0;
        }

        if (this.dialogBoxX - marginX < 0)
        {
            int newLeft;

            if (withHighlight)
            {
                newLeft = highlight.halfWidth >> 1;
            }
            else
            {
                newLeft = 0;
            }

            this.dialogBoxX = newLeft;
        }
        else if (this.dialogBoxX + frameX > GameScreen.instance.getViewWidth())
        {
            // Too far right, the box is pulled back to end one unit inside the view; the same is
            // done vertically below.
            this.dialogBoxX = GameScreen.instance.getViewWidth() - frameX - 1;
        }

        int marginY;

        if (withHighlight)
        {
            marginY = highlight.halfHeight >> 1;
        }
        else
        {
            marginY = 0;
        }

        if (this.dialogBoxY - marginY < 0)
        {
            int newTop;

            if (withHighlight)
            {
                newTop = highlight.halfHeight >> 1;
            }
            else
            {
                newTop = 0;
            }

            this.dialogBoxY = newTop;
        }
        else if (this.dialogBoxY + this.entryCount > GameScreen.instance.getViewHeight())
        {
            this.dialogBoxY = GameScreen.instance.getViewHeight() - this.entryCount - 1;
        }

        if (this.itemCount == 4 || this.itemCount == 3)
        {
            // The highlight icon is centred on the box's top-left corner.
            this.buttonPositions[2] = this.dialogBoxX - (dialogIcons[1].halfWidth >> 1);
            this.buttonPositions[3] = this.dialogBoxY - (dialogIcons[1].halfHeight >> 1);
        }

        // buttonY is recomputed because clamping may have moved dialogBoxY.
        buttonY = this.dialogBoxY + 2;
    }

    /**
     * Prepares the end-of-level summary: decides whether the third option is offered, fills the
     * five goal lines with text and pass, fail or complete icons, sets the panel's slide-in path
     * and positions the option labels. update and paint then drive it while summaryOpen is set.
     */
    public void prepareSummary()
    {
        GameScreen.instance.leftCommand = null;
        GameScreen.instance.cursorX = GameScreen.instance.getScreen();
        boolean offerExtras;

        // The third option needs the level won, not demo mode, and either not versus play or a
        // hasFlag turn count.
        if (isDone() && !GameScreen.instance.isUnityDemoMode() && (!GameScreen.instance.isVisible(GameScreen.instance.flagsValue) || hasFlag()))
        {
            offerExtras = true;
        }
        else
        {
            offerExtras = false;
        }

        advancedEffects = offerExtras;
        hasCaption = false;
        summaryOpen = true;
        confirmed = false;
        lineCount = 0;
        scrollOffset = 0;
        // The selection starts on option 0, or on option 2 when the third option is offered.
        extraFlags = 0;

        if (advancedEffects)
        {
            extraFlags = 2;
        }

        summaryScroller.resetCounters(true);
        // The time limit is the layout width in seconds, converted to milliseconds.
        int timeLimit = GameScreen.getLayoutWidth(GameScreen.instance.flagsValue) * 1000;
        int targetScore = GameScreen.instance.getScaledTime(GameScreen.instance.flagsValue);
        int targetLines = GameScreen.instance.countSetBits(GameScreen.instance.flagsValue);
        char[][] messageParams = new char[1][];
        messageParams[0] = Integer.toString(targetScore).toCharArray();
        // Each goal line is the first wrapped line of its text with the parameter filled in.
        abilitiesDescription[0] = BaseCanvas.wrapText(summaryFont, GameScreen.instance.getText(194, titleText, 1), GameScreen.instance.getViewWidth(), messageParams)[0];

        // slotOverlays compares the stored best results with the targets; the goal icons below
        // show completeIcon when this game met the goal and fall back to these otherwise.
        if (rewardCeiling >= targetScore)
        {
            slotOverlays[0] = passIcon;
        }
        else
        {
            slotOverlays[0] = failIcon;
        }

        if (secondGoalMet)
        {
            slotOverlays[1] = passIcon;
        }
        else
        {
            slotOverlays[1] = failIcon;
        }

        if (bestTime <= timeLimit && bestTime != 0)
        {
            slotOverlays[2] = passIcon;
        }
        else
        {
            slotOverlays[2] = failIcon;
        }

        if (bestDepth < targetLines)
        {
            slotOverlays[3] = failIcon;
        }
        else
        {
            slotOverlays[3] = passIcon;
        }

        if (!fifthGoalMet)
        {
            slotOverlays[4] = failIcon;
        }
        else
        {
            slotOverlays[4] = passIcon;
        }

        int limitSeconds = timeLimit / 1000;
        int limitMinutes = limitSeconds / 60;
        int limitRest = limitSeconds % 60;
        StringBuffer buf = new StringBuffer();
        // Time is formatted as minutes and zero-padded seconds: 90 seconds give "1:30" and 65 give
        // "1:05".
        buf.append(limitRest);

        while (buf.length() < 2)
        {
            buf.insert(0, '0');
        }

        buf.insert(0, ':');
        buf.insert(0, limitMinutes);
        messageParams[0] = buf.toString().toCharArray();
        abilitiesDescription[2] = BaseCanvas.wrapText(summaryFont, GameScreen.instance.getText(199, titleText, 1), GameScreen.instance.getViewWidth(), messageParams)[0];
        messageParams[0] = Integer.toString(targetLines).toCharArray();
        int linesTextId = 210;

        // Text 201 is used for one target line or fewer and text 210 otherwise.
        if (targetLines <= 1)
        {
            linesTextId = 201;
        }

        abilitiesDescription[3] = BaseCanvas.wrapText(summaryFont, GameScreen.instance.getText(linesTextId, titleText, 1), GameScreen.instance.getViewWidth(), messageParams)[0];
        int progress = getScore(0);
        int linesMade = depth;
        messageParams[0] = Integer.toString(progress).toCharArray();
        descriptions[0] = BaseCanvas.wrapText(summaryFont, GameScreen.instance.getText(195, titleText, 1), GameScreen.instance.getViewWidth(), messageParams)[0];

        if (getScore(0) < targetScore)
        {
            goalIcons[0] = slotOverlays[0];
        }
        else
        {
            goalIcons[0] = completeIcon;
        }

        if (!cardFilled)
        {
            descriptions[1] = GameScreen.instance.getText(198, titleText, 1);
            goalIcons[1] = slotOverlays[1];
        }
        else
        {
            descriptions[1] = GameScreen.instance.getText(197, titleText, 1);
            goalIcons[1] = completeIcon;
        }

        messageParams[0] = Integer.toString(progress).toCharArray();
        int elapsedSeconds = elapsedTotal / 1000;
        int elapsedMinutes = elapsedSeconds / 60;
        int elapsedRest = elapsedSeconds % 60;
        buf.setLength(0);
        buf.append(elapsedRest);

        while (buf.length() < 2)
        {
            buf.insert(0, '0');
        }

        buf.insert(0, ':');
        buf.insert(0, elapsedMinutes);
        messageParams[0] = buf.toString().toCharArray();
        descriptions[2] = BaseCanvas.wrapText(summaryFont, GameScreen.instance.getText(200, titleText, 1), GameScreen.instance.getViewWidth(), messageParams)[0];

        if (elapsedTotal > timeLimit)
        {
            goalIcons[2] = slotOverlays[2];
        }
        else
        {
            goalIcons[2] = completeIcon;
        }

        messageParams[0] = Integer.toString(linesMade).toCharArray();
        descriptions[3] = BaseCanvas.wrapText(summaryFont, GameScreen.instance.getText(202, titleText, 1), GameScreen.instance.getViewWidth(), messageParams)[0];

        if (depth < targetLines)
        {
            goalIcons[3] = slotOverlays[3];
        }
        else
        {
            goalIcons[3] = completeIcon;
        }

        if (!allSatisfied())
        {
            descriptions[4] = GameScreen.instance.getText(203, titleText, 1);
            goalIcons[4] = slotOverlays[4];
        }
        else
        {
            descriptions[4] = GameScreen.instance.getText(204, titleText, 1);
            goalIcons[4] = completeIcon;
        }

        // The path slides the panel from above the screen to y 5 in 550 ms, holds 50 ms, then
        // settles at 0 over 100 ms; these 700 ms are what paint waits before revealing goals.
        int startY = -1 * contentY - dialogSize - barSprite.halfHeight * 2;
        summaryScroller.appendEntry(0, startY, 0, 5, 550);
        summaryScroller.appendEntry(0, 5, 0, 5, 50);
        summaryScroller.appendEntry(0, 5, 0, 0, 100);
        lastPaintTime = 0L;
        char[] continueLabel = GameScreen.instance.getText(206, titleText, 1);
        int continueWidth = summaryFont.measureChars(continueLabel, 0, continueLabel.length);
        char[] declineLabel = GameScreen.instance.getText(207, titleText, 1);
        int labelsWidth = continueWidth + summaryFont.measureChars(declineLabel, 0, declineLabel.length);

        if (advancedEffects)
        {
            char[] extrasLabel = GameScreen.instance.getText(376, GameScreen.instance.fallbackLines, 10);
            labelsWidth += summaryFont.measureChars(extrasLabel, 0, extrasLabel.length);
        }

        int freeSpace = dialogSize - labelsWidth;
        int buttons;

        if (advancedEffects)
        {
            buttons = 3;
        }
        else
        {
            buttons = 2;
        }

        int gap;

        if (advancedEffects)
        {
            // Option positions leave equal gaps around the labels; with three options the third is
            // right-aligned one gap from the edge.
            optionOffsets = new int[buttons];
            gap = freeSpace / (buttons + 1);
            char[] extrasLabel = GameScreen.instance.getText(376, GameScreen.instance.fallbackLines, 10);
            optionOffsets[2] = dialogSize - summaryFont.measureChars(extrasLabel, 0, extrasLabel.length) - gap;
        }
        else
        {
            optionOffsets = new int[buttons];
            gap = freeSpace / (buttons + 1);
        }

        optionOffsets[0] = gap;
        char[] firstLabel = GameScreen.instance.getText(206, titleText, 1);
        optionOffsets[1] = optionOffsets[0] + summaryFont.measureChars(firstLabel, 0, firstLabel.length) + gap;
        // The panel starts at the first segment's start point, above the screen.
        barPositions[1] = summaryScroller.getCurrentEntry().getStartPoint()[1];
        barPositions[0] = summaryScroller.getCurrentEntry().getStartPoint()[0];
    }

    /**
     * Turns the values on the five reels into queued actions after a spin, in a fixed order: item
     * 108, 103, 102, 104, the joker bonus, 105 to 107, 109 and finally plain 100. A refused item
     * is set to 100 and so is paid 1000 by the last loop, because each later loop reads the reels
     * again.
     */
    public void queueReelItemActions()
    {
        boolean cherubQueued = false;

        for (int slot = 0; slot < 5; slot++)
        {
            // Only the first 108 acts; any further ones become 100.
            if (getDelay(slot) == 108)
            {
                if (!cherubQueued)
                {
                    cherubQueued = true;
                    ActionRouter command = ActionRouter.create(26);
                    command.setMode(0);
                    command.setTarget(slot);
                    command.setPlayer(GameScreen.instance.currentPlayer);
                    addCommand(command);
                }
                else
                {
                    setDelayAt(slot, 100);
                }
            }
        }

        boolean devilActed = false;

        for (int slot = 0; slot < 5; slot++)
        {
            if (getDelay(slot) == 103)
            {
                // Item 103 pays out only when isReady is false, the player's bonus is at least
                // 500, slot 3 is not used on frameCounter 16, at most five prizes have been given and no
                // other 103 has fired this pass; all others are discarded.
                if (!isReady() && scores[GameScreen.instance.currentPlayer] >= 500 && (slot != 3 || 16 > frameCounter || frameCounter > 16)
                        && 4 >= singlePrize && !devilActed)
                {
                    boolean struckCard = false;
                    singlePrize++;
                    ActionRouter command = ActionRouter.create(23);
                    // The roll is 1 to 5 and the amount ten times it.
                    int roll = Math.abs(GameScreen.instance.localRandom.nextInt()) % 5 + 1;
                    command.setAmount(roll * 10);
                    command.setTarget(slot);
                    command.setBoardCell(-1);
                    addCommand(command);
                    devilActed = true;

                    // Without the player's built flag, 4 draws in 10 (6 to 9) give a bonus of the
                    // score's tenth times the roll, rounded to hundreds: score 2340 and roll 3
                    // give (234 × 3 + 50) / 100 × 100 = 700. The other 6 in 10 queue action 25
                    // instead.
                    if (!builtFlags[GameScreen.instance.currentPlayer])
                    {
                        boolean strikesCard;

                        if (Math.abs(GameScreen.instance.localRandom.nextInt()) % 10 >= 6)
                        {
                            strikesCard = false;
                        }
                        else
                        {
                            strikesCard = true;
                        }

                        if (!strikesCard)
                        {
                            ActionRouter followUp = ActionRouter.create(24);
                            followUp.setBonus((scores[GameScreen.instance.currentPlayer] / 10 * roll + 50) / 100 * 100);
                            addCommand(followUp);
                        }
                        else
                        {
                            struckCard = true;
                            ActionRouter followUp = ActionRouter.create(25);
                            followUp.setTarget(slot);
                            followUp.setBoardCell(-1);
                            addCommand(followUp);
                        }
                    }
                    else
                    {
                        // With the built flag set, action 26 in mode 1 is queued, and struckCard
                        // stays false, so the action 27 roll below does not happen.
                        ActionRouter followUp = ActionRouter.create(26);
                        followUp.setMode(1);
                        followUp.setTarget(slot);
                        followUp.setBoardCell(-1);
                        addCommand(followUp);
                    }

                    // After action 25 there is a 1 in 5 chance of action 27.
                    if (struckCard && Math.abs(GameScreen.instance.localRandom.nextInt()) % 5 == 0)
                    {
                        ActionRouter followUp = ActionRouter.create(27);
                        followUp.setPlayer(GameScreen.instance.currentPlayer);
                        addCommand(followUp);
                    }
                }
                else
                {
                    setDelayAt(slot, 100);
                }
            }
        }

        for (int slot = 0; slot < 5; slot++)
        {
            if (getDelay(slot) == 102)
            {
                ActionRouter command = ActionRouter.create(16);
                command.setTarget(slot);
                command.setBoardCell(-1);
                addCommand(command);
            }
        }

        for (int slot = 0; slot < 5; slot++)
        {
            if (getDelay(slot) == 104)
            {
                // Item 104 acts only when no timed effect is running.
                if (0 >= delayTurns)
                {
                    ActionRouter command = ActionRouter.create(18);
                    command.setLevel(1);
                    command.setTarget(slot);
                    command.setBoardCell(-1);
                    addCommand(command);
                }
                else
                {
                    setDelayAt(slot, 100);
                }
            }
        }

        // Items 101 and 102 both count as jokers; item 102 has also queued its own action above.
        int jokers = 0;

        for (int slot = 0; slot < 5; slot++)
        {
            int item = getDelay(slot);

            if (item == 101 || item == 102)
            {
                jokers++;
            }
        }

        // Three or more jokers award 1000 per joker beyond two, and only the first command
        // carries the total, the rest get -1.
        if (2 < jokers)
        {
            boolean firstJoker = true;

            for (int slot = 0; slot < 5; slot++)
            {
                int item = getDelay(slot);

                if (item == 101 || item == 102)
                {
                    ActionRouter command = ActionRouter.create(10);
                    // Four jokers give 1000 × 2 = 2000 on each command; only the first carries
                    // kind 4, which is what makes addCommand show the bonus text once.
                    command.setReward(1000 * (jokers - 2), lengthOf(GameScreen.instance.currentPlayer));
                    command.setTarget(slot);
                    command.setPlayer(GameScreen.instance.currentPlayer);
                    int total;

                    if (firstJoker)
                    {
                        total = jokers;
                    }
                    else
                    {
                        total = -1;
                    }

                    command.setKind(total);
                    addCommand(command);
                    firstJoker = false;
                }
            }
        }

        // Achievement 3 needs all five slots to be jokers, only for player 0, and only once.
        if (!GameScreen.instance.hasBit(3) && jokers == 5 && GameScreen.instance.currentPlayer == 0)
        {
            ActionRouter command = ActionRouter.create(20);
            command.setAchievement(3);
            command.setPlayer(GameScreen.instance.currentPlayer);
            addCommand(command);
        }

        for (int slot = 0; slot < 5; slot++)
        {
            int item = getDelay(slot);

            // Each of items 105 to 107 queues a reward carrying its own item code.
            if (item == 105 || item == 106 || item == 107)
            {
                ActionRouter command = ActionRouter.create(17);
                command.setReward(item, 1);
                command.setBoardCell(-1);
                command.setPlayer(GameScreen.instance.currentPlayer);
                command.setTarget(slot);
                addCommand(command);
            }
        }

        boolean freeSpinQueued = false;

        for (int slot = 0; slot < 5; slot++)
        {
            if (getDelay(slot) == 109)
            {
                // Only one trap 109 works per pass, and only when getCheatCounter is under 4 and the
                // frameCounter is not 19.
                if (!freeSpinQueued && 4 > getCheatCounter(GameScreen.instance.currentPlayer) && frameCounter != 19)
                {
                    ActionRouter command = ActionRouter.create(22);
                    command.setTarget(slot);
                    command.setBoardCell(-1);
                    command.setPlayer(GameScreen.instance.currentPlayer);
                    addCommand(command);
                    freeSpinQueued = true;
                }
                else
                {
                    setDelayAt(slot, 100);
                }
            }
        }

        for (int slot = 0; slot < 5; slot++)
        {
            // Plain 100, including every item demoted above, pays 1000 times the player's reward
            // factor.
            if (getDelay(slot) == 100)
            {
                ActionRouter command = ActionRouter.create(9);
                command.setReward(1000, lengthOf(GameScreen.instance.currentPlayer));
                command.setTarget(slot);
                command.setPlayer(GameScreen.instance.currentPlayer);
                addCommand(command);
            }
        }
    }

	/**
	 * Applies an item revealed on card cell, the card counterpart of queueReelItemActions: most
	 * codes queue one command with target -1, the board cell and the current player, while codes
	 * 103 and 111 queue their own chain and return. A refused item sets the cell to -1 with no
	 * command.
	 */
	private void queueEvent(int cell, int event)
	{
		ActionRouter command = null;
		
		switch (event)
		{
		case 100:
			command = ActionRouter.create(9);
			command.setReward(1000, lengthOf(GameScreen.instance.currentPlayer));
			break;
		case 103:
		case 111:
			// Items 103 and 111 need the player below the isReady turns and a score of at least
			// 500.
			if (!isReady() && scores[GameScreen.instance.currentPlayer] >= 500)
			{
				command = ActionRouter.create(23);
				int amount = Math.abs(GameScreen.instance.localRandom.nextInt()) % 5 + 1;
				command.setAmount(10 * amount);
				command.setTarget(-1);
				command.setBoardCell(cell);
				addCommand(command);
				boolean rollForExtra = false;
				if (!builtFlags[GameScreen.instance.currentPlayer])
				{
					// Item 111 always takes the action 25 path when the built flag is clear; item
					// 103 takes it on the 60% draw.
					boolean strikesCard = event == 111;
					if (!strikesCard && (Math.abs(GameScreen.instance.localRandom.nextInt()) % 10) < 6) { strikesCard = true; } // 60% chance
					if (!strikesCard)
					{
						command = ActionRouter.create(24);
						// For example, a score of 2340 and amount 3 give (234 × 3 + 50) / 100 = 7
						// hundreds, a bonus of 700.
						int hundreds = (((scores[GameScreen.instance.currentPlayer] / 10) * amount) + 50) / 100;
						command.setBonus(hundreds * 100);
						addCommand(command);
					}
					else
					{
						rollForExtra = true;
						command = ActionRouter.create(25);
						command.setTarget(-1);
						command.setBoardCell(cell);
						addCommand(command);
					}
				}
				else
				{
					rollForExtra = true;
					command = ActionRouter.create(26);
					command.setMode(1);
					command.setTarget(-1);
					command.setBoardCell(cell);
					addCommand(command);
				}
				// Unlike the reel version, both the action 25 and the built-flag path roll the 1
				// in 5 chance of action 27.
				if (rollForExtra)
				{
					if ((Math.abs(GameScreen.instance.localRandom.nextInt()) % 5) == 0)
					{
						command = ActionRouter.create(27);
						command.setPlayer(GameScreen.instance.currentPlayer);
						addCommand(command);
					}
				}
			}
			else
			{
				alphas[cell] = -1;
			}
			return;
		case 110:
			command = ActionRouter.create(15);
			break;
		case 108:
			// The first 108 per player sets the built flag and turns the cell into 111, which
			// paint shows as image 48; later ones only disable the cell.
			if (!builtFlags[GameScreen.instance.currentPlayer])
			{
				command = ActionRouter.create(26);
				command.setMode(0);
				alphas[cell] = 111;
				builtFlags[GameScreen.instance.currentPlayer] = true;
			}
			else
			{
				alphas[cell] = -1;
			}
			break;
		case 104:
			command = ActionRouter.create(18);
			command.setLevel(1);
			break;
		case 102:
			command = ActionRouter.create(16);
			// Item 102 on the card also grants a free pick through stepsLeft.
			stepsLeft++;
			break;
		case 109:
			// On turn 19, item 109 disables the cell and queues nothing.
			if (frameCounter == 19)
			{
				alphas[cell] = -1;
			}
			else
			{
				command = ActionRouter.create(22);
			}
			break;
		case 105:
		case 106:
		case 107:
			command = ActionRouter.create(17);
			command.setPlayer(GameScreen.instance.currentPlayer);
			command.setReward(event, 1);
			break;
		case 112:
			command = ActionRouter.create(36);
			break;
		}
		if (command != null)
		{
			command.setBoardCell(cell);
			command.setTarget(-1);
			command.setPlayer(GameScreen.instance.currentPlayer);
			addCommand(command);
		}
	}
	
	/**
	 * Queues command ahead of the first queued command with a strictly higher priority, so equal
	 * priorities keep arrival order, and then queues any hint popup the command type calls for.
	 * Popups come through addText, which calls back here with a type 13 command that matches no
	 * case. Type 16 on a card cell also queues a follow-up action 42.
	 */
	public void addCommand(ActionRouter command)
	{
		boolean inserted = false;
		for (int i = 0; i < commandQueue.size(); i++)
		{
			ActionRouter queued = (ActionRouter) commandQueue.elementAt(i);
			if (command.getPriority() < queued.getPriority())
			{
				commandQueue.insertElementAt(command, i);
				inserted = true;
				break;
			}
		}
		if (!inserted)
		{
			commandQueue.addElement(command);
		}
		
		// The hint and message texts below are only set outside versus mode. Versus mode uses the
		// second switch, which covers just types 2, 7, 37 and 1.
		if (!GameScreen.instance.isVisible(GameScreen.instance.flagsValue))
		{
			// Most hints show once per game: hasFlags checks a bit and orFlags sets it, so later
			// commands of that type show a shorter text or nothing.
			switch (command.getType())
			{
			case 1:
				if (!allied)
				{
					addTextById(HUD_LABEL, 217, 0);
					addTextById(HUD_LABEL, 218, 0);
				}
				else
				{
					addTextById(HUD_LABEL, 238, 0);
				}
				break;
			case 2:
				if (frameCounter == 19 && !allied)
				{
					addTextById(HUD_LABEL, 216, 0);
				}
				break;
			case 4:
				if (!GameScreen.instance.hasFlags(2))
				{
					GameScreen.instance.orFlags(2);
					addTextById(HUD_LABEL, 213, 0);
				}
				break;
			case 5:
				if (!GameScreen.instance.hasFlags(128))
				{
					GameScreen.instance.orFlags(128);
					addTextById(HUD_LABEL, 221, 0);
				}
				break;
			case 7:
			{
				// Flag 1 is set the first time, so the text 288 message appears once per game and
				// later type 7 commands get text 212.
				if (!GameScreen.instance.hasFlags(1))
				{
					GameScreen.instance.orFlags(1);
					addTextById(2, 288, 0);
				}
				else
				{
					addTextById(HUD_LABEL, 212, 0);
				}
				// pairs of attribute index and text index
				int[] attributeTexts = new int[30];
				attributeTexts[0] = 0;
				attributeTexts[1] = 242;
				attributeTexts[2] = 6;
				attributeTexts[3] = 243;
				attributeTexts[4] = 7;
				attributeTexts[5] = 244;
				attributeTexts[6] = 9;
				attributeTexts[7] = 245;
				attributeTexts[8] = 11;
				attributeTexts[9] = 246;
				attributeTexts[10] = 10;
				attributeTexts[11] = 248;
				attributeTexts[12] = 8;
				attributeTexts[13] = 249;
				attributeTexts[14] = 12;
				attributeTexts[15] = 256;
				attributeTexts[16] = 13;
				attributeTexts[17] = 250;
				attributeTexts[18] = 14;
				attributeTexts[19] = 251;
				attributeTexts[20] = 2;
				attributeTexts[21] = 252;
				attributeTexts[22] = 4;
				attributeTexts[23] = 247;
				attributeTexts[24] = 3;
				
				boolean listed = false;
				
				attributeTexts[25] = 253;
				attributeTexts[26] = 1;
				attributeTexts[27] = 254;
				attributeTexts[28] = 5;
				attributeTexts[29] = 255;
				
				StringBuffer sb = new StringBuffer();
				// Lists, comma separated, the names of every attribute the level has, and shows
				// them as text 241 in a kind 7 popup.
				for (int i = 0; i < attributeTexts.length; i+=2)
				{
					if (GameScreen.instance.hasAttribute(GameScreen.instance.flagsValue, attributeTexts[i]))
					{
						if (listed)
						{
							sb.append(", ");
						}
						sb.append(GameScreen.instance.getText(attributeTexts[i + 1], footerText, 4));
						listed = true;
					}
				}
				
				addText(7, 241, 0, sb.toString().toCharArray());
				return;
			}
			case 8:
			{
				if (!GameScreen.instance.hasFlags(4))
				{
					int slot;
					// The popup points at the first reel showing 101, if any.
					for (slot = 0; slot < 5 && getDelay(slot) != 101; slot++) {}
					if (slot < 5)
					{
						GameScreen.instance.orFlags(4);
						addTextById(4, 290, slot);
					}
				}
				if (!GameScreen.instance.hasFlags(2))
				{
					// Until flag 2 is set, the cursor is placed on row 2, column 0 and text 289
					// points at cell 10, the same row * 5 + column index.
					cursorCol = 0;
					columnCount = 2;
					addTextById(3, 289, 10);
				}
				break;
			}
			case 9:
				if (!GameScreen.instance.hasFlags(16))
				{
					GameScreen.instance.orFlags(16);
					addTextById(4, 292, command.getTarget());
				}
				else if ((Math.abs(GameScreen.instance.localRandom.nextInt()) % 100) < 20)
				{
					addTextById(HUD_LABEL, 223, 0);
				}
				break;
			case 14:
				addTextById(HUD_LABEL, 215, 0);
				break;
			case 16:
				if (command.getTarget() != -1)
				{
					if (!GameScreen.instance.hasFlags(32))
					{
						GameScreen.instance.orFlags(32);
						addTextById(4, 294, command.getTarget());
					}
					else if ((Math.abs(GameScreen.instance.localRandom.nextInt()) % 100) < 20)
					{
						addTextById(HUD_LABEL, 225, 0);
					}
				}
				else
				{
					if (!GameScreen.instance.hasFlags(64))
					{
						GameScreen.instance.orFlags(64);
						addTextById(3, 293, command.getBoardCell());
					}
					else if ((Math.abs(GameScreen.instance.localRandom.nextInt()) % 100) < 20)
					{
						addTextById(HUD_LABEL, 225, 0);
					}
				}
				break;
			case 17:
				if (command.getTarget() != -1)
				{
					if (!GameScreen.instance.hasFlags(256))
					{
						GameScreen.instance.orFlags(256);
						addTextById(4, 295, command.getTarget());
					}
				}
				else
				{
					if (!GameScreen.instance.hasFlags(512))
					{
						GameScreen.instance.orFlags(512);
						addTextById(3, 296, command.getBoardCell());
					}
					else
					{
						addTextById(HUD_LABEL, 230, 0);
					}
				}
				break;
			case 37:
				addTextById(HUD_LABEL, 214, 0);
				break;
			case 15:
				if (!GameScreen.instance.hasFlags(8))
				{
					GameScreen.instance.orFlags(8);
					addTextById(3, 291, command.getBoardCell());
				}
				else
				{
					addTextById(HUD_LABEL, 222, 0);
				}
				break;
			case 18:
				if (command.getLevel() == 1)
				{
					if (!GameScreen.instance.hasFlags(1024))
					{
						GameScreen.instance.orFlags(1024);
						// The first-time text for level 1 only appears for reel commands; card
						// commands just set the flag.
						if (command.getBoardCell() == -1)
							addTextById(4, 297, command.getTarget());
					}
					else
					{
						addTextById(HUD_LABEL, 228, command.getTarget());
					}
				}
				else
				{
					addTextById(HUD_LABEL, 229, command.getTarget());
				}
				break;
			case 10:
				if (command.getKind() == 3)
				{
					// Only the first joker command carries kind 3 or 4, so the total 3 × or 4 ×
					// reward is shown once.
					addTextById(HUD_LABEL, 226, command.getReward() * 3);
				}
				else if (command.getKind() == 4)
				{
					addTextById(HUD_LABEL, 227, command.getReward() * 4);
				}
				break;
			case 22:
				addTextById(HUD_LABEL, 224, 0);
				break;
			case 23:
				addTextById(HUD_LABEL, 231, command.getAmount());
				break;
			case 24:
				addTextById(HUD_LABEL, 232, command.getBonus());
				break;
			case 20:
				switch (command.getAchievement())
				{
				case 1:
					addTextById(HUD_LABEL, 219, 0);
					break;
				}
				break;
			case 21:
				addTextById(HUD_LABEL, 220, 0);
				break;
			case 26:
				if ((command.getTarget() == -1) && (command.getBoardCell() == -1))
				{
					addTextById(HUD_LABEL, 234, 0);
				}
				else
				{	
					if (command.getMode() == 0)
					{
						addTextById(HUD_LABEL, 234, 0);
					}
					else
					{
						addTextById(HUD_LABEL, 235, 0);
					}
				}
				break;
			case 25:
				addTextById(HUD_LABEL, 233, 0);
				break;
			case 28:
				addTextById(HUD_LABEL, 237, 0);
				break;
			case 27:
				addTextById(HUD_LABEL, 236, 0);
				break;
			}
		}
		else
		{
			switch (command.getType())
			{
			// In versus play, type 2 shows text 299 only on player 1's turn and returns before the
			// type 16 check.
			case 2:
				if (GameScreen.instance.currentPlayer == 1)
				{
					addTextById(WORLD_POPUP, 299, 0);
				}
				return;
			case 7: addTextById(WORLD_POPUP, 298, 0); break;
			case 37:
			{
				int textId;
				if (command.getTarget() != 0)
				{
					textId = 308;
				}
				else
				{
					textId = 309;
				}
				addTextById(WORLD_POPUP, textId, 0);
				break;
			}
			case 1:
				if (scores[1] != scores[0])
				{
					int textId;
					if (scores[1] > scores[0])
					{
						textId = 310;
					}
					else
					{
						textId = 311;
					}
					addTextById(WORLD_POPUP, textId, 0);
				}
				else
				{
					// Equal scores use text kind 5 with text 192 instead of a win or loss
					// message.
					addTextById(5, 192, 0);
				}
				break;
			}
		}
		
		if (command.getType() == 16)
		{
			if (command.getTarget() == -1)
			{
				ActionRouter followUp = ActionRouter.create(42);
				followUp.setBoardCell(command.getBoardCell());
				followUp.setTarget(-1);
				followUp.setPlayer(GameScreen.instance.currentPlayer);
				addCommand(followUp);
			}
		}
	}
	
	/**
	 * Pays every scoring line that this mark completes. A line is complete when all its cells are
	 * disabled; 24 lines are checked when the level has attribute 6 and 12 otherwise. Each newly
	 * completed line is paid once, special lines also raise depth, and achievements 0, 4 and 8 are
	 * checked for player 0.
	 */
	public void scoreNewLines(int cell)
	{
		int lineTotal = !GameScreen.instance.hasAttribute(GameScreen.instance.flagsValue, 6) ? 12 : 24;
		int newLines = 0;
		for (int k = 0; k < lineTotal; k++) // check research techs
		{
			if (!lineScored[k])
			{
				int m;
				for (m = 0; m < glyphOffsets[k].length; m++) // check each dependency
				{
					if (!isDisabled(glyphOffsets[k][m])) {
						break;
					}
				}
				if (m == glyphOffsets[k].length) // all dependencies met
				{
					// The reward doubles for each tech unlocked in the same call: 1000, then 2000,
					// then 4000, and so on. newLines counts these unlocks and also drives the
					// achievement 0 threshold of 4.
					int reward = 1000 << newLines;
					// Two lines completed by one mark pay 1000 and 2000.
					ActionRouter command = ActionRouter.create(5);
					command.setBoardCell(cell);
					command.setReward(reward, lengthOf(GameScreen.instance.currentPlayer));
					command.setLineIndex(k);
					command.setPlayer(GameScreen.instance.currentPlayer);
					addCommand(command);
					lineScored[k] = true;
					GameScreen.instance.incrementTotalLines();
					newLines++;
					if (isBitSet(k)) // tech is special
					{
						depth++;
						command = ActionRouter.create(35);
						command.setBoardCell(cell);
						command.setSpecialLine(k);
						command.setReward(reward, lengthOf(GameScreen.instance.currentPlayer));
						command.setLineIndex(k);
						command.setPlayer(GameScreen.instance.currentPlayer);
						addCommand(command);
					}
				}
			}
		}
		
		// Achievement 0 needs four lines from one mark, 4 needs ten lines in this game, and 8
		// needs 1000 lines in total; each is queued only until earned.
		if (!GameScreen.instance.hasBit(0))
		{
			if (((newLines >= 4) && GameScreen.instance.currentPlayer == 0))
			{
				ActionRouter command = ActionRouter.create(20);
				command.setAchievement(0);
				addCommand(command);
			}
		}
		scoredLineTotal += newLines;
		if (!GameScreen.instance.hasBit(4))
		{
			if ((scoredLineTotal >= 10) && GameScreen.instance.currentPlayer == 0)
			{
				ActionRouter command = ActionRouter.create(20);
				command.setAchievement(4);
				addCommand(command);
			}
		}
		if (!GameScreen.instance.hasBit(8))
		{
			if ((GameScreen.instance.totalLines >= 1000) && GameScreen.instance.currentPlayer == 0)
			{
				ActionRouter command = ActionRouter.create(20);
				command.setAchievement(8);
				addCommand(command);
			}
		}
	}

	/**
	 * Marks the cell at row, column if findMarkableCells allowed it (getCell not -1). The mark is
	 * worth 200, plus 5000 and an action 28 on a bonus square; matched marks count toward
	 * achievement 1 and every mark goes to incrementMisses for achievement 2. Afterwards both the
	 * 102 focus and any pending pick are cleared.
	 */
	public void markCell(int row, int column)
	{
		int target = getCell(row, column);
		if (target != -1)
		{
			ActionRouter command = ActionRouter.create(4);
			// The cell index is row-major with 5 columns. For example, row=2 and column=3 gives cell 13.
			int cellPos = row * 5 + column;
			command.setPlayer(GameScreen.instance.currentPlayer);
			command.setBoardCell(cellPos);
			command.setTarget(target);
			// The reward is 200 times lengthOf, the player's reward factor.
			command.setReward(200, lengthOf(GameScreen.instance.currentPlayer));
			addCommand(command);
			boolean bonusCell = false;
			for (int n = 0; n < cellIndex.length; n++)
			{
				if (cellIndex[n] == cellPos)
				{
					bonusCell = true;
					break;
				}
			}
			if (bonusCell)
			{
				command.setReward(command.getReward() + 5000, lengthOf(GameScreen.instance.currentPlayer));	
				command = ActionRouter.create(28);
				command.setBoardCell(cellPos);
				command.setPlayer(GameScreen.instance.currentPlayer);
				addCommand(command);
			}
			// A free pick (-2) is not counted as a match.
			if (target != -2)
			{
				consecutiveTurns++;
				if (!GameScreen.instance.hasBit(1))
				{
					if (consecutiveTurns == 5 && GameScreen.instance.currentPlayer == 0)
					{
						command = ActionRouter.create(20);
						command.setAchievement(1);
						addCommand(command);
					}
				}
			}
			GameScreen.instance.incrementMisses();
			if (!GameScreen.instance.hasBit(2))
			{
				if ((GameScreen.instance.pageCount >= 10000) && GameScreen.instance.currentPlayer == 0)
				{
					command = ActionRouter.create(20);
					command.setAchievement(2);
					addCommand(command);
				}
			}
			
			focusCol = -1;
			lastIndex = -1;
		}
	}

	public void handleCheatCode(String code)
	{
		// Codes are ignored once turnPhase is non-zero. Codes #1224 and #2273 set it to -1, which
		// disables all further codes.
		if (turnPhase != 0) return;

		// Each code below does one thing: level codes store a forced reel layout for spinReels,
		// others add score, raise the counter for option 177, start a five-turn timed effect, set
		// the built flag, turn on debugMode for revealHiddenSquare, toggle colorCode, or fill the
		// card.
		boolean levelChosen = false;
		if (code.equals("#1138"))
		{
			levelChosen = true;
			level = 0;
		}
		else if (code.equals("#1224"))
		{
			frameCounter = 18;
			turnPhase = -1;
			focused = false;
			addCommand(ActionRouter.create(3));
		}
		else if (code.equals("#0971"))
		{
			addScore(0, 2000000);
		}
		else if (code.equals("#0179"))
		{
			if (GameScreen.instance.isVisible(GameScreen.instance.flagsValue))
			{
				addScore(1, 2000000);
			}
		}
		else if (code.equals("#4260"))
		{
			if (cheatCounters[0] < 4)
			{
				cheatCounters[0]++;
			}
		}
		else if (code.equals("#1999"))
		{
			delayTurns = 5;
		}
		else if (code.equals("#6660"))
		{
			builtFlags[0] = true;
			ActionRouter command = ActionRouter.create(26);
			command.setMode(1);
			command.setTarget(-1);
			command.setBoardCell(-1);
			addCommand(command);
		}
		else if (code.equals("#1313"))
		{
			level = 1;
			levelChosen = true;
		}
		else if (code.equals("#1317"))
		{
			levelChosen = true;
			level = 5;
		}
		else if (code.equals("#1318"))
		{
			level = 6;
			levelChosen = true;
		}
		else if (code.equals("#1319"))
		{
			level = 7;
			levelChosen = true;
		}
		else if (code.equals("#1428"))
		{
			levelChosen = true;
			level = 4;
		}
		else if (code.equals("#1309"))
		{
			levelChosen = true;
			level = 2;
		}
		else if (code.equals("#0666"))
		{
			levelChosen = true;
			level = 3;
		}
		else if (code.equals("#1976"))
		{
			addScore(0, 10000);
		}
		else if (code.equals("#2274"))
		{
			debugMode = true;
		}
		else if (code.equals("#376478667"))
		{
			if (colorCode != 0x8000)
			{
				colorCode = 0x8000;
			}
			else
			{
				colorCode = 0xFF0000;
			}
		}
		else if (code.equals("#2273"))
		{
			// Filling the card disables all 25 cells and pays 10000 plus 2500 per turn left at the
			// centre cell 12: on turn 12 that is 10000 + 8 × 2500 = 30000.
			for (int i = 0; i < 25; i++)
			{
				alphas[i] = -1;
			}
			needsRedraw = true;
			cardFilled = true;
			allied = true;
			depth = GameScreen.instance.countSetBits(GameScreen.instance.flagsValue);

			ActionRouter command = ActionRouter.create(21);
			command.setReward(10000 + 2500 * (20 - frameCounter), lengthOf(0));
			command.setPlayer(0);
			command.setBoardCell(12);
			addCommand(command);

			turnPhase = -1;
			focused = false;
		}
		// Choosing a level queues action 6 right away.
		if (levelChosen)
		{
			addCommand(ActionRouter.create(6));
		}
	}
	
	/**
	 * Ends a turn by offering choices. Entries are text id and action id pairs: the counter option
	 * 177 if used, a win option 175 when player 0 leads in versus play or the card is complete,
	 * and always 176 last. With no choices, action 30 is queued directly.
	 */
	public void queueTurnSummary()
	{
		// entries are stored in pairs
		int[] entries = new int[6];
		int filled = 0;
		if (cheatCounters[0] > 0)
		{
			entries[filled++] = 177;
			entries[filled++] = 29;
		}
		if (GameScreen.instance.isVisible(GameScreen.instance.flagsValue))
		{
			if (scores[0] > scores[1])
			{
				entries[filled++] = 175;
				entries[filled++] = 1;
			}
		}
		else if (allied)
		{
			entries[filled++] = 175;
			entries[filled++] = 1;
		}
		
		// If the counter option is present and equals the turns left, action 29 is queued without
		// a popup.
		if ((entries[0] == 177) && (20 - frameCounter) == cheatCounters[0])
		{
			addCommand(ActionRouter.create(29));
			return;
		}
		if (filled != 0)
		{
			entries[filled++] = 176;
			entries[filled++] = 30;
			int[] trimmed = new int[filled];
			for (int i = 0; i < filled; i++)
			{
				trimmed[i] = entries[i];
			}
			ActionRouter command = ActionRouter.create(13);
			command.setTarget(178);
			// The popup slot is getWeight: with 2 turns left and a score of 5000, (5 - 2) × 5000 /
			// 10 = 1500.
			command.setPopupSlot(getWeight(0, 20 - frameCounter));
			command.setKind(5);
			command.setPopupArgs(trimmed);
			addCommand(command);
			return;
		}
		addCommand(ActionRouter.create(30));
	}

	/**
	 * Reveals what the card cell holds after a mark and returns true if an item was applied. The
	 * level's flag cell always gives item 110 with extra reward; other cells look up rawBytes. In
	 * debug mode the call instead fires item 112 on the first two cells whose value is below 100
	 * and then turns debugMode off.
	 */
	public boolean revealHiddenSquare(int cell, ActionRouter command)
	{
		int flagCell = GameScreen.instance.getFlagValue(GameScreen.instance.flagsValue);
		if (!debugMode)
		{
			if (flagCell != cell)
			{
				byte[] cellEvents = GameScreen.instance.rawBytes;
				if (cellEvents != null)
				{
					// rawBytes is read as pairs of cell index and event code. Only the first pair
					// matching cell is used.
					for (int n = 0; n < cellEvents.length; n += 2)
					{
						if (cell == cellEvents[n])
						{
							byte event = cellEvents[n + 1];
							// Item 112 is refused outside versus play, and item 104 until flag
							// 1024 is set or while a timed effect is running.
							if (((event == 112) && !GameScreen.instance.isVisible(GameScreen.instance.flagsValue)) || ((event == 104) && (!GameScreen.instance.hasFlags(1024) || (0 < delayTurns))))
							{
								return false;
							}
							// Event 109 becomes 100 when frameCounter is 19. Otherwise it is
							// refused once getCheatCounter reaches 4.
							if (event == 109)
							{
								if (frameCounter != 19)
								{
									if (getCheatCounter(GameScreen.instance.currentPlayer) >= 4)
									{
										return false;
									}
								}
								else
								{
									event = 100;
								}
							}
							alphas[cell] = event;
							queueEvent(cell, event);
							return true;
						}
					}
				}
				return false;
			}
			// When cell equals the civ's flag value, the reward grows by 100 for each remaining frame
			// before event 110 is queued.
			command.setReward(command.getReward() + 100 * (20 - frameCounter), command.getRewardFactor());
			alphas[cell] = 110;
			queueEvent(cell, 110);
			return true;
		}
		else
		{
			int fired = 0;
			for (int m = 0; m < alphas.length; m++)
			{
				if (alphas[m] < 100)
				{
					fired++;
					queueEvent(m, 112);
				}
				if (fired == 2)
				{
					break;
				}
			}
			debugMode = false;
			return true;
		}
	}

    /**
     * Picks a value for column index. A forced result from findLookupValue is used unless its
     * matching GameScreen flag is already set. Otherwise a weighted roll repeats until a value is
     * accepted, so the outer loop only ends once picked is no longer -1.
     */
    private int rollReelValue(int index) {
        int forcedResult = GameScreen.instance.findLookupValue(GameScreen.instance.flagsValue, frameCounter, index);
        // A forced result stops once the flag that addCommand sets on first explaining it is
        // present: 1 with flag 2, 4 with 16, 5 with 4, 6 with 32, 7 with 1024 and 8 with 512.
        switch (forcedResult) {
            case 1:
                if (GameScreen.instance.hasFlags(2)) {
                    forcedResult = -1;
                }
                break;
            case 4:
                if (GameScreen.instance.hasFlags(16)) {
                    forcedResult = -1;
                }
                break;
            case 5:
                if (GameScreen.instance.hasFlags(4)) {
                    forcedResult = -1;
                }
                break;
            case 6:
                if (GameScreen.instance.hasFlags(32)) {
                    forcedResult = -1;
                }
                break;
            case 7:
                if (GameScreen.instance.hasFlags(1024)) {
                    forcedResult = -1;
                }
                break;
            case 8:
                if (GameScreen.instance.hasFlags(512)) {
                    forcedResult = -1;
                }
                break;
            default:
                break;
        }
        int picked = -1;
        while (picked == -1) {
            if (forcedResult != -1) {
                switch (forcedResult) {
                    case 1:
                        // Forced result 1 copies the number in row 2 of the card at this column
                        // (cell 10 + index), so the reel is sure to match that cell.
                        picked = alphas[10 + index];
                        break;
                    case 4:
                        picked = 100;
                        break;
                    case 5:
                        picked = 101;
                        break;
                    case 6:
                        picked = 102;
                        break;
                    case 7:
                        picked = 104;
                        break;
                    case 8:
                        picked = 107;
                        break;
                    default:
                        break;
                }
            }
            if (picked == -1) {
                int totalWeight = 0;
                int random = Math.abs(GameScreen.instance.localRandom.nextInt());
                int flags = GameScreen.instance.flagsValue;
                for (int shiftAt = 100; shiftAt < 111; shiftAt++) {
                    totalWeight += lookupBits(flags, index, shiftAt);
                }
                // The first 15 roll values map straight to a per-column range and the rest go to
                // the weighted entries 100..110. Example: for index 2 with totalWeight 5, the roll is
                // 0..19. A roll of 0..14 gives 31..45, and a roll of 15..19 walks the weights.
                int roll = random % (15 + totalWeight);
                int r;
                // Walking example with weights 2 for item 100 and 3 for 101: remaining 0 or 1
                // stops at 100, and 2 to 4 stop at 101.
                if (15 <= roll) {
                    // walk the weighted entries 100..110 until the roll is used up
                    int remaining = roll - 15;
                    for (r = 100; r < 111; r++) {
                        int weight = lookupBits(GameScreen.instance.flagsValue, index, r);
                        if (0 < weight) {
                            if (remaining <= 0 || remaining - (weight - 1) <= 0) {
                                break;
                            }
                            remaining -= weight;
                        }
                    }
                } else {
                    r = roll + (15 * index + 1);
                }
                // Forced 0 accepts only plain numbers (75 and below), forced 2 also accepts 101,
                // and forced 3 accepts 100 and 101; any other roll is drawn again.
                if (forcedResult != -1) {
                    switch (forcedResult) {
                        case 0:
                            break;
                        case 3:
                            if (r == 100) {
                                picked = r;
                            }
                            // falls through
                        case 2:
                            if (r == 101) {
                                picked = r;
                            }
                            break;
                        default:
                            continue;
                    }
                    if (r > 75) {
                        continue;
                    }
                } else {
                    // Without a forced result, items 103 to 109 are accepted only when the level
                    // has the matching attribute and otherwise drawn again; items 100 to 102, 110
                    // and plain numbers pass through.
                    switch (r) {
                        case 103:
                            if (GameScreen.instance.hasAttribute(GameScreen.instance.flagsValue, 2)) {
                                picked = r;
                            }
                            continue;
                        case 104:
                            if (GameScreen.instance.hasAttribute(GameScreen.instance.flagsValue, 5)) {
                                picked = r;
                            }
                            continue;
                        case 105:
                        case 106:
                        case 107:
                            if (GameScreen.instance.hasAttribute(GameScreen.instance.flagsValue, 1)) {
                                picked = r;
                            }
                            continue;
                        case 108:
                            if (GameScreen.instance.hasAttribute(GameScreen.instance.flagsValue, 4)) {
                                picked = r;
                            }
                            continue;
                        case 109:
                            if (GameScreen.instance.hasAttribute(GameScreen.instance.flagsValue, 3)) {
                                picked = r;
                            }
                            continue;
                        default:
                            break;
                    }
                }
                picked = r;
            }
        }
        return picked;
    }

    /**
     * Places count entries into random distinct enabled slots out of the 25. This is a partial
     * Fisher-Yates draw: each chosen slot is replaced by the last free one, so no slot is picked
     * twice. Entries at count and above stay -1. If no slot is enabled, cellIndex is left
     * unchanged.
     */
    private void moveBonusSquares() {
        if (0 < count) {
            byte[] newSlots = new byte[cellIndex.length];
            for (int index = 0; index < newSlots.length; index++) {
                newSlots[index] = -1;
            }

            byte[] freeSlots = new byte[25];
            int freeCount = 0;
            for (byte slot = 0; slot < 25; slot++) {
                if (!isDisabled(slot)) {
                    freeSlots[freeCount] = slot;
                    freeCount++;
                }
            }

            if (freeCount > 0) {
                for (int index = 0; index < count; index++) {
                    // The absolute remainder falls in 0 .. freeCount - 1.
                    int selectedIndex = Math.abs(GameScreen.instance.localRandom.nextInt() % freeCount);
                    newSlots[index] = freeSlots[selectedIndex];
                    if (selectedIndex < freeCount - 1) {
                        freeSlots[selectedIndex] = freeSlots[freeCount - 1];
                    }
                    freeCount--;
                }
                System.arraycopy(newSlots, 0, cellIndex, 0, cellIndex.length);
            }
        }
    }

    /**
     * Fills coords with which reel column may mark each card cell (index row * 5 + column). A cell
     * can be marked by its own column when that reel is unused and shows the cell's number or
     * joker 101; any unused reel showing 102 lets every enabled cell be marked through that reel;
     * a free pick gives -2. For example, reel 2 showing 37 lets cell 17 (row 3, column 2) holding
     * 37 be marked through column 2.
     */
    public void findMarkableCells() {
        for (int row = 0; row < 5; row++) {
            for (int column = 0; column < 5; column++) {
                int index = (row * 5) + column;
                int candidateIndex;
                found: {
                    if (!isDisabled(index)) {
                        if (0 >= stepsLeft && lastIndex == -1) {
                            // an unflagged column holding 102 takes precedence
                            for (candidateIndex = 0; candidateIndex < 5; candidateIndex++) {
                                if (!isSelected(candidateIndex) && getDelay(candidateIndex) == 102) {
                                    // Leaving the block keeps candidateIndex at the 102 column's
                                    // index.
                                    break found;
                                }
                            }
                            if (!isSelected(column)) {
                                if (getDelay(column) != 101) {
                                    if (getDelay(column) == alphas[index]) {
                                        candidateIndex = column;
                                    } else {
                                        candidateIndex = -1;
                                    }
                                } else {
                                    candidateIndex = column;
                                }
                            } else {
                                candidateIndex = -1;
                            }
                        } else {
                            candidateIndex = -2;
                        }
                    } else {
                        candidateIndex = -1;
                    }
                }
                this.coords[index] = candidateIndex;
            }
        }
    }

    /**
     * Sets the number of columns holding 101 to targetKings by changing random columns one at a
     * time. Removing a 101 keeps rerolling rollReelValue until a different value comes out.
     */
    private void setJokerReelCount(int targetKings) {
        int currentKings = 0;
        for (int col = 0; col < 5; col++) {
            if (getDelay(col) == 101) {
                currentKings++;
            }
        }
        if (targetKings < currentKings) {
            while (currentKings != targetKings) {
                int col = Math.abs(GameScreen.instance.localRandom.nextInt()) % 5;
                if (getDelay(col) == 101) {
                    while (getDelay(col) == 101) {
                        setDelayAt(col, rollReelValue(col));
                    }
                    // A column keeps being re-rolled until it stops showing 101, and then counts
                    // as one joker fewer.
                    currentKings--;
                }
            }
        } else if (targetKings > currentKings) {
            while (targetKings != currentKings) {
                int col = Math.abs(GameScreen.instance.localRandom.nextInt()) % 5;
                if (getDelay(col) != 101) {
                    setDelayAt(col, 101);
                    // A joker placed over the 102 column removes that focus.
                    if (focusCol == col) {
                        focusCol = -1;
                    }
                    currentKings++;
                }
            }
        }
    }

    /**
     * Rolls all five reels and clears their used flags, keeping focus on the last column that
     * shows 102. A level chosen by cheat code then forces a layout: 0 all jokers, 1 and 5 to 7 a
     * set number of jokers, 2 and 3 one random column other than the focus set to 100 or 103, 4
     * item 102 on column 2. The default level -1 keeps the rolled values.
     */
    public void spinReels() {
        focusCol = -1;
        for (int col = 0; col < 5; col++) {
            selected[col] = false;
            setDelayAt(col, rollReelValue(col));
            if (getDelay(col) == 102) {
                focusCol = col;
            }
        }
        switch (level) {
            case 0:
                focusCol = -1;
                for (int col = 0; col < 5; col++) {
                    setDelayAt(col, 101);
                }
                return;
            case 1:
                setJokerReelCount(1);
                return;
            case 2:
                while (true) {
                    int col = -1;
                    while (col == -1) {
                        col = Math.abs(GameScreen.instance.localRandom.nextInt()) % 5;
                        if (col != focusCol) {
                            setDelayAt(col, 100);
                            return;
                        }
                    }
                }
            case 3:
                while (true) {
                    int col = -1;
                    while (col == -1) {
                        col = Math.abs(GameScreen.instance.localRandom.nextInt()) % 5;
                        if (col != focusCol) {
                            setDelayAt(col, 103);
                            return;
                        }
                    }
                }
            case 4:
                setDelayAt(2, 102);
                focusCol = 2;
                return;
            case 5:
                setJokerReelCount(2);
                return;
            case 6:
                setJokerReelCount(3);
                return;
            case 7:
                setJokerReelCount(4);
                return;
            default:
                return;
        }
    }

    /**
     * Deals each card column five distinct numbers from DIR_Y[col] up to but not including
     * DIR_X[col], redrawing on repeats; if the bounds were 16 and 31 the column would hold five of
     * 16..30. The range needs at least five values, or the loop cannot finish.
     */
    public void randomizeCells() {
        for (int col = 0; col < 5; col++) {
            int row = 0;
            while (row < 5) {
                int index = (row * 5) + col;
                this.alphas[index] = Math.abs(GameScreen.instance.localRandom.nextInt()) % (DIR_X[col] - DIR_Y[col]);
                this.alphas[index] = this.alphas[index] + DIR_Y[col];
                boolean duplicate = false;
                for (int prevRow = row - 1; prevRow > -1; prevRow--) {
                    if (this.alphas[index] == this.alphas[(prevRow * 5) + col]) {
                        duplicate = true;
                        break;
                    }
                }
                if (!duplicate) {
                    row++;
                }
            }
        }
        this.cardFilled = false;
    }

    /**
     * Spawns a burst of particles from pixel point x, y, one per direction key (every other key in
     * mode 0, at half spread). Each particle aims at half its scaled key offset, every second
     * particle at half that again, and moves at the full offset, or 1.25 times it, per second, so
     * it reaches its target in 0.5 or 0.4 seconds and update then removes it.
     */
    public void spawnTrails(int mode, int x, int y, int color) {
        int baseY = y * 4096;
        int spreadX = cellHeightFixed;
        int spreadY = cellWidthFixed;
        int step = 1;
        int baseX = x * 4096;
        if (mode == 0) {
            // half-size burst using every other key
            spreadY >>= 1;
            step = 1 + 1;
            spreadX >>= 1;
        }
        boolean innerRing = false;
        int patternIndex = 0;
        for (int k = 0; k < keysA.length; k += step) {
            int dx = mulFixed(spreadX, keysA[k]);
            if (innerRing) {
                dx >>= 1;
            }
            int dy = mulFixed(spreadY, keysC[k]);
            if (innerRing) {
                dy >>= 1;
            }
            int tileId = color;
            if (color == 0) {
                tileId = PATTERN_TABLE[patternIndex];
            }
            int slot = this.count2 + 1;
            if (slot < arraySize) {
                this.particleTargetXs[slot] = baseX + (dx >> 1);
                this.particleTargetYs[slot] = baseY + (dy >> 1);
                this.particleXs[slot] = baseX;
                this.particleYs[slot] = baseY;
                // Bit 1024 added to 1.0 in fixed point gives a speed factor of 1.0 or 1.25.
                int r = 4096 + (GameScreen.instance.localRandom.nextInt() & 1024);
                this.particleSpeedXs[slot] = mulFixed(dx, r);
                this.particleSpeedYs[slot] = mulFixed(dy, r);
                this.particleColors[slot] = tileId;
                this.count2++;
            }
            if (color == 0) {
                if (PATTERN_TABLE.length <= patternIndex + 1) {
                    patternIndex = 0;
                } else {
                    patternIndex++;
                }
            }
            if (!innerRing) {
                innerRing = true;
            } else {
                innerRing = false;
            }
        }
    }

    /**
     * Advances an auto-starting animation to the step due now. Each sequence header holds its
     * first step's position and step count, and each step is frame, duration and transform. While
     * the current step has ended, the index moves by direction and the mode decides the ends: 0
     * holds the last step, 1 loops, 2 bounces, 3 holds the first step going backward, 4 loops
     * backward, and any other mode counts as ended. An ended sequence gives way to a queued one,
     * if any.
     */
    public void updateAnimation() {
        if (this.autoStart) {
            int currentTime = TimeSource.getInstance().getTime();
            int animBase = parent.getBlockStarts()[4];
            int offset = animBase + (this.contentY * 2);
            short endFrame = shortTable[offset + 1];
            short startFrame = shortTable[offset + 0];
            int currentFrameIndex = this.armyStrength;
            while (true) {
                // frameEnd is the step's start time plus its duration; a step that has ended makes
                // frameEnd the next step's start, so several steps can be skipped in one call
                // after a long pause.
                int frameEnd = shortTable[startFrame + (currentFrameIndex * 3) + 1] + this.delayTurns;
                if (frameEnd - currentTime > 0) {
                    this.armyStrength = currentFrameIndex;
                    this.currentFrame = shortTable[shortTable[animBase + (this.contentY * 2) + 0] + (currentFrameIndex * 3) + 0];
                    loadFrame();
                    return;
                }
                boolean nextFrame = false;
                currentFrameIndex += this.direction;
                switch (this.extraFlags) {
                    case 0:
                        if (currentFrameIndex >= endFrame) {
                            currentFrameIndex = endFrame - 1;
                            nextFrame = true;
                        }
                        break;
                    case 1:
                        if (currentFrameIndex >= endFrame) {
                            currentFrameIndex = 0;
                            nextFrame = true;
                        }
                        break;
                    case 2:
                        if (currentFrameIndex > 0) {
                            if (currentFrameIndex >= endFrame - 1) {
                                currentFrameIndex = endFrame - 1;
                                this.direction = -1;
                                nextFrame = true;
                            }
                            break;
                        }
                        this.direction = 1;
                        currentFrameIndex = 0;
                        nextFrame = true;
                        break;
                    case 3:
                        if (currentFrameIndex < 0) {
                            currentFrameIndex = 0;
                            nextFrame = true;
                        }
                        break;
                    case 4:
                        if (currentFrameIndex < 0) {
                            currentFrameIndex = endFrame - 1;
                            nextFrame = true;
                        }
                        break;
                    default:
                        nextFrame = true;
                        break;
                }
                if (nextFrame && this.cellHeight != -1) {
                    startAnimation(this.cellHeight, this.baseIndex, this.count2, true);
                    return;
                }
                this.delayTurns = frameEnd;
            }
        }
    }

    /**
     * With overrideCurrent, starts sequence animIndex at step frame now, with dir as the playback
     * mode; otherwise stores the request in cellHeight, baseIndex and count2 for updateAnimation
     * to start once the current sequence ends.
     */
    public void startAnimation(int animIndex, int dir, int frame, boolean overrideCurrent) {
        if (overrideCurrent) {
            this.cellHeight = -1;
            this.contentY = animIndex;
            this.armyStrength = frame;
            this.delayTurns = TimeSource.getInstance().getTime();
            setDirection(dir);
            this.currentFrame = shortTable[shortTable[parent.getBlockStarts()[4] + (this.contentY * 2) + 0] + (frame * 3) + 0];
            return;
        }
        this.cellHeight = animIndex;
        this.baseIndex = dir;
        this.count2 = frame;
    }

    /**
     * Reads a ranking reply: a header of text and three ints, the second stored in flagBits2, then
     * the count and per entry a score, a name, a value and a detail string. Returns the count, or
     * -1 for a negative count or a read error; the stream is closed in every case.
     */
    public int readRankings(DataInputStream dis) {
        int count = -1;
        try {
            dis.readUTF();
            dis.readInt();
            this.flagBits2 = dis.readInt();
            dis.readInt();
            count = dis.readInt();
            if (count < 0) {
                throw new IOException();
            }
            for (int index = 0; index < count; index++) {
                ensureRankingCapacity(index, count);
                this.scores[index] = dis.readInt();
                this.names[index] = dis.readUTF();
                this.barPositions[index] = dis.readInt();
                this.details[index] = null;
                this.details[index] = dis.readUTF();
            }
            this.cellHeight = count;
        } catch (IOException e) {
            count = -1;
        } finally {
            try {
                dis.close();
            } catch (IOException e) {
            }
        }
        return count;
    }

    /**
     * Grows the four ranking arrays to hold entry index, keeping the entries before it. The new
     * size is min(total, max(16, index × 2)): with total 40, index 0 gives 16, index 16 gives 32
     * and index 32 gives 40.
     */
    private void ensureRankingCapacity(int index, int total) {
        if (this.scores != null && this.names != null && this.barPositions != null && this.details != null
                && index < this.scores.length && index < this.names.length
                && index < this.barPositions.length && index < this.details.length) {
            return;
        }
        int size = Math.min(total, Math.max(16, index * 2));
        int[] newScores = new int[size];
        String[] newNames = new String[size];
        int[] newBars = new int[size];
        String[] newDetails = new String[size];
        if (this.scores != null) {
            System.arraycopy(this.scores, 0, newScores, 0, Math.min(index, this.scores.length));
        }
        if (this.names != null) {
            System.arraycopy(this.names, 0, newNames, 0, Math.min(index, this.names.length));
        }
        if (this.barPositions != null) {
            System.arraycopy(this.barPositions, 0, newBars, 0, Math.min(index, this.barPositions.length));
        }
        if (this.details != null) {
            System.arraycopy(this.details, 0, newDetails, 0, Math.min(index, this.details.length));
        }
        this.scores = newScores;
        this.names = newNames;
        this.barPositions = newBars;
        this.details = newDetails;
    }

    public static DataOutputStream openRequest(HttpConnection httpConnection, int method) {
        DataOutputStream out = null;
        try {
            httpConnection.setRequestMethod(HttpConnection.POST);
            String contentType = midlet.getAppProperty("UNITYCONTENTTYPE");
            if (contentType != null) {
                contentType = contentType.trim();
                if ("NONE".equals(contentType)) {
                    contentType = null;
                }
            } else {
                contentType = "*/*";
            }
            if (contentType != null) {
                httpConnection.setRequestProperty("content-type", contentType);
            }
            httpConnection.setRequestProperty("accept", "*/*");
            out = new DataOutputStream(httpConnection.openOutputStream());
            String tag = midlet.getAppProperty("UNITYUSERTAG") != null ? midlet.getAppProperty("UNITYUSERTAG").trim() : "UNITYUSERID";
            out.writeInt(90001);
            out.writeUTF(midlet.getAppProperty(tag).trim());
            out.writeInt(Integer.parseInt(midlet.getAppProperty("UNITYDEVICEID").trim()));
            out.writeInt(readGameId());
            out.writeUTF(appUrl);
            out.writeInt(0);
            out.writeInt(method);
            return out;
        } catch (Throwable t) {
            // The stream is closed here, as the caller never gets it; rethrow passes the original
            // exception on without wrapping it.
            closeQuietly(null, out, null);
            throw rethrow(t);
        }
    }

    /** The game id from UNITYGAMEID, or -1 if missing or not a number. */
    static int readGameId() {
        int gameId = -1;
        try {
            String gameIdProp = midlet.getAppProperty("UNITYGAMEID");
            if (gameIdProp != null) {
                gameId = Integer.parseInt(gameIdProp.trim());
            }
        } catch (Exception e) {
            gameId = -1;
        }
        return gameId;
    }

    /**
     * Requests the high-score list and returns the reply positioned after its status int, leaving
     * the caller to close it, as readRankings does; the connection and output are closed here. A
     * negative status or any exception returns null.
     */
    public static DataInputStream fetchHighScores(int gameId, int filter, String category) {
        DataInputStream dis = null;
        DataOutputStream dos = null;
        HttpConnection httpConnection = null;
        try {
            httpConnection = openConnection();
            dos = openRequest(httpConnection, 1);
            dos.writeUTF("getHighScore");
            dos.writeInt(gameId);
            dos.writeInt(filter);
            if (category == null) {
                category = "";
            }
            dos.writeUTF(category);
            dis = readHttpResponse(httpConnection);
            if (dis.readInt() < 0) {
                dis.close();
                dis = null;
            }
            closeQuietly(null, dos, httpConnection);
            return dis;
        } catch (Exception e) {
            closeQuietly(dis, dos, httpConnection);
            closeQuietly(null, null, null);
            return null;
        } catch (Throwable th) {
            closeQuietly(null, dos, httpConnection);
            throw th;
        }
    }

    /**
     * Submits a score and returns the server status, appending the server's message to errorMsg;
     * it returns -1 if anything fails.
     */
    public static int submitHighScore(int gameId, String name, String category, StringBuffer errorMsg) {
        DataInputStream dis = null;
        int status = -1;
        DataOutputStream dos = null;
        HttpConnection httpConnection = null;
        try {
            httpConnection = openConnection();
            dos = openRequest(httpConnection, 1);
            dos.writeUTF("addHighScore");
            dos.writeInt(gameId);
            if (name == null) {
                name = "";
            }
            dos.writeUTF(name);
            if (category == null) {
                category = "";
            }
            dos.writeUTF(category);
            dis = readHttpResponse(httpConnection);
            status = dis.readInt();
            errorMsg.append(dis.readUTF());
            closeQuietly(dis, dos, httpConnection);
            return status;
        } catch (Exception e) {
            closeQuietly(dis, dos, httpConnection);
            return status;
        } catch (Throwable th) {
            closeQuietly(dis, dos, httpConnection);
            throw th;
        }
    }

    /**
     * The optional key is sent only when given; the status is 0 if the request fails.
     */
    public static int registerUser(String name, String authKey, StringBuffer errorMsg) {
        HttpConnection httpConnection = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;
        int status = 0;
        try {
            httpConnection = openConnection();
            dos = openRequest(httpConnection, 1);
            dos.writeUTF("REGISTERUSER");
            dos.writeUTF(name);
            if (authKey != null) {
                dos.writeUTF(authKey);
            }
            dis = readHttpResponse(httpConnection);
            status = dis.readInt();
            errorMsg.append(dis.readUTF());
            closeQuietly(dis, dos, httpConnection);
            return status;
        } catch (Exception e) {
            closeQuietly(dis, dos, httpConnection);
            return status;
        } catch (Throwable th) {
            closeQuietly(dis, dos, httpConnection);
            throw th;
        }
    }

    /**
     * Appends the returned value to value and returns the status, or 0 on failure.
     */
    public static int lookupUserProp(String propName, StringBuffer value) {
        DataInputStream dis = null;
        DataOutputStream dos = null;
        HttpConnection httpConnection = null;
        int status = 0;
        try {
            httpConnection = openConnection();
            dos = openRequest(httpConnection, 1);
            dos.writeUTF("LookupUserProp");
            dos.writeUTF(propName);
            dis = readHttpResponse(httpConnection);
            status = dis.readInt();
            value.append(dis.readUTF());
            closeQuietly(dis, dos, httpConnection);
            return status;
        } catch (Exception e) {
            closeQuietly(dis, dos, httpConnection);
            return status;
        } catch (Throwable th) {
            closeQuietly(dis, dos, httpConnection);
            throw th;
        }
    }

    /**
     * Sends a rating with an optional comment and returns the status, or 0 on failure.
     */
    public static int rateGame(int gameId, String comment) {
        HttpConnection httpConnection = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;
        try {
            httpConnection = openConnection();
            dos = openRequest(httpConnection, 1);
            dos.writeUTF("RATEGAME");
            dos.writeInt(gameId);
            if (comment != null) {
                dos.writeUTF(comment);
            }
            dis = readHttpResponse(httpConnection);
            int status = dis.readInt();
            closeQuietly(dis, dos, httpConnection);
            return status;
        } catch (Exception e) {
            closeQuietly(dis, dos, httpConnection);
            return 0;
        } catch (Throwable th) {
            closeQuietly(dis, dos, httpConnection);
            throw th;
        }
    }

    // Font entry layout: [0] metrics, [1] char map, [2] glyph widths, [3] font ids, [4] glyph image
    public static void loadFont(int[] codes, String fileName) {
        if (loadedFonts == null) {
            loadedFonts = new Vector();
        }
        Object[] fontEntry = null;
        String fontFile = fileName + ".font";
        String imageFile = fileName + ".png";
        try {
            // The font file holds five header bytes, the character map as UTF and then one width
            // byte per character; the glyph sheet is the PNG of the same name.
            DataInputStream dis = openResource(fontFile);
            int space;
            int pixelSize;
            int glyphW;
            int glyphH;
            byte leading;
            String charMap;
            byte[] lengths;
            try {
                space = dis.readUnsignedByte();
                pixelSize = dis.readUnsignedByte();
                glyphW = dis.readUnsignedByte();
                glyphH = dis.readUnsignedByte();
                leading = dis.readByte();
                charMap = dis.readUTF();
                lengths = new byte[charMap.length()];
                dis.readFully(lengths);
            } finally {
                dis.close();
            }
            fontEntry = new Object[5];
            fontEntry[0] = new int[] {
                    space, pixelSize, glyphW, leading, glyphH
            };
            fontEntry[1] = charMap;
            fontEntry[2] = lengths;
            System.gc();
            fontEntry[4] = loadSprite(imageFile);
        } catch (Exception e) {
        }
        // The ids are stored last, so TileMap(int, boolean) can find the record by any of them.
        fontEntry[3] = codes;
        loadedFonts.addElement(fontEntry);
    }

    public static byte[] readResource(String fileName) {
        InputStream stream;
        try {
            stream = openResource(fileName);
        } catch (Exception e) {
            return null;
        }
        byte[] data;
        try {
            // read in 1024 byte chunks, then join them
            Vector chunks = new Vector();
            byte[] chunk = new byte[1024];
            int filled = 0;
            int read = 0;
            do {
                filled += read;
                if (filled == 1024) {
                    chunks.addElement(chunk);
                    chunk = new byte[1024];
                    filled = 0;
                }
                read = stream.read(chunk, filled, 1024 - filled);
            } while (read != -1);
            int count = chunks.size();
            data = new byte[count * 1024 + filled];
            for (int k = 0; k < count; k++) {
                System.arraycopy((byte[]) chunks.elementAt(k), 0, data, k * 1024, 1024);
            }
            if (filled > 0) {
                System.arraycopy(chunk, 0, data, count * 1024, filled);
            }
        } catch (Throwable t) {
            try {
                stream.close();
                throw t;
            } catch (Exception e) {
                return null;
            }
        }
        try {
            stream.close();
        } catch (Exception e) {
        }
        return data;
    }

    public static byte[] readRecord(String fileName) {
        InputStream stream;
        try {
            stream = openRecordStream(fileName);
        } catch (Exception e) {
            return null;
        }
        byte[] data;
        try {
            // read in 1024 byte chunks, then join them
            int filled = 0;
            Vector chunks = new Vector();
            byte[] chunk = new byte[1024];
            int read = 0;
            do {
                filled += read;
                if (filled == 1024) {
                    chunks.addElement(chunk);
                    chunk = new byte[1024];
                    filled = 0;
                }
                read = stream.read(chunk, filled, 1024 - filled);
            } while (read != -1);
            int count = chunks.size();
            data = new byte[count * 1024 + filled];
            for (int k = 0; k < count; k++) {
                System.arraycopy((byte[]) chunks.elementAt(k), 0, data, k * 1024, 1024);
            }
            if (filled > 0) {
                System.arraycopy(chunk, 0, data, count * 1024, filled);
            }
        } catch (Throwable t) {
            try {
                stream.close();
                throw t;
            } catch (Exception e) {
                return null;
            }
        }
        try {
            stream.close();
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Builds a font instance from the first record registered by loadFont that lists id; loadFont
     * must run first, and an unknown id throws IllegalArgumentException.
     */
    public TileMap(int id, boolean iv) {
        this(1);
        int count = loadedFonts.size();
        for (int i = 0; i < count; i++) {
            Object[] fontEntry = (Object[]) loadedFonts.elementAt(i);
            int[] ids = (int[]) fontEntry[3];
            for (int j = 0; j < ids.length; j++) {
                if (ids[j] == id) {
                    setSlot(0, fontEntry);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("No overloaded graphical font found with id = " + id);
    }

    /**
     * Adds a floating label "points", or "points (multiplier)" when the multiplier is above 1,
     * such as "500 (2)". It rises 10 units over 500 ms from the cell or column given by position,
     * the same 500 ms after which update removes it.
     */
    public void addLabel(int points, int multiplier, int position) {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(points);
        if (1 < multiplier) {
            strBuf.append(" (");
            strBuf.append(multiplier);
            strBuf.append(")");
        }
        TileMap label = new TileMap(false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false);
        label.setSlot(1, strBuf.toString().toCharArray());
        ((int[]) label.getSlot(2))[0] = position;

        TileMap inner = (TileMap) label.getSlot(0);
        inner.getDuration()[0] = 500;
        inner.getStartPoint()[0] = 0;
        inner.getStartPoint()[1] = 0;
        inner.getEndPoint()[0] = 0;
        inner.getEndPoint()[1] = -10;
        this.children.addElement(label);
    }

    /**
     * Queues a type 13 popup command. Kinds 1 and 6 also need an anchor point: the bottom centre
     * of the view, or the cursor panel's position with half its frame width added to x.
     */
    public void addText(int kind, int target, int extra, char[] text) {
        ActionRouter cmd = ActionRouter.create(13);
        if (kind == HUD_LABEL || kind == WORLD_POPUP) {
            int[] pos = new int[2];

            if (this.cursorPanel == null) {
                pos[0] = (GameScreen.instance.getViewWidth() >> 1);
                pos[1] = GameScreen.instance.getViewHeight();

            } else {
                pos[0] = cursorPanel.flagBits2 + (this.cursorX >> 1);
                pos[1] = cursorPanel.entryCount;
            }
            cmd.setPopupArgs(pos);
        }
        cmd.setText(text);
        cmd.setKind(kind);
        cmd.setTarget(target);
        cmd.setPopupSlot(extra);
        this.addCommand(cmd);
    }

    // Values use 12 fractional bits
    public static void drawGradient(TileMap panel, int bandStart, int bandHeight, int steps) {

        int rangeB = 0 - 0xff;
        panel.setColorRgb(0x80, 0, 0xff);
        panel.fillRect(0, 0, GameScreen.instance.getViewWidth(), bandStart);
        int rangeR = 0xff - 0x80;
        int y = bandStart;
        int step = 0;
        int rangeG = 0x80 - 0;
        while (step < steps) {
            int t = divFixed(step << 12, steps << 12);
            step++;
            panel.setColorRgb(roundFixed(mulFixed(t, rangeR << 12)) + 0x80, roundFixed(mulFixed(t, rangeG << 12)) + 0,
                    roundFixed(mulFixed(t, rangeB << 12)) + 0xff);
            panel.drawLine(0, y, GameScreen.instance.getViewWidth(), y);
            y++;
        }
        panel.setColorRgb(0xff, 0x80, 0);
        panel.fillRect(0, bandStart + steps, GameScreen.instance.getViewWidth(), bandHeight);
    }

    /**
     * Lays out the card: its left edge at about 0.02 of the view width (81 / 4096), its top at
     * about 0.18 of the height (737 / 4096), and an overlap of about a tenth of a cell (409 /
     * 4096). It then starts the reveal, deals the numbers and sizes the cache image: a 30-unit
     * cell gives an overlap of 3 and a cache 27 × 5 + 3 = 138 wide.
     */
    public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12,
            boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false);
        this.cursor = mulFixed(81, GameScreen.instance.getViewWidth() << 12);
        this.originYScaled = mulFixed(737, GameScreen.instance.getViewHeight() << 12);
        this.alphas = new int[25];
        this.alphaLevel = 255;
        this.focusCol = -1;
        this.lastIndex = -1;
        this.alignment = 0;
        this.cellValues = decodeInts(173, "");
        this.coords = new int[25];
        this.boardWidth = roundFixed(this.cursor);
        this.originY = roundFixed(this.originYScaled);
        Sprite cellSprite = GameScreen.instance.getImage(41);
        this.cellWidth = cellSprite.halfWidth;
        this.cellHeight = cellSprite.halfHeight;
        this.baseSize = roundFixed(mulFixed(this.cellWidth << 12, 409));
        this.defaultFont = TileMap.blackNumbers;
        this.highlightFont = goldNumbers;
        this.activeFont = yellowNumbers;
        this.alphaFalling = true;
        this.startReveal();
        this.randomizeCells();
        this.initCheatCounters();
        this.boardCache = Sprite.createBlank((this.cellWidth - this.baseSize) * 5 + this.baseSize,
                (this.cellHeight - this.baseSize) * 5 + this.baseSize);
        this.needsRedraw = true;
    }

    /**
     * Places the 12 marks around the card: 0 to 4 right of rows 0 to 4, 5 to 9 above columns 0 to
     * 4, 10 above the left corner and 11 above the right one. columnLeft and originY are set by
     * the eighteen-flag constructor, which runs earlier in the chain.
     */
    public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4) {
        this(false, false, false, false, false, false, false);
        this.slotXs = new int[12];
        this.slotYs = new int[12];
        this.markTimers = new int[12];
        this.markIntervals = new int[12];
        this.cellFlags = new boolean[12];
        Sprite slotSprite = GameScreen.instance.getImage(7);
        int offsetX = slotSprite.halfWidth >> 2;
        int offsetY = slotSprite.halfHeight >> 2;
        int slot = 0;
        int row = 0;
        while (slot <= 4) {
            this.slotXs[slot] = columnLeft(5) + offsetX;
            this.slotYs[slot] = centerY(row);
            slot++;
            row++;
        }
        slot = 5;
        int column = 0;
        while (slot <= 9) {
            this.slotXs[slot] = centerX(column);
            this.slotYs[slot] = this.originY - offsetY;
            slot++;
            column++;
        }
        this.slotXs[10] = this.boardWidth;
        this.slotYs[10] = this.originY - offsetY;
        this.slotXs[11] = columnLeft(5) + offsetX;
        this.slotYs[11] = this.originY - offsetY;
    }

    /**
     * When every cell set in the level flags is disabled and this has not happened yet, marks the
     * card complete and pays 200 per flagged cell: 5 flagged cells pay 1000.
     */
    public void markLevelComplete() {
        if (!allied) {
            boolean allDisabled = true;
            for (int i = 0; i < 25; i++)
                if (!isDisabled(i) && isSet(GameScreen.instance.flagsValue, i)) {
                    allDisabled = false;
                    break;
                }
            if (allDisabled) {

                int setCellCount = 0;
                for (int i = 0; i < 25; i++) {
                    if (isSet(GameScreen.instance.flagsValue, i)) {
                        setCellCount++;
                    }
                }

                this.allied = true;

                ActionRouter crownText = ActionRouter.create(14);
                crownText.setReward(200 * setCellCount, lengthOf(GameScreen.instance.currentPlayer));
                crownText.setPlayer(GameScreen.instance.currentPlayer);
                addCommand(crownText);
            }
        }
    }

    /**
     * Starts the level picked on a six-column grid: row 2, column 5 is level 17. The last column,
     * where (level - 5) % 6 is 0, counts as tutorial; a level that has data, is locked and is not
     * a tutorial queues action 31 and waits in phase 3, otherwise action 0 and phase 0.
     */
    public void enterLevel() {
        this.busy = true;
        this.active = true;
        this.backgroundImage = null;
        System.gc();
        this.frameCounter = 0;
        int selectedLevel = (GameScreen.instance.selectedRow * 0x06 + GameScreen.instance.selectedColumn);
        boolean isTutorial = (selectedLevel - 5) % 6 == 0;
        this.active = false;
        if (GameScreen.lookupData(selectedLevel, null) && !GameScreen.instance.isUnlocked(selectedLevel) && !isTutorial) {
            addCommand(ActionRouter.create(31));
            this.turnPhase = 3;
        } else {
            addCommand(ActionRouter.create(0));
            this.turnPhase = 0;
        }
        GameScreen.instance.setLevel((GameScreen.instance.selectedRow * 0x06 + GameScreen.instance.selectedColumn));
        layoutCursor();
    }

    /**
     * Records the current level as done and may unlock the next one, returning true when it also
     * unlocked one past a last-column level. Nothing unlocks from the last column itself, or
     * unless the next level is beyond iconX, all flagged cells are done, and the game is
     * single-player or won. From level 10, next 11 is in the last column, so 11 and 12 unlock,
     * iconX becomes 12 and true is returned.
     */
    public boolean advanceLevel() {
        if (GameScreen.instance.isUnityDemoMode())
            return false;
        GameScreen.instance.setFlagAt(GameScreen.instance.flagsValue, true);
        boolean inLastColumn = (GameScreen.instance.flagsValue + 1) % 6 == 0;
        if (!inLastColumn) {
            int next = GameScreen.instance.flagsValue + 1;
            if (next > GameScreen.instance.iconX && allSatisfied()
                    && (!GameScreen.instance.isVisible(GameScreen.instance.flagsValue) || isDone())) {
                boolean nextInLastColumn = (next - 5) % 6 == 0;
                GameScreen.instance.setSlotEnabled(next, true);
                if (nextInLastColumn)
                    next++;
                GameScreen.instance.setSlotEnabled(next, true);
                GameScreen.instance.iconX = next;
                return nextInLastColumn;
            }
        }
        return false;
    }

    public void toggleSelection() {
        // The input badge is used only outside versus play.
        this.hasInput = !GameScreen.instance.isVisible(GameScreen.instance.flagsValue);
        setInputMode(0);
        this.visible = true;
    }

    /**
     * One score slot, or two in versus play, with matching built flags and reward factors, and the
     * score blink reset.
     */
    public void initScores() {
        int size = 1;
        if (GameScreen.instance.isVisible(GameScreen.instance.flagsValue)) {
            size = 2;
        }
        this.scores = new int[size];
        this.builtFlags = new boolean[size];
        this.lengths = new int[size];
        this.dirty = false;
        this.flagBits2 = 0;
    }

    public void initCheatCounters() {
        int size = 1;
        if (!GameScreen.instance.isVisible(GameScreen.instance.flagsValue)) {
            size = 1;
        } else {
            size = 2;
        }
        this.cheatCounters = new int[size];
    }

    // Offsets are fractions of the view size with 12 fractional bits
    public void layoutCursor() {
        // Versus play shows sequence 2 with its frame ending at about 0.99 and 0.76 of the view;
        // otherwise sequence 4 ends at about 1.02 and 0.85. Mode -1 makes setDirection pick
        // direction 0, so the first step stays.
        if (this.cursorPanel == null) {
            this.cursorPanel = new TileMap(GameScreen.animations, 4, true);
        }
        TileMap panel = this.cursorPanel;
        if (panel != null) {
            if (GameScreen.instance.isVisible(GameScreen.instance.flagsValue)) {
                panel.startAnimation(2, -1, 0, true);
                panel.loadFrame();
                this.cursorX = panel.frameX;
                this.cursorY = panel.frameY;
                panel.setOffset(
                        roundFixed(mulFixed(GameScreen.instance.getViewWidth() << 12, 4055)) - this.cursorX,
                        roundFixed(mulFixed(GameScreen.instance.getViewHeight() << 12, 3133)) - this.cursorY);
            } else {
                panel.startAnimation(4, -1, 0, true);
                panel.loadFrame();
                this.cursorX = panel.frameX;
                this.cursorY = panel.frameY;
                panel.setOffset(
                        roundFixed(mulFixed(GameScreen.instance.getViewWidth() << 12, 4177)) - this.cursorX,
                        roundFixed(mulFixed(GameScreen.instance.getViewHeight() << 12, 3481)) - this.cursorY);
            }
        }
    }

    /**
     * Sets up the summary: a square about 0.99 of the view width, centred by armyStrength and
     * contentY, with paddings of 3% and 2% of the width and a button gap of about 0.04. Entries 1
     * and 4 of the goal text are fixed; prepareSummary fills the rest.
     */
    public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12,
            boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18,
            boolean flag19) {
        this(false);
        this.dialogSize = roundFixed(mulFixed(4055, GameScreen.instance.getViewWidth() << 12));
        this.dialogPadding = roundFixed(mulFixed(parseFixed("0.03"), GameScreen.instance.getViewWidth() << 12));
        parseFixed("0.02");
        this.infoPaddingX = roundFixed(mulFixed(parseFixed("0.02"), GameScreen.instance.getViewWidth() << 12));
        parseFixed("0.75");
        parseFixed("0.03");
        parseFixed("0.05");
        this.barPositions = new int[2];
        this.summaryFont = GameScreen.instance.font;
        this.failIcon = GameScreen.instance.getImage(131);
        this.completeIcon = GameScreen.instance.getImage(6);
        this.passIcon = GameScreen.instance.getImage(128);
        this.buttonGap = roundFixed(mulFixed(163, GameScreen.instance.getViewWidth() << 12));
        this.leftIcon = GameScreen.instance.getImage(29);
        this.barSprite = GameScreen.instance.getImage(30);
        this.okSprite = GameScreen.instance.getImage(27);
        this.cancelSprite = GameScreen.instance.getImage(111);
        this.abilitiesDescription = new char[][] {
                null, GameScreen.instance.getText(196, titleText, 1), null, null,
                GameScreen.instance.getText(209, titleText, 1)
        };
        this.descriptions = new char[5][];
        this.armyStrength = (GameScreen.instance.getViewWidth() - this.dialogSize) / 2;
        this.contentY = (GameScreen.instance.getViewHeight() - this.dialogSize) / 2;
        this.goalIcons = new Sprite[5];
        this.slotOverlays = new Sprite[5];
        this.summaryScroller = new TileMap();
    }

    /**
     * Loads the text tables popups draw from and anchors the title overlay at about 0.81 of the
     * view width and 0.07 of its height, kept in fixed point.
     */
    public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false);
        this.titleText = GameScreen.instance.loadStrings(1);
        this.hintText = GameScreen.instance.loadStrings(3);
        this.helpText = GameScreen.instance.loadStrings(6);
        this.statusText = GameScreen.instance.loadStrings(5);
        this.footerText = GameScreen.instance.loadStrings(4);
        this.errorText = GameScreen.instance.loadStrings(7);
        this.counterFont = smallFont;
        ensureOverlay();
        this.titleHeight = overlay.frameY;
        this.titleWidth = overlay.frameX;
        this.anchorX = mulFixed(3338, GameScreen.instance.getViewWidth() << 12);
        this.anchorY = this.anchorY = mulFixed(286, GameScreen.instance.getViewHeight() << 12);
    }

    /**
     * Room for five bonus squares, all cleared, and half the bonus icon's size used by cellX and
     * cellY.
     */
    public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        this.cellIndex = new byte[5];
        this.colorCode = 32768;
        clearMarks();
        Sprite icon = GameScreen.instance.getImage(96);
        this.halfIconWidth = roundFixed(mulFixed(icon.halfWidth << 12, 2048));
        this.halfIconHeight = roundFixed(mulFixed(icon.halfHeight << 12, 2048));
    }

    public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false);
        // Three quarters of the view width, as 3072 / 4096.
        this.bottomOffset = roundFixed(mulFixed(3072, GameScreen.instance.getViewWidth() << 12));
    }

    public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10) {
        this(false, false, false, false, false, false, false, false, false);
        // The two background strips sit at about 0.53 and 0.65 of the view height, kept in fixed
        // point until drawInfo rounds them.
        this.frameY = mulFixed(2171, GameScreen.instance.getViewHeight() << 12);
        this.secondRowY = mulFixed(2679, GameScreen.instance.getViewHeight() << 12);
        this.fullScreen = true;
    }

    public TileMap(boolean flag1, boolean flag2) {
        this(false, false, false);
        this.lineScored = new boolean[glyphOffsets.length];
        clearScoredLines();
    }

    /**
     * Level -1 means spinReels keeps whatever the reels roll.
     */
    public TileMap(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5,
            boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11,
            boolean flag12, boolean flag13, boolean flag14, boolean flag15) {
        this(false, false, false, false, false, false, false, false, false, false, false);
        delays = new int[5];
        selected = new boolean[5];
        level = -1;
        columnFont = smallNumbers;
        disabledFont = smallGrayNumbers;
        resetAll();
    }

    public TileMap(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5,
            boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11,
            boolean flag12, boolean flag13, boolean flag14) {
        this(false, false, false, false, false, false, false, false, false, false);
        initScores();
        int flag = tableSize;
        if (0 == 0) {
            scoreFont = smallFont;
            return;
        }
        scoreFont = smallNumbers;
    }

    /**
     * Some popup texts start a looping cursor-panel sequence (mode 1); endPopupReaction later
     * returns the panel to a held sequence.
     */
    public void reactToPopup(int kind, int textId) {
        if (cursorPanel == null) {
            return;
        }
        switch (kind) {
            case 1:
                switch (textId) {
                    case 231:
                        cursorPanel.startAnimation(4, 1, 0, true);
                        break;
                    case 235:
                    case 233:
                    case 232:
                        cursorPanel.startAnimation(5, 1, 0, true);
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                switch (textId) {
                    case 304:
                    case 305:
                    case 306:
                    case 310:
                        cursorPanel.startAnimation(2, 1, 0, true);
                        break;
                    case 307:
                        cursorPanel.startAnimation(3, 1, 0, true);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    public void endPopupReaction(int kind) {
        switch (kind) {
            case 1:
                if (cursorPanel != null) {
                    cursorPanel.startAnimation(4, -1, 0, true);
                }
                break;
            case 6:
                if (cursorPanel != null) {
                    cursorPanel.startAnimation(2, -1, 0, true);
                }
                break;
            default:
                break;
        }
    }

    public void advanceReveal(int timeMs) {
        if (!hasLimit) return;

        // Each step lasts 120 ms and shows one more cell of the card; the limit turns off once it
        // reaches step 25, that is after 3000 ms.
        cellPos = timeMs / 120;
        // For example, 600 ms shows 5 cells.
        if (cellPos >= 25) hasLimit = false;

        needsRedraw = true;
    }

    public void advanceSpin(int timeMs) {
        if (!stepMode) return;

        // Steps are 600 ms long; playSound is called once per step change, and the effect ends at
        // step 5, after 3000 ms.
        cellPos = timeMs / 600;

        if (lastLevel != cellPos) {
            GameScreen.instance.playSound(6, 0);
            lastLevel = cellPos;
        }

        // Bit 128 of the time flips every 128 ms; 1300 ms gives cellPos 2 (two columns stopped).
        flipped = (timeMs & 128) == 0;

        if (cellPos >= 5) stepMode = false;
    }

    /**
     * Directions 1 and 2 move the row in columnCount up and down, 3 and 4 the column in cursorCol
     * left and right; each wraps between 0 and 4.
     */
    public void stepCursor(int direction) {
        switch (direction) {
            case 1:
                if (columnCount > 0) columnCount--;
                else if (columnCount == 0) columnCount = 4;
                break;
            case 2:
                if (columnCount < 4) columnCount++;
                else if (columnCount == 4) columnCount = 0;
                break;
            case 3:
                if (cursorCol > 0) cursorCol--;
                else if (cursorCol == 0) cursorCol = 4;
                break;
            case 4:
                if (cursorCol < 4) cursorCol++;
                else if (cursorCol == 4) cursorCol = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Modes 0 to 2 play forward and 3 to 4 backward; any other value gives direction 0, which
     * holds the step and counts as ended in updateAnimation.
     */
    public void setDirection(int dir) {
        extraFlags = dir;

        switch (extraFlags) {
            case 0:
            case 1:
            case 2:
                direction = 1;
                break;
            case 3:
            case 4:
                direction = -1;
                break;
            default:
                direction = 0;
                break;
        }
    }

    public void setInputMode(int mode) {
        inputMode = mode;

        switch (inputMode) {
            case 0:
                lastPick = 0;
                break;
            case 1:
                break;
            case 2:
                inputModeMs = -1;
                break;
            default:
                break;
        }
    }

    /**
     * Advances the input badge. From idle it starts counting (mode 2) and returns 0; while
     * counting each call moves lastPick up, no further than 8, restarts the timer and returns that
     * value; in the result mode it returns the shown value and starts counting again. Without
     * input it returns 0.
     */
    public int pollInput() {
        if (hasInput) {
            switch (inputMode) {
                case 0:
                    setInputMode(2);
                    return 0;

                case 1:
                    int value = bufferTable[lastPick];
                    setInputMode(2);
                    return value;

                case 2:
                    if (lastPick + 1 < 9) {
                        lastPick++;
                    }
                    int result = bufferTable[lastPick];
                    inputModeMs = -1;
                    return result;
            }
        }

        return 0;
    }

    /**
     * Standard reflected CRC-32 with polynomial 0xEDB88320. The loop runs from offset up to index
     * length, so the third argument is an end index; over the nine ASCII digits 1 to 9 it gives
     * the usual check value 0xCBF43926.
     */
    public static int crc32(byte[] data, int offset, int length) {
        if (crcTable == null) {
            int[] table = new int[256];
            int crc = 0;

            for (int i = 0; i < 256; ++i) {
                crc = i;
                for (int j = 0; j < 8; ++j) {
                    if ((crc & 1) == 0) {
                        crc >>>= 1;
                    } else {
                        crc = 0xEDB88320 ^ crc >>> 1;
                    }
                }
                table[i] = crc;
            }

            crcTable = table;
        }

        int result = -1;

        for (int i = offset; i < length; ++i) {
            int lookupIndex = (result ^ data[i]) & 0xFF;
            result = crcTable[lookupIndex] ^ result >>> 8;
        }

        return ~result;
    }

    // Parses a decimal string into a value with 12 fractional bits; malformed input gives 0.
    public static int parseFixed(String value) {
        long intPart = 0L;
        boolean negative = false;
        long fracPart = 0L;
        int decimals = 1;
        boolean inFraction = false;

        for (int i = 0; i < value.length(); ++i) {
            switch (value.charAt(i)) {
                case '-':
                    if (i == 0) {
                        negative = true;
                    } else {
                        return 0;
                    }
                    break;
                case ',':
                case '.':
                    if (!inFraction) {
                        inFraction = true;
                    } else {
                        return 0;
                    }
                    break;
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    if (inFraction) {
                        decimals *= 10;
                        fracPart = fracPart * 10L + (value.charAt(i) - '0');
                    } else {
                        intPart = intPart * 10L + (value.charAt(i) - '0');
                    }
                    break;
                default:
                    return 0;
            }
        }

        // "0.03" gives (3 << 12) / 100 = 122 and "1.5" gives 4096 | 2048 = 6144; a comma also
        // works as the decimal point.
        int result = (int) ((intPart << 12) | ((fracPart << 12) / decimals));

        return negative ? -result : result;
    }

    /**
     * Wraps the hint title to the dialog width less twice the control icon width, or less 1 if the
     * icon is missing; null clears it.
     */
    public void setLabelA(char[] text) {
        if (text != null) {
            Sprite controls = GameScreen.instance.getImage(29);
            hintLabels = BaseCanvas.wrapText(
                    GameScreen.instance.font, text,
                    bottomOffset - (controls != null ? controls.halfWidth << 1 : 1), (char[][]) null);
        } else {
            hintLabels = (char[][]) null;
        }
    }

    /**
     * Wraps the hint body the same way and sets lastIndex to 0, which makes findMarkableCells
     * allow a free pick.
     */
    public void setLabelB(char[] text) {
        Sprite controls = GameScreen.instance.getImage(29);
        glyphs = BaseCanvas.wrapText(GameScreen.instance.font, text,
                bottomOffset - (controls != null ? controls.halfWidth << 1 : 1), (char[][]) null);
        lastIndex = 0;
    }

    /**
     * Moves linearly from the start point to the end point over the segment's duration, then stays
     * at the end. From (0, 0) to (0, -10) over 500 ms, 250 ms gives t = 2048 and y =
     * roundFixed(-20480) = -5.
     */
    public void interpolate(int progress, int[] outPoint) {
        int[] to = (int[]) getSlot(1);
        int[] from = (int[]) getSlot(0);
        int[] param = (int[]) getSlot(2);

        if (progress < param[0]) {
            int t = divFixed(progress << 12, param[0] << 12);
            int dx = (to[0] << 12) - (from[0] << 12);
            int dy = (to[1] << 12) - (from[1] << 12);

            outPoint[0] = roundFixed((from[0] << 12) + mulFixed(t, dx));
            outPoint[1] = roundFixed((from[1] << 12) + mulFixed(t, dy));
        } else {
            outPoint[0] = to[0];
            outPoint[1] = to[1];
        }
    }

    public void moveDown() {
        char[][][] frames = getFrames();
        int[] state = (int[]) getSlot(0);
        int frameIndex = state[2];

        // Kinds -3 and -15 step only the cell index in state[7], capped to the cell total, and
        // leave the frame index in state[2] untouched.
        if (state[1] == -3 || state[1] == -15) {
            state[7] = Math.min(getCellTotal() - 1, state[7] + 1);
            return;
        }

        // The frame index wraps to 0 after the last frame, and the cell index jumps to that
        // frame's first cell.
        state[2] = frameIndex + 1 < frames.length ? frameIndex + 1 : 0;
        state[7] = cellStart(state[2]);
    }

    public void moveUp() {
        char[][][] frames = getFrames();
        int[] state = (int[]) getSlot(0);
        int frameIndex = state[2];

        if (state[1] == -3 || state[1] == -15) {
            state[7] = Math.max(0, state[7] - 1);
            return;
        }

        state[2] = frameIndex - 1 >= 0 ? frameIndex - 1 : frames.length - 1;
        state[7] = cellStart(state[2]);
    }

    public void setFrame(int frameIndex) {
        int[] state = (int[]) getSlot(0);

        state[2] = frameIndex;

        // Mode -3 keeps its cell index when the frame is set directly.
        if (state[1] != -3) {
            state[7] = cellStart(state[2]);
        }
    }

    /**
     * Returns the tag or time stored with slot, matched by identity, or -1 if slot is neither
     * record.
     */
    public int indexOf(Object slot) {
        int[] state = (int[]) getSlot(0);
        Object taggedData = getSlot(4);
        Object timedData = getSlot(5);

        if (taggedData == slot) {
            return state[3];
        } else if (timedData == slot) {
            return state[4];
        }

        return -1;
    }

    // Turns a part's flag bit into the Sprite transform it stands for; no bit gives none.
    public static int toTransform(int key) {
        // The values are the Sprite transform constants: bits 2, 4 and 8 rotate by 90, 180 and 270
        // degrees, 16 mirrors, and 32, 64 and 128 mirror and rotate.
        switch (key) {
            case 2:
                return 5;
            case 4:
                return 3;
            case 8:
                return 6;
            case 16:
                return 2;
            case 32:
                return 7;
            case 64:
                return 1;
            case 128:
                return 4;
            default:
                return 0;
        }
    }

    public boolean isReady() {
        // True on turns 16 to 19 of a level without attribute 0; items 103 and 111 are refused
        // then.
        return isBelowLimit() && !GameScreen.instance.hasAttribute(GameScreen.instance.flagsValue, 0) && frameCounter >= 16;
    }

    public boolean hasFlag() {
        // Bits 0, 15 and 19 of the mask are set, so this is true on turns 0, 15 and 19.
        return (0x88001 & (1 << frameCounter)) != 0;
    }

    public boolean isBitSet(int idx) {
        return ((flagBits >> idx) & 1) == 1;
    }

    public boolean hasItems() {
        return !pending.isEmpty();
    }

    public boolean isActive() {
        return itemCount != 0;
    }

    public boolean isBelowLimit() {
        return frameCounter < 20;
    }

    public static boolean isSet(int progressSetIndex, int index) {
        int v = GameScreen.instance.getHiddenCount(progressSetIndex);
        // Tests bit index of the level's hidden-cell mask; a zero mask sets none.
        return v != 0 && (v & (1 << index)) != 0;
    }

    public boolean isDisabled(int index) {
        // Marked or item cells (-1 and 100 and above) count as disabled.
        return alphas[index] < 0 || 100 <= alphas[index];
    }

    /**
     * Checks a PNG for transparency: colour types 4 and 6, read from the image header at byte 25,
     * carry alpha; any other type needs a tRNS chunk, searched from after the 8-byte signature.
     */
    public static boolean isValidHeader(byte[] data, int off) {
        int colorType = data[off + 25] & 0xFF;
        if (colorType != 4 && colorType != 6) {
            if (findChunk(data, off + 8, ('t' << 24) | ('R' << 16) | ('N' << 8) | 'S') == -1) {
                return false;
            }
        }

        return true;
    }

    public boolean isDone() {
        // True outside versus play, or when player 0 leads.
        return !GameScreen.instance.isVisible(GameScreen.instance.flagsValue) || scores[0] > scores[1];
    }

    public void addScore(int index, int amount) {
        scores[index] += amount;

        // Outside versus play the first score change starts the one-second blink that update ends.
        if (!GameScreen.instance.isVisible(GameScreen.instance.flagsValue) && !dirty) {
            flagBits2 = 0;
            dirty = true;
        }
    }

    public void drawInfo(TileMap g) {
        if (!fullScreen) {
            return;
        }

        if (GameScreen.instance.isVisible(GameScreen.instance.flagsValue)) {
            g.drawImage(GameScreen.instance.getImage(40), 0, 0, 20);
            return;
        }

        Sprite img = GameScreen.instance.getImage(37);

        g.drawImage(img, 0, 0, 20);
        g.drawImage(img, img.halfWidth, 0, 20);

        img = GameScreen.instance.getImage(39);

        g.drawImage(img, 0, roundFixed(frameY), 20);
        g.drawImage(img, 0, roundFixed(secondRowY), 20);

        img = GameScreen.instance.getImage(38);

        g.drawImage(img, 0, GameScreen.instance.getViewHeight() - img.halfHeight, 20);
    }

    /**
     * Clears the bonus squares, takes their number from the level (at most 5) and places them.
     */
    public void reset() {
        clearMarks();

        count = GameScreen.instance.getByteValue(GameScreen.instance.flagsValue);

        if (count > 5) {
            count = 5;
        }

        moveBonusSquares();
    }

    public void refreshState() {
        flagBits = GameScreen.instance.getShortValue(GameScreen.instance.flagsValue);
    }

    public static DataInputStream openResource(String filename) {
        // The path is resolved against the class that loads String, so it has to be absolute.
        InputStream is = filename.getClass().getResourceAsStream(filename);

        return new DataInputStream(is);
    }

    public static DataInputStream openRecordStream(String filename) {
        InputStream resourceAsStream = filename.getClass().getResourceAsStream(filename);

        return new DataInputStream(resourceAsStream);
    }

    public int columnLeft(int col) {
        // Cells step by cellWidth - baseSize: with the left edge at 4, a cell width of 30 and an
        // overlap of 3, column 2 starts at 4 + 2 × 27 = 58.
        return boardWidth + (cellWidth - baseSize) * col;
    }

    public int rowTop(int row) {
        return originY + (cellHeight - baseSize) * row;
    }

    public int cellY(int index) {
        // Bonus square positions are half an icon in from the cell's corner, so a centred icon
        // sits inside it.
        return rowTop(cellIndex[index] / 5) + halfIconHeight;
    }

    public int cellX(int index) {
        return columnLeft(cellIndex[index] % 5) + halfIconWidth;
    }

    public int centerX(int col) {
        return columnLeft(col) + (cellWidth >> 1);
    }

    public int centerY(int row) {
        return rowTop(row) + (cellHeight >> 1);
    }

    public int getSlotX(int index) {
        return slotXs[index];
    }

    public int getSlotY(int index) {
        return slotYs[index];
    }

    public int getCheatCounter(int index) {
        return cheatCounters[index];
    }

    public int getScore(int index) {
        return scores[index];
    }

    public int getDelay(int index) {
        return delays[index];
    }

    public boolean isVisited(int index) {
        return visited[index];
    }

    public boolean isSelected(int index) {
        return selected[index];
    }

    public boolean isEnabled(int index) {
        return builtFlags[index];
    }

    public final Object getSlot(int index) {
        return slots[index];
    }

    public boolean allFilled() {
        // True only when no card cell is still open.
        for (int i = 0; i < 25; ++i) {
            if (!isDisabled(i)) {
                return false;
            }
        }

        return true;
    }

    public boolean allSatisfied() {
        // True when every cell set in the level flags is disabled.
        for (int i = 0; i < 25; ++i) {
            if (isSet(GameScreen.instance.flagsValue, i)
                    && !isDisabled(i)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Indices of the cells set in the level flags, in order, or null when there are none.
     */
    public int[] collectIndices() {
        Vector indices = new Vector();

        for (int i = 0; i < 25; i++) {
            if (isSet(GameScreen.instance.flagsValue, i)) {
                indices.addElement(new Integer(i));
            }
        }

        if (!indices.isEmpty()) {
            int[] result = new int[indices.size()];

            for (int i = 0; i < indices.size(); i++) {
                result[i] = (Integer) indices.elementAt(i);
            }

            return result;
        }

        return null;
    }

    public boolean hasAnyCell() {
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 5; x++) {
                if (getCell(x, y) != -1)
                    return true;
            }
        }

        return false;
    }

    /**
     * The first markable cell in row-major order, as row * 5 + column, or -1.
     */
    public int findFirstCell() {
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 5; x++) {
                if (getCell(x, y) != -1)
                    return x * 5 + y;
            }
        }

        return -1;
    }

    public int indexOfCell(int value) {
        for (int i = 0; i < cellIndex.length; i++) {
            if (cellIndex[i] == value) {
                return i;
            }
        }
        return -1;
    }

    // Index of the first cell of the given frame when all frames' cells are laid out in a row.
    private int cellStart(int frame) {
        char[][][] frames = getFrames();
        int start = 0;
        for (int i = 0; i < frame; i++) {
            start += frames[i].length;
        }
        return start;
    }

    public void initCells(int size) {
        // Prepares size empty frames with a value each and marks set to -1.
        setSlot(1, new char[size][0][0]);
        setSlot(2, new int[size]);
        int[] marks = new int[size];
        for (int i = 0; i < size; i++) {
            marks[i] = -1;
        }
        setSlot(3, marks);
    }

    // The encoded tables are left out of this build, so nothing is decoded and every table is
    // empty.
    public static int[] decodeInts(int offset, String data) {
        return new int[0];
    }

    // Reads a char-count-prefixed run of chars; values above 32767 encode negatives.
    public static int[] readIntArray(int offset, String data) {
        // For example, the characters 2, 5 and 32770 read as the array {5, -3}.
        int pos = offset + 1;
        int n = 0;
        char length = data.charAt(offset);
        int[] values = new int[length];
        while (n < length) {
            int value = data.charAt(pos);
            pos++;
            if (value > 32767) {
                value = 32767 - value;
            }
            values[n] = value;
            n++;
        }
        return values;
    }

    public void scheduleStep(int time, int[] outPoint) {
        if (entryCount != 0) {
            int entryTime = time - alignment;
            // The path moves to the next entry once entryTime passes the current entry's
            // length, but never beyond the last entry; the leftover time carries over.
            if (entryTime >= getEntryDuration() && contentY < entryCount - 1) {
                entryTime -= getEntryDuration();
                alignment += getEntryDuration();
                contentY++;
            }
            // Only one segment change happens per call, so a very long frame can finish a segment
            // late.
            getCurrentEntry().interpolate(entryTime, outPoint);
            localTime = entryTime;
        }
    }

    /**
     * Creates a playback instance for pack parent: an auto-starting one begins sequence animIndex
     * now, while a fixed one just shows frame animIndex. setOffset also loads the frame's size.
     */
    public TileMap(TileMap parent, int animIndex, boolean autoStart) {
        this.parent = parent;
        this.autoStart = autoStart;
        if (!autoStart) {
            alignment = -1;
            this.currentFrame = animIndex;
        } else {
            startAnimation(animIndex, 1, 0, true);
        }
        if (parent != null) {
            setOffset(0, 0);
        }
    }

    public void setAnimating(boolean animating) {
        if (this.animating != animating) {
            this.animating = animating;
            // Turning it on restarts the overlay with sequence 1 in mode 1.
            if (this.animating) {
                overlay.startAnimation(1, 1, 0, true);
            }
        }
    }

    public void loadFrame() {
        short[] data = TileMap.shortTable;
        if (parent != null) {
            // A frame's third and fourth entries are its width and height.
            int base = parent.getBlockStarts()[2] + currentFrame * 7;
            frameX = data[base + 2];
            frameY = data[base + 3];
        }
    }

    private void clearMarks() {
        for (int i = 0; i < cellIndex.length; ++i) {
            cellIndex[i] = -1;
        }

        count = 0;
    }

    public void clearScoredLines() {
        for (int i = 0; i < lineScored.length; ++i) {
            lineScored[i] = false;
        }
    }

    public void clearCells() {
        for (int i = 0; i < coords.length; ++i) {
            coords[i] = -1;
        }
    }

    public void resetAll() {
        for (int i = 0; i < 5; ++i) {
            setDelayAt(i, -1);
            selected[i] = false;
        }
    }

    public void selectAll() {
        for (int i = 0; i < 5; ++i) {
            selected[i] = true;
        }
    }

    public int lengthOf(int index) {
        // The reward factor is at least 1: a sum of 0 gives 1.
        int length = lengths[index] + baseIndex;
        if (length == 0) {
            return 1;
        }
        return length;
    }

    public void resetCounters(boolean full) {
        // Rewinds to the first segment; full also forgets all segments.
        contentY = 0;
        alignment = 0;
        baseIndex = 0;

        if (full) {
            entryCount = 0;
        }
    }

    public void appendEntry(int fromX, int fromY, int toX, int toY, int duration) {
        if (pathEntries[entryCount] == null) {
            pathEntries[entryCount] = new TileMap(false, false, false, false, false,
                    false, false, false, false, false, false, false, false, false, false, false, false,
                    false, false, false, false, false, false, false);
        }

        pathEntries[entryCount].getStartPoint()[0] = fromX;
        pathEntries[entryCount].getStartPoint()[1] = fromY;
        pathEntries[entryCount].getEndPoint()[0] = toX;
        pathEntries[entryCount].getEndPoint()[1] = toY;
        pathEntries[entryCount].getDuration()[0] = duration;

        // baseIndex sums the durations of the whole path.
        baseIndex += duration;
        entryCount++;
    }

    public void ensureOverlay() {
        if (overlay == null) {
            overlay = new TileMap(GameScreen.animations, 0, true);
            overlay.setDirection(-1);
            overlay.loadFrame();
        }
    }

    public void decrementTimer() {
        // When the timed effect runs out, action 18 at level 0 is queued to end it.
        if (delayTurns > 0) {
            --delayTurns;

            if (delayTurns == 0) {
                ActionRouter cmd = ActionRouter.create(18);
                cmd.setLevel(0);
                cmd.setTarget(-1);
                cmd.setBoardCell(-1);
                cmd.setPlayer(GameScreen.instance.currentPlayer);

                addCommand(cmd);
            }
        }
    }

    /**
     * Closes output, input and connection in that order, ignoring close errors so every one of
     * them is tried.
     */
    public static void closeQuietly(DataInputStream dis, DataOutputStream dos, HttpConnection conn) {
        try {
            if (null != dos) {
                dos.close();
            }
        } catch (IOException ioe) {
        }

        try {
            if (null != dis) {
                dis.close();
            }
        } catch (IOException ioe) {
        }

        try {
            if (null != conn) {
                conn.close();
            }
        } catch (IOException ioe) {
        }
    }

    /**
     * Wraps an image loaded from fileName; a failed load gives a null image.
     */
    public TileMap(String fileName, int imageHints) {
        this(loadSpriteOrNull(fileName));
    }

    private static Sprite loadSpriteOrNull(String fileName) {
        try {
            return Sprite.load(fileName);
        } catch (Exception e) {
            return null;
        }
    }

    public static DataInputStream readHttpResponse(HttpConnection conn) {
        DataInputStream dis = null;
        try {
            int statusCode = 0;

            try {
                statusCode = conn.getResponseCode();
            } catch (IOException e) {
            }

            if (200 == statusCode) {
                dis = conn.openDataInputStream();

                // skip the response header fields
                dis.readLong();
                dis.readInt();
                dis.readUTF();
                dis.readInt();

                return dis;
            }

            return null;
        } catch (Throwable thrown) {
            // Any failure after the status check, including a short header, closes the opened
            // stream and is rethrown unchecked.
            closeQuietly(dis, null, null);
            throw rethrow(thrown);
        }
    }

    public void setActive(boolean active) {
        if (flashing != active) {
            // Switching on restarts the flash clock so the first move comes a full interval later.
            if (active) {
                lastFrameMs = 0;
                flashAccum = 0;
            }

            flashing = active;
        }
    }

   /**
    * A floating label: slot 0 its path segment, 1 its text, 2 its position, 3 and 4 elapsed and
    * last time, 5 its current offset.
    */
   public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21) {
      this(6);
      setSlot(0, new TileMap(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false));
      setSlot(1, (Object)null);
      setSlot(2, new int[1]);
      setSlot(3, new long[1]);
      setSlot(5, new int[2]);
      setSlot(4, new long[1]);
   }

   /**
    * A highlight effect with the slot layout that update reads: 0 cells, 1 and 8 timing, 2 to 4
    * indices, 5 and 6 flags, 7 mode, 9 and 10 label values.
    */
   public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22) {
      this(11);
      setSlot(0, (Object)null);
      setSlot(1, new long[1]);
      setSlot(2, new int[1]);
      setSlot(6, new boolean[1]);
      setSlot(3, new int[1]);
      setSlot(4, new int[1]);
      setSlot(5, new boolean[1]);
      setSlot(8, new long[1]);
      setSlot(7, new int[1]);
      setSlot(9, new int[1]);
      setSlot(10, new int[1]);
   }

   /**
    * A path segment: slot 0 start point, 1 end point, 2 duration.
    */
   public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23, boolean flag24) {
      this(3);
      setSlot(0, new int[2]);
      setSlot(1, new int[2]);
      setSlot(2, new int[1]);
   }

   /**
    * An animation pack: block starts, image names, image flags and images, as loadAnimations fills
    * them.
    */
   private TileMap(int[] header, String[] labels, int[] data, TileMap[] layers) {
      this(4);
      setSlot(0, header);
      setSlot(1, labels);
      setSlot(2, data);
      setSlot(3, layers);
   }

   private TileMap(Sprite sprite) {
      this(1);
      setSlot(0, sprite);
   }

   /**
    * A record whose state array holds mode at 1, frame index at 2, tag at 3, time at 4, height at
    * 5, depth at 6 and cell index at 7, as the accessors below use it.
    */
   public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23) {
      this(8);
      setSlot(0, new int[10]);
   }

   public void setTimedSlot(Object data, int time) {
      GameScreen.instance.backdropPending = true;
      ((int[])this.getSlot(0))[4] = time;
      this.setSlot(5, data);
   }

   public void setTaggedSlot(Object data, int tag) {
      GameScreen.instance.backdropPending = true;
      ((int[])this.getSlot(0))[3] = tag;
      this.setSlot(4, data);
   }

   public void setMark(int index, int value) {
      ((int[])this.getSlot(3))[index] = value;
   }

   public void setHeight(int height) {
      ((int[])this.getSlot(0))[5] = height;
   }

   public void setMode(int mode) {
      ((int[])this.getSlot(0))[1] = mode;
   }

   public void setDepth(int depth) {
      ((int[])this.getSlot(0))[6] = depth;
   }

   public void clearCounters() {
      ((int[])this.getSlot(0))[2] = 0;
      ((int[])this.getSlot(0))[7] = 0;
   }

   public int getState() {
      return ((int[])this.getSlot(0))[7];
   }

   public int getSize() {
      return ((int[])this.getSlot(7))[0];
   }

   public int getCount() {
      return ((int[])this.getSlot(0))[2];
   }

   public int getMode() {
      return ((int[])this.getSlot(0))[1];
   }

   public int getUserValue() {
      // The value stored for the current frame.
      return ((int[])this.getSlot(2))[this.getCount()];
   }

   public int getValueAt(int index) {
      return ((int[])this.getSlot(2))[index];
   }

   public void setRows(int index, char[][] rows, int value) {
      ((char[][][])this.getSlot(1))[index] = rows;
      ((int[])this.getSlot(2))[index] = value;
   }

   public char[][] getRows() {
      return (char[][])this.getSlot(6);
   }

   public TileMap() {
      this.pathEntries = new TileMap[5];
   }

   public TileMap(int size) {
      this.slots = new Object[size];
   }

   public TileMap(Graphics graphics) {
      this.graphics = graphics;
   }

   public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7) {
      this(false, false, false, false, false);
   }

   public TileMap(boolean flag) {
      this(false, false);
      // The cursor panel and its layout need GameScreen.animations to be loaded already.
      this.cursorPanel = new TileMap(GameScreen.animations, 4, true);
      this.layoutCursor();
   }

   public TileMap(boolean flag1, boolean flag2, boolean flag3) {
      this(false, false, false, false, false, false);
      this.children = new Vector();
      this.pending = new Vector();
   }

   public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17) {
      this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
      this.commandQueue = new Vector();
   }

   public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8) {
      this(false, false, false, false, false, false, false, false, false, false, false, false);
      // dialogFont was set earlier in the chain by the fourteen-flag constructor, so both fonts
      // are the same.
      this.badgeFont = this.dialogFont;
   }

   public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6) {
      this(false, false, false, false);
      // The direction keys are static, so each board built replaces them.
      keysA = decodeInts(189, "");
      keysC = decodeInts(238, "");
      this.particleTargetXs = new int[arraySize];
      this.particleTargetYs = new int[arraySize];
      this.particleXs = new int[arraySize];
      this.particleYs = new int[arraySize];
      this.particleColors = new int[arraySize];
      this.particleSpeedXs = new int[arraySize];
      this.particleSpeedYs = new int[arraySize];
      // 20.12 fixed-point copies of the cell size
      this.cellWidthFixed = this.cellWidth << 12;
      this.cellHeightFixed = this.cellHeight << 12;
   }

   /**
    * Writes value big-endian: 0x01020304 becomes bytes 1, 2, 3, 4.
    */
   public static void writeInt(int value, byte[] buffer, int offset) {
      buffer[offset + 0] = (byte)(value >> 24);
      buffer[offset + 1] = (byte)(value >> 16);
      buffer[offset + 2] = (byte)(value >> 8);
      buffer[offset + 3] = (byte)value;
   }

   /**
    * Must run before any network method, since they read the app properties through midlet.
    */
   public static void initialize(MIDlet app, String url) {
      midlet = app;
      appUrl = url;
   }

   public void setColor(int color) {
      this.graphics.setColor(color);
   }

   // Drawing coordinates are doubled to screen pixels.
   public void clipRect(int x, int y, int width, int height) {
      this.graphics.clipRect(x << 1, y << 1, width << 1, height << 1);
   }

   public void fillRect(int x, int y, int width, int height) {
      this.graphics.fillRect(x << 1, y << 1, width << 1, height << 1);
   }

   public void setClipRect(int x, int y, int width, int height) {
      Graphics g = this.graphics;
      g.setClip(x << 1, y << 1, width << 1, height << 1);
      // The clip is also limited to the 352 × 416 screen area, twice the 176 × 208 drawing space.
      g.clipRect(0, 0, 352, 416);
   }

   public void drawImage(Sprite sprite, int x, int y, int anchor) {
      this.graphics.drawImage(sprite.image, x << 1, y << 1, anchor);
   }

   // Draws a line two pixels thick at doubled scale.
   public void drawLine(int x1, int y1, int x2, int y2) {
      int top = y1 << 1;
      int right = x2 << 1;
      int bottom = y2 << 1;
      Graphics g = this.graphics;
      int left = x1 << 1;
      g.drawLine(left, top, right, bottom);
      // Four lines, shifted by one pixel right and down in turn, make a stroke two pixels thick.
      x1 = left;
      x2 = right + 1;
      g = this.graphics;
      left = left + 1;
      g.drawLine(left, top, x2, bottom);
      y2 = bottom + 1;
      this.graphics.drawLine(x1, top + 1, right, y2);
      this.graphics.drawLine(left, top + 1, x2, y2);
   }

   public void drawChars(char[] chars, int offset, int length, int x, int y, int anchor) {
      this.graphics.drawChars(chars, offset, length, x << 1, y << 1, anchor);
   }

   public void setColorRgb(int red, int green, int blue) {
      this.graphics.setColor(red, green, blue);
   }

   public int getCell(int row, int column) {
      // Row-major lookup: row 2, column 3 reads coords[13].
      return this.coords[(row * 5 + column) * 1];
   }

   public int getWeight(int index, int level) {
      // (5 - level) tenths of the score: level 2 and a score of 5000 give 1500.
      return (5 - level) * 1 * this.scores[index] / 10;
   }

   public void setDelayAt(int index, int value) {
      this.delays[index] = value;
   }

   public final void setSlot(int index, Object value) {
      this.slots[index] = value;
   }

   public void markSelected(int index) {
      this.selected[index] = true;
   }

   public void setTextRows(char[][] rows) {
      this.setSlot(6, rows);
   }

   public void setOverlayData(Object data) {
      this.setSlot(7, data);
   }

   public void addTextById(int kind, int target, int extra) {
      this.addText(kind, target, extra, (char[])null);
   }

   /**
    * An outline one unit thick, width + 1 by height + 1 in total.
    */
   public void drawRect(int x, int y, int width, int height) {
      this.fillRect(x, y, width + 1, 1);
      this.fillRect(x, y + height, width + 1, 1);
      this.fillRect(x, y + 1, 1, height - 1);
      this.fillRect(x + width, y + 1, 1, height - 1);
   }

   public void restartOverlay() {
      this.overlay.startAnimation(0, 0, 0, true);
   }

   public void incrementFrame() {
      ++this.frameCounter;
   }

   public void resetFrame() {
      this.frameCounter = 0;
   }

   public void clearPending() {
      this.summaryOpen = false;
   }

   public void requestRedraw() {
      this.needsRedraw = true;
   }

   public void markConfirmed() {
      this.confirmed = true;
   }

   public void startReveal() {
      this.hasLimit = true;
      this.cellPos = 0;
   }

   public void startSpin() {
      this.cellPos = 0;
      this.stepMode = true;
      this.lastLevel = -1;
   }

   public TileMap(BaseCanvas canvas) {
      this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
      this.active2 = true;
      mainBoard = this;
      this.gameCanvas = canvas;
      this.turnPhase = -1;
      this.canvasRef = this.gameCanvas;
   }

   public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5) {
      this(false, false, false, false, false, false, false, false);
   }

   public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14) {
      this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
      this.dialogFont = smallFont;
   }

   public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13) {
   }

   public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20) {
   }

   public static void setTableStart(int seed) {
      tableSize = seed;
   }

   public static void allocShortTable(int size) {
      shortTable = new short[size];
   }

   public int getColor() {
      return this.graphics.getColor();
   }

   public int getClipHeight() {
      return this.graphics.getClipHeight() / 2;
   }

   public int getClipWidth() {
      return this.graphics.getClipWidth() / 2;
   }

   public int getClipX() {
      return this.graphics.getClipX() / 2;
   }

   public int getClipY() {
      return this.graphics.getClipY() / 2;
   }

   public int getCellTotal() {
      return this.cellStart(this.getFrames().length);
   }

   public int getEntryDuration() {
      return this.getCurrentEntry().getDuration()[0];
   }

   public int getFirstValue() {
      // The font's line height, metrics[1].
      return ((int[])((Object[])this.slots[0])[0])[1];
   }

   public TileMap getCurrentEntry() {
      return this.pathEntries[this.contentY];
   }

   public static int roundFixed(int value) {
      // Adds a half before shifting, so halves round up: 6144 (1.5) gives 2 and -6144 gives -1.
      return value + 2048 >> 12;
   }

   public static int toFixed(int value) {
      return value << 12;
   }

   // Walks length-prefixed chunks until one carries the tag; -1 when none does.
   public static int findChunk(byte[] data, int offset, int tag) {
      // Each PNG chunk is a length, a type, the data and a CRC, so the next chunk starts 12 bytes
      // plus the length further on.
      while(readBigEndianInt(data, offset + 4) != tag) {
         offset = offset + 4 + 4 + readIntAt(data, offset) + 4;
         if (offset >= data.length) {
            offset = -1;
         }

         if (offset == -1) {
            break;
         }
      }

      return offset;
   }

   public static short readValue(DataInputStream stream, int type) throws IOException {
      // Type 0 reads an unsigned byte, 1 an unsigned short, 2 a signed byte and 3 a signed short;
      // any other type reads nothing and gives 0.
      switch(type) {
      case 0:
         return (short)stream.readUnsignedByte();
      case 1:
         return (short)stream.readUnsignedShort();
      case 2:
         return (short)stream.readByte();
      case 3:
         return stream.readShort();
      default:
         return 0;
      }
   }

   public static boolean isMarked(int id) {
      // True if rawBytes pairs this cell with item 103.
      byte[] marks = GameScreen.instance.rawBytes;
      if (marks != null) {
         for(int index = 0; index < marks.length; index += 2) {
            if (id == marks[index] && marks[index + 1] == 103) {
               return true;
            }
         }
      }

      return false;
   }

   // Reads a 2-bit entry from the packed table.
   private int lookupBits(int value, int row, int level) {
      // row picks a 6-bit field of the constant as the table index, and level - 100 picks a 2-bit
      // weight from that entry, 0 to 3.
      return MOVE_DELAYS[51400963 >> row * 6 & 63] >> (level - 100) * 2 & 3;
   }

   public int measureChars(char[] chars, int offset, int length) {
      // Measuring is drawText without a target.
      return this.drawText((TileMap)null, chars, offset, length, 0, 0, 0);
   }

   public static int readIntAt(byte[] data, int offset) {
      return readBigEndianInt(data, offset);
   }

   public static int readBigEndianInt(byte[] data, int offset) {
      return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
   }

   public static int divFixed(int dividend, int divisor) {
      // The dividend is shifted 24 bits first so the quotient keeps 12 fractional bits: 1 << 12
      // divided by 4 << 12 gives 1024, a quarter.
      return (int)(((long)dividend << 24) / divisor >> 12);
   }

   public static int mulFixed(int value, int factor) {
      // Multiplies in long and drops 12 bits: 2048 times 10 << 12 gives 5 << 12.
      return (int)((long)value * (long)factor >> 12);
   }

   public void clearBit(int bit) {
      this.flagBits &= ~(1 << bit);
   }

   // Moves the last entry into the freed place.
   public void removeAt(int index) {
      // The last entry fills the hole, so order is not kept.
      this.cellIndex[index] = this.cellIndex[this.count - 1];
      this.cellIndex[this.count - 1] = -1;
      --this.count;
   }

   public void setOffset(int x, int y) {
      // In animation instances these fields hold the draw position, and the frame size is reloaded
      // with it.
      this.flagBits2 = x;
      this.entryCount = y;
      this.loadFrame();
   }

   public static HttpConnection openConnection() {
      try {
         // An IOException is passed on unchecked through rethrow.
         return (HttpConnection)Connector.open(midlet.getAppProperty("").trim());
      } catch (IOException e) {
         throw TileMap.<RuntimeException>rethrow(e);
      }
   }

   public static GameScreen getEngine() {
      return GameScreen.instance;
   }

   public static boolean flipCoin() {
      // Hands the coin flip to GameScreen.coinFlip.
      return GameScreen.coinFlip();
   }

   public static Sprite loadSprite(String name) {
      try {
         return Sprite.load(name);
      } catch (Exception e) {
         return null;
      }
   }

   // Throws a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // Callers write throw rethrow(t), so the compiler sees a throw while the original exception
      // passes through unchanged.
      throw (T)thrown;
   }
}
