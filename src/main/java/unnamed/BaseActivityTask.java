/*
 * Abstract task tied to one BaseActivity given at construction; subclasses implement execute() and
 * reach the activity and its application context through the getters.
 */
package unnamed;

import android.content.Context;

import com.dravabex.security.activity.BaseActivity;

/**
 * Task bound to a {@link com.dravabex.security.activity.BaseActivity}.
 */
public abstract class BaseActivityTask extends BasePresenter {

    private final BaseActivity mActivity;

    protected BaseActivityTask(BaseActivity activity) {
        mActivity = activity;
    }

    public BaseActivity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity.getApplicationContext();
    }

    public abstract void execute();
}
