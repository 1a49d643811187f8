/*
 * Reports GPS as enabled when the allowed location providers setting, lower-cased, contains "gps";
 * a missing setting counts as disabled.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

public class GpsChecker {
  public static boolean isGpsEnabled(Context context) {
    String providers = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
    if (providers == null) {
      return false;
    }
    return providers.trim().toLowerCase().contains("gps");
  }
}
