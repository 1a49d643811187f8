package unnamed;

import com.dravabex.security.application.SecurityApplication;

/**
 * The app's config. There is no config server here, so loading keeps the defaults; it then marks
 * the config ready and posts ConfigReadyEvent.
 */
public class RemoteConfig {

    public static void load() {
        ConfigState.setReady();
        SecurityApplication.postToMain(new Runnable() {
            @Override
            public void run() {
                SecurityApplication.postEvent(new ConfigReadyEvent());
            }
        });
    }
}
