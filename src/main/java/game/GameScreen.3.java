package game;

import board.BoardLogic;
import board.MapSprite;
import javax.microedition.lcdui.Graphics;
import lib.core.anim.Animator;
import lib.core.ui.DataReader;
import lib.core.ui.GraphicsUtil;

public final class GameScreen {
    
    public static boolean busy;
    public static boolean backPressed;
    public static boolean soundOn;
    public static int volumeMax = 100;
    public static boolean autoFight;
    public static int selectedIndex;
    public static int lastIndex;
    
    static boolean bonusReady;
    static int battleTurn;
    static int battleCount;
    
    public static int isSmallScreen;
    public static boolean isPaused;
    public static int hitCount;
    public static int missCount;
    
    public static int blinkTimer = 0;
    
    /**
     * This is 70, or 60 when DeviceConfig.compact is set. boardMargin is one less: 69 or 59.
     */
    public static final int boardSize = 70 - (DeviceConfig.compact ? 10 : 0);
    
    public static final int boardMargin = boardSize - 1;
    
    public static GameCanvas canvas;
    
    public boolean dirty2; 
    
    private static Animator animator;
    
    public static MapSprite frameSprites[];

    public static int positions[];
    
    public static int []lengths;

    public static MapSprite activePlayer;
    
    public static byte difficulty = 3;
    public static boolean active = true;
    public static boolean autoHide = true;
    public static int cursor2;
    
    static int enemyPoison;
    
    static boolean blockFlag;
    
    public static int battleRound;
    
    public static byte mode;

    private boolean menuHover = false;
    private boolean menuPressed = false;
    private int menuFocusX = 0;
    private int menuFocusY = 0;
    
    private static int fadeTick;
    private static boolean menuActive;
    private static int introTick;
    static int menuTimerA;
    static int menuTimerB;
    static int menuTimerC;
    static int menuTimerD;
    static int menuTimerE;
    static int flashCount;
    static int menuTimerG;
    static int menuTimerH;
    static int menuTimerI;
    static int menuTimerJ;
    
    static int expandTick;
    static int menuTimerL;
    private static int animTick2;
    
    static boolean introDone;
    static boolean menuToggleB;
    
    private static int menuGroup;
    
    static boolean menuFlagA;
    static boolean menuFlagB;
    
    static int menuStep;
    public static int menuLimit;
    
    private static int[] menuSizes;
    private static int[][] menuGrid;
    
    private static boolean isUpgrading;
    public static boolean exiting;
    public static int menuSeq;
    private int cursorIndex2;
    
    public static boolean active3;
    
