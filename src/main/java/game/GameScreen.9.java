package game;

import board.BoardLogic;
import board.MapSprite;
import engine.core.util.GameData;
import javax.microedition.lcdui.Graphics;

public final class GameScreen {
    public static boolean dialogOpen;
    public static boolean bonusReady;
    public static boolean backPressed;
    public static boolean busy;
    public static byte damageType;
    public static int baseScore = 500;
    public static int goldCoinsAlt = 500;
    public static int maxScroll = 100;
    public static boolean boardReady;
    public static boolean soundOn = true;
    public static int hitCount;
    public static int missCount;
    static boolean hasPending;
    static int pendingSlot;
    public static int timer;
    public static boolean flashing;
    public static int blinkTimer;
    public static int counter;
    public static int lastIndex;
    public static int scrollX = 0;
    public static int scrollY = 0;
    /**
     * The board size is 60 when PlatformFlags.useFeatureE is set and 70 otherwise, so boardMargin
     * below is 59 or 69.
     */
    public static final int boardSize = PlatformFlags.useFeatureE ? 60 : 70;
    public static final int boardMargin = boardSize - 1;
    public static GameCanvas canvas;
    public boolean enabled;
    public static         boolean[] tileSeen = new boolean[136];

    public static MapSprite[] frameSprites;
    public static int pathIds[];
    public static int lengths[];
    static int itemSets[];
    private static int cardCounts[] = new int[4];
    private static int itemCounts[] = new int[2];
    public static int positions[];
    public static int hitCounts[];
    public static int attackValues[];
    public static MapSprite activePlayer;

    public static int cursor = 0;
    int lastMove = -1;
    private static int seatCounter;
    private static byte tempSlot;
    private static int foundIndex;
    public static byte selectedCard;
    public static boolean useCard;
    public static boolean active2 = false;
    public static boolean allUnlocked;

    public static byte[] actionType;
    public static byte[] actionValue;
    public static int bonusCount;
    public static int bonusMax;
    public static boolean bonusActive   = true;

    public static final int buttonPositions[][] = {{192, 47},
            {182, 0},
            {48, 47},
            {120, 29}};

    public static final int boardPositionsAlt[][] = {
            {207, 67},
            {120, 206},
            {33, 67},
            {120, 29}};

    public static final int buttonOffsets[][] = {{92, 13},
            {-1, -1},
            {0, 13},
            {63, 0}};

    private static int[] extraCount;
    public static boolean[] busyFlags;
    public static String[] iconFiles;
    public static byte pickGroup;
    static boolean[] aiFlags;
    static int menuIndex;
    public static boolean autoPlay;
    private static int boardPositions[][];
    private static boolean awaitingInput;
    private int menuMode;
    public static int idleTicks;
    private static boolean claimBlocked;
    public static boolean canClaim;
    public static long pendingScore;
    // Claim options offered on the current tile, as bit flags
    public static int boardWidth;
    public static int suitCount;
    public static int boardTop;
    public static long lastTouchMs;
    static boolean scorePending;
    static int scoreCount;
    static int scoreIndex;
    public static boolean menuReady = false;
    private static boolean layoutLargeSaved, layoutSmallSaved;
    static boolean menuSynced = false;
    private static boolean initRange;
    private int claimTurns;
    private int claimChecks;
    private boolean claimOpen = false;
    private byte discardTile;
    public static byte[] menuBytes;
    public static byte currentCard;
    private static int lastAccumulated;
    public static int claimCount;

    public static void rollTurnTotal() {
        if (BoardLogic.turn != 1) {
            lastAccumulated = 0;
            return;
        }
        // Only on the active player's turn with action type 2. On other turns the value is reset
        // to 0, and on turn 1 with another action type the old value is kept.
        if (GameScreen.actionType[1] == 2)
            lastAccumulated = GameData.randomRange(0, BoardLogic.tickCount);
    }

