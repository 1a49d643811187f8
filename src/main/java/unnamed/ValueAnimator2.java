package unnamed;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

/**
 * Value animation over android.animation.ValueAnimator; listeners get this wrapper.
 */
public class ValueAnimator2 extends Animator2 {

    public interface UpdateListener {
        void onAnimationUpdate(ValueAnimator2 animation);
    }

    protected final ValueAnimator animator;

    protected ValueAnimator2(ValueAnimator animator) {
        this.animator = animator;
    }

    public static ValueAnimator2 ofInt(int... values) {
        return new ValueAnimator2(ValueAnimator.ofInt(values));
    }

    @Override
    protected Animator getAnimator() {
        return animator;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public float getAnimatedFraction() {
        return animator.getAnimatedFraction();
    }

    public Object getAnimatedValue() {
        return animator.getAnimatedValue();
    }

    public void addUpdateListener(final UpdateListener listener) {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.onAnimationUpdate(ValueAnimator2.this);
            }
        });
    }
}
