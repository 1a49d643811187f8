package unnamed;

import android.app.Activity;
import android.app.Dialog;

import com.dravabex.security.R;

/**
 * Base of the app's own dialogs: a title-less dialog that keeps the activity it belongs to.
 */
public class BaseDialog extends Dialog {

    protected Activity activity;
    protected DialogListener listener;

    public BaseDialog(Activity activity) {
        super(activity, R.style.SecurityDialog);
        this.activity = activity;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public interface DialogListener {
        void onNegativeClick();

        void onCancel();

        void onPositiveClick();
    }
}
