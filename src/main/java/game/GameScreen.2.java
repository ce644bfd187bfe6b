package game;

import engine.core.util.DataReader;
import engine.core.util.GraphicsUtil;
import javax.microedition.lcdui.Graphics;

public final class GameScreen {

  public static boolean active;
  public static byte subState;
  public static int maxScroll = 100;
  public static boolean flashing;
  public static boolean autoHide = true;
  public static int counter;
  public static int scrollY;
  public static int scrollTimer;
  public static int lastIndex = 0;
  /**
   * barHeight is assigned here as a side effect: 70, or 60 on small screens, so this constant is
   * 69 or 59.
   */
  public static final int barInnerHeight = (barHeight = 70 - (DeviceConfig.smallScreen ? 10 : 0)) - 1;
  static int[] pieceKinds;
  private static int[] cardCounts = new int[4];
  private static int[] itemCounts = new int[2];
  public static int[] slotValues = new int[18];
  public static boolean visible = true;
  public static byte dataIndex = -1;
  /**
   * Each row pairs with the same row of buttonPos; only row 0 of either table is read here.
   */
  private int[][] anchorPos = {{120, 110}, {120, 115}, {120, 117}, {120, 120}, {120, 113}, {120, 122}, {120, 105},
      {120, 112}, {122, 117}, {125, 115}};
  private int[][] buttonPos = {{223, 155}, {218, 165}, {216, 160}, {218, 161}, {223, 155}, {214, 162}, {223, 157},
      {223, 161}, {218, 160}, {218, 164}};
  private static int[] baseS = {221, 437, 558, 84, 611, 171, 272, 677, 57, 498};
  public static byte charIndex;
  static int cursorX;
  static int cursorY;
  static int cursorXB;
  static int cursorYB;
  static int maskB;
  static boolean maskA;
  public static byte mode;
  boolean selectionTouched;
  private static String[] menuLabels;
  public static int listIndex;
  int scrollOffset;
  public static int optionIndex;
  public static boolean menuReady;
  private int menuIndex;
  private static int menuColIndex;
  private static String bannerText;
  private static int menuColor;
  private static boolean menuVisible;
  static int menuCount;
  private static String infoText;
  private static boolean menuMode;
  private static int[][] buttonCenters;
  private int[][] menuPositionsC;
  public static boolean buyConfirm;
  public static boolean exitConfirm;
  private static int barPhase;
  public static boolean exiting;
  public static boolean changing;
  static boolean featureLocked;
  static boolean menuBusy;
  private static int bannerXB;
  private static int bannerX;

