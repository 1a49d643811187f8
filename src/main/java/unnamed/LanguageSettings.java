package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The app's language setting.
 */
public class LanguageSettings {
    private final Context context;

    private static final String KEY_LANGUAGE_CODE = "key_language_code";
    /** Pairs of a region and the list's language spoken there. */
    private static final String[] REGION_CODES = {"RU", "ru", "ID", "in", "VN", "vi_VN", "CN", "zh_CN",
            "TW", "zh_TW", "HK", "zh_TW", "TH", "th", "TR", "tr", "JP", "ja", "PL", "pl_PL", "BR", "pt",
            "PT", "pt", "SA", "ar", "EG", "ar", "AE", "ar"};
    private final ArrayList<LanguageItem> languages = new ArrayList<>();

    public LanguageSettings(Context context) {
        this.context = context;
        languages.add(new LanguageItem("en", "en", "English"));
        languages.add(new LanguageItem("in", "in", "Bahasa Indonesia"));
        languages.add(new LanguageItem("ru", "ru", "Русский"));
        languages.add(new LanguageItem("th", "th", "ไทย"));
        languages.add(new LanguageItem("tr", "tr", "Türkçe"));
        languages.add(new LanguageItem("vi_VN", "vi", "Tiếng Việt"));
        languages.add(new LanguageItem("ar", "ar", "العربية"));
        languages.add(new LanguageItem("zh_CN", "zh", "简体中文"));
        languages.add(new LanguageItem("zh_TW", "zh", "繁體中文"));
        languages.add(new LanguageItem("ja", "ja", "日本語"));
        languages.add(new LanguageItem("pl_PL", "pl", "Polski"));
        languages.add(new LanguageItem("pt", "pt", "Português"));
        String code = store().getString(KEY_LANGUAGE_CODE, null);
        if (code != null) {
            applyLocale(code);
        }
    }

    private PreferenceStore store() {
        return AppComponents.getInstance().getPreferenceStore();
    }

    private void applyLocale(String code) {
        String[] parts = LocaleUtils.splitLocale(code);
        AppComponents.getInstance().getResourceManager()
                .setLocale(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
    }

    /** The language the user chose, else the list's language of the phone's region, else the phone's. */
    public String getKeyCode() {
        String country = Locale.getDefault().getCountry();
        String regionCode = getPhoneCode();
        for (int i = 0; i < REGION_CODES.length; i += 2) {
            if (REGION_CODES[i].equals(country)) {
                regionCode = REGION_CODES[i + 1];
            }
        }
        return store().getString(KEY_LANGUAGE_CODE, regionCode);
    }

    /** The phone's language as a code of the list ("zh_CN", else "ru"), else its language part. */
    public String getPhoneCode() {
        Locale locale = Locale.getDefault();
        String full = locale.getLanguage() + "_" + locale.getCountry();
        return findLanguage(full) != null ? full : locale.getLanguage();
    }

    /** The item with exactly this code, or null. */
    public LanguageItem findLanguage(String code) {
        for (LanguageItem item : languages) {
            if (item.getCode().equals(code)) {
                return item;
            }
        }
        return null;
    }

    public ArrayList<LanguageItem> getLanguages() {
        return languages;
    }

    /** Stores the code and shows the app in that language from now on. */
    public void switchLanguage(String code) {
        store().putString(KEY_LANGUAGE_CODE, code);
        applyLocale(code);
    }
}
