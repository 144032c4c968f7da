package app.ad.module;

/**
 * Values the module sends with its config request. The host sets them before the listener;
 * the request passes serverUrl through the server setting (ServerClient.serverUrl).
 */
public class AppInfo {
    public static String serverUrl = "https://game-backend.example/api_v2_gdpr/ad_module.php";
    public static String deviceType;
    public static String moduleVersion = "1";
    public static String appId;
    public static String appVersion;
    public static String deviceId;
    public static String softwareName;
    public static String orientation;
}
