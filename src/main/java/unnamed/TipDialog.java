/*
 * Builds a two-button dialog in the SecurityDialog style from the dialog_tip layout and reports
 * the user's choice to up to two listeners: the three-way DialogListener and the yes/no
 * OnConfirmListener. Either listener, both or neither may be set. Each button dismisses the dialog
 * first and then notifies the listeners, DialogListener before OnConfirmListener. A cancel of the
 * dialog itself reaches only DialogListener.onClose.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dravabex.security.R;

/**
 * Two-button tip: a title, a message, cancel and confirm.
 */
public class TipDialog extends Dialog {

    /**
     * Protected, so subclasses can reach the views directly.
     */
    protected TextView titleView;
    protected TextView messageView;
    protected TextView cancelButton;
    protected TextView confirmButton;
    private DialogListener dialogListener;
    private OnConfirmListener onConfirmListener;

    public TipDialog(Context context) {
        super(context, R.style.SecurityDialog);
        setContentView(R.layout.dialog_tip);
        titleView = (TextView) findViewById(R.id.tip_dialog_title);
        messageView = (TextView) findViewById(R.id.tip_dialog_message);
        cancelButton = (TextView) findViewById(R.id.tip_dialog_cancel);
        confirmButton = (TextView) findViewById(R.id.tip_dialog_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss, unlike cancel, does not fire the cancel listener set below, so a button
                // press never also reports onClose.
                dismiss();
                if (dialogListener != null) {
                    dialogListener.onConfirm();
                }
                if (onConfirmListener != null) {
                    // OnConfirmListener gets true here and false from the cancel button.
                    onConfirmListener.onConfirm(true);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (dialogListener != null) {
                    dialogListener.onCancel();
                }
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm(false);
                }
            }
        });
        // Back or a touch outside closes without a choice.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // OnConfirmListener is not told about this kind of close, so a caller that set
                // only that listener hears nothing when the dialog is cancelled.
                if (dialogListener != null) {
                    dialogListener.onClose();
                }
            }
        });
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setMessageText(String text) {
        messageView.setText(text);
    }

    public void setPositiveText(String text) {
        confirmButton.setText(text);
    }

    public void setNegativeText(String text) {
        cancelButton.setText(text);
    }

    public void setDialogListener(DialogListener listener) {
        dialogListener = listener;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        onConfirmListener = listener;
    }

    public void showDialog() {
        show();
    }

    public interface DialogListener {
        void onClose();

        void onConfirm();

        void onCancel();
    }

    public interface OnConfirmListener {
        void onConfirm(boolean accept);
    }
}
