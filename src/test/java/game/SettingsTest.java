package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.lib.ui.GraphicsUtil;
import org.junit.Test;

/**
 * From the main menu: settings (a volume change holds, leaving saves; the career reset is refused in the trial and,
 * paid, leaves hall 1 open), help pages through its topics, and RSK on the exit page ends the MIDlet.
 */
public class SettingsTest {

    @Test
    public void settingsHelpAndExit() throws Exception {
        Steps.toMenu();
        assertEquals("no save yet", 0, GraphicsUtil.getInt(1, 0));
        Steps.menu(7);
        assertTrue("settings", Emu.waitState(102, 2000));
        int volume = GameCanvas.volume;
        Emu.key(Emu.RIGHT);
        assertEquals(volume + 1, GameCanvas.volume);
        Emu.key(Emu.RSK);
        assertTrue(Emu.waitState(2, 2000));
        assertEquals("leaving saves", 1, GraphicsUtil.getInt(1, 0));
        Steps.menu(7);
        assertTrue(Emu.waitState(102, 2000));
        assertEquals("volume holds", volume + 1, GameCanvas.volume);

        Emu.key(Emu.DOWN);                              // the career reset row
        Emu.key(Emu.FIRE);
        assertTrue("refused in the trial", GameScreen.featureLocked);
        InGameMenuTest.answer(Emu.RSK);
        GraphicsUtil.putInt(2, 1489, 0);                // full version (test only)
        Emu.key(Emu.FIRE);
        assertTrue("asks", GameScreen.menuBusy);
        InGameMenuTest.answer(Emu.FIRE);
        InGameMenuTest.answer(Emu.FIRE);                // "reset done"
        assertEquals("hall 1 stays open", 1, GameScreen.unlockedFlags);
        assertEquals(1, GraphicsUtil.getInt(20, 0));
        Emu.key(Emu.RSK);
        assertTrue(Emu.waitState(2, 2000));

        Steps.menu(8);
        assertTrue("help", Emu.waitState(4, 2000));
        int[] topics = {1, 2, 4, 0};                    // topic 3 is skipped
        for (int i = 0; i < topics.length; i++) {
            Emu.key(Emu.RIGHT);
            assertEquals(topics[i], GameScreen.listIndex);
        }
        Emu.key(Emu.LEFT);
        assertEquals(4, GameScreen.listIndex);
        Emu.key(Emu.RSK);
        assertTrue(Emu.waitState(2, 2000));

        Steps.menu(9);
        assertTrue("exit page", Emu.waitState(125, 2000));
        InGameMenuTest.lastKey(Emu.RSK);
        assertEquals(0, Emu.platformRequests().size());
    }
}
