/*
 * Holds a language list result; it counts as success only on HTTP 200.
 */
package unnamed;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class LanguageListResponse {
    public int statusCode;
    public ArrayList<LanguageItem> languages;

    public boolean isSuccess() {
        return statusCode == HttpURLConnection.HTTP_OK;
    }
}
