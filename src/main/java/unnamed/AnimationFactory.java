/*
 * Builds plain scale and alpha view animations with a given duration.
 */
package unnamed;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/** Plain view animations. */
public class AnimationFactory {

    /** Scales about the view's centre from {@code from} to {@code to}. */
    public static Animation createScaleIn(float from, float to, long durationMs) {
        // Both pivots at 0.5 relative to the view put the scaling at its centre. For example, from
        // 0.8 to 1 grows the view from 80% to full size about its middle.
        Animation anim = new ScaleAnimation(from, to, from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(durationMs);
        return anim;
    }

    public static Animation createFadeOut(float fromAlpha, float toAlpha, long durationMs) {
        // The direction depends only on the arguments: 0 to 1 fades in, 1 to 0 fades out.
        Animation anim = new AlphaAnimation(fromAlpha, toAlpha);
        anim.setDuration(durationMs);
        return anim;
    }
}
