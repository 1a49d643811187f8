/*
 * Task holder whose createTask builds a NotificationGuideTask and keeps a reference to it, so
 * hideGuide can dismiss that guide; before createTask runs, hideGuide does nothing.
 */
package unnamed;

import com.dravabex.security.activity.BaseActivity;

public class ActivityNotificationGuide extends ActivityTaskHolder{
	private NotificationGuideTask guidePresenter;
	public ActivityNotificationGuide(BaseActivity baseActivity) {
		super(baseActivity);
	}


	@Override
	protected BaseActivityTask createTask(BaseActivity activity) {
		this.guidePresenter = new NotificationGuideTask(activity);
		return this.guidePresenter;
	}

	public void hideGuide() {
		if (this.guidePresenter != null) {
			this.guidePresenter.dismissGuide();
		}
	}
}
