package unnamed;

/**
 * One queued game command. TileMap.addCommand queues it, and TileMap.update ticks the queue in
 * order until tick reports the command finished.
 */
public class ActionRouter
{
    /**
     * The number create sets and tick switches on; nothing changes it after create.
     */
    private int type;
    // Reel column the command comes from, or -1; for type 13 the text id.
    private int target;
    // Board cell (row-major, 5 wide) the command comes from, or -1.
    private int boardCell;
    private int player;
    // Points and the multiplier they are paid with; type 17 keeps its item code here.
    private int reward;
    /**
     * tick pays reward * rewardFactor, so a factor of 0 pays nothing.
     */
    private int rewardFactor;
    private int amount;
    /**
     * Type 24: points taken off the player's score.
     */
    private int bonus;
    /**
     * Type 26: 0 makes the cherub guard, and any other value clears the guard.
     */
    private int mode;
    // Type 18: 1 when it comes from an item, 0 from the timer; type 19: kind of the closed popup.
    private int level;
    // Type 13: popup kind; type 10: number of jokers (only the first of them carries it).
    private int kind;
    // Type 13: number substituted into the text when there is no text; popup kinds 3 and 4
    // point at this board cell or reel column.
    private int popupSlot;
    private char[] text;
    // Type 13: pointer x,y for kinds 1 and 6, or (text id, command) option pairs for kinds 5 and 7.
    private int[] popupArgs;
    /**
     * Types 5 and 35: the row of TileMap.glyphOffsets that holds the line's cell offsets.
     */
    private int lineIndex;
    /**
     * Type 35: the mark that clearBit removes once the line is paid.
     */
    private int specialLine;
    /**
     * Type 20: the GameScreen mask bit to set.
     */
    private int achievement;
    // Type 13: the popup has been put up; types 0, 1 and 6: their first step has run.
    private boolean firstStepDone;
    // Milliseconds since the command first ran.
    private int runTime;

    // The argument is the command type, the number addCommand and tick switch on.
    public static ActionRouter create(int type)
    {
        ActionRouter command = new ActionRouter();
        command.type = type;
        return command;
    }

