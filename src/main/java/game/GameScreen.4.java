package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import engine.core.image.ImageRenderer;
import engine.core.system.GraphicsUtil;
import engine.core.system.DataReader;
import engine.core.anim.Animator;
import board.BoardLogic;

/**
 * Draws the menu with its digit wheels (paintFrame) and the pattern list with its detail view
 * (paintPanel); many fields are static and shared by all instances.
 */
public final class GameScreen {

    public static boolean busy;
    public static boolean soundOn;
    public static boolean flashing;
    public static boolean active4 = true;
    public static int lastIndex;
    public static boolean isPaused;
    public static int hitCount;
    public static int missCount;
    public static int timer;
    public static int counter = 0;
    public static int blinkTimer = 0;
    public static final int boardSize;
    private static Animator animator;
    static int[] pieceKinds;
    public static int cursor2;
    static boolean confirmed;
    static boolean cancelled;
    public static boolean autoPlay;
    public static boolean blockedA;
    private boolean cartSeen;
    private int textSize;
    private int lineOffset = 0;
    private int pageIndex;
    private int focusIndex2;
    private int pendingCount = 0;
    private byte[] lineLengths = null;
    private String pageText = null;
    private DataReader dataReader;
    private String[] lines = new String[0];
    private int textRowIndex = 0;
    int bannerFlagA;
    boolean bannerFlagB;
    boolean actionPending;
    boolean bannerFlagD;
    int bannerLevel;
    private int tipX;
    private int tipY;
    private int animStep2;
    private int cursorY;
    /**
     * Entries startTable[k] to startTable[k+1]-1 form group k, whose value is tipSteps[k].
     * startTable has one more element than tipSteps, so the last group ends at 83.
     */
    private int[] tipSteps = {168, 158, 108, 88, 64, 48, 32, 24, 16, 12, 8, 6, 4, 2, 1};
    private int[] startTable = {0, 1, 2, 3, 10, 16, 18, 21, 30, 36, 41, 50, 57, 61, 71, 83};
    int tipIndex;
    private static int baseY2;
    private int animFrame3 = 0;
    private static String[] menuNames;

    /**
     * Three consecutive frames per glyph, for 11 glyphs.
     */
    private int[] glyphTable = new int[] {
       0x18,
       0x19,
       0x1a,
       0x1e,
       0x1f,
       0x20,
       0x21,
       0x22,
       0x23,
       0x12,
       0x13,
       0x14,
       0x27,
       0x28,
       0x29,
       0x15,
       0x16,
       0x17,
       0xc,
       0xd,
       0xe,
       0x24,
       0x25,
       0x26,
       0xf,
       0x10,
       0x11,
       0x1b,
       0x1c,
       0x1d,
       0x24,
       0x25,
       0x26
    };

    private boolean menuHover = false;
    private boolean menuPressed = false;
    private int menuFocusX = 0;
    private int menuFocusY = 0;
    private final int[] digitTable = new int[] { 1, 6, 9, 3, 0, 8, 7, 1, 6, 9 };
    private int menuWidth = 70;
    private int menuHeight = 40;
    public static boolean exiting;
    private static int[] menuImageIds;
    private static Image[] menuImages;

