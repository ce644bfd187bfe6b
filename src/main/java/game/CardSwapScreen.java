/*
 * Runs the item screens of the table: the item list, the choice of a target seat, and the swap of
 * selected hand tiles with tiles from the wall. Key handlers read GraphicsUtil.keyCode, change
 * static fields on GameScreen such as selectedItem, activeSeat, cursor and claimMask, and move to
 * another state through GameCanvas.requestState. The paint methods draw these screens from the
 * same fields. paintWallSwap also finishes a confirmed swap: it re-sorts the hand a few frames
 * after handleWallSwapKeys sets wallSwapSettling. Where an item is applied here, one held count in
 * itemStock is spent, or else its cost comes out of ingots, and itemUsedThisTurn is set.
 * advanceSeatPoses and refreshSeats step each seat's animation pose and frame counters.
 */
package game;

import board.BoardLogic;
import app.lib.ui.GraphicsUtil;
import javax.microedition.lcdui.Graphics;

public class CardSwapScreen {

    /**
     * Shared by all instances. handleItemListKeys, paintItemMenu and advanceSeatPoses all call
     * through it, so the constructor that takes a screen must run before any of them.
     */
    public static GameScreen game;

    int effectTick;

    /**
     * Set when the refusal dialog opens. While it is true, onChooseTarget hands keys to the dialog
     * handler and does not move the selection. Nothing in this class sets it back to false.
     */
    public static boolean messageShown;

    /**
     * Left x offset of the hand row. computeMeldRowWidth recomputes it in every paintWallSwap
     * before the selection marker is placed.
     */
    static int meldRowWidth;

    /**
     * Stores the screen in a static field because the static paintItemMenu and advanceSeatPoses also
     * use it; a later construction replaces it for every instance.
     */
    public CardSwapScreen(GameScreen game) {
        CardSwapScreen.game = game;
    }

    public CardSwapScreen() {}

    /**
     * Opens the refusal dialog and sets messageShown, so the next key on the target screen goes to
     * that dialog.
     */
    private static void showTargetRefused() {
        messageShown = true;
        GameCanvas.showDialog(160, 119, 0, "\u8be5\u9053\u5177\u4e0d\u53ef\u5bf9\u542c\u724c\u73a9\u5bb6\u4f7f\u7528\u3002", 1, false);
    }

    // 对当前选中的座位使用道具
    private void useOnTarget() {
        // Item 1 is accepted only on a seat that is not ready. It opens state 11 directly and is
        // not charged here.
        if (GameScreen.selectedItem == 1) {
            if (!GameScreen.seatSprites[GameScreen.activeSeat].ready) {
                GameCanvas.requestState(11);
                return;
            }
            showTargetRefused();
            return;
        }
        // Any other item is refused on a ready seat, except items 6 and 0, which a ready seat may
        // take.
        if (GameScreen.seatSprites[GameScreen.activeSeat].ready && GameScreen.selectedItem != 6 && GameScreen.selectedItem != 0) {
            showTargetRefused();
            return;
        }
        // sourceSeat is always set to 1, the seat that the arrow keys skip over.
        GameCanvas.requestState(90);
        GameScreen.sourceSeat = 1;
        GameScreen.targetSeat = GameScreen.activeSeat;
        // A held count is spent first; ingots is charged costOf only when the count is already
        // zero.
        if (GameScreen.itemStock[GameScreen.selectedItem] > 0) {
            GameScreen.itemStock[GameScreen.selectedItem]--;
        } else {
            GameScreen.ingots -= GameScreen.costOf(GameScreen.selectedItem);
        }
        GameScreen.itemUsedThisTurn = true;
    }

