/*
 * Runs the game as a numbered state machine whose state lives in static fields shared with
 * GameScreen, BoardLogic and CardSwapScreen. A state change has two steps: requestState only
 * records a target, and the next applyState swaps currentState and previousState, then runs the
 * leave work for the old state and the enter work for the new one. render then runs the per-frame
 * update, paint and key handling for currentState. A small dialog system sits on top: showDialog
 * lays out and wraps text, updateDialog animates it open, shows it and animates it closed, and
 * closing runs follow-up work chosen by the current state. Sprite banks are kept in ten numbered
 * slots, loaded once and then released or unloaded as states change, and helper methods pick and
 * play sound effects and music.
 */
package game;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import board.BoardLogic;
import engine.core.ad.AdCallback;
import engine.core.ad.AdPlugin;
import engine.core.ad.AdPluginImpl;
import engine.core.image.ImageRenderer;
import engine.core.util.DataReader;
import app.lib.ui.GraphicsUtil;
import engine.core.media.Sound;
import engine.core.media.SpriteBank;
import engine.core.sprite.Sprites;
import paint.color.Palette;

/**
 * Both this type and its instance act as callbacks: render passes this canvas to AdPluginImpl and
 * ScoreBoardScreen, so their calls come back to the public instance methods at the end of the
 * class.
 */
public class GameCanvas implements AdCallback, Listener {

    /**
     * Created in the constructor and bound to this canvas. applyState notifies it of every leave
     * and enter, and it paints last in every render frame that is not taken over by the overlay
     * message.
     */
    private LoadingScreen loadingScreen;
    /**
     * Number of the state whose per-frame work render runs. It starts at -1, which no case
     * matches. Only applyState changes it, apart from returnToSettlement, which sets it directly.
     */
    public static int currentState;
    /**
     * -1 means that no change is queued. requestState overwrites it, so if two requests come
     * before one applyState, only the second is kept.
     */
    private static int pendingState = -1;
    /**
     * The state that was in force before the last applied change. The enter work for states 2, 43,
     * 86 and 91 branches on it.
     */
    static int previousState = -1;
    /**
     * Both counters restart at 0 on every applied change, so state code can read them as frames
     * since entry.
     */
    public static int stateTick;
    /**
     * State 125 also uses subTick as the frame count for its grid reveal, and it resets the
     * counter each time the promoted game changes.
     */
    public static int subTick;
    /**
     * Cursor for the chow and kong menus (states 36 and 37). State 33 parks it at -2.
     */
    public static int selectedIndex;
    /**
     * Lines of the current dialog text, as returned by wrapText. The value is null for a dialog
     * without text, and updateDialog then draws no lines.
     */
    private static String[] wrappedLines = null;
    /**
     * Cleared element by element and then dropped whenever state 4 or state 8 is left.
     */
    public static String[] cachedTexts = null;
    public static GameScreen world;
    private static CardSwapScreen cardSwapScreen;
    public static DataReader fanTexts;
    public static DataReader skillTexts;
    public static DataReader itemTexts;
    public static SpriteBank textRes;
    private static SpriteBank moreGameImages;
    /**
     * These three tables run in parallel and are indexed by slot 0 to 9. For each slot they give
     * the bank name and the second and third SpriteBank constructor arguments.
     */
    private static String[] resourceNames = {"ply", "mj", "bas", "do", "hd", "sol", "mp", "ttl", "cg", "pler" };
    private static int[] resourceIds = {0x37, 0x1f, 11, 14, 3, 13, 0x19, 0x31, 0x17, 4 };
    private static int[] resourceImageCounts = {0x6f, 0x1f, 11, 0x1d, 10, 13, 0x19, 0x31, 0x17, 0 };
    /**
     * A slot stays null until loadResource fills it, and becomes null again after unloadResource.
     * release alone keeps the bank in its slot, so a later loadResource does not rebuild it.
     */
    public static SpriteBank[] resources = new SpriteBank[10];
    /**
     * When this is false, applyState does only the state swap and skips all other work once. Both
     * applyState and requestState set it back to true.
     */
    private static boolean ready = true;
    /**
     * Base reward for difficulty 0 to 3 in mode 3, read by computeReward. Entering states 93 and
     * 101 caps the difficulty at 3, which keeps it inside this table.
     */
    private static int[] rewardAmounts = {10, 30, 50, 100};
    // Set by scoreWinningHand for the settlement of state 44.
    private static int scoreMultiplier;
    /**
     * Set by scoreWinningHand. When it is true, every non-winning seat pays in the state 44
     * settlement; when it is false, only the seat the claim came from pays.
     */
    private static boolean allLosersPay;
    /**
     * Indexed by character id, one row per id. An empty row means that character has no clip of
     * this kind. Every id has a clip in this table or in selfDrawVoices.
     */
    private static String[][] winVoices = {
        { "lzl1", "lzl2" },
        new String[0], new String[0], { "gdg1", "gdg2" }, new String[0], new String[0],
        { "lyc" }, { "zxc1", "zxc2" }, { "fj" },{ "xsy1", "xsy2" }
    };
    /**
     * Laid out like winVoices and used for claim kind 7. For each character id, exactly one of the
     * two tables has a non-empty row, so a character that falls back from one table finds clips in
     * the other.
     */
    private static String[][] selfDrawVoices = {
        new String[0], { "shl" }, { "xs" }, new String[0], { "yc" }, { "hxm" }, new String[0], new String[0], new String[0], new String[0]
    };
    /**
     * The first two entries take a single colour each; the other four take a pair of colour
     * arrays.
     */
    public static Palette[] palettes = {
        new Palette(0xffffff), new Palette(0), new Palette(new int[]{0x2a3c, 0x131c}, new int[]{0x400078, 0x1d0136}),
        new Palette(new int[]{0x2a3c, 0x131c}, new int[]{0x6e0200, 0x200400}), new Palette(new int[]{0x2a3c, 0x131c}, new int[]{0x574500, 0x221400}), new Palette(new int[]{0x2a3c, 0x131c}, new int[]{0x2a3c, 0x131c})
    };
    /**
     * The table has 6 entries, and 6 - 4 = 2, so paletteCount covers only palettes 0 and 1.
     */
    public static final int paletteCount = palettes.length - 4;
    /**
     * Scratch vector for wrapText. It is created on demand and set back to null at the end of
     * every call.
     */
    private static Vector splitBuffer = null;
    /**
     * Dialog phase. 0 means opening, 2 means fully shown and 1 means closing. updateDialog moves
     * it from 0 to 2, closeDialog from 2 to 1, and a finished close sets it back to 0.
     */
    public static byte dialogState;
    /**
     * Counts the frames the dialog has been fully shown. Keys count only once it is past 1, and
     * the automatic close waits until it is past 20.
     */
    private static int dialogTick;
    /**
     * Step of the open and close animation, from 0 to 5. Each stepDialog call moves it by one.
     */
    private static int dialogStep;
    /**
     * Answer in a two-button dialog. Confirm sets it to 1, closing with the right soft key sets it
     * to -1, and up or down keys step it over two values. updateDialog resets it to 0 after each
     * close.
     */
    private static int dialogChoice;
    /**
     * Vertical centre of the dialog frame. showDialog raises it to at least the half height, so
     * the top edge never goes above 0.
     */
    private static int dialogY;
    /**
     * Left edge of the dialog. layoutDialog sets it to 120 minus dialogHalfWidth, which centres
     * the frame on the 240-pixel width.
     */
    private static int dialogX;
    /**
     * 0, 1 or 2 buttons. Mode 2 also moves the text up 17 pixels in drawDialog to make room for
     * the two labels.
     */
    private static int dialogMode;
    /**
     * Both steps are one fifth of the matching half size, and stepDialog recomputes them on every
     * call.
     */
    private static int dialogWidthStep;
    private static int dialogHeightStep;
    /**
     * Starts at 119. The first layoutDialog call lowers any value of 119 or more to 118.
     */
    private static int dialogHalfWidth = 0x77;
    private static int dialogHalfHeight;
    private static boolean dialogAutoCloses;
    /**
     * When set, the score and chip arrays have two entries instead of four, and the seat loops and
     * seat label positions switch to their two-seat forms.
     */
    public static boolean twoPlayers = false;
    /**
     * setVolume keeps this between 0 and Settings.maxVolume.
     */
    public static int volume = 0;
    /**
     * State of animateBounce: velocity grows by bounceGravity on every call, and bounceY is the
     * image's centre y.
     */
    private static int bounceVelocity;
    private static int bounceGravity = 6;
    private static int bounceY;
    /**
     * Indexed by playSfx, so an index must be below 15.
     */
    private static final String[] soundNames = {"ok", "choose", "knock", "soul_round", "smoke", "win", "lose", "totalscore", "liuju", "button", "out", "tip", "lzl3", "lzl4", "sayout"};
    /**
     * Indexed by playSceneMusic, so an index must be between 0 and 5.
     */
    private static final String[] sceneNames = {"title", "map", "movie", "story", "deal", "box"};

    static {
        // measures once so the font is ready before the first frame
        GraphicsUtil.font.stringWidth("\u6b63");
    }

    /**
     * Leaves currentState at -1, which no case in render or applyState matches, so nothing
     * state-specific runs until a state is requested and applied.
     */
    public GameCanvas(GraphicsUtil graphicsUtil) {
        new StringBuffer().append("\u54C6\u5566A\u68A62009\u5E74\u5EA6\u7535\u5F71\u540C\u540D\u624B\u6E38\u706B\u70ED\u4E0A\u5E02\uFF0C\u83B7\u5F97\u6E38\u620F\u5B8C\u6574\u7248\uFF0C\u53EA\u987B\u6FC0\u6D3B\u8D39\u7528").append(12).append("\u5143\uFF0C\u4E00\u6B21\u6FC0\u6D3B\u7EC8\u8EAB\u4F7F\u7528\uFF08\u9700\u8981\u4F7F\u7528CMWAP\u8054\u7F51\uFF0C\u5982\u679C\u60A8\u4EE5\u524D\u6210\u529F\u6FC0\u6D3B\u4E86\u672C\u6E38\u620F\uFF0C\u5219\u672C\u6B21\u6FC0\u6D3B\u4E0D\u4F1A\u6536\u8D39\uFF09\uFF01").toString();
        currentState = -1;
        loadingScreen = new LoadingScreen(this);
    }

    /**
     * Performs the loading work for a target state. Only targets 0, 10, 20 and 28 do anything, and
     * 15 returns at once. Target 0 builds the world and the card swap screen, loads the shared
     * sprite cache, slots 0, 1, 2, 3, 8, 6 and 7 and the text tables. Slots 4, 5 and 9 are not
     * loaded here.
     */
    public final void runLoadStep(int targetState) throws IOException {
        switch (targetState) {
            case 0:
                GameCanvas.world = new GameScreen(this);
                GameCanvas.world.commitPendingFocus();
                cardSwapScreen = new CardSwapScreen(world);
                // The shared sprite cache. releaseResources releases it whenever a state that
                // calls releaseResources is entered.
                Sprites.cache = new SpriteBank("rp", 0x13a, 0x13a);
                Sprites.cache.load();
                ImageRenderer.setup();
                ImageRenderer.start();
                // loadResource swallows its own failures, so a bank that fails to load leaves its
                // slot null for later readers such as the resources[7] release in applyState.
                loadResource(0);
                loadResource(1);
                loadResource(2);
                loadResource(3);
                loadResource(8);
                loadResource(6);
                loadResource(7);
                textRes = new SpriteBank("txt", 0, 0);
                // Failures reading the string tables or the font are ignored and can leave
                // fanTexts, skillTexts or itemTexts null.
                try {
                    fanTexts = new DataReader(textRes.readEntry(29));
                    skillTexts = new DataReader(textRes.readEntry(46));
                    itemTexts = new DataReader(textRes.readEntry(35));
                    GraphicsUtil.loadFont(textRes.readEntry(48));
                } catch (Exception exception) {
                }
                // This read is outside the try, so its IOException leaves runLoadStep.
                BoardLogic.load(textRes.readEntry(0));
                textRes.load();
                return;

            case 10:
                // Load step for a new match: the dealer is seat 0, the layout is four-player, the
                // mode is 1, and every seat's character is reset to 0.
                BoardLogic.dealerSeat = 0;
                world.setTwoPlayer(false);
                GameScreen.mode = 1;
                // Resets one character id per frame sprite entry, so characterIds must be at least
                // as long as seatSprites.
                for (int i = 0; i < GameScreen.seatSprites.length; i++) {
                    GameScreen.seatCharacters[i] = 0;
                }
                world.initSeatPositions();
                return;

            case 15:
                return;

            case 20:
                GraphicsUtil.reset();
                return;

            case 28:
                // Restores saved data. It breaks instead of returning, which changes nothing here
                // because no code follows the switch.
                GameScreen.loadState();
                break;

            default:
                break;
        }
    }

