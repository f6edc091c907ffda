package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Random;

public final class GameScreen extends BaseCanvas implements Runnable {
    private Hashtable cache;

    public static GameScreen instance;

    public int[] keyCodes;
    private byte[] flags;
    private byte[][] attributes;
    private byte[] flags2;

    private short[] codes;

    public boolean closed;
    public boolean failed;
    private boolean blinkOn;
    public TileMap backBuffer;
    private char[][] labels2;
    private char[][] labels3;
    private char[][] hints2;
    private char[][] buttonLabels;
    private char[] buffer;
    public char[] playerName;
    private char[] cancelLabel;
    private char[] helpLabel;
    private char[][] hintText2;
    private int flagsMask;
    private int bitMask;
    private char[][] firstLines;
    private char[][] loseText;
    public char[][] labels;
    private TileMap canvas;
    public TileMap activeWidget;
    public long animTime;
    private int pendingCount;
    private boolean animating;
    public static Random random = new Random();
    public int minWidth;
    public int focusIndex2;
    public boolean pressed;
    public boolean hasSavedState;
    public int count2;
    public int defaultY;
    private int[] deltas;
    private int anchor;
    private int elapsedTime2;

    public final void finishFrame () {
        TileMap localTileMap = null;
        // A pending saved state overrides minWidth and focusIndex2 once, then the flag is cleared
        // so later frames keep the values.
        if (hasSavedState) {
            minWidth = count2;
            focusIndex2 = defaultY;
            hasSavedState = false;
        }
        // 3072 looks like a fixed-point scale factor, so this presumably takes a fraction of the
        // screen width; the fraction depends on TileMap's fixed-point format.
        maxWidth = TileMap.roundFixed(TileMap.mulFixed(3072, TileMap.toFixed(super.width)));

        // When closed or failed, only the slot0 action is attached and the timed slot is cleared.
        // Otherwise slot2 is tagged and slot1 is timed. The BaseCanvas fields are kept in step
        // with the page slots in both branches.
        if ((closed) || (failed)) {
            buildWidget(22, -12, "".toCharArray(), -2, -4,
                this.getSlot0(),
                null);
            addPageElement(22, 0, "".toCharArray(), (char[][]) null, -4);
            localTileMap = buildPage();
            localTileMap.setTimedSlot((Object) null, -4);
            super.timedObject = null;
            localTileMap.setTaggedSlot(this.getSlot0(), -2);
            super.taggedObject = this.getSlot0();
        }
        else
        {
            buildWidget(22, -12, "".toCharArray(), -2, -4,
                this.getSlot2(),
                this.getSlot1());
            addPageElement(22, 0, "".toCharArray(), (char[][]) null, -4);
            localTileMap = buildPage();
            localTileMap.setTimedSlot(this.getSlot1(), -4);
            super.timedObject = this.getSlot1();
            localTileMap.setTaggedSlot(this.getSlot2(), -2);
            super.taggedObject = this.getSlot2();

        }

        startTime = 0;
    }
    private int maxWidth;
    public int fadeSteps;
    public int rowCount;
    public int drops;
    public char[][] hints;
    public char[] caption;
    public int hintWidth;
    public int hintHeight;
    public int hintX;
    public int hintY;
    public int[] colWidths;
    public int[] indices;
    public boolean[] enabledFlags;
    public boolean[] activeFlags;
    public boolean[] doneFlags;
    public int[] ids;
    public boolean[] checked;
    public boolean[] markedFlags;
    public TileMap font;
    private TileMap[] layers;
    private boolean[] enabled;
    public int pageCount;
    public int elapsedTime;
    private byte[] bytes;
    public char[] keyChars;
    public int lastMenuId;
    public int elapsedBonus;
    public int iconX;
    public int spawnDistY;
    public char[][] playerNames;
    public int[] bonusCounts;
    public int pageIndex;
    public char[][] fallbackLines;
    public char[][] pageLines;

