package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.midlet.MIDlet;

public class TileMap {

    private static final int[] MOVE_DELAYS;

    private static final int[] PATTERN_TABLE;

    public static final int[] DIR_X;

    public static final int[] DIR_Y;

    public static final int[] bufferTable;

    private Vector items;

    private int[] cellYs;

    private byte[] cellIndex;

    private int[] buildings;

    private TileMap[] children2;

    private int lineCount;

    private int anchorIndex;

    private int colOffset;

    private int[] anchorPoints2;

    private int baseX;

    private boolean[] cellLocked;

    private int[] cellTops;

    private int[] cellHeights;

    private int baseY;

    private static Vector sharedItems;

    private static int[] crcTable;

    private static int[] sharedValues;

    private static int counter;

    public static MIDlet midlet;

    public static short[] animData;

    public static TileMap firstLayer;

    public static TileMap secondLayer;

    public static TileMap thirdLayer;

    public static TileMap fourthLayer;

    public static TileMap fifthLayer;

    public static TileMap sixthLayer;

    private int count;

    private boolean flipFlag;

    private boolean active3;

    private char[][] hintLabels;

    private char[][] glyphs;

    private int lastLevel;

    private int bottomOffset;

    private int flagBits;

    private int flashAccum;

    private int flagBits2;

    private int firstChild;

    private int cursorY;

    private TileMap cursorPanel;

    private long lastFrameMs;

    private int[] offsets;

    private int itemCount;

    private int depth;

    public boolean hasLimit;

    public int focusCol;

    public TileMap fallbackLayer;

    public boolean[] builtFlags;

    public int[] lengths;

    public boolean dirty;

    public int lastIndex;

    public boolean[] researched;

    public int[] delays;

    public boolean[] selected;

    public TileMap leftNeighbor;

    public TileMap rightNeighbor;

    public boolean level;

    public int selection;

    public int localTime;

    public int baseIndex;

    public Object[] slots;

    public int[] alphas;

    public int entryCount;

    public int contentY;

    public int[] scores;

    public int alignment;

    public int cellHeight;

    public TileMap parent;

    public int cursorCol;

    public int[] cellSlots;

    public int currentFrame;

    public int columnCount;

    public int boardWidth;

    public TileMap frameData;

    public TileMap label;

    public boolean hasCaption;

    public int[] heights;

    public int[] coords;

    public int timer;

    public int cellValues;

    public int cellWidth;

    public int originY;

    public boolean needsRedraw;

    public boolean[] visited;

    public int direction;

    public int frameCounter;

    public boolean animating;

    public int extraFlags;

    public int frameX;

    public boolean autoStart;

    public int animIndex;

    public int frameY;

    public int delayTurns;

    public int baseSize;

    public int cellPos;

    public boolean allied;

    public int actionCount;

    public boolean hasInput;

    public int inputMode;

    public int lastPick;

    public int flashCell;

    public TileMap overlay;

    public boolean fullScreen;

    public TileMap(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5,
            boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11,
            boolean flag12, boolean flag13, boolean flag14, boolean flag15) {
        this(false, false, false, false, false, false, false, false, false, false, false);
        delays = new int[5];
        selected = new boolean[5];
        selection = -1;
        leftNeighbor = firstLayer;
        rightNeighbor = secondLayer;
        resetAll();
    }

    public TileMap(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5,
            boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11,
            boolean flag12, boolean flag13, boolean flag14) {
        this(false, false, false, false, false, false, false, false, false, false);
        initState();
        int flag = Globals.flag;
        if (0 == 0) {
            fallbackLayer = thirdLayer;
            return;
        }
        fallbackLayer = firstLayer;
    }