    /**
     * Builds and loads a slot only while it is null, so repeated calls cost nothing. Any exception
     * is caught, including one from an index outside 0 to 9. If load throws after the bank is
     * built, the slot keeps that bank and later calls skip it.
     */
    public static void loadResource(int index) {
        try {
            if (resources[index] == null) {
                resources[index] = new SpriteBank(resourceNames[index], resourceImageCounts[index], resourceIds[index]);
                resources[index].load();
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Releases and frees the bank, then clears the slot so that the next loadResource rebuilds it.
     * An empty slot is ignored. Unlike loadResource this method has no try, so an index outside 0
     * to 9 throws.
     */
    private static void unloadResource(int index) {
        if (resources[index] != null) {
            resources[index].release();
            resources[index].free();
            resources[index] = null;
        }
    }

    /**
     * Carries out the state change that requestState recorded, at most one per call; with nothing
     * pending (pendingState below zero) it returns at once. The order matters. First previousState
     * and currentState are swapped. Then the leave work for the old state runs, then
     * loadingScreen.onStateLeave. Then the enter work for the new state runs, then the overlay is told,
     * then loadingScreen.onStateEnter.
     */
    public final void applyState() {
        if (pendingState < 0) {
            return;
        }
        // The swap happens before the ready check, so even a change that skips its work still
        // updates currentState and previousState.
        previousState = currentState;
        currentState = pendingState;
        pendingState = -1;
        // With ready false, the rest is skipped: no counter reset, no leave or enter work, no
        // overlay notice and no loading-screen calls.
        if(!ready) {
        	GameCanvas.ready = true;
            return;
        }
        if(GameCanvas.world != null)	GameScreen.flashColor = -1;
        GameCanvas.stateTick = 0;
        GameCanvas.subTick = 0;
        // Leave work is keyed on the old state. unloadMapImages, called from here, reads
        // currentState, which already holds the new state.
        switch(previousState){
			case 0:
			case 2:
				// Slot 7 is expected to be loaded, as runLoadStep(0) does. onStateLeave keeps the bank
				// in its slot, unlike unloadResource, so a later loadResource does not rebuild it.
				GameCanvas.resources[7].release();
				break;

			case 4:
			case 8:
				// cachedTexts is still null when 8 is skipped (RSK) before the intro's first text.
				if (GameCanvas.cachedTexts != null)
				for (int j = 0; j < GameCanvas.cachedTexts.length; j++) {
	                GameCanvas.cachedTexts[j] = null;
	            }
				GameCanvas.cachedTexts = null;
				break;

			// Leaving the claim result drops its flash image and releases the slot 3 images. The
			// bank stays in its slot.
			case 39:
				GameCanvas.world.winFlashImage = null;
				GameCanvas.resources[3].release();
				break;

			// After state 82, slot 5 is unloaded completely, not just released.
			case 82:
				unloadResource(5);
				break;

			// unloadMapImages keeps slot 6 when the new state is 91, 93, 94 or 101. Moving between
			// the map and story screens therefore keeps the map images, while any other
			// destination frees them.
			case 91:
	            unloadMapImages();
				break;

			case 92:
				GameScreen.leaveFanList();
				break;

			// The stage screens unload slot 4 on the way out. Together with unloadMapImages, slot
			// 6 survives only when the player moves to another map or story screen.
			case 93:
			case 94:
			case 101:
				unloadResource(4);
				unloadMapImages();
				break;

			case 95:
				unloadResource(4);
				break;

			// Leaving the settings screen saves state.
			case 102:
				GameScreen.saveState();
				break;

			default:
				break;
        }
        // The loading screen hears about the leave even when the new state equals the old one.
        loadingScreen.onStateLeave();
        // A request for the state that is already current ends here. The leave work has run, but
        // no enter work, overlay notice or onStateEnter follows.
        if (GameCanvas.previousState == GameCanvas.currentState) {
        	return;
        }
        if(world != null) GameCanvas.world.onStateChanged();
        // Scene music 3 starts only when crossing from a non-music state into a music state, so
        // moving between two music states such as 92 and 100 keeps the track running.
        if (isMusicState(currentState) && !isMusicState(previousState)) {
            playSceneMusic((byte) 3);
        }
        switch (GameCanvas.currentState) {
            case 0:
            	// The title sets the volume from soundLevel: a positive level picks the high or
            	// default volume by platform flag, and otherwise the volume is 0. setVolume then
            	// rewrites soundLevel, so title music plays only if that leaves it above 0.
            	if (GraphicsUtil.soundLevel > 0)   setVolume(PlatformFlags.useHighVolume ? MenuModes.HIGH_VOLUME : MenuModes.DEFAULT_VOLUME);
                else	setVolume(0);
                playSceneMusic((byte) 0);
                break;

            case 2:
            	// The welcome dialog appears once per run. welcomeShown stays set after the first
            	// time.
            	if(!GameScreen.welcomeShown){
                	GameScreen.welcomeShown = true;
                	GameScreen.welcomeDialogOpen = true;
                    showDialog(160, 119, 0, "\u6B22\u8FCE\u6765\u5230\u65B0\u660E\u661F\u9EBB\u5C06\u7684\u4E16\u754C\uFF0C\u6E05\u65B0\u7684\u98CE\u683C\u548C\u591A\u6837\u7684\u73A9\u6CD5\u5C06\u966A\u60A8\u4E00\u8D77\u5EA6\u8FC7\u7F8E\u597D\u7684\u4F11\u95F2\u65F6\u5149\u3002", 1, false);
            	}
            	// Main menu music restarts on entry, except when coming from the title (0) or the
            	// fan list (92).
            	switch(previousState){
            		case 92:
            		case 0:
            			break;
            		default:
            			playSceneMusic((byte) 0);
        				break;
            	}
            	break;

            case 4:
                // The help screen always opens at the top of topic 0.
                GameScreen.scrollOffset = 0;
                GameScreen.listIndex = 0;
                GameScreen.loadHelpTopic();
                break;

            case 8:
                // The intro resets every timer and flag of its sequence. It then creates three
                // shade tiles, with third arguments 20, 50 and 80, before scene music 2 starts.
                GameScreen.introSkipRequested = false;
                GameScreen.introScrollTick = 0;
                GameScreen.introRevealTick = 0;
                GameScreen.introSlideTick = 0;
                GameScreen.introCaption1Tick = 0;
                GameScreen.introZoomTick = 0;
                GameScreen.introScene = 0;
                GameScreen.introCaption2Tick = 0;
                GameScreen.introCaption3Tick = 0;
                GameScreen.introShakeTick = 0;
                GameScreen.introFadeTick = 0;
                GameScreen.introCaption4Tick = 0;
                GameScreen.introDropTick = 0;
                GameScreen.expandTick = 0;
                GameScreen.introCaptionShown = false;
                GameScreen.introSkipUsed = false;
                GameScreen.introFinaleTick = 0;
                GameScreen.introFading = true;
                GameScreen.clearShadeTiles();
                GameScreen.createShadeTile(0, 0, 20);
                GameScreen.createShadeTile(1, 0, 50);
                GameScreen.createShadeTile(2, 0, 80);
                playSceneMusic((byte) 2);
                break;

            case 10:
                // The ready state makes the current seat pose and speak. With voice enabled, it
                // plays do_m_3 or do_g_3 followed by 0 or 1 at even odds, using m when
                // isSeatActive is true for the seat.
                GameScreen.startSeatPose(BoardLogic.currentSeat, (byte) 3);
                GameScreen.sayRandomLine(BoardLogic.currentSeat, 2);
                GameScreen.cardFlashTick = 0;
                if (BoardLogic.currentSeat == 1) {
                	// readyRound records the round in which the player, seat 1, reached this
                	// state.
                	GameScreen.readyRound = GameScreen.roundNumber;
                }
                if (GameScreen.voiceEnabled) {
                	if (GameScreen.isSeatActive(BoardLogic.currentSeat)) {
                		try {
                            GraphicsUtil.stopPlaying();
                            GraphicsUtil.play(new Sound(new StringBuffer().append("do_m_3").append(GameScreen.chance(50) ? "0" : "1").toString()), false);
                        } catch (Exception e) {
                        }
                	}else {
                		try {
                            GraphicsUtil.stopPlaying();
                            GraphicsUtil.play(new Sound(new StringBuffer().append("do_g_3").append(GameScreen.chance(50) ? "0" : "1").toString()), false);
                        } catch (Exception e) {
                        }
                	}
                }
                // Counts discards made by the current seat; the low 4 bits of each discardInfo
                // entry hold the seat. A seat with none gets reward 1, which scoreWinningHand
                // later turns into the +32 bonus and fan list entry 3.
                int seatCount = 0;
                for (int i = 0; i < BoardLogic.discardCount; i++) {
                    if ((BoardLogic.discardInfo[i] & 0xf) == BoardLogic.currentSeat) {
                        seatCount++;
                    }
                }
                if (seatCount == 0) {
                    GameScreen.seatSprites[BoardLogic.currentSeat].reward = 1;
                }
                break;

            case 11:
                // The tile swap picker starts on slot 0, unconfirmed, with its animation counter
                // at 0.
                GameScreen.swapTick = 0;
                GameScreen.swapConfirmed = false;
                GameScreen.swapIndex = 0;
                break;

            case 12:
                GameScreen.wallSwapSettling = false;
                GameScreen.wallSwapSettleTick = 0;
                GameScreen.itemFrame = 0;
                GameScreen.claimMask = 0;
                break;

            case 32:
                // On the player's turn (seat 1), tip 4 shows if unseen. Tip 5 is considered only
                // when tip 4 has been seen and items are enabled.
                if (BoardLogic.currentSeat == 1) {
                    if (GameScreen.isTipUnseen(4)) {
                        GameScreen.showTip(4);
                    } else if (GameScreen.itemsEnabled && GameScreen.isTipUnseen(5)) {
                        GameScreen.showTip(5);
                    }
                }
                // skipTurnStart makes one entry into state 32 resume the turn instead of resetting
                // it, and the flag is consumed.
                if (GameScreen.skipTurnStart) {
                    GameScreen.skipTurnStart = false;
                } else {
                    GameScreen.resetTurn();
                    world.startTurn();
                }
                if (GameScreen.voiceEnabled) {
                    GraphicsUtil.stopPlaying();
                }
                break;

            case 33:
                // Entering the deal clears the hand count and parks the menu cursor at -2.
                GameCanvas.selectedIndex = -2;
                BoardLogic.handSize = 0;
                break;

            case 34:
                // Opens a textless mode-0 frame centred at y 61 with half height 45, so its top
                // edge is at 16. The half width of 119 becomes 118 in layoutDialog, which gives
                // dialogX 2.
                GameCanvas.showDialog(0x3d, 0x77, 0x2d, null, 0, false);
                GameScreen.actionBarReady = false;
                GameScreen.revealedIcons = 0;
                world.actionHighlight = -1;
                GameScreen.actionIcons = 0;
                // actionIcons bits 0-2 are copied straight from offeredClaims. Bit 3 is added only
                // for an open hand with a ready discard. Bit 4 is added when offeredClaims bit 3 is
                // set, and the cursor is then forced onto it.
                GameScreen.actionIcons |= GameScreen.offeredClaims & 7;
                if (!GameScreen.activePlayer.readyDeclared && GameScreen.readyDiscards > 0L) {
                    GameScreen.actionIcons |= 8;
                    GameScreen.extraAction = true;
                }
                if ((GameScreen.offeredClaims & 8) == 8) {
                    GameScreen.actionIcons |= 0x10;
                    GameScreen.selectedAction = 4;
                } else {
                    // When bit 4 is not set, the cursor steps forward over the five positions
                    // until it lands on an offered icon. This relies on at least one of bits 0 to
                    // 3 being set.
                    while ((1 << GameScreen.selectedAction & GameScreen.actionIcons) == 0) {
                        GameScreen.selectedAction = GraphicsUtil.next(GameScreen.selectedAction, 5, true);
                    }
                }
                // Bit 5 is added after the cursor search and lies outside its five positions, so
                // it never takes the cursor.
                GameScreen.actionIcons |= 0x20;
                GameScreen.markActionTiles(GameScreen.selectedAction);
                GameScreen.iconRevealSubTick = 0;
                GameScreen.iconRevealTick = 0;
                GameScreen.actionBarTick = 0;
                break;

            // The chow cursor starts at 0 and steps with GraphicsUtil.previous over 8 positions
            // until it reaches one whose bit is set in chowOptions. At least one bit must be set
            // for the loop to stop.
            case 36:
                GameScreen.createShadeTile(0, 0, 0x32);
                selectedIndex = 0;
                do {
                    selectedIndex = GraphicsUtil.previous(selectedIndex, 8, true);
                } while ((GameScreen.chowOptions & (1 << selectedIndex)) == 0);
                GameScreen.markChowTiles(selectedIndex);
                break;

            // Same search for kongs, but over 56 positions with a long mask, so kongOptions needs
            // a set bit among bits 0 to 55.
            case 37:
                GameScreen.createShadeTile(0, 0, 0x32);
                selectedIndex = 0;
                do {
                    selectedIndex = GraphicsUtil.previous(selectedIndex, 56, true);
                } while ((GameScreen.kongOptions & (1L << selectedIndex)) == 0L);
                GameScreen.markKongTiles(selectedIndex);
                break;

            case 38:
                // The drawn-game animation resets all its timers, creates three shade tiles with
                // 20, 40 and 60, and plays effect 8.
                GameScreen.wheelPending = false;
                GameScreen.drawnGameLanded = false;
                GameScreen.drawnGameSparkling = false;
                GameScreen.drawnGameSlideTick = 0;
                GameScreen.drawnGameFadeTick = 0;
                GameScreen.drawnGameShakeTick = 0;
                GameScreen.drawnGameSparkleTick = 0;
                GameScreen.drawnGameShakeFlip = false;
                GameScreen.createShadeTile(0, 0, 0x14);
                GameScreen.createShadeTile(1, 0, 0x28);
                GameScreen.createShadeTile(2, 0, 0x3c);
                playSfx((byte) 8);
                break;

            case 39:
            {
                GameScreen.createShadeTile(0, 0, 0x32);
                selectedIndex = 0;
                // When the claim came from another seat, the last discard gets bit 0x40. If the
                // player (seat 1) is the claimer, its pending value is cleared to -1.
                if (GameScreen.claimFromSeat != GameScreen.claimToSeat) {
                    BoardLogic.discardInfo[BoardLogic.discardCount - 1] |= 0x40;
                    if (GameScreen.claimToSeat == 1) {
                        GameScreen.activePlayer.pending = -1;
                    }
                }
                // For kinds 4 and 7 the claimer uses pose 5 and line set 3, and the seat that gave
                // up the tile uses pose 1. For other kinds the poses are 3 and 0 and the claimer's
                // line set is 2.
                int pose = GameScreen.claimKind != 4 && GameScreen.claimKind != 7 ? 3 : 5;
                GameScreen.startSeatPose(GameScreen.claimToSeat, (byte) pose);
                GameScreen.sayRandomLine(GameScreen.claimToSeat, pose == 5 ? 3 : 2);
                if (GameScreen.claimToSeat != GameScreen.claimFromSeat) {
                    int otherPose = GameScreen.claimKind != 4 && GameScreen.claimKind != 7 ? 0 : 1;
                    GameScreen.startSeatPose(GameScreen.claimFromSeat, (byte) otherPose);
                    GameScreen.sayRandomLine(GameScreen.claimFromSeat, 1);
                }
                if (GameScreen.voiceEnabled) {
                	if ("Nokia".equals("Samsung")) {
                        playSfx((byte) 0xb);
                        break;
                    }
                    // The command clip from playClaimVoice is used for every kind other than 4 and
                    // 7, for the player's own claim in mode 0, and on the short-voice platform.
                    // Only the remaining kind 4 and 7 claims reach the character clips.
                    if ((GameScreen.claimKind != 4 && GameScreen.claimKind != 7) || (GameScreen.claimToSeat == 1 && GameScreen.mode == 0) || PlatformFlags.shortVoice) {
                    	playClaimVoice(GameScreen.claimKind);
                        break;
                    }
                    try {
                        switch (GameScreen.claimKind) {
                            case 4:
                                // For type 4, a character without a winVoices clip falls back
                                // to the command clip.
                                if (winVoices[GameScreen.seatCharacters[GameScreen.claimToSeat]].length == 0) {
                                    playClaimVoice(GameScreen.claimKind);
                                    break;
                                }
                                playWinVoice();
                                break;

                            case 7:
                                // For type 7, a character without a selfDrawVoices clip falls back
                                // to a winVoices clip.
                                if (selfDrawVoices[GameScreen.seatCharacters[GameScreen.claimToSeat]].length == 0) {
                                    playWinVoice();
                                    break;
                                }
                                playSelfDrawVoice();
                                break;

                            default:
                                break;
                        }
                    } catch (Exception e) {
                    }
                }
            	break;
            }

            case 40:
                GameScreen.wheelIndex = 0;
                GameScreen.createShadeTile(0, 0, 0x32);
                break;

            case 43:
                // The result dialog gets a leading line only in wheel mode, picked by
                // isWheelChallengeWon. The '|' ends that line in wrapText.
                showDialog(0xd2, 0x77, 0x46, new StringBuffer().append((GameScreen.wheelMode ? ((GameScreen.isWheelChallengeWon() ? "\u8F6C\u76D8\u6311\u6218\u6210\u529F|" : "\u8F6C\u76D8\u6311\u6218\u5931\u8D25|")) : "")).append("\u6309@5@\u952E\u7EE7\u7EED").toString(), 1, false);
                // Coming back from state 40 keeps the wheel as it was. Any other entry resets the
                // wheel, sets closingKey to -9999 and marks the wheel as pending.
                if (previousState != 40) {
                    GameScreen.closingKey = -9999;
                    GameScreen.wheelTick = 0;
                    GameScreen.resetWheel();
                    GameScreen.menuAnimIndex = 0;
                    GameScreen.wheelPending = true;
                }
                break;

            case 44:
                GameScreen.settlementClosing = false;
                GameScreen.closingAnimDone = false;
                GameScreen.uploadOffered = false;        // the upload offer is one-shot per settlement
                playSceneMusic((byte) 5);
                // Fan entries are counted before scoring, so the settlement list is built from the
                // current hand.
                world.countFanEntries();
                GameScreen.autoPlay = false;
                GameScreen.itemRevealTimer = 0;
                GameScreen.totalRevealTimer = 0;
                GameScreen.scoreRevealTimer = 0;
                GameScreen.scoreRevealStarted = false;
                GameScreen.totalRevealed = false;
                GameScreen.fanListPage = 0;
                // scoreWinningHand must run before the arrays below are sized, because
                // itemRevealed takes the fanListCount it sets, capped at 4 entries.
                scoreWinningHand();
                GameScreen.createShadeTile(0, 0, 0x28);
                GameScreen.itemRevealed = new boolean[GameScreen.fanListCount >= 4 ? 4 : GameScreen.fanListCount];
                GameScreen.scoreRevealed = new boolean[twoPlayers ? 2 : 4];
                GameScreen.chipDeltas = new int[twoPlayers ? 2 : 4];
                // Mode 0 shows the player's chips in slot 1 and the opponent purse in slot 0.
                // Modes 1 and 3 copy each opponent's chips, clamped to 0 to 9999, with the player
                // again in slot 1.
                switch (GameScreen.mode) {
                    case 0:
                        if (GameScreen.isTipUnseen(11)) {
                            GameScreen.showTip(11);
                        }
                        GameScreen.displayChips[1] = GameScreen.chips;
                        GameScreen.displayChips[0] = GameScreen.opponentPurse;
                        break;

                    case 1:
                    case 3:
                        int a = 0;
                        while (a < GameScreen.displayChips.length) {
                            if (a == 1) {
                                GameScreen.displayChips[1] = GameScreen.chips;
                            } else {
                                GameScreen.displayChips[a] = GameScreen.opponentChips[a];
                                if (GameScreen.displayChips[a] < 0) {
                                    GameScreen.displayChips[a] = 0;
                                }
                                if (GameScreen.displayChips[a] > 9999) {
                                    GameScreen.displayChips[a] = 9999;
                                }
                            }

                            a++;
                        }
                        break;

                    default:
                        break;
                }

                // Settlement. The winner (mainSeat) gets reward times scoreMultiplier, tripled
                // when allLosersPay is set in a four-player game. With allLosersPay every other seat
                // pays the single amount; without it only the discarding seat pays, and the rest
                // keep 0. Example: mode 0 with flag 3 gives a reward of 20; with a multiplier of 2
                // the winner gets +120 and each of the three others -40.
                for (int a = 0; a < GameScreen.chipDeltas.length; a++) {
                    if (a == BoardLogic.winnerSeat) {
                        GameScreen.chipDeltas[a] = computeReward() * scoreMultiplier * ((allLosersPay && (!GameCanvas.twoPlayers)) ? 3 : 1);
                    } else {
                        if (allLosersPay) {
                            GameScreen.chipDeltas[a] = -computeReward() * scoreMultiplier;
                        } else if (a == GameScreen.claimFromSeat) {
                            GameScreen.chipDeltas[a] = -computeReward() * scoreMultiplier;
                        }
                    }
                }

                // Chips change after all deltas are known. In mode 0 the opponent purse takes
                // delta 0. If that drives the purse below zero, the player's chips drop by delta
                // 0; otherwise they change by delta 1. Example: a purse of 30 and delta 0 of -40
                // leaves the purse at -10 and raises chips by 40, while a purse of 100 ends at 60
                // and chips change by delta 1.
                switch (GameScreen.mode) {
                    case 0:
                        if ((GameScreen.opponentPurse += GameScreen.chipDeltas[0]) < 0) {
                            GameScreen.chips -= GameScreen.chipDeltas[0];
                        } else {
                            GameScreen.chips += GameScreen.chipDeltas[1];
                        }
                        break;
                    case 1:
                    case 3:
                        GameScreen.chips += GameScreen.chipDeltas[1];
                        for (int a = 0; a < GameScreen.displayChips.length; a++) {
                            if (a != 1) {
                                GameScreen.opponentChips[a] += GameScreen.chipDeltas[a];
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Whatever the mode, the player's chips never end the settlement below 0.
                if (GameScreen.chips < 0) {
                    GameScreen.chips = 0;
                }
                world.prepareSettlementOutcome();
                // waiting is cleared on each settlement entry.
                waiting = false;
                break;

            case 46:
            {
                world.discardTick = 0;
                if (BoardLogic.currentSeat == 1) {
                    GameScreen.playerDiscarded = true;
                }
                // The tile index is the high nibble of currentCard times 9, plus the low nibble,
                // minus 1. Example: 0x23 gives 2*9+3-1 = 20, so the clip is mp_20 or p_20; 0x01
                // gives 0, which is padded to p_00.
                int index = (GameScreen.currentCard >> 4) * 9 + (GameScreen.currentCard & 0xf) - 1;
                if (GameScreen.voiceEnabled) {
                    GraphicsUtil.stopPlaying();
                    try {
                        GraphicsUtil.play(new Sound(new StringBuffer().append(GameScreen.isSeatActive(BoardLogic.currentSeat) ? "mp_" : "p_").append((index < 10 ? "0" : "")).append(index).toString()), false);
                    } catch (Exception e) {
                    }
                }
                break;
            }

            case 80:
                if (GameScreen.itemsEnabled && GameScreen.isTipUnseen(2)) {
                    GameScreen.showTip(2);
                }
                break;

            case 81:
                // The result flash frees images before its 25-frame run, which ends in the deal.
                releaseResources();
                GameScreen.resultTick = 0;
                GameScreen.rewardDialogShown = false;
                break;

            case 82:
            	world.initRound();
                break;

            case 86:
                if (GameScreen.useCard) {
                    if (GameScreen.isTipUnseen(3)) {
                        GameScreen.showTip(3);
                    }
                } else if (GameScreen.handStarted && GameScreen.isTipUnseen(6)) {
                    GameScreen.showTip(6);
                }
            	// Returning from the item dialogs (87 or 88) keeps the list position. Any other
            	// entry opens the list at the top.
            	switch(previousState){
            		case 88:
            		case 87:
            			break;

	            	default:
	                    GameScreen.itemListTop = 0;
	                    GameScreen.itemListCursor = 0;
	                    break;
            	}
                break;

            case 87:
                // A canUse result of 3 picks one message and any other result picks the other.
                // When the dialog closes, updateDialog checks the same result again and, for 3,
                // may open purchase screen 2.
                switch (GameScreen.canUse((byte) (GameScreen.itemListCursor + GameScreen.firstListedItemId()))) {
                    case 3:
                        showDialog(0xa0, 0x77, 70, "\u5143\u5b9d\u4e0d\u8db3\uff0c\u4e0d\u80fd\u8d2d\u4e70\uff01", 1, false);
                        break;

                    default:
                        showDialog(0xa0, 0x77, 70, "\u8be5\u9053\u5177\u6682\u65f6\u4e0d\u53ef\u7528\uff01", 1, false);
                        break;
                }
                break;

            case 88:
                showDialog(0xa0, 0x77, 70, "\u4f7f\u7528\u6210\u529f\uff01", 1, false);
                break;

            case 89:
                GameScreen.prepareItemTarget();
                // The item target cursor starts on seat 0 in a two-player game and on seat 2
                // otherwise.
                GameScreen.activeSeat = twoPlayers ? 0 : 2;
                break;

            case 90:
                cardSwapScreen.effectTick = 0;
                // The item user takes pose 5 and the target pose 1 while the effect plays.
                GameScreen.startSeatPose(GameScreen.sourceSeat, (byte) 5);
                GameScreen.startSeatPose(GameScreen.targetSeat, (byte) 1);
                break;

            case 91:
                GameScreen.createShadeTile(0, 0, 0x32);
                if (GameScreen.isTipUnseen(1)) {
                    GameScreen.showTip(1);
                }
                GameScreen.framesElapsed = 0;
                if (GameScreen.mode == 3) {
                    GameScreen.resetStages();
                }
                releaseResources();
                // releaseResources never releases slot 6, and unloadMapImages keeps slot 6 when
                // going to a map or story screen. Coming back from 93, 94 or 101 therefore keeps
                // the map cursor and images. After a match (44) the slot may have been unloaded,
                // so it is loaded again.
                switch (previousState) {
                    case 44:
                    case 93:
                    case 94:
                    case 101:
                        // coming back from a match keeps the stage list where it was
                        if (previousState == 44) {
                            loadResource(6);
                            GameScreen.frameCount = 0;
                        }
                        break;

                    default:
                        loadResource(6);
                        switch (GameScreen.mode) {
                            case 0:
                                GameScreen.currentNode = 0;
                                GameScreen.updateLevelIndex();
                                // Mode 0 puts the cursor on the highest unlocked node among bits 9
                                // down to 0 of unlockedFlags, or on node 0 when none is set.
                                // Example: unlockedFlags 0b1011 puts it on node 3.
                                for (int i = 9; i >= 0; i--) {
                                    if ((GameScreen.unlockedFlags >> i & 1) > 0) {
                                        GameScreen.currentNode = i;
                                        GameScreen.updateLevelIndex();
                                        break;
                                    }
                                }
                                break;

                            case 3:
                                // Mode 3 starts on node 1. This keeps entryFees[currentNode - 1]
                                // in updateDialog at index 0 or above.
                                GameScreen.currentNode = 1;
                                GameScreen.updateLevelIndex();
                                break;
                            default:
                                break;
                        }
                        GameScreen.frameCount = 0;
                        break;
                }
                GameScreen.createShadeTile(0, 0, 0x32);
                break;

            case 92:
                world.fanListTicks = 0;
                world.fetchCount = 0;
                world.fanDetailOpen = false;
                world.fetchDone = false;
                GameScreen.autoPlay = false;
                // When a fan is required, the list opens on entry required + 2 and the window is
                // scrolled 20 times toward it. Otherwise the list opens at 0.
                if (GameScreen.getRequiredFan() >= 0) {
                    GameScreen.selectedFan = (GameScreen.getRequiredFan() + 2);
                    GameScreen.fanListPage = GameScreen.getRequiredFan() + 2;
                    for (int b = 0; b < 20; b++) {
                        world.scrollWindow();
                    }
                } else {
                    GameScreen.selectedFan = (0);
                    GameScreen.fanListPage = 0;
                }
                GameScreen.createShadeTile(0, 0, 0x32);
                break;

            case 93:
            case 101:
                loadResource(4);
                if (GameScreen.isTipUnseen(0)) {
                    GameScreen.showTip(0);
                }
                loadResource(6);
                // Difficulty goes up one step for every three nodes and is capped at 3. Node 7
                // gives 2, and node 12 gives 4, which becomes 3.
                GameScreen.difficulty = (byte) (GameScreen.currentNode / 3);
                if (GameScreen.difficulty > 3) {
                    GameScreen.difficulty = (byte) 3;
                }
                world.reload();
                GameScreen.createShadeTile(0, 0, 0x32);
                break;

            case 94:
                // releaseResources keeps slot 6, and loadResource(6) is a no-op when the slot is
                // already loaded, so the summary has its images either way.
                releaseResources();
            	loadResource(6);
                world.completeLevel();
                break;

            case 95:
                loadResource(4);
                GameScreen.resetStages();
                world.initSeatCharacters();
                releaseResources();
                GameScreen.unlockScroll = 0;
                GameScreen.selectedSeat = 0;
                GameScreen.updateInfoText();
                GameScreen.createShadeTile(0, 0, 0x32);
                if (GameScreen.isTipUnseen(10) && GameScreen.mode == 3) {
                    GameScreen.showTip(10);
                }
                break;

            case 100:
                world.preparePauseMenu();
                break;

            case 102:
            	GraphicsUtil.stopPlaying();
                GameScreen.optionIndex = 0;
                break;

            case 103:
                GameScreen.createShadeTile(0, 0, 0x3c);
                // Each skill uses two consecutive skillTexts strings, 2i and 2i+1, joined by a
                // line break. If loading left skillTexts null, the exception is caught and no
                // dialog opens.
                if (GameScreen.playerSkill != -1 && GameScreen.skillEnabled) {
                	byte i = GameScreen.playerSkill;
	                try {
	                    showDialog(0xa0, 100, 70, new StringBuffer().append(skillTexts.getString(i << 1)).append("|").append(skillTexts.getString((i << 1) + 1)).toString(), 1, false);
	                } catch (Exception exception) {
	                }
                }
                break;

            case 104:
                world.prepareTableSize();
                break;

            case 105:
                GameScreen.createShadeTile(0, 0, 0x3c);
                showWheelCondition(0x5f);
                break;

            case 115:
                if (GameScreen.isTipUnseen(8)) {
                    GameScreen.showTip(8);
                }
                // The roll uses level 3 while setting 0x5d1 is below 2, and the current difficulty
                // otherwise.
                world.rollChoices(GraphicsUtil.getInt(0x5d1, 0) < 2 ? 3 : (int) GameScreen.difficulty);
                GameScreen.prizesSinking = false;
                GameScreen.prizeShowTick = 0;
                GameScreen.prizeSinkTick = 0;
                GameScreen.menuState = 0;
                GameScreen.boxesShuffling = false;
                GameScreen.boxesPickable = false;
                GameScreen.boxOpenTick = 0;
                GameScreen.boxChosen = false;
                GameScreen.selectedBox = 0;
                GameScreen.rewardDialogShown = false;
                GameScreen.prizesShown = true;
                playSceneMusic((byte) 5);
                break;

            case 117:
                try {
                    // Builds menuCaption from every string of text entry 28. If the entry cannot
                    // be opened, the old caption stays; a failure partway leaves it partly built.
                    DataReader reader = new DataReader(textRes.readEntry(28));
                    GameScreen.menuCaption = "";
                    for (int i = 0; i < reader.count; i++) {
                        GameScreen.menuCaption = new StringBuffer().append(GameScreen.menuCaption).append(reader.getString(i)).toString();
                    }
                    reader.close();
                    textRes.load();
                } catch (Exception e) {
                }
                break;

            case 125:
            	GraphicsUtil.stopPlaying();
            	break;

            default:
                break;
        }

        // The overlay hears of every applied change that reaches this point, after the state's own
        // enter work.
        if (GameCanvas.overlay != null) {
            GameCanvas.overlay.onStateEnter(GameCanvas.currentState);
        }
        loadingScreen.onStateEnter();
    }

    /**
     * Base amount per paying seat. It is 10 in mode 0 and rewardAmounts[difficulty] in mode 3,
     * each doubled while skill 3 is active, and 1 in any other mode. Example: mode 3 at difficulty
     * 2 with the skill gives 50*2 = 100.
     */
    private static int computeReward() {
        switch (GameScreen.mode) {
            case 0:
                return GameScreen.isSkillActive((byte) 3) ? 2 * 10 : 1 * 10;
            case 3:
                return rewardAmounts[GameScreen.difficulty] * (GameScreen.isSkillActive((byte) 3) ? 2 : 1);
        }
        return 1;
    }

    /**
     * The clip name is do_m_ or do_g_, with m when the claiming seat is active, followed by the
     * claim kind. On the short-voice platform nothing more is added. Otherwise a digit follows:
     * always 0 for kinds 1 and 7, and 0 or 1 at even odds for other kinds. Example: kind 4 gives
     * do_m_40 or do_m_41.
     */
    public static void playClaimVoice(int indCode) {
        if (GameScreen.isSeatActive(GameScreen.claimToSeat)) {
            try {
                GraphicsUtil.stopPlaying();
                if(PlatformFlags.shortVoice)	GraphicsUtil.play(new Sound(new StringBuffer().append("do_m_").append(indCode).toString()), false);
                else	GraphicsUtil.play(new Sound(new StringBuffer().append("do_m_").append(indCode).append(indCode!= 1 && indCode != 7 && GameScreen.chance(50) ? "1" : "0").toString()), false);
            } catch (Exception e) {
            }
        } else {
            try {
                GraphicsUtil.stopPlaying();
                if(PlatformFlags.shortVoice)	GraphicsUtil.play(new Sound(new StringBuffer().append("do_g_").append(indCode).toString()), false);
                else	GraphicsUtil.play(new Sound(new StringBuffer().append("do_g_").append(indCode).append(indCode != 1 && indCode != 7 && GameScreen.chance(50) ? "1" : "0").toString()), false);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Picks a clip for the claiming seat's character in two draws. The first gives a from
     * GraphicsUtil.random(0, n - 1), and when a is not 0 the index comes from
     * GraphicsUtil.random(0, a). A one-clip row always plays index 0. An empty row throws inside
     * the try and plays nothing, after the current sound has already been stopped.
     */
    private static void playWinVoice() {
        int a = winVoices[GameScreen.seatCharacters[GameScreen.claimToSeat]].length > 1 ? GraphicsUtil.random(0, winVoices[GameScreen.seatCharacters[GameScreen.claimToSeat]].length - 1) : 0;
        GraphicsUtil.stopPlaying();
        try {
            GraphicsUtil.play(new Sound(winVoices[GameScreen.seatCharacters[GameScreen.claimToSeat]][a == 0 ? 0 : GraphicsUtil.random(0, a)]), false);
        } catch (Exception e) {
        }
    }

    /**
     * Same two-draw pick over selfDrawVoices. State 39 calls it only when the character's row has
     * clips.
     */
    private static void playSelfDrawVoice() {
        int a = selfDrawVoices[GameScreen.seatCharacters[GameScreen.claimToSeat]].length > 1 ? GraphicsUtil.random(0, selfDrawVoices[GameScreen.seatCharacters[GameScreen.claimToSeat]].length - 1) : 0;
        GraphicsUtil.stopPlaying();
        try {
            GraphicsUtil.play(new Sound(selfDrawVoices[GameScreen.seatCharacters[GameScreen.claimToSeat]][a == 0 ? 0 : GraphicsUtil.random(0, a)]), false);
        } catch (Exception e) {
        }
    }

    /**
     * Works out allLosersPay, the score multiplier and the fan list for the finished hand. Bonus
     * points add up. Example: base 2, specialWin 0 and a seat reward give 2 + 168 + 32 = 202.
     */
    private static void scoreWinningHand() {
        // Every loser pays when winFlags bit 1 is set, or when fan 80, 44, 46 or 56 was scored.
        allLosersPay = ((BoardLogic.winFlags & 2) != 0 || BoardLogic.fanCounts[80] > 0 || BoardLogic.fanCounts[44] > 0 || BoardLogic.fanCounts[46] > 0 || BoardLogic.fanCounts[56] > 0);
        // The multiplier starts at the fan total. Each bonus below adds the same amount to it and
        // to totalFan, so the two stay equal.
        scoreMultiplier = (BoardLogic.fanTotal);
        GameScreen.totalFan = (BoardLogic.fanTotal);
        int handCount = 0;
        int opponentCount = 0;
        // handCount counts the winner's discards. opponentCount counts the dealer's discards only
        // when the dealer is not the winner, so a winning dealer leaves it at 0.
        for (int i = 0; i < BoardLogic.discardCount; i++) {
            int seat;
            if ((seat = BoardLogic.discardInfo[i] & 0xf) == BoardLogic.winnerSeat) {
                handCount++;
            } else if (seat == BoardLogic.dealerSeat) {
                opponentCount++;
            }
        }
        // isDead stays true only if no seat in play has a meld.
        boolean isDead = true;
        for (int a = 0; a < (twoPlayers ? 2 : 4); a++) {
            if (GameScreen.seatSprites[a].meldCount > 0) {
                isDead = false;
                break;
            }
        }
        GameScreen.specialWin = -1;
        // With no discard by the winner and no melds anywhere, a claim of kind 7 scores +168 for
        // the dealer (specialWin 0), or +158 for a non-dealer whose drawCount is 0 (specialWin 1).
        if (handCount == 0 && isDead) {
            if (GameScreen.claimKind == 7 && BoardLogic.winnerSeat == BoardLogic.dealerSeat) {
                GameScreen.specialWin = 0;
                scoreMultiplier += 168;
                GameScreen.totalFan += 168;
            }
            if (GameScreen.claimKind == 7 && BoardLogic.winnerSeat != BoardLogic.dealerSeat && GameScreen.activePlayer.drawCount == 0) {
                GameScreen.specialWin = 1;
                scoreMultiplier += 158;
                GameScreen.totalFan += 158;
            }
        }
        // A non-winning dealer with exactly one discard, who is the seat the claim came from,
        // gives specialWin 2 and +108. Because this check comes last, it would replace an earlier
        // specialWin while both bonuses still add up.
        if (opponentCount == 1 && GameScreen.claimFromSeat == BoardLogic.dealerSeat) {
            GameScreen.specialWin = 2;
            scoreMultiplier += 108;
            GameScreen.totalFan += 108;
        }
        // The reward set when state 10 found no discards for the seat adds 32 to the winner's
        // score.
        if (GameScreen.seatSprites[BoardLogic.winnerSeat].reward > 0) {
            scoreMultiplier += 32;
            GameScreen.totalFan += 32;
        }
        // Entry 0 of fanList holds specialWin, or 3 for the seat reward when there is no special
        // win. Every other entry, and entry 0 when neither applies, falls through to -1.
        for (int a = 0; a < GameScreen.fanList.length; a++) {
            switch (a) {
                case 0:
                    if (GameScreen.specialWin >= 0) {
                        GameScreen.fanList[a] = GameScreen.specialWin;
                        continue;
                    } else if (GameScreen.seatSprites[BoardLogic.winnerSeat].reward > 0) {
                        GameScreen.fanList[a] = 3;
                        continue;
                    }

                default:
                    GameScreen.fanList[a] = -1;
            }
        }
        // fanListCount starts at 1 when entry 0 was filled, so scored fans are appended after it.
        // Fans 1 to 80 with a count above 0 are then listed in id order. Example: specialWin 0
        // with fans 12 and 40 gives {0, 12, 40, -1, ...} and a count of 3.
        if (GameScreen.specialWin >= 0 || GameScreen.seatSprites[BoardLogic.winnerSeat].reward > 0) {
            GameScreen.fanListCount = 1;
        } else {
            GameScreen.fanListCount = 0;
        }
        for (int a = 1; a <= 80; a++) {
            if (BoardLogic.fanCounts[a] > 0) {
                GameScreen.fanList[GameScreen.fanListCount] = a;
                GameScreen.fanListCount++;
            }
        }
    }

    /**
     * Only records the target; the switch happens on the next applyState. A later request before
     * then replaces this one, and ready is set so that the change runs its leave and enter work.
     */
    public static void requestState(int targetState) {
        pendingState = targetState;
        ready = true;
    }

    /**
     * Draws text at x 6, y 301 with anchor 20, which is TOP|LEFT in MIDP.
     */
    public static void drawFooter(String text, int color) {
        GraphicsUtil.graphics.setColor(color);
        GraphicsUtil.graphics.drawString(text, 6, 0x12d, 20);
    }

    /**
     * Runs one frame of the current state. An overlay showing its message takes the whole frame, and
     * loadingScreen.paint is skipped with it.
     */
    public final void render(Graphics graphics) {
    	if (overlay != null && overlay.showingMessage) {
            overlay.paintMessage(graphics);
            return;
        }
        // Each case runs one state's frame, usually update, paint and keys, though the order
        // varies. State 0 paints before it updates, so each frame shows the title as of the
        // previous update.
        switch (currentState) {
            case 0:
            	GameScreen.paintTitle(GraphicsUtil.graphics);
            	GameScreen.updateTitle();
            	break;

            case 2:
                world.updateMainMenu();
                world.paintMainMenu(graphics);
                // The ad plugin and the overlay are created on the first main-menu frame and kept
                // for the rest of the run. Until then overlay is null, and the overlay hooks in
                // applyState and render are skipped.
                if (adPlugin == null) {
                    (adPlugin = new AdPluginImpl(this)).start(STA.instance);
                }
                if (overlay == null) {
                    overlay = new ScoreBoardScreen(STA.instance, STA.display, STA.canvas, -6, -7, 240, 320, 38, 64, this);
                }
                break;

            case 4:
                world.handleListKey();
                world.drawListPage(GraphicsUtil.graphics);
                break;

            case 8:
                world.updateSequence();
                GameScreen.paintSequence(graphics);
                world.handleSequenceKeys();
                break;

            case 10:
                world.paintReady(GraphicsUtil.graphics);
                CardSwapScreen.advanceSeatPoses(true, true);
                GameScreen.tickSpeechBubbles();
                // After 18 frames in the ready state (the counter passes 17), the seat's pending
                // tile is discarded and the counter restarts.
                if (++GameScreen.cardFlashTick > 17) {
                    GameScreen.cardFlashTick = 0;
                    GameScreen.startDiscard(GameScreen.seatSprites[BoardLogic.currentSeat].pending);
                }
                break;

            case 11:
            {
                // Picking stops once the swap is confirmed, so no key moves the cursor during the
                // 8-frame confirm animation.
                if (!GameScreen.swapConfirmed) {
                    // 0xffffff from touchedIndex means no slot was picked. Picking the slot already
                    // selected confirms it.
                    if (GameScreen.touchedIndex() != 0xffffff) {
                        if (GameScreen.swapIndex != GameScreen.touchedIndex()) {
                            GameScreen.swapIndex = GameScreen.touchedIndex();
                            playSfx((byte) 1);
                        } else {
                            GameScreen.swapConfirmed = true;
                        }
                    }

                    // -7 goes back to choosing a target (89). -6, -5, 53 ('5') and 103 confirm.
                    // 104, -4 and 54 ('6') step right, and 102, -3 and 52 ('4') step left, both
                    // over the target's open hand slots.
                    switch (GraphicsUtil.keyCode) {

                        case -7:
                            requestState(89);
                            break;

                        case -6:
                        case -5:
                        case 53:
                        case 103:
                            GameScreen.swapConfirmed = true;
                            break;

                        case 104:
                        case -4:
                        case 54:
                            // The open slots are 13 minus three per meld, so with 2 melds the
                            // cursor wraps over 7 slots.
                            GameScreen.swapIndex = GraphicsUtil.next(GameScreen.swapIndex, (13 - GameScreen.seatSprites[GameScreen.activeSeat].meldCount * 3), true);
                            playSfx((byte) 1);
                            break;

                        case 102:
                        case -3:
                        case 52:
                            GameScreen.swapIndex = GraphicsUtil.previous(GameScreen.swapIndex, (13 - GameScreen.seatSprites[GameScreen.activeSeat].meldCount * 3), true);
                            playSfx((byte) 1);
                            break;

                        default:
                            break;
                    }
                }
                GameScreen.paintTable(graphics);
                GameScreen.drawDialog(-1, 1, 110, 238, 100, false, "\u786E\u5B9A", "\u8FD4\u56DE");
                GameScreen.setTileStyle((byte) 4, false);
                BoardLogic.drawHand(graphics, GameScreen.seatSprites[GameScreen.activeSeat].hand, 10, 160 - BoardLogic.tileHeight / 2, GameScreen.swapIndex);
                if (GameScreen.swapConfirmed) {
                    // Frame 15 + swapTick / 2 runs from 15 to 18 during the confirm animation. A
                    // marker is drawn on the picked slot of the target's hand and on the player's
                    // chosen slot.
                    graphics.drawImage(resources[3].getImage(15 + GameScreen.swapTick / 2), 10 + GameScreen.swapIndex * BoardLogic.tileWidth + BoardLogic.tileWidth / 2, 160, 3);
                    CardSwapScreen.computeMeldRowWidth();
                    // The player's slot equal to handSize, while a tile is drawn, is the separate
                    // drawn tile at x 220. Any other slot is offset by the meld row width computed
                    // just before.
                    if (GameScreen.chosenSlot == BoardLogic.handSize && BoardLogic.drawnTile > 0) {
                        graphics.drawImage(resources[3].getImage(15 + GameScreen.swapTick / 2), 0xdc + BoardLogic.tileWidth / 2, 275 + BoardLogic.tileHeight / 2, 3);
                    } else {
                        graphics.drawImage(resources[3].getImage(15 + GameScreen.swapTick / 2), 0 + GameScreen.chosenSlot * BoardLogic.tileWidth + BoardLogic.tileWidth / 2 + CardSwapScreen.meldRowWidth, 275 + BoardLogic.tileHeight / 2, 3);
                    }
                }

                if (GameScreen.swapConfirmed) {
                    // The swap is applied on the eighth confirmed frame, when swapTick reaches 8.
                    // One item comes from stock, or its cost is taken from ingots when none is in
                    // stock, and then the tiles are exchanged.
                    if ((++GameScreen.swapTick / 2) > 3) {
                        GameScreen.swapConfirmed = false;
                        GameScreen.sourceSeat = 1;
                        GameScreen.targetSeat = GameScreen.activeSeat;
                        if (GameScreen.itemStock[GameScreen.selectedItem] > 0) {
                            GameScreen.itemStock[GameScreen.selectedItem]--;
                        } else {
                            GameScreen.ingots -= GameScreen.costOf(GameScreen.selectedItem);
                        }
                        GameScreen.itemUsedThisTurn = true;
                        CardSwapScreen.game.swapTileWithSeat(GameScreen.chosenSlot, GameScreen.activeSeat, GameScreen.swapIndex);
                    }
                }
                break;
            }

            case 12:
                cardSwapScreen.handleWallSwapKeys();
                cardSwapScreen.paintWallSwap(graphics);
                break;

            case 32:
                world.handleTurn();
                GameScreen.paintTable(GraphicsUtil.graphics);
                world.handleInput();
                break;

            case 33:
                world.paintDeal(GraphicsUtil.graphics);
                world.animateSeats();
                break;

            case 34:
                world.updateActions();
                world.paintActions(GraphicsUtil.graphics);
                world.handleActions();
                break;

            case 35:
                world.animateSeats();
                world.handleClaim();
                break;

            case 36:
                world.animateSeats();
                world.drawEatMenu(GraphicsUtil.graphics);
                world.handleEatMenu();
                break;

            case 37:
                world.animateSeats();
                world.drawKongMenu(GraphicsUtil.graphics);
                world.handleKongMenu();
                break;

            case 38:
                GameScreen.paintDrawnGame(GraphicsUtil.graphics);
                world.updateDrawnGame();
                break;

            case 39:
                world.paintClaim(GraphicsUtil.graphics);
                world.handleClaimResult();
                break;

            case 40:
                GameScreen.handlePageKeys();
                world.paintPage(graphics);
                break;

            case 43:
                CardSwapScreen.refreshSeats();
                world.paintResult(GraphicsUtil.graphics);
                GameScreen.handleResult();
                break;

            case 44:
                GameScreen.updateSettle();
                GameScreen.paintSettle(GraphicsUtil.graphics);
                world.handleSettle();
                break;

            case 46:
                world.paintDiscard(GraphicsUtil.graphics);
                CardSwapScreen.advanceSeatPoses(true, true);
                GameScreen.tickSpeechBubbles();
                // Once per discard, at tick 0, the seat's item effect loses one turn and ends when
                // it reaches 0. A discard by the player also advances the round number.
                if (CardSwapScreen.game.discardTick == 0) {
                    if (GameScreen.seatEffectItems[BoardLogic.currentSeat] != -1) {
                        GameScreen.seatEffectTurns[BoardLogic.currentSeat]--;
                        if (GameScreen.seatEffectTurns[BoardLogic.currentSeat] <= 0) {
                            GameScreen.seatEffectItems[BoardLogic.currentSeat] = -1;
                        }
                    }
                    if (BoardLogic.currentSeat == 1) {
                        GameScreen.roundNumber++;
                    }
                }
                CardSwapScreen.game.discardTick++;
                // Tick 12 marks the tile as landed. Tick 13 records it as the seat's last discard,
                // finishes the discard and resets the tick.
                if (CardSwapScreen.game.discardTick > 11) {
                    GameScreen.discardLanded = true;
                }
                if (CardSwapScreen.game.discardTick > 12) {
                    if (GameScreen.voiceEnabled && PlatformFlags.shortVoice) {
                    	playSfx((byte) 14);
                    }
                    CardSwapScreen.game.discardTick = 0;
                    GameScreen.lastDiscards[BoardLogic.currentSeat] = GameScreen.currentCard;
                    CardSwapScreen.game.discardCurrent();
                }
                break;

            case 80:
                world.updatePreDeal();
                world.paintPreDeal(graphics);
                break;

            case 81:
            {
                Graphics g = GraphicsUtil.graphics;
                GameScreen.paintTableBackground(g);
                GameScreen.drawWall(g);
                GameScreen.drawSeatFigures(true);
                GameScreen.paintDealFlash();
                // Timeline of state 81: white flashes on frames 1, 3 and 5, resultReady on frame
                // 7, and state 33 requested on frame 25.
                switch (++GameScreen.resultTick) {
                    case 1:
                    case 3:
                    case 5:
                        GameScreen.flashColor = 0xffffff;
                        break;

                    case 7:
                        GameScreen.resultReady = true;
                        break;

                    case 25:
                        requestState(33);
                        break;

                    default:
                        break;
                }
                break;
            }

            case 82:
                world.updateRound();
                world.paintRound(graphics);
                world.handleRound();
                break;

            case 83:
                GameScreen.updateCondition();
                world.paintCondition(graphics);
                break;

            case 86:
                cardSwapScreen.handleItemListKeys();
                CardSwapScreen.paintItemMenu(graphics);
                break;

            case 87:
                handleDialogKey(true);
                CardSwapScreen.paintItemMenu(graphics);
                updateDialog();
                break;

            case 88:
                handleDialogKey(true);
                CardSwapScreen.paintItemMenu(graphics);
                updateDialog();
                break;

            case 89:
                cardSwapScreen.onChooseTarget();
                GameScreen.paintTable(graphics);
                // In a two-player game the marker uses position row 3 instead of the seat's own
                // row.
                graphics.drawImage(resources[0].getImage(44), GameScreen.seatLabelPos[(twoPlayers ? 3 : GameScreen.activeSeat)][0], GameScreen.seatLabelPos[(twoPlayers ? 3 : GameScreen.activeSeat)][1], 17);

                // The dialog is advanced and drawn only while CardSwapScreen has a message up.
                // Closing it clears messageShown through updateDialog's case 89.
                if (CardSwapScreen.messageShown) {
                    updateDialog();
                }

                GameScreen.drawLeftSoft(0, "\u786E\u5B9A");
                GameScreen.drawRightSoft(GameScreen.BUTTON_CANCEL, "\u53D6\u6D88");
                break;

            case 90:
                GameScreen.paintTable(graphics);
                // In a two-player game, target seat 0 is drawn at icon row 3. Frames 15 and up
                // follow effectTick / 2.
                graphics.drawImage(resources[3].getImage(15 + cardSwapScreen.effectTick / 2), GameScreen.seatIconPos[(twoPlayers && GameScreen.targetSeat == 0 ? 3 : GameScreen.targetSeat)][0], GameScreen.seatIconPos[(twoPlayers && GameScreen.targetSeat == 0 ? 3 : GameScreen.targetSeat)][1], 17);
                cardSwapScreen.effectTick++;
                // On tick 7 the item takes effect on the target. The target's effect item is set,
                // together with that item's turn count.
                if (cardSwapScreen.effectTick >= 7) {
                    playSfx((byte) 4);
                    GameScreen.seatEffectItems[GameScreen.targetSeat] = GameScreen.selectedItem;
                    GameScreen.seatEffectTurns[GameScreen.targetSeat] = GameScreen.itemEffectTurns[GameScreen.selectedItem];
                    // When the player is the target, a message dialog opens and state 106 waits
                    // for it; closing that dialog requests 32. Any other target goes straight back
                    // to 32.
                    if (GameScreen.targetSeat == 1) {
                        if (twoPlayers) {
                            showDialog(160, 0x77, 0, new StringBuffer().append("\u5BF9\u5BB6\u5BF9\u672C\u5BB6\u4F7F\u7528@").append(GameScreen.getItemName((int) GameScreen.selectedItem)).append("@\uFF0C\u6548\u679C\uFF1A").append(GameScreen.getItemDescription((int) GameScreen.selectedItem)).toString(), 0, false);
                        } else {
                            // In a four-player game the message starts with one of three prefixes,
                            // chosen by whether sourceSeat is 0, 2 or another seat.
                            showDialog(160, 0x77, 0, new StringBuffer().append((GameScreen.sourceSeat == 0 ? "\u4E0B\u5BB6" : (GameScreen.sourceSeat == 2 ? "\u4E0A\u5BB6" : "\u5BF9\u5BB6"))).append("\u5BF9\u672C\u5BB6\u4F7F\u7528@").append(GameScreen.getItemName((int) GameScreen.selectedItem)).append("@\uFF0C\u6548\u679C\uFF1A").append(GameScreen.getItemDescription((int) GameScreen.selectedItem)).toString(), 0, false);
                        }
                        requestState(106);
                        break;
                    }
                    requestState(32);
                }
                break;

            case 91:
                if (GameScreen.mode == 0) {
                    world.handleMapInput();
                } else {
                    world.handleArenaInput();
                }
                world.paintMap(GraphicsUtil.graphics);
                world.updateMap();
                break;

            case 92:
                world.updateFanList();
                world.paintFanList(GraphicsUtil.graphics);
                world.handleFanListKeys();
                break;

            case 93:
                world.handleStoryKeys();
                world.paintStory(GraphicsUtil.graphics);
                break;

            case 94:
                world.updateSummary();
                world.paintSummary(GraphicsUtil.graphics);
                world.handleSummary();
                break;

            case 95:
                world.updateSeatSelect();
                world.paintSeatSelect(GraphicsUtil.graphics);
                break;

            case 100:
                world.updatePauseMenu();
                world.paintPauseMenu(graphics);
                break;

            case 101:
                world.handlePostStoryKeys();
                world.paintStory(GraphicsUtil.graphics);
                break;

            case 102:
                world.updateSettings();
                world.paintSettings(GraphicsUtil.graphics);
                break;

            case 103:
                GameScreen.updateSkillDialog();
                world.paintSkillDialog(graphics);
                break;

            case 104:
                world.updateTableSize();
                world.paintTableSize(GraphicsUtil.graphics);
                break;

            case 105:
                GameScreen.updateConditionInfo();
                world.paintConditionInfo(graphics);
                break;

            case 106:
                handleDialogKey(true);
                GameScreen.paintTable(graphics);
                updateDialog();
                break;

            case 115:
                GameScreen.updateBonus();
                world.paintBonus(graphics);
                world.handleBonus();
                break;

            case 117:
                GameScreen.paintCredits();
                break;

            // Promotion screen for three other games. It has a scrolling banner, a blinking sign,
            // a picture revealed by a shrinking grid, a border traced by a moving trail, page
            // indicators and swinging arrows. promotedGame, from 1 to 3, selects the title,
            // picture and slogans.
            case 125:
            {
                Graphics g = graphics;
                GraphicsUtil.clearScreen(0);
                g.setColor(0x666666);
                g.fillRect(0, 0, 240, 22);
                g.fillRect(0, 298, 240, 22);
                g.setColor(0x333333);
                g.fillRect(1, 1, 238, 20);
                g.fillRect(1, 299, 238, 20);

                // moreGameImages stays null until loadMoreGame runs, so that method must be called
                // before this state's first frame.
                Image frame = moreGameImages.getImage(9);
                g.setClip(0, 5, 240, frame.getHeight());
                g.setColor(0xffffff);
                g.drawImage(frame, bannerScrollX, 5, 20);
                // The banner moves 2 pixels left per frame and restarts at x 240 once it is fully
                // past the left edge.
                bannerScrollX -= 2;
                if (bannerScrollX < -frame.getWidth()) {
                    bannerScrollX = 240;
                }
                g.setClip(0, 0, 240, 320);
                signBlinkTick++;
                // getImage also makes the frame the bank's current image
                moreGameImages.getImage(2);
                // Frame 2 holds two images stacked. The top half shows for 4 frames and the bottom
                // half for 7 frames, after which the counter restarts at 0.
                if (signBlinkTick < 5) {
                    g.drawRegion(moreGameImages.image, 0, 0, moreGameImages.image.getWidth(), moreGameImages.image.getHeight() / 2, 0, 4, 0x13c - moreGameImages.image.getHeight() / 2, 20);
                } else {
                    g.drawRegion(moreGameImages.image, 0, moreGameImages.image.getHeight() / 2, moreGameImages.image.getWidth(), moreGameImages.image.getHeight() / 2, 0, 4, 0x13c - moreGameImages.image.getHeight() / 2, 20);
                }
                g.setClip(0, 0, 240, 320);
                if (signBlinkTick > 10) {
                    signBlinkTick = 0;
                }
                // Frame 7 is split side by side. Its half is drawn with anchor 36, BOTTOM|LEFT, so
                // it sits on y 316 in the lower right corner.
                moreGameImages.getImage(7);
                // openedForExit draws the right half of frame 7 instead of the left.
                g.drawRegion(moreGameImages.image, openedForExit ? (moreGameImages.image.getWidth() / 2) : 0, 0, moreGameImages.image.getWidth() / 2, moreGameImages.image.getHeight(), 0, 236 - moreGameImages.image.getWidth() / 2, 0x13c, 36);
                g.setClip(0, 0, 240, 320);
                String gameTitle = "";
                if (promotedGame == 1) {
                    gameTitle = "\u65B0\u660E\u661F\u6597\u5730\u4E3B2010";
                } else if (promotedGame == 2) {
                    gameTitle = "\u753B\u4E2A\u5708\u5708\u8BC5\u5492\u4F60";
                } else if (promotedGame == 3) {
                    gameTitle = "\u6781\u54C1\u8C61\u68CB2011";
                }
                // Title in white with a red outline, centred on x 120 by anchor 17 (TOP|HCENTER).
                drawOutlinedText(gameTitle, 120, 0x25, 17, 0xffffff, 0xff0000);
                // Pictures are frames 4, 5 and 6 for games 1, 2 and 3.
                Image picture = moreGameImages.getImage(4 + promotedGame - 1);
                g.drawImage(picture, 120, 0x46, 17);
                int pictureX = (240 - picture.getWidth()) / 2;
                g.setClip(pictureX, 0x46, picture.getWidth(), picture.getHeight());
                g.setColor(0);
                // A 9 by 11 grid of 30 by 32 black cells covers the picture. Each cell's width is
                // col + row + 33 - subTick and its height col + row + 35 - subTick, clamped to 30
                // and 32, so the cells nearest the top left shrink first. A cell disappears once a
                // size turns negative, and all are gone by subTick 52.
                for (int col = 0; col < 9; col++) {
                    for (int row = 0; row < 11; row++) {
                        int cellWidth = ((col + row) + 30 - subTick) + 3;
                        int cellHeight = ((col + row) + 32 - subTick) + 3;
                        if ((cellWidth >= 0) && (cellHeight >= 0)) {
                            if (cellWidth > 30) {
                                cellWidth = 30;
                            }
                            if (cellHeight > 32) {
                                cellHeight = 32;
                            }
                            // Insets keep a shrinking cell centred in its place. Example: at
                            // subTick 10, cell (0,0) is 23 by 25 with insets (30-23)>>1 = 3 and
                            // (32-25)>>1 = 3.
                            int insetX = 0x1e - cellWidth >> 1;
                            int insetY = (0x20 - cellHeight) >> 1;
                            g.fillRect(pictureX + (col * 30) + insetX, 70 + (row * 32) + insetY, cellWidth, cellHeight);
                        }
                    }
                }
                subTick++;
                g.setClip(0, 0, 240, 320);
                // The trail is built on first use: 16 points all at the picture's top left corner,
                // heading down. Its box is the picture bounds widened by 3 on the left and top.
                if (snakePoints == null) {
                    snakePoints = new int[0x10][2];
                    snakeDx = 0;
                    snakeDy = 2;
                    boxLeft = (240 - picture.getWidth()) / 2 - 3;
                    boxTop = 0x43;
                    boxRight = (240 + picture.getWidth()) / 2;
                    boxBottom = 70 + picture.getHeight();
                    for (int i2 = 0; i2 < snakePoints.length; i2++) {
                        snakePoints[i2][0] = (240 - picture.getWidth()) / 2 - 3;
                        snakePoints[i2][1] = 0x43;
                    }
                }
                // The trail makes three moves per frame. The head turns at the corners, so it runs
                // down the left edge, right along the bottom, up the right edge and left along the
                // top.
                for (int i2 = 0; i2 < 3; i2++) {
                    if ((snakePoints[0][0] < boxLeft + 2) && (snakePoints[0][1] < boxTop + 10)) {
                        snakeDx = 0;
                        snakeDy = 2;
                    } else if ((snakePoints[0][1] <= boxTop) && (snakePoints[0][0] < boxRight + 10)) {
                        snakeDx = -2;
                        snakeDy = 0;
                    }
                    if ((snakePoints[0][0] >= boxRight) && (snakePoints[0][1] > boxBottom - 10)) {
                        snakeDx = 0;
                        snakeDy = -2;
                    } else if ((snakePoints[0][1] >= boxBottom) && (snakePoints[0][0] > boxLeft - 10)) {
                        snakeDx = 2;
                        snakeDy = 0;
                    }
                    snakePoints[0][0] += snakeDx;
                    snakePoints[0][1] += snakeDy;
                    // Every point takes the place of the one ahead of it, so the 16 points follow
                    // the head as a tail.
                    for (int i5 = snakePoints.length - 1; i5 >= 1; i5--) {
                        snakePoints[i5][0] = snakePoints[i5 - 1][0];
                        snakePoints[i5][1] = snakePoints[i5 - 1][1];
                    }
                    // When the tail's last point sits exactly on an edge, the edges already
                    // covered are filled in as solid 2-pixel lines, so the border builds up behind
                    // the trail.
                    int i5 = snakePoints.length - 1;
                    if (snakePoints[i5][0] == boxLeft) {
                        g.setColor(0xff6633);
                        g.fillRect(boxLeft, boxTop, 2, snakePoints[i5][1] - boxTop);
                    } else if (snakePoints[i5][1] == (boxBottom + 1)) {
                        g.setColor(0xff6633);
                        g.fillRect(boxLeft, boxTop, 2, ((boxBottom + 1) - boxTop));
                        g.fillRect(boxLeft, (boxBottom + 1), snakePoints[i5][0] - boxLeft, 2);
                    } else if (snakePoints[i5][0] == (boxRight + 1)) {
                        g.setColor(0xff6633);
                        g.fillRect(boxLeft, boxTop, 2, ((boxBottom + 1) - boxTop));
                        g.fillRect(boxLeft, (boxBottom + 1), (boxRight + 3 - boxLeft), 2);
                        g.fillRect((boxRight + 1), snakePoints[i5][1], 2, ((boxBottom + 1) - snakePoints[i5][1]));
                    } else if (snakePoints[i5][1] == boxTop) {
                        g.setColor(0xff6633);
                        g.fillRect(boxLeft, boxTop, 2, ((boxBottom + 1) - boxTop));
                        g.fillRect(boxLeft, (boxBottom + 1), (boxRight + 3 - boxLeft), 2);
                        g.fillRect((boxRight + 1), boxTop, 2, ((boxBottom + 1) - boxTop));
                        g.fillRect(snakePoints[i5][0], boxTop, (boxRight + 3 - snakePoints[i5][0]), 2);
                    }
                    for (int i6 = 0; i6 < snakePoints.length; i6++) {
                        // Colour of the tail: 0xff6633 plus 0x1300 for every two points from the
                        // end. The head gets 8*0x1300, which makes 0xfffe33, and the last point
                        // stays 0xff6633.
                        g.setColor(0xff6633 + (((snakePoints.length - i6) / 2) * 4864));
                        g.fillRect(snakePoints[i6][0], snakePoints[i6][1], 2, 2);
                    }
                    // A white double frame is drawn while the head is in the first 20 pixels of
                    // the top edge, next to the corner.
                    if ((snakePoints[0][0] >= boxLeft + 2) && (snakePoints[0][0] <= boxLeft + 20) && (snakePoints[0][1] < boxTop + 10)) {
                        g.setColor(0xffffff);
                        g.drawRect((240 - picture.getWidth()) / 2 - 2, 0x44, picture.getWidth() + 1 + 2, picture.getHeight() + 1 + 2);
                        g.drawRect((240 - picture.getWidth()) / 2 - 3, 0x43, picture.getWidth() + 5, picture.getHeight() + 5);
                    }
                    // When the head reaches the corner column again, the next game is shown and
                    // the grid reveal restarts.
                    if ((snakePoints[0][0] == boxLeft + 2) && (snakePoints[0][1] < boxTop + 10)) {
                        promotedGame = (promotedGame == 3 ? 1 : promotedGame + 1);
                        subTick = 0;
                    }
                }
                g.setColor(0xffffff);
                // A white strip above the picture's bottom edge holds three indicators; the
                // current game's indicator is red and marked with frame 8.
                g.fillRect(boxLeft + 2, boxBottom - 10, 0x38, 10);
                Image indicatorDigits = moreGameImages.getImage(3);
                for (int indicator = 0; indicator < 3; indicator++) {
                    if (promotedGame - 1 == indicator) {
                        g.setColor(0xff0000);
                    } else {
                        g.setColor(0x333333);
                    }
                    g.fillRect((boxLeft + indicator * 18) + 4, boxBottom - 9, 0x11, 8);
                    if (promotedGame - 1 == indicator) {
                        g.drawImage(moreGameImages.getImage(8), boxLeft + indicator * 18 + 10, boxBottom - 9, 36);
                    }
                    int indicatorX = boxLeft + indicator * 0x12 + 10;
                    int indicatorY = boxBottom - 7;
                    // Each indicator shows one 4-pixel-wide column of frame 3. The column is
                    // picked by shifting the image 4 pixels per indicator under a 4 by 5 clip.
                    GraphicsUtil.graphics.setClip(indicatorX, indicatorY, 4, 5);
                    GraphicsUtil.graphics.drawImage(indicatorDigits, indicatorX - (indicator << 2), indicatorY, 20);
                    GraphicsUtil.graphics.setClip(0, 0, 240, 0x140);
                }
                g.setColor(0xffffff);
                g.drawRect((240 - picture.getWidth()) / 2 - 1, 0x45, picture.getWidth() + 1, picture.getHeight() + 1);
                g.drawRect((240 - picture.getWidth()) / 2 - 4, 0x42, picture.getWidth() + 7, picture.getHeight() + 7);
                int leftArrowX = (240 - picture.getWidth()) / 2 - 20;
                int rightArrowX = (240 + picture.getWidth()) / 2 + 20;
                int arrowY = 0x46 + picture.getHeight() / 2;
                // arrows on both sides swing back and forth
                g.drawImage(moreGameImages.getImage(0), leftArrowX - arrowSwing, arrowY, 6);
                // The right arrow is the same image rotated 180 degrees (transform 3). It is
                // anchored with 10, VCENTER|RIGHT, while the left arrow uses 6, VCENTER|LEFT.
                g.drawRegion(moreGameImages.getImage(0), 0, 0, moreGameImages.image.getWidth(), moreGameImages.image.getHeight(), 3, rightArrowX + arrowSwing, arrowY, 10);
                arrowSwing += arrowSwingStep;
                // arrowSwing swings between 0 and 5.
                if (arrowSwing >= 5 || arrowSwing <= 0) {
                    arrowSwingStep = -arrowSwingStep;
                }
                // Three slogan lines for the current game start 15 pixels below the picture's
                // height (taken from frame 4) and are spaced 23 pixels apart.
                int sloganY = 0x46 + moreGameImages.getImage(4).getHeight() + 15;
                for (int line = 0; line < 3; line++) {
                    drawOutlinedText(promotedGameSlogans[promotedGame - 1][line], 120, sloganY, 17, 0xffffff, 0x6699);
                    sloganY = sloganY + 18 + 5;
                }
                switch (GraphicsUtil.keyCode) {
                    case -7:
                        // With openedForExit the right soft key ends the app; otherwise it returns
                        // to state 2 and frees the images.
                        if (openedForExit) {
                            // Exiting from here ends the MIDlet at once, and the images are not
                            // released.
                            STA.instance.notifyDestroyed();
                            break;
                        }
                        requestState(2);
                        moreGameImages.release();
                        break;

                    case -6:
                        // The left soft key, fire and '5' all open the URL stored in the app
                        // property Tj<n>Url for the shown game, passing the negation of
                        // openedForExit.
                        STA.openUrl(STA.instance.getAppProperty(new StringBuffer().append("Tj").append(promotedGame).append("Url").toString()), !openedForExit);
                        break;

                    case -5:
                    case 53:
                        STA.openUrl(STA.instance.getAppProperty(new StringBuffer().append("Tj").append(promotedGame).append("Url").toString()), !openedForExit);
                        break;

                    case -4:
                    case -2:
                    case 54:
                    case 56:
                        // Moving to the next or previous game wraps between 1 and 3. It puts the
                        // trail head back at the corner heading down and restarts the grid reveal.
                        promotedGame = (promotedGame == 3 ? 1 : promotedGame + 1);
                        snakePoints[0][0] = (240 - picture.getWidth()) / 2 - 3;
                        snakePoints[0][1] = boxTop;
                        snakeDx = 0;
                        snakeDy = 2;
                        subTick = 0;
                        break;

                    case -3:
                    case -1:
                    case 50:
                    case 52:
                        promotedGame = (promotedGame == 1 ? 3 : promotedGame - 1);
                        snakePoints[0][0] = (240 - picture.getWidth()) / 2 - 3;
                        snakePoints[0][1] = boxTop;
                        snakeDx = 0;
                        snakeDy = 2;
                        subTick = 0;
                        break;

                    default:
                        break;
                }
                break;
            }

            default:
                break;
        }

        // The overlay paints on top of every state frame, and the loading screen paints after it.
        if (overlay != null) {
            overlay.paintState(currentState, graphics);
        }
        loadingScreen.paint();
    }

    /**
     * Releases the images of the sprite cache and of every loaded slot except 6, and keeps every
     * bank in its slot. It then asks the VM to collect garbage.
     */
    public static void releaseResources() {
        if (Sprites.cache != null) {
            Sprites.cache.release();
        }
        for (int i = 0; i < 10; i++) {
            if (i != 6 && resources[i] != null) {
                resources[i].release();
            }
        }
        System.gc();
    }

    /**
     * Splits str into lines at '|' and newline, and wherever the running width of drawn characters
     * passes maxWidth; the overflowing character starts the next line. Example: maxWidth 30 with
     * 12-pixel characters turns "abcd" into "ab" and "cd". A trailing break leaves an empty last
     * line, and an empty str gives one empty line.
     */
    public static String[] wrapText(String str, char delimiter, int maxWidth) {
        int start = 0;
        int end = 0;
        int width = 0;
        int len = str.length();
        if (splitBuffer == null) {
            splitBuffer = new Vector();
        }
        splitBuffer.removeAllElements();

        for (; end < len; end++) {
            char c = str.charAt(end);
            boolean isDelimiter = false;
            // Characters listed in GameScreen.markers are not drawn, so they add no width.
            for (int i = 0; i < GameScreen.markers.length; i++) {
                if (String.valueOf(c).equals(GameScreen.markers[i])) {
                    isDelimiter = true;
                    break;
                }
            }

            if (!isDelimiter) {
                width += GraphicsUtil.font.charWidth(c);
            }

            // The break character itself is dropped, and the width count starts again from 0.
            if (c == '|' || c == '\n') {
                splitBuffer.addElement(str.substring(start, end));
                width = 0;
                start = end + 1;
            } else if (width > maxWidth) {
                splitBuffer.addElement(str.substring(start, end));
                width = GraphicsUtil.font.charWidth(c);
                start = end;
            }
        }

        // Whatever follows the last break becomes the final line, even when it is empty.
        splitBuffer.addElement(str.substring(start, end));
        int size = splitBuffer.size();
        String[] arr = new String[size];
        for (int i = 0; i < size; i++) {
            arr[i] = (String) splitBuffer.elementAt(i);
        }

        // a line that leaves a colour mark open closes it and reopens it on the next line
        for (int i = 0; i < arr.length; i++) {
            // An odd number of markers means a mark is left open. The same marker is added to
            // close it and then put in front of the next line to reopen it there.
            if (GameScreen.countMarkers(arr[i]) % 2 == 1) {
                // On the help screen, open '#' and '@' marks are not carried over; other markers
                // are.
                if (!GameScreen.isHelpScreen() || (!GameScreen.markers[GameScreen.lastMarkerIndex(arr[i])].equals("#") && !GameScreen.markers[GameScreen.lastMarkerIndex(arr[i])].equals("@"))) {
                    arr[i] += GameScreen.markers[GameScreen.lastMarkerIndex(arr[i])];
                    if (i < arr.length - 1) {
                        arr[i + 1] = GameScreen.markers[GameScreen.lastMarkerIndex(arr[i])] + arr[i + 1];
                    }
                }
            }
        }

        // The buffer is emptied and dropped after each call, so the next call creates it again.
        splitBuffer.removeAllElements();
        splitBuffer = null;
        System.gc();
        return arr;
    }

    /**
     * Sets up the next dialog: it restarts the open animation and re-wraps the text. halfHeight is
     * used when text is null. mode 0 has no buttons, 1 has one, 2 has two.
     */
    public static void showDialog(int centerY, int halfWidth, int halfHeight, String text, int mode, boolean flag) {
        // A dialog that is still closing is sent back to the opening phase, and its close handling
        // in updateDialog never runs. The count of frames shown also restarts.
        if (dialogState == 1) {
            dialogState = 0;
        }

        if (dialogTick != 0) {
            dialogTick = 0;
        }

        if (text != null && GameScreen.textWidth(text) < 230) {
            dialogHalfWidth = GameScreen.textWidth(text) / 2 + 5;
        }

        // Clearing dialogAutoCloses means a new dialog never closes by itself until the flag is set
        // again.
        dialogAutoCloses = false;
        dialogMode = mode;
        dialogY = centerY;
        // The caller's half width only matters for a dialog without text; with text, the width is
        // recomputed from the widest line further down.
        dialogHalfWidth = halfWidth;
        layoutDialog();
        dialogHalfHeight = halfHeight;
        wrappedLines = null;

        if (text != null) {
            // The wrap width is 240 - 2*dialogX - 40. With half width 119, layoutDialog gives
            // dialogX 2 and lines of up to 196 pixels.
            wrappedLines = wrapText(text, '|', 240 - (dialogX << 1) - 40);
            // Fewer than 3 lines count as 3, and otherwise the count is lines + 2. Then half
            // height = count*19/2 + 10, capped at 160. Example: 1 or 2 lines give 57/2 + 10 = 38,
            // and 3 lines give 95/2 + 10 = 57.
            dialogHalfHeight = wrappedLines.length < 3 ? 3 : wrappedLines.length + 2;
            dialogHalfHeight = dialogHalfHeight * 19 / 2 + 10;
            if (dialogHalfHeight > 160) {
                dialogHalfHeight = 160;
            }
        }

        // Any button mode adds 17 pixels to the half height, for the button row.
        if (mode != 0) {
            dialogHalfHeight += 17;
        }

        // dialogHalfHeight is half the frame height around centre dialogY. Keeping dialogY at least
        // that large stops the top edge going above 0. clampDialogHeight keeps the bottom edge within
        // 320.
        if (dialogY <= dialogHalfHeight) {
            dialogY = dialogHalfHeight;
        }

        // Runs after the top-edge fix, so a dialog taller than the screen keeps its top at 0 and
        // loses height at the bottom.
        clampDialogHeight();
        if (text == null) {
            return;
        }

        int width = 0;
        for (int i = 0; i < wrappedLines.length; i++) {
            if (GameScreen.textWidth(wrappedLines[i]) > width) {
                width = GameScreen.textWidth(wrappedLines[i]);
            }
        }

        // Half width is half the widest line plus 20. A one-button dialog under 32 is widened to
        // 37, and a two-button dialog under 118 to 123, which layoutDialog then caps at 118.
        dialogHalfWidth = width / 2 + 20;
        switch (mode) {
            case 1: // OK button
                if (dialogHalfWidth < 32) {
                    dialogHalfWidth = 37;
                }
                break;
            case 2: { // OK and cancel buttons
                if (dialogHalfWidth < 118) {
                    dialogHalfWidth = 123;
                }
                break;
            }
            default:
                break;
        }
        layoutDialog();
        clampDialogHeight();
    }

    /**
     * Draws the wrapped lines in 0x943b23 with marker handling. wrappedLines must be non-null and
     * non-empty, which updateDialog checks before calling.
     */
    public static void drawDialog() {
        int a = 0;
        if ((dialogMode == 0 || dialogMode == 1)) {
            a = 0;
        } else {
            a = -17;
        }

        // A single line is centred horizontally at y = dialogY - 3. Several lines start at dialogX
        // + 20, 19 pixels apart, from dialogY - 19*n/2 + 5; 3 lines start at dialogY - 23. In mode
        // 2 all text moves up 17 pixels.
        if (wrappedLines.length == 1) {
            GameScreen.drawMarkedText(wrappedLines[0], (240 - GraphicsUtil.font.stringWidth(wrappedLines[0])) / 2, dialogY - 9 + a + 6, 0x943b23, 20, (byte) 2);
        } else {
            int strHeight = dialogY - 19 * wrappedLines.length / 2 + 5;
            for (int i = 0; i < wrappedLines.length; i++) {
                GameScreen.drawMarkedText(wrappedLines[i], dialogX + 20, strHeight + i * 19 + a, 0x943b23, 20, (byte) 2);
            }
        }
    }

    /**
     * Advances the dialog one frame and draws it, and must be called once per frame by the state
     * that shows it. It returns true only while the dialog is fully shown. Phase 0 grows the frame
     * over five calls. Phase 2 draws the frame, the buttons and the text. Phase 1 shrinks the
     * frame, runs the current state's follow-up when it is closed, and then resets the step, tick
     * and choice.
     */
    public static boolean updateDialog() {
        switch (dialogState) {
            case 0: {
                if (stepDialog((byte) 0)) {
                    dialogState = 2;
                }
                break;
            }
            case 1: {
                if (stepDialog((byte) 1)) {
                    // The label lets an inner case leave the whole follow-up switch, as state 43
                    // does when it asks its retry question.
                    dialogAction:
                    switch (currentState) {
                        // On the main menu only the exit question leads anywhere: choice 1 saves
                        // and requests state 123.
                        case 2: {
                            if (GameScreen.lockedModeDialogOpen) {
                                GameScreen.lockedModeDialogOpen = false;
                            }
                            if (GameScreen.welcomeDialogOpen) {
                                GameScreen.welcomeDialogOpen = false;
                            }
                            if (GameScreen.exiting) {
                                GameScreen.exiting = false;
                                if (dialogChoice == 1) {
                                    GameScreen.saveState();
                                    requestState(123);
                                }
                            }
                            break;
                        }

                        case 32: {
                            // Marks tip 4 seen; by short-circuit evaluation, tip 5 is marked only
                            // when that call returns false.
                            if (!GameScreen.markTipSeen(4) && GameScreen.markTipSeen(5)) {
                            }
                            break;
                        }

                        case 43:
                        {
                            // Closing the result goes to the bonus (115) when one is available.
                            // Otherwise, in mode 3 after a lost wheel challenge with chips left, a
                            // retry question opens first and the labeled break holds the move to
                            // 44 until it is answered.
                            if (world.bonusAvailable()) {
                                requestState(115);
                                break;
                            }
                            switch (GameScreen.menuAnimIndex) {
                                case 0: {
                                    if (GameScreen.mode == 3 && !GameScreen.isWheelChallengeWon() && GameScreen.chips > 0) {
                                        GameScreen.menuAnimIndex = 1;
                                        showDialog(160, 0x77, 0, "\u662f\u5426\u91cd\u65b0\u6311\u6218\u5f53\u524d\u8f6c\u76d8\u6761\u4ef6\uff1f", 2, false);
                                        break dialogAction;
                                    }
                                    break;
                                }

                                // The answer to the retry question: choice 1 clears wheelPending
                                // and any other choice sets it. The state then moves on to 44.
                                case 1: {
                                    GameScreen.menuAnimIndex++;
                                    switch (dialogChoice) {
                                        case 1: {
                                            GameScreen.wheelPending = false;
                                            break;
                                        }

                                        default: {
                                            GameScreen.wheelPending = true;
                                            break;
                                        }
                                    }
                                    break;
                                }

                                default:
                                    break;
                            }
                            requestState(44);
                            break;
                        }

                        case 44: {
                            if (GameScreen.markTipSeen(11)) {
                            }
                            break;
                        }

                        case 80: {
                            // After tip 2, a pending phaseNext with an exit request leads to the
                            // fan list (92).
                            if (!GameScreen.markTipSeen(2) && GameScreen.phaseNext) {
                                GameScreen.phaseNext = false;
                                if (GameScreen.exitRequested) {
                                    GameScreen.exitRequested = false;
                                    requestState(92);
                                }
                            }
                            break;
                        }

                        case 82: {
                            // When markTipSeen(9) returns true, the wheel condition dialog follows
                            // at once.
                            if (GameScreen.markTipSeen(9)) {
                                showWheelCondition(100);
                            }
                            break;
                        }

                        // The condition screen closes to the fan list on an exit request, and
                        // otherwise goes to 80.
                        case 83: {
                            if (GameScreen.exitRequested) {
                                GameScreen.exitRequested = false;
                                requestState(92);
                            } else {
                                requestState(80);
                            }
                            break;
                        }

                        case 86: {
                            if (GameScreen.useCard) {
                                if (GameScreen.markTipSeen(3)) {
                                }
                                break;
                            }
                            if (GameScreen.handStarted && GameScreen.markTipSeen(6)) {
                            }
                            break;
                        }

                        case 87: {
                            switch (GameScreen.canUse((byte) (GameScreen.itemListCursor + GameScreen.firstListedItemId()))) {
                                case 3: {
                                    // After the not-enough message, purchase screen 2 opens when
                                    // setting 0x5d1 is 2 or more. The item list (86) is requested
                                    // either way.
                                    if (GraphicsUtil.getSetting(0x5d1, 0) >= 2) {
                                        world.showPurchase((byte) 2);
                                    }
                                    break;
                                }

                                default:
                                    break;
                            }
                            requestState(86);
                            break;
                        }

                        case 88: {
                            // After a successful use, a selected card goes to the deal (33) and
                            // otherwise back to the list.
                            if (GameScreen.selectedCard >= 0) {
                                requestState(33);
                            } else {
                                requestState(86);
                            }
                            break;
                        }

                        case 89: {
                            CardSwapScreen.messageShown = false;
                            break;
                        }

                        case 91: {
                            // Map dialogs are chained by flags. Closing the fee-paid message
                            // enters the round (82). The relief message sets chips to 50. A
                            // locked-node question in mode 3 answered with 1 charges the fee, or
                            // shows a refusal.
                            if (!GameScreen.markTipSeen(1)) {
                                GameScreen.feeRefusedDialogOpen = false;
                                if (GameScreen.feePaidDialogOpen) {
                                    GameScreen.feePaidDialogOpen = false;
                                    requestState(82);
                                    break;
                                }
                                if (GameScreen.reliefDialogOpen) {
                                    GameScreen.reliefDialogOpen = false;
                                    GameScreen.chips = 50;
                                }
                                if (GameScreen.lockedMessage) {
                                    GameScreen.lockedMessage = false;
                                    if (GameScreen.mode == 3) {
                                        switch (dialogChoice) {
                                            case 1: {
                                                // The test is strict, so a fee of 100 with exactly
                                                // 100 chips is refused.
                                                if (GameScreen.chips > GameScreen.entryFees[GameScreen.currentNode - 1]) {
                                                    GameScreen.chips -= GameScreen.entryFees[GameScreen.currentNode - 1];
                                                    GameScreen.feePaidDialogOpen = true;
                                                    showDialog(160, 0x77, 0x32, new StringBuffer().append("\u7F34\u7EB3\u4E86").append(GameScreen.entryFees[GameScreen.currentNode - 1]).append("\u7B79\u7801").toString(), 1, false);
                                                } else {
                                                    GameScreen.feeRefusedDialogOpen = true;
                                                    showDialog(160, 0x77, 0x32, "\u7B79\u7801\u4E0D\u8DB3", 1, false);
                                                }
                                                break;
                                            }

                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                            break;
                        }

                        case 92: {
                            world.fanDetailOpen = false;
                            break;
                        }

                        case 93: {
                            if (GameScreen.markTipSeen(0)) {
                            }
                            break;
                        }

                        case 94: {
                            // All 11 low bits set (2047) means every stage is unlocked and leads
                            // to the credits (117); otherwise the summary returns to the map (91).
                            if (GameScreen.unlockedFlags == 2047) {
                                requestState(0x75);
                            } else {
                                requestState(0x5b);
                            }
                            break;
                        }

                        case 95:
                        {
                            if (!GameScreen.markTipSeen(10)) {
                                GameScreen.unlockMessageOpen = false;
                                if (GameScreen.buyConfirm) {
                                    GameScreen.buyConfirm = false;
                                    switch (dialogChoice) {
                                        case 1:
                                            // Unlocking costs 1000 ingots. With fewer, setting
                                            // 0x5d1 below 2 shows a message, and otherwise
                                            // purchase screen 2 opens.
                                            if (GameScreen.ingots >= 1000) {
                                                GameScreen.ingots -= 1000;
                                                GameScreen.unlockSkill((byte) GameScreen.seatCharacters[GameScreen.selectedSeat]);
                                                showDialog(160, 0x77, 0, "\u89e3\u9501\u6210\u529f", 1, false);
                                                GameScreen.saveState();
                                                GameScreen.unlockMessageOpen = true;
                                            } else if (GraphicsUtil.getSetting(0x5d1, 0) < 2) {
                                                showDialog(160, 0x77, 0, "\u5143\u5b9d\u4e0d\u8db3", 1, false);
                                                GameScreen.unlockMessageOpen = true;
                                            } else {
                                                world.showPurchase((byte) 2);
                                            }
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            }
                            break;
                        }

                        case 100: {
                            // The pause menu's exit question saves and returns to the main menu on
                            // choice 1.
                            if (GameScreen.exiting) {
                                GameScreen.exiting = false;
                                if (dialogChoice == 1) {
                                    GameScreen.saveState();
                                    requestState(2);
                                }
                            }
                            break;
                        }

                        case 102: {
                            // featureLocked ends up true only when the reset question is answered
                            // with 1.
                            GameScreen.featureLocked = false;
                            if (GameScreen.menuBusy) {
                                switch (dialogChoice) {
                                    case 1: {
                                        GameScreen.featureLocked = true;
                                        GameScreen.resetCareer();
                                        showDialog(160, 0x77, 0, "\u521d\u59cb\u5316\u6210\u529f", 0, false);
                                        break;
                                    }

                                    default:
                                        break;
                                }
                                GameScreen.menuBusy = false;
                            }
                            break;
                        }

                        case 106: {
                            requestState(32);
                            break;
                        }

                        case 115: {
                            if (!GameScreen.markTipSeen(8)) {
                                world.applyReward();
                            }
                            break;
                        }

                        default:
                            break;
                    }

                    // These resets run after the follow-up, so a dialog opened inside it by
                    // showDialog also starts from phase 0, step 0 and choice 0.
                    dialogState = 0;
                    dialogStep = 0;
                    dialogTick = 0;
                    dialogChoice = 0;
                }
                break;
            }

            case 2: {
                // Draws the frame at full size, since dialogStep stays at 5 in this phase.
                stepDialog((byte) 2);
                dialogTick++;
                // A shown dialog closes by itself after 20 frames only when dialogAutoCloses is set.
                if (dialogAutoCloses && dialogTick > 20) {
                    dialogTick = 0;
                    dialogState = 1;
                }

                switch (dialogMode) {
                    case 2: {
                        // Mode 2 labels sit 32 pixels above the bottom edge: confirm at the left
                        // with anchor 20 (TOP|LEFT) and cancel at the right with anchor 24
                        // (TOP|RIGHT).
                        GameScreen.drawText("\u786E\u5B9A", dialogX + 12, dialogY + dialogHalfHeight - 10 - 0x18 + 2, 20, 0xffee08, 0x8c1c09, (byte) 3);
                        GameScreen.drawText("\u53D6\u6D88", 240 - dialogX - 12, dialogY + dialogHalfHeight - 10 - 0x18 + 2, 24, 0xffee08, 0x8c1c09, (byte) 3);
                        break;
                    }

                    default:
                        break;
                }

                // A textless dialog still counts as shown and returns true.
                if (wrappedLines == null) {
                    return true;
                }
                if (wrappedLines.length <= 0) {
                    return true;
                }
                drawDialog();
                return true;
            }

            default:
                break;
        }
        return false;
    }

    /**
     * Starts closing only when the dialog is fully shown and past its first shown frame, and
     * returns whether it did. handleKeyNav uses that return to record -1.
     */
    public static boolean closeDialog() {
        if (dialogState == 2 && dialogTick > 1) {
            dialogState = 1;
            return true;
        }
        return false;
    }

    /**
     * closeOnRightSoftKey decides whether the right soft key also closes the dialog. The confirm
     * keys always close it.
     */
    public static void handleDialogKey(boolean closeOnRightSoftKey) {
        // Unlike handleKeyNav, this leaves dialogChoice untouched, and it relies on closeDialog to
        // ignore keys before the dialog is fully open.
        switch (GraphicsUtil.keyCode) {

            case -7: // right soft key
                if (closeOnRightSoftKey) {
                    closeDialog();
                }
                break;

            case -6: // left soft key
            case -5:
            case 53:
            case 103:
                closeDialog();
                return;

            default:
                break;
        }
    }

    /**
     * Text is string difficulty*7 + angleIndex of text entry 7, so each difficulty has 7
     * conditions; difficulty 2 with angle 3 reads string 17. Failures are caught and no dialog
     * opens.
     */
    public static void showWheelCondition(int height) {
        try {
            DataReader r = new DataReader(textRes.readEntry(7));
            // A required fan adds a hint line. Otherwise, in state 105 with roundMode above 0, the
            // round number is added on a new line.
            showDialog(160, height, 70, new StringBuffer().append(r.getString(GameScreen.difficulty * 7 + world.angleIndex)).append(GameScreen.getRequiredFan() >= 0 ? "\uFF0C|@\u63098\u952E\u67E5\u770B\u756A\u578B" : ((currentState == 105 && GameScreen.roundMode > 0) ? new StringBuffer().append("|\u5F53\u524D\u7B2C").append(GameScreen.roundNumber).append("\u8F6E").toString() : "")).toString(), 1, false);
            r.close();
        } catch (Exception e) {
        }
    }

    /**
     * Confirm keys set choice 1 and close. The right soft key closes with -1. Up keys (-1, 50,
     * 116) and down keys (-2, 56, 98) step the choice over two values.
     */
    public static void handleKeyNav(int keyCode, boolean isKey, boolean keyPressed) {
        // keys only count once the dialog is fully open
        switch (dialogState == 2 && dialogTick > 1 ? GraphicsUtil.keyCode : -9999) {
            case -7: {
                if (closeDialog()) {
                    dialogChoice = -1;
                }
                break;
            }

            case -6:
            case -5:
            case 53:
            case 103: {
                dialogChoice = 1;
                closeDialog();
                return;
            }

            case -2:
            case 56:
            case 98: {
                dialogChoice = GraphicsUtil.next(dialogChoice, 2, true);
                return;
            }

            case -1:
            case 50:
            case 116: {
                dialogChoice = GraphicsUtil.previous(dialogChoice, 2, true);
                return;
            }

            default:
                break;
        }
    }

    // draws the dialog frame one step bigger (0) or smaller (1); true once fully open or closed
    private static boolean stepDialog(byte step) {
        // Half sizes grow by one fifth per step with a floor of 25. Example: half width 118 gives
        // a step of 23, so the opening frames draw 25, 25, 46, 69 and 92, and the shown frame
        // draws 115, which is under 118 because of integer division.
        layoutDialog();
        dialogHeightStep = dialogHalfHeight / 5;
        dialogWidthStep = dialogHalfWidth / 5;
        int offset = dialogStep * dialogWidthStep < 25 ? 25 : dialogStep * dialogWidthStep;
        int offsetY = dialogStep * dialogHeightStep < 25 ? 25 : dialogStep * dialogHeightStep;
        GameScreen.drawDialog(-1, 120 - offset, dialogY - offsetY, offset << 1, offsetY << 1, false, null, null);
        if (step == 0) {
            dialogStep++;
        } else if (step == 1) {
            dialogStep--;
        }
        if (dialogStep >= 5 && step == 0) {
            return true;
        }
        if (dialogStep <= 0 && step == 1) {
            return true;
        }
        return false;
    }

    /**
     * Caps the half width at 118 so that dialogX stays at least 2, and centres the frame on x 120.
     */
    private static void layoutDialog() {
        if (dialogHalfWidth >= 119) {
            dialogHalfWidth = 118;
        }
        dialogX = (120 - GameCanvas.dialogHalfWidth);
    }

    /**
     * Shrinks the half height so that centre plus half height stays below 320. Example: dialogY
     * 300 with half height 38 becomes 20.
     */
    private static void clampDialogHeight() {
        if (dialogY + dialogHalfHeight >= 320) {
            dialogHalfHeight = 320 - dialogY;
        }
    }

    /**
     * Restarts the track for the current state and does nothing while muted. The music states take
     * priority over the list below.
     */
    public static void playStateMusic() {
        if (GameScreen.muted) {
            return;
        }
        if (isMusicState(currentState)) {
            playSceneMusic((byte) 3);
            return;
        }
        switch (currentState) {
            case 0:
            case 2:
                playSceneMusic((byte) 0);
                break;

            case 8:
                playSceneMusic((byte) 2);
                return;

            // Match states use the table track chosen by GameScreen.getTier.
            case 10:
            // Every match state, including the item and claim screens, uses the table track, which
            // is silent while voice is enabled.
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 39:
            case 40:
            case 41:
            case 46:
            case 80:
            case 81:
            case 82:
            case 83:
            case 86:
            case 87:
            case 88:
            case 89:
            case 90:
                playTableMusic();
                return;

            case 44:
            case 106:
            case 115:
                playSceneMusic((byte) 5);
                return;

            case 91:
            case 94:
                playSceneMusic((byte) 1);
                return;

            case 93:
            case 101:
                playSceneMusic((byte) 3);
                return;

            default:
                break;
        }
    }

    /**
     * Clamps the volume to 0 to Settings.maxVolume and maps it to soundLevel 0 to 80. Example: if
     * maxVolume were 5, a volume of 3 would give 80*3/5 = 48.
     */
    public static void setVolume(int volume) {
        GameCanvas.volume = volume;
        if (volume < 0) {
            GameCanvas.volume = 0;
        }
        if (GameCanvas.volume > Settings.maxVolume) {
            GameCanvas.volume = Settings.maxVolume;
        }
        GraphicsUtil.soundLevel = 80 * GameCanvas.volume / Settings.maxVolume;
    }

    /**
     * Keeps slot 6 when the state being entered is a map or story screen (91, 93, 94, 101), and
     * frees it for any other destination.
     */
    private void unloadMapImages() {
        if (resources[6] != null) {
            switch (currentState) {
                case 91:
                case 93:
                case 94:
                case 101:
                    return;
                default:
                    unloadResource(6);
                    break;
            }
        }
    }

    /**
     * Draws the width by height part of image that starts at (srcX, srcY), placing it at (x, y) by
     * clipping and shifting the whole image. The clip is then reset to the full 240 by 320 screen.
     */
    public static void drawImageRegion(Image image, int x, int y, int srcX, int srcY, int width, int height) {
        GraphicsUtil.graphics.setClip(x, y, width, height);
        GraphicsUtil.graphics.drawImage(image, x - srcX, y - srcY, 20);
        GraphicsUtil.graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Filters the effect before playing. Nothing plays at sound level 0 or with a negative index.
     * Index 1 plays only in settings (102). Indices 2, 7, 10 and 11 never play. Indices 12 and 13
     * are off on the short-voice platform.
     */
    public static void playSfx(byte soundIndex) {
        if (GraphicsUtil.soundLevel == 0) {
            return;
        }
        if (soundIndex < 0) {
            return;
        }
        switch (soundIndex) {
            case 1:
                if (currentState != 102) {
                    return;
                }
                break;

            case 2:
            case 7:
            case 10:
            case 11:
                return;

            case 12:
            case 13:
                if (PlatformFlags.shortVoice) {
                    return;
                }
                break;

            default:
                break;
        }
        // With voice disabled, effects 0, 1, 3, 4, 9, 12 and 13 play only in the drawn game (38)
        // and settings (102); the other effects are not limited by state.
        if (!GameScreen.voiceEnabled) {
            switch (soundIndex) {
                case 0:
                case 1:
                case 3:
                case 4:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13: {
                    boolean allowed;
                    switch (currentState) {
                        case 38:
                        case 102:
                            allowed = true;
                            break;
                        default:
                            allowed = false;
                            break;
                    }
                    if (!allowed) {
                        return;
                    }
                    break;
                }

                default:
                    break;
            }
        }
        // Every effect first stops whatever is playing.
        try {
            GraphicsUtil.stopPlaying();
            GraphicsUtil.play(new Sound(soundNames[soundIndex]), false);
        } catch (Exception e) {
        }
    }

    /**
     * Each call adds the gravity of 6 to the velocity and the velocity to y. On reaching y 190 the
     * image stops there and rebounds at half speed. It returns true on the bounce whose rebound is
     * slower than 6. Example: from rest, the eighth call passes 190 at speed 48, which becomes
     * -24.
     */
    public static boolean animateBounce(Graphics g, Image image, int width, int height, int anchor) {
        boolean flag = false;
        bounceVelocity += bounceGravity;
        bounceY += bounceVelocity;
        if (bounceY >= 190) {
            bounceY = 190;
            bounceVelocity = -bounceVelocity / 2;
            if (Math.abs(bounceVelocity) < bounceGravity) {
                flag = true;
            }
        }
        if (image != null) {
            g.drawImage(image, 120, bounceY, 3);
        }
        return flag;
    }

    /**
     * Restores the bounce start: y 0, no speed, gravity 6.
     */
    public static void resetBounce(int centerX, int centerY) {
        bounceVelocity = 0;
        bounceY = 0;
        bounceGravity = 6;
    }

    public static void drawWrapped(String text, int x, int y, int wrapWidth, int maxHeight, int color) {
        GraphicsUtil.graphics.setColor(color);
        // wrapLines returns a byte array whose element 0 is the line count and whose later
        // elements are the character counts of the lines. The lines are drawn 19 pixels apart with
        // anchor TOP|LEFT.
        byte[] lines = DataReader.wrapLines(text, wrapWidth, 6);
        int startOffset = 0;
        int lineY = y;
        for (int i = 1; i <= lines[0]; i++) {
            GraphicsUtil.graphics.drawSubstring(text, startOffset, lines[i], x, lineY, 20);
            lineY += 19;
            startOffset += lines[i];
        }
    }

    public static int identity(int x) {
        return x;
    }

    /**
     * The track name is "play" followed by GameScreen.getTier(). Nothing plays at sound level 0 or
     * while voice is enabled.
     */
    public static void playTableMusic() {
        if (GraphicsUtil.soundLevel == 0) {
            return;
        }
        if (GameScreen.voiceEnabled) {
            return;
        }
        try {
            GraphicsUtil.stopPlaying();
            GraphicsUtil.playMusic(new Sound(new StringBuffer().append("play").append(GameScreen.getTier()).toString()));
        } catch (Exception e) {
        }
    }

    /**
     * Stops whatever is playing and starts the named scene track. An index above 5 throws inside
     * the try and is ignored, which leaves nothing playing.
     */
    public static void playSceneMusic(byte sceneIndex) {
        if (GraphicsUtil.soundLevel == 0) {
            return;
        }
        if (sceneIndex < 0) {
            return;
        }
        try {
            GraphicsUtil.stopPlaying();
            GraphicsUtil.playMusic(new Sound(sceneNames[sceneIndex]));
        } catch (Exception e) {
        }
    }

    // states that play the "story" scene music
    private static boolean isMusicState(int state) {
        switch (state) {
            case 95:
        	case 92:
        	case 100:
            case 4:
                return true;

            // The item screens count as music states only while voice is enabled.
            case 80:
            case 86:
                return GameScreen.voiceEnabled;

            case 103:
            case 104:
            case 105:
                return true;

            default:
                return false;
        }
    }

    public static void playDefaultMusic() {
        playSceneMusic((byte) 3);
    }

    /**
     * Receives the payment result. It first makes the display visible; -1 then cancels with code
     * 3, and 1 reports success for the current phase.
     */
    public final void onCommand(int index) {
        GraphicsUtil.setVisible(true);
        switch (index) {
            case -1:
            	GameScreen.cancelPayment(3);
                return;

            case 1:
                world.onPaymentSuccess((int) GameScreen.phase);
                break;

            default:
                break;
        }
    }

    public final void clearBackground() {
        GraphicsUtil.clearScreen(0);
    }

    public final void drawLeftSoftKeyLabel(String txt) {
        drawFooter(txt, 0xffffff);
    }

    public final void drawRightSoftKeyLabel(String txt) {
        GraphicsUtil.graphics.setColor(0xffffff);
        GraphicsUtil.graphics.drawString(txt, 240 - 6, 0x12d, 24);
    }

    public final void setVisible(boolean b) {
        GraphicsUtil.setVisible(b);
    }

    /**
     * Sets currentState directly, bypassing applyState, so none of state 44's enter work runs
     * again; only its music restarts.
     */
    public final void returnToSettlement() {
        GameCanvas.currentState = 44;
        GameCanvas.playStateMusic();
    }

    public final void returnToMainMenu() {
        GameCanvas.requestState(2);
    }

    public final void returnToGameMenu() {
        GameCanvas.requestState(100);
    }

    /**
     * Logs the success and handles it as command 1.
     */
    public final void onSuccess() {
        System.out.println("ToSucceed....................................");
        onCommand(1);
    }

    // Listener: the overlay reports a successful coin payment.
    public final void render() {
        onSuccess();
    }

    public final void goToState(int state) {
        GameCanvas.requestState(state);
    }

    /**
     * Created on the first main-menu frame; drawHintPanel needs it.
     */
    public static AdPlugin adPlugin;
    /**
     * Created on the first main-menu frame. While its message is showing, render draws only that
     * message.
     */
    public static ScoreBoardScreen overlay;
    /**
     * Cleared on every entry into settlement state 44.
     */
    public static boolean waiting;

    /**
     * Payment step for GameScreen.phase 1 or 2, after hiding the display. While the plugin status
     * is 0, it sends a request with codes for that phase. At status 1 it sends the phase's SMS
     * through the plugin.
     */
    public static void drawHintPanel() {
        GraphicsUtil.setVisible(false);

        switch (GameScreen.phase) {
            case 1:
                if (adPlugin.getStatus() == 0) {
                    adPlugin.sendRequest(2, "01", "01");
                    return;
                }
                if (adPlugin.getStatus() == 1) {
                    adPlugin.sendSms("10600000000000", "YX,APP_ID,1,PAY_CODE_1,CHANNEL_ID");
                }
                break;
            case 2:
                if (adPlugin.getStatus() == 0) {
                    adPlugin.sendRequest(2, "06", "02");
                    return;
                }
                if (adPlugin.getStatus() == 1) {
                    adPlugin.sendSms("10600000000000", "YX,APP_ID,2,PAY_CODE_2,CHANNEL_ID");
                    return;
                }
                break;
            default:
                break;
        }
    }
    /**
     * Runs from 1 to 3. It selects the title, picture frame 3 + n, slogan row n - 1 and the lit
     * indicator in state 125.
     */
    private int promotedGame = 1;
    private int arrowSwing = 0;
    private int arrowSwingStep = 1;
    /**
     * x of the scrolling banner in state 125; the banner restarts at 240 after leaving the left
     * edge.
     */
    private int bannerScrollX = 206;
    private int signBlinkTick;
    /**
     * When set, the promotion screen's right soft key ends the app, and the second argument to the
     * URL opener is false.
     */
    boolean openedForExit = false;

    /**
     * Creates and loads the 10-frame bank that state 125 draws from, and starts at game 1.
     */
    protected final void loadMoreGame() {
        try {
            moreGameImages = new SpriteBank("moregame", 10, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        moreGameImages.load();
        promotedGame = 1;
    }

    /**
     * Three slogan lines for each promoted game, indexed by promotedGame - 1.
     */
    private String[][] promotedGameSlogans = {{"明星面对面火拼", "斗地主！上手一", "试你也是明星！"},
        {"缠住你？拴住你？", "不如画个圈圈", "诅咒你！"},
        {"年度最佳水墨", "风情象棋，蓝牙", "对战，上千残局！"}
    };
    /**
     * Bounds of the trail's path around the picture, set when the trail is first built.
     */
    private int boxLeft = 0;
    private int boxTop = 0;
    private int boxRight = 0;
    private int boxBottom = 0;
    /**
     * Stays null until state 125's first frame and is not reset afterwards, so later visits
     * continue the trail from where it was.
     */
    private int[][] snakePoints = null;
    private int snakeDx = 0;
    private int snakeDy = 0;

    /**
     * Draws the text four times in outlineColor, one pixel left, right, up and down, and then once
     * in textColor on top. Equal colours skip the outline, and a null text draws nothing.
     */
    public static void drawOutlinedText(String text, int x, int y, int anchor, int textColor, int outlineColor) {
        if (text == null) {
            return;
        }

        if (outlineColor != textColor) {
            GraphicsUtil.graphics.setColor(outlineColor);
            GraphicsUtil.graphics.drawString(text, x - 1, y, anchor);
            GraphicsUtil.graphics.drawString(text, x + 1, y, anchor);
            GraphicsUtil.graphics.drawString(text, x, y - 1, anchor);
            GraphicsUtil.graphics.drawString(text, x, y + 1, anchor);
        }

        GraphicsUtil.graphics.setColor(textColor);
        GraphicsUtil.graphics.drawString(text, x, y, anchor);
    }
}
