/*
 * Builds a dialog from the dialog_premium layout and looks up its title, message and two buttons
 * once, in the constructor. The positive button calls close(true) and the negative one calls
 * close(false), so the caller learns through CloseReportingDialog which way the dialog was closed.
 * The setters change texts, colours, images and the content height at any time after construction.
 * showSingleButton hides the negative button, which leaves the positive one as the only button.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravabex.security.R;

/**
 * The premium screens' message dialog: a top area with an icon, a title, a message and one or two
 * buttons.
 */
public class PremiumDialog extends CloseReportingDialog {
    private final TextView titleView;
    private final TextView messageView;
    private final TextView positiveButton;
    private final View negativeButton;

    public PremiumDialog(Activity activity, boolean cancelable) {
        super(activity, cancelable);
        // setContentView must run before the findViewById calls below, or they find no views and
        // return null.
        setContentView(R.layout.dialog_premium);
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_message);
        positiveButton = (TextView) findViewById(R.id.dialog_positive);
        negativeButton = findViewById(R.id.dialog_negative);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(true);
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(false);
            }
        });
    }

    /** The height of the content below the top area, in pixels. */
    public void setContentHeight(int height) {
        View content = findViewById(R.id.dialog_content);
        ViewGroup.LayoutParams params = content.getLayoutParams();
        // The pixel height replaces whatever height the layout gave the content; calling
        // setLayoutParams again makes the view lay itself out with the new value.
        params.height = height;
        content.setLayoutParams(params);
    }

    /**
     * Overrides Dialog.setTitle so the resource text goes into the layout's own title view rather
     * than the window title.
     */
    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setMessage(int messageId) {
        messageView.setText(messageId);
    }

    public void setTopBackground(int drawableId) {
        findViewById(R.id.dialog_top).setBackgroundResource(drawableId);
    }

    public void setIcon(int drawableId) {
        ((ImageView) findViewById(R.id.dialog_icon)).setImageResource(drawableId);
    }

    /** colorId is a colour resource. */
    public void setTitleColor(int colorId) {
        // getColor turns the colour resource id into an ARGB value; a raw colour value passed here
        // would be looked up as an id.
        titleView.setTextColor(getContext().getResources().getColor(colorId));
    }

    public void showSingleButton() {
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        negativeButton.setVisibility(View.GONE);
    }

    public void setPositiveText(int textId) {
        positiveButton.setText(textId);
    }
}
