package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * The Canvas under GameScreen: logical screen size, soft-key commands, key state, the frame
 * thread, the saved settings and game records, typed input and the language text files.
 */
public abstract class BaseCanvas extends Canvas implements Runnable, CommandListener {

    /** Logical screen size, the real canvas halved (176 x 208 on the 352 x 416 screen). */
    public int width, height;
    /** The commands (their char[] labels) on the left and right soft keys; null for none. */
    public Object leftCommand, rightCommand;
    /** Sound on. */
    public boolean soundOn;
    /** Text typed for the first and the second field of the input pages; never null. */
    public char[] firstInput = new char[0], secondInput = new char[0];
    /** Least milliseconds the frame thread pauses after each frame. */
    public int frameDelay;

    // Set to null by onPause/onDestroy on the UI thread; volatile so the frame thread sees it.
    private volatile Thread thread;
    /**
     * pendingKeys gathers presses from the key events, and frameKeys is the set one frame reads.
     * Both change only under keyLock.
     */
    private int pendingKeys, frameKeys;
    private final Object keyLock = new Object();
    /**
     * Maps a section number to the lowest string id of its table, for getText.
     */
    private final Hashtable sectionBaseIds = new Hashtable();
    private TextBox editor;
    /**
     * True while the editor is editing secondInput, so commandAction knows which field to fill.
     */
    private boolean editingSecond;

    public BaseCanvas() {
        setFullScreenMode(true);
        width = getWidth() / 2;
        height = getHeight() / 2;
    }

    /** Runs one frame of the game, given the milliseconds passed since the previous frame. */
    public abstract void update(int elapsed);

    /** The frame period in milliseconds. */
    public abstract int getTickInterval();

    /** Writes and reads the settings record. */
    public abstract void saveState(DataOutputStream out);

    public abstract void loadState(DataInputStream in);

    /** Writes and reads the saved game record. */
    public abstract void save(DataOutputStream out);

    public abstract void load(DataInputStream in);

    /** Starts the frame thread unless it runs. */
    public void onStart() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /** The frame thread stops after its current frame; onStart starts a new one. */
    public void onPause() {
        thread = null;
    }

    public void onDestroy() {
        thread = null;
    }

    /** Frame loop: takes the keys pressed since the last frame, updates, paints, waits. */
    public void run() {
        long last = System.currentTimeMillis();
        // The loop ends when onPause or onDestroy clears thread or onStart replaces it, so an old
        // loop stops after its current frame.
        while (thread == Thread.currentThread()) {
            long now = System.currentTimeMillis();
            synchronized (keyLock) {
                // Swapped under the lock, so a key pressed during update lands in pendingKeys for
                // the next frame instead of being lost.
                frameKeys = pendingKeys;
                pendingKeys = 0;
            }
            // The first frame gets about 0 ms.
            update((int) (now - last));
            last = now;
            flushFrame();
            try {
                // Sleeps out the rest of the tick, but never less than frameDelay. An interval of
                // 50, a 30 ms frame and a frameDelay of 5 give a 20 ms sleep.
                Thread.sleep(Math.max(frameDelay, getTickInterval() - (System.currentTimeMillis() - now)));
            } catch (InterruptedException e) {
            }
        }
    }

    /** Paints the current frame now. */
    public final void flushFrame() {
        repaint();
        serviceRepaints();
    }

    /** Sets frameDelay. */
    public final void setFrameDelay(int ms) {
        frameDelay = ms;
    }

