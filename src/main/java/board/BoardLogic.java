package board;

import app.lib.ui.GraphicsUtil;
import game.GameCanvas;
import game.GameScreen;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The table's state and the mahjong rules. Tiles are suit<<4|rank: suits 0..2 (characters, dots,
 * bamboo) ranks 1..9, suit 3 the honours 1..7 (east, south, west, north, red, green, white). A hand
 * is one mask per suit; rank r owns bits 4r..4r+3 and c copies set its c low bits. Melds are
 * 0x100|suit<<4|start (chow), 0x200|t (pung), 0x300|t (kong), 0xb00|t (concealed kong). Seat 1 is
 * the player; play passes to (s-1)&3. Fans are the Chinese Official list (ids 1..80) with values
 * and "not counted with" flags from the fan table of text entry 0.
 */
public class BoardLogic {
    // seats and round state
    public static int currentSeat, dealerSeat, winnerSeat = -1, actionFlags, winFlags, turnTicks;
    public static boolean claimPending;
    // wall: wall[wallPosition] is the next draw, wallLimit the index of the last tile
    public static byte[] wall = new byte[136];
    public static int wallPosition, wallLimit = 135;
    // seat 1's concealed tiles in order, and the tile just drawn by the current seat
    public static byte[] handTiles = new byte[14];
    public static int handSize, drawnSuit, drawnRank;
    public static byte drawnTile;
    // discard log: tile, seat (low nibble) | claiming seat << 4 | 0x40 claimed
    public static byte[] discardTiles = new byte[136], discardInfo = new byte[136];
    public static int discardCount;
    public static long[] discards = new long[4];
    // win check and score
    public static int winShape, fanTotal;
    public static int[] fanCounts = new int[81];
    public static byte[] fanTable;

    private static final Random rnd = new Random();
    private static int seatMask = 3;

    // ---------------------------------------------------------------- masks and options

    private static int copies(long m, int r) {
        int f = (int) (m >>> ((r & 15) << 2)) & 15;
        return (f & 1) + (f >> 1 & 1) + (f >> 2 & 1) + (f >> 3);
    }

    public static long addTile(long m, int t) {
        int c = copies(m, t);
        return c < 4 ? m | 1L << (((t & 15) << 2) + c) : m;
    }

    public static long removeTile(long m, int t) {
        int c = copies(m, t);
        return c > 0 ? m & ~(1L << (((t & 15) << 2) + c - 1)) : m;
    }

    /** Removes, rank by rank, as many copies as k holds there. */
    public static long removeTiles(long m, long k) {
        for (int r = 0; r < 16; r++)
            for (int n = copies(k, r); n > 0; n--)
                m = removeTile(m, r);
        return m;
    }

    /** Bit k set: the chow k..k+2 holding rank can be made with the suit mask's other two tiles. */
    public static int chowStarts(long m, int rank) {
        int starts = 0;
        for (int k = rank - 2; k <= rank; k++)
            if (k >= 1 && k <= 7 && (k == rank || copies(m, k) > 0) && (k + 1 == rank || copies(m, k + 1) > 0)
                    && (k + 2 == rank || copies(m, k + 2) > 0))
                starts |= 1 << k;
        return starts;
    }

    public static byte countOptions(long m) {
        byte n = 0;
        for (; m != 0; m &= m - 1)
            n++;
        return n;
    }

    public static int firstOption(long m) {
        int i = 0;
        while (m != 0 && (m >>> i & 1) == 0)
            i++;
        return i;
    }

    /** Tile codes the seat holds four of (concealed kongs). */
    public static long concealedKongTiles(MapSprite s) {
        long k = 0;
        for (int t = 1; t < 0x38; t++)
            if (copies(s.hand[t >> 4], t) == 4)
                k |= 1L << t;
        return k;
    }

    /** Bit i set when meld i is a pung whose fourth tile is in the hand or is drawn. */
    public static int addedKongMelds(MapSprite s, byte drawn) {
        int bits = 0;
        for (int i = 1; i <= s.meldCount; i++) {
            int t = s.melds[i] & 0xff;
            if ((s.melds[i] & 0xf00) == 0x200 && (copies(s.hand[t >> 4], t) > 0 || drawn == t))
                bits |= 1 << i;
        }
        return bits;
    }

