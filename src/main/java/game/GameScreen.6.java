package game;

import board.BoardLogic;
import board.MapSprite;
import engine.core.render.ImageRenderer;
import engine.core.sprite.Animator;
import engine.core.sprite.Sprites;
import engine.core.system.GraphicsUtil;
import javax.microedition.lcdui.Graphics;

public final class GameScreen {
    public static boolean paused;
    public static int baseScore = 500;
    public static int goldCoinsAlt = 500;
    public static int maxPercent = 100;
    public static boolean started;
    public static boolean firstRun = true;
    public static int selectedIndex;
    public static int roundIndex;
    static int originX;
    static int originY;
    public static int turnCount;
    public static boolean waiting;
    public static int chosenSlot;
    public static int timer;
    public static int scrollX = 0;
    public static int scrollY = 0;
    /**
     * This also assigns boardSize, giving 70 or 60 in compact layout, so boardMargin is 69 or 59.
     */
    public static final int boardMargin = (boardSize = 70 - (PlatformFlags.compactLayout ? 10 : 0)) - 1;
    private static Animator animator;
    public static MapSprite[] frameSprites;
    static int[] pieceKinds;
    public static int[] positions;
    public static int[] scoreTable;
    public static int[] bonusTable;
    public static MapSprite activePlayer;
    public static int lastIndex = 0;
    int lastMove = -1;
    public static final String[] markers = {"@", "#", "$"};
    private static int animDelay;
    private static int animStep;
    public static byte difficulty = 3;
    public static boolean confirmEnabled = true;
    public static final byte[] slotLimits = {5, 0, 3, 3, 3, 3, 3, 0};
    public static final byte[] keyTable = {-1, -1, -1, -1, -1, -1, -1, -1, 19, 21, 24, 11, 12, 13, 9, 3, 4, 0};
    public static byte tableRow;
    public static byte tableColumn;
    public static boolean useCard;
    public static boolean turnActive;
    public static boolean allUnlocked;
    public static byte[] actionType;
    public static int[] cooldowns = new int[18];
    public static boolean autoHide = true;
    public static byte dataIndex = -1;
    public static int bonusCount;
    public static int bonusMax;
    static int anchorX;
    static int anchorY;
    public static boolean autoPlay;
    private static int[][] boardPositions;
    private int boardIndex;
    public static int idleTicks;
    int frameOffset = 0;
    public static int bestScore;
    private static int introStep;
    private static int bonusLimit;
    private static int saveSlot;
    private static int saveLimit;
    private static boolean loadPending;
    private static int loadSlot;
    private static int loadLimit;
    private static boolean exitPending;
    private static int exitCode;
    private static int exitTimer;
    private static int claimMask;
    public static int roundTotal;
    public static boolean canClaim;
    public static long lastTouchMs;
    private static int[] chosenIndices;
    static boolean hasPending;
    static int pendingTicks;
    static boolean revealing;
    static int scoreCount;
    static boolean closing;
    static int menuState;
    static boolean scoreDirty;
    static boolean scoreLocked;
    static boolean resultShown;
    static int resultDelay;
    static int scoreLow;
    private static int[] advancedRewardTypes;
    private static int[] advancedRewardAmounts;
    private static int[] mediumRewardTypes;
    private static int[] mediumRewardAmounts;
    private static int[] highRewardTypes;
    private static int[] highRewardAmounts;
    private static int[] defaultRewardTypes;
    private static int[] defaultRewardAmounts;
    private static int frameIndex;
    public static int clearedMask;
    public static int currentNode;
    private static int introTimer;
    public static byte mode;
    public static int menuAnimIndex;
    public static boolean wheelConditionSet;
    private static boolean dirty;
    private static int markerFrame;
    public static int markerState;
    static int bonusVisits;
    static boolean backRequested;
    public static int cursor;

