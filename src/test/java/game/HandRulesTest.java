package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEMutableImage;

import app.lib.ui.GraphicsUtil;
import board.BoardLogic;
import board.MapSprite;
import engine.core.image.ImageRenderer;
import engine.core.media.SpriteBank;
import engine.core.sprite.Sprites;
import engine.core.util.DataReader;

/** The turn branches a hand rests on, driven through GameScreen's own handlers without the MIDlet. */
public class HandRulesTest {
    GameScreen world;
    static final List<String> drawn = new ArrayList<String>();

    /** A MicroEmulator device without a MIDlet: GameCanvas measures a font when it is loaded. */
    @BeforeClass
    public static void device() throws Exception {
        final DeviceDisplay[] display = new DeviceDisplay[1];
        final FontManager fonts = new J2SEFontManager();
        EmulatorContext ctx = new EmulatorContext() {
            public org.microemu.DisplayComponent getDisplayComponent() { return null; }
            public InputMethod getDeviceInputMethod() { return null; }
            public DeviceDisplay getDeviceDisplay() { return display[0]; }
            public FontManager getDeviceFontManager() { return fonts; }
            public java.io.InputStream getResourceAsStream(String name) { return HandRulesTest.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        display[0] = new J2SEDeviceDisplay(ctx);
        J2SEDevice device = new J2SEDevice();
        DeviceFactory.setDevice(device);
        device.init(ctx);
        GraphicsUtil.font = javax.microedition.lcdui.Font.getDefaultFont();
        J2SEMutableImage screen = new J2SEMutableImage(240, 320);
        java.awt.Graphics2D g = (java.awt.Graphics2D) screen.getImage().getGraphics();
        g.setClip(0, 0, 240, 320);
        GraphicsUtil.graphics = new J2SEDisplayGraphics(g, screen) {
            public void drawString(String s, int x, int y, int anchor) {     // the text that the screen shows
                drawn.add(s);
                super.drawString(s, x, y, anchor);
            }
        };
        BoardLogic.load(new SpriteBank("txt", 0, 0).readEntry(0));
    }

    @Before
    public void table() {
        world = new GameScreen(null);
        CardSwapScreen.game = world;
        world.setTwoPlayer(false);
        GameScreen.seatEffectItems = new byte[] {-1, -1, -1, -1};
        GameScreen.seatEffectTurns = new byte[4];
        BoardLogic.resetBoard();
        BoardLogic.drawnTile = 0;
        GameScreen.claimFromSeat = GameScreen.claimToSeat = 0;
    }

    static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static int pending() throws Exception {
        return field(GameCanvas.class, "pendingState").getInt(null);
    }

    static void give(MapSprite s, int... tiles) {
        for (int t : tiles)
            s.hand[t >> 4] = BoardLogic.addTile(s.hand[t >> 4], t);
    }

    /** The player holds hand and its next draw from the wall is drawn, the deal done (dealDone as the deal sets it). */
    static void playerDraws(int drawn, int... hand) throws Exception {
        give(GameScreen.activePlayer, hand);
        BoardLogic.rebuildHand(GameScreen.activePlayer.hand);
        BoardLogic.wall[BoardLogic.wallPosition] = (byte) drawn;
        BoardLogic.currentSeat = 1;
        field(GameScreen.class, "dealDone").setBoolean(null, true);
    }

    static void key(int code) {
        GameScreen.actionBarReady = true;
        GraphicsUtil.keyCode = code;
    }

    /** Seat 2 discards a tile the player holds a pair of: the offer (34) is passed, then taken. */
    @Test
    public void claimPassedThenTaken() throws Exception {
        give(GameScreen.activePlayer, 0x05, 0x05, 0x11, 0x19, 0x23);
        BoardLogic.rebuildHand(GameScreen.activePlayer.hand);
        BoardLogic.currentSeat = 2;
        BoardLogic.drawnTile = 0x31;                    // seat 2 drew, then discards
        GameScreen.currentCard = 0x05;
        world.discardCurrent();
        assertEquals(35, pending());
        world.handleClaim();
        assertEquals("pung offered", 34, pending());
        key(Emu.RSK);
        world.handleActions();
        assertEquals(35, pending());
        world.handleClaim();
        assertEquals("the turn passes on to seat 1, which draws", 32, pending());
        assertEquals(1, BoardLogic.currentSeat);
        assertEquals(0, BoardLogic.drawnTile);

        BoardLogic.currentSeat = 2;
        world.discardCurrent();
        world.handleClaim();
        assertEquals(34, pending());
        GameScreen.selectedAction = 1;
        key(Emu.FIRE);
        world.handleActions();
        assertEquals("claim animation", 39, pending());
        assertEquals(1, GameScreen.activePlayer.meldCount);
        assertEquals(0x205, GameScreen.activePlayer.melds[1]);
        for (int i = 0; i < 23; i++)
            world.handleClaimResult();
        assertEquals("seat 1 discards without drawing", 32, pending());
        assertEquals(1, BoardLogic.currentSeat);
        assertEquals(-1, BoardLogic.drawnTile);
        assertEquals(3, BoardLogic.handSize);
    }

    /**
     * On the 2-seat table seat 0 adds a kong (code 768) of the tile that completes the player's hand: the win is
     * offered, and when the player passes it the kong's turn goes on.
     */
    @Test
    public void addedKongOfferedThenPassed() throws Exception {
        world.setTwoPlayer(true);
        BoardLogic.resetBoard();
        give(GameScreen.activePlayer, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x11, 0x11, 0x11, 0x15, 0x15);
        BoardLogic.rebuildHand(GameScreen.activePlayer.hand);
        BoardLogic.currentSeat = 0;
        GameScreen.seatSprites[0].pending = -1;        // as a computer seat's kong leaves it
        Method meld = GameScreen.class.getDeclaredMethod("startClaimAnimation", int.class, int.class, int.class, int.class);
        meld.setAccessible(true);
        meld.invoke(world, 0x09, 768, 0, 0);
        for (int i = 0; i < 23; i++)
            world.handleClaimResult();
        assertEquals(34, pending());
        assertEquals("win offered", 8, GameScreen.offeredClaims);
        field(GameCanvas.class, "pendingState").setInt(null, -1);
        key(Emu.RSK);
        world.handleActions();
        assertEquals("passed: the turn goes on", 32, pending());
    }

    /** On the 2-seat table (72-tile wall), a discard after the last wall tile ends the hand with no winner. */
    @Test
    public void drawnGame() throws Exception {
        world.setTwoPlayer(true);
        BoardLogic.resetBoard();
        assertEquals(71, BoardLogic.wallLimit);
        BoardLogic.wallPosition = BoardLogic.wallLimit + 1;
        BoardLogic.currentSeat = 0;
        GameScreen.currentCard = 0x31;
        world.discardCurrent();
        world.handleClaim();
        assertEquals(38, pending());
        assertEquals(-1, BoardLogic.winnerSeat);
    }

    /** The player draws the tile that completes a hand holding four of a kind: the win is offered and declared. */
    @Test
    public void selfDrawnWin() throws Exception {
        playerDraws(0x35, 0x01, 0x01, 0x01, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x35);
        for (int i = 0; i < 4; i++)
            world.handleTurn();
        assertEquals(34, pending());
        assertEquals("win offered", 8, GameScreen.offeredClaims);
        GameScreen.selectedAction = 4;
        key(Emu.FIRE);
        world.handleActions();
        assertEquals(39, pending());
        assertEquals(1, BoardLogic.winnerSeat);
        assertEquals("self-drawn", 2, BoardLogic.winFlags);
        assertTrue(BoardLogic.fanTotal > 0);
        for (int i = 0; i < 23; i++)
            world.handleClaimResult();
        assertEquals("winning hand shown", 43, pending());
    }

    /** The player passes the kong that the draw offers: the turn waits for a discard, with no second offer. */
    @Test
    public void passedKongStaysPassed() throws Exception {
        playerDraws(0x31, 0x01, 0x01, 0x01, 0x01, 0x03, 0x05, 0x07, 0x11, 0x13, 0x15, 0x21, 0x23, 0x35);
        GameScreen.activePlayer.state = 1;              // as the deal sets it
        for (int i = 0; i < 4; i++)
            world.handleTurn();
        assertEquals(34, pending());
        assertEquals("kong offered", 4, GameScreen.offeredClaims);
        key(Emu.RSK);
        world.handleActions();
        assertEquals(32, pending());
        field(GameCanvas.class, "pendingState").setInt(null, -1);
        for (int i = 0; i < 5; i++)
            world.handleTurn();
        assertEquals("not offered again", -1, pending());
    }

    /** An item's tile swap brings in the tile that completes a hand holding four of a kind: the win is offered. */
    @Test
    public void swapCompletesTheHand() throws Exception {
        give(GameScreen.activePlayer, 0x01, 0x01, 0x01, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x35);
        BoardLogic.rebuildHand(GameScreen.activePlayer.hand);
        BoardLogic.currentSeat = 1;
        BoardLogic.drawnTile = 0x35;
        field(GameScreen.class, "dealDone").setBoolean(null, true);
        GameScreen.reassessHandAfterSwap();
        assertEquals(34, pending());
        assertEquals("win offered, not the kong", 8, GameScreen.offeredClaims);
    }

    /** The player passes a ready offer, which marked its two discards; the wall swap (item 7) swaps only the tile marked in it. */
    @Test
    public void wallSwapTakesOnlyTheMarkedTile() throws Exception {
        playerDraws(0x23, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x11, 0x12, 0x13, 0x21, 0x22, 0x31, 0x35);
        GameScreen.activePlayer.state = 1;
        for (int i = 0; i < 4; i++) {
            world.handleTurn();
            key(0);
            world.handleInput();                        // works out the waits, as each frame of state 32 does
        }
        assertEquals("ready offered", 34, pending());
        key(Emu.RSK);
        world.handleActions();
        assertEquals(32, pending());
        GameCanvas.currentState = 32;
        GameCanvas.requestState(12);                    // item 7, as the item list opens it
        new GameCanvas(null).applyState();
        int p = BoardLogic.wallPosition;
        byte[] wall = BoardLogic.wall.clone();
        CardSwapScreen swap = new CardSwapScreen(world);
        GameScreen.cursor = 0;
        key(Emu.FIRE);
        swap.handleWallSwapKeys();
        key(Emu.LSK);
        swap.handleWallSwapKeys();
        assertEquals("the marked tile went to the wall", 0x01, BoardLogic.wall[p]);
        assertEquals(wall[p], BoardLogic.handTiles[0]);
        assertEquals("no other tile", wall[p + 1], BoardLogic.wall[p + 1]);
    }

    /** A hand won with a meld and no special win: the fan list starts with its own fans, and the result shows them. */
    @Test
    public void plainWinShowsNoSpecialRow() throws Exception {
        MapSprite me = GameScreen.activePlayer;
        me.meldCount = 1;
        me.melds[1] = 0x205;
        playerDraws(0x35, 0x11, 0x12, 0x13, 0x21, 0x22, 0x23, 0x31, 0x31, 0x31, 0x35);
        for (int i = 0; i < 4; i++)
            world.handleTurn();
        assertEquals("win offered", 8, GameScreen.offeredClaims);
        GameScreen.selectedAction = 4;
        key(Emu.FIRE);
        world.handleActions();
        assertEquals(1, BoardLogic.winnerSeat);
        Method settle = GameCanvas.class.getDeclaredMethod("scoreWinningHand");    // as state 44 does on entry
        settle.setAccessible(true);
        settle.invoke(null);
        int fan = GameScreen.fanList[0];
        assertTrue("its own fan first, not the 168 row", fan > 0);

        for (int i = 0; i < 9; i++)                     // the art and text that state 0 loads, the seats the deal sets
            GameCanvas.loadResource(i);
        Sprites.cache = new SpriteBank("rp", 0x13a, 0x13a);
        Sprites.cache.load();
        ImageRenderer.setup();
        GameCanvas.fanTexts = new DataReader(new SpriteBank("txt", 0, 0).readEntry(29));
        world.initSeatPositions();
        GameScreen.itemRevealed = new boolean[] {true, true, true, true};
        GameScreen.scoreRevealed = new boolean[4];
        GameScreen.chipDeltas = GameScreen.displayChips = new int[4];
        GameScreen.speechShown = new boolean[4];
        drawn.clear();
        GameScreen.paintSettle(GraphicsUtil.graphics);
        assertTrue("its fan's name", drawn.contains(GameCanvas.fanTexts.getString(fan + 2 << 2)));
        assertTrue("no special row", !drawn.contains("天听") && !drawn.contains(GameCanvas.fanTexts.getString(0)));
    }
}
