package unnamed;

/**
 * Wi-Fi protection: on while either Wi-Fi alarm setting is on.
 */
public class WifiProtection {
    private static WifiProtection instance;

    public static synchronized WifiProtection getInstance() {
        if (instance == null) {
            instance = new WifiProtection();
        }
        return instance;
    }

    public boolean isEnabled() {
        AlarmSettings settings = AppComponents.getInstance().getAlarmSettings();
        return settings.isWifiRiskEnabled() || settings.isWifiStrangeEnabled();
    }
}
