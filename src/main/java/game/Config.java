package game;

/** Config is another name of the build flags in PlatformFlags and MenuModes. */
final class Config {
    static final boolean demoMode = PlatformFlags.demoMode;
    static final boolean useNewLayout = PlatformFlags.useNewLayout;
    static final boolean shortVoice = PlatformFlags.shortVoice;
}
