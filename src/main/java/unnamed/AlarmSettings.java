/*
 * Typed getters and setters over boolean keys in the shared PreferenceStore, one key per
 * protection or privacy switch. Every switch defaults to true except advanced protection, which
 * defaults to false. Three setters also post events after writing. The real-time protection setter
 * posts NotificationUpdateEvent. The two Wi-Fi setters post WifiStatusEvent carrying
 * WifiProtection's enabled state. Virus protection has no key of its own and reads the real-time
 * switch.
 */
package unnamed;

import com.dravabex.security.application.SecurityApplication;

/**
 * The protection and privacy switches, kept in the app's PreferenceStore.
 */
public class AlarmSettings {
    /**
     * The store passed in by the owner. AppComponents passes its own PreferenceStore.
     */
    private final PreferenceStore store;

    public AlarmSettings(PreferenceStore store) {
        this.store = store;
    }

    public boolean isRealTimeProtectionEnabled() {
        // Defaults to true, so the switch reads as on until the user turns it off.
        return store.getBoolean("key_setting_real_time_protection", true);
    }

    public void setRealTimeProtectionEnabled(boolean enabled) {
        store.putBoolean("key_setting_real_time_protection", enabled);
        // The event is posted after the write, so subscribers that read the switch see the new
        // value.
        SecurityApplication.postEvent(new NotificationUpdateEvent());
    }

    public boolean isPermissionAlarmEnabled() {
        return store.getBoolean("key_setting_permission_alarm", true);
    }

    public void setPermissionAlarmEnabled(boolean enabled) {
        store.putBoolean("key_setting_permission_alarm", enabled);
    }

    public boolean isAdvancedProtectionEnabled() {
        // The only switch that defaults to off.
        return store.getBoolean("key_setting_advanced_protection", false);
    }

    public void setAdvancedProtectionEnabled(boolean enabled) {
        store.putBoolean("key_setting_advanced_protection", enabled);
    }

    public boolean isBrowserHistoryEnabled() {
        return store.getBoolean("key_setting_browser_history", true);
    }

    public void setBrowserHistoryEnabled(boolean enabled) {
        store.putBoolean("key_setting_browser_history", enabled);
    }

    public boolean isSearchHistoryEnabled() {
        return store.getBoolean("key_setting_search_history", true);
    }

    public void setSearchHistoryEnabled(boolean enabled) {
        store.putBoolean("key_setting_search_history", enabled);
    }

    public boolean isClipboardContentEnabled() {
        return store.getBoolean("key_setting_clipboard_content", true);
    }

    public void setClipboardContentEnabled(boolean enabled) {
        store.putBoolean("key_setting_clipboard_content", enabled);
    }

    public boolean isUserExperienceProgramEnabled() {
        return store.getBoolean("key_setting_user_experience_program", true);
    }

    public void setUserExperienceProgramEnabled(boolean enabled) {
        store.putBoolean("key_setting_user_experience_program", enabled);
    }

    public boolean isWifiStrangeEnabled() {
        return store.getBoolean("key_setting_wifi_strange", true);
    }

    public void setWifiStrangeEnabled(boolean enabled) {
        store.putBoolean("key_setting_wifi_strange", enabled);
        // The event carries WifiProtection's state read after the write, not the enabled argument
        // itself.
        postWifiStatus();
    }

    public boolean isWifiRiskEnabled() {
        return store.getBoolean("key_setting_wifi_risk", true);
    }

    public void setWifiRiskEnabled(boolean enabled) {
        store.putBoolean("key_setting_wifi_risk", enabled);
        postWifiStatus();
    }

    public boolean isOngoingNotificationEnabled() {
        return store.getBoolean("key_setting_ongoing_notification", true);
    }

    public void setOngoingNotificationEnabled(boolean enabled) {
        store.putBoolean("key_setting_ongoing_notification", enabled);
    }

    private void postWifiStatus() {
        SecurityApplication.postEvent(new WifiStatusEvent(WifiProtection.getInstance().isEnabled()));
    }

    /** Virus protection is the real-time protection switch. */
    public boolean isVirusProtectionEnabled() {
        return isRealTimeProtectionEnabled();
    }
}
