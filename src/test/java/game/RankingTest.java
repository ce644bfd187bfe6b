package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.lib.ui.GraphicsUtil;
import board.BoardLogic;
import org.junit.Test;

/**
 * The ranking stand-in: the main menu's ranking entry shows the board, empty on a new phone, and RSK leaves it;
 * in the full version two won wheel hands upload their chips through the settlement, and the board lists both,
 * best first.
 */
public class RankingTest {

    @Test
    public void theBoardListsTheUploadedScoresBestFirst() throws Exception {
        Steps.toMenu();
        assertEquals(0, board().length);
        assertTrue("main menu", Emu.waitState(2, 3000));

        GraphicsUtil.putInt(2, 1489, 0);                // full version (test only)
        Steps.menu(1);
        assertTrue("arena map", Emu.waitState(91, 3000));
        for (int i = 0; i < 5 && GameScreen.currentNode != 1; i++) {
            Emu.key(Emu.RIGHT);
        }
        int first = winAndUpload();
        assertTrue("next hand", Steps.pressUntilState(Emu.LSK, 82));
        int second = winAndUpload();
        assertTrue(second > first);
        assertTrue("arena map, main menu", Steps.pressUntilState(Emu.RSK, 2));

        java.lang.reflect.Field scroll = ScoreBoardScreen.class.getDeclaredField("scrollPos");
        scroll.setAccessible(true);
        scroll.setInt(GameCanvas.overlay, 5);           // as a longer text, scrolled down, leaves it
        String[] rows = board();
        assertEquals("the new rows show from the top", 0, scroll.getInt(GameCanvas.overlay));
        assertEquals(2, rows.length);
        assertTrue(rows[0], rows[0].startsWith(second + "|"));
        assertTrue(rows[1], rows[1].startsWith(first + "|"));
    }

    /** Main-menu entry 5: waits for the ranking reply, reads the rows, leaves with RSK. */
    private static String[] board() throws Exception {
        Steps.menu(5);
        assertTrue("board", Emu.waitState(60000, 3000));
        for (int i = 0; i < 20 && (Integer) Steps.field(GameCanvas.overlay, "listState") == 1; i++) {
            Emu.waitFrames(1, 1000);
        }
        assertEquals("ranking rows", 2, Steps.field(GameCanvas.overlay, "listState"));
        String[] rows = (String[]) Steps.field(GameCanvas.overlay, "rows");
        Emu.key(Emu.RSK);
        return rows;
    }

    /** Plays a wheel hand that the player wins, then uploads the chips at the settlement; back at 44. */
    private static int winAndUpload() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (GameCanvas.currentState != 43 && System.currentTimeMillis() < end) {
            int st = GameCanvas.currentState;
            boolean tip = Steps.tip();
            if (st == 46 && BoardLogic.currentSeat == 2 && GameScreen.seatSprites[1].meldCount == 0) {
                winOnNextDraw();
                Emu.waitState(32, 3000);
            } else if (st == 34 && GameScreen.actionBarReady && !tip) {
                boolean selfDrawn = BoardLogic.currentSeat == 1 && (GameScreen.actionIcons >> 4 & 1) != 0;
                Emu.key(!selfDrawn ? Emu.RSK : GameScreen.selectedAction == 4 ? Emu.FIRE : Emu.RIGHT);   // win on the draw only
            } else if (tip || st == 91 || st == 82 || st == 83 || st == 80 || st == 32 && BoardLogic.currentSeat == 1) {
                Emu.key(Emu.FIRE);
            } else {
                Emu.waitFrames(1, 3000);
            }
        }
        assertEquals("won", 43, GameCanvas.currentState);
        for (int i = 0; i < 60 && GameCanvas.currentState != 60001; i++) {
            Emu.key(GameCanvas.currentState == 115 ? Emu.RSK : Emu.FIRE);   // result, chest skipped, settlement
        }
        assertEquals("upload", 60001, GameCanvas.currentState);
        int chips = GameScreen.chips;
        Emu.key(Emu.LSK);                               // upload
        assertEquals("reply", 3, Steps.field(GameCanvas.overlay, "mode"));
        Emu.key(Emu.RSK);                               // back to the game
        assertTrue("settlement", Emu.waitState(44, 3000));
        return chips;
    }

    /**
     * Stands for luck: before the player's next draw the player holds 1112345678999 of the first suit, which any
     * tile of that suit completes, the next wall tile is a 5 of it, and the wheel's fan condition is dropped.
     */
    private static void winOnNextDraw() throws Exception {
        long[] h = GameScreen.seatSprites[1].hand;
        h[0] = h[1] = h[2] = h[3] = 0;
        int[] ranks = {1, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 9, 9};
        for (int i = 0; i < ranks.length; i++) {
            h[0] = BoardLogic.addTile(h[0], ranks[i]);
        }
        BoardLogic.rebuildHand(h);
        BoardLogic.wall[BoardLogic.wallPosition] = 5;
        Steps.setField(GameScreen.class, "requiredFan", -1);
    }
}