    public final void buildText(char[] str, char[] str2) {
        Sprite localTileMap1 = null;
        // Computed lazily so text can be built before finishFrame has set the width.
        if (maxWidth <= 0)
            maxWidth = TileMap.roundFixed(TileMap.mulFixed(3072, TileMap.toFixed(super.width)));
        localTileMap1 = getImage(29);
        // The wrap width leaves room for both side borders, which is twice the edge image's
        // halfWidth. Without that image it reserves only 1 pixel.
        firstLines= BaseCanvas.layoutLines(font,str,maxWidth - (localTileMap1 != null ? localTileMap1.halfWidth << 1 : 1), (char[][]) null);

        // hintText2 is only relaid out when it already holds text. Otherwise str2 is ignored and
        // the field stays null.
        if (hintText2!=null){
            hintText2= BaseCanvas.layoutLines(font,str2,maxWidth - (localTileMap1 != null ? localTileMap1.halfWidth << 1 : 1), (char[][]) null);
        } else
        {
            hintText2 = (char[][]) null;
        }
        this.closed = true;
    }

    public final void buildLabel(char[][] loseText, char[] cancelLabel)
    {
        if (maxWidth <= 0)
            maxWidth = TileMap.roundFixed(TileMap.mulFixed(3072, TileMap.toFixed(super.width)));

        failed = true;
        getImage(29);

        this.loseText = loseText;
    }

    public final void cropText(char[] str) {
        if (str == null) return;
        caption = str;
        Sprite localTileMap1 = null;
        localTileMap1 = getImage(29);
        Sprite localTileMap2 = null;
        localTileMap2 = getImage(30);
        // Without both border images the box is centred using text metrics alone. With them it
        // grows by the border sizes, and the vertical position comes from a fixed fraction of the
        // height instead of centring.
        if ((localTileMap2 == null) || (localTileMap1 == null)) {
            hintWidth = (font.layoutChars(str, 0, str.length) + (font.getFirstValue()
                << 1));
            hintHeight = (font.getFirstValue() * 3);
            // Despite the names, hintX is derived from the height and hintY from the width.
            hintX = ((super.height - hintHeight) >> 1);
            hintY = ((super.width - hintWidth) >> 1);
        } else {
            hintWidth = (font.layoutChars(str, 0, str.length) + (font.getFirstValue()
                << 1) + (localTileMap1.halfWidth << 1));
            hintHeight = (font.getFirstValue() * 3 + (localTileMap2.halfHeight << 1));
            hintX = TileMap.roundFixed(TileMap.mulFixed(2048, TileMap.toFixed(super.height)));
            hintY = ((super.width - hintWidth) >> 1);
        }
    }


