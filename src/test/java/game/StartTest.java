package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Starts game.STA in MicroEmulator and goes from the logo to the main menu by keys. */
public class StartTest {

    @Test
    public void reachesTheMainMenu() throws Exception {
        Emu.start();
        assertTrue("sound question", Emu.waitState(7, 30000));
        Emu.key('9');                       // a key the question does not offer
        assertEquals(7, GameCanvas.currentState);
        Emu.key(Emu.FIRE);                  // sound on
        assertTrue("title", Emu.waitState(0, 5000));
        for (int i = 0; i < 40 && GameCanvas.currentState != 2; i++) {
            Emu.key(Emu.RSK);
        }
        assertTrue("main menu", Emu.waitState(2, 5000));
        new File("target/shots").mkdirs();
        ImageIO.write(Emu.frame(), "png", new File("target/shots/menu.png"));
    }
}