    // ---------------------------------------------------------------- win and ready

    private static boolean real(int t) {
        int r = t & 15;
        return t > 0 && t < 0x38 && r >= 1 && r <= (t >> 4 < 3 ? 9 : 7);
    }

    private static int[] counts(long[] m) {
        int[] c = new int[64];
        for (int t = 1; t < 0x38; t++)
            if (real(t))
                c[t] = copies(m[t >> 4], t);
        return c;
    }

    /** Tests masks + tile (tile <= 0: none). winShape = winning shape bit (see shape) or 0. */
    public static void checkHand(long[] masks, int tile, int shapes) {
        int[] c = counts(masks);
        if (tile > 0)
            c[tile]++;
        winShape = shape(c, shapes);
    }

    /** For 13-3m tiles: the tiles that would complete the hand. */
    public static long waitTiles(long[] masks, int shapes) {
        return waits(counts(masks), shapes);
    }

    /** "Ready": the 13-3m tile hand waits on some tile. */
    public static boolean isReadyHand(long[] masks, boolean noMelds) {
        return waitTiles(masks, noMelds ? 31 : 17) != 0;
    }

    /** For 14-3m tiles: the tiles whose discard leaves a ready hand. */
    public static long readyDiscards(long[] masks, boolean noMelds) {
        int[] c = counts(masks);
        long d = 0;
        for (int t = 1; t < 0x38; t++)
            if (c[t] > 0) {
                c[t]--;
                if (waits(c, noMelds ? 31 : 17) != 0)
                    d |= 1L << t;
                c[t]++;
            }
        return d;
    }

    private static long waits(int[] c, int shapes) {
        long w = 0;
        for (int t = 1; t < 0x38; t++)
            if (real(t) && c[t] < 4) {
                c[t]++;
                if (shape(c, shapes) != 0)
                    w |= 1L << t;
                c[t]--;
            }
        return w;
    }

    // knitted straights: residue (rank-1)%3 of suits 0,1,2 for each of the six suit orders
    private static final int[] KNIT = {0x210, 0x120, 0x201, 0x021, 0x102, 0x012};

    private static boolean knit(int p, int t) {
        return t >> 4 < 3 && ((t & 15) - 1) % 3 == (KNIT[p] >> ((t >> 4) << 2) & 15);
    }

    /** Adds d to each tile of knitted straight p; false if a count goes negative. */
    private static boolean knitAdd(int[] c, int p, int d) {
        boolean ok = true;
        for (int t = 1; t < 0x30; t++)
            if (real(t) && knit(p, t) && (c[t] += d) < 0)
                ok = false;
        return ok;
    }

    /**
     * Winning shape of counts c: 1 four sets and a pair, 2 seven pairs, 4 thirteen orphans, 8 honours
     * and knitted tiles, 16 knitted straight with a set and a pair; 0 when none of shapes wins.
     */
    private static int shape(int[] c, int shapes) {
        int n = 0, odd = 0, orph = 0, many = 0;
        for (int t = 1; t < 0x38; t++) {
            n += c[t];
            odd |= c[t] & 1;
            if (c[t] > 1)
                many++;
            if (c[t] > 0 && (t >> 4 == 3 || (t & 15) % 8 == 1))
                orph++;
        }
        if (n % 3 != 2)
            return 0;
        if ((shapes & 1) != 0 && split(c, 1, 0, 0, true))
            return 1;
        if (n == 14 && (shapes & 2) != 0 && odd == 0)
            return 2;
        if (n == 14 && (shapes & 4) != 0 && orph == 13 && many == 1 && orphans(c))
            return 4;
        for (int p = 0; p < 6; p++) {
            if (n == 14 && (shapes & 8) != 0 && many == 0) {
                boolean ok = true;
                for (int t = 1; t < 0x30; t++)
                    if (c[t] > 0 && !knit(p, t))
                        ok = false;
                if (ok)
                    return 8;
            }
            if (n >= 11 && (shapes & 16) != 0) {
                boolean ok = knitAdd(c, p, -1) && split(c, 1, 0, 0, true);
                knitAdd(c, p, 1);
                if (ok)
                    return 16;
            }
        }
        return 0;
    }

