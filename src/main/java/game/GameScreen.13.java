package game;

import board.BoardLogic;
import engine.core.util.DataReader;
import engine.core.util.GraphicsUtil;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

	public static boolean soundOn;

	private static int cursorIndex = 0;

	public static int baseScore = 500;

	public static int goldCoinsAlt = 500;

	public static boolean inPlayerTurn;

	static boolean cursorVisible;
	static int scoreCount;
	static int menuState;

	static int[] levelRecords;

	public static int[] requirementTally;

	/** Set while a tip message is on screen. */
	private static boolean tipShowing;
	private static int cachedAd;
	private static int cachedHeight;

	private static long[][] cellBits = new long[4][2];

	private static boolean canRon;
	private static boolean inDecision;
	private static boolean awaitingAction;
	private static int animTick;

	public static final String[] markers = { "@", "#", "$" };

	/**
	 * Colours line up with markers by index.
	 */
	private static int[] colorTable = new int[] { 16580608, 379139, 16092426 };

	private static int animPhase;

	public static boolean flashing;

	/**
	 * All 18 entries are saved in slot 276, one index each.
	 */
	public static int[] cooldowns = new int[18];

	public static int bonusMax;

	private static int bonusTimer;

	static boolean inPauseDialog;
	static int cursorA;
	static int cursorB;
	static int cursorC;
	static int cursorD;
	static int cursorE;
	static int actionType;
	static int playerHp;
	static boolean scoreAdded;
	static int recoveryCounter;

	public static int difficulty2;

	public static byte mode;

	private static int animA;
	private static int animB;
	private static int downWobble;
	private static int menuValueD;

	/**
	 * Saves current game state to the record store.
	 */
	public static void saveState() {
		// Slot 1 set to 1 tells loadState that a save exists.
		GraphicsUtil.putInt(1, 1, 0);
		GraphicsUtil.putInt(difficulty2, 20, 0);
		// cursorIndex holds the seen-tip bits used by isTipUnseen and markTipSeen.
		GraphicsUtil.putInt(cursorIndex, 84, 0);
		GraphicsUtil.putInt(baseScore, 148, 0);
		GraphicsUtil.putInt(goldCoinsAlt, 212, 0);
		
		GraphicsUtil.putInt(bonusTimer, 1428, 0);
		for(int i = 0; i < cooldowns.length; i++)
			GraphicsUtil.putInt(cooldowns[i], 276, i);
		// commit runs once, after every value is written.
		GraphicsUtil.commit();
	}
	
	/**
	 * Loads game state from the record store.
	 */
	public static void loadState() {
		// With no save, the defaults stay, such as 500 for baseScore and goldCoinsAlt.
		if(GraphicsUtil.getInt(1, 0) == 0)
			return;
		difficulty2 = GraphicsUtil.getInt(20, 0);
		cursorIndex = GraphicsUtil.getInt(84, 0);
		baseScore = GraphicsUtil.getInt(148, 0);
		goldCoinsAlt = GraphicsUtil.getInt(212, 0);
		
		bonusTimer = GraphicsUtil.getInt(1428, 0);
		for(int i = 0; i < cooldowns.length; i++)
			cooldowns[i] = GraphicsUtil.getInt(276, i);
	}
	
	/**
	 * Draws the wobbling image 41 for the left side.
	 */
	public static void drawLeftWobble(int cx, int cy, boolean rotate) {
		animA++;
		Image img = GameCanvas.resources[0].getImage(41);
		// animA / 2 % 2 shifts the image one pixel every two calls: counts 1 to 6 give offsets 0,
		// 1, 1, 0, 0, 1.
		GraphicsUtil.drawTransformed(img, cx - animA / 2 % 2, cy, 5);
	}

	/**
	 * Draws the wobbling image 41 for the right side.
	 */
	public static void drawRightWobble(int cx, int cy, boolean rotate) {
		animB ++;
		Image img = GameCanvas.resources[0].getImage(41);
		GraphicsUtil.drawTransformed(img, cx + animB / 2 % 2, cy, 6);
	}

	/**
	 * Draws the wobbling image 41 at x 112, moving vertically.
	 */
	private static void drawDownWobble(int cx, int cy, boolean rotate) {
		downWobble++;
		Image img = GameCanvas.resources[0].getImage(41);
		GraphicsUtil.drawTransformed(img, 112, cy - downWobble / 2 % 2, 3);
	}
	
	/**
	 * Draws the wobbling image 41 untransformed, moving vertically.
	 */
	public static void drawUpWobble(int cx, int cy, boolean rotate) {
		menuValueD++;
		Image img = GameCanvas.resources[0].getImage(41);
		GraphicsUtil.screenGraphics.drawImage(img, cx, cy + menuValueD / 2 % 2, 20);
	}

	/**
	 * @param pixelWidth
	 *            The maximum width of the substring pixel-wise.
	 * @return The maximum number of full Chinese characters that can be drawn
	 *         on the given width in the current font.
	 */
	private static int charsInWidth(int pixelWidth) {
		// Measured with a full-width CJK character
		return pixelWidth / GraphicsUtil.font.charWidth('\u54c8');
	}

	/**
	 * Draws a string at (40, 190), wrapped every 160 pixels worth of
	 * full-width characters, with lines 19 pixels apart. The position, anchor
	 * and width arguments are not used.
	 */
	public static void drawWrappedText(Graphics g, String str, int x, int y,
			int anchor, int maxWidth) {
		if (str.length() <= charsInWidth(160)) {
			// 20 is TOP | LEFT, so OR-ing LEFT changes nothing.
			g.drawString(str, 40, 190, 20 | Graphics.LEFT);
		} else {
			// Lines are split by character count, not pixel width. Example: if charsInWidth(160)
			// is 10, 25 characters give lines of 10, 10 and 5, the last at y 228. A length that is
			// an exact multiple ends with an empty substring.
			for (int i = 0; i < str.length() / charsInWidth(160) + 1; i++) {
				if (i == str.length() / charsInWidth(160)) {
					// draw remaining
					g.drawSubstring(str, i * charsInWidth(160),
							(str.length() - i * charsInWidth(160)), 40,
							190 + i * 19, 20 | Graphics.LEFT);
				} else {
					// draw one line
					g.drawSubstring(str, i * charsInWidth(160), charsInWidth(160), 40, 190 + i * 19,
							20 | Graphics.LEFT);
				}
			}
		}
	}

	private static int indexOfMarker(String marker) {
		for (int i = 0; i < markers.length; i++) {
			if (marker.equals(markers[i])) {
				return i;
			}
		}
		return -1;
	}

	/** Returns the number of marker characters in the text. */
	public static int countMarkers(String text) {
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			if (indexOfMarker(text.substring(i, i + 1)) > -1) {
				count++;
			}
		}
		return count;
	}

	/** Returns the marker index of the last marker character in the text, or -1. */
	public static int lastMarkerIndex(String text) {
		// The value returned indexes markers, not the text.
		for (int i = text.length() - 1; i >= 0; i--) {
			if (indexOfMarker(text.substring(i, i + 1)) > -1) {
				return indexOfMarker(text.substring(i, i + 1));
			}
		}
		return -1;
	}

	/** Returns whether the canvas is in state 4. */
	public static boolean isSpecialMode() {
		if (GameCanvas.currentState == 4) {
			return true;
		}
		return false;
	}

	/**
	 * Draws the string colored according to markers in text.
	 */
	public static void drawMarkedText(String str, int x, int y, int anchor,
			int color, byte cachedAd) {
		// animPhase holds the current text colour and starts each call at the base colour.
		animPhase = anchor;
		boolean replaceFound;
		String substr;

		// Each marker toggles between its colour and the base colour passed as anchor, and is not
		// drawn itself. In state 4, "#" and "@" are not toggles and are drawn as plain text.
		for (int i = 0; i < str.length(); i++) {
			replaceFound = false;
			substr = str.substring(i, i + 1);
			boolean foundMarker = false;
			for (int j = 0; j < markers.length; j++) {
				if (substr.equals(markers[j])) {
					if (!isSpecialMode()
							|| (!markers[j].equals("#") && !markers[j]
									.equals("@"))) {
						// Alternate between anchor color and marker color
						if (animPhase == colorTable[j]) {
							animPhase = anchor;
						} else {
							animPhase = colorTable[j];
						}
						foundMarker = true;
					}
					break;
				}
			}
			if (!foundMarker) {
				if (i == str.length() - 1) {
					// Draw rest
					drawText(str.substring(i, i + 1), x, y, 20,
							animPhase, 4011857, (byte) 2);

				} else {
					// Look ahead for next marker or end of string
					for (int k = (i + 1); k < str.length(); k++) {
						for (int j = 0; j < markers.length; j++) {
							if (str.substring(k, k + 1).equals(markers[j])
									|| k == str.length() - 1) {
								replaceFound = true;
								// Draw up to before marker
								drawText(str.substring(i, k), x, y, 20,
										animPhase, 4011857, (byte) 2);
								String drawn = str.substring(i, k);
								x += GraphicsUtil.font.stringWidth(drawn);

								// Skip marker on next iteration
								i = k - 1;
								break;
							}
						}
						if (replaceFound) {
							break;
						}
					}
				}
			}
		}
	}

	public final void resetIntro() {
		GameCanvas.playSound(0, 6);
		awaitingAction = false;
		inDecision = false;
		
		if(mode == 3) {
			// In mode 3 a result of 1 also needs canUseSlot().
			canRon = BoardLogic.gameResult == 1 && canUseSlot();
		} else {
			canRon = BoardLogic.gameResult == 1;
		}
		
		animTick = 0;
	}
	
	private static void drawIntroAnimation(Graphics g) {
		int bgX, bgY;
		if (canRon) {
			// While drawPanel returns false nothing else is drawn and animTick does not advance.
			if (!GameCanvas.drawPanel(GraphicsUtil.screenGraphics, GameCanvas.resources[0].getImage(93),
					120, 190, 3))
				return;
			g.drawImage(GameCanvas.resources[0].getImage(92), 120, 174, 33);

			// Each frame is held for two calls. Frames 0 to 3 use images 24 to 27, with frame 3
			// raised 9 pixels. Frames 4 to 9 scatter images 28 and 29, and later frames draw only
			// the panel and image 92.
			int frame = animTick / 2;
			bgX = 120;
			bgY = 174;
			if (frame <= 3) {
				g.drawImage(GameCanvas.resources[0].getImage(24 + frame), bgX,
						 (frame == 3) ? bgY - 9
								: bgY, 33);
			} else {
				switch (frame) {
				case 4:
					// The draws below read resources[0].image, so this call must come before them.
					GameCanvas.resources[0].getImage(28);

					g.drawImage(GameCanvas.resources[0].image, 67, 103, 20);

					g.drawImage(GameCanvas.resources[0].image, 83, 111, 20);
					

					g.drawImage(GameCanvas.resources[0].image, 60, 144, 20);

					g.drawImage(GameCanvas.resources[0].image, 159, 137, 20);

					GameCanvas.resources[0].getImage( 29);
					g.drawImage(GameCanvas.resources[0].image, 42, 136, 20);

					g.drawImage(GameCanvas.resources[0].image, 138, 132, 20);

					g.drawImage(GameCanvas.resources[0].image, 153, 100, 20);

					g.drawImage(GameCanvas.resources[0].image, 180, 121, 20);
					break;

				case 5:
					GameCanvas.resources[0].getImage(28);

					g.drawImage(GameCanvas.resources[0].image, 54, 121, 20);

					g.drawImage(GameCanvas.resources[0].image, 86, 106, 20);

					g.drawImage(GameCanvas.resources[0].image, 60, 163, 20);

					g.drawImage(GameCanvas.resources[0].image, 140, 162, 20);

					GameCanvas.resources[0].getImage( 29);
					g.drawImage(GameCanvas.resources[0].image, 74, 147, 20);

					g.drawImage(GameCanvas.resources[0].image, 134, 121, 20);

					g.drawImage(GameCanvas.resources[0].image, 160, 146, 20);

					g.drawImage(GameCanvas.resources[0].image, 168, 156, 20);
					break;

				case 6:
					GameCanvas.resources[0].getImage( 28);

					g.drawImage(GameCanvas.resources[0].image, 93, 139, 20);

					g.drawImage(GameCanvas.resources[0].image, 47, 162, 20);

					g.drawImage(GameCanvas.resources[0].image, 86, 188, 20);

					g.drawImage(GameCanvas.resources[0].image, 161, 185, 20);

					GameCanvas.resources[0].getImage( 29);
					g.drawImage(GameCanvas.resources[0].image, 86, 164, 20);

					g.drawImage(GameCanvas.resources[0].image, 140, 173, 20);

					g.drawImage(GameCanvas.resources[0].image, 152, 149, 20);

					g.drawImage(GameCanvas.resources[0].image, 140, 200, 20);
					break;

				case 7:
					GameCanvas.resources[0].getImage( 28);

					g.drawImage(GameCanvas.resources[0].image, 98, 172, 20);

					g.drawImage(GameCanvas.resources[0].image, 75, 185, 20);

					g.drawImage(GameCanvas.resources[0].image, 164, 208, 20);

					GameCanvas.resources[0].getImage(29);
					g.drawImage(GameCanvas.resources[0].image, 99, 209, 20);

					g.drawImage(GameCanvas.resources[0].image, 134, 172, 20);

					g.drawImage(GameCanvas.resources[0].image, 128, 200, 20);
					break;

				case 8:
					GameCanvas.resources[0].getImage(28);

					g.drawImage(GameCanvas.resources[0].image, 105, 193, 20);

					g.drawImage(GameCanvas.resources[0].image, 134, 214, 20);

					GameCanvas.resources[0].getImage( 29);
					g.drawImage(GameCanvas.resources[0].image, 83, 214, 20);

					g.drawImage(GameCanvas.resources[0].image, 157, 207, 20);
					break;

				case 9:
					GameCanvas.resources[0].getImage(28);

					g.drawImage(GameCanvas.resources[0].image, 92, 229, 20);

					GameCanvas.resources[0].getImage( 29);
					g.drawImage(GameCanvas.resources[0].image, 128, 224, 20);
					break;
				}
			}
		} else {
			if (!GameCanvas.drawPanel(GraphicsUtil.screenGraphics,
					GameCanvas.resources[0].getImage( 47), 120, 190, Graphics.VCENTER
							| Graphics.HCENTER))
				return;
			
			g.drawImage(GameCanvas.resources[0].getImage(46), 120, 190,
					Graphics.VCENTER | Graphics.HCENTER);

			// Frame offsets 0, 1 and 2 keep the three figures out of step with each other.
			drawIntroFigure(g, 64, 223, animTick / 2);
			drawIntroFigure(g, 120, 188, animTick / 2 + 1);
			drawIntroFigure(g, 180, 211, animTick / 2 + 2);
		}
		animTick++;
		// inDecision is set once more than 40 calls have got past the panel.
		if(animTick > 40 && !inDecision)
			inDecision = true;
	}

	private static void drawIntroFigure(Graphics g, int x, int y, int animation) {
		// Frames 1 and 2 are shifted one pixel right.
		animation = animation % 3;
		GameCanvas.resources[0].getImage(21 + animation);
		g.drawImage(GameCanvas.resources[0].image, 
				 x + ((animation > 0) ? 1 : 0), y, Graphics.BOTTOM | Graphics.HCENTER);
	}

	private void resetCells() {
		// Two sides with two players, four otherwise. Each side has two rows of stack bits.
		cellBits = new long[GameCanvas.twoPlayers ? 2 : 4][2];
		updateCells();
	}

	/** Returns whether the canvas is in state 33 or in states 80 to 83. */
	private static boolean isDialogState() {
		switch (GameCanvas.currentState) {
		case 33:
		case 80:
		case 81:
		case 82:
		case 83:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Rebuilds the cell bitmasks, two rows per side, from the remaining count.
	 */
	public final void updateCells() {
		int scoreOffset = GameCanvas.currentState == 33 && BoardLogic.kanCount > 0 ? BoardLogic.kanCount
				* (GameCanvas.twoPlayers ? 2 : 4) + 2
				: 0;
		// Outside dialog states this is the wall still left (wallSize, or 72 with two players,
		// minus drawn pieces); in dialog states it is the full count of 72 or 136 less
		// scoreOffset.
		int relevantHeight = isDialogState() ? (GameCanvas.twoPlayers ? 72 : 136)
				- scoreOffset
				: (GameCanvas.twoPlayers ? 72 : BoardLogic.wallSize) - BoardLogic.drawnCount;

		// An unchanged count skips the rebuild outside dialog states; in dialog states a count of
		// zero or less falls back to the full count, and state 33 adds 1 or 2.
		if (cachedHeight == relevantHeight) {
			if (!isDialogState())
				return;
			relevantHeight = relevantHeight <= 0 ? (GameCanvas.twoPlayers ? 72
					: 136)
					- scoreOffset
					: relevantHeight;
			relevantHeight += GameCanvas.currentState == 33 ? (GameCanvas.twoPlayers ? 2
					: 1)
					: 0;
		} else {
			cachedHeight = relevantHeight;
		}

		// Number of rows fully filled
		int filledRows = relevantHeight
				/ (GameCanvas.twoPlayers ? 18 : 17) / 2;
		// The mask wraps the side index, so seat 0 gives -1 & 3 = 3 with four sides.
		int nextPiece = BoardLogic.dealerSeat - 1
				& (GameCanvas.twoPlayers ? 1 : 3);

		for (int j = 0; j < cellBits.length; j++) {
			for (int i = 0; i < cellBits[j].length; i++) {
				cellBits[j][i] = 0;
			}
		}
		for (int i = 0; i < filledRows; i++) {
			for (int j = 0; j < (GameCanvas.twoPlayers ? 18 : 17); j++) {
				// Full sides run backwards from nextPiece, wrapped by the same mask.
				cellBits[(nextPiece - i) & (GameCanvas.twoPlayers ? 1 : 3)][0] |= 1 << j;
				cellBits[(nextPiece - i) & (GameCanvas.twoPlayers ? 1 : 3)][1] |= 1 << j;
			}
		}

		/* Partial row */
		int partialBlockRows = relevantHeight
				- (filledRows * (GameCanvas.twoPlayers ? 18 : 17) << 1);
		nextPiece = nextPiece - filledRows
				& (GameCanvas.twoPlayers ? 1 : 3);
		// Sides 0 and 3 fill from the high bit downward, the others from bit 0 upward. An odd
		// count puts the extra piece in row 1.
		if (nextPiece == 0 || nextPiece == 3) {
			for (int j = 0; j < partialBlockRows / 2; j++) {
				cellBits[nextPiece][0] |= 1 << ((GameCanvas.twoPlayers ? 18
						: 17)
						- j);
			}
			for (int j = 0; j < partialBlockRows / 2
					+ (partialBlockRows % 2 == 0 ? 0 : 1); j++) {
				cellBits[nextPiece][1] |= 1 << ((GameCanvas.twoPlayers ? 18
						: 17)
						- j);
			}
		} else {
			for (int j = 0; j < partialBlockRows / 2; j++) {
				cellBits[nextPiece][0] |= 1 << j;
			}
			for (int j = 0; j < partialBlockRows / 2
					+ (partialBlockRows % 2 == 0 ? 0 : 1); j++) {
				cellBits[nextPiece][1] |= 1 << j;
			}
		}
		if (cachedAd != bonusMax) {
			cachedAd = bonusMax;
		}
	}

	/** Draws the cells set in the bitmasks of the given side. */
	private static void drawCells(Graphics g, int front) {
		int q;

		// Row 1 is drawn first, so row 0, raised by q pixels, lands on top.
		for (int i = 1; i >= 0; i--) {
			for (int j = 0; j <= (GameCanvas.twoPlayers ? 18 : 17); j++) {
				if (((cellBits[front][i] >> j) & 1) == 0) {
					continue;
				}
				// Get images
				switch (front) {

				case 0:
					GameCanvas.resources[1].getImage(
							GameCanvas.twoPlayers ? 24 : 23);
					break;

				case 1:
					GameCanvas.resources[1].getImage(22);
					break;

				case 2:
					GameCanvas.resources[1].getImage(23);
					break;

				case 3:
					GameCanvas.resources[1].getImage(24);
					break;

				}

				GameCanvas.resources[1].image.getWidth();
				GameCanvas.resources[1].image.getHeight();

				switch (front) {

				case 0:
				case 3:
					// Side 0 with two players and side 3 run horizontally. Side 0 with four
					// players runs diagonally down to the right, and side 2 mirrors it to the
					// left.
					if ((GameCanvas.twoPlayers && front == 0) || front == 3) {
						q = i == 0 ? 5 : 0;
						g.drawImage(GameCanvas.resources[1].image, 73 + j * 5, 155
								- q, 20);
					} else {
						q = i == 0 ? 8 : 0;
						g.drawImage(GameCanvas.resources[1].image, 154 + j * 5, 170 + j
								* 5 - q, 20);
					}

					break;

				case 1:
					q = i == 0 ? 6 : 0;

					g.drawImage(GameCanvas.resources[1].image, 10 + j * 12, 260 - q, 20);

					break;

				case 2:
					q = i == 0 ? 8 : 0;
					GraphicsUtil.drawMirrored(GameCanvas.resources[1].image,
							66 - j * 5, 170 + j * 5 - q, 20);

					break;

				}
			}
		}
	}

	/** Returns whether the tip with the given bit has not been marked as seen. */
	public static boolean isTipUnseen(int tip) {
		// tip selects a bit of cursorIndex, so it must be 0 to 31.
		if ((cursorIndex >> tip & 1) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Marks the tip as seen and saves, if a tip is showing and it was not yet
	 * seen.
	 */
	public static boolean markTipSeen(int tip) {
		// Saving at once keeps the seen bit. This is the only place tipShowing is cleared.
		if (tipShowing && (cursorIndex >> tip & 1) == 0) {
			cursorIndex |= 1 << tip;
			tipShowing = false;
			saveState();
			return true;
		}
		return false;
	}

	/** Loads the text of the given tip from entry 47 and shows it. */
	public static void showTip(int tip) {
		String text = "";
		try {
			DataReader reader = new DataReader(GameCanvas.archive.openEntry(47));
			text = new StringBuffer().append(text).append(reader.readString(tip)).toString();
			reader.close();
			GameCanvas.archive.closeEntry();
		} catch (Exception e) {}
		GameCanvas.showMessage(160, 119, 0, text, 0, false);
		tipShowing = true;
	}

	public static void updateTip() {
		if (tipShowing) {
			GameCanvas.updateMessage();
		}
	}

	public static boolean dismissTip() {
		if (tipShowing) {
			// tipShowing stays set here.
			GameCanvas.dismissMessage(true);
			return true;
		}
		return false;
	}

	private static void drawBanner() {
    		// 33 is HCENTER | BOTTOM, so the image is centred on x 120 with its bottom edge at y
    		// 320.
    		GraphicsUtil.screenGraphics.drawImage(GameCanvas.resources[0].getImage(110), 120, 320, 33);
    
	}

}
