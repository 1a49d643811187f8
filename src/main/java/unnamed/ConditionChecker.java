package unnamed;

import com.dravabex.security.application.SecurityApplication;

/**
 * Gate for the rating prompt: a rating leads to Google Play, so the prompt needs it installed.
 */
public class ConditionChecker {

    public static boolean check() {
        return AdLinkOpener.isGooglePlayAvailable(SecurityApplication.getAppContext());
    }
}
