/*
 * Fragment whose view is a ScrollView inflated from fragment_task and kept in a field, so that
 * reset can scroll it back to the top.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.dravabex.security.R;

/** The "task" page of the mine panel. */
public class TaskFragment extends Fragment {
    private ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        scrollView = (ScrollView) inflater.inflate(R.layout.fragment_task, container, false);
        return scrollView;
    }

    /** Back to the top. */
    public void reset() {
        // Before onCreateView has run, the field is null and reset does nothing.
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }
}
