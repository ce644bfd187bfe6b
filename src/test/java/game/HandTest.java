package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.lib.ui.GraphicsUtil;
import board.BoardLogic;

/**
 * A star-battle hand on the 4-seat table, played by keys to its settlement: after the deal, seat 1's hand is made
 * ready on one tile and the wall is reordered so that its next draw is that tile (all tiles kept). Then the next hand
 * (LSK) runs on a short wall to a drawn game. The deal passes on after a hand that the dealer did not win.
 */
public class HandTest {

    @Test
    public void aHandIsPlayedToItsSettlementThenTheNextToADrawnGame() throws Exception {
        Steps.toMenu();
        GraphicsUtil.putInt(2, 1489, 0);                // the full version (star battle), set by the test
        Steps.menu(2);
        assertTrue("table size", Emu.waitState(104, 3000));
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        assertTrue(Emu.waitState(95, 3000));
        Emu.key(Emu.FIRE);
        assertEquals(4, GameScreen.seatSprites.length);
        dealt();
        int w = readyOn();
        assertTrue("rig", w > 0);
        int chips = GameScreen.chips;
        assertEquals("settlement", 44, play(44));
        assertEquals(1, BoardLogic.winnerSeat);
        assertTrue("fans", BoardLogic.fanTotal > 0 && GameScreen.fanListCount > 0);
        int sum = 0;
        for (int i = 0; i < 4; i++)
            sum += GameScreen.chipDeltas[i];
        assertTrue("the winner's chips", GameScreen.chipDeltas[1] > 0 && sum == 0);
        assertEquals(chips + GameScreen.chipDeltas[1], GameScreen.chips);
        Emu.key(Emu.FIRE);                              // skips the reveal
        while (!GameScreen.settlementClosing) {
            Emu.key(Emu.LSK);                           // continue
        }
        assertTrue("next hand", Emu.waitState(82, 8000));

        dealt();
        assertEquals("a hand won by another seat passes the deal on", 3, BoardLogic.dealerSeat);
        BoardLogic.wallLimit = BoardLogic.wallPosition + 4;    // five draws left: one round and one more
        assertEquals("drawn game", 38, play(38));
        assertEquals(-1, BoardLogic.winnerSeat);
        int mine = 0;
        for (int i = 0; i < BoardLogic.discardCount; i++)
            mine += (BoardLogic.discardInfo[i] & 15) == 1 ? 1 : 0;
        assertTrue("seat 1 discarded", mine > 0);
        assertTrue("then a new hand", Emu.waitState(82, 8000));
        dealt();
        assertEquals("a drawn game keeps the dealer", 3, BoardLogic.dealerSeat);
    }

    /** Waits until the deal has filled and sorted the hands (state 33, before it hands over to 32). */
    static void dealt() throws Exception {
        assertTrue("deal", Emu.waitState(33, 10000));
        while (GameCanvas.currentState == 33 && GameCanvas.selectedIndex < 3) {
            Thread.sleep(5);
        }
        assertEquals(33, GameCanvas.currentState);
    }

    /**
     * Plays as a player until the given state: closes tips, discards the drawn (selected) tile with FIRE, takes a
     * win offered on the action bar with FIRE and passes other offers with RSK, closes the winning hand with FIRE.
     */
    static int play(int until) throws Exception {
        for (int i = 0; i < 400 && GameCanvas.currentState != until; i++) {
            int s = GameCanvas.currentState;
            if (Steps.tip()) {
                Emu.key(Emu.FIRE);
            } else if (s == 32 && BoardLogic.currentSeat == 1 && BoardLogic.drawnTile != 0) {
                Emu.key(Emu.FIRE);
            } else if (s == 34 && GameScreen.actionBarReady) {
                Emu.key((GameScreen.offeredClaims & 8) != 0 ? Emu.FIRE : Emu.RSK);
            } else if (s == 43) {
                Emu.key(Emu.FIRE);
            } else {
                Emu.waitFrames(2, 2000);
            }
        }
        return GameCanvas.currentState;
    }

    /**
     * Seat 1's hand becomes a straight of one suit, a pung of a and a single w, from its own tiles and the wall (the
     * tiles are only moved); the wall's copies of w come right before seat 1's next draw (dealer 0 draws first, then
     * seats 3 and 2), so w is drawn by seat 1 or discarded to it. The rest of the wall keeps its order.
     */
    static int readyOn() {
        int p = BoardLogic.wallPosition, n = BoardLogic.wallLimit + 1 - p, h = BoardLogic.handSize;
        byte[] tiles = new byte[n + h];
        System.arraycopy(BoardLogic.wall, p, tiles, 0, n);
        System.arraycopy(BoardLogic.handTiles, 0, tiles, n, h);
        int[] left = new int[64];
        for (byte t : tiles)
            left[t]++;
        int q = 0, w = 0, a = 0;                        // the straight's suit: all nine ranks at hand or in the wall
        for (int r = 1; r <= 9 && q < 3; r++)
            if (left[q << 4 | r] == 0) {
                q++;
                r = 0;
            }
        for (int t = 1; t < 0x38; t++)                  // most copies, honours first: a seat rarely keeps it
            if (t >> 4 != q && left[t] * 2 + (t >> 4) / 3 > left[w] * 2 + (w >> 4) / 3)
                w = t;
        for (int t = 1; t < 0x38 && a == 0; t++)
            if (t >> 4 != q && t != w && left[t] >= 3)
                a = t;
        if (q > 2 || a == 0)
            return 0;
        long[] m = GameScreen.seatSprites[1].hand;
        m[0] = m[1] = m[2] = m[3] = 0;
        int[] hand = {q << 4 | 1, q << 4 | 2, q << 4 | 3, q << 4 | 4, q << 4 | 5, q << 4 | 6, q << 4 | 7, q << 4 | 8,
                q << 4 | 9, a, a, a, w};
        for (int t : hand) {
            left[t]--;
            m[t >> 4] = BoardLogic.addTile(m[t >> 4], t);
        }
        int ws = left[w], k = p;
        for (byte t : tiles)
            if (t != w && left[t] > 0) {
                left[t]--;
                if (k == p + 4 - ws)
                    k += ws;
                BoardLogic.wall[k++] = t;
            }
        for (int i = 0; i < ws; i++)
            BoardLogic.wall[p + 3 - i] = (byte) w;
        BoardLogic.rebuildHand(m);
        return w;
    }
}
