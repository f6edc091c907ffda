package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class TileMap {
   public static String appUrl = "";
   public static MIDlet midlet;
   public static short[] shortTable;
   private byte[] cellIndex;
   private int count;
   private long lastTickMs;
   private boolean active3;
   private char[][] glyphs;
   private int[] clipState;
   public BaseCanvas canvasRef;
   public int cheatState;
   private BaseCanvas gameCanvas;
   private Vector children;
   private Vector pendingItems;
   public Vector commandQueue;
   private static int arraySize;
   private static int[] keysA;
   private static int[] values;
   private static int[] keysC;
   private static int counter;
   public TileMap backLayer;
   public TileMap linkedLayer;
   private int lineCount;
   private int cursor;
   private int lastLevel;
   private TileMap cursorPanel;
   private int[] anchorPoints;
   private int[] buffer;
   public boolean alive;
   private int buttonY;
   public Graphics graphics;
   public int[] delays;
   private int[] cellHeights;
   private int[] lowY;
   private int[] originX;
   private int[] cellTops;
   private int[] tileIds;
   private int[] valuesF;
   private int[] valuesG;
   private int frameCounter2;
   private int originYScaled;
   private int paletteIndex;
   public boolean needsRedraw;
   public boolean confirmed;
   public boolean hasLimit;
   private int flagBits;
   public int flagBits2;
   public int cellPos;
   private int colOffset;
   public boolean focused;
   public boolean active2;
   public boolean active4;
   public int frameCounter;
   public boolean active5;
   public int cellHeight;
   public int cellWidth;
   public Sprite activeSprite;
   public int anchorIndex;
   public static TileMap bottomTile;
   public static TileMap bottomPanel;
   public static TileMap mainBoard;
   public static TileMap bottomLayer;
   public static TileMap current;
   public static TileMap bgPanel;
   private static final int[] MOVE_DELAYS;
   public static final int[] DIR_X;
   public int baseIndex;
   public int armyStrength;
   public TileMap overlay;
   public Object[] slots;
   public int[] coords;
   public boolean[] cellLocked;
   public int[] scores;
   public String[] details;
   public int alignment;
   public int[] countsA;
   public int[] offsets;
   public Sprite bounds;
   public TileMap firstChild;
   private TileMap[] children2;
   public TileMap childLayer;
   public TileMap defaultFont;
   public TileMap frameData;
   public int entryCount;
   public int[] alphas;

   public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21) {
      this(6);
      setSlot(0, new TileMap(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false));
      setSlot(1, (Object)null);
      setSlot(2, new int[1]);
      setSlot(3, new long[1]);
      setSlot(5, new int[2]);
      setSlot(4, new long[1]);
   }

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

   public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23, boolean flag24) {
      this(3);
      setSlot(0, new int[2]);
      setSlot(1, new int[2]);
      setSlot(2, new int[1]);
   }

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

   public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23) {
      this(8);
      setSlot(0, new int[10]);
   }

   public void setTimedSlot(Object data, int time) {
      GameScreen.instance.gameOver = true;
      ((int[])this.getSlot(0))[4] = time;
      this.setSlot(5, data);
   }

   public void setTaggedSlot(Object data, int tag) {
      GameScreen.instance.gameOver = true;
      ((int[])this.getSlot(0))[3] = tag;
      this.setSlot(4, data);
   }

   public void setIndexedValue(int index, int value) {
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

   public int getCurrentValue() {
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
      this.children2 = new TileMap[5];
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
      this.cursorPanel = new TileMap(GameScreen.animations, 4, true);
      this.layoutCursor();
   }

   public TileMap(boolean flag1, boolean flag2, boolean flag3) {
      this(false, false, false, false, false, false);
      this.children = new Vector();
      this.pendingItems = new Vector();
   }

   public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17) {
      this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
      this.commandQueue = new Vector();
   }

   public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8) {
      this(false, false, false, false, false, false, false, false, false, false, false, false);
      this.linkedLayer = this.backLayer;
   }

   public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6) {
      this(false, false, false, false);
      keysA = decodeInts(189, "");
      keysC = decodeInts(238, "");
      this.cellHeights = new int[arraySize];
      this.lowY = new int[arraySize];
      this.originX = new int[arraySize];
      this.cellTops = new int[arraySize];
      this.tileIds = new int[arraySize];
      this.valuesF = new int[arraySize];
      this.valuesG = new int[arraySize];
      // 20.12 fixed-point copies of the cell size
      this.frameCounter2 = this.cellWidth << 12;
      this.paletteIndex = this.cellHeight << 12;
   }

   public static void writeInt(int value, byte[] buffer, int offset) {
      buffer[offset + 0] = (byte)(value >> 24);
      buffer[offset + 1] = (byte)(value >> 16);
      buffer[offset + 2] = (byte)(value >> 8);
      buffer[offset + 3] = (byte)value;
   }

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
      return this.coords[(row * 5 + column) * 1];
   }

   public int getWeight(int index, int level) {
      return (5 - level) * 1 * this.scores[index] / 10;
   }

   public void setHeightAt(int index, int value) {
      this.delays[index] = value;
   }

   public final void setSlot(int index, Object value) {
      this.slots[index] = value;
   }

   public void markVisible(int index) {
      this.cellLocked[index] = true;
   }

   public void setTextRows(char[][] rows) {
      this.setSlot(6, rows);
   }

   public void setOverlayData(Object data) {
      this.setSlot(7, data);
   }

   public void setRange(int first, int second, int third) {
      this.addText(first, second, third, (TileMap)null);
   }

   public void drawFrame(int x, int y, int width, int height) {
      this.fillRect(x, y, width + 1, 1);
      this.fillRect(x, y + height, width + 1, 1);
      this.fillRect(x, y + 1, 1, height - 1);
      this.fillRect(x + width, y + 1, 1, height - 1);
   }

   public void repaintOverlay() {
      this.overlay.startAnimation(0, 0, 0, true);
   }

   public void incrementFrame() {
      ++this.frameCounter;
   }

   public void resetFrame() {
      this.frameCounter = 0;
   }

   public void clearPending() {
      this.active4 = false;
   }

   public void markReady() {
      this.needsRedraw = true;
   }

   public void markRepaint() {
      this.confirmed = true;
   }

   public void hide() {
      this.hasLimit = true;
      this.cellPos = 0;
   }

   public void reset2() {
      this.cellPos = 0;
      this.alive = true;
      this.lastLevel = -1;
   }

   public TileMap(BaseCanvas canvas) {
      this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
      this.active2 = true;
      mainBoard = this;
      this.gameCanvas = canvas;
      this.cheatState = -1;
      this.canvasRef = this.gameCanvas;
   }

   public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5) {
      this(false, false, false, false, false, false, false, false);
   }

   public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14) {
      this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
      this.backLayer = bottomPanel;
   }

   public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13) {
   }

   public TileMap(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20) {
   }

   public static void setSeed(int seed) {
      counter = seed;
   }

   public static void allocShortBuffer(int size) {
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

   public int getDepthCount() {
      return this.cellStart(this.getFrames().length);
   }

   public int getFirstEntry() {
      return this.getIndexedLayer().getCounts()[0];
   }

   public int getFirstValue() {
      return ((int[])((Object[])this.slots[0])[0])[1];
   }

   public TileMap getIndexedLayer() {
      return this.children2[this.armyStrength];
   }

   public static int roundFixed(int value) {
      return value + 2048 >> 12;
   }

   public static int toFixed(int value) {
      return value << 12;
   }

   // Walks length-prefixed chunks until one carries the tag; -1 when none does.
   public static int findChunk(byte[] data, int offset, int tag) {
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

   public static short readNumber(DataInputStream stream, int type) throws IOException {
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
      return MOVE_DELAYS[51400963 >> row * 6 & 63] >> (level - 100) * 2 & 3;
   }

   public int layoutChars(char[] chars, int offset, int length) {
      return this.drawText((TileMap)null, chars, offset, length, 0, 0, 0);
   }

   public static int readIntAt(byte[] data, int offset) {
      return readBigEndianInt(data, offset);
   }

   public static int readBigEndianInt(byte[] data, int offset) {
      return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
   }

   public static int divFixed(int dividend, int divisor) {
      return (int)(((long)dividend << 24) / divisor >> 12);
   }

   public static int mulFixed(int value, int factor) {
      return (int)((long)value * (long)factor >> 12);
   }

   public void clearBit(int bit) {
      this.flagBits &= ~(1 << bit);
   }

   // Moves the last entry into the freed place.
   public void removeAt(int index) {
      this.cellIndex[index] = this.cellIndex[this.count - 1];
      this.cellIndex[this.count - 1] = -1;
      --this.count;
   }

   public void setOffset(int offset, int entries) {
      this.flagBits2 = offset;
      this.entryCount = entries;
      this.loadFrame();
   }

   public static HttpConnection openConnection() {
      try {
         return (HttpConnection)Connector.open(midlet.getAppProperty("").trim());
      } catch (IOException e) {
         throw TileMap.<RuntimeException>rethrow(e);
      }
   }

   public static GameScreen getEngine() {
      return GameScreen.instance;
   }

   public static boolean isGameRunning() {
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
      throw (T)thrown;
   }
}
