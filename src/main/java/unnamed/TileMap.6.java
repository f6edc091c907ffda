package unnamed;
import java.util.Vector;

public class TileMap {	
	
	public static final int[][] glyphOffsets;
	public static final int[] LOOKUP_TABLE;
	
	private byte[] cellIndex;
	private int[] auxValues;
	private int auxValue;
	private int auxCount;
	private boolean[] auxFlags;
	private int frameCounter2;
	private int[] auxTable;
	
	public Vector commandQueue;
	public static boolean debugMode;
	public static TileMap bgPanel;
	public static TileMap bottomLayer;
	
	public boolean allied;
	public int colorCode;
	public int depth;
	public boolean[] builtFlags;
	public boolean[] researched;
	public int sumOfResearch;
	public boolean ready;
	public int level;
	public int[] alphas;
	public boolean dirty2;
	public int armyStrength;
	public int[] scores;
	public boolean focused;
	public int hintIndex;
	public int lastIndex;
	public int hintMode;
	public int[] cheatCounters;
	public int highlightCell;
	public boolean needsRedraw;
	public int cheatState;
	public char[][] footerText;
	
	public int frameCounter;
	public int delayTurns;
	public int gold;
	public int stepsLeft;
	public int consecutiveTurns;

	private void queueEvent(int i, int j)
	{
		ActionRouter ak = null;
		
		switch (j)
		{
		case 100:
			ak = ActionRouter.create(9);
			ak.setReward(1000, lengthOf(GameScreen.instance.currentPlayer));
			break;
		case 103:
		case 111:
			// Cases 103 and 111 need an unrestricted state and a score of at least 500. Otherwise
			// the cell's alpha is cleared to -1 and nothing is queued.
			if (!isRestricted() && scores[GameScreen.instance.currentPlayer] >= 500)
			{
				ak = ActionRouter.create(23);
				// The amount is 1 to 5 because Math.abs of a nextInt() value is non-negative. The
				// one exception is Integer.MIN_VALUE, where Math.abs returns a negative number.
				int amount = Math.abs(GameScreen.instance.localRandom.nextInt()) % 5 + 1;
				ak.setAmount(10 * amount);
				ak.setTarget(-1);
				ak.setPosition(i);
				addCommand(ak);
				boolean hasOff = false;
				if (!builtFlags[GameScreen.instance.currentPlayer])
				{
					// Case 111 always takes the type 25 branch. Case 103 takes it with a 6-in-10
					// chance.
					boolean flag = j == 111;
					if (!flag && (Math.abs(GameScreen.instance.localRandom.nextInt()) % 10) < 6) { flag = true; } // 60% chance
					if (!flag)
					{
						ak = ActionRouter.create(24);
						// The bonus scales the score by the amount, rounded to hundreds. For
						// example, a score of 800 with amount 3 gives (80*3+50)/100 = 2, so the
						// bonus is 200.
						int dl = (((scores[GameScreen.instance.currentPlayer] / 10) * amount) + 50) / 100;
						ak.setBonus(dl * 100);
						addCommand(ak);
					}
					else
					{
						hasOff = true;
						ak = ActionRouter.create(25);
						ak.setTarget(-1);
						ak.setPosition(i);
						addCommand(ak);
					}
				}
				else
				{
					hasOff = true;
					ak = ActionRouter.create(26);
					ak.setMode(1);
					ak.setTarget(-1);
					ak.setPosition(i);
					addCommand(ak);
				}
				// After a type 25 or type 26 result, there is a further 1-in-5 chance of a type 27
				// command.
				if (hasOff)
				{
					if ((Math.abs(GameScreen.instance.localRandom.nextInt()) % 5) == 0)
					{
						ak = ActionRouter.create(27);
						ak.setPlayer(GameScreen.instance.currentPlayer);
						addCommand(ak);
					}
				}
			}
			else
			{
				alphas[i] = -1;
			}
			// Returns because every command in this case was already queued above. It skips the
			// common position, target and player setup at the end.
			return;
		case 110:
			ak = ActionRouter.create(15);
			break;
		case 108:
			if (!builtFlags[GameScreen.instance.currentPlayer])
			{
				ak = ActionRouter.create(26);
				ak.setMode(0);
				// Case 108 only works once per player. Afterwards the cell is marked 111 and
				// builtFlags blocks further type 26 commands.
				alphas[i] = 111;
				builtFlags[GameScreen.instance.currentPlayer] = true;
			}
			else
			{
				alphas[i] = -1;
			}
			break;
		case 104:
			ak = ActionRouter.create(18);
			ak.setLevel(1);
			break;
		case 102:
			ak = ActionRouter.create(16);
			stepsLeft++;
			break;
		case 109:
			if (frameCounter == 19)
			{
				alphas[i] = -1;
			}
			else
			{
				ak = ActionRouter.create(22);
			}
			break;
		case 105:
		case 106:
		case 107:
			ak = ActionRouter.create(17);
			ak.setPlayer(GameScreen.instance.currentPlayer);
			ak.setReward(j, 1);
			break;
		case 112:
			ak = ActionRouter.create(36);
			break;
		}
		if (ak != null)
		{
			ak.setPosition(i);
			ak.setTarget(-1);
			ak.setPlayer(GameScreen.instance.currentPlayer);
			addCommand(ak);
		}
	}
	
