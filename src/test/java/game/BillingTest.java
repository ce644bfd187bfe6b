package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.lib.ui.GraphicsUtil;
import engine.core.ad.AdPlugin;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;

/**
 * The purchase gate with the billing stand-in: the trial refuses star battle; a wheel hand after the trial spins
 * and a career hand after the first hall stop at the offer, the stand-in answers unpaid and "back" leads to the
 * arena or hall map; a payment that succeeds (driven by this test's own plug-in) unlocks the full version.
 */
public class BillingTest {

    @Test
    public void offersAnswerUnpaidAndAPaymentUnlocks() throws Exception {
        Steps.toMenu();
        Steps.menu(2);                                  // star battle, trial: "not open yet"
        assertTrue("star-battle refusal", GameScreen.lockedModeDialogOpen);
        for (int i = 0; i < 10 && GameScreen.lockedModeDialogOpen; i++) {
            Emu.key(Emu.FIRE);
        }
        assertFalse(GameScreen.lockedModeDialogOpen);
        assertEquals(2, GameCanvas.currentState);

        GraphicsUtil.putInt(3, 1505, 0);                // three trial spins used: the next one is the last
        Steps.menu(1);
        assertTrue("arena map", Emu.waitState(91, 5000));
        for (int i = 0; i < 5 && GameScreen.currentNode != 1; i++) {
            Emu.key(Emu.RIGHT);
        }
        assertTrue("wheel", Steps.pressUntilState(Emu.FIRE, 82));
        for (int i = 0; i < 5 && GameCanvas.currentState == 82; i++) {
            Emu.key(Emu.FIRE);                          // past its tip, then stop: the spin runs out at random
        }
        assertTrue("condition", Emu.waitState(83, 20000));
        assertTrue("wheel, pre-deal table", Steps.pressUntilState(Emu.FIRE, 80));
        assertEquals(4, GraphicsUtil.getInt(1505, 0));
        openOffer();
        Emu.key(Emu.LSK);                               // send: answered unpaid
        assertTrue(GameScreen.dialogOpen);
        assertEquals(0, GraphicsUtil.getInt(1489, 0));
        Emu.key(Emu.RSK);
        assertTrue("back to the arena map", Emu.waitState(91, 3000));
        assertTrue(Steps.pressUntilState(Emu.RSK, 2));

        GameScreen.unlockedFlags = 3;                   // the first hall is cleared
        Steps.menu(0);
        assertTrue("hall map", Steps.pressUntilState(Emu.RSK, 91));     // past the intro
        toCareerTable();
        openOffer();
        Emu.key(Emu.LSK);                               // send: answered unpaid
        assertTrue(GameScreen.dialogOpen);
        assertEquals("failed, retry?", 3, Steps.field(GameScreen.class, "dialogState"));
        assertEquals(0, GraphicsUtil.getInt(1489, 0));
        assertEquals(500, GameScreen.ingots);
        Emu.key(Emu.RSK);
        assertTrue("back to the hall map", Emu.waitState(91, 3000));

        toCareerTable();
        openOffer();
        GameCanvas.adPlugin = new AdPlugin() {         // the operator answers paid
            public void start(MIDlet m) { }
            public int getStatus() { return 1; }
            public int getType() { return 1; }
            public void sendRequest(int kind, String a, String b) { }
            public void sendSms(String number, String content) { GameScreen.canvas.onSuccess(); }
        };
        Emu.key(Emu.LSK);
        assertEquals(2, GraphicsUtil.getInt(1489, 0));
        assertEquals(1500, GameScreen.ingots);
        assertEquals(1500, GameScreen.chips);
        assertEquals(1500, GraphicsUtil.getInt(148, 0));
        assertEquals(1500, GraphicsUtil.getInt(212, 0));
        Emu.key(Emu.LSK);                               // close "unlocked"
        assertFalse(GameScreen.dialogOpen);
        assertTrue("the hand starts", Steps.pressUntilState(Emu.FIRE, 81));
    }

    /** From the hall map: the second hall's story pages ('0' skips them), then its pre-deal table. */
    private static void toCareerTable() throws Exception {
        assertTrue("story", Steps.pressUntilState(Emu.FIRE, 93));
        for (int i = 0; i < 20 && GameCanvas.currentState != 80; i++) {
            Emu.key(Steps.tip() ? Emu.FIRE : '0');
        }
        assertTrue("pre-deal table", Emu.waitState(80, 2000));
    }

    /** Presses start on the pre-deal table (past any first-time tip) until the offer opens, on its last page. */
    private static void openOffer() throws Exception {
        for (int i = 0; i < 10 && !GameScreen.dialogOpen; i++) {
            Emu.key(Emu.LSK);
        }
        assertTrue("offer", GameScreen.dialogOpen && GameScreen.phase == 1);
        assertEquals(80, GameCanvas.currentState);
        for (int i = 0; i < 10; i++) {
            Emu.key(Emu.DOWN);
        }
    }
}
