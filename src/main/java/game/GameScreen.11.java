package game;

import engine.core.anim.Animator;
import engine.core.anim.Sprites;
import engine.core.gfx.GraphicsUtil;
import engine.core.render.ImageRenderer;
import game.GameState;
import game.MapSprite;
import javax.microedition.lcdui.Graphics;

public final class GameScreen {
   public static boolean soundOn;
   public static int goldCoins = 500;
   public static int maxScroll = 100;
   public static boolean extraFlag;
   public static boolean active4 = true;
   /**
    * Also assigns boardSize. Computed once at class load: 70 and 69 normally, 60 and 59 with
    * compactLayout; changing Config.compactLayout later has no effect here.
    */
   public static final int boardLimit = (boardSize = 70 - (Config.compactLayout ? 10 : 0)) - 1;
   public boolean enabled;
   public static int hideTitle;
   public static int totalScore;
   private static Animator animator;
   public static boolean[] tileFlags = new boolean[136];
   public static MapSprite[] frameSprites;
   public static int[] pathIds;
   public static int[] seatValues;
   static int[] pieceKinds;
   public static int[] seatExtras;
   private static boolean canRon;
   private static boolean inDecision;
   private static boolean awaitingAction;
   public static int activeSeat;
   private static int offsY;
   private static int[][] seatPositions;

   /**
    * Ten rows indexed by pieceKinds, so piece kinds must stay within 0 to 9; buttonPos below has
    * the same shape.
    */
   private int anchorPos[][] = {
      { 120, 128 - 18 },
      { 120, 128 - 13 },
      { 120, 128 - 11 },
      { 120, 128 - 8 },
      { 120, 128 - 15 },
      { 120, 128 - 6 },
      { 120, 128 - 23 },
      { 120, 128 - 16 },
      { 122, 128 - 11 },
      { 125, 128 - 13 },
   };
   private int buttonPos[][] = {
      { 240 - 17, 128 + 27 },
      { 240 - 22, 128 + 37 },
      { 240 - 24, 128 + 32 },
      { 240 - 22, 128 + 33 },
      { 240 - 17, 128 + 27 },
      { 240 - 26, 128 + 34 },
      { 240 - 17, 128 + 29 },
      { 240 - 17, 128 + 33 },
      { 240 - 22, 128 + 32 },
      { 240 - 22, 128 + 36 },
   };

   public static int[] finalScores;
   public static int[] attackPoints;
   public static int[] fanCounts;
   int handCount;
   public static int[] damageTable;
   public static int damageIndex;
   public static int currentQuestIndex;
   public static byte damageType;
   static boolean[] itemRevealed;
   static boolean[] scoreRevealed;
   static int itemRevealTimer;
   private static int animFrames;
   static int totalRevealTimer;
   static int scoreRevealTimer;
   static boolean totalRevealed;
   static boolean scoreRevealStarted;
   static int menuBoxRows;
   static int messageTimer;
   static int currentFrame;
   static int menuPage;
   private static int[][] markerPositions;
   public static int savePoints;
   public static byte menuForSelect;
   boolean bannerVisible;
   private static int frameCounter2;
   static int lastKey;
   public static boolean finishedFlag;
   public static boolean pendingSave;