    /**
     * Handles one key on the target screen. A touch code picks a seat: for example keyCode 1003
     * means seat 2. Touching the seat already highlighted uses the item on it; touching another
     * seat only moves the highlight there.
     */
    public final void onChooseTarget() {
        if (messageShown) {
            GameCanvas.handleDialogKey(true);
            return;
        }
        // 键值 1001~1004 直接对应各座位
        if (GraphicsUtil.keyCode >= 1001 && GraphicsUtil.keyCode <= 1004) {
            if (GameScreen.activeSeat == GraphicsUtil.keyCode - 1001) {
                useOnTarget();
            } else {
                GameScreen.activeSeat = GraphicsUtil.keyCode - 1001;
            }
        }
        switch (GraphicsUtil.keyCode) {
            case -7:
                // Cancelling clears itemUsedThisTurn, which a completed use sets to true.
                GameScreen.itemUsedThisTurn = false;
                GameCanvas.requestState(86);
                return;
            // The two soft keys -6 and -5, and keys 53 and 103, use the item on the highlighted
            // seat.
            case -6:
            case -5:
            case 53:
            case 103:
                useOnTarget();
                break;
            case -4:
            case 54:
            case 104:
                // The seat cannot be moved in a two-player game.
                if (GameCanvas.twoPlayers) {
                    return;
                }
                // 座位 1 不可选，跳过
                GameScreen.activeSeat = (GameScreen.activeSeat + 1) & 3;
                // Moving right wraps with & 3 and jumps over seat 1: 0 goes to 2, 2 to 3, and 3
                // wraps to 0.
                if (GameScreen.activeSeat == 1) {
                    GameScreen.activeSeat++;
                }
                GameCanvas.playSfx((byte) 1);
                return;
            case -3:
            case 52:
            case 102:
                if (GameCanvas.twoPlayers) {
                    return;
                }
                // Moving left: 0 wraps to 3, 3 goes to 2, and 2 reaches 1 and drops to 0, so the
                // cycle is 0, 3, 2.
                GameScreen.activeSeat = (GameScreen.activeSeat - 1) & 3;
                if (GameScreen.activeSeat == 1) {
                    GameScreen.activeSeat--;
                }
                GameCanvas.playSfx((byte) 1);
                return;
            default:
                break;
        }
    }

    /**
     * Sums 1 + 3 * tileWidth over each player state in turn, reading tileWidth after each setTileStyle;
     * with 2 players and tileWidth 10 meldRowWidth is 62. With meldCount 0 it is 0.
     */
    public static void computeMeldRowWidth(){
        // For meld i the style passed is i + 8, so the first meld uses style 9, the same as this
        // first call.
        GameScreen.setTileStyle((byte) 9, false);
        meldRowWidth = 0;
        for (int i = 1; i <= GameScreen.activePlayer.meldCount; i++) {
            GameScreen.setTileStyle((byte) ((i + 9) - 1), false);
            meldRowWidth += 1 + 3 * BoardLogic.tileWidth;
        }
    }