  /**
   * Draws the seat-selection screen. Seat coordinates are rebuilt every frame from row 0 of
   * anchorPos and buttonPos.
   */
  public final void drawDivider(Graphics g) {
    drawScrollingBanner();
    g.drawImage(GameCanvas.resources[0].getImage(66), 120, 110, 24);
    GraphicsUtil.drawSprite(GameCanvas.resources[0].getImage(66), 120, 110, 20);
    menuPositionsC = new int[4][2];

    if (GameCanvas.twoPlayers) {
      menuPositionsC[3][0] = anchorPos[0][0];
      menuPositionsC[3][1] = anchorPos[0][1] + 4;
    } else {
      menuPositionsC[3][0] = anchorPos[0][0];
      menuPositionsC[3][1] = anchorPos[0][1] + 4;
      menuPositionsC[0][0] = buttonPos[0][0] - 16;
      menuPositionsC[0][1] = buttonPos[0][1];
      // Mirrors the right seat across the 240 px width: 223 - 16 = 207 on one side, 240 - 223 + 16
      // = 33 on the other.
      menuPositionsC[2][0] = 240 - buttonPos[0][0] + 16;
      menuPositionsC[2][1] = buttonPos[0][1];
    }

    menuPositionsC[1][0] = anchorPos[0][0];
    // The bottom seat sits 111 px below the top one: 110 + 111 = 221.
    menuPositionsC[1][1] = anchorPos[0][1] + 111;

    // With two players only seats 3 and 1 are drawn, so loop index 0 maps to seat 3.
    if (GameCanvas.twoPlayers) {
      for (int idx = 0; idx < 2; idx++) {
        // Clipping at the seat's y keeps the tiles, drawn 45 px above the anchor, from spilling
        // below it. The full 240x320 clip is restored afterwards.
        g.setClip(0, 0, 240, menuPositionsC[idx == 0 ? 3 : 1][1]);
        // Each pieceKinds entry indexes baseS, so it must stay within 0..9.
        drawTiles(baseS[pieceKinds[idx]], menuPositionsC[idx == 0 ? 3 : 1][0], menuPositionsC[idx == 0 ? 3 : 1][1] - 45, idx == 0 ? 0 : 2, false);
        g.setClip(0, 0, 240, 320);
      }
    } else {
      for (int idx = 0; idx < 4; idx++) {
        g.setClip(0, 0, 240, menuPositionsC[idx][1]);
        drawTiles(baseS[pieceKinds[idx]], menuPositionsC[idx][0], menuPositionsC[idx][1] - 45, idx == 0 || idx == 1 ? 2 : 0, false);
        g.setClip(0, 0, 240, 320);
      }
    }

    for (int idx = 0; idx < 4; idx++) {
      // In two-player mode only the top and bottom seats are shown
      if (GameCanvas.twoPlayers && (idx == 0 || idx == 2)) {
        continue;
      }

      g.drawImage(GameCanvas.resources[0].getImage(61 + idx), menuPositionsC[idx][0], menuPositionsC[idx][1], 3);
    }

    // In two-player mode selection 0 is seat 3, so the cursor uses seat 3's position there.
    g.drawImage(GameCanvas.resources[0].getImage(44), buttonCenters[!GameCanvas.twoPlayers || menuCount != 0 ? menuCount : 3][0], buttonCenters[!GameCanvas.twoPlayers || menuCount != 0 ? menuCount : 3][1], 17);
    bannerXB++;
    // bannerXB / 2 % 2 alternates between 0 and 1 every two frames, so the arrows wobble by 1 px.
    GraphicsUtil.screen.drawImage(GameCanvas.resources[0].getImage(67), 8 - bannerXB / 2 % 2, 265, 20);
    bannerX++;
    GraphicsUtil.screen.drawImage(GameCanvas.resources[0].getImage(68), 216 + bannerX / 2 % 2, 265, 20);

    for (int idx = -1; idx < 2; idx++) {
      // Shows the previous, current and next kind at x = 60, 120 and 180.
      int kind = wrapIndex(idx + pieceKinds[menuCount]);
      g.drawImage(GameCanvas.resources[4].getSprite(kind, (byte) -1), 60 * (2 + idx), 275, 3);

      if (menuCount == 1 && !isUnlocked(wrapIndex(idx + pieceKinds[menuCount])) && (menuCount == 1 && !isUnlocked(wrapIndex(idx + pieceKinds[menuCount])) || wrapIndex(idx + pieceKinds[menuCount]) >= 3)) {
        g.drawImage(GameCanvas.resources[0].getImage(34), 60 * (2 + idx), 275, 3);
      }
    }

    drawTopBanner(mode == 3 ? 0 : 1, mode == 3 ? "确定" : "开局");
    drawBottomBanner(6, "返回");

    if (mode == 3 && menuCount == 1 && !hasFlag((byte) pieceKinds[menuCount]) && infoText != null) {
      g.drawImage(GameCanvas.resources[0].getImage(65), 120, 320, 33);
    }

    if (mode == 3 && infoText != null && menuCount == 1) {
      drawBlock(0, 0, 235, 241, 20, 0, -1);
      drawScrollingText(infoText, 0, 236, 0x00ffffff, 240, true);
    }

    drawPlayerBanner(0, 0, true);
    if (buyConfirm || exitConfirm) {
      GameCanvas.paintPopup();
    }
    // The dialog is dismissed before it is painted, so a closed dialog is not drawn in the same
    // frame.
    dismissDialog();
    paintDialog();
  }

  // Text wider than the screen scrolls horizontally inside a clipped strip
  private static void drawScrollingText(final String text, final int x, final int y, int color, int CutX, boolean isScroll) {
    if (text == null) {
      return;
    }

    if (text.length() < 1) {
      return;
    }

    // menuColor receives the measured width as a side effect.
    if ((menuColor = GraphicsUtil.font.stringWidth(text)) > 240) {
      // Only a new string restarts the scroll, so redrawing the same text every frame keeps its
      // position.
      if (!text.equals(bannerText)) {
        bannerText = text;
        menuColIndex = -40;
        menuVisible = false;
      }

      // Limits drawing to a 22 px strip so scrolled text does not cover anything else.
      GraphicsUtil.screen.setClip(0, y, 240, 22);
      drawText(text, 0 - (menuColIndex << 1), y, 20, color);
      GraphicsUtil.screen.setClip(0, 0, 240, 320);

      if ((++menuColIndex << 1) > GraphicsUtil.font.stringWidth(bannerText)) {
        menuColIndex = (-GraphicsUtil.font.stringWidth(bannerText) / 2);
      }
    } else {
      drawText(text, 0, y, 20, color);
    }
  }