   final void drawSeats(Graphics graphics) {
      drawHands(graphics);
      // No marker when selectedTile is 1; two-player mode always uses marker row 3. The second
      // item sits 12 left and 60 above the first.
      if (savePoints > 0 && GameState.selectedTile != 1) {
         if (Assets.twoPlayers) {
            drawTableItem((byte)4, markerPositions[3][0], markerPositions[3][1]);
            drawTableItem((byte)8, markerPositions[3][0] - 12, markerPositions[3][1] - 60);
         } else {
            drawTableItem((byte)4, markerPositions[GameState.selectedTile][0], markerPositions[GameState.selectedTile][1]);
            drawTableItem((byte)8, markerPositions[GameState.selectedTile][0] - 12, markerPositions[GameState.selectedTile][1] - 60);
         }
      }

      if (Assets.hasAwardIcons()) {
         for (int slot = 0; slot < 6; slot++) {
            // When the sets match, the selected slot messageTimer skips its shaded icon; below it
            // is drawn 5 pixels higher with the cursor under the icon centre.
            if (currentFrame != menuPage || messageTimer != slot) {
               // Slot 0 uses image 1 and slot 5 image 11; icons sit 33 pixels apart from x 40.
               graphics.drawImage(Assets.resources[3].getShaded(1 + (slot << 1), (byte)127), 40 + slot * 33, 65, 3);
            }
         }

         // Both values are six-bit icon sets; while they differ, the first bit set in currentFrame
         // but not in menuPage is highlighted and the return leaves out the cursor.
         if (currentFrame != menuPage) {
            // highlight the first icon that is set in currentFrame but not yet in menuPage
            for (int slot = 0; slot < 6; slot++) {
               if ((currentFrame >> slot & 1) == 1 && (menuPage >> slot & 1) == 0) {
                  graphics.drawImage(Assets.resources[3].getImage(15 + menuBoxRows), 40 + slot * 33, 65, 3);
                  break;
               }
            }

            for (int slot = 0; slot < 6; slot++) {
               if ((menuPage >> slot & 1) == 1) {
                  graphics.drawImage(Assets.resources[3].getImage(1 + (slot << 1)), 40 + slot * 33, 65, 3);
               }
            }
            return;
         }

         for (int slot = 0; slot < 6; slot++) {
            if ((menuPage >> slot & 1) == 1) {
               graphics.drawImage(Assets.resources[3].getImage(1 + (slot << 1)), 40 + slot * 33, 65 - (messageTimer == slot ? 5 : 0), 3);
            }
         }

         drawCursor(40 + 33 * messageTimer, 65 + Assets.resources[3].getImage(1).getHeight() / 2, true);
      }
   }

   /**
    * Anchor 17 is Graphics.TOP | HCENTER. The counter advances per call: calls 0 to 2 show image
    * 42, 3 to 5 show 43, so two calls per frame would blink twice as fast.
    */
   private static void drawCursor(int x, int y, boolean anchored) {
      if (anchored) {
         GraphicsUtil.drawImageAnchored(Assets.resources[0].getImage(42 + frameCounter2 / 3 % 2), x, y, 17);
      } else {
         GraphicsUtil.graphics.drawImage(Assets.resources[0].getImage(42 + frameCounter2 / 3 % 2), x, y, 17);
      }

      ++frameCounter2;
   }

