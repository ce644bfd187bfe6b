package game;

import engine.base.core.DataReader;
import engine.base.core.GraphicsUtil;
import javax.microedition.lcdui.Graphics;
import sprites.MapSprite;

public final class GameScreen
{
    public static boolean soundOn;
    public static byte damageType;
    public static int goldCoinsAlt = 500;
    public static int maxScroll = 100;
    private static int[] energyCosts = {100, 150, 200, 250, 300, 350, 400, 450, 500, 550};
    private static String[] spiritNames = {"\u82f1\u9b44", "\u7cbe\u9b44", "\u4e2d\u67a2\u9b44", "\u529b\u9b44", "\u6c14\u9b44",
            "\u7075\u6167\u9b44", "\u5929\u51b2\u9b44", "\u547d\u9b42", "\u5730\u9b42", "\u5929\u9b42"};
    public static boolean hidden;
    public static int selectedIndex;
    public static int missCount;
    static boolean bonusReady;
    public static int timer;
    public static int lastIndex;
    public static int blinkTimer = 0;
    /**
     * Assigns layoutSize as a side effect, so layoutLimit is 69 normally and 59 when
     * Settings.smallScreen is set.
     */
    public static final int layoutLimit = (layoutSize = 70 - (Settings.smallScreen ? 10 : 0)) - 1;
    public static GameCanvas canvas;
    public boolean active;
    public static int cursorRow;
    public static int cursorCol;
    public static boolean[] tileSeen = new boolean[136];
    public static MapSprite[] frameSprites;
    public static int[] splitTiles;
    public static int[] pathIds;
    static int[] pieceKinds;
    public static byte difficulty = 3;
    public static boolean reverseOrder = true;
    public static boolean bonusActive = true;
    private static int offsetY;
    private int[][] buttonPos = {{223, 155}, {218, 165}, {216, 160}, {218, 161}, {223, 155}, {214, 162}, {223, 157},
            {223, 161}, {218, 160}, {218, 164}};
    public static byte remainingTiles;
    static boolean flashing;
    static int timerInterval;
    static int score;
    static boolean soundFlag;
    public static boolean bonusTriggered;
    public static int bonusCount;
    static boolean waiting;
    static boolean ready;
    int angle = 0;
    public static boolean changing;
    private static int[] chosenIndices;
    private static int[] progressWeights;
    private static int[] progressKinds;
    private static int[] progressValues;
    private static int[] arena1Weights;
    private static int[] arena1Kinds;
    private static int[] arena1Values;
    private static int[] arena2Weights;
    private static int[] arena2Kinds;
    private static int[] arena2Values;
    private static int[] defaultWeights;
    private static int[] defaultKinds;
    private static int[] defaultValues;
    public static final int[] prizeAmounts;
    public static boolean blockedA;
    public static boolean blockedB;
    public static boolean lockedMessage;
    public static int unlockedFlags;
    private static int[][] mapNodes;
    private static int[][] mapNodesAlt;
    static int framesElapsed;
    static int frameCount;
    public static boolean prizeFlag;
    public static int currentNode;
    private String[] areaNames = {"\u660e\u661f\u4e4b\u5bb6", "\u83dc\u9e1f\u573a", "\u4e13\u4e1a\u573a", "\u9ad8\u624b\u573a",
            "\u5927\u5e08\u573a"};
    private static int animFrame2;
    private static int blinkFrame2;
    private static int orbitPhaseL;
    private static int orbitPhaseM;
    private static int flagIndex;
    private static int bubbleIndex;
    private static int markIndex;
    private static int tagIndex;
    private static int[][] flagPositions;
    private static int[] flagFrames;
    private static int[][] bubblePositions;
    private static int[] bubbleFrames;
    private static int[][] markPositions;
    private static int[] markFrames;
    private static int[][] seatPoints;
    private static int[] seatSizes;
    private static int[][] bannerPoints;
    private static int[] bannerSizes;
    private static int bannerIndex;
    private int animCounter;
    private int activeNode;
    public static byte mode;
    private boolean endRequested;
    private boolean complete;
    private boolean cartSeen;
    private String currentLine;
    private int lineOffset = 0;
    private int pageIndex;
    private int focusIndex;
    private int pendingCount = 0;
    private byte[] lineLengths = null;
    private String pageText = null;
    private DataReader dataReader;
    private String[] lines = new String[0];
    private static String bannerText;
    public static boolean arenaSelected;
    static String menuCaption;
    private static String[] levelTitles;

