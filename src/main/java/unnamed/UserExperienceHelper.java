/*
 * Shows a one-button alert with the program's title and message; the OK button has no listener, so
 * tapping it only closes the alert.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

import com.dravabex.security.R;

/**
 * Tells what the user experience program is about.
 */
public class UserExperienceHelper {

    public static void show(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.settings_user_experience_program)
                .setMessage(R.string.settings_user_experience_message)
                .setPositiveButton(R.string.settings_ok, null)
                .show();
    }
}