   /**
    * Checks run in priority: pending save, open dialog, post-confirm wait, unfinished reveal, then
    * page and confirm keys.
    */
   public final void handleKey2() {
      if (pendingSave) {
         return;
      }
      if (isDialogShowing()) {
         return;
      }

      if (awaitingAction) {
         if (inDecision) {
            switch (lastKey) {
               case -7:
                  switch (menuForSelect) {
                     case 0:
                     case 3:
                        Assets.requestState(91);
                        break;
                     case 1:
                        Assets.requestState(2);
                        break;
                     default:
                        break;
                  }
                  break;
               default:
                  boolean eliminated = false;
                  // Seat 1 is skipped; any other seat at zero or fewer attack points counts as
                  // eliminated.
                  for (int seat = 0; seat < attackPoints.length; seat++) {
                     if (seat != 1 && attackPoints[seat] <= 0) {
                        eliminated = true;
                        break;
                     }
                  }

                  // Reads as (menuForSelect == 0 && maxScroll <= 0) || goldCoins <= 0 ||
                  // eliminated, so running out of gold or any eliminated seat ends the run
                  // whatever the menu mode.
                  if (menuForSelect == 0 && maxScroll <= 0 || goldCoins <= 0 || eliminated) {
                     Assets.requestState(91);
                     return;
                  }
                  Assets.requestState(82);
                  break;
            }
         }
         return;
      }

      if (!scoreRevealed[scoreRevealed.length - 1]) {
         // confirm skips the reveal animation
         switch (Assets.identity(GraphicsUtil.keyCode)) {
            case -7:
            case -6:
            case -5:
            case 53:
            case 103:
               // The timers are set past every threshold updateTimers2 and drawMenu test:
               // totalRevealTimer 6 is beyond the shake window (1 to 5) and the sound check (==
               // 1), so a skipped reveal neither shakes nor plays the total sound. The return
               // below keeps the same press from also confirming.
               totalRevealTimer = 6;
               scoreRevealTimer = 3;
               scoreRevealStarted = true;
               totalRevealed = true;

               for (int index = 0; index < itemRevealed.length; index++) {
                  itemRevealed[index] = true;
               }

               for (int index = 0; index < scoreRevealed.length; index++) {
                  scoreRevealed[index] = true;
               }
               break;
            default:
               break;
         }
         return;
      }

      switch (Assets.identity(GraphicsUtil.keyCode)) {
         case -7:
         case -6:
         case -5:
         case 53:
         case 103:
            // One-shot: the first confirm here only raises pendingSave, which drawMenu consumes on
            // its next frame; finishedFlag lets the following confirm take the normal path.
            if (!finishedFlag && menuForSelect == 3 && GraphicsUtil.getFlag(1489, 0) >= 2 && canRon) {
               finishedFlag = true;
               pendingSave = true;
               return;
            }

            Assets.playSfx(canRon ? (byte)5 : (byte)6);
            // Stored for the inDecision branch above, which reads lastKey rather than the live key
            // code; resetting animFrames restarts the four-frame wait before drawIntroAnimation.
            lastKey = GraphicsUtil.keyCode;
            awaitingAction = true;
            animFrames = 0;
            break;
         case -2:
         case 56:
         case 98:
            // "+" binds tighter than "<<", so this is (currentQuestIndex + 1) * 4: pages hold four
            // entries and damageIndex is the entry count. With damageIndex 9, pages 0 and 1 can
            // advance (4 < 9, 8 < 9) and page 2 cannot (12). The click plays even when the page
            // stays.
            if (currentQuestIndex + 1 << 2 < damageIndex) {
               ++currentQuestIndex;
               bannerVisible = true;
            }

            Assets.playSfx((byte)1);
            return;
         case -1:
         case 50:
         case 116:
            if (currentQuestIndex > 0) {
               --currentQuestIndex;
               bannerVisible = true;
            }

            Assets.playSfx((byte)1);
            return;
         default:
            break;
      }
   }

   public static void updateTimers2() {
      // One item row is revealed every 11 calls, always the first still hidden one.
      if (!itemRevealed[itemRevealed.length - 1] && ++itemRevealTimer >= 11) {
         itemRevealTimer = 0;

         for (int index = 0; index < itemRevealed.length; index++) {
            if (!itemRevealed[index]) {
               itemRevealed[index] = true;
               break;
            }
         }

         if (itemRevealed[itemRevealed.length - 1]) {
            totalRevealed = true;
         }
      }

      // Ticks only once totalRevealed is set and keeps counting afterwards. It first reaches 1 in
      // the same call that reveals the last item, which is when drawMenu plays the total sound;
      // score rows start at 5.
      if (totalRevealed && ++totalRevealTimer >= 5 && !scoreRevealStarted) {
         scoreRevealStarted = true;
      }

      // One score row every 3 calls; the timer stays between 0 and 2, which drawMenu uses to pick
      // the sliding images 86 to 88.
      if (scoreRevealStarted && !scoreRevealed[scoreRevealed.length - 1] && ++scoreRevealTimer >= 3) {
         scoreRevealTimer = 0;

         for (int index = 0; index < scoreRevealed.length; index++) {
            if (!scoreRevealed[index]) {
               scoreRevealed[index] = true;
               return;
            }
         }
      }
   }

   public final void countHandEntries() {
      handCount = 0;

      // Counts leading non-negative entries, at most 6; a negative value ends the list.
      for (int index = 0; index < 6 && damageTable[index] >= 0; index++) {
         ++handCount;
      }
   }

