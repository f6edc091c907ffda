package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// This file is one excerpt of the TileMap class. It covers the grid rebuild, the animation
// stepping and the network calls for high scores and user registration.
// Members used here and declared in other parts:
//   public int[] getBounds()
//   public void loadFrame()
//   public void setDirection(int dir)
//   public boolean isDisabled(int index)
//   public int getDelay(int index)
//   public boolean isFlagSet(int index)
//   public void setHeightAt(int index, int value)
//   public static int mulFixed(int a, int b)
//   public static HttpConnection openConnection()
//   public static DataInputStream readHttpResponse(HttpConnection connection)
//   public static void closeQuietly(DataInputStream in, DataOutputStream out, HttpConnection connection)
//   private int lookupBits(int a, int b, int c)
//   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
public class TileMap {
    private static final int[] PATTERN_TABLE;
    public static final int[] DIR_X;
    public static final int[] DIR_Y;
    private byte[] cellIndex2;
    private int[] rowWidths;
    private int frameCounter2;
    private int paletteIndex;
    private int[] cellSlots;
    private int[] hitBoxes;
    private boolean[] cellFlags;
    private int[] cellHeights;
    private int[] lowY;
    private int[] originX;
    private int[] cellTops;
    private int[] tileIds;
    private int[] valuesF;
    private int[] valuesG;
    private static int arraySize;
    private static int[] keysA;
    private static int[] keysC;
    public static boolean debugMode;
    public static MIDlet midlet;
    public static short[] shortTable;
    public static String appUrl = "";
    public static TileMap bottomTile;
    public static TileMap bottomLayer;
    public static TileMap currentBoard;
    private int count;
    private int[] valuesL;
    private int frameCounter3;
    private int frameCounter4;
    public boolean[] cellLocked;
    public int level;
    public Graphics graphics;
    public int baseIndex;
    public int[] alphas;
    public String[] names;
    public boolean dirty2;
    public int[] barPositions;
    public int armyStrength;
    public int[] scores;
    public String[] details;
    public int contentY;
    public int cellHeight;
    public TileMap parent;
    public int lastIndex;
    public int[] coords;
    public int flagBits2;
    public int focusCol;
    public int direction;
    public int frameCounter;
    public int extraFlags;
    public boolean animating;
    public int currentFrame;
    public int count2;
    public int delayTurns;
    public int stepsLeft;

