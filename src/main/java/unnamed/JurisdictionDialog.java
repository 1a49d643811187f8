/*
 * A one-button confirm dialog built on the settings confirm layout. The opened flag picks the "on"
 * or "off" jurisdiction text, and the only button left visible just dismisses.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dravabex.security.R;

/**
 * Tells what the device administrator right means once advanced protection was switched on or off.
 */
public class JurisdictionDialog extends BaseDialog {

    public JurisdictionDialog(Activity activity, boolean opened) {
        super(activity);
        setContentView(R.layout.dialog_settings_confirm);
        ((TextView) findViewById(R.id.settings_dialog_title)).setText(R.string.settings_jurisdiction_title);
        ((TextView) findViewById(R.id.settings_dialog_content))
                .setText(opened ? R.string.settings_jurisdiction_on : R.string.settings_jurisdiction_off);
        // The negative button is hidden, so the positive one is the only way to close the dialog
        // from its buttons.
        findViewById(R.id.settings_dialog_negative).setVisibility(View.GONE);
        TextView ok = (TextView) findViewById(R.id.settings_dialog_positive);
        ok.setText(R.string.settings_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
