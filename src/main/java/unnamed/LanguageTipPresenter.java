/*
 * Shows the language-switch tip dialog on an activity, dismissing any earlier dialog still
 * showing, then records that the tip was shown.
 */
package unnamed;

import com.dravabex.security.activity.BaseActivity;

/**
 * 语言改变后弹窗提示.
 */
public class LanguageTipPresenter extends BaseActivityTask {

    private TipDialog dialog;

    protected LanguageTipPresenter(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void execute() {

    }

    public void showTip(LanguageTipper.LanguageTip tip) {
        final BaseActivity activity = getActivity();
        // A finishing activity gets no dialog, and the tip is not recorded.
        if (activity.isFinishing()) {
            return; 
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialog = LanguageTipper.createTipDialog(activity, tip);
        dialog.showDialog();
        LanguageTipper.recordTipShown();
    }
}
