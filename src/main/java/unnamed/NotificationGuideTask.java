/*
 * Opens the system notification-access screen and lays the guide strip over it. One guide helper
 * is kept per task and can be hidden later.
 */
package unnamed;

import android.content.Intent;

import com.dravabex.security.activity.BaseActivity;

/**
 * Opens the notification-access settings and shows the guide strip over them.
 */
public class NotificationGuideTask extends BaseActivityTask {
    public static final String ACTION_NOTIFICATION_LISTENER_SETTINGS =
            "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    private NotificationGuideHelper guideHelper;

    public NotificationGuideTask(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void execute() {
        getActivity().startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS));
        // Made on the first execute and reused on later ones.
        if (guideHelper == null) {
            guideHelper = new NotificationGuideHelper(getContext());
        }
        guideHelper.show();
    }

    public void dismissGuide() {
        // Before the first execute there is no helper, so this does nothing.
        if (guideHelper != null) {
            guideHelper.hide();
        }
    }
}