   public static void drawMenu(Graphics graphics) {
      // Consumes the flag raised in handleKey2: this frame only resets graphics and sets the
      // overlay alpha from goldCoins.
      if (pendingSave) {
         GraphicsUtil.reset();
         Assets.overlay.setAlpha(goldCoins);
         pendingSave = false;
         return;
      }

      if (Config.useNewLayout) {
         if (totalRevealed && totalRevealTimer == 1) {
            Assets.playSfx((byte)7);
         }

         drawHands(graphics);
         drawDialog(6, 10, 15, 220, 280, false, null, null);
         if (currentQuestIndex > 0) {
            drawUpWobble(112, 45, false);
         }

         if (currentQuestIndex + 1 << 2 < damageIndex) {
            drawDownWobble(112, 144, false);
         }

         int rowY = 0;
         // Walks one page of up to four entries and stops at the first negative one, so
         // damageTable needs a negative terminator or at least (page + 1) * 4 entries.
         for (int entry = currentQuestIndex << 2; entry < currentQuestIndex + 1 << 2 && damageTable[entry] >= 0; entry++) {
            int item = damageTable[entry];
            // Entry 0 becomes the special first row when damageType is 0 or more, or when the
            // winner's sprite count is positive; every other entry is an ordinary item.
            if (damageType < 0 && frameSprites[GameState.winnerSeat].count <= 0 || entry != 0) {
               // Precedence makes this (item + 2) * 4, so strings come in groups of four; item 1
               // reads string 12. item must be at least 1, since the value below reads
               // cellValues[(item - 1) * 81].
               drawText(Assets.stringsA.getString(item + 3 - 1 << 2), 24, rowY + 57, 20, 9714467, 16711680, (byte)2);
               if (entry - (currentQuestIndex << 2) < itemRevealed.length && entry - (currentQuestIndex << 2) >= 0 && itemRevealed[entry - (currentQuestIndex << 2)]) {
                  // Example: cellValues 2 with stacks 3 shows "x2x3"; a stack of 1 shows only
                  // "x2". The itemRevealed index is the row within the page.
                  drawText("x" + GameState.cellValues[(item - 1) * 81] + (GameState.stacks[item] > 1 ? "x" + GameState.stacks[item] : ""), 157, rowY + 57, 24, 9714467, 16711680, (byte)2);
               }
            } else {
               boolean named = damageType >= 0;
               drawText(named ? Assets.stringsA.getString(damageType << 2) : "天听", 24, 57, 20, 9714467, 16711680, (byte)2);
               int fan = 0;
               if (named) {
                  // Named types 0, 1, 2 give 168, 158, 108; any other named type shows x0, and the
                  // fixed label shows 32.
                  switch (damageType) {
                     case 0:
                        fan = 168;
                        break;
                     case 1:
                        fan = 158;
                        break;
                     case 2:
                        fan = 108;
                        break;
                     default:
                        break;
                  }
               } else {
                  fan = 32;
               }

               if (entry - (currentQuestIndex << 2) < itemRevealed.length && entry - (currentQuestIndex << 2) >= 0 && itemRevealed[entry - (currentQuestIndex << 2)]) {
                  drawText("x" + fan, 157, 57, 24, 9714467, 16711680, (byte)2);
               }
            }

            rowY += 20;
         }

         if (!itemRevealed[itemRevealed.length - 1]) {
            int nextRow = 0;

            for (int index = 0; index < itemRevealed.length; index++) {
               if (!itemRevealed[index]) {
                  nextRow = index;
                  break;
               }
            }

            drawIcon(139, 66 + nextRow * 20, itemRevealTimer / 2);
         }

         drawText("本家", 22, 187, 20, 9714467, 16711680, (byte)2);
         drawText("对家", 22, 208, 20, 9714467, 16711680, (byte)2);
         if (!Assets.twoPlayers) {
            drawText("上家", 22, 229, 20, 9714467, 16711680, (byte)2);
            drawText("下家", 22, 250, 20, 9714467, 16711680, (byte)2);
         }

         for (int seat = 0; seat < (Assets.twoPlayers ? 2 : 4); seat++) {
            if (scoreRevealed[seat]) {
               // Example: 500 with fanCounts 32 shows "500+32"; -8 shows "500-8" because the
               // negative number carries its own sign; 0 shows "500".
               drawPlainText("" + attackPoints[mapSeat(seat)] + signPrefix(mapSeat(seat)) + (fanCounts[mapSeat(seat)] != 0 ? "" + fanCounts[mapSeat(seat)] : ""), 61, 166 + 21 * (seat + 1), 20, 9714467);
            }
         }

         drawText("合计", 165, 154, 20, 9714467, 16711680, (byte)2);
         if (totalRevealed) {
            // The digit strip is ten equal-width glyphs, hence width / 10.
            drawDigits(Assets.resources[0].getImage(58), hideTitle, 164, 196, Assets.resources[0].getImage(58).getWidth() / 10, 0, false);
            graphics.drawImage(Assets.resources[0].getImage(39), 174, 196 + Assets.resources[0].getImage(58).getHeight() + 3, 20);
         }

         // Waits four frames (animFrames 0 to 3) after confirm before the animation starts.
         if (awaitingAction) {
            if (animFrames > 3) {
               drawIntroAnimation(graphics);
            } else {
               ++animFrames;
            }
         }

         drawTopBanner(5, "继续");
         drawBottomBanner(6, "返回");
         dismissDialog();
         return;
      }

      // the panel shakes while the total is being revealed
      int shake = totalRevealed && totalRevealTimer <= 5 && totalRevealTimer % 2 == 1 ? 5 : 0;
      if (totalRevealed && totalRevealTimer == 1) {
         Assets.playSfx((byte)7);
      }

      drawHands(graphics);
      fillBackground(0, 0, 0, 240, 320);
      drawDialog(6, 10, shake + 15, 220, 280, false, null, null);
      drawBar(17, shake + 155, 206);
      if (currentQuestIndex > 0) {
         drawUpWobble(112, shake + 45, false);
      }

      if (currentQuestIndex + 1 << 2 < damageIndex) {
         drawDownWobble(112, shake + 144, false);
      }

      int rowY = 0;
      for (int entry = currentQuestIndex << 2; entry < currentQuestIndex + 1 << 2 && damageTable[entry] >= 0; entry++) {
         int item = damageTable[entry];
         if (damageType < 0 && frameSprites[GameState.winnerSeat].count <= 0 || entry != 0) {
            drawText(Assets.stringsA.getString(item + 3 - 1 << 2), 24, rowY + 57 + shake, 20, 9714467, 16711680, (byte)2);
            if (entry - (currentQuestIndex << 2) < itemRevealed.length && entry - (currentQuestIndex << 2) >= 0 && itemRevealed[entry - (currentQuestIndex << 2)]) {
               drawText("x" + GameState.cellValues[(item - 1) * 81] + (GameState.stacks[item] > 1 ? "x" + GameState.stacks[item] : ""), 157, rowY + 57 + shake, 24, 9714467, 16711680, (byte)2);
            }
         } else {
            boolean named = damageType >= 0;
            drawText(named ? Assets.stringsA.getString(damageType << 2) : "天听", 24, shake + 57, 20, 9714467, 16711680, (byte)2);
            int fan = 0;
            if (named) {
               switch (damageType) {
                  case 0:
                     fan = 168;
                     break;
                  case 1:
                     fan = 158;
                     break;
                  case 2:
                     fan = 108;
                     break;
                  default:
                     break;
               }
            } else {
               fan = 32;
            }

            if (entry - (currentQuestIndex << 2) < itemRevealed.length && entry - (currentQuestIndex << 2) >= 0 && itemRevealed[entry - (currentQuestIndex << 2)]) {
               drawText("x" + fan, 157, shake + 57, 24, 9714467, 16711680, (byte)2);
            }
         }

         rowY += 20;
      }

      if (!itemRevealed[itemRevealed.length - 1]) {
         int nextRow = 0;

         for (int index = 0; index < itemRevealed.length; index++) {
            if (!itemRevealed[index]) {
               nextRow = index;
               break;
            }
         }

         drawIcon(139, shake + 57 + 9 + nextRow * 20, itemRevealTimer / 2);
      }

      drawText("筹码", 55, shake + 166, 20, 9714467, 16711680, (byte)2);
      drawText("本家", 22, shake + 166 + 21, 20, 9714467, 16711680, (byte)2);
      drawText("对家", 22, shake + 166 + 42, 20, 9714467, 16711680, (byte)2);
      if (!Assets.twoPlayers) {
         drawText("上家", 22, shake + 166 + 63, 20, 9714467, 16711680, (byte)2);
         drawText("下家", 22, shake + 166 + 84, 20, 9714467, 16711680, (byte)2);
      }

      for (int seat = 0; seat < (Assets.twoPlayers ? 2 : 4); seat++) {
         if (scoreRevealed[seat]) {
            drawPlainText("" + attackPoints[mapSeat(seat)] + signPrefix(mapSeat(seat)) + (fanCounts[mapSeat(seat)] != 0 ? "" + fanCounts[mapSeat(seat)] : ""), 61, 166 + 21 * (seat + 1), 20, 9714467);
         }
      }

      if (scoreRevealStarted && !scoreRevealed[scoreRevealed.length - 1]) {
         int nextSeat = 0;

         for (int index = 0; index < scoreRevealed.length; index++) {
            if (!scoreRevealed[index]) {
               nextSeat = index;
               break;
            }
         }

         // The image slides 11 pixels right per tick on the row being revealed.
         graphics.drawImage(Assets.resources[0].getImage(86 + scoreRevealTimer), 61 + 11 * scoreRevealTimer, 166 + 21 * (nextSeat + 1), 20);
      }

      drawText("合计", 22, shake + 166 + 105, 20, 9714467, 16711680, (byte)2);
      if (totalRevealed) {
         drawText("" + hideTitle + "番", 61, shake + 166 + 105, 20, 9714467, 16711680, (byte)2);
      }

      if (awaitingAction) {
         if (animFrames > 3) {
            drawIntroAnimation(graphics);
         } else {
            ++animFrames;
         }
      }

      drawTopBanner(5, "继续");
      drawBottomBanner(6, "返回");
      dismissDialog();
   }

