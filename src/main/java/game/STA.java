package game;

import app.lib.ui.GraphicsUtil;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class STA extends MIDlet {

    public static STA instance = null;
    public static GraphicsUtil gameCanvas = null;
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
        // Reached on every path except the Samsung keep-running case, including after
        // platformRequest throws.
        instance.notifyDestroyed();
    }



/*****************************
                MIDlet
******************************/

    public void startApp() {
        // On a resume after pauseApp the canvas already exists, so only showNotify runs. This
        // avoids a second canvas and a second game-loop thread.
        if (gameCanvas != null) {
            gameCanvas.showNotify();
            return;
        }
        instance = this;

        gameCanvas = new GraphicsUtil();

        display = Display.getDisplay(this);
        display.setCurrent(gameCanvas);

        Thread t = new Thread(gameCanvas);
        t.start();
    }


    public void pauseApp() {
        if (gameCanvas != null) {
            gameCanvas.hideNotify();
        }
    }


    public void destroyApp(boolean unconditional)
    {
    }

}