    /** Records a pressed key for the next frame, under the numbers isKeyPressed takes. */
    protected void keyPressed(int keyCode) {
        int bits = 0;
        // The two soft keys map to bits 21 and 22 and skip the game-action lookup.
        if (keyCode == -6 || keyCode == -7) {
            bits = 1 << (keyCode == -6 ? 21 : 22);
        } else {
            if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
                // The digit itself is the bit number: '7' sets bit 7.
                bits = 1 << keyCode - KEY_NUM0;
            } else if (keyCode == KEY_STAR || keyCode == KEY_POUND) {
                bits = 1 << (keyCode == KEY_STAR ? 10 : 11);
            }
            // Digit keys are checked here too, so a digit that the phone maps to a direction sets
            // both bits.
            switch (getGameAction(keyCode)) {
                case FIRE: bits |= 1 << 14; break;
                case UP: bits |= 1 << 15; break;
                case DOWN: bits |= 1 << 16; break;
                case LEFT: bits |= 1 << 17; break;
                case RIGHT: bits |= 1 << 18; break;
            }
        }
        synchronized (keyLock) {
            // The OR keeps every key pressed within one frame; the same key pressed twice counts
            // once.
            pendingKeys |= bits;
        }
    }

    /**
     * True when the key was pressed since the previous frame. Keys: 0-9 the digit keys, 10 '*',
     * 11 '#', 14 fire, 15 up, 16 down, 17 left, 18 right, 21 left soft key, 22 right soft key.
     */
    public final boolean isKeyPressed(int key) {
        return (frameKeys & 1 << key) != 0;
    }

    /** Forgets the keys pressed so far. */
    public final void resetKeys() {
        synchronized (keyLock) {
            // Clears frameKeys as well, so the frame running now stops seeing its keys.
            pendingKeys = frameKeys = 0;
        }
    }

    /** Empties the typed input. */
    public final void resetInput() {
        firstInput = secondInput = new char[0];
    }

    /** Opens the phone's text editor on firstInput (editSecondInput: on secondInput). */
    public final void editFirstInput() {
        editInput(false);
    }

    public final void editSecondInput() {
        editInput(true);
    }

    private void editInput(boolean second) {
        editingSecond = second;
        // The editor holds at most 32 characters.
        editor = new TextBox(null, new String(second ? secondInput : firstInput), 32, TextField.ANY);
        editor.addCommand(new Command("OK", Command.OK, 1));
        editor.addCommand(new Command("Back", Command.BACK, 1));
        editor.setCommandListener(this);
        Display.getDisplay(BaseMidlet.getInstance()).setCurrent(editor);
    }

    /** OK in the text editor keeps the text typed; either command returns to this canvas. */
    public void commandAction(Command c, Displayable d) {
        // Back leaves the input as it was.
        if (c.getCommandType() == Command.OK) {
            if (editingSecond) {
                secondInput = editor.getString().toCharArray();
            } else {
                firstInput = editor.getString().toCharArray();
            }
        }
        Display.getDisplay(BaseMidlet.getInstance()).setCurrent(this);
    }

    /** Turns the sound on or off. */
    public final void setSoundOn(boolean on) {
        soundOn = on;
    }

    /** Saves the settings (saveState) as record id, -1 for the first; true when written. */
    public final boolean saveSettings(int id) {
        return writeRecord("settings", id, false);
    }

    /** Saves the game (save) as record id, -1 for the first; true when written. */
    public final boolean saveGame(int id) {
        return writeRecord("game", id, true);
    }

    private boolean writeRecord(String name, int id, boolean game) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            if (game) {
                save(out);
            } else {
                saveState(out);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(name, true);
            // -1 stands for record 1, the first id a record store gives out.
            int record = id < 0 ? 1 : id;
            // A record not in the store yet is added.
            if (record < store.getNextRecordID()) {
                store.setRecord(record, data, 0, data.length);
            } else {
                // addRecord takes the store's next free id, which need not equal id.
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Reads the settings (loadState) from record id, -1 for the first, if there is one. */
    public final void loadSettings(int id) {
        readRecord("settings", id, false);
    }

    // Reads record id (-1 for the first) of the store, if there is one.
    protected final void readRecord(String name, int id, boolean game) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id < 0 ? 1 : id)));
            // The bytes are already in memory, so the store can close before parsing.
            store.closeRecordStore();
            if (game) {
                load(in);
            } else {
                loadState(in);
            }
        } catch (Exception e) {
            // No record yet (a first run) or one that cannot be read: the defaults stay.
        }
    }

    /** Asks the phone to open url; closes the MIDlet when the phone needs that first. */
    public static void openUrl(String url) {
        try {
            // true means the phone opens the address only after the MIDlet exits.
            if (BaseMidlet.getInstance().platformRequest(url)) {
                BaseMidlet.getInstance().destroyApp(true);
            }
        } catch (ConnectionNotFoundException e) {
            // The phone cannot open such an address: nothing happens.
        }
    }

    /**
     * Reads section `section` of a language file (path "/XX.jutf8") into a table for getText.
     * The file is UTF-8 text (a leading byte-order mark is skipped), one item a line:
     *   [n]          starts section n; the text lines below it belong to section n
     *   id<TAB>text  the text of string id: ids are unique over the whole file, and a section's
     *                ids run from its lowest to its highest without gaps; in the text, %0 to %9
     *                stand for the arguments wrapText puts in
     * Other lines (blank lines, # comments) are skipped. Row 0 of the table is the lowest id.
     */
    public final char[][] loadTextFile(String path, int section) {
        String file;
        try {
            file = new String(TileMap.readResource(path), "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        Vector entries = new Vector();
        int current = -1, first = Integer.MAX_VALUE, last = -1;
        // Decoding keeps the byte-order mark as the single character U+FEFF, so skipping one char
        // drops it.
        for (int start = file.startsWith("\uFEFF") ? 1 : 0, end; start < file.length(); start = end + 1) {
            end = file.indexOf('\n', start);
            if (end < 0) {
                end = file.length();
            }
            // Drops the '\r' of CRLF line ends.
            String line = file.substring(start, end > start && file.charAt(end - 1) == '\r' ? end - 1 : end);
            int tab = line.indexOf('\t');
            if (line.startsWith("[")) {
                // A header without ']' or with a non-number throws.
                current = Integer.parseInt(line.substring(1, line.indexOf(']')).trim());
            } else if (current == section && tab > 0 && !line.startsWith("#")) {
                int id = Integer.parseInt(line.substring(0, tab).trim());
                first = Math.min(first, id);
                last = Math.max(last, id);
                entries.addElement(new Integer(id));
                entries.addElement(line.substring(tab + 1).toCharArray());
            }
        }
        // An empty section gives a table of 0 rows. Ids 100 to 103 give 4 rows, with row 0 holding
        // id 100.
        char[][] table = new char[entries.isEmpty() ? 0 : last - first + 1][];
        for (int i = 0; i < entries.size(); i += 2) {
            // A repeated id keeps the later text, and a gap in the ids leaves a null row.
            table[((Integer) entries.elementAt(i)).intValue() - first] = (char[]) entries.elementAt(i + 1);
        }
        // Loading the same section again replaces its base.
        sectionBaseIds.put(new Integer(section), new Integer(first));
        return table;
    }

    /** The text of string id, from the table loadTextFile read for section. */
    public final char[] getText(int id, char[][] table, int section) {
        // A base of 100 and id 102 give row 2. The section must have been loaded, or the lookup
        // throws NullPointerException.
        return table[id - ((Integer) sectionBaseIds.get(new Integer(section))).intValue()];
    }

    /**
     * Word wrap: puts args[n] for each %n (n a digit below args.length) in text, then breaks it
     * into lines no wider than maxWidth in font, at the last space that fits (the space is
     * dropped), or inside a word longer than a line. Gives at least one line.
     */
    public static char[][] wrapText(TileMap font, char[] text, int maxWidth, char[][] args) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length; i++) {
            // A '%' followed by a non-digit, or by a digit not below args.length, stays as
            // written.
            int n = text[i] == '%' && i + 1 < text.length ? text[i + 1] - '0' : -1;
            if (args != null && n >= 0 && n < args.length) {
                sb.append(args[n]);
                i++;
            } else {
                sb.append(text[i]);
            }
        }
        char[] expanded = sb.toString().toCharArray();
        Vector lines = new Vector();
        int start = 0;
        do {
            int end = start, space = -1;
            // Grows the line while the chars from start to end + 1 fit.
            while (end < expanded.length && font.measureChars(expanded, start, end + 1 - start) <= maxWidth) {
                if (expanded[end] == ' ') {
                    space = end;
                }
                end++;
            }
            // Breaks at the last space only when the next char is not a space and that space lies
            // after start.
            if (end < expanded.length && expanded[end] != ' ' && space > start) {
                end = space;
            } else if (end == start && end < expanded.length) {
                end++;
            }
            char[] line = new char[end - start];
            System.arraycopy(expanded, start, line, 0, line.length);
            lines.addElement(line);
            // Skips the one space the break was made at.
            start = end < expanded.length && expanded[end] == ' ' ? end + 1 : end;
        } while (start < expanded.length);
        char[][] out = new char[lines.size()][];
        lines.copyInto(out);
        return out;
    }
}