    public final void paintMap(Graphics g)
    {
        g.drawImage(GameCanvas.resources[2].getFrame(backgroundFrame()), 120, 0, 17);
        if(focusIndex != -2)
        {
            if(focusIndex == -1)
                g.drawImage(GameCanvas.resources[0].getFrame(38), 10, 233, 36);
            else
            {
                computeOffset(0);
                // The piece is shifted by how far the pieceKinds[0] entry of buttonPos differs
                // from entry 0. pieceKinds[0] must therefore be 0 to 9.
                drawTiles(tileKindOf(0) + tileRemainder(0), 240 + (buttonPos[pieceKinds[0]][0] - buttonPos[0][0]) - 30, 320 + (buttonPos[pieceKinds[0]][1] - buttonPos[0][1]) - 87 + offsetY - 45, 2, false);
            }
        }
        GraphicsUtil.screen.setClip(0, 0, 235, 320);
        // The clip is narrowed to 235 so the repeated frame 36 strip, which starts right of frame
        // 35, stops short of the right edge. The clip goes back to 240 afterwards.
        for(int i = 0; i < 240 / GameCanvas.resources[0].getFrame(36).getWidth(); i++)
            GraphicsUtil.screen.drawImage(GameCanvas.resources[0].getFrame(36), 0 + GameCanvas.resources[0].getFrame(35).getWidth() + i * GameCanvas.resources[0].getFrame(36).getWidth(), 320, 36);
        GraphicsUtil.screen.setClip(0, 0, 240, 320);
        GraphicsUtil.drawSprite(GameCanvas.resources[0].getFrame(35), 0, 320, 36);
        GraphicsUtil.screen.drawImage(GameCanvas.resources[0].getFrame(35), 240, 320, 40);
        GraphicsUtil.screen.drawImage(GameCanvas.resources[0].getFrame(37), 0, 238, 36);
        GraphicsUtil.screen.drawImage(GameCanvas.resources[0].getFrame(2), 220, 242, 40);
        int n = 0;

        // At most two lines are drawn, starting at lineOffset. lineLengths[0] holds the number of
        // lines on the current page.
        while(n < 2 && lineOffset + n < lineLengths[0])
        {
            currentLine = lines[lineOffset + n];
            // a line ending in "cart" plus two digits stops the listing
            if(currentLine.length() < 6 || !currentLine.substring(currentLine.length() - 6, currentLine.length() - 2).equals("cart"))
            {
                // segments split by '|' are drawn in alternating colours
                String rest = currentLine;
                // The two rows sit at y 248 and 274.
                int y = 248 + n * 26;
                int x = 18;
                int separator = rest.indexOf("|");
                boolean highlight = true;
                // Every '|' flips the colour, even around an empty segment, so "||" flips it twice
                // and draws nothing. For "a|b|c", a and c use 9714467 and b uses 16711680.
                for(; separator >= 0; separator = (rest = rest.substring(separator + 1, rest.length())).indexOf("|"))
                {
                    GraphicsUtil.screen.setColor(highlight ? 9714467 : 16711680);
                    highlight = !highlight;
                    if(separator > 0)
                    {
                        String part = rest.substring(0, separator);
                        GraphicsUtil.screen.drawString(part, x, y, 20);
                        x += GraphicsUtil.font.stringWidth(part);
                    }
                }
                // The text after the last '|' takes the colour left by the final flip.
                GraphicsUtil.screen.setColor(highlight ? 9714467 : 16711680);
                GraphicsUtil.screen.drawString(rest, x, y, 20);
                ++n;
                continue;
            }
            // Once cartSeen is set, checkCartSequence stops paging on confirm keys.
            if(!cartSeen)
                cartSeen = true;
            Integer.parseInt(currentLine.substring(currentLine.length() - 2, currentLine.length()));
            break;
        }
        drawPointer(210, 315);
        CardSwapScreen.updateSeats(false, false);
        drawPopup();
    }