    // tiled background, then edges, corners and end caps of the frame
    public final void paintDecorations(TileMap canvas, int width, int height, int x, int y, boolean solid) {
        if (solid) {
            Sprite localTileMap1 = this.getImage(28);
            if (localTileMap1 != null) {
                int dx = localTileMap1.halfWidth;
                int dy = localTileMap1.halfHeight;
                // Tiles are stepped by halfWidth and halfHeight. The last row or column is shifted
                // back so it ends flush with the area instead of overrunning it. Example: height
                // 50 with step 16 puts the fourth row at offset 34, not 48.
                for (int ix, i = 0; i < height; i += dy) {
                    ix = y + i;
                    if (i + dy > height)
                        ix -= i + dy - height;
                    for (int j = 0, jx; j < width; ) {
                        jx = x + j;
                        if (j + dx > width)
                            jx -= j + dx - width;
                        j += dx;
                        canvas.drawImage(localTileMap1, jx, ix, 20);
                    }
                }
            }
        }

        Sprite localTileMap2 = this.getImage(30);
        if (localTileMap2 != null) {
            int dx = localTileMap2.halfWidth;
            int jx;
            for (int j = 0; j < width; ) {
                jx = x + j;
                if (j + dx > width)
                    jx -= j + dx - width;
                canvas.drawImage(localTileMap2, jx, y, 20);
                j += dx;
                canvas.drawImage(localTileMap2, jx, y + height, 36);
            }

        }

        Sprite localTileMap3 = this.getImage(29);
        if (localTileMap3 != null) {
            int dy = localTileMap3.halfHeight;
            int iy;
            for (int i = 0; i < height; ) {
                iy = y + i;
                if (i + dy > height)
                    iy -= i + dy - height;
                i += dy;
                canvas.drawImage(localTileMap3, x, iy, 20);
                canvas.drawImage(localTileMap3, x + width, iy, 24);
            }

        }

        Sprite corner = this.getImage(31);
        if (corner != null) {
            int oy;
            if (localTileMap2 == null) {
                oy = 0;
            } else {
                // The corner is centred on the edge strip by offsetting it by half the size
                // difference. Example: corner height 12 on an edge of height 8 gives an offset of
                // 2.
                oy = (corner.halfHeight - localTileMap2.halfHeight) >> 1;
            }
            int ox;
            if (localTileMap3 == null) {
                ox = 0;
            } else {
                ox = (corner.halfWidth - localTileMap3.halfWidth) >> 1;
            }
            canvas.drawImage(corner, x - ox, y - oy, 20);
            canvas.drawImage(corner, x + width + ox, y - oy, 24);
            canvas.drawImage(corner, x + width + ox, y + height + oy, 40);
            canvas.drawImage(corner, x - ox, y + height + oy, 36);
        }

        localTileMap2 = this.getImage(32);
        if (localTileMap2 != null) {
            canvas.drawImage(localTileMap2, x, y, 24);
            canvas.drawImage(localTileMap2, x, y + height, 40);
        }

        localTileMap2 = this.getImage(33);
        if (localTileMap2 != null) {
            canvas.drawImage(localTileMap2, x + width, y, 20);
            canvas.drawImage(localTileMap2, x + width, y + height, 36);
        }

        localTileMap2 = this.getImage(34);
        if (localTileMap2 != null) {
            canvas.drawImage(localTileMap2, x, y, 36);
            canvas.drawImage(localTileMap2, x + width, y, 40);
        }

        localTileMap2 = this.getImage(35);
        if (localTileMap2 != null) {
            canvas.drawImage(localTileMap2, x, y + height, 20);
            canvas.drawImage(localTileMap2, x + width, y + height, 24);
        }
    }

    public final void buildWidget(int mi, int index, char[] label, int tag, int ttl, Object description, Object background) {
        canvas = new TileMap(false, false, false,
            false, false, false, false, false, false, false,
            false, false, false, false,  false, false, false,
            false, false,  false,  false, false, false);

        canvas.setMode(index);

        canvas.setTextRows((label == null ? (char[][]) null : layoutText(label, (char[][]) null)));

        // -3 means an empty slot. Its real tag is then forced to -2, and the description is
        // dropped.
        if (tag == -3) {
            canvas.setTaggedSlot((Object) null, -2);
        } else {
            canvas.setTaggedSlot(description, tag);
        }
        if (ttl == -3) {
            canvas.setTimedSlot((Object) null, -2);
        } else {
            canvas.setTimedSlot(background, ttl);
        }

        canvas.setHeight( -1);
        canvas.setDepth( -1);
        canvas.clearCounters();
        canvas.setOverlayData((Object) null);
    }


