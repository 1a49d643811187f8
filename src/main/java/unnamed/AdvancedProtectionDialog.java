/*
 * Fills the shared confirm layout with texts chosen by style, then reports the user's choice to
 * the listener held by BaseDialog. Style 2 describes protection as on: the positive button keeps
 * it, and the negative button deactivates it when opened from settings, or cancels otherwise.
 * Every other style describes protection as off and offers activation as the positive button. A
 * button click dismisses the dialog first, then calls onPositiveClick or onNegativeClick.
 * Cancelling by back or an outside touch calls onCancel. Nothing here changes device-admin state;
 * the dialog only reports the choice.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dravabex.security.R;

/**
 * Asks before advanced protection (device administrator) is switched. Style 1 offers to activate
 * it (positive button); style 2 tells that it is on, and from the settings offers to deactivate it
 * (negative button).
 */
public class AdvancedProtectionDialog extends BaseDialog implements View.OnClickListener {

    public AdvancedProtectionDialog(Activity activity, boolean isSetting, int style) {
        super(activity);
        setContentView(R.layout.dialog_settings_confirm);
        TextView title = (TextView) findViewById(R.id.settings_dialog_title);
        TextView content = (TextView) findViewById(R.id.settings_dialog_content);
        TextView negative = (TextView) findViewById(R.id.settings_dialog_negative);
        TextView positive = (TextView) findViewById(R.id.settings_dialog_positive);
        title.setText(R.string.settings_advanced_protection_dialog_title);
        // Every style other than 2 takes the activate branch, not only style 1.
        if (style == 2) {
            content.setText(R.string.settings_advanced_protection_on_content);
            // isSetting only changes the negative label, and only for style 2.
            negative.setText(isSetting ? R.string.settings_advanced_protection_deactivate : R.string.settings_cancel);
            positive.setText(R.string.settings_advanced_protection_keep);
        } else {
            content.setText(R.string.settings_advanced_protection_off_content);
            negative.setText(R.string.settings_cancel);
            positive.setText(R.string.settings_advanced_protection_activate);
        }
        negative.setOnClickListener(this);
        positive.setOnClickListener(this);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The dialog closes on every button click, even when no listener is set.
        dismiss();
        if (listener == null) {
            return;
        }
        // Only the two buttons have this listener, so any view that is not the positive button
        // counts as negative.
        if (v.getId() == R.id.settings_dialog_positive) {
            listener.onPositiveClick();
        } else {
            listener.onNegativeClick();
        }
    }
}
