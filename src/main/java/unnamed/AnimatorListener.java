package unnamed;

/** Listener of an Animator2; override the callbacks needed. */
public class AnimatorListener {

    public void onAnimationStart(Animator2 animation) {
    }

    public void onAnimationEnd(Animator2 animation) {
    }

    public void onAnimationCancel(Animator2 animation) {
    }

    public void onAnimationRepeat(Animator2 animation) {
    }
}
