package unnamed;

/**
 * Remembers that the Google Play finger guide has been shown to its end.
 */
public class GuideHelper {
    public static final String KEY_GP_MARK_GUIDE_FINISHED = "key_gp_mark_guide_finished";

    public static void markFinished() {
        AppComponents.getInstance().getPreferenceStore().putBoolean(KEY_GP_MARK_GUIDE_FINISHED, true);
    }
}
