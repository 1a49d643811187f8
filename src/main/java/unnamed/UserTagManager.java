package unnamed;

import android.content.Context;

import com.dravabex.security.application.SecurityApplication;

/**
 * The user tag the ad SDK gave this user, kept in the preference store.
 */
public class UserTagManager {
    private static final String KEY_USER_TAG = "key_user_tag";
    private static UserTagManager instance;
    private final PreferenceStore store;

    private UserTagManager(Context context) {
        store = AppComponents.getInstance().getPreferenceStore();
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new UserTagManager(context);
        }
    }

    public static UserTagManager getInstance() {
        return instance;
    }

    /** The stored tag, or null when none was stored. */
    public String getUserTag() {
        return store.getString(KEY_USER_TAG, null);
    }

    public void setUserTag(String userTag) {
        store.putString(KEY_USER_TAG, userTag);
        SecurityApplication.postToMain(new Runnable() {
            @Override
            public void run() {
                SecurityApplication.postEvent(new UserTagUpdatedEvent());
            }
        });
    }
}
