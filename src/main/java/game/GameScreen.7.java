package game;

import engine.core.gfx.GraphicsUtil;
import engine.core.gfx.SpriteBank;
import javax.microedition.lcdui.Graphics;

public final class GameScreen {
    public static boolean bonusReady;
    private static int dialogState;
    public static boolean dialogOpen;
    public static byte phase;
    public static int baseScore = 500;
    public static int goldCoinsAlt = 500;
    public static int maxScroll = 100;
    public static boolean flashing;
    public static int cursorA;
    static boolean soundOn;
    static int hitCount;
    public static int missCount;
    public static int lastIndex;
    public static int timer;
    public static int isSmallScreen;
    public static int blinkTimer = 0;
    public static int boardSize;
    public static byte difficulty = 3;
    public static boolean active = true;
    public static final byte[] base = new byte[]{5, 0, 3, 3, 3, 3, 3, 0};
    public static byte selectedCard;
    public static boolean useCard;
    public static boolean itemsShown;
    public static boolean allUnlocked;
    public static byte[] actionType;
    public static byte[] actionValue;
    public static int[] cooldowns = new int[18];
    public static boolean autoHide = true;
    public static byte dataIndex = -1;
    static int animFrame;
    static int battleRound;
    static int introStep;
    static boolean exitRequested;
    static boolean phaseNext;
    private int wheelTicks;
    private boolean rewardShown;
    private int closeTicks;
    private int closeDelay;
    /**
     * Latches once per round when the player presses stop; cleared only in initRound.
     */
    private static boolean stopPressed;
    /**
     * Paints per segment minus one; it grows by one for each full lap finished after stop, so the
     * wheel slows lap by lap.
     */
    private static int spinSlowdown;
    /**
     * 转盘七格的角度
     */
    private static int[] resultTable;
    /**
     * Index into resultTable of the segment the moving marker is on, from 0 to 6.
     */
    private int resultRow;
    /**
     * Counts spinning paints; the marker advances when this is a multiple of spinSlowdown + 1.
     */
    private int resultCol;
    /**
     * Segment the wheel will land on. The reward is fixed from this in initRound before the spin,
     * and the animation only stops on it.
     */
    int angleIndex = 0;
    private boolean wheelStopped;
    private int spinHoldTicks = 0;
    private boolean holdCounting;
    private static boolean highlight;
    private static int highlightTicks;
    private static int frameCounter;
    public static int rewardCount;
    private static int introTimer2;
    private static int introTimer;
    private static boolean bonusOne;
    private static boolean bonusTwo;
    private static boolean bonusThree;
    private static boolean bonusFour;
    private static boolean extraOne;
    private static boolean extraTwo;
    public static long pendingScore;
    public static int difficulty2;
    public static byte mode;
    int scrollOffset;
    public static boolean changing;
    public static boolean active2;

