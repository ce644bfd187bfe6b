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
    public static final boolean useFeatureF = isSamsung;
    public static final boolean notSamsung = !isSamsung;
}