    public final void paintPage(Graphics g) {
        
        drawHands(g);
        
        tileImage(0, 0, 0, 240, 320);
        
        // The page number is added to the dialog id, so pages 0 and 1 use 2 and 3.
        drawDialog(2+menuSeq, 10, 15, 220, 280, false, "确定", "返回");
        
        drawLeftWobble(86, 272, false);
        drawRightWobble(143, 272, false);
        drawText("翻页", 120, 272, 17, 16772616, 9182217, (byte)3);
        
        switch (menuSeq) {
        case 0: 
            drawTimer(g);

            this. setState((byte)14, false);
            int cellW = BoardLogic.cellW;
            int cellH = BoardLogic.cellH;
            
            // per seat: number of cells drawn so far and index of the last one
            int counters[] = new int[4];
            int lastIds[] = new int[4];
            // Both start at -1, so a seat's first cell lands in slot 0. After the loop,
            // counters[k] is the slot of the seat's last cell, and lastIds[k] stays -1 for a seat
            // with no cells.
            for (int k = 0; k < counters.length; k++) {
                lastIds[k] = -1;
                counters[k] = -1;
            }
            for (int k = 0; k < BoardLogic.count; k++) {

                int id = BoardLogic.kinds[k] &0x0F;
                // The low nibble of kinds[k] is the seat. counters and lastIds hold 4 entries, so
                // a nibble above 3 would index past them.
                counters[id]++;
                lastIds[id] = k;
                // With two players, seat 0 uses the menuGrid[3] origin with 8 cells per row.
                if (GameCanvas.twoPlayers && id == 0) {

                    BoardLogic.drawCell(BoardLogic.images[k], menuGrid[3][0] + counters[id] % 8 * BoardLogic.cellW, menuGrid[3][1] + counters[id] / 8 * BoardLogic.cellH);

                } else {
                    // Even seats wrap every 5 cells and odd seats every 8. Slot 7 of an even seat
                    // is column 2, row 1 (7 % 5, 7 / 5); in an odd seat it is column 7, row 0.
                    if (id % 2 == 0) {

                        BoardLogic.drawCell(BoardLogic.images[k], menuGrid[id][0] + counters[id] % 5 * BoardLogic.cellW, menuGrid[id][1] + counters[id] / 5 * BoardLogic.cellH);
                    } else {

                        BoardLogic.drawCell(BoardLogic.images[k], menuGrid[id][0] + counters[id] % 8 * BoardLogic.cellW, menuGrid[id][1] + counters[id] / 8 * BoardLogic.cellH);

                    }
                }
            }
            this.setState((byte)15, false);
            
            // This second pass redraws each seat's last cell with drawSprite at the slot found
            // above, after the state has switched to 15. Empty seats are skipped, and so is the
            // selected seat while the canvas is in state 34.
            for (int k = 0; k < lastIds.length; k++) {
                if (lastIds[k] != -1) {
                    if (GameCanvas.currentState != 34 || BoardLogic.selected != k) {
                        if (GameCanvas.twoPlayers && k == 0) {

                            BoardLogic.drawSprite(BoardLogic.images[lastIds[k]], menuGrid[3][0] + counters[k] % 8 * cellW, menuGrid[3][1] + counters[k] / 8 * cellH);

                        } else {
                            if (k % 2 == 0) {

                                BoardLogic.drawSprite(BoardLogic.images[lastIds[k]], menuGrid[k][0] + counters[k] % 5 * cellW, menuGrid[k][1] + counters[k] / 5 * cellH);
                            } else {
                                BoardLogic.drawSprite(BoardLogic.images[lastIds[k]], menuGrid[k][0] + counters[k] % 8 * cellW, menuGrid[k][1] + counters[k] / 8 * cellH);

                            }
                        }
                    }
                }
            }
            
            break;
            
        case 1: 
            drawTimer(g);
            
            if (GameCanvas.twoPlayers) {
                for (int i = 0; i < frameSprites[0].count; i++) {

                    this.setState((byte)14, false);
                    
                    // frames is read from index 1, so frames must hold count + 1 entries. Each
                    // entry takes three slots: i = 2 gives x = 50 + 6 * cellW + 2.
                    BoardLogic.drawBadge(frameSprites[0].frames[i + 1], 50 + i * 3 * BoardLogic.cellW + 2, 48);
                }
            } else {
                for (int i = 0; i < frameSprites[0].count; i++) {

                    this.setState((byte)14, false);
                    
                    BoardLogic.drawStack(frameSprites[0].frames[i + 1], 198, 70 + i * 3 * BoardLogic.cellW - 3, false);
                }
            }
            
            if (!GameCanvas.twoPlayers) {
                for (int i = 0; i < frameSprites[2].count; i++) {

                    this.setState((byte)14, false);
                    
                    BoardLogic.drawStack(frameSprites[2].frames[i + 1], 25, 70 + i * 3 * BoardLogic.cellW - 3, true);
                }
                for (int i = 0; i < frameSprites[3].count; i++) {

                    this.setState((byte)14, false);
                    
                    BoardLogic.drawBadge(frameSprites[3].frames[i + 1], 50 + i * 3 * BoardLogic.cellW + 2, 48);
                }
            }
            
            this.setState((byte)14, false);
            for (int i = 0; i < activePlayer.count; i++) {

                this.setState((byte)14, false);
                
                // The active player's row at y 230 is drawn in both layouts.
                BoardLogic.drawBadge(activePlayer.frames[i + 1], 50 + i * 3 * BoardLogic.cellW + 2, 230);
            }
            
            if (GameCanvas.twoPlayers) {
                if (isTargetable(0)) {

                    this.setState((byte)14, false);
                    BoardLogic.drawCounter(g, frameSprites[0].icon, 53 + frameSprites[0].count * 3 * BoardLogic.stride, 48);
                    
                } else {

                    this.setState((byte)14, false);
                    // The rest of the 13-slot row is filled with frame 21. A count of 2 fills
                    // slots 6 to 12, and nothing is drawn once count * 3 reaches 13.
                    for (int i1 = frameSprites[0].count * 3; i1 < 13; i1++) {

                        // Anchor 20 is TOP | LEFT in MIDP Graphics.
                        g.drawImage(GameCanvas.resources[1].getFrame(21), 50 + BoardLogic.stride * i1, 48, 20);
                    }
                }
            } else {
                if (isTargetable(0)) {
                    
                    this.setState((byte)14, false);
                    BoardLogic.drawStack(frameSprites[0].icon, 198, 70 + frameSprites[0].count * 3 * BoardLogic.stride, false);
                    
                } else {
                    
                    this.setState((byte)14, false);
                    for (int i = frameSprites[0].count * 3; i < 13; i++) {

                        GraphicsUtil.drawImage(GameCanvas.resources[1].getFrame(21), 198, 70 + GameCanvas.resources[1].getFrame(21).getWidth() * i, 6);
                    }
                }
            }
            
            if (!GameCanvas.twoPlayers) {
                if (isTargetable(2)) {

                    this.setState((byte)14, false);
                    BoardLogic.drawStack(frameSprites[2].icon, 25, 70 + frameSprites[2].count * 3 * BoardLogic.stride, true);
                    
                } else {

                    this.setState((byte)14, false);
                    for (int i = frameSprites[2].count * 3; i < 13; i++) {

                        GraphicsUtil.drawImage(GameCanvas.resources[1].getFrame(21), 25, 70 + GameCanvas.resources[1].getFrame(21).getWidth() * i, 5);
                    }
                }
                if (isTargetable(3)) {

                    this.setState((byte)14, false);
                    BoardLogic.drawCounter(g, frameSprites[3].icon, 53 + frameSprites[3].count * 3 * BoardLogic.stride, 48);
                    
                } else {

                    this.setState((byte)14, false);
                    for (int i = frameSprites[3].count * 3; i < 13; i++) {

                        // This filler row is shifted right by twice seat 3's count.
                        g.drawImage(GameCanvas.resources[1].getFrame(21), 50 + BoardLogic.stride * i + (frameSprites[3].count << 1), 48, 20);
                    }
                }
            }
            
            this.setState((byte)14, false);
            BoardLogic.drawCounter(g, activePlayer.icon, 53 + activePlayer.count * 3 * BoardLogic.stride, 230);
            
            // The pending cell is shown only while seat 1 is selected and pending is positive.
            if (BoardLogic.selected == 1 && BoardLogic.pending > 0) {

                BoardLogic.drawCell(BoardLogic.pending, 200, 230);
            }
            break;
        }
    }
    