    /**
     * Resets per-round state, picks the wheel result, and decides the reward from difficulty and
     * that result.
     */
    public final void initRound() {
        if (active2) {
            Assets.loadResource(5);
        }

        Assets.waiting = false;
        Assets.releaseResources();
        // Drops any key still held from the previous screen so it cannot count as a stop press.
        GraphicsUtil.clearInput();
        Assets.playBgm();
        stopPressed = false;
        clearBusy();
        // Two seats in two-player play, otherwise four; actionType -1 marks a seat with no pending
        // action.
        int count = Assets.twoPlayers ? 2 : 4;
        actionType = new byte[count];
        actionValue = new byte[count];
        for (int seat = 0; seat < count; seat++) {
            initSlot(seat, (byte) 6);
            actionType[seat] = -1;
            actionValue[seat] = 0;
        }
        useCard = true;
        itemsShown = false;
        selectedCard = -1;
        allUnlocked = false;
        holdCounting = false;
        closeDelay = 0;
        rewardShown = false;
        wheelTicks = 0;
        resultTable = new int[7];
        for (int i = 0; i < resultTable.length; i++) {
            // Segments lie 51 degrees apart, starting at 90 (straight up) and going clockwise. For
            // example, i = 1 gives 39, and i = 2 gives -12, which becomes 348.
            resultTable[i] = (90 - i * (51)) % 361;
            // Java's % keeps the sign of a negative dividend, so negative angles are wrapped into
            // 0..359 here.
            if (resultTable[i] < 0) {
                resultTable[i] += 360;
            }
        }
        wheelStopped = false;
        spinHoldTicks = 0;
        // A new result is drawn only when the wheel is in play; otherwise the previous angleIndex
        // is kept.
        angleIndex = changing ? GraphicsUtil.random(0, 6) : angleIndex;
        introTimer = -1;
        introTimer2 = -1;
        rewardCount = -1;
        extraTwo = false;
        extraOne = false;
        bonusFour = false;
        bonusThree = false;
        bonusTwo = false;
        bonusOne = false;


        // Difficulty 3 down to 0 pay out progressively larger rewards for the same segment. Any
        // other difficulty leaves every reward at its reset value.
        if (active2) {
            switch (difficulty) {
                case 3:
                    switch (angleIndex) {
                        case 0:
                            rewardCount = 5;
                            break;
                        case 1:
                            introTimer = 3;
                            break;
                        case 2:
                            bonusOne = true;
                            bonusTwo = true;
                            bonusThree = true;
                            bonusFour = true;
                            break;
                        case 3:
                            extraOne = true;
                            extraTwo = true;
                            bonusFour = true;
                            break;
                        case 4:
                            introTimer2 = 3;
                            break;
                        case 5:
                            introTimer2 = 4;
                            break;
                        case 6:
                            introTimer2 = 9;
                            break;
                    }
                    break;
                case 2:
                    switch (angleIndex) {
                        case 0:
                            rewardCount = 10;
                            break;
                        case 1:
                            introTimer = 5;
                            break;
                        case 2:
                            bonusOne = true;
                            bonusTwo = true;
                            bonusThree = true;
                            break;
                        case 3:
                            extraOne = true;
                            extraTwo = true;
                            break;
                        case 4:
                            introTimer2 = 11;
                            break;
                        case 5:
                            introTimer2 = 12;
                            break;
                        case 6:
                            introTimer2 = 13;
                            break;
                    }
                    break;
                case 1:
                    switch (angleIndex) {
                        case 0:
                            rewardCount = 15;
                            break;
                        case 1:
                            introTimer = 10;
                            break;
                        case 2:
                            bonusOne = true;
                            bonusTwo = true;
                            break;
                        case 3:
                            extraTwo = true;
                            break;
                        case 4:
                            introTimer2 = 19;
                            break;
                        case 5:
                            introTimer2 = 21;
                            break;
                        case 6:
                            introTimer2 = 24;
                            break;
                    }
                    break;
                case 0:
                    switch (angleIndex) {
                        case 0:
                            rewardCount = 20;
                            break;
                        case 1:
                            introTimer = 15;
                            break;
                        case 2:
                            bonusOne = true;
                            break;
                        case 3:
                            extraOne = true;
                            break;
                        case 4:
                            introTimer2 = 64;
                            break;
                        case 5:
                            introTimer2 = 65;
                            break;
                        case 6:
                            introTimer2 = 58;
                            break;
                    }
                    break;
            }
            // The -1 "no reward" marker is left alone; for example, difficulty 3 with segment 4
            // ends with introTimer2 = 3 - 2 = 1.
            if (introTimer2 > 0) {
                introTimer2 -= 2;
            }
        }
        if (isBitClear(9) && active2) {
            showTextDialog(9);
        } else {
            Assets.showHelp(100);
        }
        spinSlowdown = 0;
        resultCol = 0;
        resultRow = 0;
        highlightTicks = 0;
        highlight = false;
        // Counts wheel rounds in saved record 1505, capped at 4. canPurchase in mode 3 needs this
        // to reach 4.
        if (active2 && changing && GraphicsUtil.readInt(1505, 0) < 4) {
            GraphicsUtil.writeInt(GraphicsUtil.readInt(1505, 0) + 1, 1505, 0);
            GraphicsUtil.save();
        }
    }

    /**
     * frameCounter cycles 0..5, so the pointer alternates between frames 0 and 1, holding each for
     * three paints.
     */
    private static void drawPointer(int x, int y) {
        int index = frameCounter / 3;
        // Anchor 33 is HCENTER | BOTTOM.
        GraphicsUtil.graphics.drawImage(Assets.sprites[0].getFrame(index), x, y, 33);
        frameCounter = (frameCounter + 1) % 6;
    }

    public final void checkStart() {
        if (closeDialog()) {
            return;
        }
        // Fire, '5' or 'g' stop the wheel; later presses are ignored until the next round.
        if (!stopPressed
                && (GraphicsUtil.keyCode == -5
                || GraphicsUtil.keyCode == '5'
                || GraphicsUtil.keyCode == 'g')) {
            stopPressed = true;
        }
    }

