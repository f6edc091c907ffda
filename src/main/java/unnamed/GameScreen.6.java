package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

public final class GameScreen extends BaseCanvas implements Runnable
{
	private Hashtable lookupTable;
	private byte[] recordTypes;
	private byte[] recordSlots;
	private short[] recordLowParams;
	private TileMap[] timingMaps;
	private byte[] recordTiers;
	private boolean[] recordFlags;
	private byte[] recordGroups;
	private short[] recordHighParams;
	private int[] recordValues;
	private byte[][] recordExtras;
	private int auxCounter;
	public static Random sharedRandom = new Random();
	public static int[] sharedValues;
	public static GameScreen instance;
	public static TileMap animations;
	private int stateParam;
	private int previousRow;
	private int extraCounter;
	private boolean blinkOn;
	private long blinkTimer;
	private int idleTime;
	private int hintTimer;
	private short[] sliderData;
	private long tickTimer;
	private int[] gridItems;
	private int activeSlider;
	private long lastTickTime;
	private int gridColumn;
	private char[][] rowText;
	private int gridRow;
	private char[][] extraText;
	private int[] dataTriples;
	private int spareValue;
	private int idleLoadCounter;
	private TileMap highlightFont;
	private SpriteImage publisherLogo;
	private int splashTimer;
	private SpriteImage splashImage;
	private boolean coreLoaded;
	private int[] mediaQueue;
	private int mediaQueueIndex;
	private int mediaQueueSize;
	public char[][] customText;
	public char[][] timedText;
	public int[] extraValues;
	public boolean flashToggle;
	public int returnScreen;
	public int countdown;
	public TileMap screenEntity;
	public int currentScreen;
	public int adjustValue;
	public long screenTimer;
	public boolean holdActive;
	public boolean needsRedraw;
	public boolean clickPending;
	public int sliderEvent;
	public int selectedRow;
	public int selectedColumn;
	public boolean promptPending;
	public boolean secondPromptPending;
	public boolean hintVisible;
	public int[] highScores;
	public char[][] highScoreNames;
	public int[] auxValues;
	public int[] slotValues;
	public boolean[] unlockedFlags;
	public boolean[] completedFlags;
	public boolean[] seenFlags;
	public char[] playerName;
	public boolean addonReady;
	public AuxiliaryModule addon;
	public char[] titleText;
	public int highlightStart;
	public int highlightEnd;
	public int scrollOffset;
	public int scrollLimit;
	public byte[] saveData;
	public int playMode;
	public TileMap gameBoard;
	public char[][] helpText;
	public int gridColumns;
	public int gridRows;
	public int slideOffset;
	public int slideDistance;
	public int slideTime;
	public boolean closing;
	public char[][][] pagedText;
	public char[][] menuText;
	public TileMap textFont;
	public Object[] labels;
	public char[] acceptLabel;
	public char[] declineLabel;
	public char[] enteredText;
	public Random random;
	public char[][] bootText;
	public char[] loadingText;
	public boolean initialised;

