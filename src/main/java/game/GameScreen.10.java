package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import lib.gfx.util.GraphicsUtil;
import board.BoardLogic;
import board.MapSprite;

public final class GameScreen {
    public static boolean soundOn;

    public static boolean dialogOpen;

    public static int maxScroll = 100;

    public static boolean flashing;

    public static boolean active4 = true;

    public static int selectedIndex;
    public static int lastIndex;
    static boolean sideFlag;

    public static int isSmallScreen;
    public static boolean isPaused;

    public static int missCount;

    public static int timer;

    public static int blinkTimer = 0;
    /**
     * The initializer also assigns boardSize: 70, or 60 when PlatformFlags.useFeatureE is set.
     * boardMargin is one less, so 69 or 59.
     */
    public static final int boardMargin = (boardSize = 70 - (PlatformFlags.useFeatureE ? 10 : 0)) - 1;
    public static GameCanvas canvas;
    public static int hideTitle;

    public static int cursorRow;
    public static boolean[] tileSeen = new boolean[136];

    public static MapSprite[] frameSprites;

    public static int[] lengths;

    static int[] pieceKinds;
    public static MapSprite activePlayer;
    public static int cursor = 0;
    public static boolean active = true;

    public static byte tableRow;
    public static boolean useCard;
    public static final int[][] buttonPositions = {{192, 47}, {182, 0}, {48, 47}, {120, 29}};

    public static final int[][] buttonPositionsAlt = {{207, 67}, {120, 206}, {33, 67}, {120, 29}};
    public static String[] textLines;
    public static int textLineIndex;
    public static final int[] tileWidths = {10, 9, 13, 11, 11, 9, 10, 12, 11, 12};
    public static final int[] tileHeights = {8, 8, 9, 9, 8, 8, 9, 13, 12, 8};
    public static final int[] iconWidths = {6, 9, 8, 6, 7, 7, 8, 10, 8, 8};
    public static final int[] iconHeights = {10, 11, 11, 10, 12, 11, 10, 9, 13, 12};
    public static final int[] labelOffsets = {7, 13, 7, 19, 14, 8, 20, 6, 6, 9};
    public static final int[] labelHeights = {7, 8, 8, 8, 8, 8, 8, 7, 10, 10};
    public static int[] rowValues;
    public static int[] columnValues;
    public static int[] totalValues;
    static boolean[] seatReady;
    static int enemyHp;
    static int enemyMp;
    static int enemyAtk;
    static int actionType2;
    static int cursorA;
    static int confirmedMask;
    static int drawX;
    static int drawW;
    static int drawY;
    static int enemyPoison;
    static boolean blockFlag;
    static boolean dodgeFlag;
    static boolean confirmed;
    private static int[] critTable;
    private static final byte[] starCounts;
    private static final byte[] starLevels;
    private static final byte[] starCosts;
    private static int[][] tilePositions;
    private static int[][] arrowPositions;
    public static boolean canClaim;
    public static long kongMask;
    public static int claimOptions;
    public static int chowMask;
    public static int matchHand;
    public static long actionTimestamp;
    static boolean roundPending;
    public static byte mode;
    private static boolean dirty;
    private int imgW;
    private int imgH;
    private boolean hasDrawCommand = false;
    private byte lastCommand;
    public static byte[] menuBytes;
    private static int menuCodeB;
    private static int menuCodeC;
    public static int menuCodeD;
    public static int menuCodeE;
    public static int menuCodeF;
    Image menuImage;
    private int menuFlagsB;
    static boolean menuFlagC;
    public static boolean menuFlagD;
    public static int claimMask;

