/*
 * Builds two square ImageViews side by side in code, each sized by the applock_title_button
 * dimension and centred without scaling. Each tap goes to its own optional listener. The right
 * image has a setter; the left one is reached only through getLeftImageView.
 */
package com.dravabex.security.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravabex.security.R;

/**
 * Two image buttons, left and right, for the right side of a title bar.
 */
public class RightTileWithTwoBtn extends LinearLayout {
    private final ImageView leftImageView;
    private final ImageView rightImageView;
    /**
     * Either listener may stay null; a tap with no listener set does nothing.
     */
    private OnLeftClickListener onLeftClickListener;
    private OnRightClickListener onRightClickListener;

    public interface OnLeftClickListener {
        void onLeftClick();
    }

    public interface OnRightClickListener {
        void onRightClick();
    }

    public RightTileWithTwoBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // One pixel size read from resources gives both buttons equal width and height.
        int size = getResources().getDimensionPixelSize(R.dimen.applock_title_button);
        leftImageView = new ImageView(context);
        leftImageView.setScaleType(ImageView.ScaleType.CENTER);
        leftImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLeftClickListener != null) {
                    onLeftClickListener.onLeftClick();
                }
            }
        });
        addView(leftImageView, new LayoutParams(size, size));
        rightImageView = new ImageView(context);
        rightImageView.setScaleType(ImageView.ScaleType.CENTER);
        rightImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRightClickListener != null) {
                    onRightClickListener.onRightClick();
                }
            }
        });
        addView(rightImageView, new LayoutParams(size, size));
    }

    /**
     * Sets only the right button's image; the left starts with none until a caller sets it through
     * its getter.
     */
    public void setRightImgRes(int resId) {
        rightImageView.setImageResource(resId);
    }

    public void setOnRightClickListener(OnRightClickListener listener) {
        onRightClickListener = listener;
    }

    public void setOnLeftClickListener(OnLeftClickListener listener) {
        onLeftClickListener = listener;
    }

    /**
     * Returns the live child view, so changes made to it show in the bar directly.
     */
    public ImageView getLeftImageView() {
        return leftImageView;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }
}