   private static String signPrefix(int seat) {
      if (fanCounts[seat] > 0) {
         return "+";
      }
      return "";
   }

   /**
    * Maps a display row to a seat index. Only rows 0 to 3 are valid; any other row returns -1,
    * which fails as an array index. In two-player mode row 1 is seat 0, so rows 0 and 1 cover both
    * seats.
    */
   private static int mapSeat(int row) {
      switch (row) {
         case 0:
            return 1;
         case 1:
            if (Assets.twoPlayers) {
               return 0;
            }

            return 3;
         case 2:
            return 2;
         case 3:
            return 0;
         default:
            return -1;
      }
   }

   /**
    * Arrays are sized by twoPlayers at call time, so this must run after that is settled; every
    * seat starts at 9999 except seat 1, which takes goldCoins.
    */
   public static void initScores() {
      attackPoints = new int[Assets.twoPlayers ? 2 : 4];
      finalScores = new int[Assets.twoPlayers ? 2 : 4];

      for (int seat = 0; seat < attackPoints.length; seat++) {
         attackPoints[seat] = 9999;
         finalScores[seat] = 9999;
      }

      attackPoints[1] = goldCoins;
   }

   public static void drawTopBanner(int index, String text) {
      if (index >= 0) {
         // loads the soft key strip into the image slot
         Assets.resources[0].getImage(69);
         Assets.resources[0].image.getWidth();
         // The strip holds 11 equal rows; index picks one, drawn along the bottom edge of the 320
         // pixel screen.
         int rowHeight = Assets.resources[0].image.getHeight() / 11;
         GraphicsUtil.drawRegion(Assets.resources[0].image, 0, 320 - rowHeight, 0, rowHeight * index, 240, rowHeight);
         return;
      }

      if (text != null) {
         // Anchor 36 is Graphics.BOTTOM | LEFT.
         drawText(text, 0, 319, 36, 16772616, 9182217, (byte)3);
      }
   }