    private static boolean orphans(int[] c) {
        for (int t = 1; t < 0x38; t++)
            if (c[t] > 0 && t >> 4 < 3 && (t & 15) % 8 != 1)
                return false;
        return true;
    }

    // sets of the hand being scored: melds first (nm of them), then the concealed sets
    private static final int[] sets = new int[5];
    private static int meldCount, knittedStraight;

    /**
     * Splits c (from tile t on) into sets and one pair. probe: stop at the first split; otherwise
     * each complete split is scored.
     */
    private static boolean split(int[] c, int t, int n, int pair, boolean probe) {
        while (t < 0x38 && c[t] == 0)
            t++;
        if (t >= 0x38) {
            if (pair == 0 || probe)
                return pair != 0;
            scoreSplit(meldCount + n, pair);
            return false;
        }
        boolean done = false;
        if (c[t] >= 3) {
            c[t] -= 3;
            if (!probe)
                sets[meldCount + n] = 0xa00 | t;
            done = split(c, t, n + 1, pair, probe);
            c[t] += 3;
        }
        if (!done && t >> 4 < 3 && (t & 15) <= 7 && c[t + 1] > 0 && c[t + 2] > 0) {
            c[t]--; c[t + 1]--; c[t + 2]--;
            if (!probe)
                sets[meldCount + n] = 0x900 | t;
            done = split(c, t, n + 1, pair, probe);
            c[t]++; c[t + 1]++; c[t + 2]++;
        }
        if (!done && pair == 0 && c[t] >= 2) {
            c[t] -= 2;
            done = split(c, t, n, t, probe);
            c[t] += 2;
        }
        return done;
    }

    // ---------------------------------------------------------------- scoring

    private static long nums(int ranks) {
        return ranks | (long) ranks << 16 | (long) ranks << 32;
    }

    private static final long HON = 0xFEL << 48, WIND = 0x1EL << 48, DRAGON = 0xE0L << 48,
            TERM = nums(0x202), GREEN = 0x15CL << 32 | 1L << 54, REV = 0x33EL << 16 | 0x374L << 32 | 1L << 55;
    private static final int[] fans = new int[81], base = new int[81], all = new int[64];
    private static int winningTile, seatWind, waitCount, bestTotal, exposed;

    private static void on(int[] a, int id, boolean b) {
        if (b)
            a[id]++;
    }

