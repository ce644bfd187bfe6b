package engine.core.canvas;

import app.lib.ui.GraphicsUtil;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** GameData is another name of GraphicsUtil; these are the names it is called by. */
public class GameData extends GraphicsUtil {

    public static final Graphics gameGraphics = graphics;

    public static int randomRange(int min, int max) {
        return random(min, max);
    }

    public static void flush() {
        commit();
    }

    public static void drawSprite(Image img, int x, int y, int anchor) {
        drawMirrored(img, x, y, anchor);
    }
}
