package unnamed;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public final class GameScreen extends BaseCanvas implements Runnable
{
	private Hashtable cache;
	private byte[] flags2;
	private short[] codes;
	private TileMap[] layers;
	private boolean[] enabled;
	private short[] gaps;
	private int[] counts;
	private byte[][] attributes;
	public static Random random = new Random();
	public static int[] dataTable;
	public static GameScreen instance;
	private int bottomScroll;
	private int cursor;
	private int cursorIndex;
	private long startTime;
	private int frameCount;
	private int idleCounter;
	private TileMap backBuffer;
	private char[][] labelText;
	private short[] frameData;
	private int frameIndex2;
	private long deadline;
	private int[] levels;
	private int flagsMask;
	private int bitMask;
	private char[][] loseText;
	private int count3;
	private int returnState;
	public char[][] labels;
	public Sprite backdrop;
	public Sprite[] sprites;
	public int[] barX1;
	public int[] barX2;
	public int[] barX3;
	public int[] barX4;
	public int cursorX;
	public int cursorY;
	public int cursor2;
	public TileMap activeWidget;
	public int subState;
	public int index;
	public long animTime;
	public long endMillis;
	public Vector pending;
	public boolean confirmed;
	public boolean dirty;
	public int minWidth;
	public boolean closed;
	public int[] keyCodes;
	public char[][] playerNames;
	public int fadeSteps;
	public int elapsedTime;
	public int drops;
	public int elapsedBonus;
	public int progressX;
	public int[] bonusCounts;
	public int[] colWidths;
	public int[] indices;
	public boolean[] enabledFlags;
	public boolean[] activeFlags;
	public boolean[] doneFlags;
	public int[] ids;
	public boolean[] checked;
	public boolean[] bonusFlags;
	public char[] keyChars;
	public Menu engine;
	public char[] hint;
	public int lastMenuId;
	public int lastSceneId;
	public int channel;
	public int flagsValue;
	public byte[] rawBytes;
	public int cursor3;
	public TileMap menuScreen;
	public char[][] menuLabels;
	public TileMap altCanvas;
	public int barMax;
	public boolean barRising;
	public char[] playerName;
	public Random localRandom;
	public int pageCount;
	public char[][] hints;
	public boolean hasFocus;
	public long timeoutMillis;

    private char[][] buildStringsForVariant(char[][] strings)
    {
        // Each variant 0..9 picks six string ids; any other value returns null.
        switch(minWidth)
        {
        case 0: // '\0'
            return (new char[][] {
                getString(87, strings, 0), getString(88, strings, 0), getString(89, strings, 0), getString(90, strings, 0), getString(91, strings, 0), getString(92, strings, 0)
            });

        case 1: // '\001'
            return (new char[][] {
                getString(93, strings, 0), getString(94, strings, 0), getString(95, strings, 0), getString(96, strings, 0), getString(97, strings, 0), getString(98, strings, 0)
            });

        case 2: // '\002'
            return (new char[][] {
                getString(99, strings, 0), getString(100, strings, 0), getString(101, strings, 0), getString(102, strings, 0), getString(103, strings, 0), getString(104, strings, 0)
            });

        case 3: // '\003'
            return (new char[][] {
                getString(105, strings, 0), getString(106, strings, 0), getString(107, strings, 0), getString(108, strings, 0), getString(109, strings, 0), getString(110, strings, 0)
            });

        case 4: // '\004'
            return (new char[][] {
                getString(111, strings, 0), getString(112, strings, 0), getString(113, strings, 0), getString(114, strings, 0), getString(115, strings, 0), getString(116, strings, 0)
            });

        case 5: // '\005'
            return (new char[][] {
                getString(117, strings, 0), getString(154, strings, 0), getString(155, strings, 0), getString(156, strings, 0), getString(118, strings, 0), getString(157, strings, 0)
            });

        case 6: // '\006'
            return (new char[][] {
                getString(120, strings, 0), getString(121, strings, 0), getString(122, strings, 0), getString(123, strings, 0), getString(124, strings, 0), getString(125, strings, 0)
            });

        case 7: // '\007'
            return (new char[][] {
                getString(126, strings, 0), getString(127, strings, 0), getString(128, strings, 0), getString(129, strings, 0), getString(130, strings, 0), getString(131, strings, 0)
            });

        case 8: // '\b'
            return (new char[][] {
                getString(132, strings, 0), getString(133, strings, 0), getString(134, strings, 0), getString(135, strings, 0), getString(136, strings, 0), getString(137, strings, 0)
            });

        case 9: // '\t'
            return (new char[][] {
                getString(138, strings, 0), getString(139, strings, 0), getString(140, strings, 0), getString(141, strings, 0), getString(142, strings, 0), getString(143, strings, 0)
            });
        }
        return (char[][])null;
    }

    public final TileMap buildPage()
    {
        if(pending != null)
        {
            // pending holds pairs: the laid-out text rows followed by an int[] of {row index,
            // value}, so the element count is half its size.
            backBuffer.initCells(pending.size() / 2);
            for(int i = 0; i < pending.size(); i += 2)
            {
                int ai[] = (int[])(int[])pending.elementAt(i + 1);
                backBuffer.setRows(i / 2, (char[][])(char[][])pending.elementAt(i + 0), ai[0]);
                backBuffer.setIndexedValue(i / 2, ai[1]);
            }

            // Cleared so the next page starts a fresh list in addPageElement.
            pending = null;
        }
        activeWidget = backBuffer;
        // Ownership of the buffer passes to activeWidget; backBuffer must be set again before
        // another buildPage call.
        backBuffer = null;
        return activeWidget;
    }

    public final char[][] loadStrings(int i)
    {
        int j = 0;
        if(channel != -1)
            j = channel;
        // Each language entry in the path string is 9 characters wide ("/XX.jutf8"), so channel j
        // selects characters j*9 to j*9+9; a channel of -1 falls back to entry 0. A channel above
        // 4 makes substring throw.
        return loadTextFile("/EN.jutf8/FR.jutf8/IT.jutf8/DE.jutf8/ES.jutf8".substring(j * 9, j * 9 + 9), i);
    }

    public final char[] getTitle(boolean flag)
    {
        // A null name is replaced with an empty array, so callers always receive a non-null
        // result.
        if(keyChars == null)
            keyChars = "".toCharArray();
        char ac[] = keyChars;
        // Titles over 12 characters are cut to 12, with the last three replaced by "...", leaving
        // 9 characters of the name.
        if(flag && keyChars.length > 12)
        {
            ac = new char[12];
            System.arraycopy(keyChars, 0, ac, 0, 12);
            System.arraycopy("...".toCharArray(), 0, ac, 9, 3);
        }
        return ac;
    }

    public final void handleCode(String s)
    {
    	if(s.equals("#3000"))
        {
            keyChars = null;
            saveData(-1);
            return;
        }
    	if(s.equals("#0713"))
        {
            // Only acts when the top value is 14 and the app is not in demo mode; it sets all 60
            // slots and moves progressX to the last one.
            if(peekValue() == 14 && !isUnityDemoMode())
            {
                for(int i = 0; i < 60; i++)
                {
                    setFlagAt(i, true);
                    setSlotEnabled(i, true);
                }

                progressX = 59;
            }
            return;
        }
    	if(s.equals("#0971"))
        {
            TileMap tilemap = TileMap.mainBoard;
            if(tilemap != null)
                tilemap.handleCheatCode("#0971");
            return;
        }
    	if(s.equals("#6660")) {
    		TileMap tilemap = TileMap.mainBoard;
            if(tilemap != null)
                tilemap.handleCheatCode("#6660");
            return;
    	}
    	if(s.equals("#1976")) {
    		TileMap tilemap = TileMap.mainBoard;
            if(tilemap != null)
                tilemap.handleCheatCode("#1976");
            return;
    	}
    	if(s.equals("#1224")) {
    		TileMap tilemap = TileMap.mainBoard;
            if(tilemap != null)
                tilemap.handleCheatCode("#1224");
            return;
    	}
    	if(s.equals("#0179")) {
    		TileMap tilemap = TileMap.mainBoard;
            if(tilemap != null)
                tilemap.handleCheatCode("#0179");
            return;
    	}
    	if(s.equals("#4260")) {
    		TileMap tilemap = TileMap.mainBoard;
            if(tilemap != null)
                tilemap.handleCheatCode("#4260");
            return;
    	}
    	if(s.equals("#1999")) {
    		TileMap tilemap = TileMap.mainBoard;
            if(tilemap != null)
                tilemap.handleCheatCode("#1999");
            return;
    	}
    	if(s.equals("#1138")) {
    		TileMap tilemap = TileMap.mainBoard;
            if(tilemap != null)
                tilemap.handleCheatCode("#1138");
            return;
    	}
    	if(s.equals("#1313")) {
    		TileMap tilemap = TileMap.mainBoard;
            if(tilemap != null)
                tilemap.handleCheatCode("#1313");
            return;
    	}
    	if(s.equals("#1428")) {
    		TileMap tilemap = TileMap.mainBoard;
            if(tilemap != null)
                tilemap.handleCheatCode("#1428");
            return;
    	}
    	if(s.equals("#1309")) {
    		TileMap tilemap = TileMap.mainBoard;
            if(tilemap != null)
                tilemap.handleCheatCode("#1309");
            return;
    	}
    	if(s.equals("#0666")) {
    		TileMap tilemap = TileMap.mainBoard;
            if(tilemap != null)
                tilemap.handleCheatCode("#0666");
            return;
    	}
    	if(s.equals("#1317")) {
    		TileMap tilemap = TileMap.mainBoard;
            if(tilemap != null)
                tilemap.handleCheatCode("#1317");
            return;
    	}
    	if(s.equals("#1318")) {
    		TileMap tilemap = TileMap.mainBoard;
            if(tilemap != null)
                tilemap.handleCheatCode("#1318");
            return;
    	}
    	if(s.equals("#1319")) {
    		TileMap tilemap = TileMap.mainBoard;
            if(tilemap != null)
                tilemap.handleCheatCode("#1319");
            return;
    	}
    	if(s.equals("#376478667")) {
    		TileMap tilemap = TileMap.mainBoard;
            if(tilemap != null)
                tilemap.handleCheatCode("#376478667");
            return;
    	}
    	if(s.equals("#2273")) {
    		TileMap tilemap = TileMap.mainBoard;
            if(tilemap != null)
                tilemap.handleCheatCode("#2273");
            return;
    	}
    	if(s.equals("#2274")) {
    		TileMap tilemap = TileMap.mainBoard;
            if(tilemap != null)
                tilemap.handleCheatCode("#2274");
            return;
    	}
        // Clears names, scores and settings, saves, and then closes the application.
        if(s.equals("#8675309"))
        {
        	playerName = "".toCharArray();
            keyChars = "".toCharArray();
            playerNames = (char[][])null;
            keyCodes = null;
            lastMenuId = 0;
            setLangIndex(-1);
            setActive(false);
            selectSlot(-1);
            reset();
            saveData(-1);
            BaseMidlet.getInstance().destroyApp(true);
        }
        return;
    }

    public final void setInputText(String s)
    {
        // A lastSceneId of -1 means no scene is waiting, so the text is stored as the hint and
        // state 49 is entered. Otherwise the waiting id becomes the current menu and restarts the
        // engine.
        if(lastSceneId == -1)
        {
            lastMenuId = -1;
            char[] ac = null;
            if(s != null)
                ac = s.toCharArray();
            hint = ac;
            enterState(49);
            return;
        } else
        {
            lastMenuId = lastSceneId;
            lastSceneId = -1;
            engine.start(lastMenuId, "", null, this);
            return;
        }
    }

    public final void setPendingMenu(int i)
    {
        // With no current menu the id starts right away; otherwise it is kept in lastSceneId while
        // the current menu restarts.
        if(lastMenuId == -1)
        {
            lastMenuId = i;
            engine.start(i, "", null, this);
            return;
        } else
        {
            lastSceneId = i;
            engine.start(lastMenuId, "", null, this);
            return;
        }
    }

    public final void updateBlink(int i)
    {
        timeoutMillis += i;
        // Accumulates elapsed time and, every time it exceeds 250 ms, makes a random choice about
        // whether to toggle hasFocus.
        if(250 < timeoutMillis)
        {
            timeoutMillis = 0L;
            boolean flag = hasFocus;
            // nextInt() can be negative, but % 2 still gives 0 for even values, so the chance
            // stays about even.
            if(localRandom.nextInt() % 2 == 0)
                flag = !hasFocus;
            hasFocus = flag;
        }
    }

    public final void advanceState2()
    {
        int i = peekValue();
        instance.gameOver = true;
        instance.dirty = true;
        if(i == 9 || i == 8)
        {
            requestMainMenu();
            return;
        }
        // && binds tighter than ||, so the subState test only applies when i is 5; values 2 and 16
        // always take this branch.
        if(i == 2 || i == 16 || i == 5 && (subState == 4 || subState == 3 || subState == 1))
        {
            returnState = subState;
            pushValue(12);
            deadline = 0L;
            return;
        } else
        {
            return;
        }
    }

    public final boolean loadAssets(int i)
    {
        // Drops the previous board and menu screen before loading, so their memory can be freed
        // ahead of the new sprites.
        if(TileMap.mainBoard != null)
        {
            menuScreen = null;
            TileMap.mainBoard = null;
            System.gc();
        }
        if(i == 2)
        {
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

    public final int mapKey(int i)
    {
        int j = peekValue();
        // Keys map to directions only outside states 19, 30 and 31 of top value 5; anything
        // unmapped returns -1.
        if(j == 5 && (subState != 19 && subState != 31 && subState != 30) || j != 5)
        {
            switch(i)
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

    public final void drawSlotWith(TileMap tilemap, int i, Object obj)
    {
        int j = peekValue();
        dirty = true;
        if(j == 5 || j == 6)
        {
            drawSlotWithObject(tilemap, i, obj);
            return;
        }
        if(j == 7)
        {
            switch(i)
            {
            case 12: // '\f'
            case 13: // '\r'
            case 14: // '\016'
                if(!isStatFull())
                    applyDamage();
                return;

            case 44: // ','
                if(obj == getSlot1())
                    popValue();
                return;

            case 45: // '-'
                if(obj == getSlot3())
                {
                    resetViews();
                    decrementStat();
                    popValue();
                    replaceTopValue(3);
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

    public final void addPageElement(int i, int j, char ac[], char ac1[][], int k)
    {
        // Assigning null to a null reference changes nothing; ac1 is passed on unchanged.
        if(ac1 == null)
            ac1 = (char[][])null;
        char ac2[][] = layoutText(ac, ac1);
        if(pending == null)
            pending = new Vector(2);
        pending.addElement(ac2);
        pending.addElement(new int[] {
            j, k
        });
    }

    public final TileMap buildMenuPage(int i, int j, char ac[][], int k, int l, char ac1[][], int i1, boolean flag)
    {
        Object obj;
        if(flag)
            obj = getSlot10();
        else
            obj = getSlot0();
        buildWidget(i, j, null, -1, i1, obj, getSlot1());
        addPageElement(i, 0, getString(l, ac, k), ac1, -1);
        return buildPage();
    }

    public final TileMap createHighScorePage(int i, Object obj, int j, Object obj1, int k)
    {
        System.out.println("createHighScorePage");
        buildWidget(i, -8, getString(9, labels, 0), j, k, obj, obj1);
        int l = countScores();
        for(int i1 = 0; i1 < l; i1++)
            addPageElement(i, i1 + 1, formatStatusLine(i1 + 1, playerNames[i1], keyCodes[i1]), (char[][])null, -1);

        return buildPage();
    }

    public final int insertScore(char ac[], int i)
    {
        // keyCodes is sorted in descending order. The new score goes before the first lower one,
        // and ties keep the older entry above. Shifting by one drops the last entry. The return
        // value is the 1-based rank, or -1 when the score is too low to enter.
        for(int j = 0; j < keyCodes.length; j++)
        {
            if(i <= keyCodes[j])
                continue;
            System.arraycopy(playerNames, j, playerNames, j + 1, playerNames.length - j - 1);
            System.arraycopy(keyCodes, j, keyCodes, j + 1, keyCodes.length - j - 1);
            playerNames[j] = ac;
            keyCodes[j] = i;
            return j + 1;
        }

        return -1;
    }

    public final boolean isUnlocked(int i)
    {
        // Only the first match is checked; a matching id with flag 0 stops the search with false.
        for(int j = 0; j < ids.length; j += 2)
            if(ids[j] == i)
            {
                if(ids[j + 1] != 0)
                    return true;
                break;
            }

        return false;
    }

    public final void unlock(int i)
    {
        for(int j = 0; j < ids.length; j += 2)
            if(ids[j] == i)
            {
                ids[j + 1] = 1;
                break;
            }

    }

    // dataTable holds triples: an id followed by two values
    public static boolean lookupData(int i, int ai[])
    {
        // Entries are triples; ai, when given, must have room for two values. A null ai only tests
        // whether the id is present.
        for(int j = 0; j < dataTable.length; j += 3)
            if(dataTable[j] == i)
            {
                if(ai != null)
                {
                    ai[0] = dataTable[j + 1];
                    ai[1] = dataTable[j + 2];
                }
                return true;
            }

        return false;
    }

    public GameScreen(boolean flag, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13)
    {
        // Delegates to another constructor first, so every array allocated below replaces whatever
        // that constructor assigned to the same fields.
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false);
        bonusCounts = new int[60];
        colWidths = new int[60];
        indices = new int[60];
        enabledFlags = new boolean[60];
        activeFlags = new boolean[60];
        doneFlags = new boolean[60];
        checked = new boolean[9];
        bonusFlags = new boolean[10];
        // ids keeps two ints for each three-int entry of dataTable: the id and an unlock flag
        // starting at 0. For example, a dataTable of 9 entries gives 6 ids.
        ids = new int[dataTable.length / 3 * 2];
        for(int i = 0; i < ids.length; i += 2)
            ids[i] = dataTable[i * 3 / 2];

    }

    public final void refreshAll()
    {
        for(int i = 0; i < layers.length; i++)
            layers[i].resetCounters(true);

    }

    public final int countScores()
    {
        if(playerNames != null)
        {
            int i;
            // Counts filled entries up to the first null, at most 10, so playerNames needs at
            // least 10 slots or a null within its length.
            for(i = 0; i < 10 && playerNames[i] != null; i++);
            return i;
        } else
        {
            return 0;
        }
    }

    public final boolean setLevel(int i)
    {
        // Accepts 0..59 without a lower bound check; negative values are passed to loadTables.
        if(i < 60)
        {
            flagsValue = i;
            loadTables(flagsValue);
            return true;
        } else
        {
            return false;
        }
    }

    public final boolean hasFlags(int i)
    {
        // True only when every bit of i is set in flagsMask; i = 0 is always true.
        if((i & flagsMask) == i)
            return true;
        else
            return false;
    }

    public final boolean hasBit(int i)
    {
        if((1 << i & bitMask) != 0)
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
        if(getAppProperty2("OPERATORCOMMUNITY") != null && !isUnityDemoMode())
            return true;
        else
            return false;
    }

    public final boolean nextLevel()
    {
        // Stops at 58, one below the highest index setLevel accepts.
        if(flagsValue + 1 < 59)
        {
            loadTables(++flagsValue);
            return true;
        } else
        {
            return false;
        }
    }

    public final int getValue(int i)
    {
        // Hidden slots report their count and visible ones report 0.
        if(!isVisible(i))
            return counts[i];
        else
            return 0;
    }

    public final boolean isPassed(int i)
    {
        if(countEnabledSlots(i) < 5)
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

    public final boolean isStatEmpty()
    {
        // An index of -1 means no entry is pushed; it is checked first so frameData is never read
        // at a negative offset.
        if(frameIndex2 == -1 || frameData[frameIndex2 * 8 + 0] == 0)
            return true;
        else
            return false;
    }

    public final boolean isStatFull()
    {
        if(frameIndex2 == -1)
            return true;
        int i = frameIndex2 * 8;
        // Full once slot 0 reaches cap minus step. With cap 50 and step 25 that means any value of
        // 25 or more. No entry (-1) also counts as full.
        if(frameData[i + 0] < frameData[i + 4] - frameData[i + 1])
            return false;
        else
            return true;
    }

    public final boolean isMenuEnabled(int i)
    {
        // ids are 1-based: 1..checked.length read checked[i-1], and higher ids are always enabled.
        // i = 0 throws.
        if(i <= checked.length)
            return checked[i - 1];
        else
            return true;
    }

    public final void drawScreen2(TileMap tilemap)
    {
        menuScreen.paint(tilemap);
        if(menuScreen.busy)
            drawSideLabels(tilemap, menuScreen.labelChars, menuScreen.alternateChars);
    }

    public final void setLangIndex(int i)
    {
        channel = i;
        if(i != -1)
        {
            int j = 1 + i * 9;
            // Skips the leading slash of the 9-character entry and takes the two-letter code, e.g.
            // i = 2 gives j = 19 and the substring "IT".
            String s = "/EN.jutf8/FR.jutf8/IT.jutf8/DE.jutf8/ES.jutf8".substring(j, j + 2);
            TileMap.initialize(BaseMidlet.getInstance(), s);
        }
    }

    private void putImage(int i, String s)
    {
        Sprite sprite = TileMap.loadSprite(s);
        // A failed load leaves the cache without that key, so getImage returns null.
        if(sprite != null)
            cache.put(new Integer(i), sprite);
    }

    public final Sprite getImage(int i)
    {
        return (Sprite)cache.get(new Integer(i));
    }

    public final void resetEngine()
    {
        // The old engine is closed before it is replaced, so its state does not carry over.
        engine.close();
        engine = new Menu();
    }

    public final void incrementHits()
    {
        fadeSteps++;
    }

    public final void incrementMisses()
    {
        pageCount++;
    }

    public final void decrementStat()
    {
        // Never drops below 0, so once an entry has been pushed the stack cannot return to the -1
        // state this way.
        frameIndex2 = Math.max(frameIndex2 - 1, 0);
    }

    public final int getStatValue()
    {
        // Reads the step of the top entry and assumes frameIndex2 is not -1.
        return frameData[frameIndex2 * 8 + 1];
    }

    public final int getStatBase()
    {
        int i = frameIndex2 * 8 + 0;
        return frameData[i];
    }

    public final void applyDamage()
    {
        int l = frameIndex2 * 8;
        short word0 = frameData[l + 0];
        short word1 = frameData[l + 4];
        short word2 = frameData[l + 1];
        short word3 = word0;
        // Raises slot 0 by the step in slot 1 but keeps it below the cap in slot 4. With value 40,
        // step 25 and cap 50 it becomes 49; once the value reaches cap minus step it stays
        // unchanged.
        if(word0 < word1 - word2)
            word3 = (short)Math.min(word0 + word2, word1 - 1);
        // Keeps the value before this call in slot 5 of the same entry.
        frameData[l + 5] = word0;
        frameData[l + 0] = word3;
    }

    // each entry of the stack in frameData takes 8 shorts; at most 5 entries
    public final void pushStat(int i, int j, int k, int l, boolean flag)
    {
        // The stack index is clamped to 4, so a sixth push overwrites the top entry instead of
        // growing. Starting from -1, the first push lands at index 0.
        int i1 = Math.min(frameIndex2 + 1, 4);
        int j1 = i1 * 8;
        frameIndex2 = i1;
        if(k != 0)
        {
            // Slot 1 holds the per-step amount i/k and slot 2 the remainder j minus that amount.
            // For example, i = 100, j = 50, k = 4 gives 25 and 25. A k of 0 writes zeros to avoid
            // a division by zero.
            short word0 = (short)(i / k);
            frameData[j1 + 1] = word0;
            frameData[j1 + 2] = (short)(j - word0);
        } else
        {
            frameData[j1 + 2] = 0;
            frameData[j1 + 1] = 0;
        }
        frameData[j1 + 3] = (short)k;
        frameData[j1 + 4] = (short)j;
        frameData[j1 + 0] = 0;
        frameData[j1 + 5] = 0;
        short aword0[] = frameData;
        int k1 = j1 + 7;
        short word1;
        if(flag)
            word1 = 1;
        else
            word1 = 0;
        aword0[k1] = word1;
        frameData[j1 + 6] = (short)l;
    }

    public final void setPageData(int i, int j, int k, int l, int i1, int j1)
    {
        // Layers are created lazily on their first entry.
        if(layers[j1] == null)
            layers[j1] = new TileMap();
        layers[j1].appendEntry(i, j, k, l, i1);
    }

}
