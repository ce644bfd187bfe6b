/*
 * Opens the more-games page from main-menu entry 6, checks that RSK returns to the main menu, then
 * reopens it and collects the three Tj<n>Url app properties. It checks that LSK makes exactly one
 * platform request, to one of those addresses.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Main-menu entry 6: the more-games page; RSK goes back, LSK opens the shown title's Tj<n>Url and the MIDlet ends. */
public class MoreGamesTest {

    @Test
    public void moreGamesOpensTheTitlesAddress() throws Exception {
        Steps.toMenu();
        Steps.menu(6);
        assertTrue("more games", Emu.waitState(125, 2000));
        Emu.key(Emu.RSK);
        assertTrue("back", Emu.waitState(2, 2000));
        Steps.menu(6);
        assertTrue(Emu.waitState(125, 2000));
        String titles = "";
        for (int i = 1; i <= 3; i++) {
            // Each address ends with a space, so the check below matches a whole address and not a
            // prefix of another one.
            titles += STA.instance.getAppProperty("Tj" + i + "Url") + " ";
        }
        assertEquals("http://localhost/tj1 http://localhost/tj2 http://localhost/tj3 ", titles);
        InGameMenuTest.lastKey(Emu.LSK);
        assertEquals(1, Emu.platformRequests().size());
        assertTrue(Emu.platformRequests().get(0), titles.contains(Emu.platformRequests().get(0) + " "));
    }
}
