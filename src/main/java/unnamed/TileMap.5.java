package unnamed;

// Layout of popup text and pointer icons, the end-of-level summary panel and the
// effects of the items collected on the board.
public class TileMap
{
    private static final int[] PATTERN_TABLE;
    public static final int[] DIR_X;

    private int[] sprites;
    private TileMap[] children;
    private int primaryIndex;
    private int secondaryIndex;
    private boolean[] slotTypes;
    private int selection;
    public int panelSize;
    public static TileMap titleFont;
    private char[][] dialogMessage;
    private char[][] optionLabels;
    private char[][] extraLines;
    private int[] optionIds;
    private int[] optionPositions;
    private int returnCount;
    private int buttonIndex;
    private TileMap summaryScroller;
    private TileMap summaryFont;
    private Sprite failIcon;
    private Sprite completeIcon;
    private Sprite passIcon;
    private Sprite frameImage;
    private long lastCommandQueued;
    private Sprite[] images2;
    private int[] buttonPositions;
    private int buttonX2;
    private int buttonCount;
    private int buttonY2;
    private int buttonY;
    private int cursor;
    public int matchCount;
    public int elapsedTotal;
    public boolean[] builtFlags;
    public boolean allFilled;
    public int lineCount;
    public int[] scrollPosition;
    public int[] bonusScore;
    public int scrollOffset;
    public int cellHeight;
    public int total;
    public int[] counts;
    public int levelValue;
    public int cellWidth;
    public TileMap dialogContext;
    public char[][] titleText;
    public char[][] hintText;
    public char[][] statusText;
    public char[][] catchText;
    public char[][] infoText;
    public int stage;
    public int popupWidth;
    public int popupTop;
    public boolean canContinue;
    public boolean canDecline;
    public int choiceCount;
    public int dialogSize;
    public boolean secondGoalMet;
    public int rewardCeiling;
    public int bestTime;
    public int matchSize3;
    public boolean fifthGoalMet;
    public int[] statsX;
    public int cooldown;
    public Sprite[] goalIcons;
    public int baseX;
    public Sprite[] slotOverlays;
    public char[][] abilitiesDescription;
    public char[][] descriptions;
    public boolean showExtras;
    public boolean advancedEffects;
    public int singlePrize;
    public int popupHeight;

