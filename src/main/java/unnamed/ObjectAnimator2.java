package unnamed;

import android.animation.ObjectAnimator;

/**
 * Property animation over android.animation.ObjectAnimator.
 */
public class ObjectAnimator2 extends ValueAnimator2 {

    private ObjectAnimator2(ObjectAnimator animator) {
        super(animator);
    }

    public static ObjectAnimator2 ofFloat(Object target, String propertyName, float... values) {
        return new ObjectAnimator2(ObjectAnimator.ofFloat(target, propertyName, values));
    }

    public Object getTarget() {
        return ((ObjectAnimator) animator).getTarget();
    }
}
