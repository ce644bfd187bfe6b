package game;

public final class MenuModes {

    /**
     * Not final, so these mode numbers can be reassigned at runtime; no mode here uses the value
     * 1.
     */
    public static int MODE_IDLE = 0;

    public static int MODE_SELECT = 2;
    public static int MODE_CONFIRM = 3;
    public static int MODE_USE = 4;
}