    /**
     * Declares the win of seat s on tile (flags 1 discard, 2 self-drawn, 4 kong context) and scores
     * it: fanCounts and fanTotal from the best way to read the hand.
     */
    public static void declareWin(MapSprite s, int tile, int fl) {
        winFlags = fl;
        winningTile = tile;
        int[] c = counts(s.hand);
        waitCount = countOptions(waits(c, 31));
        c[tile]++;
        meldCount = s.meldCount;
        seatWind = (dealerSeat - s.seatIndex) & seatMask;
        System.arraycopy(c, 0, all, 0, 64);
        int kongs = 0, hidden = 0;
        exposed = 0;
        for (int i = 0; i < meldCount; i++) {
            int m = sets[i] = s.melds[i + 1], t = m & 0xff;
            if ((m & 0x300) == 0x100) {
                all[t]++; all[t + 1]++; all[t + 2]++;
            } else
                all[t] += (m & 0x300) == 0x300 ? 4 : 3;
            if ((m & 0x300) == 0x300)
                kongs++;
            if ((m & 0xf00) == 0xb00)
                hidden++;
            else
                exposed++;
        }
        long have = 0;
        for (int t = 1; t < 0x38; t++)
            if (all[t] > 0)
                have |= 1L << t;
        int suits = 0;
        for (int g = 0; g < 3; g++)
            if ((have & 0x3FEL << (g << 4)) != 0)
                suits++;
        boolean hon = (have & HON) != 0, self = (fl & 2) != 0, last = wallPosition > wallLimit;
        for (int i = 0; i < 81; i++)
            base[i] = fanCounts[i] = 0;
        on(base, 3, (have & ~GREEN) == 0);
        boolean gates = meldCount == 0 && suits == 1 && !hon;
        for (int r = 1; r <= 9; r++) {
            int t = (tile & 0x30) | r;
            gates &= c[t] - (t == tile ? 1 : 0) == (r % 8 == 1 ? 3 : 1);
        }
        on(base, 4, gates);
        on(base, 5, kongs == 4);
        on(base, 8, (have & ~TERM) == 0);
        on(base, 11, suits == 0);
        on(base, 17, kongs == 3);
        on(base, 18, (have & ~(TERM | HON)) == 0);
        on(base, 22, suits == 1 && !hon);
        on(base, 25, (have & ~nums(0x380)) == 0);
        on(base, 26, (have & ~nums(0x70)) == 0);
        on(base, 27, (have & ~nums(0xE)) == 0);
        on(base, 36, (have & ~nums(0x3C0)) == 0);
        on(base, 37, (have & ~nums(0x1E)) == 0);
        on(base, 40, (have & ~REV) == 0);
        on(base, 44, self && last);
        on(base, 45, (fl & 1) != 0 && last);
        on(base, 46, (fl & 6) == 6);
        on(base, 47, (fl & 5) == 5);
        on(base, 49, suits == 1 && hon);
        on(base, 51, suits == 3 && (have & WIND) != 0 && (have & DRAGON) != 0);
        on(base, 53, hidden >= 2);
        on(base, 56, exposed == 0 && self);
        on(base, 57, kongs - hidden >= 2);
        on(base, 58, copies(discards[tile >> 4], tile) - (fl & 1) + all[tile] - c[tile] >= 3);
        on(base, 62, exposed == 0);
        on(base, 67, hidden == 1);
        on(base, 68, (have & ~nums(0x1FC)) == 0);
        on(base, 74, kongs - hidden == 1);
        on(base, 75, suits == 2);
        on(base, 76, !hon);
        on(base, 80, self);
        for (int t = 1; t < 0x38; t++)
            if (all[t] == 4) {
                boolean kong = false;
                for (int i = 0; i < meldCount; i++)
                    kong |= (sets[i] & 0x3ff) == (0x300 | t);
                on(base, 64, !kong);
            }
        bestTotal = -1;
        knittedStraight = 0;
        split(c, 1, 0, 0, false);
        if (meldCount == 0 && shape(c, 2) != 0) {
            start();
            fans[19]++;
            int lo = 1;
            while (c[lo] == 0)
                lo++;
            boolean run = lo >> 4 < 3 && (lo & 15) <= 3;
            for (int i = 0; i < 7; i++)
                run &= c[lo + i] == 2;
            on(fans, 6, run);
            finish();
        }
        if (meldCount == 0 && shape(c, 4) != 0) {
            start();
            fans[7]++;
            finish();
        }
        for (int p = 0; p < 6; p++) {
            boolean full = knitAdd(c, p, -1);
            knitAdd(c, p, 1);
            if (meldCount == 0 && shape(c, 8) != 0) {
                boolean fits = true;
                for (int t = 1; t < 0x30; t++)
                    fits &= c[t] == 0 || knit(p, t);
                if (fits) {
                    start();
                    on(fans, (have & HON) == HON ? 20 : 34, true);
                    on(fans, 35, full);
                    finish();
                }
            }
            if (full && meldCount <= 1) {
                knitAdd(c, p, -1);
                knittedStraight = 1;
                split(c, 1, 0, 0, false);
                knittedStraight = 0;
                knitAdd(c, p, 1);
            }
        }
        fanTotal = bestTotal < 0 ? 0 : bestTotal;
    }

    private static void start() {
        System.arraycopy(base, 0, fans, 0, 81);
    }

    /** Applies the exclusions of the fan table in id order, then keeps the best total. */
    private static void finish() {
        int total = 0;
        for (int i = 1; i <= 80; i++)
            if (fans[i] > 0)
                for (int j = 1; j <= 80; j++)
                    if (fanTable[(i - 1) * 81 + j] != 0)
                        fans[j] = 0;
        for (int i = 1; i <= 80; i++)
            total += fans[i] * fanTable[(i - 1) * 81];
        if (total == 0) {
            fans[43] = 1;
            total = fanTable[42 * 81];
        }
        if (total > bestTotal) {
            bestTotal = total;
            System.arraycopy(fans, 0, fanCounts, 0, 81);
        }
    }