    public void layoutText(int kind, int textIndex, int slot, int[] hitBoxes, char[] text)
    {
        Sprite topPointer = GameScreen.instance.getImage(91);
        Sprite rightPointer = GameScreen.instance.getImage(93);
        Sprite leftPointer = GameScreen.instance.getImage(92);
        Sprite bottomPointer = GameScreen.instance.getImage(94);
        Sprite plainPointer = GameScreen.instance.getImage(95);
        Sprite highlight = GameScreen.instance.getImage(96);
        int width = 0;
        this.buttonCount = kind;
        this.buttonY2 = 0;
        this.buttonX2 = 0;
        char[] message;

        switch (this.buttonCount)
        {
            case 1:
            case 6:
                if (this.buttonCount != 1)
                {
                    message = ((BaseCanvas) GameScreen.instance).getText(textIndex, catchText, 6);
                }
                else
                {
                    message = ((BaseCanvas) GameScreen.instance).getText(textIndex, hintText, 3);
                }

                width = GameScreen.instance.getViewX();
                images2 = new Sprite[]
                {
                    plainPointer
                };
                this.buttonPositions = new int[]
                {
                    hitBoxes[0], hitBoxes[1] - plainPointer.halfHeight
                };
                break;

            case 2:
                // popupWidth and popupTop are 12-bit fixed point here and are rounded to pixels
                // before use.
                width = roundFixed(popupWidth);
                message = ((BaseCanvas) GameScreen.instance).getText(textIndex, statusText, 5);
                images2 = new Sprite[]
                {
                    leftPointer
                };
                this.buttonPositions = new int[]
                {
                    roundFixed(popupWidth) - leftPointer.halfWidth,
                    roundFixed(mulFixed(popupHeight << 12, 3768)) + roundFixed(popupTop)
                };
                break;

            case 3:
                {
                    message = ((BaseCanvas) GameScreen.instance).getText(textIndex, statusText, 5);
                    // free space on each side of the cell: left, top, right, bottom
                    int[] distances = new int[4];
                    // Cells sit on a five-column grid: slot % 5 is the column and slot / 5 the
                    // row, so slot 12 maps to column 2, row 2.
                    distances[0] = scaleX(slot % 5) - rightPointer.halfWidth;
                    distances[1] = scaleY(slot / 5) - topPointer.halfHeight;
                    // Right and bottom free space is measured from the cell's far edge, which is
                    // its start plus the cell size less baseX.
                    distances[2] = GameScreen.instance.getViewX() - (scaleX(slot % 5) + cellWidth - baseX) - rightPointer.halfWidth;
                    distances[3] = GameScreen.instance.getViewY() - (scaleY(slot / 5) + cellHeight - baseX) - bottomPointer.halfHeight;
                    Sprite[] pointers = new Sprite[4];
                    pointers[0] = leftPointer;
                    pointers[1] = topPointer;
                    pointers[2] = rightPointer;
                    pointers[3] = bottomPointer;
                    images2 = new Sprite[]
                    {
                        null, highlight
                    };
                    int side = 0;
                    int bestArea = 0;
                    this.buttonPositions = new int[]
                    {
                        0, 0, 0, 0
                    };

                    // the popup goes on the side with the largest free area
                    while (true)
                    {
                        // bestArea holds the best area seen; a side that does not beat it restores
                        // the previous value below, so the last side to exceed the running best
                        // wins.
                        int previousBest = bestArea;

                        if (side >= distances.length)
                        {
                            break;
                        }

                        int distance = distances[side];
                        int extent;

                        // Left and right sides (0 and 2) are weighed against the view height, top
                        // and bottom (1 and 3) against the view width, so area is free depth times
                        // the full span along that edge.
                        if ((side & 1) == 1)
                        {
                            extent = GameScreen.instance.getViewX();
                        }
                        else
                        {
                            extent = GameScreen.instance.getViewY();
                        }

                        int guard = Globals.counter;
                        bestArea = distance * extent;

                        // The constant-false test always takes the second branch, so every side is
                        // judged only by whether its area beats the best so far.
                        if (0 != 0 ? bestArea > previousBest && (side & 1) == 1 : bestArea > previousBest)
                        {
                            images2[0] = pointers[side];

                            if (images2[0] != topPointer && images2[0] != bottomPointer)
                            {
                                width = distances[side];
                                int[] positions = this.buttonPositions;
                                int left;

                                if (images2[0] == rightPointer)
                                {
                                    left = scaleX(slot % 5) + cellWidth - baseX;
                                }
                                else
                                {
                                    // For the left pointer the stored distance doubles as the
                                    // pointer's x, since it is the cell's left edge minus the
                                    // pointer half width.
                                    left = distances[side];
                                }

                                positions[0] = left;
                                // The pointer is centred vertically on the cell: half of the cell
                                // height less the pointer half height.
                                this.buttonPositions[1] = scaleY(slot / 5) + (cellHeight - rightPointer.halfHeight >> 1);
                            }
                            else
                            {
                                width = GameScreen.instance.getViewX();
                                // The pointer is centred horizontally on the cell; this uses the
                                // bottom pointer's half height as its width, so both vertical
                                // pointers are assumed to share that size.
                                this.buttonPositions[0] = scaleX(slot % 5) + (cellWidth - bottomPointer.halfHeight >> 1);
                                int[] positions = this.buttonPositions;
                                int top;

                                if (images2[0] == bottomPointer)
                                {
                                    top = scaleY(slot / 5) + cellHeight - baseX;
                                }
                                else
                                {
                                    top = distances[side];
                                }

                                positions[1] = top;
                            }
                        }
                        else
                        {
                            bestArea = previousBest;
                        }

                        side++;
                    }

                    break;
                }

            case 4:
                message = ((BaseCanvas) GameScreen.instance).getText(textIndex, statusText, 5);
                width = GameScreen.instance.getViewX();
                images2 = new Sprite[]
                {
                    topPointer, highlight
                };
                this.buttonPositions = new int[]
                {
                    scaleX(slot) + (cellWidth - topPointer.halfWidth >> 1), scaleY(5) + baseX - topPointer.halfHeight, 0, 0
                };
                break;

            default:
                if (kind == 5)
                {
                    message = ((BaseCanvas) GameScreen.instance).getText(textIndex, titleText, 1);
                }
                else
                {
                    message = ((BaseCanvas) GameScreen.instance).getText(textIndex, infoText, 4);
                }

                // The width comes from the fixed-point Layout.popupRatio times the view width,
                // both in 12-bit fixed point before rounding.
                width = roundFixed(mulFixed(Layout.popupRatio, GameScreen.instance.getViewX() << 12));
                break;
        }

        // 3686 is 0.9 in 12-bit fixed point
        dialogSize = roundFixed(mulFixed(width << 12, 3686));
        char[][] params = new char[1][];

        // Without caller text the slot number itself becomes the single substituted parameter.
        if (text == null)
        {
            text = Integer.toString(slot).toCharArray();
        }

        params[0] = text;
        // Four pixels are reserved for padding, two on each side, matching the +4 added to line
        // height and width below.
        dialogMessage = BaseCanvas.wrap(dialogContext, message, dialogSize - 4, params);
        this.lineCount = dialogContext.getFirstValue() * dialogMessage.length + 4;
        int maxLineWidth = 0;

        for (int line = 0; line < dialogMessage.length; line++)
        {
            int lineWidth = dialogContext.layoutChars(dialogMessage[line], 0, dialogMessage[line].length);

            if (maxLineWidth < lineWidth)
            {
                maxLineWidth = lineWidth;
            }
        }

        // The dialog only shrinks to its widest wrapped line plus padding; it never grows past the
        // 90% width.
        if (maxLineWidth + 4 < dialogSize)
        {
            dialogSize = maxLineWidth + 4;
        }

        // Kinds 5 and 7 are centred modal dialogs; every other kind is anchored next to its
        // pointer.
        if (this.buttonCount != 7 && this.buttonCount != 5)
        {
            // Up and plain pointers put the popup above the pointer; down puts it below, left and
            // right beside it, vertically centred on the pointer.
            if (images2[0] != topPointer && images2[0] != plainPointer)
            {
                if (images2[0] != bottomPointer)
                {
                    if (images2[0] == rightPointer)
                    {
                        this.buttonX2 = this.buttonPositions[0] + images2[0].halfWidth;
                        this.buttonY2 = this.buttonPositions[1] - (this.lineCount >> 1);
                    }
                    else if (images2[0] == leftPointer)
                    {
                        this.buttonX2 = this.buttonPositions[0] - dialogSize;
                        this.buttonY2 = this.buttonPositions[1] - (this.lineCount >> 1);
                    }
                }
                else
                {
                    this.buttonX2 = this.buttonPositions[0] - (dialogSize >> 1);
                    this.buttonY2 = this.buttonPositions[1] + images2[0].halfHeight;
                }
            }
            else
            {
                this.buttonX2 = this.buttonPositions[0] - (dialogSize >> 1);
                this.buttonY2 = this.buttonPositions[1] - this.lineCount;
            }
        }
        else
        {
            if (hitBoxes != null)
            {
                this.lineCount += dialogContext.getFirstValue();
                buttonIndex = 0;

                // A two-option set whose second and fourth entries are 1 and 30 starts with the
                // second option selected.
                if (hitBoxes.length == 4 && hitBoxes[1] == 1 && hitBoxes[3] == 30)
                {
                    buttonIndex = 1;
                }

                // hitBoxes is read as pairs of text id and value, so its length must be even;
                // option i's text id is at 2 * i.
                this.optionIds = hitBoxes;
                optionLabels = new char[hitBoxes.length >> 1][];
                this.optionPositions = new int[optionLabels.length << 1];
                // Two pixels of spacing between each pair of labels are counted before the label
                // widths are added.
                int totalWidth = 2 * (optionLabels.length - 1);

                for (int option = 0; option < optionLabels.length; option++)
                {
                    // Text id 177 gets the count from counts[0] appended in brackets.
                    if (this.optionIds[option << 1] == 177)
                    {
                        optionLabels[option] = new StringBuffer().append(new String(((BaseCanvas) GameScreen.instance).getText(this.optionIds[option << 1], titleText, 1)))
                                .append("(").append(Integer.toString(counts[0])).append(")").toString().toCharArray();
                    }
                    else
                    {
                        optionLabels[option] = ((BaseCanvas) GameScreen.instance).getText(this.optionIds[option << 1], titleText, 1);
                    }

                    totalWidth += dialogContext.layoutChars(optionLabels[option], 0, optionLabels[option].length);
                }

                // options go side by side when they fit, otherwise one below the other
                boolean horizontal;

                // Options stay horizontal only when the dialog is wider than their total width
                // plus 8 pixels per option; otherwise they stack.
                if (dialogSize <= totalWidth + 4 * optionLabels.length + 4 * optionLabels.length)
                {
                    horizontal = false;
                }
                else
                {
                    horizontal = true;
                }

                int previousLineCount = this.lineCount;
                int extraHeight;

                if (!horizontal)
                {
                    // Stacked options take a line height plus 8 pixels each; a horizontal row
                    // takes two line heights.
                    extraHeight = (dialogContext.getFirstValue() + 8) * optionLabels.length;
                }
                else
                {
                    extraHeight = dialogContext.getFirstValue() * 2;
                }

                this.lineCount = previousLineCount + extraHeight;
                this.buttonX2 = GameScreen.instance.getViewX() - dialogSize >> 1;
                this.buttonY2 = GameScreen.instance.getViewY() - this.lineCount >> 1;
                buttonY = this.buttonY2 + 2;
                // The free width is split into option count plus one equal gaps, so with two
                // options there are gaps before, between and after them.
                int gap = (dialogSize - totalWidth) / (optionLabels.length + 1);
                int optionX = this.buttonX2 + gap;
                // Options start one blank line below the last message line.
                int optionY = buttonY + dialogContext.getFirstValue() * (dialogMessage.length + 1);

                for (int option = 0; option < optionLabels.length; option++)
                {
                    int[] positions = this.optionPositions;
                    int index = (option << 1) + 0;
                    int left;

                    if (!horizontal)
                    {
                        left = this.buttonX2 + (dialogSize - dialogContext.layoutChars(optionLabels[option], 0, optionLabels[option].length) >> 1);
                    }
                    else
                    {
                        left = optionX;
                    }

                    positions[index] = left;
                    this.optionPositions[(option << 1) + 1] = optionY;

                    if (horizontal)
                    {
                        optionX += dialogContext.layoutChars(optionLabels[option], 0, optionLabels[option].length) + gap;
                    }
                    else
                    {
                        // Each stacked option moves down a line height plus 10 pixels.
                        optionY += dialogContext.getFirstValue() + 6 + 4;
                    }
                }
            }
            else
            {
                this.buttonX2 = GameScreen.instance.getViewX() - dialogSize >> 1;
                this.buttonY2 = GameScreen.instance.getViewY() - this.lineCount >> 1;
            }

            Sprite titlePointer = GameScreen.instance.getImage(36);
            images2 = new Sprite[]
            {
                titlePointer
            };
            this.buttonPositions = new int[]
            {
                this.buttonX2 + (dialogSize - titlePointer.halfWidth >> 1),
                this.buttonY2 - roundFixed(mulFixed(titlePointer.halfHeight << 12, 3768))
            };
        }

        boolean withHighlight;

        // Only cell pointers (kinds 3 and 4) draw a highlight, whose half size is kept as a margin
        // when clamping.
        if (this.buttonCount != 4 && this.buttonCount != 3)
        {
            withHighlight = false;
        }
        else
        {
            withHighlight = true;
        }

        // keep the popup inside the screen
        int left = this.buttonX2;
        int marginX;

        if (withHighlight)
        {
            marginX = highlight.halfWidth >> 1;
        }
        else
        {
            marginX = 0;
        }

        if (left - marginX < 0)
        {
            int newLeft;

            if (withHighlight)
            {
                newLeft = highlight.halfWidth >> 1;
            }
            else
            {
                newLeft = 0;
            }

            this.buttonX2 = newLeft;
        }
        else if (this.buttonX2 + dialogSize > GameScreen.instance.getViewX())
        {
            // The extra pixel keeps the right edge strictly inside the view; the same holds for
            // the bottom below.
            this.buttonX2 = GameScreen.instance.getViewX() - dialogSize - 1;
        }

        int top = this.buttonY2;
        int marginY;

        if (withHighlight)
        {
            marginY = highlight.halfHeight >> 1;
        }
        else
        {
            marginY = 0;
        }

        if (top - marginY < 0)
        {
            int newTop;

            if (withHighlight)
            {
                newTop = highlight.halfHeight >> 1;
            }
            else
            {
                newTop = 0;
            }

            this.buttonY2 = newTop;
        }
        else if (this.buttonY2 + this.lineCount > GameScreen.instance.getViewY())
        {
            this.buttonY2 = GameScreen.instance.getViewY() - this.lineCount - 1;
        }

        // For kinds 3 and 4 the highlight is drawn at the clamped popup corner, offset by half its
        // half size.
        if (this.buttonCount == 4 || this.buttonCount == 3)
        {
            this.buttonPositions[2] = this.buttonX2 - (images2[1].halfWidth >> 1);
            this.buttonPositions[3] = this.buttonY2 - (images2[1].halfHeight >> 1);
        }

        // buttonY is recomputed because clamping may have moved buttonY2.
        buttonY = this.buttonY2 + 2;
    }

