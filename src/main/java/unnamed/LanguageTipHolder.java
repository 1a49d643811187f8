package unnamed;

import com.dravabex.security.activity.BaseActivity;

/**
 * Keeps the language tip presenter it creates for the activity; the activity shows
 * LanguageTipper.getCurrentTip() through it on LanguageChangedEvent.
 */
public class LanguageTipHolder extends ActivityTaskHolder {
    private LanguageTipPresenter tipPresenter;

    public LanguageTipHolder(BaseActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    protected BaseActivityTask createTask(BaseActivity activity) {
        tipPresenter = new LanguageTipPresenter(activity);
        return tipPresenter;
    }

    /** Does nothing without a tip. */
    public void showTip(LanguageTipper.LanguageTip tip) {
        if (tip != null) {
            tipPresenter.showTip(tip);
        }
    }
}