    /**
     * Hands the turn to seat idx and resets its tick count. It ends the round when the wall is
     * used up; otherwise a seat other than 1 may be diverted to a table row.
     */
    private void advanceTurn(int idx) {
        BoardLogic.currentSeat = idx;
        BoardLogic.turnTicks = 0;
        activePlayer.state = 1;
        // The round ends once the wall passes wallLimit, or, with two players, once it passes 71.
        // targetSeat is set to -1 before the state change.
        if (BoardLogic.wallPosition > BoardLogic.wallLimit || (!GameCanvas.twoPlayers ? false : BoardLogic.wallPosition > 71)) {
            BoardLogic.targetSeat = -1;
            GameCanvas.requestState(38);
            return;
        } else {
            canClaim = BoardLogic.currentSeat == 1;
            // Only seats other than 1 can roll here, only while active is set and mode is not 3.
            // They roll chance with their kind's starCosts entry, and a passing roll picks a table
            // row instead of the plain next turn.
            if ((!active || mode == 3 || BoardLogic.currentSeat == 1 || !chance(starCosts[pieceKinds[BoardLogic.currentSeat]]) ? false : true)) {
                missCount = BoardLogic.currentSeat;
                timer = 1;
                // A negative starLevels entry always selects the starCounts row; otherwise
                // chance(50) chooses between the two.
                if (starLevels[pieceKinds[BoardLogic.currentSeat]] < 0 || chance(50)) {
                    tableRow = starCounts[pieceKinds[BoardLogic.currentSeat]];
                } else {
                    tableRow = starLevels[pieceKinds[BoardLogic.currentSeat]];
                }

                switch (tableRow) {
                case 2:
                case 3:
                    // Rows 2 and 3 fall back to state 32 while the active player is locked.
                    if (!activePlayer.locked) {
                        GameCanvas.requestState(90);
                    } else {
                        GameCanvas.requestState(32);
                    }

                    return;
                default:
                    GameCanvas.requestState(90);
                    return;
                }
            }

            GameCanvas.requestState(32);
            return;
        }
    }

    /**
     * Records the tile, claim, source seat and receiving seat for advanceTimer and drawTransition,
     * derives menuCodeF from them, and switches to state 39.
     */
    private void applyMenuState(int tile, int claim, int fromSeat, int toSeat) {
        menuCodeB = tile;
        menuCodeC = claim;
        menuCodeD = fromSeat;
        menuCodeE = toSeat;
        menuCodeF = 4;
        // Bits 8-9 of claim pick the code, lowered by one and wrapped into 0..3. For example,
        // 0x300 gives 3 - 1 = 2, 0x100 gives 0, and 0 in those bits gives -1 & 3 = 3. With no
        // claim, the code is 7 when the tile stays with its own seat, otherwise 4.
        menuCodeF = menuCodeC > 0 ? ((menuCodeC & 0x300) >> 8) - 1 & 3 : (menuCodeD == menuCodeE ? 7 : 4);
        GameCanvas.requestState(39);
    }

    public final void syncOverlayA() {
        Overlay.refresh(true, true);
        tickBusy();
    }

