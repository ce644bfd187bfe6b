/*
 * Exercises BoardLogic's hand evaluation on hands written as short strings: win shapes from
 * checkHand, claim options on a discard, waits and ready hands, and fan scoring through
 * declareWin. The fan table is loaded once, before any test. A hand is a long[4] with one entry
 * per suit, built with addTile. A seat is a MapSprite that holds such a hand plus extra melds.
 * declareWin leaves its results in the static fanCounts and fanTotal, which the fan tests read
 * straight after each call.
 */
package board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import org.junit.BeforeClass;
import org.junit.Test;

public class BoardLogicTest {

    @BeforeClass
    public static void loadFanTable() throws Exception {
        byte[] table = new byte[80 * 81];
        // readFully fills all 80 * 81 bytes or throws EOFException if the resource is shorter.
        new DataInputStream(BoardLogicTest.class.getResourceAsStream("/txt/0.bin")).readFully(table);
        BoardLogic.load(table);
    }

    /** "123m456p789s11z": digits then the suit letter m, p, s (numbered) or z (honours). */
    private static long[] hand(String s) {
        long[] m = new long[4];
        int from = 0;
        for (int i = 0; i < s.length(); i++) {
            // Digits are skipped until a suit letter closes their run; the letter's place in
            // "mpsz" picks the long.
            int suit = "mpsz".indexOf(s.charAt(i));
            if (suit < 0)
                continue;
            // Each digit since the previous letter is added to that suit, so "123m" adds ranks 1,
            // 2 and 3 to m[0].
            for (int j = from; j < i; j++)
                m[suit] = BoardLogic.addTile(m[suit], s.charAt(j) - '0');
            from = i + 1;
        }
        return m;
    }

    private static MapSprite seat(String concealed, int[] melds) {
        MapSprite s = new MapSprite(null, (byte) 1);
        s.hand = hand(concealed);
        for (int i = 0; i < melds.length; i++)
            s.melds[++s.meldCount] = melds[i];
        return s;
    }

    @Test
    public void winningHandAndNearMiss() {
        long[] h = hand("123m456m789p111s2z");
        // Tile codes carry the suit in the high nibble, so 0x32 is a second 2z that pairs the lone
        // one, giving shape 1; 0x33 completes nothing and gives 0.
        BoardLogic.checkHand(h, 0x32, 31);
        assertEquals(1, BoardLogic.winShape);
        BoardLogic.checkHand(h, 0x33, 31);
        assertEquals(0, BoardLogic.winShape);
        BoardLogic.checkHand(hand("1133m5577p99s1122z"), 0, 31);
        assertEquals(2, BoardLogic.winShape);
        BoardLogic.checkHand(hand("19m19p19s1234567z"), 0x37, 31);
        assertEquals(4, BoardLogic.winShape);
        // The same thirteen tiles give 8 with 0x35 but 0 with 0x14, a second 4p.
        BoardLogic.checkHand(hand("147m258p369s1234z"), 0x35, 31);
        assertEquals(8, BoardLogic.winShape);
        BoardLogic.checkHand(hand("147m258p369s1234z"), 0x14, 31);
        assertEquals(0, BoardLogic.winShape);
        // one meld out: 10 concealed + tile
        BoardLogic.checkHand(hand("234m55p678s99s"), 0x39, 31);
        assertEquals(0, BoardLogic.winShape);
        // 0x39 fits nothing and gives 0; 0x29, a third 9s, makes 999s beside 234m, 678s and the
        // 55p pair.
        BoardLogic.checkHand(hand("234m55p678s99s"), 0x29, 31);
        assertEquals(1, BoardLogic.winShape);
    }

