/*
 * Reads real packs through SpriteBank on the headless device. Images are cached in the public
 * image field, reloaded after release, and read one after another with nextImage. An entry of the
 * text pack is also parsed as a DataReader table.
 */
package engine.core.media;

import static org.junit.Assert.*;

import engine.core.TestDevice;
import engine.core.util.DataReader;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteBankTest {
    @BeforeClass
    public static void device() throws Exception {
        TestDevice.init();
    }

    @Test
    public void readsImagesAndKeepsThemAfterRelease() {
        SpriteBank bank = new SpriteBank("ply", 111, 55);
        bank.load();
        Image strip = bank.getImage(69);
        // getImage leaves the image it returns in the image field.
        assertSame(strip, bank.image);
        assertTrue("soft-key strip has 11 rows", strip.getHeight() >= 11);
        assertTrue("digit strip has 10 columns", bank.getImage(58).getWidth() >= 10);
        bank.release();
        Image again = bank.getImage(69);
        // After release the bank loads the image again, so a new object of the same height comes
        // back.
        assertNotSame(strip, again);
        assertEquals(strip.getHeight(), again.getHeight());
        assertSame(bank.getImage(69, (byte) 127), bank.image);
    }

    @Test
    public void readsEntriesAndImagesInOrder() throws Exception {
        // Entry 29 of the txt pack parses into 332 strings.
        assertEquals(332, new DataReader(new SpriteBank("txt", 0, 0).readEntry(29)).count);
        SpriteBank logo = new SpriteBank("logo", 0, 0);
        logo.nextImage();
        logo.nextImage();
        try {
            // nextImage reads images in pack order and throws IOException once none are left.
            logo.nextImage();
            fail("the logo pack holds two images");
        } catch (java.io.IOException expected) {
        }
    }
}
