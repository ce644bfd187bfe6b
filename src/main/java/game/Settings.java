package game;

/** Settings is another name of the build flags in PlatformFlags. */
final class Settings {
    static final boolean extrasEnabled = PlatformFlags.extrasEnabled;
    static int maxVolume = MenuModes.MODE_USE;
}
