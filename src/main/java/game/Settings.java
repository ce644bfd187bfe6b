package game;

/** The highest volume level, which setVolume holds the volume to. */
final class Settings {
    static int maxVolume = MenuModes.MAX_VOLUME;
}