    public void prepareSummary()
    {
        ((BaseCanvas) GameScreen.instance).pendingScreen = null;
        ((BaseCanvas) GameScreen.instance).returnScreen = GameScreen.instance.getScreen();
        boolean offerExtras;

        // Extras are offered only when the level is done, not in demo mode, and either the level
        // flag is not visible or hasFlag holds.
        if (isDone() && !GameScreen.instance.isUnityDemoMode() && (!GameScreen.instance.isVisible(GameScreen.instance.flagsValue) || hasFlag()))
        {
            offerExtras = true;
        }
        else
        {
            offerExtras = false;
        }

        advancedEffects = offerExtras;
        showExtras = false;
        canContinue = true;
        canDecline = false;
        returnCount = 0;
        cursor = 0;
        choiceCount = 0;

        if (advancedEffects)
        {
            choiceCount = 2;
        }

        summaryScroller.resetCounters(true);
        // The time limit is stored in milliseconds, so 90 becomes 90000.
        int timeLimit = GameScreen.getLayoutWidth(GameScreen.instance.flagsValue) * 1000;
        int targetScore = GameScreen.instance.getScaledTime(GameScreen.instance.flagsValue);
        int targetMatches = GameScreen.instance.countSetBits(GameScreen.instance.flagsValue);
        char[][] messageParams = new char[1][];
        messageParams[0] = Integer.toString(targetScore).toCharArray();
        abilitiesDescription[0] = BaseCanvas.wrap(summaryFont, ((BaseCanvas) GameScreen.instance).getText(194, titleText, 1), GameScreen.instance.getViewX(), messageParams)[0];

        if (rewardCeiling >= targetScore)
        {
            slotOverlays[0] = passIcon;
        }
        else
        {
            slotOverlays[0] = failIcon;
        }

        if (secondGoalMet)
        {
            slotOverlays[1] = passIcon;
        }
        else
        {
            slotOverlays[1] = failIcon;
        }

        // A bestTime of zero means no recorded time and always fails.
        if (bestTime <= timeLimit && bestTime != 0)
        {
            slotOverlays[2] = passIcon;
        }
        else
        {
            slotOverlays[2] = failIcon;
        }

        if (matchSize3 < targetMatches)
        {
            slotOverlays[3] = failIcon;
        }
        else
        {
            slotOverlays[3] = passIcon;
        }

        if (!fifthGoalMet)
        {
            slotOverlays[4] = failIcon;
        }
        else
        {
            slotOverlays[4] = passIcon;
        }

        // The limit is shown as minutes:seconds with seconds padded to two digits, so 90000 ms
        // gives "1:30".
        int limitSeconds = timeLimit / 1000;
        int limitMinutes = limitSeconds / 60;
        int limitRest = limitSeconds % 60;
        StringBuffer buf = new StringBuffer();
        buf.append(limitRest);

        while (buf.length() < 2)
        {
            buf.insert(0, '0');
        }

        buf.insert(0, ':');
        buf.insert(0, limitMinutes);
        messageParams[0] = buf.toString().toCharArray();
        abilitiesDescription[2] = BaseCanvas.wrap(summaryFont, ((BaseCanvas) GameScreen.instance).getText(199, titleText, 1), GameScreen.instance.getViewX(), messageParams)[0];
        messageParams[0] = Integer.toString(targetMatches).toCharArray();
        int matchesTextId = 210;

        // Text 201 is used for one target match or fewer and text 210 otherwise.
        if (targetMatches <= 1)
        {
            matchesTextId = 201;
        }

        abilitiesDescription[3] = BaseCanvas.wrap(summaryFont, ((BaseCanvas) GameScreen.instance).getText(matchesTextId, titleText, 1), GameScreen.instance.getViewX(), messageParams)[0];
        int progress = getProgress(0);
        int matches = matchCount;
        messageParams[0] = Integer.toString(progress).toCharArray();
        descriptions[0] = BaseCanvas.wrap(summaryFont, ((BaseCanvas) GameScreen.instance).getText(195, titleText, 1), GameScreen.instance.getViewX(), messageParams)[0];

        if (getProgress(0) < targetScore)
        {
            goalIcons[0] = slotOverlays[0];
        }
        else
        {
            goalIcons[0] = completeIcon;
        }

        if (!allFilled)
        {
            descriptions[1] = ((BaseCanvas) GameScreen.instance).getText(198, titleText, 1);
            goalIcons[1] = slotOverlays[1];
        }
        else
        {
            descriptions[1] = ((BaseCanvas) GameScreen.instance).getText(197, titleText, 1);
            goalIcons[1] = completeIcon;
        }

        messageParams[0] = Integer.toString(progress).toCharArray();
        int elapsedSeconds = elapsedTotal / 1000;
        int elapsedMinutes = elapsedSeconds / 60;
        int elapsedRest = elapsedSeconds % 60;
        buf.setLength(0);
        buf.append(elapsedRest);

        while (buf.length() < 2)
        {
            buf.insert(0, '0');
        }

        buf.insert(0, ':');
        buf.insert(0, elapsedMinutes);
        messageParams[0] = buf.toString().toCharArray();
        descriptions[2] = BaseCanvas.wrap(summaryFont, ((BaseCanvas) GameScreen.instance).getText(200, titleText, 1), GameScreen.instance.getViewX(), messageParams)[0];

        // Taking exactly the limit still counts as complete.
        if (elapsedTotal > timeLimit)
        {
            goalIcons[2] = slotOverlays[2];
        }
        else
        {
            goalIcons[2] = completeIcon;
        }

        messageParams[0] = Integer.toString(matches).toCharArray();
        descriptions[3] = BaseCanvas.wrap(summaryFont, ((BaseCanvas) GameScreen.instance).getText(202, titleText, 1), GameScreen.instance.getViewX(), messageParams)[0];

        if (matchCount < targetMatches)
        {
            goalIcons[3] = slotOverlays[3];
        }
        else
        {
            goalIcons[3] = completeIcon;
        }

        if (!allSatisfied())
        {
            descriptions[4] = ((BaseCanvas) GameScreen.instance).getText(203, titleText, 1);
            goalIcons[4] = slotOverlays[4];
        }
        else
        {
            descriptions[4] = ((BaseCanvas) GameScreen.instance).getText(204, titleText, 1);
            goalIcons[4] = completeIcon;
        }

        // The panel starts above the screen by the scroll offset, its size and the frame height,
        // and the scroller then moves it in steps.
        int startY = -1 * scrollOffset - panelSize - frameImage.halfHeight * 2;
        summaryScroller.appendEntry(0, startY, 0, 5, 550);
        summaryScroller.appendEntry(0, 5, 0, 5, 50);
        summaryScroller.appendEntry(0, 5, 0, 0, 100);
        lastCommandQueued = 0L;
        char[] continueLabel = ((BaseCanvas) GameScreen.instance).getText(206, titleText, 1);
        int continueWidth = summaryFont.layoutChars(continueLabel, 0, continueLabel.length);
        char[] declineLabel = ((BaseCanvas) GameScreen.instance).getText(207, titleText, 1);
        int labelsWidth = continueWidth + summaryFont.layoutChars(declineLabel, 0, declineLabel.length);

        if (advancedEffects)
        {
            char[] extrasLabel = ((BaseCanvas) GameScreen.instance).getText(376, GameScreen.instance.fallbackLines, 10);
            labelsWidth += summaryFont.layoutChars(extrasLabel, 0, extrasLabel.length);
        }

        // Free width is shared equally among button count plus one gaps.
        int freeSpace = panelSize - labelsWidth;
        int buttons;

        if (advancedEffects)
        {
            buttons = 3;
        }
        else
        {
            buttons = 2;
        }

        int gap;

        if (advancedEffects)
        {
            statsX = new int[buttons];
            gap = freeSpace / (buttons + 1);
            char[] extrasLabel = ((BaseCanvas) GameScreen.instance).getText(376, GameScreen.instance.fallbackLines, 10);
            // The extras button is right-aligned, one gap from the panel edge.
            statsX[2] = panelSize - summaryFont.layoutChars(extrasLabel, 0, extrasLabel.length) - gap;
        }
        else
        {
            statsX = new int[buttons];
            gap = freeSpace / (buttons + 1);
        }

        statsX[0] = gap;
        char[] firstLabel = ((BaseCanvas) GameScreen.instance).getText(206, titleText, 1);
        statsX[1] = statsX[0] + summaryFont.layoutChars(firstLabel, 0, firstLabel.length) + gap;
        scrollPosition[1] = summaryScroller.getIndexedLayer().getShape()[1];
        scrollPosition[0] = summaryScroller.getIndexedLayer().getShape()[0];
    }