    public static void handleKey3() {
        switch (GraphicsUtil.lastKey) {
            case -7: 
            case -6: 
            case -5: 
            case -2:
            case 53: 
            case 56: 
            case 98: 
            case 103: 
                GameCanvas.requestState(GameCanvas.previousState);
                break;
            case -4: 
            case -3: 
            case 52: 
            case 54: 
            case 102: 
            case 104: 
                // Left and right flip menuSeq between 0 and 1. The increment happens first, so 1
                // becomes 2 % 2 = 0.
                menuSeq = ++menuSeq%2;
                GameCanvas.playSfx((byte)1);
                break;
            default:
                break;
        }
    }
    
    public static void loadTexts() {
        String contents = "";
        DataReader rs = null;
        try {
            // The resource id is 1 + menuLimit, so menuLimit 3 reads resource 4.
            rs = new DataReader(GameCanvas.textRes.openResource(1 + menuLimit));
            GameCanvas.textRes.release();
            
            for (int i = 0; i < rs.count; i++) {
                contents += rs.readString(i);
            }
        } catch (Exception e) {
        }
        
        GameCanvas.cachedTexts = GameCanvas.wrapText(contents, '|', 220);
        
        // rs stays null only when opening failed. Otherwise it is closed, even after a read error.
        if (rs == null) return;
        rs.close();
    }
    
