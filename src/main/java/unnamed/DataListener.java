/*
 * Callback interface that receives conversion data as a string map, attribution data as a string
 * map, or an error message.
 */
package unnamed;

import java.util.Map;

public interface DataListener {

    public void onSuccess(Map<String, String> conversionData);

    public void onError(String message);
    public void onAttribution(Map<String, String> atributionData);
}
