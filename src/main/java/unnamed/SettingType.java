/*
 * Lists every settings row type. Each constant pairs a string key with the string resource of its
 * title, which getTitle resolves and getTitleHtml parses as HTML for display in the settings list.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.dravabex.security.R;

public enum SettingType {
	REAL_TIME_PROTECTION("real_time_protection", R.string.settings_real_time_protection),
	PERMISSION_ALARM("permission_alarm", R.string.permission_alarm),
	ADVANCED_PROTECTION("advanced_protection", R.string.settings_advanced_protection_dialog_title),
	IGNORE_LIST("ignore_list", R.string.settings_ignore_list),
	BROWSER_HISTORY("browser_history", R.string.settings_browser_history),
	SEARCH_HISTORY("search_history", R.string.settings_search_history),
	CLIPBOARD_CONTENT("clipboard_content", R.string.settings_clipboard_content),
	LANGUAGE("language", R.string.settings_language),
	UPDATE("update", R.string.settings_update),
	ABOUT("about", R.string.settings_about),
	RATE("rate", R.string.drawer_item_rate),
	FEEDBACK("feedback", R.string.menu_feedback),
	USER_EXPERIENCE_PROGRAM("user_experience_program", R.string.settings_user_experience_program),
	WIFI_STRANGE("wifi_strange", R.string.settings_wifi_strange),
	WIFI_RISK("wifi_risk", R.string.settings_wifi_risk),
	ONGOING_NOTIFICATION("ongoing_notification", R.string.settings_ongoing_notification),
	LOCK_SCREEN_DISPLAY("lock_screen_display", R.string.settings_lock_screen_display),
	SETTING_UPDATE("setting_update", R.string.menu_update),
	SETTIING_ABOUT("setting_about", R.string.menu_about);

	private String mPreferenceKey;
	private int mTitleResId;
	
	private SettingType(String key, int titleResId) {
        mPreferenceKey = key;
        mTitleResId = titleResId;
    }
	
	/**
	 * Returns the key given at construction, for example "wifi_risk" for WIFI_RISK.
	 */
	public String getPreferenceKey() {
        return mPreferenceKey;
    }
	
	/**
	 * Nothing is cached; the string is read from the context's resources on every call.
	 */
	public String getTitle(Context context) {
        return context.getResources().getString(mTitleResId);
    }
	
	/**
	 * Html.fromHtml without flags is deprecated on newer Android releases, hence the suppression;
	 * markup in the string renders as styled text.
	 */
	@SuppressWarnings("deprecation")
	public Spanned getTitleHtml(Context context) {
		return Html.fromHtml(getTitle(context));
	}
}