    public static void paintSequence(Graphics g) {
        GraphicsUtil.setColor(0x000000);
        
        if (menuFlagB) {
            for (int i = 0; i < GameCanvas.cachedTexts.length; i++) {
                // Text lines are 20 px apart, starting at a y chosen by menuLimit.
                drawText(GameCanvas.cachedTexts[i], 10, menuSizes[menuLimit] + i * 20, 20, 0xFFFFFF);
            }
        }
        
        switch (menuStep) {
            case 1:
                
                // The clip opens upward from y 117 over 10 ticks of menuTimerB. At 5 its top is 38
                // + 79 * 5 / 10 = 77 and its height 39; at 10 it covers 38 to 117.
                g.setClip((240 - GameCanvas.resources[8].getFrame(1).getWidth()) / 2, 38 + 79 * (10 - menuTimerB) / 10, GameCanvas.resources[8].getFrame(1).getWidth(), 79 * menuTimerB / 10);
                // As menuTimerA goes from 0 to 30, the image scrolls up until only its last 79 px
                // show.
                int flashOffset = (GameCanvas.resources[8].getFrame(1).getHeight() - 79) * menuTimerA / 30;
                
                g.drawImage(GameCanvas.resources[8].getFrame(1), 120, 38 - flashOffset, 1|16);
                
                g.drawImage(GameCanvas.resources[8].getFrame(5), 120 - GameCanvas.resources[8].getFrame(1).getWidth() / 2, 38, 4|16);
                
                // Frame 0 slides out to the left from the right edge of frame 1 as menuTimerC
                // reaches 20.
                g.drawImage(GameCanvas.resources[8].getFrame(0), (240 + GameCanvas.resources[8].getFrame(1).getWidth()) / 2 - GameCanvas.resources[8].getFrame(0).getWidth() * menuTimerC/20, 117, 4|32);
                g.setClip(0, 0, 240, 320);
                
                // The clip grows from the centre of frame 4 over 16 steps of menuTimerE. At 8 it
                // shows half the width and half the height.
                int flashWidth = GameCanvas.resources[8].getFrame(4).getWidth() * menuTimerE / 16;
                int flashHeight = GameCanvas.resources[8].getFrame(4).getHeight() * menuTimerE / 16;
                g.setClip(120 - flashWidth / 2, 157 + GameCanvas.resources[8].getFrame(4).getHeight() / 2 - flashHeight / 2, flashWidth, flashHeight);
                g.drawImage(GameCanvas.resources[8].getFrame(4), 120, 157, 1|16);
                
                int narrowOffset = 0;
                // While 0 < flashCount < 40, frame 2 shifts right by flashCount % 3 px, a shake of
                // 0 to 2 px.
                if (flashCount > 0 && flashCount < 40) {
                    switch (flashCount % 3) {
                        case 1:
                            narrowOffset = 1;
                            break;
                        case 2:
                            narrowOffset = 2;
                            break;
                        case 3:
                            narrowOffset = -1;
                            break;
                        case 4:
                            narrowOffset = -2;
                            break;
                    }
                }
                g.drawImage(GameCanvas.resources[8].getFrame(2), 75 + narrowOffset, 157, 4|16);
                
                // Frame 3 shows only for flashCount 1 to 3, moving 4 px right and down each tick.
                if (flashCount > 0 && flashCount < 4) {
                    g.drawImage(GameCanvas.resources[8].getFrame(3), 111 + 4 * flashCount, 212 + 4 * flashCount, 4|16);
                }
                
                g.setClip(0, 0, 240, 320);
                break;
                
            case 2:
                
                // y runs from minus the image height at menuTimerJ 0 to 0 at 30, sliding the image
                // down into place.
                g.drawImage(GameCanvas.resources[8].getFrame(6), 0, GameCanvas.resources[8].getFrame(6).getHeight() * (menuTimerJ - 30) / 30, 4|16);
                
                if (menuFlagB) {
                    // This image bobs by one pixel, switching every two ticks of menuTimerH.
                    g.drawImage(GameCanvas.resources[8].getFrame(7), 117, 15 + (menuTimerH / 2) % 2, 4|16);
                }
                break;
                
            case 3:
                
                int expandHeight = GameCanvas.resources[8].getFrame(8).getHeight() + GameCanvas.resources[8].getFrame(9).getHeight();
                // The clip opens evenly about the middle of frames 8 and 9 stacked, over 12 ticks.
                // Integer division reaches the full height only at 12.
                g.setClip(0, 57 + expandHeight / 2 - expandHeight * expandTick / 12 / 2, 240, expandHeight * expandTick / 12);
                
                g.drawImage(GameCanvas.resources[8].getFrame(8), 120, 57, 1|16);
                // One extra tile covers the remainder when 240 is not a multiple of the tile
                // width.
                for (int i2 = 0; i2 < 240 / GameCanvas.resources[8].getFrame(9).getWidth() + 1; i2++) {
                    g.drawImage(GameCanvas.resources[8].getFrame(9), GameCanvas.resources[8].getFrame(9).getWidth() * i2, 57 + GameCanvas.resources[8].getFrame(8).getHeight(), 4|16);
                }
                
                // Frame 10 sits at its base for menuTimerL 0 and 1, rises 20 px at 2 and 3, and is
                // gone from 4.
                if (menuTimerL < 4) {
                    g.drawImage(GameCanvas.resources[8].getFrame(10), 103, expandHeight + 57 - 13 - ((menuTimerL < 2) ? 0 : 20), 1|32);
                }
                
                if (menuTimerL > 1) {
                    if (menuTimerL == 2) {
                        g.drawImage(GameCanvas.resources[8].getFrame(12), 120, expandHeight + 57  -20, 1|32);
                    } else {
                        // After tick 2, frames 13 and 14 alternate, and frame 15 switches tint on
                        // every tick.
                        g.drawImage(GameCanvas.resources[8].getFrame(13 + (menuTimerL % 2)), 120, expandHeight + 57  -20, 1|32);
                        g.drawImage(GameCanvas.resources[8].getFrameTinted(15, (byte)(menuTimerL % 2 == 0 ? -1 : 0)), 120, expandHeight + 57  -20, 1|32);
                    }
                } else {
                    g.drawImage(GameCanvas.resources[8].getFrame(11), 120, expandHeight + 57, 1|32);
                }
                
                if (menuTimerL > 0) {
                    switch (menuTimerL) {
                        case 1:
                            g.drawImage(GameCanvas.resources[8].getFrame(16), 95, expandHeight + 57 -75, 1|32);
                            break;
                        default:
                            // From tick 2, frames 16 to 19 cycle, each one shown for two ticks.
                            g.drawImage(GameCanvas.resources[8].getFrame(16 + ((menuTimerL / 2) % 4)), 95, expandHeight + 57 -20, 1|32);
                            break;
                    }
                }
                g.drawImage(GameCanvas.resources[8].getFrame(20 + ((animTick2 / 2) % 3)), 120, 57, 1|16);
                
                g.setClip(0, 0, 240, 320);
                break;
        }
        
        if (menuFlagA) {
            // The fade overlay uses menuGroup / 2, so each of levels 0, 1 and 2 lasts two ticks.
            tileImage(menuGroup / 2, 0, 0, 240, 320);
        }
        
        if (menuTimerL == 2) {
            GraphicsUtil.setColor(0xFFFFFF);
        }
        
        drawBottomBanner(7, "跳过");
        
        if (!introDone) {
            drawText("按5键继续", 120, 319, 33, 16772616, 9182217, (byte)3);
        }
    }
    