    public final TileMap buildWidgets(int src, int value) {
        int y;
        char[][] localObject = null;
        TileMap localTileMap = null;
        switch (src) {
        case 12:
            localTileMap = buildMenuPage(src, -10, fallbackLines, 10, 345,
                (char[][]) null, value, true);
            return localTileMap;
        case 13:
            localObject = new char[2][];

            ((char[][]) localObject)[0] = ((char[]) this.getSlot6());
            localTileMap = buildMenuPage(src, -10, fallbackLines, 10,
                368,
                (char[][]) localObject, value, true);

            // With mode -10, the tagged action is removed when the stat is full. Otherwise it is
            // set to slot10 from the shared instance.
            if (this.activeWidget.getMode() == -10) {
                if ((this.activeWidget.getMode() == -10) && (this.isStatFull())) {
                    super.taggedObject = null;
                    this.activeWidget.setTaggedSlot((Object) null, -1);
                    return localTileMap;
                }
                if ((this.activeWidget.getMode() == -10) && (!this.isStatFull())) {
                    super.taggedObject = instance.getSlot10();
                    this.activeWidget.setTaggedSlot(instance.getSlot10(), -1);
                }
            }

            return localTileMap;
        case 46:
        case 11:
            // 46 and 11 build the same three-entry menu and differ only in the widget mode.
            if (src == 46) {
                y = -14;
            } else {
                y = -2;
            }
            buildWidget(src,
                y,
                lookupText(356, fallbackLines, 10),
                -2,
                value,
                this.getSlot2(),
                this.getSlot1()
            );
            localObject = null;

            addPageElement(src,
                60,
                lookupText(344, fallbackLines, 10),
                (char[][]) localObject,
                12
            );

            addPageElement(src,
                61,
                lookupText(343, fallbackLines, 10),
                (char[][]) localObject,
                13
            );

            addPageElement(src,
                70,
                lookupText(350, fallbackLines, 10),
                (char[][]) localObject,
                value
            );

            localTileMap = buildPage();
            return localTileMap;
        }
        // Source ids other than 11, 12, 13 and 46 produce no page.
        return null;
    }