	public void addCommand(ActionRouter ak)
	{
		boolean flag = false;
		// Keeps the queue ordered by ascending getPriority(); a new command goes before the first
		// strictly higher priority, so equal priorities stay in insertion order.
		for (int i = 0; i < commandQueue.size(); i++)
		{
			ActionRouter ak2 = (ActionRouter) commandQueue.elementAt(i);
			if (ak.getPriority() < ak2.getPriority())
			{
				commandQueue.insertElementAt(ak, i);
				flag = true;
				break;
			}
		}
		if (!flag)
		{
			commandQueue.addElement(ak);
		}
		
		// The hint and message ranges below are only set outside versus mode. Versus mode uses the
		// second switch, which covers just types 2, 7, 37 and 1.
		if (!GameScreen.instance.isVersusMode(GameScreen.instance.currentCiv))
		{
			switch (ak.getType())
			{
			case 1:
				if (!allied)
				{
					setRange(1, 217, 0);
					setRange(1, 218, 0);
				}
				else
				{
					setRange(1, 238, 0);
				}
				break;
			case 2:
				if (frameCounter == 19 && !allied)
				{
					setRange(1, 216, 0);
				}
				break;
			case 4:
				if (!GameScreen.instance.hasFlags(2))
				{
					GameScreen.instance.orFlags(2);
					setRange(1, 213, 0);
				}
				break;
			case 5:
				if (!GameScreen.instance.hasFlags(128))
				{
					GameScreen.instance.orFlags(128);
					setRange(1, 221, 0);
				}
				break;
			case 7:
			{
				// Flag 1 is set the first time, so the range 288 message appears once per game and
				// later type 7 commands get range 212.
				if (!GameScreen.instance.hasFlags(1))
				{
					GameScreen.instance.orFlags(1);
					setRange(2, 288, 0);
				}
				else
				{
					setRange(1, 212, 0);
				}
				int ind = 241;
				// pairs of attribute index and text index
				int[] primBytes = new int[30];
				primBytes[0] = 0;
				primBytes[1] = 242;
				primBytes[2] = 6;
				primBytes[3] = 243;
				primBytes[4] = 7;
				primBytes[5] = 244;
				primBytes[6] = 9;
				primBytes[7] = 245;
				primBytes[8] = 11;
				primBytes[9] = 246;
				primBytes[10] = 10;
				primBytes[11] = 248;
				primBytes[12] = 8;
				primBytes[13] = 249;
				primBytes[14] = 12;
				primBytes[15] = 256;
				primBytes[16] = 13;
				primBytes[17] = 250;
				primBytes[18] = 14;
				primBytes[19] = 251;
				primBytes[20] = 2;
				primBytes[21] = 252;
				primBytes[22] = 4;
				primBytes[23] = 247;
				primBytes[24] = 3;
				
				boolean flag2 = false;
				
				primBytes[25] = 253;
				primBytes[26] = 1;
				primBytes[27] = 254;
				primBytes[28] = 5;
				primBytes[29] = 255;
				
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < primBytes.length; i+=2)
				{
					if (GameScreen.instance.hasAttribute(GameScreen.instance.currentCiv, primBytes[i]))
					{
						// Separators go only between texts that are actually appended, so the list
						// has no leading comma. If no attribute matches, an empty string is passed
						// to addText.
						if (flag2)
						{
							sb.append(", ");
						}
						sb.append(((BaseCanvas) GameScreen.instance).getText(primBytes[i + 1], footerText, 4));
						flag2 = true;
					}
				}
				
				addText(7, ind, 0, sb.toString().toCharArray());
				// Returns early, so the type 16 follow-up check at the end is skipped. That has no
				// effect for type 7.
				return;
			}
			case 8:
			{
				if (!GameScreen.instance.hasFlags(4))
				{
					int slot;
					// Finds the first of slots 0 to 4 whose action is 101. Flag 4 is set only when
					// such a slot exists, so the hint can still fire on a later type 8 command.
					for (slot = 0; slot < 5 && getSlotAction(slot) != 101; slot++) {}
					if (slot < 5)
					{
						GameScreen.instance.orFlags(4);
						setRange(4, 290, slot);
					}
				}
				if (!GameScreen.instance.hasFlags(2))
				{
					hintIndex = 0;
					hintMode = 2;
					setRange(3, 289, 10);
				}
				break;
			}
			case 9:
				if (!GameScreen.instance.hasFlags(16))
				{
					GameScreen.instance.orFlags(16);
					setRange(4, 292, ak.getTarget());
				}
				else if ((Math.abs(GameScreen.instance.localRandom.nextInt()) % 100) < 20)
				{
					setRange(1, 223, 0);
				}
				break;
			case 14:
				setRange(1, 215, 0);
				break;
			case 16:
				if (ak.getTarget() != -1)
				{
					if (!GameScreen.instance.hasFlags(32))
					{
						GameScreen.instance.orFlags(32);
						setRange(4, 294, ak.getTarget());
					}
					else if ((Math.abs(GameScreen.instance.localRandom.nextInt()) % 100) < 20)
					{
						setRange(1, 225, 0);
					}
				}
				else
				{
					if (!GameScreen.instance.hasFlags(64))
					{
						GameScreen.instance.orFlags(64);
						setRange(3, 293, ak.getPosition());
					}
					else if ((Math.abs(GameScreen.instance.localRandom.nextInt()) % 100) < 20)
					{
						setRange(1, 225, 0);
					}
				}
				break;
			case 17:
				if (ak.getTarget() != -1)
				{
					if (!GameScreen.instance.hasFlags(256))
					{
						GameScreen.instance.orFlags(256);
						setRange(4, 295, ak.getTarget());
					}
				}
				else
				{
					if (!GameScreen.instance.hasFlags(512))
					{
						GameScreen.instance.orFlags(512);
						setRange(3, 296, ak.getPosition());
					}
					else
					{
						setRange(1, 230, 0);
					}
				}
				break;
			case 37:
				setRange(1, 214, 0);
				break;
			case 15:
				if (!GameScreen.instance.hasFlags(8))
				{
					GameScreen.instance.orFlags(8);
					setRange(3, 291, ak.getPosition());
				}
				else
				{
					setRange(1, 222, 0);
				}
				break;
			case 18:
				if (ak.getLevel() == 1)
				{
					if (!GameScreen.instance.hasFlags(1024))
					{
						GameScreen.instance.orFlags(1024);
						if (ak.getPosition() == -1)
							setRange(4, 297, ak.getTarget());
					}
					else
					{
						setRange(1, 228, ak.getTarget());
					}
				}
				else
				{
					setRange(1, 229, ak.getTarget());
				}
				break;
			case 10:
				if (ak.getKind() == 3)
				{
					setRange(1, 226, ak.getCount() * 3);
				}
				else if (ak.getKind() == 4)
				{
					setRange(1, 227, ak.getCount() * 4);
				}
				break;
			case 22:
				setRange(1, 224, 0);
				break;
			case 23:
				setRange(1, 231, ak.getAmount());
				break;
			case 24:
				setRange(1, 232, ak.getBonus());
				break;
			case 20:
				switch (ak.getSubtype())
				{
				case 1:
					setRange(1, 219, 0);
					break;
				}
				break;
			case 21:
				setRange(1, 220, 0);
				break;
			case 26:
				if ((ak.getTarget() == -1) && (ak.getPosition() == -1))
				{
					setRange(1, 234, 0);
				}
				else
				{	
					if (ak.getMode() == 0)
					{
						setRange(1, 234, 0);
					}
					else
					{
						setRange(1, 235, 0);
					}
				}
				break;
			case 25:
				setRange(1, 233, 0);
				break;
			case 28:
				setRange(1, 237, 0);
				break;
			case 27:
				setRange(1, 236, 0);
				break;
			}
		}
		else
		{
			switch (ak.getType())
			{
			case 2:
				if (GameScreen.instance.currentPlayer == 1)
				{
					setRange(6, 299, 0);
				}
				// Returns rather than breaks. A type 2 command never reaches the type 16 check.
				return;
			case 7: setRange(6, 298, 0); break;
			case 37:
			{
				int num;
				if (ak.getResult() != 0)
				{
					num = 308;
				}
				else
				{
					num = 309;
				}
				setRange(6, num, 0);
				break;
			}
			case 1:
				if (scores[1] != scores[0])
				{
					int num;
					if (scores[1] > scores[0])
					{
						num = 310;
					}
					else
					{
						num = 311;
					}
					setRange(6, num, 0);
				}
				else
				{
					// Equal scores use range kind 5 with text 192 instead of a win or loss
					// message.
					setRange(5, 192, 0);
				}
				break;
			}
		}
		
