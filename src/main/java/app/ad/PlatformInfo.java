package app.ad;

/**
 * Desktop defaults. All fields are public static and not final, so any code may overwrite them.
 */
public class PlatformInfo {
    public static String platformType = "pc";
    public static String defaultDeviceName = "my_pc";
    public static String appVersion = "1.0.0";
    public static String osVersion = "win7";
    public static String brandKey = "brand";
    public static String vendorIdKey = "vendor_id";
    public static String storeKey = "store";
    public static float defaultScale = 0.0f;
    public static boolean largeScreen = false;
}
