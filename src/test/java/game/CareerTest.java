package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import board.BoardLogic;

/**
 * Career (trial): the intro skipped, a locked hall refused, hall 1's story and hands until the player wins one, the
 * hall cleared (settlement -> 91 -> 101 -> 94), hall 2 unlocked and saved; then hall 2's hand stops at the purchase
 * offer and the unpaid answer goes back to the map.
 */
public class CareerTest {

    @Test
    public void clearsTheFirstHallThenTheOfferStopsTheNextHand() throws Exception {
        Steps.toMenu();
        Steps.menu(0);
        assertTrue("intro", Emu.waitState(8, 3000));
        for (int i = 0; i < 20 && GameScreen.introScene != 1; i++) {
            Emu.waitFrames(1, 2000);                    // the opening fade, then scene 1
        }
        Emu.key(Emu.FIRE);                              // skip scene 1
        for (int i = 0; i < 20 && GameScreen.introScene != 2; i++) {
            Emu.waitFrames(1, 2000);
        }
        assertEquals("scene 2", 2, GameScreen.introScene);
        Emu.key(Emu.RSK);                               // skip the rest, before any text of scene 2
        assertTrue("map", Emu.waitState(91, 3000));
        for (int i = 0; i < 10 && Steps.tip(); i++) {
            Emu.key(Emu.FIRE);                          // the map's tip
        }
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.FIRE);
        assertTrue("hall 2 locked", GameScreen.lockedMessage);
        for (int i = 0; i < 10 && GameScreen.lockedMessage; i++) {
            Emu.key(Emu.FIRE);
        }
        Emu.key(Emu.LEFT);
        Emu.key(Emu.FIRE);
        assertTrue("hall 1's story", Emu.waitState(93, 3000));

        long end = System.currentTimeMillis() + 300000;
        while (!(GameCanvas.currentState == 43 && BoardLogic.winnerSeat == 1) && System.currentTimeMillis() < end) {
            play();
        }
        assertTrue("the player won a hand", GameCanvas.currentState == 43);
        GameScreen.opponentPurse = 1;                       // stands for the hands before: the opponent's last chip
        assertTrue("settlement", Steps.pressUntilState(Emu.FIRE, 44));
        for (int i = 0; i < 30 && GameCanvas.currentState == 44; i++) {
            Emu.key(Emu.FIRE);                          // skip the reveal, then continue
        }
        assertTrue("the story after the hall", Emu.waitState(101, 3000));
        assertTrue("hall cleared", Steps.pressUntilState(Emu.FIRE, 94));
        assertTrue(Steps.pressUntilState(Emu.FIRE, 91));
        assertEquals("hall 2 open", 3, GameScreen.unlockedFlags);
        RecordStore rs = RecordStore.openRecordStore("save", false);
        assertEquals("saved", 3, rs.getRecord(1)[23]);  // saved value 20, the halls, read back as a restart would
        rs.closeRecordStore();

        assertEquals(1, GameScreen.currentNode);
        Emu.key(Emu.FIRE);
        assertTrue("hall 2's story", Emu.waitState(93, 3000));
        assertTrue(Steps.pressUntilState(Emu.FIRE, 80));
        Emu.key(Emu.FIRE);                              // start: the offer instead of the deal
        assertTrue("offer", GameCanvas.currentState == 80 && GameScreen.dialogOpen);
        Emu.key(Emu.RSK);                               // not paid
        assertTrue("back to the map", Emu.waitState(91, 3000));
    }

    /**
     * One step of the player: story pages and messages are closed; at the pre-deal table a card deals a ready hand
     * (card 8 of the text pack, 100 of the 500 ingots); a win is taken when offered, other claims passed, and the
     * drawn tile discarded.
     */
    static void play() throws Exception {
        int s = GameCanvas.currentState;
        if (Steps.tip() || s == 93 || s == 106 || s == 43 || s == 44 || s == 115
                || s == 86 || s == 88) {
            Emu.key(Emu.FIRE);
        } else if (s == 80) {
            Emu.key(Emu.RSK);                           // the cards
        } else if (s == 34 && GameScreen.actionBarReady) {
            Emu.key((GameScreen.actionIcons >> 4 & 1) == 0 ? Emu.RSK : GameScreen.selectedAction == 4 ? Emu.FIRE : Emu.RIGHT);
        } else if (s == 32 && BoardLogic.currentSeat == 1 && BoardLogic.drawnTile > 0 && GameScreen.idleTicks >= 3) {
            Emu.key(GameScreen.cursor == BoardLogic.handSize ? Emu.FIRE : Emu.RIGHT);
        } else {
            Emu.waitFrames(1, 2000);
        }
    }
}