  public static void updateInfoText() {
    // Descriptions are the odd entries of stringsB. For kind 3 this reads entry 7.
    infoText = getLabel(pieceKinds[menuCount]) +
               "：" + GameCanvas.stringsB.get((pieceKinds[menuCount] << 1) + 1);
  }

  /**
   * pieceKinds must hold at most 2 entries in two-player mode and at most 4 otherwise, the sizes
   * of itemCounts and cardCounts.
   */
  private static void saveSelection() {
    for (int idx = 0; idx < pieceKinds.length; idx++) {
      if (GameCanvas.twoPlayers) {
        itemCounts[idx] = pieceKinds[idx];
      } else {
        cardCounts[idx] = pieceKinds[idx];
      }
    }
  }

  public final void onKeyPressed() {
    // Open dialogs take the key first. The selection keys below act only when none is showing.
    if (updateDialog()) {
      return;
    }

    if (isDialogActive()) {
      return;
    }

    if (exitConfirm) {
      GameCanvas.setEnabled(true);
      return;
    }

    if (buyConfirm) {
      GameCanvas.pushDialog(2, true, true);
      return;
    }

    if (GraphicsUtil.keyCode >= 1001 && GraphicsUtil.keyCode <= 1004) {
      // Touch codes 1001..1004 select a seat directly.
      menuCount = GraphicsUtil.keyCode - 1001;
    }

    switch (GraphicsUtil.keyCode) {
      case -2:
      case 56:
      case 98: {
        GameCanvas.playSfx((byte) 1);
        menuCount = GraphicsUtil.stepDown(menuCount, GameCanvas.twoPlayers ? 2 : 4, true);
        updateInfoText();
      }
      return;

      case -1:
      case 50:
      case 116: {
        GameCanvas.playSfx((byte) 1);
        menuCount = GraphicsUtil.stepUp(menuCount, GameCanvas.twoPlayers ? 2 : 4, true);
        updateInfoText();
      }
      return;

      case -4:
      case 54:
      case 104: {
        GameCanvas.playSfx((byte) 1);

        if (menuCount == 1) {
          // Seat 1 cycles only through the unlocked kinds. The other seats cycle through all 10
          // kinds in baseS.
          pieceKinds[menuCount] = GraphicsUtil.stepUp(pieceKinds[menuCount], countUnlocked(), true);
        } else {
          pieceKinds[menuCount] = GraphicsUtil.stepUp(pieceKinds[menuCount], 10, true);
        }

        updateInfoText();
        menuMode = true;
      }
      return;

      case -3:
      case 52:
      case 102: {
        GameCanvas.playSfx((byte) 1);

        if (menuCount == 1) {
          pieceKinds[menuCount] = GraphicsUtil.stepDown(pieceKinds[menuCount], countUnlocked(), true);
        } else {
          pieceKinds[menuCount] = GraphicsUtil.stepDown(pieceKinds[menuCount], 10, true);
        }

        updateInfoText();
        menuMode = false;
      }
      return;

      case -7: {
        saveSelection();

        if (mode == 3) {
          GameCanvas.requestState(91);
          return;
        }

        GameCanvas.requestState(104);
      }
      break;

      case -5:
      case -6:
      case 53:
      case 103: {
        // Records seat 1's kind before the selection is saved.
        dataIndex = (byte) pieceKinds[1];
        saveSelection();

        if (mode == 3) {
          GameCanvas.requestState(91);
          return;
        }

        initSeatPositions();
        GameCanvas.requestState(82);
      }
      return;

      case 48:
      case 109: {
        // Only mode 3 offers to unlock a kind that hasFlag does not report for seat 1.
        if (mode == 3 && menuCount == 1 && !hasFlag((byte) pieceKinds[menuCount])) {
          buyConfirm = true;
          String strPrefix = "需花费1000元宝，是否开启" + getLabel((byte) pieceKinds[menuCount]) + "？";
          GameCanvas.showDialog(160, 119, 0, strPrefix, 2, false);
          return;
        }
      }
      break;

      default:
        break;
    }
  }