    public final void paintWheel(Graphics g) {
        drawHands(g);
        boolean locked = scoreDirty;
        GraphicsUtil.graphics.drawImage(GameCanvas.resources[0].getImage(3 + frameIndex / 2), 120, 160,
                Graphics.HCENTER | Graphics.VCENTER);
        if (locked) {
            GraphicsUtil.graphics.drawImage(
                    GameCanvas.resources[0].getImage(5),
                    120 - GameCanvas.resources[0].getImage(3).getWidth() / 2 + 12,
                    160 + GameCanvas.resources[0].getImage(3).getHeight() / 2 - 12
                            - GameCanvas.resources[0].getImage(5).getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            GraphicsUtil.graphics.drawImage(
                    GameCanvas.resources[0].getImage(6),
                    120 + GameCanvas.resources[0].getImage(3).getWidth() / 2 - 12,
                    160 + GameCanvas.resources[0].getImage(3).getHeight() / 2 - 12
                            - GameCanvas.resources[0].getImage(5).getHeight(),
                    Graphics.TOP | Graphics.RIGHT);
        }
        // frameIndex cycles 0 to 3, so the wheel alternates between images 3 and 4, each held for
        // two frames.
        frameIndex = (frameIndex + 1) % 4;
        if (scoreDirty) {
            for (int i = 0; i < 3; i++) {
                int anim = 0;
                if (scoreLow == i && scoreLocked) {
                    anim = resultDelay;
                }
                drawSlotTile(anim, 68 + i * 51, 176);
            }
            if (isFlagSet((byte) 1)) {
                for (int i = 0; i < 3; i++) {
                    g.drawImage(
                            GameCanvas.resources[0].getImage(chooseOutcome(i)),
                            68 + i * 51,
                            181,
                            Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            // The marker above the chosen slot uses image 7 at first, then 8 and 9 as resultDelay
            // reaches 1 and 2. From 3 onward it is not drawn.
            if (resultDelay < 3) {
                g.drawImage(
                        GameCanvas.resources[0].getImage(7 + (resultDelay > 0 && resultDelay < 3 ? resultDelay : 0)),
                        68 + 51 * scoreLow,
                        146,
                        Graphics.HCENTER | Graphics.VCENTER);
            }
        } else {
            if (closing) {
                // The outer tiles slide toward each other by 10 px per step. The cap of 102 (two
                // tile spacings of 51) stops them once they have traded places, at x 170 and 68.
                int shift = menuState * 10 > 102 ? 102 : menuState * 10;
                for (int i = 0; i < 3; i++) {
                    drawSlotTile(0, 68 + i * 51 + (i == 0 ? shift : i == 2 ? -shift : 0), 176);
                }
            } else {
                if (hasPending) {
                    for (int i = 0; i < 3; i++) {
                        drawSlotTile(revealing ? 3 : 0, 68 + i * 51, 176);
                        if (revealing) {
                            // While revealing, outcome images are clipped above y 176 so they sink
                            // behind the tiles as scoreCount moves them down 5 px per tick. The
                            // clip is restored to the full 240x320 screen after each draw.
                            g.setClip(0, 0, 240, 176);
                        }
                        g.drawImage(
                                GameCanvas.resources[0].getImage(chooseOutcome(i)),
                                68 + i * 51,
                                136 + scoreCount * 5,
                                Graphics.HCENTER | Graphics.VCENTER);
                        g.setClip(0, 0, 240, 320);
                    }
                }
            }
        }
        if (resultShown) {
            GameCanvas.updateDialog();
        }
        dismissDialog();
    }

    private static void drawSlotTile(int baseType, int x, int y) {
        // Action numbers from 690 up draw nothing.
        if (baseType >= 690) {
            return;
        }
        animator.setAction(baseType);
        int lastPart = animator.frame.partCount - 1;
        // Parts are drawn from last to first, so part 0 ends up on top.
        for (int i = lastPart; i >= 0; i--) {
            // The low 12 bits of partData select the sprite and bits 12 to 14 give the transform.
            // For example, 0x3025 loads sprite 37 with transform 3.
            int smId = animator.frame.partData[i] & 0xfff;
            Sprites.pool.load(smId);
            ImageRenderer.drawRegion(
                    Sprites.pool.image,
                    animator.frame.srcX[i],
                    animator.frame.srcY[i],
                    x - animator.getOffsetX(),
                    176 - animator.getOffsetY(),
                    animator.frame.width,
                    animator.frame.height,
                    animator.frame.partData[i] >> 12 & 7,
                    0);
        }
    }

    public final void applyReward() {
        if (resultShown) {
            int[] types = null;
            int[] amounts = null;
            switch (mode) {
                case 0:
                    // This table choice must stay identical to the one in updateTimers. Otherwise
                    // the dialog would name a different reward from the one granted here.
                    if (GraphicsUtil.readValue(1489, 0) >= 2) {
                        types = advancedRewardTypes;
                        amounts = advancedRewardAmounts;
                    } else {
                        types = defaultRewardTypes;
                        amounts = defaultRewardAmounts;
                    }
                    break;
                case 3:
                    switch (difficulty) {
                        case 0:
                            if (GraphicsUtil.readValue(1489, 0) >= 2) {
                                types = advancedRewardTypes;
                                amounts = advancedRewardAmounts;
                            } else {
                                types = defaultRewardTypes;
                                amounts = defaultRewardAmounts;
                            }
                            break;
                        case 1:
                            types = mediumRewardTypes;
                            amounts = mediumRewardAmounts;
                            break;
                        case 2:
                            types = highRewardTypes;
                            amounts = highRewardAmounts;
                            break;
                        case 3:
                            types = defaultRewardTypes;
                            amounts = defaultRewardAmounts;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // chosenIndices maps the picked slot to a table entry. Type 1 adds its amount to
            // baseScore, and type 2 uses the amount as an index into cooldowns, which has 18
            // entries.
            switch (types[chosenIndices[scoreLow]]) {
                case 1:
                    baseScore += amounts[chosenIndices[scoreLow]];
                    break;
                case 2:
                    // The same doubling rule decides the "x2" shown in the result dialog, so both
                    // must change together.
                    if ((autoHide && dataIndex == 4 && categoryOf((byte) types[chosenIndices[scoreLow]]) == 10) || (autoHide && dataIndex == 5 && categoryOf((byte) types[chosenIndices[scoreLow]]) == 20)) {
                        cooldowns[amounts[chosenIndices[scoreLow]]] += 2;
                    } else {
                        cooldowns[amounts[chosenIndices[scoreLow]]]++;
                    }
                    break;
            }
        }
        // bonusVisits makes the detour to state 115 happen once; after that this path goes to
        // state 44.
        if ((autoHide && dataIndex == 6 && bonusVisits == 0) ? true : false) {
            bonusVisits++;
            GameCanvas.requestState(115);
        } else {
            GameCanvas.requestState(44);
        }
    }

    /**
     * Codes 1001 to 1020 map to slots 0 to 19, so 1002 gives 1. Any other code returns the
     * 0x00ffffff sentinel.
     */
    public static int getKeySlot() {
        return GameCanvas.identity(GraphicsUtil.keyCode) >= 1001
                && GameCanvas.identity(GraphicsUtil.keyCode) <= 1020
                        ? GameCanvas.identity(GraphicsUtil.keyCode) - 1001
                        : 0x00ffffff;
    }

    public final void handleKeyInput() {
        if (closeDialog()) {
            return;
        }
        if (resultShown) {
            GameCanvas.showPanel(true);
            return;
        }
        if (!scoreDirty) {
            return;
        }
        if (scoreLocked) {
            return;
        }
        // The first press on a slot key moves the selection there. A second press on the same slot
        // locks the choice.
        if (getKeySlot() != 0x00ffffff) {
            if (scoreLow != getKeySlot()) {
                scoreLow = getKeySlot();
                GameCanvas.playSfx((byte) 1);
            } else {
                scoreLocked = true;
                GameCanvas.playSfx((byte) 2);
            }
        }
        switch (GraphicsUtil.keyCode) {
            case -7:
                // resultShown is false at this point, since that case returned above. Here
                // applyReward only changes state and grants no reward.
                applyReward();
                break;
            case -6:
            case -5:
            case 53:
            case 103:
                scoreLocked = true;
                GameCanvas.playSfx((byte) 2);
                return;
            case -4:
            case 54:
            case 104:
                scoreLow = GraphicsUtil.stepForward(scoreLow, 3, true);
                GameCanvas.playSfx((byte) 1);
                return;
            case -3:
            case 52:
            case 102:
                scoreLow = GraphicsUtil.stepBack(scoreLow, 3, true);
                GameCanvas.playSfx((byte) 1);
                return;
        }
    }

    public static void updateTimers() {
        if (scoreLocked) {
            // Once the choice is locked, resultDelay counts to 12. The result dialog then opens
            // only once, because resultShown guards it.
            if (resultDelay < 12) {
                resultDelay++;
            } else if (!resultShown) {
                resultShown = true;
                int[] types = null;
                int[] amounts = null;
                switch (mode) {
                    case 0:
                        if (GraphicsUtil.readValue(1489, 0) >= 2) {
                            types = advancedRewardTypes;
                            amounts = advancedRewardAmounts;
                        } else {
                            types = defaultRewardTypes;
                            amounts = defaultRewardAmounts;
                        }
                        break;
                    case 3:
                        switch (difficulty) {
                            case 0:
                                if (GraphicsUtil.readValue(1489, 0) >= 2) {
                                    types = advancedRewardTypes;
                                    amounts = advancedRewardAmounts;
                                } else {
                                    types = defaultRewardTypes;
                                    amounts = defaultRewardAmounts;
                                }
                                break;
                            case 1:
                                types = mediumRewardTypes;
                                amounts = mediumRewardAmounts;
                                break;
                            case 2:
                                types = highRewardTypes;
                                amounts = highRewardAmounts;
                                break;
                            case 3:
                                types = defaultRewardTypes;
                                amounts = defaultRewardAmounts;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                GameCanvas.showDialog(
                        160,
                        119,
                        0,
                        new StringBuffer().append("\u5f97\u5230\uff1a").append(types[chosenIndices[scoreLow]] == 1 ? "\u5143\u5b9d" : getRewardName(amounts[chosenIndices[scoreLow]])).append("x").append(types[chosenIndices[scoreLow]] == 1 ? amounts[chosenIndices[scoreLow]] : ((autoHide && dataIndex == 4 && categoryOf((byte) types[chosenIndices[scoreLow]]) == 10) || (autoHide && dataIndex == 5 && categoryOf((byte) types[chosenIndices[scoreLow]]) == 20)) ? 2 : 1).toString(),
                        0,
                        false);
            }
        }
        // The reveal runs in stages: 16 ticks after hasPending it starts revealing, 5 ticks later
        // it starts closing, and 10 ticks after that the tiles accept input (scoreDirty). Each
        // counter keeps rising after its flag is set.
        if (hasPending && ++pendingTicks >= 16 && !revealing) {
            revealing = true;
        }
        if (revealing && ++scoreCount >= 5 && !closing) {
            closing = true;
        }
        if (closing && ++menuState >= 10 && !scoreDirty) {
            scoreDirty = true;
        }
    }

    private static String getLabel(int id) {
        // Strings are stored in pairs, name at 2n and description at 2n + 1. Reward 3 uses entries
        // 6 and 7.
        return GameCanvas.labelStrings.getString(id << 1);
    }

    public static String getRewardName(int codeIndex) {
        return GameCanvas.rewardStrings.getString(codeIndex << 1);
    }

    public static String getRewardDesc(int codeIndex) {
        return GameCanvas.rewardStrings.getString((codeIndex << 1) + 1);
    }

    public final void paintMarker(Graphics g) {
        drawHands(g);
        setState((byte) 8, true);
        switch (markerState) {
            case 4:
            case 7:
                // In two-player mode player 0's marker is drawn at seat 3's position.
                int seat = GameCanvas.twoPlayers && BoardLogic.currentPlayer == 0 ? 3 : BoardLogic.currentPlayer;
                BoardLogic.drawMarker(
                        markerFrame,
                        boardPositions[seat][0],
                        boardPositions[seat][1]);
                break;
        }
        GameCanvas.updateDialog();
    }

    public static void handleBack() {
        switch (GraphicsUtil.keyCode) {
            case -2:
            case 56:
            case 98:
                GameCanvas.requestState(40);
                return;
        }
        if (menuAnimIndex == 1) {
            GameCanvas.showOptions(2, true, true);
        } else {
            GameCanvas.showPanel(false);
        }
    }

    /**
     * Counting from zero, this returns true on every fifth call (1, 2, 3, 4, then 5 resets to 0).
     * selectNext and selectPrev also reset the count, so a held key restarts its delay after each
     * move.
     */
    private static boolean isSixthTick() {
        claimMask = ++claimMask % 6;
        if (claimMask != 5) {
            return false;
        } else {
            claimMask = 0;
            return true;
        }
    }

    public static void selectNext() {
        claimMask = 0;
        // In this state only slots whose bit is set in cursor can be chosen. cursor needs at least
        // one set bit within the slot range, or the loop never ends.
        if (activePlayer.state == -1) {
            // skip slots not set in the selectable mask
            do {
                // The range is the hand plus one extra slot while a drawn tile exists, and the
                // step wraps around at both ends.
                lastIndex =
                        GraphicsUtil.stepBack(lastIndex, BoardLogic.handSize + (BoardLogic.drawnTile > 0 ? 1 : 0), true);
            } while ((cursor >> lastIndex & 1) == 0);
            return;
        }
        lastIndex =
                GraphicsUtil.stepBack(lastIndex, BoardLogic.handSize + (BoardLogic.drawnTile > 0 ? 1 : 0), true);
    }

    public static void selectPrev() {
        claimMask = 0;
        if (activePlayer.state == -1) {
            do {
                lastIndex =
                        GraphicsUtil.stepForward(lastIndex, BoardLogic.handSize + (BoardLogic.drawnTile > 0 ? 1 : 0), true);
            } while ((cursor >> lastIndex & 1) == 0);
            return;
        }
        lastIndex =
                GraphicsUtil.stepForward(lastIndex, BoardLogic.handSize + (BoardLogic.drawnTile > 0 ? 1 : 0), true);
    }

    private static boolean isLocked() {
        switch (actionType[1]) {
            case 2:
            case 3:
                return true;
        }
        return false;
    }

    public final void handleInput() {
        if (BoardLogic.phase != 1) {
            return;
        }
        if (closeDialog()) {
            return;
        }
        switch (GameCanvas.identity(GraphicsUtil.keyCode)) {
            case -7:
                if (activePlayer.done) {
                    return;
                }
                if (activePlayer.state == -1) {
                    activePlayer.state = 0;
                    return;
                }
                if (isLocked()) {
                    return;
                }
                if (confirmEnabled) {
                    chosenSlot = lastIndex;
                    GameCanvas.requestState(86);
                }
                break;
            case -6:
                if (activePlayer.done) {
                    return;
                }
                if (isLocked()) {
                    return;
                }
                GameCanvas.requestState(100);
                break;
        }
        switch (GameCanvas.identity(GraphicsUtil.keyCode)) {
            case -4:
            case 54:
            case 104:
                if (isLocked()) {
                    return;
                }
                selectPrev();
                return;
            case -3:
            case 52:
            case 102:
                if (isLocked()) {
                    return;
                }
                selectNext();
                return;
            case -2:
            case 56:
            case 98:
                if (activePlayer.done) {
                    return;
                }
                backRequested = true;
                GameCanvas.requestState(40);
                break;
        }
        // held keys repeat the selection every sixth tick
        switch (GameCanvas.identity(GraphicsUtil.heldKey)) {
            case -4:
            case 54:
            case 104:
                if (isLocked()) {
                    return;
                }
                if ((isSixthTick() ? false : true)) {
                    return;
                }
                selectPrev();
                break;
            case -3:
            case 52:
            case 102:
                if (isLocked()) {
                    return;
                }
                if ((isSixthTick() ? false : true)) {
                    return;
                }
                selectNext();
                break;
        }
        switch (GameCanvas.identity(GraphicsUtil.keyCode)) {
            case -5:
            case -1:
            case 50:
            case 53:
            case 103:
            case 116:
                if (idleTicks < 3) {
                    return;
                }
                if (activePlayer.done) {
                    return;
                }
                if (isLocked()) {
                    return;
                }
                if (BoardLogic.drawnTile == 0) {
                    return;
                }
                turnActive = true;
                allUnlocked = false;
                autoPlay = false;
                canClaim = false;
                dirty = true;
                // Index handSize is the extra slot for the drawn tile. Discarding it leaves the
                // hand as it was, with nothing to remove or add.
                if (lastIndex == BoardLogic.handSize) {
                    activePlayer.tile = BoardLogic.drawnTile;
                } else {
                    // Tiles pack the suit in the high bits and the rank in the low four bits. For
                    // example, 0x23 is suit 2, rank 3, and hand[] is indexed by suit.
                    activePlayer.tile = BoardLogic.handTiles[lastIndex];
                    activePlayer.hand[activePlayer.tile >> 4] =
                            BoardLogic.removeTile(activePlayer.hand[activePlayer.tile >> 4], activePlayer.tile);
                    if (BoardLogic.drawnTile > 0) {
                        BoardLogic.drawnSuit = BoardLogic.drawnTile >> 4;
                        BoardLogic.drawnRank = BoardLogic.drawnTile & 15;
                        activePlayer.hand[BoardLogic.drawnSuit] =
                                BoardLogic.addTile(activePlayer.hand[BoardLogic.drawnSuit], BoardLogic.drawnTile);
                    }
                    BoardLogic.updateHand(activePlayer.hand);
                }
                if (activePlayer.state < 0) {
                    // The win test runs after the swap, on the hand that remains once the chosen
                    // tile is out and the drawn tile is in.
                    if (BoardLogic.isWinningHand(activePlayer.hand, activePlayer.seat == 0)) {
                        activePlayer.done = true;
                        frameSprites[1].highlighted = true;
                        activePlayer.state = 10;
                        dirty = false;
                        GameCanvas.requestState(10);
                        return;
                    }
                    activePlayer.state = 0;
                }
                // Resetting idleTicks makes the next discard wait at least three ticks (see the
                // idleTicks check above). lastIndex -1 leaves no slot selected.
                lastTouchMs = -1L;
                activePlayer.state = 1;
                setPlayedTile(activePlayer.tile);
                lastIndex = -1;
                idleTicks = 0;
                boardIndex++;
                return;
            default:
                if (claimMask != 0) {
                    claimMask = 0;
                }
                if (activePlayer.done || isLocked()) {
                    lastMove++;
                    // lastMove starts at -1, so the automatic discard fires on the 21st idle tick
                    // and then the count starts over.
                    if (lastMove >= 20) {
                        lastMove = -1;
                        // The drawn tile is thrown unless actionType[1] is 2. In that case the
                        // selected hand tile is thrown, except when the selection is the
                        // drawn-tile slot itself.
                        if (BoardLogic.drawnTile > 0 && actionType[1] != 2) {
                            activePlayer.tile = BoardLogic.drawnTile;
                            canClaim = false;
                            setPlayedTile(BoardLogic.drawnTile);
                            return;
                        }
                        if (actionType[1] != 2 || lastIndex != BoardLogic.handSize || BoardLogic.drawnTile <= 0) {
                            activePlayer.tile = BoardLogic.handTiles[lastIndex];
                            activePlayer.hand[activePlayer.tile >> 4] =
                                    BoardLogic.removeTile(activePlayer.hand[activePlayer.tile >> 4], activePlayer.tile);
                            if (BoardLogic.drawnTile > 0) {
                                BoardLogic.drawnSuit = BoardLogic.drawnTile >> 4;
                                BoardLogic.drawnRank = BoardLogic.drawnTile & 15;
                                activePlayer.hand[BoardLogic.drawnSuit] =
                                        BoardLogic.addTile(activePlayer.hand[BoardLogic.drawnSuit], BoardLogic.drawnTile);
                            }
                            BoardLogic.updateHand(activePlayer.hand);
                            canClaim = false;
                            setPlayedTile(activePlayer.tile);
                            return;
                        }
                        activePlayer.tile = BoardLogic.drawnTile;
                        canClaim = false;
                        setPlayedTile(BoardLogic.drawnTile);
                        return;
                    }
                    return;
                }
                if (BoardLogic.drawnTile == 0 || lastTouchMs > 0L) {
                    return;
                }
                // the drawn tile is added only while the waits are computed
                if (BoardLogic.drawnTile > 0) {
                    // The add and the removal below both use BoardLogic.drawnSuit rather than
                    // drawnTile >> 4. This path never sets drawnSuit, so it must already match the
                    // drawn tile.
                    activePlayer.hand[BoardLogic.drawnSuit] =
                            BoardLogic.addTile(activePlayer.hand[BoardLogic.drawnSuit], BoardLogic.drawnTile);
                }
                // The result is cached in lastTouchMs, and only a positive value stops this block
                // from running again on later ticks. A discard sets it back to -1, so the waits
                // are recomputed for the new hand.
                lastTouchMs =
                        BoardLogic.computeWaits(
                                activePlayer.hand, activePlayer.seat == 0);
                if (BoardLogic.drawnTile <= 0) {
                    return;
                }
                activePlayer.hand[BoardLogic.drawnSuit] =
                        BoardLogic.removeTile(activePlayer.hand[BoardLogic.drawnSuit], BoardLogic.drawnTile);
                return;
        }
    }

    public static void drawText(String s, int x, int y, int anchor, int color) {
        if (s == null) {
            return;
        }
        GraphicsUtil.graphics.setColor(color);
        GraphicsUtil.graphics.drawString(s, x, y, anchor);
    }

    public static int getTier() {
        int res = 0;
        switch (mode) {
            case 0:
                // A cleared current node counts fully; otherwise the previous node is used. For
                // example, node 5 uncleared gives 4, which is tier 1. Tiers are 0 below 3, 1 below
                // 6, 2 below 8, else 3.
                int imax = (clearedMask >> currentNode & 1) > 0 ? currentNode : currentNode - 1;
                if (imax < 3) {
                    res = 0;
                } else if (imax < 6) {
                    res = 1;
                } else if (imax < 8) {
                    res = 2;
                } else {
                    res = 3;
                }
                break;
            case 1:
                int ct = 0;
                // Only the first two entries count in two-player mode. The sum mod 4 keeps the
                // tier in 0 to 3.
                for (int i = 0; i < (GameCanvas.twoPlayers ? 2 : 4); i++) {
                    ct += pieceKinds[i];
                }
                res = ct % 4;
                break;
            case 3:
                res = difficulty;
                break;
        }
        return res;
    }

    public static void paintHeader(Graphics g) {
        g.drawImage(
                GameCanvas.resources[2].getImage(0 + getTier()),
                120,
                0,
                Graphics.HCENTER | Graphics.TOP);
        // Header images 0 to 3 and 7 to 10 are picked by tier, so resources[2] must hold both
        // ranges.
        switch (getTier()) {
            case 0:
                GraphicsUtil.graphics.drawImage(
                        GameCanvas.resources[2].getImage(6),
                        43 + exitCode,
                        0,
                        Graphics.TOP | Graphics.LEFT);
                exitTimer++;
                // Every fifth frame exitCode moves one step. It turns around after passing 9 or 0,
                // so it swings between -1 and 10 and the image x ranges over 42 to 53.
                if (exitTimer > 4) {
                    exitTimer = 0;
                    if (exitPending) {
                        exitCode++;
                        if (exitCode > 9) {
                            exitPending = !exitPending;
                        }
                    } else {
                        exitCode--;
                        if (exitCode < 0) {
                            exitPending = !exitPending;
                        }
                    }
                }
                break;
            case 3:
                if (loadPending) {
                    if (loadSlot < loadLimit / 2) {
                        GraphicsUtil.graphics.drawImage(
                                GameCanvas.resources[2].getImage(5),
                                0,
                                0,
                                Graphics.TOP | Graphics.LEFT);
                    }
                    loadSlot++;
                    if (loadSlot > loadLimit) {
                        loadSlot = 0;
                        loadPending = false;
                    }
                }
                saveSlot++;
                // saveSlot must hit saveLimit exactly. The next limit is a random 50 to 100 ticks
                // away, and hitting it starts a flash of image 5 for the first half of loadLimit
                // ticks.
                if (saveSlot == saveLimit) {
                    saveSlot = 0;
                    saveLimit = GraphicsUtil.random(50, 100);
                    loadPending = true;
                }
                break;
        }
        if (getTier() <= 2) {
            g.drawImage(
                    GameCanvas.resources[2].getTransformedImage(4, (byte) -1, animAngle()),
                    0,
                    0,
                    Graphics.TOP | Graphics.LEFT);
            introTimer++;
            introTimer %= 20;
        }
        setSeatTilesOff(false);
        g.drawImage(
                GameCanvas.resources[2].getImage(7 + getTier()),
                120,
                320 - GameCanvas.resources[2].sheet.getHeight(),
                Graphics.HCENTER | Graphics.TOP);
        drawScore();
    }

    private static void drawScore() {
        // One tenth of image 59's width is used as the width of a single digit.
        int wp = GameCanvas.resources[0].getImage(59).getWidth() / 10;
        drawPlayerBanner(0, 0, true);
        int nx = 240 - GameCanvas.resources[0].getImage(30).getWidth();
        int shown = GameScreen.goldCoinsAlt;
        if (shown < 0) {
            shown = 0;
        }
        // count the decimal digits of the shown value
        animDelay = 0;
        animStep = Math.abs(shown);
        while (animStep > 0) {
            animStep /= 10;
            animDelay++;
        }
        // A value of 0 has no digits by the loop above but is still drawn as one digit. For
        // example, 500 gives 3 digits and shifts the banner left by 3 * wp.
        drawPlayerBanner(
                nx - ((animDelay == 0 ? 1 : animDelay) * wp), 0, false);
    }

    public static void closeDialogStep() {
        // -1 marks nothing held, so each index is released only once.
        if (selectedIndex >= 0) {
            GraphicsUtil.release(selectedIndex);
            selectedIndex = -1;
        }
    }

    public static int getIntroStep() {
        // Outside mode 3 this always reports -1.
        if (mode == 3) {
            return introStep;
        }
        return -1;
    }

    public final void paintConfirmDialog(Graphics g) {
        drawHands(g);
        tileImage(0, 0, 0, 240, 320);
        drawDialog(-1, 20, 30, 200, 270, false, "\u786e\u5b9a", "\u8fd4\u56de");
        if (wheelConditionSet) {
            GameCanvas.drawDialog();
            return;
        }
        // Anchor 17 is Graphics.HCENTER | Graphics.TOP.
        drawText(
                "\u8f6c\u76d8\u6761\u4ef6\uff1a\u65e0",
                120,
                151,
                17,
                9714467);
    }

    public static void handleBackKey() {
        switch (GraphicsUtil.keyCode) {
            case -7:
            case -6:
            case -5:
            case 53:
            case 103:
                GameCanvas.requestState(100);
                return;
            case -2:
            case 56:
            case 98:
                GameCanvas.requestState(92);
                break;
        }
    }

    public final void paintSkillDialog(Graphics g) {
        drawHands(g);
        tileImage(0, 0, 0, 240, 320);
        drawDialog(-1, 20, 30, 200, 270, false, "\u786e\u5b9a", "\u8fd4\u56de");
        if (autoHide && dataIndex != -1) {
            GameCanvas.drawDialog();
            return;
        }
        drawText(
                "\u5f53\u524d\u6280\u80fd\uff1a\u65e0",
                120,
                151,
                17,
                9714467);
    }

    public static void handleExitKey() {
        switch (GraphicsUtil.keyCode) {
            case -7:
            case -6:
            case -5:
            case 53:
            case 103:
                GameCanvas.requestState(100);
                break;
        }
    }

    public static boolean canUseSlot() {
        if (BoardLogic.currentPlayer != 1) {
            return false;
        }
        // bestScore and bonusLimit only cap anything when they are positive. Reaching a limit
        // exactly is still allowed; only going past it blocks.
        if (bestScore > 0 && bonusMax > bestScore) {
            return false;
        }
        if (bonusLimit > 0 && bonusCount > bonusLimit) {
            return false;
        }
        // A non-negative introStep allows play only if it lies in 1 to 80 and tileCounts holds at
        // least one of that tile. 0 or anything above 80 always fails.
        if (introStep >= 0) {
            boolean isType = false;
            for (int i = 1; i <= 80; i++) {
                if (BoardLogic.tileCounts[i] > 0 && i == introStep) {
                    isType = true;
                    break;
                }
            }
            if (!isType) {
                return false;
            }
            return true;
        }
        return true;
    }
}