    /**
     * Wheel opening, spin and closing animation. The spin state advances here once per paint, so
     * spin speed follows the paint rate.
     */
    public final void paintRound(Graphics g) {
        paintHeader(g);
        drawPlayers(g);
        drawSeatTiles(true);
        stopPendingSound();

        if (active2 && changing) {
            Graphics g2 = g;
            if (!rewardShown) {
                // Ticks 0..2 show opening frames 12..14. Ticks 3..9 show frames 8..10, where tick
                // 9 gives (9 - 3) / 2 = 3, clamped to 2.
                if (wheelTicks < 3) {
                    g2.drawImage(Assets.sprites[3].getFrame(12 + wheelTicks), 120, 160, 3);
                } else if (wheelTicks < 10) {
                    int step = (wheelTicks - 3) / 2;
                    if (step > 2) {
                        step = 2;
                    }
                    g2.drawImage(Assets.sprites[5].getFrame(8 + step), 120, 160, 3);
                } else {
                    g2.drawImage(Assets.sprites[5].getFrame(11), 120, 160, 3);
                    // The overlay blinks on for two ticks and off for two.
                    if (wheelTicks % 4 < 2) {
                        g2.drawImage(Assets.sprites[5].getFrame(12), 120, 160, 3);
                    }
                    // Point at radius 60 around (120, 160); >> 10 removes the 1024 fixed-point
                    // scale. y subtracts because screen y grows downward, so 90 degrees gives
                    // (120, 100).
                    int dd = 120 + (60 * GraphicsUtil.cos(resultTable[resultRow] % 360) >> 10);
                    int cc = 160 - (60 * GraphicsUtil.sin(resultTable[resultRow] % 360) >> 10);
                    // The marker is drawn steadily while spinning, and only on odd ticks once it
                    // has landed.
                    if (!highlight || highlightTicks % 2 != 0) {
                        g2.drawImage(Assets.sprites[5].getFrame(7), dd, cc, 3);
                    }
                    for (int a2 = 0; a2 < 7; a2++) {
                        int x = 120 + (60 * GraphicsUtil.cos(resultTable[a2] % 360) >> 10);
                        int y = 160 - (60 * GraphicsUtil.sin(resultTable[a2] % 360) >> 10);
                        SpriteBank bank = Assets.sprites[5];
                        g2.drawImage(bank.getFrame(a2), x, y, 3);
                    }
                    if (!stopPressed) {
                        drawPointer(120, 160);
                    }

                    // After landing, the marker blinks for more than 10 paints before the wheel
                    // counts as stopped.
                    if (highlight && ++highlightTicks > 10) {
                        holdCounting = true;
                        wheelStopped = true;
                    } else if (spinSlowdown >= 3 && resultRow == angleIndex) {
                        if (!highlight) {
                            highlight = true;
                        }
                    } else {
                        // 每按一次停止后转盘转得更慢
                        resultCol++;
                        if (resultCol % (spinSlowdown + 1) == 0) {
                            resultRow++;
                        }
                        // Laps wrap at 7 segments. Slowdown grows only after stop is pressed, so
                        // before that the wheel spins at one segment per paint.
                        if (resultRow > 6) {
                            resultRow = 0;
                            if (stopPressed) {
                                spinSlowdown++;
                            }
                        }
                    }
                }
            }
            // Closing plays the opening in reverse as closeTicks counts down from 16. Ticks 10..16
            // use frames 8..10, ticks 7..8 use frames 13..14, and ticks 1..6 draw nothing.
            if (rewardShown && closeTicks <= 16) {
                if (closeTicks > 9) {
                    int a2 = (closeTicks - 9) / 2;
                    if (a2 > 2) {
                        a2 = 2;
                    }
                    g2.drawImage(Assets.sprites[5].getFrame(8 + a2), 120, 160, 3);
                } else if (closeTicks > 6 && closeTicks - 6 < 3) {
                    g2.drawImage(Assets.sprites[3].getFrame(12 + (closeTicks - 6)), 120, 160, 3);
                }
            }
        }

        dismissDialog();
    }

