package board;

import game.GameScreen;

/**
 * One seat at the table, and (statics) the computer player. Tiles are suit<<4|rank; the hand is one
 * mask per suit, melds are codes 0x100 chow, 0x200 pung, 0x300 kong, 0xb00 concealed kong (slots
 * 1..count). The AI works on tile counts indexed suit*10+rank and plays by distance to ready
 * (shanten), breaking ties by the number of unseen tiles that would bring the hand closer.
 */
public class MapSprite {
    /** The concealed tiles; picks and handMasks are the same array under the names callers use. */
    public long[] hand, picks, handMasks;
    /** Meld codes in slots 1..count; slots is the same array. */
    public int[] melds, slots;
    public int count;
    /** The tile this seat discards next, -1 for none. */
    public byte pending;
    public int state;
    /** Ready declared: the hand discards its draws and makes no more claims. */
    public boolean open;
    /** The ready declaration has been announced. */
    public boolean ready;
    public int seatIndex;
    public int score;
    public int reward;
    public int drawCount;

    /** Meld code of the last claim made by findClaim, 0 for none. */
    public static int claimTiles;
    /** Meld code of the kong declared by chooseMove. */
    public static int defaultSlot;

    private static final int[] cnt = new int[40];
    private static final int[] seen = new int[40];
    private static final int[] level = new int[40];
    private static int best, bestShanten, bestWaits;

    public MapSprite(GameScreen owner, byte seat) {
        hand = picks = handMasks = new long[4];
        melds = slots = new int[5];
        seatIndex = seat;
        pending = -1;
    }

    /**
     * The seat's own turn: adds the drawn tile (drawn <= 0: none), then either declares a kong
     * (returns -1, code in defaultSlot, BoardLogic.drawnTile = the kong tile for the caller's
     * applyMenuState) or removes and returns the discard, declaring ready when the hand waits well.
     */
    public static byte chooseMove(MapSprite s, byte drawn, int mode) {
        if (drawn > 0) {
            if (s.open)
                return drawn;
            s.hand[drawn >> 4] = BoardLogic.addTile(s.hand[drawn >> 4], drawn);
        }
        load(s);
        int m = s.count;
        int d = choose(m);
        int ds = bestShanten, dw = bestWaits;
        if (drawn > 0) {
            // concealed kongs from the hand, added kongs onto an exposed pung
            long four = BoardLogic.scoreHand(s);
            int added = BoardLogic.findPatterns(s, drawn);
            for (int k = 1; k <= m; k++)
                if ((added >> k & 1) == 1)
                    four |= 1L << (s.melds[k] & 63);
            for (int t = 1; t < 56; t++) {
                if ((four >> t & 1) == 0)
                    continue;
                int i = index(t), n = cnt[i] == 4 ? 4 : 1;
                cnt[i] -= n;
                int sh = shanten(n == 4 ? m + 1 : m);
                cnt[i] += n;
                if (sh <= ds) {
                    kong(s, t);
                    defaultSlot = claimTiles;
                    BoardLogic.drawnTile = (byte) t;
                    return -1;
                }
            }
        }
        byte tile = code(d);
        s.hand[tile >> 4] = BoardLogic.removeTile(s.hand[tile >> 4], tile);
        if (ds == 0 && dw >= 4 && BoardLogic.isWinningHand(s.hand, m == 0))
            s.open = true;
        return tile;
    }

