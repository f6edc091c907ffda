package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Game canvas holding the screen state, the text tables and the per-row data.
 */
public final class GameScreen extends BaseCanvas implements Runnable {

    private Hashtable cache;
    private byte[] flags;
    private byte[] flags2;
    private short[] codes;
    private TileMap[] layers;
    private byte[] flags3;
    private boolean[] enabled;
    private byte[] bytes;
    private short[] gaps;
    private int[] counts;
    private byte[][] attributes;
    private int scaledOffset;

    // State stack; level indexes its top entry.
    private int[] order;
    public int scaledMargin;

    // Set once the matching JAD property has been read, so each lookup happens only once.
    private static boolean verbose = false;
    private static boolean running = false;

    public static int[] dataTable;
    public static GameScreen instance;

    private int anchorX;
    private int anchorY;
    private int cursor;
    private int selectedIndex;
    private boolean repaintPending;
    private long startTime;
    private int frameDelay;
    private TileMap backBuffer;
    private int[] cellKinds;
    private int itemIndex;
    private int[] cellIcons;
    private char[][] labels2;
    private char[][] labels3;
    private int[] marks;

    // Cached JAD property values.
    private String operatorName;
    private int pageIndex;
    private char[][] hints2;
    private String caption2;

    private char[][] buttonLabels;
    private char[] buffer;
    private char[] cancelLabel;
    private char[] helpLabel;
    private int[] levels;
    private int flagsMask;
    private int bitMask;
    private char[][] pageLines;
    private char[][] wrappedLines;
    private int rowOffset;
    private int durationTicks;
    private int level;
    private boolean animating;
    private int elapsedTicks;
    public char[][] commonText;
    public int[] scores;
    public boolean paused;
    public int cursorX;
    public int menuIndex;
    public char[][] dialogLines;
    public TileMap activeWidget;
    public int screenState;
    public int selection;
    public int timer;
    public long animTime;
    public Vector pendingCommands;
    public boolean primaryEnabled;
    public boolean secondaryEnabled;
    public boolean tertiaryEnabled;
    public int selectedRow;
    public int selectedColumn;
    public int frame;
    public boolean done;
    public boolean cursorSet;
    public int count2;
    public int defaultY;
    public boolean loaded;
    public boolean ready;
    public char[][] helpLines;
    public int[] bonusCounts;
    public int[] colWidths;
    public int[] indices;
    public boolean[] enabledFlags;
    public boolean[] activeFlags;
    public boolean[] doneFlags;
    public int[] itemValues;
    public boolean[] unlockedFlags;
    public boolean[] markedFlags;
    public char[] keyChars;
    public boolean dismissable;
    public char[] hint;
    public int scrollOffset;
    // Descriptor painter set via setPainterAndRedraw.
    public TileMap descriptor;
    public int channel;
    public int pauseTicks;
    public int flagsValue;
    public byte[] rawBytes;
    public int clearMode;
    public TileMap overlay;
    public char[][] menuLabels;
    public int overlayX;
    public TileMap popup;
    public int popupY;
    public int scaledWidth;
    public int popupWidth;
    public boolean popupShown;
    public char[][][] menuLabelsA;
    public char[][][] altPages;
    public char[][] uiText;
    public TileMap font;
    public Object[] extras;
    public char[] leftLabel;
    public char[] rightLabel;
    public char[] centerLabel;
    public Random localRandom;
    public char[][] creditLines;
    public boolean initialized;