    // Runs the command on the board; true once it is finished and may leave the queue.
    public boolean tick(TileMap map, int elapsed)
    {
        // Added before the switch, so the first tick already counts its elapsed time. The reveal
        // and spin steps read this running total, not the single step.
        runTime += elapsed;
        switch (type)
        {
        case 0:
            // The level starts: its bonus squares, special lines and speed bonus are set, and the
            // card shows cell by cell (startReveal() in the board's set-up turned the limit on) before
            // input opens and the level is introduced (type 7).
            if (!firstStepDone)
            {
                // Set first so the set-up below runs once, even though the command stays queued
                // for several ticks.
                firstStepDone = true;
                // Input stays off until the reveal ends and active turns true below.
                map.active = false;
                map.reset();
                map.refreshState();
                map.toggleSelection();
            }
            // Called every tick with the total time until hasLimit drops; until then the command
            // stays queued.
            map.advanceReveal(runTime);
            if (map.hasLimit)
                return false;
            map.active = true;
            map.addCommand(create(7));
            return true;
        case 31:
            // First visit of a level with an introduction: its heading and text stay up until the
            // player presses on, which queues the start (turnPhase 3 in TileMap.update).
            int[] pair = new int[2];
            // pair receives the two text ids for the current level, heading first and then body.
            GameScreen.lookupData(GameScreen.instance.flagsValue, pair);
            map.setLabelA(GameScreen.instance.getText(pair[0], map.footerText, 4));
            map.setLabelB(GameScreen.instance.getText(pair[1], map.footerText, 4));
            map.hasPopup = true;
            map.active = true;
            return true;
        case 6:
            // A spin: the reels get new values and stop one by one over 3 s while the bonus squares
            // hop; the vision count goes down a spin. Then the reel items act and marking starts.
            if (!firstStepDone)
            {
                firstStepDone = true;
                // There is no marking phase while the reels turn; case 8 sets turnPhase 1 once
                // cells can be marked.
                map.turnPhase = -1;
                map.spinReels();
                map.startSpin();
                map.setActive(true);
                map.decrementTimer();
            }
            map.advanceSpin(runTime);
            // stepMode holds while reels are still stopping; returning false keeps the spin at the
            // head of the queue.
            if (map.stepMode)
                return false;
            map.setActive(false);
            // Runs before type 8 is queued, and the queue is first in, first out, so whatever it
            // queues acts before marking.
            map.queueReelItemActions();
            map.addCommand(create(8));
            return true;
        case 8:
            // The reels stand: the cells matching a reel not yet used can be marked, else the
            // turn is over.
            map.findMarkableCells();
            map.requestRedraw();
            if (map.hasAnyCell())
            {
                map.turnPhase = 1;
                map.focused = true;
            }
            else
                map.addCommand(create(3));
            return true;
        case 4:
            // A number is marked: it turns into a star and uses up its reel (-2: one super joker
            // pick), a hidden square shows its item, and the points, with the speed bonus, are
            // paid. Then lines, the red squares and a full card are checked.
            reward += map.pollInput();
            map.alphas[boardCell] = -1;
            // A target of -1 is a super-joker pick, which spends one of stepsLeft instead of a
            // reel; at 0 nothing is spent.
            if (target >= 0)
                map.markSelected(target);
            else if (map.stepsLeft > 0)
                map.stepsLeft--;
            map.revealHiddenSquare(boardCell, this);
            map.addScore(player, reward * rewardFactor);
            map.addLabel(reward, rewardFactor, boardCell);
            map.scoreNewLines(boardCell);
            map.markLevelComplete();
            map.requestRedraw();
            if (map.allFilled())
            {
                // Full card: the bonus of the #2273 code, which ends the level.
                map.cardFilled = true;
                map.turnPhase = -1;
                map.focused = false;
                ActionRouter full = create(21);
                // The bonus falls by 2500 per counted spin. With frameCounter 8 it is 10000 + 2500
                // * 12 = 40000, paid with the player's multiplier.
                full.setReward(10000 + 2500 * (20 - map.frameCounter), map.lengthOf(player));
                full.setPlayer(player);
                // This is the centre of the 5-wide card: 12 / 5 gives row 2, and 12 % 5 gives
                // column 2.
                full.setBoardCell(12);
                map.addCommand(full);
                return true;
            }
            // Recomputed after the mark; with no cell left the turn ends without waiting for
            // input.
            map.findMarkableCells();
            if (!map.hasAnyCell())
            {
                map.turnPhase = -1;
                map.focused = false;
                map.addCommand(create(3));
            }
            return true;
        case 5:
        case 35:
            // A line (35: one of the level's special lines, whose mark then goes): it is paid and
            // lit from the marked cell along its cells.
            map.addScore(player, reward * rewardFactor);
            if (type == 35)
                map.clearBit(specialLine);
            // Style 0 is used for an ordinary line, 2 for a special one.
            map.addHighlight(boardCell, TileMap.glyphOffsets[lineIndex], type == 5 ? 0 : 2, reward, rewardFactor);
            return true;
        case 9:
        case 10:
            // Gold coin or jokers: paid, the points shown over the reel or the square.
            map.addScore(player, reward * rewardFactor);
            // A reel column is passed as a negative number so addLabel can tell it from a cell:
            // column 0 gives -1, column 4 gives -5.
            map.addLabel(reward, rewardFactor, target >= 0 ? -1 - target : boardCell);
            return true;
        case 14:
            // All red squares covered: the bonus is paid and the red squares blink.
            map.addScore(player, reward * rewardFactor);
            // null when there are no red squares, and then nothing blinks. Otherwise the first
            // index is where the blink starts.
            int[] red = map.collectIndices();
            if (red != null)
                map.addHighlight(red[0], red, 3, reward, rewardFactor);
            return true;
        case 21:
            // Full card: paid, rings burst from the centre, and the level is over.
            map.addScore(player, reward * rewardFactor);
            map.addHighlight(boardCell, new int[] {boardCell}, 4, reward, rewardFactor);
            map.addCommand(create(1));
            return true;
        case 17:
            // Multiplier 105, 106 or 107: 2x, 3x or 5x (the reel2x/3x/5x images paint draws for
            // them) on the points paid from now on.
            map.lengths[player] = new int[] {2, 3, 5}[reward - 105];
            return true;
        case 18:
            // Vision on (level 1, from an item) for the 5 spins of the #1999 code; level 0 is the
            // timer's notice that it ran out.
            if (level == 1)
                map.delayTurns = 5;
            return true;
        case 22:
            // A free spin is kept for later (shown as stacked tokens).
            map.cheatCounters[player]++;
            return true;
        case 24:
            // The devil takes his share.
            map.addScore(player, -bonus);
            return true;
        case 26:
            // A cherub arrives to guard (mode 0) or chases a devil away and leaves (mode 1).
            map.builtFlags[player] = mode == 0;
            return true;
        case 28:
            // The bonus square marked (its 5000 came with the mark) is taken off the card.
            int squareIndex = map.indexOfCell(boardCell);
            // -1 means no bonus square sits on the cell, and nothing is removed.
            if (squareIndex != -1)
                map.removeAt(squareIndex);
            return true;
        case 3:
            // The turn is over: the player is asked what next when there is a choice (type 13
            // with options 29, 1 and 30), else the game goes on (type 30).
            map.turnPhase = -1;
            map.focused = false;
            map.queueTurnSummary();
            return true;
        case 29:
            // A kept free spin is used: one more spin that does not count.
            map.cheatCounters[player]--;
            map.turnPhase = 0;
            map.addCommand(create(2));
            return true;
        case 30:
            // The spin counts; the next one may be taken, or the spins are all used up.
            map.incrementFrame();
            if (map.isBelowLimit())
            {
                map.turnPhase = 0;
                map.addCommand(create(2));
            }
            else
                map.addCommand(create(1));
            return true;
        case 1:
            // The level is over: the summary compares this game with the level's records, which
            // are then updated (a covered pattern also opens the next level) and saved. The
            // summary's choice then replays the level, goes back to the map or on to the next level.
            GameScreen screen = GameScreen.instance;
            int levelIndex = screen.flagsValue;
            // The old records are copied into the map before any of them is overwritten, so the
            // summary compares against them. The flag keeps this from running twice while the
            // summary waits.
            if (!firstStepDone)
            {
                firstStepDone = true;
                map.turnPhase = -1;
                map.focused = false;
                map.rewardCeiling = screen.getBestProgress(levelIndex);
                map.secondGoalMet = screen.isSecondaryFlagSet(levelIndex);
                map.bestTime = screen.getBestTime(levelIndex);
                map.bestDepth = screen.getBestDepth(levelIndex);
                map.fifthGoalMet = screen.isFlagSet(levelIndex);
                map.prepareSummary();
                if (map.getScore(0) > map.rewardCeiling)
                    screen.setBestProgress(levelIndex, map.getScore(0));
                if (map.cardFilled)
                    screen.setSecondaryFlag(levelIndex, true);
                // A best time of 0 means none is recorded yet, so any time replaces it.
                if (map.bestTime == 0 || map.elapsedTotal < map.bestTime)
                    screen.setBestTime(levelIndex, map.elapsedTotal);
                if (map.depth > map.bestDepth)
                    screen.setBestDepth(levelIndex, map.depth);
                if (map.allSatisfied())
                    map.advanceLevel();
                // This writes record 1 of the game store.
                screen.saveGame(-1);
            }
            // The command stays queued until the player confirms the summary.
            if (!map.confirmed)
                return false;
            map.clearPending();
            switch (map.extraFlags)
            {
            case 1:
                screen.leaveGame();
                break;
            case 2:
                // Levels sit in rows of 6: after level 5 the next one, 6, is row 1, column 0.
                screen.selectedRow = (levelIndex + 1) / 6;
                screen.selectedColumn = (levelIndex + 1) % 6;
                // falls through: the next level starts as a replay does
            default:
                screen.pending(9);
                break;
            }
            return true;
        case 13:
            // A popup stays unfinished until the player closes it (TileMap then queues type 19);
            // the pirate on the board reacts to what it says.
            if (!firstStepDone)
            {
                // The popup is laid out once; later ticks only wait for it to close.
                map.layoutPopup(kind, target, popupSlot, popupArgs, text);
                map.reactToPopup(kind, target);
                firstStepDone = true;
            }
            return !map.isActive();
        case 19:
            // level holds the kind of the popup that closed.
            map.endPopupReaction(level);
            return true;
        case 20:
            GameScreen.instance.setMaskBit(achievement);
            return true;
        default:
            // 2, 7, 15, 16, 23, 25, 27, 36, 37, 42: their popups come with addCommand and their
            // effect with the command that queued them.
            return true;
        }
    }