  /**
   * barPhase runs from -10 to 10 and shifts the fill by h * phase / 10, so it sweeps from -h to
   * +h. The clip keeps it inside the bar. A cycle takes 21 calls.
   */
  public static void drawProgressBar(int x, int y, int w, int h) {
    GraphicsUtil.screen.setColor(0xdeef6b);
    GraphicsUtil.screen.fillRect(x, y, w, h);
    GraphicsUtil.screen.setColor(0x8ce74a);
    GraphicsUtil.screen.setClip(x, y, w, h);
    GraphicsUtil.screen.fillRect(x, y + h * barPhase / 10, w, h);
    GraphicsUtil.screen.setClip(0, 0, 240, 320);

    if (++barPhase > 10) {
      barPhase = -10;
    }
  }

  public final void drawSettings(Graphics g) {
    drawMenuBackground(g);
    tileImage(0, 0, 0, 240, 320);

    drawDialog(5, 20, 30, 200, 270, false, "确定", "返回");
    // Menu rows are 22 px apart, starting at y 70.
    drawProgressBar(40, 70 + 22 * menuIndex, 160, 22);

    for (int idx = 0; idx < 9; idx++) {
      g.drawImage(GameCanvas.resources[0].getImage(48 + idx), 120, 71 + 22 * idx, 17);
    }

    if (exiting) {
      GameCanvas.paintPopup();
    }
  }

  private void handleMenuSelect() {
    // When menuReady is set, pending keys are cleared before the state changes.
    if (menuReady) {
      GraphicsUtil.clearKeys();
    }

    switch (menuIndex) {
      case (0): {
        GameCanvas.requestState(32);
        GameCanvas.reset();
        return;
      }

      case (1): {
        changing = false;
        GameCanvas.requestState(82);
        return;
      }

      case (2): {
        GameCanvas.requestState(102);
        return;
      }

      case (3): {
        GameCanvas.requestState(92);
        GameCanvas.stopSlotMusic();
        return;
      }

      case (4): {
        GameCanvas.requestState(4);
        GameCanvas.stopSlotMusic();
        return;
      }

      case (5): {
        GameCanvas.requestState(103);
        GameCanvas.stopSlotMusic();
        return;
      }

      case (6): {
        GameCanvas.requestState(105);
        GameCanvas.stopSlotMusic();
        return;
      }

      case (7): {
        // exiting sends the next key press to the dialog instead of the menu.
        exiting = true;
        GameCanvas.showDialog(160, 119, 60, "是否回主菜单？", 2, false);
      }
      return;

      case (8): {
        GraphicsUtil.clearKeys();
        GraphicsUtil.setPaused(true);
        GameCanvas.overlay.show(1);
        System.out.println("QQ社区");
      }
      break;

      default:
        break;
    }
  }

  public final void onKeyMenu() {
    if (exiting) {
      GameCanvas.pushDialog(2, true, true);
      return;
    }

    if (GameCanvas.identity(GraphicsUtil.keyCode) >= 1001 && GameCanvas.identity(GraphicsUtil.keyCode) <= 1020) {
      // A tap on the already selected item activates it. A tap on any other item only moves the
      // selection.
      if (menuIndex == GameCanvas.identity(GraphicsUtil.keyCode) - 1001) {
        handleMenuSelect();
      } else {
        menuIndex = GameCanvas.identity(GraphicsUtil.keyCode) - 1001;
        GameCanvas.playSfx((byte) 1);
      }
    }

    switch (GameCanvas.identity(GraphicsUtil.keyCode)) {
      case -7: {
        GameCanvas.requestState(32);
        GameCanvas.reset();
        return;
      }

      case -6:
      case -5:
      case 53:
      case 103: {
        handleMenuSelect();
      }
      break;

      case -2:
      case 56:
      case 98: {
        menuIndex = GraphicsUtil.stepUp(menuIndex, 9, true);
        GameCanvas.playSfx((byte) 1);
      }
      return;

      case -1:
      case 50:
      case 116: {
        menuIndex = GraphicsUtil.stepDown(menuIndex, 9, true);
        GameCanvas.playSfx((byte) 1);
      }
      return;

      default:
        break;
    }
  }

  private static void confirmReset() {
    // While setting 1489 is below 2 only an informational dialog appears. featureLocked makes the
    // next key close it.
    if (GraphicsUtil.readSetting(1489, 0) < 2) {
      featureLocked = true;
      GameCanvas.showDialog(160, 119, 0, "\u6b64\u529f\u80fd\u6682\u672a\u5f00\u653e", 0, false);
      return;
    }

    menuBusy = true;
    GameCanvas.showDialog(160, 119, 0,
        "\u662f\u5426\u521d\u59cb\u5316\u96c0\u795e\u4e89\u9738\u6a21\u5f0f\uff1f|@\u6ce8\u610f\uff1a\u672c\u64cd\u4f5c\u4f1a\u6e05\u7a7a\u60a8\u7684\u5173\u5361\u8fdb\u5ea6\uff01@",
        2, false);
  }