    public final void onKeyPressed2() {
        switch (GraphicsUtil.lastKey) {
            case -7: 
                resetGame();
                break;
                
            case -5:
            case 53: 
            case 103: 
                if (!introDone) {
                    introDone = true;
                    return;
                }
                break;
        }
    }
    
    private static void resetGame() {
        GameCanvas.requestState(91);
        battleRound = 1;
    }
    
    // Advances the intro scenes; a short fade runs between scenes.
    public final void updateSequence() {
        animTick2++;
        // A skip starts one fade that jumps to the next scene. menuToggleB is never cleared here,
        // so the skip key can cut short only one scene.
        if (introDone && !menuToggleB && !menuFlagA) {
            menuToggleB = true;
            menuFlagA = true;
            menuGroup = 0;
        }
        // The fade lasts six ticks. menuGroup runs 1 to 5, and the sixth increment clears the
        // text, ends the fade and moves to the next scene. After scene 3 the intro ends through
        // resetGame.
        if (menuFlagA) {
            menuGroup++;
            if (menuGroup > 5) {
                menuFlagB = false;
                menuFlagA = false;
                menuGroup = 0;
                menuStep++;
                if (menuStep > 3) {
                    resetGame();
                    return;
                }
            }
        }
        // Each branch advances only the first counter still below its limit and then returns. The
        // phases of a scene therefore play one after another, one tick per step, and reordering
        // these checks reorders the animation.
        switch (menuStep) {
            case 1:
                
                if (menuTimerB < 10) {
                    menuTimerB++;
                    return;
                }
                if (menuTimerA < 30) {
                    menuTimerA++;
                    return;
                }
                
                if (menuTimerC < 20) {
                    menuTimerC++;
                    return;
                }
                
                if (menuTimerD < 40) {
                    if (!menuFlagB) {
                        menuFlagB = true;
                        // menuLimit must be set before loadTexts, which reads it to pick the
                        // resource. The menuFlagB guard loads each text only once per phase.
                        menuLimit = 1;
                        loadTexts();
                    }
                    menuTimerD++;
                    return;
                }
                
                if (menuTimerE < 16) {
                    if (menuFlagB) {
                        menuFlagB = false;
                    }
                    menuTimerE++;
                    return;
                }
                
                if (flashCount < 40) {
                    flashCount++;
                    return;
                }
                
                if (menuTimerG < 40) {
                    if (!menuFlagB) {
                        menuFlagB = true;
                        menuLimit = 2;
                        loadTexts();
                    }
                    menuTimerG++;
                    return;
                }
                
                // A scene ends by starting the fade. While the fade runs, every counter is already
                // full, so later ticks reach this check and fall through to break.
                if (!menuFlagA) {
                    menuFlagA = true;
                    menuGroup = 0;
                    return;
                }
                break;
            case 2:
                
                if (menuTimerJ < 30) {
                    menuTimerJ++;
                    return;
                }
                
                if (menuTimerH < 40) {
                    if (!menuFlagB) {
                        menuFlagB = true;
                        menuLimit = 3;
                        loadTexts();
                    }
                    menuTimerH++;
                    return;
                }
                
                if (!menuFlagA) {
                    menuFlagA = true;
                    menuGroup = 0;
                    return;
                }
                break;
            case 3:
                
                if (expandTick < 12) {
                    expandTick++;
                    return;
                }
                
                if (menuTimerI < 40) {
                    if (!menuFlagB) {
                        menuFlagB = true;
                        menuLimit = 4;
                        loadTexts();
                    }
                    menuTimerI++;
                    return;
                }
                
                if (menuTimerL < 50) {
                    // For the first five ticks the earlier text stays hidden. At tick 6 the text
                    // for menuLimit 5 appears and stays while the counter runs on to 50.
                    if (menuTimerL < 5) {
                        if (menuFlagB) {
                            menuFlagB = false;
                        }
                    } else if (menuTimerL == 6 && !menuFlagB) {
                        menuFlagB = true;
                        menuLimit = 5;
                        loadTexts();
                    }
                    menuTimerL++;
                    return;
                }
                
                if (!menuFlagA) {
                    // These calls run only once, because menuFlagA is set in the same step.
                    cacheImage(0, 0xFFFFFF, 30);
                    cacheImage(1, 0xFFFFFF, 60);
                    cacheImage(2, 0xFFFFFF, 100);
                    menuFlagA = true;
                    menuGroup = 0;
                }
                break;
        }
    }
    
