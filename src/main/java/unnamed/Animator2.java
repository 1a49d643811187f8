package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Base of the animation wrappers: hands each call on to the platform animator.
 */
public abstract class Animator2 {

    protected abstract Animator getAnimator();

    public void setDuration(long duration) {
        getAnimator().setDuration(duration);
    }

    public void setStartDelay(long delay) {
        getAnimator().setStartDelay(delay);
    }

    public void start() {
        getAnimator().start();
    }

    public void cancel() {
        getAnimator().cancel();
    }

    public void addListener(final AnimatorListener listener) {
        getAnimator().addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart(Animator2.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd(Animator2.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel(Animator2.this);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat(Animator2.this);
            }
        });
    }
}
