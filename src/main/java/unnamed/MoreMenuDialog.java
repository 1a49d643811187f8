/*
 * A popup with a single white text item that drops down below its anchor. Tapping the item first
 * closes the popup and then passes the click to the listener, if one is set.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravabex.security.R;

/**
 * The virus pop-up's "more" menu: one item that ignores the virus, shown below its anchor.
 */
public class MoreMenuDialog {

    private final PopupWindow popupWindow;

    /**
     * May stay null; it is read at click time, so it can be set at any point before the tap.
     */
    private View.OnClickListener menuClickListener;

    public MoreMenuDialog(Context context) {
        // 16 dp turned into pixels, used on all four sides.
        int padding = DensityUtil.dpToPx(16, context);
        TextView item = new TextView(context);
        item.setText(R.string.virus_menu_ignore);
        item.setTextColor(context.getResources().getColor(R.color.apk_monitor_dialog_name));
        item.setBackgroundColor(Color.WHITE);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Closes the popup before the listener runs, so the menu is already gone whatever
                // the listener opens.
                popupWindow.dismiss();
                if (menuClickListener != null) {
                    menuClickListener.onClick(v);
                }
            }
        });
        popupWindow = new PopupWindow(item, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable together with outside-touchable lets a tap outside close the
        // popup; the transparent color keeps the item's white as the only visible background.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    public void setOnMenuClickListener(View.OnClickListener listener) {
        menuClickListener = listener;
    }

    public void show(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }
}