    @Test
    public void claimOptionsOnADiscard() {
        long suit = hand("2356m")[0];
        int starts = BoardLogic.chowStarts(suit, 4);
        // A 4 fits the chows starting at 2, 3 and 4 (234, 345, 456), one bit per start;
        // firstOption returns the lowest of these, 2.
        assertEquals(1 << 2 | 1 << 3 | 1 << 4, starts);
        assertEquals(3, BoardLogic.countOptions(starts));
        assertEquals(2, BoardLogic.firstOption(starts));
        assertEquals(0, BoardLogic.chowStarts(suit, 9));
        // Each rank has a 4-bit count at bit rank * 4, so 0x111 shifted by 12 takes one each of 3,
        // 4 and 5: 23456m becomes 26m.
        long after = BoardLogic.removeTiles(BoardLogic.addTile(suit, 4), 0x111L << (3 << 2));
        assertEquals(hand("26m")[0], after);
        MapSprite s = seat("2222m555p", new int[] {0x200 | 0x37});
        long kongs = BoardLogic.concealedKongTiles(s);
        assertEquals(1L << 0x02, kongs);
        assertEquals(1, BoardLogic.countOptions(kongs));
        assertEquals(0x02, BoardLogic.firstOption(kongs));
        // The bit is the index of the meld whose tile matches, here slot 1.
        assertEquals(1 << 1, BoardLogic.addedKongMelds(s, (byte) 0x37));
        assertEquals(0, BoardLogic.addedKongMelds(s, (byte) 0x36));
    }

    @Test
    public void waitsOfAReadyHand() {
        long[] gates = hand("1112345678999m");
        // 0x3FE sets bits 1 to 9: this hand waits on every rank of its suit.
        assertEquals(0x3FEL, BoardLogic.waitTiles(gates, 31));
        assertTrue(BoardLogic.isReadyHand(gates, true));
        assertEquals(1L << 0x12 | 1L << 0x15, BoardLogic.waitTiles(hand("123m456m789p34p99s"), 31));
        assertFalse(BoardLogic.isReadyHand(hand("1357m2468p13579s"), true));
        // 14 tiles: only discarding 1z leaves a ready hand
        assertEquals(1L << 0x31, BoardLogic.readyDiscards(hand("123m456m789p34p99s1z"), true));
    }

    private static int[] fans(String concealed, int[] melds, int tile, int flags) {
        BoardLogic.declareWin(seat(concealed, melds), tile, flags);
        return BoardLogic.fanCounts;
    }

    @Test
    public void pureStraightOnASingleWait() {
        int[] f = fans("123m456m789m345p5s", new int[0], 0x25, 1);
        // Indices into fanCounts are fan numbers in the loaded table; each checked entry is 1 for
        // a fan scored once.
        assertEquals(1, f[28]);
        assertEquals(1, f[62]);
        assertEquals(1, f[79]);
        assertEquals(1, f[63]);
        // all chows covers no honours; the straight covers short straight and terminal chows
        assertEquals(0, f[76] + f[71] + f[72] + f[80]);
        assertEquals(16 + 2 + 2 + 1, BoardLogic.fanTotal);
    }

    @Test
    public void sevenPairsSelfDrawn() {
        int[] f = fans("1133m5577p99s112z", new int[0], 0x32, 2);
        assertEquals(1, f[19]);
        assertEquals(1, f[80]);
        assertEquals(0, f[56] + f[62] + f[79]);
        assertEquals(25, BoardLogic.fanTotal);
    }

    @Test
    public void chickenHand() {
        int[] f = fans("456s67s22z", new int[] {0x101, 0x215}, 0x28, 1);
        assertEquals(1, f[43]);
        assertEquals(8, BoardLogic.fanTotal);
    }

    @Test
    public void bigThreeDragonsExcludesDragonPungs() {
        int[] f = fans("555666777z123m9p", new int[0], 0x19, 1);
        assertEquals(1, f[2]);
        assertEquals(0, f[54] + f[59] + f[10]);
        assertEquals(1, f[33]);
        assertEquals(1, f[55]);
        assertEquals(88 + 16 + 4 + 2 + 1 + 1, BoardLogic.fanTotal);
    }
}