    /** Scores one split of ns sets and a pair, once for each set the winning tile may have completed. */
    private static void scoreSplit(int ns, int pair) {
        for (int role = knittedStraight != 0 ? -2 : -1; role < (knittedStraight != 0 ? -1 : ns); role++) {
            if (role == -1 ? pair != winningTile : role >= 0 && (role < meldCount || !holds(sets[role], winningTile)))
                continue;
            start();
            score(ns, pair, role);
            finish();
        }
    }

    private static boolean holds(int set, int t) {
        int d = t - (set & 0xff);
        return (set & 0x300) == 0x100 ? d >= 0 && d <= 2 : d == 0;
    }

    /** Fans of the split: sets[0..ns-1], pair p; the winning tile completed set role (-1 the pair). */
    private static void score(int ns, int p, int role) {
        int[] pg = new int[4], ch = new int[4];
        int np = 0, nc = 0, hid = 0, wind = 0, drag = 0, fives = 0, outs = 0, even = 0;
        for (int i = 0; i < ns; i++) {
            int m = sets[i], t = m & 0xff, r = t & 15;
            if ((m & 0x300) == 0x100) {
                ch[nc++] = t;
                if (r >= 3 && r <= 5)
                    fives++;
                if (r == 1 || r == 7)
                    outs++;
                continue;
            }
            pg[np++] = t;
            if ((m & 0x800) != 0 && !(i == role && (winFlags & 1) != 0))
                hid++;
            if (t >> 4 == 3) {
                if (r <= 4)
                    wind++;
                else
                    drag++;
                outs++;
            } else {
                if (r % 8 == 1)
                    outs++;
                if (r == 5)
                    fives++;
                if ((r & 1) == 0)
                    even++;
            }
        }
        boolean hp = p >> 4 == 3;
        int pr = p & 15;
        on(fans, 1, wind == 4);
        on(fans, 9, wind == 3 && hp && pr <= 4);
        on(fans, 38, wind == 3);
        on(fans, 2, drag == 3);
        on(fans, 10, drag == 2 && hp && pr > 4);
        on(fans, 54, drag == 2);
        fans[59] += drag;
        for (int i = 0; i < np; i++) {
            int t = pg[i];
            on(fans, 60, t == 0x31);
            on(fans, 61, t == 0x31 + seatWind);
            on(fans, 73, t >> 4 < 3 ? (t & 15) % 8 == 1 : wind < 3 && (t & 15) <= 4 && t != 0x31 && t != 0x31 + seatWind);
        }
        on(fans, 12, hid == 4);
        on(fans, 33, hid == 3);
        on(fans, 66, hid == 2);
        on(fans, 48, np == 4);
        on(fans, 21, np == 4 && even == 4 && !hp && (pr & 1) == 0);
        on(fans, 31, knittedStraight == 0 && fives == ns && !hp && pr == 5);
        on(fans, 55, knittedStraight == 0 && outs == ns && (hp || pr % 8 == 1));
        on(fans, 63, nc == 4 && !hp);
        on(fans, 52, exposed == 4 && (winFlags & 1) != 0);
        on(fans, 35, knittedStraight != 0);
        sort(pg, np);
        sort(ch, nc);
        for (int i = 0; i < np; i++)
            for (int j = i + 1; j < np; j++) {
                int x = pg[i], y = pg[j];
                on(fans, 65, x >> 4 < 3 && y >> 4 < 3 && x >> 4 != y >> 4 && (x & 15) == (y & 15));
                for (int k = j + 1; k < np; k++)
                    if ((x = tri(pg[i], y, pg[k], true)) > 0)
                        fans[x] = 1;
            }
        on(fans, 15, np == 4 && tri(pg[0], pg[1], pg[2], true) == 24 && tri(pg[1], pg[2], pg[3], true) == 24);
        int big = 0, sub = 0;
        if (nc == 4) {
            int a = ch[0], b = ch[1], c = ch[2], d = ch[3];
            if (a == d)
                big = 14;
            else if (tri(a, b, c, false) == 30 && tri(b, c, d, false) == 30)
                big = 16;
            else if (a == b && c == d && (a & 15) == 1 && c == a + 6 && p == a + 4)
                big = 13;
            else if ((a & 15) == 1 && b == a + 6 && (c & 15) == 1 && d == c + 6 && a >> 4 != c >> 4
                    && !hp && pr == 5 && (p >> 4) == 3 - (a >> 4) - (c >> 4))
                big = 29;
            if (big > 0)
                fans[big] = 1;
        }
        if (big == 0) {
            int q = 0;
            for (int i = 0; i < nc; i++)
                for (int j = i + 1; j < nc; j++)
                    for (int k = j + 1; k < nc; k++) {
                        int x = tri(ch[i], ch[j], ch[k], false);
                        if (x > 0 && (q == 0 || x < q)) {
                            q = x;
                            sub = 1 << i | 1 << j | 1 << k;
                        }
                    }
            if (q > 0)
                fans[q] = 1;
            // two-chow fans: at most nc-1 links, each chow in one link per fan, none inside the triple
            int lim = nc - 1 - (q > 0 ? 2 : 0);
            int[] used = new int[4];
            for (int i = 0; i < nc; i++)
                for (int j = i + 1; j < nc; j++) {
                    int x = duo(ch[i], ch[j]), b = 1 << i | 1 << j;
                    if (x > 0 && lim > 0 && (sub & b) != b && (used[x - 69] & b) == 0) {
                        fans[x]++;
                        lim--;
                        used[x - 69] |= b;
                    }
                }
        }
        if (waitCount == 1 && role == -1)
            fans[79]++;
        else if (waitCount == 1 && role >= 0 && (sets[role] & 0x300) == 0x100) {
            int d = winningTile - (sets[role] & 0xff), r = sets[role] & 15;
            on(fans, 78, d == 1);
            on(fans, 77, d == 2 && r == 1 || d == 0 && r == 7);
        }
    }

