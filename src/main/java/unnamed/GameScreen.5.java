package unnamed;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.midlet.MIDlet;

// ==========================================================================
// MAIN GAME SCREEN
// ==========================================================================
public final class GameScreen extends BaseCanvas implements Runnable {

    private Hashtable cache;
    private short[] gaps;
    private TileMap[] widgets;
    private boolean[] enabled;
    private short[] shortTable;
    private int cursor;
    public static Random random = new Random();
    public static int[] dataTable;
    private int cursorIndex;
    private int cursor3;
    private int cursor5;
    private int[] cellKinds;
    private char[][] labelText;
    private int itemIndex2;
    private int[] cellIcons;
    private int[] marks;
    private int cursorRow;
    private int cursor4;
    private int bitMask;
    private int x3;
    private Sprite background;
    private int returnState;
    public char[][] labels;
    public char[][] activeMessage;
    public Sprite backdrop;
    public Sprite[] sprites;
    public boolean busy;
    public int cursorY;
    public int cursor2;
    public TileMap activeWidget;
    public int screenState;
    public int itemIndex;
    public long animTime;
    public Vector events;
    public boolean confirmed;
    public boolean dirty;
    public int focusIndex2;
    public int duration;
    public int duration2;
    public int[] bonusCounts;
    public int[] colWidths;
    public int[] indices;
    public boolean dismissable;
    public Menu engine;
    public int channel;
    public byte[] rawBytes;
    public int focusIndex;
    public TileMap menuScreen;
    public char[][] menuLabels;
    public int rowCount;
    public int columns;
    public TileMap altCanvas;
    public int blinkPeriod;
    public int barMax;
    public int inputPos;
    public boolean barRising;
    public char[][][] menuLabelsA;
    public char[][][] altPages;
    public TileMap font;
    public char[] playerName;
    public char[][] hints;

    // =====================================================
    // Key handling on the active page
    // =====================================================