    // 0..6 test flag bits, 7..13 search the attribute table, anything else checks the byte value
    public final boolean hasAttribute(int obj, int mask) {
        if ((0 <= mask) && (mask <= 6)) {
            if ((flags[obj] & (1 << mask)) == 0) {
                return false;
            }
        } else if (((7 <= mask) && (mask <= 13))){
            byte[] attrs = attributes[obj];
            if (attrs != null) {
                // Pairs are laid out as id, attribute, and only the odd entries are compared
                // against the codes. Several codes can satisfy one mask: 9 matches 103 or 111, and
                // 8 matches 105, 106 or 107.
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
            // Masks 7 to 13 never fall through to the byte-value check. Masks 0 to 6 do fall
            // through: a set bit returns true at the end without calling getByteValue.
            return false;
        } else if (getByteValue(obj) <= 0)
            return false;


        return true;
    }


    public byte[] rawBytes;

    // copies the object's table, replacing each -1 slot with a random id below 25 not yet in it
    private void loadTables(int objectId) {

        byte[] table;
        table = this.attributes[objectId];

        if (table != null) {

            // The work is done on a copy, so the shared attribute table keeps its -1 markers and
            // each call rerolls them.
            byte[] buf = new byte[table.length];

            System.arraycopy(table, 0, buf, 0, table.length);


            // Only even indices hold ids. Odd indices are attribute codes and are copied
            // unchanged.
            for (int i = 0; i < buf.length; i += 2) {
                // This loops until a fresh value is drawn. If all 25 ids from 0 to 24 are already
                // in even slots, the loop never ends, so a table must have room for every -1 it
                // contains.
                while (buf[i] == -1) {
                    boolean alreadyExist = false;
                    // Math.abs of Integer.MIN_VALUE stays negative, so the remainder can be
                    // negative, for example -23. Such a value is never -1 unless the remainder is
                    // exactly -1, and it may be stored as an id.
                    int mutate = Math.abs(random.nextInt()) % 25;
                    for (int j = 0; j < buf.length; j += 2) {
                        if (buf[j] == mutate) {
                            alreadyExist = true;
                            break;
                        }
                    }
                    if (!alreadyExist) {
                        buf[i] = (byte) mutate;
                    }
                }
            }

            // A null table leaves rawBytes null, so callers must check it.
            rawBytes = buf;
        } else rawBytes = null;

    }



    public final void reset() {
        flagsMask = 0;
        bitMask = 0;
        pageCount = 0;

        fadeSteps = 0;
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



        // enabledFlags is cleared twice. The second loop has no further effect.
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

        // Only odd elements of ids are cleared. Even elements keep their values across a reset,
        // the same pairing used by save and load.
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

    /**
     * The read order here must match the write order in save exactly. The array lengths come from
     * the current arrays, not the stream, so both sides must be sized the same when saving and
     * loading.
     */
    public final void load(DataInputStream paramInputStream) {
        try {
            playerName = paramInputStream.readUTF().toCharArray();
            int i = paramInputStream.readInt();
            // This count sizes both playerNames and keyCodes. A negative count makes the array
            // allocation throw, and the rethrow passes that on.
            playerNames = new char[i][];
            keyCodes = new int[i];
            for (int j = 0; j < i; j++) {
                playerNames[j] = paramInputStream.readUTF().toCharArray();
                keyCodes[j] = paramInputStream.readInt();
            }
            keyChars = paramInputStream.readUTF().toCharArray();
            lastMenuId = paramInputStream.readInt();
            flagsMask = paramInputStream.readInt();
            bitMask = paramInputStream.readInt();
            pageCount = paramInputStream.readInt();
            fadeSteps = paramInputStream.readInt();
            elapsedTime = paramInputStream.readInt();
            drops = paramInputStream.readInt();
            elapsedBonus = paramInputStream.readInt();
            iconX = paramInputStream.readInt();

            for (int k = 0; k < bonusCounts.length; k++)
                bonusCounts[k] = paramInputStream.readInt();

            for (int k = 0; k < colWidths.length; k++)
                colWidths[k] = paramInputStream.readInt();
            for (int k = 0; k < indices.length; k++)
                indices[k] = paramInputStream.readInt();

            for (int k = 0; k < enabledFlags.length; k++)
                enabledFlags[k] = paramInputStream.readBoolean();
                for (int k = 0; k < activeFlags.length; k++)
                activeFlags[k] = paramInputStream.readBoolean();
                for (int k = 0; k < doneFlags.length; k++)
                doneFlags[k] = paramInputStream.readBoolean();
            // Only odd elements of ids are restored. Even elements keep whatever they held before
            // the load, matching what save writes.
            for (int k = 0; k < ids.length; k += 2) {
                ids[k + 1] = paramInputStream.readInt();
            }
            for (int k = 0; k < checked.length; k++) {
                checked[k] = paramInputStream.readBoolean();
            }
            for (int k = 0; k < markedFlags.length; k++) {
                markedFlags[k] = paramInputStream.readBoolean();
            }
        }
        catch (Throwable localThrowable) {
            throw rethrow(localThrowable);
        }
    }

    public final void save(DataOutputStream paramDataOutputStream) {
        try {
            // prepare runs first unless an animation is in progress, so that the state it updates
            // is written out.
            if (!this.animating) {
                prepare();
            }
            paramDataOutputStream.writeUTF(new String(playerName));
            // A null keyCodes is written as a count of 0 so that load gets an empty list. In that
            // case playerName still has to be non-null for writeUTF.
            paramDataOutputStream.writeInt(keyCodes != null ? keyCodes.length : 0);
            for (int i = 0; i < (keyCodes != null ? keyCodes.length : 0); i++) {
                paramDataOutputStream.writeUTF(new String(playerNames[i]));
                paramDataOutputStream.writeInt(keyCodes[i]);
            }
            // The value written here is getTitle(false), not keyChars, so a round trip can replace
            // keyChars with the current title.
            paramDataOutputStream.writeUTF(new String(getTitle(false)));
            paramDataOutputStream.writeInt(lastMenuId);
            paramDataOutputStream.writeInt(flagsMask);
            paramDataOutputStream.writeInt(bitMask);
            paramDataOutputStream.writeInt(pageCount);

            paramDataOutputStream.writeInt(fadeSteps);
            paramDataOutputStream.writeInt(elapsedTime);
            paramDataOutputStream.writeInt(drops);
            paramDataOutputStream.writeInt(elapsedBonus);
            paramDataOutputStream.writeInt(iconX);


            for (int i = 0; i < bonusCounts.length; i++)
                paramDataOutputStream.writeInt(bonusCounts[i]);


            for (int i = 0; i < colWidths.length; i++)
                paramDataOutputStream.writeInt(colWidths[i]);
            for (int i = 0; i < indices.length; i++)
                paramDataOutputStream.writeInt(indices[i]);

            for (int i = 0; i < enabledFlags.length; i++)
                paramDataOutputStream.writeBoolean(enabledFlags[i]);
                for (int i = 0; i < activeFlags.length; i++)
                paramDataOutputStream.writeBoolean(activeFlags[i]);
                for (int i = 0; i < doneFlags.length; i++)
                paramDataOutputStream.writeBoolean(doneFlags[i]);
            for (int i = 0; i < ids.length; i += 2) {
                paramDataOutputStream.writeInt(ids[i + 1]);
            }
            for (int i = 0; i < checked.length; i++) {

                paramDataOutputStream.writeBoolean(checked[i]);
            }
            for (int i = 0; i < markedFlags.length; i++) {
                paramDataOutputStream.writeBoolean(markedFlags[i]);
            }


        } catch (Throwable localThrowable) {
            throw rethrow(localThrowable);
        }
    }
    private int cursorIndex;
    private int cursor;
    private long startTime;

    public int pointsLetter;


    // ring buffer of values; when full it grows by 10 and is unrolled so the head sits at index 0
    private void enqueue(int value) {
        // A zero count drops the old array and restarts with capacity 10. Anything left in the
        // previous array is discarded, not reused.
        if (this.elapsedTime2 == 0) {
            this.deltas = new int[10];
            this.anchor = 0;
            this.pendingCount = 0;
        }
        int length = this.deltas.length;
        if (this.elapsedTime2 == length) {
            int[] arrayOfInt = new int[length + 10];
            int i = length - this.anchor;

            System.arraycopy(this.deltas, this.anchor, arrayOfInt, 0, i);

            System.arraycopy(this.deltas, 0, arrayOfInt, i, this.anchor);

            this.deltas = arrayOfInt;
            length += 10;
            this.anchor = 0;
        }

        // The slot is the head plus the element count, wrapped by the current length. After a grow
        // the head is 0, so the new value lands right after the copied elements.
        int j = (this.anchor + this.elapsedTime2) % length;
        this.deltas[j] = value;
        this.elapsedTime2 += 1;
        this.pendingCount += 1;
    }

    public final void initialize() {
        char[][] _s;
        int i;
        int j;

        blinkOn = true;
        // minWidth and the focus are kept only when a press is pending. The pressed flag is always
        // cleared afterwards.
        if (!pressed) {
            minWidth = 0;
            focusIndex2 = 0;
        }
        startTime = 0;
        pressed = false;
        cursor = 0;

        if (labels != null) {
            _s = labels;
        } else {
            _s = loadStrings(0);
        }
        // Each label group is loaded once and cached. Later calls keep the existing text even if
        // the labels source changes.
        if (buttonLabels == null) {
            buttonLabels = new char[2][];
            buttonLabels[0] = lookupText(158, _s, 0);
            buttonLabels[1] = lookupText(159, _s, 0);
        }
        if (buffer == null)
            buffer = lookupText(165, _s, 0);
        if (cancelLabel == null)
            cancelLabel = lookupText(166, _s, 0);
        if (labels3 == null) {
            labels3 = new char[][]{lookupText(160, _s,
                0), lookupText(161, _s, 0),
                lookupText(162, _s, 0),
                lookupText(163, _s, 0), lookupText(164, _s, 0)};
        }
        if (labels2 == null) {
            labels2 = new char[][]{lookupText(144, _s, 0),
                lookupText(145, _s, 0),
                lookupText(146, _s, 0),
                lookupText(147, _s, 0),
                lookupText(148, _s, 0),
                lookupText(149, _s, 0),
                lookupText(150, _s, 0),
                lookupText(151, _s, 0),
                lookupText(152, _s, 0),
                lookupText(153, _s, 0)};
        }
        if (helpLabel == null)
            helpLabel = lookupText(169, _s, 0);
        // This records the widest of the labels2 entries in cursorIndex, used as a column width
        // for layout.
        if (labels2 != null) {
            this.cursorIndex = 0;
            for (j = 0; j < labels2.length; j++) {
                i = font.layoutChars(labels2[j], 0, labels2[j].length);
                if (i > this.cursorIndex)
                    this.cursorIndex = i;
            }
        }

        this.hints2 = buildStringsForVariant(_s);
        // Requests collection of the temporary string table loaded above when labels was null.
        System.gc();
    }


}
