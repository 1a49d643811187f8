package unnamed;

import android.app.Activity;

/**
 * The tip dialog that asks before leaving a screen, filled from string resources.
 */
public class ExitConfirmDialog extends TipDialog {

    public ExitConfirmDialog(Activity activity) {
        super(activity);
    }

    /** The least height of the content, in pixels. */
    public void setContentHeight(int height) {
        messageView.setMinHeight(height);
    }

    public void setTitleRes(int resId) {
        titleView.setText(resId);
    }

    public void setContentRes(int resId) {
        messageView.setText(resId);
    }

    public void setCancelRes(int resId) {
        cancelButton.setText(resId);
    }

    public void setConfirmRes(int resId) {
        confirmButton.setText(resId);
    }
}
