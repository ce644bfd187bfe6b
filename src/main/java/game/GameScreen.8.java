package game;

import javax.microedition.lcdui.Graphics;

import engine.ui.render.GraphicsUtil;
import mahjong.BoardLogic;
import mahjong.MapSprite;

public final class GameScreen {
	private static final int BUTTON_CANCEL = 8;
	private static final int BUTTON_ITEM = 9;
	private static final int BUTTON_CARD = 10;
	private static final String BAR_MAIN_L = "菜单";
	private static final String BAR_CARDS_L = "卡片";
	private static final String BAR_ITEMS_L = "道具";
	private static final String BAR_CANCEL_L = "取消";
	private static final String MSG_SELTING = "请打出麻将听牌";
	public static boolean busy;
	public static boolean soundOn;
	public static boolean dialogOpen;
	public static boolean flashing;
	public static int isSmallScreen;
	public static int hitCount;
	public static int timer;
	public static int counter = 0;
	public static final int boardSize = 70 - (PlatformFlags.useFeatureE ? 10 : 0);
	public static final int boardPadding = (boardSize - 1);
	public boolean dirty2;
	public static MapSprite[] frameSprites;
	public static int[] positions;
	public static int[] lengths;
	public static MapSprite activePlayer;
	public static int cursor = 0;
	private static int[][] buttonPositions2 = {
		{188, 154},
		{106, 247},
		{32, 154},
		{106, 157},
	};
	public static boolean active = true;
	public static boolean useCard;
	public static byte[] actionType;
	public static int bonusMax;
	public static final int[][] buttonPositions = {
		{48 * 4, 47},
		{182, 0},
		{12 * 4, 47},
		{32 * 4 - 8, 29},
	};
	public static final int[][] buttonPositionsAlt = {
		{52 * 4 - 1, 67},
		{(120), 205 + 1},
		{8 * 4 + 1, 67},
		{32 * 4 - 8, 29},
	};
	static int animFrame;
	static int menuState;
	static int actionType2;
	public static boolean autoPlay;
	private static int[][] boardSizes;
	public static int idleTicks;
	private static int lastTurn;
	private static boolean multiSelect;
	private static int blinkFrame;
	public static boolean canClaim;
	public static int pendingValue;
	public static int pendingTarget;
	public static int pendingCount;
	static int cursorA;
	public static boolean highlightCard;
	public static int drawCount;
	public static byte[] menuBytes;
	public static int claimMask;