    public final void navigateDown() {
        // Ask the other seats in turn whether they claim the discarded tile; if nobody does, the turn moves on.
        for (; this.imgW >= 1; this.imgW--) {
            // Addition binds tighter than &, so this is (currentSeat + imgW) masked to 0..3, or to
            // 0..1 with two players. With four seats, +3 wraps to currentSeat - 1, the seat that
            // plays next, so seats are asked in turn order: from seat 2, imgW 3, 2, 1 gives seats
            // 1, 0, 3.
            int seat = BoardLogic.currentSeat + this.imgW & (GameCanvas.twoPlayers ? 1 : 3);
            if (mapSeat(seat, 4)) {
                if (seat == 1) {
                    if ((claimOptions & 8) == 8) {
                        // imgW is a field that keeps its value after the return, and the loop's
                        // own decrement does not run on return. Stepping it here means the search
                        // resumes with the following seat after seat 1 answers, instead of asking
                        // seat 1 again.
                        this.imgW--;
                        matchHand = this.lastCommand;
                        GameCanvas.requestState(34);
                        return;
                    }
                } else {
                    BoardLogic.checkHand(frameSprites[seat].hand, this.lastCommand, 31);
                    if (BoardLogic.matchResult != 0) {
                        BoardLogic.targetSeat = seat;
                        BoardLogic.applyClaim(frameSprites[BoardLogic.targetSeat], this.lastCommand, 1 | BoardLogic.actionFlags);
                        this.applyMenuState(this.lastCommand, 0, BoardLogic.currentSeat, seat);
                        return;
                    }
                }
            }
        }

        for (; this.imgH >= 1; this.imgH--) {
            int seat = BoardLogic.currentSeat + this.imgH & (GameCanvas.twoPlayers ? 1 : 3);
            if (!(frameSprites[seat].locked)) {
                if (!(frameSprites[seat].finished)) {
                    if (seat == 1) {
                        // Seat 1 keeps bits 2 and 4 of claimOptions only while mapSeat still
                        // allows them. If both are dropped, the search moves on to the next seat.
                        if (((claimOptions & 2) > 0) && !mapSeat(seat, 1)) {
                            claimOptions &= ~2;
                        }

                        if (((claimOptions & 4) > 0) && !mapSeat(seat, 2)) {
                            claimOptions &= ~4;
                        }

                        if ((claimOptions & 6) > 0) {
                            // As with imgW, step past seat 1 before handing it the choice, so the
                            // search resumes at the next seat.
                            this.imgH--;
                            matchHand = this.lastCommand;
                            GameCanvas.requestState(34);
                            return;
                        }
                    } else {
                        byte claimed;
                        if (mapSeat(seat, 1) && mapSeat(seat, 2)
                                && ((claimed = MapSprite.findClaim(frameSprites[seat], this.lastCommand, 33)) != -1 || MapSprite.claimTiles > 0)) {
                            frameSprites[seat].pendingCard = claimed;
                            this.applyMenuState(this.lastCommand, MapSprite.claimTiles, BoardLogic.currentSeat, seat);
                            // Marks the latest action log entry with the claiming seat in bits 4-5
                            // and with flag 64. This needs actionCount to be at least 1.
                            BoardLogic.actionLog[BoardLogic.actionCount - 1] |= (seat << 4);
                            BoardLogic.actionLog[BoardLogic.actionCount - 1] |= 64;
                            return;
                        }
                    }
                }
            }
        }

        int seat;
        // Only the seat that plays next (currentSeat - 1, wrapped as above) is checked for this
        // claim, and only while hasDrawCommand is set.
        if (this.hasDrawCommand && mapSeat(seat = BoardLogic.currentSeat - 1 & (GameCanvas.twoPlayers ? 1 : 3), 0) && !(frameSprites[seat].locked)) {
            if (seat == 1) {
                if ((claimOptions & 1) == 1) {
                    // Cleared before returning so the resumed search does not offer this claim to
                    // seat 1 a second time.
                    this.hasDrawCommand = false;
                    matchHand = this.lastCommand;
                    GameCanvas.requestState(34);
                    return;
                }
            } else {
                byte claimed;
                if ((claimed = MapSprite.findClaim(frameSprites[seat], this.lastCommand, 49)) != -1) {
                    frameSprites[seat].pendingCard = claimed;
                    this.applyMenuState(this.lastCommand, MapSprite.claimTiles, BoardLogic.currentSeat, seat);
                    BoardLogic.actionLog[BoardLogic.actionCount - 1] |= (seat << 4);
                    BoardLogic.actionLog[BoardLogic.actionCount - 1] |= 64;
                    return;
                }
            }
        }

        if (GameCanvas.twoPlayers) {
            // Two seats alternate 1, 0, 1. With four seats, -1 & 3 wraps seat 0 to 3.
            if (--BoardLogic.currentSeat < 0) {
                BoardLogic.currentSeat = 1;
            }
        } else {
            BoardLogic.currentSeat = --BoardLogic.currentSeat & 3;
        }

        this.advanceTurn(BoardLogic.currentSeat);
    }

    public final void syncOverlayB() {
        Overlay.refresh(true, true);
        tickBusy();
    }

    public final void handleKeyCode() {
        switch (GameCanvas.identity(GraphicsUtil.keyCode)) {
        case -5:
        case 53:
        case 103:
            this.lastCommand = ((byte) matchHand);
            this.applyCard(activePlayer, GameCanvas.selectedIndex, 1);
            break;
        case -4:
        case 54:
        case 104:
            // chowMask must have a bit set among its first 8, or this loop never ends.
            do {
                GameCanvas.selectedIndex = GraphicsUtil.next(GameCanvas.selectedIndex, 8, true);
            } while ((chowMask & 1 << GameCanvas.selectedIndex) == 0);

            selectSlotsA(GameCanvas.selectedIndex);
            break;
        case -3:
        case 52:
        case 102:
            do {
                GameCanvas.selectedIndex = GraphicsUtil.previous(GameCanvas.selectedIndex, 8, true);
            } while ((chowMask & 1 << GameCanvas.selectedIndex) == 0);

            selectSlotsA(GameCanvas.selectedIndex);
            return;
        }
    }

