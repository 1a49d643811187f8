/*
 * Draws a hexagonal button made of a shadow drawable, a gradient-coloured hexagonal ring, a
 * slightly smaller hexagon filled with a light gradient, and a centred title and subtitle.
 * setBounds must run before draw, because it computes the centre and radius and builds both paths,
 * their paints and the shadow's bounds from them. draw applies the current scale around the
 * centre, then paints shadow, ring and fill in that order. The fill therefore covers the ring's
 * interior and leaves a band ringPadding wide. setRotation and setGradientStyle change how the
 * ring's gradient is painted, and contains gives a circular hit test.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.dravabex.security.R;

public class ActionButton implements Bounded {
	private int centerX;
	private int centerY;
	private int radius;
	private int lineSpacing;
	private int ringPadding;
	private int textColor;
	private int edgeInset;
	private int rotation;
	/**
	 * Chooses the ring gradient in createGradient: 1 and 2 pick their own colour pairs, and any
	 * other value picks the default pair.
	 */
	private int gradientStyle = 0;

	/**
	 * Canvas scale factor applied around the centre to everything draw paints; 1 leaves the button
	 * at its bounds size.
	 */
	private float scale = 1f;
	private float titleSize = 20f;
	private float subtitleSize = 20f;

	private String title;
	private String subtitle;

	private Path fillPath;
	private Path ringPath;

	private PolygonSpec shape;
	private PolygonSpec ringShape;

	private Paint fillPaint;
	private Paint ringPaint;
	private Paint layerPaint = new Paint();

	private PathBuilder pathBuilder;
	private PathBuilder ringPathBuilder;

	private TextPaint textPaint;
	private Typeface typeface;

	private Drawable shadow;

	public ActionButton(Context context, String title, String subtitle,
			float titleSize, float subtitleSize) {
		this.title = title;
		this.subtitle = subtitle;
		this.titleSize = titleSize;
		this.subtitleSize = subtitleSize;

		edgeInset = DensityUtil.dpToPx(20, context);
		lineSpacing = DensityUtil.dpToPx(1, context);
		ringPadding = DensityUtil.dpToPx(6, context);
		// The shadow's bounds are set later in positionShadow, once the centre and radius are
		// known.
		shadow = context.getResources().getDrawable(R.drawable.panel_btn_shadow);

		initTextPaint(context);
	}

	private void initTextPaint(Context context) {
		textPaint = new TextPaint();
		textPaint.setStrokeWidth(1);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(textColor);

		typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD_ITALIC);
	}

	public void draw(Canvas canvas) {
		canvas.save();
		// Scaling about the centre keeps the button centred as it grows or shrinks.
		canvas.scale(scale, scale, centerX, centerY);

		drawShadow(canvas);
		drawRing(canvas);
		drawFill(canvas);

		// Moves the origin to the top-left of the square around the button, so drawText can place
		// text at (radius, radius), which is the centre.
		canvas.translate(centerX - radius, centerY - radius);

		drawText(canvas);
		canvas.restore();
	}

	private void drawFill(Canvas canvas) {
		canvas.drawPath(fillPath, fillPaint);
	}

	private void drawShadow(Canvas canvas) {
		if (shadow != null)
			shadow.draw(canvas);
	}

	private void drawRing(Canvas canvas) {
		int saved;
		// The offscreen layer covers the ring's bounding square, radius plus ringPadding on each
		// side, so the SRC_IN step below only blends with the ring drawn into this layer.
		saved = canvas.saveLayer(centerX - radius - ringPadding,
				centerY - radius - ringPadding, centerX + radius + ringPadding,
				centerY + radius + ringPadding, layerPaint,
				Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
						| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
						| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		ringPaint.setXfermode(null);
		canvas.drawPath(ringPath, ringPaint);
		// The rotated circle is only painted where the ring path was drawn
		ringPaint
				.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		// Rotating the canvas turns the gradient's direction, so changing rotation spins the ring
		// colours while the hexagon itself stays put; a circle of radius 2 * radius covers the
		// whole layer at any angle.
		canvas.rotate(rotation, centerX, centerY);
		canvas.drawCircle(centerX, centerY, radius * 2, ringPaint);
		canvas.rotate(-rotation, centerX, centerY);

		// Merges the masked ring into the canvas and pops the layer.
		canvas.restoreToCount(saved);
	}

	/**
	 * Expects the canvas origin at the button's top-left corner, as set by draw. The title
	 * baseline lands on the centre, and the subtitle baseline sits half of each text size plus
	 * lineSpacing below it; sizes 40 and 20 with spacing 3 give 30 + 3 = 33 px lower.
	 */
	public void drawText(Canvas canvas) {
		textPaint.setTextSize(titleSize);
		textPaint.setTypeface(typeface);
		// Typeface, size and colour are set again on each call because the subtitle settings below
		// overwrite them on the same TextPaint.
		textPaint.setColor(0xff45575b);
		canvas.drawText(title, radius, radius, textPaint);

		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setTextSize(subtitleSize);
		textPaint.setColor(0xff80848a);

		canvas.drawText(subtitle, radius,
				radius + titleSize / 2 + subtitleSize / 2 + lineSpacing,
				textPaint);

	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		centerX = (left + right) / 2;
		centerY = (top + bottom) / 2;

		// Based on width, unlike the pulses: a width of 400 with edgeInset 60 gives radius 140.
		radius = ((right - left) / 2) - edgeInset;

		// Paths and paints are rebuilt on every bounds change, so each call allocates new
		// builders, paints and shaders.
		initFill();
		initRing();
		positionShadow();
	}

	private void positionShadow() {
		int x = centerX;
		// The shadow is a square of side 2 * radius, centred dpToPx(60) below the button centre.
		int y = centerY + DimenUtils.dpToPx(60);

		shadow.setBounds(x - radius, y - radius, x + radius, y + radius);
	}

	private void initFill() {
		// Size is the diameter of the circumscribing circle, so the vertices lie radius from the
		// centre; rotation 90 puts vertices straight above and below it.
		shape = new PolygonSpec(centerX, centerY, radius * 2, 6, 90);
		pathBuilder = new LinePathBuilder();
		fillPath = pathBuilder.buildPath(shape);

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.WHITE);
		// Rounds the hexagon's corners; the shader below then replaces the white colour with a
		// gradient running from the top-left to the bottom-right of the radius square.
		fillPaint.setPathEffect(new CornerPathEffect(DimenUtils.dpToPx(20)));		
		final Shader shader = new LinearGradient(centerX - radius, centerY
				- radius, centerX + radius, centerY + radius, new int[] {
				0xfffcfdfe, 0xffdbdedf }, null, Shader.TileMode.CLAMP);
		fillPaint.setShader(shader);

	}

	private void initRing() {
		// The same hexagon grown by ringPadding, so the band left around the fill is the visible
		// ring.
		ringShape = new PolygonSpec(centerX, centerY,
				(radius + ringPadding) * 2, 6, 90);
		ringPathBuilder = new LinePathBuilder();
		ringPath = ringPathBuilder.buildPath(ringShape);

		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setAntiAlias(true);
		ringPaint.setStyle(Paint.Style.FILL);
		// Uses whichever gradientStyle is current, including one set before the first setBounds.
		ringPaint.setShader(createGradient(gradientStyle));
		ringPaint.setPathEffect(new CornerPathEffect(DimenUtils.dpToPx(20)));

	}

	/**
	 * Compares the squared distance with radius squared, so the test is a circle of the fill's
	 * circumradius rather than the hexagon. A point 30 right of and 40 below the centre, with
	 * radius 50, gives 2500, which is not above 2500, so the edge counts as inside.
	 */
	public boolean contains(float x, float y) {
		boolean inside = true;
		double distance = (x - centerX) * (x - centerX) + (y - centerY)
				* (y - centerY);

		if (distance > radius * radius) {
			inside = false;
		}

		return inside;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void reset() {
	}

	public int getCenterX() {
		return centerX;
	}

	public int getCenterY() {
		return centerY;
	}

	/**
	 * Skips work when the style is unchanged; before setBounds, ringPaint is still null and the
	 * value is only stored for initRing.
	 */
	public void setGradientStyle(int gradientStyle) {
		if (this.gradientStyle != gradientStyle) {
			this.gradientStyle = gradientStyle;

			if (ringPaint != null) {
				ringPaint.setShader(createGradient(this.gradientStyle));
			}
		}
	}

	/**
	 * Each gradient spans the diagonal of the square with half-side radius and is clamped beyond
	 * its ends, so it needs the centre and radius from setBounds.
	 */
	private Shader createGradient(int style) {
		final Shader shader;

		switch (style) {
		case 1:
			shader = new LinearGradient(centerX - radius, centerY - radius,
					centerX + radius, centerY + radius, new int[] {
							0xffffb502, 0xffff6b1a }, null,
					Shader.TileMode.CLAMP);
			break;

		case 2:
			shader = new LinearGradient(centerX - radius, centerY - radius,
					centerX + radius, centerY + radius, new int[] { 0xfffff000,
							0xffff1a5b }, null, Shader.TileMode.CLAMP);
			break;

		default:
			shader = new LinearGradient(centerX - radius, centerY - radius,
					centerX + radius, centerY + radius, new int[] { 0xff15e96f,
							0xff1adcff }, null, Shader.TileMode.CLAMP);
			break;
		}
		return shader;
	}

	/**
	 * Degrees applied in drawRing to rotate the ring gradient about the centre.
	 */
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
}
