package engine.core.image;

import app.lib.ui.GraphicsUtil;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Draws animation parts and image regions on GraphicsUtil.graphics, and makes overlay tiles. */
public class ImageRenderer {

    /** Nothing to prepare: parts are drawn straight onto GraphicsUtil.graphics. */
    public static void setup() {
    }

    /** Nothing to start: drawing needs no running state. */
    public static void start() {
    }

    /**
     * Draws img with its own transform partT (a Sprite transform) at (px, py) inside the w x h
     * frame box whose top-left is (x, y). frameT 2 (TRANS_MIRROR) mirrors the part inside the box.
     */
    public static void draw(Image img, int px, int py, int x, int y, int w, int h, int partT, int frameT) {
        drawTransformed(img, px, py, x, y, w, h, partT, frameT, false);
    }

    /** As draw; keepImage mirrors only the part's place in a mirrored frame, not the image. */
    public static void drawTransformed(Image img, int px, int py, int x, int y, int w, int h, int partT, int frameT,
            boolean keepImage) {
        int iw = img.getWidth(), ih = img.getHeight();
        if (frameT == 2) {
            px = w - px - (partT < 4 ? iw : ih);
            if (!keepImage) {
                // a transform followed by a mirror: flip x before a rotation by 90, else y
                partT ^= partT < 4 ? 2 : 1;
            }
        }
        GraphicsUtil.graphics.drawRegion(img, 0, 0, iw, ih, partT, x + px, y + py, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the area (srcX, srcY, w, h) of img with the w x h box placed at (x, y) by anchor. The
     * area may reach past the image: it is drawn through a clip.
     */
    public static void drawRegion(Image img, int x, int y, int srcX, int srcY, int w, int h, int anchor) {
        Graphics g = GraphicsUtil.graphics;
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= h / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        }
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        g.drawImage(img, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * A w x h tile shading from colorA (top row) to colorB, at alpha percent opacity;
     * processAlpha as in Image.createRGBImage.
     */
    public static Image createTile(int w, int h, int colorA, int colorB, int alpha, boolean processAlpha) {
        int[] px = new int[w * h];
        for (int row = 0; row < h; row++) {
            int c = alpha * 255 / 100 << 24;
            for (int shift = 0; shift < 24; shift += 8) {
                int a = colorA >> shift & 0xff, b = colorB >> shift & 0xff;
                c |= (a + (b - a) * row / h) << shift;
            }
            for (int col = 0; col < w; col++) {
                px[row * w + col] = c;
            }
        }
        return Image.createRGBImage(px, w, h, processAlpha);
    }
}
