package unnamed;

import android.app.Activity;

/**
 * A tip dialog filled in by its setters before showDialog.
 */
public class DialogBuilder extends TipDialog {

    public DialogBuilder(Activity activity) {
        super(activity);
    }
}
