/*
 * Holds static device and build descriptors with desktop-style defaults, plus the large-screen
 * flag that updateScreenMetrics sets for diagonals of 6.5 inches or more.
 */
package app.ad;

public class PlatformInfo {
    public static String deviceType = "pc";
    public static String deviceModel = "my_pc";
    public static String appVersion = "1.0.0";
    public static String osVersion = "win7";
    public static String brand = "brand";
    public static String vendorId = "vendor_id";
    public static String store = "store";
    public static float defaultScale = 0.0f;
    public static boolean largeScreen = false;
}