    private static void drawPlayerBanner(int x, int y, boolean active) {
        // Image 59 is a strip of ten equal-width digits.
        int digitWidth = GameCanvas.resources[0].getImage(59).getWidth() / 10;
        // Called for its side effect of setting resources[0].image, which the next two lines read.
        // The call must stay before them.
        GameCanvas.resources[0].getImage(active ? 95 : 30);
        GameData.gameGraphics.drawImage(GameCanvas.resources[0].image, x, 0, 20);
        // Despite its name, this is the x position just right of the banner, where the digits
        // start.
        int y2 = x + GameCanvas.resources[0].image.getWidth();
        drawDigits(GameCanvas.resources[0].getImage(59),
                active ? GameScreen.baseScore : GameScreen.goldCoinsAlt, y2, 3, digitWidth, 0, false);

    }

    /**
     * Returns -1 for any kind outside 2..6.
     */
    private static int iconFrameFor(int kind) {
        switch (kind) {
            case 2:
                return 97;
            case 3:
                return 98;
            case 4:
                return 99;
            case 5:
                return 100;
            case 6:
                return 96;
            default:
                return -1;
        }
    }

    public static void advanceSelection() {
        // Rotation happens only while a target seat is set and differs from the current seat.
        if (BoardLogic.targetSeat == BoardLogic.seat || BoardLogic.targetSeat == -1) {
            return;
        }
        if (GameCanvas.twoPlayers) {
            // Alternates between 0 and 1.
            BoardLogic.seat = ++BoardLogic.seat % 2;
        } else
            BoardLogic.seat = (BoardLogic.seat + 3) & 3;
    }

    /**
     * Copies the cached layout for the current player mode into itemSets. itemSets must be at
     * least as long as the cache: 2 entries for two players and 4 for four.
     */
    private static boolean restoreLayout() {
        int i;
        if (GameScreen.layoutLargeSaved && GameCanvas.twoPlayers) {
            for (i = 0; i < GameScreen.itemCounts.length; i++)
                GameScreen.itemSets[i] = GameScreen.itemCounts[i];
            return true;

        }
        if (GameScreen.layoutSmallSaved && !GameCanvas.twoPlayers) {
            for (i = 0; i < GameScreen.cardCounts.length; i++)
                GameScreen.itemSets[i] = GameScreen.cardCounts[i];
            return true;
        }
        return false;
    }

    public final void saveLayout() {
        // A cached layout skips initSeatPositions entirely.
        if (restoreLayout())
            return;

        GameScreen.itemSets[1] = 0;
        if (GameCanvas.twoPlayers) {
            GameScreen.itemSets[0] = 3;
        } else {
            GameScreen.itemSets[0] = 7;
            GameScreen.itemSets[2] = 3;
            GameScreen.itemSets[3] = 6;
        }
        initSeatPositions();

        // Each mode's defaults are cached only the first time, so later calls take the
        // restoreLayout path.
        if (!GameScreen.layoutLargeSaved && GameCanvas.twoPlayers) {
            for (int a = 0; a < GameScreen.itemCounts.length; a++)
                GameScreen.itemCounts[a] = GameScreen.itemSets[a];

            GameScreen.layoutLargeSaved = true;
        }
        if (!GameScreen.layoutSmallSaved && !GameCanvas.twoPlayers) {
            GameScreen.layoutSmallSaved = true;
            for (int a = 0; a < GameScreen.cardCounts.length; a++)
                GameScreen.cardCounts[a] = GameScreen.itemSets[a];

        }
    }

    public final void setTwoPlayer(boolean onOff) {
        GameCanvas.twoPlayers = onOff;
        int count = (GameCanvas.twoPlayers ? 2 : 4);
        GameScreen.frameSprites = null;

        GameScreen.frameSprites = new MapSprite[count];
        GameScreen.pathIds = new int[count];

        GameScreen.itemSets = new int[count];

        GameScreen.positions = new int[count];
        GameScreen.hitCounts = new int[count];

        GameScreen.attackValues = new int[count];
        GameScreen.lengths = new int[count];

        // itemSets was just allocated with zeros. It keeps them unless a layout for this mode was
        // cached earlier.
        restoreLayout();
        
        for (byte p = 0; p < count; p++) {      	
            GameScreen.frameSprites[p] = new MapSprite(this, p);
            initSlot(p, (byte)6); 
            GameScreen.positions[p] = 0;
            GameScreen.hitCounts[p] = 0;
            attackValues[p] = GameData.randomRange(25, 60);
        }
        
        BoardLogic.seat = 0;

        BoardLogic.turn = 0;
        // Seat 1 is always the active player, and the turn checks against 1 throughout rely on
        // that.
        GameScreen.activePlayer = GameScreen.frameSprites[1];
        resetCells();
    }