    public static void paintCutscene(Graphics g) {
        drawScrollingBanner();
        
        // Frames advance once every two paints. introTick stops at 196, so the last frame is 301 +
        // 98 = 399.
        animator.setFrame(301 + introTick / 2);
        animator.paint(0, 0, 0);
        g.drawImage(GameCanvas.resources[7].getFrame(2), 120, 319, 1|32);
        // A skip request takes effect during paint, after the current frame has been drawn.
        if (menuActive) {
            GameCanvas.requestState(2);
        }
        
        // Painting also advances introTick, so the animation speed follows the paint rate.
        if (introTick / 2 < 98) {
            introTick++;
            drawBottomBanner(7, "跳过");
            return;
        }
        
        fadeTick++;
        // After the animation the prompt blinks, shown for 4 of every 7 ticks.
        if (fadeTick % 7 < 4) {
            g.drawImage(GameCanvas.resources[7].getFrame(0), 120, 302, 1|32);
        }
    }
    
    public static void checkSkip() {
        // During the animation only key -7 skips. Afterwards any lastKey other than 0x0FFFFFFF
        // does.
        if (introTick / 2 < 98) {
            if (GraphicsUtil.lastKey == -7) {
                menuActive = true;
            }
        } else if (GraphicsUtil.lastKey != 0x0FFFFFFF) {
            menuActive = true;
        }
    }
    