    /**
     * Per-tick update for the wheel. Without an active wheel it leaves at once for state 80.
     */
    public final void updateTick2() {
        if (active2) {
            if (changing) {
                wheelTicks++;
                if (wheelTicks == 1) {
                    Assets.playSfx((byte) 3);
                }
                // The reward shows only after the opening animation is done and the landing blink
                // has finished.
                if (wheelTicks > 13 && wheelStopped && !rewardShown) {
                    rewardShown = true;
                    closeTicks = 17;
                }
                if (rewardShown) {
                    closeTicks--;
                    if (closeTicks <= 0) {
                        closeDelay++;
                        // Waits more than 10 ticks after closing ends, then requests state 83 on
                        // every following tick.
                        if (closeDelay > 10) {
                            Assets.requestState(83);
                        }
                    }
                }
                if (holdCounting) {
                    spinHoldTicks++;
                }
            } else {
                Assets.requestState(80);
            }
        } else {
            Assets.requestState(80);
        }
    }

    public final void paintPlain(Graphics g) {
        paintHeader(g);
        drawPlayers(g);
        drawSeatTiles(true);
        stopPendingSound();

        Assets.updateDialog();
    }

    /**
     * Down keys (-2, '8', 'b') leave; any other key moves the dialog on.
     */
    public static void handleResultKey() {
        switch (GraphicsUtil.keyCode) {
            case -2:
            case '8':
            case 'b':
                exitRequested = true;
                Assets.closeDialog();
                return;
            default:
                Assets.continueDialog(true);
                return;
        }
    }

    public final void paintItems(Graphics g) {
        paintHeader(g);
        drawPlayers(g);
        drawSeatTiles(true);
        if (mode != 1) {
            drawTopBanner(1, "\u5f00\u5c40"); // "开局"
        }
        if (active) {
            drawBottomBanner(
                    useCard ? 10 : 9,
                    useCard ? "\u5361\u7247" : "\u9053\u5177" // "卡片", "道具"
            );
            if (useCard) {
                // animFrame runs 0..10, giving icon frames 0..5 with each frame held for two
                // paints.
                drawIcon(222, 311, animFrame / 2);
                animFrame += 1;
                if (animFrame >= 11) {
                    animFrame = 0;
                }
            }
        }
        stopPendingSound();
        if (phaseNext) {
            Assets.updateDialog();
        } else if (active2) {
            // This hint is shown until the '0'/'m' key in handleInput2 sets phaseNext.
            drawOutlinedText("0\u952e\u67e5\u770b\u80dc\u5229\u6761\u4ef6", 120, 301, 17, 16772616, 9182217, (byte) 3);
        }
        dismissDialog();
        paintDialog();

    }

