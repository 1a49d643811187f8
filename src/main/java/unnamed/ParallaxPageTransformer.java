/*
 * Shifts the attached fragment's header sideways at half the page's speed while that page is being
 * swiped.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.view.View;

/** Moves the attached fragment's header at half the page's speed while paging. */
public class ParallaxPageTransformer implements ViewPager.PageTransformer {
    private PersonalFragment fragment;

    public void attachFragment(PersonalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void transformPage(View page, float position) {
        // Other pages, and any page before a fragment is attached, are left alone.
        if (fragment == null || page != fragment.getView()) {
            return;
        }
        View header = fragment.getParallaxView();
        if (header != null && position > -1 && position < 1) {
            // Only for positions strictly between -1 and 1. For example, position 0.5 on a
            // 1080-pixel page moves the header by -270.
            header.setTranslationX(-position * page.getWidth() / 2);
        }
    }
}