    public final void drawEatMenu(Graphics g) {
        drawCutsceneHeader(g);
        // Panel width is (text length + 1) * 19, centred on a 240-pixel screen. For example, 4
        // characters give a 95-pixel panel at x = 72, with the wobbles 20 pixels left of it and 12
        // pixels past its right edge (x = 179).
        drawPanel(-1, (240 - ("\u5207\u6362\u5403\u6cd5".length() + 1) * 19) / 2, 34, ("\u5207\u6362\u5403\u6cd5".length() + 1) * 19, 72, false, null, null);
        drawLeftWobble((240 - ("\u5207\u6362\u5403\u6cd5".length() + 1) * 19) / 2 - 20, 61, false);
        drawRightWobble((240 + ("\u5207\u6362\u5403\u6cd5".length() + 1) * 19) / 2 + 12, 61, false);
        drawText("\u5207\u6362\u5403\u6cd5", 120, 67, 17, 9714467);
        if ((matchHand > 0) && BoardLogic.currentSeat != 1) {
            if (GameCanvas.twoPlayers) {
                this.applyBoardCard(((byte) 4), arrowPositions[3][0], arrowPositions[3][1]);
                this.applyBoardCard(((byte) 8), arrowPositions[3][0] - 12, arrowPositions[3][1] - 60);
            } else {
                this.applyBoardCard(((byte) 4), arrowPositions[BoardLogic.currentSeat][0], arrowPositions[BoardLogic.currentSeat][1]);
                this.applyBoardCard(((byte) 8), arrowPositions[BoardLogic.currentSeat][0] - 12, arrowPositions[BoardLogic.currentSeat][1] - 60);
            }
        }

    }

    public final void advanceTimer() {
        Overlay.refresh(true, true);
        tickBusy();
        // Frame counter: the chosen action runs after 22 ticks. drawTransition reads the same
        // counter: frames 0-5 show images 12-14, frames 6-9 show the code's own image, frames
        // 10-17 show images 15-18, and later frames draw nothing on top.
        ++this.menuFlagsB;
        if (this.menuFlagsB > 22) {
            switch (menuCodeF) {
                case 2: {
                    BoardLogic.actionFlags |= 4;
                    BoardLogic.turnTicks = 0;
                    // After a code-2 meld of 0x300 made on the receiving seat's own turn, every
                    // other seat may take that same tile before the turn moves on. The first seat
                    // whose hand matches takes it, and the turn does not advance.
                    if (BoardLogic.currentSeat == menuCodeE && menuCodeC == 768) {
                        boolean claimed = false;
                        for (int offset = GameCanvas.twoPlayers ? 1 : 3; offset >= 1; offset--) {
                            int seat = BoardLogic.currentSeat + offset & (GameCanvas.twoPlayers ? 1 : 3);
                            BoardLogic.checkHand(frameSprites[seat].hand, menuCodeB, 31);
                            if (BoardLogic.matchResult != 0 && mapSeat(seat, 4)) {
                                if (seat == 1) {
                                    claimOptions = 8;
                                    matchHand = menuCodeB;
                                    GameCanvas.requestState(34);
                                } else {
                                    BoardLogic.targetSeat = seat;
                                    BoardLogic.applyClaim(frameSprites[BoardLogic.targetSeat], menuCodeB, 1 | BoardLogic.actionFlags);
                                    this.applyMenuState(menuCodeB, 0, BoardLogic.currentSeat, seat);
                                }

                                claimed = true;
                                break;
                            }
                        }

                        if (claimed) {
                            break;
                        }
                    }

                    this.advanceTurn(menuCodeE);
                    break;
                }
                case 4:
                case 7: {
                    // Every entry starts at 6, the target seat gets 5, and the source seat gets 1.
                    // When source and target are the same seat, every other seat gets 1 instead.
                    // lengths must cover targetSeat, which must not be -1 here.
                    for (int i = 0; i < lengths.length; ++i) {
                        lengths[i] = 6;
                    }

                    lengths[BoardLogic.targetSeat] = 5;
                    if (menuCodeE == menuCodeD) {
                        for (int i = 0; i < (GameCanvas.twoPlayers ? 2 : 4); ++i) {
                            if (i != BoardLogic.targetSeat) {
                                lengths[i] = 1;
                            }
                        }
                    } else {
                        lengths[menuCodeD] = 1;
                    }

                    for (int i = 0; i < (GameCanvas.twoPlayers ? 2 : 4); ++i) {
                        applyState(i, (byte) lengths[i]);
                    }

                    GameCanvas.requestState(43);
                    break;
                }
                default: {
                    if ((BoardLogic.currentSeat = menuCodeE) != 1) {
                        setCurrentCard(frameSprites[BoardLogic.currentSeat].pendingCard);
                        break;
                    }

                    GameCanvas.requestState(32);
                    break;
                }
            }

            claimOptions = 0;
            actionTimestamp = -1L;
            this.menuFlagsB = 0;
            activePlayer.state = 1;
            dirty = true;
            // The source seat's menu byte is cleared only when a different seat received the tile.
            if (menuCodeE != menuCodeD) {
                menuBytes[menuCodeD] = 0;
            }
        }
    }