   public static void drawBottomBanner(int index, String text) {
      if (index >= 0) {
         // loads the soft key strip into the image slot
         Assets.resources[0].getImage(69);
         int width = Assets.resources[0].image.getWidth();
         int rowHeight = Assets.resources[0].image.getHeight() / 11;
         // The right soft key is right-aligned to the 240 pixel width.
         GraphicsUtil.drawRegion(Assets.resources[0].image, 240 - width, 320 - rowHeight, 0, rowHeight * index, 240, rowHeight);
         return;
      }

      if (text != null) {
         // Anchor 40 is Graphics.BOTTOM | RIGHT.
         drawText(text, 239, 319, 40, 16772616, 9182217, (byte)3);
      }
   }

   /**
    * Mode 3 outlines all four sides, mode 1 draws only right and below as a shadow; any other mode
    * draws plain text in color.
    */
   public static void drawText(String text, int x, int y, int anchor, int color, int outlineColor, byte outlineMode) {
      GraphicsUtil.graphics.setColor(outlineColor);
      if (outlineMode == 3) {
         GraphicsUtil.graphics.drawString(text, x - 1, y, anchor);
         GraphicsUtil.graphics.drawString(text, x, y - 1, anchor);
      }

      if (outlineMode == 3 || outlineMode == 1) {
         GraphicsUtil.graphics.drawString(text, x + 1, y, anchor);
         GraphicsUtil.graphics.drawString(text, x, y + 1, anchor);
      }

      GraphicsUtil.graphics.setColor(color);
      GraphicsUtil.graphics.drawString(text, x, y, anchor);
   }

