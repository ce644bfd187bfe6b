/*
 * Starts the game as a MIDlet: the first startApp creates the GraphicsUtil canvas, makes it
 * current on the display and runs it on a new thread, while later calls only pass showNotify on,
 * and pauseApp passes hideNotify. The instance is kept in a static field so that openUrl can call
 * platformRequest and notifyDestroyed from anywhere.
 */
package game;

import app.lib.ui.GraphicsUtil;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class STA extends MIDlet {

    public static STA instance = null;
    public static GraphicsUtil canvas = null;
    public static Display display  = null;


    // Hands the URL to the platform, then closes the MIDlet unless the device may keep running.
    public static void openUrl(String url, boolean keepRunning) {
        GraphicsUtil.prepareExit();
        try {
            instance.platformRequest(url);
        } catch (Exception e) {
            if ("Nokia".equals("sonyericsson")) {
                return;
            }
        }
        if (PlatformFlags.isSamsung) {
            if (keepRunning) {
                return;
            }
        }
        instance.notifyDestroyed();
    }



/*****************************
                MIDlet
******************************/

    public void startApp() {
        // A non-null canvas means the MIDlet is resuming after pauseApp, so nothing is created
        // again.
        if (canvas != null) {
            canvas.showNotify();
            return;
        }
        instance = this;

        canvas = new GraphicsUtil();

        display = Display.getDisplay(this);
        display.setCurrent(canvas);

        new Thread(canvas).start();
    }


    public void pauseApp() {
        if (canvas != null) {
            canvas.hideNotify();
        }
    }


    public void destroyApp(boolean unconditional)
    {
    }

}