    final void drawTransition(Graphics g) {
        drawCutsceneHeader(g);
        if (menuCodeF == 7 && BoardLogic.targetSeat == 1) {
            if (this.menuImage == null) {
                this.menuImage = GameCanvas.resources[3].getImage(28);
            }

            tileImage(0, 0, 0, 240, 320);
        }

        setState(((byte) 8), true);
        switch (menuCodeF) {
            case 4:
            case 7: {
                // With two players, seat 0 is drawn at row 3 of the position table; the button and
                // arrow positions in this class do the same.
                int slot = GameCanvas.twoPlayers && BoardLogic.targetSeat == 0 ? 3 : BoardLogic.targetSeat;
                BoardLogic.drawTile(menuCodeB, tilePositions[slot][0], tilePositions[slot][1]);
                break;
            }
            default:
                BoardLogic.drawMeld(menuCodeC, 100 - BoardLogic.tileWidth, 160);
                break;
        }

        if (this.menuFlagsB > 17) {
            return;
        }

        if (menuCodeF == 7 && BoardLogic.targetSeat == 1) {
            // Flashes on frames 4, 5, 7, 8, 10, 11 and so on, i.e. two of every three frames after
            // frame 3.
            if (this.menuFlagsB > 3 && this.menuFlagsB % 3 > 0) {
                g.drawImage(this.menuImage, 0, 0, 20);
                GraphicsUtil.drawMirrored(this.menuImage, 240, 0, 24);
            }

            g.drawImage(GameCanvas.resources[3].getImage(26), 120, 160, 3);
            g.drawImage(GameCanvas.resources[3].getImage(27), 120, 190, 3);
            return;
        }

        int x = GameCanvas.twoPlayers && menuCodeE == 0 ? buttonPositionsAlt[3][0] : buttonPositionsAlt[menuCodeE][0];
        int y = GameCanvas.twoPlayers && menuCodeE == 0 ? buttonPositionsAlt[3][1] : buttonPositionsAlt[menuCodeE][1];

        if (this.menuFlagsB > 9) {
            g.drawImage(GameCanvas.resources[3].getImage(15 + (this.menuFlagsB - 10) / 2), x, y, 3);
            return;
        } else if (this.menuFlagsB > 5) {
            switch (menuCodeF) {
                case 0: {
                    g.drawImage(GameCanvas.resources[3].getImage((PlatformFlags.useFeatureD ? 1 : 0)), x, y, 3);
                    break;
                }
                case 1: {
                    g.drawImage(GameCanvas.resources[3].getImage((PlatformFlags.useFeatureD ? 3 : 2)), x, y, 3);
                    break;
                }
                case 2: {
                    g.drawImage(GameCanvas.resources[3].getImage((PlatformFlags.useFeatureD ? 5 : 4)), x, y, 3);
                    break;
                }
                case 4: {
                    g.drawImage(GameCanvas.resources[3].getImage((PlatformFlags.useFeatureD ? 9 : 8)), x, y, 3);
                    break;
                }
                case 7: {
                    g.drawImage(GameCanvas.resources[3].getImage(25), x, y, 3);
                    break;
                }
            }

            return;
        }

        g.drawImage(GameCanvas.resources[3].getImage(12 + this.menuFlagsB / 2), x, y, 3);
    }