    /**
     * Another seat's discard: mode 33 weighs a pung or kong, mode 49 (the next seat, after its
     * 33 call) a chow. Claims only when the meld brings the hand closer to ready (a kong: no
     * farther), applies the meld, leaves its code in claimTiles and returns the discard that
     * follows; -1 when not claiming or after a kong (then claimTiles > 0).
     */
    public static byte findClaim(MapSprite s, byte discard, int mode) {
        claimTiles = 0;
        load(s);
        int m = s.count, g = discard >> 4, r = discard & 15, i = index(discard);
        int cur = shanten(m), pick = 0, code = 0, low = cur;
        if ((mode & 16) == 0) {
            if (cnt[i] >= 3) {
                cnt[i] -= 3;
                int sh = shanten(m + 1);
                cnt[i] += 3;
                if (sh <= cur) {
                    s.hand[g] = BoardLogic.applyMask(s.hand[g], 7L << (r << 2));
                    meld(s, 0x300 | discard);
                    return -1;
                }
            }
            if (cnt[i] >= 2) {
                cnt[i] -= 2;
                pick = choose(m + 1);
                cnt[i] += 2;
                if (bestShanten < low)
                    code = 0x200 | discard;
            }
        } else if (g < 3) {
            int starts = BoardLogic.countSequences(s.hand[g], r);
            for (int k = 1; k <= 7; k++) {
                if ((starts >> k & 1) == 0)
                    continue;
                int b = g * 10 + k;
                cnt[b]--; cnt[b + 1]--; cnt[b + 2]--; cnt[i]++;
                int p = choose(m + 1);
                cnt[b]++; cnt[b + 1]++; cnt[b + 2]++; cnt[i]--;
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
            s.hand[g] = BoardLogic.applyMask(s.hand[g], 0x111L << ((code & 15) << 2));
        } else
            s.hand[g] = BoardLogic.applyMask(s.hand[g], 3L << (r << 2));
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
            s.hand[g] = BoardLogic.applyMask(s.hand[g], full);
            meld(s, 0xb00 | t);
            return;
        }
        s.hand[g] = BoardLogic.applyMask(s.hand[g], 1L << ((t & 15) << 2));
        for (int k = 1; k <= s.count; k++)
            if (s.melds[k] == (0x200 | t))
                claimTiles = s.melds[k] = 0x300 | t;
    }

    private static void meld(MapSprite s, int code) {
        claimTiles = s.melds[++s.count] = code;
        BoardLogic.drawnTile = -1;
    }

    /** Counts of the hand into cnt; tiles the seat can see (discards, own melds) into seen. */
    private static void load(MapSprite s) {
        for (int g = 0; g < 4; g++)
            for (int r = 1; r <= 9; r++) {
                cnt[g * 10 + r] = bits((int) (s.hand[g] >>> (r << 2)));
                seen[g * 10 + r] = bits((int) (BoardLogic.discards[g] >>> (r << 2)));
            }
        for (int k = 1; k <= s.count; k++) {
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
    private static int choose(int m) {
        int pick = 0;
        bestShanten = 99;
        bestWaits = -1;
        for (int i = 1; i < 38; i++)
            if (cnt[i] > 0) {
                cnt[i]--;
                if ((level[i] = shanten(m)) < bestShanten)
                    bestShanten = level[i];
                cnt[i]++;
            }
        for (int i = 1; i < 38; i++) {
            if (cnt[i] == 0 || level[i] > bestShanten)
                continue;
            cnt[i]--;
            int w = waits(m, bestShanten);
            cnt[i]++;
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
            int left = 4 - cnt[j] - seen[j];
            if (j % 10 == 0 || left <= 0 || cnt[j] == 0 && (j > 30 || cnt[j - 1] + cnt[j + 1] + cnt[j + 2]
                    + (j > 1 ? cnt[j - 2] : 0) == 0))
                continue;
            cnt[j]++;
            if (shanten(m) < sh)
                w += left;
            cnt[j]--;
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
                if (cnt[i] > 0)
                    kinds++;
                if (cnt[i] > 1)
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
        while (i < 38 && cnt[i] == 0)
            i++;
        if (i >= 38) {
            int sh = 8 - 2 * m - (m + t > 4 ? 4 - m : t) - p;
            if (sh < best)
                best = sh;
            return;
        }
        if (cnt[i] >= 3) {
            cnt[i] -= 3;
            search(i, m + 1, t, p);
            cnt[i] += 3;
        }
        boolean run = i < 30;
        if (run && cnt[i + 1] > 0 && cnt[i + 2] > 0) {
            cnt[i]--; cnt[i + 1]--; cnt[i + 2]--;
            search(i, m + 1, t, p);
            cnt[i]++; cnt[i + 1]++; cnt[i + 2]++;
        }
        if (cnt[i] >= 2) {
            cnt[i] -= 2;
            if (p == 0)
                search(i, m, t, 1);
            if (m + t < 4)
                search(i, m, t + 1, p);
            cnt[i] += 2;
        }
        if (run && m + t < 4)
            for (int d = 1; d <= 2; d++)
                if (cnt[i + d] > 0) {
                    cnt[i]--; cnt[i + d]--;
                    search(i, m, t + 1, p);
                    cnt[i]++; cnt[i + d]++;
                }
        cnt[i]--;
        search(i, m, t, p);
        cnt[i]++;
    }
}