    /**
     * Paints the swap screen each frame: the table, a title dialog sized to its string, a marker
     * under the hand slot at cursor, and the soft keys. The dialog width is (title length + 1) *
     * 19, centred on a 240-wide screen. For example a 6-character title gives width 133 and left
     * edge (240 - 133) / 2 = 53.
     */
    public void paintWallSwap(Graphics g) {
        GameScreen.paintTable(g);
        GameScreen.drawDialog(-1, (240 - ("\u9009\u62e9\u8981\u6362\u7684\u724c".length() + 1) * 19) / 2, 34, ("\u9009\u62e9\u8981\u6362\u7684\u724c".length() + 1) * 19, 72, false, null, null);
        // The wobble arrows sit 20 px left of the dialog's left edge and 12 px right of its right
        // edge, both at y 61.
        GameScreen.drawLeftWobble((240 - ("\u9009\u62e9\u8981\u6362\u7684\u724c".length() + 1) * 19) / 2 - 20, 61, false);
        GameScreen.drawRightWobble((240 + ("\u9009\u62e9\u8981\u6362\u7684\u724c".length() + 1) * 19) / 2 + 12, 61, false);
        GameScreen.drawText("\u9009\u62e9\u8981\u6362\u7684\u724c", 120, 67, 17, 9714467);
        // Must run before selectX is computed, since ordinary slots start from meldRowWidth.
        computeMeldRowWidth();
        // The slot past the hand (cursor == handSize) holds the drawn tile and sits at a fixed x
        // of 220; other slots step by tileWidth from meldRowWidth.
        int selectX = GameScreen.cursor == BoardLogic.handSize && BoardLogic.drawnTile > 0 ? 220 : meldRowWidth+GameScreen.cursor*BoardLogic.tileWidth;
        // Centres the marker on the tile with half of drawWidth, less 4.
        selectX += BoardLogic.drawWidth / 2 - 4;
        // Ordinary hand slots get a further shift of cursor - specialStartIndex px. The drawn-tile
        // slot keeps its fixed position.
        if (GameScreen.cursor != BoardLogic.handSize || BoardLogic.drawnTile <= 0) {
            // 找到第一张 handRowPosition 大于 7 的牌
            int specialStartIndex = 0;
            for (int j = 0; j < BoardLogic.handSize; j++) {
                if (GameScreen.handRowPosition(j) > 7) {
                    // This stores handSize - j for the first match, not j itself. With handSize 13
                    // and the first match at j 10 it is 3, so cursor 5 shifts the marker by 2.
                    // With no match it stays 0 and the shift equals cursor.
                    specialStartIndex = BoardLogic.handSize - j;
                    break;
                }
            }
            selectX += GameScreen.cursor - specialStartIndex;
        }
        // The marker is raised 8 px, to y 259 instead of 267, when the cursor slot's bit is set in
        // claimMask.
        GameScreen.drawUpWobble(selectX,  267 - ((GameScreen.claimMask >> GameScreen.cursor & 1) > 0 ? 8 : 0), false);
        GameScreen.drawLeftSoft(0, "\u786e\u5b9a");
        GameScreen.drawRightSoft(GameScreen.BUTTON_CANCEL, "\u53d6\u6d88");
        // After a swap, wallSwapSettling counts frames in wallSwapSettleTick; on the 11th frame the hand is
        // re-sorted and selection refreshed, and input is accepted again.
        if (GameScreen.wallSwapSettling && ++GameScreen.wallSwapSettleTick > 10) {
            GameScreen.wallSwapSettleTick = 0;
            GameScreen.wallSwapSettling = false;
            // rebuildHand runs before reassessHandAfterSwap, so the reassessment works on the
            // re-sorted hand.
            BoardLogic.rebuildHand(GameScreen.activePlayer.hand);
            GameScreen.reassessHandAfterSwap();
        }
    }

    /**
     * Flips the claimMask bit for the cursor slot, after counting the set bits among slots 0..13.
     * At most 3 bits may be set. With 3 set, a set bit can still be cleared, but setting a new one
     * is refused. The click sound plays in every case.
     */
    private void toggleSelection() {
        int library_num = 0;
        for (int i = 0; i < 14; i++) {
            if ((GameScreen.claimMask >> i & 1) > 0) {
                library_num++;
            }
        }
        if (library_num < 3 || (GameScreen.claimMask >> GameScreen.cursor & 1) != 0) {
            if ((GameScreen.claimMask >> GameScreen.cursor & 1) == 0)
                GameScreen.claimMask |= 1 << GameScreen.cursor;
            else
                GameScreen.claimMask &= ~(1 << GameScreen.cursor);
        }
        GameCanvas.playSfx((byte) 1);
    }