    /**
     * 是否可以触发事件？
     */
    private static boolean canPurchase() {
        // Record 1489 counts messages sent. At 2 or more the unlock is complete and the offer is
        // never made again.
        if (GraphicsUtil.readInt(1489, 0) >= 2) {
            return false;
        }
        // Only mode 0 with difficulty2 above 1, or mode 3 after four wheel rounds, offers the
        // purchase.
        switch (mode) {
            case 0:
                if (difficulty2 > 1) {
                    return true;
                }
                return false;
            case 3:
                if (GraphicsUtil.readInt(1505, 0) >= 4) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private static void showMessage(String msg) {
        Assets.cachedTexts = Assets.wrapText(msg, '|', 200);
    }

    public final void openDialog(byte phase) {
        GraphicsUtil.clearInput();
        dialogOpen = true;
        dialogState = 0;
        GameScreen.phase = phase;
        scrollOffset = 0;
        switch (GameScreen.phase) {
            case 1:
                // The text depends on plugin type. Type 0 needs two messages and shows how many
                // have been sent, which matches the step of 1 or 2 in handleSmsResult.
                if (Assets.adPlugin.getType() == 0) {
                    showMessage("\u5f00\u542f\u201c\u96c0\u795e\u4e89\u9738\u201d\u3001\u201c\u8f6c\u76d8\u6311\u6218\u201d\u548c\u201c\u660e\u661f\u5bf9\u6218\u201d\u6a21\u5f0f\uff0c\u53e6\u9644\u90011000\u5143\u5b9d\u548c1000\u7b79\u7801\uff0c\u9700\u652f\u4ed8\u4fe1\u606f\u8d394\u5143\uff0c\u9700\u53d1\u90012\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u5df2\u53d1\u9001" + GraphicsUtil.readInt(1489, 0) + "\u6761\u3002");
                } else {
                    showMessage("\u5f00\u542f\u201c\u96c0\u795e\u4e89\u9738\u201d\u3001\u201c\u8f6c\u76d8\u6311\u6218\u201d\u548c\u201c\u660e\u661f\u5bf9\u6218\u201d\u6a21\u5f0f\uff0c\u53e6\u9644\u90011000\u5143\u5b9d\u548c1000\u7b79\u7801\uff0c\u9700\u652f\u4ed8\u4fe1\u606f\u8d394\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c4\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u3002");
                }
                return;
            case 2:
                showMessage("\u5143\u5b9d\u4e0d\u8db3\uff01\u8d85\u503c\uff01\u4e00\u6b21\u6027\u8d2d\u4e7010000\u5143\u5b9d\u3002\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09");
                break;
        }
    }

    /**
     * Draws the purchase dialog. Dialog states: 0 offer, 1 sending, 2 success, 3 failed, 4 one
     * more message needed.
     */
    public final boolean paintDialog() {
        if (!dialogOpen) {
            return false;
        }
        // The confirm label appears in state 0 only once the last page is visible, so the player
        // must scroll through the whole text. While sending, neither button is shown.
        drawDialog(-1, 5, 5, 230, 310,
                dialogState == 0 && 12 < Assets.cachedTexts.length,
                dialogState != 1 && (dialogState != 0 || this.scrollOffset + 12 >= Assets.cachedTexts.length) ? "确定" : null,
                dialogState == 1 ? null : "返回");
        switch (dialogState) {
            case 0:
            case 2:
            case 4:
                // Pages are 12 lines, 20 px apart, starting at y = 44.
                for (int i = this.scrollOffset;
                     i < this.scrollOffset + 12 && i < Assets.cachedTexts.length;
                     i++) {
                    drawText(Assets.cachedTexts[i], 20,
                            44 + (i - this.scrollOffset) * 20,
                            20, 9714467);
                }
                break;
            case 1:
                drawText("短信发送中……", 120, 160, 17, 9714467);
                break;
            case 3:
                drawText("发送失败，", 120, 160, 17, 9714467);
                drawText("是否重试？", 120, 181, 17, 9714467);
                break;
        }
        return true;
    }

    /**
     * State 3 is reached only through this setter; nothing in this class sets it.
     */
    public static void setDialogState(int state) { dialogState = state; }

    /**
     * Result 1 is the unlock and result 2 is the 10000 purchase; any other value leaves the dialog
     * in its current state.
     */
    public final void handleSmsResult(int smsResult) {
        GraphicsUtil.clearInput();

        switch (smsResult) {
            case 1:
                // Type 0 needs two successes to reach 2, while other types reach it in one.
                int delta = Assets.adPlugin.getType() == 0 ? 1 : 2;
                GraphicsUtil.writeInt(GraphicsUtil.readInt(1489, 0) + delta, 1489, 0);
                GraphicsUtil.save();
                // Both balances get 1000 and are stored in records 148 and 212 before the save on
                // the way out.
                if (GraphicsUtil.readInt(1489, 0) >= 2) {
                    baseScore += 1000;
                    goldCoinsAlt += 1000;
                    GraphicsUtil.writeInt(baseScore, 148, 0);
                    GraphicsUtil.writeInt(goldCoinsAlt, 212, 0);
                    scrollOffset = 0;
                    showMessage("\u53d1\u9001\u6210\u529f\uff0c\u5df2\u6210\u529f\u5f00\u542f\u201c\u96c0\u795e\u4e89\u9738\u201d\u3001\u201c\u8f6c\u76d8\u6311\u6218\u201d\u548c\u201c\u660e\u661f\u5bf9\u6218\u201d\u6a21\u5f0f\uff0c\u83b7\u8d601000\u5143\u5b9d\u548c1000\u7b79\u7801\uff01\u6e38\u620f\u6570\u636e\u5df2\u81ea\u52a8\u4fdd\u5b58\u3002");
                    dialogState = 2;
                } else {
                    scrollOffset = 0;
                    showMessage("\u4f60\u5df2\u7ecf\u6210\u529f\u53d1\u90011\u6761\u77ed\u4fe1\uff0c\u8fd8\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u8bf7\u786e\u5b9a\u3002");
                    dialogState = 4;
                }
                GraphicsUtil.save();
                break;

            case 2:
                // Only baseScore is raised here and stored in record 148.
                int total = baseScore + 10000;
                baseScore = total;
                GraphicsUtil.writeInt(total, 148, 0);
                GraphicsUtil.save();
                scrollOffset = 0;
                showMessage("\u53d1\u9001\u6210\u529f\uff0c\u5df2\u83b7\u5f9710000\u5143\u5b9d\uff01\u6e38\u620f\u6570\u636e\u5df2\u81ea\u52a8\u4fdd\u5b58\u3002");
                dialogState = 2;
                break;
        }
    }

    /**
     * Only closing the unlock offer (phase 1) moves to state 91. Closing after a success never
     * comes here.
     */
    private static void onDialogClosed(int action) {
        switch (action) {
            case 1:
                Assets.requestState(91);
                break;
        }
    }

    /**
     * Returns true whenever the dialog is open, so no key reaches the screen behind it.
     */
    public final boolean updateDialog() {
        if (!dialogOpen) {
            return false;
        }
        switch (dialogState) {
            case 0:
                switch (GraphicsUtil.keyCode) {
                    case -7:
                        dialogOpen = false;
                        Assets.hideDialog();
                        onDialogClosed(phase);
                        break;
                    case -6:
                    case 53:
                        // 53 is '5', which is swallowed here; only the left soft key (-6)
                        // confirms.
                        if (GraphicsUtil.keyCode == '5') {
                            return true;
                        }
                        // Sending is allowed only from the last page.
                        if (scrollOffset + 12 >= Assets.cachedTexts.length) {
                            dialogState = 1;
                            Assets.sendSms();
                        }
                        break;
                    case -2:
                    case 56:
                    case 98:
                        // Scrolling keeps scrollOffset within 0..length - 12.
                        if (scrollOffset + 12 < Assets.cachedTexts.length) {
                            scrollOffset++;
                        }
                        break;
                    case -1:
                    case 50:
                    case 116:
                        if (scrollOffset > 0) {
                            scrollOffset--;
                        }
                        break;
                }
                break;

            // All keys are ignored while a message is being sent.
            case 1:
                break;

            case 2:
                switch (GraphicsUtil.keyCode) {
                    case -7:
                    case -6:
                    case 53:
                        dialogOpen = false;
                        Assets.hideDialog();
                        break;
                    case -2:
                    case 56:
                    case 98:
                        if (scrollOffset + 12 < Assets.cachedTexts.length) {
                            scrollOffset++;
                        }
                        break;
                    case -1:
                    case 50:
                    case 116:
                        if (scrollOffset > 0) {
                            scrollOffset--;
                        }
                        break;
                }
                break;

            case 3:
                switch (GraphicsUtil.keyCode) {
                    case -7:
                        dialogOpen = false;
                        Assets.hideDialog();
                        onDialogClosed(phase);
                        break;
                    case -6:
                    case 53:
                        if (GraphicsUtil.keyCode == '5') {
                            return true;
                        }
                        // Retry shows the offer again from state 0 instead of sending straight
                        // away.
                        openDialog(phase);
                        break;
                }
                break;

            case 4:
                switch (GraphicsUtil.keyCode) {
                    case -7:
                        dialogOpen = false;
                        Assets.hideDialog();
                        onDialogClosed(phase);
                        break;
                    case -6:
                    case 53:
                        if (GraphicsUtil.keyCode == '5') {
                            return true;
                        }
                        // The second message is sent directly, without showing the offer again.
                        dialogState = 1;
                        Assets.sendSms();
                        break;
                }
                break;
        }
        return true;
    }

    /**
     * The dialog gets input first, then closeDialog, then the screen's own keys.
     */
    public final void handleInput2() {
        if (updateDialog()) return;
        if (closeDialog()) return;

        if (phaseNext) {
            switch (GraphicsUtil.keyCode) {
                case -2:
                case '8':
                case 'b':
                    exitRequested = true;
                    Assets.closeDialog();
                    return;
            }
            Assets.continueDialog(true);
            return;

        } else if (mode == 1) {
            Assets.requestState(81);
            return;
        }

        switch (GraphicsUtil.keyCode) {
            // The right soft key works only while active and leads to state 86 when no offer
            // applies.
            case -7:
                if (active) {
                    if (canPurchase()) {
                        openDialog((byte) 1);
                    } else {
                        Assets.requestState(86);
                    }
                    return;
                }
                return;

            case -6:
                if (canPurchase()) {
                    openDialog((byte) 1);
                } else {
                    Assets.requestState(81);
                }
                return;

            case -5:
            case '5':
            case 'g':
                if (canPurchase()) {
                    openDialog((byte) 1);
                } else {
                    Assets.requestState(81);
                }
                return;

            // The help opens once per round; this does nothing unless active2 is set.
            case '0':
            case 'm':
                if (!active2) {
                    return;
                }
                if (!phaseNext) {
                    Assets.showHelp(100);
                    phaseNext = true;
                    return;
                }
                break;

            default:
                return;
        }
    }

}
