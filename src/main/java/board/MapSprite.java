package board;

import game.GameScreen;

/**
 * One seat at the table, and (statics) the computer player. Tiles are suit<<4|rank; the hand is one
 * mask per suit, melds are codes 0x100 chow, 0x200 pung, 0x300 kong, 0xb00 concealed kong (slots
 * 1..meldCount). The AI works on tile counts indexed suit*10+rank and plays by distance to ready
 * (shanten), breaking ties by the number of unseen tiles that would bring the hand closer.
 */
public class MapSprite {
    /** The concealed tiles. */
    public long[] hand;
    /** Meld codes in slots 1..meldCount. */
    public int[] melds;
    public int meldCount;
    /** The tile this seat discards next, -1 for none. */
    public byte pending;
    public int state;
    /** Ready declared: the hand discards its draws and makes no more claims. */
    public boolean readyDeclared;
    /** The ready declaration has been announced. */
    public boolean ready;
    public int seatIndex;
    public int score;
    public int reward;
    public int drawCount;

    /** Meld code of the last claim made by findClaim, 0 for none. */
    public static int claimedMeld;
    /** Meld code of the kong declared by chooseMove. */
    public static int kongMeld;

    private static final int[] counts = new int[40];
    private static final int[] seen = new int[40];
    private static final int[] discardShanten = new int[40];
    private static int best, bestShanten, bestWaits;

    public MapSprite(GameScreen owner, byte seat) {
        hand = new long[4];
        melds = new int[5];
        seatIndex = seat;
        pending = -1;
    }

    /**
     * The seat's own turn: adds the drawn tile (drawn <= 0: none), then either declares a kong
     * (returns -1, code in kongMeld, BoardLogic.drawnTile = the kong tile for the caller's
     * startClaimAnimation) or removes and returns the discard, declaring ready when the hand waits well.
     */
    public static byte chooseMove(MapSprite s, byte drawn, int mode) {
        if (drawn > 0) {
            if (s.readyDeclared)
                return drawn;
            s.hand[drawn >> 4] = BoardLogic.addTile(s.hand[drawn >> 4], drawn);
        }
        load(s);
        int m = s.meldCount;
        int d = chooseDiscard(m);
        int ds = bestShanten, dw = bestWaits;
        if (drawn > 0) {
            // concealed kongs from the hand, added kongs onto an exposed pung
            long four = BoardLogic.concealedKongTiles(s);
            int added = BoardLogic.addedKongMelds(s, drawn);
            for (int k = 1; k <= m; k++)
                if ((added >> k & 1) == 1)
                    four |= 1L << (s.melds[k] & 63);
            for (int t = 1; t < 56; t++) {
                if ((four >> t & 1) == 0)
                    continue;
                int i = index(t), n = counts[i] == 4 ? 4 : 1;
                counts[i] -= n;
                int sh = shanten(n == 4 ? m + 1 : m);
                counts[i] += n;
                if (sh <= ds) {
                    kong(s, t);
                    kongMeld = claimedMeld;
                    BoardLogic.drawnTile = (byte) t;
                    return -1;
                }
            }
        }
        byte tile = code(d);
        s.hand[tile >> 4] = BoardLogic.removeTile(s.hand[tile >> 4], tile);
        if (ds == 0 && dw >= 4 && BoardLogic.isReadyHand(s.hand, m == 0))
            s.readyDeclared = true;
        return tile;
    }

    /**
     * Another seat's discard: mode 33 weighs a pung or kong, mode 49 (the next seat, after its
     * 33 call) a chow. Claims only when the meld brings the hand closer to ready (a kong: no
     * farther), applies the meld, leaves its code in claimedMeld and returns the discard that
     * follows; -1 when not claiming or after a kong (then claimedMeld > 0).
     */
    public static byte findClaim(MapSprite s, byte discard, int mode) {
        claimedMeld = 0;
        load(s);
        int m = s.meldCount, g = discard >> 4, r = discard & 15, i = index(discard);
        int cur = shanten(m), pick = 0, code = 0, low = cur;
        if ((mode & 16) == 0) {
            if (counts[i] >= 3) {
                counts[i] -= 3;
                int sh = shanten(m + 1);
                counts[i] += 3;
                if (sh <= cur) {
                    s.hand[g] = BoardLogic.removeTiles(s.hand[g], 7L << (r << 2));
                    meld(s, 0x300 | discard);
                    return -1;
                }
            }
            if (counts[i] >= 2) {
                counts[i] -= 2;
                pick = chooseDiscard(m + 1);
                counts[i] += 2;
                if (bestShanten < low)
                    code = 0x200 | discard;
            }
        } else if (g < 3) {
            int starts = BoardLogic.chowStarts(s.hand[g], r);
            for (int k = 1; k <= 7; k++) {
                if ((starts >> k & 1) == 0)
                    continue;
                int b = g * 10 + k;
                counts[b]--; counts[b + 1]--; counts[b + 2]--; counts[i]++;
                int p = chooseDiscard(m + 1);
                counts[b]++; counts[b + 1]++; counts[b + 2]++; counts[i]--;
                if (bestShanten < low) {
                    low = bestShanten;
                    pick = p;
                    code = 0x100 | g << 4 | k;
                }
            }
        }
        if (code == 0)
            return -1;
        if (code < 0x200) {
            s.hand[g] = BoardLogic.addTile(s.hand[g], r);
            s.hand[g] = BoardLogic.removeTiles(s.hand[g], 0x111L << ((code & 15) << 2));
        } else
            s.hand[g] = BoardLogic.removeTiles(s.hand[g], 3L << (r << 2));
        meld(s, code);
        byte tile = code(pick);
        s.hand[tile >> 4] = BoardLogic.removeTile(s.hand[tile >> 4], tile);
        return tile;
    }

