package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;

/**
 * A titleless dialog that tells its close listener how it was closed: by its confirming button
 * (exit) or otherwise (back, outside tap, the other button).
 */
public class CloseReportingDialog extends Dialog {
    private CloseListener closeListener;
    private boolean exit;

    public CloseReportingDialog(Activity activity, boolean cancelable) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (closeListener != null) {
                    closeListener.onClose(exit);
                }
            }
        });
    }

    public void setCloseListener(CloseListener listener) {
        closeListener = listener;
    }

    /** Closes the dialog; isExit is handed to the close listener. */
    protected void close(boolean isExit) {
        exit = isExit;
        dismiss();
    }

    public interface CloseListener {
        void onClose(boolean isExit);
    }
}
