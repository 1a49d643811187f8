/*
 * Builds its own children in code, with no layout file: a square back button sized by a dimension
 * resource, then a single-line search field that takes the rest of the width. Back taps go to one
 * settable listener. Text changes go to the watchers added on the field. clearText and
 * hideSoftInput both act on that same field.
 */
package com.dravabex.security.function.applock.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravabex.security.R;

/**
 * Search bar over the title: a back arrow and the search field.
 */
public class AppLockSearchBar extends LinearLayout {
    private final EditText editText;
    private OnBackClickListener onBackClickListener;

    public interface OnBackClickListener {
        void onBackClick();
    }

    public AppLockSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // One dimension gives both the width and the height of the back button, so it stays
        // square.
        int size = getResources().getDimensionPixelSize(R.dimen.applock_title_button);
        ImageView backView = new ImageView(context);
        backView.setScaleType(ImageView.ScaleType.CENTER);
        backView.setImageResource(R.drawable.common_back_arrow);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may never be set, so a tap before setOnBackClickListener, or after
                // it is set to null, does nothing.
                if (onBackClickListener != null) {
                    onBackClickListener.onBackClick();
                }
            }
        });
        addView(backView, new LayoutParams(size, size));
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setTextColor(Color.WHITE);
        editText.setHint(R.string.applock_search_hint);
        // A width of 0 with weight 1 makes the field fill whatever width the back button leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Keeps only the latest listener; passing null turns forwarding off.
     */
    public void setOnBackClickListener(OnBackClickListener listener) {
        onBackClickListener = listener;
    }

    /**
     * Adds rather than replaces, so each call stacks another watcher on the field.
     */
    public void setOnTextChangeListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    /**
     * Setting empty text is a text change, so the added watchers are called with the empty string.
     */
    public void clearText() {
        editText.setText("");
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
