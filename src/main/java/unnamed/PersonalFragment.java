/*
 * Inflates a scroll view with a header that ParallaxPageTransformer shifts. reset scrolls back to
 * the top and undoes that shift.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.dravabex.security.R;

/** The "personal" page of the mine panel. */
public class PersonalFragment extends Fragment {
    private ScrollView scrollView;
    private View header;

    public static PersonalFragment newInstance() {
        return new PersonalFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scrollView = (ScrollView) inflater.inflate(R.layout.fragment_personal, container, false);
        header = scrollView.findViewById(R.id.personal_header);
        return scrollView;
    }

    /**
     * Null until onCreateView has run.
     */
    View getParallaxView() {
        return header;
    }

    /** Back to the top, header in place. */
    public void reset() {
        // Before onCreateView both views are null, so reset does nothing then.
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
            // Undoes any sideways shift the parallax transformer left on the header.
            header.setTranslationX(0);
        }
    }
}