    /**
     * Frame update for the animation that drawEnding draws: two images slide in, shake, then flash
     * before the state changes.
     */
    public final void updateEnding() {
        Overlay.refresh(true, true);
        tickBusy();
        ++drawW;
        ++drawX;
        // Each tick moves the two images 20 pixels. For example, with image 19 at 60 high,
        // blockFlag is set after 11 ticks (220 >= 160 + 60).
        if ((drawW * 20) >= 160 + GameCanvas.resources[3].getImage(19).getHeight() && !blockFlag) {
            blockFlag = true;
        }

        // After the block, confirmed flips every second tick, and drawY passing 5 starts the final
        // phase. State 82 follows once enemyPoison passes 20, on the 21st tick of that phase.
        if (blockFlag) {
            if (++drawY % 2 == 0) {
                confirmed = !confirmed;
            }

            if (drawY > 5 && !dodgeFlag) {
                dodgeFlag = true;
            }
        }

        if (dodgeFlag) {
            ++enemyPoison;
        }

        if (enemyPoison <= 20) {
            return;
        }

        GameCanvas.requestState(82);
    }

    public static void drawEnding(Graphics g) {
        drawCutsceneHeader(g);
        tileImage(drawX / 2, 0, 0, 240, 320);
        // The slide stops at 160 plus half of image 19's height. Both images move in from the top
        // and bottom edges by the same offset.
        int offset = 20 * drawW > 160 + GameCanvas.resources[3].getImage(19).getHeight() / 2 ? 160 + GameCanvas.resources[3].getImage(19).getHeight() / 2 : 20 * drawW;
        // While the shake lasts, odd drawY values give a 5-pixel offset and even values give none.
        // confirmed flips its sign, and the two images move in opposite directions.
        int shake = blockFlag && drawY <= 5 ? drawY % 2 * 5 : 0;
        g.drawImage(GameCanvas.resources[3].getImage(19), 115, -GameCanvas.resources[3].getImage(19).getHeight() + offset + (confirmed ? shake : -shake), 24);
        g.drawImage(GameCanvas.resources[3].getImage(20), 125, 320 - offset - (confirmed ? shake : -shake), 20);
        if (dodgeFlag) {
            // Each sprite reads critTable with its own phase offset. The tint changes every two
            // ticks and cycles through entries 0-3, so critTable needs at least four entries.
            GraphicsUtil.drawTinted(GameCanvas.resources[3].getImage(22), 115 - GameCanvas.resources[3].getImage(19).getWidth(), 160 - GameCanvas.resources[3].getImage(19).getHeight() / 2, 3, critTable[enemyPoison / 2 % 4]);
            GraphicsUtil.drawTinted(GameCanvas.resources[3].getImage(22), 120, 160 + GameCanvas.resources[3].getImage(19).getHeight() / 2, 3, critTable[(enemyPoison + 1) / 2 % 4]);
            GraphicsUtil.drawTinted(GameCanvas.resources[3].getImage(21), 125, 160 - GameCanvas.resources[3].getImage(19).getHeight() / 2 + 10, 3, critTable[(enemyPoison + 2) / 2 % 4]);
            GraphicsUtil.drawTinted(GameCanvas.resources[3].getImage(21), 125 + GameCanvas.resources[3].getImage(19).getWidth(), 160 - GameCanvas.resources[3].getImage(19).getHeight() / 2 + 20, 3, critTable[(enemyPoison + 3) / 2 % 4]);
        }
    }

    public final void syncOverlayC() {
        Overlay.refresh(true, true);
        tickBusy();
    }

