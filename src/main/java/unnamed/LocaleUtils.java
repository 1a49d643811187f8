package unnamed;

/** Locale codes such as "zh_CN". */
public class LocaleUtils {

    /** "zh_CN" gives {"zh", "CN"}; null or "" gives {""}. */
    public static String[] splitLocale(String code) {
        if (code == null || code.length() == 0) {
            return new String[]{""};
        }
        return code.split("[_-]");
    }
}
