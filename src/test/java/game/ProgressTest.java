package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.lib.ui.GraphicsUtil;
import board.BoardLogic;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * A first run starts from the code's start values; the host pauses a hand (pauseApp), the paused hand stands still
 * and a key resumes it as it was; back to the main menu saves, and a start that reads the RecordStore again
 * (the in-memory copy dropped, the fields at their start values) finds the ingots, chips, halls and skills of before.
 */
public class ProgressTest {

    @Test
    public void aPausedHandResumesAndProgressOutlivesARestart() throws Exception {
        Steps.toMenu();
        assertEquals("no save yet", 0, GraphicsUtil.getInt(1, 0));
        assertEquals(500, GameScreen.ingots);
        assertEquals(500, GameScreen.chips);
        assertEquals("hall 1 open", 1, GameScreen.unlockedFlags);

        GraphicsUtil.putInt(2, 1489, 0);                // full version (test only): star battle, two seats
        Steps.menu(2);
        assertTrue("table", Steps.pressUntilState(Emu.FIRE, 33));
        for (int i = 0; i < 100 && !(GameCanvas.currentState == 32 && BoardLogic.currentSeat == 1
                && BoardLogic.drawnTile > 0 && GameScreen.idleTicks > 3    // drawn, and its own offers checked
                && !Steps.tip()); i++) {
            Emu.key(Steps.tip() ? Emu.FIRE                                                      // close a tip
                    : GameCanvas.currentState == 34 ? Emu.RSK : '0');                           // pass a claim
        }
        assertTrue("player's turn", GameCanvas.currentState == 32 && BoardLogic.currentSeat == 1);

        MIDletBridge.getMIDletAccess().pauseApp();
        Emu.waitFrames(3, 2000);
        int tick = GameCanvas.stateTick, wall = BoardLogic.wallPosition;
        byte[] hand = BoardLogic.handTiles.clone();
        Thread.sleep(1000);
        MIDletBridge.getMIDletAccess().startApp();      // back in front: still paused until a key
        Thread.sleep(500);
        assertEquals("paused", tick, GameCanvas.stateTick);
        Emu.key(Emu.FIRE);                              // "continue"; not a discard
        Emu.waitFrames(3, 2000);
        assertFalse("running", (Boolean) Steps.field(GraphicsUtil.class, "paused"));
        assertTrue("on with the turn (an offer of its own may come up)", GameCanvas.currentState == 32
                ? GameCanvas.stateTick > tick : GameCanvas.currentState == 34);
        assertEquals(1, BoardLogic.currentSeat);
        assertEquals(wall, BoardLogic.wallPosition);
        assertArrayEquals(hand, BoardLogic.handTiles);

        GameScreen.ingots = 1234;                    // stands for play: ingots, chips, three halls open,
        GameScreen.chips = 876;
        GameScreen.unlockedFlags = 7;
        GameScreen.unlockSkill((byte) 2);                  // and a skill bought
        InGameMenuTest.open();
        for (int i = 0; i < 7; i++) {
            Emu.key(Emu.DOWN);
        }
        Emu.key(Emu.FIRE);                              // "main menu"
        Steps.answerYes();
        assertTrue("main menu, saved", Emu.waitState(2, 3000));

        Steps.setField(GraphicsUtil.class, "store", null);   // ended and started again: nothing in memory
        GameScreen.ingots = 500;
        GameScreen.chips = 500;
        GameScreen.unlockedFlags = 1;
        Steps.setField(GameScreen.class, "flagBits", 0);
        GameScreen.canvas.runLoadStep(28);               // the loading step that reads the save
        assertEquals(1234, GameScreen.ingots);
        assertEquals(876, GameScreen.chips);
        assertEquals(7, GameScreen.unlockedFlags);
        assertEquals(4, Steps.field(GameScreen.class, "flagBits"));
        assertEquals(2, GraphicsUtil.getInt(1489, 0));
    }
}
