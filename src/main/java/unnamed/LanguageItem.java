package unnamed;

/** A language the app offers: its code ("zh_CN"), language part ("zh") and own name. */
public class LanguageItem {
    private String code;
    private String language;
    private String name;

    public LanguageItem(String code, String language, String name) {
        this.code = code;
        this.language = language;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }
}