   private static void drawTiles(int frame, int x, int y, int transform, boolean dimmed) {
      // Frames at 690 or above draw nothing.
      if (frame >= 690) {
         return;
      }

      animator.setFrame(frame);

      // Parts are drawn last to first, so part 0 ends up on top. The low 12 bits of an id pick the
      // tile and bits 12 to 14 are passed on as a 3-bit value.
      for (int part = animator.frame.count - 1; part >= 0; --part) {
         int tileId = animator.frame.ids[part] & 0xfff;
         Sprites.tiles.select(tileId, dimmed ? (byte)127 : (byte)-1);
         // A non-zero transform measures x from the right edge, width - originX, instead of from
         // originX.
         if (animator.frame.kinds[part] == 100 && transform != 0) {
            ImageRenderer.drawTransformed(Sprites.tiles.image, animator.frame.xs[part], animator.frame.ys[part], x - (animator.getWidth() - animator.getOriginX()), y - animator.getOriginY(), animator.frame.cellW, animator.frame.cellH, animator.frame.ids[part] >> 12 & 7, 2, true);
         } else if (transform == 0) {
            ImageRenderer.draw(Sprites.tiles.image, animator.frame.xs[part], animator.frame.ys[part], x - animator.getOriginX(), y - animator.getOriginY(), animator.frame.cellW, animator.frame.cellH, animator.frame.ids[part] >> 12 & 7, transform);
         } else {
            ImageRenderer.draw(Sprites.tiles.image, animator.frame.xs[part], animator.frame.ys[part], x - (animator.getWidth() - animator.getOriginX()), y - animator.getOriginY(), animator.frame.cellW, animator.frame.cellH, animator.frame.ids[part] >> 12 & 7, transform);
         }
      }
   }

   public final void initSeatPositions() {
      seatPositions = new int[4][2];
      if (Assets.twoPlayers) {
         // Two-player mode fills only slot 3, using seat 0's piece kind.
         seatPositions[3][0] = anchorPos[pieceKinds[0]][0];
         seatPositions[3][1] = anchorPos[pieceKinds[0]][1];
         return;
      }

      seatPositions[3][0] = anchorPos[pieceKinds[3]][0];
      seatPositions[3][1] = anchorPos[pieceKinds[3]][1];
      seatPositions[0][0] = buttonPos[pieceKinds[0]][0];
      seatPositions[0][1] = buttonPos[pieceKinds[0]][1];
      // Seat 2 mirrors the button x across the 240 pixel width. Seat 1 is never set and stays at
      // 0, 0.
      seatPositions[2][0] = 240 - buttonPos[pieceKinds[2]][0];
      seatPositions[2][1] = buttonPos[pieceKinds[2]][1];
   }