    public final void handleWallSwapKeys() {
        // 16777215 means no slot was touched. A touch on a new slot moves the cursor there, and a
        // touch on the cursor slot toggles it. The key switch below still runs afterwards.
        if (GameScreen.touchedIndex() != 16777215) {
            if (GameScreen.cursor != GameScreen.touchedIndex()) {
                GameScreen.cursor = GameScreen.touchedIndex();

            } else {
                toggleSelection();
            }
        }
        switch (GraphicsUtil.keyCode) {
            case -7:
                // Cancel and confirm are ignored while a finished swap waits for the re-sort in
                // paintWallSwap.
                if (GameScreen.wallSwapSettling) {
                    return;
                }
                GameCanvas.requestState(86);
                break;
            case -6:
                if (GameScreen.wallSwapSettling) {
                    return;
                }
                // Confirming with no slot selected leaves the screen, and nothing is charged.
                if (GameScreen.claimMask == 0) {
                    GameCanvas.requestState(86);
                    return;
                }
                // The charge is taken before any tile moves, by the same rule as useOnTarget: a
                // held count first, otherwise costOf from ingots.
                if (GameScreen.itemStock[GameScreen.selectedItem] > 0) {
                    GameScreen.itemStock[GameScreen.selectedItem]--;
                } else {
                    GameScreen.ingots -= GameScreen.costOf(GameScreen.selectedItem);
                }
                GameScreen.itemUsedThisTurn = true;
                if (!GameScreen.wallSwapSettling) {
                    // centeredOffset counts the slots swapped so far, lowest bit first, so the
                    // k-th selected slot trades with wall[wallPosition + k]. For example, with
                    // bits 2 and 5 set, slot 2 trades with wallPosition and slot 5 with
                    // wallPosition + 1.
                    int centeredOffset = 0;
                    for (int i2 = 0; i2 < 14; i2++) {
                        if ((GameScreen.claimMask >> i2 & 1) > 0) {
                            int deckIndex = BoardLogic.wallPosition + centeredOffset;
                            int swap = i2;
                            byte tmp;
                            // The drawn-tile slot swaps heldTile and mirrors it into offeredTile. The
                            // player's per-row tile data is left untouched for this slot.
                            if (i2 == BoardLogic.handSize && BoardLogic.drawnTile > 0) {
                                tmp = BoardLogic.drawnTile;
                                BoardLogic.drawnTile = BoardLogic.wall[deckIndex];
                                BoardLogic.wall[deckIndex] = tmp;
                                GameScreen.offeredTile = BoardLogic.drawnTile;

                            } else {
                                // tmp keeps the outgoing hand tile, so the wall slot can receive
                                // it after the hand slot takes the wall tile.
                                tmp = BoardLogic.handTiles[swap];
                                BoardLogic.handTiles[i2] = BoardLogic.wall[deckIndex];
                                BoardLogic.wall[deckIndex] = tmp;
                            }
                            // Only ordinary slots update the per-suit hand data: the outgoing tile
                            // is removed from its suit's row, and the incoming tile is added to
                            // its own suit's row. The suit is the high nibble and the rank the low
                            // nibble, so 0x23 is suit 2, rank 3.
                            if (swap != BoardLogic.handSize || BoardLogic.drawnTile <= 0) {
                                // 从手牌数据中移除换出的牌
                                BoardLogic.drawnSuit = tmp >> 4;
                                BoardLogic.drawnRank = tmp & 0xF;
                                GameScreen.activePlayer.hand[BoardLogic.drawnSuit] = BoardLogic.removeTile(GameScreen.activePlayer.hand[BoardLogic.drawnSuit], tmp);

                                // 加入换入的牌
                                BoardLogic.drawnSuit = BoardLogic.handTiles[swap] >> 4;
                                BoardLogic.drawnRank = BoardLogic.handTiles[swap] & 0xF;
                                GameScreen.activePlayer.hand[BoardLogic.drawnSuit] = BoardLogic.addTile(GameScreen.activePlayer.hand[BoardLogic.drawnSuit], BoardLogic.handTiles[swap]);

                            }

                            // The steps above use drawnSuit and drawnRank as scratch, so after
                            // each slot they are reset from drawnTile.
                            BoardLogic.drawnSuit = BoardLogic.drawnTile >> 4;
                            BoardLogic.drawnRank = BoardLogic.drawnTile & 0xF;

                            centeredOffset++;
                        }
                    }
                    // Blocks a second confirm until paintWallSwap has re-sorted the hand.
                    GameScreen.wallSwapSettling = true;
                }
                break;
            case -5:
            case -2:
            case 53:
            case 56:
            case 98:
            case 103:
                // Select keys toggle the cursor slot under the three-selection limit.
                toggleSelection();
                break;
            case -4:
            case 54:
            case 104:
                // Arrow keys move the hand cursor; GameScreen decides where the cursor goes.
                GameScreen.moveHandCursorRight();
                GameCanvas.playSfx((byte) 1);
                break;
            case 52:
            case 102:
            case -3:
                GameScreen.moveHandCursorLeft();
                GameCanvas.playSfx((byte) 1);
                break;
            default:
                break;
        }
    }