    /**
     * Picks a value for column index. A forced result from findLookupValue is used unless its
     * matching GameScreen flag is already set. Otherwise a weighted roll repeats until a value is
     * accepted, so the outer loop only ends once avoidMask is no longer -1.
     */
    private int pickValue(int index) {
        int earlyRes = GameScreen.instance.findLookupValue(GameScreen.instance.flagsValue, frameCounter, index);
        switch (earlyRes) {
            case 1:
                if (GameScreen.instance.hasFlags(2)) {
                    earlyRes = -1;
                }
                break;
            case 4:
                if (GameScreen.instance.hasFlags(16)) {
                    earlyRes = -1;
                }
                break;
            case 5:
                if (GameScreen.instance.hasFlags(4)) {
                    earlyRes = -1;
                }
                break;
            case 6:
                if (GameScreen.instance.hasFlags(32)) {
                    earlyRes = -1;
                }
                break;
            case 7:
                if (GameScreen.instance.hasFlags(1024)) {
                    earlyRes = -1;
                }
                break;
            case 8:
                if (GameScreen.instance.hasFlags(512)) {
                    earlyRes = -1;
                }
                break;
            default:
                break;
        }
        int avoidMask = -1;
        while (avoidMask == -1) {
            if (earlyRes != -1) {
                switch (earlyRes) {
                    case 1:
                        avoidMask = alphas[10 + index];
                        break;
                    case 4:
                        avoidMask = 100;
                        break;
                    case 5:
                        avoidMask = 101;
                        break;
                    case 6:
                        avoidMask = 102;
                        break;
                    case 7:
                        avoidMask = 104;
                        break;
                    case 8:
                        avoidMask = 107;
                        break;
                    default:
                        break;
                }
            }
            if (avoidMask == -1) {
                int num = 0;
                int random = Math.abs(GameScreen.instance.localRandom.nextInt());
                int flags = GameScreen.instance.flagsValue;
                for (int shiftAt = 100; shiftAt < 111; shiftAt++) {
                    num += lookupBits(flags, index, shiftAt);
                }
                // The first 15 roll values map straight to a per-column range and the rest go to
                // the weighted entries 100..110. Example: for index 2 with num 5, the roll is
                // 0..19. A roll of 0..14 gives 31..45, and a roll of 15..19 walks the weights.
                int roll = random % (15 + num);
                int r;
                if (15 <= roll) {
                    // walk the weighted entries 100..110 until the roll is used up
                    int remaining = roll - 15;
                    for (r = 100; r < 111; r++) {
                        int value = lookupBits(GameScreen.instance.flagsValue, index, r);
                        if (0 < value) {
                            // Stops at the entry whose weight covers what is left of the roll. If
                            // nothing matches, r leaves the loop as 111.
                            if (remaining <= 0 || remaining - (value - 1) <= 0) {
                                break;
                            }
                            remaining -= value;
                        }
                    }
                } else {
                    r = roll + (15 * index + 1);
                }
                // When a forced result is pending, only the cases listed here can settle r. The
                // default case and any r above 75 go back to another roll.
                if (earlyRes != -1) {
                    switch (earlyRes) {
                        case 0:
                            break;
                        case 3:
                            if (r == 100) {
                                avoidMask = r;
                            }
                            // falls through
                        case 2:
                            if (r == 101) {
                                avoidMask = r;
                            }
                            break;
                        default:
                            continue;
                    }
                    if (r > 75) {
                        continue;
                    }
                } else {
                    // Values 103..109 are kept only when the matching attribute is set. If it is
                    // not set, the loop rolls again rather than falling back to r.
                    switch (r) {
                        case 103:
                            if (GameScreen.instance.hasAttribute(GameScreen.instance.flagsValue, 2)) {
                                avoidMask = r;
                            }
                            continue;
                        case 104:
                            if (GameScreen.instance.hasAttribute(GameScreen.instance.flagsValue, 5)) {
                                avoidMask = r;
                            }
                            continue;
                        case 105:
                        case 106:
                        case 107:
                            if (GameScreen.instance.hasAttribute(GameScreen.instance.flagsValue, 1)) {
                                avoidMask = r;
                            }
                            continue;
                        case 108:
                            if (GameScreen.instance.hasAttribute(GameScreen.instance.flagsValue, 4)) {
                                avoidMask = r;
                            }
                            continue;
                        case 109:
                            if (GameScreen.instance.hasAttribute(GameScreen.instance.flagsValue, 3)) {
                                avoidMask = r;
                            }
                            continue;
                        default:
                            break;
                    }
                }
                avoidMask = r;
            }
        }
        return avoidMask;
    }