		if (ak.getType() == 16)
		{
			if (ak.getTarget() == -1)
			{
				// A type 16 command with no target enqueues a type 42 follow-up through this same
				// method. That follow-up has a different type, so the recursion stops after one
				// level.
				ActionRouter ak2 = ActionRouter.create(42);
				ak2.setPosition(ak.getPosition());
				ak2.setTarget(-1);
				ak2.setPlayer(GameScreen.instance.currentPlayer);
				addCommand(ak2);
			}
		}
	}
	
	public void unlockReadyResearch(int i)
	{
		// Only the first 12 techs are checked unless the civ has attribute 6, which extends the
		// range to 24.
		int len = !GameScreen.instance.hasAttribute(GameScreen.instance.currentCiv, 6) ? 12 : 24;
		int offset = 0;
		for (int k = 0; k < len; k++) // check research techs
		{
			if (!researched[k])
			{
				int m;
				// The loop breaks at the first dependency for which isDisabled is false. Reaching
				// m == length therefore means every dependency glyphOffsets[k] returned true, and
				// an empty dependency list unlocks the tech right away.
				for (m = 0; m < glyphOffsets[k].length; m++) // check each dependency
				{
					if (!isDisabled(glyphOffsets[k][m])) {
						break;
					}
				}
				if (m == glyphOffsets[k].length) // all dependencies met
				{
					// The reward doubles for each tech unlocked in the same call: 1000, then 2000,
					// then 4000, and so on. Offset counts these unlocks and also drives the
					// achievement 0 threshold of 4.
					int bit = 1000 << offset;
					ActionRouter ak = ActionRouter.create(5);
					ak.setPosition(i);
					ak.setReward(bit, lengthOf(GameScreen.instance.currentPlayer));
					ak.setResearch(k);
					ak.setPlayer(GameScreen.instance.currentPlayer);
					addCommand(ak);
					// Set as soon as a tech is queued, so later calls never unlock it again.
					researched[k] = true;
					GameScreen.instance.incrementHits();
					offset++;
					if (isBitSet(k)) // tech is special
					{
						depth++;
						ak = ActionRouter.create(35);
						ak.setPosition(i);
						ak.setSpecialResearch(k);
						ak.setReward(bit, lengthOf(GameScreen.instance.currentPlayer));
						ak.setResearch(k);
						ak.setPlayer(GameScreen.instance.currentPlayer);
						addCommand(ak);
					}
				}
			}
		}
		
		if (!GameScreen.instance.hasBit(0))
		{
			if (((offset >= 4) && GameScreen.instance.currentPlayer == 0))
			{
				ActionRouter ak = ActionRouter.create(20);
				ak.setAchievement(0);
				addCommand(ak);
			}
		}
		sumOfResearch += offset;
		if (!GameScreen.instance.hasBit(4))
		{
			if ((sumOfResearch >= 10) && GameScreen.instance.currentPlayer == 0)
			{
				ActionRouter ak = ActionRouter.create(20);
				ak.setAchievement(4);
				addCommand(ak);
			}
		}
		if (!GameScreen.instance.hasBit(8))
		{
			if ((GameScreen.instance.fadeSteps >= 1000) && GameScreen.instance.currentPlayer == 0)
			{
				ActionRouter ak = ActionRouter.create(20);
				ak.setAchievement(8);
				addCommand(ak);
			}
		}
	}

	public void useTile(int m, int k)
	{
		int pos = getCell(m, k);
		if (pos != -1)
		{
			ActionRouter ak = ActionRouter.create(4);
			// The cell index is row-major with 5 columns. For example, m=2 and k=3 gives cell 13.
			int cellPos = m * 5 + k;
			ak.setPlayer(GameScreen.instance.currentPlayer);
			ak.setPosition(cellPos);
			ak.setTarget(pos);
			ak.setReward(200, lengthOf(GameScreen.instance.currentPlayer));
			addCommand(ak);
			boolean real = false;
			for (int n = 0; n < cellIndex.length; n++)
			{
				if (cellIndex[n] == cellPos)
				{
					real = true;
					break;
				}
			}
			if (real)
			{
				// Changes the reward on the command that is already queued; the object has no
				// copy. Cells listed in cellIndex add 5000 and also queue a type 28 command.
				ak.setReward(ak.getReward() + 5000, lengthOf(GameScreen.instance.currentPlayer));	
				ak = ActionRouter.create(28);
				ak.setPosition(cellPos);
				ak.setPlayer(GameScreen.instance.currentPlayer);
				addCommand(ak);
			}
			// A result of -2 still queues the command but does not count toward consecutiveTurns.
			if (pos != -2)
			{
				consecutiveTurns++;
				if (!GameScreen.instance.hasBit(1))
				{
					if (consecutiveTurns == 5 && GameScreen.instance.currentPlayer == 0)
					{
						ak = ActionRouter.create(20);
						ak.setAchievement(1);
						addCommand(ak);
					}
				}
			}
			GameScreen.instance.incrementMisses();
			int dL2 = GameScreen.instance.pageCount;
			if (!GameScreen.instance.hasBit(2))
			{
				if ((dL2 >= 10000) && GameScreen.instance.currentPlayer == 0)
				{
					ak = ActionRouter.create(20);
					ak.setAchievement(2);
					addCommand(ak);
				}
			}
			
			highlightCell = -1;
			lastIndex = -1;
		}
	}

	public void handleCheatCode(String str)
	{
		// Codes are ignored once cheatState is non-zero. Codes #1224 and #2273 set it to -1, which
		// disables all further codes.
		if (cheatState != 0) return;

		boolean flag = false;
		if (str.equals("#1138"))
		{
			flag = true;
			level = 0;
		}
		else if (str.equals("#1224"))
		{
			frameCounter = 18;
			cheatState = -1;
			focused = false;
			addCommand(ActionRouter.create(3));
		}
		else if (str.equals("#0971"))
		{
			addProgress(0, 2000000);
		}
		else if (str.equals("#0179"))
		{
			if (GameScreen.instance.isVersusMode(GameScreen.instance.currentCiv))
			{
				addProgress(1, 2000000);
			}
		}
		else if (str.equals("#4260"))
		{
			if (cheatCounters[0] < 4)
			{
				cheatCounters[0]++;
			}
		}
		else if (str.equals("#1999"))
		{
			delayTurns = 5;
		}
		else if (str.equals("#6660"))
		{
			builtFlags[0] = true;
			ActionRouter ak = ActionRouter.create(26);
			ak.setMode(1);
			ak.setTarget(-1);
			ak.setPosition(-1);
			addCommand(ak);
		}
		else if (str.equals("#1313"))
		{
			level = 1;
			flag = true;
		}
		else if (str.equals("#1317"))
		{
			flag = true;
			level = 5;
		}
		else if (str.equals("#1318"))
		{
			level = 6;
			flag = true;
		}
		else if (str.equals("#1319"))
		{
			level = 7;
			flag = true;
		}
		else if (str.equals("#1428"))
		{
			flag = true;
			level = 4;
		}
		else if (str.equals("#1309"))
		{
			flag = true;
			level = 2;
		}
		else if (str.equals("#0666"))
		{
			flag = true;
			level = 3;
		}
		else if (str.equals("#1976"))
		{
			addProgress(0, 10000);
		}
		else if (str.equals("#2274"))
		{
			debugMode = true;
		}
		else if (str.equals("#376478667"))
		{
			if (colorCode != 0x8000)
			{
				colorCode = 0x8000;
			}
			else
			{
				colorCode = 0xFF0000;
			}
		}
		else if (str.equals("#2273"))
		{
			for (int i = 0; i < 25; i++)
			{
				alphas[i] = -1;
			}
			needsRedraw = true;
			dirty2 = true;
			allied = true;
			depth = GameScreen.instance.countSetBits(GameScreen.instance.currentCiv);

			ActionRouter ak = ActionRouter.create(21);
			// The reward grows with the frames remaining. For example, frameCounter 16 gives 10000
			// + 2500*4 = 20000.
			ak.setReward(10000 + 2500 * (20 - frameCounter), lengthOf(0));
			ak.setPlayer(0);
			ak.setPosition(12);
			addCommand(ak);

			cheatState = -1;
			focused = false;
		}
		if (flag)
		{
			addCommand(ActionRouter.create(6));
		}
	}
	
	public void queueTurnSummary()
	{
		// entries are stored in pairs
		int[] entries = new int[6];
		int ind = 0;
		if (cheatCounters[0] > 0)
		{
			entries[ind++] = 177;
			entries[ind++] = 29;
		}
		if (GameScreen.instance.isVersusMode(GameScreen.instance.currentCiv))
		{
			if (scores[0] > scores[1])
			{
				entries[ind++] = 175;
				entries[ind++] = 1;
			}
		}
		else if (allied)
		{
			entries[ind++] = 175;
			entries[ind++] = 1;
		}
		
		// Checking entries[0] only works because 177 is always written first when it is present.
		if ((entries[0] == 177) && (20 - frameCounter) == cheatCounters[0])
		{
			addCommand(ActionRouter.create(29));
			return;
		}
		if (ind != 0)
		{
			// The closing pair 176/30 is added only when at least one other pair exists, so
			// entries needs at most 6 slots.
			entries[ind++] = 176;
			entries[ind++] = 30;
			int[] ints = new int[ind];
			for (int i = 0; i < ind; i++)
			{
				ints[i] = entries[i];
			}
			ActionRouter ak = ActionRouter.create(13);
			ak.setHeader(178);
			ak.setHeaderValue(getWeight(0, 20 - frameCounter));
			ak.setStyle(5);
			ak.setEntries(ints);
			addCommand(ak);
			return;
		}
		addCommand(ActionRouter.create(30));
	}

	public boolean tryApplyEffect(int i, ActionRouter ak)
	{
		int ind = GameScreen.instance.getFlagValue(GameScreen.instance.currentCiv);
		if (!debugMode)
		{
			if (ind != i)
			{
				byte[] bytes = GameScreen.instance.rawBytes;
				if (bytes != null)
				{
					// rawBytes is read as pairs of cell index and event code. Only the first pair
					// matching i is used.
					for (int n = 0; n < bytes.length; n += 2)
					{
						if (i == bytes[n])
						{
							byte mByte = bytes[n + 1];
							if (((mByte == 112) && !GameScreen.instance.isVersusMode(GameScreen.instance.currentCiv)) || ((mByte == 104) && (!GameScreen.instance.hasFlags(1024) || (0 < delayTurns))))
							{
								return false;
							}
							// Event 109 becomes 100 when frameCounter is 19. Otherwise it is
							// refused once getHeight reaches 4.
							if (mByte == 109)
							{
								if (frameCounter != 19)
								{
									if (getHeight(GameScreen.instance.currentPlayer) >= 4)
									{
										return false;
									}
								}
								else
								{
									mByte = 100;
								}
							}
							alphas[i] = mByte;
							queueEvent(i, mByte);
							return true;
						}
					}
				}
				return false;
			}
			// When i equals the civ's flag value, the reward grows by 100 for each remaining frame
			// before event 110 is queued.
			ak.setReward(ak.getReward() + 100 * (20 - frameCounter), ak.getRewardFactor());
			alphas[i] = 110;
			queueEvent(i, 110);
			return true;
		}
		else
		{
			int n = 0;
			for (int m = 0; m < alphas.length; m++)
			{
				// Debug mode fires event 112 on at most the first two cells with alpha below 100,
				// then turns itself off.
				if (alphas[m] < 100)
				{
					n++;
					queueEvent(m, 112);
				}
				if (n == 2)
				{
					break;
				}
			}
			debugMode = false;
			return true;
		}
	}
}