    public final void reset() {
        CardSwapScreen.updateSeats(true, true);
        tickBusy();
    }

    public final void computeNextState() {
        if (GameScreen.actionType[1] == 2) {
            // With action type 2 the cursor moves only on turn 1. Otherwise it is left as is.
            if (BoardLogic.turn == 1)
                GameScreen.cursor = GameScreen.lastAccumulated;

            return;
        }
        // Each exposed set takes 3 of the 13 tiles, so count 2 gives cursor 7.
        GameScreen.cursor = 13 - GameScreen.activePlayer.count * 3;

    }

    private static boolean shouldAutoPlay() {
        if (claimBlocked)
            return false;

        if (GameScreen.actionType[1] == 2 || GameScreen.actionType[1] == 3)
            return false;

        if (BoardLogic.turn != 1)
            return false;

        // With no tile selected, exposed sets count as 3 tiles each and must total 14 with
        // tickCount. For example, count 1 needs tickCount 11.
        if (BoardLogic.selectedValue == 0 && BoardLogic.tickCount + GameScreen.activePlayer.count * 3 != 14)
            return false;

        if (!GameScreen.activePlayer.open && GameScreen.lastTouchMs > 0L && GameScreen.activePlayer.rank > 0) {
            // computeClaims(3) fills claimCount, which decides the result. Callers that ignore the
            // return value still rely on that side effect.
            computeClaims(3);
            if (claimCount > 0)
                return true;
        }
        return false;
    }

    private static boolean tryScore() {
        if (!allowAction(1, 2))
            return false;

        if (BoardLogic.turn == 1 && initRange) {
            if (BoardLogic.selectedValue == 0 && BoardLogic.tickCount + GameScreen.activePlayer.count * 3 != 14)
                return false;

            // Evaluate the hand with the current tile temporarily added
            if (BoardLogic.selectedValue > 0)
                GameScreen.activePlayer.picks[BoardLogic.slotIndex] = BoardLogic.addDigit(
                        GameScreen.activePlayer.picks[BoardLogic.slotIndex], BoardLogic.selectedValue);

            int patterns = BoardLogic.findPatterns(GameScreen.activePlayer, BoardLogic.selectedValue);
            pendingScore = BoardLogic.scoreHand(GameScreen.activePlayer);
            if (BoardLogic.selectedValue > 0)
                GameScreen.activePlayer.picks[BoardLogic.slotIndex] = BoardLogic.removeDigit(
                        GameScreen.activePlayer.picks[BoardLogic.slotIndex], BoardLogic.selectedValue);

            // Each set bit i of patterns adds bit slots[i] to pendingScore. For example, patterns
            // 0b101 adds bits slots[0] and slots[2].
            int slot = 0;
            while (patterns > 0) {
                if ((patterns & 1) == 1)
                    pendingScore |= 1L << GameScreen.activePlayer.slots[slot];

                patterns >>= 1;
                slot++;
            }
            if (pendingScore > 0L) {
                boardWidth = 4;
                boardTop = -1;
                return true;
            }
            return false;
        }
        return false;
    }

