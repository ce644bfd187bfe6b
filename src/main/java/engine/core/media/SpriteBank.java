package engine.core.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.Image;
import paint.color.Palette;

/**
 * A named pack: the classpath folder /NAME/ holding images /NAME/i.png and raw entries
 * /NAME/i.bin. Images are decoded on first use; every getter also makes its result the current
 * {@link #image}. An index outside the pack, or a missing file, gives a blank 1x1 image.
 */
public class SpriteBank {
    /** Palette byte for a dimmed, greyed image. */
    public static final byte DIMMED = 127;
    private static Image blank;

    public Image image;
    private final String name;
    private Image[] images;
    /** Palette and level variants, keyed by index, palette and level. */
    private final Hashtable variants = new Hashtable();
    private int next;

    /** count = number of images; aux is not needed to read the pack. */
    public SpriteBank(String name, int count, int aux) {
        this.name = name;
        images = new Image[count];
    }

    /** Decodes every image of the pack that is not decoded yet. */
    public void load() {
        for (int i = 0; i < images.length; i++) {
            decode(i);
        }
    }

    public Image getImage(int i) {
        return image = decode(i);
    }

    /** Image i through palette p: -1 unchanged, 127 dimmed, else Palette p (GameCanvas.palettes). */
    public Image getImage(int i, byte p) {
        return getImage(i, p, 100);
    }

    /** As getImage(i, p), with the alpha of every pixel scaled to level percent. */
    public Image getImage(int i, byte p, int level) {
        if (p == -1 && level >= 100) {
            return getImage(i);
        }
        Integer key = new Integer(i << 16 | (p & 0xff) << 8 | level & 0xff);
        Image v = (Image) variants.get(key);
        if (v == null) {
            Image src = decode(i);
            int w = src.getWidth(), h = src.getHeight();
            int[] px = new int[w * h];
            src.getRGB(px, 0, w, 0, 0, w, h);
            if (p == DIMMED) {
                for (int k = 0; k < px.length; k++) {
                    int c = px[k];
                    int grey = ((c >> 16 & 0xff) * 77 + (c >> 8 & 0xff) * 151 + (c & 0xff) * 28) >> 9;
                    px[k] = c & 0xff000000 | grey << 16 | grey << 8 | grey;
                }
            } else if (p != -1) {
                Palette.get(p).apply(px);
            }
            if (level < 100) {
                for (int k = 0; k < px.length; k++) {
                    px[k] = (px[k] >>> 24) * level / 100 << 24 | px[k] & 0xffffff;
                }
            }
            v = Image.createRGBImage(px, w, h, true);
            variants.put(key, v);
        }
        return image = v;
    }

    /** Reads the pack's images in order, from image 0 on (or from the last close()). */
    public Image nextImage() throws IOException {
        byte[] data = read(next++ + ".png");
        return image = Image.createImage(data, 0, data.length);
    }

    /** Raw bytes of entry n. */
    public byte[] readEntry(int n) throws IOException {
        return read(n + ".bin");
    }

    /** Ends a sequential read: the next nextImage() starts again at image 0. */
    public void close() {
        next = 0;
    }

    /** Drops the decoded images; they are read again when next drawn. */
    public void release() {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
        variants.clear();
    }

    /** Drops everything: the bank is empty afterwards. */
    public void free() {
        release();
        images = new Image[0];
        image = null;
    }

    private Image decode(int i) {
        if (i < 0 || i >= images.length) {
            return blank();
        }
        if (images[i] == null) {
            try {
                byte[] data = read(i + ".png");
                images[i] = Image.createImage(data, 0, data.length);
            } catch (IOException e) {
                images[i] = blank();
            }
        }
        return images[i];
    }

    private static Image blank() {
        if (blank == null) {
            blank = Image.createRGBImage(new int[1], 1, 1, true);
        }
        return blank;
    }

    private byte[] read(String file) throws IOException {
        String path = "/" + name + "/" + file;
        InputStream in = SpriteBank.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException(path);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