    // An unfinished popup holds back the commands queued after it.
    public boolean isBlocking()
    {
        // Only popups block; every other command lets later ones run.
        return type == 13;
    }

    // Every command has the same priority, so addCommand keeps them first in, first out.
    public int getPriority()
    {
        return 0;
    }

    public int getType() { return type; }

    public void setTarget(int target) { this.target = target; }
    public int getTarget() { return target; }

    public void setBoardCell(int boardCell) { this.boardCell = boardCell; }
    public int getBoardCell() { return boardCell; }

    public void setPlayer(int player) { this.player = player; }

    public void setReward(int reward, int factor) { this.reward = reward; this.rewardFactor = factor; }
    public int getReward() { return reward; }
    public int getRewardFactor() { return rewardFactor; }

    public void setAmount(int amount) { this.amount = amount; }
    public int getAmount() { return amount; }

    public void setBonus(int bonus) { this.bonus = bonus; }
    public int getBonus() { return bonus; }

    public void setMode(int mode) { this.mode = mode; }
    public int getMode() { return mode; }

    public void setLevel(int level) { this.level = level; }
    public int getLevel() { return level; }

    public void setKind(int kind) { this.kind = kind; }
    public int getKind() { return kind; }

    public void setPopupSlot(int popupSlot) { this.popupSlot = popupSlot; }

    public void setText(char[] text) { this.text = text; }

    public void setPopupArgs(int[] popupArgs) { this.popupArgs = popupArgs; }

    public void setLineIndex(int lineIndex) { this.lineIndex = lineIndex; }
    public void setSpecialLine(int specialLine) { this.specialLine = specialLine; }

    public void setAchievement(int achievement) { this.achievement = achievement; }
    public int getAchievement() { return achievement; }
}