    public final void paintScreen(Graphics g) {      
        updateCells();
        // -2 resets the board, -1 starts a round and 0 deals one tick per frame until 13. Cases
        // -2, -1 and 1 return before anything below is drawn.
        switch (GameCanvas.selectedIndex) {
            case -2:
                BoardLogic.resetBoard();
                GameCanvas.selectedIndex++;
                GameScreen.boardReady = true;
                return;
            case -1:
                bonusMax = 0;
                bonusCount = -1;
                initRange = true;
                menuMode = 0;
                autoPlay = false;
                int count = (GameCanvas.twoPlayers ? 2 : 4);
                actionType = new byte[count];
                actionValue = new byte[count];
                for (byte p = 0; p < count; p++) {
                    GameScreen.actionType[p] = -1;
                    GameScreen.actionValue[p] = 0;
                }
                extraCount = new int[count];
                busyFlags = new boolean[count];
                iconFiles = new String[count];

                awaitingInput = false;
                pickGroup = (byte) -1;
                menuSynced = false;
                BoardLogic.targetSeat = -1;
                // The round starts on BoardLogic.seat, and canClaim is true only when that seat is
                // 1.
                canClaim = (BoardLogic.turn = BoardLogic.seat) == 1;
                GameScreen.activePlayer.rank = 1;               
                for (int j = 0; j < tileSeen.length; j++)
                    tileSeen[j] = false;

                count = (GameCanvas.twoPlayers ? 2 : 4);
                for (int e = 0; e < count; e++) {
                    GameScreen.frameSprites[e].claimed = false;
                    GameScreen.frameSprites[e].open = false;
                    GameScreen.frameSprites[e].rank = 1;
                    GameScreen.frameSprites[e].score = 0;
                    menuBytes[e] = 0;
                }
	
                GameScreen.lastTouchMs = -1; 
                for (int e = 0; e < count; e++) {
                    GameScreen.frameSprites[e].picks[0] = GameScreen.frameSprites[e].picks[1] = GameScreen.frameSprites[e].picks[2] = GameScreen.frameSprites[e].picks[3] = 0;
                    GameScreen.frameSprites[e].slots = null;
                    // Slot 0 is left unused. Claims increment count before writing, so five
                    // entries allow count up to 4.
                    GameScreen.frameSprites[e].slots = new int[5];
                    GameScreen.frameSprites[e].count = 0;
                    GameScreen.frameSprites[e].rank = 1;
                    GameScreen.frameSprites[e].open = false;
                    GameScreen.frameSprites[e].claimed = false;
                    GameScreen.frameSprites[e].pending = -1;
                    initSlot(e, (byte) 6); 	
                }
                    
              
                BoardLogic.selectedValue = 0;
                resetCells();
                if (selectedCard >= 0) {
                	// Each card owns four text entries, and the fourth is used here. Card 2 reads
                	// entry 11.
                	BoardLogic.showFrames(GameScreen.frameSprites, BoardLogic.seat, GameCanvas.stringsA.textAt((selectedCard << 2) + 3), 1);
                } else {
                	BoardLogic.showFrames(GameScreen.frameSprites, BoardLogic.seat, GameCanvas.stringsA.textAt(31), -1);
                }
                BoardLogic.tickCount = 0;
                cursor = 12;
                lastMove = -1;
                useCard = false;
                active2 = true;
                allUnlocked = false;
                GameCanvas.selectedIndex++;
                if (menuReady) 	  
                   GameCanvas.playSceneMusic((byte) 4);     

                return;
            case 0:
                if (++BoardLogic.tickCount == 13)
                    GameCanvas.selectedIndex++;

                break;
            case 1:
                if (menuReady)
					GameData.flush();
                BoardLogic.applyPicks(GameScreen.frameSprites[1].picks);
                GameCanvas.selectedIndex++;
                return;
            case 20:
                GameCanvas.requestState(32);
                GameCanvas.selectedIndex++;
                break;
            default:
                GameCanvas.selectedIndex++;
                break;
        }


        // Seats whose distance from BoardLogic.seat is below subTick / 2 are drawn with one extra
        // tile, capped at 13. For example, seat 0 with subTick 4 gives seats 0 and 1 one extra
        // tile.
        int eTurns = GameCanvas.subTick >> 1;
        int p[] = new int[4];
        for (byte p2 = 0; p2 < 4; p2++) {
            p[p2] = BoardLogic.tickCount;
            if (eTurns > ((p2 - BoardLogic.seat) & 3)) {
                p[p2]++;
                if (p[p2] > 13)
                    p[p2] = 13;

            }
        }

        paintHeader(g);
        for (int e = 0; e < BoardLogic.tickCount; e++)
            if (GameCanvas.twoPlayers)
                g.drawImage(
                        GameCanvas.resources[1].getImage(19),
                        81 + (e * 6), 145, 20);
            else
                GameData.drawSprite(
                        GameCanvas.resources[1]
                                .getImage(3 + (e > 8 ? 2 : e > 3 ? 1 : 0)),
                        170 + (e * 5), 158 + (e * 5), 20);

        if (!GameCanvas.twoPlayers) {
            for (int e = 0; e < BoardLogic.tickCount; e++)
                g.drawImage(GameCanvas.resources[1]
                                .getImage(3 + (e > 8 ? 2 : e > 3 ? 1 : 0)),
                        56 - (e * 5), 158 + (e * 5), 20);

            for (int e = 0; e < BoardLogic.tickCount; e++)
                g.drawImage(GameCanvas.resources[1].getImage(19),
                        81 + (e * 6), 145, 20);

        }

        drawPlayers(g);
        setState((byte) 4, false);

		BoardLogic.drawFrame(BoardLogic.frameIndex, p[1], 0, 275, 5, isInteractive());
        drawSeatTiles(true);

        drawSelection();
    }

