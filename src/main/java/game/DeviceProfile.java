package game;

/** DeviceProfile is another name of the build flags in PlatformFlags. */
final class DeviceProfile {
    static final boolean tallScreen = PlatformFlags.tallScreen;
}