    /**
     * Handles one key on the item list. A pending tip, or an open dialog that takes the key, ends
     * the call first. Cancel goes to state 80 when useCard is set, otherwise to state 32 when
     * handStarted is set; otherwise the screen stays as it is.
     */
    public final void handleItemListKeys() {
        if (GameScreen.dismissTip()) {
            return;
        }
        if (game.updateDialog()) {
            return;
        }
        switch (GraphicsUtil.keyCode) {
            case -7:
                if (GameScreen.useCard) {
                    GameCanvas.requestState(80);
                    return;
                }
                if (GameScreen.handStarted) {
                    GameCanvas.requestState(32);
                    return;
                }
                break;

            case -6:
            case -5:
            case 53:
            case 103:
                // The item index is itemListCursor + firstListedItemId(). canUse returning non-zero opens
                // state 87 instead.
                if (GameScreen.canUse((byte) (GameScreen.itemListCursor + GameScreen.firstListedItemId())) == 0) {
                    // Category 10 items need a target. Item 7 opens state 12 and the others open
                    // state 89, and nothing is charged yet. Category 20 items are charged at once:
                    // their entry from cardFans goes into selectedCard and state 88 opens. Any
                    // other category does nothing.
                    switch (GameScreen.categoryOf((byte) (GameScreen.itemListCursor + GameScreen.firstListedItemId()))) {
                        case 10:
                            byte tableRow = (byte) (GameScreen.itemListCursor + GameScreen.firstListedItemId());
                            GameScreen.selectedItem = tableRow;
                            switch (tableRow) {
                                case 7:
                                    GameCanvas.requestState(12);
                                    return;
                                default:
                                    GameCanvas.requestState(89);
                                    return;
                            }
                        case 20:
                            byte p = (byte) (GameScreen.itemListCursor + GameScreen.firstListedItemId());
                            if (GameScreen.itemStock[p] > 0) {
                                GameScreen.itemStock[p]--;
                            } else {
                                GameScreen.ingots -= GameScreen.costOf(p);
                            }
                            GameScreen.selectedCard = GameScreen.cardFans[p];
                            GameScreen.itemUsedThisTurn = true;
                            GameCanvas.requestState(88);
                            break;
                    }
                } else {
                    GameCanvas.requestState(87);
                    return;
                }
                return;
            case -2:
            case 56:
            case 98:
                // itemListCursor is the highlighted row and itemListTop the first of 4 visible rows.
                // Moving past the window scrolls by one, and wrapping to 0 resets the scroll.
                GameScreen.itemListCursor = GraphicsUtil.next(GameScreen.itemListCursor, GameScreen.listedItemCount(), true);
                if (GameScreen.itemListCursor >= GameScreen.itemListTop + 4) {
                    GameScreen.itemListTop++;
                }
                if (GameScreen.itemListCursor == 0) {
                    GameScreen.itemListTop = 0;
                }
                GameCanvas.playSfx((byte) 1);
                break;
            case -1:
            case 50:
            case 116:
                GameScreen.itemListCursor = GraphicsUtil.previous(GameScreen.itemListCursor, GameScreen.listedItemCount(), true);
                // Moving above the window scrolls up by one: cursor 2 with itemListTop 3 moves
                // itemListTop to 2.
                if (GameScreen.itemListCursor < GameScreen.itemListTop) {
                    GameScreen.itemListTop--;
                }
                // Wrapping to the last row shows the final 4. With 10 items, itemListTop becomes 6 and
                // rows 6..9 are visible.
                if (GameScreen.itemListCursor == GameScreen.listedItemCount() - 1) {
                    GameScreen.itemListTop = GameScreen.listedItemCount() - 4;
                }
                GameCanvas.playSfx((byte) 1);
                return;
            default:
                break;
        }
    }