    public void addDefaultCommands()
    {
        // Only the first item 108 on the board triggers its action; further ones are discarded.
        boolean revolver = false;

        for (int num = 0; num < 5; num++)
        {
            if (itemAt(num) == 108)
            {
                if (!revolver)
                {
                    revolver = true;
                    ActionRouter ak1 = ActionRouter.create(26);
                    ak1.setVariant(0);
                    ak1.setSlot(num);
                    ak1.setPlayer(GameScreen.instance.pauseTicks);
                    addCommand(ak1);
                }
                else
                {
                    discardItem(num, 100);
                }
            }
        }

        boolean num2 = false;

        for (int num = 0; num < 5; num++)
        {
            if (itemAt(num) == 103)
            {
                // Item 103 pays out only when canGain is false, the player's bonus is at least
                // 500, slot 3 is not used on stage 16, at most five prizes have been given and no
                // other 103 has fired this pass; all others are discarded.
                if (!canGain() && bonusScore[GameScreen.instance.pauseTicks] >= 500 && (num != 3 || 16 > stage || stage > 16)
                        && 4 >= singlePrize && !num2)
                {
                    boolean gotItem = false;
                    singlePrize++;
                    ActionRouter ak1 = ActionRouter.create(23);
                    // The roll is 1 to 5 and the amount ten times that, 10 to 50.
                    int num5 = Math.abs(GameScreen.instance.localRandom.nextInt()) % 5 + 1;
                    ak1.setAmount(num5 * 10);
                    ak1.setSlot(num);
                    ak1.setTarget(-1);
                    addCommand(ak1);
                    num2 = true;

                    if (!builtFlags[GameScreen.instance.pauseTicks])
                    {
                        boolean giveItem;

                        // A roll of 0 to 5 out of 10 gives the item, so 60% get the item and 40% a
                        // score.
                        if (Math.abs(GameScreen.instance.localRandom.nextInt()) % 10 >= 6)
                        {
                            giveItem = false;
                        }
                        else
                        {
                            giveItem = true;
                        }

                        if (!giveItem)
                        {
                            ActionRouter ak2 = ActionRouter.create(24);
                            // The score is a tenth of the bonus times the roll, rounded to the
                            // nearest 100: a bonus of 800 and roll 3 give 240, then 300.
                            ak2.setValue((bonusScore[GameScreen.instance.pauseTicks] / 10 * num5 + 50) / 100 * 100);
                            addCommand(ak2);
                        }
                        else
                        {
                            gotItem = true;
                            ActionRouter ak2 = ActionRouter.create(25);
                            ak2.setSlot(num);
                            ak2.setTarget(-1);
                            addCommand(ak2);
                        }
                    }
                    else
                    {
                        ActionRouter ak2 = ActionRouter.create(26);
                        ak2.setVariant(1);
                        ak2.setSlot(num);
                        ak2.setTarget(-1);
                        addCommand(ak2);
                    }

                    // One time in five, receiving the item also queues action 27.
                    if (gotItem && Math.abs(GameScreen.instance.localRandom.nextInt()) % 5 == 0)
                    {
                        ActionRouter ak2 = ActionRouter.create(27);
                        ak2.setPlayer(GameScreen.instance.pauseTicks);
                        addCommand(ak2);
                    }
                }
                else
                {
                    discardItem(num, 100);
                }
            }
        }

        for (int num = 0; num < 5; num++)
        {
            if (itemAt(num) == 102)
            {
                ActionRouter ak1 = ActionRouter.create(16);
                ak1.setSlot(num);
                ak1.setTarget(-1);
                addCommand(ak1);
            }
        }

        for (int num = 0; num < 5; num++)
        {
            if (itemAt(num) == 104)
            {
                if (0 >= cooldown)
                {
                    ActionRouter ak1 = ActionRouter.create(18);
                    ak1.setCount(1);
                    ak1.setSlot(num);
                    ak1.setTarget(-1);
                    addCommand(ak1);
                }
                else
                {
                    discardItem(num, 100);
                }
            }
        }

        // Items 101 and 102 both count as bridges; item 102 has also queued its own action above.
        int bridges = 0;

        for (int num = 0; num < 5; num++)
        {
            int num6 = itemAt(num);

            if (num6 == 101 || num6 == 102)
            {
                bridges++;
            }
        }

        // Three or more bridges award 1000 per bridge beyond two, and only the first command
        // carries the total, the rest get -1.
        if (2 < bridges)
        {
            boolean foundBridge = true;

            for (int num = 0; num < 5; num++)
            {
                int num6 = itemAt(num);

                if (num6 == 101 || num6 == 102)
                {
                    ActionRouter ak1 = ActionRouter.create(10);
                    ak1.setParams(1000 * (bridges - 2), lengthOf(GameScreen.instance.pauseTicks));
                    ak1.setSlot(num);
                    ak1.setPlayer(GameScreen.instance.pauseTicks);
                    int total;

                    if (foundBridge)
                    {
                        total = bridges;
                    }
                    else
                    {
                        total = -1;
                    }

                    ak1.setTotal(total);
                    addCommand(ak1);
                    foundBridge = false;
                }
            }
        }

        // Achievement 3 needs all five slots to be bridges, only for player 0, and only once.
        if (!GameScreen.instance.hasBit(3) && bridges == 5 && GameScreen.instance.pauseTicks == 0)
        {
            ActionRouter ak1 = ActionRouter.create(20);
            ak1.setAchievement(3);
            ak1.setPlayer(GameScreen.instance.pauseTicks);
            addCommand(ak1);
        }

        for (int num = 0; num < 5; num++)
        {
            int num6 = itemAt(num);

            if (num6 == 105 || num6 == 106 || num6 == 107)
            {
                ActionRouter ak1 = ActionRouter.create(17);
                ak1.setParams(num6, 1);
                ak1.setTarget(-1);
                ak1.setPlayer(GameScreen.instance.pauseTicks);
                ak1.setSlot(num);
                addCommand(ak1);
            }
        }

        boolean trapWorking = false;

        for (int num = 0; num < 5; num++)
        {
            if (itemAt(num) == 109)
            {
                // Only one trap 109 works per pass, and only when the height is under 4 and the
                // stage is not 19.
                if (!trapWorking && 4 > getHeight(GameScreen.instance.pauseTicks) && stage != 19)
                {
                    ActionRouter ak1 = ActionRouter.create(22);
                    ak1.setSlot(num);
                    ak1.setTarget(-1);
                    ak1.setPlayer(GameScreen.instance.pauseTicks);
                    addCommand(ak1);
                    trapWorking = true;
                }
                else
                {
                    discardItem(num, 100);
                }
            }
        }

        for (int num = 0; num < 5; num++)
        {
            if (itemAt(num) == 100)
            {
                ActionRouter ak1 = ActionRouter.create(9);
                ak1.setParams(1000, lengthOf(GameScreen.instance.pauseTicks));
                ak1.setSlot(num);
                ak1.setPlayer(GameScreen.instance.pauseTicks);
                addCommand(ak1);
            }
        }
    }
}
