package game;

/** DeviceConfig is another name of the build flags in PlatformFlags. */
final class DeviceConfig {
    static final boolean extraOption = PlatformFlags.extraOption;
    static final boolean soundOnOff = PlatformFlags.soundOnOff;
}
