package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import app.lib.ui.GraphicsUtil;
import board.BoardLogic;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * In a hand, LSK opens the in-game menu (100); each row leads where it says and back: resume, the fan list with a
 * fan's detail, skill, win condition (DOWN to the fan list), help, settings, restart, and the main menu (asks, saves).
 * The turn-loop tip is shown once and remembered. Then main-menu entry 4 opens GameCenterUrl and the MIDlet ends.
 */
public class InGameMenuTest {

    @Test
    public void eachRowLeadsWhereItSays() throws Exception {
        Steps.toMenu();
        GraphicsUtil.putInt(2, 1489, 0);                // full version (test only): star battle, two seats
        Steps.menu(2);
        assertTrue("table", Steps.pressUntilState(Emu.FIRE, 33));
        playerTurn();
        assertEquals("turn tip seen and saved", 1, GraphicsUtil.getInt(84, 0) >> 4 & 1);

        open();
        long[] hand = GameScreen.seatSprites[1].hand.clone();
        int wall = BoardLogic.wallPosition;
        Emu.key(Emu.FIRE);                              // row 0: resume
        assertTrue(Emu.waitState(32, 2000));
        Emu.waitFrames(5, 2000);
        assertEquals("resume stays in the hand", 32, GameCanvas.currentState);
        assertArrayEquals("the same hand", hand, GameScreen.seatSprites[1].hand);
        assertEquals(wall, BoardLogic.wallPosition);
        assertFalse("the tip does not come back", Steps.tip());
        open();
        Emu.key(Emu.RSK);
        assertTrue("RSK resumes", Emu.waitState(32, 2000));

        open();
        row(3, 92);                                     // fan list
        key(Emu.DOWN);
        key(Emu.DOWN);
        assertEquals(2, GameScreen.selectedFan);
        key(Emu.RIGHT);                                 // next group (next fan value)
        assertTrue(GameScreen.selectedFan > 2);
        key(Emu.FIRE);
        assertTrue("detail", GameCanvas.world.fanDetailOpen);
        answer(Emu.RSK);
        assertFalse(GameCanvas.world.fanDetailOpen);
        key(Emu.RSK);
        assertTrue("back to the menu", Emu.waitState(100, 2000));

        row(5, 103);                                    // skill
        key(Emu.FIRE);
        assertTrue(Emu.waitState(100, 2000));
        row(6, 105);                                    // win condition, DOWN looks up the fan list
        key(Emu.DOWN);
        assertTrue(Emu.waitState(92, 2000));
        key(Emu.RSK);
        assertTrue("back where it was called from", Emu.waitState(105, 2000));
        key(Emu.FIRE);
        assertTrue(Emu.waitState(100, 2000));

        row(4, 4);                                      // help
        key(Emu.RIGHT);
        assertEquals(1, GameScreen.listIndex);
        key(Emu.RSK);
        assertTrue(Emu.waitState(100, 2000));
        row(2, 102);                                    // settings
        int volume = GameCanvas.volume;
        key(Emu.LEFT);
        key(Emu.RSK);
        assertTrue(Emu.waitState(100, 2000));
        assertEquals("volume holds", volume - 1, GameCanvas.volume);

        row(1, 33);                                     // restart the hand: a new deal
        assertEquals("the volume holds after the restart", volume - 1, GameCanvas.volume);
        playerTurn();
        open();
        GraphicsUtil.putInt(0, 1, 0);                   // drop the "save exists" mark: row 7 must write it
        row(7, 100);                                    // main menu: asks first
        answer(Emu.FIRE);
        assertTrue(Emu.waitState(2, 2000));
        assertEquals("saved", 1, GraphicsUtil.getInt(1, 0));

        while ((Integer) Steps.field(GameCanvas.world, "selectedMenuEntry") != 4) {
            Emu.key(Emu.RIGHT);
        }
        lastKey(Emu.FIRE);                              // game centre
        assertEquals("[http://localhost/gamecenter]", Emu.platformRequests().toString());
    }

    /** The key that ends the MIDlet (no frames follow); waits until the emulator has dropped the MIDlet. */
    static void lastKey(int code) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        Thread.sleep(60);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        for (int i = 0; i < 60 && MIDletBridge.getCurrentMIDlet() == STA.instance; i++) {
            Thread.sleep(50);
        }
        assertNotSame("the MIDlet ended", STA.instance, MIDletBridge.getCurrentMIDlet());
    }

    /** Plays on (closing tips, passing claims) until it is the player's turn with nothing on screen. */
    static void playerTurn() throws Exception {
        for (int i = 0; i < 150 && !(GameCanvas.currentState == 32 && BoardLogic.currentSeat == 1 && !Steps.tip()); i++) {
            Emu.key(Steps.tip() ? Emu.FIRE : GameCanvas.currentState == 34 ? Emu.RSK : '0');
        }
        assertTrue("player's turn", GameCanvas.currentState == 32 && BoardLogic.currentSeat == 1);
    }

    /** LSK in the player's turn (a claim offer that comes up first is passed). */
    static void open() throws Exception {
        for (int i = 0; i < 10 && GameCanvas.currentState != 100; i++) {
            playerTurn();
            Emu.key(Emu.LSK);
            Emu.waitState(100, 500);
        }
        assertEquals("in-game menu", 100, GameCanvas.currentState);
    }

    /** Picks row n of the in-game menu and waits for the state it leads to. */
    static void row(int n, int state) throws Exception {
        while (GameCanvas.world.menuIndex != n) {
            Emu.key(n < 5 ? Emu.DOWN : Emu.UP);         // 9 rows, wrapping
        }
        Emu.key(Emu.FIRE);
        assertTrue("row " + n, Emu.waitState(state, 5000));
    }

    /** A key, then time for the screen's short move animations. */
    static void key(int code) throws Exception {
        Emu.key(code);
        Thread.sleep(300);
    }

    /** Answers the dialog on screen once it is fully open, and waits until it is closed. */
    static void answer(int code) throws Exception {
        for (int i = 0; i < 50 && GameCanvas.dialogState != 2; i++) {
            Thread.sleep(50);
        }
        Emu.waitFrames(3, 2000);
        Emu.key(code);
        for (int i = 0; i < 50 && GameCanvas.dialogState != 0; i++) {
            Thread.sleep(50);
        }
    }
}
