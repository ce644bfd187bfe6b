package engine.core.anim;

import engine.core.image.ImageRenderer;
import engine.core.media.SpriteBank;
import engine.core.sprite.Sprites;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Multi-part frames read from entry 0 of data pack NAME (/NAME/0.bin), drawn from Sprites.cache.
 * Format (big-endian, DataInputStream), one record per frame: u8 part count, s16 width, s16
 * height, s16 origin x, s16 origin y; then per part: u16 id (low 12 bits = image in
 * Sprites.cache, bits 12-14 = Sprite transform), s16 x, s16 y (place in the frame box), u8 kind.
 * Frames missing from the data are empty.
 */
public class Animator {
    public static class Frame {
        public int count;
        public int[] ids = new int[0], xs = ids, ys = ids, kinds = ids;
        public int width, height;
        int originX, originY;

        void read(DataInputStream in) throws IOException {
            count = in.readUnsignedByte();
            width = in.readShort();
            height = in.readShort();
            originX = in.readShort();
            originY = in.readShort();
            ids = new int[count];
            xs = new int[count];
            ys = new int[count];
            kinds = new int[count];
            for (int i = 0; i < count; i++) {
                ids[i] = in.readUnsignedShort();
                xs[i] = in.readShort();
                ys[i] = in.readShort();
                kinds[i] = in.readUnsignedByte();
            }
        }
    }

    public Frame frame;
    private final Frame[] frames;

    public Animator(String name, int frameCount) {
        frames = new Frame[frameCount];
        DataInputStream in = null;
        try {
            in = new DataInputStream(new ByteArrayInputStream(new SpriteBank(name, 0, 0).readEntry(0)));
        } catch (IOException e) {
        }
        for (int f = 0; f < frameCount; f++) {
            frames[f] = new Frame();
            try {
                if (in != null) {
                    frames[f].read(in);
                }
            } catch (IOException e) {
                frames[f] = new Frame();
            }
        }
    }

    public void setFrame(int f) {
        frame = frames[f];
    }

    /** Draws the current frame with its origin at (x, y); transform 2 mirrors it. */
    public void paint(int x, int y, int transform) {
        int left = x - (transform != 0 ? getWidth() - getOriginX() : getOriginX());
        for (int i = frame.count - 1; i >= 0; i--) {
            Sprites.cache.getImage(frame.ids[i] & 0xfff);
            ImageRenderer.drawTransformed(Sprites.cache.image, frame.xs[i], frame.ys[i], left, y - getOriginY(),
                    frame.width, frame.height, frame.ids[i] >> 12 & 7, transform, frame.kinds[i] == 100);
        }
    }

    public int getWidth() {
        return frame.width;
    }

    public int getOriginX() {
        return frame.originX;
    }

    public int getOriginY() {
        return frame.originY;
    }
}