    public static void setCurrentCard(byte card) {
        // OR-ing bit 2 in and then subtracting it always leaves bit 2 clear, whatever its earlier
        // state. The other bits of modBits are untouched.
        BoardLogic.modBits |= 1 << 2;
        BoardLogic.modBits -= 1 << 2;
        GameScreen.currentCard = card;
        if (BoardLogic.turn == 1) {
            menuBytes[1] = GameScreen.currentCard;
        }

        GameCanvas.requestState(46);
    }

    private static void drawIcon(int i, int j, int k) {
        GameData.gameGraphics.drawImage(
                GameCanvas.resources[0].getImage(80 + k), i, j, 3);
    }

    public final void paintCursor(Graphics g) {
        drawHands(g);
        switch (BoardLogic.turn) {
            default:
                break;
            case 1:
            case 2:
            case 3:
                setState((byte) 8, true);
                // Seats 1..3 use their own position. Seat 0 uses position 3 in two-player mode,
                // and in four-player mode it falls through to position 0 below.
                BoardLogic.drawCursorAt(GameScreen.currentCard, boardPositions[BoardLogic.turn][0] - 6,
                        boardPositions[BoardLogic.turn][1]);
                return;
        case 0:
			if (GameCanvas.twoPlayers) {
				setState((byte) 8, true);
				BoardLogic.drawCursorAt(
                        GameScreen.currentCard, boardPositions[3][0] - 6, boardPositions[3][1]);
				return;
			} else
				setState((byte) 8, true);
		}

		BoardLogic.drawCursorAt(GameScreen.currentCard,
                boardPositions[BoardLogic.turn][0] - 6,
                boardPositions[BoardLogic.turn][1]);
    }