   public static boolean isSeatActive(int seat) {
      if (seat == 1 && menuForSelect == 0) {
         return true;
      }

      // Even kinds 0 to 8 are inactive, odd ones active; seat 1 is forced active when
      // menuForSelect is 0.
      switch (pieceKinds[seat]) {
         case 0:
         case 2:
         case 4:
         case 6:
         case 8:
            return false;
         default:
            return true;
      }
   }

   /**
    * Decides the layer in drawSeatTiles. Two-player: seat 0 false, others true. Four-player: seats
    * other than 3 are true unless kind 3 on path 4; seat 3 is true only for kinds 0, 7, 9 on path
    * 4 or kind 2 on path 1.
    */
   private static boolean isSelectable(int seat) {
      if (Assets.twoPlayers) {
         if (seat != 0) {
            return true;
         }
      } else {
         if (seat != 3) {
            switch (pieceKinds[seat]) {
               case 3:
                  if (pathIds[seat] != 4) {
                     return true;
                  }

                  return false;
               default:
                  break;
            }

            return true;
         }

         switch (pieceKinds[seat]) {
            case 0:
               if (pathIds[seat] == 4) {
                  return true;
               }

               return false;
            case 2:
               if (pathIds[seat] == 1) {
                  return true;
               }

               return false;
            case 7:
               if (pathIds[seat] == 4) {
                  return true;
               }

               return false;
            case 9:
               if (pathIds[seat] == 4) {
                  return true;
               }

               return false;
            default:
               break;
         }
      }

      return false;
   }

   /**
    * The result goes out through offsY, so it must be read right after the call; it starts from 0
    * each time.
    */
   private static void computeOffset(int seat) {
      offsY = 0;
      if (!Assets.twoPlayers && (seat == 0 || seat == 2)) {
         switch (pieceKinds[seat]) {
            case 6:
               switch (pathIds[seat]) {
                  case 3:
                     offsY = -4;
                     return;
                  default:
                     return;
               }
            default:
               break;
         }
         return;
      }

      switch (pieceKinds[seat]) {
         case 1:
            switch (pathIds[seat]) {
               case 1:
               case 4:
                  offsY = 5;
                  return;
               default:
                  return;
            }
         case 6:
            switch (pathIds[seat]) {
               case 3:
                  offsY = 4;
                  return;
               case 5:
                  offsY = 14;
                  break;
               default:
                  break;
            }
            return;
         default:
            break;
      }
   }

   /**
    * Called once per layer: each seat is drawn in the front pass when isSelectable holds and in
    * the back pass otherwise, so it appears exactly once. Within a pass seat 3 is drawn first and
    * seat 2 last, on top.
    */
   public static void drawSeatTiles(boolean front) {
      if (!active4) {
         return;
      }

      if (Assets.twoPlayers) {
         if (isSelectable(0) && front || !isSelectable(0) && !front) {
            computeOffset(0);
            drawTiles(baseFrame(0) + frameOffset(0), seatPositions[3][0], seatPositions[3][1] + offsY, 0, false);
            return;
         }
      } else {
         if (isSelectable(3) && front || !isSelectable(3) && !front) {
            boolean dimmed = false;
            // In state 89 every seat but activeSeat is dimmed.
            if (Assets.currentState == 89 && activeSeat != 3) {
               dimmed = true;
            }

            computeOffset(3);
            drawTiles(baseFrame(3) + frameOffset(3), seatPositions[3][0], seatPositions[3][1] + offsY, 0, dimmed);
         }

         if (isSelectable(0) && front || !isSelectable(0) && !front) {
            boolean dimmed = false;
            if (Assets.currentState == 89 && activeSeat != 0) {
               dimmed = true;
            }

            computeOffset(0);
            drawTiles(baseFrame(0) + frameOffset(0), seatPositions[0][0], seatPositions[0][1], 2, dimmed);
         }

         if (isSelectable(2) && front || !isSelectable(2) && !front) {
            boolean dimmed = false;
            if (Assets.currentState == 89 && activeSeat != 2) {
               dimmed = true;
            }

            computeOffset(2);
            drawTiles(baseFrame(2) + frameOffset(2), seatPositions[2][0], seatPositions[2][1], 0, dimmed);
         }
      }
   }
}