    private void enterSelectedLevel()
    {
        // currentNode must be 0 to 9 to index energyCosts. For example, node 3 gives maxScroll
        // 250.
        maxScroll = energyCosts[currentNode];
        GameCanvas.twoPlayers = true;
        pieceKinds[0] = currentNode;
        pieceKinds[1] = 3;
        initSeatPositions();
        GraphicsUtil.resetKeys();
        GameCanvas.requestState(82);
    }

    public final void handleSelect()
    {
        if(handlePopup())
            return;
        switch(GraphicsUtil.keyCode)
        {
            // Keys 48 and 109 skip the text and enter the level right away. Other keys page
            // through it, and the level starts only after the last page.
            case 48:
            case 109:
                enterSelectedLevel();
                return;
            default:
                if(checkCartSequence())
                    enterSelectedLevel();
                return;
        }
    }

    public final void handleBack2()
    {
        switch(GraphicsUtil.keyCode)
        {
            // Keys 48 and 109 leave right away. Other keys leave only once the paged text is used
            // up.
            case 48:
            case 109:
                GameCanvas.requestState(94);
                return;
            default:
                if(checkCartSequence())
                    GameCanvas.requestState(94);
                return;
        }
    }

    public final void paintBattle(Graphics g)
    {
        paintMapLayer(g);
        if(!complete)
        {
            // 2047 has bits 0 to 10 set, so this test means all eleven nodes are unlocked.
            if(currentNode - 1 == 9 && unlockedFlags == 2047)
            {
                complete = true;
                endRequested = true;
            } else
            {
                GameCanvas.resources[6].getFrame(21);
                // The sheet holds frames laid side by side, each one sixth of its width.
                // animCounter / 2 picks the frame.
                int w = GameCanvas.resources[6].image.getWidth() / 6, h = GameCanvas.resources[6].image.getHeight();
                GameCanvas.drawCentered(GameCanvas.resources[6].image, (mode == 3 ? mapNodesAlt[currentNode][0] : mapNodes[activeNode][0]) - w / 2, (mode == 3 ? mapNodesAlt[currentNode][1] : mapNodes[activeNode][1]) - 25 - h / 2, w * (animCounter / 2), 0, w, h);
            }
        }
        if(currentNode == 9 && unlockedFlags == 2047)
        {
            if(complete && endRequested)
                GameCanvas.updateDialog();
        } else
        if(complete)
            GameCanvas.updateDialog();
    }

    public final void updateAnim()
    {
        updateTick();
        if(!complete)
        {
            animCounter++;
            // The animation ends when animCounter reaches 14, or 20 on node 9, and the screen is
            // then marked complete.
            if(animCounter / 2 > 6 + (currentNode == 9 ? 3 : 0))
            {
                animCounter = 0;
                complete = true;
            }
        }
    }

    public final void handleKey()
    {
        // 268435455 stands for "no key"
        if(complete && GameCanvas.identity(GraphicsUtil.keyCode) != 268435455)
        {
            // On node 9 the first key only sets endRequested, and a second key closes the dialog.
            if(activeNode == 9)
            {
                if(!endRequested)
                {
                    endRequested = true;
                    return;
                }
                GameCanvas.closeDialog();
                return;
            }
            GameCanvas.closeDialog();
        }
    }

