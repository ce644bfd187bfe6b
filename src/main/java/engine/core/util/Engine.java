package engine.core.util;

import app.lib.ui.GraphicsUtil;

/** Engine is another name of GraphicsUtil; these are the names it is called by. */
public class Engine extends GraphicsUtil {

    public static void queueEvent(int value, int key, int index) {
        putInt(value, key, index);
    }

    public static void flush() {
        commit();
    }
}