    public void onKeyPressed(int event, int num) {
        if (cursorPanel == null) {
            return;
        }
        switch (event) {
            case 1:
                switch (num) {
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
                switch (num) {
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

    public void onKeyReleased(int event) {
        switch (event) {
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

    public void advanceTimer(int timeMs) {
        if (!hasCaption) return;

        // Each step lasts 120 ms, and the caption turns off once it reaches step 25, that is after
        // 3000 ms.
        cellPos = timeMs / 120;
        if (cellPos >= 25) hasCaption = false;

        needsRedraw = true;
    }

    public void updateFlags(int timeMs) {
        if (!level) return;

        // Steps are 600 ms long; setPair is called once per step change, and the effect ends at
        // step 5, after 3000 ms.
        cellPos = timeMs / 600;

        if (flagBits != cellPos) {
            GameScreen.instance.setPair(6, 0);
            flagBits = cellPos;
        }

        // Bit 7 of the time toggles every 128 ms, giving a blink.
        flipFlag = (timeMs & 128) == 0;

        if (cellPos >= 5) level = false;
    }

    /**
     * Directions 1 and 2 move columnCount, 3 and 4 move cursorCol; both wrap within 0..4.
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

    public void setDirection(int dir) {
        extraFlags = dir;

        // Values 0 to 2 give a forward direction, 3 and 4 a backward one, and anything else,
        // including -1, stops movement.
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
                flashCell = -1;
                break;
            default:
                break;
        }
    }

    /**
     * Mode 0 yields 0 and mode 1 yields the entry at lastPick; both then switch to mode 2, which
     * advances lastPick up to index 8 on each poll.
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
                    // lastPick stops at 8, so bufferTable must hold at least 9 entries.
                    if (lastPick + 1 < 9) {
                        lastPick++;
                    }
                    int result = bufferTable[lastPick];
                    flashCell = -1;
                    return result;
            }
        }

        return 0;
    }

    /**
     * Standard reflected CRC-32 with polynomial 0xEDB88320, initial value all ones and final
     * inversion; the 256-entry table is built once on first call and then shared.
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

        // The loop runs from offset up to length (exclusive), so length acts as an end index, not
        // a count; passing offset 4, length 10 hashes bytes 4 to 9.
        for (int i = offset; i < length; ++i) {
            // Masking with 0xFF drops the sign extension of the byte, keeping the table index in
            // 0..255.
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
        // decimals grows by ten per fractional digit, so more than nine of them overflow the int
        // divisor.
        int decimals = 1;
        boolean inFraction = false;

        for (int i = 0; i < value.length(); ++i) {
            switch (value.charAt(i)) {
                case '-':
                    // A minus sign is accepted only as the first character; anywhere else the
                    // whole value parses to 0.
                    if (i == 0) {
                        negative = true;
                    } else {
                        return 0;
                    }
                    break;
                // Comma and period are both accepted as the decimal separator, but only once.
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

        // Fraction is scaled before dividing so precision survives: "1.5" gives intPart 1,
        // fracPart 5, decimals 10, so (1 << 12) | (5 << 12) / 10 = 4096 | 2048 = 6144.
        int result = (int) ((intPart << 12) | ((fracPart << 12) / decimals));

        // Negation is applied after packing, so "-1.5" yields -6144.
        return negative ? -result : result;
    }

    public void setLabelA(char[] ch) {
        if (ch != null) {
            Sprite controls = GameScreen.instance.getImage(29);
            hintLabels = BaseCanvas.layoutCharRows(
                    GameScreen.instance.font, ch,
                    bottomOffset - (controls != null ? controls.halfWidth << 1 : 1), (char[][]) null);
        } else {
            hintLabels = (char[][]) null;
        }
    }

    public void setLabelB(char[] ch) {
        Sprite controls = GameScreen.instance.getImage(29);
        glyphs = BaseCanvas.layoutCharRows(GameScreen.instance.font, ch,
                bottomOffset - (controls != null ? controls.halfWidth << 1 : 1), (char[][]) null);
        lastIndex = 0;
    }

    public void interpolate(int progress, int[] outPoint) {
        int[] start = (int[]) getSlot(1);
        int[] end = (int[]) getSlot(0);
        int[] param = (int[]) getSlot(2);

        // Before param[0] elapses the point moves linearly from slot 0 toward slot 1 in 12-bit
        // fixed point; afterwards it sits exactly on slot 1.
        if (progress < param[0]) {
            // progress equal to half of param[0] gives t = 2048, halfway between the two points.
            int t = divFixed(progress << 12, param[0] << 12);
            int dx = (start[0] << 12) - (end[0] << 12);
            int dy = (start[1] << 12) - (end[1] << 12);

            outPoint[0] = roundFixed((end[0] << 12) + mulFixed(t, dx));
            outPoint[1] = roundFixed((end[1] << 12) + mulFixed(t, dy));
        } else {
            outPoint[0] = start[0];
            outPoint[1] = start[1];
        }
    }

    public void nextFrame() {
        char[][][] frames = getFrames();
        int[] state = (int[]) getSlot(0);
        int currentImageIndex = state[2];

        // Kinds -3 and -15 step only the cell index in state[7], capped to the depth range, and
        // leave the frame index in state[2] untouched.
        if (state[1] == -3 || state[1] == -15) {
            state[7] = Math.min(getDepthCount() - 1, currentImageIndex + 1);
            return;
        }

        // Other kinds wrap the frame index around the frame list and move state[7] to that frame's
        // first cell.
        state[2] = currentImageIndex + 1 < frames.length ? currentImageIndex + 1 : 0;
        state[7] = cellStart(state[2]);
    }

    public void prevFrame() {
        char[][][] frames = getFrames();
        int[] state = (int[]) getSlot(0);
        int currentImageIndex = state[2];

        if (state[1] == -3 || state[1] == -15) {
            state[7] = Math.max(0, currentImageIndex - 1);
            return;
        }

        state[2] = currentImageIndex - 1 >= 0 ? currentImageIndex - 1 : frames.length - 1;
        state[7] = cellStart(state[2]);
    }

    public void setFrame(int frameIndex) {
        int[] state = (int[]) getSlot(0);

        state[2] = frameIndex;

        // Only kind -3 keeps its cell index here; kind -15 is reset to the frame's first cell,
        // unlike in nextFrame and prevFrame.
        if (state[1] != -3) {
            state[7] = cellStart(state[2]);
        }
    }

    public int indexOf(Object slot) {
        int[] indexes = (int[]) getSlot(0);
        Object item3 = getSlot(4);
        Object item4 = getSlot(5);

        if (item3 == slot) {
            return indexes[3];
        } else if (item4 == slot) {
            return indexes[4];
        }

        return -1;
    }

    public static int keyToIndex(int key) {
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
        return isBelowLimit() && !GameScreen.instance.hasAttribute(GameScreen.instance.flagsValue, 0) && frameCounter >= 16;
    }

    public boolean hasFlag() {
        // 0x88001 has bits 0, 15 and 19 set, so this is true only when frameCounter is 0, 15 or
        // 19.
        return (0x88001 & (1 << frameCounter)) != 0;
    }

    public boolean isBitSet(int idx) {
        return ((flagBits2 >> idx) & 1) == 1;
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public boolean isActive() {
        return itemCount != 0;
    }

    public boolean isBelowLimit() {
        return frameCounter < 20;
    }

    public static boolean isSet(int progressSetIndex, int index) {
        int v = GameScreen.instance.getValue(progressSetIndex);
        // Bit index of the stored value marks membership; a stored 0 means no bits are set.
        return v != 0 && (v & (1 << index)) != 0;
    }

    public boolean isDisabled(int index) {
        // A cell counts as disabled when its alpha is negative or at least 100.
        return alphas[index] < 0 || 100 <= alphas[index];
    }

    public static boolean isValidHeader(byte[] data, int off) {
        // Byte 25 past off is the colour type in a PNG IHDR; types 4 and 6 carry an alpha channel,
        // and any other type is accepted only when a tRNS chunk is found.
        int colorType = data[off + 25] & 0xFF;
        if (colorType != 4 && colorType != 6) {
            // The chunk search starts at off + 8, right after the 8-byte PNG signature.
            if (findChunk(data, off + 8, ('t' << 24) | ('R' << 16) | ('N' << 8) | 'S') == -1) {
                return false;
            }
        }

        return true;
    }

    public boolean isDone() {
        return !GameScreen.instance.isVisible(GameScreen.instance.flagsValue) || scores[0] > scores[1];
    }

    public void addProgress(int index, int amount) {
        scores[index] += amount;

        if (!GameScreen.instance.isVisible(GameScreen.instance.flagsValue) && !dirty) {
            timer = 0;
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
        // The image is drawn twice side by side, the second offset by its half width.
        g.drawImage(img, img.halfWidth, 0, 20);

        img = GameScreen.instance.getImage(39);

        g.drawImage(img, 0, roundFixed(frameY), 20);
        g.drawImage(img, 0, roundFixed(colOffset), 20);

        img = GameScreen.instance.getImage(38);

        g.drawImage(img, 0, GameScreen.instance.getViewY() - img.halfHeight, 20);
    }

    public void reset() {
        clearMarks();

        count = GameScreen.instance.getByteValue(GameScreen.instance.flagsValue);

        // The count read from the screen state is capped at 5, matching the five slots.
        if (count > 5) {
            count = 5;
        }

        shuffleSlots();
    }

    public void refreshState() {
        flagBits2 = GameScreen.instance.getShortValue(GameScreen.instance.flagsValue);
    }

    public static DataInputStream openResource(String filename) {
        InputStream is = filename.getClass().getResourceAsStream(filename);

        return new DataInputStream(is);
    }

    public static DataInputStream openResourceStream(String filename) {
        InputStream resourceAsStream = filename.getClass().getResourceAsStream(filename);

        return new DataInputStream(resourceAsStream);
    }

    public int scaleX(int col) {
        return boardWidth + (cellWidth - baseSize) * col;
    }

    public int scaleY(int row) {
        return originY + (cellHeight - baseSize) * row;
    }

    public int cellY(int index) {
        // cellIndex stores a packed position with 5 columns per row: 12 is row 2, column 2.
        return scaleY(cellIndex[index] / 5) + baseY;
    }

    public int cellX(int index) {
        return scaleX(cellIndex[index] % 5) + baseX;
    }

    public int centerX(int col) {
        return scaleX(col) + (cellWidth >> 1);
    }

    public int centerY(int row) {
        return scaleY(row) + (cellHeight >> 1);
    }

    public int getOffset(int index) {
        return buildings[index];
    }

    public int getWidth(int index) {
        return cellYs[index];
    }

    public int getHeight(int index) {
        return heights[index];
    }

    public int getProgress(int index) {
        return scores[index];
    }

    public int getDelay(int index) {
        return delays[index];
    }

    public boolean isVisited(int index) {
        return visited[index];
    }

    public boolean isFlagSet(int index) {
        return selected[index];
    }

    public boolean isEnabled(int index) {
        return builtFlags[index];
    }

    public final Object getSlot(int index) {
        return slots[index];
    }

    public boolean allFilled() {
        for (int i = 0; i < 25; ++i) {
            if (!isDisabled(i)) {
                return false;
            }
        }

        return true;
    }

    public boolean allSatisfied() {
        for (int i = 0; i < 25; ++i) {
            if (isSet(GameScreen.instance.flagsValue, i)
                    && !isDisabled(i)) {
                return false;
            }
        }

        return true;
    }

    public int[] collectIndices() {
        Vector indices = new Vector();

        for (int i = 0; i < 25; i++) {
            if (isSet(GameScreen.instance.flagsValue, i)) {
                indices.addElement(new Integer(i));
            }
        }

        // Returns null rather than an empty array when no index is set.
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

    public void allocSlots(int size) {
        setSlot(1, new char[size][0][0]);
        setSlot(2, (Object) new int[size]);
        int[] marks = new int[size];
        for (int i = 0; i < size; i++) {
            marks[i] = -1;
        }
        // Slot 3 starts with every mark at -1, meaning none.
        setSlot(3, (Object) marks);
    }

    // Reads a char-count-prefixed run of chars; values above 32767 encode negatives.
    public static int[] readIntArray(int offset, String data) {
        int pos = offset + 1;
        int n = 0;
        // The first char holds the element count and the elements follow directly after it.
        char length = data.charAt(offset);
        int[] values = new int[length];
        while (n < length) {
            int value = data.charAt(pos);
            pos++;
            // Chars are unsigned 16-bit, so values above 32767 are mapped below zero: 32768
            // becomes -1 and 65535 becomes -32768.
            if (value > 32767) {
                value = 32767 - value;
            }
            values[n] = value;
            n++;
        }
        return values;
    }

    public void updatePath(int time, int[] outPoint) {
        if (entryCount != 0) {
            int local = time - alignment;
            // The path moves to the next entry once the local time passes the current entry's
            // length, but never beyond the last entry; the leftover time carries over.
            if (local >= getFirstEntry() && contentY < entryCount - 1) {
                local -= getFirstEntry();
                alignment += getFirstEntry();
                contentY++;
            }
            getIndexedLayer().interpolate(local, outPoint);
            localTime = local;
        }
    }

    public TileMap(TileMap parent, int animIndex, boolean autoStart) {
        this.parent = parent;
        this.autoStart = autoStart;
        if (!autoStart) {
            alignment = -1;
            this.animIndex = animIndex;
        } else {
            // With autoStart the animation starts at once; otherwise alignment -1 marks it as not
            // started and the index is kept for later.
            startAnimation(animIndex, 1, 0, true);
        }
        if (parent != null) {
            setOffset(0, 0);
        }
    }

    public void setAnimating(boolean animating) {
        // The overlay animation restarts only on the switch to animating, so overlay must already
        // exist, as ensureOverlay makes sure.
        if (this.animating != animating) {
            this.animating = animating;
            if (this.animating) {
                overlay.startAnimation(1, 1, 0, true);
            }
        }
    }

    public void loadFrame() {
        short[] data = TileMap.animData;
        if (parent != null) {
            // Each animation record in animData spans 7 shorts; entries 2 and 3 hold the frame
            // position.
            int base = parent.getBounds()[2] + animIndex * 7;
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

    public void clearSelected() {
        for (int i = 0; i < researched.length; ++i) {
            researched[i] = false;
        }
    }

    public void resetWeights() {
        for (int i = 0; i < coords.length; ++i) {
            coords[i] = -1;
        }
    }

    public void resetAll() {
        for (int i = 0; i < 5; ++i) {
            setHeightAt(i, -1);
            selected[i] = false;
        }
    }

    public void selectAll() {
        for (int i = 0; i < 5; ++i) {
            selected[i] = true;
        }
    }

    public int lengthOf(int index) {
        int length = lengths[index] + baseIndex;
        // A zero total length is reported as 1, so callers may divide by it.
        if (length == 0) {
            return 1;
        }
        return length;
    }

    public void resetCounters(boolean full) {
        contentY = 0;
        alignment = 0;
        baseIndex = 0;

        if (full) {
            entryCount = 0;
        }
    }

    public void appendEntry(int a, int b, int c, int d, int e) {
        // Child entries are created lazily and reused after resetCounters, which only resets
        // entryCount when full is true.
        if (children2[entryCount] == null) {
            children2[entryCount] = new TileMap(false, false, false, false, false,
                    false, false, false, false, false, false, false, false, false, false, false, false,
                    false, false, false, false, false, false, false);
        }

        children2[entryCount].getShape()[0] = a;
        children2[entryCount].getShape()[1] = b;
        children2[entryCount].getTimers()[0] = c;
        children2[entryCount].getTimers()[1] = d;
        children2[entryCount].getCounts()[0] = e;

        // baseIndex accumulates every entry's count, and lengthOf adds it on.
        baseIndex += e;
        entryCount++;
    }

    public void ensureOverlay() {
        if (overlay == null) {
            overlay = new TileMap(GameScreen.animations, 0, true);
            // -1 falls outside the known directions, so the new overlay starts stopped.
            overlay.setDirection(-1);
            overlay.loadFrame();
        }
    }

    public void decrementTimer() {
        if (delayTurns > 0) {
            --delayTurns;

            // The command is sent only on the step that brings delayTurns to zero, never again
            // while it stays zero.
            if (delayTurns == 0) {
                ActionRouter cmd = ActionRouter.create(18);
                cmd.setIntArg(0);
                cmd.setTargetId(-1);
                cmd.setSourceId(-1);
                cmd.setOwnerId(GameScreen.instance.pauseTicks);

                addCommand(cmd);
            }
        }
    }

    /**
     * Each resource is closed in its own try so a failure on one does not skip the others; null
     * arguments are ignored.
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
        try {
            int statusCode = 0;

            try {
                statusCode = conn.getResponseCode();
            } catch (IOException e) {
            }

            // Any status other than 200, or a failure reading it, returns null rather than a
            // stream.
            if (200 == statusCode) {
                DataInputStream dis2 = ((InputConnection) conn).openDataInputStream();

                // skip the response header fields
                dis2.readLong();
                dis2.readInt();
                dis2.readUTF();
                dis2.readInt();

                return dis2;
            }

            return null;
        } catch (Throwable thrown) {
            // Any failure after the status check, including a short header, is rethrown unchecked.
            throw rethrowUnchecked(thrown);
        }
    }

    public void setActive(boolean active) {
        if (active3 != active) {
            // Timing restarts only on a change to active; repeated calls with the same value keep
            // the current timing.
            if (active) {
                lastFrameMs = 0;
                flashAccum = 0;
            }

            active3 = active;
        }
    }

}