    /**
     * Places count entries into random distinct enabled slots out of the 25. This is a partial
     * Fisher-Yates draw: each chosen slot is replaced by the last free one, so no slot is picked
     * twice. Entries at count and above stay -1. If no slot is enabled, cellIndex2 is left
     * unchanged.
     */
    private void shuffleSlots() {
        if (0 < count) {
            byte[] newSlots = new byte[cellIndex2.length];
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
                    // Math.abs is applied after the modulo, so a negative nextInt still gives a
                    // value from 0 to freeCount-1.
                    int selectedIndex = Math.abs(GameScreen.instance.localRandom.nextInt() % freeCount);
                    newSlots[index] = freeSlots[selectedIndex];
                    if (selectedIndex < freeCount - 1) {
                        freeSlots[selectedIndex] = freeSlots[freeCount - 1];
                    }
                    freeCount--;
                }
                System.arraycopy(newSlots, 0, cellIndex2, 0, cellIndex2.length);
            }
        }
    }

    /**
     * Fills coords for the 5x5 grid. A disabled cell gets -1, and every cell gets -2 while steps
     * remain or lastIndex is set. Otherwise a cell gets the column that matches it, or -1.
     */
    public void rebuildGrid() {
        for (int row = 0; row < 5; row++) {
            for (int column = 0; column < 5; column++) {
                int index = (row * 5) + column;
                int candidateIndex;
                found: {
                    if (!isDisabled(index)) {
                        if (0 >= stepsLeft && lastIndex == -1) {
                            // an unflagged column holding 102 takes precedence
                            for (candidateIndex = 0; candidateIndex < 5; candidateIndex++) {
                                if (!isFlagSet(candidateIndex) && getDelay(candidateIndex) == 102) {
                                    // Leaving the labelled block keeps candidateIndex as that
                                    // column, so every enabled cell points to the first unflagged
                                    // column holding 102.
                                    break found;
                                }
                            }
                            if (!isFlagSet(column)) {
                                // A column holding 101 matches every cell in it. Any other value
                                // matches only the cell whose alphas entry equals it.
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
     * time. Removing a 101 keeps rerolling pickValue until a different value comes out.
     */
    private void balanceStates(int targetKings) {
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
                        setHeightAt(col, pickValue(col));
                    }
                    currentKings--;
                }
            }
        } else if (targetKings > currentKings) {
            while (targetKings != currentKings) {
                int col = Math.abs(GameScreen.instance.localRandom.nextInt()) % 5;
                if (getDelay(col) != 101) {
                    setHeightAt(col, 101);
                    // A column turned into 101 can no longer be the focus column.
                    if (focusCol == col) {
                        focusCol = -1;
                    }
                    currentKings++;
                }
            }
        }
    }

    /**
     * Rerolls all five columns and records any 102 as focusCol. Then the level changes the result:
     * level 0 makes every column 101, and levels 1, 5, 6 and 7 keep 1, 2, 3 and 4 columns at 101.
     */
    public void applyDifficulty() {
        focusCol = -1;
        for (int col = 0; col < 5; col++) {
            cellLocked[col] = false;
            setHeightAt(col, pickValue(col));
            if (getDelay(col) == 102) {
                focusCol = col;
            }
        }
        switch (level) {
            case 0:
                focusCol = -1;
                for (int col = 0; col < 5; col++) {
                    setHeightAt(col, 101);
                }
                return;
            case 1:
                balanceStates(1);
                return;
            case 2:
                // Levels 2 and 3 overwrite one random column other than focusCol. The loop only
                // retries when the draw hits focusCol.
                while (true) {
                    int col = -1;
                    while (col == -1) {
                        col = Math.abs(GameScreen.instance.localRandom.nextInt()) % 5;
                        if (col != focusCol) {
                            setHeightAt(col, 100);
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
                            setHeightAt(col, 103);
                            return;
                        }
                    }
                }
            case 4:
                // Level 4 always puts 102 in the centre column.
                setHeightAt(2, 102);
                focusCol = 2;
                return;
            case 5:
                balanceStates(2);
                return;
            case 6:
                balanceStates(3);
                return;
            case 7:
                balanceStates(4);
                return;
            default:
                return;
        }
    }

    /**
     * Gives each column 5 distinct values in the range DIR_Y[col] up to, but not including,
     * DIR_X[col]. A duplicate is drawn again in the same row. This needs DIR_X[col] - DIR_Y[col]
     * to be at least 5, or the loop never ends.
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
        this.dirty2 = false;
    }

    public void spawnTrails(int mode, int x, int y, int color) {
        // Positions are fixed point with 12 fraction bits, so 4096 means 1.0.
        int baseY = y * 4096;
        int spreadX = paletteIndex;
        int spreadY = frameCounter2;
        int step = 1;
        int baseX = x * 4096;
        if (mode == 0) {
            // half-size burst using every other key
            spreadY >>= 1;
            step = 1 + 1;
            spreadX >>= 1;
        }
        boolean flag = false;
        int position = 0;
        for (int k = 0; k < keysA.length; k += step) {
            int dx = mulFixed(spreadX, keysA[k]);
            // Every other particle moves at half its offset, so the burst forms an inner and an
            // outer ring.
            if (flag) {
                dx >>= 1;
            }
            int dy = mulFixed(spreadY, keysC[k]);
            if (flag) {
                dy >>= 1;
            }
            int tileId = color;
            if (color == 0) {
                // When color is 0, tile ids cycle through PATTERN_TABLE and wrap back to its
                // start.
                tileId = PATTERN_TABLE[position];
            }
            int slot = this.count2 + 1;
            // Particles past arraySize are dropped without notice. slot is count2 + 1, so index 0
            // is never written here.
            if (slot < arraySize) {
                this.cellHeights[slot] = baseX + (dx >> 1);
                this.lowY[slot] = baseY + (dy >> 1);
                this.originX[slot] = baseX;
                this.cellTops[slot] = baseY;
                // The speed scale is 1.0 or 1.25 in fixed point, depending on one random bit.
                int r = 4096 + (GameScreen.instance.localRandom.nextInt() & 1024);
                this.valuesF[slot] = mulFixed(dx, r);
                this.valuesG[slot] = mulFixed(dy, r);
                this.tileIds[slot] = tileId;
                this.count2++;
            }
            if (color == 0) {
                if (PATTERN_TABLE.length <= position + 1) {
                    position = 0;
                } else {
                    position++;
                }
            }
            if (!flag) {
                flag = true;
            } else {
                flag = false;
            }
        }
    }

    /**
     * Steps through frames whose end time has already passed, so one call catches up over several
     * frames if updates came late. Each frame in the table is 3 shorts wide: slot 0 is the frame
     * id and slot 1 is its duration, added to delayTurns to give the frame's end time.
     */
    public void updateAnimation() {
        if (this.animating) {
            int currentTime = TimeSource.getInstance().getTime();
            int animBase = parent.getBounds()[4];
            int offset = animBase + (this.contentY * 2);
            short endFrame = shortTable[offset + 1];
            short startFrame = shortTable[offset + 0];
            int currentFrameIndex = this.armyStrength;
            while (true) {
                // Example: if delayTurns is 1000 and slot 1 holds 80, the frame ends at 1080. It
                // stays current while 1080 - currentTime is still positive. Comparing by
                // subtraction keeps this working if the clock wraps.
                int frameEnd = shortTable[startFrame + (currentFrameIndex * 3) + 1] + this.delayTurns;
                if (frameEnd - currentTime > 0) {
                    this.armyStrength = currentFrameIndex;
                    this.currentFrame = shortTable[shortTable[animBase + (this.contentY * 2) + 0] + (currentFrameIndex * 3) + 0];
                    loadFrame();
                    return;
                }
                boolean nextFrame = false;
                currentFrameIndex += this.direction;
                // extraFlags picks the end behaviour. 0 holds the last frame, 1 loops to 0, and 2
                // ping-pongs by flipping direction at either end. 3 and 4 are for reverse play: 3
                // holds at 0 and 4 wraps to the last frame. Any other value ends the sequence at
                // once.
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
                // A queued animation (cellHeight != -1) replaces this one as soon as the sequence
                // hits an end. Without one queued, the clamped index keeps being replayed.
                if (nextFrame && this.cellHeight != -1) {
                    startAnimation(this.cellHeight, this.baseIndex, this.count2, true);
                    return;
                }
                // The next frame starts exactly where the previous one ended, not at currentTime,
                // so timing does not drift.
                this.delayTurns = frameEnd;
            }
        }
    }

    /**
     * With overrideCurrent the animation starts now. Without it, the three values are only stored
     * as the queued animation that updateAnimation starts at the next sequence end. That is why
     * cellHeight is reset to -1 when starting, so the queue is cleared.
     */
    public void startAnimation(int animIndex, int dir, int frame, boolean overrideCurrent) {
        if (overrideCurrent) {
            this.cellHeight = -1;
            this.contentY = animIndex;
            this.armyStrength = frame;
            this.delayTurns = TimeSource.getInstance().getTime();
            setDirection(dir);
            this.currentFrame = shortTable[shortTable[parent.getBounds()[4] + (this.contentY * 2) + 0] + (frame * 3) + 0];
            return;
        }
        this.cellHeight = animIndex;
        this.baseIndex = dir;
        this.count2 = frame;
    }

    /**
     * Reads the reply in this order: a string, an int, flagBits2, an int, then count. After that
     * come count records of score, name, bar position and detail. Any read error, or a negative
     * count, returns -1.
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
            // cellHeight is set only after every record has been read.
            this.cellHeight = count;
        } catch (IOException e) {
            count = -1;
        } finally {
            try {
                // The stream is closed on every path, including after an error.
                dis.close();
            } catch (IOException e) {
            }
        }
        return count;
    }

    /**
     * Grows the four ranking arrays together and keeps the entries below index. The new size is
     * never more than total. Example: with total 40, index 0 gives 16 and index 16 gives 32.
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

    /**
     * Writes the common request header. It holds the protocol number, the user value (read from
     * the property named by UNITYUSERTAG, or UNITYUSERID), the device id, the game id (-1 if
     * missing or not a number), appUrl, a 0 and method. The caller writes the command after this.
     */
    public static DataOutputStream openRequest(HttpConnection httpConnection, int method) {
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
            DataOutputStream out = new DataOutputStream(((OutputConnection) httpConnection).openOutputStream());
            String tag = midlet.getAppProperty("UNITYUSERTAG") != null ? midlet.getAppProperty("UNITYUSERTAG").trim() : "UNITYUSERID";
            out.writeInt(90001);
            out.writeUTF(midlet.getAppProperty(tag).trim());
            // UNITYDEVICEID must be present and numeric, or the request fails through rethrow.
            out.writeInt(Integer.parseInt(midlet.getAppProperty("UNITYDEVICEID").trim()));
            int gameId = -1;
            try {
                String gameIdProp = midlet.getAppProperty("UNITYGAMEID");
                if (gameIdProp != null) {
                    gameId = Integer.parseInt(gameIdProp.trim());
                }
            } catch (Exception e) {
                gameId = -1;
            }
            out.writeInt(gameId);
            out.writeUTF(appUrl);
            out.writeInt(0);
            out.writeInt(method);
            return out;
        } catch (Throwable t) {
            // rethrow passes the original exception on without wrapping it.
            throw rethrow(t);
        }
    }

    public static DataInputStream fetchHighScores(int gameId, int filter, String category) {
        DataInputStream dis = null;
        DataOutputStream dos = null;
        HttpConnection httpConnection = null;
        try {
            HttpConnection hc = openConnection();
            httpConnection = hc;
            dos = openRequest(hc, 1);
            dos.writeUTF("getHighScore");
            dos.writeInt(gameId);
            dos.writeInt(filter);
            if (category == null) {
                category = "";
            }
            dos.writeUTF(category);
            DataInputStream readHttpResponse = readHttpResponse(httpConnection);
            dis = readHttpResponse;
            // A negative leading status closes the reply and returns null. On success the caller
            // gets the stream positioned after the status and must close it.
            if (readHttpResponse.readInt() < 0) {
                dis.close();
                dis = null;
            }
            // The response stream is kept open, so only the output stream and connection are
            // closed here.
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

    public static int submitHighScore(int gameId, String name, String category, StringBuffer errorMsg) {
        DataInputStream dis = null;
        int status = -1;
        DataOutputStream dos = null;
        HttpConnection httpConnection = null;
        try {
            HttpConnection hc = openConnection();
            httpConnection = hc;
            dos = openRequest(hc, 1);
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
            DataInputStream readHttpResponse = readHttpResponse(httpConnection);
            dis = readHttpResponse;
            status = readHttpResponse.readInt();
            // The server message is appended to errorMsg. On any exception the status stays -1 and
            // nothing is appended.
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

    public static int registerUser(String name, String authKey, StringBuffer errorMsg) {
        HttpConnection httpConnection = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;
        int status = 0;
        try {
            HttpConnection hc = openConnection();
            httpConnection = hc;
            dos = openRequest(hc, 1);
            dos.writeUTF("REGISTERUSER");
            dos.writeUTF(name);
            // The key field is written only when authKey is given, so the request length depends
            // on it.
            if (authKey != null) {
                dos.writeUTF(authKey);
            }
            DataInputStream readHttpResponse = readHttpResponse(httpConnection);
            dis = readHttpResponse;
            // Status stays 0 if the request fails before the reply is read.
            status = readHttpResponse.readInt();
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

    public static int lookupUserProp(String propName, StringBuffer value) {
        DataInputStream dis = null;
        DataOutputStream dos = null;
        HttpConnection httpConnection = null;
        int status = 0;
        try {
            HttpConnection hc = openConnection();
            httpConnection = hc;
            dos = openRequest(hc, 1);
            dos.writeUTF("LookupUserProp");
            dos.writeUTF(propName);
            DataInputStream readHttpResponse = readHttpResponse(httpConnection);
            dis = readHttpResponse;
            status = readHttpResponse.readInt();
            // The returned property value is appended to value. The buffer is not cleared first.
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

    public static int rateGame(int gameId, String comment) {
        HttpConnection httpConnection = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;
        try {
            HttpConnection hc = openConnection();
            httpConnection = hc;
            dos = openRequest(hc, 1);
            dos.writeUTF("RATEGAME");
            dos.writeInt(gameId);
            // A null comment leaves out the trailing string entirely. It is not sent as empty.
            if (comment != null) {
                dos.writeUTF(comment);
            }
            DataInputStream readHttpResponse = readHttpResponse(httpConnection);
            dis = readHttpResponse;
            int status = readHttpResponse.readInt();
            closeQuietly(dis, dos, httpConnection);
            return status;
        } catch (Exception e) {
            closeQuietly(dis, dos, httpConnection);
            // Any failure is reported as 0.
            return 0;
        } catch (Throwable th) {
            closeQuietly(dis, dos, httpConnection);
            throw th;
        }
    }
}
