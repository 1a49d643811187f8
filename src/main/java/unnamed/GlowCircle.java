/*
 * Draws a soft circular glow whose radial gradient is brightest near its rim and which pulses by
 * scaling from startScale up to 1. setBounds sets the centre and radius from the height and builds
 * the gradient. animate runs a scale animator whose updates write scale and invalidate the owning
 * view. draw then turns scale into the canvas scale and into an alpha that fades in and out.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class GlowCircle implements Bounded {
	private int centerX;
	private int centerY;

	private float radius;
	private float startScale = 0.52f;
	private float scale;
	private Paint paint;
	private ObjectAnimator scaleAnimator;
	private Interpolator interpolator = new DecelerateInterpolator(2);
	private View view;

	public GlowCircle(View view) {
		this.view = view;

		initPaints();
	}

	private void initPaints() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	public void setStartScale(float startScale) {
		this.startScale = startScale;
	}

	public void draw(Canvas canvas) {
		float alpha;

		canvas.save();
		canvas.scale(scale, scale, centerX, centerY);
		alpha = 1.0f;

		// Fade in at the start of the pulse and fade out towards its end
		if (scale <= 0.62f) {
			// With startScale 0.52, a scale of 0.57 gives alpha 0.5; the fade-out branch maps
			// 0.925 to 0.5 and 1.0 to about 0.
			alpha = (scale - startScale) / (0.62f - startScale);
		} else if (scale >= 0.85f) {
			alpha = 1.0f - ((scale - 0.85f) / 0.14999998f);
		}

		paint.setAlpha((int) (alpha * 255));

		canvas.drawCircle(centerX, centerY, radius, paint);
		canvas.restore();
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		centerX = (left + right) / 2;
		centerY = (bottom + top) / 2;

		// A height of 200 gives radius 150; non-positive heights fall back to DensityUtil's
		// default.
		radius = ((bottom - top) / 2) * 1.5f;

		if (radius <= 0f)
			radius = DensityUtil.getDefaultRadius();

		// Transparent up to 70% of the radius, faint white at 95% and transparent again at the
		// edge, which gives a thin ring of light.
		final Shader shader = new RadialGradient(centerX, centerY, radius,
				new int[] { 0x00ffffff, 0x0affffff, 0x00ffffff }, new float[] {
						0.7f, 0.95f, 1f }, Shader.TileMode.CLAMP);
		paint.setShader(shader);
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void setGradientColors(int[] colors, float[] offsets) {

		// centerX > 0 acts as a check that setBounds has run, since the gradient needs the centre
		// and radius.
		if (paint != null && centerX > 0) {
			final Shader shader = new RadialGradient(centerX, centerY, radius,
					colors, offsets, Shader.TileMode.CLAMP);
			this.paint.setShader(shader);
		}
	}

	public void animate(long duration) {
		// The animator is created only once, so later changes to the duration or interpolator do
		// not reach it; later calls just restart it.
		if (scaleAnimator == null) {
			scaleAnimator = ObjectAnimator.ofFloat(this, "scale", new float[] {
					startScale, 1f });
			scaleAnimator.setDuration(duration);
			scaleAnimator.setInterpolator(interpolator);
			scaleAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(
								ValueAnimator animation) {
							scale = (Float) animation.getAnimatedValue();

							if (scale <= 1f) {
								view.invalidate();
							}
						}
					});
		}

		scaleAnimator.start();
	}
}
