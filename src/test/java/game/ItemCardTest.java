package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import board.BoardLogic;
import org.junit.Test;

/**
 * Career hand (trial): a card that cannot be paid for is refused, a paid card deals its preset hand (card 9 = fan 21,
 * text entry 29); in the player's turn an item on a ready seat is refused, and the tile swap trades one tile with the
 * other seat, charged once.
 */
public class ItemCardTest {

    @Test
    public void aCardDealsItsHandAndAnItemSwapsATile() throws Exception {
        Steps.toMenu();
        Steps.menu(0);
        for (int i = 0; i < 40 && GameCanvas.currentState != 80; i++) {
            int s = GameCanvas.currentState;
            Emu.key(Steps.tip() ? Emu.FIRE : s == 8 ? Emu.RSK : s == 93 ? '0' : Emu.FIRE);
        }
        assertEquals("pre-deal table", 80, GameCanvas.currentState);
        Emu.waitFrames(3, 2000);
        assertTrue("its tip", Steps.tip());
        closeTip();
        Emu.key(Emu.RSK);
        closeTip();
        assertTrue("card list", GameCanvas.currentState == 86 && GameScreen.useCard);
        Emu.key(Emu.DOWN);                              // card 9
        GameScreen.ingots = 50;                      // stands for spent ingots: card 9 costs 100
        Emu.key(Emu.FIRE);
        assertEquals("not enough ingots", 87, GameCanvas.currentState);
        closeMessage();
        assertTrue(Emu.waitState(86, 3000));
        assertEquals(50, GameScreen.ingots);
        GameScreen.ingots = 500;
        Emu.key(Emu.FIRE);
        assertEquals("used", 88, GameCanvas.currentState);
        assertEquals(400, GameScreen.ingots);
        closeMessage();
        assertTrue("deal", Emu.waitState(33, 3000));
        while (GameCanvas.currentState == 33) {
            Emu.waitFrames(1, 2000);
        }
        long[] preset = new long[4];
        String text = "AACCEEQQSSUUW";                // six pairs and a single: seven pairs
        for (int i = 0; i < text.length(); i++) {
            int t = text.charAt(i) - 64;
            preset[t >> 4] = BoardLogic.addTile(preset[t >> 4], t);
        }
        assertEquals("preset hand", str(preset), str(GameScreen.seatSprites[1].hand));

        for (int i = 0; i < 200 && !(GameCanvas.currentState == 32 && BoardLogic.currentSeat == 1 && !Steps.tip()
                && BoardLogic.drawnTile > 0 && GameScreen.idleTicks > 3); i++) {     // drawn, and its own offers checked
            if (Steps.tip() || GameCanvas.currentState == 34 || GameCanvas.currentState == 106) {
                Emu.key(GameCanvas.currentState == 34 ? Emu.RSK : Emu.FIRE);   // pass; close a message
            } else {
                Emu.waitFrames(2, 2000);
            }
        }
        assertTrue("player's turn " + GameCanvas.currentState + " " + BoardLogic.currentSeat + " " + Steps.tip(), GameCanvas.currentState == 32 && BoardLogic.currentSeat == 1);
        GameScreen.seatSprites[0].ready = true;        // stands for a seat that declared ready
        for (int i = 0; i < 5 && GameCanvas.currentState != 86; i++) {
            Emu.key(Emu.RSK);                           // items; an offer of the ready hand's own is passed first
            closeTip();
        }
        assertTrue("item list", GameCanvas.currentState == 86 && !GameScreen.useCard);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);                              // item 2 -> choose a seat
        assertEquals(89, GameCanvas.currentState);
        Emu.key(Emu.FIRE);
        assertTrue("refused on a ready seat", GameCanvas.currentState == 89 && CardSwapScreen.messageShown);
        assertEquals(-1, GameScreen.seatEffectItems[0]);
        assertEquals(400, GameScreen.ingots);
        closeMessage();
        for (int i = 0; i < 20 && CardSwapScreen.messageShown; i++) {
            Emu.waitFrames(1, 2000);
        }
        GameScreen.seatSprites[0].ready = false;
        assertTrue(Steps.pressUntilState(Emu.RSK, 86));
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);                              // item 1 -> choose a seat -> pick a tile
        assertEquals(89, GameCanvas.currentState);
        Emu.key(Emu.FIRE);
        assertEquals(11, GameCanvas.currentState);
        int given = GameScreen.cursor == BoardLogic.handSize ? BoardLogic.drawnTile : BoardLogic.handTiles[GameScreen.cursor];
        int[] before = counts(GameScreen.seatSprites[0].hand), k = {0};
        int taken = nth(GameScreen.seatSprites[0].hand, given, k);
        for (int i = 0; i < k[0]; i++) {
            Emu.key(Emu.RIGHT);
        }
        Emu.key(Emu.FIRE);
        for (int i = 0; i < 50 && GameCanvas.currentState == 11; i++) {
            Emu.waitFrames(1, 2000);
        }
        int[] after = counts(GameScreen.seatSprites[0].hand);
        before[given]++;
        before[taken]--;
        assertEquals("the other seat took my tile for its own", str(before), str(after));
        assertEquals(320, GameScreen.ingots);
    }

    static void closeTip() throws Exception {
        for (int i = 0; i < 5 && Steps.tip(); i++) {
            Emu.key(Emu.FIRE);
        }
        Emu.waitFrames(5, 2000);
    }

    /** Waits until the message is fully open, then closes it. */
    static void closeMessage() throws Exception {
        for (int i = 0; i < 50 && !(GameCanvas.dialogState == 2 && (Integer) Steps.field(GameCanvas.class, "dialogTick") > 1); i++) {
            Emu.waitFrames(1, 2000);
        }
        Emu.key(Emu.FIRE);
    }

    static int[] counts(long[] m) {
        int[] c = new int[0x38];
        for (int t = 0; t < 0x38; t++) {
            c[t] = Long.bitCount(m[t >> 4] >> 4 * (t & 15) & 15);
        }
        return c;
    }

    /** The first tile of the seat's hand (in the item's order) that differs from t; its index in k[0]. */
    static int nth(long[] m, int t, int[] k) {
        int[] c = counts(m);
        for (int u = 0, i = 0; u < 0x38; u++) {
            for (int j = 0; j < c[u]; j++, i++) {
                if (u != t) {
                    k[0] = i;
                    return u;
                }
            }
        }
        return -1;
    }

    static String str(long[] m) {
        return str(counts(m));
    }

    static String str(int[] c) {
        return java.util.Arrays.toString(c);
    }
}