    public final void handleKeyCards() {
        switch (GameCanvas.identity(GraphicsUtil.keyCode)) {
        case -5:
        case 53:
        case 103:
            this.applyCard(activePlayer, GameCanvas.selectedIndex, 4);
            break;
        case -4:
        case 54:
        case 104:
            // kongMask must have a bit set among its first 56, or this loop never ends.
            do {
                GameCanvas.selectedIndex = GraphicsUtil.next(GameCanvas.selectedIndex, 56, true);
            } while ((kongMask & 1L << GameCanvas.selectedIndex) == 0L);

            selectSlotsC(GameCanvas.selectedIndex);
            break;
        case -3:
        case 52:
        case 102:
            do {
                GameCanvas.selectedIndex = GraphicsUtil.previous(GameCanvas.selectedIndex, 56, true);
            } while ((kongMask & 1L << GameCanvas.selectedIndex) == 0L);

            selectSlotsC(GameCanvas.selectedIndex);
            return;
        }
    }

    final void drawCardMenu(Graphics g) {
        drawCutsceneHeader(g);
        drawPanel(-1, (240 - ("\u5207\u6362\u6760\u724c".length() + 1) * 19) / 2, 34, ("\u5207\u6362\u6760\u724c".length() + 1) * 19, 72, false, null, null);
        drawLeftWobble((240 - ("\u5207\u6362\u6760\u724c".length() + 1) * 19) / 2 - 20, 61, false);
        drawRightWobble((240 + ("\u5207\u6362\u6760\u724c".length() + 1) * 19) / 2 + 12, 61, false);
        drawText("\u5207\u6362\u6760\u724c", 120, 67, 17, 9714467);
    }

    public final boolean isTurnOpen() {
        if (BoardLogic.targetSeat == 1) {
            switch (mode) {
                case 0: {
                    return true;
                }
                case 3: {
                    return canUseSlot();
                }
            }
        }

        return false;
    }

    public final void updateBattle() {
        Overlay.refresh(true, true);
        tickBusy();
        ++enemyHp;
        // enemyHp counts every tick. Actions are revealed only while dialogState is 2 and some bit
        // of cursorA is still missing from confirmedMask.
        if (GameCanvas.dialogState != 2) {
            return;
        }

        if (cursorA == confirmedMask) {
            return;
        }

        // One more bit of cursorA is copied into confirmedMask, lowest first, every 8 ticks:
        // enemyAtk wraps every 2 ticks, and enemyMp wraps every 4 of those. Once all bits are
        // copied, menuFlagD lets handleKeyAction accept keys.
        enemyAtk++;
        if (enemyAtk > 1) {
            enemyAtk = 0;
            enemyMp++;
            if (enemyMp >= 4) {
                enemyMp = 0;
                for (int idx = 0; idx < 6; ++idx) {
                    if (((cursorA >> idx) & 1) == 1) {
                        if (((confirmedMask >> idx) & 1) == 0) {
                            confirmedMask |= (1 << idx);
                            break;
                        }
                    }
                }

                if (cursorA == confirmedMask && !menuFlagD) {
                    menuFlagD = true;
                    return;
                }
            }
        }
    }