    public final void completeLevel()
    {
        endRequested = false;
        animCounter = 0;
        complete = false;
        switch(mode)
        {
            case 0:
                activeNode = 0;
                // activeNode becomes the lowest bit not yet set. With unlockedFlags 0b111, node 3
                // is unlocked and spiritNames[2] is shown.
                while((unlockedFlags >> activeNode & 1) == 1)
                    activeNode++;
                currentNode = activeNode;
                updateLevelIndex();
                unlockedFlags |= 1 << activeNode;
                // From activeNode 11 upward no dialog is shown, and currentNode is clamped to 9.
                if(activeNode - 1 >= spiritNames.length)
                {
                    if(currentNode > 9)
                    {
                        currentNode = 9;
                        updateLevelIndex();
                    }
                    break;
                }
                // Node 10 is the last one and gets the final clear message instead of the unlock
                // message.
                if(activeNode == 10)
                {
                    GameCanvas.showDialog(160, 119, 50, "\u83b7\u5f97\u201c" + spiritNames[activeNode - 1] + "\u201d\uff0c\u606d\u559c\u901a\u5173\uff01", 1, false);
                    break;
                }
                GameCanvas.showDialog(160, 119, 50, "\u83b7\u5f97\u201c" + spiritNames[activeNode - 1] + "\u201d\uff0c\u98de\u5165\u4e3b\u4eba\u516c\u4f53\u5185\uff0c\u4e0b\u4e00\u5173\u5361\u89e3\u9501\uff0c\u5bf9\u624b\u89d2\u8272\u89e3\u9501", 1, false);
                break;
            default:
                break;
        }
        // The state is saved whatever the mode.
        saveState();
    }

    public static void paintHud()
    {
        GraphicsUtil.setFontStyle(0);
        GameCanvas.drawWrapped(menuCaption, 5, 30, 230, 19, 16777215);
        // Any key other than the "no key" value moves on to state 91.
        if(GraphicsUtil.keyCode != 268435455)
            GameCanvas.requestState(91);
    }

