package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.midlet.MIDlet;

public class TileMap {
    public static final int HUD_LABEL = 1;
    public static final int WORLD_POPUP = 6;
    private static final int[] PATTERN_TABLE;
    public static final int[][] glyphOffsets;
    public static final int[] DIR_X;
    public static final String[] fontNames;
    public static final int[] DIR_Y;
    private Vector children;
    private int[] slotYs;
    private byte[] cellIndex;
    private int[] slotXs;
    private TileMap[] children2;
    private int cursor;
    private int index;
    private int[] slotTimers;
    private int originYScaled;
    private int secondRowY;
    private int[] slotValues;
    private int halfIconWidth;
    private boolean[] slotFlags;
    private int[] rowOffsets;
    private int[] rowHeights;
    private int halfIconHeight;
    public int dialogMargin;
    public int dialogPadding;
    public int dialogSize;
    private static Vector loadedFonts;
    private static int counter;
    public static boolean debugMode;
    public static MIDlet midlet;
    public static short[] shortTable;
    public static TileMap current;
    public static TileMap largeFont;
    public static TileMap menuFont;
    public static TileMap bottomTile;
    public static TileMap bottomLayer;
    private char[][] labels;
    private int[] frameIndices;
    private int panelWidth;
    private int cursorY;
    private TileMap dialog;
    private TileMap menuPanel;
    private Sprite dimmedIcon;
    private Sprite focusSprite;
    private Sprite downSprite;
    private Sprite leftIcon;
    private Sprite barSprite;
    private Sprite okSprite;
    private Sprite cancelSprite;
    private TileMap cursorPanel;
    private int cursorX;
    private int alphaLevel;
    public Sprite bounds;
    public boolean allied;
    public int zoom;
    public boolean[] builtFlags;
    public int[] countsA;
    public boolean dirty;
    public Sprite panelSprite;
    public boolean[] researched;
    public int scrollY;
    public int alignment;
    public int activeIndex;
    public int[] alphas;
    public int[] dialogCoords;
    public int dialogLeft;
    public int[] scores;
    public int dialogTop;
    public int cellHeight;
    public boolean hidden;
    public int[] cellValues;
    public boolean active5;
    public int lastIndex;
    public int nextIndex;
    public TileMap defaultFont;
    public int boardWidth;
    public TileMap frameData;
    public TileMap firstChild;
    public int[] cheatCounters;
    public int[] coords;
    public int posX;
    public int focusCol;
    public int cellWidth;
    public int originY;
    public boolean needsRedraw;
    public boolean visible;
    public int cheatState;
    public int iconInset;
    public Sprite backgroundImage;
    public boolean busy;
    public boolean active;
    public char[][] labelTexts;
    public char[][] hintText;
    public char[][] buttonTexts;
    public char[][] helpText;
    public char[][] footerText;
    public char[][] errorText;
    public int frameCounter;
    public TileMap counterFont;
    public int titleX;
    public int titleY;
    public int frameX;
    public int frameY;
    public Sprite[] iconSprites;
    public int baseSize;
    public Sprite[] shadowSprites;
    public char[][] captionText;
    public char[][] altCaptionText;
    public boolean hasCaption;
    public int actionCount;
    public boolean hasInput;
    public int titleHeight;
    public int titleWidth;
    public TileMap titleBar;
    public boolean fullScreen;

