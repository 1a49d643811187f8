/*
 * Builds a horizontal title bar in code. A white 18sp label with the back arrow drawn to its left
 * takes all spare width, and a wrap-content container on the right holds whatever views callers
 * add. Taps on the label are forwarded to an optional listener.
 */
package com.dravabex.security.common.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravabex.security.R;

/**
 * Title bar: a back arrow with the title on the left, a slot for views on the right.
 */
public class BaseRightTitle extends LinearLayout {
    private final TextView backView;
    private final LinearLayout rightContainer;
    /**
     * Stays null until setOnBackClickListener is called; taps on the label are ignored while it is
     * null.
     */
    private OnBackClickListener onBackClickListener;

    public interface OnBackClickListener {
        void onBackClick();
    }

    public BaseRightTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        backView = new TextView(context);
        backView.setTextColor(Color.WHITE);
        backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        backView.setGravity(Gravity.CENTER_VERTICAL);
        backView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_back_arrow, 0, 0, 0);
        backView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.applock_padding));
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackClickListener != null) {
                    onBackClickListener.onBackClick();
                }
            }
        });
        // Width 0 with weight 1 lets the label fill whatever width the right container does not
        // claim.
        addView(backView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        rightContainer = new LinearLayout(context);
        rightContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(rightContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The title text and the back tap share one view, so the whole label acts as the back button.
     */
    public void setBackText(int resId) {
        backView.setText(resId);
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        onBackClickListener = listener;
    }

    /**
     * Views are appended in call order and laid out left to right inside the container.
     */
    public void addRightView(View view) {
        rightContainer.addView(view);
    }
}
