package unnamed;

/**
 * One queued game command. TileMap.addCommand queues it, and TileMap.update ticks the queue in
 * order until tick reports the command finished.
 */
public class ActionRouter
{
    private int type;
    // Reel column the command comes from, or -1; for type 13 the text id.
    private int target;
    // Board cell (row-major, 5 wide) the command comes from, or -1.
    private int position;
    private int player;
    // Points and the multiplier they are paid with; type 17 keeps its item code here.
    private int reward;
    private int rewardFactor;
    private int amount;
    private int bonus;
    private int mode;
    // Type 18: 1 when it comes from an item, 0 from the timer; type 19: kind of the closed popup.
    private int level;
    // Type 13: popup kind; type 10: number of jokers (only the first of them carries it).
    private int kind;
    // Type 13: number substituted into the text when there is no text.
    private int extra;
    private char[] text;
    // Type 13: pointer x,y for kinds 1 and 6, or (text id, command) option pairs for kinds 5 and 7.
    private int[] points;
    private int research;
    private int specialResearch;
    private int achievement;
    // Type 13: the popup has been put up.
    private boolean shown;

    // The argument is the command type, the number addCommand and tick switch on.
    public static ActionRouter create(int type)
    {
        ActionRouter ak = new ActionRouter();
        ak.type = type;
        return ak;
    }

    // Runs the command on the board; true once it is finished and may leave the queue.
    public boolean tick(TileMap map, int elapsed)
    {
        switch (type)
        {
        case 13:
            // A popup stays unfinished until the player closes it (TileMap then queues type 19).
            if (!shown)
            {
                map.layoutText(kind, target, extra, points, text);
                shown = true;
            }
            return !map.isActive();
        case 20:
            GameScreen.instance.setMaskBit(achievement);
            return true;
        default:
            return true;
        }
    }

    // An unfinished popup holds back the commands queued after it.
    public boolean isBlocking()
    {
        return type == 13;
    }

    // Every command has the same priority, so addCommand keeps them first in, first out.
    public int getPriority()
    {
        return 0;
    }

    public int getType() { return type; }

    public void setTarget(int target) { this.target = target; }
    public void setSlot(int slot) { this.target = slot; }
    public void setTargetId(int id) { this.target = id; }
    public void setHeader(int textId) { this.target = textId; }
    public int getTarget() { return target; }
    // Type 37 arrives from a popup option, whose only value is the player in target.
    public int getResult() { return target; }

    public void setPosition(int position) { this.position = position; }
    public void setSourceId(int id) { this.position = id; }
    public int getPosition() { return position; }

    public void setPlayer(int player) { this.player = player; }
    public void setTicks(int player) { this.player = player; }
    public void setOwnerId(int player) { this.player = player; }

    public void setReward(int reward, int factor) { this.reward = reward; this.rewardFactor = factor; }
    public void setParams(int reward, int factor) { setReward(reward, factor); }
    public void setAmounts(int reward, int factor) { setReward(reward, factor); }
    public int getReward() { return reward; }
    // Type 10 reads its per-joker points under this name.
    public int getCount() { return reward; }
    public int getRewardFactor() { return rewardFactor; }

    public void setAmount(int amount) { this.amount = amount; }
    public int getAmount() { return amount; }

    public void setBonus(int bonus) { this.bonus = bonus; }
    public void setValue(int bonus) { this.bonus = bonus; }
    public int getBonus() { return bonus; }

    public void setMode(int mode) { this.mode = mode; }
    public void setVariant(int mode) { this.mode = mode; }
    public int getMode() { return mode; }

    public void setLevel(int level) { this.level = level; }
    public void setCount(int level) { this.level = level; }
    public void setIntArg(int level) { this.level = level; }
    public int getLevel() { return level; }

    public void setKind(int kind) { this.kind = kind; }
    public void setStyle(int kind) { this.kind = kind; }
    public void setTotal(int kind) { this.kind = kind; }
    public int getKind() { return kind; }

    public void setExtra(int extra) { this.extra = extra; }
    public void setHeaderValue(int extra) { this.extra = extra; }

    public void setText(char[] text) { this.text = text; }

    public void setPosition(int[] points) { this.points = points; }
    public void setEntries(int[] points) { this.points = points; }

    public void setResearch(int research) { this.research = research; }
    public void setSpecialResearch(int research) { this.specialResearch = research; }

    public void setAchievement(int achievement) { this.achievement = achievement; }
    public int getSubtype() { return achievement; }
}