    private static void sort(int[] v, int n) {
        for (int i = 1; i < n; i++)
            for (int j = i; j > 0 && v[j - 1] > v[j]; j--) {
                int x = v[j];
                v[j] = v[j - 1];
                v[j - 1] = x;
            }
    }

    /** Fan of three pungs or three chows (tile codes), 0 for none. */
    private static int tri(int a, int b, int c, boolean pung) {
        int sa = a >> 4, sb = b >> 4, sc = c >> 4;
        if (sa == 3 || sb == 3 || sc == 3)
            return 0;
        int[] r = {a & 15, b & 15, c & 15};
        sort(r, 3);
        int d1 = r[1] - r[0], d2 = r[2] - r[1];
        boolean same = sa == sb && sb == sc, diff = sa != sb && sb != sc && sa != sc;
        boolean eq = d1 == 0 && d2 == 0, run = d1 == 1 && d2 == 1, knit = r[0] == 1 && d1 == 3 && d2 == 3;
        if (pung)
            return same && run ? 24 : diff && eq ? 32 : diff && run ? 42 : 0;
        if (same)
            return eq ? 23 : knit ? 28 : d1 == d2 && d1 > 0 && d1 < 3 ? 30 : 0;
        return !diff ? 0 : eq ? 41 : knit ? 39 : run ? 50 : 0;
    }

    /** Fan of two chows: 69 pure double, 70 mixed double, 71 short straight, 72 two terminal chows. */
    private static int duo(int a, int b) {
        if (a >> 4 != b >> 4)
            return (a & 15) == (b & 15) ? 70 : 0;
        return b == a ? 69 : b - a == 3 ? 71 : b - a == 6 && (a & 15) == 1 ? 72 : 0;
    }

    /** The fan table: 80 rows of 81 bytes (value, then the fans not counted with this one). */
    public static void load(byte[] data) {
        fanTable = data;
    }

    // ---------------------------------------------------------------- wall, deal, hand

