package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.lib.ui.GraphicsUtil;
import board.BoardLogic;
import board.MapSprite;
import org.junit.Test;

/**
 * Star battle: the trial refuses it; in the full version (set by the test) a 2-seat table, the seats' characters (the
 * player's only among those the career unlocked), a hand without cards or wheel to its settlement, then RSK leaves to
 * the main menu.
 */
public class StarBattleTest {

    @Test
    public void refusedInTheTrialThenATwoSeatHandToItsSettlement() throws Exception {
        Steps.toMenu();
        Steps.menu(2);
        Emu.waitFrames(8, 3000);
        String[] lines = (String[]) Steps.field(GameCanvas.class, "wrappedLines");
        assertTrue("mode not open yet", lines[0].startsWith("\u6b64\u6a21\u5f0f\u6682\u672a\u5f00\u542f"));
        Steps.answerYes();
        assertEquals(2, GameCanvas.currentState);

        GraphicsUtil.putInt(2, 1489, 0);                // the full version, set by the test
        Emu.waitFrames(4, 2000);
        Emu.key(Emu.FIRE);
        assertTrue("table size", Emu.waitState(104, 3000));
        Emu.key(Emu.FIRE);                              // row 0: two players
        assertTrue("characters", Emu.waitState(95, 3000));
        assertTrue(GameCanvas.twoPlayers);
        assertFalse("no items, cards or wheel", GameScreen.itemsEnabled || GameScreen.wheelMode);
        assertArrayEquals(new int[] {3, 0}, GameScreen.seatCharacters);
        Emu.key(Emu.RIGHT);                             // the opponent: any of the ten
        Emu.key(Emu.UP);
        Emu.key(Emu.RIGHT);                             // the player: a new career has unlocked character 0 only
        assertArrayEquals(new int[] {4, 0}, GameScreen.seatCharacters);
        Emu.key(Emu.FIRE);
        assertTrue("deal", Emu.waitState(33, 5000));
        assertEquals("the other seat's chips", 9999, GameScreen.opponentChips[0]);
        int chips = GameScreen.chips;

        long end = System.currentTimeMillis() + 480000;
        while (GameCanvas.currentState != 44 && System.currentTimeMillis() < end) {
            int s = GameCanvas.currentState;
            if (Steps.tip() || s == 43) {
                Emu.key(Emu.FIRE);
            } else if (s == 32 && BoardLogic.currentSeat == 1 && BoardLogic.drawnTile > 0) {
                discard();
            } else if (s == 34 && GameScreen.actionBarReady) {
                Emu.key((GameScreen.offeredClaims & 8) == 0 ? Emu.RSK : GameScreen.selectedAction == 4 ? Emu.FIRE : Emu.RIGHT);
            } else {
                Emu.waitFrames(1, 2000);
            }
        }
        assertEquals("settlement", 44, GameCanvas.currentState);
        Emu.waitFrames(2, 2000);
        assertEquals(0, GameScreen.chipDeltas[0] + GameScreen.chipDeltas[1]);
        assertEquals(Math.max(0, chips + GameScreen.chipDeltas[1]), GameScreen.chips);
        assertEquals(9999 + GameScreen.chipDeltas[0], GameScreen.opponentChips[0]);
        assertTrue("main menu", Steps.pressUntilState(Emu.RSK, 2));
    }

    /**
     * Plays a tile as a player would: one the other seat waits on (a quick end), else one that leaves the hand
     * waiting, else the drawn tile. LEFT/RIGHT move the selection, FIRE discards.
     */
    private static void discard() throws Exception {
        MapSprite[] seats = GameScreen.seatSprites;
        long[] mine = seats[1].hand.clone();
        int drawn = BoardLogic.drawnTile, n = BoardLogic.handSize, pick = -1;
        mine[drawn >> 4] = BoardLogic.addTile(mine[drawn >> 4], drawn);
        long[] wanted = {BoardLogic.waitTiles(seats[0].hand, seats[0].meldCount == 0 ? 31 : 17),
                BoardLogic.readyDiscards(mine, seats[1].meldCount == 0)};
        for (int k = 0; k < 2 && pick < 0; k++)
            for (int i = n; i >= 0 && pick < 0; i--)
                if ((wanted[k] >> (i == n ? drawn : BoardLogic.handTiles[i]) & 1) != 0)
                    pick = i;
        pick = pick < 0 ? n : pick;
        int key = (pick - GameScreen.cursor + n + 1) % (n + 1) <= (n + 1) / 2 ? Emu.RIGHT : Emu.LEFT;
        for (int i = 0; i < 16 && GameScreen.cursor != pick; i++)
            Emu.key(key);
        Emu.key(Emu.FIRE);
    }
}