  public final void onKeySettings() {
    boolean fromGame = GameCanvas.previousState == 2;

    if (featureLocked) {
      GameCanvas.setEnabled(true);
      return;
    }

    if (menuBusy) {
      GameCanvas.pushDialog(2, true, true);
      return;
    }

    if (GameCanvas.identity(GraphicsUtil.keyCode) >= 1001 && GameCanvas.identity(GraphicsUtil.keyCode) <= 1005) {
      optionIndex = GameCanvas.identity(GraphicsUtil.keyCode) - 1001;
      selectionTouched = true;
      return;
    }

    switch (GameCanvas.identity(GraphicsUtil.keyCode)) {
      case -7:
        GameCanvas.requestState(GameCanvas.previousState);
        return;

      case -6:
      case -5:
      case 53:
      case 103:
        // The reset row is index 2 with extraOption set and index 1 without it.
        switch (optionIndex) {
          case 1:
            if (!DeviceConfig.extraOption) {
              confirmReset();
            }
            break;
          case 2:
            if (DeviceConfig.extraOption) {
              confirmReset();
            }
            break;
          default:
            break;
        }
        return;

      case -4:
      case 54:
      case 104:
        switch (optionIndex) {
          case 0:
            // In on/off sound mode the volume toggles between 0 and the maximum. Otherwise it
            // steps by one.
            if (DeviceConfig.soundOnOff) {
              GameCanvas.setVolume(GameCanvas.volume == 0 ? SoundConfig.maxVolume : 0);
            } else {
              GameCanvas.setVolume(GameCanvas.volume + 1);
            }
            GameCanvas.playSfx((byte) 1);
            return;
          case 1:
            if (DeviceConfig.extraOption) {
              menuReady = !menuReady;
            }
            break;
          default:
            break;
        }
        return;

      case -3:
      case 52:
      case 102:
        switch (optionIndex) {
          case 0:
            if (DeviceConfig.soundOnOff) {
              GameCanvas.setVolume(GameCanvas.volume == 0 ? SoundConfig.maxVolume : 0);
            } else {
              GameCanvas.setVolume(GameCanvas.volume - 1);
            }
            GameCanvas.playSfx((byte) 1);
            return;
          case 1:
            if (DeviceConfig.extraOption) {
              menuReady = !menuReady;
            }
            break;
          default:
            break;
        }
        return;

      case -2:
      case 56:
      case 98:
        // Row count: volume, the extra toggle when extraOption is set, and the reset row when
        // entered from state 2. From state 2 without extraOption that gives 2 rows.
        optionIndex = GraphicsUtil.stepUp(optionIndex, (fromGame ? 3 : 2) - (DeviceConfig.extraOption ? 0 : 1), true);
        return;

      case -1:
      case 50:
      case 116:
        optionIndex = GraphicsUtil.stepDown(optionIndex, (fromGame ? 3 : 2) - (DeviceConfig.extraOption ? 0 : 1), true);
        return;

      default:
        break;
    }
  }

  private void drawByScene(Graphics g) {
    // Only states 2 and 100 draw a backdrop. Any other previous state leaves the background
    // untouched.
    switch (GameCanvas.previousState) {
      case 2:
        drawBoard(g);
        break;
      case 100:
        drawMenuBackground(g);
        return;
      default:
        break;
    }
  }