    public final void paintFrame(Graphics g) {
        if (Config.demoMode) {
            drawScrollingBanner();
            g.drawImage(Assets.resources[7].select(-3), 120, 67, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(Assets.resources[7].select(-4), 120, 67 + Assets.resources[7].select(-3).getHeight(), Graphics.TOP | Graphics.HCENTER);
            drawMarkedText(menuNames[0 + menuFocusY], 120, 240, Graphics.TOP | Graphics.HCENTER, menuFocusY == 4 || menuFocusY == 6 ? 0xFF0000 : 0xFFD700, 0, (byte) 3);
            switch (menuFocusY) {
               case 0:
               case 1:
                  g.drawImage(Assets.resources[7].select(0x2d), 120, 261, Graphics.TOP | Graphics.HCENTER);
               default:
                  break;
            }
            drawLeftWobble(4, 241, false);
            drawRightWobble(227, 241, false);
            g.drawImage(Assets.resources[7].select(2), 120, 319, Graphics.BOTTOM | Graphics.HCENTER);
            if (exiting || soundOn || busy) {
               Assets.updateDialog();
            }
            return;
         }
         drawScrollingBanner();
         g.drawImage(Assets.resources[7].select(2), 120, 319, Graphics.BOTTOM | Graphics.HCENTER);
         int focusY = menuFocusY;
         // The transition lasts two frames, menuFocusX 0 then 1. menuPressed picks which way the
         // wheels shift by thirds of menuWidth (70/3 = 23, 140/3 = 46).
         if (menuHover) {
            if (menuPressed) {
               if (menuFocusX < 1) {
                  drawDigitWheel(g, 120 + (menuWidth << 1)/3 + menuWidth, 129, baseY2, focusY + 1, false);
                  drawDigitWheel(g, 120 + (menuWidth << 1)/3, 160, baseY2 + menuHeight/3, focusY, false);
                  drawDigitWheel(g, 120 - menuWidth/3, 129, baseY2 + (menuHeight << 1)/3, focusY - 1, false);
                  drawDigitWheel(g, 120 - menuWidth/3 - menuWidth, 129, baseY2, focusY - 2, false);
               } else {
                  drawDigitWheel(g, 120 + menuWidth/3 + menuWidth, 129, baseY2, focusY + 1, false);
                  drawDigitWheel(g, 120 + menuWidth/3, 160, baseY2 + (menuHeight << 1)/3, focusY, false);
                  drawDigitWheel(g, 120 - (menuWidth << 1)/3, 129, baseY2 + menuHeight/3, focusY - 1, false);
                  drawDigitWheel(g, 120 - (menuWidth << 1)/3 - menuWidth, 129, baseY2, focusY - 2, false);
               }
            } else {
               if (menuFocusX < 1) {
                  drawDigitWheel(g, 120 + menuWidth/3 + menuWidth, 129, baseY2, focusY + 2, false);
                  drawDigitWheel(g, 120 + menuWidth/3, 129, baseY2 + (menuHeight << 1)/3, focusY + 1, false);
                  drawDigitWheel(g, 120 - (menuWidth << 1)/3, 160, baseY2 + menuHeight/3, focusY, false);
                  drawDigitWheel(g, 120 - (menuWidth << 1)/3 - menuWidth, 129, baseY2, focusY - 1, false);
               } else {
                  drawDigitWheel(g, 120 + (menuWidth << 1)/3 + menuWidth, 129, baseY2, focusY + 2, false);
                  drawDigitWheel(g, 120 + (menuWidth << 1)/3, 129, baseY2 + menuHeight/3, focusY + 1, false);
                  drawDigitWheel(g, 120 - menuWidth/3, 160, baseY2 + (menuHeight << 1)/3, focusY, false);
                  drawDigitWheel(g, 120 - menuWidth/3 - menuWidth, 129, baseY2, focusY - 1, false);
               }
            }
            menuFocusX++;
            if (menuFocusX > 1) {
               menuHover = false;
            }
         } else {
            // At rest the selected wheel is centred, with its neighbours 70 pixels to either side
            // and 30 pixels lower.
            drawDigitWheel(g, 120, 160, baseY2, focusY, true);
            drawDigitWheel(g, 120 - menuWidth, 129, baseY2 + 30, focusY - 1, false);
            drawDigitWheel(g, 120 + menuWidth, 129, baseY2 + 30, focusY + 1, false);
         }
         animator.play(399);
         animator.setPosition(0, 0, 0);
         if (exiting || soundOn || busy) {
             Assets.updateDialog();
         }
    }

   // Draws one digit wheel hanging from a line; the selected wheel is animated.
   private void drawDigitWheel(Graphics g, int posX, int glyph, int k, int animFrame2, boolean isSelected) {
      // Neighbouring wheels pass focusY-2 to focusY+2, so values wrap: anything above 9 becomes 0
      // and anything below 0 becomes 9.
      if (animFrame2 > 9) {
         animFrame2 = 0;
      } else if (animFrame2 < 0) {
         animFrame2 = 9;
      }

      int i = 0;
      int c = 0;

      g.setColor(0xfc051e);

      if (!isSelected) {
         g.drawLine(posX, glyph, posX, k + glyph - 50);
         drawGlyph(g, posX, k + glyph - 50, digitTable[animFrame2], 0);

         Assets.resources[7].select(6);
         g.drawImage(Assets.resources[7].image, posX, k + glyph - 50, 17);
         Assets.resources[7].select(4);
         // The digit strip holds ten equal columns, and column animFrame2 is drawn. 17 is TOP |
         // HCENTER.
         i = Assets.resources[7].image.getWidth()/10;
         c = animFrame2;
         ImageRenderer.drawRegion(Assets.resources[7].image, posX, k + glyph - 50 + 5, c*i, 0, i, 320, 17);
      } else {
         g.drawLine(posX, glyph, posX, k + glyph);
         // animFrame3/4 % 4 steps through phases 0-3, four frames each. Phases 0 and 2 use offset
         // 0, phase 1 uses 1 and phase 3 uses 2. The strip frame instead shifts by +1 in phase 1
         // and by -1 in phase 3.
         drawGlyph(g, posX, k + glyph - 10, digitTable[animFrame2], 0 + ((animFrame3/4 % 4 % 2 != 0) ? animFrame3/4 % 4 != 1 ? 2 : 1 : 0));

         Assets.resources[7].select(6 + ((animFrame3/4 % 4 % 2 != 0) ? animFrame3/4 % 4 != 1 ? 2 : 1 : 0));
         g.drawImage(Assets.resources[7].image, posX, k + glyph - 10, 17);
         Assets.resources[7].select(4 + ((animFrame3/4 % 4 % 2 != 0) ? animFrame3/4 % 4 != 1 ? -1 : 1 : 0));
         i = Assets.resources[7].image.getWidth()/10;
         c = animFrame2;
         ImageRenderer.drawRegion(Assets.resources[7].image, posX, k + glyph - 10 + 5, c*i, 0, i, 320, 17);
         animFrame3++;
         switch (animFrame2) {
            case 0:
            case 1:
               g.drawImage(Assets.resources[7].select(0x2d), posX, k + glyph + 2 + 10, 17);
            default:
               break;
         }
      }
   }

   private void drawGlyph(Graphics g, int posX, int posY, int glyph, int animFrame2) {
      if (Config.demoMode) {
         return;
      }
      // glyphTable has three frames per glyph, so glyph 9 frame 2 reads index 29. Frames must stay
      // within 0 to 2.
      Assets.resources[7].select(glyphTable[glyph*3 + animFrame2]);
      g.drawImage(Assets.resources[7].image, posX, posY, Graphics.BOTTOM | Graphics.HCENTER);
   }

    public static void clearImages() {
        for (int i = 0; i < menuImages.length; i++) {
            menuImages[i] = null;
            menuImageIds[i] = -1;
        }
        
    }

    public static void cacheImage(int i, int start, int end) {
        menuImageIds[i] = start;
        menuImages[i] = ImageRenderer.createTile(30, 30, start, start, end, true);
    }

   private static void tileImage(int index, int x, int y, int i3, int i4) {
      // An index past the end falls back to the last cached image, and an empty slot draws
      // nothing.
      if (index >= menuImages.length)
         index = menuImages.length - 1;
      if (menuImages[index] == null)
         return;
      GraphicsUtil.screen.setClip(x, y, i3, i4 - 1);
      // Tile counts round up and the loops run one past them. For example, 241 pixels with
      // 30-pixel tiles gives 9, and 10 columns are drawn; the clip trims the excess.
      int i9 = i3/menuImages[index].getWidth();
      if (i9 * menuImages[index].getWidth() < i3) i9++;
      int i10 = i4/menuImages[index].getHeight();
      if (i10 * menuImages[index].getHeight() < i4) i10++;
      for (int i11 = 0; i11 <= i9; i11++) {
         for (int i12 = 0; i12 <= i10; i12++)
            GraphicsUtil.screen.drawImage(menuImages[index], x + i11*menuImages[index].getWidth(), y + i12*menuImages[index].getHeight(), 20);
      }
      // Restores the full 240x320 clip for later drawing.
      GraphicsUtil.screen.setClip(0, 0, 240, 320);
   }

   private static void tileBackdrop(int index, int i, int j, int k, int l, int i1, int j1) {
      tileImage(0, 0, j, 241, 20);
   }

    public final void paintPanel(Graphics g) {
        drawByScene(g);
        tileImage(0, 0, 0, 240, 320);
        drawDialog(4, 10, 15, 220, 280, false, "确定", "返回");
        drawBar(17, 59, 206);
        drawBar(17, 265, 206);
        drawLeftWobble(28, 40, false);
        drawRightWobble(200, 40, false);
        drawDownWobble(112, 85, false);
        drawUpWobble(112, 243, false);

        int x = 0;

        g.setClip(40, 40, 160, 34);
        // Labels start at bannerFlagA and are clipped to the 160-pixel strip. The group containing
        // cursor2 is highlighted.
        for (int i = bannerFlagA; i < startTable.length && i < startTable.length - 1; i++) {
            if (cursor2 >= startTable[i] && cursor2 < startTable[i + 1]) {
               drawMarkedText(new StringBuffer().append("").append(tipSteps[i]).append(" ").toString(), x + 40, 40, 20, 0xffffff, 0xff0000, (byte) 3);
            } else {
               drawText(new StringBuffer().append("").append(tipSteps[i]).append(" ").toString(), x + 40, 40, 20, 0x943b23);
            }
            x += GraphicsUtil.font.stringWidth(new StringBuffer().append("").append(tipSteps[i]).append(" ").toString());
        }
        g.setClip(0, 0, 240, 320);

        if (actionPending) {
            // cursorY holds the bar position from before the move (see updateScroll). The bar
            // slides from there to the new row as animStep2 goes 0 to 4; at step 0 it sits at 83
            // plus the old row times 22.
            int selHeight = cursorY - (17 + (cursor2 - tipIndex + 1) * 22);
            drawProgressBar((240 - 186)/2, 83 + (cursor2 - tipIndex + 1) * 22 + selHeight*(4 - animStep2)/4, 186, 22);
        } else {
            drawProgressBar((240 - 186)/2, 83 + (cursor2 - tipIndex + 1) * 22, 186, 22);
        }

        drawText("序号", 30 + 8, 65, 17, 0x943b23);

        if (bannerFlagD) {
            // The clip is exactly six 22-pixel rows (132 high).
            g.setClip(10, 107, 220, 132);
            // Rows from both the old and the new top are drawn. Each moves up by (tipY -
            // tipX)*22*animStep2/4; for example, tipX 0 and tipY 3 at step 2 shifts 33 pixels.
            for (int i = tipX > tipY ? tipY : tipX; i < 6 + (tipX > tipY ? tipX : tipY) && i < Assets.stringsA.length/4; i++) {
                drawText(new StringBuffer().append(i + 1 > 9 ? "" : "0").append(i + 1).toString(), 20 + 10 + 8, 85 + (i + 1 - tipX) * 22 - (tipY - tipX)*22 * animStep2/4, 17, 0x943b23);
            }
            g.setClip(0, 0, 240, 320);
        } else {
            for (int i = 0 + tipIndex; i < 6 + tipIndex && i < Assets.stringsA.length/4; i++) {
                drawText(new StringBuffer().append(i + 1 > 9 ? "" : "0").append(i + 1).toString(), 20 + 10 + 8, 85 + (i + 1 - tipIndex) * 22, 17, 0x943b23);
            }
        }

        drawText("番型", 100 + 20, 65, 17, 0x943b23);

        if (bannerFlagD) {
            g.setClip(10, 107, 220, 132);
            for (int i = tipX > tipY ? tipY : tipX; i < 6 + (tipX > tipY ? tipX : tipY) && i < Assets.stringsA.length/4; i++) {
               drawText(Assets.stringsA.getEntry(i << 2), 100 + 20, 85 + (i + 1 - tipX) * 22 - (tipY - tipX)*22 * animStep2/4, 17, 0x943b23);
            }
            g.setClip(0, 0, 240, 320);
        } else {
            for (int i = 0 + tipIndex; i < 6 + tipIndex && i < Assets.stringsA.length/4; i++) {
               drawText(Assets.stringsA.getEntry(i << 2), 100 + 20, 85 + (i + 1 - tipIndex) * 22, 17, 0x943b23);
            }
        }

        drawText("番数", 190 + 12, 65, 17, 0x943b23);

        if (bannerFlagD) {
            g.setClip(10, 107, 220, 132);
            for (int i = tipX > tipY ? tipY : tipX; i < 6 + (tipX > tipY ? tipX : tipY) && i < Assets.stringsA.length/4; i++) {
               drawText(new StringBuffer().append(lookupWidth(i) > 9 ? "" : "0").append(lookupWidth(i)).toString(), 190 + 12, 85 + (i + 1 - tipX) * 22 - (tipY - tipX)*22 * animStep2/4, 17, 0x943b23);
            }
            g.setClip(0, 0, 240, 320);
        } else {
            for (int i = 0 + tipIndex; i < 6 + tipIndex && i < Assets.stringsA.length/4; i++) {
               drawText(new StringBuffer().append(lookupWidth(i) > 9 ? "" : "0").append(lookupWidth(i)).toString(), 190 + 12, 85 + (i + 1 - tipIndex) * 22, 17, 0x943b23);
            }
        }

        if (bannerFlagB && Assets.updateDialog()) {
            String xx, yy;
            // Each entry takes four strings in stringsA: the name at i*4, the description at +1
            // and the tile pattern at +2. widths[0] is the line count and widths[1..] the
            // character count of each line.
            byte[] widths = DataReader.splitWidths(xx = Assets.stringsA.getEntry((cursor2 << 2) + 1), 210, 8);
            int q = 0;
            int j = 77;
            g.setColor(0x943b23);
            for (int i = 1; i <= widths[0]; i++) {
                  g.drawSubstring(xx, q, widths[i], 15, j, 20);
                  j += 18;
                  q += widths[i];
            }
            int size = (yy = Assets.stringsA.getEntry((cursor2 << 2) + 2)).length();
            int j2 = j + 20;
            j = 15;
            playSfx((byte) 11, false);
            // Control characters in the pattern text move the pen; other characters are tile glyphs.
            for (int i1 = 0; i1 < size; i1++) {
                  char ch = yy.charAt(i1);
                  switch (ch) {
                     case '-':
                        break;
                     case '&':
                        j -= BoardLogic.charWidth;
                        j2 -= 5;
                        break;
                     case '/':
                        j = 15;
                        j2 += BoardLogic.lineHeight + 10;
                        break;
                     case '0':
                        j += BoardLogic.charWidth;
                        break;
                     case '*':
                        j2 += 5;
                        break;
                     // Draws frame 8 of resources[1] two character widths back and 5 pixels
                     // higher, then restores the pen.
                     case '#': {
                        int left = j - (BoardLogic.charWidth << 1);
                        j2 -= 5;
                        g.drawImage(Assets.resources[1].select(8), left, j2, 20);
                        j = left + (BoardLogic.charWidth << 1);
                        j2 += 5;
                        break;
                     }
                     default:
                        // Letters map to glyph numbers starting at 'A' = 1.
                        BoardLogic.drawGlyph(ch - 64, j, j2);
                        j += BoardLogic.charWidth;
                  }
            }
        }
    }

    public final void tick() {
        bannerLevel++;
        // A slide or bar move lasts five ticks, animStep2 0 to 4. Clearing the flags lets
        // handleKeys accept input again.
        if (bannerFlagD || actionPending) {
            animStep2++;
            if (animStep2 > 4) {
               animStep2 = 0;
               bannerFlagD = false;
               actionPending = false;
            }
        }
    }

    private void startSlide(int i, int j) {
        bannerFlagD = true;
        tipX = i;
        tipY = j;
    }

   public final void scrollWindow() {
      // The strip moves at most one label per call. It moves back when cursor2's group lies left
      // of bannerFlagA, and forward when that group does not fit in the 160-pixel strip.
      if (bannerFlagA > indexFor(cursor2)) {
         bannerFlagA--;
         return;
      }
      int ix = bannerFlagA;
      textRowIndex = 0;
      int j = 160;
      // Counts how many labels from bannerFlagA fit in 160 pixels. A label that would leave
      // exactly 0 pixels counts as not fitting.
      for (int k = bannerFlagA; k < tipSteps.length && j - GraphicsUtil.font.stringWidth(new StringBuffer().append("").append(tipSteps[k]).append(" ").toString()) > 0; k++) {
         j -= GraphicsUtil.font.stringWidth(new StringBuffer().append("").append(tipSteps[k]).append(" ").toString());
         textRowIndex++;
      }
      if (ix + textRowIndex <= indexFor(cursor2)) {
         bannerFlagA++;
      }
   }

    public final void handleKeys() {
        if (bannerFlagD || actionPending){
            return;
        }
        // Input is ignored until tick has raised bannerLevel to 3.
        if (bannerLevel < 3) {
            return;
        }
        if (!bannerFlagB) {
            switch (Assets.identity(GraphicsUtil.keyState)) {
            default:
               break;
            case -4:
            case 54:
            case 104:
               updateScroll();
               actionPending = true;
               int i = 0;
               // Moves to the first entry of the next group, e.g. from 5 (group 3..9) to 10. The
               // walk never goes past 71, the start of the last group.
               while (lookupWidth(cursor2 + i) == lookupWidth(cursor2) && cursor2 + i < startTable[startTable.length - 2]) {
                  i++;
               }
               cursor2 += i;
               scrollWindow();
               break;
            case -3:
            case 52:
            case 102:
               updateScroll();
               actionPending = true;
               i = 0;
               // Walks back to the last entry of the previous group, e.g. from 12 to 9, not to
               // that group's start. It stops at 0.
               while (lookupWidth(cursor2 - i) == lookupWidth(cursor2) && cursor2 - i > 0) {
                  i++;
               }
               cursor2 -= i;
               scrollWindow();
               break;
            case -2:
            case 56:
            case 98:
               updateScroll();
               actionPending = true;
               cursor2 = GraphicsUtil.stepUp(cursor2, Assets.stringsA.length/4, false);
               scrollWindow();
               break;
            case -1:
            case 50:
            case 116:
               updateScroll();
               actionPending = true;
               cursor2 = GraphicsUtil.stepDown(cursor2, Assets.stringsA.length/4, false);
               scrollWindow();
               break;
            case -6:
            case -5:
            case 53:
            case 103:
                // Opens the detail view. While bannerFlagB is set, keys only call
                // Assets.setVisible.
                bannerFlagB = true;
                Assets.showDialog(160, 119, 111, null, 0, false);
                break;
            case -7:
               // State 0x53 goes to state 80 instead of back to itself.
               switch (Assets.previousState) {
                  case 0x53: Assets.requestState(80); break;
                  default: Assets.requestState(Assets.previousState);
               }
               break;
            }
            // Keeps cursor2 inside the six visible rows starting at tipIndex. startSlide records
            // the old and new top rows so paintPanel can animate between them.
            if (tipIndex > cursor2) {
                startSlide(tipIndex, cursor2);
                tipIndex = cursor2;
            } else if (tipIndex <= cursor2 - 6) {
                // Puts cursor2 on the bottom row; for example, cursor2 12 gives top row 7.
                int k = cursor2 - 6 + 1;
                if (k < 0) {
                    k = 0;
                }
                startSlide(tipIndex, k);
                tipIndex = k;
            }
        } else {
            Assets.setVisible(true);
        }
    }

    private void splitLines() {
        int l = 0;
        int i1 = pageText.length();
        int j = 0;
        // Line j starts after the previous one (the first at pendingCount) and is lineLengths[j+1]
        // characters long. The last line runs to the end of pageText.
        for (j = 0; j < lineLengths[0]; j++) {
            if (j == 0) {
                l = pendingCount;
            } else {
                l += lineLengths[j];
            }
            int j1;
            if (j + 1 >= lineLengths[0]) {
                j1 = i1;
            } else {
                j1 = l + lineLengths[j + 1];
            }
            lines[j] = pageText.substring(l, j1);
        }
        // A line with an odd number of '|' marks is closed and the marker reopened on the next line.
        for (j = 0; j < lines.length; j++) {
            String line = lines[j];
            String sub = "|";
            int num = 0;
            for (int k = 0; (k = line.indexOf(sub, k)) >= 0; k++) {
                num++;
            }
            if (num % 2 == 1) {
                lines[j] = new StringBuffer().append(lines[j]).append("|").toString();
                if (j < lines.length - 1) {
                    lines[j + 1] = new StringBuffer().append("|").append(lines[j + 1]).toString();
                }
            }
        }
    }

    public final void reload() {
        cartSeen = false;
        textSize = 0;
        pendingCount = 0;
        lineOffset = 0;
        pageIndex = 0;
        // The first two characters of a line are a header read by parseHeader. Only the rest is
        // wrapped at 204 pixels.
        pageText = dataReader.getLine(pendingCount).substring(2);
        lineLengths = DataReader.splitWidths(pageText, 204, 1);
        lines = new String[lineLengths[0]];
        parseHeader();
        splitLines();
    }

    private void parseHeader() {
        if (dataReader.getLine(pageIndex).substring(0, 2).equals("aa")) {
            focusIndex2 = -2;
        } else if (dataReader.getLine(pageIndex).substring(0, 2).equals("pl")) {
            focusIndex2 = -1;
        } else {
            // Two digits: the tens go to pieceKinds[0] and the units to slot 0, so "37" gives 3
            // and 7. Any other non-numeric header makes parseInt throw.
            focusIndex2 = Integer.parseInt(dataReader.getLine(pageIndex).substring(0, 2));
            pieceKinds[0] = focusIndex2/10;
            initSlot(0, (byte) (focusIndex2%10));
        }
    }

    /**
     * Maps an entry index to its group's tipSteps value; 5 lies in 3..9 and gives 88. Returns -1
     * outside 0 to 82.
     */
    private int lookupWidth(int start) {
        for (int i = 0; i < startTable.length - 1; i++) {
            if (start >= startTable[i] && start < startTable[i + 1]) {
                return tipSteps[i];
            }
        }
        return -1;
    }

    private void updateScroll() {
        cursorY =  17 + (cursor2 - tipIndex + 1)*22;
    }

    /**
     * Returns the group number of value, using the same ranges as lookupWidth, or -1 outside them.
     */
    private int indexFor(int value) {
        for (int i = 0; i < startTable.length - 1; i++) {
            if (value >= startTable[i] && value < startTable[i + 1]) {
               return i;
            }
        }
        return -1;
    }

    private void loadData(int text) {
      try {
         dataReader = new DataReader(Assets.textRes.getBytes(text));
         Assets.textRes.close();
      } catch (Exception localException) {
      }
      reload();
      Assets.playSceneMusic((byte) 3);
   }
}
