package app.lib.ui;

import engine.core.media.Sound;
import game.GameCanvas;
import game.LoadingScreen;
import game.STA;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * The game's canvas and frame loop. Everything draws on the 240x320 back buffer held by
 * graphics, which paint copies to the screen. The statics are the shared engine state: keys,
 * index stepping, random numbers, trig, drawing helpers, one sound player and the saved values.
 */
public class GraphicsUtil extends Canvas implements Runnable {

    /** "No key" for keyCode and heldKey. */
    public static final int NO_KEY = 0x0FFFFFFF;
    private static final int FRAME_MS = 80;

    public static Graphics graphics;
    public static Font font;
    public static int fontHeight;
    /** The one-shot key of this frame, else NO_KEY. */
    public static int keyCode = NO_KEY;
    /** The key held down now, else NO_KEY. */
    public static int heldKey = NO_KEY;
    /** 0..80, the player volume; 0 is muted. */
    public static int soundLevel;

    private static int pendingKey = NO_KEY;
    private static volatile boolean paused;
    private static volatile boolean hidden;
    private static final Random rnd = new Random();
    private static Player player;
    /** The saved values: one record of ints at byte key + 4 * index; null until first read. */
    static byte[] store;

    private final Image buffer;
    private GameCanvas game;

    public GraphicsUtil() {
        setFullScreenMode(true);
        buffer = Image.createImage(240, 320);
        graphics = buffer.getGraphics();
        font = Font.getDefaultFont();
        fontHeight = font.getHeight();
    }

    /** Frame loop: keys in, then the paused screen, the logo, or one GameCanvas state step. */
    public void run() {
        game = new GameCanvas(this);
        for (;;) {
            long start = System.currentTimeMillis();
            feedKeys();
            graphics.setClip(0, 0, 240, 320);
            graphics.setFont(font);
            if (paused) {
                LoadingScreen.paintPaused();
                if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
                    paused = false;
                    clearKeys();
                    GameCanvas.playStateMusic();
                }
            } else if (!hidden) {
                frame();
            }
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(Math.max(1, FRAME_MS - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
            }
        }
    }

    private void frame() {
        if (LoadingScreen.logoState >= 0) { LoadingScreen.paintLogo(); return; }
        game.applyState();
        game.render(graphics);
        GameCanvas.stateTick++;
    }