    /** Draws the left and right labels on the bottom text row. */
    public final void drawSideLabels(TileMap g, char[] a, char[] a2) {
        int lh = this.font.getFirstValue();
        int y = super.screenHeight - lh;
        if (a != null) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT. The left label sits 1 pixel in from the
            // edge.
            this.font.drawText(g, a, 0, a.length, 1, y, 20);
        }
        if (a2 != null) {
            // The right label is placed so its right edge ends 1 pixel before the screen edge.
            this.font.drawText(g, a2, 0, a2.length,
                    super.screenWidth - this.font.layoutChars(a2, 0, a2.length) - 1, y, 20);
        }
    }

    /** Draws a stack of lines starting at (x, y), optionally centred within w; returns the next y. */
    public final int drawTextLines(TileMap g, TileMap f, char[][] lines, int x, int y, int w, int start_row, int max_rows, boolean center) {
        int n = lines.length;
        // Stops at whichever comes first, the end of lines or max_rows drawn.
        for (int i = 0; start_row < n && i < max_rows; ++i) {
            int lx;
            if (center) {
                // Centres by halving the leftover width. For example, w 100 with a 40-pixel line
                // gives lx = x + 30.
                lx = x + ((w - f.layoutChars(lines[start_row], 0, lines[start_row].length)) >> 1);
            } else {
                lx = x;
            }
            f.drawText(g, lines[start_row], 0, lines[start_row].length, lx, y, 20);
            ++start_row;
            // Each line advances y by the font height plus 3 pixels of spacing. For example, two
            // lines at height 10 return y + 26.
            y += f.getFirstValue() + 3;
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
        // levels is walked in steps of 3, so its length is expected to be a multiple of 3.
        for (int i = 0; i < this.levels.length; i += 3) {
            if (this.levels[i]==key1 && this.levels[i + 1]==key2) {
                // Picks one 4-bit field of the third slot. For example, with slot 2 = 0x321 and
                // shift 1, the result is (0x321 >> 4) & 0xF = 2. When several tuples match, the
                // last one wins.
                result = this.levels[i + 2] >> shift * 4 & 0xF;
            }
        }
        return result;
    }

    public final int countEnabledSlots(int start_slot) {
        int c = 0;
        for (int i = 0; i < 6; i++) {
            // Each start_slot owns 6 consecutive flags. For example, start_slot 2 covers indices
            // 12–17.
            if (this.enabledFlags[start_slot*6 + i])
                c++;
        }
        return c;
    }

    /** Counts the set bits among the low 12 bits of the short value at id. */
    public final int countSetBits(int id) {
        int c = 0;
        int mask = getShortValue(id);
        // Bits above 11 are ignored. For example, 0x0F0 gives 4.
        for (int i = 0; i < 12; i++) {
            c += mask >> i & 1;
        }
        return c;
    }

    public static int getLevelLimit(int level) {
        // Integer division groups levels by tens. 0–9 gives 240, 90–99 gives 210, and everything
        // else, including -10 and below, gives 180.
        if (level / 10 != 0) {
            if (level / 10 == 9) {
                return 210;
            }
            return 180;
        }
        return 240;
    }

    public final void onOperatorExit() {
        // Switches between states 30 and 31 only for the listed operator codes. Any other state or
        // operator leaves the state unchanged.
        if (screenState==30) {
            String cName = this.getOperatorName();
            if (cName.equals("CNG") || cName.equals("SPR") || cName.equals("NXT")) {
                enterState(31);
            }
        }
    }

    public final void onOperatorEnter() {
        if (screenState==31) {
            String cName = this.getOperatorName();
            if (cName.equals("CNG") || cName.equals("SPR") || cName.equals("NXT")) {
                enterState(30);
            }
        }
    }

    public final void clearPendingMessage() {
        clearMode = 1;
        switch (clearMode) {
            case 1:
                super.pendingMessage = null;
                break;
            default:
                break;
        }
    }

    public final void resetViews() {
        this.pendingCommands = null;
        this.screenState = 0;
        this.activeWidget.setMode(-1);
        this.activeWidget.setTextRows((char[][]) null);
        this.activeWidget.setTaggedSlot(null, -3);
        this.activeWidget.setTimedSlot(null, -3);
        this.activeWidget.setHeight(-1);
        this.activeWidget.setDepth(-1);
        this.activeWidget.clearCounters();
        // backBuffer may be null, so it is only reset when present; activeWidget is assumed to be
        // set.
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
        // Indices of 60 or more are ignored silently; negative indices still throw.
        if (idx<60) this.doneFlags[idx] = val;
    }

    /** Sets value at index idx */
    public void setSlotEnabled(int idx, boolean val) { this.enabledFlags[idx] = val; }

    /** Sets value at index idx */
    public void setSecondaryFlag(int idx, boolean val) { this.activeFlags[idx] = val; }

    /** Sets the integer value at index idx */
    public void setValueF(int idx, int val){ this.bonusCounts[idx] = val; }

    /** Sets integer value at index idx */
    public void setValueH(int idx, int val) { this.indices[idx] = val; }

    /** Sets integer value at index idx */
    public void setValueG(int idx, int val) { this.colWidths[idx] = val; }

    public final void markItem(int idx) {
        markedFlags[idx] = true;
    }

    /** Marks entry idx, counted from 1. */
    public final void unlock(int idx) {
        // The argument counts from 1, so unlock(1) sets element 0.
        unlockedFlags[idx - 1] = true;
    }

    public void orFlags(int bits) {
        flagsMask |= bits;
    }

    public final void setMaskBit(int bit) {
        bitMask |= 1 << bit;
    }

    public void paint(Graphics g) { render(new TileMap(g)); }

    /*
     * Constructors: each overload runs one step of the initialisation chain;
     * the boolean arguments only select the overload.
     */
    public GameScreen(boolean f1) {
        // Constructor bodies run only after the constructor they delegate to has returned, so each
        // body here runs after every step further down the chain.
        this(false, false, false);
    }

    public GameScreen(boolean f1, boolean f2, boolean f3, boolean f4, boolean f5, boolean f6, boolean f7) {
        this(false, false, false, false, false, false);
        // 0.8 times 176 in fixed point, which is about 140 pixels.
        scaledWidth = TileMap.fromFixed(TileMap.mulFixed(TileMap.parseFixed("0.8"), TileMap.toFixed(176)));
    }

    public GameScreen(boolean f1, boolean f2, boolean f3, boolean f4, boolean f5, boolean f6) {
        this(false, false, false, false, false, false, false, false);
        scaledMargin = TileMap.fromFixed(TileMap.mulFixed(122, TileMap.toFixed(super.screenWidth)));
    }

    public GameScreen(boolean f1, boolean f2) {
        this(false, false, false, false);
        scaledOffset = TileMap.fromFixed(TileMap.mulFixed(696, TileMap.toFixed(176)));
        primaryEnabled = true;
        secondaryEnabled = true;
        tertiaryEnabled = true;
        selectedRow = -1;
        selectedColumn = -1;
    }

    /** Marks the cursor as set at the given cell. */
    public void setCursor(int col, int double_width) {
        this.cursorSet = true;
        this.count2 = col;
        this.defaultY = double_width;
        // Setting the cell resets cursor to -1.
        this.cursor = -1;
    }

    /** Stores the target state and the item index, then enters screen 27. */
    public void setLevelAndPause(int lval, int score) {
        this.cursorX = lval;
        this.itemIndex = score;
        // cursorX must be stored before entering 27, because setPainterAndRedraw later enters the
        // state held in cursorX.
        enterState(27);
    }

    /** Sets the message text and its scroll offset, then enters screen 32. */
    public void setStatusText(String text, int panel_x) {
        this.scrollOffset = panel_x;
        if (text == null) {
            hint = "".toCharArray();
        } else {
            hint = text.toCharArray();
        }
        enterState(32);
    }

    /** Sets a title string when it differs from the current one. */
    public void setTitleIfChanged(String text) {
        if (text==null || !new String(getTitle(false)).equals(text)) {
            keyChars = text.toCharArray();
            setLeftCommand(-1);
        }
    }

    /** Restores the default title and enters screen 34 with the supplied message. */
    public void showTitleScreen(String text) {
        keyChars = super.defaultTitle;
        setRightCommand(-1);
        setLeftCommand(-1);
        hint = text.toCharArray();
        enterState(34);
        // Cleared after enterState, so this value overrides any value state 34 sets on entry.
        dismissable = false;
    }

    public void showSubtitleScreen(String text) {
        keyChars = text.toCharArray();
        setRightCommand(-1);
        setLeftCommand(-1);
        enterState(28);
    }

    /** Sets the descriptor painter and enters the state stored by setLevelAndPause. */
    public void setPainterAndRedraw(TileMap painter) {
        descriptor = painter;
        // Enters the state saved by the last setLevelAndPause.
        enterState(cursorX);
    }

    /** Re-enters the current state. */
    public void refreshCurrentState() { enterState(screenState); }

    /** Re-enters the current state (alias of {@link #refreshCurrentState}). */
    public void refreshCurrentState2() { enterState(screenState); }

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
    public Object getSlot2() { return extras[2]; }
    public Object getSlot0() { return extras[0]; }
    public Object getSlot4() { return extras[4]; }
    public Object getSlot3() { return extras[3]; }
    public Object getSlot1() { return extras[1]; }
    public Object getSlot9() { return extras[9]; }
    public Object getSlot8() { return extras[8]; }
    public Object getSlot6() { return extras[6]; }
    public Object getSlot10() { return extras[10]; }
    public Object getSlot7() { return extras[7]; }

    /** Returns the top of the state stack. */
    public int peekValue() { return order[level]; }

    /** Pops one level from the state stack, applying the new pair. */
    public int popValue() {
        // Passes the old top and the new top to applyStackPair, the same argument order pushValue
        // uses. Popping at level 0 reads order[-1] and throws.
        int old = order[level];
        applyStackPair(old, order[--level]);
        return order[level];
    }

    /** Pushes a value onto the state stack, applying the new transition pair. */
    public void pushValue(int n) {
        // order holds 10 entries, so level can reach at most 9; a tenth push throws
        // ArrayIndexOutOfBoundsException.
        int old = order[level];
        order[++level] = n;
        applyStackPair(old, n);
    }

    /** Replaces the top of the state stack, applying the transition. */
    public void replaceTopValue(int n) {
        // The stack depth is unchanged; only the transition pair is applied.
        int old = order[level];
        order[level] = n;
        applyStackPair(old, n);
    }

    public void applyLayerData(int[] data, int layer_id) {
        layers[layer_id].scheduleStep((int)(animTime), data);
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
        // Allocates the four layers used by applyLayerData, getLayerSize and getLayerHeight. Valid
        // layer ids are 0–3.
        this(false, false, false, false, false, false, false, false, false);
        selection = -1;
        layers = new TileMap[4];
        new Vector();
        new Vector();
        new Vector();
    }

    /**
     * Runs last in the chain, so instance is published only after every delegated constructor has
     * finished. order starts at level 0 with entry 0.
     */
    public GameScreen () {
        this(false, false, false, false, false);
        Settings.setEnabled(false);
        this.order = new int[10];
        this.level = 0;
        this.extras = new Object[11];
        this.animating = false;
        GameScreen.instance = this;
    }

    private void releaseTextBuffers() {
        // Dropping these references before System.gc lets the collector reclaim the text arrays
        // right away.
        this.labels2 =
            this.hints2 =
            this.labels3 =
            this.buttonLabels = (char[][]) null;
        this.buffer = null;
        this.cancelLabel = null;
        this.helpLabel = null;
        this.startTime = 0;
        System.gc();
    }

    private void releaseTableBuffers() {
        // Same release pattern for the table arrays, followed by a collection.
        this.cellIcons = null;
        this.marks = null;
        this.menuLabels = (char[][]) null;
        this.cellKinds = null;
        this.menuLabelsA =
            this.altPages = (char[][][]) null;
        System.gc();
    }

    public final void markDone() {
        done = true;
    }

    public GameScreen(boolean f1, boolean f2, boolean f3, boolean f4, boolean f5) {
        this(false);
    }

    public GameScreen(boolean f1, boolean f2, boolean f3) { this(false, false); }

    public final void storeValue(int key, int value) {
        setValue(key, value);
    }

    public boolean isSlotEnabled(int idx) { return this.enabledFlags[idx]; }

    public boolean isFlagSet(int idx) { return this.doneFlags[idx]; }

    public boolean isSecondaryFlag(int idx) { return this.activeFlags[idx]; }

    public boolean isEnabled(int idx) { return this.enabled[idx]; }

    public boolean isMarked(int idx) { return this.markedFlags[idx]; }

    public int getByteValue(int idx) { return this.flags2[idx]; }

    public int getFlagValue(int idx) { return this.bytes[idx]; }

    public int getShortValue(int idx) { return this.gaps[idx]; }

    /** Returns the integer value at index idx */
    public int getAValue(int idx) { return this.indices[idx]; }

    /** Returns the integer value at index idx */
    public int getFValue(int idx) { return this.bonusCounts[idx]; }

    /** Returns the integer value at index idx */
    public int getColWidth(int idx) { return this.colWidths[idx]; }

    public int getLayerSize(int idx) { return this.layers[idx].alignment; }

    public int getLayerHeight(int idx) { return this.layers[idx].getHeight(); }

    /**
     * Scales the stored code by 1000. For example, code 3 gives 3000.
     */
    public int getScaledTime(int idx) { return this.codes[idx]*1000; }

    /**
     * The field order must match loadState exactly, boolean first and then int, or a saved stream
     * will be read back wrongly.
     */
    public void saveState(DataOutputStream dos) {
        try {
            dos.writeBoolean(super.visibleFlag);
            dos.writeInt(this.channel);
        } catch (Throwable b) { throw sneakyThrow(b); }
    }

    /**
     * Reads fields back in the order saveState wrote them.
     */
    public void loadState(DataInputStream dis) {
        try {
            setVisibleFlag(dis.readBoolean());
            this.setChannel(dis.readInt());
        } catch (Throwable b) { throw sneakyThrow(b); }
    }

    public void onExitCode(int exit_code) {
        if (exit_code!=-40) {
            enterState(33);
            // Set after enterState, so the dialog for state 33 ends up dismissable whatever the
            // entry code did. Exit code -40 alone goes to state 29.
            this.dismissable = true;
            return;
        }
        enterState(29);
    }

    public String getAppProperty2(String key) {
        // Keys are matched by substring, so any key containing "OPERATORCOMMUNITY" returns the
        // operator value. Keys matching neither name return null.
        if (key.indexOf("OPERATORCOMMUNITY") < 0) {
            // Only read out the "UNITYDEMOMODE" key.
            if (key.indexOf("UNITYDEMOMODE") < 0) return null;

            // The static flags make each JAD property read at most once per class rather than per
            // instance. If the read returns null, the cache stays null and the property is never
            // read again.
            if (this.caption2==null && !(GameScreen.running)) {
                GameScreen.running = true;
                MIDlet m = (MIDlet) BaseMidlet.getInstance();
                this.caption2 = m.getAppProperty("UNITYDEMOMODE");
            }
            return this.caption2;
        }

        // Same once-only read as above, guarded by its own static flag.
        if (this.operatorName==null && !(GameScreen.verbose)) {
            GameScreen.verbose = true;
            MIDlet m = (MIDlet) BaseMidlet.getInstance();
            this.operatorName = m.getAppProperty("OPERATORCOMMUNITY");
        }
        return this.operatorName;
    }

    private int computeRemainingFraction() {
        if (this.durationTicks!=0) {
            int p0 = this.durationTicks - this.elapsedTicks << 12;
            int division = TileMap.divFixed(p0, this.durationTicks<<12);
            int result = 0;
            if (result!=0) {
                if (result==0) {
                    result += TileMap.mulFixed(4096-result, division);
                }
                return result;
            }
            return division;
        } else {
            return -4096;
        }
    }

    public char[] truncateText(char[] n, int prefix_len) {
        StringBuffer sb = new StringBuffer();
        // When the text is longer than prefix_len, the result is exactly prefix_len chars, ending
        // with text 346 of uiText. For example, 12 chars with prefix 9 and a 3-char suffix keeps 6
        // chars plus the suffix. Empty input yields an empty array.
        if (n.length>prefix_len) {
            sb.append(n, 0, prefix_len - getText(346, uiText, 10).length);
            sb.append(getText(346, uiText, 10));
        } else if (n.length>0) { sb.append(n, 0, n.length); }
        return sb.toString().toCharArray();
    }

    private char[] formatStatusLine(int a, char[] dbn, int cscore) {
        StringBuffer sb = new StringBuffer();
        // The line reads as the number, text 15, a space, the name cut to 9 chars, a space, text
        // 14, a space, then the score.
        sb.append(a);
        sb.append(getText(15, this.commonText, 0));
        sb.append(" ");
        sb.append(this.truncateText(dbn, 9));
        sb.append(" ");
        sb.append(getText(14, this.commonText, 0));
        sb.append(" ");
        sb.append(cscore);
        return sb.toString().toCharArray();
    }

    public GameScreen(boolean f1, boolean f2, boolean f3, boolean f4, boolean f5, boolean f6, boolean f7,
            boolean f8, boolean f9, boolean f10, boolean f11, boolean f12, boolean f13, boolean f14, boolean f15,
            boolean f16, boolean f17) {
        this(false, false, false, false, false, false, false, false, false, false, false, false);
        // All per-row tables hold 60 entries, matching the bound in setFlagAt.
        this.flags = new byte[60];
        this.flags2 = new byte[60];
        this.codes = new short[60];
        this.flags3 = new byte[60];
        this.enabled = new boolean[60];
        this.bytes = new byte[60];
        this.gaps = new short[60];
        this.counts = new int[60];
        this.attributes = new byte[60][];
        this.pauseTicks = 0;
        // Triples of ints. loadTables runs only after these tables and dataTable exist.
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
        this.loadTables(this.flagsValue);
    }

    public GameScreen(boolean f1, boolean f2, boolean f3, boolean f4, boolean f5, boolean f6, boolean f7,
            boolean f8, boolean f9, boolean f10, boolean f11) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false);
        // Runs after the constructors it delegates to, so both property caches start out null
        // before any lookup.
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

    public int getScreenWidth() { return super.screenWidth; }

    public int getScreenHeight() { return super.screenHeight; }

    public int getTickInterval() { return 50; }

    public static int getFixedWidth() { return 176; }

    public static int getFixedHeight() { return 208; }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at run time, so the original Throwable, checked or not,
        // propagates unchanged from methods that declare no exceptions, such as saveState and
        // loadState.
        throw (T) thrown;
    }
}
