/*
 * Draws the bg_danger drawable clipped to a rounded rectangle whose bottom edge lies radius pixels
 * below the view, so only the top corners show rounded. The first onDraw caches the radius, the
 * bounds and a bitmap 11/5 of the measured width wide, with the drawable stretched over it; later
 * draws reuse them. Each draw paints a red rounded rectangle into an offscreen layer, then
 * composites the bitmap over it with SRC_ATOP, shifted left by 6/5 of the width.
 */
package com.dravabex.security.function.virusmonitor.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.dravabex.security.R;

/**
 * 以圆角矩形为遮罩绘制渐变背景图片。
 */
public class GradientBgView extends View{

    public GradientBgView(Context context) {
        super(context);
    }

    public GradientBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientBgView(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GradientBgView(Context context, AttributeSet attrs,
                          int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Null until the first draw, and it doubles as the flag that the cache has been built. The
     * cache keeps the size from that first draw.
     */
    private Drawable background;

    private PorterDuffXfermode xfermode;

    private Paint paint;

    private Bitmap bitmap;

    private RectF bounds;

    private int radius;

    {
        // SRC_ATOP keeps the destination's alpha, so the bitmap appears only where the rounded
        // rectangle was painted.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (background == null) {
            Resources resources = getResources();
            radius = resources.getDimensionPixelSize(R.dimen.scan_result_dialog_radius);
            bounds = new RectF(
                    0,
                    0,
                    getWidth(),
                    (getHeight() + radius)
            );
            // Newer releases use Context.getDrawable; the others use the Resources method.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
                background = getContext().getDrawable(R.drawable.bg_danger);
            }else{
                background = getContext().getResources().getDrawable(R.drawable.bg_danger);
            }
            // Example: a view 500 px wide gives a bitmap 1100 px wide, drawn at x = -600, so
            // columns 600 to 1100 of the bitmap are visible.
            bitmap = Bitmap.createBitmap(getMeasuredWidth() * 11 / 5, getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            background.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            background.draw(c);
        }

        // SRC_ATOP needs a layer of its own: on the window's pixels the bitmap would cover the
        // whole view, not only the rounded rectangle.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        if (bitmap != null) {
            if (paint == null) {
                paint = new Paint();
                paint.setAntiAlias(true);
                // 颜色在这修改
                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.FILL);
            }

            // 先画圆角矩形作为遮罩，再用SRC_ATOP把图片画在其上
            canvas.drawRoundRect(bounds, radius, radius, paint);
            paint.setXfermode(xfermode);
            canvas.drawBitmap(bitmap, -getMeasuredWidth() * 6 / 5, 0, paint);
            // Clears the mode because the paint is reused, so the next draw's rounded rectangle
            // paints normally.
            paint.setXfermode(null);
        }
        // Restoring to count composites the offscreen layer back onto the view's canvas.
        canvas.restoreToCount(count);
    }
}