    // Font entry layout: [0] metrics, [1] char map, [2] glyph widths, [3] font ids, [4] glyph image
    public static void loadFont(int[] codes, String fileName) {
        if (loadedFonts == null) {
            loadedFonts = new Vector();
        }
        Object[] tFont = null;
        String fontFile = fileName + ".font";
        String imageFile = fileName + ".png";
        try {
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
            tFont = new Object[5];
            tFont[0] = new int[] {
                    space, pixelSize, glyphW, leading, glyphH
            };
            tFont[1] = charMap;
            tFont[2] = lengths;
            System.gc();
            tFont[4] = loadImage(imageFile);
        } catch (Exception e) {
        }
        tFont[3] = codes;
        loadedFonts.addElement(tFont);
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

    public TileMap(int id, boolean iv) {
        this(1);
        int count = loadedFonts.size();
        for (int i = 0; i < count; i++) {
            Object[] objArr = (Object[]) loadedFonts.elementAt(i);
            int[] ids = (int[]) objArr[3];
            for (int j = 0; j < ids.length; j++) {
                if (ids[j] == id) {
                    setSlot(0, objArr);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("No overloaded graphical font found with id = " + id);
    }

    public void addGraphInfo(int date, int currentHistoryElems, int graphId) {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(date);
        if (1 < currentHistoryElems) {
            strBuf.append(" (");
            strBuf.append(currentHistoryElems);
            strBuf.append("");
        }
        TileMap label = new TileMap(false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false);
        label.setLabel(1, strBuf.toString().toCharArray());
        ((int[]) label.getSlot(2))[0] = graphId;

        TileMap graphLabel = label;
        TileMap inner = (TileMap) graphLabel.getSlot(0);
        inner.getTimers()[0] = 500;
        inner.getPositions()[0] = 0;
        inner.getPositions()[1] = 0;
        inner.getVelocities()[0] = 0;
        inner.getVelocities()[1] = -10;
        this.children.addElement(graphLabel);
    }

    public void addText(int kind, int target, int extra, char[] text) {
        ActionRouter cmd = ActionRouter.create(13);
        if (kind == HUD_LABEL || kind == WORLD_POPUP) {
            int[] pos = new int[2];

            if (this.cursorPanel == null) {
                pos[0] = (GameScreen.instance.getViewX() >> 1);
                pos[1] = GameScreen.instance.getViewY();

            } else {
                pos[0] = cursorPanel.posX + (this.cursorX >> 1);
                pos[1] = cursorPanel.posY;
            }
            cmd.setPosition(pos);
        }
        cmd.setText(text);
        cmd.setKind(kind);
        cmd.setTarget(target);
        cmd.setExtra(extra);
        this.addCommand(cmd);
    }

    // Values use 12 fractional bits
    public static void drawGradient(TileMap panel, int bandStart, int bandHeight, int steps) {

        int rangeB = 0 - 0xff;
        panel.setColorRgb(0x80, 0, 0xff);
        panel.fillRect(0, 0, GameScreen.instance.getViewX(), bandStart);
        int rangeR = 0xff - 0x80;
        int y = bandStart;
        int step = 0;
        int rangeG = 0x80 - 0;
        while (step < steps) {
            int t = divFixed(step << 12, steps << 12);
            step++;
            panel.setColorRgb(roundFixed(mulFixed(t, rangeR << 12)) + 0x80, roundFixed(mulFixed(t, rangeG << 12)) + 0,
                    roundFixed(mulFixed(t, rangeB << 12)) + 0xff);
            panel.drawLine(0, y, GameScreen.instance.getViewX(), y);
            y++;
        }
        panel.setColorRgb(0xff, 0x80, 0);
        panel.fillRect(0, bandStart + steps, GameScreen.instance.getViewX(), bandHeight);
    }

    public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12,
            boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false);
        this.cursor = mulFixed(81, GameScreen.instance.getViewX() << 12);
        this.originYScaled = mulFixed(737, GameScreen.instance.getViewY() << 12);
        this.alphas = new int[25];
        this.alphaLevel = 255;
        this.focusCol = -1;
        this.lastIndex = -1;
        this.alignment = 0;
        this.cellValues = decodeInts(173, "");
        this.coords = new int[25];
        int left = roundFixed(this.cursor);
        int top = roundFixed(this.originYScaled);
        this.boardWidth = left;
        this.originY = top;
        Sprite cellSprite = GameScreen.instance.getImage(41);
        this.cellWidth = cellSprite.halfWidth;
        this.cellHeight = cellSprite.halfHeight;
        this.baseSize = roundFixed(mulFixed(this.cellWidth << 12, 409));
        this.defaultFont = TileMap.current;
        this.frameData = bottomTile;
        this.firstChild = bottomLayer;
        this.active5 = true;
        this.hide();
        this.randomizeCells();
        this.initArrays();
        this.bounds = Sprite.createBlank((this.cellWidth - this.baseSize) * 5 + this.baseSize,
                (this.cellHeight - this.baseSize) * 5 + this.baseSize);
        this.needsRedraw = true;
    }

    public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4) {
        this(false, false, false, false, false, false, false);
        this.slotXs = new int[12];
        this.slotYs = new int[12];
        this.slotTimers = new int[12];
        this.slotValues = new int[12];
        this.slotFlags = new boolean[12];
        Sprite slotSprite = GameScreen.instance.getImage(7);
        int offsetX = slotSprite.halfWidth >> 2;
        int offsetY = slotSprite.halfHeight >> 2;
        int slot = 0;
        int row = 0;
        while (slot <= 4) {
            this.slotXs[slot] = getColumnX(5) + offsetX;
            this.slotYs[slot] = getRowY(row);
            slot++;
            row++;
        }
        slot = 5;
        int column = 0;
        while (slot <= 9) {
            this.slotXs[slot] = getCellX(column);
            this.slotYs[slot] = this.originY - offsetY;
            slot++;
            column++;
        }
        this.slotXs[10] = this.boardWidth;
        this.slotYs[10] = this.originY - offsetY;
        this.slotXs[11] = getColumnX(5) + offsetX;
        this.slotYs[11] = this.originY - offsetY;
    }

    public void markLevelComplete() {
        if (!allied) {
            boolean allDisabled = true;
            for (int i = 0; i < 25; i++)
                if (!isDisabled(i) && isSet(GameScreen.instance.flagsValue, i)) {
                    allDisabled = false;
                    break;
                }
            if (allDisabled) {

                int totalWeight = 0;
                for (int i = 0; i < 25; i++) {
                    if (isSet(GameScreen.instance.flagsValue, i)) {
                        totalWeight++;
                    }
                }

                this.allied = true;

                ActionRouter crownText = ActionRouter.create(14);
                crownText.setAmounts(200 * totalWeight, lengthOf(GameScreen.instance.pauseTicks));
                crownText.setTicks(GameScreen.instance.pauseTicks);
                addCommand(crownText);
            }
        }
    }

    public void enterLevel() {
        this.busy = true;
        this.active = true;
        this.backgroundImage = null;
        System.gc();
        this.frameCounter = 0;
        int level = (GameScreen.instance.minWidth * 0x06 + GameScreen.instance.focusIndex2);
        boolean isTutorial = (level - 5) % 6 == 0;
        this.active = false;
        if (GameScreen.lookupData(level, null) && !GameScreen.instance.isUnlocked(level) && !isTutorial) {
            addCommand(ActionRouter.create(31));
            this.cheatState = 3;
        } else {
            addCommand(ActionRouter.create(0));
            this.cheatState = 0;
        }
        GameScreen.instance.setLevel((GameScreen.instance.minWidth * 0x06 + GameScreen.instance.focusIndex2));
        layoutCursor();
    }

    public boolean advanceLevel() {
        if (GameScreen.instance.isUnityDemoMode())
            return false;
        GameScreen.instance.setFlagAt(GameScreen.instance.flagsValue, true);
        boolean f0 = (GameScreen.instance.flagsValue + 1) % 6 == 0;
        if (!f0) {
            int next = GameScreen.instance.flagsValue + 1;
            if (next > GameScreen.instance.iconX && allSatisfied()
                    && (!GameScreen.instance.isVisible(GameScreen.instance.flagsValue) || isDone())) {
                boolean f2 = (next - 5) % 6 == 0;
                GameScreen.instance.setFlagAt(next, true);
                if (f2)
                    next++;
                GameScreen.instance.setFlagAt(next, true);
                GameScreen.instance.iconX = next;
                return f2;
            }
        }
        return false;
    }

    public void toggleSelection() {
        this.hasInput = !GameScreen.instance.isVisible(GameScreen.instance.flagsValue);
        setInputMode(0);
        this.visible = true;
    }

    public void initSlots() {
        int size = 1;
        if (GameScreen.instance.isVisible(GameScreen.instance.flagsValue)) {
            size = 2;
        }
        this.scores = new int[size];
        this.builtFlags = new boolean[size];
        this.countsA = new int[size];
        this.dirty = false;
        this.posX = 0;
    }

    public void initArrays() {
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
                        roundFixed(mulFixed(GameScreen.instance.getViewX() << 12, 4055)) - this.cursorX,
                        roundFixed(mulFixed(GameScreen.instance.getViewY() << 12, 3133)) - this.cursorY);
            } else {
                panel.startAnimation(4, -1, 0, true);
                panel.loadFrame();
                this.cursorX = panel.frameX;
                this.cursorY = panel.frameY;
                panel.setOffset(
                        roundFixed(mulFixed(GameScreen.instance.getViewX() << 12, 4177)) - this.cursorX,
                        roundFixed(mulFixed(GameScreen.instance.getViewY() << 12, 3481)) - this.cursorY);
            }
        }
    }

    public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12,
            boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18,
            boolean flag19) {
        this(false);
        this.dialogSize = roundFixed(mulFixed(4055, GameScreen.instance.getViewX() << 12));
        this.dialogPadding = roundFixed(mulFixed(parseFixed("0.03"), GameScreen.instance.getViewX() << 12));
        parseFixed("0.02");
        this.dialogMargin = roundFixed(mulFixed(parseFixed("0.02"), GameScreen.instance.getViewX() << 12));
        parseFixed("0.75");
        parseFixed("0.03");
        parseFixed("0.05");
        this.dialogCoords = new int[2];
        this.menuPanel = GameScreen.instance.menuPanel;
        this.dimmedIcon = GameScreen.instance.getImage(131);
        this.focusSprite = GameScreen.instance.getImage(6);
        this.downSprite = GameScreen.instance.getImage(128);
        this.iconInset = roundFixed(mulFixed(163, GameScreen.instance.getViewX() << 12));
        this.leftIcon = GameScreen.instance.getImage(29);
        this.barSprite = GameScreen.instance.getImage(30);
        this.okSprite = GameScreen.instance.getImage(27);
        this.cancelSprite = GameScreen.instance.getImage(111);
        this.captionText = new char[][] {
                null, ((MainScreen) GameScreen.instance).formatText(196, labelTexts, 1), null, null,
                ((MainScreen) GameScreen.instance).formatText(209, labelTexts, 1)
        };
        this.altCaptionText = new char[5][];
        this.dialogLeft = (GameScreen.instance.getViewX() - this.dialogSize) / 2;
        this.dialogTop = (GameScreen.instance.getViewY() - this.dialogSize) / 2;
        this.iconSprites = new Sprite[5];
        this.shadowSprites = new Sprite[5];
        this.dialog = new TileMap();
    }

    public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false);
        this.labelTexts = GameScreen.instance.getTextBlock(1);
        this.hintText = GameScreen.instance.getTextBlock(3);
        this.helpText = GameScreen.instance.getTextBlock(6);
        this.buttonTexts = GameScreen.instance.getTextBlock(5);
        this.footerText = GameScreen.instance.getTextBlock(4);
        this.errorText = GameScreen.instance.getTextBlock(7);
        this.counterFont = menuFont;
        buildTitleBar();
        this.titleHeight = titleBar.frameY;
        this.titleWidth = titleBar.frameX;
        this.titleX = mulFixed(3338, GameScreen.instance.getViewX() << 12);
        this.titleY = this.titleY = mulFixed(286, GameScreen.instance.getViewY() << 12);
    }

    public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        this.cellIndex = new byte[5];
        this.zoom = 32768;
        resetSelection();
        Sprite icon = GameScreen.instance.getImage(96);
        this.halfIconWidth = roundFixed(mulFixed(icon.halfWidth << 12, 2048));
        this.halfIconHeight = roundFixed(mulFixed(icon.halfHeight << 12, 2048));
    }

    public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false);
        this.panelWidth = roundFixed(mulFixed(3072, GameScreen.instance.getViewX() << 12));
    }

    public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10) {
        this(false, false, false, false, false, false, false, false, false);
        this.frameY = mulFixed(2171, GameScreen.instance.getViewY() << 12);
        this.secondRowY = mulFixed(2679, GameScreen.instance.getViewY() << 12);
        this.fullScreen = true;
    }

    public TileMap(boolean flag1, boolean flag2) {
        this(false, false, false);
        this.researched = new boolean[glyphOffsets.length];
        resetResearched();
    }
}