    final void handleKeyAction() {
        // Keys are ignored until updateBattle has revealed every action.
        if (!menuFlagD) {
            return;
        }

        switch (GameCanvas.identity(GraphicsUtil.keyCode)) {
        case -7: {
            endTurn();
            return;
        }
        case -6:
        case -5:
        case 53:
        case 103: {
            switch (actionType2) {
                case 0: {
                    if ((claimOptions & 1) > 0) {
                        if (BoardLogic.countChowOptions(chowMask) > 1) {
                            GameCanvas.requestState(36);
                            return;
                        }

                        this.applyCard(activePlayer, BoardLogic.firstChowOption(chowMask), 1);
                        return;
                    }

                    return;
                }
                case 1: {
                    if ((claimOptions & 2) > 0) {
                        this.applyCard(activePlayer, 0, 2);
                        return;
                    }

                    return;
                }
                case 2: {
                    if ((claimOptions & 4) > 0) {
                        // On another seat's turn the option is applied at slot 0. On seat 1's own
                        // turn, more than one option opens the choice state; otherwise the first
                        // option is applied.
                        if (1 != BoardLogic.currentSeat) {
                            this.applyCard(activePlayer, 0, 4);
                            return;
                        }

                        byte count = BoardLogic.countKongOptions(kongMask);
                        if (count > 1) {
                            GameCanvas.requestState(37);
                            return;
                        }

                        this.applyCard(activePlayer, BoardLogic.firstKongOption(kongMask), 4);
                        return;
                    }

                    return;
                }
                case 3: {
                    // Takes the lowest set bit of claimMask among the first 14. If none is set,
                    // cursor keeps its old value.
                    for (int idx = 0; idx < 14; ++idx) {
                        if (((claimMask >> idx) & 1) == 1) {
                            cursor = idx;
                            break;
                        }
                    }

                    activePlayer.state = -1;
                    dirty = false;
                    startEffect(0, 0, 50);
                    menuFlagC = true;
                    GameCanvas.requestState(32);
                    return;
                }
                case 4: {
                    if ((claimOptions & 8) > 0) {
                        BoardLogic.targetSeat = 1;
                        this.applyMenuState(matchHand, 0, BoardLogic.currentSeat, 1);
                        BoardLogic.checkHand(activePlayer.hand, matchHand, 31);
                        // Claim type 2 is used when seat 1 is also the current seat, otherwise
                        // type 1, each combined with the current actionFlags.
                        BoardLogic.applyClaim(activePlayer, matchHand, BoardLogic.currentSeat == 1 ? 2 | BoardLogic.actionFlags : 1 | BoardLogic.actionFlags);
                        return;
                    }

                    return;
                }
                case 5: {
                    this.endTurn();
                    return;
                }
            }

            return;
        }
        case -4:
        case 54:
        case 104: {
            // cursorA must have a bit set among bits 0-5, or this loop never ends.
            do {
                actionType2 = GraphicsUtil.next(actionType2, 6, true);
            } while ((1 << actionType2 & cursorA) == 0);

            selectByMode(actionType2);
            GameCanvas.playSfx((byte) 1);
            return;
        }
        case -3:
        case 52:
        case 102: {
            do {
                actionType2 = GraphicsUtil.previous(actionType2, 6, true);
            } while ((1 << actionType2 & cursorA) == 0);

            selectByMode(actionType2);
            GameCanvas.playSfx((byte) 1);
            return;
        }
        case 1031:
        case 1032:
        case 1033:
        case 1034:
        case 1035:
        case 1036: {
            // Keys 1031-1036 select action 0-5 directly, but only if that action's bit is set in
            // cursorA. This moves the selection without confirming it.
            if ((1 << (GameCanvas.identity(GraphicsUtil.keyCode) - 1031) & cursorA) != 0) {
                actionType2 = GameCanvas.identity(GraphicsUtil.keyCode) - 1031;
            }
        }
        }
    }

    /**
     * Leaves the action choice: clears the match result and claim options, then continues from the
     * current seat.
     */
    private void endTurn() {
        BoardLogic.matchResult = 0;
        activePlayer.state = 0;
        dirty = false;
        claimOptions = 0;
        if (1 != BoardLogic.currentSeat) {
            // A positive pendingCard on the current seat leads to state 35 before any other seat
            // is checked.
            if (frameSprites[BoardLogic.currentSeat].pendingCard > 0) {
                GameCanvas.requestState(35);
                return;
            }

            int offset = GameCanvas.twoPlayers ? 1 : 3;
            while (offset >= 1) {
                int seat = BoardLogic.currentSeat + offset & (GameCanvas.twoPlayers ? 1 : 3);
                if (seat != 1) {
                    BoardLogic.checkHand(frameSprites[seat].hand, menuCodeB, 31);
                    if (BoardLogic.matchResult != 0) {
                        if (mapSeat(seat, 4)) {
                            BoardLogic.targetSeat = seat;
                            BoardLogic.applyClaim(frameSprites[BoardLogic.targetSeat], menuCodeB, 1 | BoardLogic.actionFlags);
                            this.applyMenuState(menuCodeB, 0, BoardLogic.currentSeat, seat);
                            computeNextState();
                            return;
                        }
                    }

                    GameCanvas.requestState(32);
                }

                --offset;
            }

            return;
        }

        if (activePlayer.pendingCard != -1) {
            computeNextState();
            setCurrentCard(activePlayer.pendingCard);
        } else {
            computeNextState();
            GameCanvas.requestState(32);
        }
    }

    private void applyBoardCard(byte p1, int p2, int p3) {
        setState(p1, false);
        BoardLogic.drawTile(matchHand, p2, p3);
    }
}