	public static void drawDialog(int icon, int x, int y, int w,
										int h, boolean animated, String leftLabel, String rightLabel) {
		// This style draws a square-cornered box with no images. It ignores icon and dialogOpen
		// and always draws any labels given.
		if (PlatformFlags.useFeatureE) {
			// plain box with a border
			Graphics g = GraphicsUtil.graphics;
			g.setColor(0xfee7bd);
			g.fillRoundRect(x, y, w, h, 0, 0);
			g.setColor(0xe2842c);
			g.drawRoundRect(x, y, w, h, 0, 0);
			if (animated) {
				// blinkFrame cycles 0..5, so the arrows bob by 0..2 px. The counter is shared, so
				// every animated dialog drawn in a frame advances it.
				blinkFrame = (blinkFrame + 1) % 6;
				// arrow up
				GraphicsUtil.drawFlipped(GameCanvas.resources[0].getImage(41), x + w / 2, y
						+ 6 - blinkFrame / 2, Graphics.HCENTER | Graphics.TOP);
				// arrow down
				g.drawImage(GameCanvas.resources[0].getImage(41), x + w / 2, y
						+ h - 6 + blinkFrame / 2, Graphics.HCENTER | Graphics.BOTTOM);
			}
			if (leftLabel != null) {
				drawText(leftLabel, x + 10, y + h
						- 18 - 5, Graphics.LEFT | Graphics.TOP, 0xffee08, 0x8c1c09, (byte) 3);
			}
			if (rightLabel != null) {
				drawText(rightLabel, x + w
						- 10, y + h - 18 - 5, Graphics.RIGHT
								| Graphics.TOP, 0xffee08, 0x8c1c09, (byte) 3);
			}
			return;
		}
		Graphics g = GraphicsUtil.graphics;
		// background
		g.setColor(0xfee7bd);
		// The fill starts 18 px down, leaving the top row to the border and title-plate images.
		g.fillRect(x, y + 18, w, h - 18);
		// top border
		g.setClip((x + GameCanvas.resources[0].getImage(13).getWidth()), (y + 14), (w - GameCanvas.resources[0].getImage(13).getWidth() * 2), GameCanvas.resources[0].getImage(13).getHeight());
		// One extra tile is always drawn (count = span / tile width + 1). The clip set just before
		// trims the overhang, so the clip must stay ahead of the loop.
		for (int i = 0; i < (w - GameCanvas.resources[0].getImage(13).getWidth() * 2) / GameCanvas.resources[0].getImage(14).getWidth() + 1; i++) {
			g.drawImage(GameCanvas.resources[0].getImage(14), x + GameCanvas.resources[0].getImage(13).getWidth() + i * GameCanvas.resources[0].getImage(14).getWidth(), y + 14, Graphics.LEFT
					| Graphics.TOP);
		}
		// bottom border
		g.setClip((x + GameCanvas.resources[0].getImage(16).getWidth()), (y
				+ h - GameCanvas.resources[0].getImage(13).getHeight()), (w - GameCanvas.resources[0].getImage(16).getWidth() * 2), GameCanvas.resources[0].getImage(13).getHeight());
		for (int i = 0; i < (w - GameCanvas.resources[0].getImage(16).getWidth() * 2) / GameCanvas.resources[0].getImage(14).getWidth() + 1; i++) {
			GraphicsUtil.drawFlipped(GameCanvas.resources[0].getImage(14), x + GameCanvas.resources[0].getImage(16).getWidth() + i * GameCanvas.resources[0].getImage(14).getWidth(), y
					+ h, Graphics.LEFT | Graphics.BOTTOM);
		}
		// left border
		g.setClip((x), (y + GameCanvas.resources[0].getImage(13).getHeight()), GameCanvas.resources[0].getImage(13).getWidth(), (h - GameCanvas.resources[0].getImage(13).getHeight() - GameCanvas.resources[0].getImage(16).getHeight()));
		for (int i = 0; i < (h - GameCanvas.resources[0].getImage(13).getHeight() - GameCanvas.resources[0].getImage(16).getHeight()) / GameCanvas.resources[0].getImage(15).getHeight() + 1; i++) {
			g.drawImage(GameCanvas.resources[0].getImage(15), x, y
					+ GameCanvas.resources[0].getImage(13).getHeight() + i * GameCanvas.resources[0].getImage(15).getHeight(), Graphics.LEFT
							| Graphics.TOP);
		}
		// right border
		g.setClip(x + w - GameCanvas.resources[0].getImage(15).getWidth(), (y + GameCanvas.resources[0].getImage(13).getHeight()), GameCanvas.resources[0].getImage(13).getWidth(), (h - GameCanvas.resources[0].getImage(13).getHeight() - GameCanvas.resources[0].getImage(16).getHeight()));
		for (int i = 0; i < (h - GameCanvas.resources[0].getImage(13).getHeight() - GameCanvas.resources[0].getImage(16).getHeight()) / GameCanvas.resources[0].getImage(15).getHeight() + 1; i++) {
			GraphicsUtil.drawMirrored(GameCanvas.resources[0].getImage(15), x + w, y + GameCanvas.resources[0].getImage(13).getHeight()
							+ i * GameCanvas.resources[0].getImage(15).getHeight(), Graphics.RIGHT
							| Graphics.TOP);
		}
		// Resets the clip to the full 240×320 screen before drawing the corners, which lie outside
		// the border clips.
		g.setClip(0, 0, 240, 320);

		// corners
		g.drawImage(GameCanvas.resources[0].getImage(13), x, y, Graphics.LEFT
				| Graphics.TOP);
		GraphicsUtil.drawMirrored(GameCanvas.resources[0].getImage(13), x + w, y, Graphics.RIGHT
						| Graphics.TOP);

		g.drawImage(GameCanvas.resources[0].getImage(16), x, y + h, Graphics.BOTTOM
				| Graphics.LEFT);
		GraphicsUtil.drawMirrored(GameCanvas.resources[0].getImage(16), x + w, y
				+ h, Graphics.RIGHT | Graphics.BOTTOM);
		if (icon >= 0) {
			// title plate behind the icon
			int tw = 50 + GameCanvas.resources[0].getImage(icon + 101).getWidth();
			for (int i = 0; i < (tw - GameCanvas.resources[0].getImage(17).getWidth() * 2) / GameCanvas.resources[0].getImage(18).getWidth() + 1; i++) {
				g.drawImage(GameCanvas.resources[0].getImage(18), x + w / 2 - tw / 2
						+ GameCanvas.resources[0].getImage(17).getWidth() + i * GameCanvas.resources[0].getImage(18).getWidth(), y, Graphics.LEFT
								| Graphics.TOP);
			}
			g.drawImage(GameCanvas.resources[0].getImage(17), x + w / 2 - tw / 2, y, Graphics.LEFT
					| Graphics.TOP);
			GraphicsUtil.drawMirrored(GameCanvas.resources[0].getImage(17), x + w / 2 + tw / 2, y,
					Graphics.RIGHT | Graphics.TOP);
			g.drawImage(GameCanvas.resources[0].getImage(icon + 101), x
					+ w / 2, y + 5, Graphics.HCENTER | Graphics.TOP);
		}
		if (animated) {
			blinkFrame = (blinkFrame + 1) % 6;
			// arrow up
			GraphicsUtil.drawFlipped(GameCanvas.resources[0].getImage(41), x + w / 2, y
					+ 30 - blinkFrame / 2, Graphics.HCENTER | Graphics.TOP);
			// arrow down
			g.drawImage(GameCanvas.resources[0].getImage(41), x + w / 2, y + h
					- 10 + blinkFrame / 2, Graphics.HCENTER | Graphics.BOTTOM);
		}
		// With a dialog already open, a titled dialog skips its button labels.
		if (dialogOpen && icon >= 0) {
			return;
		}
		if (leftLabel != null) {
			drawText(leftLabel, x + 10, y + h - 18 - 5, Graphics.LEFT
					| Graphics.TOP, 0xffee08, 0x8c1c09, (byte) 3);
		}
		if (rightLabel != null) {
			drawText(rightLabel, x + w - 10, y + h - 18 - 5, Graphics.RIGHT | Graphics.TOP, 0xffee08, 0x8c1c09, (byte) 3);
		}
	}
	// Whether the hand can be interacted with in the current game state.
	private static boolean isInteractive() {
		switch (GameCanvas.currentState) {
			case 92:
			case 4:
			case 11:
			case 40:
			case 43:
			case 102:
			case 103:
			case 105:
			case 106:
			case 115:
			case 89:
			case 100:
				return false;
			default:
				return true;
		}
	}
	private static void drawTimer(Graphics g) {
		// Seconds left are the limit minus elapsed time. Two-player games use a fixed limit of 72.
		int t = (GameCanvas.twoPlayers ? 72 : BoardLogic.turnLimit) - BoardLogic.turnElapsed;
		g.drawImage(GameCanvas.resources[0].getImage(94), 105, 150,
				Graphics.TOP | Graphics.LEFT);
		// The digit strip holds ten glyphs, so each glyph is a tenth of the image width.
		drawDigits(GameCanvas.resources[0].getImage(59), t, 120,
				155, GameCanvas.resources[0].getImage(59).getWidth() / 10, 0, false);
	}
	public final void drawWallCounter(Graphics g) {
		drawHands(g);
		// In two-player mode seat 0 uses slot 3's position.
		int x = GameCanvas.twoPlayers && BoardLogic.currentPlayer == 0 ? buttonPositionsAlt[3][0]
				: buttonPositionsAlt[BoardLogic.currentPlayer][0];
		int y = GameCanvas.twoPlayers && BoardLogic.currentPlayer == 0 ? buttonPositionsAlt[3][1]
				: buttonPositionsAlt[BoardLogic.currentPlayer][1];
		// Counter image by drawCount: 0..5 uses image 12 + drawCount/2 (12..14), 6..9 uses one
		// fixed image, and 10 upward uses 15 + (drawCount - 10)/2 (e.g. 13 → 16).
		if (drawCount > 9) {
			g.drawImage(GameCanvas.resources[3].getImage(15 + (drawCount - 10) / 2), x, y,
					Graphics.VCENTER | Graphics.HCENTER);
		} else if (drawCount > 5) {
			g.drawImage(GameCanvas.resources[3].getImage(PlatformFlags.useFeatureD ? 7 : 6), x,
					y, Graphics.VCENTER | Graphics.HCENTER);
		} else {
			g.drawImage(GameCanvas.resources[3].getImage(12 + (drawCount / 2)), x,
					y, Graphics.VCENTER | Graphics.HCENTER);
		}
	}
	public static void drawPlayers(Graphics g) {
		// seat 1 is drawn last, on top of the others
		for (int player = GameCanvas.twoPlayers ? 1 : 3; player >= 0; --player) {
			if (player == 1)
				continue;
			drawCells(g, player);
		}
		drawCells(g, 1);
	}
	public static void drawHands(Graphics g) {
		paintHeader(g);
		Graphics graphics = g;
		if (GameCanvas.twoPlayers) {
			for (int i = 0; i < frameSprites[0].meldCount; i++) {
				for (int z = 0; z < 3; ++z) {
					graphics.drawImage(GameCanvas.resources[1].getImage(20), 81 + i * 6
							* 3 + z * 6, 147, Graphics.TOP | Graphics.LEFT);
				}
				// Meld kinds 0x300 and 0xb00 get a fourth tile drawn 2 px higher over the middle
				// tile.
				switch (frameSprites[0].melds[i + 1] & 0xf00) {
				case 0x300:
				case 0xb00:
					graphics.drawImage(GameCanvas.resources[1].getImage(20), 81 + i * 6 * 3
							+ 6, 145, Graphics.TOP | Graphics.LEFT);
					break;
				default:
					break;
				}
			}
		} else {
			for (int i = 0; i < frameSprites[0].meldCount; i++) {
				if (!isTargetable(0)) {
					switch (frameSprites[0].melds[i + 1] & 0xf00) {
					case 0x300:
					case 0xb00:
						graphics.drawImage(GameCanvas.resources[1].getImage(0), 170 + i * 16 - 4, 160 + i * 17, Graphics.TOP | Graphics.LEFT);
						break;
					default:
						graphics.drawImage(GameCanvas.resources[1].getImage(2), 170 + i * 16 - 4, 160 + i * 17, Graphics.TOP | Graphics.LEFT);
						break;
					}
				}
			}
		}
		if (!GameCanvas.twoPlayers) {
			for (int i = 0; i < frameSprites[2].meldCount; i++) {
				if (!isTargetable(2)) {
					switch (frameSprites[2].melds[i + 1] & 0xf00) {
					case 0x300:
					case 0xb00:
						GraphicsUtil.drawMirrored(GameCanvas.resources[1].getImage(0), 56 - i * 16 - 4, 158 + i * 17, Graphics.TOP | Graphics.LEFT);
						break;
					default:
						GraphicsUtil.drawMirrored(GameCanvas.resources[1].getImage(2), 56 - i * 16 - 4, 158 + i * 17, Graphics.TOP | Graphics.LEFT);
						break;
					}
				}
			}
			for (int i = 0; i < frameSprites[3].meldCount; i++) {
				for (int z = 0; z < 3; ++z) {
					graphics.drawImage(GameCanvas.resources[1].getImage(20), 81 + i * 6
							* 3 + z * 6, 147, Graphics.TOP | Graphics.LEFT);
				}
				switch (frameSprites[3].melds[i + 1] & 0xf00) {
				case 0x300:
				case 0xb00:
					graphics.drawImage(GameCanvas.resources[1].getImage(20), 81 + i * 6 * 3
							+ 6, 145, Graphics.TOP | Graphics.LEFT);
					break;
				default:
					break;
				}
			}
		}
		// concealed tiles
		if (GameCanvas.twoPlayers) {
			// Each meld occupies three of the 13 hand slots, so concealed tiles start after them.
			for (int i = frameSprites[0].meldCount * 3; i < 13; i++) {
				graphics.drawImage(GameCanvas.resources[1].getImage(isTargetable(0) ? 20 : 19), 81 + i
						* 6, 145 + (isTargetable(0) ? 3 : 0), Graphics.TOP | Graphics.LEFT);
			}
		} else if (isTargetable(0)) {
			graphics.drawImage(GameCanvas.resources[1].getImage(1), 170, 158, Graphics.TOP | Graphics.LEFT);
		} else {
			for (int i = frameSprites[0].meldCount * 3; i < 13; i++) {
				// Picks image 3 for slots 0..3, 4 for slots 4..8 and 5 for slots 9..12.
				GraphicsUtil.drawMirrored(GameCanvas.resources[1].getImage(3 + (i > 8 ? 2 : (i > 3 ? 1 : 0))), 170 + i
						* 5, 158 + i * 5, Graphics.TOP | Graphics.LEFT);
			}
		}
		if (!GameCanvas.twoPlayers) {
			if (isTargetable(2)) {
				GraphicsUtil.drawMirrored(GameCanvas.resources[1].getImage(1), 0, 158, Graphics.TOP | Graphics.LEFT);
			} else {
				for (int i = frameSprites[2].meldCount * 3; i < 13; i++) {
					graphics.drawImage(GameCanvas.resources[1].getImage(3 + (i > 8 ? 2 : (i > 3 ? 1 : 0))), 56 - i
							* 5, 158 + i * 5, Graphics.TOP | Graphics.LEFT);
				}
			}
			for (int i = frameSprites[3].meldCount * 3; i < 13; i++) {
				graphics.drawImage(GameCanvas.resources[1].getImage(isTargetable(3) ? 20 : 19), 81 + i
						* 6, 145 + (isTargetable(3) ? 3 : 0), Graphics.TOP | Graphics.LEFT);
			}
		}
		drawPlayers(g);
		highlightCard = false;

		// For the first 3 idle ticks of seat 1's turn, the drawn tile is not painted beside the
		// hand.
		boolean recentClaim = idleTicks < 3 && BoardLogic.currentPlayer == 1 && canClaim && BoardLogic.drawnTile > 0;
		// drawn tile beside the hand
		if (!recentClaim && canClaim && BoardLogic.drawnTile > 0) {
			boolean battery = false;
			boolean markCard = false;
			if (!activePlayer.finished) {
				switch (GameCanvas.currentState) {
				case 11:
				case 86:
				case 89:
					battery = hitCount == BoardLogic.selectedIndex
							&& BoardLogic.currentPlayer == 1;
					break;
				case 12:
					// claimMask holds one bit per hand index; bit n set means tile n is flagged.
					battery = ((claimMask >> BoardLogic.selectedIndex) & 0x1) == 1;
					break;
				case 32:
					battery = cursor == BoardLogic.selectedIndex && BoardLogic.currentPlayer == 1;
					break;
				case 34:
				case 36:
				case 37:
					markCard = true;
					battery = ((claimMask >> BoardLogic.selectedIndex) & 0x1) == 1;
					break;
				default:
					break;
				}
			}
			setState((byte) 7, battery);
			// The drawn tile is raised 5 px while it is the flagged or selected one.
			BoardLogic.drawTile(BoardLogic.drawnTile, 220, 275 - (battery ? 5 : 0));
			if (markCard && battery) {
				highlightCard = true;
			}
		}
		// melds and hand of the active player
		setState((byte) 9, false);
		int x0 = 0;
		// Melds are read from melds[1] to melds[meldCount]. The hand starts right after the last
		// meld.
		for (int i = 1; i <= activePlayer.meldCount; i++) {
			setState((byte) 9, false);
			int step = BoardLogic.tileWidth * 3 + 2;
			BoardLogic.drawMeld(activePlayer.melds[i], 0 + (i - 1) * step, 283);
			x0 += step;
		}
		BoardLogic.drawHand(BoardLogic.handTiles, BoardLogic.selectedIndex, x0 + 0, 275,
				5, isInteractive());

		// seat markers
		for (int i = 0; i < (GameCanvas.twoPlayers ? 2 : 4); i++) {
			// Seat 1 also shows its marker while its pendingState is -1.
			if (frameSprites[i].ready || (activePlayer.pendingState == -1 && i == 1)) {
				switch (i) {
				case 0:
					if (GameCanvas.twoPlayers) {
						graphics.drawImage(GameCanvas.resources[3].getImage(23),
								buttonPositions2[3][0], buttonPositions2[3][1],
								Graphics.TOP | Graphics.LEFT);
						break;
					}
					GraphicsUtil.drawMirrored(GameCanvas.resources[3].getImage(24),
							buttonPositions2[i][0], buttonPositions2[i][1],
							Graphics.TOP | Graphics.LEFT);
					break;
				case 1:
				case 3:
					graphics.drawImage(GameCanvas.resources[3].getImage(23),
							buttonPositions2[i][0], buttonPositions2[i][1],
							Graphics.TOP | Graphics.LEFT);
					break;
				case 2:
					graphics.drawImage(GameCanvas.resources[3].getImage(24),
							buttonPositions2[i][0], buttonPositions2[i][1],
							Graphics.TOP | Graphics.LEFT);
					break;
				default:
					break;
				}
			}
		}
		drawSeatTiles(true);
		if (GameCanvas.twoPlayers) {
			setState((byte) 11, true);
			// In state 34 the current player's tile in menuBytes is hidden.
			if (menuBytes[0] != 0 && (GameCanvas.currentState != 34 || BoardLogic.currentPlayer != 0))
				BoardLogic.drawTile(menuBytes[0], boardSizes[3][0],
						boardSizes[3][1]);
		} else {
			setState((byte) 13, true);
			if (menuBytes[0] != 0 && (GameCanvas.currentState != 34 || BoardLogic.currentPlayer != 0))
				BoardLogic.drawTile(menuBytes[0], boardSizes[0][0],
						boardSizes[0][1]);
		}
		setState((byte) 11, true);
		if (menuBytes[1] != 0 && autoPlay)
			BoardLogic.drawTile(menuBytes[1], boardSizes[1][0],
					boardSizes[1][1]);
		if (!GameCanvas.twoPlayers) {
			setState((byte) 9, true);
			if (menuBytes[2] != 0 && (GameCanvas.currentState != 34 || BoardLogic.currentPlayer != 2))
				BoardLogic.drawTile(menuBytes[2], boardSizes[2][0],
						boardSizes[2][1]);
			setState((byte) 11, true);
			if (menuBytes[3] != 0 && (GameCanvas.currentState != 34 || BoardLogic.currentPlayer != 3))
				BoardLogic.drawTile(menuBytes[3], boardSizes[3][0],
						boardSizes[3][1]);
		}
		drawSelection();

		// prompt to discard a tile for the ready hand
		if (activePlayer.pendingState == -1 && !activePlayer.ready && multiSelect) {
			// Box width is (text length + 1) × 19. For the 7-character prompt that is 8 × 19 =
			// 152, so x = (240 - 152) / 2 = 44. The wobbles sit at 24 and 208.
			drawDialog(-1, (240 - (MSG_SELTING.length() + 1) * 19) / 2, 34, (MSG_SELTING.length() + 1) * 19, 72, false, null, null);
			drawLeftWobble((240 - (MSG_SELTING.length() + 1)
					* 19) / 2 - 20, 61, false);
			drawRightWobble((240 + (MSG_SELTING.length() + 1) * 19) / 2 + 12,
					61, false);
			drawPlainText(MSG_SELTING, 120, 67,
					Graphics.TOP | Graphics.HCENTER,
					0x943b23);
		}
		// top bar
		drawTopBar(120, 0, 100);
		drawText(new StringBuffer().append("第").append(bonusMax).append("轮").toString(), 120, 5, Graphics.TOP | Graphics.HCENTER, 0xff0000, 0x1a0874, (byte) 2);
		// player actions
		for (int i = 0; i < (GameCanvas.twoPlayers ? 2 : 4); i++) {
			// Slots whose key lookup is negative draw nothing.
			if (actionType[i] != -1 && keyForSlot(actionType[i]) >= 0) {
				graphics.drawImage(GameCanvas.resources[0].getImage(keyForSlot(actionType[i])),
						buttonPositions[GameCanvas.twoPlayers && i == 0 ? 3 : i][0],
						buttonPositions[GameCanvas.twoPlayers && i == 0 ? 3 : i][1], Graphics.TOP | Graphics.HCENTER);
			}
		}
		Overlay.paint();
		if (GameCanvas.currentState == 32) {
			if (BoardLogic.currentPlayer == 1 && !activePlayer.finished && !activePlayer.ready) {
				if (activePlayer.pendingState == -1) {
					drawBottomBanner(BUTTON_CANCEL, BAR_CANCEL_L);
				} else {
					drawTopBanner(4, BAR_MAIN_L);
					drawBanner();
					if (active) {
						drawBottomBanner(useCard ? BUTTON_CARD : BUTTON_ITEM, useCard ? BAR_CARDS_L : BAR_ITEMS_L);
						if (useCard) {
							drawIcon(222, 311, animFrame / 2);
							// animFrame runs 0..10, so the icon frame is 0..5.
							if (++animFrame >= 11)
								animFrame = 0;
						}
					}
				}
			}
			// State 32 ends here, so the state-43 banner is never reached in the same call.
			dismissDialog();
			return;
		}
		if (GameCanvas.currentState == 43) {
			drawBanner();
		}
	}
	// The bar is always centred at x = 120; the first parameter is not used.
	private static void drawTopBar(int x, int y, int palette) {
		// palette is the bar width. With 100, the bar spans x = 70..170.
		int sx = 120 - palette / 2 + GameCanvas.resources[0].getImage(19).getWidth();
		GraphicsUtil.graphics.setClip(sx, 0, (palette) - GameCanvas.resources[0].getImage(19).getWidth() * 2, 320);
		for (int i = 0; i < ((palette) - GameCanvas.resources[0].getImage(19).getWidth() * 2) / GameCanvas.resources[0].getImage(20).getWidth() + 1; i++) {
			GraphicsUtil.graphics.drawImage(GameCanvas.resources[0].getImage(20), 120 - palette / 2 + GameCanvas.resources[0].getImage(19).getWidth() + GameCanvas.resources[0].getImage(20).getWidth() * i, y, Graphics.LEFT
					| Graphics.TOP);
		}
		GraphicsUtil.graphics.setClip(0, 0, 240, 320);
		GraphicsUtil.graphics.drawImage(GameCanvas.resources[0].getImage(19), 120 - palette / 2, y, Graphics.LEFT | Graphics.TOP);
		GraphicsUtil.drawMirrored(GameCanvas.resources[0].getImage(19), 120 + palette / 2, y, Graphics.RIGHT | Graphics.TOP);
	}
	private static void layoutCursor() {
		// A negative cursor means no selection; lastTurn then keeps whatever value the last layout
		// left.
		if (cursor < 0)
			return;
		setState((byte) 9, false);
		int x = 0;
		for (int z = 1; z <= activePlayer.meldCount; z++) {
			setState((byte) (z + 9 - 1), false);
			x += BoardLogic.tileWidth * 3 + 1;
		}
		setState((byte) 4, false);
		int left = x + 0 + BoardLogic.tileWidth * cursor;
		int index = 0;
		switch (GameCanvas.currentState) {
			case 36:
			case 37:
			case 34:
				// first tile that may be claimed
				for (int z = 0; z < 14; z++) {
					if (((claimMask >> z) & 0x1) == 1) {
						index = z;
						left = x + 0 + BoardLogic.tileWidth
								* z;
						break;
					}
				}
				break;
			default:
				break;
		}
		setState((byte) 8, false);
		switch (GameCanvas.currentState) {
			case 34:
			case 37:
			case 36:
				// With menuState 4 or 5, lastTurn keeps its previous value in claim states.
				if (menuState != 5 && menuState != 4) {
					lastTurn = left - BoardLogic.tileWidth
							* index;
					int off = 0;
					// Claim states: index 0 gives no offset, the 13th slot gives -20, and any
					// other index gives -10. lastTurn becomes the hand's left edge (x), not the
					// chosen tile's position.
					if (activePlayer.meldCount * 3
							+ index == 13)
						off = -20;
					else if (index != 0)
						off = -10;
					lastTurn += off;
				}
				break;
			default: {
				lastTurn = left - BoardLogic.tileWidth
						* cursor;
				int off = 0;
				// Other states: the 14th slot gives -20, and any other non-zero cursor gives -10 -
				// cursor. With one meld and cursor 3, lastTurn = (3 × tileWidth + 1) - 13.
				if (activePlayer.meldCount * 3
						+ cursor == 14)
					off = -20;
				else if (cursor != 0)
					off = -10 - cursor;
				lastTurn += off;
				break;
			}
		}
		// When the cursor is on the 14th slot (melds×3 + cursor = 13) and a tile has been drawn,
		// the cursor tracks the drawn tile near x = 220 instead of the hand. The centring uses the
		// width read under state 7 and the one read under state 8, then clamps so the tile's right
		// edge stays within the 240-px screen.
		if (BoardLogic.drawnTile > 0 && activePlayer.meldCount * 3 + cursor == 13) {
			setState((byte) 7, false);
			int x2 = BoardLogic.drawWidth;
			setState((byte) 8, false);
			lastTurn = 220 + x2 / 2 - BoardLogic.drawWidth / 2;
			if (lastTurn + BoardLogic.drawWidth > 240)
				lastTurn = 240 - (BoardLogic.drawWidth);
		}
	}
	private static void drawSelection() {
		// Draws only while flashing, only on seat 1's turn, and never in states 34 or 12.
		if (!flashing) return;
		if (BoardLogic.currentPlayer != 1) return;
		switch (GameCanvas.currentState) {
			case 34:
			case 12:
				return;
			default:
				layoutCursor();
				setState((byte) 8, false);
				if (cursor >= 0)
					BoardLogic.drawSelectableHand(BoardLogic.handTiles, BoardLogic.selectedIndex,
							GameCanvas.currentState == 32 && BoardLogic.currentPlayer == 1 && !activePlayer.finished ? cursor
									: -1, lastTurn,
							218, 10, true);

				if (canClaim && BoardLogic.drawnTile > 0) {
					boolean battery = false;
					switch (GameCanvas.currentState) {
						case 32:
							battery = (cursor == BoardLogic.selectedIndex) && BoardLogic.currentPlayer == 1;
							break;
						case 34:
						case 36:
						case 37:
							battery = ((claimMask >> BoardLogic.selectedIndex) & 0x1) == 1;
							break;
						default:
							break;
					}
					// The drawn tile is redrawn over the selectable hand only when it is the
					// selected or flagged one. layoutCursor is run again first so lastTurn points
					// at it.
					if (!battery) {
						return;
					}
					setState((byte) 8, true);
					layoutCursor();
					BoardLogic.drawTile(BoardLogic.drawnTile, lastTurn,
							208);
				}
				return;
		}
	}
}
