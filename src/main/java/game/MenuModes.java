package game;

public final class MenuModes {

    /**
     * The volume levels. Not final, so they can be reassigned at runtime; no level here is 1.
     */
    public static int VOLUME_OFF = 0;

    public static int DEFAULT_VOLUME = 2;
    public static int HIGH_VOLUME = 3;
    public static int MAX_VOLUME = 4;
}
