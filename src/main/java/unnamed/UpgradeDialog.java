/*
 * Builds a tip-layout dialog with rating texts and wires its two buttons. Each button first
 * dismisses the dialog, then writes to the preference store. Rate records success and the time,
 * opens the market, then starts a finger guide on the activity the base dialog holds. Later
 * records the exit flag and the same timestamp key.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dravabex.security.R;

/**
 * Follow-up to a five-star rating: asks for the rating on Google Play. Rating there is stored as
 * key_rate_success; Later sets key_rate_stimeexit, which holds back the rating dialog for 2 days
 * after key_rate_last.
 */
public class UpgradeDialog extends BaseDialog {

    private final int entrance;

    public UpgradeDialog(Activity activity, int entrance) {
        super(activity);
        this.entrance = entrance;
        // The content view must be set before the findViewById calls below, which look up the
        // title, message and the two buttons inside this layout.
        setContentView(R.layout.dialog_tip);
        ((TextView) findViewById(R.id.tip_dialog_title)).setText(R.string.rate_upgrade_title);
        ((TextView) findViewById(R.id.tip_dialog_message)).setText(R.string.rate_upgrade_message);
        TextView later = (TextView) findViewById(R.id.tip_dialog_cancel);
        later.setText(R.string.rate_upgrade_later);
        TextView rate = (TextView) findViewById(R.id.tip_dialog_confirm);
        rate.setText(R.string.rate_upgrade_go);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                PreferenceStore prefs = AppComponents.getInstance().getPreferenceStore();
                prefs.putBoolean("key_rate_success", true);
                // Both buttons write key_rate_last, so it marks the user's last answer either way;
                // here it goes with key_rate_success.
                prefs.putLong("key_rate_last", System.currentTimeMillis());
                AdLinkOpener.openMarket();
                // The guide gets the activity the base dialog holds, not the dialog, which is
                // already dismissed at this point.
                new FingerGuide(UpgradeDialog.this.activity).startGuide();
            }
        });
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                PreferenceStore prefs = AppComponents.getInstance().getPreferenceStore();
                prefs.putBoolean("key_rate_stimeexit", true);
                prefs.putLong("key_rate_last", System.currentTimeMillis());
            }
        });
    }

    /**
     * Guarded by isShowing, so calling it on a closed dialog does nothing.
     */
    public void hideUpgradeDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * The only dialog it closes is this one.
     */
    public void dismissSubDialogs() {
        hideUpgradeDialog();
    }
}