    /** Own-turn kong of tile t: four in hand become 0xb00, else the pung of t becomes 0x300. */
    private static void kong(MapSprite s, int t) {
        int g = t >> 4;
        long full = 15L << ((t & 15) << 2);
        if ((s.hand[g] & full) == full) {
            s.hand[g] = BoardLogic.removeTiles(s.hand[g], full);
            meld(s, 0xb00 | t);
            return;
        }
        s.hand[g] = BoardLogic.removeTiles(s.hand[g], 1L << ((t & 15) << 2));
        for (int k = 1; k <= s.meldCount; k++)
            if (s.melds[k] == (0x200 | t))
                claimedMeld = s.melds[k] = 0x300 | t;
    }

    private static void meld(MapSprite s, int code) {
        claimedMeld = s.melds[++s.meldCount] = code;
        BoardLogic.drawnTile = -1;
    }

    /** Counts of the hand into cnt; tiles the seat can see (discards, own melds) into seen. */
    private static void load(MapSprite s) {
        for (int g = 0; g < 4; g++)
            for (int r = 1; r <= 9; r++) {
                counts[g * 10 + r] = bits((int) (s.hand[g] >>> (r << 2)));
                seen[g * 10 + r] = bits((int) (BoardLogic.discards[g] >>> (r << 2)));
            }
        for (int k = 1; k <= s.meldCount; k++) {
            int c = s.melds[k], i = index(c & 0xff);
            if ((c & 0x300) == 0x100) {
                seen[i]++; seen[i + 1]++; seen[i + 2]++;
            } else
                seen[i] += (c & 0x300) == 0x300 ? 4 : 3;
        }
    }

    private static int bits(int f) {
        return (f & 1) + (f >> 1 & 1) + (f >> 2 & 1) + (f >> 3 & 1);
    }

    private static int index(int t) {
        return (t >> 4) * 10 + (t & 15);
    }

    private static byte code(int i) {
        return (byte) (i / 10 << 4 | i % 10);
    }

    /**
     * Best discard from cnt (14 - 3m tiles): lowest shanten, then most unseen tiles that improve the
     * rest, then the tile most often seen. Leaves its shanten and wait count in bestShanten/bestWaits.
     */
    private static int chooseDiscard(int m) {
        int pick = 0;
        bestShanten = 99;
        bestWaits = -1;
        for (int i = 1; i < 38; i++)
            if (counts[i] > 0) {
                counts[i]--;
                if ((discardShanten[i] = shanten(m)) < bestShanten)
                    bestShanten = discardShanten[i];
                counts[i]++;
            }
        for (int i = 1; i < 38; i++) {
            if (counts[i] == 0 || discardShanten[i] > bestShanten)
                continue;
            counts[i]--;
            int w = waits(m, bestShanten);
            counts[i]++;
            if (w > bestWaits || w == bestWaits && seen[i] > seen[pick]) {
                bestWaits = w;
                pick = i;
            }
        }
        return pick;
    }

    /** Unseen copies of the tiles that would lower shanten sh of cnt (13 - 3m tiles). */
    private static int waits(int m, int sh) {
        int w = 0;
        for (int j = 1; j < 38; j++) {
            int left = 4 - counts[j] - seen[j];
            if (j % 10 == 0 || left <= 0 || counts[j] == 0 && (j > 30 || counts[j - 1] + counts[j + 1] + counts[j + 2]
                    + (j > 1 ? counts[j - 2] : 0) == 0))
                continue;
            counts[j]++;
            if (shanten(m) < sh)
                w += left;
            counts[j]--;
        }
        return w;
    }

    /** Tiles short of ready: 0 = ready, -1 = complete (standard form; seven pairs without melds). */
    private static int shanten(int m) {
        best = 8;
        search(1, m, 0, 0);
        if (m == 0) {
            int pairs = 0, kinds = 0;
            for (int i = 1; i < 38; i++) {
                if (counts[i] > 0)
                    kinds++;
                if (counts[i] > 1)
                    pairs++;
            }
            int sp = 6 - pairs + (kinds < 7 ? 7 - kinds : 0);
            if (sp < best)
                best = sp;
        }
        return best;
    }

    /** Sets m, partial sets t and a pair p from index i on; shanten = 8 - 2m - t - p, m + t <= 4. */
    private static void search(int i, int m, int t, int p) {
        while (i < 38 && counts[i] == 0)
            i++;
        if (i >= 38) {
            int sh = 8 - 2 * m - (m + t > 4 ? 4 - m : t) - p;
            if (sh < best)
                best = sh;
            return;
        }
        if (counts[i] >= 3) {
            counts[i] -= 3;
            search(i, m + 1, t, p);
            counts[i] += 3;
        }
        boolean run = i < 30;
        if (run && counts[i + 1] > 0 && counts[i + 2] > 0) {
            counts[i]--; counts[i + 1]--; counts[i + 2]--;
            search(i, m + 1, t, p);
            counts[i]++; counts[i + 1]++; counts[i + 2]++;
        }
        if (counts[i] >= 2) {
            counts[i] -= 2;
            if (p == 0)
                search(i, m, t, 1);
            if (m + t < 4)
                search(i, m, t + 1, p);
            counts[i] += 2;
        }
        if (run && m + t < 4)
            for (int d = 1; d <= 2; d++)
                if (counts[i + d] > 0) {
                    counts[i]--; counts[i + d]--;
                    search(i, m, t + 1, p);
                    counts[i]++; counts[i + d]++;
                }
        counts[i]--;
        search(i, m, t, p);
        counts[i]++;
    }
}