    protected void paint(Graphics g) {
        g.drawImage(buffer, (getWidth() - 240) / 2, (getHeight() - 320) / 2, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int key) {
        press(key);
    }

    protected void keyReleased(int key) {
        release(key);
    }

    public void showNotify() {
        repaint();
    }

    /** Pauses until the player presses "continue"; the sound stops meanwhile. */
    public void hideNotify() {
        paused = true;
        stopPlaying();
        clearKeys();
    }

    public static void setPaused(boolean p) {
        paused = p;
    }

    /** false: another screen is in front, so the loop stops stepping the game; true: back. */
    public static void setVisible(boolean visible) {
        hidden = !visible;
        // setCurrent of the shown canvas would hideNotify it (MicroEmulator), i.e. pause the game
        if (visible && STA.display.getCurrent() != STA.canvas) STA.display.setCurrent(STA.canvas);
    }

    public static void prepareExit() {
        stopPlaying();
        commit();
    }

    /** Clears the keys and reads the saved values if they are not read yet; keeps them. */
    public static void reset() {
        clearKeys();
        loadStore();
    }

    // ---- keys

    static synchronized void press(int key) {
        pendingKey = key;
        heldKey = key;
    }

    /** Ends the hold of key. */
    public static synchronized void release(int key) {
        if (heldKey == key) {
            heldKey = NO_KEY;
        }
    }

    /** Once per frame: the press since the last frame becomes keyCode, once. */
    static synchronized void feedKeys() {
        keyCode = pendingKey;
        pendingKey = NO_KEY;
    }

    public static synchronized void clearKeys() {
        keyCode = heldKey = pendingKey = NO_KEY;
    }

    // ---- index stepping over 0..count-1

    public static int next(int value, int count, boolean wrap) {
        if (count <= 0) {
            return 0;
        }
        return value + 1 < count ? value + 1 : (wrap ? 0 : count - 1);
    }

    public static int previous(int value, int count, boolean wrap) {
        if (count <= 0) {
            return 0;
        }
        return value > 0 ? value - 1 : (wrap ? count - 1 : 0);
    }

    // ---- numbers

    /** min..max, both ends included. */
    public static int random(int min, int max) {
        return min + rnd.nextInt(max - min + 1);
    }

    /** sin of deg degrees, times 1024. */
    public static int sin(int deg) {
        return (int) Math.floor(Math.sin(Math.toRadians(deg)) * 1024 + 0.5);
    }

    public static int cos(int deg) {
        return sin(deg + 90);
    }

    // ---- drawing on graphics

    public static void drawImage(Image img, int x, int y, int anchor) {
        graphics.drawImage(img, x, y, anchor);
    }

    public static void drawMirrored(Image img, int x, int y, int anchor) {
        draw(img, Sprite.TRANS_MIRROR, x, y, anchor);
    }

    public static void drawFlipped(Image img, int x, int y, int anchor) {
        draw(img, Sprite.TRANS_MIRROR_ROT180, x, y, anchor);
    }

    /** transform is a Sprite transform; the result is placed TOP|LEFT. */
    public static void drawTransformed(Image img, int x, int y, int transform) {
        draw(img, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    private static void draw(Image img, int transform, int x, int y, int anchor) {
        graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }

    /** Draws img with each opaque pixel mixed half and half with the colour tint. */
    public static void drawTinted(Image img, int x, int y, int anchor, int tint) {
        int w = img.getWidth(), h = img.getHeight();
        int[] px = new int[w * h];
        img.getRGB(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            if ((px[i] >>> 24) != 0) {
                px[i] = (px[i] & 0xff000000) | (((px[i] & 0xfefefe) >> 1) + ((tint & 0xfefefe) >> 1));
            }
        }
        graphics.drawImage(Image.createRGBImage(px, w, h, true), x, y, anchor);
    }

    /** Draws the area (srcX,srcY,w,h) of img at (x,y) through a clip, so it may pass the image's edge. */
    public static void drawRegion(Image img, int x, int y, int srcX, int srcY, int w, int h) {
        int cx = graphics.getClipX(), cy = graphics.getClipY(), cw = graphics.getClipWidth(), ch = graphics.getClipHeight();
        graphics.clipRect(x, y, w, h);
        graphics.drawImage(img, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(cx, cy, cw, ch);
    }

    public static void clearScreen(int rgb) {
        graphics.setColor(rgb);
        graphics.fillRect(0, 0, 240, 320);
    }

    // ---- fonts: the game draws lcdui text, so a font entry names a system font

    /** data[0..2] = face, style, size of the lcdui font to use. */
    public static void loadFont(byte[] data) {
        font = Font.getFont(data[0], data[1], data[2]);
        fontHeight = font.getHeight();
        graphics.setFont(font);
    }

    public static void setFontStyle(int style) {
        font = Font.getFont(font.getFace(), style, font.getSize());
        fontHeight = font.getHeight();
        graphics.setFont(font);
    }

    // ---- sound: one player at a time; MMAPI failures (also IllegalArgumentException without an
    // audio device) are dropped here, so no key handler or loop dies of them

    public static void play(Sound s, boolean loop) {
        stopPlaying();
        try {
            player = s.createPlayer();
            player.realize();
            player.setLoopCount(loop ? -1 : 1);
            VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
            if (volume != null) {
                volume.setLevel(soundLevel);
            }
            player.start();
        } catch (Throwable t) {
            stopPlaying();
        }
    }

    public static void playMusic(Sound s) {
        play(s, true);
    }

    public static void stopPlaying() {
        try {
            if (player != null) {
                player.close();
            }
        } catch (Throwable t) {
        }
        player = null;
    }

    // ---- saved values: record 1 of RecordStore "save"; a value never written reads 0

    private static synchronized byte[] loadStore() {
        if (store == null) {
            store = new byte[2048];
            try {
                RecordStore rs = RecordStore.openRecordStore("save", true);
                if (rs.getNumRecords() > 0) {
                    byte[] data = rs.getRecord(1);
                    System.arraycopy(data, 0, store, 0, Math.min(data.length, store.length));
                }
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return store;
    }

    public static int getInt(int key, int index) {
        byte[] s = loadStore();
        int p = key + 4 * index;
        return (s[p] << 24) | ((s[p + 1] & 255) << 16) | ((s[p + 2] & 255) << 8) | (s[p + 3] & 255);
    }

    /** Buffered until commit. */
    public static void putInt(int value, int key, int index) {
        byte[] s = loadStore();
        int p = key + 4 * index;
        s[p] = (byte) (value >> 24);
        s[p + 1] = (byte) (value >> 16);
        s[p + 2] = (byte) (value >> 8);
        s[p + 3] = (byte) value;
    }

    public static void commit() {
        byte[] s = loadStore();
        try {
            RecordStore rs = RecordStore.openRecordStore("save", true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(s, 0, s.length);
            } else {
                rs.setRecord(1, s, 0, s.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    // ---- other names of getInt, putInt and commit, which the saved values' callers use

    public static int loadInt(int key, int index) { return getInt(key, index); }
    public static int readInt(int key, int index) { return getInt(key, index); }
    public static int readValue(int key, int index) { return getInt(key, index); }
    public static int readSetting(int key, int index) { return getInt(key, index); }
    public static int getCounter(int key, int index) { return getInt(key, index); }
    public static int getFlag(int key, int index) { return getInt(key, index); }
    public static void writeInt(int value, int key, int index) { putInt(value, key, index); }
    public static void save() { commit(); }
    public static int getSetting(int key, int index) { return getInt(key, index); }
}
