package com.dravabex.security.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ad cover image. It can be stopped from rotating and let go of its image.
 */
public class RotatedImageView2 extends ImageView {

    public RotatedImageView2(Context context) {
        super(context);
    }

    public RotatedImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void stopRotation() {
        animate().cancel();
        clearAnimation();
        setRotation(0f);
    }

    public void recycle() {
        setImageDrawable(null);
        destroyDrawingCache();
    }
}