    /**
     * On a confirm key, moves forward two lines and adds the lengths of those lines to
     * pendingCount. Past the end of a page, it loads the next page from dataReader without its
     * first two characters. Returns true only after the last page has been read.
     */
    private boolean checkCartSequence()
    {
        switch(GameCanvas.identity(GraphicsUtil.keyCode))
        {
            case -6:
            case -5:
            case 53:
            case 103:
                if(cartSeen)
                    return false;
                for(int i = 1; i <= 2; i++)
                {
                    if(lineOffset + i < lineLengths[0])
                        pendingCount += lineLengths[lineOffset + i];
                }
                lineOffset += 2;
                if(lineOffset >= lineLengths[0])
                {
                    pageIndex++;
                    if(pageIndex < dataReader.count)
                    {
                        pageText = dataReader.getLine(pageIndex).substring(2);
                        parseHeader();
                        pendingCount = 0;
                        lineLengths = DataReader.split(pageText, 204, 1);
                        lineOffset = 0;
                        lines = new String[lineLengths[0]];
                        splitLines();
                        break;
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    public static void updateLevelIndex()
    {
        // bannerIndex is currentNode minus 9, with a floor of 0. Node 10 gives 1 and nodes 0 to 9
        // give 0.
        if((bannerIndex = currentNode - 10 + 1) < 0)
            bannerIndex = 0;
    }

    public final void paintMapLayer(Graphics g)
    {
        // Nothing is drawn until updateTick has run at least once.
        if(frameCount < 1)
            return;
        g.drawImage(GameCanvas.resources[6].getFrame(0), 120, 0, 17);
        g.drawImage(GameCanvas.resources[6].getFrame(12), 0 + (orbitPhaseM << 1), 138, 40);
        g.drawImage(GameCanvas.resources[6].getFrame(1), 120, 320 - GameCanvas.resources[6].getFrame(2).getHeight(), 33);
        if(mode == 0)
        {
            for(int i = 0; i < mapNodes.length; i++)
            {
                // Node 0 always counts as unlocked, and the others follow their bit in
                // unlockedFlags.
                if(isUnlocked(i))
                    g.drawImage(GameCanvas.resources[6].getFrame(currentNode == i ? 19 : 20), mapNodes[i][0], mapNodes[i][1], 3);
                else
                    g.drawImage(GameCanvas.resources[0].getFrame(34), mapNodes[i][0], mapNodes[i][1], 3);
            }
        } else
        {
            for(int i = 0; i < mapNodesAlt.length; i++)
            {
                // While the value stored at 1489 is below 2, every node past index 1 is drawn
                // locked. Arena navigation is limited to the same first two nodes.
                if(i > 1 && GraphicsUtil.loadInt(1489, 0) < 2)
                    g.drawImage(GameCanvas.resources[0].getFrame(34), mapNodesAlt[i][0], mapNodesAlt[i][1], 3);
                else
                    g.drawImage(GameCanvas.resources[6].getFrame(currentNode == i ? 19 : 20), mapNodesAlt[i][0], mapNodesAlt[i][1], 3);
            }
        }
        // In mode 0, currentNode can reach 10, so it is clamped to 9 to stay inside mapNodes.
        if(mode == 0)
            drawCursor(mapNodes[currentNode > 9 ? 9 : currentNode][0], mapNodes[currentNode > 9 ? 9 : currentNode][1] - 35, false);
        else
            drawCursor(mapNodesAlt[currentNode][0], mapNodesAlt[currentNode][1] - 35, false);
        // animFrame2 cycles from 0 to 5, so this alternates frames 2 and 3 every three ticks.
        g.drawImage(GameCanvas.resources[6].getFrame(2 + animFrame2 / 3), 120, 320, 33);
        // The flag appears only while flagIndex / 2 is inside flagPositions. The counter keeps
        // running to 50 past that, which gives a hidden pause of about a hundred ticks.
        if(flagIndex / 2 < flagPositions.length)
            g.drawImage(GameCanvas.resources[6].getFrame(flagFrames[flagIndex / 2 >= flagFrames.length ? flagFrames.length - 1 : flagIndex / 2]), flagPositions[flagIndex / 2][0], flagPositions[flagIndex / 2][1] + 10, 36);
        g.drawImage(GameCanvas.resources[6].getFrame(bubbleFrames[bubbleIndex / 2]), bubblePositions[bubbleIndex / 2][0], bubblePositions[bubbleIndex / 2][1], 20);
        g.drawImage(GameCanvas.resources[6].getFrame(markFrames[markIndex / 2]), markPositions[markIndex / 2][0], markPositions[markIndex / 2][1], 20);
        g.drawImage(GameCanvas.resources[6].getFrame(seatSizes[tagIndex / 2]), seatPoints[tagIndex / 2][0], seatPoints[tagIndex / 2][1], 20);
        for(int i = 0; i < bannerSizes.length; i++)
            g.drawImage(GameCanvas.resources[6].getFrameAt(bannerSizes[i], (byte)-1, 60), bannerPoints[i][0] - (orbitPhaseL << 1), bannerPoints[i][1], 20);

        g.drawImage(GameCanvas.resources[2].getFrameAt(4, (byte)-1, animAngle()), 0, 0, 20);
        if(mode == 0)
        {
            drawTopBar(120, 10, 100);
            drawText(roomNames[currentNode > 9 ? 9 : currentNode], 120, 14, 17, 7288529, 1706100, (byte)2);
        } else
        {
            drawTopBar(120, 10, 118);
            drawText(areaNames[currentNode], 120, 14, 17, 7288529, 1706100, (byte)2);
        }
        if(mode == 3 && currentNode > 0)
        {
            drawPanel(0, 0, 40, 241, 20, 0, -1);
            drawScrollingText(levelTitles[currentNode - 1], 0, 41, 16777215, 240, true);
        } else
        {
            // bannerText is cleared whenever no title row is shown.
            bannerText = null;
        }
        if(lockedMessage || prizeFlag || blockedA || blockedB)
            GameCanvas.updateDialog();
        drawTopBanner(2, "\u8fdb\u5165");
        drawBottomBanner(6, "\u8fd4\u56de");
        drawScore();
        drawPopup();
    }

    private static boolean isUnlocked(int i)
    {
        if(i == 0)
            return true;
        if((unlockedFlags >> i & 1) > 0)
            return true;
        return false;
    }

    private int countUnlocked()
    {
        int count = 0;
        for(int i = 0; i < 10; i++)
            if(isUnlocked(i))
                count++;
        return count;
    }

    public final void updateTick()
    {
        if(mode == 0)
        {
            // maxScroll is set back to 1 so that this block runs once each time it drops to zero.
            if(maxScroll <= 0)
            {
                maxScroll = 1;
                activeNode = 0;
                while((unlockedFlags >> activeNode & 1) == 1)
                    activeNode++;
                if(currentNode == activeNode - 1)
                {
                    currentNode = activeNode;
                    updateLevelIndex();
                    if((unlockedFlags >> currentNode & 1) == 0)
                    {
                        // Loads entry 9 + 2 × (node − 1). For example, node 4 loads 15.
                        loadData(9 + (currentNode - 1 << 1));
                        GameCanvas.requestState(101);
                    }
                }
            } else if(goldCoinsAlt <= 0 && !prizeFlag)
            {
                prizeFlag = true;
                GameCanvas.showDialog(160, 119, 0, "\u5f97\u523050\u7b79\u7801\u7684\u6551\u52a9\u91d1", 1, false);
            }
        }
        if(mode == 3 && goldCoinsAlt <= 0 && !prizeFlag)
        {
            prizeFlag = true;
            GameCanvas.showDialog(160, 119, 0, "\u5f97\u523050\u7b79\u7801\u7684\u6551\u52a9\u91d1", 1, false);
        }
        frameCount++;
        // The music starts exactly on the second tick and is not restarted later.
        if(++framesElapsed == 2)
            GameCanvas.playSceneMusic((byte)1);

        // blinkFrame2 runs from 0 to 19, so animAngle sees groups 0 to 4 and yields 90, 60, 30, 30
        // and 60 degrees in turn.
        blinkFrame2 = (blinkFrame2 + 1) % 20;
        animFrame2 = (animFrame2 + 1) % 6;
        // orbitPhaseM wraps after 181, once its doubled value passes 360.
        if(++orbitPhaseM << 1 > 360)orbitPhaseM = 0;
        if(++flagIndex / 2 > flagPositions.length + 50)flagIndex = 0;
        if(++bubbleIndex / 2 > bubbleFrames.length - 1)bubbleIndex = 0;
        if(++markIndex / 2 > markFrames.length - 1)markIndex = 0;
        if(++tagIndex / 2 > seatSizes.length - 1)tagIndex = 0;
        // orbitPhaseL wraps after 361, once its doubled value passes 720.
        if(++orbitPhaseL << 1 > 720)orbitPhaseL = 0;
    }

    private static int animAngle()
    {
        switch(blinkFrame2 / 4)
        {
            case 0:
                return 90;
            case 1:
            case 4:
                return 60;
            case 2:
            case 3:
                return 30;
            default:
                return 90;
        }
    }

    public final void handleMapInput()
    {
        if(handlePopup())
            return;
        if(!lockedMessage && !prizeFlag)
        {
            // taps on a map node come as 1051 + node; tapping the selected node confirms it
            if(GameCanvas.identity(GraphicsUtil.keyCode) >= 1051 && GameCanvas.identity(GraphicsUtil.keyCode) < 1051 + mapNodes.length)
            {
                if(currentNode == GameCanvas.identity(GraphicsUtil.keyCode) - 1051)
                    GraphicsUtil.keyCode = 103;
                else
                    currentNode = GameCanvas.identity(GraphicsUtil.keyCode) - 1051;
            }
            switch(GameCanvas.identity(GraphicsUtil.keyCode))
            {
                case -4:
                case -2:
                case 54:
                case 56:
                case 98:
                case 104:
                    currentNode = GraphicsUtil.nextIndex(currentNode, 10, true);
                    break;
                case -3:
                case -1:
                case 50:
                case 52:
                case 102:
                case 116:
                    currentNode = GraphicsUtil.prevIndex(currentNode, 10, true);
                    break;
                default:
                    break;
            }
            switch(GameCanvas.identity(GraphicsUtil.keyCode))
            {
                case -7:
                    GameCanvas.requestState(2);
                    break;
                case -6:
                case -5:
                case 53:
                case 103:
                    // An unlocked node whose next node is still locked first shows entry 8 + 2 ×
                    // node, for example 12 for node 2. Otherwise the level is entered directly.
                    if((unlockedFlags >> currentNode & 1) > 0)
                    {
                        if((unlockedFlags >> currentNode + 1 & 1) == 0)
                        {
                            loadData(8 + (currentNode << 1));
                            GameCanvas.requestState(93);
                            return;
                        }
                        enterSelectedLevel();
                        return;
                    }
                    lockedMessage = true;
                    GameCanvas.showDialog(160, 119, 0, "\u8be5\u573a\u666f\u6682\u672a\u89e3\u9501", 1, false);
                    return;
                default:
                    break;
            }
            return;
        }
        GameCanvas.handleDialogKeys(true);
    }

    public final void handleArenaInput()
    {
        if(handlePopup())
            return;
        if(!blockedA && !blockedB && !prizeFlag)
        {
            if(lockedMessage)
            {
                GameCanvas.handleConfirmKeys(2, true, true);
                return;
            }
            if(GameCanvas.identity(GraphicsUtil.keyCode) >= 1051 && GameCanvas.identity(GraphicsUtil.keyCode) < 1051 + mapNodesAlt.length)
            {
                if(currentNode == GameCanvas.identity(GraphicsUtil.keyCode) - 1051)
                    GraphicsUtil.keyCode = 103;
                else
                    currentNode = GameCanvas.identity(GraphicsUtil.keyCode) - 1051;
            }
            switch(GameCanvas.identity(GraphicsUtil.keyCode))
            {
                case -4:
                case -2:
                case 54:
                case 56:
                case 98:
                case 104:
                    // Navigation wraps over 2 nodes while the value stored at 1489 is below 2, and
                    // over 5 nodes otherwise.
                    currentNode = GraphicsUtil.nextIndex(currentNode, GraphicsUtil.loadInt(1489, 0) < 2 ? 2 : 5, true);
                    break;
                case -3:
                case -1:
                case 50:
                case 52:
                case 102:
                case 116:
                    currentNode = GraphicsUtil.prevIndex(currentNode, GraphicsUtil.loadInt(1489, 0) < 2 ? 2 : 5, true);
                    break;
                default:
                    break;
            }
            switch(GameCanvas.identity(GraphicsUtil.keyCode))
            {
                case -7:
                    GameCanvas.requestState(2);
                    break;
                case -6:
                case -5:
                case 53:
                case 103:
                    arenaSelected = true;
                    // Node 0 opens state 95. Nodes 1 to 4 set difficulty 0 to 3.
                    switch(currentNode)
                    {
                        case 0:
                            GameCanvas.requestState(95);
                            return;
                        default:
                            prepareMatch();
                            initSeatPositions();
                            difficulty = (byte)(0 + currentNode - 1);
                            // Below the stored threshold the match starts at once. Otherwise a
                            // dialog asks to pay prizeAmounts[node − 1] first.
                            if(GraphicsUtil.loadInt(1489, 0) < 2)
                            {
                                GameCanvas.requestState(82);
                                return;
                            }
                            lockedMessage = true;
                            GameCanvas.showDialog(160, 119, 0, "\u8fdb\u5165\u8be5\u573a\u5730\u9700\u8981\u7f34\u7eb3" + prizeAmounts[currentNode - 1] + "\u7b79\u7801\uff0c\u662f\u5426\u786e\u5b9a\u8fdb\u5165\uff1f", 2, false);
                            return;
                    }
                default:
                    break;
            }
            return;
        }
        GameCanvas.handleDialogKeys(true);
    }

    /**
     * Fills chosenIndices with distinct indices drawn by weight. The table is chosen by mode and
     * by the arena argument. Only modes 0 and 3 and arenas 0 to 3 give a table, and anything else
     * leaves weights null.
     */
    public final void rollChoices(int arena)
    {
        for(int i = 0; i < chosenIndices.length; i++)
            chosenIndices[i] = -1;
        int filled = 0;
        // fill every slot with a distinct weighted random index
        while(chosenIndices[chosenIndices.length - 1] < 0)
        {
            if(chosenIndices[filled] < 0)
            {
                int roll = GraphicsUtil.randomInt(0, 99);
                int[] weights = null;
                switch(mode)
                {
                    case 0:
                        weights = GraphicsUtil.loadInt(1489, 0) >= 2 ? progressWeights : defaultWeights;
                        break;
                    case 3:
                        switch(arena)
                        {
                            case 0:
                                weights = GraphicsUtil.loadInt(1489, 0) >= 2 ? progressWeights : defaultWeights;
                                break;
                            case 1:
                                weights = arena1Weights;
                                break;
                            case 2:
                                weights = arena2Weights;
                                break;
                            case 3:
                                weights = defaultWeights;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                // Weights are summed until they pass the roll. With weights {50, 30, 20}, a roll
                // of 65 picks index 1, because 50 <= 65 < 80. If the roll reaches the total of the
                // weights, picked stays -1.
                int sum = 0;
                int picked = -1;
                for(int i = 0; i < weights.length; i++)
                {
                    sum += weights[i];
                    if(roll < sum)
                    {
                        picked = i;
                        break;
                    }
                }
                if(filled == 0)
                {
                    chosenIndices[filled] = picked;
                    filled++;
                } else
                {
                    // A repeated index is discarded and the slot is rolled again, so every filled
                    // slot holds a different value.
                    boolean duplicate = false;
                    for(int i = 0; i < filled; i++)
                    {
                        if(chosenIndices[i] == picked)
                        {
                            duplicate = true;
                            break;
                        }
                    }
                    if(!duplicate)
                    {
                        chosenIndices[filled] = picked;
                        filled++;
                    }
                }
            }
        }
    }

    /**
     * Reads the kind and value tables using difficulty, not the arena argument given to
     * rollChoices. The two must pick the same table, or the stored indices point into the wrong
     * arrays.
     */
    private int choiceAction(int slot)
    {
        int[] kinds = null;
        int[] values = null;
        switch(mode)
        {
            case 0:
                if(GraphicsUtil.loadInt(1489, 0) >= 2)
                {
                    kinds = progressKinds;
                    values = progressValues;
                } else
                {
                    kinds = defaultKinds;
                    values = defaultValues;
                }
                break;
            case 3:
                switch(difficulty)
                {
                    case 0:
                        if(GraphicsUtil.loadInt(1489, 0) >= 2)
                        {
                            kinds = progressKinds;
                            values = progressValues;
                        } else
                        {
                            kinds = defaultKinds;
                            values = defaultValues;
                        }
                        break;
                    case 1:
                        kinds = arena1Kinds;
                        values = arena1Values;
                        break;
                    case 2:
                        kinds = arena2Kinds;
                        values = arena2Values;
                        break;
                    case 3:
                        kinds = defaultKinds;
                        values = defaultValues;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        int kind = kinds[chosenIndices[slot]];
        int value = values[chosenIndices[slot]];
        // Kind 1 maps to 11, and kind 2 maps to 10 or 12 depending on whether tileCount gives 20.
        // Every other kind yields -1.
        switch(kind)
        {
            case 1:
                return 11;
            case 2:
                if(tileCount((byte)value) == 20)
                    return 10;
                return 12;
            default:
                return -1;
        }
    }
}