    public final void handleTurn() {
        int s;

        // Cycles through 0..6.
        seatCounter = ++seatCounter % 7;
        updateCells();
        CardSwapScreen.updateSeats(true, true);
        tickBusy();
        if (BoardLogic.selectedValue == 0) {
            if (GameScreen.activePlayer.count < 1) {
                computeNextState();
            }
            GameScreen.frameSprites[BoardLogic.turn].pending = -1;
            if (BoardLogic.turn == 1) {
                if (GameScreen.activePlayer.open && lastMove < 5) {
                    return;
                }
            }

            BoardLogic.setSelection((byte) -1);
            s = 0;
            if (GameScreen.bonusCount >= 0 && GameScreen.bonusCount - GameScreen.bonusMax < 3 && chance(80)
                    && isFlagSet((byte) 9) && allowAction(1, 4) && BoardLogic.turn == 1 && GameScreen.activePlayer.claimed) {
                BoardLogic.tryCell(GameScreen.activePlayer.picks, BoardLogic.selectedValue, 31);
                if (BoardLogic.matchFlag != 0) {
                    BoardLogic.matchFlag = 0;
                } else {
                    if (GameScreen.actionType[1] == -1) {
                        // Look for a waiting tile that would complete the hand instead
                        long picks2[] = new long[GameScreen.activePlayer.picks.length];
                        for (int b = 0; b < 4; b++)
                            picks2[b] = GameScreen.activePlayer.picks[b];

                        for (int b = BoardLogic.rangeStart; b <= BoardLogic.rangeEnd; b++) {
                            if (BoardLogic.rangeSlots[b] != BoardLogic.selectedValue) {
                                BoardLogic.tryCell(picks2, BoardLogic.rangeSlots[b], 31);
                                if (BoardLogic.matchFlag != 0) {
                                    foundIndex = b;
                                    BoardLogic.matchFlag = 0;
                                    s = 1;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (s != 0) {
                // Swaps the selected tile with the found range slot, so the replaced tile stays in
                // the range at foundIndex.
                tempSlot = BoardLogic.selectedValue;
                BoardLogic.selectedValue = BoardLogic.rangeSlots[foundIndex];
                BoardLogic.rangeSlots[foundIndex] = tempSlot;
                boardTop = BoardLogic.selectedValue;

                BoardLogic.tryCell(GameScreen.activePlayer.picks, BoardLogic.selectedValue, 31);
                boardWidth = (boardWidth |= 1 << 3);
            }

            computeNextState();


            idleTicks = 0;
            BoardLogic.tryCell(GameScreen.frameSprites[BoardLogic.turn].picks,
                    BoardLogic.selectedValue, 31);
            if (BoardLogic.matchFlag != 0) {
                if (BoardLogic.turn != 1) {
                    BoardLogic.targetSeat = BoardLogic.turn;
                    BoardLogic.tryClaim(
                            GameScreen.frameSprites[BoardLogic.targetSeat],
                            BoardLogic.selectedValue, 2 | BoardLogic.modBits);
                    if (!allowAction(BoardLogic.turn, 4))
                        return;

                    recordMove(BoardLogic.selectedValue, 0, BoardLogic.turn,
                            BoardLogic.turn);
                } else {
                    awaitingInput = true;
                }
            }
        } else {
            idleTicks++;
            if (BoardLogic.turn == 1) {
                // The local player acts on the third idle tick. Other seats wait one tick longer,
                // since they need more than 3.
                if (idleTicks < 3)
                    return;

                if (BoardLogic.matchFlag != 0) {
                    if (awaitingInput) {
                        awaitingInput = false;
                        boardWidth = 8;
                        boardTop = BoardLogic.selectedValue;
                        // Called for its side effect on claimCount. Its result is not used on this
                        // path.
                        shouldAutoPlay();
                        tryScore();
                        GameCanvas.requestState(34);
                        return;
                    }
                }
                if (shouldAutoPlay()) {
                    tryScore();
                    GameCanvas.requestState(34);
                    return;
                }
                if (tryScore()) {
                    GameCanvas.requestState(34);
                    return;
                }
            } else {
                if (idleTicks <= 3)
                    return;

                if ((GameScreen.actionType[BoardLogic.turn] != 2)
                        && allowAction(BoardLogic.turn, 4)) {
                    // Action type 3 discards the drawn tile as is. Other types ask chooseMove.
                    GameScreen.frameSprites[BoardLogic.turn].pending = (GameScreen.actionType[BoardLogic.turn] == 3) ? BoardLogic.selectedValue
                            : MapSprite.chooseMove(GameScreen.frameSprites[BoardLogic.turn],
                            BoardLogic.selectedValue, 2);
                } else {
                    // Discard a random tile from the hand and keep the drawn one
                    byte flag = 0;
                    // Keeps drawing a random group and bit until it hits a set bit of the hand. A
                    // flag of 0 (group 0, rank 0) is also rejected, so the hand must hold some
                    // other tile in reach or this never ends.
                    while (flag <= 0) {
                        int group = GameData.nextRandom(3);
                        int bit = GameData.nextRandom(63);
                        if (((GameScreen.frameSprites[BoardLogic.turn].picks[group] >> bit) & 1L) == 1L)
                            flag = (byte) ((bit >> 2) | (group << 4));

                    }
                    int s3 = flag >> 4;
                    GameScreen.frameSprites[BoardLogic.turn].picks[s3] = BoardLogic
                            .removeDigit(GameScreen.frameSprites[BoardLogic.turn].picks[s3], flag);
                    GameScreen.frameSprites[BoardLogic.turn].picks[BoardLogic.slotIndex] = BoardLogic.addDigit(
                            GameScreen.frameSprites[BoardLogic.turn].picks[BoardLogic.slotIndex], BoardLogic.selectedValue);
                    GameScreen.frameSprites[BoardLogic.turn].pending = flag;
                }
                if (GameScreen.frameSprites[BoardLogic.turn].pending == -1) {
                    recordMove(BoardLogic.selectedValue, MapSprite.defaultSlot, BoardLogic.turn,
                            BoardLogic.turn);
                    return;
                }
                for (int r = 0; r < (GameCanvas.twoPlayers ? 2 : 4); r++)
                    if (r != 1 && GameScreen.frameSprites[r].open && !GameScreen.frameSprites[r].claimed) {
                        int a = 1;
                        if (GameScreen.actionType[1] == -1) {
                            GameScreen.frameSprites[r].claimed = true;
                            GameScreen.frameSprites[r].open = true;
                            GameCanvas.requestState(10);
                            return;
                        }
                    }

                getRewardName(GameScreen.frameSprites[BoardLogic.turn].pending);
            }
        }
    }

    private void applyClaim(MapSprite player, int tile, int claimType) {
        // Tiles keep the group in the high nibble and the rank in the low nibble.
        int group = tile >> 4;
        int rank = tile & 0xf;
        int discardGroup = discardTile >> 4;
        int discardRank = discardTile & 0xf;
        BoardLogic.matchFlag = 0;
        switch (claimType) {
            case 1:
                player.picks[discardGroup] = BoardLogic.addDigit(player.picks[discardGroup], discardRank);
                // 273 is 0x111, one bit in each of three consecutive ranks starting at the claimed
                // rank. For rank 3 it becomes 0x111 << 12.
                player.picks[discardGroup] = BoardLogic.applyMask(player.picks[discardGroup], 273L << (rank << 2));
                player.count++;
                player.slots[player.count] = 0x100 | discardGroup << 4 | rank;
                // Marks the most recent recorded discard, which discardCurrent appended. moveCount
                // must be at least 1 here.
                BoardLogic.moveSeats[BoardLogic.moveCount - 1] |= 0x10;
                BoardLogic.moveSeats[BoardLogic.moveCount - 1] |= 0x40;
                recordMove(discardTile, player.slots[player.count], BoardLogic.turn, player.seatIndex);
                BoardLogic.selectedValue = -1;
                claimCount = 0;
                break;
            case 2:
                player.picks[discardGroup] = BoardLogic.applyMask(player.picks[discardGroup], 3L << (discardRank << 2));
                player.count++;
                player.slots[player.count] = 0x200 | discardTile;
                BoardLogic.moveSeats[BoardLogic.moveCount - 1] |= 0x10;
                BoardLogic.moveSeats[BoardLogic.moveCount - 1] |= 0x40;
                recordMove(discardTile, player.slots[player.count], BoardLogic.turn, player.seatIndex);
                BoardLogic.selectedValue = -1;
                break;
            case 4:
                if (player.seatIndex == BoardLogic.turn) {
                    if (BoardLogic.selectedValue > 0) {
                        player.picks[BoardLogic.slotIndex] = BoardLogic.addDigit(player.picks[BoardLogic.slotIndex], BoardLogic.lastTile);
                        BoardLogic.selectedValue = -1;
                    }
                    // Four copies of the tile in hand become a concealed set, coded 0xb00.
                    // Otherwise an exposed set coded 0x200 for this tile is upgraded to 0x300.
                    long fullMask = 15L << (rank << 2);
                    if ((player.picks[group] & fullMask) != fullMask) {
                        // Upgrade an existing exposed set of this tile
                        player.picks[group] = BoardLogic.applyMask(player.picks[group], 1L << (rank << 2));
                        int setSlot = 0x200 | tile;
                        for (int slot = 1; slot <= player.count; slot++) {
                            if (player.slots[slot] == setSlot) {
                                player.slots[slot] = 0x300 | tile;
                                recordMove(tile, player.slots[slot], player.seatIndex, player.seatIndex);
                                break;
                            }
                        }
                    } else {
                        player.picks[group] = BoardLogic.applyMask(player.picks[group], fullMask);
                        player.count++;
                        player.slots[player.count] = 0xb00 | tile;
                        recordMove(tile, player.slots[player.count], player.seatIndex, player.seatIndex);
                    }
                } else {
                    // From another seat's discard, the triple in hand plus the discard form a
                    // 0x300 set.
                    player.picks[discardGroup] = BoardLogic.applyMask(player.picks[discardGroup], 7L << (discardRank << 2));
                    player.count++;
                    player.slots[player.count] = 0x300 | discardTile;
                    BoardLogic.moveSeats[BoardLogic.moveCount - 1] |= 0x10;
                    BoardLogic.moveSeats[BoardLogic.moveCount - 1] |= 0x40;
                    recordMove(discardTile, player.slots[player.count], BoardLogic.turn, player.seatIndex);
                    BoardLogic.selectedValue = -1;
                }
                BoardLogic.claimPending = false;
                break;
            default:
                break;
        }
        // The cursor and picks display are refreshed only for the local seat.
        if (player.seatIndex == 1) {
            computeNextState();
            BoardLogic.applyPicks(player.picks);
        }
    }

    public final void discardCurrent() {
        // A non-positive card is coerced to 1 before it is recorded.
        if (GameScreen.currentCard <= 0) {
            GameScreen.currentCard = 1;
        }
        GameScreen.frameSprites[BoardLogic.turn].pending = GameScreen.currentCard;
        if (BoardLogic.turn != 1 && BoardLogic.targetSeat == -1) {
            byte tile = GameScreen.currentCard;
            // Seat of the discarder relative to the local player
            int relation = ((1 - BoardLogic.turn) & (GameCanvas.twoPlayers ? 1 : 3)) << 4;
            // Bit 8 marks a completing match, 1 a sequence, 2 a pair and 4 a triple. Only bit 8 is
            // checked once the hand is open.
            boardWidth = 0;
            BoardLogic.tryCell(GameScreen.activePlayer.picks, tile, 31);
            if (BoardLogic.matchFlag != 0) {
                boardWidth |= 8;
            }
            if (!GameScreen.activePlayer.open) {
                int group = tile >> 4;
                int rank = tile & 0xf;
                // A sequence is offered only from the seat playing just before the local player,
                // and only for groups 0..2. The countSequences result is also kept in suitCount.
                if (relation == 48 && group < 3
                        && (suitCount = BoardLogic.countSequences(GameScreen.activePlayer.picks[group], rank)) > 0) {
                    boardWidth |= 1;
                }
                if (GameCanvas.twoPlayers && group < 3
                        && (suitCount = BoardLogic.countSequences(GameScreen.activePlayer.picks[group], rank)) > 0) {
                    boardWidth |= 1;
                }
                // A 4-bit field per rank fills from the low bit up. For rank 2 the pair mask is
                // 0x3 << 8 = 0x300 and the triple mask is 0x700.
                long pairMask = 3L << (rank << 2);
                if ((GameScreen.activePlayer.picks[group] & pairMask) == pairMask) {
                    boardWidth |= 2;
                }
                long tripleMask = 7L << (rank << 2);
                if ((GameScreen.activePlayer.picks[group] & tripleMask) == tripleMask) {
                    boardWidth |= 4;
                }
            }
        }
        discardTile = GameScreen.currentCard;
        // Each discard appends its tile and the discarding seat. The claims in applyClaim later
        // flag this last entry.
        BoardLogic.moveTiles[BoardLogic.moveCount] = discardTile;
        BoardLogic.moveSeats[BoardLogic.moveCount] = (byte) BoardLogic.turn;
        BoardLogic.moveCount++;
        BoardLogic.discards[discardTile >> 4] = BoardLogic.addDigit(BoardLogic.discards[discardTile >> 4], discardTile);
        // One check for each other seat: 1 with two players, 3 with four.
        claimTurns = GameCanvas.twoPlayers ? 1 : 3;
        claimChecks = GameCanvas.twoPlayers ? 1 : 3;
        claimOpen = true;
        // Once rangeStart passes rangeEnd, no claim window opens and only the match bit of
        // boardWidth survives.
        if (BoardLogic.rangeStart > BoardLogic.rangeEnd) {
            claimChecks = 0;
            claimOpen = false;
            boardWidth &= 8;
        }
        GameCanvas.requestState(35);
    }
}