    public static void resetBoard() {
        int n = GameCanvas.twoPlayers ? 72 : 136, k = 0;
        seatMask = GameCanvas.twoPlayers ? 1 : 3;
        for (int t = 1; k < n; t++)
            if (real(t))
                for (int i = 0; i < 4; i++)
                    wall[k++] = (byte) t;
        for (int i = n - 1; i > 0; i--) {
            int j = rnd.nextInt(i + 1);
            byte b = wall[i];
            wall[i] = wall[j];
            wall[j] = b;
        }
        wallPosition = discardCount = fanTotal = winShape = actionFlags = winFlags = 0;
        wallLimit = n - 1;
        winnerSeat = -1;
        for (int i = 0; i < 4; i++)
            discards[i] = 0;
        for (int i = 0; i < 81; i++)
            fanCounts[i] = 0;
    }

    /**
     * Deals 13 tiles to each seat from the dealer on. Tiles of preset ('A' + code - 1) go to seat who
     * first (who < 0: none). Seat 1's tiles also fill handTiles in dealt order.
     */
    public static void deal(MapSprite[] seats, int dealer, String preset, int who) {
        int n = seatMask + 1;
        if (who >= 0 && preset != null) {
            int b = 13 * ((dealer - who) & seatMask), k = b;
            for (int i = 0; i < preset.length() && k < b + 13; i++) {
                int t = preset.charAt(i) - 64;
                for (int j = 0; j <= wallLimit && real(t); j++)
                    if ((j < b || j >= k) && wall[j] == t) {
                        wall[j] = wall[k];
                        wall[k++] = (byte) t;
                        break;
                    }
            }
        }
        for (int i = 0; i < n; i++) {
            int st = (dealer - i) & seatMask;
            for (int j = 0; j < 13; j++) {
                byte t = wall[13 * i + j];
                seats[st].hand[t >> 4] = addTile(seats[st].hand[t >> 4], t);
                if (st == 1)
                    handTiles[j] = t;
            }
        }
        wallPosition = 13 * n;
    }

    /** The current seat draws: t < 0 takes the next wall tile. */
    public static void setDrawnTile(byte t) {
        drawnTile = t < 0 ? wall[wallPosition++] : t;
        drawnSuit = drawnTile >> 4;
        drawnRank = drawnTile & 15;
    }

    /** handTiles/handSize from seat 1's masks, sorted by code. */
    public static void rebuildHand(long[] m) {
        handSize = 0;
        for (int t = 1; t < 0x38; t++)
            for (int c = real(t) ? copies(m[t >> 4], t) : 0; c > 0; c--)
                handTiles[handSize++] = (byte) t;
        for (int i = handSize; i < handTiles.length; i++)
            handTiles[i] = 0;
    }

    // ---------------------------------------------------------------- drawing

    private static Image faces, body;
    private static int faceDx, faceDy;
    public static boolean flipped, emphasized;
    public static int tileWidth, tileHeight, drawWidth;

    /** Face sheet of the style: 9 columns (rank) x 4 rows (suit). */
    public static void setFaceSheet(Image img) {
        faces = img;
    }

    public static void setTileBody(Image img, int step, int dx, int dy) {
        body = img;
        tileWidth = step;
        drawWidth = img.getWidth();
        tileHeight = img.getHeight();
        faceDx = dx;
        faceDy = dy;
    }

    /** One tile at x, y: tr 0 upright (mirrored when flipped), 1 turned right, 2 turned left. */
    private static void paint(Graphics g, int t, int x, int y, int tr) {
        if (body == null)
            return;
        int w = drawWidth, h = tileHeight, s = t >> 4, r = t & 15;
        int rot = tr == 0 ? (flipped ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE) : tr == 1 ? Sprite.TRANS_ROT90 : Sprite.TRANS_ROT270;
        g.drawRegion(body, 0, 0, w, h, rot, x, y, Graphics.TOP | Graphics.LEFT);
        if (faces != null && t > 0 && real(t)) {
            int fw = faces.getWidth() / 9, fh = faces.getHeight() / 4;
            int fx = flipped ? w - faceDx - fw : faceDx, fy = faceDy, k = fx;
            if (tr == 1) {
                fx = h - fy - fh;
                fy = k;
            } else if (tr == 2) {
                fx = fy;
                fy = w - k - fw;
            }
            g.drawRegion(faces, (r - 1) * fw, s * fh, fw, fh, tr == 0 ? Sprite.TRANS_NONE : rot, x + fx, y + fy,
                    Graphics.TOP | Graphics.LEFT);
        }
        if (emphasized) {
            g.setColor(0xffff00);
            g.drawRect(x, y, w - 1, h - 1);
        }
    }

