package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.lib.ui.GraphicsUtil;

/** Main-menu entry 3, the community: the game pauses; once continued, the game centre's answer shows over the menu until RSK. */
public class CommunityTest {

    @Test
    public void theCommunityAnswersOverTheMenu() throws Exception {
        Steps.toMenu();
        Steps.menu(3);
        assertTrue("paused", (Boolean) Steps.field(GraphicsUtil.class, "paused"));
        Emu.key(Emu.FIRE);                              // continue
        assertEquals(2, GameCanvas.currentState);
        assertTrue("the answer", GameCanvas.overlay.showingMessage && ((String) Steps.field(GameCanvas.overlay, "message")).length() > 0);
        Emu.key(Emu.RSK);
        assertFalse("cleared", GameCanvas.overlay.showingMessage);
        assertEquals(2, GameCanvas.currentState);
    }
}
