/*
 * Checks the tile MapSprite picks for a computer seat. chooseMove returns the tile it throws away,
 * and findClaim either takes a discard or returns -1. Each choice is then confirmed by asking
 * BoardLogic.checkHand whether the hand that is kept can still win. setUp gives every test a fresh
 * seat and empty static BoardLogic.discards.
 */
package board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MapSpriteTest {
    private MapSprite seat;

    @Before
    public void setUp() {
        BoardLogic.discards = new long[4];
        seat = new MapSprite(null, (byte) 0);
    }

    private void deal(int[] tiles) {
        for (int i = 0; i < tiles.length; i++)
            seat.hand[tiles[i] >> 4] = BoardLogic.addTile(seat.hand[tiles[i] >> 4], tiles[i]);
    }

    private boolean wins(int tile) {
        BoardLogic.checkHand(seat.hand, tile, 31);
        return BoardLogic.winShape != 0;
    }

    @Test
    public void keepsTheShapeAndTakesTheWinningTile() {
        deal(new int[] {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x17, 0x18, 0x19, 0x25, 0x25, 0x26, 0x29});
        // Throwing 0x29 keeps 25 25 26 27 in s, which then completes with either 5s or 8s.
        assertEquals(0x29, MapSprite.chooseMove(seat, (byte) 0x27, 2));
        assertTrue(wins(0x28));
        assertTrue(wins(0x25));
    }

    @Test
    public void claimsAPungOnlyWhenItHelps() {
        deal(new int[] {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x17, 0x18, 0x33, 0x33, 0x21, 0x25, 0x29});
        byte out = MapSprite.findClaim(seat, (byte) 0x33, 33);
        // The pung of 0x33 moves both 3z out of hand[3] into a meld; the tile returned is one of
        // the three unmatched ones.
        assertEquals(0x233, MapSprite.claimedMeld);
        assertEquals(1, seat.meldCount);
        assertEquals(0, seat.hand[3]);
        assertTrue(out == 0x21 || out == 0x25 || out == 0x29);

        setUp();
        deal(new int[] {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x17, 0x18, 0x19, 0x25, 0x25, 0x26, 0x27});
        // A pung of 5s would break the 5s pair that the ready hand needs, so the claim is refused
        // with -1 and nothing is recorded.
        assertEquals(-1, MapSprite.findClaim(seat, (byte) 0x25, 33));
        assertEquals(0, MapSprite.claimedMeld);
        assertEquals(0, seat.meldCount);
    }

    @Test
    public void discardsTheTileTheHandDoesNotNeed() {
        int[] base = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x17, 0x18, 0x19, 0x24, 0x25, 0x31, 0x33};
        deal(base);
        // Drawing a second 3z pairs it, so 1z goes and 24 25s waits on 3s; drawing 1z instead
        // sends 3z away and leaves a wait on 6s.
        assertEquals(0x31, MapSprite.chooseMove(seat, (byte) 0x33, 2));
        assertTrue(wins(0x23));
        setUp();
        deal(base);
        assertEquals(0x33, MapSprite.chooseMove(seat, (byte) 0x31, 2));
        assertTrue(wins(0x26));
    }
}