    /**
     * Draws the table, a list dialog, and a description dialog below it, then up to 4 rows
     * starting at itemListTop. Each row shows an icon chosen by category, the item name, a fixed
     * image at x 150 and the cost at x 172. A row's y is boardSize + 22 * (row - itemListTop); the
     * highlight uses boardMargin with the same 22 px step.
     */
    public static void paintItemMenu(Graphics g) {
        int i;
        GameScreen.paintTableBackground(g);
        GameScreen.drawWall(g);
        GameScreen.drawSeatFigures(true);

        GameScreen.drawDialog(0, 20, 30, 200, 150, true, null, null);
        // The lower dialog moves up 14 px when tallScreen is false.
        GameScreen.drawDialog(-1, 20, 180 - (PlatformFlags.tallScreen ? 0 : 14), 200, 120, false, null, null);

        GameScreen.drawHighlight(35, GameScreen.boardMargin + (GameScreen.itemListCursor - GameScreen.itemListTop) * 22, 170, 20);
        for (i = GameScreen.itemListTop; i < GameScreen.itemListTop + 4 && i - GameScreen.itemListTop < GameScreen.listedItemCount(); i++) {
            switch (GameScreen.categoryOf((byte) (i + GameScreen.firstListedItemId()))) {
                case 10:
                    g.drawImage(GameCanvas.resources[0].getImage(31), 40, GameScreen.boardSize + 22 * (i - GameScreen.itemListTop), 20);
                    break;
                case 20:
                    g.drawImage(GameCanvas.resources[0].getImage(32), 40, GameScreen.boardSize + 22 * (i - GameScreen.itemListTop), 20);
                    break;
            }
            GameScreen.drawText(GameScreen.getItemName(i + GameScreen.firstListedItemId()), 56, GameScreen.boardSize + 22 * (i - GameScreen.itemListTop), 20, 9714467);
            GameScreen.drawText(GameScreen.costOf((byte) (i + GameScreen.firstListedItemId()))+"", 172, GameScreen.boardSize + 22 * (i - GameScreen.itemListTop), 20, 9714467);
            g.drawImage(GameCanvas.resources[0].getImage(95), 150, GameScreen.boardSize + 22 * (i - GameScreen.itemListTop), 20);
        }
        // The description and the held count both use the item id of the cursor row,
        // itemListCursor + firstListedItemId().
        GameScreen.drawWrappedText(g, GameScreen.getItemDescription(GameScreen.itemListCursor + GameScreen.firstListedItemId()), 40, 190, 160, 19);
        GameScreen.drawText("持有数："+GameScreen.itemStock[GameScreen.itemListCursor + GameScreen.firstListedItemId()], 210, 260, 24, 9714467);

        GameScreen.drawLeftSoft(3, "使用");
        GameScreen.drawRightSoft(6, "返回");
        GameScreen.updateTip();

        // The dialog is painted last, so it sits over the menu.
        game.paintDialog();
    }

    /**
     * Scans 2 seats in a two-player game, otherwise 4. The first seat with speechShown set gets a
     * bubble, with its text wrapped to width 120 at offset 12, 13. On reaching a second such seat,
     * seat is set to the limit, which ends the loop. In two-player mode the bubble is drawn at
     * buttonOffsets[3], whichever seat speaks. Otherwise seat 0's bubble image is mirrored.
     */
    public static void paintSpeechBubble() {
        int type = 0;
        int seat;

        // 只绘制第一个忙碌的座位
        for (seat = 0; seat < (GameCanvas.twoPlayers ? 2 : 4); seat++) {
            if (GameScreen.speechShown[seat]) {
                if (type == 0) {
                    type = 1;
                    if (GameCanvas.twoPlayers) {
                        GraphicsUtil.graphics.drawImage(GameCanvas.resources[0].getImage(33), GameScreen.buttonOffsets[3][0], GameScreen.buttonOffsets[3][1], 20);
                    } else if (seat == 0) {
                        GameScreen.drawNothing(GameScreen.buttonOffsets[seat][0], GameScreen.buttonOffsets[seat][1], true);
                        GraphicsUtil.drawMirrored(GameCanvas.resources[0].getImage(33), GameScreen.buttonOffsets[seat][0], GameScreen.buttonOffsets[seat][1], 20);
                    } else {
                        GameScreen.drawNothing(GameScreen.buttonOffsets[seat][0], GameScreen.buttonOffsets[seat][1], false);
                        GraphicsUtil.graphics.drawImage(GameCanvas.resources[0].getImage(33), GameScreen.buttonOffsets[seat][0], GameScreen.buttonOffsets[seat][1], 20);
                    }

                    if (GameCanvas.twoPlayers) {
                        GameCanvas.drawWrapped(GameScreen.speechLines[seat], GameScreen.buttonOffsets[3][0] + 12, GameScreen.buttonOffsets[3][1] + 13, 120, 19, 0);
                    } else {
                        GameCanvas.drawWrapped(GameScreen.speechLines[seat], GameScreen.buttonOffsets[seat][0] + 12, GameScreen.buttonOffsets[seat][1] + 13, 120, 19, 0);
                    }
                } else {
                    seat = GameCanvas.twoPlayers ? 2 : 4;
                }
            }


        }
    }

