package paint.color;

import java.util.Vector;

/**
 * A colour change for ARGB pixels: a fill of every visible pixel with one colour, or a swap of
 * exact RGB values. Palettes are numbered in the order they are made (GameCanvas.palettes), and
 * SpriteBank looks them up by that number.
 */
public class Palette {
    private static final Vector made = new Vector();
    private final int[] from;
    private final int[] to;
    private final int fill;

    public Palette(int rgb) {
        this(null, null, rgb);
    }

    public Palette(int[] from, int[] to) {
        this(from, to, 0);
    }

    private Palette(int[] from, int[] to, int fill) {
        this.from = from;
        this.to = to;
        this.fill = fill;
        made.addElement(this);
    }

    public static Palette get(int index) {
        return (Palette) made.elementAt(index);
    }

    /** Changes the colour of every non-transparent pixel, keeping its alpha. */
    public void apply(int[] argb) {
        for (int i = 0; i < argb.length; i++) {
            int alpha = argb[i] & 0xff000000;
            if (alpha == 0) {
                continue;
            }
            int rgb = argb[i] & 0xffffff;
            if (from == null) {
                rgb = fill;
            } else {
                for (int k = 0; k < from.length; k++) {
                    if (rgb == from[k]) {
                        rgb = to[k];
                        break;
                    }
                }
            }
            argb[i] = alpha | rgb;
        }
    }
}