    public static void drawTile(int t, int x, int y) {
        paint(GraphicsUtil.graphics, t, x, y, 0);
    }

    /** A meld in a row; a kong's fourth tile lies over the middle one. */
    public static void drawMeld(int code, int x, int y) {
        meld(code, x, y, 0, false);
    }

    /** A meld down the side of the table (mirrored: the left side). */
    public static void drawStack(int code, int x, int y, boolean mirrored) {
        meld(code, x, y, mirrored ? 1 : 2, mirrored);
    }

    private static void meld(int code, int x, int y, int tr, boolean left) {
        int t = code & 0xff, up = tileHeight >> 2;
        for (int i = 0; i < ((code & 0x300) == 0x300 ? 4 : 3); i++) {
            int tt = (code & 0x300) == 0x100 ? t + i : t, j = i < 3 ? i : 1, d = i < 3 ? 0 : up;
            if (tr == 0)
                paint(GraphicsUtil.graphics, tt, x + j * tileWidth, y - d, 0);
            else
                paint(GraphicsUtil.graphics, tt, left ? x + d : x - d, y + j * tileWidth, tr);
        }
    }

    /** A concealed hand down the side of the table. */
    public static void drawStack(long[] m, int x, int y, boolean mirrored) {
        row(GraphicsUtil.graphics, m, x, y, -1, mirrored ? 1 : 2);
    }

    /** A concealed hand in a row. */
    public static void drawConcealedRow(Graphics g, long[] m, int x, int y) {
        row(g, m, x, y, -1, 0);
    }

    /** A concealed hand in a row, tile highlight raised. */
    public static void drawHand(Graphics g, long[] m, int x, int y, int highlight) {
        row(g, m, x, y, highlight, 0);
    }

    private static void row(Graphics g, long[] m, int x, int y, int hi, int tr) {
        int i = 0;
        for (int t = 1; t < 0x38; t++)
            for (int c = real(t) ? copies(m[t >> 4], t) : 0; c > 0; c--, i++)
                if (tr == 0)
                    paint(g, t, x + i * tileWidth, i == hi ? y - 5 : y, 0);
                else
                    paint(g, t, x, y + i * tileWidth, tr);
    }

    /**
     * Seat 1's hand: slot i in style GameScreen.handSlotTileStyle(i); a selected or claim-marked slot (when
     * interactive) in style 16, raised by lift.
     */
    public static void drawHand(byte[] t, int n, int x, int y, int lift, boolean interactive) {
        for (int i = 0; i < n; i++) {
            GameScreen.setTileStyle(GameScreen.handSlotTileStyle(i), false);
            int step = tileWidth;
            boolean up = interactive && picked(i);
            if (up)
                GameScreen.setTileStyle((byte) 16, false);
            paint(GraphicsUtil.graphics, t[i], x, up ? y - lift : y, 0);
            x += step;
        }
    }

    private static boolean picked(int i) {
        switch (GameCanvas.currentState) {
            case 32:
                return currentSeat == 1 && GameScreen.cursor == i;
            case 12:
            case 34:
            case 36:
            case 37:
                return (GameScreen.claimMask >> i & 1) == 1;
        }
        return false;
    }

    /**
     * The enlarged view above the hand, in the current style: slot cursor and (marked) the
     * claim-marked slots, at x + i * tileWidth, raised by lift.
     */
    public static void drawSelectableHand(byte[] t, int n, int cursor, int x, int y, int lift, boolean marked) {
        for (int i = 0; i < n; i++)
            if (i == cursor || marked && (GameScreen.claimMask >> i & 1) == 1)
                paint(GraphicsUtil.graphics, t[i], x + i * tileWidth, y - lift, 0);
    }
}