    public final void handleInput3() {
        // exiting takes priority over everything. While soundOn or busy is set, a key only calls
        // setActive(true) and is consumed.
        if (exiting) {
            GameCanvas.enterState(2, true, true);
            return;
        }
        if (soundOn || busy) {
            GameCanvas.setActive(true);
            return;
        }
        switch (GameCanvas.identity(GraphicsUtil.lastKey)) {
            
            case -6: 
            case -5:
            case 53: 
            case 103: 

                switch (menuFocusY) {
                    case 0:
                        setEnabled(true);
                        prepareGame();
                        mode = 0;
                        autoHide = false;
                        active3 = false;
                        active = true;
                        // resetGame sets battleRound to 1, so after the intro this entry goes to
                        // state 91; with 0 it goes to state 8.
                        if (battleRound > 0) {
                            GameCanvas.requestState(91);
                        } else {
                            GameCanvas.requestState(8);
                        }
                        break;
                    case 1:
                        setEnabled(false);
                        mode = 3;
                        autoHide = true;
                        active3 = true;
                        active = true;
                        GameCanvas.requestState(91);
                        break;
                    case 2:
                        // Entry 2 stays locked until counter 1489 reaches 2. Setting busy sends
                        // the next key to setActive instead of the menu.
                        if (GraphicsUtil.getCounter(1489, 0) < 2) {
                            busy = true;
                            GameCanvas.showDialog(160, 119, 0, "此模式暂未开启，请先进入其他推荐模式进行挑战！", 1, false);
                        } else {
                            prepareGame();
                            mode = 1;
                            autoHide = false;
                            active3 = false;
                            active = false;
                            GameCanvas.requestState(104);
                        }
                        break;
                    case 3:
                        GraphicsUtil.clearKeys();
                        GraphicsUtil.setPaused(true);
                        GameCanvas.overlay.openPanel(0);
                        
                        System.out.println("QQ社区");
                        break;
                    case 4:
                        System.out.println("QQ游戏中心");
                        GraphicsUtil.setPaused(true);
                        STA.gameCanvas.hideNotify();
                        STA.openUrl(STA.instance.getAppProperty("GameCenterUrl"), true);
                        break;
                    case 5:
                        GraphicsUtil.clearKeys();
                        GameCanvas.overlay.closePanel(0);
                        System.out.println("积分榜单");
                        break;
                    case 6:
                        GameCanvas.requestState(125);
                        canvas.loadMoreGame();
                        break;
                    case 7:
                        GameCanvas.requestState(102);
                        break;
                    case 8:
                        GameCanvas.requestState(4);
                        break;
                    case 9:
                        GameCanvas.requestState(125);
                        canvas.loadMoreGame();
                        canvas.smallScreen = true;
                        break;                                              
                    default:
                        break;
                }
                break;
            
            case -4:
            
            case 54: 
            
            case 104:  {
                isUpgrading = false;
                menuHover = true;
                menuPressed = true;
                menuFocusX = 0;
                // The menu has ten entries, 0 to 9, and wraps at both ends. isUpgrading is true
                // only after an upward move.
                menuFocusY++;
                if (menuFocusY > 9) {
                    menuFocusY = 0;
                }
               break;
            }
            
            case -3:
            
            case 52: 
            
            case 102:  {
                isUpgrading = true;
                menuHover = true;
                menuPressed = false;
                menuFocusX = 0;
                menuFocusY--;
                if (menuFocusY < 0) {
                    menuFocusY = 9;
                }
                break;
            }
            
        }
    }
    
