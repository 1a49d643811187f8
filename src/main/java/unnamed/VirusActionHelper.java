package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.dravabex.security.scan.result.bean.VirusBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the user does with a found virus: an ignored virus's package goes on the ignore list
 * (IgnoreListActivity shows it).
 */
public class VirusActionHelper {

    private static final String KEY_IGNORE_LIST = "key_virus_ignore_list";

    /** Puts the virus's package on the ignore list once. */
    public static void handleVirus(Context context, VirusBean virusBean) {
        List<String> packages = getIgnoredPackages();
        if (!packages.contains(virusBean.packageName)) {
            packages.add(virusBean.packageName);
            AppComponents.getInstance().getPreferenceStore()
                    .putString(KEY_IGNORE_LIST, TextUtils.join(",", packages));
        }
        Logger.log("VirusActionHelper", "ignored " + virusBean.packageName);
    }

    /** The ignored packages, oldest first. */
    public static List<String> getIgnoredPackages() {
        String stored = AppComponents.getInstance().getPreferenceStore().getString(KEY_IGNORE_LIST, "");
        List<String> packages = new ArrayList<String>();
        if (!TextUtils.isEmpty(stored)) {
            packages.addAll(Arrays.asList(stored.split(",")));
        }
        return packages;
    }
}
