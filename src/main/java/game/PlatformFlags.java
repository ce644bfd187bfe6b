package game;

public final class PlatformFlags
{

    public static final boolean isSamsung;

    static
    {
        // Compares two fixed strings, so the result is fixed at build time, and every flag below
        // follows it.
        isSamsung = "Nokia".equals("Samsung");
    }

    public static final boolean useFeatureB = isSamsung;
    public static final boolean useFeatureC = isSamsung;
    public static final boolean useFeatureD = isSamsung;
    public static final boolean useFeatureE = isSamsung;
    public static final boolean useHighVolume = isSamsung;
    public static final boolean notSamsung = !isSamsung;
    // Build variants that have no flag of their own above (voice clip naming, menu and settlement
    // layouts, extra settings row, on/off volume); they follow isSamsung like the rest.
    public static final boolean shortVoice = isSamsung;
    public static final boolean demoMode = isSamsung;
    public static final boolean useNewLayout = isSamsung;
    public static final boolean extraOption = isSamsung;
    public static final boolean extrasEnabled = isSamsung;
    public static final boolean soundOnOff = isSamsung;
    // The 320-pixel-high screen; false moves the item description box 14 px up.
    public static final boolean tallScreen = notSamsung;
}