    /** Follows the selected entry's target state, or handles the selection on the current page. */
    private void advanceState() {
        // The entry's target state is read from data slot 3 of the active widget, indexed by the
        // focused entry; -1 means the page handles the selection itself, -4 means nothing happens,
        // any other value is a state to enter directly.
        int key = ((int[]) activeWidget.getData(3))[activeWidget.getCount()];
        if (key == -1) {
            TileMap gap = activeWidget;
            int page = screenState;
            int row = layer();
            dirty = true;
            // Layer 5 entries carry a slot id in their user value, and each page interprets that
            // id differently.
            if (row == 5) {
                int slot = gap.getUserValue();
                switch (page) {
                    case 0:
                        // On the language page, slot ids start at 76, so 76 maps to language index
                        // 0.
                        setLangIndex(slot - 76);
                        ((BaseCanvas)this).setAction(-1);
                        pending(11);
                        return;
                    case 1:
                        drawSlotWithObject(gap, page, getSlot3());
                        return;
                    case 3:
                        enterState(5);
                        return;
                    case 5:
                        // Slot 50 continues with the current player name, while 52 resets the game
                        // and picks a name first.
                        if (slot == 50) {
                            initialize();
                            refreshAll();
                            finishFrame();
                            pending(14);
                        } else if (slot == 52) {
                            // The community title is used only when the community feature is on
                            // and the player has not dismissed it; otherwise the name falls back
                            // to "P1".
                            if (isOperatorCommunityEnabled() && !dismissable) {
                                playerName = getTitle(false);
                            } else {
                                playerName = "P1".toCharArray();
                            }
                            reset();
                            initialize();
                            refreshAll();
                            pending(14);
                        } else if (slot == 51) {
                            // Slot 51 opens the three by three grid page; the lookup tables below
                            // are built once and kept for later visits.
                            cursorRow = 1;
                            cursor4 = 0;
                            menuLabels = loadStrings(7);
                            if (cellIcons == null) cellIcons = new int[]{14, 15, 16, 17, 18, 19, 20, 21, 22};
                            if (marks == null) marks = new int[]{114, 115, 116, 117, 118, 119, 120, 121, 122};
                            // Each glyph set lays out one entry of string table 7; the layout keys
                            // are the even values from 312 to 328, in the order the grid cells
                            // need.
                            if (menuLabelsA == null) {
                                char[][] cs = (char[][]) null;
                                menuLabelsA = new char[][][]{
                                    BaseCanvas.buildGlyphSet(font, ((BaseCanvas)this).layoutSlot(320, menuLabels, 7), barMax, cs),
                                    BaseCanvas.buildGlyphSet(font, ((BaseCanvas)this).layoutSlot(312, menuLabels, 7), barMax, cs),
                                    BaseCanvas.buildGlyphSet(font, ((BaseCanvas)this).layoutSlot(322, menuLabels, 7), barMax, cs),
                                    BaseCanvas.buildGlyphSet(font, ((BaseCanvas)this).layoutSlot(326, menuLabels, 7), barMax, cs),
                                    BaseCanvas.buildGlyphSet(font, ((BaseCanvas)this).layoutSlot(314, menuLabels, 7), barMax, cs),
                                    BaseCanvas.buildGlyphSet(font, ((BaseCanvas)this).layoutSlot(318, menuLabels, 7), barMax, cs),
                                    BaseCanvas.buildGlyphSet(font, ((BaseCanvas)this).layoutSlot(328, menuLabels, 7), barMax, cs),
                                    BaseCanvas.buildGlyphSet(font, ((BaseCanvas)this).layoutSlot(316, menuLabels, 7), barMax, cs),
                                    BaseCanvas.buildGlyphSet(font, ((BaseCanvas)this).layoutSlot(324, menuLabels, 7), barMax, cs),
                                };
                            }
                            // The alternate pages use the odd keys, one above each key of the
                            // first set, in the same cell order.
                            if (altPages == null) {
                                char[][] cs = (char[][]) null;
                                altPages = new char[][][]{
                                    BaseCanvas.buildGlyphSet(font, ((BaseCanvas)this).layoutSlot(321, menuLabels, 7), barMax, cs),
                                    BaseCanvas.buildGlyphSet(font, ((BaseCanvas)this).layoutSlot(313, menuLabels, 7), barMax, cs),
                                    BaseCanvas.buildGlyphSet(font, ((BaseCanvas)this).layoutSlot(323, menuLabels, 7), barMax, cs),
                                    BaseCanvas.buildGlyphSet(font, ((BaseCanvas)this).layoutSlot(327, menuLabels, 7), barMax, cs),
                                    BaseCanvas.buildGlyphSet(font, ((BaseCanvas)this).layoutSlot(315, menuLabels, 7), barMax, cs),
                                    BaseCanvas.buildGlyphSet(font, ((BaseCanvas)this).layoutSlot(319, menuLabels, 7), barMax, cs),
                                    BaseCanvas.buildGlyphSet(font, ((BaseCanvas)this).layoutSlot(329, menuLabels, 7), barMax, cs),
                                    BaseCanvas.buildGlyphSet(font, ((BaseCanvas)this).layoutSlot(317, menuLabels, 7), barMax, cs),
                                    BaseCanvas.buildGlyphSet(font, ((BaseCanvas)this).layoutSlot(325, menuLabels, 7), barMax, cs),
                                };
                            }
                            // Maps each grid position to a cell kind; the nine values are a
                            // permutation of 0 to 8.
                            if (cellKinds == null) cellKinds = new int[]{4, 0, 5, 7, 1, 3, 8, 2, 6};
                            rowCount = 3;
                            columns = 3;
                            refreshAll();
                            // The page is built first, and its soft commands are then copied into
                            // the canvas fields so key presses and the page agree.
                            buildWidget(21, -11, null, -1, 5, getSlot2(), getSlot1());
                            addPageElement(21, 0, "".toCharArray(), (char[][]) null, -4);
                            altCanvas = buildPage();
                            altCanvas.setRightCommand(getSlot1(), -4);
                            super.rightCommand = getSlot1();
                            altCanvas.setLeftCommand(getSlot2(), -2);
                            super.leftCommand = getSlot2();
                            barRising = true;
                            pending(13);
                        }
                        return;
                    case 6:
                        if (slot == 71) {
                            enterState(16);
                        } else if (slot == 72) {
                            ((BaseCanvas)this).setAction(!isRad);
                            ((BaseCanvas)this).setAction(-1);
                            if (isRad) {
                                setRender(0, 0);
                            }
                            // The page is rebuilt to show the new label, and the saved focus is
                            // restored so the cursor stays on the same entry.
                            int h = activeWidget.getCount();
                            enterState(6);
                            activeWidget.setFrame(h);
                        } else if (slot == 75) {
                            enterState(17);
                        }
                        return;
                    case 9:
                    case 12:
                    case 13:
                    case 14:
                        // While the stat is full these pages ignore the selection; otherwise
                        // control falls through to applyDamage below.
                        if (isStatFull()) return;
                        break;
                    case 10:
                        if (isStatFull()) {
                            // Clearing duration before returning to state 5 keeps a stale value
                            // from being reused on the next visit.
                            duration = -1;
                            enterState(5);
                            return;
                        }
                        break;
                    case 16:
                        // Same slot-to-language mapping as page 0, but the follow-up state differs
                        // because this page is reached from the settings menu.
                        setLangIndex(slot - 76);
                        pending(10);
                        ((BaseCanvas)this).setAction(-1);
                        return;
                    case 20:
                        pending(17);
                        return;
                    case 25:
                        drawSlotWithObject(gap, page, getSlot0());
                        return;
                    default:
                        // Pages 28 and above exist only when the community feature is on; with it
                        // off, a selection on them does nothing.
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
                                        // For these three operator names a second input page (31)
                                        // is shown before the request is sent; other operators
                                        // send the first input alone.
                                        if (!getOperatorName().equals("CNG") && !getOperatorName().equals("SPR") && !getOperatorName().equals("NXT")) {
                                            engine.openEntry(new String(super.firstInput), null, this);
                                            // The request completes asynchronously; the level and
                                            // pause pair records which page to resume when the
                                            // reply arrives.
                                            setLevelAndPause(30, 30);
                                            return;
                                        }
                                        enterState(31);
                                        return;
                                    }
                                    return;
                                case 31:
                                    // Both inputs must be non-empty before the request is sent;
                                    // otherwise the key is ignored.
                                    if (super.secondInput.length > 0 && super.firstInput.length > 0) {
                                        engine.openEntry(new String(super.firstInput), new String(super.secondInput), this);
                                        setLevelAndPause(31, 31);
                                        return;
                                    }
                                    return;
                                case 32:
                                case 33:
                                case 34:
                                    pending(16);
                                    return;
                                case 35:
                                    // Entries on page 35 start at slot id 101, so the first entry
                                    // opens index 0; the index is kept in cursor2 for the reply
                                    // handler.
                                    cursor2 = slot - 101;
                                    engine.openEntry(slot - 101, null, this);
                                    setLevelAndPause(35, 35);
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
                                            // Slot 88 opens the list only for the three operators
                                            // named; for any other operator slot 88 falls through
                                            // to the check for 87.
                                            if (!getOperatorName().equals("SPR") && !getOperatorName().equals("CNG") && !getOperatorName().equals("NXT")
                                                    || slot != 88) {
                                                // Slot 87 opens the lobby in a browser and only for
                                                // two operators; the address is built from two
                                                // application properties joined with no separator.
                                                if (!getOperatorName().equals("SPR") && !getOperatorName().equals("NXT") || slot != 87) {
                                                    return;
                                                }
                                                StringBuffer buf = new StringBuffer();
                                                buf.append(((MIDlet) BaseMidlet.getInstance()).getAppProperty("PCS-Game-Lobby-URI"));
                                                buf.append(((MIDlet) BaseMidlet.getInstance()).getAppProperty("PCS-Game-Main"));
                                                BaseCanvas.openUrl(buf.toString());
                                                return;
                                            }
                                            engine.openList(this);
                                            setLevelAndPause(88, 40);
                                            return;
                                        }
                                        engine.openEntry("", 0, this);
                                        setLevelAndPause(39, 40);
                                        return;
                                    }
                                    enterState(35);
                                    return;
                                case 48:
                                case 49:
                                    if (isStatFull()) {
                                        // With the stat full the game moves to state 5 instead of
                                        // applying damage.
                                        pending(5);
                                        return;
                                    }
                                    applyDamage();
                                    return;
                                default:
                                    return;
                            }
                        }
                        return;
                }
                // Pages that break out of the switch, including 9, 12, 13 and 14 when the stat is
                // not full, end here.
                applyDamage();
                return;
            }
            if (row == 7) {
                int slot = gap.getUserValue();
                switch (page) {
                    case 9:
                    case 12:
                    case 13:
                    case 14:
                        if (!isStatFull()) {
                            applyDamage();
                            return;
                        }
                        break;
                    case 44:
                        // Slot 116 goes back to the previous page, while 119 toggles sound as on
                        // page 6 but with a different sample.
                        if (slot == 116) {
                            popValue();
                            return;
                        }
                        if (slot == 119) {
                            ((BaseCanvas)this).setAction(!isRad);
                            ((BaseCanvas)this).setAction(-1);
                            if (isRad) {
                                setRender(5, 0);
                            }
                            int h = activeWidget.getCount();
                            enterState(44);
                            activeWidget.setFrame(h);
                            return;
                        }
                        break;
                    default:
                        break;
                }
            } else if (row == 12 || row == 6) {
                popValue();
                return;
            }
        } else if (key != -4) {
            enterState(key);
            return;
        }
    }

    /** Handles a soft command issued on the given page. */
    public final void drawSlotWithObject(TileMap tile, int state, Object data) {
        switch (state) {
            case 0:
                setLangIndex(tile.getUserValue() - 76);
                ((BaseCanvas)this).setAction(-1);
                pending(11);
                return;
            case 1:
                activeMessage = (char[][]) null;
                // Objects are compared by identity with the slot commands, so only the exact
                // shared command objects match.
                if (data != getSlot3()) {
                    if (data == getSlot4()) {
                        ((BaseCanvas)this).setAction(false);
                    }
                } else {
                    ((BaseCanvas)this).setAction(true);
                }
                // When the setting call reports true the flow skips the intermediate page 20 and
                // queues state 17 at once.
                if (((BaseCanvas)this).setAction(-1)) {
                    pending(17);
                    return;
                }
                enterState(20);
                return;
            case 7:
                enterState(6);
                return;
            case 8:
                if (data == getSlot3()) {
                    ((BaseCanvas)this).setAction(-1);
                    ((BaseCanvas)this).setMode(-1);
                    // The settings are applied before the catalog address is opened, so they hold
                    // if the platform suspends the game.
                    BaseCanvas.openUrl(((MIDlet) BaseMidlet.getInstance()).getAppProperty("UNITYGAMECATALOGURL"));
                    enterState(5);
                    return;
                }
                break;
            case 9:
            case 12:
            case 13:
            case 14:
                if (!isStatFull()) {
                    applyDamage();
                    return;
                }
                break;
            case 15:
                if (data == getSlot3()) {
                    ((BaseCanvas)this).setAction(-1);
                    ((BaseCanvas)this).setMode(-1);
                    // The settings are saved before the MIDlet is destroyed, because nothing runs
                    // after this call.
                    BaseMidlet.getInstance().destroyApp(true);
                    return;
                }
                break;
            case 17:
                if (data == getSlot3()) {
                    enterState(24);
                    // Clearing the bit mask starts state 24 with no flags set.
                    bitMask = 0;
                    ((BaseCanvas)this).setMode(-1);
                    return;
                }
                break;
            case 18:
                if (data == getSlot3()) {
                    reset();
                    if (isOperatorCommunityEnabled() && !dismissable) {
                        playerName = getTitle(false);
                    } else {
                        playerName = "P1".toCharArray();
                    }
                    refreshAll();
                    initialize();
                    pending(14);
                    return;
                }
                if (data == getSlot4()) {
                    enterState(5);
                    return;
                }
                break;
            case 19:
                if (data == getSlot0()) {
                    // An empty name is ignored and the input page stays open.
                    if (super.firstInput.length > 0) {
                        playerName = super.firstInput;
                        initialize();
                        refreshAll();
                        finishFrame();
                        pending(14);
                        return;
                    }
                    break;
                }
                if (data == getSlot10()) {
                    ((BaseCanvas)this).handleLeftKey();
                    return;
                }
                if (data == getSlot1()) {
                    enterState(5);
                    return;
                }
                break;
            case 25:
                if (data == getSlot0()) {
                    activeMessage = loadStrings(9);
                    cursorY = 10;
                    enterState(1);
                    return;
                }
                break;
            default:
                if (isOperatorCommunityEnabled()) {
                    switch (state) {
                        case 27:
                            if (data == getSlot9()) {
                                resetEngine();
                                // After the engine is reset the game goes back to the page saved
                                // in itemIndex2.
                                enterState(itemIndex2);
                                return;
                            }
                            break;
                        case 28: {
                            int key = tile.getUserValue();
                            if (key != 94) {
                                if (key == 95) {
                                    dismissable = true;
                                    pending(16);
                                    return;
                                }
                                break;
                            }
                            dismissable = false;
                            pending(16);
                            // Unlike the selection handler, this case breaks instead of returning,
                            // which has no effect here because nothing follows the switch.
                            break;
                        }
                        case 29:
                            if (data == getSlot2()) {
                                if (tile.getUserValue() == 92) {
                                    enterState(30);
                                    return;
                                }
                                dismissable = true;
                                pending(16);
                                return;
                            }
                            break;
                        case 30:
                            if (data == getSlot0()) {
                                if (!getOperatorName().equals("CNG") && !getOperatorName().equals("SPR") && !getOperatorName().equals("NXT")) {
                                    engine.openEntry(new String(super.firstInput), null, this);
                                    setLevelAndPause(30, 30);
                                    return;
                                }
                                enterState(31);
                                return;
                            }
                            if (data != getSlot10()) {
                                if (data == getSlot1()) {
                                    enterState(29);
                                    return;
                                }
                                break;
                            }
                            ((BaseCanvas)this).handleLeftKey();
                            return;
                        case 31:
                            if (data == getSlot0()) {
                                engine.openEntry(new String(super.firstInput), new String(super.secondInput), this);
                                setLevelAndPause(31, 31);
                                return;
                            }
                            if (data == getSlot10()) {
                                ((BaseCanvas)this).handleRightKey();
                                return;
                            }
                            if (data == getSlot1()) {
                                enterState(30);
                                return;
                            }
                            break;
                        case 35: {
                            if (data != getSlot2()) {
                                enterState(40);
                                return;
                            }
                            int key = tile.getUserValue() - 101;
                            engine.openEntry(key, null, this);
                            setLevelAndPause(35, 35);
                            return;
                        }
                        case 47:
                            if (data == getSlot3()) {
                                setLevelAndPause(47, 48);
                                // duration is passed as the menu to open once the level and pause
                                // pair resolves.
                                setPendingMenu(duration);
                                return;
                            }
                            // Any command other than slot 3 on page 47 goes back.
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
    private void applyStackPair(int from, int back) {
        // back picks the follow-up step and from is the page being left; several steps only queue
        // work, which runs later in queue order.
        switch (back) {
            case 1:
                // With the community feature on, step 6 is queued before the common steps, so it
                // runs first.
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
                // Views are reset only when leaving pages 7, 8 or 9.
                if (from == 7 || from == 8 || from == 9) {
                    resetViews();
                }
                super.leftCommand = null;
                super.rightCommand = null;
                enqueue(4);
                return;
            case 4:
                enterState(41);
                return;
            case 5:
                switch (from) {
                    case 16:
                        setRender(0, 0);
                        enterState(4);
                        return;
                    case 6:
                        enterState(5);
                        // Unlike the neighbouring cases this breaks rather than returns; the
                        // result is the same because nothing follows the outer switch.
                        break;
                    case 3:
                        enterState(5);
                        return;
                    case 2:
                        background = null;
                        // With a channel set, the message page opens with string table 9 and a
                        // starting line of 10; otherwise the game returns to the start page.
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
                        if (isOperatorCommunityEnabled()) {
                            char[] name = getTitle(false);
                            // A missing or empty community name first requests a default from the
                            // engine, with the reply leading to state 33.
                            if (name != null && name.length != 0) {
                                enterState(28);
                                return;
                            }
                            setLevelAndPause(28, 33);
                            engine.openDefault(this);
                            return;
                        }
                        pending(16);
                        return;
                    default:
                        break;
                }
                break;
            case 6:
                if (isOperatorCommunityEnabled()) {
                    // This operator goes straight to page 47; the others load string table 0 once
                    // and wait for the menu request.
                    if (!getOperatorName().equals("IPC")) {
                        if (labels == null) {
                            labels = loadStrings(0);
                        }
                        setLevelAndPause(47, 48);
                        setPendingMenu(duration);
                        return;
                    }
                    enterState(47);
                    return;
                }
                enterState(10);
                return;
            case 7:
                if (from != 8 && from != 9) {
                    break;
                }
                // Leaving page 8 also flushes the frame before page 44 is entered.
                if (from == 8) {
                    ((BaseCanvas)this).flushFrame();
                }
                enterState(44);
                return;
            case 8:
                // Soft commands depend on whether the focused map is active: if it is, only the
                // right command is set; if not, only the left.
                if (TileMap.focused != null && TileMap.focused.active2) {
                    super.rightCommand = getSlot6();
                    super.leftCommand = (Object) null;
                } else {
                    super.rightCommand = null;
                    super.leftCommand = getSlot2();
                }
                if (from == 9) {
                    resumePlay();
                    return;
                }
                if (from == 7) {
                    ((BaseCanvas)this).setDelay(0);
                    resumePlay();
                    return;
                }
                if (TileMap.focused != null) {
                    TileMap.focused.refresh();
                    return;
                }
                break;
            case 9:
                // Coming from page 7 skips the reset and keeps the current state and views.
                if (from != 7) {
                    resetViews();
                    storeState();
                    // Pages 5 and 14 drop their assets before System.gc() so the memory can be
                    // reclaimed before step 5 loads new data.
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
                        // Views are reset a second time because refreshAll may have repopulated
                        // them from assets that were just released.
                        resetViews();
                        System.gc();
                    }
                    enqueue(5);
                }
                ((BaseCanvas)this).setDelay(0);
                super.leftCommand = null;
                super.rightCommand = null;
                return;
            case 10:
            case 11:
                // Text and table buffers are released before steps 0, 4 and 9 are queued, so those
                // steps start from empty buffers.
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
                super.leftCommand = null;
                // Both soft commands are cleared before the four steps run in the order queued:
                // 12, 3, 7 and then 2.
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
}
