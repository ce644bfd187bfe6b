/*
 * Holds mutable static settings: debug and test switches, channel, product, device-model and
 * service-number strings, and a sound switch.
 */
package game;

public final class ServerConfig {
    public static boolean debugEnabled = false;
    public static boolean testMode = false;

    public static String channelCode = "64";
    public static String productCode = "038";
    public static String deviceModel = "Z600";
    public static String serviceNumber = "10086";

    public static boolean soundEnabled = false;
}