	//Called every frame with the time passed since the last call
	public final void update(int elapsed)
	{
		try
		{
			//Work through queued loading events, at most about 100 ms per call
			if (0 == 0 && mediaQueueSize > 0)
			{
				long time = System.currentTimeMillis();
				// The 100 ms budget is checked only after an event completes, so one slow event
				// such as the image and data load can overrun it; at least one event always runs
				// per call while the queue is non-empty.
				do
				{
					int event = mediaQueue[mediaQueueIndex];
					boolean success = true;
					switch (event)
					{
						case 0:
							menuText = loadStrings(10);
							break;
						case 1:
						{
							splashImage = TileMap.loadSprite("/splash.png");
							// The two property reads discard their results.
							publisherLogo = TileMap.loadSprite("/iplay.png");
							getAppProperty("UNITYDEMOMODE");
							getAppProperty("OPERATORCOMMUNITY");
							screenEntity = new TileMap(false, false, false, false, false, false, false, false, false, false, false,
									false, false, false, false, false, false, false, false, false, false, false,
									false);
							activeSlider = -1;
							sliderData = new short[40];
							enteredText = new char[0];
							registerCode("#3000");
							registerCode("#0713");
							registerCode("#1138");
							registerCode("#1224");
							registerCode("#0971");
							registerCode("#0179");
							registerCode("#4260");
							registerCode("#1999");
							registerCode("#6660");
							registerCode("#1313");
							registerCode("#1317");
							registerCode("#1318");
							registerCode("#1319");
							registerCode("#1428");
							registerCode("#2273");
							registerCode("#1309");
							registerCode("#0666");
							registerCode("#1976");
							registerCode("#8675309");
							registerCode("#376478667");
							registerCode("#2274");
							highlightStart = -1;
							highlightEnd = -1;
							resetInput();
							super.frameDelay = 8;
							textFont = TileMap.smallFont;
							highScoreNames = new char[10][];
							highScores = new int[10];
							//Default high score table when nothing is stored yet
							if (loadHighScores() == 0)
							{
								saveScore("KIT".toCharArray(), 100000);
								saveScore("ROX".toCharArray(), 90000);
								saveScore("VEX".toCharArray(), 80000);
								saveScore("ZED".toCharArray(), 70000);
								saveScore("LUX".toCharArray(), 60000);
								saveScore("NIX".toCharArray(), 40000);
								saveScore("QUOR".toCharArray(), 20000);
								saveScore("JAX".toCharArray(), 10000);
								saveScore("ORB".toCharArray(), 5000);
								saveScore("TEX".toCharArray(), 1000);
							}
							break;
						}
						case 2:
						case 4:
							success = loadEvent(event);
							break;
						case 3:
						{
							//Sound files are stored as pairs
							int index = 0;
							allocateSounds(TileMap.soundFiles.length / 2);
							for (; index < TileMap.soundFiles.length; index += 2)
							{
								// Halving the index maps each file and its paired entry to one
								// sound slot, for example index 6 to sound 3.
								int sound = index >> 1;
								String file = TileMap.soundFiles[index];
								// The empty-string test compares references, so it matches only
								// the interned literal; sounds already loaded are skipped so this
								// event can repeat without reloading.
								if (file != "" && !isSoundLoaded(sound))
								{
									loadSound(file, TileMap.soundFiles[index + 1], sound);
								}
							}
							break;
						}
						case 5:
							success = true;
							gameBoard = new TileMap(this);
							gameBoard.init();
							break;
						case 7:
							startCore();
							coreLoaded = true;
							break;
						case 9:
						{
							labels[0] = getString(349, menuText, 10);
							labels[1] = getString(350, menuText, 10);
							labels[2] = getString(353, menuText, 10);
							labels[3] = getString(347, menuText, 10);
							labels[4] = getString(348, menuText, 10);
							labels[5] = getString(351, menuText, 10);
							labels[6] = getString(354, menuText, 10);
							labels[7] = getString(352, menuText, 10);
							labels[8] = getString(355, menuText, 10);
							labels[9] = getString(357, menuText, 10);
							labels[10] = getString(376, menuText, 10);
							acceptLabel = getString(366, menuText, 10);
							declineLabel = getString(367, menuText, 10);
							break;
						}
						case 10:
							TileMap.loadFont(new int[]{0}, "/numbersblack_enfritdees");
							TileMap.loadFont(new int[]{1}, "/numberssmall_enfritdees");
							TileMap.loadFont(new int[]{2}, "/numberssmallgray_enfritdees");
							TileMap.loadFont(new int[]{5}, "/numbersgold_enfritdees");
							TileMap.loadFont(new int[]{6}, "/numbersyellow_enfritdees");
							TileMap.loadFont(new int[]{7}, "/smallfontstripyellow_enfritdees");
							TileMap.blackNumbers = new TileMap(0, false);
							TileMap.smallNumbers = new TileMap(1, false);
							TileMap.smallGrayNumbers = new TileMap(2, false);
							TileMap.smallFont = new TileMap(4, false);
							TileMap.goldNumbers = new TileMap(5, false);
							TileMap.yellowNumbers = new TileMap(6, false);
							TileMap.smallYellowFont = new TileMap(7, false);
							super.defaultFont = TileMap.smallFont;
							highlightFont = TileMap.smallYellowFont;
							break;
						case 11:
							success = loadEvent(event);
							finishLoading();
							break;
						case 12:
							loadImage(0, "/menuarrowl.png");
							loadImage(1, "/menuarrowr.png");
							loadImage(2, "/bgmenuheader.png");
							loadImage(3, "/bgbonusheader.png");
							loadImage(5, "/menustarhl.png");
							loadImage(4, "/menustarbase.png");
							loadImage(6, "/menustarrainbow.png");
							loadImage(128, "/menustarrainbowdim.png");
							loadImage(126, "/bgwinscreen.png");
							loadImage(9, "/menuboard03.png");
							loadImage(10, "/menuboard02.png");
							loadImage(11, "/menubordertop.png");
							loadImage(12, "/menuborderbottom.png");
							loadImage(13, "/menuheader.png");
							loadImage(14, "/stamp03.png");
							loadImage(15, "/stamp01.png");
							loadImage(16, "/stamp04.png");
							loadImage(17, "/stamp08.png");
							loadImage(18, "/stamp02.png");
							loadImage(19, "/stamp05.png");
							loadImage(20, "/stamp09.png");
							loadImage(21, "/stamp06.png");
							loadImage(22, "/stamp10.png");
							loadImage(114, "/stamp03dimmed.png");
							loadImage(115, "/stamp01dimmed.png");
							loadImage(116, "/stamp04dimmed.png");
							loadImage(117, "/stamp08dimmed.png");
							loadImage(118, "/stamp02dimmed.png");
							loadImage(119, "/stamp05dimmed.png");
							loadImage(120, "/stamp09dimmed.png");
							loadImage(121, "/stamp06dimmed.png");
							loadImage(122, "/stamp10dimmed.png");
							loadImage(23, "/menuboard01.png");
							loadImage(24, "/menubg.png");
							loadImage(25, "/pagecorner01.png");
							loadImage(26, "/pagecorner02.png");
							loadImage(130, "/menustarhldark.png");
							loadImage(131, "/menustarbasedark.png");
							loadImage(37, "/bgsky.png");
							loadImage(38, "/bgisland01.png");
							loadImage(39, "/wave.png");
							loadImage(40, "/bgpirate.png");
							loadImage(123, "/bubbles.png");
							loadImage(41, "/bgboardtile.png");
							loadImage(43, "/star01.png");
							loadImage(42, "/boardtilered.png");
							loadImage(44, "/star02.png");
							loadImage(45, "/boardtilegoldcoin.png");
							loadImage(46, "/boardtilesupjoker.png");
							loadImage(47, "/boardtiledevil.png");
							loadImage(48, "/boardtilecherub.png");
							loadImage(49, "/boardtile2x.png");
							loadImage(50, "/boardtile2xred.png");
							loadImage(51, "/boardtile3x.png");
							loadImage(52, "/boardtile3xred.png");
							loadImage(53, "/boardtile5x.png");
							loadImage(54, "/boardtile5xred.png");
							loadImage(55, "/boardtileslingovision.png");
							loadImage(56, "/boardtilefreespin.png");
							loadImage(58, "/treasurechest01.png");
							loadImage(59, "/treasurechest02.png");
							loadImage(60, "/treasurechest03.png");
							loadImage(100, "/pirateicon.png");
							loadImage(61, "/boardtilekey.png");
							loadImage(64, "/star05.png");
							loadImage(62, "/star03.png");
							loadImage(63, "/star04.png");
							loadImage(99, "/bgscoreboard01.png");
							loadImage(98, "/bgscoreboard02.png");
							loadImage(66, "/boardborder01.png");
							loadImage(65, "/boardborder02.png");
							loadImage(68, "/reelgreyedout.png");
							loadImage(70, "/reeljokergray.png");
							loadImage(72, "/reelsupjokergray.png");
							loadImage(74, "/reelgoldcoingray.png");
							loadImage(76, "/reel2xgray.png");
							loadImage(78, "/reel3xgray.png");
							loadImage(80, "/reel5xgray.png");
							loadImage(82, "/reelslingovisiongray.png");
							loadImage(84, "/reelfreespingray.png");
							loadImage(86, "/reeldevilgray.png");
							loadImage(88, "/reelcherubgray.png");
							loadImage(90, "/reelcherubgray.png");
							loadImage(67, "/reel.png");
							loadImage(69, "/reeljoker.png");
							loadImage(71, "/reelsupjoker.png");
							loadImage(73, "/reelgoldcoin.png");
							loadImage(75, "/reel2x.png");
							loadImage(77, "/reel3x.png");
							loadImage(79, "/reel5x.png");
							loadImage(81, "/reelslingovision.png");
							loadImage(83, "/reelfreespin.png");
							loadImage(85, "/reeldevil.png");
							loadImage(87, "/reelcherub.png");
							loadImage(89, "/reelcherub.png");
							loadImage(91, "/helpboxarrow.png");
							loadImage(93, "/helpboxarrowleft.png");
							loadImage(92, "/helpboxarrowright.png");
							loadImage(94, "/helpboxarrowup.png");
							loadImage(95, "/speechboxarrowdown.png");
							loadImage(96, "/frog.png");
							loadImage(124, "/speedbonusicon.png");
							loadImage(125, "/levelbg.png");
							loadImage(101, "/tokenangel.png");
							loadImage(102, "/tokenfreespin.png");
							loadImage(103, "/tokengoldcoin.png");
							loadImage(104, "/tokenjoker.png");
							loadImage(105, "/tokenslingovision.png");
							loadImage(106, "/tokenspinsfree.png");
							loadImage(107, "/tokensupjoker.png");
							loadImage(127, "/tokenmultiplier.png");
							loadImage(129, "/tokenbounce.png");
							loadImage(108, "/reelblur01.png");
							loadImage(109, "/reelblur02.png");
							//Read the packed records of the data file; failures leave the arrays as they are
							try
							{
								InputStream resource = getClass().getResourceAsStream("/data");
								DataInputStream stream = new DataInputStream(resource);
								try
								{
									// Each of the 60 records takes nine bytes: a packed int, a
									// flags int and one slot byte. The record arrays must already
									// hold at least 60 entries.
									for (int index = 0; index < 60; index++)
									{
										int packed = stream.readInt();
										// The low 7 bits hold the type and the rest, shifted
										// arithmetically, the value; for example a packed value of
										// 0x181 gives type 1 and value 3.
										recordTypes[index] = (byte) (packed & 0x7f);
										recordValues[index] = packed >> 7;
										int flags = stream.readInt();
										// Flags layout from bit 0 upward: 1 bit flag, 5 bits
										// group, 12 bits low parameter, the remaining 14 bits high
										// parameter (sign kept by the arithmetic shift).
										recordFlags[index] = (flags & 1) == 1;
										recordGroups[index] = (byte) (flags >> 1 & 0x1f);
										recordLowParams[index] = (short) (flags >> 6 & 0xfff);
										recordHighParams[index] = (short) (flags >> 18);
										int slotByte = stream.readUnsignedByte();
										// Low 3 bits give the slot (0 to 7), the upper 5 bits the
										// tier (0 to 31); for example 0x1A gives slot 2 and tier
										// 3.
										recordSlots[index] = (byte) (slotByte & 7);
										recordTiers[index] = (byte) (slotByte >> 3);
									}
									for (int index = 0; index < 60; index++)
									{
										// A zero length leaves the entry null rather than an empty
										// array, so readers of recordExtras must handle null.
										byte[] extra = null;
										int length = stream.readUnsignedByte();
										if (0 < length)
										{
											extra = new byte[length];
											for (int position = 0; position < length; position++)
											{
												extra[position] = (byte) stream.readUnsignedByte();
											}
										}
										recordExtras[index] = extra;
									}
									int index = 0;
									// The count is the number of ints in dataTriples, not the
									// number of triples, and each triple is read from one int. A
									// count that is not a multiple of three makes the last triple
									// write past the array end, which the surrounding catch
									// swallows.
									int count = stream.readUnsignedByte();
									dataTriples = new int[count];
									for (; index < count; index += 3)
									{
										int packed = stream.readInt();
										// Packed as 6 bits, then 5 bits, then the rest; for
										// example 0x8C5 gives 5, 3 and 1.
										dataTriples[index] = packed & 0x3f;
										dataTriples[index + 1] = packed >> 6 & 0x1f;
										dataTriples[index + 2] = packed >> 11;
									}
								}
								finally
								{
									stream.close();
								}
							}
							catch (Throwable t)
							{
							}
							TileMap.setCacheMode(0);
							TileMap.setCacheSize(509);
							animations = TileMap.loadAnimations("/animations.uspac",
									"/bucketrope.png,/bucketbase.png,/pullrope.png,/pullropehl.png,/pullropehlflash.png,/piratehead.png,/pullroperope.png,/piratebody.png,/cherubbody.png,/cherubhead.png",
									null, null, false, false);
							highlightFont = TileMap.smallYellowFont;
							break;
						default:
							if (event == 6)
							{
								if (addon == null)
								{
									addon = new AuxiliaryModule();
								}
								addonReady = true;
							}
							break;
					}
					// Only events 2, 4 and 11 can report failure; the exception is caught at the
					// bottom of update, which prints it and returns without advancing the queue,
					// so the same event is retried on the next call.
					if (!success)
					{
						throw new IllegalArgumentException(new StringBuffer().append("Unable to load event id = ")
								.append(mediaQueue[mediaQueueIndex]).toString());
					}
					// The queue is a ring buffer: the index wraps at the array length, and the
					// array is dropped once the last queued event has run, so later calls take the
					// idle branch until a new queue is set.
					mediaQueueIndex = (mediaQueueIndex + 1) % mediaQueue.length;
					if (--mediaQueueSize <= 0)
					{
						mediaQueueSize = 0;
						mediaQueue = null;
						break;
					}
				}
				while (System.currentTimeMillis() - time < 100);
			}
			else
			{
				idleLoadCounter = 0;
			}
			switch (getState())
			{
				case 0:
					random = new Random(System.currentTimeMillis());
					initialize(-1);
					resetKeys();
					if (bootText == null)
					{
						bootText = loadStrings(2);
					}
					loadImage(7, "/butterfly.png");
					loadImage(8, "/butterflyflap.png");
					loadImage(28, "/menuboxbg.png");
					loadImage(29, "/menuboxverical.png");
					loadImage(30, "/menuboxhorizontal.png");
					loadImage(31, "/menuboxlashing01.png");
					loadImage(32, "/menuboxendcap01.png");
					loadImage(33, "/menuboxendcap03.png");
					loadImage(34, "/menuboxendcap02.png");
					loadImage(35, "/menuboxendcap04.png");
					loadImage(36, "/cherubmale.png");
					loadImage(27, "/menuarrowd.png");
					loadImage(111, "/menuarrowu.png");
					TileMap.loadFont(new int[]{4}, "/smallfontstrip_enfritdees");
					textFont = new TileMap(4, false);
					if (textFont != null && bootText != null)
					{
						loadingText = getString(211, bootText, 2);
						setStatusText(loadingText);
					}
					setState(1);
					return;
				case 1:
					updateFade(elapsed);
					if (getFadeLevel() == -4096)
					{
						setState(2);
						return;
					}
					break;
				case 2:
					splashTimer += elapsed;
					if (getFadeLevel() == -4096 && splashTimer > 2000)
					{
						setState(5);
						return;
					}
					break;
				case 3:
				case 10:
					updateFade(elapsed);
					if (getFadeLevel() == -4096)
					{
						setState(5);
						return;
					}
					break;
				case 4:
					if (getFadeLevel() == -4096)
					{
						setState(6);
						return;
					}
					break;
				case 5:
				case 6:
				case 7:
				case 12:
				{
					if (instance.currentScreen == 0)
					{
						instance.clickPending = true;
					}
					//Move the active slider with the arrow keys
					if (screenEntity.getScreenId() != -2 && screenEntity.getScreenId() != -14 && activeSlider != -1)
					{
						// Each slider owns eight shorts: value, step, maximum, unused here, fire
						// limit, previous value, vertical flag and fire-step flag.
						int base = activeSlider * 8;
						boolean vertical = sliderData[base + 6] == 1;
						short value = sliderData[base + 0];
						short maximum = sliderData[base + 2];
						short previous = sliderData[base + 5];
						short limit = sliderData[base + 4];
						short step = sliderData[base + 1];
						boolean stepOnFire = sliderData[base + 7] == 1;
						int increaseKey;
						if (vertical)
						{
							increaseKey = 18;
						}
						else
						{
							increaseKey = 16;
						}
						if (!isKeyPressed(increaseKey))
						{
							int decreaseKey;
							if (!vertical)
							{
								decreaseKey = 15;
							}
							else
							{
								decreaseKey = 17;
							}
							if (!isKeyPressed(decreaseKey))
							{
								// The fire key jumps by one step but is capped at limit minus one,
								// while the arrow keys move by one within 0 and the maximum.
								if (stepOnFire && isKeyPressed(14))
								{
									if (value < limit - step)
									{
										previous = value;
										value = (short) Math.min(value + step, limit - 1);
										instance.sliderEvent = -1;
									}
									else
									{
										previous = value;
									}
								}
							}
							else
							{
								previous = value;
								value = (short) Math.max(value - 1, 0);
								instance.sliderEvent = -1;
							}
						}
						else if (value < maximum)
						{
							previous = value;
							value = (short) Math.min(value + 1, maximum);
							instance.sliderEvent = -1;
						}
						else
						{
							previous = value;
						}
						// The previous value is recorded even when the slider did not move, so it
						// equals the value after a press at either end.
						sliderData[base + 5] = previous;
						sliderData[base + 0] = value;
					}
					if (screenEntity.getScreenId() != -4)
					{
						if (screenEntity.getScreenId() == -5)
						{
							updateScrollingList(elapsed);
						}
					}
					else
					{
						updateScrollingText(elapsed);
					}
					if (screenEntity.getScreenId() == -15 && isKeyPressed(16))
					{
						adjustValue++;
					}
					if (screenEntity.getScreenId() == -15 && isKeyPressed(15))
					{
						adjustValue--;
					}
					if (instance.currentScreen == 39 && (isKeyPressed(14) || isKeyPressed(21) || isKeyPressed(16)
							|| isKeyPressed(15)))
					{
						instance.needsRedraw = true;
					}
					if ((screenEntity.getScreenId() == -10 || screenEntity.getScreenId() == -3) && (isKeyPressed(16) || isKeyPressed(15)
							|| isKeyPressed(22) || isKeyPressed(21)))
					{
						instance.needsRedraw = true;
					}
					if (screenEntity.getScreenId() != -4 && screenEntity.getScreenId() != -5 && isKeyPressed(16))
					{
						instance.clickPending = true;
						screenEntity.moveDown();
					}
					if (screenEntity.getScreenId() != -4 && screenEntity.getScreenId() != -5 && isKeyPressed(15))
					{
						instance.clickPending = true;
						screenEntity.moveUp();
					}
					if (screenEntity.getScreenId() == -10)
					{
						if (screenEntity.getScreenId() == -10 && isSelectHidden())
						{
							leftCommand = null;
							screenEntity.setLeftCommand(null, -1);
						}
						else if (screenEntity.getScreenId() == -10 && !isSelectHidden())
						{
							leftCommand = instance.getDefaultCommand();
							screenEntity.setLeftCommand(instance.getDefaultCommand(), -1);
						}
					}
					if (isKeyPressed(14))
					{
						if (instance.currentScreen != 27 && instance.currentScreen != 47)
						{
							goBack();
						}
						if (screenEntity.getScreenId() == -10 || screenEntity.getScreenId() == -3)
						{
							instance.needsRedraw = true;
						}
					}
					else if (!isKeyPressed(21))
					{
						if (isKeyPressed(22))
						{
							Object command = rightCommand;
							if (command != null)
							{
								int index = screenEntity.indexOf(command);
								if (index != -2)
								{
									if (index == -1)
									{
										handleCommand(screenEntity, currentScreen, command);
									}
									else
									{
										showScreen(index);
									}
								}
								else
								{
									goBack();
								}
							}
						}
					}
					else
					{
						Object command = leftCommand;
						if (command != null)
						{
							int index = screenEntity.indexOf(command);
							if (index != -2)
							{
								if (index == -1)
								{
									handleCommand(screenEntity, currentScreen, command);
								}
								else
								{
									showScreen(index);
								}
							}
							else
							{
								goBack();
							}
						}
					}
					if (!holdActive)
					{
						// Both conditions compare a constant zero, so holdActive never changes
						// here.
						if (!holdActive && 0 >= 2500)
						{
							holdActive = true;
						}
					}
					else if (0 >= 1000)
					{
						holdActive = false;
					}
					//Screens with a timeout move on by themselves
					screenTimer += elapsed;
					// Property 0 of the screen entity is an int array whose index 5 is the screen
					// timeout and index 6 the tick period, both in milliseconds, with -1 meaning
					// none.
					int screenTimeout = ((int[]) screenEntity.getProperty(0))[5];
					if (screenTimeout != -1 && screenTimer >= screenTimeout)
					{
						int screen = currentScreen;
						int state = getState();
						if (state == 5 || state == 6)
						{
							switch (screen)
							{
								case 3:
									showScreen(5);
									break;
								case 4:
									showScreen(3);
									break;
								default:
									if (hasActiveGame())
									{
										switch (screen)
										{
											case 27:
												dismissPopup();
												switch (returnScreen)
												{
													case 28:
														openSummary(-1);
														break;
													case 30:
													case 31:
														openMessage(null, -1);
														break;
													case 35:
														openDevelopment();
														break;
													case 39:
													case 85:
														openTierSelect();
														break;
													case 47:
														openLevelList();
														break;
													case 88:
														openExtras();
														break;
													default:
														break;
												}
												break;
											default:
												break;
										}
									}
									break;
							}
						}
						// The timer resets after every timeout, whether or not the state allowed
						// the screen to change.
						screenTimer = 0L;
					}
					//Screen 1 counts real time, the others count frame time
					if (instance.currentScreen == 1)
					{
						// The first tick on screen 1 only records the time, so the first measured
						// interval is zero rather than the whole time since startup.
						if (lastTickTime == 0L)
						{
							lastTickTime = System.currentTimeMillis();
						}
						long now = System.currentTimeMillis();
						tickTimer = (int) (now - lastTickTime) + tickTimer;
						lastTickTime = now;
					}
					else
					{
						tickTimer += elapsed;
					}
					int tickTimeout = ((int[]) screenEntity.getProperty(0))[6];
					if (tickTimeout != -1 && tickTimer >= tickTimeout)
					{
						tickTimer = 0L;
						int screen = currentScreen;
						int state = getState();
						if (state == 5 || state == 6)
						{
							if (screen != 4)
							{
								if (screen != 3)
								{
									if (screen == 1)
									{
										// On screen 1 each tick period counts the countdown down
										// by one; at zero it goes to screen 20 with no saved game,
										// otherwise to state 17.
										countdown--;
										if (countdown <= 0)
										{
											timedText = null;
											if (!hasSavedGame(-1))
											{
												showScreen(20);
											}
											else
											{
												setState(17);
											}
										}
										else
										{
											refreshScreen(screen);
										}
									}
								}
								else
								{
									flashToggle = !flashToggle;
									refreshScreen(screen);
								}
							}
							else
							{
								flashToggle = !flashToggle;
								refreshScreen(screen);
							}
						}
					}
					// Screen 5 keeps redrawing every frame until its timer passes the display time
					// of the first timing map.
					if (currentScreen == 5 && screenTimer <= timingMaps[0].displayTime)
					{
						instance.needsRedraw = true;
						return;
					}
					break;
				}
				case 8:
					switch (playMode)
					{
						case 1:
						{
							gameBoard.update();
							if (!gameBoard.busy && gameBoard.finished && isKeyPressed(22))
							{
								leaveGame();
								return;
							}
							return;
						}
						default:
							return;
					}
				case 9:
					if (getFadeLevel() == -4096)
					{
						setState(8);
						return;
					}
					break;
				case 11:
					if (getFadeLevel() == -4096)
					{
						setState(5);
						return;
					}
					break;
				case 13:
					if (isKeyPressed(22) && rightCommand != null)
					{
						// With the panel fully open the action key starts the close instead of
						// applying the selection.
						if (slideOffset == slideDistance)
						{
							closing = true;
							slideTime = 0;
							return;
						}
						applySelection();
						setState(5);
						showScreen(5);
					}
					//Slide the panel in or out over 500 ms
					slideTime += elapsed;
					if (closing && slideOffset != 0)
					{
						// Fixed-point arithmetic with 4096 as one: the offset is the distance
						// times one minus the elapsed fraction of 500 ms, for example 250 ms of
						// 200 pixels leaves 100, and it is clamped at zero.
						slideOffset = TileMap.toInt(TileMap.multiply(4096 - TileMap.divide(TileMap.toFixed(slideTime), TileMap.toFixed(500)), TileMap.toFixed(slideDistance)));
						if (slideOffset < 0)
						{
							slideOffset = 0;
						}
					}
					else if (!closing && slideOffset != slideDistance)
					{
						// Opening uses the elapsed fraction directly, for example 125 ms of 200
						// pixels gives 50, clamped at the full distance.
						slideOffset = TileMap.toInt(TileMap.multiply(TileMap.divide(TileMap.toFixed(slideTime), TileMap.toFixed(500)), TileMap.toFixed(slideDistance)));
						if (slideOffset > slideDistance)
						{
							slideOffset = slideDistance;
						}
					}
					//Move through the grid, skipping empty cells
					if (isKeyPressed(17))
					{
						// Grid movement is ignored while the panel is fully open, and the break
						// also skips the close check below.
						if (slideOffset == slideDistance)
						{
							break;
						}
						gridColumn--;
						if (gridColumn < 0)
						{
							gridColumn = gridColumns - 1;
						}
						// The skip loops never end if every cell in the row or column is empty, so
						// each row and column needs at least one filled cell.
						while (getGridItem(gridItems[gridRow * gridColumns + gridColumn]) == null)
						{
							gridColumn--;
							if (gridColumn < 0)
							{
								gridColumn = gridColumns - 1;
							}
						}
					}
					if (isKeyPressed(18))
					{
						if (slideOffset == slideDistance)
						{
							break;
						}
						gridColumn++;
						if (gridColumn >= gridColumns)
						{
							gridColumn = 0;
						}
						while (getGridItem(gridItems[gridRow * gridColumns + gridColumn]) == null)
						{
							gridColumn++;
							if (gridColumn >= gridColumns)
							{
								gridColumn = 0;
							}
						}
					}
					if (isKeyPressed(15))
					{
						if (slideOffset == slideDistance)
						{
							break;
						}
						gridRow--;
						if (gridRow < 0)
						{
							gridRow = gridRows - 1;
						}
						while (getGridItem(gridItems[gridRow * gridColumns + gridColumn]) == null)
						{
							gridRow--;
							if (gridRow < 0)
							{
								gridRow = gridRows - 1;
							}
						}
					}
					if (isKeyPressed(16))
					{
						if (slideOffset == slideDistance)
						{
							break;
						}
						gridRow++;
						if (gridRow >= gridRows)
						{
							gridRow = 0;
						}
						while (getGridItem(gridItems[gridRow * gridColumns + gridColumn]) == null)
						{
							gridRow++;
							if (gridRow >= gridRows)
							{
								gridRow = 0;
							}
						}
					}
					// The close keys only toggle the panel; the left soft key does so only while
					// it is fully closed.
					if (!isKeyPressed(5) && !isKeyPressed(14) && (!isKeyPressed(21) || slideOffset > 0))
					{
						break;
					}
					slideTime = 0;
					if (!closing)
					{
						closing = true;
						return;
					}
					closing = false;
					break;
				case 14:
				{
					//Cells are laid out in rows of six
					int cell = selectedRow * 6 + selectedColumn;
					blinkTimer += elapsed;
					if (hintVisible)
					{
						hintTimer += elapsed;
						if (hintTimer >= 1000)
						{
							hintTimer = 0;
							idleTime = 0;
							hintVisible = false;
						}
					}
					else
					{
						idleTime += elapsed;
					}
					if (blinkTimer > 500)
					{
						blinkTimer = 0L;
						blinkOn = !blinkOn;
					}
					// The last cell of each row of six counts as selectable even when locked, as
					// does cell 0.
					boolean rowEnd = (cell + 1) % 6 == 0;
					if (!isCellUnlocked(cell) && cell != 0 && !rowEnd)
					{
						rightCommand = getBackCommand();
						leftCommand = null;
					}
					else
					{
						rightCommand = getBackCommand();
						leftCommand = getSelectCommand();
					}
					if (!promptPending)
					{
						if (!secondPromptPending)
						{
							if (isKeyPressed(22))
							{
								hintTimer = 0;
								idleTime = 0;
								hintVisible = false;
								if (rightCommand != null)
								{
									applySelection();
									setState(5);
									showScreen(5);
								}
							}
							if (isKeyPressed(21) || isKeyPressed(14))
							{
								hintTimer = 0;
								idleTime = 0;
								hintVisible = false;
								if (leftCommand != null)
								{
									applySelection();
									if (isCellUnlocked(cell) || cell == 0 || rowEnd)
									{
										setState(9);
									}
								}
							}
							// Right and left change the row and reset the column, wrapping over
							// rows 0 to 9.
							if (isKeyPressed(18) && 0 == 0)
							{
								hintTimer = 0;
								idleTime = 0;
								hintVisible = false;
								selectedColumn = 0;
								selectedRow++;
								if (selectedRow == 10)
								{
									selectedRow = 0;
								}
							}
							else if (isKeyPressed(17) && 0 == 0)
							{
								selectedColumn = 0;
								hintTimer = 0;
								idleTime = 0;
								hintVisible = false;
								selectedRow--;
								if (selectedRow < 0)
								{
									selectedRow = 9;
								}
							}
							else if (!isKeyPressed(16))
							{
								if (isKeyPressed(15))
								{
									hintTimer = 0;
									idleTime = 0;
									hintVisible = false;
									int missing;
									// Rows that are not full have only five columns, so the column
									// wraps at 5 instead of 6.
									if (isFullRow(selectedRow))
									{
										missing = 0;
									}
									else
									{
										missing = 1;
									}
									int columns = 6 - missing;
									selectedColumn--;
									if (selectedColumn < 0)
									{
										selectedColumn = columns - 1;
									}
								}
							}
							else
							{
								hintTimer = 0;
								idleTime = 0;
								hintVisible = false;
								selectedColumn++;
								int missing;
								if (isFullRow(selectedRow))
								{
									missing = 0;
								}
								else
								{
									missing = 1;
								}
								if (selectedColumn == 6 - missing)
								{
									selectedColumn = 0;
								}
							}
							//Rebuild the row text when the row changes
							if (selectedRow != previousRow)
							{
								// The old text is dropped and collected before the rebuild so both
								// copies are not held in memory at once.
								rowText = null;
								System.gc();
								char[][] strings;
								if (customText == null)
								{
									strings = loadStrings(0);
								}
								else
								{
									strings = customText;
								}
								rowText = buildRowText(strings);
							}
							// Returning here skips the prompt handling below while no prompt is
							// pending.
							previousRow = selectedRow;
							return;
						}
						// A pending prompt waits for the fire or left soft key and then opens the
						// confirmation dialog with select and back commands.
						if (!isKeyPressed(14) && !isKeyPressed(21))
						{
							break;
						}
						secondPromptPending = false;
						addMenuItem(22, -12, "".toCharArray(), -2, -4, getSelectCommand(), getBackCommand());
						addMenuText(22, 0, "".toCharArray(), null, -4);
						TileMap dialog = createDialog();
						dialog.setRightCommand(getBackCommand(), -4);
						rightCommand = getBackCommand();
						dialog.setLeftCommand(getSelectCommand(), -2);
						leftCommand = getSelectCommand();
						return;
					}
					if (!isKeyPressed(14) && !isKeyPressed(21))
					{
						break;
					}
					promptPending = false;
					addMenuItem(22, -12, "".toCharArray(), -2, -4, getSelectCommand(), getBackCommand());
					addMenuText(22, 0, "".toCharArray(), null, -4);
					TileMap dialog = createDialog();
					dialog.setRightCommand(getBackCommand(), -4);
					rightCommand = getBackCommand();
					dialog.setLeftCommand(getSelectCommand(), -2);
					leftCommand = getSelectCommand();
					return;
				}
				case 15:
					updateFade(elapsed);
					if (getFadeLevel() == -4096)
					{
						prepareGrid();
						resetGrid();
						setState(14);
						return;
					}
					break;
				case 17:
					updateFade(elapsed);
					if (getFadeLevel() == -4096)
					{
						if (!hasActiveGame())
						{
							setState(16);
							return;
						}
						setState(5);
						return;
					}
					break;
				default:
					break;
			}
			return;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			return;
		}
	}
}