  public final void drawOptions(Graphics g) {
    drawByScene(g);
    boolean fromGame = GameCanvas.previousState == 2;
    // The confirm label appears only on the reset row.
    drawDialog(1, 0, 0, 240, 320, false, optionIndex == (DeviceConfig.extraOption ? 2 : 1) ? "确定" : "", "返回");
    g.drawImage(GameCanvas.resources[0].getImage(76), 80, 132, 36);

    if (DeviceConfig.soundOnOff) {
      drawOutlinedText(GameCanvas.volume == 0 ? "关" : "开", 142, 114, 17, 0xffee08, 0x8c1c09, (byte) 3);
    } else {
      g.drawImage(GameCanvas.resources[0].getImage(71), 132, 132, 36);
      for (int idx = 0; idx < SoundConfig.volumeSteps; idx++) {
        if (idx < GameCanvas.volume) {
          // Volume bars are 9 px apart: 133, 142, 151, and so on.
          g.drawImage(GameCanvas.resources[0].getImage(idx + 72), 133 + idx * 8 + idx, 130, 36);
        }
      }
    }

    if (DeviceConfig.extraOption) {
      g.drawImage(GameCanvas.resources[0].getImage(77), 80, 172, 36);
      g.drawImage(GameCanvas.resources[0].getImage(78 + (menuReady ? 0 : 1)), 133, 172, 36);
    }

    if (fromGame) {
      g.drawImage(GameCanvas.resources[0].getImage(40), 80, 130 + 40 * (DeviceConfig.extraOption ? 2 : 1), 36);
    }

    // Option rows are 40 px apart, starting at y 120.
    GraphicsUtil.drawAnchored(GameCanvas.resources[0].getImage(44), 40, 120 + 40 * optionIndex, 4);

    // Wobble arrows mark only the adjustable rows, never the reset row.
    if (optionIndex < (DeviceConfig.extraOption ? 2 : 1)) {
      drawLeftWobble(115, 119 + optionIndex * 40, false);
      drawRightWobble(170, 119 + optionIndex * 40, false);
    }

    if (menuBusy || featureLocked) {
      GameCanvas.paintPopup();
    }
  }

  public final void handleListKey() {
    // heldKey scrolls continuously while a key is held. The offset stops when the last of the 10
    // visible lines reaches the end.
    switch (GameCanvas.identity(GraphicsUtil.heldKey)) {
      case -2:
      case 56:
      case 98: {
        if (scrollOffset + 10 < GameCanvas.cachedTexts.length) {
          scrollOffset++;
        }
      }
      break;

      case -1:
      case 50:
      case 116: {
        if (scrollOffset > 0) {
          scrollOffset--;
        }
      }
      break;

      default:
        break;
    }

    switch (GameCanvas.identity(GraphicsUtil.keyCode)) {
      case -7:
      case -6:
      case -5:
      case 53:
      case 103: {
        GameCanvas.requestState(GameCanvas.previousState);
      }
      break;

      case -4:
      case 54:
      case 104: {
        // Page 3 is skipped
        if ((listIndex = GraphicsUtil.stepUp(listIndex, menuLabels.length, true)) == 3) {
          listIndex++;
        }

        loadList();
        scrollOffset = 0;
        GameCanvas.playSfx((byte) 1);
      }
      return;

      case -3:
      case 52:
      case 102: {
        // Stepping down onto page 3 moves on to page 2.
        if ((listIndex = GraphicsUtil.stepDown(listIndex, menuLabels.length, true)) == 3) {
          listIndex--;
        }

        loadList();
        scrollOffset = 0;
        GameCanvas.playSfx((byte) 1);
      }
      return;

      default:
        break;
    }
  }

  /**
   * Read failures are ignored, so whatever text was read, possibly none, is still wrapped into
   * cachedTexts. Lines are split at '|' and at a width of 200.
   */
  public static void loadList() {
    String text = "";
    DataReader reader = null;

    try {
      reader = new DataReader(GameCanvas.textRes.read(30 + listIndex));
      // The resource is closed as soon as its bytes are read, before the records are parsed.
      GameCanvas.textRes.close();
      for (int idx = 0; idx < reader.count; idx++) {
        text += reader.read(idx);
      }
    } catch (Exception e) {
    }

    GameCanvas.cachedTexts = GameCanvas.wrapText(text, '|', 200);

    // The reader is closed only if it was constructed.
    if (reader == null) {
      return;
    }

    reader.close();
  }

  public final void drawListPage(Graphics g) {
    drawByScene(g);

    // The scroll indicator is shown only when there are more than the 10 visible lines.
    drawDialog(8, 5, 5, 230, 310, 10 < GameCanvas.cachedTexts.length, "确定", "返回");

    drawLeftWobble(40, 50, false);
    drawRightWobble(191, 50, false);
    drawOutlinedText(menuLabels[listIndex], 120, 45, 17, 0xffee08, 0x8c1c09, (byte) 3);

    // Draws at most 10 lines from scrollOffset, 20 px apart from y 80.
    for (int idx = scrollOffset; idx < 10 + scrollOffset && idx < GameCanvas.cachedTexts.length; idx++) {
      drawText(GameCanvas.cachedTexts[idx], 20, 80 + 20 * (idx - scrollOffset), 20, 0x943b23);
    }
  }
}
