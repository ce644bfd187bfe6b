/*
 * Runs the game MIDlet game.STA headless in MicroEmulator for end-to-end tests. start builds an
 * emulator context and adds a repaint listener that copies and counts every painted frame, then
 * launches the MIDlet. key sends key events through the MIDlet's display access. waitFrames blocks
 * until the repaint count has grown, and waitState polls GameCanvas.currentState. LOCK guards
 * lastFrame, repaints and the list of platform requests, which the paint thread writes and the
 * test thread reads.
 */
package game;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/** Test harness: runs the MIDlet game.STA headless in MicroEmulator, captures frames and injects keys. */
public final class Emu {
    public static final int LSK = -6, RSK = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static final Object LOCK = new Object();
    static BufferedImage lastFrame;
    static int repaints;
    static final List<String> platformRequests = new ArrayList<String>();

    /** Starts game.STA (one MIDlet per JVM) and waits for its first frames. */
    public static void start() throws InterruptedException {
        final NoUiDisplayComponent dc = new NoUiDisplayComponent();
        final InputMethod im = new J2SEInputMethod();
        final FontManager fm = new J2SEFontManager();
        // A one-element array lets the context return a display that can only be built after the
        // context exists.
        final DeviceDisplay[] dd = new DeviceDisplay[1];
        EmulatorContext ctx = new EmulatorContext() {
            public DisplayComponent getDisplayComponent() { return dc; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd[0]; }
            public FontManager getDeviceFontManager() { return fm; }
            public InputStream getResourceAsStream(String name) {
                // Resources come from the current MIDlet's class, so loading works only once a
                // MIDlet is running.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            public boolean platformRequest(String url) {
                // Requested URLs are recorded for platformRequests(); false tells the game the
                // request was not handled.
                synchronized (LOCK) { platformRequests.add(url); }
                return false;
            }
        };
        dd[0] = new J2SEDeviceDisplay(ctx);
        dc.addDisplayRepaintListener(new DisplayRepaintListener() {
            public void repaintInvoked(MutableImage img) {
                java.awt.Image src = ((J2SEMutableImage) img).getImage();
                // The frame is copied into a new RGB image, so later paints into the emulator's
                // image leave the saved frame unchanged.
                BufferedImage copy = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
                copy.getGraphics().drawImage(src, 0, 0, null);
                // notifyAll wakes any waitFrames caller to recheck the count.
                synchronized (LOCK) { lastFrame = copy; repaints++; LOCK.notifyAll(); }
            }
        });
        Common emu = new Common(ctx);
        // Options: an in-memory record store, a resizable 240 x 320 device, the system class
        // loader, the MIDlet class and the jad for its properties.
        List<String> params = new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320",
                "--appclassloader", "system", "game.STA", "--propertiesjad", "game.jad"));
        emu.initParams(params, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        emu.initMIDlet(true);
        waitFrames(5, 20000);
    }

    /** Presses and releases one MIDP key code, then lets a few frames pass. */
    public static void key(int code) throws InterruptedException {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        // The 60 ms gap and the three frames afterwards give the game loop time to see the key
        // before the next call.
        Thread.sleep(60);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        waitFrames(3, 5000);
    }

    /** Waits until n more frames were painted; false on timeout. */
    public static boolean waitFrames(int n, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (LOCK) {
            // The target counts from the present total, so only frames painted after the call
            // count.
            int target = repaints + n;
            while (repaints < target) {
                // The time left is worked out again on each loop, because wait can return before a
                // frame arrives or before the timeout.
                long left = end - System.currentTimeMillis();
                if (left <= 0) return false;
                LOCK.wait(left);
            }
            return true;
        }
    }

    /** Waits until the game is in the given state; false on timeout. */
    public static boolean waitState(int state, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (GameCanvas.currentState != state) {
            if (System.currentTimeMillis() > end) return false;
            // currentState is polled every 20 ms without LOCK.
            Thread.sleep(20);
        }
        return true;
    }

    public static BufferedImage frame() { synchronized (LOCK) { return lastFrame; } }

    public static List<String> platformRequests() {
        // A copy is returned, so the caller can iterate over it without holding LOCK.
        synchronized (LOCK) { return new ArrayList<String>(platformRequests); }
    }
}
