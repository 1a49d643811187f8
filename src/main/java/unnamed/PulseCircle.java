/*
 * Draws a hexagon with rounded corners, filled with a radial gradient, and pulses it by animating
 * its scale from startScale to 1 over 1600 ms once start is called. setBounds must run before
 * draw, because it derives the centre and radius from the height and builds the shape, path and
 * paint. The animator's updates store scale and invalidate the owning view. draw then turns that
 * scale into the canvas scale and into an alpha that fades in and out.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class PulseCircle implements Bounded {
	private int centerX;
	private int centerY;

	private float radius;
	private float startScale = 0.52f;
	private float scale;
	private int cornerRadius = DimenUtils.dpToPx(20);
	private Path path;
	private Paint paint;
	private ObjectAnimator scaleAnimator;
	private Interpolator interpolator = new DecelerateInterpolator(2);
	private PolygonSpec shape;
	private PathBuilder pathBuilder;
	private View view;

	public PulseCircle(View view) {
		this.view = view;
	}

	public void draw(Canvas canvas) {
		float alpha;

		canvas.save();
		canvas.scale(scale, scale, centerX, centerY);
		alpha = 1.0f;

		// Fade in at the start of the pulse and fade out towards its end
		if (scale <= 0.62f) {
			alpha = (scale - startScale) / (0.62f - startScale);
		} else if (scale >= 0.85f) {
			alpha = 1.0f - ((scale - 0.85f) / 0.14999998f);
		}

		paint.setAlpha((int) (alpha * 255));

		canvas.drawPath(path, paint);
		canvas.restore();
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		centerX = (left + right) / 2;
		centerY = (bottom + top) / 2;

		// Based on height: a height of 200 gives radius 150 and a hexagon 300 across its vertices.
		radius = ((bottom - top) / 2) * 1.5f;

		if (radius <= 0f)
			radius = DensityUtil.getDefaultRadius();

		initShape();
	}

	private void initShape() {
		// Rotation 90 places vertices directly above and below the centre; the corner radius is
		// read back for the path effect below.
		shape = new PolygonSpec(centerX, centerY, radius * 2, 6, 90);
		shape.setCornerRadius(cornerRadius);

		pathBuilder = new LinePathBuilder();
		path = pathBuilder.buildPath(shape);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setPathEffect(new CornerPathEffect(shape.getCornerRadius()));
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);

		// Transparent up to 70% of the radius, brightest at 95% and transparent at the edge, so
		// only a band near the rim shows; the alpha set in draw scales this.
		final Shader shader = new RadialGradient(centerX, centerY, radius,
				new int[] { 0x00ffffff, 0x19ffffff, 0x00ffffff }, new float[] {
						0.7f, 0.95f, 1f }, Shader.TileMode.CLAMP);
		paint.setShader(shader);
	}

	public void start() {
		animate(1600);
	}

	private void animate(long duration) {
		// The animator is built only once, so repeated start calls restart the same animator.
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
