/*
 * Draws a circular progress indicator made of a faint filled disc, a dark full-circle track, a
 * rotating spinner drawable around it, a white progress arc and, once progress is set, the
 * percentage as text. setBounds must run before draw, because the centre, the arc radius, the
 * drawable's bounds and the arc rectangle are all derived there. Each draw call also advances the
 * spinner's rotation, so the owning view has to keep redrawing for it to turn. reset clears the
 * progress, and fadeOut animates the spinner's alpha down to zero.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;

import com.dravabex.security.R;

public class ProgressSpinner implements Bounded {
	private int centerX;
	private int centerY;
	private int textColor = Color.WHITE;
	private int spinnerSize;
	private int ringPadding;

	private float radius;
	private float strokeWidth;
	private float startAngle = -90f;
	private float sweepAngle = 0f;
	private float speed = 4f;
	private float textSize;
	private float rotation = 0f;

	private boolean showText = false;

	private String text;

	private Paint paint;
	private TextPaint textPaint;
	private Typeface typeface;
	private RectF arcBounds;
	private View view;
	private Drawable spinner;

	public ProgressSpinner(Context context, View view) {
		this.view = view;

		initPaints(context);

		spinner = context.getResources().getDrawable(
				R.drawable.scan_rotate_round);
		spinnerSize = DensityUtil.dpToPx(25, context);
		ringPadding = DensityUtil.dpToPx(15, context);
	}

	private void initPaints(Context context) {
		strokeWidth = DensityUtil.dpToPx(8, context);
		textSize = context.getResources().getDimension(
				R.dimen.scan_process_text_size);

		paint = new Paint();
		textPaint = new TextPaint();
		typeface = TypefaceManager.getInstance().getTypeface(context, 2, Typeface.NORMAL);
	}

	/**
	 * arcBounds is created only here, so draw relies on setBounds having run; a zero centre or
	 * radius leaves the previous rectangle unchanged.
	 */
	private void updateArcBounds() {
		if (arcBounds == null) {
			arcBounds = new RectF();
		}

		if (centerX == 0 || centerY == 0 || radius == 0f)
			return;

		// Update the arc bounds
		arcBounds.set(centerX - radius, centerY - radius, centerX + radius,
				centerY + radius);
	}

	public void draw(Canvas canvas) {
		paint.setAntiAlias(true);
		drawBackground(canvas);
		drawSpinner(canvas);
		drawProgress(canvas);

		if (showText)
			drawLabel(canvas);
	}

	private void drawBackground(Canvas canvas) {
		paint.setColor(0x16ffffff);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(centerX, centerY, radius + ringPadding, paint);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(0x0c000000);
		paint.setStyle(Paint.Style.STROKE);

		// The full 360-degree stroke forms the track that the progress arc covers.
		canvas.drawArc(arcBounds, 0, 360, false, paint);
	}

	private void drawSpinner(Canvas canvas) {
		canvas.save();
		canvas.rotate(rotation, centerX, centerY);
		spinner.draw(canvas);
		canvas.restore();

		// Rotation grows by speed degrees per frame, and speed grows by 0.02 per frame until it
		// reaches 9; starting from 4, that takes 250 frames.
		rotation += speed;

		if (speed < 9f)
			speed += 0.02f;

	}

	private void drawProgress(Canvas canvas) {
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		// A startAngle of -90 starts the arc at the top, and it sweeps clockwise by sweepAngle
		// degrees.
		canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);

	}

	private void drawLabel(Canvas canvas) {
		if (text == null)
			return;

		textPaint.setStrokeWidth(0);
		textPaint.setTypeface(typeface);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);

		final Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
		// Centres the text vertically in the arc rectangle: top 100 and bottom 300, with font top
		// -40 and bottom 10, give (400 - 10 + 40) / 2 = 215.
		final int baseline = (int) (arcBounds.bottom + arcBounds.top
				- metrics.bottom - metrics.top) / 2;
		textPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text, centerX, baseline, textPaint);

		// Half the number's drawn width, so the "%" sign starts where the centred number ends and
		// is drawn at 1/2.33 of the text size.
		final int width = (int) (measureTextWidth(text, textPaint) / 2);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setTextSize(textSize / 2.33f);
		canvas.drawText("%", width + centerX, baseline, textPaint);

	}

	public void setProgress(float progress) {
		// Progress is in degrees and capped at 360; an input of 180 gives sweepAngle 180 and the
		// text "50".
		sweepAngle = Math.min(progress, 360);
		showText = true;
		text = String.valueOf((int) Math.floor(sweepAngle * 100f / 360f));
	}

	public float getProgress() {
		return sweepAngle;
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		centerX = (left + right) / 2;
		centerY = (top + bottom) / 2;
		// A width of 400 with strokeWidth 24 gives radius 120 - 12 = 108, so the stroke's outer
		// edge sits at 30% of the width.
		radius = ((right - left) * 0.3f) - strokeWidth / 2f;

		// The drawable extends spinnerSize beyond the stroke's outer edge; with spinnerSize 50
		// that is 108 + 12 + 50 = 170.
		int spinnerRadius = (int) (radius + strokeWidth / 2f + spinnerSize);

		spinner.setBounds(centerX - spinnerRadius, centerY - spinnerRadius,
				centerX + spinnerRadius, centerY + spinnerRadius);

		updateArcBounds();
	}

	private int measureTextWidth(String text, Paint paint) {
		Rect bounds = new Rect();

		paint.getTextBounds(text, 0, text.length(), bounds);

		// Left plus width is the right edge of the glyph bounds, so any leading offset is counted.
		return bounds.left + bounds.width();
	}

	public void reset() {
		sweepAngle = 0f;
		showText = false;
		text = null;
		// After a reset, speed starts from zero and ramps up again in drawSpinner.
		speed = 0;
		
		spinner.setAlpha(255);
	}

	public void fadeOut(Animator.AnimatorListener listener) {
		// Values below zero are clamped to 0, so the spinner reaches full transparency before the
		// animation ends and stays invisible for the rest of it.
		ValueAnimator animator = ValueAnimator.ofInt(255, -100);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();

				spinner.setAlpha(value < 0 ? 0 : value);
				view.invalidate();
			}
		});
		// Runs for 400 ms after a 300 ms delay; the listener is attached after start and receives
		// the callbacks that follow.
		animator.setDuration(400);
		animator.setStartDelay(300);
		animator.start();

		animator.addListener(listener);
	}
}