    /**
     * Resets difficulty to 1 and puts the cursor on the first row.
     */
    public final void reset2() {
        difficulty = 1;
        cursorIndex2 = 0;
    }
    
    private void confirm() {
        // Row 0 enables and row 1 disables; either way the next state is 95.
        switch(cursorIndex2) {
            case 0:
                setEnabled(true);
                break;
            case 1:
                setEnabled(false);
                break;
        }
        GameCanvas.requestState(95);
    }
    
    public final void handleNav() {
        // Identities 1001 and 1002 map to rows 0 and 1. Touching the highlighted row confirms it;
        // touching the other row only selects it. Neither value matches a case in the switch
        // below.
        if (GameCanvas.identity(GraphicsUtil.lastKey) >= 1001 && GameCanvas.identity(GraphicsUtil.lastKey) <= 1002) {
            if (cursorIndex2 == GameCanvas.identity(GraphicsUtil.lastKey) - 1001) {
                confirm();
            } else {
                cursorIndex2 = GameCanvas.identity(GraphicsUtil.lastKey) - 1001;
                GameCanvas.playSfx((byte)1);
            }
        }
        switch (GameCanvas.identity(GraphicsUtil.lastKey)) {
            case -7: 
                 GameCanvas.requestState(2);
                 break;
            case -6: 
            case -5:
            case 53: 
            case 103: 
                 confirm();
                 break;
            case -1:
            case 50: 
            case 116: 
                 // Both moves wrap over the two rows.
                 cursorIndex2 = GraphicsUtil.stepIndexBack(cursorIndex2, 2, true);
                 GameCanvas.playSfx((byte)1);
                 break;
            case -2:
            case 56: 
            case 98: 
                 cursorIndex2 = GraphicsUtil.stepIndex(cursorIndex2, 2, true);
                 GameCanvas.playSfx((byte)1);
                 break;
        }
    }
    
    public final void paintList(Graphics g) {
        
        drawScrollingBanner();
        
        drawDialog(-1, 15, 60, 210, 140, false, null, null);
        
        // The 26 px bar starts 13 px above a row's centre: row 1, centred at y 155, gets a bar at
        // 97 + 45 = 142.
        drawProgressBar(28, 97 + 45 * cursorIndex2, 184, 26);
        
        for (int i2 = 0; i2 < 2; i2++) {
            
            // Anchor 3 is HCENTER | VCENTER, which centres each label on its row.
            g.drawImage(GameCanvas.resources[0].getFrame(i2 + 90), 120, 110 + i2 *45, 3);
            
        }
        
        g.drawImage(GameCanvas.resources[0].getFrame(11), 45, 110, 3);
        g.drawImage(GameCanvas.resources[0].getFrame(11), 195, 110, 3);
        g.drawImage(GameCanvas.resources[0].getFrame(57), 45, 155, 3);
        g.drawImage(GameCanvas.resources[0].getFrame(57), 195, 155, 3);
        
        drawTopBanner(0, "确定");
        drawBottomBanner(6, "返回");
    }
}