    // 推进各座位的动画帧，播完后切换状态
    public static void advanceSeatPoses(boolean drawTablePiece, boolean card) {

        // Paths 0..5 switch to path 6 on the last frame of their table for the seat's piece kind.
        // Path 6 switches to 2 after seatIdleFrames[i] frames, but only when card is true.
        if (drawTablePiece) {
            // tickIdle runs once per call, before any seat's pose is checked.
            game.tickIdle();
        }
        for (int i = 0; i < (GameCanvas.twoPlayers ? 2 : 4); i++) {
            switch (GameScreen.seatPoses[i]) {
                case 0:
                    // A pose ends when its frame reaches the character's count - 1: a count of 8
                    // switches at frame 7.
                    if (GameScreen.seatPoseFrames[i] >= GameScreen.pose0FrameCounts[GameScreen.seatCharacters[i]] - 1) {
                        GameScreen.startSeatPose(i, (byte) 6);
                    }
                    break;
                case 1:
                    if (GameScreen.seatPoseFrames[i] >= GameScreen.pose1FrameCounts[GameScreen.seatCharacters[i]] - 1) {
                        GameScreen.startSeatPose(i, (byte) 6);
                    }
                    break;
                case 2:
                    if (GameScreen.seatPoseFrames[i] >= GameScreen.pose2FrameCounts[GameScreen.seatCharacters[i]] - 1) {
                        GameScreen.startSeatPose(i, (byte) 6);
                    }
                    break;
                case 3:
                    if (GameScreen.seatPoseFrames[i] >= GameScreen.pose3FrameCounts[GameScreen.seatCharacters[i]] - 1) {
                        GameScreen.startSeatPose(i, (byte) 6);
                    }
                    break;
                case 4:
                    if (GameScreen.seatPoseFrames[i] >= GameScreen.pose4FrameCounts[GameScreen.seatCharacters[i]] - 1) {
                        GameScreen.startSeatPose(i, (byte) 6);
                    }
                    break;
                case 5:
                    if (GameScreen.seatPoseFrames[i] >= GameScreen.pose5FrameCounts[GameScreen.seatCharacters[i]] - 1) {
                        GameScreen.startSeatPose(i, (byte) 6);
                    }
                    break;
                case 6:
                    // With seatIdleFrames 5, the switch happens at frame 5 or later.
                    if (GameScreen.seatPoseFrames[i] > GameScreen.seatIdleFrames[i] - 1 && card) {
                        GameScreen.startSeatPose(i, (byte) 2);
                    }
                    break;
            }
            // The frame steps once every 3 calls. The tick goes 1, 2, 3, and at 3 it resets to 0
            // and seatPoseFrames rises by one.
            GameScreen.seatFrameTicks[i]++;
            if (GameScreen.seatFrameTicks[i] > 2) {
                GameScreen.seatFrameTicks[i] = 0;
                GameScreen.seatPoseFrames[i]++;
            }
        }
    }

    /**
     * Advances poses with both flags on and ticks the speech bubbles. Then it starts seatNextPoses
     * for each seat whose pose differs, so a pending pose overrides an automatic switch made in
     * the same call.
     */
    public static void refreshSeats() {
        advanceSeatPoses(true, true);
        GameScreen.tickSpeechBubbles();
        for (int i = 0; i < (GameCanvas.twoPlayers ? 2 : 4); i++) {
            if (GameScreen.seatPoses[i] != GameScreen.seatNextPoses[i]) {
                GameScreen.startSeatPose(i, (byte) GameScreen.seatNextPoses[i]);
            }

        }
    }

}
