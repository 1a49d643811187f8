/*
 * Asks a user who rated below five stars whether to leave feedback. Yes dismisses the dialog and
 * opens MenuFeedbackActivity; No and back set key_rate_ispop, which RateCheersDialog.shouldShow
 * reads to hold back later prompts. Each button reports a click event tagged with a code derived
 * from the entrance passed in by the creating dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dravabex.security.R;
import com.dravabex.security.application.SecurityApplication;
import com.dravabex.security.function.menu.activity.MenuFeedbackActivity;

public class RateFeedbackDialog extends BaseDialog {

    private final String tag = "RateFeedbackDialog";

    private TextView titleView;
    private TextView tipView1;
    private TextView tipView2;
    private TextView noButton;
    private TextView yesButton;

    private ClickGuard clickThrottle;
    /**
     * Supplied by the creating dialog and used only to choose the reported entrance code.
     */
    private int entrance = -1;

    public RateFeedbackDialog(Activity dialogActivity,int entrance) {
        super(dialogActivity);
        this.entrance = entrance;
        initViews();
    }

    private void initViews() {
        Context context = SecurityApplication.getAppContext();
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_gosecurity_feedback, null);
        titleView = ViewFinder.find(rootView, R.id.googleplay_feedback_rate_title);
        tipView1 = ViewFinder.find(rootView, R.id.googleplay_feedback_rate_tipword1);
        tipView2 = ViewFinder.find(rootView, R.id.googleplay_feedback_rate_tipword2);
        noButton = ViewFinder.find(rootView, R.id.googleplay_feedback_rate_no_btn);
        yesButton = ViewFinder.find(rootView, R.id.googleplay_feedback_rate_yes_btn);
        clickThrottle = new ClickGuard();
        setContentView(rootView);
        bindClickListeners();
    }

    private void bindClickListeners() {
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickThrottle.isFastClick(v))
                    return;
                // Unlike No and back, Yes does not write key_rate_ispop.
                dismiss();
                activity.startActivity(new Intent(activity,
                        MenuFeedbackActivity.class));
                reportClickEvent("right");
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickThrottle.isFastClick(v))
                    return;
                dismiss();
                AppComponents.getInstance().getPreferenceStore().putBoolean("key_rate_ispop", true);
                reportClickEvent("left");
            }
        });
    }

    /**
     * Entrance 0, 1 and 2 map to 5, 2 and 8, and anything else reports -1; the "left" extra tags
     * the event as No and any other as Yes.
     */
    private void reportClickEvent(String extra) {
        int entranceIntId = -1;
        switch (entrance) {
            case 0:
                entranceIntId = 5;
                break;

            case 1:
                entranceIntId = 2;
                break;

            case 2:
                entranceIntId = 8;
                break;
        }
        Logger.log("RateFeedbackDialog", (new StringBuilder()).append("entrance: ").append(entranceIntId).toString());
        String tag;
        if (extra.equals("left"))
            tag = "c000_score_no";
        else
            tag = "c000_score_yes";
        Statistics101Bean bean = new Statistics101Bean(tag);
        bean.entrance = String.valueOf(entranceIntId);
        StatsReporter.reportBean(bean);
    }

    public void onBackPressed() {
        super.onBackPressed();
        AppComponents.getInstance().getPreferenceStore().putBoolean("key_rate_ispop", true);
    }

    /**
     * Replaces all five texts with the feedback strings; RateCheersDialog.dismissSubDialogs calls
     * this.
     */
    public void updateTexts() {
        titleView.setText(R.string.googleplay_dialog_feedback_title);
        tipView1.setText(R.string.googleplay_dialog_feedback_tipword1);
        tipView2.setText(R.string.googleplay_dialog_feedback_tipword2);
        noButton.setText(R.string.googleplay_dialog_thanks_btn);
        yesButton.setText(R.string.googleplay_dialog_sure_btn);
    }
}
